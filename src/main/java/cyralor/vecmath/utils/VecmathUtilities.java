/*
 * Rotates JavaFX Point3D values about a pivot, translates them and applies a simple perspective
 * scaling, using javax.vecmath types for the math and returning new Point3D lists. Each public
 * method builds its own scratch matrices and one reusable Point3d per call, and passes them to a
 * private per-point overload. transformPoints chains YXTransform, translate and the projection,
 * and contains hit-tests translated points against a node. The only shared state is the zero
 * vector origin, which is only read.
 */
package cyralor.vecmath.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class VecmathUtilities {
	/**
	 * Passed to setTranslation so that a rotation step adds no translation.
	 */
	private static final Vector3d origin = new Vector3d();

	public static List<Point3D> transformPoints(PerspectiveCamera camera, // FOV
			Point3D translate, // TX, TY, TZ
			Scene scene, // window height
			Point3D pivot, double yrot, double xrot, double translateZ, Point3D... points) {

		List<Point3D> list = new ArrayList<>();
		double h = scene.getWindow().getHeight();
		double fieldOfView = camera.getFieldOfView();
		// focal length in pixels derived from the vertical field of view
		double flenh = h / (2 * Math.tan(Math.toRadians(fieldOfView / 2)));
		// Rotation about the pivot runs before the translation, so the pivot is given in the
		// points' own coordinates and not in translated ones.
		List<Point3D> rotated = YXTransform(pivot, yrot, xrot, points);
		Matrix4d matrix4d = new Matrix4d();
		List<Point3D> translated = translate(matrix4d, translate, rotated.toArray(new Point3D[0]));
		for (Iterator<Point3D> it = translated.iterator(); it.hasNext();) {
			Point3D p = it.next();
			// With h = 600 and a 30 degree field of view, flenh is about 1119.6. A point whose z
			// plus translateZ is 0 keeps scale 1, and one at depth flenh gets scale 0.5. If the
			// depth equals -flenh the denominator is zero and the division gives an infinite or
			// NaN result.
			double scale = flenh / (p.getZ() + translateZ + flenh);
			double x = p.getX() * scale;
			double y = p.getY() * scale;
			// Only x and y are scaled; z keeps the translated depth.
			Point3D point3D = new Point3D(x, y, p.getZ());
			list.add(point3D);
		}
		return list;

	}
	
	public static List<Point3D> transformPoints(PerspectiveCamera camera, // FOV
			Point3D translate, // TX, TY, TZ
			Scene scene, // window height
			double translateZ, Point3D... points) {

		List<Point3D> list = new ArrayList<>();
		double h = scene.getWindow().getHeight();
		double fieldOfView = camera.getFieldOfView();
		// focal length in pixels derived from the vertical field of view
		double flenh = h / (2 * Math.tan(Math.toRadians(fieldOfView / 2)));
		Matrix4d matrix4d = new Matrix4d();
		// Same projection as the overload above, but the points are only translated and not
		// rotated first.
		List<Point3D> translated = translate(matrix4d, translate, points);
		for (Iterator<Point3D> it = translated.iterator(); it.hasNext();) {
			Point3D p = it.next();
			double scale = flenh / (p.getZ() + translateZ + flenh);
			double x = p.getX() * scale;
			double y = p.getY() * scale;
			Point3D point3D = new Point3D(x, y, p.getZ());
			list.add(point3D);
		}
		return list;

	}

	/**
	 * Returns true at the first translated point whose x and y fall inside the node, as tested by
	 * Node.contains, which uses the node's local coordinates. An empty points array gives false.
	 */
	public static boolean contains(Node node, Point3D translate, Point3D... points) {
		Matrix4d matrix4d = new Matrix4d();
		List<Point3D> list = translate(matrix4d,translate, points);
		for (Iterator<Point3D> it = list.iterator(); it.hasNext();) {
			Point3D p = it.next();
			Point2D point2D = new Point2D(p.getX(), p.getY());
			if (node.contains(point2D)) {
				return true;
			}
		}
		return false;
	}
	
	public static List<Point3D> translate(Point3D translate, Point3D... points) {
		Matrix4d matrix4d = new Matrix4d();
		return translate(matrix4d, translate, points);
	}

	/**
	 * The caller's matrix is fully reset for each point, so any earlier contents do not matter.
	 * For example, translate (10, 0, -5) maps (1, 2, 3) to (11, 2, -2).
	 */
	private static List<Point3D> translate(Matrix4d matrix4d,  Point3D translate, Point3D... points) {
		List<Point3D> list = new ArrayList<>();
		Point3d point3d = new Point3d();
		Vector3d translatevec = new Vector3d(translate.getX(), translate.getY(), translate.getZ());
		for (Iterator<Point3D> it = Arrays.asList(points).iterator(); it.hasNext();) {
			Point3D p = it.next();
			point3d.setX(p.getX());
			point3d.setY(p.getY());
			point3d.setZ(p.getZ());
			// Resetting to identity keeps the rotation part at identity, so the point is only
			// shifted.
			matrix4d.setIdentity();
			matrix4d.setTranslation(translatevec);
			matrix4d.transform(point3d);
			// point3d is reused for every point, so each result is copied into a new Point3D
			// before the next iteration overwrites it.
			Point3D point3D = new Point3D(point3d.getX(), point3d.getY(), point3d.getZ());
			list.add(point3D);
		}
		return list;
	}

	public static List<Point3D> YXTransform(Point3D pivot, double yrot, double xrot, Point3D... points) {

		List<Point3D> list = new ArrayList<>();
		Vector3d pivotvec = new Vector3d(pivot.getX(), pivot.getY(), pivot.getZ());
		Vector3d negativePivot = new Vector3d();
		negativePivot.negate(pivotvec);
		Point3d point3d = new Point3d();
		Matrix3d matrix3d = new Matrix3d();
		Matrix4d matrix4d = new Matrix4d();
		for (Iterator<Point3D> it = Arrays.asList(points).iterator(); it.hasNext();) {
			Point3D p = it.next();
			point3d.setX(p.getX());
			point3d.setY(p.getY());
			point3d.setZ(p.getZ());
			// The private overload changes point3d in place, and the result is read back from it.
			YXTransform(matrix3d, matrix4d, pivotvec, negativePivot, yrot, xrot, point3d);
			Point3D point3D = new Point3D(point3d.getX(), point3d.getY(), point3d.getZ());
			list.add(point3D);
		}
		return list;
	}

	private static void YXTransform(Matrix3d matrix3d, Matrix4d matrix4d, Vector3d pivot, Vector3d negativePivot,
			double yrot, double xrot, Point3d p) {
		// Shifts the point by minus the pivot, rotates it about Y, then rotates it about X and
		// shifts it back by the pivot. With pivot at the origin and yrot 90, the point (1, 0, 0)
		// becomes (0, 0, -1).
		matrix3d.rotY(Math.toRadians(yrot));
		matrix4d.setIdentity();
		matrix4d.setTranslation(negativePivot);
		matrix4d.transform(p);
		matrix4d.set(matrix3d);
		matrix4d.setTranslation(origin);
		matrix4d.transform(p);
		// matrix3d is overwritten here, so the Y rotation must already have been applied to p.
		matrix3d.rotX(Math.toRadians(xrot));
		matrix4d.set(matrix3d);
		// Matrix4d.transform applies the rotation before adding the translation, so the X rotation
		// still happens about the pivot.
		matrix4d.setTranslation(pivot);
		matrix4d.transform(p);
	}

	public static List<Point3D> ZTransform(Point3D pivot, double zrot, Point3D... points) {

		List<Point3D> list = new ArrayList<>();
		Vector3d pivotvec = new Vector3d(pivot.getX(), pivot.getY(), pivot.getZ());
		Vector3d negativePivot = new Vector3d();
		negativePivot.negate(pivotvec);
		Point3d point3d = new Point3d();
		Matrix3d matrix3d = new Matrix3d();
		Matrix4d matrix4d = new Matrix4d();
		for (Iterator<Point3D> it = Arrays.asList(points).iterator(); it.hasNext();) {
			Point3D p = it.next();
			point3d.setX(p.getX());
			point3d.setY(p.getY());
			point3d.setZ(p.getZ());
			ZTransform(matrix3d, matrix4d, pivotvec, negativePivot, zrot, point3d);
			Point3D point3D = new Point3D(point3d.getX(), point3d.getY(), point3d.getZ());
			list.add(point3D);
		}
		return list;
	}

	/**
	 * Uses the same pivot pattern as YXTransform but with one Z rotation, where rotation and shift
	 * back share one matrix.
	 */
	private static void ZTransform(Matrix3d matrix3d, Matrix4d matrix4d, Vector3d pivot, Vector3d negativePivot,
			double zrot, Point3d p) {
		matrix3d.rotZ(Math.toRadians(zrot));
		matrix4d.setIdentity();
		matrix4d.setTranslation(negativePivot);
		matrix4d.transform(p);
		matrix4d.set(matrix3d);
		matrix4d.setTranslation(pivot);
		matrix4d.transform(p);
	}

	public static List<Point3D> Transform(Point3D pivot, Point3D axis, double angle, Point3D... points) {

		List<Point3D> list = new ArrayList<>();
		Vector3d pivotvec = new Vector3d(pivot.getX(), pivot.getY(), pivot.getZ());
		Vector3d negativePivot = new Vector3d();
		negativePivot.negate(pivotvec);
		Point3d point3d = new Point3d();
		// The angle is given in degrees and converted to radians once, before the loop, since it
		// is the same for every point.
		AxisAngle4d axisAngle4d = new AxisAngle4d(axis.getX(), axis.getY(), axis.getZ(), Math.toRadians(angle));
		Matrix3d matrix3d = new Matrix3d();
		Matrix4d matrix4d = new Matrix4d();
		for (Iterator<Point3D> it = Arrays.asList(points).iterator(); it.hasNext();) {
			Point3D p = it.next();
			point3d.setX(p.getX());
			point3d.setY(p.getY());
			point3d.setZ(p.getZ());
			Transform(matrix3d, matrix4d, pivotvec, negativePivot, axisAngle4d, point3d);
			Point3D point3D = new Point3D(point3d.getX(), point3d.getY(), point3d.getZ());
			list.add(point3D);
		}
		return list;
	}

	private static void Transform(Matrix3d matrix3d, Matrix4d matrix4d, Vector3d pivot, Vector3d negativePivot,
			AxisAngle4d axisAngle4d, Point3d p) {
		// Converts the axis-angle into a 3x3 rotation, which is then applied about the pivot in
		// the same move, rotate and move back order as ZTransform.
		matrix3d.set(axisAngle4d);
		matrix4d.setIdentity();
		matrix4d.setTranslation(negativePivot);
		matrix4d.transform(p);
		matrix4d.set(matrix3d);
		matrix4d.setTranslation(pivot);
		matrix4d.transform(p);
	}
}
