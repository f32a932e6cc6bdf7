import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the shared static state that every scene screen reads, and paints the screen chosen by the
 * inherited screenVersion. Each case in paint draws one complete screen from these statics and
 * changes no game state, apart from the few places noted below.
 */
public class GameScene extends GameScreen {
    public static boolean introShown = false;
    public static int pendingChoice = 0;
    /**
     * Prices indexed by item id, the same index used for ACTION_NAMES and SaveManager.itemCounts.
     * Any item whose price is shown must have an id below 14.
     */
    public static final short[] itemPrices = { 40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500 };
    /**
     * One title per shop icon, indexed by cardIndex in screen 18. The eight entries match that
     * screen's 2x4 icon grid.
     */
    public static final String[] SHOP_NAMES = { "魔法商店", "服装店", "饭店", "自习", "散步", "朋友访问", "赚钱 1", "赚钱 2" };
    /**
     * Maps a list row to an item id by swapping adjacent pairs. Row 0 shows item 1, row 1 shows
     * item 0, row 2 shows item 3 and row 3 shows item 2.
     */
    public static final byte[] SWAP_TABLE = { 1, 0, 3, 2 };
    /**
     * Index 7 is the fatigue label. Several screens compare names against that text to choose a
     * red colour or a fatigue arrow, so the entry must keep exactly that text.
     */
    public static final String[] STAT_NAMES = { "知识", "魔力", "技巧", "潜力", "感性", "常识", "体力", "疲劳", "身高", "体重" };
    /**
     * Indexed by the result of isReady, so that result must be 0 or 1.
     */
    public static final String[] MODE_NAMES = { "实习", "正式" };
    /**
     * Indexed by the result of getTier, so that result must be 0 to 2.
     */
    public static final String[] LEVEL_NAMES = { "初级", "中级", "高级" };
    /**
     * Daily rate for the four study places times three tiers, read at place * 3 + tier. For
     * example, place 1 at tier 2 reads index 5, which shows 15G/day.
     */
    public static final byte[] STEP_TABLE_A = { 6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12 };
    /**
     * Daily rate for the three jobs times two modes, read at (place - 4) * 2 + mode. For example,
     * place 6 in mode 1 reads index 5, which shows 15G/day.
     */
    public static final byte[] STEP_TABLE_B = { 8, 12, 8, 12, 10, 15 };
    /**
     * Rate for the places from 7 on. For place 7 the index is shifted by bonusPoints, so
     * bonusPoints must stay within 0 to 2 there.
     */
    public static final byte[] THRESHOLD_TABLE = { 0, 5, 15 };
    /**
     * A single row of 10 (icon index, y offset) pairs, read at (animTick << 1) % 20. For example,
     * animTick 3 or 13 both read index 6, which gives icon 1 drawn 2 px down.
     */
    public static final int[][] FLAG_TABLE = { { 0, 1, 1, 2, 0, 1, 1, 2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2 } };
    /**
     * Row is difficulty2 (0 to 2) and column is animTick (0 to 8). Each value is 0 or 3 and shifts
     * the frame lookup to the second set of three entries.
     */
    public static final int[][] MASK_TABLE = { { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 3, 3, 3, 3, 3, 3 },
            { 0, 0, 0, 0, 0, 0, 3, 3, 3 } };
    /**
     * Icon indices read at frame % 3 + frameOffset, so only indices 0 to 5 are reached. For
     * example, frame 4 with offset 3 reads index 4, which gives icon 2.
     */
    public static final int[] CYCLE_TABLE = { 0, 1, 1, 0, 2, 2, 0, 1, 2 };
    /**
     * Drawn side by side 50 px apart, so both labels must fit in that width.
     */
    public static final String[] YES_NO_NAMES = { "(1)是", "(3)不是" };
    /**
     * Number of grid columns on screen 2. The cursor outline on that screen always computes column
     * and row with 3.
     */
    public static int difficulty = 3;
    public static int gridRows;
    public static int earnedTotal;
    public static int choiceOffset;
    public static int ownedItemCount;
    public static int[] ownedItems;
    public static int totalScore;
    public static String rankLabel;
    public static int charOffset;
    public static int timeLeft;
    public static int activeSlots;
    public static int currentSlot;
    public static int reactionState;
    /**
     * Selected face slot on screen 0. It indexes faceImages and shifts the highlight 23 px per
     * slot.
     */
    public static short cooldown = 0;
    public static int money;
    public static int gridMode;
    public static int cursor;
    public static int markerCount;
    public static int affection;
    /**
     * Added to the index of the place-7 slot in PLACE_NAMES and THRESHOLD_TABLE.
     */
    public static int bonusPoints = 0;
    public static int birthdayIndex;
    public static int activeSlot;
    public static int difficulty2;
    public static int frameOffset;
    public static int lineOffset;
    public static String[] noticeLines;
    /**
     * Wrapped text shared between screens. Screen 2 overwrites it on every paint, and the
     * paged-text and message-box screens only read it.
     */
    public static String[] cachedLines;
    public static int pageCount;
    public static int pageIndex;
    public static int candidateCount;
    public static int[] candidates;
    public static int animTick;
    public static int costPaid;
    public int animFrame2;
    public static int[] jobChoices;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight2;
    public static int boxWidth2;
    public static int panelX2;
    public static int panelY2;
    public static int panelWidth;
    public static int[][] barValues;
    public static int[] changes;
    public static int[] choiceValues = new int[8];
    public static int[][] choicePairs = new int[4][2];
    public static int[][] choiceTriples = new int[4][3];
    public static short[] stats = new short[12];
    public static int cardIndex;
    public static boolean drawFlag;
    public static Image[] iconImages;
    public static Image[] characterImages;
    public static Image[] heroRestImages;
    public static Image goodImage;
    public static Image altImage;
    public static Image timeoutImage;
    public static Image[] cardImages;
    public static Image[] shopIcons;
    public static Image avatarFrame;
    public static Image[] faceImages;
    public static Image dateMenuImage;
    public static Image[] dressImages;
    public static Image heroFace;
    public static Image[] gridImages;
    public static Image boardImage;
    public static Image markerImage;
    public static Image[] badgeImages;
    public static Image background;
    public static Image endImage;
    public static Image[] backImages;
    public static Image[] numberImages;
    public static Image[] abilityImages;
    public static Image[] backStudyImages;
    public static Image[] iconSetImages;
    public static Image studyPropImage;
    public static Image[] partnerImages;
    public static Image workPropImage;
    public static Image[] effectImages;
    public static Image checkImage;
    public static Image deskImage;

