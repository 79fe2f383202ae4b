/*
 * Drives a Settings instance through handleEvent with old-style AWT events, the same path
 * GameFrame uses. It checks how typing, keys and the mouse change the shell's state, and covers
 * thread start-up, the shutdown countdown and the socket and daemon helpers. The shell under test
 * is an anonymous subclass whose onKeyDown and onMousePress hooks record their last arguments in
 * the test's own fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.awt.Frame;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SettingsTest {

    private int pressedKey;
    private String pressedMouse = "";

    private final Settings shell = new Settings() {
        protected void onKeyDown(int key) {
            pressedKey = key;
        }

        protected void onMousePress(int button, int x, int y) {
            pressedMouse = button + "@" + x + "," + y;
        }
    };

    // Keys and clicks reach the shell as GameFrame hands them on: through handleEvent.
    private void key(int id, int key) {
        // The key goes in the Event's key field, while x, y and modifiers are zero.
        shell.handleEvent(new Event(shell, 0L, id, 0, 0, key, 0));
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            key(Event.KEY_PRESS, c);
            // Each character is pressed and then released, as a real keystroke would be.
            key(Event.KEY_RELEASE, c);
        }
    }

    private void mouse(int id, int x, int y, int modifiers) {
        shell.handleEvent(new Event(shell, 0L, id, x, y, 0, modifiers));
    }

    @Test
    public void typingFillsTheBuffersWithAllowedCharacters() {
        // A backspace on an empty buffer leaves it empty.
        key(Event.KEY_PRESS, '\b');
        assertEquals("", shell.typedBuffer);

        // The tab reaches onKeyDown but is added to neither buffer.
        type("Hi 2\t");
        assertEquals('\t', pressedKey);
        assertEquals("Hi 2", shell.typedBuffer);
        assertEquals("Hi 2", shell.typedBuffer2);

        // Two backspaces remove the 2 and the space, leaving Hi. The 100 x's then fill the buffers
        // to their limits of 20 and 80 characters, and the extra ones are dropped.
        type("\b".repeat(2) + "x".repeat(100));
        assertEquals(20, shell.typedBuffer.length());
        assertEquals(80, shell.typedBuffer2.length());
        assertEquals("Hix", shell.typedBuffer2.substring(0, 3));
        assertEquals("", shell.submittedBuffer);

        type("\n");
        assertEquals(shell.typedBuffer, shell.submittedBuffer);
        assertEquals(shell.typedBuffer2, shell.submittedBuffer2);
        // The backspace cuts the typed buffers to 19 and 79, and the carriage return submits them
        // just as a newline does.
        type("\b\r");
        assertEquals(19, shell.submittedBuffer.length());
        assertEquals(79, shell.submittedBuffer2.length());
    }

    @Test
    public void keysSetAndClearTheirHeldFlags() {
        // Each of the arrows, space, m and both braces sets its own held flag.
        int[] keys = {Event.LEFT, Event.RIGHT, Event.UP, Event.DOWN, ' ', 'm', '{', '}'};
        for (int k : keys) {
            key(Event.KEY_ACTION, k);
        }
        assertTrue(shell.leftHeld && shell.rightHeld && shell.upHeld && shell.downHeld);
        assertTrue(shell.spaceHeld && shell.nHeld && shell.braceOpenHeld && shell.braceCloseHeld);
        // lastKey holds the last key pressed, and a release sets it back to 0.
        assertEquals('}', shell.lastKey);
        for (int k : keys) {
            key(Event.KEY_ACTION_RELEASE, k);
        }
        assertFalse(shell.leftHeld || shell.rightHeld || shell.upHeld || shell.downHeld);
        assertFalse(shell.spaceHeld || shell.nHeld || shell.braceOpenHeld || shell.braceCloseHeld);
        assertEquals(0, shell.lastKey);

        key(Event.KEY_PRESS, 'N');
        assertTrue(shell.nHeld);
        // Each F1 press flips toggled.
        key(Event.KEY_ACTION, Event.F1);
        assertTrue(shell.toggled);
        key(Event.KEY_ACTION, Event.F1);
        assertFalse(shell.toggled);
    }

    @Test
    public void mouseSetsPositionAndButton() {
        // yOffset is added to every mouse y, so 4 reads as 14.
        shell.yOffset = 10;
        mouse(Event.MOUSE_MOVE, 3, 4, 0);
        assertEquals(3, shell.mouseX);
        assertEquals(14, shell.mouseY);
        assertEquals(0, shell.mouseButton);

        // META_MASK marks button 2; without it, a press or drag counts as button 1.
        mouse(Event.MOUSE_DOWN, 5, 6, Event.META_MASK);
        assertEquals(2, shell.mouseButton);
        assertEquals(2, shell.lastButton);
        assertEquals("2@5,6", pressedMouse);
        mouse(Event.MOUSE_DRAG, 7, 8, 0);
        assertEquals(1, shell.mouseButton);
        assertEquals(18, shell.mouseY);
        mouse(Event.MOUSE_DRAG, 7, 8, Event.META_MASK);
        assertEquals(2, shell.mouseButton);
        // A release clears the button but still records the position: 1 + 10 = 11.
        mouse(Event.MOUSE_UP, 9, 1, 0);
        assertEquals(0, shell.mouseButton);
        assertEquals(11, shell.mouseY);

        mouse(Event.MOUSE_DOWN, 1, 2, 0);
        assertEquals(1, shell.lastButton);
        assertEquals("1@1,2", pressedMouse);
    }

    @Test(timeout = 10000)
    public void initRunsTheShellOnItsOwnThread() throws Exception {
        CompletableFuture<Thread> ready = new CompletableFuture<>();
        // onReady completes the future from the thread it runs on, so the test can compare that
        // thread with gameThread.
        Settings applet = new Settings() {
            protected void onReady() {
                ready.complete(Thread.currentThread());
            }
        };
        Frame page = new Frame();
        // Adding the shell to a visible frame gives it a native peer before init.
        page.add(applet);
        page.setSize(100, 100);
        page.setVisible(true);

        applet.init();
        assertSame(ready.get(5, TimeUnit.SECONDS), Hidden.field(Settings.class, applet, "gameThread"));
        page.dispose();
    }

    @Test
    public void stopSchedulesAShutdownThatStartCancels() {
        // At 40 frames per second a frame lasts 25 ms, so stop sets the countdown to 4000 / 25 =
        // 160 frames, and start sets it back to 0.
        shell.setFrameRate(40);
        shell.stop();
        assertEquals(4000 / 25, Hidden.field(Settings.class, shell, "shutdownCountdown"));
        shell.start();
        assertEquals(0, Hidden.field(Settings.class, shell, "shutdownCountdown"));
    }

    @Test
    public void helpersOpenSocketsAndStartDaemons() throws Exception {
        try (ServerSocket server = new ServerSocket(0);
                Socket socket = shell.openSocket("localhost", server.getLocalPort())) {
            // openSocket sets a 30-second read timeout and turns on TCP_NODELAY.
            assertEquals(30000, socket.getSoTimeout());
            assertTrue(socket.getTcpNoDelay());
        }
        CompletableFuture<Boolean> daemon = new CompletableFuture<>();
        // The task reports whether the thread it runs on is a daemon.
        shell.startDaemon(() -> daemon.complete(Thread.currentThread().isDaemon()));
        assertTrue(daemon.get(5, TimeUnit.SECONDS));
    }
}
