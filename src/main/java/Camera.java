/*
 * Animates a rectangular focus frame that opens around a target point and closes again, with
 * row-based vertical scrolling, a horizontal shake for a hint sprite, and a dialog bubble that
 * slides in with a sign that pops up and flashes. All state is static and shared: update()
 * advances everything by one frame, and clipToFocus(), drawHint() and drawIntro() draw from the
 * result. A moveTo() made while the frame is busy is saved while the frame closes, and update()
 * starts it once the close reaches idle. Scroll-row and max-row changes made while busy are held
 * and applied at the next opening step. resetScene() sets the sprites and slide endpoints that
 * drawIntro() relies on.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Focus frame transitions, scrolling and the intro dialog animation
 */
public class Camera {

    // Camera mode states
    public static final int MODE_IDLE = 0;
    public static final int MODE_MOVING_OUT = 1;
    public static final int MODE_MOVING_BACK = 2;
    public static final int MODE_ARRIVED = 3;

    // Current camera mode
    public static int mode;
    /**
     * Stored by moveTo() and returned by getScreen(); nothing else in this class reads it.
     */
    public static int screen;
    public static boolean pendingMove;  // Flag to start moving after returning to normal view

    // Saved camera position data
    public static int[] savedPos = {0, 0};
    /**
     * savedPos, savedSize, savedScreen and savedShake hold a moveTo() request made while busy;
     * update() copies them into the target fields once the close reaches idle.
     */
    public static int[] savedSize = {0, 0};
    public static int savedScreen;
    public static boolean savedShake;

    // Current position data
    public static int[] targetPos = {0, 0};     // Target position
    /**
     * Centred on targetPos and halved with >> 1, so an odd size loses a pixel: width 7 draws 6
     * wide.
     */
    public static int[] currentSize = {0, 0};     // Current frame size
    public static int[] targetSize = {0, 0};     // Target frame size
    /**
     * Corner of the full-size target frame, computed once when a move starts; the hint sprite is
     * placed from it and getFocusX/getFocusY return it, not the animated corner.
     */
    public static int[] topLeft = {0, 0};       // Top-left corner position
    /**
     * Size captured when each open or close begins; interpolation runs from here.
     */
    public static int[] startSize = {0, 0};      // Animation start size

    // Animation state
    public static int progress;
    public static boolean shaking;
    /**
     * Set by setScrollTarget() while busy, with the row in pendingScrollRow; setMaxRow() uses
     * pendingRowChange and pendingMaxRow the same way.
     */
    public static boolean pendingChange;
    public static boolean pendingRowChange;
    public static int pendingMaxRow;
    public static int pendingScrollRow;

    // Scrolling and scene data
    public static int scrollPixels;
    /**
     * Index into SHAKE_OFFSETS, advanced once per update while shaking is on and no bubble is
     * active, wrapping to 0 after the last entry.
     */
    public static int shakeIndex;
    /**
     * Target row; update() eases scrollPixels toward scrollRow * rowHeight.
     */
    public static int scrollRow;
    /**
     * Upper clamp for scrollDown(); resetScene() sets it to 0, so the row cannot go down until it
     * is set.
     */
    public static int maxRow;

    // Sprite overlay
    public static Sprite hintSprite = null;
    /**
     * Offset of the hint sprite from topLeft.
     */
    public static int[] spriteOffset = {0, 0};

    // Scrolling parameters
    public static int rowHeight;
    public static int scrollSpeed;
    /**
     * Set only while scrollPixels differs from its target: true after a step that is still a full
     * step or more away, false once it snaps.
     */
    public static boolean scrolling;

    // Constants
    public static final int ANIM_STEP = 40;
    public static final int FRAME_MARGIN = 7;

    // Shake effect parameters
    public static final int[] SHAKE_OFFSETS = {0, 2, 3, 4, 4, 3, 2, 0, -2, -3, -4, -4, -3, -2};