    /**
     * Draws the current screen according to super.screenVersion. A version without a case draws
     * nothing. Any image read through getWidth or getHeight must already be loaded, because only
     * drawImageIfNotNull tolerates null.
     */
    public void paint(Graphics graphics) {
        switch (super.screenVersion) {
            case 0: {
                // Clamping the frame to the screen width keeps avatarStartX at 0 or more. On a
                // screen narrower than 120 px the frame starts at x 0.
                int frameW = Math.min(120, Midlet.screenWidth);
                int avatarStartX = (Midlet.screenWidth - frameW) / 2;
                int dressX = (Midlet.screenWidth - GameScene.dressImages[0].getWidth()) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], SaveManager.date[2], SaveManager.gold);
                // Dress layers stack upward from 34 px above the bottom, 27 px per layer. Layer 0
                // sits at bottom - 61 and layer 1 at bottom - 88.
                int dressBottomY = GameScene.originY + GameScene.itemHeight - 34;
                for (int i = 0; i < GameScene.dressImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.dressImages[i], dressX,
                            dressBottomY - (i + 1) * 27);
                }
                if (GameScene.heroFace != null) {
                    int faceX = dressX + 34;
                    // This resolves to 100 px above the bottom edge.
                    int faceY = GameScene.originY + GameScene.itemHeight - 115 + 15;
                    Painter.drawImageIfNotNull(graphics, GameScene.heroFace, faceX, faceY);
                }
                int barY = GameScene.originY + GameScene.itemHeight - 34;
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, barY,
                        GameScene.itemWidth, 26);
                Painter.drawImageIfNotNull(graphics, GameScene.avatarFrame, avatarStartX, barY);
                // Each face slot is 23 px wide. For example, slot 2 moves the green outline 46 px
                // right.
                int slotOffset = cooldown * 23;
                graphics.setColor(0, 255, 0);
                // The 24 px outline and the 26 px outline one pixel outside it together form a 2
                // px green frame.
                Painter.drawRectOutline(graphics, avatarStartX + 2 + slotOffset,
                        GameScene.originY + GameScene.itemHeight - 33, 24, 24);
                Painter.drawRectOutline(graphics, avatarStartX + 1 + slotOffset,
                        GameScene.originY + GameScene.itemHeight - 34, 26, 26);
                // The extra 2 px per slot pulls each face left, so faces sit 21 px apart. Slot 2
                // draws at start + 42. cooldown must be a valid index into faceImages.
                Painter.drawImageIfNotNull(graphics, GameScene.faceImages[cooldown],
                        avatarStartX + slotOffset - (cooldown << 1), GameScene.originY + GameScene.itemHeight - 48);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[6], 1,
                        GameScene.originY + GameScene.itemHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                break;
            }
            case 1: {
                // 本月活动列表
                int frameX = (Midlet.screenWidth - 120) / 2;
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, GameScene.originY,
                        GameScene.itemWidth, GameScene.itemHeight);
                Painter.drawColoredText(graphics, String.valueOf(SaveManager.date[1]) + "月活动", frameX + 35,
                        GameScene.originY + 15, 16777215);
                // Only the listed months add event lines. Any other month shows the title alone.
                switch (SaveManager.date[1]) {
                    case 2:
                        Painter.drawColoredText(graphics, "2\u65e5\u9648\u6c5d\u7405\u751f\u65e5",
                                GameScene.originX + 10, GameScene.originY + 40, 16777215);
                        // The second February line depends on the year in date[0]. Any other year
                        // shows only the first line.
                        if (SaveManager.date[0] == 2007) {
                            Painter.drawColoredText(graphics, "27日-28日魔女仪式", GameScene.originX + 10,
                                    GameScene.originY + 58, 16777215);
                        } else if (SaveManager.date[0] == 2006) {
                            Painter.drawColoredText(graphics, "27日-28日学业测评", GameScene.originX + 10,
                                    GameScene.originY + 58, 16777215);
                        }
                        break;
                    case 5:
                        Painter.drawColoredText(graphics, "1日精灵日", GameScene.originX + 10, GameScene.originY + 40,
                                16777215);
                        Painter.drawColoredText(graphics, "26日卡西亚生日", GameScene.originX + 10,
                                GameScene.originY + 58, 16777215);
                        break;
                    case 6:
                        Painter.drawColoredText(graphics, "12日" + SaveManager.playerName + "生日",
                                GameScene.originX + 10, GameScene.originY + 40, 16777215);
                        break;
                    case 8:
                        Painter.drawColoredText(graphics, "15日谢莉斯生日", GameScene.originX + 10, GameScene.originY + 40,
                                16777215);
                        break;
                    case 9:
                        Painter.drawColoredText(graphics, "18日-20日节日", GameScene.originX + 10, GameScene.originY + 40,
                                16777215);
                        Painter.drawColoredText(graphics, "27日学业测评", GameScene.originX + 10, GameScene.originY + 58,
                                16777215);
                        break;
                    case 10:
                        Painter.drawColoredText(graphics, "16日弗洛拉生日", GameScene.originX + 10, GameScene.originY + 40,
                                16777215);
                        break;
                    default:
                        break;
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[0],
                        Midlet.screenWidth - GameScene.menuButtonImages[0].getWidth() - 1,
                        GameScene.originY + GameScene.itemHeight - 8);
                break;
            }
            case 2: {
                int innerW = Math.min(91, Midlet.screenWidth);
                // The board is 115 px tall for two rows and 140 px otherwise, clamped to the
                // screen height.
                int innerH = Math.min(gridRows == 2 ? 115 : 140, Midlet.screenHeight);
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                Painter.fillScreen(graphics, 0);
                Painter.drawImageIfNotNull(graphics, GameScene.boardImage, avatarStartX, avatarStartY);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY + 13, GameScene.boxWidth2,
                        gridRows == 2 ? 62 : 90);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX,
                        GameScene.originY + GameScene.itemHeight - 42, GameScene.itemWidth, 34);
                // Markers are drawn 20 px apart along the top edge of the board.
                if (GameScene.markerCount > 0) {
                    for (int y = 0; y < GameScene.markerCount; y++) {
                        Painter.drawImageIfNotNull(graphics, GameScene.markerImage, avatarStartX + 7 + y * 20,
                                avatarStartY + 4);
                    }
                }
                // A negative gridMode hides the cells, the cursor and the description text. The
                // board, the bottom frame and the buttons are still drawn.
                if (GameScene.gridMode >= 0) {
                    for (int y = 0; y < gridRows; y++) {
                        for (int x = 0; x < GameScene.difficulty; x++) {
                            // Cells past the end of gridImages are skipped, so the last row can be
                            // partial. For example, with 3 columns, 3 rows and 8 images, cell 8 is
                            // left empty.
                            if (x + y * GameScene.difficulty < GameScene.gridImages.length) {
                                Painter.drawImageIfNotNull(graphics, GameScene.gridImages[x + y * GameScene.difficulty],
                                        avatarStartX + 4 + 28 * x, avatarStartY + 17 + 28 * y);
                            }
                        }
                    }
                    graphics.setColor(0, 255, 0);
                    // Cells are 28 px apart. Cursor 5 lands in column 2, row 1, and the two
                    // outlines form a 2 px frame.
                    Painter.drawRectOutline(graphics, avatarStartX + 4 + 28 * (GameScene.cursor % 3) - 1,
                            avatarStartY + 17 + 28 * (GameScene.cursor / 3) - 1, 28, 28);
                    Painter.drawRectOutline(graphics, avatarStartX + 4 + 28 * (GameScene.cursor % 3),
                            avatarStartY + 17 + 28 * (GameScene.cursor / 3), 26, 26);
                    // logBuffer is shared, so it is emptied before building this text. It is
                    // emptied again after toString so the next user also starts empty.
                    GameScene.logBuffer.setLength(0);
                    // The place-7 slot shows one of several names chosen by bonusPoints. Every
                    // other cursor maps straight to PLACE_NAMES.
                    if (GameScene.cursor == 7) {
                        GameScene.logBuffer.append(GameScene.PLACE_NAMES[GameScene.cursor + GameScene.bonusPoints]);
                    } else {
                        GameScene.logBuffer.append(GameScene.PLACE_NAMES[GameScene.cursor]);
                    }
                    // Cursor 0 to 3 are study places, 4 to 6 are jobs, and 7 and above are other
                    // activities. The rate table below follows the same split.
                    if (GameScene.cursor < 4) {
                        GameScene.logBuffer.append("学习 ");
                    } else if (GameScene.cursor < 7) {
                        GameScene.logBuffer.append("打工 ");
                    } else {
                        GameScene.logBuffer.append(" ");
                    }
                    if (GameScene.cursor < 4) {
                        GameScene.logBuffer.append(
                                "(" + GameScene.LEVEL_NAMES[getTier(GameScene.cursor, GameScene.jobChoices[GameScene.cursor])]);
                        GameScene.logBuffer.append(
                                GameScene.STEP_TABLE_A[GameScene.cursor * 3 + getTier(GameScene.cursor, GameScene.jobChoices[GameScene.cursor])]
                                        + "G/日)");
                    } else if (GameScene.cursor < 7) {
                        GameScene.logBuffer.append("(" + GameScene.MODE_NAMES[isReady(GameScene.cursor - 4)]);
                        GameScene.logBuffer.append(
                                GameScene.STEP_TABLE_B[(GameScene.cursor - 4 << 1) + isReady(GameScene.cursor - 4)] + "G/日)");
                    } else if (GameScene.cursor == 7) {
                        GameScene.logBuffer.append("(" + GameScene.THRESHOLD_TABLE[GameScene.cursor - 7 + GameScene.bonusPoints] + "G/日)");
                    } else {
                        // Any cursor above 7 reads THRESHOLD_TABLE at cursor - 7 without
                        // bonusPoints, so cursor 8 reads index 1.
                        GameScene.logBuffer.append("(" + GameScene.THRESHOLD_TABLE[GameScene.cursor - 7] + "G/日)");
                    }
                    String logText = GameScene.logBuffer.toString();
                    GameScene.logBuffer.setLength(0);
                    // Wraps to at most 2 lines within the frame's inner width. The lines are drawn
                    // 14 px apart, starting 38 px above the bottom.
                    GameScene.cachedLines = GameScreen.wrapText(logText, GameScene.itemWidth - 8, 2);
                    for (int y = 0; y < GameScene.cachedLines.length; y++) {
                        Painter.drawColoredText(graphics, GameScene.cachedLines[y], GameScene.originX + 8,
                                GameScene.originY + GameScene.itemHeight - (38 - y * 14), 16777215);
                    }
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 3: {
                int innerW = Math.min(90, Midlet.screenWidth);
                int innerH = Math.min(118, Midlet.screenHeight);
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                int y = 0;
                for (int i = 0; i < 4; i++) {
                    graphics.setColor(255, 211, 211);
                    Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 4 + y, 26, 26);
                    graphics.setColor(204, 90, 90);
                    Painter.fillRect(graphics, avatarStartX + 5, avatarStartY + 5 + y, 25, 25);
                    graphics.setColor(228, 154, 154);
                    Painter.fillRect(graphics, avatarStartX + 5, avatarStartY + 5 + y, 24, 24);
                    Painter.drawColoredText(graphics, String.valueOf(i + 1), avatarStartX + 14, avatarStartY + 11 + y,
                            0);
                    int slot = 0;
                    // Place 9 reuses the icon at index 7. Every other place uses its own icon
                    // index.
                    if (GameScene.choicePairs[i][1] - 7 == 2) {
                        slot = 2;
                    }
                    // choicePairs[i][1] holds the place chosen for row i, and the four rows are 28
                    // px apart.
                    Painter.drawImageIfNotNull(graphics, GameScene.gridImages[GameScene.choicePairs[i][1] - slot],
                            avatarStartX + 32, avatarStartY + 4 + y);
                    for (int j = 0; j < 4; j++) {
                        Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[0], avatarStartX + 60,
                                avatarStartY + 4 + i * 28);
                    }
                    // Month badges sit at y offsets 4, 32, 60 and 88, which are rows 0 to 3 at the
                    // 28 px row pitch.
                    switch (SaveManager.date[1]) {
                        case 2:
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[1], avatarStartX + 60,
                                    avatarStartY + 4);
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[2], avatarStartX + 60,
                                    avatarStartY + 88);
                            break;
                        case 5:
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[3], avatarStartX + 60,
                                    avatarStartY + 4);
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[1], avatarStartX + 60,
                                    avatarStartY + 88);
                            break;
                        case 6:
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[1], avatarStartX + 60,
                                    avatarStartY + 32);
                            break;
                        case 8:
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[1], avatarStartX + 60,
                                    avatarStartY + 60);
                            break;
                        case 9:
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[3], avatarStartX + 60,
                                    avatarStartY + 60);
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[2], avatarStartX + 60,
                                    avatarStartY + 88);
                            break;
                        case 10:
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[1], avatarStartX + 60,
                                    avatarStartY + 32);
                            Painter.drawImageIfNotNull(graphics, GameScene.badgeImages[3], avatarStartX + 60,
                                    avatarStartY + 88);
                            break;
                        default:
                            break;
                    }
                    y += 28;
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[6], 1,
                        GameScene.originY + GameScene.itemHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                // The loader overlay is optional here and is painted last, so it covers the plan.
                if (GameScene.loaderHelper != null) {
                    GameScene.loaderHelper.paintBase(graphics);
                    GameScene.loaderHelper.paintOverlay(graphics);
                }
                break;
            }
            case 4:
            case 5: {
                int innerW = 120;
                int innerH = 94;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                // Vertical centring reserves 50 px below the list for the info box.
                int avatarStartY = (Midlet.screenHeight - (innerH + 50)) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                int rows;
                if (super.screenVersion == 4) {
                    // Items with a zero count are skipped but keep their row position, because y
                    // comes from the list index.
                    for (rows = 0; rows < ownedItemCount; rows++) {
                        if (SaveManager.itemCounts[ownedItems[rows]] > 0) {
                            Painter.drawColoredText(graphics, ACTION_NAMES[ownedItems[rows]], avatarStartX + 8,
                                    avatarStartY + 9 + rows * 16, 0xFFFFFF);
                            if (SaveManager.wornItem == ownedItems[rows]) {
                                Painter.drawColoredText(graphics, "穿着", avatarStartX + 90, avatarStartY + 9 + rows * 16,
                                        65280);
                            }
                        }
                    }
                } else if (super.screenVersion == 5) {
                    for (rows = 0; rows < ownedItemCount; rows++) {
                        if (SaveManager.itemCounts[ownedItems[rows]] > 0) {
                            Painter.drawColoredText(graphics, ACTION_NAMES[ownedItems[rows]], avatarStartX + 8,
                                    avatarStartY + 9 + rows * 16, 0xFFFFFF);
                        }
                    }
                }
                // The highlight is drawn after the list, so the selected name is drawn again in
                // black on yellow. ownedItems[cursor] must be a valid item id even when its count
                // is zero.
                graphics.setColor(255, 255, 128);
                Painter.fillRect(graphics, avatarStartX + 6, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                Painter.drawColoredText(graphics, ACTION_NAMES[ownedItems[GameScene.cursor]], avatarStartX + 8,
                        avatarStartY + 9 + GameScene.cursor * 16, 0);
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.itemHeight - 48,
                        GameScene.itemWidth, 40);
                Painter.drawColoredText(graphics, "数量 : " + SaveManager.itemCounts[ownedItems[GameScene.cursor]],
                        GameScene.originX + 12, GameScene.originY + GameScene.itemHeight - 40, 16777215);
                Painter.drawColoredText(graphics, "价格 : " + itemPrices[ownedItems[GameScene.cursor]] + "G",
                        GameScene.originX + 12, GameScene.originY + GameScene.itemHeight - 25, 16777215);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 6: {
                int innerW = Math.min(102, Midlet.screenWidth);
                int innerH = Math.min(145, Midlet.screenHeight);
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawTiledBackground(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.cursorImages[0],
                        (Midlet.screenWidth - 81) / 2, GameScene.originY + GameScene.itemHeight - 20);
                Painter.drawColoredText(graphics, "其他信息", (Midlet.screenWidth - 81) / 2 + 14,
                        GameScene.originY + GameScene.itemHeight - 19, 16744512);
                Painter.drawImageIfNotNull(graphics, GameScene.cursorImages[1],
                        (Midlet.screenWidth - 81) / 2 + 70, GameScene.originY + GameScene.itemHeight - 20);
                // A pageIndex at or past pageCount shows only the footer. Pages 0 and 1 show
                // attributes, page 2 shows friendship and page 3 shows five stat rows.
                if (GameScene.pageIndex < GameScene.pageCount) {
                    int y = 20;
                    // Row spacing is 17 px on screens under 140 px tall and 21 px otherwise, so
                    // four rows fit.
                    int y2 = Midlet.screenHeight < 140 ? 12 : 16;
                    if (GameScene.pageIndex < 1) {
                        for (int i = 0; i < 4; i++) {
                            drawLabeledValue(graphics, STAT_NAMES[i], String.valueOf("") + SaveManager.attributes[i], avatarStartX,
                                    avatarStartX + 35, avatarStartY + y);
                            // Attribute bars are scaled to 600. Friendship bars below are scaled
                            // to 100.
                            drawProgressBar(graphics, avatarStartX + 60, avatarStartY + y, 45, SaveManager.attributes[i], 600);
                            y += y2 + 5;
                        }
                    } else if (GameScene.pageIndex == 1) {
                        for (int i = 4; i < 8; i++) {
                            drawLabeledValue(graphics, STAT_NAMES[i], String.valueOf("") + SaveManager.attributes[i], avatarStartX,
                                    avatarStartX + 35, avatarStartY + y);
                            drawProgressBar(graphics, avatarStartX + 60, avatarStartY + y, 45, SaveManager.attributes[i], 600);
                            y += y2 + 5;
                        }
                    } else if (GameScene.pageIndex == 2) {
                        for (int i = 0; i < 4; i++) {
                            drawLabeledValue(graphics, PERSON_NAMES[i], String.valueOf("") + SaveManager.friendship[i],
                                    avatarStartX - 2, avatarStartX + 35, avatarStartY + y);
                            drawProgressBar(graphics, avatarStartX + 60, avatarStartY + y, 45, SaveManager.friendship[i], 100);
                            y += y2 + 10;
                        }
                    } else if (GameScene.pageIndex == 3) {
                        for (int i = 0; i < 5; i++) {
                            drawStatRow(graphics, i, avatarStartX - 2, avatarStartX + 50, avatarStartY + y);
                            y += y2 + 4;
                        }
                    }
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 7: {
                drawSlotMenu(graphics);
                break;
            }
            case 9: {
                int innerW = 60;
                // This value is used as the box's top y, centred on the screen height. The button
                // sits 15 px above its bottom edge.
                int avatarStartX = (Midlet.screenHeight - innerW) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, avatarStartX,
                        GameScene.itemWidth, innerW);
                for (int i = 0; i < noticeLines.length; i++) {
                    Painter.drawColoredText(graphics, noticeLines[i], GameScene.originX + 10,
                            GameScene.originY + (avatarStartX + 10 + 14 * i), 16777215);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        avatarStartX + innerW - 15);
                break;
            }
            case 10:
            case 14:
            case 20:
            case 23:
            case 27:
            case 28:
            case 30:
            case 33:
            case 35:
            case 36:
            case 38:
            case 44:
            case 46:
            case 50:
            case 52:
            case 53:
            case 61:
            case 72:
            case 76:
            case 101:
            case 110:
            case 111:
            case 116: {
                // Every talk screen reports progress 8 on each paint, not once per screen.
                midlet.markProgress(8);
                drawSlotRow(graphics, backImages, animFrame2);
                drawTalk(graphics, GameScene.originY + GameScene.itemHeight);
                break;
            }
            case 11: {
                int x = GameScene.boxX + 5;
                int y = GameScene.originY + (GameScene.itemHeight - 48);
                drawSlotRow(graphics, backImages, animFrame2);
                graphics.setColor(255, 255, 255);
                Painter.fillRect(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2,
                        GameScene.boxHeight2 + 2);
                for (int i = 0; i < GameScene.backStudyImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[i], GameScene.boxX, GameScene.boxY + i * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                // The header shows the month, the day held in choiceTriples for the active slot,
                // and the running money.
                drawDateInfo(graphics, SaveManager.date[1], GameScene.choiceTriples[GameScene.activeSlot][0], GameScene.money);
                if (GameScene.choicePairs[GameScene.activeSlot][1] == 1) {
                    Painter.drawImageIfNotNull(graphics, GameScene.studyPropImage, GameScene.boxX + 25, GameScene.boxY + 26);
                } else if (GameScene.choicePairs[GameScene.activeSlot][1] == 3) {
                    Painter.drawImageIfNotNull(graphics, GameScene.checkImage, GameScene.boxX + 64, GameScene.boxY + 23);
                }
                drawDateInfo(graphics, SaveManager.date[1], GameScene.choiceTriples[GameScene.activeSlot][0], GameScene.money);
                // SCRIPT_TABLE holds 20 rows per place: 10 hero frames followed by 10 partner
                // frames. Each row is (image, x, y). For example, place 1 at tick 3 reads rows 23
                // and 33, so animTick must stay within 0 to 9.
                int i = GameScene.choicePairs[GameScene.activeSlot][1] * 20;
                Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.SCRIPT_TABLE[i + GameScene.animTick][0]], GameScene.boxX + GameScene.SCRIPT_TABLE[i + GameScene.animTick][1],
                        GameScene.boxY + GameScene.SCRIPT_TABLE[i + GameScene.animTick][2]);
                Painter.drawImageIfNotNull(graphics, GameScene.partnerImages[GameScene.SCRIPT_TABLE[i + 10 + GameScene.animTick][0]], GameScene.boxX + GameScene.SCRIPT_TABLE[i + 10 + GameScene.animTick][1],
                        GameScene.boxY + GameScene.SCRIPT_TABLE[i + 10 + GameScene.animTick][2]);
                // Each study place has three DIALOG_TABLE variants, chosen by choiceOffset.
                int j = GameScene.choicePairs[GameScene.activeSlot][1] * 3 + GameScene.choiceOffset;
                graphics.setColor(73, 0, 0);
                graphics.fillRect(GameScene.originX, y, GameScene.itemWidth, 40);
                graphics.setColor(138, 118, 9);
                Painter.drawRectOutline(graphics, GameScene.originX + 1, y + 1, GameScene.itemWidth - 2, 38);
                graphics.setColor(128, 64, 0);
                Painter.drawRectOutline(graphics, GameScene.originX + 2, y + 2, GameScene.itemWidth - 4, 36);
                for (int k = 0; k < GameScene.changes.length; k++) {
                    if (k == 2) {
                        y += 15;
                    }
                    Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.DIALOG_TABLE[j][k][0]], x + k % 2 * 57,
                            y + 8, 16777215);
                    // 疲劳值显示为红色
                    int m = GameScene.STAT_NAMES[GameScene.DIALOG_TABLE[j][k][0]].equals("疲劳") ? 16711680 : 65280;
                    Painter.drawColoredText(graphics, String.valueOf("") + GameScene.stats[GameScene.DIALOG_TABLE[j][k][0]],
                            x + 35 + k % 2 * 57, y + 8, m);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 12: {
                int x = GameScene.boxX + 5;
                int y = GameScene.originY + (GameScene.itemHeight - 48);
                drawSlotRow(graphics, backImages, animFrame2);
                graphics.setColor(255, 255, 255);
                Painter.fillRect(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2,
                        GameScene.boxHeight2 + 2);
                for (int i = 0; i < GameScene.backStudyImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[i], GameScene.boxX, GameScene.boxY + i * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], GameScene.choiceTriples[GameScene.activeSlot][0], GameScene.money);
                // Each job has two BRANCH_TABLE variants, chosen by choiceOffset. Job k is the
                // place minus 4.
                int i = (GameScene.choicePairs[GameScene.activeSlot][1] - 4 << 1) + GameScene.choiceOffset;
                int k = GameScene.choicePairs[GameScene.activeSlot][1] - 4;
                // Job 3 starts its icon cycle 6 frames later than the other jobs.
                int frame = k == 3 ? GameScene.animTick + 6 : GameScene.animTick;
                // frameOffset is recomputed from MASK_TABLE on every paint, so animTick must stay
                // within 0 to 8 here. For example, tick 7 with offset 3 reads position 4.
                GameScene.frameOffset = GameScene.MASK_TABLE[GameScene.difficulty2][GameScene.animTick];
                if (k == 2) {
                    Painter.drawImageIfNotNull(graphics, GameScene.workPropImage, GameScene.boxX + 12, GameScene.boxY + 30);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.CYCLE_TABLE[frame % 3 + GameScene.frameOffset]], GameScene.boxX + GameScene.WORK_POSITIONS[k][GameScene.animTick % 3 + GameScene.frameOffset][0],
                        GameScene.boxY + GameScene.WORK_POSITIONS[k][GameScene.animTick % 3 + GameScene.frameOffset][1]);
                drawBadge(graphics, k, GameScene.animTick % 3 + GameScene.frameOffset);
                graphics.setColor(73, 0, 0);
                graphics.fillRect(GameScene.originX, y, GameScene.itemWidth, 40);
                graphics.setColor(138, 118, 9);
                Painter.drawRectOutline(graphics, GameScene.originX + 1, y + 1, GameScene.itemWidth - 2, 38);
                graphics.setColor(128, 64, 0);
                Painter.drawRectOutline(graphics, GameScene.originX + 2, y + 2, GameScene.itemWidth - 4, 36);
                for (int m = 0; m < GameScene.changes.length; m++) {
                    if (m == 2) {
                        y += 15;
                    }
                    Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.BRANCH_TABLE[i][m][0]], x + m % 2 * 57,
                            y + 8, 16777215);
                    int q = GameScene.STAT_NAMES[GameScene.BRANCH_TABLE[i][m][0]].equals("疲劳") ? 16711680 : 65280;
                    Painter.drawColoredText(graphics, String.valueOf("") + GameScene.stats[GameScene.BRANCH_TABLE[i][m][0]],
                            x + 35 + m % 2 * 57, y + 8, q);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 13: {
                int x = GameScene.boxX + 5;
                int y = GameScene.originY + (GameScene.itemHeight - 48);
                // Place 9 shares event layout 0 with place 7, and place 8 uses layout 1.
                int i = (GameScene.choicePairs[GameScene.activeSlot][1] - 7) == 2 ? 0 :
                        (GameScene.choicePairs[GameScene.activeSlot][1] - 7);
                drawSlotRow(graphics, backImages, animFrame2);
                graphics.setColor(255, 255, 255);
                Painter.fillRect(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2,
                        GameScene.boxHeight2 + 2);
                for (int j = 0; j < GameScene.backStudyImages.length; j++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[j], GameScene.boxX, GameScene.boxY + j * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], GameScene.choiceTriples[GameScene.activeSlot][0], GameScene.money);
                // Layout 1 rows are (image, x, y), with 8 hero frames followed at +8 by 8 effect
                // frames. An effect image index of -1 means no effect for that frame.
                if (i == 1) {
                    Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.EVENT_POSITIONS[i][GameScene.animTick][0]], GameScene.boxX + GameScene.EVENT_POSITIONS[i][GameScene.animTick][1],
                            GameScene.boxY + GameScene.EVENT_POSITIONS[i][GameScene.animTick][2]);
                    if (GameScene.EVENT_POSITIONS[i][GameScene.animTick + 8][0] > -1) {
                        Painter.drawImageIfNotNull(graphics, GameScene.effectImages[GameScene.EVENT_POSITIONS[i][GameScene.animTick + 8][0]],
                                GameScene.boxX + GameScene.EVENT_POSITIONS[i][GameScene.animTick + 8][1],
                                GameScene.boxY + GameScene.EVENT_POSITIONS[i][GameScene.animTick + 8][2]);
                    }
                } else {
                    // Other layouts alternate between two frames, and each row holds only (x, y).
                    Painter.drawImageIfNotNull(graphics, iconSetImages[GameScene.animTick % 2],
                            GameScene.boxX + GameScene.EVENT_POSITIONS[i][GameScene.animTick % 2][0], GameScene.boxY + GameScene.EVENT_POSITIONS[i][GameScene.animTick % 2][1]);
                }
                graphics.setColor(73, 0, 0);
                graphics.fillRect(GameScene.originX, y, GameScene.itemWidth, 40);
                graphics.setColor(138, 118, 9);
                Painter.drawRectOutline(graphics, GameScene.originX + 1, y + 1, GameScene.itemWidth - 2, 38);
                graphics.setColor(128, 64, 0);
                Painter.drawRectOutline(graphics, GameScene.originX + 2, y + 2, GameScene.itemWidth - 4, 36);
                // Event screens report only the fatigue stat.
                Painter.drawColoredText(graphics, GameScene.STAT_NAMES[7], x, y + 8, 16777215);
                Painter.drawColoredText(graphics, String.valueOf("") + GameScene.stats[7], x + 37, y + 8, 16711680);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 15: {
                int innerW = 120;
                int innerH = 90;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = ((Midlet.screenHeight - innerH) / 2) + 10;
                drawTiledBackground(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], GameScene.choiceTriples[GameScene.activeSlot][0], GameScene.money);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        avatarStartY + (innerH - 11));
                // choicePairs[slot][0] value 0 reports study changes from DIALOG_TABLE and value 1
                // reports job changes from BRANCH_TABLE. Any other value shows the fatigue
                // recovery.
                if (GameScene.choicePairs[GameScene.activeSlot][0] == 0 || GameScene.choicePairs[GameScene.activeSlot][0] == 1) {
                    if (GameScene.choicePairs[GameScene.activeSlot][0] == 0) {
                        for (int i = 0; i < GameScene.changes.length; i++) {
                            int j = GameScene.choicePairs[GameScene.activeSlot][1] * 3 + GameScene.choiceOffset;
                            Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.DIALOG_TABLE[j][i][0]], avatarStartX + 5,
                                    avatarStartY + 9 + i * 14, 16777215);
                            drawProgressBar(graphics, avatarStartX + 43, avatarStartY + 9 + i * 14, 45,
                                    GameScene.stats[GameScene.DIALOG_TABLE[j][i][0]], 600);
                            paintNumber(graphics, GameScene.numberImages, GameScene.stats[GameScene.DIALOG_TABLE[j][i][0]],
                                    avatarStartX + 80, avatarStartY + 12 + i * 14);
                            // A zero change shows no arrow. Fatigue uses ability images 2 and 3
                            // and the other stats use 0 and 1, picked by the sign.
                            if (GameScene.changes[i] != 0) {
                                if (GameScene.STAT_NAMES[GameScene.DIALOG_TABLE[j][i][0]].equals("疲劳")) {
                                    Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 3 : 2], avatarStartX + 90,
                                            avatarStartY + 13 + i * 14);
                                } else {
                                    Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 0 : 1], avatarStartX + 90,
                                            avatarStartY + 13 + i * 14);
                                }
                            }
                            // This overwrites changes[i] with its magnitude, so anything that
                            // reads changes after this paint sees no negative values.
                            if (GameScene.changes[i] < 0) {
                                GameScene.changes[i] = -GameScene.changes[i];
                            }
                            paintNumber(graphics, GameScene.numberImages, GameScene.changes[i], avatarStartX + 109,
                                    avatarStartY + 12 + i * 14);
                        }
                    } else if (GameScene.choicePairs[GameScene.activeSlot][0] == 1) {
                        // The loop runs one row past the changes so that the bonus line can use
                        // the row after the last stat.
                        for (int i = 0; i < GameScene.changes.length + 1; i++) {
                            if (i < GameScene.changes.length) {
                                int j = (GameScene.choicePairs[GameScene.activeSlot][1] - 4 << 1) + GameScene.choiceOffset;
                                Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.BRANCH_TABLE[j][i][0]], avatarStartX + 5,
                                        avatarStartY + 9 + i * 14, 16777215);
                                if (GameScene.changes[i] != 0) {
                                    if (GameScene.STAT_NAMES[GameScene.BRANCH_TABLE[j][i][0]].equals("疲劳")) {
                                        Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 3 : 2], avatarStartX + 90,
                                                avatarStartY + 13 + i * 14);
                                    } else {
                                        Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 0 : 1], avatarStartX + 90,
                                                avatarStartY + 13 + i * 14);
                                    }
                                }
                                if (GameScene.changes[i] < 0) {
                                    GameScene.changes[i] = -GameScene.changes[i];
                                }
                                drawProgressBar(graphics, avatarStartX + 43, avatarStartY + 9 + i * 14, 45,
                                        GameScene.stats[GameScene.BRANCH_TABLE[j][i][0]], 600);
                                paintNumber(graphics, GameScene.numberImages, GameScene.stats[GameScene.BRANCH_TABLE[j][i][0]], avatarStartX + 80,
                                        avatarStartY + 12 + i * 14);
                                paintNumber(graphics, GameScene.numberImages, GameScene.changes[i], avatarStartX + 109,
                                        avatarStartY + 12 + i * 14);
                            } else {
                                Painter.drawColoredText(graphics, "奖金 " + earnedTotal + "G 获得!", avatarStartX + 20,
                                        avatarStartY + 9 + i * 14, 16777215);
                            }
                        }
                    }
                } else {
                    Painter.drawColoredText(graphics, "疲 劳", avatarStartX + 5, avatarStartY + 9, 16777215);
                    // The fatigue bar here is scaled to 999, not 600. costPaid is shown negated
                    // next to the fatigue-down arrow.
                    drawProgressBar(graphics, avatarStartX + 43, avatarStartY + 9, 45, GameScene.stats[7], 999);
                    paintNumber(graphics, GameScene.numberImages, GameScene.stats[7], avatarStartX + 80, avatarStartY + 12);
                    paintNumber(graphics, GameScene.numberImages, -GameScene.costPaid, avatarStartX + 109, avatarStartY + 12);
                    Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[3], avatarStartX + 90, avatarStartY + 13);
                }
                break;
            }
            case 18: {
                int innerW = 120;
                int innerH = 77;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                graphics.setColor(85, 0, 0);
                Painter.fillRect(graphics, avatarStartX, avatarStartY, innerW, 15);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY + 15, innerW, 62);
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 4; j++) {
                        // The shop icons form 2 rows of 4 at a 28 px pitch, indexed j + i * 4.
                        Painter.drawImageIfNotNull(graphics, GameScene.shopIcons[j + (i << 2)], avatarStartX + 4 + 28 * j, avatarStartY + 19 + 28 * i);
                    }
                }
                // The title is centred assuming a 46 px text width.
                Painter.drawColoredText(graphics, GameScene.SHOP_NAMES[GameScene.cardIndex], (Midlet.screenWidth - 46) / 2, avatarStartY + 2,
                        16777215);
                graphics.setColor(0, 255, 0);
                // The highlight column is cardIndex % 4 and the row is cardIndex / 4. For example,
                // cardIndex 6 lands in column 2, row 1.
                Painter.drawRectOutline(graphics, avatarStartX + 5 + 28 * (GameScene.cardIndex % 4) - 2, avatarStartY + 20
                        + 28 * (GameScene.cardIndex / 4) - 2, 28, 28);
                Painter.drawRectOutline(graphics, avatarStartX + 5 + 28 * (GameScene.cardIndex % 4) - 1, avatarStartY + 20
                        + 28 * (GameScene.cardIndex / 4) - 1, 26, 26);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 1);
                break;
            }
            case 19: {
                int i = (Midlet.screenWidth - 120) / 2;
                int j = (Midlet.screenHeight - 45) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, i, j, 120, 45);
                Painter.drawColoredText(graphics, "精灵日", i + 28, j + 8, 16776990);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, j + 32);
                break;
            }
            case 25:
            case 26: {
                int innerW = 120;
                int innerH = 80;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                // Version 25 asks about a birthday gift for PERSON_NAMES[birthdayIndex]. Version
                // 26 asks about buying the item in cursor's SWAP_TABLE row.
                if (super.screenVersion == 25) {
                    Painter.drawColoredText(graphics, "今天是 '" + GameScene.PERSON_NAMES[GameScene.birthdayIndex] + "' 的",
                            avatarStartX + 8, avatarStartY + 8, 16777215);
                    Painter.drawColoredText(graphics, "生日.", avatarStartX + 8, avatarStartY + 24, 16777215);
                    Painter.drawColoredText(graphics, "买礼物吗?", avatarStartX + 8, avatarStartY + 38, 16777215);
                } else {
                    Painter.drawColoredText(graphics, "买" + GameScene.ACTION_NAMES[GameScene.SWAP_TABLE[GameScene.cursor]], avatarStartX + 8,
                            avatarStartY + 8, 16777215);
                    Painter.drawColoredText(graphics, "当礼物吗?", avatarStartX + 8, avatarStartY + 24, 16777215);
                }
                for (int i = 0; i < GameScene.YES_NO_NAMES.length; i++) {
                    Painter.drawColoredText(graphics, GameScene.YES_NO_NAMES[i], avatarStartX + 8 + i * 50, avatarStartY + 60, 16777215);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 29:
            case 51: {
                drawSlotRow(graphics, backImages, animFrame2);
                graphics.setColor(91, 19, 20);
                // Three outlines, 3, 2 and 1 px outside the scene box, form its border.
                Painter.drawRectOutline(graphics, GameScene.boxX - 3, GameScene.boxY - 3, GameScene.boxWidth + 6, GameScene.boxHeight2 + 6);
                graphics.setColor(255, 221, 65);
                Painter.drawRectOutline(graphics, GameScene.boxX - 2, GameScene.boxY - 2, GameScene.boxWidth + 4, GameScene.boxHeight2 + 4);
                graphics.setColor(0);
                Painter.drawRectOutline(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2, GameScene.boxHeight2 + 2);
                for (int i = 0; i < GameScene.backStudyImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[i], GameScene.boxX, GameScene.boxY + i * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.FLAG_TABLE[0][(GameScene.animTick << 1) % 20]], GameScene.boxX + 18, GameScene.boxY
                        + GameScene.FLAG_TABLE[0][(GameScene.animTick << 1) % 20 + 1]);
                // The partner's second frame shows on ticks 7 and 8 of every 10.
                if (7 <= GameScene.animTick % 10 && GameScene.animTick % 10 <= 8) {
                    Painter.drawImageIfNotNull(graphics, GameScene.partnerImages[1], GameScene.boxX + 61, GameScene.boxY);
                } else {
                    Painter.drawImageIfNotNull(graphics, GameScene.partnerImages[0], GameScene.boxX + 61, GameScene.boxY);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.deskImage, GameScene.boxX + 46, GameScene.boxY + 23);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 32:
            case 57:
            case 62:
            case 67:
            case 70: {
                // 底层只在需要重绘时绘制一次
                if (GameScene.needsRedraw) {
                    drawSlotRow(graphics, backImages, animFrame2);
                    GameScene.loaderHelper.paintBase(graphics);
                    GameScene.needsRedraw = false;
                }
                GameScene.loaderHelper.paintOverlay(graphics);
                break;
            }
            case 34:
            case 37:
            case 45: {
                int innerW = 120;
                int innerH = 100;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                int k = 0;
                for (int j = 0; j < 5; j++) {
                    // Each row holds (person index, value). A person index of -1 marks the
                    // player's row, which is always drawn at y 73, the fifth row position.
                    if (GameScene.barValues[j][0] != -1) {
                        graphics.setColor(255, 255, 128);
                        Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 9 + k * 16, 62, 12);
                        graphics.setColor(132, 65, 10);
                        Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 9 + k * 16, 61, 11);
                        graphics.setColor(0);
                        Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 9 + k * 16, 60, 10);
                        Painter.drawColoredText(graphics, GameScene.PERSON_NAMES[GameScene.barValues[j][0]], avatarStartX + 4, avatarStartY + 9 + k * 16, 16777215);
                        graphics.setColor(255, 0, 0);
                        // Bars are scaled so that barValues[0][1] fills 60 px, so that value must
                        // be nonzero. A bar grows 10 units per tick until its own value is
                        // reached. For example, value 35 against 50 is 24 px at tick 2 and 42 px
                        // from tick 4 on.
                        if (GameScene.barValues[j][1] / 10 >= GameScene.animTick) {
                            Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 9 + k * 16, 60 * (GameScene.animTick * 10) / GameScene.barValues[0][1], 10);
                        } else {
                            Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 9 + k * 16, 60 * GameScene.barValues[j][1] / GameScene.barValues[0][1], 10);
                        }
                        // drawFlag reveals the numbers and the confirm button once the bars are
                        // meant to be final.
                        if (GameScene.drawFlag) {
                            paintNumber(graphics, GameScene.numberImages, GameScene.barValues[j][1], avatarStartX + 103, avatarStartY + 12 + k * 16);
                        }
                        k++;
                    } else {
                        graphics.setColor(255, 255, 128);
                        Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 62, 12);
                        graphics.setColor(132, 65, 10);
                        Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 61, 11);
                        graphics.setColor(0);
                        Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 60, 10);
                        Painter.drawColoredText(graphics, SaveManager.playerName, avatarStartX + 4, avatarStartY + 73, 16777215);
                        graphics.setColor(255, 0, 0);
                        if (GameScene.barValues[j][1] / 10 >= GameScene.animTick) {
                            Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 60 * (GameScene.animTick * 10) / GameScene.barValues[0][1], 10);
                        } else {
                            Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 60 * GameScene.barValues[j][1] / GameScene.barValues[0][1], 10);
                        }
                        if (GameScene.drawFlag) {
                            paintNumber(graphics, GameScene.numberImages, GameScene.barValues[j][1], avatarStartX + 103, avatarStartY + 76);
                        }
                    }
                    if (GameScene.drawFlag) {
                        Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3], avatarStartX + innerW
                                - (GameScene.menuButtonImages[3].getWidth() + 8), avatarStartY + innerH - 13);
                    }
                }
                break;
            }
            case 54:
            case 56:
            case 58:
            case 59:
            case 63:
            case 65:
            case 68: {
                drawSlotRow(graphics, backImages, animFrame2);
                // Once lineOffset reaches the end of cachedLines, the box and its background are
                // skipped but the button is still drawn.
                if (GameScene.lineOffset < GameScene.cachedLines.length) {
                    Painter.drawImageIfNotNull(graphics, GameScene.background, GameScene.originX, GameScene.originY + GameScene.itemHeight
                            - (55 + GameScene.background.getHeight()));
                    Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.itemHeight - 55, GameScene.itemWidth, 47);
                }
                // 每次显示两行
                for (int i = GameScene.lineOffset; i < GameScene.cachedLines.length && i < GameScene.lineOffset + 2; i++) {
                    Painter.drawColoredText(graphics, GameScene.cachedLines[i], GameScene.originX + 8, GameScene.originY + (GameScene.itemHeight - 55 + 8 + 14
                            * (i - GameScene.lineOffset)), 16777215);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 20);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 55: {
                paintShopList(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 64:
            case 71:
            case 120: {
                // The 60 px box holds about three 14 px lines above the button at +45.
                int boxTop = (Midlet.screenHeight - 60) / 2;
                // backImages may be null here, in which case the background row is skipped.
                if (backImages != null) {
                    drawSlotRow(graphics, backImages, animFrame2);
                }
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, boxTop,
                        GameScene.itemWidth, 60);
                for (int i = 0; i < GameScene.cachedLines.length; i++) {
                    Painter.drawColoredText(graphics, GameScene.cachedLines[i], GameScene.originX + 8,
                            boxTop + 8 + 14 * i, 16777215);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, boxTop + 45);
                break;
            }
            case 66: {
                int innerW = 120;
                int innerH = 94;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - (innerH + 50)) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.itemHeight - 48, GameScene.itemWidth, 40);
                graphics.setColor(0);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.itemWidth - 54, GameScene.originY + GameScene.itemHeight - 26, 51, 15);
                graphics.setColor(206, 93, 99);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.itemWidth - 53, GameScene.originY + GameScene.itemHeight - 25, 50, 14);
                graphics.setColor(33, 0, 0);
                Painter.fillRect(graphics, GameScene.originX + GameScene.itemWidth - 53, GameScene.originY + GameScene.itemHeight - 25, 49, 13);

                // 超过 5 项时分两页显示
                if (GameScene.candidateCount < 6) {
                    GameScene.introShown = false;
                    GameScene.pendingChoice = 0;
                } else {
                    GameScene.introShown = true;
                    GameScene.pendingChoice = 0;
                }

                // pendingChoice is the visible page: the second page starts at cursor 5. For
                // example, cursor 7 highlights row 2 of page 2.
                if (GameScene.cursor >= 5) {
                    GameScene.pendingChoice = 1;
                } else {
                    GameScene.pendingChoice = 0;
                }

                if (!GameScene.introShown) {
                    for (int i = 0; i < GameScene.candidateCount; i++) {
                        Painter.drawColoredText(graphics, GameScene.ACTION_NAMES[GameScene.candidates[i]], avatarStartX + 6, avatarStartY + 9 + i * 16, 0xFFFFFF);
                    }
                } else {
                    if (GameScene.pendingChoice == 0) {
                        for (int i = 0; i < 5; i++) {
                            Painter.drawColoredText(graphics, GameScene.ACTION_NAMES[GameScene.candidates[i]], avatarStartX + 6, avatarStartY + 9 + i * 16, 0xFFFFFF);
                        }
                    } else {
                        for (int i = 5; i < GameScene.candidateCount; i++) {
                            Painter.drawColoredText(graphics, GameScene.ACTION_NAMES[GameScene.candidates[i]], avatarStartX + 6, avatarStartY + 9 + (i - 5) * 16, 0xFFFFFF);
                        }
                    }
                }

                if (!GameScene.introShown) {
                    graphics.setColor(255, 255, 128);
                    Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                    Painter.drawColoredText(graphics, GameScene.ACTION_NAMES[GameScene.candidates[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + GameScene.cursor * 16, 0);
                } else {
                    if (GameScene.pendingChoice == 0) {
                        graphics.setColor(255, 255, 128);
                        Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                        Painter.drawColoredText(graphics, GameScene.ACTION_NAMES[GameScene.candidates[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + GameScene.cursor * 16, 0);
                    } else {
                        graphics.setColor(255, 255, 128);
                        Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + (GameScene.cursor - 5) * 16, 80, 14);
                        Painter.drawColoredText(graphics, GameScene.ACTION_NAMES[GameScene.candidates[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + (GameScene.cursor - 5) * 16, 0);
                    }
                }

                Painter.drawColoredText(graphics, "价格 : " + itemPrices[GameScene.candidates[GameScene.cursor]], GameScene.originX + 6, GameScene.originY + GameScene.itemHeight - 42, 16777215);
                Painter.drawColoredText(graphics, "数量: " + SaveManager.itemCounts[GameScene.candidates[GameScene.cursor]], GameScene.originX + 6, GameScene.originY + GameScene.itemHeight - 28, 16777215);
                // The money is right-aligned at 6 px per character. For example, 350 starts 12 +
                // 18 px left of the right edge.
                String s = String.valueOf("") + GameScene.money;
                Painter.drawColoredText(graphics, String.valueOf(s) + "G", GameScene.originX + GameScene.itemWidth - 12 - 6 * s.length(), GameScene.originY + GameScene.itemHeight - 26, 16767744);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 69: {
                int innerW = 62;
                int innerH = 114;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, 62);
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        // A 2x2 place grid, indexed i * 2 + j, with cursor 0 to 3 at a 28 px
                        // pitch.
                        Painter.drawImageIfNotNull(graphics, GameScene.iconImages[(i << 1) + j], avatarStartX + 4 + 28 * j,
                                avatarStartY + 4 + 28 * i);
                    }
                }
                graphics.setColor(0, 255, 0);
                Painter.drawRectOutline(graphics, avatarStartX + 5 + 28 * (GameScene.cursor % 2) - 2, avatarStartY + 5 + 28 * (GameScene.cursor / 2) - 2,
                        28, 28);
                Painter.drawRectOutline(graphics, avatarStartX + 5 + 28 * (GameScene.cursor % 2) - 1, avatarStartY + 5 + 28 * (GameScene.cursor / 2) - 1,
                        26, 26);
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.itemHeight - 48, GameScene.itemWidth, 40);
                Painter.drawColoredText(graphics, String.valueOf(filterText(PLACE_NAMES[GameScene.cursor], '\u9611')) + " 学习.", GameScene.originX + 10,
                        GameScene.originY + GameScene.itemHeight - 40, 16776960);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 73: {
                int innerW = 98;
                int innerH = 50;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = ((Midlet.screenHeight - innerH) - 48) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        Painter.drawColoredText(graphics, GameScene.PERSON_NAMES[(i << 1) + j], avatarStartX + 9 + 45 * j, avatarStartY + 9 + 20 * i,
                                SaveManager.friendship[(i << 1) + j] > 0 ? 16777215 : 9868950);
                    }
                }
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.itemHeight - 56, GameScene.itemWidth, 48);
                graphics.setColor(0, 255, 0);
                Painter.drawRectOutline(graphics, avatarStartX + 6 + 45 * (GameScene.cursor % 2), avatarStartY + 5 + 20 * (GameScene.cursor / 2), 41, 19);
                // On screens shorter than 114 px, the text is anchored to the screen bottom
                // instead of the frame bottom.
                int k = Midlet.screenHeight >= 114 ? GameScene.originY + GameScene.itemHeight : Midlet.screenHeight;
                if (SaveManager.friendship[GameScene.cursor] > 0) {
                    Painter.drawColoredText(graphics, filterText(PERSON_NAMES[GameScene.cursor], '\u9611'), GameScene.originX + 8, k - 49, 16776960);
                    Painter.drawColoredText(graphics, "去访问.", GameScene.originX + 8, k - 35, 16776960);
                } else {
                    Painter.drawColoredText(graphics, "无法访问.", GameScene.originX + 8, k - 49, 16776960);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 20);
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 0);
                break;
            }
            case 77: {
                int x = originX + 8;
                int y = originY + (itemHeight - 40);
                drawSlotRow(graphics, backImages, animFrame2);
                graphics.setColor(91, 19, 20);
                Painter.drawRectOutline(graphics, GameScene.boxX - 3, GameScene.boxY - 3, GameScene.boxWidth + 6, GameScene.boxHeight2 + 6);
                graphics.setColor(255, 221, 65);
                Painter.drawRectOutline(graphics, GameScene.boxX - 2, GameScene.boxY - 2, GameScene.boxWidth + 4, GameScene.boxHeight2 + 4);
                graphics.setColor(0);
                Painter.drawRectOutline(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2, GameScene.boxHeight2 + 2);
                for (int i = 0; i < GameScene.backStudyImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[i], GameScene.boxX, GameScene.boxY + i * 25);
                }
                // The event plays only for ticks 0 to 7. After that only the scene background
                // stays.
                if (GameScene.animTick <= 7) {
                    Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.EVENT_POSITIONS[1][GameScene.animTick][0]], GameScene.boxX + GameScene.EVENT_POSITIONS[1][GameScene.animTick][1],
                            GameScene.boxY + GameScene.EVENT_POSITIONS[1][GameScene.animTick][2]);
                    if (GameScene.EVENT_POSITIONS[1][GameScene.animTick + 8][0] > -1) {
                        Painter.drawImageIfNotNull(graphics, GameScene.effectImages[GameScene.EVENT_POSITIONS[1][GameScene.animTick + 8][0]],
                                GameScene.boxX + GameScene.EVENT_POSITIONS[1][GameScene.animTick + 8][1], GameScene.boxY + GameScene.EVENT_POSITIONS[1][GameScene.animTick + 8][2]);
                    }
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 79: {
                paintPanel(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.characterImages[0], GameScene.panelX2 + 50, GameScene.panelY2 + 76);
                Painter.drawImageIfNotNull(graphics, GameScene.characterImages[1], GameScene.panelX2 + 4 + GameScene.charOffset, GameScene.panelY2 + 77);
                // reactionState 0 is the resting face and 2 shows the timeout image. States 1 and
                // 3 share the raised face and differ only in the overlay image.
                if (GameScene.reactionState == 0) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                } else if (GameScene.reactionState == 1 || GameScene.reactionState == 3) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[1], GameScene.panelX2 + 40, GameScene.panelY2);
                    if (GameScene.reactionState == 1) {
                        Painter.drawImageIfNotNull(graphics, GameScene.goodImage, GameScene.panelX2 + 49, GameScene.panelY2 + 1);
                    } else {
                        Painter.drawImageIfNotNull(graphics, GameScene.altImage, GameScene.panelX2 + 23, GameScene.panelY2 + 1);
                    }
                } else if (GameScene.reactionState == 2) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                    Painter.drawImageIfNotNull(graphics, GameScene.timeoutImage, GameScene.panelX2 + 48, GameScene.panelY2 + 1);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 80: {
                paintPanel(graphics);
                // Shows activeSlots cards 12 px apart, each drawn from its choiceValues entry.
                for (int i = 0; i < GameScene.activeSlots; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.cardImages[GameScene.choiceValues[i]], GameScene.panelX2 + 12 + 12 * i,
                            GameScene.panelY2 + 80);
                }
                if (GameScene.reactionState == 0) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                } else if (GameScene.reactionState == 1) {
                    // While cards remain to be entered, the face stays at rest. Once currentSlot
                    // reaches activeSlots, a full row of 8 shows the alternate image.
                    if (GameScene.activeSlots > currentSlot) {
                        Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                    } else {
                        Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[1], GameScene.panelX2 + 40, GameScene.panelY2);
                        if (GameScene.activeSlots == 8) {
                            Painter.drawImageIfNotNull(graphics, GameScene.altImage, GameScene.panelX2 + 23, GameScene.panelY2 + 1);
                        } else {
                            Painter.drawImageIfNotNull(graphics, GameScene.goodImage, GameScene.panelX2 + 49, GameScene.panelY2 + 1);
                        }
                    }
                    // The card just entered is redrawn with image offset 4, so currentSlot must be
                    // at least 1 in state 1.
                    Painter.drawImageIfNotNull(graphics, GameScene.cardImages[4 + GameScene.choiceValues[GameScene.currentSlot - 1]], GameScene.panelX2 + 12 + 12 * (GameScene.currentSlot - 1),
                            GameScene.panelY2 + 80);
                } else if (GameScene.reactionState == 2) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                    Painter.drawImageIfNotNull(graphics, GameScene.timeoutImage, GameScene.panelX2 + 48, GameScene.panelY2 + 1);
                    // The over-time message shows only on the first two ticks after timeLeft
                    // reaches 0.
                    if (GameScene.timeLeft == 0 && GameScene.animTick < 2) {
                        Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.panelX2 + 4, GameScene.panelY2 + 16, GameScene.panelWidth - 8, 20);
                        Painter.drawColoredText(graphics, "超过时间", GameScene.panelX2 + 8, GameScene.panelY2 + 20, 16776960);
                    }
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.itemHeight - 8, 6, 7);
                break;
            }
            case 83: {
                drawMenuBox(graphics, ACTION_NAMES[ownedItems[GameScene.cursor]] + "要穿吗?", GameScene.YES_NO_NAMES, 120, 80);
                break;
            }
            case 117:
            case 118: {
                drawSaveLoadMenu(graphics);
                break;
            }
            case 121: {
                drawMenuBox(graphics, "清理以前的记录，重新存储.", GameScene.YES_NO_NAMES, 120, 80);
                break;
            }
            case 131: {
                int innerW = 120;
                int innerH = 80;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                // 每项效果为 (属性下标, 变化量) 一对
                for (int i = 0; i < GameScene.ITEM_EFFECTS[5 + GameScene.cursor].length / 2; i++) {
                    String statName = GameScene.STAT_NAMES[GameScene.ITEM_EFFECTS[5 + GameScene.cursor][i << 1]];
                    int amount = GameScene.ITEM_EFFECTS[5 + GameScene.cursor][(i << 1) + 1];
                    // The shown fatigue reduction is capped at the current fatigue. For example,
                    // -30 with fatigue 12 shows a reduction of 12.
                    if (statName.equals("疲劳")) {
                        if (-amount > GameScene.stats[7]) {
                            amount = -GameScene.stats[7];
                        }
                    } else if (999 <= GameScene.stats[GameScene.ITEM_EFFECTS[5 + GameScene.cursor][i << 1]]) {
                        amount = 999;
                    }
                    String line;
                    if (statName.equals("疲劳")) {
                        // Fatigue amounts are negative, so the sign is flipped after the reduction
                        // wording. Weight adds a unit.
                        line = statName + " 减少 " + (amount * -1);
                    } else if (statName.equals("体重")) {
                        line = statName + " 增加 " + amount + "公斤";
                    } else {
                        line = statName + " 增加 " + amount;
                    }
                    Painter.drawColoredText(graphics, line, avatarStartX + 15, avatarStartY + 10 + i * 14, 16777215);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3], avatarStartX + 50,
                        avatarStartY + innerH - 20);
                break;
            }
            case 140:
            case 141: {
                int boxWidth = 120;
                int boxHeight = 85;
                int boxX = (Midlet.screenWidth - boxWidth) / 2;
                int boxY = (Midlet.screenHeight - boxHeight) / 2;
                int textX = 15;
                // Version 140 reports the fatigue reduced by costPaid. Its break leaves the whole
                // switch, so the Sunday prompt below is drawn only for version 141.
                if (super.screenVersion == 140) {
                    drawSlotRow(graphics, backImages, animFrame2);
                    Painter.drawFrameWithCorners(graphics, GameScene.menuImages, boxX, boxY, boxWidth, boxHeight);
                    Painter.drawColoredText(graphics, "疲劳", boxX + textX, boxY + 10, 16777215);
                    Painter.drawColoredText(graphics, "减少 " + GameScene.costPaid, boxX + textX, boxY + 24, 16777215);
                    Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                            (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, boxY + boxHeight - 15);
                    break;
                }
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, boxX, boxY + 10, boxWidth, boxHeight);
                Painter.drawColoredText(graphics, "今天是周日", boxX + textX, boxY + 20, 16777215);
                Painter.drawColoredText(graphics, "去做什么活动呢？", boxX + textX, boxY + 34, 16777215);
                Painter.drawColoredText(graphics, "请选择...", boxX + textX, boxY + 48, 16777215);
                Painter.drawColoredText(graphics, "", boxX + textX, boxY + 62, 16777215);
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                // The Sunday prompt shows the day after the active slot's day.
                drawDateInfo(graphics, SaveManager.date[1], GameScene.choiceTriples[GameScene.activeSlot][0] + 1, GameScene.money);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, boxY + boxHeight - 5);
                break;
            }
            case 142: {
                int innerW = 120;
                int innerH = 78;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = ((Midlet.screenHeight - (innerH + 40)) / 2);
                drawSlotRow(graphics, backImages, animFrame2);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                for (int i = 0; i < SWAP_TABLE.length; i++) {
                    Painter.drawColoredText(graphics, ACTION_NAMES[SWAP_TABLE[i]], avatarStartX + 6, avatarStartY + 9 + i * 16, 16777215);
                    int itemPrice = Math.abs(itemPrices[SWAP_TABLE[i]]);
                    int digitX = avatarStartX + 100;
                    Painter.drawColoredText(graphics, "G", digitX + 8, avatarStartY + 9 + i * 16, 16777215);
                    // 从个位起向左逐位绘制价格
                    for (int j = 0; itemPrice != 0 || j == 0; j++) {
                        Painter.drawColoredText(graphics, String.valueOf("") + (itemPrice % 10), digitX, avatarStartY + 9 + i * 16, 16777215);
                        digitX -= 6;
                        itemPrice /= 10;
                    }
                }

                //叠加选择框
                graphics.setColor(255, 255, 128);
                Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                Painter.drawColoredText(graphics, ACTION_NAMES[SWAP_TABLE[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + GameScene.cursor * 16, 0);

                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.itemHeight - 48, GameScene.itemWidth, 40);
                Painter.drawColoredText(graphics, String.valueOf(ACTION_NAMES[SWAP_TABLE[GameScene.cursor]]) + "", GameScene.originX + 6, GameScene.originY + GameScene.itemHeight - 40, 16777215);
                Painter.drawColoredText(graphics, "作为礼物", GameScene.originX + 6, GameScene.originY + GameScene.itemHeight - 26, 16777215);
                graphics.setColor(0);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.itemWidth - 54, GameScene.originY + GameScene.itemHeight - 26, 51, 15);
                graphics.setColor(206, 93, 99);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.itemWidth - 53, GameScene.originY + GameScene.itemHeight - 25, 50, 14);
                graphics.setColor(33, 0, 0);
                Painter.fillRect(graphics, GameScene.originX + GameScene.itemWidth - 53, GameScene.originY + GameScene.itemHeight - 25, 49, 13);
                // s2 exists only to measure the width for right-alignment. It holds the same text
                // that the next call draws.
                String s2 = String.valueOf("") + money;
                Painter.drawColoredText(graphics, String.valueOf(money) + "G", GameScene.originX + GameScene.itemWidth - 12 - 6 * s2.length(),
                        GameScene.originY + GameScene.itemHeight - 24, 16767744);
                Painter.drawImageIfNotNull(graphics, menuButtonImages[6], 1, GameScene.originY + GameScene.itemHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.itemHeight - 8);
                break;
            }
            case 150: {
                int innerW = 120;
                int innerH = 130;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                Painter.fillScreen(graphics, 0);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                // A score of 399 or less shows the ordinary result with affection. Higher scores
                // show totalScore and rankLabel instead.
                if (GameScene.affection <= 399) {
                    Painter.drawColoredText(graphics, "通过魔女仪式", avatarStartX + 10, avatarStartY + 10, 16777215);
                    Painter.drawColoredText(graphics, "成绩平平！", avatarStartX + 10, avatarStartY + 24, 16777215);
                    Painter.drawColoredText(graphics, "总积分: " + GameScene.affection, avatarStartX + 10, avatarStartY + 52, 16777215);
                } else {
                    Painter.drawColoredText(graphics, "正式成为魔女", avatarStartX + 10, avatarStartY + 10, 16777215);
                    Painter.drawColoredText(graphics, "祝贺你！", avatarStartX + 10, avatarStartY + 24, 16777215);
                    Painter.drawColoredText(graphics, "", avatarStartX + 10, avatarStartY + 38, 16777215);
                    Painter.drawColoredText(graphics, "总积分: " + GameScene.totalScore, avatarStartX + 10, avatarStartY + 66, 16777215);
                    Painter.drawColoredText(graphics, "等级: " + GameScene.rankLabel, avatarStartX + 10, avatarStartY + 80, 16777215);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, avatarStartY + innerH - 20);
                break;
            }
            case 151: {
                drawTiledBackground(graphics);
                // endImage must be loaded, because its size is read for centring.
                Painter.drawImageIfNotNull(graphics, GameScene.endImage, (Midlet.screenWidth - GameScene.endImage.getWidth()) / 2,
                        (Midlet.screenHeight - GameScene.endImage.getHeight()) / 2);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        Midlet.screenHeight - 20);
                break;
            }
            default:
                break;
        }
        // Every path leaves the colour set to black for whatever draws after this screen.
        graphics.setColor(0);
    }
}
