/*
 * Inflates every layout file in src/main/res/layout with an AppCompat activity themed AppTheme and
 * collects the layouts that throw. A failure is kept only when some class that is in the build
 * names that layout as R.layout.<name> in its source. To decide this, the source of every .java
 * file under src/main/java is read once into a static cache and matched by regular expression.
 * Each matching file's path is turned into a class name that must load from the test's class
 * loader. The test fails with the list of kept failures.
 */
package com.melnodex.child.story;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import server.ContentServer;

/**
 * Every layout that a built class names inflates with the app's theme: each view class a layout
 * names (the project's own views among them) must be in the build and take the layout's attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void everyLayoutTheBuiltCodeNamesInflates() throws Exception {
        // The theme is set after setup; later inflations through this activity's context still use
        // it, which the AppCompat views in the layouts need.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        List<String> failures = new ArrayList<>();
        // The path is relative to the working directory, which must be the module root; listFiles
        // returns null if the directory is missing, and the loop then throws.
        for (File file : new File("src/main/res/layout").listFiles()) {
            String name = file.getName().replace(".xml", "");
            // getIdentifier returns 0 for an unknown name, and inflating 0 throws
            // Resources.NotFoundException, which the catch below treats like any other failure.
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            // A layout whose root is <merge> can only be inflated into a parent with attachToRoot
            // set, otherwise the inflater throws; the substring test decides this for each file.
            boolean merge = new String(Files.readAllBytes(file.toPath())).contains("<merge");
            try {
                LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), merge);
            } catch (RuntimeException e) {
                // Inflation wraps the real error, such as a missing view class, in an
                // InflateException; the innermost cause is what the report shows.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                List<String> users = builtClassesNaming(name);
                // A layout that no built class names may fail without failing the test.
                if (!users.isEmpty()) {
                    failures.add(name + " (named by " + users + "): " + cause);
                }
            }
        }
        // Comparing against an empty list makes the failure message print every failing layout.
        assertEquals(new ArrayList<String>(), failures);
    }

    /**
     * Source text keyed by path; filled on the first call and reused by every later one.
     */
    private static final Map<Path, String> SOURCES = new HashMap<>();

    /** The classes in the build whose source names R.layout.name. */
    private static List<String> builtClassesNaming(String name) throws IOException {
        Path root = Paths.get("src/main/java");
        if (SOURCES.isEmpty()) {
            try (Stream<Path> files = Files.walk(root)) {
                // The cast lets a for-each loop run over the stream's iterator.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                    SOURCES.put(p, new String(Files.readAllBytes(p)));
                }
            }
        }
        // The \b keeps the name from matching a longer one: for item, R.layout.item matches but
        // R.layout.item_big does not.
        Pattern use = Pattern.compile("R\\.layout\\." + name + "\\b");
        List<String> users = new ArrayList<>();
        for (Map.Entry<Path, String> source : SOURCES.entrySet()) {
            if (!use.matcher(source.getValue()).find()) {
                continue;
            }
            // src/main/java/a/b/C.java becomes a.b.C, so only a class named after its file is
            // checked.
            String cls = root.relativize(source.getKey()).toString().replace(".java", "")
                    .replace(File.separatorChar, '.');
            try {
                // Loaded without initialization, so no static initializer runs; this only tests
                // whether the class is in the build.
                Class.forName(cls, false, ResourcesTest.class.getClassLoader());
                users.add(cls);
            } catch (ClassNotFoundException | LinkageError notBuilt) {
                // left out of the build: its layouts may name classes that are left out too
            }
        }
        return users;
    }
}
