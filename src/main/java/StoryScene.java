/*
 * Drives the story scene described in the class comment. onLoadTick centers a panel and enters
 * state 0, which loads the talk script, cuts out its STORY section and wraps it for a timed
 * scroll. update advances that scroll on frame time and starts the first dialog when the scroll
 * ends. handleGameKey steps through wrapped dialog lines, moves to the help choice or the game
 * scene, and skips ahead on the left soft key. Script text, wrapped lines, images and GameScene's
 * dialog arrays are all static, so each handler nulls what it no longer needs before it changes
 * state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays the opening story. State 0 scrolls text, STATE_INTRO shows the first dialog, STATE_HELP
 * offers a choice, and STATE_PLAY shows the second dialog. It then switches to the game scene. The
 * state is kept in sceneState.
 */
public class StoryScene extends GameScreen {
    public static int storyIndex;
    public static final int STATE_INTRO = 1;
    public static final int STATE_HELP = 2;
    public static final int STATE_PLAY = 3;
    /**
     * Index of the current dialog line in GameScene.dialogTexts and speakerCodes.
     */
    public static int lineIndex;
    /**
     * First wrapped line shown in the dialog box; it moves in steps of two because the box shows
     * two lines.
     */
    public static int textOffset;
    public static String[] visibleLines;
    /**
     * The whole loaded script; loadSection cuts sections out of it, and it stays loaded from state
     * 0 through STATE_PLAY.
     */
    public static String scriptText;
    public static String currentText;
    /**
     * Scroll step of the state 0 text, counted up to 54 by update.
     */
    public static int scrollPos = 0;
    public static int panelX;
    public static int panelY;
    public static int panelWidth;
    public static int panelHeight;
    public static Image[] backgroundImages;
    public static Image frameImage;
    public static Image[] dressImages;
    String[] helpItems = {
        "1.\u67e5\u770b\u5e2e\u52a9.",
        "3.\u5f00\u59cb\u6e38\u620f."};
    private boolean busy = false;
    private int busyTicks = 0;

    public StoryScene(Midlet midlet) {
        super(midlet);
    }

    public void onLoadTick(int state) {
        super.midlet.markProgress(4455);
        panelWidth = 120;
        // The panel is 120 wide and at most 133 high, centered; on a 176x208 screen it sits at 28,
        // 37.
        panelHeight = Math.min(133, Midlet.screenHeight);
        panelX = (Midlet.screenWidth - panelWidth) / 2;
        panelY = (Midlet.screenHeight - panelHeight) / 2;
        setState(0);
    }

    public void releaseAssets() {
        backgroundImages = null;
        frameImage = null;
        dressImages = null;
        System.gc();
    }

    private void setState(int state) {
        // Restarting lastTickTime at the current frame makes the state 0 scroll wait a full step
        // before its first move.
        lastTickTime = frameStartTime;

        switch (state) {
        case 0:
            // Reports progress from 50 to 100 through the active scene as loading proceeds, then
            // sets loadProgress to -1 when done.
            Midlet.activeScene.setLoadProgress(50);
            StoryScene.scriptText = GameScreen.resourceReader.loadText("talk_start.txt");
            Midlet.activeScene.setLoadProgress(60);
            StoryScene.scriptText = GameScene.formatTalkText(StoryScene.scriptText, StoryScene.scriptText.length());
            Midlet.activeScene.setLoadProgress(70);
            // lineCount is reset here; with state 0, loadSection does not call parseTalkScript.
            GameScene.lineCount = 0;
            Midlet.activeScene.setLoadProgress(80);
            loadSection(state, "STORY");
            Midlet.activeScene.setLoadProgress(85);
            StoryScene.lineIndex = 0;
            // The STORY text is wrapped to the panel width; drawBackground scrolls these lines.
            StoryScene.visibleLines = GameScreen.wrapText(StoryScene.currentText, StoryScene.panelWidth, 2);
            Midlet.activeScene.setLoadProgress(90);
            StoryScene.textOffset = 0;
            StoryScene.scrollPos = 0;
            Midlet.activeScene.setLoadProgress(95);
            playSound(10, true);
            Midlet.activeScene.setLoadProgress(100);
            GameScreen.loadProgress = -1;
            break;

        case STATE_INTRO:
        case STATE_PLAY:
            if (state == STATE_INTRO) {
                super.midlet.markProgress(32);
                // Images are loaded only on entering STATE_INTRO. STATE_PLAY is reached from
                // STATE_HELP, and neither that path nor the end of STATE_INTRO releases them, so
                // STATE_PLAY reuses them.
                StoryScene.backgroundImages = new Image[4];
                super.midlet.loadImageSequence("IMG_BACK_1.dat", StoryScene.backgroundImages, 0, StoryScene.backgroundImages.length, 0);
                super.midlet.markProgress(33);
                StoryScene.frameImage = super.midlet.loadImage("IMG_F_07");
                super.midlet.markProgress(34);
                StoryScene.dressImages = new Image[3];
                super.midlet.loadImageSequence("hero_dress.dat", StoryScene.dressImages, 0, StoryScene.dressImages.length, 0);
                super.midlet.markProgress(37);
            }
            GameScene.lineCount = 0;
            if (state == STATE_INTRO) {
                super.midlet.markProgress(38);
                // Both dialog states read differently named sections of the same scriptText; with
                // a nonzero state, loadSection also hands the text to parseTalkScript.
                loadSection(state, "\u524d");
                super.midlet.markProgress(39);
            } else {
                loadSection(state, "\u540e");
            }
            StoryScene.lineIndex = 0;
            // Reads dialogTexts[0] directly, so the section must yield at least one dialog line.
            StoryScene.visibleLines = GameScreen.wrapText(GameScene.dialogTexts[StoryScene.lineIndex], GameScreen.viewWidth - 8, 2);
            StoryScene.textOffset = 0;
            if (state == STATE_INTRO) {
                super.midlet.markProgress(40);
                playSound(2, true);
                super.midlet.markProgress(41);
            }
            showingHourglass = false;
            break;

        case STATE_HELP:
        default:
            break;
        }

        // sceneState is set last, after the data for the new state has been loaded.
        super.sceneState = state;
    }