    /**
     * Show the Hugo dialog bubble with specified timing and blinking
     */
    public static void showBubble(int timer, String text, int blinkCount, int blinkTime, int blinkInterval, int extraTime) {
        // Ignored while a bubble is active, so a new request cannot restart one that is still
        // showing or sliding out.
        if (!bubbleActive) {
            // A timer of 0 means no auto-hide; otherwise update() decrements bubbleTimer and hides
            // below 0, so a timer of 50 hides on the 51st update.
            if (timer == 0) {
                bubbleManual = true;
            } else {
                bubbleManual = false;
                bubbleTimer = timer;
            }
            bubbleActive = true;
            bubbleShowing = true;
            introSlide = 0;
            bankSlide = 0;
            Camera.blinkCount = blinkCount;
            // blinkTime is the wait before the first sign event; blinkCount and blinkInterval
            // drive the appear and flash sequence in update().
            nextEventTimer = blinkTime;
            Camera.blinkInterval = blinkInterval;
            // Java's % keeps the sign of nextInt(), so the delay falls between 11 and 29 updates
            // (20 plus -9..9).
            nextBlinkDelay = BLINK_BASE_DELAY + HugoIceCave.random.nextInt() % BLINK_RANGE;
        }
    }

    /**
     * Hide the dialog bubble
     */
    public static void hideBubble() {
        // Only starts the slide-out; bubbleActive stays true until update() pushes introSlide
        // below 0.
        bubbleShowing = false;
        bankVisible = false;
        // With blinkCount 0 and nextEventTimer 0, the next event in update() just keeps the sign
        // hidden.
        blinkFlash = -1;
        nextEventTimer = 0;
        blinkCount = 0;
    }

    /**
     * Check if scrolling is active
     */
    public static boolean isScrolling() {
        return scrolling;
    }

    /**
     * Set scroll speed in pixels per frame
     */
    public static void setScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    /**
     * Set hint sprite offset
     */
    public static void setBubbleOffset(int x, int y) {
        spriteOffset[0] = x;
        spriteOffset[1] = y;
    }

    /**
     * Set row height for scrolling calculations
     */
    public static void setRowHeight(int height) {
        rowHeight = height;
    }

    /**
     * Enable or disable shaking effect
     */
    public static void setShaking(boolean shake) {
        shaking = shake;
    }

    /**
     * Set the last scroll row, deferred while the frame is moving
     */
    public static void setMaxRow(int row) {
        // While busy, the value waits in pendingMaxRow until the next opening step; a later call
        // before then replaces it.
        if (mode == MODE_IDLE) {
            maxRow = row;
            pendingRowChange = false;
        } else {
            pendingRowChange = true;
            pendingMaxRow = row;
        }
    }

    /**
     * Set sprite to be drawn
     */
    public static void setHintSprite(Sprite sprite) {
        hintSprite = sprite;
    }

    /**
     * Get current scroll row
     */
    public static int getScrollRow() {
        return scrollRow;
    }

    /**
     * Set the scroll row, deferred while the frame is moving
     */
    public static void setScrollTarget(int scroll) {
        // Idle: jumps at once, setting scrollPixels too so there is nothing to ease (row 3 with
        // rowHeight 20 gives 60). Busy: stored and applied, also as a jump, at the next opening
        // step.
        if (mode == MODE_IDLE) {
            scrollRow = scroll;
            scrollPixels = scroll * rowHeight;
        } else {
            pendingChange = true;
            pendingScrollRow = scroll;
        }
    }

    /**
     * Scroll down camera
     */
    public static void scrollDown() {
        // Changes only the row; update() moves scrollPixels toward it in scrollSpeed steps, and
        // only while shaking is on and no bubble is active.
        scrollRow++;
        // With maxRow 0 the row stays at 0.
        if (scrollRow >= maxRow) {
            scrollRow = maxRow;
        }
    }

    /**
     * Scroll up camera
     */
    public static void scrollUp() {
        scrollRow--;
        if (scrollRow < 0) {
            scrollRow = 0;
        }
    }

    /**
     * Check if the focus frame is opening, open or closing
     */
    public static boolean isBusy() {
        // True while opening, arrived or closing; only MODE_IDLE counts as free.
        return mode != MODE_IDLE;
    }

