/*
 * Runs the title intro and the main menu. onLoadTick loads the shared images once and calls
 * switchState. update moves from the intro to the menu after a fixed number of ticks.
 * handleGameKey moves between the menu, tutorial, sound setting and about screens, or hands
 * control to the story or game scene. A new game resets the save data and loads slot 0, while
 * continue needs slot 0 to load with a positive date. A sound change is written to SaveManager at
 * once, and most fields are static, so every instance shares them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Title screen and main menu. switchState records the current sub-screen in sceneState, and
 * drawBackground, update and handleGameKey all branch on that value. The images it keeps in static
 * fields are shared by every instance.
 */
public class MainMenuScreen extends GameScreen
{

    /// <summary>
    /// Initializes a new instance of the <see cref="MainMenuScreen"/> class.
    /// </summary>
    public MainMenuScreen(Midlet midlet) {
        super(midlet);
    }

    /**
     * These values are what switchState stores in sceneState. Every switch on sceneState in
     * this class must list the same set.
     */
    public static final int STATE_INTRO = 1;
    public static final int STATE_MENU = 2;
    public static final int STATE_TUTORIAL = 5;
    public static final int STATE_SOUND = 6;
    public static final int STATE_ABOUT = 8;

    /**
     * Labels in selection order. handleGameKey acts on selectedIndex 0 to 5 in this same order:
     * new game, continue, tutorial, sound, about and quit. Its up/down wrap bounds are the literal
     * 5, not this array's length.
     */
    public static final String[] MENU_ITEMS = {
            "开 始",
            "继 续",
            "帮 助",
            "设 置",
            "关 于",
            "退 出"};

    /**
     * Seven pages of four to eight lines each, drawn 14 px apart. drawTutorialPage prints the page
     * total as the literal "/7", so the counter only matches while there are seven pages.
     */
    public static final String[][] TUTORIAL_PAGES = {
            {"[操作方法]", "方向键/2、4、6、8键：", "上、下、左、右移动", "中间键/5键：选择", "右软键：返回"},
            {"[制定日程表]", "游戏中，玩家必须先制", "定日程表决定自己一周", "的日程，然后根据自己", "制定的日程表活动。"},
            {"每月只能选取四个日", "程，因此在制定的时", "候，必须考虑好自己",
                    "的活动安排。"},
            {"[日程信息]", "学习可以提升能力值，", "打工可以赚钱，",
                    "可是会造成疲劳，", "吃饭或回家可以消除",
                    "疲劳，恢复体力。"},
            {"[人物管理]", "人物属性有：", "知识、 魔力、 技巧、 ",
                    "潜力、 感性、 常识、 ", "体力、 疲劳、 身高、 ", "体重。", "不同的活动会对人物各",
                    "种不同的属性有影响。"},
            {"[资金管理]", "钱以G为单位。", "可以打工赚钱，", "平衡各项开销。"},
            {"[时间管理]", "游戏里一年有13个月，", "一次日程执行6天，", "周末可以执行其他的",
                    "活动。"},};

    public static String SOUND_LABEL = "声  音";

    public static String saveName = null;

    public static int menuTimer;

    public static int titleOffset;

    public static int dialogTimer;

    public static int frameCounter;

    /// <summary>
    /// The index of the currently selected item.
    /// </summary>
    public static int selectedIndex;

    public static int arrowIndex;

    /// <summary>
    /// Current tutorial page.
    /// </summary>
    public int tutorialPage;

    public static boolean isLoading;

    /// <summary>
    /// A value indicating whether the shared images have been loaded.
    /// </summary>
    public static boolean initialized = false;

    /**
     * Four strips from titleBack.dat, loaded on entering the intro and drawn 52 px apart. A key
     * press in the intro sets this to null, but the timed path in update does not.
     */
    public static Image[] titleImages;

    /**
     * Two arrow images, loaded on each entry to the sound setting and set to null when fire or the
     * right soft key leaves it.
     */
    public static Image[] arrowImages;

    public static Image introButton;


    public static boolean firstRun = true;

    /**
     * Set to 50000 by every key press, whatever the state.
     */
    int inputTimeout;

    /**
     * Comes from /about.png in onLoadTick. If that load fails, the error is swallowed and the
     * field keeps its earlier value.
     */
    public Image aboutImage;

