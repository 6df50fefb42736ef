package cyralor.polyhedra;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javafx.animation.FadeTransition;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

import cyralor.vecmath.utils.VecmathUtilities;

/**
 * A regular icosahedron built from flat polygons, each placed in 3D by an affine
 * transform of its own. The scene has no depth buffer, so the faces are kept
 * sorted from back to front as the solid turns.
 */
public class Polyhedron extends Group {

    /**
     * Faces start in this colour and return to it when random colours are switched off.
     */
    private static final Color plainColor = Color.LIGHTSTEELBLUE;
    private final double edgeLength;
    private final boolean images;
    private final List<Point3D> polypoints = new ArrayList<>();
    /**
     * Starts as the unturned points, so depth and shading work before the first rotation; both
     * lists share one vertex order, so a face's corner indices fit either.
     */
    private List<Point3D> rotatedPoints = polypoints;
    private final List<Face> faces = new ArrayList<>();
    private final Random random = new Random();
    private Point3D polyCenter;
    private SimpleBooleanProperty colorswitch = new SimpleBooleanProperty(false);
    private boolean shading = false;
    private boolean colorlabel = false;

    /**
     * Only the icosahedron is accepted; the counts are checked, not used to build anything else.
     */
    public Polyhedron(double edgeLength, int faces, int sides, int facesPerVertex, Point2D origin, boolean images) {
        if(edgeLength <= 0 || faces != 20 || sides != 3 || facesPerVertex != 5) {
            throw new IllegalArgumentException("only the regular icosahedron (20 faces, 3 sides, 5 faces per vertex) "
                    + "with a positive edge length is built, not " + faces + ", " + sides + ", " + facesPerVertex
                    + " with edge length " + edgeLength);
        }
        this.edgeLength = edgeLength;
        this.images = images;
        double half = edgeLength / 2;
        // The vertices are (0, +-1, +-phi) scaled by half the edge, whose edge is 2 before
        // scaling. For an edge of 768: half 384, phi about 621.3.
        double phi = half * (1 + Math.sqrt(5)) / 2;
        // The centre sits half an edge from the origin on each axis, (384, 384, 384) for an edge
        // of 768.
        polyCenter = new Point3D(half, half, half);
        // the cyclic permutations of (0, +-1, +-phi), scaled to the edge length
        for(double s: new double[]{-1, 1}) {
            for(double t: new double[]{-1, 1}) {
                // Each pass adds three vertices, so the four passes give the twelve.
                polypoints.add(polyCenter.add(0, s * half, t * phi));
                polypoints.add(polyCenter.add(s * half, t * phi, 0));
                polypoints.add(polyCenter.add(t * phi, 0, s * half));
            }
        }
        // every three vertices one edge apart from each other make a face
        for(int i = 0; i < polypoints.size(); i++) {
            for(int j = i + 1; j < polypoints.size(); j++) {
                for(int k = j + 1; k < polypoints.size(); k++) {
                    // Of the 220 triples of twelve vertices, exactly 20 are pairwise one edge
                    // apart. Faces are numbered 1 to 20 in the order found.
                    if(isEdge(i, j) && isEdge(j, k) && isEdge(i, k)) {
                        this.faces.add(new Face(this.faces.size() + 1, i, j, k));
                    }
                }
            }
        }
        getChildren().addAll(this.faces);
        paint();
    }

    private boolean isEdge(int i, int j) {
        // The tolerance is relative and only absorbs rounding: the next larger vertex distance is
        // about 1.6 edges.
        return Math.abs(polypoints.get(i).distance(polypoints.get(j)) - edgeLength) < edgeLength * 1e-9;
    }

    public void setPolyCenter(Point3D polyCenter) {
        this.polyCenter = polyCenter;
    }

    public void rotateAllPolypoints(Rotate yrotate, Rotate xrotate) {
        // The points turn about polyCenter, which must be the pivot of the Rotate nodes on this
        // group, or the depths and shading drift from what is drawn.
        rotatedPoints = VecmathUtilities.YXTransform(polyCenter, yrotate.getAngle(), xrotate.getAngle(),
                polypoints.toArray(new Point3D[0]));
        // Without shading the colours do not depend on the turn, so nothing is repainted.
        if(shading) {
            paint();
        }
    }

    public void sort() {
        // The copy is sorted, so faces keeps its construction order for painting and labelling.
        List<Face> order = new ArrayList<>(faces);
        // farthest from the viewer, the largest z, first
        order.sort(new Comparator<Face>() {
            @Override
            public int compare(Face f1, Face f2) {
                // Reversed arguments give descending depth. Children drawn later cover earlier
                // ones, so the nearest face must come last.
                return Double.compare(f2.depth(), f1.depth());
            }
        });
        getChildren().setAll(order);
    }

    public void doFadePolyhedron() {
        // each polygon fades by itself: a node of overlapping parts, such as a group or a shape
        // with fill and stroke, fades as a flat picture, which the 3D scene does not draw
        for(Face face: faces) {
            // The label is not faded; it starts hidden.
            for(Polygon part: new Polygon[]{face.polygon, face.outline}) {
                FadeTransition fade = new FadeTransition(Duration.seconds(3), part);
                fade.setFromValue(0);
                fade.setToValue(1);
                fade.play();
            }
        }
    }

