/*
 * Keeps a static table of eight images. load fetches a class-path image through the default
 * toolkit, blocks on a MediaTracker keyed by the slot number, then stores the image in that slot.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

public class SpriteLoader {

    /**
     * Slots run from 0 to 7; any slot number outside that range makes load throw after the wait.
     */
    public static Image[] sprites = new Image[8];

    // Loads the named image from the class path into a slot, and waits until it has loaded.
    public static void load(String name, int slot, Component component) {
        Image image = Toolkit.getDefaultToolkit().getImage(SpriteLoader.class.getResource(name));
        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(image, slot);
        try {
            tracker.waitForID(slot);
        } catch (InterruptedException e) {}
        sprites[slot] = image;
    }
}
