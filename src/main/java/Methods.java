/**
 * Holds a single static boolean that is shared between classes.
 */
public class Methods {

    // Read by ResourceLoader.load; nothing in this project sets it.
    public static boolean flagged;
}
