package cyralor.polyhedra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javafx.geometry.Point3D;

import org.junit.jupiter.api.Test;

public class PolyboundsTest {

    private static Point3D point(double x, double y) {
        return new Point3D(x, y, 0);
    }

    @Test
    public void extractsTheConvexBoundsClockwise() {
        // clockwise on the screen, where y grows downwards, from the top
        List<Point3D> bounds = List.of(point(0, -10), point(7, -7), point(10, 0), point(0, 10), point(-10, 0));
        // The bounds themselves are part of the input, so the result must pick them out from among
        // the inner points.
        List<Point3D> points = new ArrayList<>(bounds);
        // inside the bounds; (3, -8.5) lies in the corner that (7, -7) is taken from
        points.addAll(List.of(point(2, 2), point(4, -4), point(-3, 1), point(3, -8.5)));
        // A fixed seed gives the same scrambled order on every run. The result must not depend on
        // that order.
        Collections.shuffle(points, new Random(3));
        assertEquals(bounds, Polybounds.extractConvexBounds(points));
    }

    @Test
    public void boundsOfFewerThanTwoPointsComeBackAsTheyAre() {
        // A single point is its own bounds.
        assertEquals(List.of(point(5, 5)), Polybounds.extractConvexBounds(List.of(point(5, 5))));
    }
}
