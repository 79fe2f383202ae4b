/*
 * Exercises the shell's resource cache and its window start-up. Before each test, the system
 * property named by strings[12] is pointed at a temporary folder so that cached files land there.
 * An in-process HTTP server on the port of the URL in strings[11] can answer downloads from a
 * chosen folder. Cached files are written as a 6-byte header of unpacked and stored sizes followed
 * by the stored bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class LauncherTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * The shell's private string table is read reflectively, so the tests use the same property
     * name, URL and path pieces as the shell.
     */
    private final String[] strings = (String[]) Hidden.field(Settings.class, null, "strings");
    private final Settings shell = new Settings();
    /**
     * The per-instance table that maps a resource id to its cache file name.
     */
    private final String[] fileNames = (String[]) Hidden.field(Settings.class, shell, "fileNames");
    private String savedHome;
    private HttpServer server;

    @Before
    public void pointTheCacheAtATemporaryFolder() {
        // setProperty returns the previous value, which restore puts back after the test.
        savedHome = System.setProperty(strings[12], home.getRoot().getPath());
    }

    @After
    public void restore() {
        System.setProperty(strings[12], savedHome);
        if (server != null) {
            server.stop(0);
        }
    }

    // Serves a folder on the base URL's port, as the stand-in file server serves stubs/www.
    private void serve(Path folder) throws IOException {
        // Binds only the loopback address, on the port taken from the shell's URL, so loadResource
        // reaches this server with no change to the shell.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(strings[11]).getPort()), 0);
        server.createContext("/", exchange -> {
            // The request path, without its leading slash, is resolved inside the served folder.
            // Anything that is not a regular file gets a 404 with no body.
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    private File cached(int id) {
        // The cache path is the home folder, then strings[16], then the file name for the id,
        // joined with no separator added here.
        return new File(home.getRoot().getPath() + strings[16] + fileNames[id]);
    }

    private void cache(int id, byte[] content, byte[] stored) throws IOException {
        // mkdir creates only the last folder, which is enough because the temporary home folder
        // already exists.
        cached(id).getParentFile().mkdir();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Both sizes are 3 bytes big-endian, the unpacked length first and the stored length
        // second.
        Archive.write(file, content.length >> 16, content.length >> 8, content.length,
                stored.length >> 16, stored.length >> 8, stored.length);
        file.writeBytes(stored);
        Files.write(cached(id).toPath(), file.toByteArray());
    }

    @Test
    public void readsCachedFilesWithoutDownloading() throws IOException {
        byte[] text = "cached and stored".getBytes(StandardCharsets.US_ASCII);
        byte[] packed = "cached and packed ".repeat(30).getBytes(StandardCharsets.US_ASCII);
        // With equal sizes, file 1 is a plain copy; file 2's smaller stored size goes with
        // headerless bzip2 data.
        cache(1, text, text);
        cache(2, packed, Archive.pack(packed));

        // No server is started in this test, so these reads can only come from the cached files.
        assertArrayEquals(text, shell.loadResource(1, "stored", 10));
        assertArrayEquals(packed, shell.loadResource(2, "packed", 20));
    }

    @Test
    public void downloadsMissingFilesIntoTheCache() throws IOException {
        Path www = Path.of("stubs", "www");
        serve(www);

        assertArrayEquals(Definitions.sample(), shell.loadResource(0, "definitions", 10));
        // The cached file is a byte-for-byte copy of the served one, header included.
        assertArrayEquals(Files.readAllBytes(www.resolve(fileNames[0])), Files.readAllBytes(cached(0).toPath()));
        // File 5 downloads as an empty resource and is still written to the cache.
        assertEquals(0, shell.loadResource(5, "blank", 20).length);
        assertTrue(cached(5).exists());
    }

    @Test
    public void aFileThatCannotBeReadWholeGivesNull() throws IOException {
        serve(home.newFolder().toPath());

        // A 404 gives null and leaves no cache file behind.
        assertNull(shell.loadResource(3, "missing", 10));
        assertFalse(cached(3).exists());

        byte[] text = "cached and stored".getBytes(StandardCharsets.US_ASCII);
        cache(4, text, text);
        // Cutting the 23-byte cached file (6-byte header plus 17 bytes) to 10 bytes leaves fewer
        // data bytes than the header declares.
        Files.write(cached(4).toPath(), Arrays.copyOf(Files.readAllBytes(cached(4).toPath()), 10));
        assertNull(shell.loadResource(4, "truncated", 10));
    }

    @Test
    public void startOpensTheWindowAndLoadsTheDefinitions() throws Exception {
        serve(Path.of("stubs", "www"));

        Launcher.main(new String[0]);
        GameFrame frame = Settings.gameFrame;
        // The frame's private shell field holds the Launcher that main created.
        Settings launcher = (Settings) Hidden.field(GameFrame.class, frame, "shell");
        // Loading carries on after main returns, so the test polls loadState for up to 200 × 50
        // ms, which is 10 seconds.
        for (int wait = 0; wait < 200 && launcher.loadState != 0; wait++) {
            Thread.sleep(50);
        }

        assertEquals(0, launcher.loadState);
        assertTrue(frame.isShowing());
        Insets insets = frame.getInsets();
        assertEquals(512 + insets.left + insets.right, frame.getWidth());
        // Loading without full access replaced the restricted entry's name with a constant, as
        // ResourceLoaderTest also checks.
        assertArrayEquals(new String[] {"Sword", Hidden.constant(3)}, ResourceLoader.entryNames);
        // All eight sprite slots must be filled once loading has finished.
        for (Object sprite : SpriteLoader.sprites) {
            assertNotNull(sprite);
        }

        // input reaches the shell from the window, inside its insets
        frame.postEvent(new Event(frame, 0L, Event.KEY_PRESS, 0, 0, 'a', 0));
        assertEquals("a", launcher.typedBuffer);
        // A press at the insets plus 30, 40 reaches the shell as 30, 40 because the frame
        // subtracts the insets.
        frame.dispatchEvent(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0L, InputEvent.BUTTON1_DOWN_MASK,
                insets.left + 30, insets.top + 40, 1, false, MouseEvent.BUTTON1));
        assertEquals(30, launcher.mouseX);
        assertEquals(40, launcher.mouseY);
        assertEquals(1, launcher.lastButton);
    }
}
