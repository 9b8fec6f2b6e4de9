/*
 * Runs the game on one thread: initGame() sets up the key arrays and the menu and level screens
 * and starts the splash, then gameLoop() runs frame after frame and stops only when a screen
 * returns STOP. Key events land in heldKeys and pressedKeys under the canvas lock; each frame
 * merges them into activeKeys, passes them with the previous frame's prevActiveKeys to the current
 * screen, then repaints and sleeps frameDelay ms. setState() releases the old screen and starts
 * the new one, while the switching flag makes paint() skip drawing. The splash fades out a loading
 * string, drops two bouncing logos, and switches to INTRO once the second logo falls off the
 * bottom.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas that handles input, rendering, and state management
 */
public class GameCanvas extends Canvas {

    // Core game flags
    public boolean ready = false;  // Will be set to true when initialization is complete
    /**
     * Cleared when the loop pauses the level because the canvas is hidden, or by startApp on a
     * restart during GAME; set again once the canvas is shown.
     */
    public boolean active = true;
    public boolean madeHighscore;  // Set when the last score made the highscore list

    public int counter;

    // Game screens
    public MenuScreen introScreen = null;
    public LevelScreen gameScreen = null;
    /**
     * True while enterState or exitState changes screens; paint() draws nothing while it is set.
     */
    public static boolean switching;  // Flag for screen transitions
    /**
     * Set by paint() for its whole run; enterState, exitState and gameLoop spin until it is false.
     */
    public static boolean painting;   // Flag for paint operations in progress

    // Game states
    public static final int STOP = -1;
    /**
     * 0 also means "no change" from a screen update and setState(0) is refused, so state becomes
     * IDLE only when a screen fails to start.
     */
    public static final int IDLE = 0;
    public static final int INTRO = 1;
    public static final int GAME = 2;
    public static final int SPLASH = 3;
    public int state;

    // Key sets for different actions
    public static int[] leftKeys = {52, 2, -3, -13};
    public static int[] rightKeys = {54, 5, -4, -12};
    public static int[] upKeys = {50, 1, -1, -10};
    public static int[] downKeys = {56, 6, -2, -11};
    public static int[] fireKeys = {53, 8, -5, 20};
    public static int[] leftSoftKeys = {21, -20};
    public static int[] rightSoftKeys = {22, -21};

    // Key state arrays
    public boolean[] pressedKeys = null;
    public boolean[] activeKeys = null;
    public boolean[] heldKeys = null;
    /**
     * Last frame's activeKeys, so a screen can tell a new press (active now, not before) from a
     * held key.
     */
    public boolean[] prevActiveKeys = null;

    // Action constants
    public static final int ACTION_LEFT = 0;
    public static final int ACTION_RIGHT = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_DOWN = 3;
    public static final int ACTION_FIRE = 4;
    public static final int ACTION_SOFT_LEFT = 5;
    public static final int ACTION_SOFT_RIGHT = 6;

    // Timing
    public static int frameDelay;
    public static boolean paused;

    // Screen layout constants
    public final int paddingX = 16;
    /**
     * y of the loading area: the loading text sits 20 px above it, and resetState() starts
     * introBaseY here.
     */
    public final int startY = 80;
    public final int spacing = 10;

    // Splash screen state
    public boolean finished;
    public int animStep;
    public int introBaseY;
    public int currentY;
    public boolean splashStarted;
    public boolean logoFalling;
    public final int fullAlpha = 256;
    /**
     * Logo y and velocity are fixed point with 8 fraction bits: the logo is drawn at y >> 8, and
     * gravity adds 256 (1 px per frame) to the velocity each painted frame.
     */
    public int firstLogoY;
    public int firstLogoX;
    public int firstLogoVelocity;
    public boolean secondLogoVisible;
    public boolean secondLogoBounce;
    public int secondLogoX;
    public int secondLogoY;
    public int secondLogoVelocity;
    public Sprite firstLogo = null;
    public Sprite secondLogo = null;
    public boolean splashReady;
    public Runnable loadTask = null;
    public Thread loadThread = null;
    public boolean transitionDone;

