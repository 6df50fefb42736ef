/*
 * Shows a Polyhedron beside two coloured triangles, with buttons that start and stop its rotation,
 * toggle its multi-colour mode and switch the background. Rotation works through the angleX and
 * angleY properties: Rotate transforms bound to them sit on the polyhedron, and one shared
 * listener on their angles asks the polyhedron to recompute its points and re-sort on each change.
 * Timelines animate those properties, started and stopped together by the first button through
 * doFullRotate. start must create the polyhedron before the buttons, which read its colour state,
 * and setRotate runs after the stage is shown.
 */
package zalleria;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import cyralor.polyhedra.Polyhedron;

public class BleedingEdge extends Application {

    private static final double edgeLength = 768;
    private static final double MIN_TRANSLATE_Z = 0;
    private static final double MAX_TRANSLATE_Z = 10000;
    private static final double defaultTranslateZ = 2500;
    private static final double HOME_ANGLE_X = 30;
    private static final double HOME_ANGLE_Y = -40;
	private static final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private static final double dim = 1100.0;
    /**
     * Window height leaves 250 pixels of the screen height free; width stays fixed.
     */
    private static final double height = screenSize.getHeight() - 250;
    private static final double origin = 166.0;
    private static final double width = 1100.0;
    private static final Group group = new Group();
    private static final Group triangles = new Group();
    private Polyhedron polyhedron;
    private Polygon triangle1;
    private Polygon triangle2;
    private final Rotate xrotate = new Rotate();
    private final Rotate yrotate = new Rotate();
    private final SimpleDoubleProperty angleX = new SimpleDoubleProperty(0);
    private final SimpleDoubleProperty angleY = new SimpleDoubleProperty(0);
    private final boolean images = false;
    private Scene scene;

    @Override
    public void start(Stage primaryStage) {

        PerspectiveCamera camera = new PerspectiveCamera();
        camera.setFieldOfView(30);
        triangle1 = new Polygon(new double[]{0, 200,
                    100, 100,
                    200, 200
                });
        triangle2 = new Polygon(new double[]{0, 200,
                    100, 300,
                    200, 200
                });
        initTriangle(triangle1, triangle2);
        triangles.getChildren().addAll(triangle1, triangle2);
        triangles.setLayoutX(20);
        triangles.setLayoutY(30);
        // The polyhedron must exist before getButtons runs, since the colour button's property is
        // seeded from polyhedron.isColorswitch().
        polyhedron = new Polyhedron(edgeLength, 20, 3,5, new Point2D(origin, origin), images);
        polyhedron.setLayoutX(origin);
        polyhedron.setLayoutY(origin);
        group.getChildren().addAll(getButtons());
        group.getChildren().add(triangles);
        group.getChildren().add(polyhedron);
        scene = new Scene(group, width, height, Color.TRANSPARENT);
        scene.setCamera(camera);
        primaryStage.setTitle("Bleeding Edges!");
        primaryStage.setScene(scene);
        primaryStage.initStyle(StageStyle.DECORATED);
        primaryStage.show();
        // Installs the rotations and moves to the home angles, which fires the point update once
        // before the fade starts.
        setRotate();
        polyhedron.doFadePolyhedron();

    }

    /**
     * i is incremented before indexing and folded back with %=, so the first polygon gets
     * color[1], yellow, and the second color[0], black.
     */
    private void initTriangle(Polygon... pgons) {
        Color[] color = {Color.BLACK, Color.YELLOW};
        int i = 0;
        for(Polygon p: pgons) {
            i++;
            p.setFill(color[i %= color.length]);
            p.setStroke(null);
            p.setStrokeWidth(-1);
        }
    }


