/*
 * Drives the whole application on one window, opened once in open and found by type among the
 * root's children: the buttons, the icosahedron and the triangle group. Each read or change of the
 * scene goes through FxThread.call, so it runs on the JavaFX thread and the test waits for it. The
 * sleeps run on the test thread and let animations advance between calls. The rotation and
 * multi-colour tests press their button twice, so they end in the state they started in.
 */
package zalleria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.PerspectiveCamera;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cyralor.polyhedra.FxThread;
import cyralor.polyhedra.Polyhedron;
import cyralor.polyhedra.PolyhedronTest;

/** The program's jobs, on one window: BleedingEdge's scene is static, so it opens once. */
public class BleedingEdgeTest {

    private static Stage stage;
    private static final List<Button> buttons = new ArrayList<>();
    private static Polyhedron polyhedron;
    private static Group triangles;
    private static double openingOpacity;
    /**
     * Read in open, before any test presses a button, because JUnit does not fix test order and
     * the rotation test changes these angles.
     */
    private static List<Double> openingAngles;

    @BeforeAll
    static void open() throws Exception {
        FxThread.call(new Callable<Void>() {
            @Override
            public Void call() {
                stage = new Stage();
                new BleedingEdge().start(stage);
                // Any child that is not a button or the polyhedron is taken to be the triangle
                // group; another node type there would make the cast fail.
                for(Node node: stage.getScene().getRoot().getChildrenUnmodifiable()) {
                    if(node instanceof Button) {
                        buttons.add((Button) node);
                    }
                    else if(node instanceof Polyhedron) {
                        polyhedron = (Polyhedron) node;
                    }
                    else {
                        triangles = (Group) node;
                    }
                }
                return null;
            }
        });
        // One second into the three-second fade from 0 to 1, a face's opacity should be about a
        // third, strictly between 0 and 1.
        Thread.sleep(1000);
        openingOpacity = PolyhedronTest.polygon(polyhedron.getChildren().get(0)).getOpacity();
        // Transforms 0 and 1 must be Rotate nodes; each read also checks that the faces are sorted
        // back to front.
        openingAngles = List.of(angle(0), angle(1));
    }

    private static String press(final int button) throws Exception {
        return FxThread.call(new Callable<String>() {
            @Override
            public String call() {
                buttons.get(button).fire();
                // The text is read after fire, so callers see the label the press switched to.
                return buttons.get(button).getText();
            }
        });
    }

    private static double angle(final int transform) throws Exception {
        return FxThread.call(new Callable<Double>() {
            @Override
            public Double call() {
                // Every angle read also requires Polyhedron's face order to agree with the depths
                // JavaFX computes.
                PolyhedronTest.assertBackToFront(polyhedron);
                return ((Rotate) polyhedron.getTransforms().get(transform)).getAngle();
            }
        });
    }

    @Test
    public void windowOpensWithTrianglesButtonsAndFadingIcosahedron() throws Exception {
        assertTrue(stage.isShowing());
        assertEquals("Bleeding Edges!", stage.getTitle());
        assertTrue(stage.getScene().getCamera() instanceof PerspectiveCamera);
        assertEquals("[Start Rotation, Multi Color on, Switch Background]",
                List.of(buttons.get(0).getText(), buttons.get(1).getText(), buttons.get(2).getText()).toString());
        // Compared as a set, so the order of the two triangles does not matter.
        assertEquals(Set.of(Color.BLACK, Color.YELLOW),
                Set.of(((Polygon) triangles.getChildren().get(0)).getFill(), ((Polygon) triangles.getChildren().get(1)).getFill()));
        assertEquals(20, polyhedron.getChildren().size());
        assertTrue(openingOpacity > 0 && openingOpacity < 1, "opacity " + openingOpacity + " a second after opening");
        // seen from the home angles, near faces over far ones
        assertEquals(List.of(30.0, -40.0), openingAngles);
    }

    @Test
    public void startRotationTurnsTheSolidUntilStopped() throws Exception {
        assertEquals("Stop Rotation", press(0));
        // Transform 1 is the one that rotation changes: it must move over 500 ms while running and
        // stay still over 300 ms once stopped.
        double before = angle(1);
        Thread.sleep(500);
        assertNotEquals(before, angle(1));
        assertEquals("Start Rotation", press(0));
        before = angle(1);
        Thread.sleep(300);
        assertEquals(before, angle(1));
    }

    private static Set<Object> faces(final boolean labels) throws Exception {
        return FxThread.call(new Callable<Set<Object>>() {
            @Override
            public Set<Object> call() {
                Set<Object> seen = new HashSet<>();
                // Each face adds its hue rounded to whole degrees, so one plain colour gives one
                // value whatever brightness shading gives each face.
                for(Node face: polyhedron.getChildren()) {
                    Paint fill = PolyhedronTest.polygon(face).getFill();
                    Text label = (Text) ((Group) face).getChildren().get(2);
                    if(labels) {
                        assertTrue(label.isVisible());
                        // With labels shown, each label must be coloured differently from its
                        // face.
                        assertNotEquals(fill, label.getFill());
                    }
                    else {
                        assertFalse(label.isVisible());
                    }
                    // the hue, which shading leaves as it is
                    seen.add(Math.round(((Color) fill).getHue()));
                }
                return seen;
            }
        });
    }

    @Test
    public void multiColorGivesFacesRandomColoursAndLabels() throws Exception {
        // The count of distinct hues tells plain faces (one) from random ones (more than 5 among
        // 20); the button label names the next action.
        assertEquals(1, faces(false).size());
        assertEquals("Multi Color off", press(1));
        assertTrue(faces(true).size() > 5);
        assertEquals("Multi Color on", press(1));
        assertEquals(1, faces(false).size());
    }

    @Test
    public void switchBackgroundAlternatesRedAndWhite() throws Exception {
        // Only this test presses button 2, so the first press here starts from the opening
        // background.
        press(2);
        assertEquals(Color.RED, stage.getScene().getFill());
        press(2);
        assertEquals(Color.WHITE, stage.getScene().getFill());
        press(2);
        assertEquals(Color.RED, stage.getScene().getFill());
    }
}
