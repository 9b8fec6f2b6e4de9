import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {
    public int frameCounter = 0;

    public boolean inIntro;
    public boolean transitioning;
    public boolean exitSelected;
    public boolean fadingOut;
    public int fadeLevel;
    public final int itemHeight;

    public int nextState;
    public static final int ITEM_INDENT = 27;
    public static final int LINE_HEIGHT;
    public static final int[] logoSlideTo;
    public static final int[] logoSlideFrom;
    public static final int[] titleSlideTo;
    public static final int[] titleSlideFrom;

    public final int[] logoPos;
    public final int[] titlePos;
    public boolean animating;
    public int logoProgress;
    public int logoTarget;
    public int titleProgress;
    public int titleTarget;
    public static final int MOVE_STEP = 5;
    public static final int SCROLL_STEP = 5;
    public Sprite backLayer1;
    public Sprite backLayer2;
    public Sprite backLayer3;
    public Sprite logoHugo;
    public Sprite logoIceCave;
    public Sprite checkIcon;
    public Sprite cursorIcon;

    public String genericBackText;
    public String labelSpare;
    public String mainPlayText;
    public String mainHighscoreText;
    public String mainInstructionsText;
    public String mainOptionsText;
    public String mainExitText;
    public String optionsVibrationText;
    public String optionsSoundsText;
    public String instructionsText;

    public int instructionsScroll;
    public int lineCount;
    public String[] lines;
    public int[] lineWidths;
    public int highscoreScroll;
    public int selectionSpare;
    public int savedSelection;

    public final int stateMain;
    public final int statePlay;
    public final int stateHighscore;
    public final int stateInstructions;
    public final int stateOptions;
    public final int stateNameEntry;
    public final int stateBack;

    public final int[] playRect;
    public final int[] highscoreRect;
    public final int[] nameEntryRect;
    public final int[] optionsRect;
    public final int[] instructionsRect;

    public final String[] highscoreKeys;
    public final int[] defaultScores;
    public final String[] defaultNames;
    public String[] highscoreNames;
    public int[] highscoreScores;

    public int charIndex;
    public final char[] alphabet;
    public int newScore;
    public int highlightRow;

    public final int NAME_LENGTH;
    public int nameLength;
    public char[] nameChars;
    public StringBuffer nameBuffer;
    public final int NAME_ROWS;
    public final int NAME_COLS;

    public final String[] optionKeys;
    public final int[] optionDefaults;
    public int[] optionValues;

    public Sprite xmasLogo;

    public boolean initialize(boolean madeHighscore) {
        frameCounter = 0;
        backLayer1 = SpriteLoader.findSprite("back1.kspr");
        backLayer2 = SpriteLoader.findSprite("back2.kspr");
        backLayer3 = SpriteLoader.findSprite("back3.kspr");
        logoHugo = SpriteLoader.findSprite("logo_hugo.kspr");
        logoIceCave = SpriteLoader.findSprite("logo_icecave.kspr");
        checkIcon = SpriteLoader.findSprite("check.kspr");
        cursorIcon = SpriteLoader.findSprite("cursor_1.kspr");
        xmasLogo = SpriteLoader.findSprite("xmaslogo.kspr");

        nextState = GameCanvas.INTRO;
        transitioning = true;
        fadingOut = false;
        fadeLevel = 255;
        animating = true;

        if (inIntro) {
            logoProgress = 48;
            logoTarget = 0;
            titleProgress = 48;
            titleTarget = 0;
        } else {
            logoProgress = 48;
            logoTarget = 48;
            titleProgress = 48;
            titleTarget = 48;
        }

        logoPos[0] = logoPos[1] = -80;
        titlePos[0] = titlePos[1] = -80;

        Camera.resetScene(inIntro);
        Camera.setRowHeight(LINE_HEIGHT);
        Camera.setBubbleOffset(6, 7);
        Camera.setHintSprite(SpriteLoader.findSprite("cursor_1.kspr"));
        Camera.setShaking(true);
        Camera.setScrollTarget(0);

        if (!madeHighscore) {
            setScreen(1);
        } else {
            setScreen(5);
        }

        mainPlayText = Language.lookup("MenuMainPlay");
        mainHighscoreText = Language.lookup("MenuMainHighscore");
        mainInstructionsText = Language.lookup("MenuMainInstructions");
        mainOptionsText = Language.lookup("MenuMainOptions");
        mainExitText = Language.lookup("MenuMainExit");
        optionsVibrationText = Language.lookup("MenuOptionsVibration");
        optionsSoundsText = Language.lookup("MenuOptionsSounds");
        instructionsText = Language.lookup("MenuInstructionsText");
        genericBackText = Language.lookup("GenericBack");

        Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineCount = countLines(instructionsText, textFont, instructionsRect[2] - 6);
        lines = new String[lineCount];
        lineWidths = new int[lineCount];
        wrapText(instructionsText, lines, lineWidths, textFont, instructionsRect[2] - 6);

        savedSelection = 0;
        loadHighscores();
        loadOptions();
        GameCanvas.setFrameDelay(50);
        return true;
    }

    public void release() {
    }

    public int update(boolean[] currentKeys, boolean[] previousKeys) {
        if (!transitioning) {
            if (inIntro) {
                handleIntro(currentKeys, previousKeys);
                if (!Camera.isBubbleShowing() && logoProgress == 48 && titleProgress == 48) {
                    Camera.releaseSprites();
                    logoHugo = null;
                    logoIceCave = null;
                    xmasLogo = null;
                    SpriteLoader.unloadGroup(2);
                    inIntro = false;
                    setScreen(1);
                }
            } else if (Camera.isArrived()) {
                switch (Camera.getScreen()) {
                    case 1:
                        handleMainMenu(currentKeys, previousKeys);
                        break;
                    case 2:
                        handleInstructions(currentKeys, previousKeys);
                        break;
                    case 3:
                        handleHighscore(currentKeys, previousKeys);
                        break;
                    case 4:
                        handleOptions(currentKeys, previousKeys);
                        break;
                    case 5:
                        handleNameEntry(currentKeys, previousKeys);
                        break;
                }
            }
        } else if (fadingOut) {
            if (fadeLevel == 256) {
                transitioning = false;
                if (nextState == GameCanvas.GAME) {
                    for (int i = 0; i < lines.length; i++) {
                        lines[i] = null;
                    }
                    lines = null;
                    lineWidths = null;
                }
                return nextState;
            }
            fadeLevel += 16;
            if (fadeLevel > 256) {
                fadeLevel = 256;
            }
        } else {
            fadeLevel -= 16;
            if (fadeLevel < 0) {
                fadeLevel = 0;
                transitioning = false;
            }
        }

        if (animating) {
            int logoEase = logoProgress * logoProgress / 9;
            int titleEase = titleProgress * titleProgress / 9;

            logoPos[0] = logoSlideFrom[0] + ((logoSlideTo[0] - logoSlideFrom[0]) * logoEase >> 8);
            logoPos[1] = logoSlideFrom[1] + ((logoSlideTo[1] - logoSlideFrom[1]) * logoEase >> 8);
            titlePos[0] = titleSlideFrom[0] + ((titleSlideTo[0] - titleSlideFrom[0]) * titleEase >> 8);
            titlePos[1] = titleSlideFrom[1] + ((titleSlideTo[1] - titleSlideFrom[1]) * titleEase >> 8);

            if (logoProgress != logoTarget) {
                if (logoProgress > logoTarget) {
                    logoProgress -= 5;
                    if (logoProgress < 0) {
                        logoProgress = 0;
                    }
                } else {
                    logoProgress += 5;
                    if (logoProgress > logoTarget) {
                        logoProgress = logoTarget;
                    }
                }
            }

            if (titleProgress != titleTarget) {
                if (titleProgress > titleTarget) {
                    titleProgress -= 5;
                    if (titleProgress < 0) {
                        titleProgress = 0;
                    }
                } else {
                    titleProgress += 5;
                    if (titleProgress > titleTarget) {
                        titleProgress = titleTarget;
                    }
                }
            }
        }

        Camera.update();
        return GameCanvas.INTRO;
    }

    public void handleMainMenu(boolean[] currentKeys, boolean[] previousKeys) {
        if ((currentKeys[GameCanvas.ACTION_FIRE] && !previousKeys[GameCanvas.ACTION_FIRE]
                || currentKeys[GameCanvas.ACTION_SOFT_LEFT] && !previousKeys[GameCanvas.ACTION_SOFT_LEFT])
                && !Camera.isScrolling()) {
            switch (Camera.getScrollRow()) {
                case 0:
                    fadingOut = true;
                    exitSelected = false;
                    transitioning = true;
                    nextState = GameCanvas.GAME;
                    savedSelection = Camera.getScrollRow();
                    Camera.moveBack();
                    break;
                case 1:
                    setScreen(3);
                    loadHighscores();
                    break;
                case 2:
                    setScreen(2);
                    break;
                case 3:
                    setScreen(4);
                    break;
                case 4:
                    fadingOut = true;
                    exitSelected = true;
                    transitioning = true;
                    nextState = GameCanvas.STOP;
                    Camera.moveBack();
                    break;
            }
        }

        if (currentKeys[GameCanvas.ACTION_UP] && !previousKeys[GameCanvas.ACTION_UP] && !Camera.isScrolling()) {
            Camera.scrollUp();
        }
        if (currentKeys[GameCanvas.ACTION_DOWN] && !previousKeys[GameCanvas.ACTION_DOWN] && !Camera.isScrolling()) {
            Camera.scrollDown();
        }
    }

    public void handleOptions(boolean[] currentKeys, boolean[] previousKeys) {
        if ((currentKeys[GameCanvas.ACTION_FIRE] && !previousKeys[GameCanvas.ACTION_FIRE]
                || currentKeys[GameCanvas.ACTION_SOFT_LEFT] && !previousKeys[GameCanvas.ACTION_SOFT_LEFT])
                && !Camera.isScrolling()) {
            switch (Camera.getScrollRow()) {
                case 0:
                    if (optionValues[0] == 0) {
                        optionValues[0] = 1;
                        Sound.effectsEnabled = true;
                        Sound.playTone(1, 100);
                        SaveStore.putInt(optionKeys[0], 1);
                    } else {
                        Sound.effectsEnabled = false;
                        optionValues[0] = 0;
                        SaveStore.putInt(optionKeys[0], 0);
                    }
                    break;
                case 1:
                    SaveStore.saveAll();
                    setScreen(1);
                    break;
            }
        }

        if (currentKeys[GameCanvas.ACTION_SOFT_RIGHT] && !previousKeys[GameCanvas.ACTION_SOFT_RIGHT]) {
            SaveStore.saveAll();
            loadOptions();
            setScreen(1);
        }

        if (currentKeys[GameCanvas.ACTION_UP] && !previousKeys[GameCanvas.ACTION_UP] && !Camera.isScrolling()) {
            Camera.scrollUp();
        }
        if (currentKeys[GameCanvas.ACTION_DOWN] && !previousKeys[GameCanvas.ACTION_DOWN] && !Camera.isScrolling()) {
            Camera.scrollDown();
        }
    }

    public void handleInstructions(boolean[] currentKeys, boolean[] previousKeys) {
        if (currentKeys[GameCanvas.ACTION_FIRE] && !previousKeys[GameCanvas.ACTION_FIRE]
                || currentKeys[GameCanvas.ACTION_SOFT_RIGHT] && !previousKeys[GameCanvas.ACTION_SOFT_RIGHT]
                || currentKeys[GameCanvas.ACTION_SOFT_LEFT] && !previousKeys[GameCanvas.ACTION_SOFT_LEFT]) {
            setScreen(1);
        }

        if (currentKeys[GameCanvas.ACTION_DOWN]) {
            int maxScroll = lineCount * HugoIceCave.hudHeight - (instructionsRect[3] - 2 * HugoIceCave.hudHeight);
            if (maxScroll > 0) {
                instructionsScroll += 5;
                if (instructionsScroll > maxScroll) {
                    instructionsScroll = maxScroll;
                }
            }
        }

        if (currentKeys[GameCanvas.ACTION_UP]) {
            instructionsScroll -= 5;
            if (instructionsScroll < 0) {
                instructionsScroll = 0;
            }
        }
    }

    public void handleHighscore(boolean[] currentKeys, boolean[] previousKeys) {
        if (currentKeys[GameCanvas.ACTION_FIRE] && !previousKeys[GameCanvas.ACTION_FIRE]
                || currentKeys[GameCanvas.ACTION_SOFT_RIGHT] && !previousKeys[GameCanvas.ACTION_SOFT_RIGHT]
                || currentKeys[GameCanvas.ACTION_SOFT_LEFT] && !previousKeys[GameCanvas.ACTION_SOFT_LEFT]) {
            highlightRow = 0;
            setScreen(1);
        }

        if (highlightRow == 0) {
            if (currentKeys[GameCanvas.ACTION_DOWN]) {
                highscoreScroll += 5;
                if (highscoreScroll > HugoIceCave.hudHeight << 3) {
                    highscoreScroll = HugoIceCave.hudHeight << 3;
                }
            }
            if (currentKeys[GameCanvas.ACTION_UP]) {
                highscoreScroll -= 5;
                if (highscoreScroll < 0) {
                    highscoreScroll = 0;
                }
            }
        } else {
            int targetScroll = (highlightRow - 1) * (HugoIceCave.hudHeight << 1);
            if (highscoreScroll < targetScroll) {
                highscoreScroll += 5;
            } else {
                highscoreScroll = targetScroll;
            }
        }
    }

    public void handleNameEntry(boolean[] currentKeys, boolean[] previousKeys) {
        if (!Camera.isScrolling() && (currentKeys[GameCanvas.ACTION_FIRE] && !previousKeys[GameCanvas.ACTION_FIRE]
                || currentKeys[GameCanvas.ACTION_SOFT_LEFT] && !previousKeys[GameCanvas.ACTION_SOFT_LEFT])) {
            if (charIndex == alphabet.length + 1) {
                String partialName = nameBuffer.toString();
                String nameToUse;
                if (nameLength != 0) {
                    nameToUse = partialName.substring(0, nameLength);
                } else {
                    nameToUse = " ";
                }
                addHighscore(newScore, nameToUse);
                setScreen(3);
            } else if (charIndex == alphabet.length) {
                nameLength--;
                if (nameLength < 0) {
                    nameLength = 0;
                }
                nameBuffer.setCharAt(nameLength, '\u0000');
            } else {
                if (nameLength >= NAME_LENGTH) {
                    nameLength = NAME_LENGTH - 1;
                }
                nameChars[nameLength] = alphabet[charIndex];
                nameBuffer.setCharAt(nameLength, alphabet[charIndex]);
                nameLength++;
            }
        }

        if (currentKeys[GameCanvas.ACTION_RIGHT] && !previousKeys[GameCanvas.ACTION_RIGHT]) {
            charIndex++;
            if (charIndex > alphabet.length + 1) {
                charIndex = 0;
            }
        }

        if (currentKeys[GameCanvas.ACTION_LEFT] && !previousKeys[GameCanvas.ACTION_LEFT]) {
            charIndex--;
            if (charIndex < 0) {
                charIndex = alphabet.length + 1;
            }
        }
    }

    public void handleIntro(boolean[] currentKeys, boolean[] previousKeys) {
        if (currentKeys[GameCanvas.ACTION_FIRE] || currentKeys[GameCanvas.ACTION_SOFT_LEFT]) {
            Camera.hideBubble();
            logoTarget = 48;
            titleTarget = 48;
        }
    }

    public void setScreen(int screen) {
        if (Camera.getScreen() != screen) {
            if (Camera.getScreen() == 1) {
                savedSelection = Camera.getScrollRow();
            }

            switch (screen) {
                case 1:
                    if (inIntro) {
                        Camera.showBubble(0, "", 2, 10, 2, 10);
                    } else {
                            Camera.moveTo(playRect[0], playRect[1], playRect[2], playRect[3], screen, true);
                            Camera.setMaxRow(playRect[4]);
                            Camera.setScrollTarget(savedSelection);
                    }
                    break;
                case 2:
                    instructionsScroll = 0;
                    Camera.moveTo(instructionsRect[0], instructionsRect[1], instructionsRect[2], instructionsRect[3], screen, false);
                    break;
                case 3:
                    highscoreScroll = 0;
                    Camera.moveTo(highscoreRect[0], highscoreRect[1], highscoreRect[2], highscoreRect[3], screen, false);
                    break;
                case 4:
                    loadOptions();
                    Camera.moveTo(optionsRect[0], optionsRect[1], optionsRect[2], optionsRect[3], screen, true);
                    Camera.setMaxRow(optionsRect[4]);
                    Camera.setScrollTarget(0);
                    break;
                case 5:
                    Camera.moveTo(nameEntryRect[0], nameEntryRect[1], nameEntryRect[2], nameEntryRect[3], screen, false);
                    charIndex = 0;
                    nameLength = 0;
                    for (int i = 0; i < NAME_LENGTH; i++) {
                        nameChars[i] = '.';
                        nameBuffer.setCharAt(i, '\u0000');
                    }
                    break;
            }
        }
    }

    public void paint(Graphics graphics) {
        frameCounter++;
        graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, HugoIceCave.gameWidth, HugoIceCave.topOffset);
        graphics.fillRect(0, HugoIceCave.clipHeight + HugoIceCave.topOffset, HugoIceCave.gameWidth,
                HugoIceCave.screenHeight - (HugoIceCave.clipHeight + HugoIceCave.topOffset));
        HugoIceCave.setClipArea(graphics);

        int backScroll = (frameCounter & 0xff) >> 1;
        if (backScroll > 64) {
            backScroll = 64 - (backScroll - 64);
        }

        backLayer1.setPosition(-backScroll, backLayer2.getHeight() + backLayer3.getHeight());
        backLayer1.drawWithOffset(graphics);
        backLayer2.setPosition(-backScroll, backLayer3.getHeight());
        backLayer2.drawWithOffset(graphics);
        backLayer3.setPosition(-backScroll, 0);
        backLayer3.drawWithOffset(graphics);
        graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);

        if (transitioning) {
            if (exitSelected) {
                graphics.setColor(0xFFFFFF);
            } else {
                graphics.setColor(0x23303E);
            }
            int fadeHeight = HugoIceCave.screenHeight * fadeLevel >> 8;
            graphics.fillRect(0, HugoIceCave.screenHeight - fadeHeight, HugoIceCave.gameWidth, fadeHeight);
        }

        paintCurrentScreen(graphics);
        if (logoHugo != null && logoIceCave != null) {
            logoIceCave.setPosition(titlePos[0], titlePos[1]);
            logoIceCave.drawAt(graphics);
            logoHugo.setPosition(logoPos[0], logoPos[1]);
            logoHugo.drawAt(graphics);
            xmasLogo.setPosition(logoPos[0] + logoHugo.getWidth() + 5, logoPos[1] - 2);
            xmasLogo.drawAt(graphics);
        }
    }

    public void paintCurrentScreen(Graphics graphics) {
        if (Camera.clipToFocus(graphics)) {
            switch (Camera.getScreen()) {
                case 1:
                    paintMainMenu(graphics);
                    break;
                case 2:
                    paintInstructions(graphics);
                    break;
                case 3:
                    paintHighscore(graphics);
                    break;
                case 4:
                    paintOptions(graphics);
                    break;
                case 5:
                    paintNameEntry(graphics);
                    break;
            }
            Camera.drawHint(graphics);
        }
        Camera.drawIntro(graphics);
    }

    public void paintMainMenu(Graphics graphics) {
        int focusX = Camera.getFocusX();
        int focusY = Camera.getFocusY();

        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(255, 255, 255);
        graphics.drawString(mainPlayText, focusX + ITEM_INDENT, focusY + 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(mainHighscoreText, focusX + ITEM_INDENT, focusY + 2 + LINE_HEIGHT * 1,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawString(mainInstructionsText, focusX + ITEM_INDENT, focusY + 2 + LINE_HEIGHT * 2,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawString(mainOptionsText, focusX + ITEM_INDENT, focusY + 2 + LINE_HEIGHT * 3,
                Graphics.TOP | Graphics.LEFT);
        graphics.drawString(mainExitText, focusX + ITEM_INDENT, focusY + 2 + LINE_HEIGHT * 4,
                Graphics.TOP | Graphics.LEFT);
    }

    public void paintInstructions(Graphics graphics) {
        int focusY = Camera.getFocusY();

        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(titleFont);
        int titleWidth = titleFont.stringWidth(mainInstructionsText);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(mainInstructionsText, HugoIceCave.gameWidth - titleWidth >> 1, focusY + 6,
                Graphics.TOP | Graphics.LEFT);

        int[] clipBounds = {0, 0, 0, 0};
        Camera.getFocusRect(clipBounds);

        if (clipBounds[1] < focusY + (HugoIceCave.hudHeight << 1)) {
            clipBounds[3] -= focusY + (HugoIceCave.hudHeight << 1) - clipBounds[1];
            clipBounds[1] = focusY + (HugoIceCave.hudHeight << 1);
        }

        graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        int yPos = focusY + 2 * HugoIceCave.hudHeight - instructionsScroll % HugoIceCave.hudHeight;
        int startLine = instructionsScroll / HugoIceCave.hudHeight;
        int endLine = startLine + (instructionsRect[3] - 2 * HugoIceCave.hudHeight) / HugoIceCave.hudHeight + 2;

        if (endLine > lineCount) {
            endLine = lineCount;
        }

        for (int i = startLine; i < endLine; i++) {
            if (lines[i] != null) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString(lines[i], HugoIceCave.gameWidth - lineWidths[i] >> 1, yPos,
                        Graphics.TOP | Graphics.LEFT);
            }
            yPos += HugoIceCave.hudHeight;
        }

        graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
        if (Camera.isArrived()) {
            int maxScroll = lineCount * HugoIceCave.hudHeight - (instructionsRect[3] - 2 * HugoIceCave.hudHeight);
            if (instructionsScroll != maxScroll) {
                cursorIcon.setFrame(1);
                cursorIcon.setPosition(HugoIceCave.gameWidth + instructionsRect[2] - 2 * cursorIcon.getWidth() >> 1,
                        focusY + instructionsRect[3] - (cursorIcon.getHeight() >> 1) + ((frameCounter & 4) >> 2));
                cursorIcon.drawAt(graphics);
            }
            if (instructionsScroll != 0) {
                cursorIcon.setFrame(3);
                cursorIcon.setPosition((HugoIceCave.gameWidth + instructionsRect[2] - 4 * cursorIcon.getWidth() >> 1) + 2,
                        focusY + instructionsRect[3] - (cursorIcon.getHeight() >> 1) - ((frameCounter & 4) >> 2));
                cursorIcon.drawAt(graphics);
            }
        }
    }

    public void paintHighscore(Graphics graphics) {
        int focusX = Camera.getFocusX();
        int focusY = Camera.getFocusY();

        Font titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(titleFont);
        int titleWidth = titleFont.stringWidth(mainHighscoreText);
        int halfItem = HugoIceCave.hudHeight;

        graphics.setColor(0xFFFFFF);
        graphics.drawString(mainHighscoreText, HugoIceCave.gameWidth - titleWidth >> 1, 6 + focusY,
                Graphics.TOP | Graphics.LEFT);

        int[] clipBounds = {0, 0, 0, 0};
        Camera.getFocusRect(clipBounds);

        if (clipBounds[1] < focusY + (HugoIceCave.hudHeight << 1)) {
            clipBounds[3] -= focusY + (HugoIceCave.hudHeight << 1) - clipBounds[1];
            clipBounds[1] = focusY + (HugoIceCave.hudHeight << 1);
        }

        graphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
        Font scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int maxScoreWidth = 0;

        for (int i = 0; i < highscoreKeys.length; i++) {
            int scoreWidth = scoreFont.stringWidth("" + highscoreScores[i]);
            if (scoreWidth > maxScoreWidth) {
                maxScoreWidth = scoreWidth;
            }
        }

        graphics.setFont(scoreFont);
        graphics.setColor(0, 0, 0);
        graphics.setColor(0xFFFFFF);

        for (int i = 0; i < highscoreKeys.length; i++) {
            if (highlightRow != 0) {
                if (highlightRow == i + 1) {
                    int highlight = (frameCounter << 5) % 256;
                    if (highlight > 128) {
                        highlight = 256 - highlight;
                    }
                    int colorValue = 0xA0A0 | highlight + 127 << 16;
                    graphics.setColor(colorValue);
                } else if (i == highlightRow) {
                    graphics.setColor(0xFFFFFF);
                }
            }

            int itemY = focusY + 3 * halfItem - 10 + i * (halfItem * 2) - highscoreScroll;

            if (itemY + 11 > clipBounds[1] && itemY < clipBounds[1] + clipBounds[3]) {
                graphics.drawString(highscoreNames[i], focusX + 1, itemY, Graphics.TOP | Graphics.LEFT);
            }

            if (itemY + halfItem + 11 > clipBounds[1] && itemY + halfItem < clipBounds[1] + clipBounds[3]) {
                graphics.drawString("" + highscoreScores[i], focusX + highscoreRect[2] - (maxScoreWidth + 1),
                        itemY + halfItem, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setClip(0, 0, HugoIceCave.gameWidth, HugoIceCave.screenHeight);
        if (Camera.isArrived() && highlightRow == 0) {
            if (highscoreScroll != HugoIceCave.hudHeight << 3) {
                cursorIcon.setFrame(1);
                cursorIcon.setPosition(HugoIceCave.gameWidth + highscoreRect[2] - 2 * cursorIcon.getWidth() >> 1,
                        focusY + highscoreRect[3] - (cursorIcon.getHeight() >> 1) + ((frameCounter & 4) >> 2));
                cursorIcon.drawAt(graphics);
            }
            if (highscoreScroll != 0) {
                cursorIcon.setFrame(3);
                cursorIcon.setPosition((HugoIceCave.gameWidth + highscoreRect[2] - 4 * cursorIcon.getWidth() >> 1) + 2,
                        focusY + highscoreRect[3] - (cursorIcon.getHeight() >> 1) - ((frameCounter & 4) >> 2));
                cursorIcon.drawAt(graphics);
            }
        }
    }

    public void paintNameEntry(Graphics graphics) {
        int focusX = Camera.getFocusX();
        int focusY = Camera.getFocusY();
        int charSpacing = 10;
        int startX = (HugoIceCave.gameWidth >> 1) - (4 * charSpacing) - 2;
        int startY = focusY + 1;

        graphics.setColor(0xFFFFFF);
        for (int i = charIndex - 4; i < charIndex + 4; i++) {
            char charToDraw;
            int checkIndex = i;

            if (checkIndex < 0) {
                checkIndex += alphabet.length + 2;
            }
            if (checkIndex > alphabet.length + 1) {
                checkIndex -= alphabet.length + 2;
            }

            if (checkIndex < alphabet.length) {
                charToDraw = alphabet[checkIndex];
                graphics.drawChar(charToDraw, startX, startY, 0);
            } else {
                checkIcon.setFrame(checkIndex - alphabet.length);
                checkIcon.setPosition(startX, startY + 4);
                checkIcon.drawAt(graphics);
            }

            startX += charSpacing;
        }

        int centerX = HugoIceCave.gameWidth >> 1;
        int centerY = focusY + (nameEntryRect[3] >> 1);
        int selectionSize = 8 + Camera.SHAKE_OFFSETS[frameCounter % Camera.SHAKE_OFFSETS.length];
        int halfSize = selectionSize >> 1;

        graphics.setColor(0x66C85F);
        graphics.drawRect(centerX - halfSize, centerY - halfSize, selectionSize, selectionSize);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(centerX - halfSize - 1, centerY - halfSize - 1, selectionSize + 2, selectionSize + 2);

        Font nameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(nameFont);
        int progress = Camera.getProgress() * 48 >> 8;

        if (Camera.getMode() == Camera.MODE_ARRIVED || Camera.getMode() == Camera.MODE_MOVING_OUT) {
            progress = 48 - progress;
        }

        progress = progress * progress / 9;
        int messageY = focusY + (nameEntryRect[3] + 10) + (40 * progress >> 8);

        String enteredName = nameBuffer.toString().substring(0, nameLength);

        String quotedName = '"' + enteredName + '"';
        int nameWidth = nameFont.stringWidth(quotedName);

        HugoIceCave.setClipArea(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(quotedName, HugoIceCave.gameWidth - nameWidth >> 1, messageY, Graphics.TOP | Graphics.LEFT);

        int arrowY = focusY + (nameEntryRect[3] - cursorIcon.height >> 1);
        int leftArrowX = focusX - cursorIcon.width;
        int rightArrowX = focusX + nameEntryRect[2];

        cursorIcon.setFrame(2);
        cursorIcon.setPosition(leftArrowX - ((frameCounter & 4) >> 2), arrowY);
        cursorIcon.drawAt(graphics);

        cursorIcon.setFrame(0);
        cursorIcon.setPosition(rightArrowX + ((frameCounter & 4) >> 2), arrowY);
        cursorIcon.drawAt(graphics);
    }

    public void paintOptions(Graphics graphics) {
        int focusX = Camera.getFocusX();
        int focusY = Camera.getFocusY();

        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(255, 255, 255);
        graphics.drawString(optionsVibrationText, focusX + ITEM_INDENT, focusY + 2, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(genericBackText, focusX + ITEM_INDENT, focusY + 2 + LINE_HEIGHT * 1,
                Graphics.TOP | Graphics.LEFT);

        checkIcon.setFrame(optionValues[0]);
        checkIcon.setPosition(focusX + optionsRect[2] - 10, focusY + 4);
        checkIcon.drawAt(graphics);
    }

    public void saveDefaultHighscores() {
        for (int i = 0; i < highscoreKeys.length; i++) {
            SaveStore.putString(highscoreKeys[i], defaultNames[i]);
            SaveStore.putInt(highscoreKeys[i] + "i", defaultScores[i]);
        }
    }

    public void loadHighscores() {
        for (int i = 0; i < highscoreKeys.length; i++) {
            highscoreNames[i] = SaveStore.getString(highscoreKeys[i]);
            highscoreScores[i] = SaveStore.getChecksummedInt(highscoreKeys[i] + "i");
        }
    }

    public int findHighscoreRank(int score) {
        newScore = score;
        for (int i = 0; i < highscoreScores.length; i++) {
            if (score > highscoreScores[i]) {
                highlightRow = i + 1;
                return i + 1;
            }
        }
        return 0;
    }

    public boolean addHighscore(int score, String name) {
        int insertIndex = findHighscoreRank(score);
        if (insertIndex > 0) {
            insertIndex--;
            for (int i = highscoreScores.length - 2; i >= insertIndex; i--) {
                highscoreScores[i + 1] = highscoreScores[i];
                highscoreNames[i + 1] = highscoreNames[i];
            }
            highscoreScores[insertIndex] = score;
            highscoreNames[insertIndex] = name;
            for (int i = 0; i < highscoreKeys.length; i++) {
                SaveStore.putString(highscoreKeys[i], highscoreNames[i]);
                SaveStore.putInt(highscoreKeys[i] + "i", highscoreScores[i]);
            }
            SaveStore.saveAll();
            return true;
        }
        return false;
    }

    public void saveOptions() {
        for (int i = 0; i < optionKeys.length; i++) {
            SaveStore.putInt(optionKeys[i], optionDefaults[i]);
        }
    }

    public void loadOptions() {
        for (int i = 0; i < optionValues.length; i++) {
            optionValues[i] = SaveStore.getChecksummedInt(optionKeys[i]);
        }
        if (optionValues[0] == 0) {
            Sound.effectsEnabled = false;
        } else {
            Sound.effectsEnabled = true;
        }
        if (optionValues[1] == 0) {
            Sound.musicEnabled = false;
        } else {
            Sound.musicEnabled = true;
        }
    }

    public int countLines(String text, Font font, int maxWidth) {
        int lineCount = 0;
        int wordStart = 0;
        int lastWordEnd = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                if (i != wordStart) {
                    lineCount++;
                }
                if (i != text.length() - 1) {
                    wordStart = lastWordEnd = i + 1;
                }
            }
            if (text.charAt(i) == ' ' && i != wordStart) {
                if (font.stringWidth(text.substring(wordStart, i)) < maxWidth) {
                    lastWordEnd = i;
                } else {
                    if (lastWordEnd == wordStart) {
                        return 0;
                    }
                    wordStart = lastWordEnd + 1;
                    lastWordEnd = i;
                    if (font.stringWidth(text.substring(wordStart, i)) > maxWidth) {
                        return 0;
                    }
                    lineCount++;
                }
            }
        }

        if (wordStart != text.length()) {
            if (font.stringWidth(text.substring(wordStart, text.length())) > maxWidth) {
                lineCount++;
            }
            lineCount++;
        }

        return lineCount;
    }

    public int wrapText(String text, String[] lines, int[] lineWidths, Font font, int maxWidth) {
        int lineCount = 0;
        int wordStart = 0;
        int lastWordEnd = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                if (i != wordStart && i - 1 != wordStart) {
                    lines[lineCount] = text.substring(wordStart, i - 1);
                    lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                    lineCount++;
                }
                if (i != text.length() - 1) {
                    wordStart = lastWordEnd = i + 1;
                }
            }

            if (text.charAt(i) == ' ' && i != wordStart) {
                if (font.stringWidth(text.substring(wordStart, i)) < maxWidth) {
                    lastWordEnd = i;
                } else {
                    if (lastWordEnd == wordStart) {
                        return 0;
                    }
                    lines[lineCount] = text.substring(wordStart, lastWordEnd);
                    lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                    lineCount++;
                    wordStart = lastWordEnd + 1;
                    lastWordEnd = i;
                    if (font.stringWidth(text.substring(wordStart, i)) > maxWidth) {
                        return 0;
                    }
                }
            }
        }

        if (wordStart != text.length()) {
            if (font.stringWidth(text.substring(wordStart, text.length())) > maxWidth) {
                lines[lineCount] = text.substring(wordStart, lastWordEnd);
                lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
                wordStart = lastWordEnd + 1;
                lineCount++;
            }
            lines[lineCount] = text.substring(wordStart, text.length());
            lineWidths[lineCount] = font.stringWidth(lines[lineCount]);
            lineCount++;
        }

        return lineCount;
    }

    public MenuScreen() {
        itemHeight = 16;
        logoPos = new int[] {0, 0};
        titlePos = new int[] {0, 0};
        stateMain = 0;
        statePlay = 1;
        stateHighscore = 2;
        stateInstructions = 3;
        stateOptions = 4;
        stateNameEntry = 5;
        stateBack = 6;
        playRect = new int[] {HugoIceCave.gameWidth >> 1, HugoIceCave.screenHeight >> 1, 110, 76 + LINE_HEIGHT, 4};
        highscoreRect = new int[] {HugoIceCave.gameWidth >> 1, (HugoIceCave.screenHeight >> 1) + 4, 110, 90, 0};
        nameEntryRect = new int[] {HugoIceCave.gameWidth >> 1, (HugoIceCave.screenHeight >> 1) - 4, 100, 26, 0};
        optionsRect = new int[] {HugoIceCave.gameWidth >> 1, (HugoIceCave.screenHeight >> 1) + 4, 108, 38, 1};
        instructionsRect = new int[] {HugoIceCave.gameWidth >> 1, HugoIceCave.screenHeight >> 1, 116, 78, 0};
        highscoreKeys = new String[] {"hs1", "hs2", "hs3", "hs4", "hs5"};
        defaultScores = new int[] {20000, 15000, 10000, 7500, 5000};
        defaultNames = new String[] {"frosty", "snowy", "polar", "glacier", "hugo"};
        highscoreNames = null;
        highscoreScores = null;
        alphabet = new char[] {
                'a', 'b', 'c', 'd', 'e',
                'f', 'g', 'h', 'i', 'j',
                'k', 'l', 'm', 'n', 'o',
                'p', 'q', 'r', 's', 't',
                'u', 'v', 'w', 'x', 'y',
                'z', ' ', '*'
        };
        NAME_LENGTH = 8;
        NAME_ROWS = 10;
        NAME_COLS = 11;
        optionKeys = new String[] {"vibra", "sound"};
        optionDefaults = new int[] {1, 1};
        optionValues = new int[] {0, 0};
        xmasLogo = null;
        inIntro = true;
        exitSelected = true;
        transitioning = true;
        fadingOut = false;
        fadeLevel = 255;
        nameChars = new char[NAME_LENGTH];
        nameBuffer = new StringBuffer(NAME_LENGTH);
        nameBuffer.setLength(NAME_LENGTH);
        nextState = GameCanvas.INTRO;
        highscoreNames = new String[highscoreKeys.length];
        highscoreScores = new int[highscoreKeys.length];
    }

    static {
        LINE_HEIGHT = HugoIceCave.hudHeight;
        logoSlideTo = new int[] {-9, -23};
        logoSlideFrom = new int[] {31, 33};
        titleSlideTo = new int[] {76, -19};
        titleSlideFrom = new int[] {63, 49};
    }
}
