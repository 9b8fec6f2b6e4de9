/*
 * Runs one stage of a jumping game. On the play screen a figure hops between eighteen ice blocks
 * set in three depth rows, picking up items while blocks crack and sink and stones fall. On the
 * gate screen the player must re-enter the collected items in the order they were taken. The host
 * calls start once, then update (with current and previous key arrays) and paint every frame, and
 * release at the end; update runs a fade, a Camera-driven pause menu and, by state, either
 * updatePlay or updateGate. setState swaps sprite groups and resets each screen through enterPlay
 * or enterGate, and a solved gate raises level so that loadLevelSettings picks that level's
 * tables. Positions of the figure, stones and shards are fixed point in 1/256 pixel, and drawPlay
 * paints objects between background strips row by row to give depth.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LevelScreen {
    /**
     * Added to the vertical velocity of every active stone and shard each frame. Positions and
     * velocities are in 1/256 pixel units, so 154 is a little over half a pixel per frame squared.
     */
    public final int gravity;
    public int frameCounter;
    /**
     * Frames left until flickerTick is next raised. update reloads it with a random 0 to 3, so
     * ticks come one to four frames apart and pace the random sound effects.
     */
    public int flickerCountdown;
    public boolean flickerTick;
    public final int DIR_UP;
    public final int DIR_DOWN;
    public final int DIR_LEFT;
    public final int DIR_RIGHT;
    public final int lineHeight;
    public final int pauseMenuType;
    public final int hudY;
    /**
     * While true, update skips input and game logic and only advances the fade; paint covers the
     * top fadeTimer/256 of the screen.
     */
    public boolean fadingScreen;
    /**
     * True for a closing fade, where fadeTimer rises by 20 toward 256, and false for an opening
     * fade, where it falls toward 0.
     */
    public boolean fadeDir;
    public int fadeTimer;
    public final int FADE_STEP;
    /**
     * When set, the end of a closing fade makes update return RESULT_EXIT instead of letting the
     * screen carry on.
     */
    public boolean fadeQuit;
    /**
     * Horizontal camera offset in pixels. drawPlay recomputes it from the figure position and
     * subtracts it from every play-field x coordinate.
     */
    public int scrollX;
    /**
     * 0 is play and 1 is gate; paint also draws state 2. start seeds -1 so that the first setState
     * call is not skipped as a repeat.
     */
    public int state;
    public boolean paused;
    public final int STATE_PLAY;
    public final int STATE_GATE;
    public final int STATE_BLANK;
    public final int STATE_IDLE;
    public final int RESULT_INVALID;
    public final int RESULT_NONE;
    public final int RESULT_EXIT;
    public final int RESULT_RUNNING;
    public final int[] textFramePos;
    /**
     * infoTextPos[0] is the right edge used for right-aligned HUD text. start sets it to gameWidth
     * plus textFramePos[0], which gives 171 on a 176-pixel-wide screen.
     */
    public int[] infoTextPos;
    public int lives;
    public int level;
    public int score;
    public int previousScore;
    /**
     * Score that earns the next extra life. extraLife doubles it at every crossing, giving 10000,
     * 20000, 40000 and so on.
     */
    public int scoreThr;
    /**
     * 64-frame countdowns run down in drawPlay. While bit 4 is set, the score text or the last
     * life icon is hidden, which makes it blink.
     */
    public int scoreBlinkTimer;
    public int livesBlinkTimer;
    public final int STEP_COUNT;
    public final int STEP_SIZE;
    public final int overlayTicks;
    public final int OP_NONE;
    public final int OP_JUMP_BACK;
    public final int OP_JUMP_FWD;
    public final int OP_JUMP_LEFT;
    public final int OP_JUMP_RIGHT;
    public final int OP_BURNED_TO_ASH;
    public final int OP_JUMP_EXIT;
    /**
     * 0 standing, 1 jumping up (away from the viewer), 2 jumping down (toward the viewer), 3 left,
     * 4 right, 5 falling after losing footing or being hit, 6 gone through the exit. updateHugo
     * and drawHugo switch on these values.
     */
    public int hugoOp;
    /**
     * True while the idle heading turns one step per frame toward targetDir. The jump itself waits
     * until the turn ends, and the figure is drawn with the idle sprite meanwhile.
     */
    public boolean accelSpinMode;
    /**
     * Heading from 0 to 7. Jumps aim at 0 for right, 2 up, 4 left and 6 down, and drawIdle shows
     * frame dirIndex >> 1.
     */
    public int dirIndex;
    public int targetDir;
    /**
     * Frames spent without an active jump. Past 100, a stone is dropped onto the current block.
     */
    public int idleTimer;
    public boolean opActive;
    /**
     * All four positions are x,y pairs in 1/256 pixel. nextGrabPos is written by resolveTile as a
     * side effect of probing a tile, and a started jump copies it as its target.
     */
    public int[] nextGrabPos;
    /**
     * hugoPos is the drawn position, landPos the jump's start and targetGrabPos its end. While
     * standing, hugoPos is snapped back to targetGrabPos every frame.
     */
    public int[] hugoPos;
    public int[] targetGrabPos;
    public int[] landPos;
    /**
     * Frames elapsed in the current jump, or in the fall while hugoOp is 5.
     */
    public int stepTimer;
    /**
     * Length of the current jump in frames: FRAME_BACK_COUNT (10) for left and right,
     * FRAME_RIGHT_COUNT (8) for up and down.
     */
    public int moveTicks;
    public int jumpFrameCount;
    public int stepFrame;
    /**
     * Animation frame of the jump sprite for this tick, spread evenly over moveTicks.
     */
    public int landingTick;
    /**
     * Block the current jump started from, or -1 when it started on a tile that is not a block.
     * During the jump, gridCol and gridRow already point at the destination, so this is the only
     * record of the start.
     */
    public int jumpStartTile;
    public int FRAME_BACK_COUNT;
    public int FRAME_RIGHT_COUNT;
    /**
     * Grid row that decides in which depth layer drawPlay paints the figure. It changes to gridRow
     * only on the last frames of a jump, so in flight the figure keeps the start row's layer.
     */
    public int hugoDrawRow;
    public int[] drawXOffset;
    /**
     * Position in TILE_MAP, whose index is gridCol + 9 * gridRow.
     */
    public int gridCol;
    public int gridRow;
    public final int TILES_PER_ROW;
    public final int STONES_PER_BLOCK;
    /**
     * Six rows of nine. Blocks 0 to 5 sit in grid row 2, blocks 6 to 11 in row 3 and blocks 12 to
     * 17 in row 4, each at columns 2 to 7. The exit is at row 1, column 7, directly above block 5,
     * and resetHugo places the figure on row 4, column 1.
     */
    public final int[] TILE_MAP;
    /**
     * Subtracted from the figure's anchor point to get each sprite's drawing position.
     */
    public final int[] idleOffset;
    public final int[] jumpBackOffset;
    public final int[] jumpForwardOffset;
    public final int[] jumpLeftOffset;
    public final int[] jumpRightOffset;
    /**
     * Hold flags mirror the current keys, and press flags are true only on the frame a key goes
     * down. update refreshes them only while the game runs and Camera is not busy; otherwise they
     * keep their last values.
     */
    public boolean holdUp;
    public boolean holdDown;
    public boolean holdLeft;
    public boolean holdRight;
    public boolean holdAction;
    public boolean pressUp;
    public boolean pressDown;
    public boolean pressLeft;
    public boolean pressRight;
    public boolean pressAction;
    public boolean pressSoftLeft;
    public boolean pressSoftRight;
    public final int CELL_BLANK;
    public final int CELL_FREE;
    public final int CELL_HIDDEN;
    public final int CELL_STONE;
    /**
     * enterPlay places column col of row r at x = BLOCK_START_X[r] + BLOCK_STEP_X[r] * col and y =
     * 9 * r, so nearer rows are spread wider. For example, row 2 column 5 lands at x 195, y 18.
     */
    public final int[] BLOCK_STEP_X;
    public final int[] BLOCK_START_X;
    public final int STONE_ROW_PITCH;
    /**
     * Offsets from a block's stored cellX, cellY to its on-screen anchor. resolveTile and drawPlay
     * add the same 68 and 92 as literals.
     */
    public final int BLOCK_X_BASE;
    public final int BLOCK_Y_BASE;
    /**
     * A sinking block moves down SINK_STEP pixels per frame, up to MAX_SINK. updateCell uses the
     * literals 4 and 37 for these.
     */
    public final int SINK_STEP;
    public final int MAX_SINK;
    /**
     * When false, updateCells never starts a crack on the block the figure stands on.
     */
    public boolean crackUnderHugo;
    /**
     * Vertical pixel offset per block: the sink depth up to 37, a 0 or 1 tremble while cracking,
     * or a bobOffsets value after a landing.
     */
    public int[] cellAnimOffset;
    public int[] cellX;
    public int[] cellY;
    public int[] cellState;
    public int[] cellTimer;
    /**
     * Frames a cracking block trembles before it sinks. Landing on a block that is already
     * cracking reloads this full count.
     */
    public int STONE_CELL_TICKS;
    /**
     * crackTimer counts down to the next crack attempt. It is reloaded from crackInterval only
     * when a crack actually starts, so once it has expired a block is tried every frame.
     */
    public int crackInterval;
    public int crackTimer;
    /**
     * Vertical pixel offsets that a block steps through once while bobbing.
     */
    public final int[] bobOffsets;
    /**
     * Per-row offset from a block's anchor to the point where items, the figure and landing stones
     * sit. The y part also sets a stone's ground height.
     */
    public final int[] row0ItemOffset;
    public final int[] row1ItemOffset;
    public final int[] row2ItemOffset;
    /**
     * Pixel positions. Both are shifted left by 8 into fixed point before use.
     */
    public final int[] EXIT_POS;
    public final int[] START_POS;
    /**
     * Gate phases: choosing items, shaking after a confirm, and opening after a correct answer.
     */
    public final int GATE_INPUT;
    public final int GATE_SHAKE;
    public final int GATE_OPEN;
    /**
     * Frame counts of the shake and of the opening. The opening starts its closing fade when 10
     * frames remain.
     */
    public final int SHAKE_TICKS;
    public final int OPEN_TICKS;
    public int gatePhase;
    public boolean gateSolved;
    public final int[] GATE_POS;
    /**
     * Index into Camera.SHAKE_OFFSETS, stepping by 2. The value read there makes the gate cursor
     * rectangle pulse.
     */
    public int cursorPulse;
    /**
     * Random 0 or 1 pixel jitter while shaking. While opening, gateOffsetY falls by 4 each frame
     * so the gate rises.
     */
    public int gateOffsetY;
    public int gateOffsetX;
    /**
     * How much wider the gate background is than the screen. drawGate shifts everything left by
     * this amount, which lines up the right edges.
     */
    public int gateScroll;
    public int gateStarted;
    /**
     * guessCursor runs from 0 to 8, where 8 is the confirm option. guessSequence holds the chosen
     * types with bit 0x80 set, guessCount how many there are, and guessUsed is 128 for each type
     * already chosen.
     */
    public int guessCursor;
    public int guessOffset;
    public int guessCount;
    public int gateTimer;
    /**
     * Panel openness from 0 to 256, moved by 30 per frame toward panelTarget in updatePanel. As it
     * falls, drawGate shrinks the panel and the option strip toward their middles.
     */
    public int panelOpen;
    public int panelTarget;
    public int[] guessSequence;
    public int[] guessUsed;
    public boolean panelVisible;
    public boolean panelClosing;
    /**
     * Item per block: 0 for none, 0x80 plus a type 0 to 7 for a required item, 192 (0x80 | 0x40)
     * for a sack. cellItemTimer is the item's remaining life in frames.
     */
    public int[] cellItem;
    public int[] cellItemTimer;
    /**
     * Counts at twice the animation rate; the vase sprite shows frame vaseFrame >> 1.
     */
    public int vaseFrame;
    /**
     * Random delays come from base + nextInt() % range. Java's % keeps the sign of nextInt(), so
     * base 60 and range 20 give 41 to 79 frames.
     */
    public int itemSpawnTimer;
    public int itemSpawnBase;
    public int itemSpawnRange;
    public int itemLifeBase;
    public int itemLifeRange;
    public final int[] VASE_OFFSET;
    public final int[] SACK_OFFSET;
    public final int ITEM_TYPES;
    /**
     * Types in the order they were collected, with -1 in unused slots. The gate compares the
     * player's guess against this order.
     */
    public int[] collectedItems;
    public int collectedCount;
    public int requiredCount;
    public int[] itemStatus;
    /**
     * The pop-up that shows a just-collected item. It runs 101 frames; rollFrame advances at
     * double rate and stops on the last sprite frame, where the item icon appears. rollRow picks
     * its draw layer the same way hugoDrawRow does.
     */
    public boolean rollActive;
    public int rollRow;
    public int rollTimer;
    public int rollFrame;
    public int rollItem;
    public int[] rollPos;
    public final int[] ROLL_OFFSET;
    public final int[] ROLL_ITEM_OFFSET;
    /**
     * When stonesEnabled is true, updateStones drops a stone on a random block whenever stoneTimer
     * runs out.
     */
    public boolean stonesEnabled;
    public int stoneDelayBase;
    public int stoneDelayRange;
    public int stoneTimer;
    public final int MAX_STONES;
    /**
     * Eight stone slots. stoneCoord and stoneVelocity hold x,y pairs at 2 * slot, stoneLayer is
     * the block row (0 far to 2 near) used for draw order, stoneCell is the block the stone falls
     * onto, and stoneLife counts the frames left.
     */
    public boolean[] stoneActive;
    public int[] stoneLife;
    public int[] stoneCoord;
    public int[] stoneVelocity;
    public int[] stoneLayer;
    public int[] stoneCell;
    public int[] stoneDelta;
    public final int MAX_SHARDS;
    /**
     * Thirty-two shard slots with the same layout as the stones. Shards are spawned four at a time
     * when a stone breaks.
     */
    public boolean[] shardActive;
    public int[] shardLife;
    public int[] shardCoord;
    public int[] shardVelocity;
    public int[] shardLayer;
    public int[] shardDrift;
    /**
     * Background strips stacked vertically, with backLayer3 at the top. drawPlay paints them
     * between the block rows so that nearer strips cover farther rows.
     */
    public Sprite backLayer1;
    public Sprite backLayer2;
    public Sprite backLayer3;
    public Sprite poleRow0;
    public Sprite poleRow1;
    public Sprite poleRow2;
    /**
     * frameSprite holds the item icons and, at frame 8, the confirm option. It and cursorImg are
     * loaded once in start and kept across play and gate.
     */
    public Sprite frameSprite;
    public Sprite rollSprite;
    public Sprite vaseImg;
    public Sprite sackImg;
    public Sprite lifeIcon;
    public Sprite hugoIdle;
    public Sprite hugoJumpBack;
    public Sprite hugoJumpForward;
    public Sprite hugoJumpLeft;
    public Sprite hugoJumpRight;
    public Sprite guessSprite;
    public Sprite gateSprite;
    public Sprite spareSprite;
    public Sprite stoneSprite;
    public Sprite shardSprite;
    public Sprite stoneShadow;
    public Sprite cursorImg;
    public Sprite exclamationSprite;
    /**
     * Per-level tables with ten entries each. loadLevelSettings reads them and uses entry 9 for
     * every later level.
     */
    public final boolean[] LEVEL_CRACK_UNDER;
    public final int[] LEVEL_SPAWN_BASE;
    public final int[] LEVEL_SPAWN_RANGE;
    public final int[] LEVEL_LIFE_BASE;
    public final int[] LEVEL_LIFE_RANGE;
    public final int[] LEVEL_REQUIRED;
    public final boolean[] LEVEL_STONES;
    public final int[] LEVEL_STONE_BASE;
    public final int[] LEVEL_STONE_RANGE;
    public final int MAX_MESSAGE_LINES;
    /**
     * messageShowing is true while a message should be on screen. messageSlide (0 to 48) is how
     * far the message has slid in, so the text is still drawn while it slides out.
     */
    public boolean messageShowing;
    public int messageSlide;
    /**
     * Frames left before the shown message starts sliding out, counted from the moment it appears.
     */
    public int messageTimer;
    public int messageStyle;
    public int messageLines;
    public int messageFontSize;
    public int messageSpacing;
    public String messageLine1;
    public String messageLine2;
    public String messageLine3;
    /**
     * messageX holds each line's centred x, and messageLineY the animated y of each line.
     */
    public int[] messageX;
    public int[] messageLineY;
    public int messageLineHeight;
    public int messageHeight;
    public int messageTop;
    public String pauseLabelResume;
    public String pauseLabelQuit;

    /**
     * Loads and initialises stage resources and starting gameplay state.
     */
    public boolean start() {
        pauseLabelQuit = Language.lookup("PauseExit");
        pauseLabelResume = Language.lookup("PauseContinue");
        paused = false;
        // -1 is neither play nor gate, so the setState(STATE_PLAY) below really runs enterPlay.
        state = -1;
        flickerCountdown = 0;
        flickerTick = false;
        cellState = new int[18];
        cellTimer = new int[18];
        cellItem = new int[18];
        cellItemTimer = new int[18];
        collectedItems = new int[8];
        cellAnimOffset = new int[18];
        cellX = new int[18];
        cellY = new int[18];
        System.gc();
        // These two sprites are found outside the play and gate groups, so they stay valid across
        // state changes.
        cursorImg = SpriteLoader.findSprite("cursor_1.kspr");
        frameSprite = SpriteLoader.findSprite("mem.kspr");
        if (cellState != null && cellItem != null && cellTimer != null && collectedItems != null
                && cellAnimOffset != null && cellX != null && cellY != null) {
            // lives counts spare lives, and the game ends when a fall takes it to -1. Starting at
            // 2, the third fall ends the game.
            lives = 2;
            level = 0;
            score = 0;
            previousScore = 0;
            scoreThr = 10000;
            crackTimer = crackInterval;
            infoTextPos[0] = HugoIceCave.gameWidth + textFramePos[0];
            infoTextPos[1] = textFramePos[1];
            // Level settings must be loaded before setState, because enterPlay seeds the item
            // spawn timer from them.
            loadLevelSettings(0);
            fadeQuit = false;
            // Opening fade, starting from a fully covered screen.
            fadingScreen = true;
            fadeTimer = 255;
            fadeDir = false;
            // Sets up the Camera-driven pause menu. Its row height equals lineHeight, which paint
            // also uses to place the second label, and update reads rows 0 and 1 from it.
            Camera.resetScene(false);
            Camera.setMaxRow(1);
            Camera.setRowHeight(hudY);
            Camera.setBubbleOffset(7, 5);
            Camera.setHintSprite(SpriteLoader.findSprite("cursor_1.kspr"));
            Camera.setShaking(true);
            Camera.setScrollTarget(0);
            messageShowing = false;
            messageSlide = 0;
            setState(STATE_PLAY);
            // The stone and shard pools are allocated last; nothing touches them before the first
            // update.
            if (allocateArrays()) {
                return true;
            }
        }
        // Reached when any allocation check fails.
        return false;
    }

    /**
     * Releases all allocated resources.
     */
    public void release() {
        // Dropping the sprites also unloads loader groups 3, 4 and 5. start must run again before
        // update or paint.
        freePlaySprites();
        freeGateSprites();
        cellState = null;
        cellTimer = null;
        cellItem = null;
        cellItemTimer = null;
        collectedItems = null;
        cellX = null;
        cellY = null;
        cellAnimOffset = null;
        drawXOffset = null;
        shardActive = null;
        shardLife = null;
        shardCoord = null;
        shardVelocity = null;
        shardLayer = null;
        shardDrift = null;
        stoneActive = null;
        stoneLife = null;
        stoneCoord = null;
        stoneVelocity = null;
        stoneLayer = null;
        stoneCell = null;
        stoneDelta = null;
        cursorImg = null;
    }

    /**
     * Allocates the shard and stone pools. The coordinate and velocity arrays are twice the slot
     * count because they store x,y pairs. Returns false if a required array check fails.
     */
    private boolean allocateArrays() {
        shardActive = new boolean[32];
        shardLife = new int[32];
        shardCoord = new int[64];
        shardVelocity = new int[64];
        shardLayer = new int[32];
        shardDrift = new int[32];
        if (shardActive != null && shardLife != null && shardCoord != null && shardVelocity != null
                && shardLayer != null) {
            stoneActive = new boolean[8];
            stoneLife = new int[8];
            stoneCoord = new int[16];
            stoneVelocity = new int[16];
            stoneLayer = new int[8];
            stoneCell = new int[8];
            stoneDelta = new int[32];
            if (stoneActive != null && stoneLife != null && stoneCoord != null && stoneVelocity != null
                    && stoneLayer != null && stoneCell != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches state and runs its enter routine only when the state actually changes. States other
     * than 0 and 1 are only recorded.
     */
    private void setState(int newState) {
        if (this.state != newState) {
            this.state = newState;
            switch (this.state) {
                case 0:
                    enterPlay();
                    break;
                case 1:
                    enterGate();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a fresh play round for the current level. It swaps sprite groups, clears block, item
     * and collection state, lays out the blocks and puts the figure back at the start. Because
     * collectedCount restarts at 0, a failed gate forces the items to be collected again.
     */
    private void enterPlay() {
        // Gate sprites are unloaded before the play groups load, so both sets are never held at
        // once.
        freeGateSprites();
        loadPlaySprites();
        for (int i = 0; i < cellState.length; i++) {
            cellState[i] = 0;
            cellTimer[i] = 0;
            cellItem[i] = 0;
            cellItemTimer[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            itemStatus[i] = 0;
        }
        for (int i = 0; i < collectedItems.length; i++) {
            collectedItems[i] = -1;
        }
        // three rows of six ice blocks
        for (int row = 0; row < 3; row++) {
            int startX = BLOCK_START_X[row];
            int stepX = BLOCK_STEP_X[row];
            // For example, cell 8 is row 1, column 2: x = 12 + 35 * 2 = 82, y = 9.
            int y = 9 * row;
            for (int col = 0; col < 6; col++) {
                int cell = col + 6 * row;
                cellX[cell] = startX + stepX * col;
                cellY[cell] = y;
            }
        }
        for (int i = 0; i < 18; i++) {
            cellAnimOffset[i] = 0;
        }
        resetHugo();
        hugoOp = 0;
        vaseFrame = 0;
        // With level 0 settings this is 60 plus a remainder between -19 and 19.
        itemSpawnTimer = itemSpawnBase + HugoIceCave.random.nextInt() % itemSpawnRange;
        rollActive = false;
        collectedCount = 0;
        // The level number shown is one-based, while level counts from 0.
        showMessage(2, 1, Language.lookup("InGameLevel") + (level + 1),
                Language.lookup("InGameGetReady"), "", 8, 30, 2);
        // Fades in from covered, since the previous screen ended on a closing fade or on start's
        // covered value.
        fadingScreen = true;
        fadeTimer = 255;
        fadeDir = false;
        GameCanvas.setFrameDelay(50);
    }

    /**
     * Sets up the guessing screen: loads the gate sprites, clears the guess, starts opening the
     * panel and fades in.
     */
    private void enterGate() {
        freePlaySprites();
        loadGateSprites();
        // For example, a 240-pixel background on a 176-pixel screen gives 64.
        gateScroll = guessSprite.getWidth() - HugoIceCave.gameWidth;
        if (gateScroll < 0) {
            gateScroll = 0;
        }
        gateOffsetY = 0;
        gateOffsetX = 0;
        gateStarted = 1;
        for (int i = 0; i < guessUsed.length; i++) {
            guessUsed[i] = 0;
        }
        for (int i = 0; i < guessSequence.length; i++) {
            guessSequence[i] = 0;
        }
        guessCursor = 0;
        guessCount = 0;
        panelOpen = 0;
        // The panel starts closed and opens toward 256 over nine frames.
        panelTarget = 256;
        gateSolved = false;
        gatePhase = GATE_INPUT;
        gateTimer = 0;
        fadingScreen = true;
        fadeTimer = 255;
        fadeDir = false;
        GameCanvas.setFrameDelay(50);
    }

    /**
     * Key indices: 0 left, 1 right, 2 up, 3 down, 4 and 5 select, 6 pause.
     * Returns 1 when the screen should be left, 2 otherwise.
     */
    public int update(boolean[] keys, boolean[] prevKeys) {
        // Raises flickerTick for one frame and then waits a random 0 to 3 frames.
        flickerCountdown--;
        if (flickerCountdown < 0) {
            flickerTick = true;
            flickerCountdown = HugoIceCave.random.nextInt() & 3;
        } else {
            flickerTick = false;
        }
        frameCounter++;
        // During a fade, only the fade advances, plus the gate animation on the gate screen; keys
        // are ignored.
        if (!fadingScreen) {
            if (!paused) {
                // Keys are sampled only when Camera is not animating; otherwise the hold and press
                // flags keep their old values.
                if (!Camera.isBusy()) {
                    // Soft right opens the pause menu, but only while Camera is idle.
                    if (keys[GameCanvas.ACTION_SOFT_RIGHT] && !prevKeys[GameCanvas.ACTION_SOFT_RIGHT]
                            && Camera.getMode() == Camera.MODE_IDLE && !fadingScreen) {
                        pause();
                    }
                    holdRight = keys[GameCanvas.ACTION_RIGHT];
                    holdLeft = keys[GameCanvas.ACTION_LEFT];
                    holdUp = keys[GameCanvas.ACTION_UP];
                    holdDown = keys[GameCanvas.ACTION_DOWN];
                    pressRight = keys[GameCanvas.ACTION_RIGHT] && !prevKeys[GameCanvas.ACTION_RIGHT];
                    pressLeft = keys[GameCanvas.ACTION_LEFT] && !prevKeys[GameCanvas.ACTION_LEFT];
                    pressUp = keys[GameCanvas.ACTION_UP] && !prevKeys[GameCanvas.ACTION_UP];
                    pressDown = keys[GameCanvas.ACTION_DOWN] && !prevKeys[GameCanvas.ACTION_DOWN];
                }
                // Only play and gate have per-frame logic.
                switch (state) {
                    case 0:
                        updatePlay();
                        break;
                    case 1:
                        updateGate();
                        break;
                    default:
                        break;
                }
            } else {
                // The panel keeps animating while paused, so it can close behind the menu.
                if (state == STATE_GATE) {
                    updatePanel();
                }
                // Menu input is read only once Camera has reached the menu.
                if (Camera.getMode() == Camera.MODE_ARRIVED) {
                    if (keys[GameCanvas.ACTION_DOWN] && !prevKeys[GameCanvas.ACTION_DOWN]) {
                        Camera.scrollDown();
                    }
                    if (keys[GameCanvas.ACTION_UP] && !prevKeys[GameCanvas.ACTION_UP]) {
                        Camera.scrollUp();
                    }
                    if (keys[GameCanvas.ACTION_FIRE] && !prevKeys[GameCanvas.ACTION_FIRE]
                            || keys[GameCanvas.ACTION_SOFT_LEFT] && !prevKeys[GameCanvas.ACTION_SOFT_LEFT]) {
                        // Row 0 resumes; row 1 quits through a closing fade.
                        switch (Camera.getScrollRow()) {
                            case 0:
                                paused = false;
                                // Reopens the guess panel that pause closed, unless the gate is
                                // already shaking or opening.
                                if (state == STATE_GATE && gatePhase == GATE_INPUT) {
                                    panelTarget = 256;
                                }
                                Camera.moveBack();
                                break;
                            case 1:
                                // fadeQuit makes the finished fade return RESULT_EXIT. Hiding the
                                // message lets that happen, since the exit waits for any message
                                // to slide away.
                                fadingScreen = true;
                                fadeDir = true;
                                fadeTimer = 0;
                                fadeQuit = true;
                                hideMessage();
                                Camera.moveBack();
                                break;
                            default:
                                break;
                        }
                    }
                    // Soft right closes the menu the same way as choosing row 0.
                    if (keys[GameCanvas.ACTION_SOFT_RIGHT] && !prevKeys[GameCanvas.ACTION_SOFT_RIGHT]) {
                        paused = false;
                        if (state == STATE_GATE && gatePhase == GATE_INPUT) {
                            panelTarget = 256;
                        }
                        Camera.moveBack();
                    }
                }
            }
        } else {
            // The gate shake and opening keep running while the screen fades.
            if (state == STATE_GATE) {
                updateGate();
            }
            if (fadeDir) {
                // The fade ends one frame after fadeTimer reaches 256, and not while a message is
                // still visible. Without fadeQuit the screen stays covered until an enter routine
                // starts the next fade-in, because paint skips the scene at 256.
                if (fadeTimer == 256 && !isMessageVisible()) {
                    fadingScreen = false;
                    if (fadeQuit) {
                        return RESULT_EXIT;
                    }
                }
                // From 0 the curtain takes 13 steps: 20, 40 ... 240, then 256 by the clamp.
                fadeTimer += 20;
                if (fadeTimer > 256) {
                    fadeTimer = 256;
                }
            } else {
                // From 255 the values run 235, 215 ... 15, then 0 by the clamp, which ends the
                // fade.
                fadeTimer -= 20;
                if (fadeTimer < 0) {
                    fadeTimer = 0;
                    fadingScreen = false;
                }
            }
        }
        // Messages stand still while paused but keep moving during a fade, so a quit from the
        // pause menu can still hide them.
        if (!paused || fadingScreen) {
            updateMessage();
        }
        // Camera is updated every frame, including while paused or fading.
        Camera.update();
        return RESULT_RUNNING;
    }

    /**
     * Runs one play frame in a fixed order: item timers and spawns, the figure, block states, then
     * stones. When a fall takes lives to -1, it starts the final closing fade with fadeQuit and a
     * game-over message, choosing the high-score text when checkHighscore returns non-zero.
     * Because fadingScreen is then set, update stops calling this method.
     */
    private void updatePlay() {
        updateItems();
        updateHugo();
        updateCells();
        updateStones();
        if (lives == -1) {
            fadingScreen = true;
            fadeDir = true;
            fadeTimer = 0;
            fadeQuit = true;
            if (HugoIceCave.getCanvas().checkHighscore(score) != 0) {
                showMessage(2, 2, Language.lookup("HugoSaysGameOverHighscore1"),
                        Language.lookup("HugoSaysGameOverHighscore2"), "", 8, 30, 2);
            } else {
                showMessage(1, 2, Language.lookup("HugoSaysGameOver"), "", "", 8, 30, 2);
            }
        }
    }

    private void updateGate() {
        updatePanel();
        if (gatePhase == GATE_INPUT) {
            // Left and right wrap the cursor over nine options: 0 to 7 for items and 8 for
            // confirm.
            if (pressLeft) {
                guessCursor--;
                if (guessCursor < 0) {
                    guessCursor = 8;
                }
            }
            if (pressRight) {
                guessCursor++;
                if (guessCursor > 8) {
                    guessCursor = 0;
                }
            }
            if (pressUp) {
                // option 8 confirms the guessed sequence
                if (guessCursor == 8) {
                    // Confirming is ignored until exactly requiredCount items are chosen; the order
                    // must match the collection order.
                    if (guessCount == requiredCount) {
                        boolean correct = true;
                        for (int i = 0; i < requiredCount; i++) {
                            if ((collectedItems[i] & 0x7f) != (guessSequence[i] & 0x7f)) {
                                correct = false;
                            }
                        }
                        // A wrong guess still shakes the gate, but gateSolved stays false, so the
                        // shake ends in the failure branch.
                        if (correct) {
                            level++;
                            gateSolved = true;
                        }
                        // Closes the panel and starts the shake. Returning skips the phase code,
                        // so the first shake frame happens on the next update.
                        gateTimer = SHAKE_TICKS;
                        gatePhase = GATE_SHAKE;
                        panelTarget = 0;
                        return;
                    }
                } else if (guessCount < requiredCount && guessUsed[guessCursor] == 0) {
                    // Adds the item under the cursor if there is room and it is not already
                    // chosen; 0x80 marks the slot as filled.
                    guessUsed[guessCursor] = 128;
                    guessSequence[guessCount] = guessCursor | 0x80;
                    guessCount++;
                }
            }
            // Down removes the last chosen item and frees its type for choosing again.
            if (pressDown && guessCount > 0) {
                guessUsed[guessSequence[guessCount - 1] & 0x7f] = 0;
                guessSequence[guessCount - 1] = 0;
                guessCount--;
            }
        }
        if (gatePhase == GATE_SHAKE) {
            gateTimer--;
            // At 0, a solved gate moves to opening with 1000 points and a blinking score. An
            // unsolved one shows the failure message and starts a closing fade without fadeQuit.
            if (gateTimer == 0) {
                if (gateSolved) {
                    Sound.setEffectOn(true);
                    gatePhase = GATE_OPEN;
                    gateTimer = OPEN_TICKS;
                    showMessage(2, 2, Language.lookup("HugoSaysGateOpen1"), Language.lookup("HugoSaysGateOpen2"), "",
                            8, 20, 2);
                    addScore(1000, true);
                } else {
                    showMessage(2, 2, Language.lookup("HugoSaysGateNotOpen1"),
                            Language.lookup("HugoSaysGateNotOpen2"), Language.lookup("HugoSaysGateNotOpen3"), 8,
                            30, 2);
                    Sound.playIntro();
                    fadingScreen = true;
                    fadeDir = true;
                    fadeTimer = 0;
                }
            } else if (gateTimer > 0) {
                // While counting down, the gate jitters by 0 or 1 pixel and plays random sounds on
                // flicker ticks.
                if (flickerTick) {
                    Sound.playRandomEffect();
                }
                gateOffsetY = HugoIceCave.random.nextInt() & 1;
                gateOffsetX = HugoIceCave.random.nextInt() & 1;
            } else if (!fadingScreen && !isMessageVisible() && !Camera.isBusy()) {
                // After a failure gateTimer goes negative. Once the fade, the message and Camera
                // settle, the same level restarts in play with its collection cleared.
                loadLevelSettings(level);
                setState(STATE_PLAY);
            }
        } else if (gatePhase == GATE_OPEN) {
            // Opening runs OPEN_TICKS (40) frames. The gate rises 4 pixels per frame, the closing
            // fade begins with 10 frames left, and the raised level's settings load once gateTimer
            // is negative and the fade has ended.
            gateTimer--;
            if (gateTimer < 0 && !fadingScreen && !Camera.isBusy()) {
                Sound.setEffectOn(false);
                loadLevelSettings(level);
                setState(STATE_PLAY);
            } else {
                gateOffsetY -= 4;
                gateOffsetX = HugoIceCave.random.nextInt() & 1;
                if (gateTimer == 10) {
                    fadingScreen = true;
                    fadeDir = true;
                    fadeTimer = 0;
                }
            }
        }
    }

    /**
     * Advances the cursor pulse index and moves panelOpen by 30 per frame toward panelTarget. From
     * 0 to 256 this runs 30, 60 ... 240, then 256 by the clamp; the closing branch clamps at 0,
     * and the targets used are 0 and 256.
     */
    private void updatePanel() {
        cursorPulse += 2;
        if (cursorPulse > Camera.SHAKE_OFFSETS.length - 1) {
            cursorPulse = 0;
        }
        if (panelTarget != panelOpen) {
            if (panelTarget < panelOpen) {
                panelOpen -= 30;
                if (panelOpen < 0) {
                    panelOpen = 0;
                }
            } else {
                panelOpen += 30;
                if (panelOpen > panelTarget) {
                    panelOpen = panelTarget;
                }
            }
        }
    }

    /**
     * Advances the figure by one frame in one of four modes: turning toward a jump direction,
     * moving through a jump, standing and reading held keys to start a jump, or falling (hugoOp 5)
     * or leaving through the exit (hugoOp 6). Afterwards it counts idle frames to drop a stone,
     * checks falling stones against the block underfoot and plays a crack sound.
     */
    private void updateHugo() {
        // Turning goes the short way where the code arranges it. Toward 0 from above 4 it counts
        // up through 7; from 0 toward 5 or more it counts down through 7; dirIndex &= 7 wraps. For
        // example, 0 to 6 goes 7, then 6.
        if (accelSpinMode) {
            // turn one heading step towards the jump direction
            if (targetDir == 0) {
                if (dirIndex > 4) {
                    dirIndex++;
                } else {
                    dirIndex--;
                }
            } else if (dirIndex == 0 && targetDir > 4) {
                dirIndex--;
            } else if (targetDir > dirIndex) {
                dirIndex++;
            } else {
                dirIndex--;
            }
            dirIndex &= 7;
            // If the start block sinks during the turn, the jump is cancelled and the figure
            // falls.
            if (this.jumpStartTile >= 0 && this.jumpStartTile < 64 && cellStandState(this.jumpStartTile) == 2) {
                hugoOp = 5;
                stepTimer = 0;
                opActive = false;
            }
            if (targetDir == dirIndex) {
                accelSpinMode = false;
            }
        } else if (opActive) {
            if (moveTicks == 0) {
                opActive = false;
            } else {
                // The first two frames are a take-off with no movement. At progress 0, the start
                // block begins bobbing unless it is cracking.
                int progress = stepTimer - 2;
                if (progress == 0 && this.jumpStartTile >= 0 && this.jumpStartTile < 64
                        && cellState[this.jumpStartTile] != 1) {
                    cellState[this.jumpStartTile] = 3;
                    cellTimer[this.jumpStartTile] = 0;
                }
                if (progress < 0) {
                    progress = 0;
                }
                // The landing code runs on the last two frames (stepTimer moveTicks - 2 and
                // moveTicks - 1). It fixes the draw row, checks the destination block and pins
                // progress to the end.
                if (progress >= moveTicks - 4) {
                    hugoDrawRow = gridRow;
                    landingTick = 0;
                    int cell = currentCell();
                    if (cell >= 0 && cell < 64) {
                        int standState = cellStandState(cell);
                        // A solid block gives its item and bobs. A cracking block gives its item
                        // and gets its full crack time again. A sunk or still-rising block makes
                        // the figure fall.
                        if (standState == 0) {
                            if (cell < 18 && collectItem(cellItem[cell], hugoDrawRow, hugoPos[0] >> 8, hugoPos[1] >> 8)) {
                                cellItem[cell] = 0;
                            }
                            cellState[cell] = 3;
                            cellTimer[cell] = 0;
                        } else if (standState == 1) {
                            if (cell < 18 && collectItem(cellItem[cell], hugoDrawRow, hugoPos[0] >> 8, hugoPos[1] >> 8)) {
                                cellItem[cell] = 0;
                            }
                            cellTimer[cell] = STONE_CELL_TICKS;
                        } else {
                            hugoOp = 5;
                            stepTimer = 0;
                            opActive = false;
                        }
                    }
                    progress = moveTicks - 4;
                }
                if (progress != moveTicks - 4) {
                    // Linear interpolation in fixed point over moveTicks - 4 steps. For example, a
                    // 31-pixel sideways jump (7936 units) over 6 steps moves 1322 units per frame,
                    // and the final step snaps exactly onto the target, dropping the rounding
                    // loss.
                    int stepX = (targetGrabPos[0] - landPos[0]) / (moveTicks - 4);
                    int stepY = (targetGrabPos[1] - landPos[1]) / (moveTicks - 4);
                    hugoPos[0] = landPos[0] + stepX * progress;
                    hugoPos[1] = landPos[1] + stepY * progress;
                } else {
                    hugoPos[0] = targetGrabPos[0];
                    hugoPos[1] = targetGrabPos[1];
                }
                // Spreads the sprite frames evenly over the jump. With a six-frame sprite and 10
                // ticks, (6 << 8) / 10 = 153 per tick, so stepTimer 9 shows frame 1377 >> 8 = 5.
                stepFrame = (jumpFrameCount << 8) / moveTicks * stepTimer >> 8;
                stepTimer++;
                if (stepTimer == moveTicks) {
                    // The jump ends on the frame stepTimer reaches moveTicks. Landing on the exit
                    // tile starts the closing fade toward the gate; any other tile leaves the
                    // figure standing.
                    if (resolveTile(gridCol + gridRow * 9) == 64) {
                        hugoOp = 6;
                        this.fadingScreen = true;
                        fadeDir = true;
                        fadeTimer = 0;
                    } else {
                        hugoOp = 0;
                    }
                    opActive = false;
                }
            }
        } else if (hugoOp != 5 && hugoOp != 6) {
            // While standing, the figure is held on its target and a jump starts from the held
            // keys, with left taking priority over right, up and down. Each canJump call stores
            // the destination in nextGrabPos through resolveTile.
            hugoPos[0] = targetGrabPos[0];
            hugoPos[1] = targetGrabPos[1];
            if (holdLeft) {
                if (canJumpLeft()) {
                    jumpFrameCount = hugoJumpLeft.frameCount;
                    this.jumpStartTile = currentCell();
                    gridCol--;
                    landPos[0] = hugoPos[0];
                    landPos[1] = hugoPos[1];
                    targetGrabPos[0] = nextGrabPos[0];
                    targetGrabPos[1] = nextGrabPos[1];
                    stepTimer = 0;
                    // Left and right jumps take 10 frames; up and down jumps take 8.
                    moveTicks = FRAME_BACK_COUNT;
                    stepFrame = 0;
                    targetDir = 4;
                    accelSpinMode = targetDir != dirIndex;
                    opActive = true;
                    hugoOp = 3;
                }
            } else if (holdRight) {
                if (canJumpRight()) {
                    jumpFrameCount = hugoJumpRight.frameCount;
                    this.jumpStartTile = currentCell();
                    gridCol++;
                    landPos[0] = hugoPos[0];
                    landPos[1] = hugoPos[1];
                    targetGrabPos[0] = nextGrabPos[0];
                    targetGrabPos[1] = nextGrabPos[1];
                    stepTimer = 0;
                    moveTicks = FRAME_BACK_COUNT;
                    stepFrame = 0;
                    targetDir = 0;
                    accelSpinMode = targetDir != dirIndex;
                    opActive = true;
                    hugoOp = 4;
                }
            } else if (holdUp) {
                if (canJumpUp()) {
                    jumpFrameCount = hugoJumpBack.frameCount;
                    this.jumpStartTile = currentCell();
                    gridRow--;
                    landPos[0] = hugoPos[0];
                    landPos[1] = hugoPos[1];
                    targetGrabPos[0] = nextGrabPos[0];
                    targetGrabPos[1] = nextGrabPos[1];
                    stepTimer = 0;
                    moveTicks = FRAME_RIGHT_COUNT;
                    stepFrame = 0;
                    targetDir = 2;
                    accelSpinMode = targetDir != dirIndex;
                    opActive = true;
                    hugoOp = 1;
                }
            } else if (holdDown && canJumpDown()) {
                jumpFrameCount = hugoJumpForward.frameCount;
                this.jumpStartTile = currentCell();
                gridRow++;
                landPos[0] = hugoPos[0];
                landPos[1] = hugoPos[1];
                targetGrabPos[0] = nextGrabPos[0];
                targetGrabPos[1] = nextGrabPos[1];
                stepTimer = 0;
                moveTicks = FRAME_RIGHT_COUNT;
                stepFrame = 0;
                targetDir = 6;
                accelSpinMode = targetDir != dirIndex;
                opActive = true;
                hugoOp = 2;
            }
        } else if (hugoOp == 5) {
            // Falls 4 pixels per frame for 20 frames, then loses a life. At -1 the figure is not
            // reset; updatePlay sees -1 in the same frame and stops play.
            hugoPos[1] += 1024;
            stepTimer++;
            if (stepTimer >= 20) {
                lives--;
                livesBlinkTimer = 0;
                if (lives != -1) {
                    resetHugo();
                    hugoOp = 0;
                }
            }
        } else if (hugoOp == 6 && !this.fadingScreen) {
            // After the exit, the switch to the gate waits until the closing fade has finished.
            setState(STATE_GATE);
            return;
        }
        // Counts frames without an active jump.
        if (!opActive) {
            idleTimer++;
        } else {
            idleTimer = 0;
        }
        // standing still too long drops a stone onto Hugo's block
        if (idleTimer > 100) {
            int cell = currentCell();
            // No stone is dropped while the figure stands on the start tile, which is not a block.
            if (cell != -1) {
                dropStone(cell);
                idleTimer = 0;
            }
        }
        // While turning, gridCol and gridRow already name the destination, so the stone check uses
        // the block the figure still stands on.
        if (!opActive || accelSpinMode) {
            int checkCell;
            if (accelSpinMode) {
                checkCell = this.jumpStartTile;
            } else {
                checkCell = currentCell();
            }
            if (checkStoneHit(checkCell)) {
                hugoOp = 5;
                stepTimer = 0;
                opActive = false;
            }
        }
        // Plays a rattle sound on flicker ticks while the figure stands on a cracking block.
        if ((!opActive || accelSpinMode) && hugoOp != 5) {
            int cell = currentCell();
            if (cell != -1 && cellState[cell] == 1 && flickerTick) {
                Sound.playRandomEffect();
            }
        }
    }

    /**
     * Returns the block 0 to 17 under the figure's grid position, or -1 for the exit, the blocked
     * start tile and empty tiles.
     */
    private int currentCell() {
        int index = gridCol + 9 * gridRow;
        if (index < TILE_MAP.length && TILE_MAP[index] >= 0 && TILE_MAP[index] < 64) {
            return TILE_MAP[index];
        }
        return -1;
    }

    /** Looks up a tile and stores its landing position; -1 if it cannot be entered. */
    private int resolveTile(int index) {
        if (index >= 0 && index < TILE_MAP.length) {
            // The exit's landing point is written even when the exit is refused. The exit can be
            // entered only once every required item is collected.
            if (TILE_MAP[index] == 64) {
                nextGrabPos[0] = EXIT_POS[0] << 8;
                nextGrabPos[1] = EXIT_POS[1] << 8;
                if (requiredCount == collectedCount) {
                    return TILE_MAP[index];
                }
                return -1;
            }
            // Tile 65 never accepts a jump, so the start tile cannot be re-entered.
            if (TILE_MAP[index] == 65) {
                return -1;
            }
            int cell = TILE_MAP[index];
            if (cell >= 0 && cell < cellX.length) {
                // For example, block 0 at cellX 24, cellY 0 lands at x 24 + 68 + 9 = 101 and y 0 +
                // 92 + 4 = 96, each then shifted left by 8.
                nextGrabPos[0] = cellX[cell] + 68 << 8;
                nextGrabPos[1] = cellY[cell] + 92 << 8;
                if (cell >= 0 && cell < 6) {
                    nextGrabPos[0] += row0ItemOffset[0] << 8;
                    nextGrabPos[1] += row0ItemOffset[1] << 8;
                } else if (cell >= 6 && cell < 12) {
                    nextGrabPos[0] += row1ItemOffset[0] << 8;
                    nextGrabPos[1] += row1ItemOffset[1] << 8;
                } else if (cell >= 12 && cell < 18) {
                    nextGrabPos[0] += row2ItemOffset[0] << 8;
                    nextGrabPos[1] += row2ItemOffset[1] << 8;
                }
            }
            // Empty tiles return -1 here, which refuses the jump.
            return TILE_MAP[index];
        }
        return -1;
    }

    /**
     * Probes the tile one row up. As a side effect, resolveTile leaves the landing point in
     * nextGrabPos for updateHugo.
     */
    private boolean canJumpUp() {
        if (resolveTile(gridCol + (gridRow - 1) * 9) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Probes the tile one row down, leaving its landing point in nextGrabPos.
     */
    private boolean canJumpDown() {
        if (resolveTile(gridCol + (gridRow + 1) * 9) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Probes the tile one column left, leaving its landing point in nextGrabPos.
     */
    private boolean canJumpLeft() {
        if (resolveTile(gridCol - 1 + gridRow * 9) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Probes the tile one column right, leaving its landing point in nextGrabPos.
     */
    private boolean canJumpRight() {
        if (resolveTile(gridCol + 1 + gridRow * 9) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Places the figure on the start tile (grid column 1, row 4, the tile marked 65) facing
     * heading 0, with all three positions at START_POS in fixed point.
     */
    private void resetHugo() {
        opActive = false;
        accelSpinMode = false;
        dirIndex = 0;
        targetDir = 0;
        gridCol = 1;
        gridRow = 4;
        hugoDrawRow = gridRow;
        targetGrabPos[0] = START_POS[0] << 8;
        targetGrabPos[1] = START_POS[1] << 8;
        landPos[0] = targetGrabPos[0];
        landPos[1] = targetGrabPos[1];
        hugoPos[0] = targetGrabPos[0];
        hugoPos[1] = targetGrabPos[1];
        idleTimer = 0;
    }

    /**
     * Converts the fixed-point position to screen pixels and picks the sprite. The idle sheet is
     * used while turning, standing, falling or exiting; otherwise the jump sheet for hugoOp is
     * drawn at stepFrame.
     */
    private void drawHugo(Graphics graphics) {
        int x = (hugoPos[0] >> 8) - scrollX;
        int y = hugoPos[1] >> 8;
        if (accelSpinMode) {
            drawIdle(x, y, dirIndex, graphics);
        } else {
            switch (hugoOp) {
                case 0:
                case 5:
                case 6:
                    drawIdle(x, y, dirIndex, graphics);
                    break;
                case 1:
                    drawJumpBack(x, y, stepFrame, graphics);
                    break;
                case 2:
                    drawJumpForward(x, y, stepFrame, graphics);
                    break;
                case 3:
                    drawJumpLeft(x, y, stepFrame, graphics);
                    break;
                case 4:
                    drawJumpRight(x, y, stepFrame, graphics);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * dirIndex >> 1 maps eight headings onto four frames, so heading 6 shows frame 3 and each
     * frame covers two turning steps.
     */
    private void drawIdle(int x, int y, int dir, Graphics graphics) {
        int drawX = x - idleOffset[0];
        int drawY = y - idleOffset[1];
        int frame = dir >> 1;
        if (hugoIdle != null) {
            if (frame > hugoIdle.frameCount) {
                frame = hugoIdle.frameCount;
            }
            hugoIdle.setFrame(frame);
            hugoIdle.setPosition(drawX, drawY);
            hugoIdle.drawWithOffset(graphics);
        }
    }

    /**
     * Draws one frame of the upward jump. Frames above the sprite's frameCount are replaced by its
     * last frame.
     */
    private void drawJumpBack(int x, int y, int frame, Graphics graphics) {
        int drawX = x - jumpBackOffset[0];
        int drawY = y - jumpBackOffset[1];
        if (hugoJumpBack != null) {
            if (frame > hugoJumpBack.frameCount) {
                frame = hugoJumpBack.frameCount - 1;
            }
            hugoJumpBack.setFrame(frame);
            hugoJumpBack.setPosition(drawX, drawY);
            hugoJumpBack.drawWithOffset(graphics);
        }
    }

    /**
     * Draws one frame of the downward jump, with the same clamp to the last frame.
     */
    private void drawJumpForward(int x, int y, int frame, Graphics graphics) {
        int drawX = x - jumpForwardOffset[0];
        int drawY = y - jumpForwardOffset[1];
        if (hugoJumpForward != null) {
            if (frame > hugoJumpForward.frameCount) {
                frame = hugoJumpForward.frameCount - 1;
            }
            hugoJumpForward.setFrame(frame);
            hugoJumpForward.setPosition(drawX, drawY);
            hugoJumpForward.drawWithOffset(graphics);
        }
    }

    /**
     * Draws one frame of the left jump, with the same clamp to the last frame.
     */
    private void drawJumpLeft(int x, int y, int frame, Graphics graphics) {
        int drawX = x - jumpLeftOffset[0];
        int drawY = y - jumpLeftOffset[1];
        if (hugoJumpLeft != null) {
            if (frame > hugoJumpLeft.frameCount) {
                frame = hugoJumpLeft.frameCount - 1;
            }
            hugoJumpLeft.setFrame(frame);
            hugoJumpLeft.setPosition(drawX, drawY);
            hugoJumpLeft.drawWithOffset(graphics);
        }
    }

    /**
     * Draws one frame of the right jump, with the same clamp to the last frame.
     */
    private void drawJumpRight(int x, int y, int frame, Graphics graphics) {
        int drawX = x - jumpRightOffset[0];
        int drawY = y - jumpRightOffset[1];
        if (hugoJumpRight != null) {
            if (frame > hugoJumpRight.frameCount) {
                frame = hugoJumpRight.frameCount - 1;
            }
            hugoJumpRight.setFrame(frame);
            hugoJumpRight.setPosition(drawX, drawY);
            hugoJumpRight.drawWithOffset(graphics);
        }
    }

    /**
     * Counts down to the next crack, tries one random block when the count expires, then advances
     * all 18 block state machines.
     */
    private void updateCells() {
        crackTimer--;
        if (crackTimer < 0) {
            // The absolute value modulo 17 picks a block from 0 to 16.
            int value = HugoIceCave.random.nextInt();
            if (value < 0) {
                value = -value;
            }
            int cell = value % 17;
            // A crack starts only on a resting, flat block, and not under the figure unless the
            // level sets crackUnderHugo. A refused pick leaves crackTimer negative, so another
            // block is tried next frame.
            if ((crackUnderHugo || currentCell() != cell) && cellSpawnState(cell) == 0) {
                crackTimer = crackInterval;
                cellTimer[cell] = STONE_CELL_TICKS;
                cellState[cell] = 1;
            }
        }
        for (int i = 0; i < 18; i++) {
            updateCell(i);
        }
    }

    /** Cell states: 0 resting, 1 cracking, 2 sunk, 3 bobbing after a landing. */
    private void updateCell(int cell) {
        switch (cellState[cell]) {
            case 0:
                // A block that has sunk rises back 4 pixels per frame.
                if (cellAnimOffset[cell] != 0) {
                    cellAnimOffset[cell] -= 4;
                    if (cellAnimOffset[cell] < 0) {
                        cellAnimOffset[cell] = 0;
                    }
                }
                break;
            case 1:
                cellTimer[cell]--;
                if (cellTimer[cell] > 0) {
                    // Trembles by 0 or 1 pixel and moves a standing figure with it.
                    cellAnimOffset[cell] = HugoIceCave.random.nextInt() & 1;
                    if (cell == currentCell() && !opActive) {
                        hugoPos[1] = targetGrabPos[1] + (cellAnimOffset[cell] << 8);
                    }
                    break;
                }
                // The item on a cracking block is lost. A required type (0x80 set, 0x40 clear)
                // goes back to free so it can spawn again.
                if ((cellItem[cell] & 0x80) == 128 && (cellItem[cell] & 0x40) != 64) {
                    itemStatus[cellItem[cell] & 0x7f] = 0;
                }
                cellItem[cell] = 0;
                cellState[cell] = 2;
                cellAnimOffset[cell] = 0;
                // The block stays sunk for 50 to 99 frames.
                cellTimer[cell] = 50 + Math.abs(HugoIceCave.random.nextInt()) % 50;
                break;
            case 2:
                // A figure standing on a sunk block falls. A figure in mid-jump is handled instead
                // by the landing check in updateHugo.
                if (cell == currentCell() && hugoOp != 5 && !opActive) {
                    hugoOp = 5;
                    stepTimer = 0;
                    opActive = false;
                }
                // Sinks 4 pixels per frame to the 37-pixel limit: 4, 8 ... 36, 37, which takes ten
                // frames.
                if (cellAnimOffset[cell] != 37) {
                    cellAnimOffset[cell] += 4;
                    if (cellAnimOffset[cell] > 37) {
                        cellAnimOffset[cell] = 37;
                    }
                }
                cellTimer[cell]--;
                if (cellTimer[cell] < 0) {
                    cellState[cell] = 0;
                }
                break;
            case 3:
                // Bobbing plays bobOffsets once through; landStone starts it at index 2, so a stone
                // impact bobs shorter than a landing.
                if (cellTimer[cell] < bobOffsets.length) {
                    cellAnimOffset[cell] = bobOffsets[cellTimer[cell]];
                    if (cell == currentCell() && hugoOp != 5) {
                        hugoPos[1] = targetGrabPos[1] + (cellAnimOffset[cell] << 8);
                    }
                    cellTimer[cell]++;
                    break;
                }
                cellState[cell] = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 when a block may take a new crack or item, meaning it is at rest and flat, or
     * bobbing. Cracking, sunk and still-rising blocks give 2.
     */
    private int cellSpawnState(int cell) {
        switch (cellState[cell]) {
            case 0:
                if (cellAnimOffset[cell] != 0) {
                    return 2;
                }
                return 0;
            case 1:
            case 2:
                return 2;
            case 3:
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Says what landing on a block means: 0 solid (at rest or bobbing), 1 cracking but still
     * standable, 2 sunk or not yet risen back, which makes the figure fall.
     */
    private int cellStandState(int cell) {
        switch (cellState[cell]) {
            case 0:
                if (cellAnimOffset[cell] != 0) {
                    return 2;
                }
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 0;
            default:
                return 2;
        }
    }

    private void updateItems() {
        // Loops the vase animation at half speed.
        vaseFrame++;
        if (vaseFrame >= vaseImg.frameCount << 1) {
            vaseFrame = 0;
        }
        for (int i = 0; i < 18; i++) {
            // Counts down each item's life. An expired required item frees its type.
            if (cellItem[i] != 0) {
                cellItemTimer[i]--;
                if (cellItemTimer[i] < 0) {
                    if ((cellItem[i] & 0x80) == 128) {
                        int type = cellItem[i] & 0x7f;
                        if ((type & 0x40) != 64) {
                            itemStatus[type] = 0;
                        }
                    }
                    cellItem[i] = 0;
                }
            }
        }
        itemSpawnTimer--;
        // Spawning stops once enough items have been collected.
        if (collectedCount != requiredCount && itemSpawnTimer < 0) {
            itemSpawnTimer = itemSpawnBase + HugoIceCave.random.nextInt() % itemSpawnRange;
            int value = HugoIceCave.random.nextInt();
            if (value < 0) {
                value = -value;
            }
            int cell = value % 17;
            if (currentCell() != cell && cellSpawnState(cell) == 0 && cellItem[cell] == 0) {
                // A random 0 to 15 decides the item. Values below frameSprite.frameCount ask
                // pickItemType for a required type; values at or above it, or no type left to hand
                // out, leave a sack worth 100 points.
                int type = HugoIceCave.random.nextInt() & 0xf;
                if (type < frameSprite.frameCount) {
                    type = pickItemType();
                    if (type != -1) {
                        cellItem[cell] = type | 0x80;
                    }
                }
                if (type >= frameSprite.frameCount || type == -1) {
                    cellItem[cell] = 192;
                }
                // Life base 120 and range 40 give 81 to 159 frames.
                cellItemTimer[cell] = itemLifeBase + HugoIceCave.random.nextInt() % itemLifeRange;
            }
        }
        // Advances the pop-up of the last collected item until its timer goes negative.
        if (rollActive) {
            if (rollTimer >= 0) {
                rollFrame++;
                if (rollFrame >= (rollSprite.frameCount << 1) - 1) {
                    rollFrame = (rollSprite.frameCount << 1) - 1;
                }
                rollTimer--;
            } else {
                rollActive = false;
            }
        }
    }

    /**
     * itemStatus per type: 0 free, 64 placed on a block, 128 collected. Types are handed out only
     * while fewer than requiredCount are on the field or collected.
     */
    private int pickItemType() {
        int placed = 0;
        int free = 8;
        for (int i = 0; i < 8; i++) {
            if (itemStatus[i] != 0) {
                placed++;
                free--;
            }
        }
        if (placed < requiredCount && free != 0) {
            // nextInt() % free can be negative, in which case the first free type is taken.
            // Otherwise the pick-th free type, counting from 0, is chosen; with pick 2 that is the
            // third free type.
            int pick = HugoIceCave.random.nextInt() % free;
            for (int type = 0; type < 8; type++) {
                if (itemStatus[type] == 0 && --pick < 0) {
                    itemStatus[type] = 64;
                    return type;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Takes the item from a landed block. A required type (0x80 set, below 192) starts the pop-up
     * at the figure, scores 500, marks the type collected and appends it to collectedItems; a sack
     * scores 100. Returns true when something was taken, so the caller clears the block; an empty
     * block (0) returns false.
     */
    private boolean collectItem(int item, int rollRow, int x, int y) {
        if ((item & 0x80) == 128) {
            if (item < 192) {
                rollPos[0] = x - ROLL_OFFSET[0];
                rollPos[1] = y - ROLL_OFFSET[1];
                this.rollRow = rollRow;
                rollTimer = 100;
                rollFrame = 0;
                rollItem = item & 0x7f;
                rollActive = true;
                addScore(500, false);
                itemStatus[item & 0x7f] = 128;
                // collectedItems has eight slots, which is the largest LEVEL_REQUIRED, and no more
                // items are spawned once collectedCount equals requiredCount.
                collectedItems[collectedCount++] = item & 0x7f;
                if (collectedCount == requiredCount) {
                    // Once the last required item is taken, every other block's item disappears.
                    for (int i = 0; i < cellItem.length; i++) {
                        cellItem[i] = 0;
                    }
                    return true;
                }
                return true;
            }
            addScore(100, false);
            return true;
        }
        return false;
    }

    /**
     * Adds points and grants an extra life when this addition crosses scoreThr; for example, 9800
     * plus 500 gives 10300, crossing 10000. A single call grants at most one life. blink starts
     * the 64-frame score blink.
     */
    private void addScore(int points, boolean blink) {
        previousScore = score;
        score += points;
        if (previousScore < scoreThr && score >= scoreThr) {
            extraLife();
        }
        if (blink) {
            scoreBlinkTimer = 64;
        }
    }

    private void extraLife() {
        // At four lives no life is granted, but the threshold still doubles, so a later crossing
        // can grant one.
        if (lives < 4) {
            lives++;
            livesBlinkTimer = 64;
        }
        scoreThr *= 2;
    }

    /**
     * Draws the pop-up at frame rollFrame >> 1. Once it has reached its last frame, the collected
     * item's icon is drawn on top.
     */
    private void drawRoll(Graphics graphics) {
        if (rollActive) {
            rollSprite.setPosition(rollPos[0] - scrollX, rollPos[1]);
            rollSprite.setFrame(rollFrame >> 1);
            rollSprite.drawIfOnScreen(graphics);
            if (rollFrame == (rollSprite.frameCount << 1) - 1) {
                frameSprite.setFrame(rollItem & 0xf);
                frameSprite.setPosition(rollPos[0] + ROLL_ITEM_OFFSET[0] - scrollX, rollPos[1] + ROLL_ITEM_OFFSET[1]);
                frameSprite.drawIfOnScreen(graphics);
            }
        }
    }

    /**
     * item is the cellItem value without bit 0x80. Every required type shows the same animated
     * vase, so the type is revealed only by the pop-up on collection; items with 0x40 show the
     * sack.
     */
    private void drawItem(Graphics graphics, int item, int x, int y) {
        if ((item & 0x40) == 0) {
            vaseImg.setPosition(x - VASE_OFFSET[0], y - VASE_OFFSET[1]);
            vaseImg.setFrame(vaseFrame >> 1);
            vaseImg.drawIfOnScreen(graphics);
        } else {
            sackImg.setPosition(x - SACK_OFFSET[0], y - SACK_OFFSET[1]);
            sackImg.drawIfOnScreen(graphics);
        }
    }

    /**
     * Draws one frame: black bars outside the play area, the current state's scene unless the fade
     * fully covers it, the fade curtain, the message, then the pause menu through Camera.
     */
    public void paint(Graphics graphics) {
        if (graphics != null) {
            graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, HugoIceCave.gameWidth, HugoIceCave.topOffset);
            graphics.fillRect(0, HugoIceCave.clipHeight + HugoIceCave.topOffset, HugoIceCave.gameWidth,
                    HugoIceCave.screenHeight - (HugoIceCave.clipHeight + HugoIceCave.topOffset));
            HugoIceCave.setClipArea(graphics);
            if (fadeTimer != 256) {
                switch (state) {
                    case 0:
                        drawPlay(graphics);
                        break;
                    case 1:
                        drawGate(graphics);
                        break;
                    case 2:
                        drawBlank(graphics);
                        break;
                    default:
                        break;
                }
            }
            graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
            // The curtain grows from the top. For example, a screen height of 208 and fadeTimer
            // 128 give 104 rows.
            if (fadeTimer > 0) {
                graphics.setColor(0x23303E);
                int height = HugoIceCave.screenHeight * fadeTimer >> 8;
                graphics.fillRect(0, 0, HugoIceCave.gameWidth, height);
            }
            drawMessage(graphics);
            if (Camera.clipToFocus(graphics)) {
                int menuX = Camera.getFocusX();
                int menuY = Camera.getFocusY();
                // Screen 1 is the pause menu. Its labels go 22 pixels right of the focus, one
                // lineHeight apart.
                switch (Camera.getScreen()) {
                    case 1:
                        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(pauseLabelResume, menuX + 22, menuY + 2, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString(pauseLabelQuit, menuX + 22, menuY + lineHeight + 2,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    default:
                        break;
                }
                Camera.drawHint(graphics);
            }
        }
    }

    /**
     * Draws back to front: backLayer1, the far row's blocks and items, then the figure, pop-up and
     * stones of that layer; then backLayer2 and the middle row; then backLayer3 and the near row;
     * then the HUD. Each object goes into its row's layer, so nearer strips hide it correctly.
     */
    private void drawPlay(Graphics graphics) {
        if (!SpriteLoader.isGroupLoaded(3)) {
            return;
        }
        // Centres the camera on the figure, clamped to the background width. For example, a figure
        // at 150 on a 176-wide screen gives 62.
        scrollX = (hugoPos[0] >> 8) - (HugoIceCave.gameWidth >> 1);
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollX > backLayer2.getWidth() - HugoIceCave.gameWidth) {
            scrollX = backLayer2.getWidth() - HugoIceCave.gameWidth;
        }
        boolean exitOpen = false;
        boolean exitVisible = false;
        if (collectedCount == requiredCount) {
            exitOpen = true;
            // The exit marker shows only while the exit lies within the screen; otherwise an arrow
            // at the right edge points to it. Both blink and are visible while bit 4 of
            // frameCounter is clear.
            if (EXIT_POS[0] - 10 - scrollX < HugoIceCave.gameWidth) {
                exitVisible = true;
            }
        }
        int offsetX = -scrollX;
        if (graphics != null) {
            backLayer1.setPosition(offsetX, backLayer2.getHeight() + backLayer3.getHeight());
            backLayer1.drawWithOffset(graphics);
            if (exitOpen && exitVisible && (frameCounter & 4) == 0) {
                exclamationSprite.setPosition(EXIT_POS[0] - scrollX - exclamationSprite.width - 1,
                        EXIT_POS[1] - exclamationSprite.height);
                exclamationSprite.drawWithOffset(graphics);
            }
            for (int i = 0; i < 6; i++) {
                int x = cellX[i];
                int y = cellY[i];
                if (poleRow0 != null) {
                    poleRow0.setPosition(x + offsetX + 68, y + 92 + cellAnimOffset[i]);
                    poleRow0.drawIfOnScreen(graphics);
                }
                if ((cellItem[i] & 0x80) != 0) {
                    drawItem(graphics, cellItem[i] & 0x7f, x + offsetX + 68 + row0ItemOffset[0],
                            y + 92 + row0ItemOffset[1]);
                }
            }
            // Rows below 3, including the exit row 1, share the far layer.
            if (hugoDrawRow < 3) {
                drawHugo(graphics);
            }
            if (rollRow < 3) {
                drawRoll(graphics);
            }
            drawStones(graphics, 0);
            backLayer2.setPosition(offsetX, backLayer3.getHeight());
            backLayer2.drawWithOffset(graphics);
            for (int i = 6; i < 12; i++) {
                int x = cellX[i];
                int y = cellY[i];
                if (poleRow1 != null) {
                    poleRow1.setPosition(x + offsetX + 68, y + 92 + cellAnimOffset[i]);
                    poleRow1.drawIfOnScreen(graphics);
                }
                if ((cellItem[i] & 0x80) != 0) {
                    drawItem(graphics, cellItem[i] & 0x7f, x + offsetX + 68 + row1ItemOffset[0],
                            y + 92 + row1ItemOffset[1]);
                }
            }
            if (hugoDrawRow >= 3 && hugoDrawRow < 4) {
                drawHugo(graphics);
            }
            if (rollRow >= 3 && rollRow < 4) {
                drawRoll(graphics);
            }
            drawStones(graphics, 1);
            backLayer3.setPosition(offsetX, 0);
            backLayer3.drawWithOffset(graphics);
            for (int i = 12; i < 18; i++) {
                int x = cellX[i];
                int y = cellY[i];
                if (poleRow2 != null) {
                    poleRow2.setPosition(x + offsetX + 68, y + 92 + cellAnimOffset[i]);
                    poleRow2.drawIfOnScreen(graphics);
                }
                if ((cellItem[i] & 0x80) != 0) {
                    drawItem(graphics, cellItem[i] & 0x7f, x + offsetX + 68 + row2ItemOffset[0],
                            y + 92 + row2ItemOffset[1]);
                }
            }
            if (hugoDrawRow >= 4) {
                drawHugo(graphics);
            }
            if (rollRow >= 4) {
                drawRoll(graphics);
            }
            drawStones(graphics, 2);
            // arrow pointing to the off-screen exit
            if (exitOpen && !exitVisible && (frameCounter & 4) == 0) {
                cursorImg.setPosition(HugoIceCave.gameWidth - exclamationSprite.width - 2,
                        HugoIceCave.screenHeight >> 1);
                cursorImg.setFrame(0);
                cursorImg.drawAt(graphics);
            }
            graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
            // Life icons are drawn 10 pixels apart. While livesBlinkTimer runs, the last icon
            // vanishes whenever bit 4 of the timer is set. These timers count down here, once per
            // painted frame.
            for (int i = 0; i < lives; i++) {
                if (livesBlinkTimer > 0 && i == lives - 1) {
                    livesBlinkTimer--;
                    if ((livesBlinkTimer & 4) == 4) {
                        break;
                    }
                }
                lifeIcon.setPosition(5 + 10 * i, HugoIceCave.infoY);
                lifeIcon.drawAt(graphics);
            }
            String scoreText = "" + score;
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (scoreBlinkTimer > 0) {
                scoreBlinkTimer--;
            }
            if ((scoreBlinkTimer & 4) == 0) {
                graphics.setColor(255, 255, 255);
                graphics.drawString(scoreText, infoTextPos[0], HugoIceCave.infoY, Graphics.TOP | Graphics.RIGHT);
            }
            // The collected/required counter, such as "2/5", with a vase icon 48 pixels to its
            // left.
            String countText = collectedCount + "/" + requiredCount;
            graphics.setColor(255, 255, 255);
            graphics.drawString(countText, infoTextPos[0], HugoIceCave.gameBottom + HugoIceCave.infoY,
                    Graphics.TOP | Graphics.RIGHT);
            vaseImg.setPosition(infoTextPos[0] - 48, HugoIceCave.gameBottom + HugoIceCave.infoY);
            vaseImg.setFrame(1);
            vaseImg.drawAt(graphics);
        }
    }

    /**
     * Draws the gate and background and, while panelOpen is above 0, the guess panel and the
     * option strip.
     */
    private void drawGate(Graphics graphics) {
        if (!SpriteLoader.isGroupLoaded(4)) {
            return;
        }
        int itemWidth = frameSprite.getWidth();
        int itemHeight = frameSprite.getHeight();
        int optionsY = HugoIceCave.topOffset + 90;
        int panelY = HugoIceCave.topOffset + 20;
        int panelHeight;
        int panelWidth;
        // Up to five required items fit in one row; six or more use two rows of four. For example,
        // three items 16 pixels wide give a 54-pixel panel.
        if (requiredCount < 6) {
            panelHeight = 6 + itemHeight;
            panelWidth = requiredCount * itemWidth + 6;
        } else {
            panelHeight = 6 + 2 * itemHeight;
            panelWidth = 4 * itemWidth + 6;
        }
        int panelX = HugoIceCave.gameWidth - panelWidth >> 1;
        if (graphics != null && guessSprite != null && gateSprite != null) {
            graphics.setColor(0x253444);
            graphics.fillRect(GATE_POS[0] - gateScroll, GATE_POS[1] + HugoIceCave.topOffset - 10, gateSprite.width,
                    gateSprite.height + 20);
            gateSprite.setPosition(GATE_POS[0] - gateScroll + gateOffsetX, GATE_POS[1] + gateOffsetY);
            gateSprite.drawWithOffset(graphics);
            guessSprite.setPosition(-gateScroll, 0);
            guessSprite.drawWithOffset(graphics);
            if (panelOpen > 0) {
                int left = panelX;
                int right = panelX + panelWidth;
                // At panelOpen 256 the panel has full height. At 128 each edge has moved in by a
                // quarter of the height, and at 0 it is hidden.
                int top = panelY + ((panelHeight >> 1) * (256 - panelOpen) >> 8);
                int bottom = panelY + panelHeight - ((panelHeight >> 1) * (256 - panelOpen) >> 8);
                graphics.setClip(left - 1, top - 1, right - left + 2, bottom - top + 2);
                graphics.setColor(0);
                graphics.drawRect(left - 1, top - 1, right - left + 1, bottom - top + 1);
                graphics.setColor(0x303030);
                graphics.fillRect(left, top, right - left, bottom - top);
                // the guessed sequence, in one or two rows
                if (this.guessCount > 0) {
                    int secondRowX = 0;
                    int firstRowCount = this.guessCount;
                    boolean twoRows = false;
                    int firstRowX;
                    // Chosen items fill a centred first row of up to four, and any further ones a
                    // second row.
                    if (requiredCount > 5) {
                        if (firstRowCount > 4) {
                            firstRowCount = 4;
                        }
                        firstRowX = (HugoIceCave.gameWidth >> 1) - (itemWidth * firstRowCount >> 1);
                        if (this.guessCount >= 4) {
                            secondRowX = HugoIceCave.gameWidth - itemWidth * (this.guessCount - 4) >> 1;
                        }
                        twoRows = true;
                    } else {
                        firstRowX = HugoIceCave.gameWidth - itemWidth * this.guessCount >> 1;
                    }
                    int rowY = panelY + 1;
                    for (int i = 0; i < firstRowCount; i++) {
                        frameSprite.setFrame(guessSequence[i] & 0x7f);
                        frameSprite.setPosition(firstRowX + itemWidth * i, rowY + 1);
                        frameSprite.drawAt(graphics);
                    }
                    if (twoRows && this.guessCount >= 4) {
                        for (int i = 4; i < this.guessCount; i++) {
                            frameSprite.setFrame(guessSequence[i] & 0x7f);
                            frameSprite.setPosition(secondRowX + itemWidth * (i - 4), rowY + itemHeight + 1);
                            frameSprite.drawAt(graphics);
                        }
                    }
                }
                // the scrolling strip of options
                int stripLeft = 30;
                int stripRight = HugoIceCave.gameWidth - 30;
                int stripTop = optionsY + (((itemHeight + 2 >> 1) - 2) * (256 - panelOpen) >> 8);
                int stripBottom = optionsY + itemHeight + 2 - ((itemHeight + 2 >> 1) * (256 - panelOpen) >> 8);
                graphics.setClip(stripLeft - 1, stripTop - 1, stripRight - (stripLeft - 2), stripBottom - stripTop + 2);
                // The option strip is a ring of nine entries centred on guessCursor: entry i shows
                // option (i - half + guessCursor) mod 9. With 11 visible entries, half is 5, so at
                // cursor 0 entry 0 shows option 4 and entry 5 shows option 0.
                int centerX = HugoIceCave.gameWidth - itemWidth >> 1;
                int visibleCount = HugoIceCave.gameWidth / itemWidth;
                int firstX = centerX - itemWidth * (visibleCount >> 1);
                int half = visibleCount >> 1;
                for (int i = 0; i < visibleCount + 1; i++) {
                    int option = (i - half + guessCursor) % 9;
                    if (option < 0) {
                        option += 9;
                    }
                    if (option < 8) {
                        if (guessUsed[option] != 0) {
                            frameSprite.setFrame(option);
                            frameSprite.setPosition(firstX + itemWidth * i, optionsY + 1);
                            frameSprite.drawAt(graphics);
                        }
                    } else if (this.guessCount != requiredCount) {
                        frameSprite.setFrame(option);
                        frameSprite.setPosition(firstX + itemWidth * i, optionsY + 1);
                        frameSprite.drawAt(graphics);
                    }
                }
                graphics.setColor(0x303030);
                graphics.fillRect(stripLeft, stripTop, stripRight - stripLeft, stripBottom - stripTop);
                // After the strip background is filled, only unused items are drawn, and the
                // confirm entry (frame 8) only when the guess is complete.
                for (int i = 0; i < visibleCount + 1; i++) {
                    int option = (i - half + guessCursor) % 9;
                    if (option < 0) {
                        option += 9;
                    }
                    frameSprite.setFrame(option);
                    frameSprite.setPosition(firstX + itemWidth * i, optionsY + 1);
                    if (option < 8) {
                        if (guessUsed[option] == 0) {
                            frameSprite.drawAt(graphics);
                        }
                    } else if (this.guessCount == requiredCount) {
                        frameSprite.setFrame(option);
                        frameSprite.setPosition(firstX + itemWidth * i, optionsY + 1);
                        frameSprite.drawAt(graphics);
                    }
                }
                if (gatePhase == GATE_INPUT) {
                    int cursorX = HugoIceCave.gameWidth - itemWidth >> 1;
                    // The cursor frame grows and shrinks by the pulse value around the centre
                    // option.
                    int pulse = Camera.SHAKE_OFFSETS[cursorPulse];
                    graphics.setColor(0x66C85F);
                    graphics.drawRect(cursorX - (pulse >> 1) + 2, optionsY - (pulse >> 1) + 2, itemWidth + pulse - 4,
                            itemHeight + pulse - 4);
                    int arrowTop = optionsY;
                    int arrowBottom = panelY + panelHeight;
                    // Blinking arrows: up when the centre option can be added or confirmed, down
                    // below the panel when something can be removed, and left and right always.
                    if ((frameCounter & 4) == 0) {
                        graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
                        if (guessCursor != 8 && this.guessCount != requiredCount && guessUsed[guessCursor] == 0) {
                            cursorImg.setPosition(HugoIceCave.gameWidth - cursorImg.width >> 1,
                                    arrowTop - cursorImg.height - 1);
                            cursorImg.setFrame(3);
                            cursorImg.drawAt(graphics);
                        }
                        if (guessCursor == 8 && this.guessCount == requiredCount) {
                            cursorImg.setPosition(HugoIceCave.gameWidth - cursorImg.width >> 1,
                                    arrowTop - cursorImg.height - 1);
                            cursorImg.setFrame(3);
                            cursorImg.drawAt(graphics);
                        }
                        if (this.guessCount > 0) {
                            cursorImg.setPosition(HugoIceCave.gameWidth - cursorImg.width >> 1, arrowBottom + 1);
                            cursorImg.setFrame(1);
                            cursorImg.drawAt(graphics);
                        }
                        cursorImg.setPosition(20, arrowTop + (itemHeight + 2 - cursorImg.height >> 1));
                        cursorImg.setFrame(2);
                        cursorImg.drawAt(graphics);
                        cursorImg.setPosition(HugoIceCave.gameWidth - cursorImg.width - 20,
                                arrowTop + (itemHeight + 2 - cursorImg.height >> 1));
                        cursorImg.setFrame(0);
                        cursorImg.drawAt(graphics);
                    }
                }
                graphics.setColor(0, 0, 0);
                graphics.drawRect(stripLeft - 1, stripTop - 1, stripRight - stripLeft + 1, stripBottom - stripTop + 1);
                graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
            }
        }
    }

    private void drawIdleScreen(Graphics graphics) {}

    /**
     * Draws nothing; paint calls it for state 2.
     */
    private void drawBlank(Graphics graphics) {}

    /**
     * Copies one level's table entries into the live settings. Levels from 10 on reuse entry 9, so
     * level 12 plays with entry 9. The stone timer restarts at its base delay.
     */
    private void loadLevelSettings(int index) {
        if (index >= 10) {
            index = 9;
        }
        crackUnderHugo = LEVEL_CRACK_UNDER[index];
        itemSpawnBase = LEVEL_SPAWN_BASE[index];
        itemSpawnRange = LEVEL_SPAWN_RANGE[index];
        itemLifeBase = LEVEL_LIFE_BASE[index];
        itemLifeRange = LEVEL_LIFE_RANGE[index];
        requiredCount = LEVEL_REQUIRED[index];
        stonesEnabled = LEVEL_STONES[index];
        stoneDelayBase = LEVEL_STONE_BASE[index];
        stoneDelayRange = LEVEL_STONE_RANGE[index];
        stoneTimer = stoneDelayBase;
    }

    /**
     * Starts a message unless one is already showing; a message that is only sliding out is
     * replaced. It caps the lines at three and measures them in a bold system font (callers pass
     * 8, the value of Font.SIZE_SMALL). Each line is centred horizontally, and the block
     * vertically, with height = lines * lineHeight + spacing * (lines - 1).
     */
    private void showMessage(int messageLines, int messageSpacing, String messageLine1, String messageLine2,
            String messageLine3, int messageFontSize, int messageTimer, int messageStyle) {
        if (!messageShowing) {
            messageShowing = true;
            messageSlide = 0;
            if (messageLines > 3) {
                messageLines = 3;
            }
            this.messageLines = messageLines;
            this.messageSpacing = messageSpacing;
            this.messageLine1 = messageLine1;
            this.messageLine2 = messageLine2;
            this.messageLine3 = messageLine3;
            this.messageFontSize = messageFontSize;
            this.messageStyle = messageStyle;
            this.messageTimer = messageTimer;
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, this.messageFontSize);
            messageLineHeight = font.getHeight();
            messageHeight = messageLineHeight * this.messageLines + this.messageSpacing * (this.messageLines - 1);
            messageTop = HugoIceCave.screenHeight - messageHeight >> 1;
            if (this.messageLine1 != null) {
                messageX[0] = HugoIceCave.gameWidth - font.stringWidth(this.messageLine1) >> 1;
            }
            if (this.messageLine2 != null) {
                messageX[1] = HugoIceCave.gameWidth - font.stringWidth(this.messageLine2) >> 1;
            }
            if (this.messageLine3 != null) {
                messageX[2] = HugoIceCave.gameWidth - font.stringWidth(this.messageLine3) >> 1;
            }
        }
    }

    /**
     * Starts the slide-out. isMessageVisible stays true until messageSlide returns to 0.
     */
    private void hideMessage() {
        messageShowing = false;
    }

    /**
     * True while a message is showing or still partly on screen.
     */
    private boolean isMessageVisible() {
        if (!messageShowing && messageSlide <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Slides the message by 3 per frame, reaching 48 in 16 frames. The timer also counts during
     * the slide-in.
     */
    private void updateMessage() {
        boolean moving = false;
        if (messageShowing) {
            if (messageSlide != 48) {
                moving = true;
                messageSlide += 3;
                if (messageSlide > 48) {
                    messageSlide = 48;
                }
            }
            messageTimer--;
            if (messageTimer < 0) {
                messageShowing = false;
            }
        } else if (messageSlide != 0) {
            moving = true;
            messageSlide -= 3;
            if (messageSlide < 0) {
                messageSlide = 0;
            }
        }
        if (messageLines > 0 && moving) {
            // eased slide-in from the top of the screen
            int remaining = 48 - messageSlide;
            // ease = 256 - (48 - slide)^2 / 9. Slide 0 gives 0, which puts the block just above
            // the screen; 24 gives 192; 48 gives 256, which is messageTop. Positions are
            // recomputed only while moving.
            int ease = 256 - remaining * remaining / 9;
            messageLineY[0] = -messageHeight + ((messageTop + messageHeight) * ease >> 8);
            messageLineY[1] = messageLineY[0] + messageLineHeight + messageSpacing;
            messageLineY[2] = messageLineY[1] + messageLineHeight + messageSpacing;
        }
    }

    /**
     * Draws the lines at their animated positions while any part of the message is slid in.
     */
    private void drawMessage(Graphics graphics) {
        if (messageSlide != 0) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, messageFontSize));
            graphics.setColor(255, 255, 255);
            if (messageLines > 0 && messageLine1 != null) {
                graphics.drawString(messageLine1, messageX[0], messageLineY[0], Graphics.TOP | Graphics.LEFT);
            }
            if (messageLines > 1 && messageLine2 != null) {
                graphics.drawString(messageLine2, messageX[1], messageLineY[1], Graphics.TOP | Graphics.LEFT);
            }
            if (messageLines > 2 && messageLine3 != null) {
                graphics.drawString(messageLine3, messageX[2], messageLineY[2], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Reads a stone's x from stoneCoord[2 * slot]; slots 8 and up read 0.
     */
    private int stoneX(int slot) {
        if (slot < 8) {
            return stoneCoord[slot << 1];
        }
        return 0;
    }

    /**
     * Reads a stone's y from stoneCoord[2 * slot + 1]; slots 8 and up read 0.
     */
    private int stoneY(int slot) {
        if (slot < 8) {
            return stoneCoord[1 + (slot << 1)];
        }
        return 0;
    }

    /**
     * Reads the same x entry as stoneX.
     */
    private int stoneCoordX(int slot) {
        if (slot < 8) {
            return stoneCoord[slot << 1];
        }
        return 0;
    }

    /**
     * Reads the same y entry as stoneY.
     */
    private int stoneCoordY(int slot) {
        if (slot < 8) {
            return stoneCoord[1 + (slot << 1)];
        }
        return 0;
    }

    /**
     * Writes a stone's x,y pair; writes to slots 8 and up are ignored.
     */
    private void setStonePos(int slot, int x, int y) {
        if (slot < 8) {
            int index = slot << 1;
            stoneCoord[index] = x;
            stoneCoord[index + 1] = y;
        }
    }

    /**
     * Writes a stone's velocity pair, in 1/256 pixel per frame.
     */
    private void setStoneVelocity(int slot, int vx, int vy) {
        if (slot < 8) {
            int index = slot << 1;
            stoneVelocity[index] = vx;
            stoneVelocity[index + 1] = vy;
        }
    }

    /**
     * Moves a stone one frame by adding its velocity to its position.
     */
    private void moveStone(int slot) {
        if (slot < 8) {
            int index = slot << 1;
            stoneCoord[index] += stoneVelocity[index];
            index++;
            stoneCoord[index] += stoneVelocity[index];
        }
    }

    /**
     * Adds an acceleration to a stone's velocity; updateStones passes gravity as ay.
     */
    private void accelerateStone(int slot, int ax, int ay) {
        if (slot < 8) {
            int index = slot << 1;
            stoneVelocity[index] += ax;
            index++;
            stoneVelocity[index] += ay;
        }
    }

    /**
     * Reads a shard's x from shardCoord[2 * slot]; slots 32 and up read 0.
     */
    private int shardX(int slot) {
        if (slot < 32) {
            return shardCoord[slot << 1];
        }
        return 0;
    }

    /**
     * Reads a shard's y from shardCoord[2 * slot + 1]; slots 32 and up read 0.
     */
    private int shardY(int slot) {
        if (slot < 32) {
            return shardCoord[1 + (slot << 1)];
        }
        return 0;
    }

    /**
     * Reads the same x entry as shardX.
     */
    private int shardCoordX(int slot) {
        if (slot < 32) {
            return shardCoord[slot << 1];
        }
        return 0;
    }

    /**
     * Reads the same y entry as shardY.
     */
    private int shardCoordY(int slot) {
        if (slot < 32) {
            return shardCoord[1 + (slot << 1)];
        }
        return 0;
    }

    /**
     * Writes a shard's x,y pair; writes to slots 32 and up are ignored.
     */
    private void setShardPos(int slot, int x, int y) {
        if (slot < 32) {
            int index = slot << 1;
            shardCoord[index] = x;
            shardCoord[index + 1] = y;
        }
    }

    /**
     * Writes a shard's velocity pair, in 1/256 pixel per frame.
     */
    private void setShardVelocity(int slot, int vx, int vy) {
        if (slot < 32) {
            int index = slot << 1;
            shardVelocity[index] = vx;
            shardVelocity[index + 1] = vy;
        }
    }

    /**
     * Moves a shard one frame by adding its velocity to its position.
     */
    private void moveShard(int slot) {
        if (slot < 32) {
            int index = slot << 1;
            shardCoord[index] += shardVelocity[index];
            index++;
            shardCoord[index] += shardVelocity[index];
        }
    }

    /**
     * Adds an acceleration to a shard's velocity.
     */
    private void accelerateShard(int slot, int ax, int ay) {
        if (slot < 32) {
            int index = slot << 1;
            shardVelocity[index] += ax;
            index++;
            shardVelocity[index] += ay;
        }
    }

    /**
     * Claims the first free shard slot. Returns false, dropping the shard, when all 32 slots are
     * busy.
     */
    private boolean spawnShard(int x, int y, int vx, int vy, int layer, int life) {
        for (int i = 0; i < 32; i++) {
            if (!shardActive[i]) {
                shardActive[i] = true;
                shardLife[i] = life;
                shardLayer[i] = layer;
                setShardPos(i, x, y);
                setShardVelocity(i, vx, vy);
                return true;
            }
        }
        return false;
    }

    /**
     * Claims the first free stone slot. Returns false, dropping the stone, when all 8 slots are
     * busy.
     */
    private boolean spawnStone(int x, int y, int vx, int vy, int layer, int cell, int life) {
        for (int i = 0; i < 8; i++) {
            if (!stoneActive[i]) {
                stoneLife[i] = life;
                stoneCell[i] = cell;
                stoneActive[i] = true;
                stoneLayer[i] = layer;
                setStonePos(i, x, y);
                setStoneVelocity(i, vx, vy);
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns a resting stone above a block at x = cellX + 74, with y 0 for the far row and 10 or
     * 20 pixels higher for the middle and near rows, its layer set to the block's row and a life
     * of 100 frames. For example, block 13 (row 2, column 1) starts at x 113, y -20.
     */
    private boolean dropStone(int cell) {
        int x = cellX[cell] + 6 + 68;
        int y = 0;
        int layer = 0;
        if (cell >= 6) {
            layer++;
            y -= 10;
        }
        if (cell >= 12) {
            layer++;
            y -= 10;
        }
        return spawnStone(x << 8, y << 8, 0, 0, layer, cell, 100);
    }

    /**
     * The ground is cellY plus the block's current offset plus 92 minus the row's item y offset;
     * block 0 at rest gives 88 pixels. Once the stone passes it, the stone snaps there, starts the
     * block's bob if the block is resting flat, frees its slot and bursts into four shards.
     */
    private void landStone(int slot) {
        if (stoneCell[slot] >= 0 && stoneCell[slot] < 18) {
            int offsetY;
            if (stoneCell[slot] < 6) {
                offsetY = row0ItemOffset[1];
            } else if (stoneCell[slot] >= 6 && stoneCell[slot] < 12) {
                offsetY = row1ItemOffset[1];
            } else {
                offsetY = row2ItemOffset[1];
            }
            int groundY = cellY[stoneCell[slot]] + cellAnimOffset[stoneCell[slot]] + BLOCK_Y_BASE - offsetY << 8;
            if (stoneY(slot) > groundY) {
                setStonePos(slot, stoneX(slot), groundY);
                if (cellState[stoneCell[slot]] == 0 && cellAnimOffset[stoneCell[slot]] == 0) {
                    cellState[stoneCell[slot]] = 3;
                    cellTimer[stoneCell[slot]] = 2;
                }
                stoneActive[slot] = false;
                // burst into four shards
                int speed = stoneCoordX(slot) >> 5;
                int y = stoneY(slot);
                // The shards' upward speed comes from the stone's x coordinate >> 5, while their
                // sideways speeds are fixed: 560 and 1110 to the right, -816 and -1408 to the
                // left. A stone at x 98 pixels (25088) gives 784.
                spawnShard(stoneX(slot) + 2048, y, 560, -speed, stoneLayer[slot], 100);
                spawnShard(stoneX(slot) + 2560, y, 1110, -(speed >> 1), stoneLayer[slot], 100);
                spawnShard(stoneX(slot) + 3072, y, -816, -speed, stoneLayer[slot], 100);
                spawnShard(stoneX(slot) + 2640, y, -1408, -(speed >> 1), stoneLayer[slot], 100);
                Sound.playDefaultEffect();
            }
        }
    }

    /**
     * Draws the stones and shards of one depth layer; drawPlay calls it once per row.
     */
    private void drawStones(Graphics graphics, int layer) {
        for (int i = 0; i < 8; i++) {
            if (stoneActive[i] && stoneLayer[i] == layer) {
                int x = (stoneX(i) >> 8) - scrollX;
                int y = stoneY(i) >> 8;
                if (stoneCell[i] >= 0 && stoneCell[i] < 18) {
                    int groundY = BLOCK_Y_BASE + cellY[stoneCell[i]] + cellAnimOffset[stoneCell[i]];
                    int distance = groundY - y;
                    // A shadow appears on the block surface when the stone is within 200 pixels
                    // above it, shifted left by 5, 3 or 1 pixels depending on the layer.
                    if (distance < 200 && distance >= 0) {
                        int shadowOffset;
                        if (stoneLayer[i] == 0) {
                            shadowOffset = -5;
                        } else if (stoneLayer[i] == 1) {
                            shadowOffset = -3;
                        } else {
                            shadowOffset = -1;
                        }
                        stoneShadow.setFrame(0);
                        stoneShadow.setPosition(x + shadowOffset, groundY + 2);
                        stoneShadow.drawIfOnScreen(graphics);
                    }
                }
                stoneSprite.setPosition(x, y);
                stoneSprite.drawIfOnScreen(graphics);
            }
        }
        for (int i = 0; i < 32; i++) {
            if (shardActive[i] && shardLayer[i] == layer) {
                shardSprite.setPosition((shardX(i) >> 8) - scrollX, shardY(i) >> 8);
                shardSprite.setFrame(0);
                shardSprite.drawIfOnScreen(graphics);
            }
        }
    }

    /**
     * When the timer runs out, drops a stone on a random block from 0 to 16 and reloads the delay
     * from base + nextInt() % range. It then moves every stone and shard under gravity; stones
     * land through landStone, and both kinds expire after their life or once y passes gameWidth +
     * 80 pixels.
     */
    private void updateStones() {
        if (stonesEnabled) {
            stoneTimer--;
            if (stoneTimer < 0) {
                stoneTimer = stoneDelayBase + HugoIceCave.random.nextInt() % stoneDelayRange;
                dropStone(Math.abs(HugoIceCave.random.nextInt() % 17));
            }
        }
        for (int i = 0; i < 8; i++) {
            if (stoneActive[i]) {
                accelerateStone(i, 0, gravity);
                moveStone(i);
                landStone(i);
                stoneLife[i]--;
                if (stoneLife[i] < 0 || stoneY(i) > HugoIceCave.gameWidth + 80 << 8) {
                    stoneActive[i] = false;
                }
            }
        }
        for (int i = 0; i < 32; i++) {
            if (shardActive[i]) {
                accelerateShard(i, 0, gravity);
                moveShard(i);
                shardDrift[i] += shardCoordY(i);
                shardLife[i]--;
                if (shardLife[i] < 0 || shardY(i) > HugoIceCave.gameWidth + 80 << 8) {
                    shardActive[i] = false;
                }
            }
        }
    }

    /** Returns true when a falling stone hits Hugo on the given cell. */
    private boolean checkStoneHit(int cell) {
        // The hit line sits 224/256 of the idle sprite's height above the stone's ground line, in
        // fixed point; a 40-pixel sprite gives 8960 units, which is 35 pixels.
        int hugoHeight = hugoIdle.getHeight() * 224;
        if (cell != -1) {
            for (int i = 0; i < 8; i++) {
                if (cell == stoneCell[i]) {
                    int offsetY;
                    if (stoneCell[i] < 6) {
                        offsetY = row0ItemOffset[1];
                    } else if (stoneCell[i] >= 6 && stoneCell[i] < 12) {
                        offsetY = row1ItemOffset[1];
                    } else {
                        offsetY = row2ItemOffset[1];
                    }
                    if (stoneActive[i]) {
                        // When a stone passes that line over the figure's block, it stops there,
                        // the block bobs from its first offset, shards burst with speed from x >>
                        // 4, and the true result makes updateHugo drop the figure.
                        int hitY = (cellY[stoneCell[i]] + cellAnimOffset[stoneCell[i]] + BLOCK_Y_BASE - offsetY << 8)
                                - hugoHeight;
                        if (stoneY(i) > hitY) {
                            setStonePos(i, stoneX(i), hitY);
                            if (cellState[stoneCell[i]] == 0 && cellAnimOffset[stoneCell[i]] == 0) {
                                cellState[stoneCell[i]] = 3;
                                cellTimer[stoneCell[i]] = 0;
                            }
                            stoneActive[i] = false;
                            int speed = stoneCoordX(i) >> 4;
                            int y = stoneY(i);
                            spawnShard(stoneX(i) + 2048, y, 560, -speed, stoneLayer[i], 100);
                            spawnShard(stoneX(i) + 2560, y, 1110, -(speed >> 1), stoneLayer[i], 100);
                            spawnShard(stoneX(i) + 3072, y, -816, -speed, stoneLayer[i], 100);
                            spawnShard(stoneX(i) + 2640, y, -1408, -(speed >> 1), stoneLayer[i], 100);
                            Sound.playDefaultEffect();
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Loads groups 5 and 3 and looks up the play sprites by name. drawPlay draws nothing until
     * group 3 reports as loaded.
     */
    private void loadPlaySprites() {
        SpriteLoader.loadGroup(5);
        SpriteLoader.loadGroup(3);
        backLayer1 = SpriteLoader.findSprite("back1.kspr");
        backLayer2 = SpriteLoader.findSprite("back2.kspr");
        backLayer3 = SpriteLoader.findSprite("back3.kspr");
        rollSprite = SpriteLoader.findSprite("roll.kspr");
        vaseImg = SpriteLoader.findSprite("vase.kspr");
        sackImg = SpriteLoader.findSprite("sack_0.kspr");
        poleRow0 = SpriteLoader.findSprite("pole3_0.kspr");
        poleRow1 = SpriteLoader.findSprite("pole2_0.kspr");
        poleRow2 = SpriteLoader.findSprite("pole1_0.kspr");
        lifeIcon = SpriteLoader.findSprite("score_0.kspr");
        hugoIdle = SpriteLoader.findSprite("hugo_idle.kspr");
        hugoJumpBack = SpriteLoader.findSprite("hugo_jump_backward.kspr");
        hugoJumpForward = SpriteLoader.findSprite("hugo_jump_forward.kspr");
        hugoJumpLeft = SpriteLoader.findSprite("hugo_jump_left.kspr");
        hugoJumpRight = SpriteLoader.findSprite("hugo_jump_right.kspr");
        stoneSprite = SpriteLoader.findSprite("stone_0.kspr");
        shardSprite = SpriteLoader.findSprite("stone_1.kspr");
        stoneShadow = SpriteLoader.findSprite("stone_shadow.kspr");
        exclamationSprite = SpriteLoader.findSprite("exclamation.kspr");
    }

    /**
     * Loads group 4 and looks up the gate sprites; drawGate draws nothing until the group reports
     * as loaded.
     */
    private void loadGateSprites() {
        SpriteLoader.loadGroup(4);
        guessSprite = SpriteLoader.findSprite("guess_0.kspr");
        gateSprite = SpriteLoader.findSprite("gate_0.kspr");
    }

    /**
     * Clears every play sprite reference before unloading groups 3 and 5.
     */
    private void freePlaySprites() {
        backLayer1 = null;
        backLayer2 = null;
        backLayer3 = null;
        rollSprite = null;
        vaseImg = null;
        sackImg = null;
        poleRow0 = null;
        poleRow1 = null;
        poleRow2 = null;
        lifeIcon = null;
        hugoIdle = null;
        hugoJumpBack = null;
        hugoJumpForward = null;
        hugoJumpLeft = null;
        hugoJumpRight = null;
        stoneSprite = null;
        shardSprite = null;
        stoneShadow = null;
        exclamationSprite = null;
        SpriteLoader.unloadGroup(3);
        SpriteLoader.unloadGroup(5);
    }

    /**
     * Clears the gate sprite references before unloading group 4.
     */
    private void freeGateSprites() {
        guessSprite = null;
        gateSprite = null;
        SpriteLoader.unloadGroup(4);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Enters pause once. It closes the gate panel and moves Camera to the screen centre for the
     * menu; update then reads menu keys once Camera reports arrival.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            if (state == STATE_GATE) {
                panelTarget = 0;
            }
            Camera.moveTo(HugoIceCave.gameWidth >> 1, HugoIceCave.screenHeight >> 1, 80, 42, 1, true);
        }
    }

    /**
     * Sets constants, layout tables and per-level tables. The game arrays stay null until start
     * allocates them.
     */
    public LevelScreen() {
        gravity = 154;
        DIR_UP = 1;
        DIR_DOWN = 2;
        // The direction constants are powers of two, so they can be combined as bit flags.
        DIR_LEFT = 4;
        DIR_RIGHT = 8;
        // Row height of the pause menu and spacing of its labels.
        lineHeight = HugoIceCave.hudHeight;
        pauseMenuType = 1;
        hudY = lineHeight;
        FADE_STEP = 20;
        STATE_PLAY = 0;
        STATE_GATE = 1;
        STATE_BLANK = 2;
        STATE_IDLE = 3;
        RESULT_INVALID = -1;
        RESULT_NONE = 0;
        RESULT_EXIT = 1;
        RESULT_RUNNING = 2;
        textFramePos = new int[]{-5, 12};
        infoTextPos = new int[]{0, 8};
        STEP_COUNT = 5;
        STEP_SIZE = 13;
        overlayTicks = 10;
        OP_NONE = 0;
        OP_JUMP_BACK = 1;
        OP_JUMP_FWD = 2;
        OP_JUMP_LEFT = 3;
        OP_JUMP_RIGHT = 4;
        OP_BURNED_TO_ASH = 5;
        OP_JUMP_EXIT = 6;
        nextGrabPos = new int[]{0, 0};
        hugoPos = new int[]{0, 0};
        targetGrabPos = new int[]{0, 0};
        landPos = new int[]{0, 0};
        // Frame counts for left/right jumps and up/down jumps respectively.
        FRAME_BACK_COUNT = 10;
        FRAME_RIGHT_COUNT = 8;
        drawXOffset = null;
        TILES_PER_ROW = 9;
        STONES_PER_BLOCK = 6;
        // 64 marks the exit, 65 a blocked tile, 0-17 the ice blocks
        TILE_MAP = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 64, -1, -1, -1, 0, 1, 2,
                3, 4, 5, -1, -1, -1, 6, 7, 8, 9, 10, 11, -1, -1, 65, 12, 13, 14, 15, 16, 17, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1};
        idleOffset = new int[]{20, 45};
        jumpBackOffset = new int[]{24, 55};
        jumpForwardOffset = new int[]{15, 52};
        jumpLeftOffset = new int[]{32, 49};
        jumpRightOffset = new int[]{32, 49};
        CELL_BLANK = 0;
        CELL_FREE = 1;
        CELL_HIDDEN = 2;
        CELL_STONE = 3;
        BLOCK_STEP_X = new int[]{31, 35, 39};
        BLOCK_START_X = new int[]{24, 12, 0};
        STONE_ROW_PITCH = 9;
        BLOCK_X_BASE = 68;
        BLOCK_Y_BASE = 92;
        SINK_STEP = 4;
        MAX_SINK = 37;
        cellAnimOffset = null;
        cellX = null;
        cellY = null;
        cellState = null;
        cellTimer = null;
        STONE_CELL_TICKS = 20;
        crackInterval = 30;
        bobOffsets = new int[]{0, 1, 2, 1, 0};
        row0ItemOffset = new int[]{9, 4};
        row1ItemOffset = new int[]{11, 4};
        row2ItemOffset = new int[]{13, 5};
        EXIT_POS = new int[]{268, 74};
        START_POS = new int[]{43, 122};
        GATE_INPUT = 0;
        GATE_SHAKE = 1;
        GATE_OPEN = 2;
        SHAKE_TICKS = 20;
        OPEN_TICKS = 40;
        GATE_POS = new int[]{65, 20};
        // Eight slots each, the largest LEVEL_REQUIRED.
        guessSequence = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        guessUsed = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        cellItem = null;
        cellItemTimer = null;
        itemSpawnBase = 40;
        itemSpawnRange = 20;
        itemLifeBase = 120;
        itemLifeRange = 40;
        VASE_OFFSET = new int[]{10, 14};
        SACK_OFFSET = new int[]{10, 14};
        ITEM_TYPES = 8;
        collectedItems = null;
        itemStatus = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        rollPos = new int[]{0, 0};
        ROLL_OFFSET = new int[]{18, 83};
        ROLL_ITEM_OFFSET = new int[]{10, 17};
        MAX_STONES = 8;
        MAX_SHARDS = 32;
        backLayer1 = null;
        backLayer2 = null;
        backLayer3 = null;
        poleRow0 = null;
        poleRow1 = null;
        poleRow2 = null;
        frameSprite = null;
        rollSprite = null;
        vaseImg = null;
        sackImg = null;
        lifeIcon = null;
        hugoIdle = null;
        hugoJumpBack = null;
        hugoJumpForward = null;
        hugoJumpLeft = null;
        hugoJumpRight = null;
        guessSprite = null;
        gateSprite = null;
        spareSprite = null;
        stoneSprite = null;
        shardSprite = null;
        stoneShadow = null;
        cursorImg = null;
        exclamationSprite = null;
        // Cracking under the figure applies from level index 5 on, and stones fall on level index
        // 1 and from index 5 on.
        LEVEL_CRACK_UNDER = new boolean[]{false, false, false, false, false, true, true, true, true, true};
        LEVEL_SPAWN_BASE = new int[]{60, 60, 50, 50, 40, 60, 60, 50, 50, 40};
        LEVEL_SPAWN_RANGE = new int[]{20, 20, 25, 30, 20, 20, 20, 25, 30, 20};
        LEVEL_LIFE_BASE = new int[]{120, 120, 100, 90, 80, 120, 120, 100, 90, 80};
        LEVEL_LIFE_RANGE = new int[]{40, 30, 40, 30, 25, 40, 30, 40, 30, 25};
        // The required count grows from 3 to 8; the eight-slot collection and guess arrays match
        // the largest value.
        LEVEL_REQUIRED = new int[]{3, 3, 4, 4, 5, 5, 6, 6, 7, 8};
        LEVEL_STONES = new boolean[]{false, true, false, false, false, true, true, true, true, true};
        LEVEL_STONE_BASE = new int[]{40, 200, 200, 200, 200, 180, 160, 120, 80, 40};
        LEVEL_STONE_RANGE = new int[]{20, 100, 100, 100, 100, 100, 80, 60, 40, 20};
        MAX_MESSAGE_LINES = 3;
        messageLine1 = null;
        messageLine2 = null;
        messageLine3 = null;
        messageX = new int[]{0, 0, 0};
        messageLineY = new int[]{0, 0, 0};
    }
}
