/*
 * Compares VecmathUtilities' own point maths with what JavaFX's Transform and camera give for the
 * same inputs. The rotation and translation tests share pivot and points; assertTurned requires
 * each result to lie within 1e-9 of JavaFX's image of the input in the same position. The
 * projection test runs on the JavaFX thread through FxThread.call, because it builds a Stage.
 */
package cyralor.vecmath.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Transform;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import cyralor.polyhedra.FxThread;

public class VecmathUtilitiesTest {

    private static final Point3D pivot = new Point3D(10, 20, 30);
    /**
     * One point sits at the origin and one off every axis, so each rotation moves both points by
     * different amounts.
     */
    private static final Point3D[] points = {Point3D.ZERO, new Point3D(50, -20, 5)};

    private static void assertTurned(Transform expected, List<Point3D> turned) {
        for(int i = 0; i < points.length; i++) {
            assertEquals(0, expected.transform(points[i]).distance(turned.get(i)), 1e-9);
        }
    }

    private static Rotate rotate(double angle, Point3D axis) {
        return new Rotate(angle, pivot.getX(), pivot.getY(), pivot.getZ(), axis);
    }

    @Test
    public void rotationsTurnPointsAboutThePivotAsJavaFxDoes() {
        // JavaFX applies a node's transforms [xrotate, yrotate] as xrotate(yrotate(p))
        assertTurned(rotate(-60, Rotate.X_AXIS).createConcatenation(rotate(35, Rotate.Y_AXIS)),
                VecmathUtilities.YXTransform(pivot, 35, -60, points));
        assertTurned(rotate(25, Rotate.Z_AXIS), VecmathUtilities.ZTransform(pivot, 25, points));
        Point3D axis = new Point3D(1, 2, 2);
        // The axis (1, 2, 2) has length 3; Rotate accepts it as is, so Transform must give the
        // same turn for an axis that is not unit length.
        assertTurned(rotate(70, axis), VecmathUtilities.Transform(pivot, axis, 70, points));
    }

    @Test
    public void translateMovesThePointsAndContainsFindsThemInANode() {
        Point3D by = new Point3D(5, -5, 2);
        // Each point is shifted by (5, -5, 2): (50, -20, 5) becomes (55, -25, 7).
        assertEquals(List.of(new Point3D(5, -5, 2), new Point3D(55, -25, 7)), VecmathUtilities.translate(by, points));
        Rectangle node = new Rectangle(50, -30, 10, 10);
        // The rectangle spans x 50 to 60 and y -30 to -20; the shifted (55, -25) is inside it
        // while (5, -5) is not, so one point inside is enough for true.
        assertTrue(VecmathUtilities.contains(node, by, points));
        assertFalse(VecmathUtilities.contains(node, Point3D.ZERO, points));
    }

    @Test
    public void transformPointsProjectForTheCameraAndWindowHeight() throws Exception {
        FxThread.call(new Callable<Void>() {
            @Override
            public Void call() {
                PerspectiveCamera camera = new PerspectiveCamera();
                camera.setFieldOfView(30);
                Scene scene = new Scene(new Group());
                Stage stage = new Stage();
                stage.setScene(scene);
                stage.setHeight(600);
                // the focal length for 600 pixels and 30 degrees: a point that far behind the screen is drawn at half size
                double translateZ = 300 / Math.tan(Math.toRadians(15)) - 100;
                List<Point3D> projected = VecmathUtilities.transformPoints(camera, new Point3D(10, 0, 0), scene,
                        translateZ, new Point3D(30, 40, 100));
                // The (10, 0, 0) offset moves (30, 40) to (40, 40), which half size turns into
                // (20, 20); z stays 100.
                assertEquals(0, projected.get(0).distance(20, 20, 100), 1e-9);
                // turned a quarter about y first: (0, 40, -100) to (-100, 40, 0)
                List<Point3D> turned = VecmathUtilities.transformPoints(camera, new Point3D(0, 0, 100), scene,
                        Point3D.ZERO, 90, 0, translateZ, new Point3D(0, 40, -100));
                // After the turn, the (0, 0, 100) offset gives (-100, 40, 100), which half size
                // turns into (-50, 20) at z 100.
                assertEquals(0, turned.get(0).distance(-50, 20, 100), 1e-9);
                // FxThread.call waits for this result, and an assertion failing here reaches the
                // test as an exception from the task.
                return null;
            }
        });
    }
}
