/*
 * Checks the icosahedron from outside, reading only each face group's polygon and mapping its flat
 * corners into the polyhedron's coordinates with JavaFX's own transforms. The build test counts
 * vertices, edges and faces per vertex from those mapped corners. The rotation test turns the node
 * with Rotate transforms and passes the same angles to Polyhedron, then requires its child order
 * to match the depths JavaFX computes. polygon and assertBackToFront are public because
 * PolyutilTest and BleedingEdgeTest reuse them.
 */
package cyralor.polyhedra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Polygon;
import javafx.scene.transform.Rotate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class PolyhedronTest {

    /**
     * The constructor centres the solid at half the edge length on each axis, so 768 puts the
     * centre at (384, 384, 384), the value pivot holds.
     */
    private static final double edgeLength = 768;
    private static final Point3D pivot = new Point3D(384, 384, 384);

    @BeforeAll
    static void startFx() {
        // The method body is empty; calling it loads FxThread, whose static block starts the
        // JavaFX platform before any test builds nodes.
        FxThread.start();
    }

    public static Polygon polygon(Node face) {
        // Assumes child 0 of each face group is the filled polygon; if Face adds its children in
        // another order, this cast fails in every test that uses it.
        return (Polygon) ((Group) face).getChildren().get(0);
    }

    /** The corners of a face's polygon, in the polyhedron's coordinates. */
    private static List<Point3D> corners(Node face) {
        List<Double> xy = polygon(face).getPoints();
        List<Point3D> corners = new ArrayList<>();
        for(int i = 0; i < xy.size(); i += 2) {
            // localToParent applies only the face's own affine transform, so the corners land in
            // the polyhedron's coordinates and ignore its rotations.
            corners.add(face.localToParent(new Point3D(xy.get(i), xy.get(i + 1), 0)));
        }
        return corners;
    }

    /** Checks with JavaFX's own transforms that each face is nearer the viewer than the one before. */
    public static void assertBackToFront(Group polyhedron) {
        // Starting at infinity lets the first face pass; JavaFX paints children in list order, so
        // each later centroid must have a z no larger than the one before, with 1e-6 slack for
        // rounding.
        double last = Double.POSITIVE_INFINITY;
        for(Node face: polyhedron.getChildren()) {
            List<Point3D> corners = corners(face);
            // Polyhedron sorts by the sum of the three corner z values, which is three times this
            // centroid's z, so both give the same order.
            Point3D centroid = corners.get(0).add(corners.get(1)).add(corners.get(2)).multiply(1.0 / 3);
            // This step adds the polyhedron's own transforms, giving the depth JavaFX draws with
            // rather than the one Polyhedron computes.
            double z = polyhedron.localToParent(centroid).getZ();
            assertTrue(z <= last + 1e-6, "a face at z " + z + " is painted after one at z " + last);
            last = z;
        }
    }

    @Test
    public void buildsTheRegularIcosahedronAroundThePivot() {
        Polyhedron polyhedron = new Polyhedron(edgeLength, 20, 3, 5, new Point2D(166, 166), false);
        assertEquals(20, polyhedron.getChildren().size());
        Map<Point3D, Integer> facesAtVertex = new HashMap<>();
        Set<Set<Point3D>> edges = new HashSet<>();
        for(Node face: polyhedron.getChildren()) {
            List<Point3D> corners = new ArrayList<>();
            for(Point3D p: corners(face)) {
                // rounded, so that the faces' images of one vertex meet
                Point3D vertex = new Point3D(Math.round(p.getX() * 1e6) / 1e6, Math.round(p.getY() * 1e6) / 1e6, Math.round(p.getZ() * 1e6) / 1e6);
                // Counts how many face corners fall on each rounded vertex: 20 faces times 3
                // corners is 60, which is 12 vertices shared by 5 faces each.
                facesAtVertex.merge(vertex, 1, Integer::sum);
                corners.add(vertex);
            }
            for(int i = 0; i < 3; i++) {
                Point3D a = corners.get(i);
                Point3D b = corners.get((i + 1) % 3);
                assertEquals(edgeLength, a.distance(b), 1e-6);
                // An unordered pair lets the two faces that share an edge count it once: 60 sides
                // over 2 gives 30.
                edges.add(Set.of(a, b));
            }
        }
        assertEquals(12, facesAtVertex.size());
        assertEquals(30, edges.size());
        Point3D sum = Point3D.ZERO;
        for(Map.Entry<Point3D, Integer> vertex: facesAtVertex.entrySet()) {
            assertEquals(5, vertex.getValue());
            sum = sum.add(vertex.getKey());
        }
        // The vertices come in opposite pairs about the centre, so their mean is the pivot.
        assertEquals(0, sum.multiply(1.0 / 12).distance(pivot), 1e-6);
    }

    @Test
    public void refusesSolidsItDoesNotBuild() {
        assertThrows(IllegalArgumentException.class, new Executable() {
            @Override
            public void execute() {
                // These are the cube's numbers (6 faces, 4 sides, 3 per vertex), which the
                // constructor rejects because it accepts only 20, 3 and 5.
                new Polyhedron(edgeLength, 6, 4, 3, Point2D.ZERO, false);
            }
        });
    }

    @Test
    public void turnedFacesAreSortedBackToFrontAndShaded() {
        Polyhedron polyhedron = new Polyhedron(edgeLength, 20, 3, 5, Point2D.ZERO, false);
        polyhedron.setPolyCenter(pivot);
        // With shading on, each later rotateAllPolypoints call repaints the faces for the new
        // angles.
        polyhedron.setShading();
        Rotate xrotate = new Rotate(0, pivot.getX(), pivot.getY(), pivot.getZ(), Rotate.X_AXIS);
        Rotate yrotate = new Rotate(0, pivot.getX(), pivot.getY(), pivot.getZ(), Rotate.Y_AXIS);
        // JavaFX applies [xrotate, yrotate] as xrotate(yrotate(p)), the same order YXTransform is
        // checked against, so the node and its rotated points describe one turn.
        polyhedron.getTransforms().addAll(xrotate, yrotate);
        for(double angle: new double[]{30, 75, 140, 250}) {
            xrotate.setAngle(angle);
            // For 30 this gives x at 30 degrees and y at -60 degrees; the four angles cover
            // different quarters of the solid.
            yrotate.setAngle(-2 * angle);
            // This call must come before sort, because sort reads each face's depth from the
            // points it updates.
            polyhedron.rotateAllPolypoints(yrotate, xrotate);
            polyhedron.sort();
            assertBackToFront(polyhedron);
            // the nearest face is turned to the viewer, the farthest away from it
            Color back = (Color) polygon(polyhedron.getChildren().get(0)).getFill();
            Color front = (Color) polygon(polyhedron.getChildren().get(19)).getFill();
            // After sorting, child 0 is the farthest face and child 19 the nearest; shading scales
            // brightness by (1 - z)/2, near 1 when the normal points at the viewer and near 0 when
            // it points away.
            assertTrue(front.getBrightness() > back.getBrightness() + 0.3, front + " is no brighter than " + back);
        }
    }

    @Test
    public void facesShowPicturesWhenBuiltWithImages() {
        Polyhedron polyhedron = new Polyhedron(edgeLength, 20, 3, 5, Point2D.ZERO, true);
        for(Node face: polyhedron.getChildren()) {
            // This passes only while Polyutil.getImage returns an image for every face; without
            // one the polygon keeps its colour fill.
            assertInstanceOf(ImagePattern.class, polygon(face).getFill());
        }
    }
}