    /**
     * Reset splash screen state
     */
    public void resetState() {
        // Must run before startSplash(), which sets fadingIn and splashReady back to true.
        splashReady = false;
        finished = false;
        animStep = 0;
        introBaseY = startY;
        currentY = introBaseY;
        splashStarted = false;
        logoFalling = true;
        secondLogoVisible = false;
        secondLogoBounce = true;
        secondLogoVelocity = 0;
        firstLogoVelocity = 0;
        fadingIn = false;
        splashTimer = 0;
        splashDone = false;
    }

    /**
     * Fade a color toward white; factor 256 keeps the color, 0 gives white
     */
    public int blendColor(int color, int factor) {
        // A factor above 256 is capped. E.g. black with factor 128: inv 128, so each channel
        // becomes 0 + 255*128 >> 8 = 127, giving 0x7F7F7F.
        if (factor > 256) factor = 256;
        int inv = 256 - factor;
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);
        r = r + (((255 - r) * inv) >> 8);
        g = g + (((255 - g) * inv) >> 8);
        b = b + (((255 - b) * inv) >> 8);
        // The result holds only RGB bits; the alpha byte of the input is dropped.
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Initialize game components and state
     */
    public boolean initGame() {
        // Initialize screen dimensions
        HugoIceCave.setScreenHeight(getHeight());

        // Splash loading text starts fully visible
        fadeAlpha = fullAlpha;
        // The first paint comes before startSplash(), with fadingIn still false, so it shows the
        // loading text in full black on white while the rest loads.
        setState(SPLASH);
        repaint();

        // Initialize input arrays
        heldKeys = new boolean[7];
        pressedKeys = new boolean[7];
        prevActiveKeys = new boolean[7];
        activeKeys = new boolean[7];

        // Clear all key states
        for (int i = 0; i < heldKeys.length; i++) {
            heldKeys[i] = false;
            prevActiveKeys[i] = false;
            pressedKeys[i] = false;
            activeKeys[i] = false;
        }

        // Create screens
        introScreen = new MenuScreen();
        if (introScreen != null) {
            gameScreen = new LevelScreen();
            if (gameScreen != null) {
                // startSplash() calls loadSavedData(), which uses introScreen, so the screens must
                // exist first.
                resetState();
                startSplash();
                painting = false;
                switching = false;
                madeHighscore = false;
                frameDelay = 50;
                // Key events before this point are ignored, because the handlers and containsKey()
                // check ready.
                ready = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Release all loaded sprites
     */
    public void unloadSprites() {
        SpriteLoader.unloadAll();
    }

    /**
     * Main game loop
     */
    public void gameLoop() {
        // Ends only when updateState() returns false, which happens only when a screen returns
        // STOP.
        while (true) {
            // Handle pause/resume
            if (!isShown() && active && state == GAME) {
                // A hidden canvas during GAME pauses the level once; while active is false no
                // repaint is requested.
                gameScreen.pause();
                active = false;
            } else if (isShown() && !active) {
                active = true;
            }

            // Update active keys, holding the canvas lock of the key handlers so no press lands
            // between the read and the clear of its latch
            synchronized (this) {
                // A key is active if it is held now or was pressed at any time since the last
                // frame, so a tap shorter than a frame is still seen once.
                for (int i = 0; i < heldKeys.length; i++) {
                    if (!heldKeys[i] && !pressedKeys[i]) {
                        activeKeys[i] = false;
                    } else {
                        activeKeys[i] = true;
                    }
                    // The latch is cleared under the same lock keyPressed uses, so a press
                    // arriving after this frame's read stays latched for the next frame.
                    pressedKeys[i] = false;
                }
            }

            Sound.clearState();

            // Update current state
            if (!updateState()) {
                break;
            }

            // Save key states
            for (int i = 0; i < heldKeys.length; i++) {
                // Copied after the update, so next frame's screen sees this frame's keys as the
                // previous ones.
                prevActiveKeys[i] = activeKeys[i];
            }

            // Repaint screen
            if (active) {
                repaint();
            } else {
                // No paint is coming, so painting is forced false and the spins below and in
                // enterState do not wait on it.
                painting = false;
            }

            // Frame limiting
            if (frameDelay != 0) {
                // An exception from sleep is ignored, so that frame runs early.
                try {
                    Thread.sleep(frameDelay);
                } catch (Exception e) {
                }
            }

            // Wait for painting to complete
            while (painting) {
            }
        }
    }

    /**
     * Change game state
     */
    public boolean setState(int newState) {
        // 0 (IDLE) is refused and returns false; asking for the current state again returns true
        // without exiting or re-entering it.
        if (newState != 0) {
            if (newState != state) {
                // The old screen is released before the new one starts.
                exitState();
                state = newState;
                enterState();
            }
            return true;
        }
        return false;
    }

    /**
     * Update current state and handle transitions
     */
    public boolean updateState() {
        // 0 means stay in the current state.
        int nextState = 0;

        switch (state) {
            // IDLE does no work each frame, and paint() draws nothing for it, but the loop keeps
            // running.
            case IDLE:
                return true;

            case INTRO:
                nextState = introScreen.update(activeKeys, prevActiveKeys);
                System.gc();
                break;

            case GAME:
                nextState = gameScreen.update(activeKeys, prevActiveKeys);
                System.gc();
                break;

            case SPLASH:
                // splashDone is set by paintSplash(), so the switch happens on the first update
                // after the paint in which the second logo left the screen.
                if (splashDone) {
                    SpriteLoader.unloadGroup(1); // SplashScreen
                    // The logo fields are cleared along with their group, so no references to them
                    // remain.
                    firstLogo = null;
                    secondLogo = null;
                    SpriteLoader.loadGroup(0);
                    SpriteLoader.loadGroup(2);
                    setState(INTRO);
                }
                break;

            default:
                break;
        }

        // Only STOP ends the loop; any other nonzero value switches state.
        if (nextState == STOP) {
            return false;
        }

        if (nextState != 0) {
            setState(nextState);
        }

        return true;
    }

    /**
     * Set up resources for the current state
     */
    public void enterState() {
        // Block painting while the state changes
        switching = true;
        // Wait until repainting is done
        while (painting) {}

        // A screen that fails to start is released and state is set to IDLE directly, not through
        // setState(), so exitState() does nothing for it later.
        switch (state) {
            case INTRO:
                // madeHighscore tells the menu whether the last game's score ranked.
                if (!introScreen.initialize(madeHighscore)) {
                    introScreen.release();
                    state = IDLE;
                }
                break;

            case GAME:
                // Cleared when a game starts, so only checkHighscore() during that game can set it
                // for the next INTRO.
                madeHighscore = false;
                if (!gameScreen.start()) {
                    gameScreen.release();
                    state = IDLE;
                }
                break;
        }

        // Done changing state
        switching = false;
    }

    /**
     * Clean up state resources
     */
    public void exitState() {
        // Same guard as enterState(): the current paint must finish before a screen's resources
        // are released.
        switching = true;
        while (painting) {}

        switch (state) {
            case IDLE:
                break;

            case INTRO:
                introScreen.release();
                break;

            case GAME:
                gameScreen.release();
                break;
        }

        switching = false;
    }

    /**
     * Check if key is in set
     */
    public boolean containsKey(int key, int[] keyset) {
        // Returns false until ready, even for a code that is in the set.
        if (ready) {
            for (int i = 0; i < keyset.length; i++) {
                if (keyset[i] == key) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Paint everything
     */
    public void paint(Graphics g) {
        // Set first so the loop thread's spins wait for this call to finish.
        painting = true;
        if (!switching) {
            switch (state) {
                case INTRO:
                    introScreen.paint(g);
                    break;

                case GAME:
                    gameScreen.paint(g);
                    break;

                case SPLASH:
                    paintSplash(g);
                    break;
            }
        }
        painting = false;
    }

    /**
     * Handle key release
     */
    public synchronized void keyReleased(int keyCode) {
        if (ready) {
            // A release clears only heldKeys; a press still latched in pressedKeys counts for one
            // more frame.
            if (containsKey(keyCode, leftKeys)) heldKeys[ACTION_LEFT] = false;
            if (containsKey(keyCode, rightKeys)) heldKeys[ACTION_RIGHT] = false;
            if (containsKey(keyCode, upKeys)) heldKeys[ACTION_UP] = false;
            if (containsKey(keyCode, downKeys)) heldKeys[ACTION_DOWN] = false;
            if (containsKey(keyCode, fireKeys)) heldKeys[ACTION_FIRE] = false;
            if (containsKey(keyCode, leftSoftKeys)) heldKeys[ACTION_SOFT_LEFT] = false;
            if (containsKey(keyCode, rightSoftKeys)) heldKeys[ACTION_SOFT_RIGHT] = false;
        }
    }

    /**
     * Handle key press
     */
    public synchronized void keyPressed(int keyCode) {
        // Sets both the held state and the per-frame latch for every action whose set contains the
        // code.
        if (ready) {
            if (containsKey(keyCode, leftKeys)) {
                heldKeys[ACTION_LEFT] = true;
                pressedKeys[ACTION_LEFT] = true;
            }
            if (containsKey(keyCode, rightKeys)) {
                heldKeys[ACTION_RIGHT] = true;
                pressedKeys[ACTION_RIGHT] = true;
            }
            if (containsKey(keyCode, upKeys)) {
                heldKeys[ACTION_UP] = true;
                pressedKeys[ACTION_UP] = true;
            }
            if (containsKey(keyCode, downKeys)) {
                heldKeys[ACTION_DOWN] = true;
                pressedKeys[ACTION_DOWN] = true;
            }
            if (containsKey(keyCode, fireKeys)) {
                heldKeys[ACTION_FIRE] = true;
                pressedKeys[ACTION_FIRE] = true;
            }
            if (containsKey(keyCode, leftSoftKeys)) {
                heldKeys[ACTION_SOFT_LEFT] = true;
                pressedKeys[ACTION_SOFT_LEFT] = true;
            }
            if (containsKey(keyCode, rightSoftKeys)) {
                heldKeys[ACTION_SOFT_RIGHT] = true;
                pressedKeys[ACTION_SOFT_RIGHT] = true;
            }
        }
    }

    /**
     * Frame delay controls
     */
    public static void setFrameDelay(int delay) {
        // 0 disables the sleep, so the frame rate then depends only on update and paint time.
        frameDelay = delay;
    }

    public static int getFrameDelay() {
        return frameDelay;
    }

    /**
     * Check if a paint is in progress
     */
    public static boolean isPainting() {
        return painting;
    }

    /**
     * Look up the highscore rank of a score
     */
    public int checkHighscore(int score) {
        // A rank above 0 means the score made the list; the flag reaches the menu through
        // enterState(INTRO).
        int rank = introScreen.findHighscoreRank(score);
        // remember whether the score made the list
        if (rank > 0) {
            madeHighscore = true;
        } else {
            madeHighscore = false;
        }
        return rank;
    }

    /**
     * Splash fade state
     */
    public int splashTransition;
    /**
     * Loading text fade: 256 draws it black and 0 hides it. It drops by fadeSpeed 16 per painted
     * frame, reaching 0 after 16 frames.
     */
    public int fadeAlpha;
    public final int fadeSpeed = 16;
    public boolean fadingIn;
    public int splashTimer;
    public boolean splashDone;

    public void startSplash() {
        // Needs introScreen to exist, since loadSavedData() reads options through it.
        loadSavedData();
        SpriteLoader.loadGroup(1);
        firstLogo = SpriteLoader.findSprite("splash_ITE_1.kspr");
        secondLogo = SpriteLoader.findSprite("splash_Kiloo.kspr");
        currentY = HugoIceCave.screenHeight - 13;
        fadingIn = true;
        splashReady = true;
    }

    /**
     * Paint logo screen
     */
    public void paintSplash(Graphics g) {
        // All splash timing advances in paint, one step per painted frame, not per update.
        if (splashReady) {
            splashTimer++;
        }

        // The logos start once the loading text has faded to 0, each one full logo height above
        // the top (y in 1/256 px).
        if (splashTimer > 0 && !splashStarted && fadeAlpha == 0) {
            splashStarted = true;
            // Subtraction binds tighter than >>, so this centres the logo: (176 - 100) >> 1 = 38.
            secondLogoX = HugoIceCave.gameWidth - secondLogo.width >> 1;
            secondLogoY = -(secondLogo.height << 8);
            firstLogoX = HugoIceCave.gameWidth - firstLogo.width >> 1;
            firstLogoY = -(firstLogo.height << 8);
            firstLogoVelocity = 0;
        }

        // After frame 60 the first logo no longer stops at its floor, keeps gaining speed and
        // falls off the bottom.
        if (splashTimer > 60 && logoFalling) {
            logoFalling = false;
        }

        // From frame 67 on, both of these flags are set again every frame, so the check below
        // clears secondLogoBounce only for the rest of that frame.
        if (splashTimer > 66) {
            secondLogoVisible = true;
            secondLogoBounce = true;
        }

        if (splashTimer > 120 && secondLogoBounce) {
            secondLogoBounce = false;
        }

        // The second logo bounces from frame 67 to frame 120; after that the check below it falls
        // through, and once its pixel y passes screenHeight the splash is done.
        if (secondLogoY >> 8 > HugoIceCave.screenHeight) {
            splashDone = true;
        }

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);

        Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(small);

        if (fadingIn) {
            fadeAlpha -= fadeSpeed;
            if (fadeAlpha < 0) {
                fadeAlpha = 0;
                fadingIn = false;
            }
        }

        if (fadeAlpha != 0) {
            int barW = (HugoIceCave.gameWidth * 192) >> 8;
            int barY = startY;
            int barX = (HugoIceCave.gameWidth - barW) >> 1;

            // Centred horizontally, 20 px above startY.
            String loading = Language.lookup("LoadingString");
            int textW = small.stringWidth(loading);
            // blendColor fades black toward white as fadeAlpha falls, so the text fades into the
            // white background.
            g.setColor(blendColor(0x00000000, fadeAlpha));
            g.drawString(loading,
                    (HugoIceCave.gameWidth - textW) >> 1,
                    barY - 20, Graphics.TOP | Graphics.LEFT);
        }

        if (!splashDone) {
            if (splashStarted) {
                firstLogoY = firstLogoY + firstLogoVelocity;
                // The floor is (screenHeight - height) << 7, half of a bottom-resting y in 1/256
                // px, e.g. screen 220 and logo 40 give 180 << 7, which draws at y 90.
                if (firstLogoY >= ((HugoIceCave.screenHeight - firstLogo.height) << 7) && logoFalling) {
                    firstLogoY = (HugoIceCave.screenHeight - firstLogo.height) << 7;
                    // A bounce keeps a quarter of the speed, upward: arriving at 2560 (10 px per
                    // frame) leaves -640, then gravity adds 256 each frame.
                    firstLogoVelocity = -(firstLogoVelocity >> 2);
                    if (firstLogoVelocity != 0) {
                        // The sound plays only on a bounce that keeps some speed.
                        Sound.playOutro();
                    }
                    // A bounce speed of 1 px per frame or less stops the logo at the floor.
                    if (Math.abs(firstLogoVelocity) <= 256) {
                        firstLogoVelocity = 0;
                    }
                } else {
                    firstLogoVelocity += 256;
                }
            }

            if (secondLogoVisible) {
                secondLogoY = secondLogoY + secondLogoVelocity;
                // Same bounce as the first logo, gated by secondLogoBounce instead of logoFalling.
                if (secondLogoY >= ((HugoIceCave.screenHeight - secondLogo.height) << 7) && secondLogoBounce) {
                    secondLogoY = (HugoIceCave.screenHeight - secondLogo.height) << 7;
                    secondLogoVelocity = -(secondLogoVelocity >> 2);
                    if (secondLogoVelocity != 0) {
                        Sound.playOutro();
                    }
                    if (Math.abs(secondLogoVelocity) <= 256) {
                        secondLogoVelocity = 0;
                    }
                } else {
                    secondLogoVelocity += 256;
                }
            }


            if (firstLogo != null) {
                // Drawn only while its pixel y is above the bottom edge.
                if (splashStarted && (firstLogoY >> 8) < HugoIceCave.screenHeight) {
                    firstLogo.setPosition(firstLogoX, firstLogoY >> 8);
                    firstLogo.drawAt(g);
                }
            }
            if (secondLogo != null) {
                if (secondLogoVisible && (secondLogoY >> 8) < HugoIceCave.screenHeight) {
                    secondLogo.setPosition(secondLogoX, secondLogoY >> 8);
                    secondLogo.drawAt(g);
                }
            }
        }
    }

    /**
     * Load saved data, writing defaults when none can be loaded
     */
    public void loadSavedData() {
        // If no stored data can be loaded, defaults are written through the menu screen and saved;
        // options are then read back in either case.
        if (!SaveStore.loadAll()) {
            saveDefaults();
            SaveStore.saveAll();
        }
        introScreen.loadOptions();
    }

    /**
     * save scorings and options data
      */
    public void saveDefaults() {
        introScreen.saveDefaultHighscores();
        introScreen.saveOptions();
    }
}