    /**
     * A section starts on the line after the '#' + name marker and ends before the first '---'
     * after that marker. Example: in '#STORY\nabc\n---', start is 0, contentStart is 7 and
     * contentEnd is 11, which gives 'abc\n'.
     */
    public void loadSection(int state, String sectionName) {
        int start = scriptText.indexOf("#" + sectionName);
        int contentStart = scriptText.indexOf("\n", start) + 1;
        int contentEnd = scriptText.indexOf("---", start);
        currentText = scriptText.substring(contentStart, contentEnd);
        if (state != 0) {
            GameScene.parseTalkScript(currentText);
        }
    }

    public void drawBackground(Graphics g) {
        switch (super.sceneState) {
        case 0:
            Painter.fillScreen(g, 0);
            Painter.drawImageIfNotNull(g, GameScreen.menuButtonImages[8], 3, GameScreen.originY + GameScreen.viewHeight - 15);
            for (int i = 0; i < visibleLines.length; i++) {
                if (scrollPos > 0 + (i << 1) && scrollPos < 10 + (i << 1)) {
                    int color;
                    if (scrollPos == 9 + (i << 1) || scrollPos == 1 + (i << 1)) {
                        color = 0xB4B4B4;
                    } else {
                        color = Dimens.colorWhite;
                    }
                    Painter.drawColoredText(g, visibleLines[i], panelX + 6, GameScreen.originY + GameScreen.viewHeight / 2 + 40 + i * 16 - (scrollPos << 3), color);
                }
            }
            break;

        case STATE_INTRO:
        case STATE_PLAY:
            Midlet.gameScene.drawSlotRow(g, backgroundImages, 1);
            for (int i = 0; i < dressImages.length; i++) {
                // Dress images stack upward in 27-pixel steps from the top of the 55-pixel dialog
                // box.
                Painter.drawImageIfNotNull(g, dressImages[i], GameScreen.originX - 2, GameScreen.originY + GameScreen.viewHeight - 55 - (i + 1) * 27);
            }
            // The frame image shows only when the current line's speaker code is zero or above.
            if (-1 < GameScene.speakerCodes[lineIndex]) {
                Painter.drawImageIfNotNull(g, frameImage, GameScreen.originX + GameScreen.viewWidth - frameImage.getWidth(), GameScreen.originY + GameScreen.viewHeight - 55 - frameImage.getHeight());
            }
            Painter.drawFancyBorder(g, GameScreen.originX, GameScreen.originY + GameScreen.viewHeight - 55, GameScreen.viewWidth, 55);
            // At most two wrapped lines are drawn, starting at textOffset, 14 pixels apart inside
            // the box.
            for (int i = textOffset; i < visibleLines.length && i < textOffset + 2; i++) {
                Painter.drawColoredText(g, visibleLines[i], GameScreen.originX + 8, GameScreen.originY + (GameScreen.viewHeight - 55 + 8 + 14 * (i - textOffset)), 0xFFFF00);
            }
            Painter.drawImageIfNotNull(g, GameScreen.menuButtonImages[3], (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2, GameScreen.originY + GameScreen.viewHeight - 15);
            Painter.drawImageIfNotNull(g, GameScreen.menuButtonImages[8], 3, GameScreen.originY + GameScreen.viewHeight - 15);
            break;

        case STATE_HELP:
            // The help box is 120 by 50 and centered on the screen.
            Painter.drawFrameWithCorners(g, GameScreen.menuImages, (Midlet.screenWidth - 120) / 2, (Midlet.screenHeight - 50) / 2, 120, 50);
            for (int i = 0; i < helpItems.length; i++) {
                Painter.drawColoredText(g, helpItems[i], (Midlet.screenWidth - 120) / 2 + 10, (Midlet.screenHeight - 40) / 2 + 4 + i * 20, Dimens.colorWhite);
            }
            break;

        default:
            break;
        }
    }

    protected void handleGameKey(int keyCode) {
        // While busy, every key is ignored.
        if (!busy) {
            // Only fire and the left soft key start the lock; update clears it after three more
            // calls.
            if (keyCode == KeyCodes.KEY_FIRE || keyCode == KeyCodes.KEY_SOFT_LEFT) {
                busy = true;
                busyTicks = 1;
            }
            switch (super.sceneState) {
            case 0:
                switch (keyCode) {
                case KeyCodes.KEY_SOFT_LEFT:
                    // The left soft key in state 0 skips the scroll: the state 0 text is dropped
                    // and the first dialog loads.
                    Midlet.activeScene.showHourglass();
                    visibleLines = null;
                    currentText = null;
                    System.gc();
                    setState(STATE_INTRO);
                    markFullDirty();
                    break;
                default:
                    break;
                }
                break;

            case STATE_INTRO:
            case STATE_PLAY:
                switch (keyCode) {
                case KeyCodes.KEY_SOFT_LEFT:
                    // The left soft key in a dialog skips the rest of the story and frees all
                    // story and dialog data before the switch.
                    releaseAssets();
                    GameScene.cachedText = null;
                    GameScene.dialogTexts = null;
                    GameScene.speakerCodes = null;
                    GameScene.icons = null;
                    logBuffer.setLength(0);
                    currentText = null;
                    visibleLines = null;
                    scriptText = null;
                    System.gc();
                    super.midlet.markProgress(56000);
                    Midlet.switchScene(Midlet.gameScene, 0);
                    break;
                case KeyCodes.KEY_FIRE:
                    // Fire shows the next two wrapped lines and, once past the end, moves to the
                    // next dialog line. Example: with three wrapped lines, textOffset goes 0, 2,
                    // then 4, which moves on.
                    textOffset += 2;
                    if (textOffset >= visibleLines.length) {
                        lineIndex++;
                        // After the last line, STATE_INTRO goes to STATE_HELP and STATE_PLAY goes
                        // to the game scene; only STATE_PLAY releases the images.
                        if (lineIndex >= GameScene.lineCount) {
                            if (super.sceneState == STATE_PLAY) {
                                releaseAssets();
                            }
                            GameScene.dialogTexts = null;
                            GameScene.speakerCodes = null;
                            GameScene.icons = null;
                            logBuffer.setLength(0);
                            currentText = null;
                            visibleLines = null;
                            System.gc();
                            if (super.sceneState == STATE_INTRO) {
                                setState(STATE_HELP);
                                markFullDirty();
                            } else if (visibleLines == null) {
                                Midlet.switchScene(Midlet.gameScene, 0);
                            }
                        } else {
                            visibleLines = GameScreen.wrapText(GameScene.dialogTexts[lineIndex], GameScreen.viewWidth - 8, 2);
                            textOffset = 0;
                            markFullDirty();
                        }
                    } else {
                        markFullDirty();
                    }
                    break;
                default:
                    break;
                }
                break;

            case STATE_HELP:
                switch (keyCode) {
                // keyCode is compared with the characters '1' and '3': '1' loads the STATE_PLAY
                // section, and '3' goes straight to the game scene.
                case '1':
                    GameScene.dialogTexts = null;
                    GameScene.speakerCodes = null;
                    GameScene.icons = null;
                    logBuffer.setLength(0);
                    visibleLines = null;
                    System.gc();
                    setState(STATE_PLAY);
                    markFullDirty();
                    break;
                case '3':
                    // switchScene queues the change and returns, then this call frees the story
                    // data.
                    Midlet.switchScene(Midlet.gameScene, 0);
                    releaseAssets();
                    GameScene.cachedText = null;
                    GameScene.dialogTexts = null;
                    GameScene.speakerCodes = null;
                    GameScene.icons = null;
                    logBuffer.setLength(0);
                    currentText = null;
                    visibleLines = null;
                    System.gc();
                    break;
                default:
                    break;
                }
                break;

            default:
                break;
            }
        }
    }

    public void update() {
        // busyTicks counts 1 (set by the key), then 2, 3 and 4; at 4 the lock clears, so busy
        // lasts three update calls.
        if (busyTicks > 0) {
            busyTicks++;
            if (busyTicks >= 4) {
                busy = false;
                busyTicks = 0;
            }
        }
        // Scrolling moves forward only while dramaRestart is set.
        if (dramaRestart) {
            switch (super.sceneState) {
            case 0:
                if (scrollPos < 54) {
                    // One scroll step at most every 0x258 (600) of frameStartTime. After 54 steps the
                    // intro dialog starts, just as key -6 starts it.
                    if (frameStartTime - lastTickTime >= 0x258L) {
                        scrollPos++;
                        lastTickTime = frameStartTime;
                    }
                    // Redraws on every update in state 0, even when no scroll step was taken.
                    markFullDirty();
                } else {
                    visibleLines = null;
                    currentText = null;
                    System.gc();
                    Midlet.activeScene.showHourglass();
                    setState(STATE_INTRO);
                    markFullDirty();
                }
                break;

            default:
                break;
            }
        }
    }
}
