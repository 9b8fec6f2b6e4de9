import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet class for Hugo Ice Cave game
 */
public class HugoIceCave extends MIDlet implements Runnable {

    // Static instance for singleton pattern
    public static HugoIceCave instance;

    // Game components
    public Thread gameThread;
    public GameCanvas canvas;

    // Screen dimensions
    public static int baseHeight = 126;
    public static int gameWidth = 176;
    public static int screenHeight = 220;
    public static int scrollX = 0;
    public static int gameBottom = 0;
    public static int clipHeight = baseHeight;
    public static int topOffset = 45;
    public static int hudHeight = 17;
    public static int infoY = 0;

    // Frame counter
    public static int frameCount = 0;

    // Static random generator
    public static Random random;

    /**
     * Called when MIDlet is started
     */
    public void startApp() throws MIDletStateChangeException {
        // Initialize singleton instance
        if (instance == null) {
            // The first start creates the canvas and the game thread. A later start is a resume
            // from pause, and it only pauses a running level.
            instance = this;
            canvas = new GameCanvas();

            // Initialize random generator and thread
            random = new Random();
            // The whole game, from loading to shutdown, runs on this one thread. run() ends by
            // destroying the MIDlet, so the game loop returning means exit.
            gameThread = new Thread(this);
            gameThread.start();
        } else if (canvas.state == GameCanvas.GAME) {
            canvas.gameScreen.pause();
            canvas.active = false;
        }
    }

    /**
     * Called when MIDlet is paused
     */
    public void pauseApp() {
    }

    /**
     * Called when MIDlet is destroyed
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        gameThread = null;
        canvas = null;
        System.gc();

        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    /**
     * Main game thread method
     */
    public void run() {
        if (canvas != null) {
            // The sprite cache is allocated before the canvas is shown, because the splash screen
            // loads sprite groups during initGame.
            SpriteLoader.allocateCache();

            Display.getDisplay(this).setCurrent(canvas);
            Language.loadLanguage();

            if (canvas.initGame()) {
                canvas.gameLoop();
                // This runs only after the loop ends on a STOP state, and it frees every loaded
                // sprite before shutdown.
                canvas.unloadSprites();
            }
        }

        try {
            destroyApp(true);
        } catch (MIDletStateChangeException ex) {
            // Ignore exception during cleanup
        }
    }

    /**
     * Increment frame counter and repaint
     */
    public static void tick() {
        frameCount++;
        // Needs startApp to have set instance and canvas; before that this throws a
        // NullPointerException.
        instance.canvas.repaint();
    }

    /**
     * Get the game canvas instance
     */
    public static GameCanvas getCanvas() {
        return instance.canvas;
    }

    /**
     * Set clipping area for graphics object
     */
    public static void setClipArea(Graphics g) {
        // The clip covers only the centred play band and leaves the HUD and bottom margin
        // untouched.
        g.setClip(0, topOffset, gameWidth, clipHeight);
    }

    /**
     * Set screen height and recalculate layout dimensions
     */
    public static void setScreenHeight(int height) {
        System.out.println("canvasHeight: " + height);
        screenHeight = height;
        // Centres the fixed-height play area vertically; ">>" binds looser than "-", so this is
        // (height - baseHeight) / 2, e.g. 220 gives 47.
        topOffset = height - baseHeight >> 1;
        gameBottom = baseHeight + topOffset;
        scrollX = 0;
        // Centres the HUD strip in the margin above the play area, e.g. topOffset 47 and hudHeight
        // 17 give 15.
        infoY = topOffset - hudHeight >> 1;
    }
}