    /**
     * Check if animation has arrived
     */
    public static boolean isArrived() {
        if (mode == MODE_ARRIVED) {
            return true;
        }
        return false;
    }

    /**
     * Move camera to specific area with given parameters
     */
    public static void moveTo(int focusX, int focusY, int focusWidth, int focusHeight, int screen, boolean enableShake) {
        // From idle, opening starts at once from the current size, which is 0 after a full close,
        // toward the given size centred on focusX/focusY.
        if (mode == MODE_IDLE) {
            startSize[0] = currentSize[0];
            startSize[1] = currentSize[1];
            pendingMove = false;
            mode = MODE_MOVING_OUT;
            targetPos[0] = focusX;
            targetPos[1] = focusY;
            targetSize[0] = focusWidth;
            targetSize[1] = focusHeight;
            Camera.screen = screen;
            // E.g. focus (88,60) with size 40x30 gives the corner (68,45).
            topLeft[0] = focusX - (focusWidth >> 1);
            topLeft[1] = focusY - (focusHeight >> 1);
            progress = 0;
            shaking = enableShake;
        } else {
            // Busy: the request is saved and the frame closes from its current size, and update()
            // starts the saved move when the close reaches idle. A second call while busy
            // overwrites the saved request.
            pendingMove = true;
            mode = MODE_MOVING_BACK;
            savedPos[0] = focusX;
            savedPos[1] = focusY;
            savedSize[0] = focusWidth;
            savedSize[1] = focusHeight;
            savedScreen = screen;
            savedShake = enableShake;

            // Closing leaves targetPos unchanged, so the frame shrinks around its old centre.
            startSize[0] = currentSize[0];
            startSize[1] = currentSize[1];
            targetSize[0] = 0;
            targetSize[1] = 0;
            progress = 0;
        }
    }

    /**
     * Return to normal camera view
     */
    public static void moveBack() {
        // Clears any saved move, so the frame closes and stays closed. Called while idle, it still
        // runs a close from size 0 and returns to idle after 7 updates.
        pendingMove = false;
        mode = MODE_MOVING_BACK;
        startSize[0] = currentSize[0];
        startSize[1] = currentSize[1];
        targetSize[0] = 0;
        targetSize[1] = 0;
        progress = 0;
    }