    /**
     * Menu labels are drawn in defaultFont, and drawMainMenu switches back to smallFont once it is
     * done.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Counts update ticks spent in the intro. Once it passes 60, the screen goes to the menu
     * unless the pause box is showing.
     */
    public static int introTimer = 0;

    /// <summary>
    /// Loads the screen.
    /// </summary>
    /// <param name="state">The state.</param>
    public void onLoadTick(int state) {
        midlet.markProgress(80);
        // initialized is static, so loadImages runs on the first load of any instance, and later
        // loads reuse the same images.
        if (!initialized) {
            initialized = true;
            loadImages();
        }
        midlet.markProgress(13);
        // Each load puts the menu cursor on the first item.
        selectedIndex = 0;
        // A missing or unreadable about image is ignored, which leaves aboutImage null on a new
        // instance.
        try {
            this.aboutImage = Image.createImage("/about.png");
        } catch (Exception e) {
        }
        // Called last, after the shared images exist, because the target state may draw them.
        switchState(state);
    }

    /**
     * Loads whatever the target state draws, then sets sceneState last. drawBackground
     * therefore never sees a state whose images have not been assigned yet.
     */
    private void switchState(int state) {
        switch (state) {
            case STATE_INTRO:
                // The intro loads its button and four title strips. The menu state only changes
                // the music.
                this.introButton = midlet.loadImage("intro_bt");
                // While the pause box is showing, the music is stopped instead of started.
                // Otherwise track 12 plays with the flag set to true.
                if (GameScreen.pauseBoxVisible) {
                    stopSound();
                } else {
                    playSound(12, true);
                }
                // A new array is made on each entry, so entering the intro again reloads every
                // strip from titleBack.dat.
                titleImages = new Image[4];
                midlet.loadImageSequence("titleBack.dat", titleImages, 0,
                        titleImages.length, 0);
                break;
            case STATE_MENU:
                // Same rule as the intro, but with track 9 for the menu.
                if (GameScreen.pauseBoxVisible) {
                    stopSound();
                } else {
                    playSound(9, true);
                }
                break;
            case STATE_TUTORIAL:
                // The tutorial always opens on its first page.
                this.tutorialPage = 0;
                break;
            case STATE_SOUND:
                arrowIndex = 0;
                // Loaded on each visit because leaving the sound setting sets arrowImages to null.
                this.arrowImages = new Image[2];
                midlet.loadImageSequence("arrow.dat", arrowImages, 0,
                        arrowImages.length, 0);
                break;
            case STATE_ABOUT:
                // Nothing to load, since aboutImage was already set by onLoadTick.
                break;
        }
        sceneState = state;

    }

    /**
     * Draws the six labels 19 px apart in white, then a light yellow bar behind the selected one,
     * then draws that label again in black over the bar. On a 176×208 screen, menuX is (176 − 59)
     * / 2 = 58 and menuY is (208 − 70) / 2 = 69. Item 2 is then drawn at x 70 and y 69 + 38 − 23 =
     * 84.
     */
    public void drawMainMenu(Graphics g) {
        int menuX = (Midlet.screenWidth - 59) / 2;
        int menuY = (Midlet.screenHeight - 70) / 2;
        int cursorOffsetY = 23;
        int textOffsetX = 12;
        int rowHeight = 19;
        this.drawTiledBackground(g);
        g.setFont(defaultFont);
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            Painter.drawColoredText(g, MENU_ITEMS[i], menuX + textOffsetX, menuY
                    + i * rowHeight - cursorOffsetY, Dimens.colorWhite);
        }
        // highlight the selected item
        g.setColor(0xff, 0xff, 0x80);
        // The 82×17 bar starts 15 px left of the text. Its y comes from originY and
        // GameScreen.viewHeight rather than menuY, so changing either of those moves the bar
        // independently of the text.
        Painter.fillRect(g, menuX - 3 - textOffsetX, originY + GameScreen.viewHeight / 2
                - 36
                + selectedIndex * rowHeight - cursorOffsetY, 82, 17);
        Painter.drawColoredText(g, MENU_ITEMS[selectedIndex],
                menuX + textOffsetX,
                menuY + selectedIndex * rowHeight - cursorOffsetY, 0);

