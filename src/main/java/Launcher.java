/*
 * Runs the shell as a standalone program. main opens a 512 by 384 window, and once the shell is
 * ready, onReady loads resource 0 and hands it to ResourceLoader without full access.
 */
import java.awt.image.BufferedImage;

// Starts the shell in its own window and loads the game definitions. The game itself is not part of this project.
public class Launcher extends Settings {

    public static void main(String[] args) {
        Launcher launcher = new Launcher();
        // blank placeholder for the logo art
        launcher.logoImage = new BufferedImage(502, 200, BufferedImage.TYPE_INT_RGB);
        launcher.createWindow(512, 384, "Game shell", false);
    }

    protected void onReady() {
        ResourceLoader.load(loadResource(0, "definitions", 50), false);
    }
}