    /**
     * Draw the focus frame and clip to it
     */
    public static boolean clipToFocus(Graphics g) {
        // Returns false when idle, leaving the clip unchanged; otherwise it leaves the clip set to
        // the frame, and drawHint() restores the full clip.
        if (g != null && mode != MODE_IDLE) {
            int left = targetPos[0] - (currentSize[0] >> 1);
            int right = targetPos[0] + (currentSize[0] >> 1);
            int top = targetPos[1] - (currentSize[1] >> 1);
            int bottom = targetPos[1] + (currentSize[1] >> 1);

            // Draw border
            g.setColor(0, 0, 0);
            // drawRect with width w covers w+1 pixels, so this border runs one pixel outside the
            // filled area on every side.
            g.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);

            // Fill background
            g.setColor(0x00303030);
            g.setStrokeStyle(Graphics.DOTTED);
            g.fillRect(left, top, right - left, bottom - top);
            g.setStrokeStyle(Graphics.SOLID);

            // Set clipping
            g.setClip(left, top, right - left, bottom - top);
            return true;
        }
        return false;
    }

    /**
     * Draw hint sprite with shaking effect
     */
    public static void drawHint(Graphics g) {
        // Pairs with clipToFocus(): the sprite is drawn inside the frame clip, and then the clip
        // is widened to the whole game area, both only when not idle.
        if (g != null && mode != MODE_IDLE) {
            if (shaking && hintSprite != null && !bubbleActive) {
                // x swings by SHAKE_OFFSETS (-4..4 px) and y follows scrollPixels, so the sprite
                // moves with the scroll.
                hintSprite.setPosition(topLeft[0] + spriteOffset[0] + SHAKE_OFFSETS[shakeIndex],
                        topLeft[1] + spriteOffset[1] + scrollPixels);
                hintSprite.setFrame(0);
                hintSprite.drawAt(g);
            }

            // Reset clipping
            g.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
        }
    }

    /**
     * Update camera state and animations
     */
    public static void update() {
        // Handle pending scene transitions
        if (mode == MODE_IDLE) {
            // Idle with a saved move: start opening toward the saved request; startSize is 0 here
            // because the close that just ended set the size to 0.
            if (pendingMove) {
                startSize[0] = currentSize[0];
                startSize[1] = currentSize[1];
                targetPos[0] = savedPos[0];
                targetPos[1] = savedPos[1];
                targetSize[0] = savedSize[0];
                targetSize[1] = savedSize[1];
                screen = savedScreen;
                topLeft[0] = targetPos[0] - (targetSize[0] >> 1);
                topLeft[1] = targetPos[1] - (targetSize[1] >> 1);
                shaking = savedShake;
                mode = MODE_MOVING_OUT;
                progress = 0;
            }
        } else if (mode != MODE_ARRIVED) {
            // Handle animation states
            if (mode == MODE_MOVING_OUT) {
                // Apply pending changes during animation
                if (pendingChange) {
                    // Applied as a jump: scrollPixels is set directly, so no easing runs for this
                    // change.
                    scrollRow = pendingScrollRow;
                    scrollPixels = scrollRow * rowHeight;
                    pendingChange = false;
                }
                if (pendingRowChange) {
                    maxRow = pendingMaxRow;
                    pendingRowChange = false;
                }

                // Animate toward target
                progress += ANIM_STEP;
                if (progress < 256) {
                    int deltaSize0 = targetSize[0] - startSize[0];
                    int deltaSize1 = targetSize[1] - startSize[1];

                    int stepX = deltaSize0 * progress;
                    int stepY = deltaSize1 * progress;

                    currentSize[0] = startSize[0] + (stepX >> 8);
                    currentSize[1] = startSize[1] + (stepY >> 8);
                } else {
                    currentSize[0] = targetSize[0];
                    currentSize[1] = targetSize[1];
                    // While arrived the size stays as it is and pending changes wait until
                    // moveBack() or moveTo() starts another transition.
                    mode = MODE_ARRIVED;
                }
            } else if (mode == MODE_MOVING_BACK) {
                // E.g. start 100 goes 85, 69, 54, 38, 22, 7, then 0 and idle on the 7th update.
                progress += ANIM_STEP;
                if (progress < 256) {
                    // Shrinks from startSize toward zero using the same 1/256 scale.
                    int stepX = startSize[0] * progress;
                    int stepY = startSize[1] * progress;

                    currentSize[0] = startSize[0] - (stepX >> 8);
                    currentSize[1] = startSize[1] - (stepY >> 8);
                } else {
                    currentSize[0] = 0;
                    currentSize[1] = 0;
                    // The pendingMove branch runs on the next update, not this one, because the
                    // idle check comes first in the chain.
                    mode = MODE_IDLE;
                }
            }
        }

        // Handle shaking effect
        if (shaking && !bubbleActive) {
            // Both the shake and the scroll easing below pause while a bubble is active, and run
            // only while shaking is on.
            shakeIndex++;
            if (shakeIndex >= SHAKE_OFFSETS.length) {
                shakeIndex = 0;
            }

            // Handle scrolling
            int targetScroll = scrollRow * rowHeight;
            // E.g. 0 to 60 at speed 6: after steps 6..54 scrolling stays true (54 is still 6
            // away), and the tenth step reaches 60, snaps and clears it.
            if (scrollPixels != targetScroll) {
                // Determine scroll direction
                if (targetScroll > scrollPixels) {
                    scrollPixels += scrollSpeed;
                } else {
                    scrollPixels -= scrollSpeed;
                }

                // Check if scrolling is complete
                int diff = scrollPixels - targetScroll;
                if (diff < 0) {
                    diff = -diff;
                }
                if (diff < scrollSpeed) {
                    scrollPixels = targetScroll;
                    scrolling = false;
                } else {
                    scrolling = true;
                }
            }
        }

        // Animation
        if (bubbleActive) {
            int moveStep = 7;
            boolean updated = false;

            // Dialog box animation
            if (bubbleShowing) {
                // Slide in
                if (introSlide != SLIDE_STEP_MAX) {
                    // introSlide runs 0..48 in steps of 7: 7, 14, 21, 28, 35, 42, then 49 clamped
                    // to 48, so seven updates to slide in.
                    introSlide += moveStep;
                    updated = true;
                    if (introSlide > SLIDE_STEP_MAX) {
                        introSlide = SLIDE_STEP_MAX;
                    }
                }
            } else {
                // Slide out; a slide of 0 still takes one step, so the bubble always goes below 0
                // and is marked inactive.
                if (introSlide >= 0) {
                    // From 48 it takes seven updates: 41, 34, 27, 20, 13, 6, then below 0.
                    introSlide -= moveStep;
                    updated = true;
                    if (introSlide < 0) {
                        introSlide = 0;
                        bubbleActive = false;  // Fully hidden
                    }
                }
            }

            // Update bubble positions if moved
            if (updated) {
                // blend is 256 at slide 48 and 0 at slide 0 (48*48/9 = 256), easing out: slide 41
                // gives 256 - 49/9 = 251. So a full slide draws at introStartPos and slide 0 draws
                // at introMidPos.
                int blend = 256 - (SLIDE_STEP_MAX - introSlide) * (SLIDE_STEP_MAX - introSlide) / 9;
                introDrawPos[0] = introMidPos[0] + ((introStartPos[0] - introMidPos[0]) * blend >> 8);
                introDrawPos[1] = introMidPos[1] + ((introStartPos[1] - introMidPos[1]) * blend >> 8);
            }

            // Handle Bank sign animation
            moveStep = SLIDE_STEP;

            updated = false;
            // The sign moves by SLIDE_STEP 17: 0, 17, 34, 48 in, and 31, 14, 0 out, three updates
            // each way.
            if (bankVisible) {
                if (bankSlide != SLIDE_STEP_MAX) {
                    bankSlide += moveStep;
                    updated = true;
                    if (bankSlide > SLIDE_STEP_MAX) {
                        bankSlide = SLIDE_STEP_MAX;
                    }
                }
            } else {
                // The sign stops at 0 here without deactivating anything; only the bubble
                // slide-out clears bubbleActive.
                if (bankSlide > 0) {
                    bankSlide -= moveStep;
                    updated = true;
                    if (bankSlide < 0) {
                        bankSlide = 0;
                    }
                }
            }
            if (updated) {
                // Same curve as the bubble, from bankStartPos at slide 0 to bankTargetPos at slide
                // 48.
                int blend = 256 - (SLIDE_STEP_MAX - bankSlide) * (SLIDE_STEP_MAX - bankSlide) / 9;
                bankDrawPos[0] = bankStartPos[0] + ((bankTargetPos[0] - bankStartPos[0]) * blend >> 8);
                bankDrawPos[1] = bankStartPos[1] + ((bankTargetPos[1] - bankStartPos[1]) * blend >> 8);
            }

            // Handle auto-hide timer
            if (!bubbleManual) {
                // Skipped for manual bubbles, which close only through hideBubble().
                bubbleTimer--;
                if (bubbleTimer < 0) {
                    hideBubble();
                }
            }

            // Handle blinking animations
            blinkTimer--;
            nextBlinkDelay--;

            // blinkTimer is set after its own decrement, so the overlay in drawIntro stays up for
            // three updates (3, 2, 1).
            if (nextBlinkDelay < 0) {
                blinkTimer = 3;
                nextBlinkDelay = BLINK_BASE_DELAY + HugoIceCave.random.nextInt() % BLINK_RANGE;
            }

            // Handle blink flash
            blinkFlash--;

            nextEventTimer--;
            if (nextEventTimer < 0) {
                // The first expiry shows the sign; each later one flashes it and counts one off;
                // once blinkCount is 0 the next expiry hides it. E.g. count 2 and interval 10:
                // appear, flash, flash, hide, each 11 updates apart. With a count of 0 from the
                // start, the sign never appears.
                if (blinkCount == 0) {
                    bankVisible = false;
                } else {
                    if (!bankVisible) {
                        bankVisible = true;
                        nextEventTimer = blinkInterval;
                    } else {
                        // Set after this update's decrement, so the flash frame is drawn for two
                        // updates (2, then 1).
                        blinkFlash = 2;
                        Sound.playDefaultEffect();
                        nextEventTimer = blinkInterval;
                        blinkCount--;
                    }
                }
            }
        }
    }

    /**
     * Positions for intro dialog
     */
    public static final int SLIDE_STEP = 17;

    /**
     * introStartPos is the shown position at the bottom-right corner, introMidPos the hidden one
     * below the screen, and introDrawPos is eased between them by introSlide.
     */
    public static int[] introStartPos = {0, 0};
    public static int[] introMidPos = {0, 0};
    public static int introSlide;
    public static int[] introDrawPos = {0, 0};

    /**
     * Bank sign position
     */
    public static int[] bankDrawPos = {0, 0};
    public static int bankSlide;

    /**
     * Positions for bank and bubble
     */
    public static int[] bankTargetPos = {0, 0};
    public static int[] bankStartPos = {0, 0};

    /**
     * Dialog bubble state
     */
    public static boolean bubbleShowing;
    /**
     * True when showBubble() got timer 0, which turns off the countdown.
     */
    public static boolean bubbleManual;
    public static int bubbleTimer;
    /**
     * True from showBubble() until the slide-out finishes; it gates bubble drawing, the hint
     * sprite, the shake and the scroll easing.
     */
    public static boolean bubbleActive;
    public static int blinkTimer;
    public static int nextBlinkDelay;
    public static boolean bankVisible;
    public static int bubbleTicks;
    public static int nextEventTimer;
    /**
     * Frame 1 of the sign is drawn while this is above 0.
     */
    public static int blinkFlash;
    public static int blinkCount;
    public static int blinkInterval;
    public static int bankTicks;

    /**
     * Sprite resources
     */
    public static Sprite hugoSprite = null;
    public static Sprite blinkSprite = null;
    public static Sprite bankSprite = null;

    /**
     * Animation constants
     */
    private static final int SLIDE_STEP_MAX = 48;
    private static final int BLINK_OFFSET_X = 17;
    private static final int BLINK_OFFSET_Y = 24;
    public static final int BLINK_BASE_DELAY = 20;
    public static final int BLINK_RANGE = 10;

    /**
     * Animation constants
     */
    public static final int[] BLINK_OFFSET = {BLINK_OFFSET_X, BLINK_OFFSET_Y};

    /**
     * Draw bubble for intro dialog
     */
    public static void drawIntro(Graphics g) {
        // Needs hugoSprite, blinkSprite and bankSprite to be set, as resetScene(true) does,
        // whenever bubbleActive is true.
        if (bubbleActive) {
            // Draw bubble
            hugoSprite.setPosition(introDrawPos[0], introDrawPos[1]);
            hugoSprite.drawAt(g);

            // Draw blinking effect
            if (blinkTimer > 0) {
                blinkSprite.setPosition(introDrawPos[0] + BLINK_OFFSET[0],
                        introDrawPos[1] + BLINK_OFFSET[1]);
                blinkSprite.drawAt(g);
            }

            // Draw Bank sign if visible
            if (bankSlide > 0) {
                // Drawn only while bankSlide is above 0, so the sign is gone once it has fully
                // slid out.
                bankSprite.setPosition(bankDrawPos[0], bankDrawPos[1]);
                if (blinkFlash > 0) {
                    bankSprite.setFrame(1);  // Flashing
                } else {
                    bankSprite.setFrame(0);
                }
                bankSprite.drawAt(g);
            }
        }
    }

    /**
     * Release sprite resources
     */
    public static void releaseSprites() {
        // After this, resetScene(true) must load the sprites again before a bubble is drawn.
        hugoSprite = null;
        blinkSprite = null;
        bankSprite = null;
    }

    /**
     * Reset scene state to initial condition
     */
    public static void resetScene(boolean loadSprites) {
        // Forces idle at once, without a close animation, and drops any saved move.
        mode = MODE_IDLE;
        pendingMove = false;

        // Reset positions and modes
        currentSize[0] = 0;
        currentSize[1] = 0;
        screen = 0;
        scrollPixels = 0;
        shakeIndex = 0;
        maxRow = 0;
        scrollRow = 0;
        // Defaults: rows 20 px high, scrolling 6 px per update.
        rowHeight = 20;
        shaking = false;
        scrollSpeed = 6;

        // Load intro sprites
        if (loadSprites) {
            // With loadSprites false, whatever sprites are already set are kept.
            hugoSprite = SpriteLoader.findSprite("introHugo.kspr");
            blinkSprite = SpriteLoader.findSprite("introBlink.kspr");
            bankSprite = SpriteLoader.findSprite("introBank.kspr");
        }

        // Positions and bubble state are reset only when all three sprites are present; otherwise
        // the previous values stay.
        if (hugoSprite != null && blinkSprite != null && bankSprite != null) {
            // Calculate positions (responsive to screen size)
            introStartPos[0] = HugoIceCave.gameWidth - hugoSprite.width;
            introStartPos[1] = HugoIceCave.screenHeight - hugoSprite.height;

            // Shifted right by a quarter of the sprite width, so the bubble slides in on a
            // diagonal.
            introMidPos[0] = introStartPos[0] + (hugoSprite.width >> 2);
            // The hidden bubble waits one sprite height below the bottom edge.
            introMidPos[1] = HugoIceCave.screenHeight + hugoSprite.height;

            introDrawPos[0] = introMidPos[0];
            introDrawPos[1] = introMidPos[1];

            bankTargetPos[0] = introStartPos[0];
            // The screen height less three quarters of the sign height, e.g. a sign 40 high gives
            // screenHeight - 30.
            bankTargetPos[1] = HugoIceCave.screenHeight - (bankSprite.height - (bankSprite.height >> 2));

            bankStartPos[0] = introStartPos[0];
            bankStartPos[1] = HugoIceCave.screenHeight;

            bubbleShowing = false;
            bubbleActive = false;
            bubbleManual = false;
            blinkTimer = 0;
            // With bubbleManual false, a negative timer hides the bubble on the first update after
            // it is shown, unless showBubble() sets a timer.
            bubbleTimer = -1;
        }
    }

    public static void onShow() {
    }

    public static void onHide() {
    }

    /**
     * Camera getters
     */
    public static int getMode() {
        return mode;
    }

    public static int getScreen() {
        return screen;
    }

    public static int getProgress() {
        return progress;
    }

    public static int getFocusX() {
        // The corner of the full target frame, not its centre or its animated size.
        return topLeft[0];
    }

    public static int getFocusY() {
        return topLeft[1];
    }

    /**
     * Fill x, y, width and height of the current frame into a four-element array
     */
    public static boolean getFocusRect(int[] rect) {
        // Needs exactly four elements, and writes nothing otherwise. Width is 2*(size>>1), as in
        // clipToFocus(), and when idle after a close it is 0 at targetPos.
        if (rect != null && rect.length == 4) {
            rect[0] = targetPos[0] - (currentSize[0] >> 1);
            rect[1] = targetPos[1] - (currentSize[1] >> 1);
            rect[2] = targetPos[0] + (currentSize[0] >> 1) - rect[0];
            rect[3] = targetPos[1] + (currentSize[1] >> 1) - rect[1];
            return true;
        }
        return false;
    }

    public static boolean isBubbleShowing() {
        // Returns bubbleActive, so this is also true during the slide-out after hideBubble().
        return bubbleActive;
    }

}
