/*
 * Runs a game shell that can be hosted as an applet or in its own GameFrame window. A single loop
 * thread first draws a loading screen and then calls the subclass hooks at a rate tied to a target
 * frame delay. AWT input callbacks write key, mouse and text-buffer state into public fields for
 * the hooks to read. loadResource reads a numbered file from a local cache folder, downloading it
 * first if it is absent, and unpacks it. shutdownCountdown and loadState are shared between the
 * AWT callbacks and the loop thread, and together they decide when the loop ends and what paint
 * draws.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class Settings extends Applet implements Runnable
{
    // region Resource metadata and constants

    private String[] fileNames = {
            strings[33],
            strings[23],
            strings[20],
            strings[32],
            strings[25],
            strings[24],
            strings[21],
            strings[30],
            strings[29],
            strings[19],
            strings[31],
            strings[26],
            strings[27]
    };

    /**
     * Byte count for the entry of fileNames at the same index; a download reads exactly this many
     * bytes, so each value must match the remote file.
     */
    private int[] fileSizes = new int[]{436, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};

    /**
     * Default size, replaced by createWindow; the loading bar is centred with these, e.g. width
     * 512 gives left = (512 - 281) / 2 + 2 = 117.
     */
    private int width = 512;
    private int height = 384;

    // endregion

    // region Startup and lifecycle state

    private Thread gameThread;
    /**
     * Milliseconds per loop pass; stop divides 4000 by it and run scales the update rate by it.
     */
    private int frameDelay = 20;
    /**
     * Upper bound on onUpdate calls in one loop pass before the backlog is dropped.
     */
    private int maxUpdates = 1000;
    /**
     * Ring of the last ten pass start times; run compares the current time with the slot written
     * ten passes ago, and a zero slot means no sample.
     */
    private long[] frameTimes = new long[10];
    public static GameFrame gameFrame = null;
    /**
     * Lifecycle state: 0 running, positive the loop passes left before shutdown after stop, -1
     * destroy requested, -2 shutdown under way.
     */
    private int shutdownCountdown;
    /**
     * Falls by one each pass and rises by 6 whenever a pass hits maxUpdates; going above 25 resets
     * it and sets toggled.
     */
    private int cycle;
    /**
     * Added to every mouse y stored in mouseY; the y passed to onMousePress does not include it.
     */
    public int yOffset;
    /**
     * 1 before loading, 2 while run draws the loading screen, 0 once onReady has returned; paint
     * branches on it.
     */
    public int loadState = 1;

    // endregion

    // region Loading screen rendering state

    private boolean highlight = false;
    /**
     * progress and statusText keep the last values drawn so paint can redraw the bar after a
     * repaint request.
     */
    private int progress;
    private String statusText = strings[28];
    private Font labelFont = new Font(strings[22], Font.BOLD, 10);
    public Image logoImage;
    private Graphics screenGraphics;

    // endregion

    // region Input state and buffered text

    private static String allowedChars = unscrambleString(unscrambleChars("@}jycGxatlJsdsiQn{nrTi~e\177[^K^BdYNUOkTEPHnOXOUuJ_J^xE9,4\022+<+1\031&)3*\000 .0<\0327 ]%\007442Y"));
    /**
     * Each held flag is set by keyDown and cleared by keyUp for the same key.
     */
    public boolean braceOpenHeld = false;
    public boolean braceCloseHeld = false;
    public boolean leftHeld = false;
    public boolean rightHeld = false;
    public boolean upHeld = false;
    public boolean downHeld = false;
    public boolean spaceHeld = false;
    /**
     * Set by n, m, N or M alike, and cleared by any of the four.
     */
    public boolean nHeld = false;
    /**
     * Lowest sleep in milliseconds that run uses when it is running ahead of frameDelay.
     */
    public int minDelay = 1;
    public int mouseX;
    public int mouseY;
    /**
     * 0 when no button is down, 1 for a plain press, 2 when the meta modifier is set, which AWT
     * sets for the right button.
     */
    public int mouseButton;
    /**
     * Keeps the last pressed button after mouseButton drops back to 0.
     */
    public int lastButton;
    /**
     * lastKey is cleared on any key release, while lastKeyCode keeps the last pressed key.
     */
    public int lastKey;
    public int lastKeyCode;
    /**
     * Flipped by F1 and forced to true by run after repeated overloaded passes.
     */
    public boolean toggled = false;
    /**
     * typedBuffer holds at most 20 characters and typedBuffer2 at most 80; Enter copies them to
     * the submitted fields without clearing them.
     */
    public String typedBuffer = "";
    public String submittedBuffer = "";
    public String typedBuffer2 = "";
    public String submittedBuffer2 = "";

    // endregion

    public static boolean skipChecks = false;

    // region Override points for game logic

    protected void onReady()
    {
    }

    /**
     * Called by run zero or more times per pass, as many times as the measured rate needs to catch
     * up.
     */
    protected synchronized void onUpdate()
    {
    }

    /**
     * Called from shutdown before the frame is disposed and the process exits.
     */
    protected void onShutdown()
    {
    }

    /**
     * Called once at the end of every loop pass, after that pass's updates.
     */
    protected synchronized void onTick()
    {
    }

    /**
     * Called from paint once loadState has reached 0.
     */
    protected void onIdle()
    {
    }

    // endregion

    // region Window initialization and loop control

    protected final void createWindow(int width, int height, String title,
            boolean allowResize)
    {
        // Stores the size, opens the frame, resets loadState to 1 so run draws the loading screen,
        // and starts the loop thread at minimum priority.
        this.width = width;
        this.height = height;
        gameFrame = new GameFrame(this, width, height, title, allowResize, false);
        loadState = 1;
        gameThread = new Thread(this);
        gameThread.start();
        gameThread.setPriority(Thread.MIN_PRIORITY);
    }

    protected final void setFrameRate(int fps)
    {
        // Integer division truncates, e.g. 30 fps gives 33 ms, so the real rate comes out slightly
        // above the request.
        frameDelay = 1000 / fps;
    }

    protected final void clearFrameTimes()
    {
        // Zeroed slots make run keep its previous rate and sleep until the ring has been refilled
        // over ten passes.
        for (int i = 0; i < 10; i++)
        {
            frameTimes[i] = 0L;
        }
    }

    // endregion

    // region Input handling

    public final synchronized boolean keyDown(Event evt, int key)
    {
        // The subclass hook runs before any of the fields below are updated, so it still sees the
        // state from before this key.
        onKeyDown(key);
        lastKey = key;
        lastKeyCode = key;
        boolean isAllowedChar = false;

        if (key == Event.LEFT)
        {
            leftHeld = true;
        }

        if (key == Event.RIGHT)
        {
            rightHeld = true;
        }

        if (key == Event.UP)
        {
            upHeld = true;
        }

        if (key == Event.DOWN)
        {
            downHeld = true;
        }

        if (key == ' ')
        {
            spaceHeld = true;
        }

        if (key == 'n' || key == 'm')
        {
            nHeld = true;
        }

        if (key == 'N' || key == 'M')
        {
            nHeld = true;
        }

        if (key == '{')
        {
            braceOpenHeld = true;
        }

        if (key == '}')
        {
            braceCloseHeld = true;
        }

        // Each F1 press flips the flag; keyUp leaves it alone.
        if (key == Event.F1)
        {
            toggled = !toggled;
        }

        // Only characters from the allowed set are appended to the text buffers
        for (int i = 0; i < allowedChars.length(); i++)
        {
            // Linear scan of allowedChars; a key outside the set is not appended to either buffer.
            if (key != allowedChars.charAt(i))
            {
                continue;
            }

            isAllowedChar = true;
            break;
        }

        if (isAllowedChar)
        {
            // Once a buffer reaches its limit, further characters are dropped, e.g. the 21st
            // character reaches typedBuffer2 but not typedBuffer.
            if (typedBuffer.length() < 20)
            {
                typedBuffer = typedBuffer + (char) key;
            }
        }

        if (isAllowedChar)
        {
            if (typedBuffer2.length() < 80)
            {
                typedBuffer2 = typedBuffer2 + (char) key;
            }
        }

        // Backspace trims one character from each buffer on its own, and an empty buffer stays
        // empty.
        if (key == '\b')
        {
            if (typedBuffer.length() > 0)
            {
                typedBuffer = typedBuffer.substring(0, typedBuffer.length() - 1);
            }
        }

        if (key == '\b')
        {
            if (typedBuffer2.length() > 0)
            {
                typedBuffer2 = typedBuffer2.substring(0, typedBuffer2.length() - 1);
            }
        }

        // Both '\n' and '\r' publish the buffers; the early return changes nothing, because the
        // method returns true either way.
        if (key == '\n')
        {
            submittedBuffer = typedBuffer;
            submittedBuffer2 = typedBuffer2;
            return true;
        }

        if (key == '\r')
        {
            submittedBuffer = typedBuffer;
            submittedBuffer2 = typedBuffer2;
        }

        return true;
    }

    protected void onKeyDown(int key)
    {
    }

    public final synchronized boolean keyUp(Event evt, int key)
    {
        // Any release clears lastKey, even for keys that have no held flag.
        lastKey = 0;

        if (key == Event.LEFT)
        {
            leftHeld = false;
        }

        if (key == Event.RIGHT)
        {
            rightHeld = false;
        }

        if (key == Event.UP)
        {
            upHeld = false;
        }

        if (key == Event.DOWN)
        {
            downHeld = false;
        }

        if (key == ' ')
        {
            spaceHeld = false;
        }

        if (key == 'n' || key == 'm')
        {
            nHeld = false;
        }

        if (key == 'N' || key == 'M')
        {
            nHeld = false;
        }

        if (key == '{')
        {
            braceOpenHeld = false;
        }

        if (key == '}')
        {
            braceCloseHeld = false;
        }

        return true;
    }

    public final synchronized boolean mouseMove(Event evt, int x, int y)
    {
        mouseX = x;
        // Only y is shifted by yOffset; x is stored as given.
        mouseY = y + yOffset;
        // Moving with no button down reports no button, even if one was held earlier.
        mouseButton = 0;
        return true;
    }

    public final synchronized boolean mouseUp(Event evt, int x, int y)
    {
        mouseX = x;
        mouseY = y + yOffset;
        mouseButton = 0;
        return true;
    }

    public final synchronized boolean mouseDown(Event evt, int x, int y)
    {
        mouseX = x;
        mouseY = y + yOffset;

        // The meta modifier marks a second-button press; every other press counts as button 1.
        if (evt.metaDown())
        {
            mouseButton = 2;
        }
        else
        {
            mouseButton = 1;
        }

        lastButton = mouseButton;
        // The hook receives the raw y, without yOffset, unlike mouseY.
        onMousePress(mouseButton, x, y);
        return true;
    }

    protected void onMousePress(int button, int x, int y)
    {
    }

    public final synchronized boolean mouseDrag(Event evt, int x, int y)
    {
        mouseX = x;
        mouseY = y + yOffset;

        // Drags refresh the button from the modifier, but they do not call onMousePress.
        if (evt.metaDown())
        {
            mouseButton = 2;
            return true;
        }
        mouseButton = 1;

        return true;
    }

    // endregion

    // region Applet lifecycle hooks

    public final void init()
    {
        // Applet entry: loadState starts at 1, so the new thread draws the loading screen before
        // the main loop.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void start()
    {
        // A negative countdown means destroy or shutdown has begun, and start cannot cancel it;
        // otherwise 0 cancels a pending stop countdown.
        if (shutdownCountdown < 0)
        {
            return;
        }
        shutdownCountdown = 0;
    }

    public final void stop()
    {
        if (shutdownCountdown < 0)
        {
            return;
        }
        // Counts loop passes rather than milliseconds, e.g. 4000 / 20 = 200 passes, about four
        // seconds at the target rate.
        shutdownCountdown = 4000 / frameDelay;
    }

    // endregion

    // region Thread and shutdown control

    public final void destroy()
    {
        // -1 ends run's while loop; run then calls shutdown, which sets -2, so after five seconds
        // destroy only acts itself if the value is still -1.
        shutdownCountdown = -1;

        try
        {
            Thread.sleep(5000L);
        }
        catch (Exception exception)
        {
        }

        if (shutdownCountdown != -1)
        {
            return;
        }
        System.out.println(strings[0]);
        shutdown();
        if (gameThread == null)
        {
            return;
        }
        gameThread.stop();
        gameThread = null;
    }

    private final void shutdown()
    {
        // -2 keeps destroy and run from seeing -1 and starting a second shutdown.
        shutdownCountdown = -2;
        System.out.println(strings[9]);
        onShutdown();

        try
        {
            // Gives work started by onShutdown a second before the window closes and System.exit
            // ends the JVM.
            Thread.sleep(1000L);
        }
        catch (Exception exception)
        {
        }

        if (gameFrame != null)
        {
            gameFrame.dispose();
        }

        System.exit(0);
    }

    // endregion

    // region Main loop

    public final void run()
    {
        // The loading phase runs only while loadState is 1, and screenGraphics is first obtained
        // here, so the progress drawing needs this step to have run.
        if (loadState == 1)
        {
            loadState = 2;
            screenGraphics = getGraphics();
            drawIcons();
            drawProgress(0, strings[18]);
            onReady();
            loadState = 0;
        }

        int timeIndex = 0;
        // rate is how much, in 1/256 of a pass, each onUpdate call advances updateCounter; 256
        // means one update per pass.
        int rate = 256;
        int sleepTime = 1;
        int updateCounter = 0;
        // Seeding every slot with the current time makes the first measurements cover real elapsed
        // time.
        for (int i = 0; i < 10; i++)
        {
            frameTimes[i] = System.currentTimeMillis();
        }

        while (shutdownCountdown >= 0)
        {
            // The stop countdown runs one step per pass; at zero the loop shuts down and exits the
            // process.
            if (shutdownCountdown > 0)
            {
                shutdownCountdown--;
                if (shutdownCountdown == 0)
                {
                    shutdown();
                    gameThread = null;
                    return;
                }
            }
            int previousRate = rate;
            int previousSleep = sleepTime;
            // 300 is the value kept when the clock has not moved past the oldest sample; the clamp
            // below then lowers it to 256.
            rate = 300;
            sleepTime = 1;
            long now = System.currentTimeMillis();
            if (frameTimes[timeIndex] == 0L)
            {
                rate = previousRate;
                sleepTime = previousSleep;
            }
            else if (now > frameTimes[timeIndex])
            {
                // Elapsed time over the last ten passes sets the rate, e.g. frameDelay 20 with 400
                // ms elapsed gives 2560 * 20 / 400 = 128, so two updates per pass.
                rate = (int) (2560 * frameDelay / (now - frameTimes[timeIndex]));
            }
            // The floor of 25 limits a pass to at most 11 updates when the loop is far behind.
            if (rate < 25)
            {
                rate = 25;
            }
            if (rate > 256)
            {
                rate = 256;
                // When ahead, the sleep is frameDelay minus the average pass length, e.g. 20 - 100
                // / 10 = 10 ms, but never below minDelay.
                sleepTime = (int) (frameDelay - (now - frameTimes[timeIndex]) / 10L);
                if (sleepTime < minDelay)
                {
                    sleepTime = minDelay;
                }
            }
            try
            {
                Thread.sleep(sleepTime);
            }
            catch (Exception exception1)
            {
                System.out.println(exception1);
            }
            // Overwrites the oldest slot, so the next visit to this index measures ten passes.
            frameTimes[timeIndex] = now;
            timeIndex = (timeIndex + 1) % 10;
            // Moves the stored times forward by the sleep, so time spent sleeping is left out of
            // the following elapsed measurements.
            if (sleepTime > 1)
            {
                for (int i = 0; i < 10; i++)
                {
                    if (frameTimes[i] != 0L)
                    {
                        frameTimes[i] += sleepTime;
                    }
                }
            }
            int updates = 0;
            // Fixed-step accumulator: with rate 100 the counter goes 0, 100, 200, 300, giving
            // three updates.
            while (updateCounter < 256)
            {
                onUpdate();
                updateCounter += rate;
                // Past the cap the backlog is dropped; each such pass adds a net 5 to cycle, so
                // five overloaded passes in a row exceed 25 and set toggled.
                if (++updates > maxUpdates)
                {
                    updateCounter = 0;
                    cycle += 6;
                    if (cycle > 25)
                    {
                        cycle = 0;
                        toggled = true;
                    }
                    break;
                }
            }
            cycle--;
            // Keeps the part beyond 256 for the next pass, e.g. 300 leaves 44.
            updateCounter &= 0xff;
            onTick();
        }

        // The loop ended because destroy set -1, so run performs the shutdown itself.
        if (shutdownCountdown == -1)
        {
            shutdown();
        }
        gameThread = null;
    }

    public final void update(Graphics g)
    {
        // Calls paint directly instead of the default update, which clears the background first.
        paint(g);
    }

    // endregion

    // region Loading screen drawing

    public final void paint(Graphics g)
    {
        // While loading, a repaint redraws the bar with the last progress and text, but only once
        // logoImage is set.
        if (loadState == 2)
        {
            if (logoImage != null)
            {
                drawProgress(progress, statusText);
                return;
            }
        }
        // In state 1, before loading starts, nothing is drawn.
        if (loadState != 0)
        {
            return;
        }
        else
        {
            onIdle();
            return;
        }
    }

    private final void drawIcons()
    {
        // Draws the logo and then asks SpriteLoader to load the table entries into slots 0 to 7.
        screenGraphics.setColor(Color.black);
        screenGraphics.drawImage(logoImage, 5, 0, this);
        SpriteLoader.load(strings[5], 0, this);
        SpriteLoader.load(strings[1], 1, this);
        SpriteLoader.load(strings[3], 2, this);
        SpriteLoader.load(strings[4], 3, this);
        SpriteLoader.load(strings[2], 4, this);
        SpriteLoader.load(strings[8], 5, this);
        SpriteLoader.load(strings[7], 6, this);
        SpriteLoader.load(strings[6], 7, this);
    }

    private final void drawProgress(int progress, String statusText)
    {
        try
        {
            // Bar geometry: for 512 x 384, left becomes 117 and top 359, the border is 280 x 23 at
            // (115, 357), and the fill is 277 * progress / 100 wide, e.g. 138 at 50.
            int left = (width - 281) / 2;
            int top = height - 115;
            screenGraphics.setColor(Color.black);
            screenGraphics.fillRect(0, 0, width, height);
            screenGraphics.drawImage(logoImage, 5, 0, this);
            left += 2;
            top += 90;
            this.progress = progress;
            this.statusText = statusText;
            screenGraphics.setColor(new Color(125, 0, 0));
            if (highlight)
            {
                screenGraphics.setColor(new Color(220, 0, 0));
            }
            screenGraphics.drawRect(left - 2, top - 2, 280, 23);
            screenGraphics.setColor(new Color(210, 60, 60));
            screenGraphics.fillRect(left, top, 277 * progress / 100, 20);
            screenGraphics.setColor(new Color(198, 198, 198));
            if (highlight)
            {
                screenGraphics.setColor(new Color(255, 255, 255));
            }
            // Any exception, such as a null screenGraphics before run sets it, is caught and
            // ignored, so the call draws nothing.
            drawCenteredText(screenGraphics, statusText, labelFont, left + 138, top + 10);
        }
        catch (Exception exception)
        {
        }
    }

    /**
     * Redraws only the bar and its text over the existing screen: the done part in dark red and
     * the rest in light red, with no clearing or border.
     */
    protected final void setProgress(int progress, String statusText)
    {
        try
        {
            int left = (width - 281) / 2;
            int top = height - 115;
            left += 2;
            top += 90;
            this.progress = progress;
            this.statusText = statusText;
            int progressPixels = 277 * progress / 100;
            screenGraphics.setColor(new Color(125, 0, 0));
            if (highlight)
            {
                screenGraphics.setColor(new Color(220, 0, 0));
            }
            screenGraphics.fillRect(left, top, progressPixels, 20);
            screenGraphics.setColor(new Color(210, 60, 60));
            screenGraphics.fillRect(left + progressPixels, top, 277 - progressPixels, 20);
            screenGraphics.setColor(new Color(198, 198, 198));
            if (highlight)
            {
                screenGraphics.setColor(new Color(255, 255, 255));
            }
            drawCenteredText(screenGraphics, statusText, labelFont, left + 138, top + 10);
        }
        catch (Exception exception)
        {
        }
    }

    // endregion

    // region Utility drawing and resource loading

    protected final void drawCenteredText(Graphics g, String text, Font font,
            int x, int y)
    {
        // Uses the frame's metrics when a frame exists, otherwise the applet's.
        FontMetrics fmet = ((gameFrame != null) ? gameFrame
                : this).getFontMetrics(font);
        g.setFont(font);
        // drawString takes the baseline, so a quarter of the line height is added to place the
        // text roughly centred on y; subtracting half the width centres it horizontally.
        g.drawString(text, x - fmet.stringWidth(text) / 2, y + fmet.getHeight() / 4);
    }

    /**
     * Reports progress under the given label, makes sure the cache folder exists, downloads the
     * file when it is missing, reads its header and body, and unpacks the body when needed.
     */
    protected byte[] loadResource(int id, String name, int progress)
    {
        setProgress(progress, strings[15] + name + strings[13]);
        // The cache folder is a system property followed by a fixed suffix from the table.
        String folderPath = System.getProperty(strings[12]) + strings[16];
        File folder = new File(folderPath);

        if (!folder.exists())
        {
            if (!folder.mkdir())
            {
                // If the folder cannot be created the result is an empty array, while any
                // IOException below gives null.
                return new byte[0];
            }
        }

        String filePath = folderPath + fileNames[id];
        byte[] data = null;
        int uncompressedSize = 0;
        int compressedSize = 0;

        try
        {
            boolean fileExists = new File(filePath).exists();

            // Download into the local cache only when the file is missing
            if (!fileExists)
            {
                // Reads exactly fileSizes[id] bytes in chunks of 1000; a shorter stream makes
                // readFully throw, so the method returns null.
                URL url = new URL(strings[11] + fileNames[id]);
                DataInputStream stream = new DataInputStream(url.openStream());
                int downloadSize = fileSizes[id];
                byte[] downloadBuffer = new byte[downloadSize];
                for (int i = 0; i < downloadSize; i += 1000)
                {
                    int chunk = downloadSize - i;

                    if (chunk > 1000)
                    {
                        chunk = 1000;
                    }

                    stream.readFully(downloadBuffer, i, chunk);
                    // Download progress is halved, e.g. a chunk starting at 0 shows (5 + 0) / 2 =
                    // 2.
                    setProgress(progress, strings[15] + name + strings[17] + (5 + i * 95 / downloadSize) / 2);
                }

                stream.close();
                // The cache file is written only after the whole download has succeeded.
                FileOutputStream out = new FileOutputStream(filePath);
                out.write(downloadBuffer);
                out.close();
            }

            DataInputStream stream = new DataInputStream(new FileInputStream(filePath));
            // 6-byte header: unpacked size, then packed size, 3 bytes each
            byte[] headerBuffer = new byte[6];
            stream.readFully(headerBuffer, 0, 6);
            // Both sizes are 3-byte big-endian values, e.g. bytes 00 01 2C give 300.
            uncompressedSize = ((headerBuffer[0] & 0xff) << 16) + ((headerBuffer[1] & 0xff) << 8) + (headerBuffer[2] & 0xff);
            compressedSize = ((headerBuffer[3] & 0xff) << 16) + ((headerBuffer[4] & 0xff) << 8) + (headerBuffer[5] & 0xff);

            if (fileExists)
            {
                setProgress(progress, strings[15] + name + strings[10]);
            }

            int dataOffset = 0;
            data = new byte[compressedSize];

            while (dataOffset < compressedSize)
            {
                int chunk = compressedSize - dataOffset;

                if (chunk > 1000)
                {
                    chunk = 1000;
                }

                stream.readFully(data, dataOffset, chunk);
                dataOffset += chunk;

                // A file that was already cached reports 5 to 100 while it is read; a freshly
                // downloaded one reports half that scale.
                if (fileExists)
                {
                    setProgress(progress, strings[15] + name + strings[17] + (5 + dataOffset * 95 / compressedSize));
                    continue;
                }

                setProgress(progress, strings[15] + name + strings[17] + (5 + dataOffset * 95 / compressedSize) / 2);
            }

            stream.close();
        }
        catch (IOException ex)
        {
            return null;
        }

        setProgress(progress, strings[14] + name);

        // Equal sizes mean the body is stored unpacked and is returned as read.
        if (compressedSize == uncompressedSize)
        {
            return data;
        }

        byte[] buffer = new byte[uncompressedSize];
        // Otherwise the body and both sizes go to ByteArrays.decompress, which fills a buffer of
        // the unpacked size.
        ByteArrays.decompress(buffer, uncompressedSize, data, compressedSize, 0);
        return buffer;
    }

    // endregion

    // region Applet and frame helpers

    public Graphics getGraphics()
    {
        // With a GameFrame present, drawing goes to the frame, so the same drawing code serves
        // both hosting modes.
        if (gameFrame == null)
        {
            return super.getGraphics();
        }
        else
        {
            return gameFrame.getGraphics();
        }
    }

    public Image createImage(int width, int height)
    {
        // Images are created by the frame when one exists, for the same reason as getGraphics.
        if (gameFrame == null)
        {
            return super.createImage(width, height);
        }
        else
        {
            return gameFrame.createImage(width, height);
        }
    }

    public URL getCodeBase()
    {
        return super.getCodeBase();
    }

    public URL getDocumentBase()
    {
        return super.getDocumentBase();
    }

    public String getParameter(String name)
    {
        return super.getParameter(name);
    }

    protected Socket openSocket(String address, int port) throws IOException
    {
        Socket socket = new Socket(InetAddress.getByName(address), port);
        // Reads wait at most 30 seconds, and TCP_NODELAY turns off Nagle's algorithm so small
        // writes are sent at once.
        socket.setSoTimeout(30000);
        socket.setTcpNoDelay(true);
        return socket;
    }

    protected void startDaemon(Runnable r)
    {
        Thread t = new Thread(r);
        // As a daemon thread it does not keep the JVM alive when the other threads end.
        t.setDaemon(true);
        t.start();
    }

    // endregion

    // region String obfuscation

    private static char[] unscrambleChars(String s)
    {
        // Only a one-character input changes here, its single character XORed with 6; longer
        // inputs pass through untouched.
        char[] chars = s.toCharArray();

        // Strings shorter than two characters only get their first character flipped
        if (chars.length < 2)
        {
            chars[0] ^= 6;
        }

        return chars;
    }

    /**
     * XORs each character with a key chosen by its position modulo 5, cycling 33, 31, 9, 29, 6, so
     * position 5 uses 33 again; the interned result is returned.
     */
    private static String unscrambleString(char[] chars)
    {
        int i = 0;

        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 33;
                    break;

                case 1:
                    key = 31;
                    break;

                case 2:
                    key = 9;
                    break;

                case 3:
                    key = 29;
                    break;

                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);

        return String.valueOf(chars).intern();
    }

    // endregion

    // region String table

    private static String[] strings = {
            unscrambleString(unscrambleChars("bsfnoOx")),
            unscrambleString(unscrambleChars("Ro{trD.'mhF")),
            unscrambleString(unscrambleChars("Ro{trD+'mhF")),
            unscrambleString(unscrambleChars("Ro{trD-'mhF")),
            unscrambleString(unscrambleChars("Ro{trD,'mhF")),
            unscrambleString(unscrambleChars("Ro{trD/'mhF")),
            unscrambleString(unscrambleChars("Ro{trD('mhF")),
            unscrambleString(unscrambleChars("Ro{trD)'mhF")),
            unscrambleString(unscrambleChars("Ro{trD*'mhF")),
            unscrambleString(unscrambleChars("rw|irHqn=bNhg")),
            unscrambleString(unscrambleChars("\0012){tNr)~gBwl")),
            unscrambleString(unscrambleChars("Ik}m<\0160ere@saruU%1*0\0240")),
            unscrambleString(unscrambleChars("Tllo(Ipdx")),
            unscrambleString(unscrambleChars("\0012)-")),
            unscrambleString(unscrambleChars("tqy|eJvgz&")),
            unscrambleString(unscrambleChars("mphyoOx)")),
            unscrambleString(unscrambleChars("\0161n|kD|h~nD0")),
            unscrambleString(unscrambleChars("\0012)")),
            unscrambleString(unscrambleChars("rkhorHqn")),
            unscrambleString(unscrambleChars("E~}|?\017}`s")),
            unscrambleString(unscrambleChars("E~}|4\017}`s")),
            unscrambleString(unscrambleChars("E~}|0\017}`s")),
            unscrambleString(unscrambleChars("r~gnUDm`{")),
            unscrambleString(unscrambleChars("E~}|7\017}`s")),
            unscrambleString(unscrambleChars("E~}|3\017}`s")),
            unscrambleString(unscrambleChars("E~}|2\017}`s")),
            unscrambleString(unscrambleChars("E~}|7\0201kth")),
            unscrambleString(unscrambleChars("E~}|7\0231kth")),
            unscrambleString(unscrambleChars("mphyoOx")),
            unscrambleString(unscrambleChars("E~}|>\017}`s")),
            unscrambleString(unscrambleChars("E~}|1\017}`s")),
            unscrambleString(unscrambleChars("E~}|7\0211kth")),
            unscrambleString(unscrambleChars("E~}|5\017}`s")),
            unscrambleString(unscrambleChars("Ezon(Cvg"))
    };

    // endregion

}
