/*
 * Supplies images from the resources/images folder on the classpath, handed out one per call in a
 * random, repeating order. On the first call getImage asks shuffleNames for a random ordering of
 * the names from getNames and loads every image into the images array. getNames lists the folder
 * either from the file system or from inside the jar, chosen by the class's own resource URL.
 * Later calls reuse the loaded array and advance the shared imageIndex, so the static fields carry
 * state between calls.
 */
package cyralor.polyhedra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.image.Image;

public class Polyutil {
    /**
     * Last image handed out; while it is null, the next getImage call loads every image again.
     */
    static Image image = null;
    static Image[] images = null;
    static String[] imageNames = new String[]{};
    static int imageIndex = 5;
	public static Image getImage() {
                if(image == null) {
                    shuffleNames();
                    // Returning here, before the modulo below, keeps an empty name list from
                    // dividing by zero.
                    if(imageNames.length == 0) return null;
                    Random random = new Random();
                    imageIndex = random.nextInt(imageNames.length);
                    System.out.println("icnt: " + imageIndex);
                    images = new Image[imageNames.length];
                    int inx = 0;
                    for(String s:imageNames) {
                        images[inx++] = new Image(Polyutil.class.getResourceAsStream("/resources/images/"+s));
                    }
                }
                // Wraps and post-increments the index, so calls walk the array and start over;
                // with three images and index 2, calls return images 2, 0, 1, 2.
                imageIndex %= imageNames.length;
                image = images[imageIndex++];
		return image;
	}

        /**
         * Builds a random permutation by removing an element at a random position until the list
         * is empty.
         */
        private static void shuffleNames() {
            List<String> names = getNames();
            List<String> shuffled = new ArrayList<String>();
            while(!names.isEmpty()) {
                Random random = new Random();
                shuffled.add(names.remove(random.nextInt(names.size())));
            }
            imageNames = shuffled.toArray(imageNames);
            System.out.println("in: " + Arrays.toString(imageNames));
        }

	private static List<String> getNames() {
		URL url = Polyutil.class.getResource("");
		try {
			System.out.println("resource.toURI(): " + url.toURI());
		} catch (URISyntaxException ex) {
			Logger.getLogger(Polyutil.class.getName()).log(Level.SEVERE, null,
					ex);
		}
		// A class loaded from a jar has a URL starting jar:file, which selects reading the jar's
		// entries instead of a directory.
		Pattern p = Pattern.compile("(jar:file)");
		Matcher m = p.matcher(url.toExternalForm());
		if (m.find())
			return getNamesFromJar("resources/images", false);
		else
			return getNamesFromFile("resources/images");
	}

	/**
	 * Lists only regular files directly inside dir; an unresolvable or non-directory location
	 * gives an empty list, and an exception leaves the names collected so far.
	 */
	private static List<String> getNamesFromFile(String dir) {
            List<String> names = new ArrayList<String>();
            URL url = Polyutil.class.getResource("/"+ dir);

            if(url == null) return names;
            try {
            FilenameFilter ff = 
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                    File file = new File(dir, name);

                    if(file.isFile()) return true;
                    return false;
                }
            };
            File f= new File(url.toURI());
            if(f.isDirectory() == false) return names;
            System.out.println("File " + f);
            System.out.println("Is " + f.getName() + " a directory? " + f.isDirectory());
            String[] list = f.list(ff);

            for(String ent : list) {
                names.add(ent);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace(System.out);
            }
            return names;
        }

	private static List<String> getNamesFromJar(String dir, boolean recursive) {
		List<String> names = new ArrayList<>();
		InputStream is = null;
		URL url = Polyutil.class.getResource("");
		// For jar:file:/app.jar!/cyralor/polyhedra/, the two splits leave file:/app.jar in us[0]
		// and the package path in us[1].
		String[] us = url.toExternalForm().split("jar:")[1].split("!/");
		System.err.println("us[1]: " + us[1]);
		File f = new File(URI.create(us[0]));
		try {
			is = new FileInputStream(f);
			JarInputStream jis = new JarInputStream(is);
			jis.closeEntry();
			for (JarEntry j = jis.getNextJarEntry(); j != null; j = jis
					.getNextJarEntry()) {

				// Entry names have no leading slash, so dir has none either; a direct child
				// qualifies, or any deeper entry when recursive is set, and only its last segment
				// is kept, e.g. resources/images/a.png gives a.png.
				if (!j.isDirectory() && j.getName().startsWith(dir)) {
					boolean eligible = j.getName()
							.substring(0, j.getName().lastIndexOf("/")).equals(dir)
							|| recursive;

					if (eligible) {
						String[] split = j.getName().split("/");

						String name = split[split.length - 1];
						names.add(name);
						System.err.println("Name: " + j.getName());
					}
				}
				jis.closeEntry();
			}
		} catch (FileNotFoundException ex) {
			Logger.getLogger(Polyutil.class.getName()).log(Level.SEVERE, null,
					ex);
		} catch (IOException ex) {
			Logger.getLogger(Polyutil.class.getName()).log(Level.SEVERE, null,
					ex);
		}
		return names;
	}

	public static void main(String... args) {
		List<String> names = getNames();
		for (String s : names) {
			System.out.println("picture name: " + s);
		}
	}

}
