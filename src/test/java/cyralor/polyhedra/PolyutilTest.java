package cyralor.polyhedra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

public class PolyutilTest {

    /** The placeholder pictures that the project ships, one colour each. */
    private static final List<Color> pictures = List.of(Color.BLUE, Color.GREEN, Color.RED);

    @Test
    public void mainListsEveryPicture() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Polyutil.main();
        }
        finally {
            System.setOut(out);
        }
        for(String name: List.of("blue.png", "green.png", "red.png")) {
            assertTrue(printed.toString().contains("picture name: " + name + "\n"), printed.toString());
        }
    }

    @Test
    public void getImageHandsOutEachPictureOnceARound() {
        FxThread.start();
        List<Color> handedOut = new ArrayList<>();
        for(int i = 0; i < 2 * pictures.size(); i++) {
            Image image = Polyutil.getImage();
            handedOut.add(image.getPixelReader().getColor(0, 0));
        }
        List<Color> firstRound = handedOut.subList(0, pictures.size());
        assertTrue(firstRound.containsAll(pictures), firstRound.toString());
        assertEquals(firstRound, handedOut.subList(pictures.size(), handedOut.size()));
    }
}
