package cyralor.polyhedra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import javafx.geometry.Point2D;
import javafx.geometry.Point3D;

/**
 * Only the x and y of each Point3D are used; z is ignored throughout.
 */
public class Polybounds {

    public static void main(String[] args) {
    }

    /**
     * Grows a boundary from the bounding-box scaffold until a whole pass adds no point. points
     * must not be empty. Unless it returns early with fewer than two points, the result is in
     * angle order around the box centre.
     */
    public static List<Point3D> extractConvexBounds(List<Point3D> points) {
        List<Point3D> bounds = getScaffold(points);
        List<Point3D> pointset = new ArrayList<Point3D>();
        List<Point3D> additions = new ArrayList<Point3D>();
        boolean contains = true;
        int cnt = 1;
        do {
            additions.clear();
            // Pairs are taken between neighbours, so the boundary must be in angle order before
            // each pass.
            sortList(bounds);
            Point3D ba[] = bounds.toArray(new Point3D[0]);
            if(ba.length<2) {
                return bounds;
            }
            pointset.clear();
            // Rebuilt each pass so points already on the boundary are never picked again.
            pointset.addAll(points);
            pointset.removeAll(bounds);
            // The index wraps so the last point pairs with the first, closing the loop.
            for(int i = 0; i<ba.length;i++) {
                // for each pair of points in the boundary
                // get existing points within the outer arms of the angle bounded by
                // the pair
                Point3D outerPoint = getOuterPoint(ba[i], i+1 < ba.length ? ba[i+1] : ba[0], pointset);
                if(outerPoint!=null) {
                    additions.add(outerPoint);
                }
            }
            if(additions.isEmpty()) {
                contains = false;
            }
            else bounds.addAll(additions);
        } while(contains);
        return bounds;
    }

    /**
     * Keeps every point lying on an edge of the bounding box, within 1e-8. Example: for (0,0),
     * (10,2), (5,5), (5,3) the box is x 0..10, y 0..5, and only (5,3) is dropped. Empty input is
     * not allowed: lastEntry() would be null.
     */
    private static List<Point3D> getScaffold(List<Point3D> points) {
        TreeMap<Double,Point3D> xmap = new TreeMap<Double,Point3D>();
        TreeMap<Double,Point3D> ymap = new TreeMap<Double,Point3D>();

        for(Point3D p:points) {
            // Equal coordinates overwrite each other, which is harmless since only the extreme
            // key's value is read back.
            xmap.put(p.getX(), p);
            ymap.put(p.getY(), p);
        }
        double xmax, xmin, ymax, ymin;
        xmax = xmap.lastEntry().getValue().getX();
        xmin = xmap.firstEntry().getValue().getX();
        ymax = ymap.lastEntry().getValue().getY();
        ymin = ymap.firstEntry().getValue().getY();

        List<Point3D> list = new ArrayList<Point3D>();
        final double diff = 0.00000001;
        for(Point3D p: points) {
            boolean x = (Math.abs(p.getX() - xmax)<diff || Math.abs(p.getX() - xmin)<diff) ? false : true;
            boolean y = (Math.abs(p.getY() - ymax)<diff || Math.abs(p.getY() - ymin)<diff) ? false : true;
            if(x&&y) continue;
            list.add(p);
        }
        return list;
    }

    /**
     * Same non-empty precondition as getScaffold.
     */
    private static void sortList(List<Point3D> points) {
        TreeMap<Double,Point3D> xmap = new TreeMap<Double,Point3D>();
        TreeMap<Double,Point3D> ymap = new TreeMap<Double,Point3D>();

        for(Point3D p:points) {
            xmap.put(p.getX(), p);
            ymap.put(p.getY(), p);
        }
        double xmax, xmin, ymax, ymin;
        xmax = xmap.lastEntry().getValue().getX();
        xmin = xmap.firstEntry().getValue().getX();
        ymax = ymap.lastEntry().getValue().getY();
        ymin = ymap.firstEntry().getValue().getY();

        sortList(points, xmax, xmin, ymax, ymin);
    }

    private static void sortList(List<Point3D> points, final double xmax, final double xmin, final double ymax, final double ymin) {
        Comparator<Point3D> polycomp = new Comparator<Point3D>() {
            // sorts points clockwise by the angle between the upward vertical
            // through the centre of the bounding box and the line to the point
            double x = xmin + (xmax - xmin)/2;
            double y = ymin + (ymax - ymin)/2;

            @Override
            public int compare(Point3D o1, Point3D o2) {
                return Double.compare(getAngle(o1), getAngle(o2));
            }

            // Angles run clockwise from straight up, with y flipped because screen y grows
            // downward. Around centre (5,5): (5,0) gives 0, (10,5) gives 90, (5,10) gives 180,
            // (0,5) gives 270. The four quadrant tests are mutually exclusive, so only one
            // adjustment applies.
            private double getAngle(Point3D p) {
                double xp = (p.getX() - x);
                double yp = (y - p.getY());
                double angle = Math.asin(Math.abs(yp)/Math.sqrt((xp*xp) + (yp*yp)));
                angle = Math.abs(Math.toDegrees(angle));
                // A point at the centre gives 0/0; it sorts first at angle 0.
                if(Double.isNaN(angle)) return 0;

                if(xp >= 0 && yp >= 0)
                    angle = 90 - angle;
                if(xp>=0 && yp < 0)
                    angle = 90 + angle;
                if(xp<0 && yp <= 0)
                    angle = 270 - angle;
                if(xp<0 && yp > 0)
                    angle = 270 + angle;
                return angle;
            }
        };

        Collections.sort(points, polycomp);
    }

    /**
     * Returns the pointset point inside the right triangle on xp and yp, whose legs are
     * axis-parallel, or null if there is none.
     */
    private static Point3D getOuterPoint(Point3D xp, Point3D yp, List<Point3D> pointset) {
        // get third point to form the arms of an angle with xp and yp
        if(xp.getX() == yp.getX() || xp.getY() == yp.getY()) return null; //get&check y & x for two points are not the same, so you don't get verticals and horizontals
        // pos selects which of the two points supplies the x and which the y
        // of the corner point, depending on the direction of the line xp-yp

        boolean pos = Math.signum(yp.getX() - xp.getX()) * Math.signum(xp.getY() - yp.getY()) > -1;
        double x = pos ? xp.getX() : yp.getX();
        double y = pos ? yp.getY() : xp.getY();
        List<Point3D> containslist = new ArrayList<Point3D>();
        javafx.scene.shape.Polygon polygon = new javafx.scene.shape.Polygon(new double[] {
                                            xp.getX(), xp.getY(),
                                            x , y ,
                                            yp.getX(), yp.getY()
                                        });

        for(Point3D p: pointset) {
            Point2D point2D = new Point2D(p.getX(), p.getY());
            if(polygon.contains(point2D)) containslist.add(p);
        }
        if(containslist.isEmpty()) return null;
        Point3D point = pos ? xp : yp;
        TreeMap<Double,Point3D> map = new TreeMap<Double,Point3D>();
        // enclosed points keyed by their tangent relative to point
        for(Point3D p: containslist) {
            double tan = Math.abs(point.getY() - p.getY())/Math.abs(point.getX() - p.getX());
            // Equal tangents overwrite, so the last such point in pointset wins.
            map.put(tan,p);
        }
        // return the enclosed point with the largest tangent

        return map.lastEntry().getValue();
    }
}