    private List<Button> getButtons() {
        // Local mirror of the polyhedron's colour flag; its listener below keeps the second
        // button's label in step with it.
        final SimpleBooleanProperty colorswitch = new SimpleBooleanProperty(polyhedron.isColorswitch());
        final ArrayList<Button> list = new ArrayList<>();
        final Button btn = new Button();
        btn.setText("Start Rotation");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            int cnt = 0;
            @Override
            public void handle(ActionEvent event) {
                System.out.println(btn.getText());
                // doFullRotate stops both timelines when they are running and starts them
                // otherwise, so the label flips in step with that state.
                doFullRotate();
                if(btn.getText().contains("Start")) {
                    btn.setText("Stop Rotation");
                }
                else {
                    btn.setText("Start Rotation");
                }
            }
        });
        btn.setLayoutX(20);
        btn.setLayoutY(10);
        list.add(btn);
        final Button btn2 = new Button();
        btn2.setText("Multi Color on");
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                System.out.println(btn2.getText());
                // The new flag is the inverse of the polyhedron's current one, and setting it runs
                // the label listener before the polyhedron is updated.
                colorswitch.set(!polyhedron.isColorswitch());
                polyhedron.setColorswitch(colorswitch);
                polyhedron.labelSwitch(polyhedron.isColorswitch());
                polyhedron.setColorlabel(polyhedron.isColorswitch());
                polyhedron.setRandomColors();
                polyhedron.setShading();
            }
        });
        btn2.setLayoutX(120);
        btn2.setLayoutY(10);
        list.add(btn2);
        colorswitch.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                if(colorswitch.get()) {
                    btn2.setText("Multi Color off");
                }
                else {
                    btn2.setText("Multi Color on");
                }
            }
        });
        final Button btn3 = new Button();
        btn3.setText("Switch Background");
        btn3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                System.out.println(btn3.getText());
                // The scene fill starts transparent, so the first click gives red, then white and
                // red alternate.
                if(scene.getFill().equals(Color.RED)) {
                    scene.setFill(Color.WHITE);
                }
                else {
                    scene.setFill(Color.RED);
                }
            }
        });
        btn3.setLayoutX(222);
        btn3.setLayoutY(10);
        list.add(btn3);
        return list;
    }

    /**
     * Both values are read when the key frames are built, so they must be set first: the X
     * timeline turns a full 360 degrees and the Y frame lasts 100 times longer.
     */
    private void doFullRotate(){
        factorY = 100;
        offsetX = 360;
        doRotateXTimeline();
        doRotateYTimeline();
    }
    double op = 1;
    private Timeline rotateXTimeline;
    double offsetX = 90;
    /**
     * Acts as a toggle: a running timeline is only stopped; otherwise a new one is built from the
     * current angleX, so a restart continues from where the last stop left the model.
     */
    private void doRotateXTimeline() {
        if(rotateXTimeline != null && rotateXTimeline.getStatus().equals(Animation.Status.RUNNING)) {
            stopRotation(rotateXTimeline);
            return;
        }
        final double startval = angleX.get();
        rotateXTimeline =
                new Timeline(
                        new KeyFrame(Duration.millis(8000),
                                // resets the angle to its start value when the key frame is reached
                                new EventHandler<ActionEvent>() {
                                    public void handle(ActionEvent t) {
                                        angleX.set(startval);
                                    }
                                },
                                // target angle of the key frame
                                new KeyValue(angleX, startval + offsetX, Interpolator.EASE_BOTH)
                        )
                );
        rotateXTimeline.setCycleCount(Timeline.INDEFINITE);
        // With auto-reverse the angle eases to startval + 360 over 8 seconds and back, repeating
        // forever; the 360 degree offset makes the reset to startval leave the orientation
        // unchanged.
        rotateXTimeline.setAutoReverse(true);
        rotateXTimeline.playFromStart();

    }
    private double factorY = 1;
    private Timeline rotateYTimeline;
    private void doRotateYTimeline() {
        if(rotateYTimeline!=null && rotateYTimeline.getStatus().equals(Animation.Status.RUNNING)) {
            rotateYTimeline.stop();
            stopRotation(rotateYTimeline);
            return;
        }
        final double startval = angleY.get();
        // With factorY at 100 the frame lasts 800000 ms and the target is startval + 35999
        // degrees, about 45 degrees a second; 35999 is one degree short of 100 turns, so the reset
        // to startval at each cycle end is a one-degree step.
        rotateYTimeline = new Timeline(
                new KeyFrame(Duration.millis(8000*factorY),
                        // resets the angle to its start value when the key frame is reached
                        new EventHandler<ActionEvent>() {
                            public void handle(ActionEvent t) {
                                angleY.set(startval);
                            }
                        },
                        // target angle of the key frame
                        new KeyValue(angleY, angleY.get() + 360*factorY - 1, Interpolator.LINEAR)));
        rotateYTimeline.setCycleCount(Timeline.INDEFINITE);
        rotateYTimeline.playFromStart();

    }

    private void stopRotation(Timeline t) {
        t.stop();
    }

    private void setRotate() {
        // Both rotations share the pivot (384, 384, 384), which is also handed to the polyhedron
        // as its centre.
        double co_ord = 2 * 192;
        Point3D pivot = new Point3D(co_ord, co_ord, co_ord);
        polyhedron.setPolyCenter(pivot);

        xrotate.setAxis(Rotate.X_AXIS);
        xrotate.setPivotX(pivot.getX());
        xrotate.setPivotY(pivot.getY());
        xrotate.setPivotZ(pivot.getZ());

        yrotate.setAxis(Rotate.Y_AXIS);
        yrotate.setPivotX(pivot.getX());
        yrotate.setPivotY(pivot.getY());
        yrotate.setPivotZ(pivot.getZ());

        xrotate.angleProperty().bind(angleX);
        yrotate.angleProperty().bind(angleY);
        polyhedron.getTransforms().addAll(xrotate);
        polyhedron.getTransforms().addAll(yrotate);
        // Listeners are attached before the home angles are set, so setting them below already
        // triggers the first point update.
        xrotate.angleProperty().addListener(invalidationListener);
        yrotate.angleProperty().addListener(invalidationListener);
        angleX.set(HOME_ANGLE_X);
        angleY.set(HOME_ANGLE_Y);
        // Moves the polyhedron 2500 units along z, away from the camera.
        polyhedron.setTranslateZ(defaultTranslateZ);
    }


    /**
     * Created with the instance, so it exists before setRotate registers it; it runs on each angle
     * change, which is every animation pulse while a timeline plays, passing both rotations to the
     * polyhedron and then re-sorting it.
     */
    private final InvalidationListener invalidationListener = new InvalidationListener(){
        @Override
        public void invalidated(Observable observable) {
            polyhedron.rotateAllPolypoints(yrotate, xrotate);
            polyhedron.sort();
        }

    };

    public static void main(String[] args) {
        Application.launch(args);

    }


}