    public boolean isColorswitch() {
        return colorswitch.get();
    }

    public void setColorswitch(SimpleBooleanProperty colorswitch) {
        this.colorswitch = colorswitch;
    }

    public void setRandomColors() {
        for(Face face: faces) {
            // Each call draws new colours, so switching on again gives a different set.
            face.color = isColorswitch() ? Color.color(random.nextDouble(), random.nextDouble(), random.nextDouble()) : plainColor;
        }
        paint();
    }

    public void setShading() {
        // Nothing turns shading off again. From now on every rotation repaints.
        shading = true;
        paint();
    }

    public void labelSwitch(boolean on) {
        for(Face face: faces) {
            face.label.setVisible(on);
        }
    }

    public void setColorlabel(boolean on) {
        colorlabel = on;
        paint();
    }

    private void paint() {
        for(Face face: faces) {
            face.paint();
        }
    }

    /** A face: its polygon, its outline and its number label, mapped from the plane onto its three vertices. */
    private class Face extends Group {
        private final int[] corners;
        private final Polygon polygon;
        private final Polygon outline;
        private final Text label;
        private Color color = plainColor;

        Face(int number, int a, int b, int c) {
            Point3D pa = polypoints.get(a);
            // the plane's z axis, (b - a) x (c - a), points into the solid, so a face turned
            // to the viewer shows its front, as a flat node does
            if(polypoints.get(b).subtract(pa).crossProduct(polypoints.get(c).subtract(pa)).dotProduct(pa.subtract(polyCenter)) > 0) {
                // Swapping b and c reverses the cross product, so the normal points inward for
                // every face.
                corners = new int[]{a, c, b};
            }
            else {
                corners = new int[]{a, b, c};
            }
            Point3D pb = polypoints.get(corners[1]);
            Point3D pc = polypoints.get(corners[2]);
            double height = edgeLength * Math.sqrt(3) / 2;
            // A unit frame on the face: ex along a to b, ey from the midpoint of ab towards c, and
            // ez normal to both.
            Point3D ex = pb.subtract(pa).multiply(1 / edgeLength);
            Point3D ey = pc.subtract(pa.midpoint(pb)).multiply(1 / height);
            Point3D ez = ex.crossProduct(ey);
            // The affine maps a plane point (x, y) to pa + x ex + y ey. So (edgeLength, 0) lands
            // on pb and (edgeLength / 2, height) on the midpoint plus height ey, which is pc.
            getTransforms().add(new Affine(ex.getX(), ey.getX(), ez.getX(), pa.getX(),
                    ex.getY(), ey.getY(), ez.getY(), pa.getY(),
                    ex.getZ(), ey.getZ(), ez.getZ(), pa.getZ()));
            polygon = new Polygon(0, 0, edgeLength, 0, edgeLength / 2, height);
            outline = new Polygon(0, 0, edgeLength, 0, edgeLength / 2, height);
            // The outline has no fill, so it never hides the polygon beneath it.
            outline.setFill(null);
            outline.setStroke(Color.BLACK);
            // With no picture the fill is left for paint to set.
            Image image = images ? Polyutil.getImage() : null;
            if(image != null) {
                polygon.setFill(new ImagePattern(image));
            }
            label = new Text(String.valueOf(number));
            label.setFont(Font.font(edgeLength / 6));
            label.setTextOrigin(VPos.CENTER);
            // This centres the label horizontally. y = height / 3 is the centroid's height in the
            // triangle.
            label.setX(edgeLength / 2 - label.getLayoutBounds().getWidth() / 2);
            label.setY(height / 3);
            label.setVisible(false);
            getChildren().addAll(polygon, outline, label);
        }

        private Point3D rotated(int corner) {
            return rotatedPoints.get(corners[corner]);
        }

        private double depth() {
            // This is three times the centroid's z. It is used only for ordering, so the factor
            // does not matter.
            return rotated(0).getZ() + rotated(1).getZ() + rotated(2).getZ();
        }

        private void paint() {
            Color fill = color;
            if(shading) {
                // the outward normal's z is -1 when the face is turned to the viewer
                double z = rotated(2).subtract(rotated(0)).crossProduct(rotated(1).subtract(rotated(0))).normalize().getZ();
                // The brightness factor is 1 at z = -1 (facing the viewer), 0.5 edge-on and 0
                // facing away.
                fill = color.deriveColor(0, 1, (1 - z) / 2, 1);
            }
            // A picture fill is kept; only colour fills are replaced.
            if(!(polygon.getFill() instanceof ImagePattern)) {
                polygon.setFill(fill);
            }
            // The label takes the opposite hue: dark on bright fills, full brightness on dark
            // ones.
            label.setFill(colorlabel ? Color.hsb(fill.getHue() + 180, 1, fill.getBrightness() > 0.5 ? 0.2 : 1) : Color.BLACK);
        }
    }
}