        // menuButtonImages[5] must be loaded, because its width is read before drawImageIfNotNull
        // checks for null. The button is centred and sits 17 px above the bottom, shifted by
        // originY.
        Painter.drawImageIfNotNull(g, menuButtonImages[5],
                (Midlet.screenWidth - menuButtonImages[5].getWidth()) / 2,
                originY + Midlet.screenHeight - 9 - 8);
        // Restores the small font after the menu text was drawn in the default one.
        g.setFont(smallFont);
    }

    /**
     * Draws the cursor images and page counter on one row at menuY + 120, the current page's lines
     * from menuY, and a centred button image at the bottom. On a 208-px-high screen menuY is (208
     * − 110) / 2 = 49, so the row is at y 169.
     */
    public void drawTutorialPage(Graphics g) {
        int i;
        int offsetY = 110;
        int menuX = (Midlet.screenWidth - 105) / 2;
        int menuY = (Midlet.screenHeight - 110) / 2;
        drawTiledBackground(g);
        // Cursor images are spaced 45 px apart, so the counter at +20 lies between the first image
        // and the second.
        for (i = 0; i < GameScreen.cursorImages.length; i++) {
            Painter.drawImageIfNotNull(g, GameScreen.cursorImages[i],
                    (Midlet.screenWidth - 56) / 2 + i * 45,
                    menuY + offsetY - 10 + 20);
        }
        // The page number is 1-based, so page index 2 shows as "3/7".
        Painter.drawColoredText(g, new StringBuffer().append(tutorialPage + 1)
                        .append("/7").toString(),
                (Midlet.screenWidth - 56) / 2 + 20,
                menuY + offsetY - 10 + 20, Dimens.colorWhite);

        // tutorialPage must stay within 0 to 6. changeTutorialPage wraps it to keep it in that
        // range.
        for (i = 0; i < TUTORIAL_PAGES[tutorialPage].length; i++) {
            Painter.drawColoredText(g, TUTORIAL_PAGES[tutorialPage][i], menuX,
                    menuY + i * 14, Dimens.colorWhite);
        }
        Painter.drawImageIfNotNull(g, menuButtonImages[2],
                (Midlet.screenWidth - menuButtonImages[2].getWidth()) / 2,
                originY + Midlet.screenHeight - 9 - 8);
    }

    /// <summary>
    /// Changes the tutorial page.
    /// </summary>
    /// <param name="keyCode">The key code.</param>
    public void changeTutorialPage(int keyCode) {
        // Right on the last page (index 6) wraps to 0, and left on page 0 wraps to 6. Any other
        // key leaves the page unchanged.
        if (keyCode == KeyCodes.KEY_RIGHT) // next page
        {
            tutorialPage++;
            if (tutorialPage >= TUTORIAL_PAGES.length) {
                tutorialPage = 0;
            }
        } else if (keyCode == KeyCodes.KEY_LEFT) // previous page
        {
            tutorialPage--;
            if (tutorialPage < 0) {
                tutorialPage = TUTORIAL_PAGES.length - 1;
            }
        }
    }

    public void toggleSound(int keyCode) {
        // Either horizontal key flips soundOn between 1 and 0. Turning it off stops the sound, and
        // turning it on plays track 8 with the flag false. A value other than 0 or 1 is not
        // changed, but it is still copied to SaveManager and saved.
        if (keyCode == KeyCodes.KEY_LEFT || keyCode == KeyCodes.KEY_RIGHT) {
            if (GameScreen.soundOn == 1) {
                GameScreen.soundOn = 0;
                stopSound();
            } else if (GameScreen.soundOn == 0) {
                GameScreen.soundOn = 1;
                playSound(8, false);
            }
            SaveManager.soundSetting = GameScreen.soundOn;
            SaveManager.saveSettings();
            markFullDirty();
        }
    }

    /**
     * Draws a 120×55 framed box centred on screen. It holds the label, two arrows 34 px apart at x
     * + 75 and x + 109, and the on/off word in red at x + 90 between them.
     */
    public void drawSoundDialog(Graphics g) {
        int menuX = (Midlet.screenWidth - 120) / 2;
        int menuY = (Midlet.screenHeight - 55) / 2;

        drawTiledBackground(g);
        Painter.drawFrameWithCorners(g, GameScreen.menuImages,
                menuX, menuY, 120, 55);
        Painter.drawColoredText(g, SOUND_LABEL, menuX + 18, menuY + 11 + 9,
                Dimens.colorWhite);

        // arrowImages is set here, because switchState(STATE_SOUND) assigns it before sceneState
        // changes.
        for (int i = 0; i < arrowImages.length; i++) {
            Painter.drawImageIfNotNull(g, arrowImages[i], menuX + 75 + i * 34,
                    menuY + 15 + 9);
        }
        // y works out to menuY + 20, the same line as the label's 11 + 9.
        Painter.drawColoredText(g, GameScreen.soundOn == 1 ? "开" : "关", menuX + 90,
                menuY + 32
                        - 12, 0xff0000);
    }
    /// <summary>
    /// Draws the background for the current screen state.
    /// </summary>
    /// <param name="g">Active graphics context.</param>
    public void drawBackground(Graphics g) {
        int i;
        switch (sceneState) {
            case STATE_INTRO:
                Painter.fillScreen(g, 0xceb86c);
                // titleImages may be null here only after the key path clears it, and by then
                // sceneState is no longer the intro state.
                for (i = 0; i < titleImages.length; i++) {
                    Painter.drawImageIfNotNull(g, titleImages[i], originX, i * 52);
                }
                // introButton is set by switchState before the intro state begins, so getWidth can
                // be called. Its top lands at originY + viewHeight − 20.
                Painter.drawImageIfNotNull(
                        g,
                        introButton,
                        (Midlet.screenWidth - introButton.getWidth()) / 2,
                        originY + viewHeight - 75 + 55);
                break;

            case STATE_MENU: {
                drawMainMenu(g);
            }
            break;
            case STATE_TUTORIAL: {
                drawTutorialPage(g);
            }
            break;
            case STATE_SOUND: {
                drawSoundDialog(g);
                // The sound dialog draws no bottom button of its own, so it is added here. The
                // tutorial page draws its own.
                Painter.drawImageIfNotNull(g, menuButtonImages[2],
                        (Midlet.screenWidth - menuButtonImages[2].getWidth())
                                / 2,
                        originY + Midlet.screenHeight - 9 - 8);
            }
            break;

            // Additional information screen.
            case STATE_ABOUT:
                // The about image is centred horizontally, with its top 2 px above a centred
                // 100-px box. On a 208-px-high screen, aboutY is 54 and the image top is 52.
                // aboutImage must be non-null, because its width is read first.
                int aboutHeight = 100;
                int aboutY = (Midlet.screenHeight - aboutHeight) / 2;
                drawTiledBackground(g);
                Painter.drawImageIfNotNull(g, this.aboutImage,
                        (Midlet.screenWidth - aboutImage.getWidth()) / 2,
                        aboutY + 28 - 30);
                Painter.drawImageIfNotNull(g, menuButtonImages[2],
                        (Midlet.screenWidth - menuButtonImages[2].getWidth())
                                / 2,
                        originY + Midlet.screenHeight - 9 - 8);
                break;
        }

    }

    public void update() {
        // Only the intro advances without input. On the 61st tick it goes to the menu, but while
        // the pause box is showing it waits and the timer keeps counting.
        if (sceneState == STATE_INTRO) {
            introTimer++;
            if (introTimer > 60) {
                if (!GameScreen.pauseBoxVisible) {
                    selectedIndex = 0;
                    midlet.markProgress(20);
                    switchState(STATE_MENU);
                    this.markFullDirty();
                }
            }
        }
    }

    /// <summary>
    /// Handles key presses for the screen.
    /// </summary>
    /// <param name="keyCode">The key code.</param>
    protected void handleGameKey(int keyCode) {
        // Every key sets this before dispatch, in any state.
        this.inputTimeout = 50000;
        switch (this.sceneState) {
            case STATE_INTRO:
                // Any key at all skips the intro. Its images are released before the menu is
                // entered.
                selectedIndex = 0;
                midlet.markProgress(20);

                titleImages = null;
                this.introButton = null;
                switchState(STATE_MENU);
                this.markFullDirty();
                break;
            case STATE_MENU:
                switch (keyCode) {
                    // Left soft key and fire both confirm the highlighted item.
                    case KeyCodes.KEY_SOFT_LEFT:
                    case KeyCodes.KEY_FIRE:
                        switch (selectedIndex) {
                            case 0: {

                                // New game: resets save data, loads slot 0 and drops the menu
                                // before switching to the story scene.
                                midlet.markProgress(21);
                                Midlet.activeScene.setLoadProgress(10);
                                SaveManager.playerName = "雨情";
                                SaveManager.reset();
                                Midlet.activeScene.setLoadProgress(20);
                                SaveManager.loadRecord(0);
                                // The menu reference is cleared and garbage collection requested
                                // before the story scene starts.
                                menu = null;
                                System.gc();
                                Midlet.activeScene.setLoadProgress(30);
                                midlet.markProgress(22);
                                Midlet.switchScene(Midlet.storyScene, -1);
                            }
                            break;
                            case 1:
                                // Continue requires loadRecord(0) and all three SaveManager.date entries to
                                // be positive. Otherwise it shows a message and stays on the menu.
                                Midlet.hasSavedGame = SaveManager.loadRecord(0);
                                if ((SaveManager.date[0] <= 0)
                                        || (SaveManager.date[1] <= 0)
                                        || (SaveManager.date[2] <= 0)) {
                                    Midlet.hasSavedGame = false;
                                }
                                // savedGameSeen is only ever set to true here, never cleared.
                                if (Midlet.hasSavedGame) {
                                    Midlet.savedGameSeen = true;
                                }

                                // With no valid save, the screen stays in the menu state and shows
                                // the message, passing 1000 to showMessage.
                                if (!Midlet.hasSavedGame) {
                                    showMessage("没有已储存的存档，请重新开始。",
                                            1000);
                                } else {
                                    // The continue path shows frame 0 on the active scene, drops
                                    // the menu and switches to the game scene with argument 0.
                                    Midlet.activeScene.showAnimFrame(0);
                                    menu = null;
                                    System.gc();
                                    Midlet.switchScene(Midlet.gameScene, 0);
                                }
                                break;
                            case 2:
                                switchState(STATE_TUTORIAL);
                                break;
                            case 3:
                                switchState(STATE_SOUND);
                                break;
                            case 4:
                                switchState(STATE_ABOUT);
                                break;
                            case 5:
                                // Quit stops the music before asking the midlet to quit.
                                stopSound();
                                midlet.quit();
                                break;
                        }
                        // A redraw follows every confirm, whichever item was chosen.
                        this.markFullDirty();
                        break;
                    // Up and down wrap between 0 and 5, so up from item 0 selects item 5 and down
                    // from 5 selects 0.
                    case KeyCodes.KEY_UP:
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = 5;
                        }
                        this.markFullDirty();
                        break;
                    case KeyCodes.KEY_DOWN:
                        selectedIndex++;
                        if (selectedIndex > 5) {
                            selectedIndex = 0;
                        }
                        this.markFullDirty();
                        break;
                }
                break;
            case STATE_TUTORIAL:
                // The page changes first. Fire or the right soft key then returns to the menu,
                // where switchState applies the menu music rule again.
                changeTutorialPage(keyCode);
                if (keyCode == KeyCodes.KEY_FIRE
                        || keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    switchState(STATE_MENU);
                }
                this.markFullDirty();
                break;
            case STATE_SOUND:
                // Left and right toggle the sound. Fire or the right soft key drops the arrow
                // images before returning to the menu.
                toggleSound(keyCode);
                if (keyCode == KeyCodes.KEY_FIRE
                        || keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    arrowImages = null;
                    switchState(STATE_MENU);
                }
                this.markFullDirty();
                break;
            case STATE_ABOUT:
                // The about screen reacts only to fire and the right soft key, and other keys
                // cause no redraw.
                if ((keyCode == KeyCodes.KEY_FIRE)
                        || (keyCode == KeyCodes.KEY_SOFT_RIGHT)) {
                    switchState(STATE_MENU);
                    this.markFullDirty();
                }
                break;
        }

    }

    // 判断是否是可显示的 韩文字符串
    public boolean isValidHangul(char[] hanString) {
        // Chars up to 128 are skipped. Each higher char is rewritten in place, so the caller's
        // array changes, and the entry ends as its offset from 0xAC00 modulo 588.
        for (int i = 0; i < hanString.length; i++) {
            if (hanString[i] > 128) {
                // 0xAC00,44032 是 韩文的unicode的起始号
                hanString[i] -= 0xAC00;
                // Splits the offset into lead = offset / 588, vowel = (offset % 588) / 28 and tail
                // = offset % 28. Offset 11171 gives 18, 20 and 27 and passes. Offset 11172 gives
                // lead 19 and fails.
                int l = hanString[i] / 588;
                hanString[i] %= 588;
                int v = hanString[i] / 28;
                int t = hanString[i] % 28;

                // Returns at the first failing char, which leaves the later entries unmodified.
                if (l > 18 || v > 20 || t > 27) {
                    return false;
                }
            }
        }
        // An empty array, or one with no char above 128, passes.
        return true;
    }

}
