/*
 * Tests the picture helper loaded in the normal way and also from a jar packed at run time from
 * the compiled classes. The jar can leave out the picture folder, so the no-pictures case runs
 * without changing the build. The jar's class loader takes this package's classes from the jar
 * first, so Polyutil and Polyhedron loaded through it see only the jar's resources. pictures holds
 * the single colour of each shipped picture, read at pixel (0, 0), which tells the pictures apart.
 */
package cyralor.polyhedra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class PolyutilTest {

    /** The placeholder pictures that the project ships, one colour each. */
    private static final List<Color> pictures = List.of(Color.BLUE, Color.GREEN, Color.RED);

    /** Packs the built classes into a jar, with or without the pictures, and loads this package from it alone. */
    private static ClassLoader jar(Path dir, boolean pictures) throws Exception {
        // Walked as a directory tree below, so this relies on the compiled classes sitting in a
        // folder.
        Path classes = Paths.get(Polyutil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path jar = dir.resolve("bleeding-edges.jar");
        try(JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for(Path file: (Iterable<Path>) files::iterator) {
                // Jar entry names are relative and use '/', whatever the platform's separator.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
                // The empty name is the root folder itself; picture files are skipped only when
                // the jar is built without them.
                if(!name.isEmpty() && (pictures || !name.startsWith("resources/images/"))) {
                    // Directory entries need a trailing '/'; only regular files have content
                    // copied into the entry.
                    out.putNextEntry(new JarEntry(Files.isDirectory(file) ? name + "/" : name));
                    if(!Files.isDirectory(file)) Files.copy(file, out);
                }
            }
        }
        // The parent loader still serves every class outside this package, such as JavaFX and
        // JUnit.
        return new URLClassLoader(new URL[]{jar.toUri().toURL()}, Polyutil.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized(getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    // Child-first for this package: asking the parent first would return the
                    // classes already loaded from the class path and their resources, so the jar
                    // would have no effect.
                    if(loaded == null && name.startsWith("cyralor.polyhedra.")) loaded = findClass(name);
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }

            @Override
            public URL getResource(String name) {
                // Searches the jar alone; the default would ask the parent first and find the
                // pictures on the class path even when the jar leaves them out.
                return findResource(name);
            }
        };
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    public void mainListsEveryPicture(boolean fromJar, @TempDir Path dir) throws Exception {
        // Reflection is needed because a class loaded from the jar is a different Class from
        // Polyutil, even though it has the same name.
        Class<?> polyutil = fromJar ? jar(dir, true).loadClass(Polyutil.class.getName()) : Polyutil.class;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The (Object) cast passes the empty array as main's one argument instead of spreading
            // it into zero varargs arguments; System.out is restored in finally even if main
            // throws.
            polyutil.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        }
        finally {
            System.setOut(out);
        }
        for(String name: List.of("blue.png", "green.png", "red.png")) {
            // Each name must appear as 'picture name: ' plus the file name, followed by a newline.
            assertTrue(printed.toString().contains("picture name: " + name + "\n"), printed.toString());
        }
    }

    @Test
    public void getImageHandsOutEachPictureOnceARound() {
        FxThread.start();
        List<Color> handedOut = new ArrayList<>();
        // Six calls, two rounds of three: the first round must contain every colour and the second
        // must repeat it in the same order.
        for(int i = 0; i < 2 * pictures.size(); i++) {
            Image image = Polyutil.getImage();
            handedOut.add(image.getPixelReader().getColor(0, 0));
        }
        List<Color> firstRound = handedOut.subList(0, pictures.size());
        assertTrue(firstRound.containsAll(pictures), firstRound.toString());
        assertEquals(firstRound, handedOut.subList(pictures.size(), handedOut.size()));
    }

    @Test
    public void facesKeepTheirColourWhenThereAreNoPictures(@TempDir Path dir) throws Exception {
        FxThread.start();
        Group polyhedron = (Group) jar(dir, false).loadClass(Polyhedron.class.getName())
                .getConstructor(double.class, int.class, int.class, int.class, Point2D.class, boolean.class)
                .newInstance(768.0, 20, 3, 5, Point2D.ZERO, true);
        Polyhedron plain = new Polyhedron(768, 20, 3, 5, Point2D.ZERO, false);
        for(int i = 0; i < 20; i++) {
            // Each face must end up with the same fill as a polyhedron built with images off, face
            // by face in child order.
            assertEquals(PolyhedronTest.polygon(plain.getChildren().get(i)).getFill(),
                    PolyhedronTest.polygon(polyhedron.getChildren().get(i)).getFill());
        }
    }
}
