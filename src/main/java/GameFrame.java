/*
 * Hosts a Settings shell in a top-level AWT window sized so that the area inside its insets has
 * the requested width and height. Paints go straight to the shell. Graphics are shifted forward by
 * the insets, and every event is shifted back by them before the shell handles it, so the shell
 * always works with an origin at the top-left corner of its own area.
 */
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

// The shell's own window: draws and events go through to the shell, inside the window's insets.
public class GameFrame extends Frame {

    private Settings shell;

    public GameFrame(Settings shell, int width, int height, String title, boolean allowResize, boolean unused) {
        this.shell = shell;
        setTitle(title);
        setResizable(allowResize);
        // The frame is shown before it is sized because its insets are only known once it has a
        // native peer. For example, a width of 512 with 8-pixel side insets gives a frame 528
        // wide.
        setVisible(true);
        Insets insets = getInsets();
        setSize(width + insets.left + insets.right, height + insets.top + insets.bottom);
        toFront();
    }

    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        Insets insets = getInsets();
        g.translate(insets.left, insets.top);
        return g;
    }

    public void paint(Graphics g) {
        shell.paint(g);
    }

    public boolean handleEvent(Event evt) {
        if (evt.id == Event.WINDOW_DESTROY) {
            // After a window close destroys the shell, the event is still passed to handleEvent.
            shell.destroy();
        }
        Insets insets = getInsets();
        evt.translate(-insets.left, -insets.top);
        return shell.handleEvent(evt);
    }
}
