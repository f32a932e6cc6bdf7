import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene extends GameScreen {

    /**
     * Labels of the three-entry menu; moveMenuCursor wraps choice over exactly this many entries.
     */
    public static final String[] SAVE_LOAD_NAMES = {"继 续", "存 储", "读 取"};
    public static boolean eventPending;
    public static boolean[] flags;
    public static int choiceOffset;
    public static int activeSlot;
    public static int money;


    public static int costPaid;
    public static int bonusPoints = 0;
    public static String[] talkLines;
    public static short[] stats = new short[12];
    public static int actionFrame;
    public static int[][] choicePairs = new int[4][2];
    public static int fieldS;
    public static int cursor;
    public static int choice;
    public static int area;


    public static String cachedText;
    public static byte[] bytesA;

    public static int[] cachedValues;
    public static int lineCount = 0;
    public static int eventIndex;
    public static int categoryIndex;
    public static String[] dialogTexts;
    public static String[] cachedLines;
    public int animFrame2;

    /**
     * Indexed by item id, the same id used for ACTION_NAMES. Id 9 costs 0 and sits in no group of
     * itemGroups.
     */
    public static final short[] itemPrices =
            new short[]{40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90,
                    250, 330, 500};
    /**
     * categoryIndex picks a row of item ids. The shop cursor must stay below that row's length,
     * which is 5 for the first row and 4 for the others.
     */
    public static final byte[][] itemGroups = {{0, 1, 2, 3, 4},
            {10, 11, 12, 13},
            {5, 6, 7, 8}};

    public static final byte[][] SLOT_TABLE =
            new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11}};

    /**
     * Read as STEP_TABLE_A[item * 3 + choiceOffset], so item must be 0 to 3 and choiceOffset 0 to
     * 2. For example, item 2 with offset 1 reads index 7, which is 9.
     */
    public static final byte[] STEP_TABLE_A =
            new byte[]{6, 10, 14,
                    7, 11, 15,
                    5, 9, 13,
                    6, 9, 12};
    /**
     * Read with choicePairs[slot][1] - 7, so that value must be 7 to 9. Value 7 gives a penalty of
     * -5.
     */
    public static final byte[] PENALTY_A = {-5, -15, -30};
    public static int birthdayIndex;
    /**
     * One row per activeSlot, 0 to 3.
     */
    public static int[][] c_date = new int[4][3];

    public static Image background;
    public static Image[] backImages;
    public static Image[] digitImagesA;
    public static Image[] dayImages;
    public static Image[] numberImages;
    public static Image[] icons;

    /**
     * Key -1 moves up and -2 moves down, both wrapping. Any other key returns without a repaint.
     */
    public void moveMenuCursor(int key) {
        switch (key) {
            case -1:
                choice--;
                if (choice < 0) choice = SAVE_LOAD_NAMES.length - 1;
                break;
            case -2:
                choice++;
                if (choice > SAVE_LOAD_NAMES.length - 1) choice = 0;
                break;
            default:
                return;

        }
        markFullDirty();
    }

    /**
     * Lists of 0 or 1 entries leave cursor and fieldS untouched. No repaint is requested here.
     */
    private void moveSelection(int key, int selLen) {
        if (selLen <= 1) return;
        switch (key) {
            case -2:
                // fieldS keeps the position held before the move.
                fieldS = cursor;
                cursor++;
                if (cursor >= selLen) cursor = 0;
                break;
            case -1:
                fieldS = cursor;
                cursor--;
                if (cursor < 0) cursor = selLen - 1;
                break;
            default:
                break;
        }
    }

    public void clearCache() {
        cachedText = null;
        dialogTexts = null;
        cachedValues = null;
        icons = null;
        cachedLines = null;
        System.gc();
    }

    /**
     * When nothing unlocks, bytesA is dropped and images are released before stage 141. On an
     * unlock, checkUnlock has already filled bytesA for stage 110.
     */
    public void advanceStage() {
        if (!checkUnlock()) {
            bytesA = null;
            releaseImages();
            dispatchStage(141);
        } else dispatchStage(110);
        markFullDirty();
    }

    public void handleSlotChoice(int option) {
        switch (option) {
            case 0:
                dispatchStage(11);
                break;
            case 1:
                dispatchStage(12);
                break;
            case 2:
                dispatchStage(13);
                break;
            default:
                break;
        }
        markFullDirty();
    }

    public void handleSoftKey(int select) {
        if (select == -1) loaderHelper.selectPrevious();
        else if (select == -2) loaderHelper.selectNext();

        markFullDirty();
    }

    public void addWorkBonus(int slot) {
        if (slot == birthdayIndex)
            SaveManager.eventCounts[birthdayIndex] += 15;
        else
            SaveManager.eventCounts[birthdayIndex] += 10;
    }

    public void chooseNextScreen() {
        if (isInSchool()) dispatchStage(1);
        else dispatchStage(2);
        markFullDirty();
    }

    /**
     * True when the month in date[1] is one of the listed values.
     */
    public static boolean isInSchool() {
        int[] schoolMonths = {2, 5, 6, 8, 9, 10};
        boolean result = false;

        for (int i = 0; i < schoolMonths.length; i++)
            if (SaveManager.date[1] == schoolMonths[i]) result = true;

        return result;
    }

    public void paintShopList(Graphics g) {
        // Centres a 120x94 panel, reserving 50 extra pixels of height. On a 176x208 screen this
        // gives x 28 and y 32.
        int _x =
                (Midlet.screenWidth - 120) / 2;
        int _y =
                (Midlet.screenHeight
                        - (94 + 50))
                        / 2;

        drawSlotRow(g, backImages, animFrame2);

        Painter.drawBorderBox(g, _x, _y,
                120,
                94);

        for (int i = 0;
             i < itemGroups[categoryIndex].length; i++) {
            /* Prodotti */
            Painter.drawColoredText(g, ACTION_NAMES[itemGroups[categoryIndex][i]],
                    _x + 6,
                    _y + 9 + i * 16,
                    0xffffff);

            /* Prezzi */
            int k = Math.abs(itemPrices[itemGroups[categoryIndex][i]]);
            int j = _x + 100;

            Painter.drawColoredText(g, "G", j + 8,
                    _y + 9 + i * 16,
                    0xffffff);

            // Prints the price right-to-left, 6 px per digit, from _x+100, with "G" at _x+108. A
            // price of 250 puts '0' at +100, '5' at +94 and '2' at +88. The n == 0 test makes a
            // price of 0 still print "0".
            for (int n = 0; n == 0 || k != 0; n++, k /= 10) {
                Painter.drawColoredText(g, "" + k % 10, j,
                        _y + 9 + i * 16,
                        0xffffff);
                j = j - 6;
            }

        }

        // The highlight bar is drawn over the list, so the selected name must be drawn again
        // afterwards, in black, to stay visible.
        g.setColor(0xffff80);
        /* selected color bar */
        Painter.fillRect(g,
                _x + 4, _y + 8 + cursor * 16,
                80, 14);

        Painter.drawColoredText(g, ACTION_NAMES[itemGroups[categoryIndex][cursor]],
                _x + 6,
                _y + 9 + cursor * 16,
                0);

        /* bottom*/
        Painter.drawFancyBorder(g,
                originX, originY + infoBoxHeight - 45,
                infoBoxWidth, 37);

        Painter.drawColoredText(g, "想买的物品",
                originX + 6, originY + infoBoxHeight - 40,
                0xffffff);
        Painter.drawColoredText(g, "请选择",
                originX + 6, originY + infoBoxHeight - 26,
                0xffffff);

        g.setColor(0x000000);
        Painter.drawRectOutline(g, originX + infoBoxWidth - 54,
                originY + infoBoxHeight - 26, 51, 15);

        g.setColor(206, 93, 99);
        Painter.drawRectOutline(g, originX + infoBoxWidth - 53,
                originY + infoBoxHeight - 25, 50, 14);

        g.setColor(33, 0, 0);
        Painter.fillRect(g,
                originX + infoBoxWidth - 53,
                originY + infoBoxHeight - 25, 49, 13);
        /* money */
        String buf = "" + money;
        // Right-aligns the amount at 6 px per character. For example, money 1500 (4 chars) starts
        // 36 px left of the box's right edge.
        Painter.drawColoredText(g, buf + "G",
                originX + infoBoxWidth
                        - 12 - 6 * buf.length(),
                originY + infoBoxHeight - 24,
                0xffdb00);
    }

    public void paintStats(Graphics g,
                           int achievement, int consume, int hObjsNumber) {

        paintNumber(g, digitImagesA,
                achievement, originX + 10, originY + 7);

        paintNumber(g, dayImages,
                consume, originX + 24, originY + 17);

        paintNumber(g, numberImages,
                hObjsNumber, originX + 59, originY + 5);
    }

    /**
     * start_x is the rightmost digit; digits run leftward and the sign is dropped. All ten images
     * must be loaded, because their widths are read directly.
     */
    public void paintNumber(Graphics g, Image[] img_n,
                            int number, int start_x, int start_y) {
        int k = Math.abs(number);
        // The i == 0 test draws a single 0 for a value of 0.
        for (int i = 0; i == 0 || k != 0; i++, k /= 10) {
            Painter.drawImageIfNotNull(g, img_n[k % 10], start_x, start_y);
            // Steps back by width - 1, so neighbouring digits overlap by one pixel.
            start_x -= img_n[k % 10].getWidth() - 1;
        }
    }

    /**
     * Days up to 7 give tier 0, days 8 to 14 give tier 1, and later days give tier 2.
     */
    public static int getTier(int item, int phaseDay) {
        int tier = 0;

        if (phaseDay <= 7)
            tier = 0;
        else if (7 < phaseDay && phaseDay <= 14)
            tier = 1;
        else tier = 2;

        return tier;
    }

    /**
     * Returns 1 from the sixth recorded action onward.
     */
    public static int isReady(int item) {
        int result = 0;

        if (SaveManager.actionCounts[item] > 5)
            result = 1;

        return result;
    }

    public void showTalkEvent(int job, int clas, int gain) {
        String buf = loadTalkText("talk_work_event.txt");
        // Blocks are keyed by "#" followed by the three values run together. job 1, clas 0, gain 2
        // gives "#102", so each value must be a single digit. The body runs from the line after
        // the key up to the next "---", and every requested key must exist in the file.
        int tStart = buf.indexOf("#" + job + "" + clas + "" + gain);
        int tEnd = buf.indexOf("---", tStart);
        int cStart = buf.indexOf("\n", tStart) + 1;

        String cmsg = buf.substring(cStart, tEnd);

        /* append a follow-up text picked by the current stat level */
        if (job == 0 && clas == 1) {
            // Follow-up block "#011" or "#012" (or "#101"/"#102" below) depends on whether the
            // stat has reached its threshold.
            int gainPostfix = 2;
            if (stats[2] >= 300)
                gainPostfix = 1;
            tStart = buf.indexOf("#" + job + "" + clas + "" + gainPostfix);
            cStart = buf.indexOf("\n", tStart) + 1;
            tEnd = buf.indexOf("---", tStart);
            cmsg += buf.substring(cStart, tEnd);
        } else if (job == 1 && clas == 0) {
            int gainPostfix = 2;
            if (stats[0] >= 400)
                gainPostfix = 1;
            tStart = buf.indexOf("#" + job + "" + clas + "" + gainPostfix);
            cStart = buf.indexOf("\n", tStart) + 1;
            tEnd = buf.indexOf("---", tStart);
            cmsg += buf.substring(cStart, tEnd);
        }

        parseTalkScript(cmsg);

        // Portraits are loaded only after the script has been parsed.
        loadNpcImages();

        System.gc();
    }

    /**
     * At most one unlock per call, in priority stat 0, then stat 2, then stat 1, each at 400. The
     * flag is set at once, so the same unlock never fires twice.
     */
    public boolean checkUnlock() {
        boolean event = false;

        eventIndex = 0;
        bytesA = new byte[3];

        for (int i = 0; i < bytesA.length; i++)
            bytesA[i] = -1;

        // bytesA stays -1 everywhere except the slot that unlocked, whose value equals its own
        // index.
        if (stats[0] >= 400
                && !SaveManager.unlocked[0]) {
            bytesA[0] = 0;
            event = true;
            eventIndex = bytesA[0];
            SaveManager.unlocked[bytesA[0]] = true;
        } else if (stats[2] >= 400
                && !SaveManager.unlocked[1]) {
            bytesA[1] = 1;
            event = true;
            eventIndex = bytesA[1];
            SaveManager.unlocked[bytesA[1]] = true;
        } else if (stats[1] >= 400
                && !SaveManager.unlocked[2]) {
            bytesA[2] = 2;
            event = true;
            eventIndex = bytesA[2];
            SaveManager.unlocked[bytesA[2]] = true;
        }

        if (!event)
            bytesA = null;

        return event;
    }

    /**
     * lineCount is reset before any talk text is loaded.
     */
    public boolean tryRandomEvent(int slot) {
        boolean event = false;
        lineCount = 0;

        switch (slot) {
            case 0:
                if (SaveManager.actionCounts[slot] == 7) {
                    showTalkEvent(slot, 0, 0);
                    event = true;

                } else if (SaveManager.actionCounts[slot] >= 8) {
                    // Below 20 out of randomInt(100); checked on every action from the eighth
                    // onward.
                    int r = Midlet.randomInt(100);
                    if (r < 20) {
                        showTalkEvent(slot, 1, 0);

                        // This is the same stat[2] >= 300 threshold that chose the follow-up text
                        // in showTalkEvent.
                        if (stats[2] >= 300) {
                            money = money + 100;
                            stats[6] += 10;
                        } else {
                            stats[2] += 20;
                            stats[5] += 10;
                        }

                        event = true;
                    }
                }
                break;

            case 1:

                // Fixed events at 7, 12 and 17 take priority; any other count from 8 onward gets
                // the random roll.
                if (SaveManager.actionCounts[slot] == 7
                        || SaveManager.actionCounts[slot] == 12
                        || SaveManager.actionCounts[slot] == 17) {
                    showTalkEvent(slot, 0, 0);

                    if (stats[0] >= 400)
                        stats[2] += 30;
                    else
                        stats[2] += 10;
                    event = true;

                } else if (SaveManager.actionCounts[slot] >= 8) {
                    int r = Midlet.randomInt(100);
                    if (r < 20) {
                        showTalkEvent(slot, 1, 0);
                        event = true;
                    }
                }
                break;

            case 2:
                // For slot 2 the random roll already applies from count 6, before the first fixed
                // event at 10.
                if (SaveManager.actionCounts[slot] == 10
                        || SaveManager.actionCounts[slot] == 16
                        || SaveManager.actionCounts[slot] == 22
                        || SaveManager.actionCounts[slot] == 28) {
                    showTalkEvent(slot, 0, 0);

                    stats[4] += 20;
                    money = money + 120;

                    event = true;
                } else if (SaveManager.actionCounts[slot] >= 6) {
                    int r = Midlet.randomInt(100);
                    if (r < 20) {
                        showTalkEvent(slot, 1, 0);
                        event = true;
                    }
                }
                break;

            default:
                break;
        }

        return event;
    }

    /**
     * Stats 0 to 6 are held within 0..999 and stat 10 within 0..100.
     */
    public static void clampStats() {
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < SLOT_TABLE[i].length - 1; j++) {
                if (stats[SLOT_TABLE[i][j]] > (i == 0 ? 999
                        : 100)) stats[SLOT_TABLE[i][j]] = (short) (i == 0 ? 999
                        : 100);

                else if (stats[SLOT_TABLE[i][j]] < 0)
                    stats[SLOT_TABLE[i][j]] = 0;
            }
    }

    /**
     * The four (date_0, selGardens) pairs match the dated events in checkScheduledEvent. Pair
     * index 0 to 3 becomes birthdayIndex and matches eventCounts 0 to 3 there.
     */
    public void checkLocationEvent(short date_0, int selGardens) {
        int[] check =
                {8, 15,
                        2, 2,
                        10, 16,
                        5, 26};

        for (int i = 0; i < check.length / 2; i++)
            if (date_0 == check[0 + (i << 1)]
                    && selGardens == check[1 + (i << 1)]) {
                releaseImages();
                releaseExtraImages();

                birthdayIndex = i;

                dispatchStage(25);

                markFullDirty();
            }
    }

    public void endTurn() {
        // Incremented first: slots 0 to 3 play in turn, and reaching 4 closes the turn.
        activeSlot++;
        talkLines = null;
        background = null;
        cachedLines = null;
        System.gc();
        releaseImages();

        if (activeSlot <= 3) {
            flags = null;

            // Column 0 is the action kind and column 1 its item or action value.
            switch (choicePairs[activeSlot][0]) {
                case 0:
                    // Money is compared here but not deducted. When it falls short, the slot is
                    // rewritten as kind 2, value 7, and takes the stay-home penalty.
                    if (money >=
                            STEP_TABLE_A[(choicePairs[activeSlot]
                                    [1] * 3 + choiceOffset)]) {
                        SaveManager.itemCounts[choicePairs[activeSlot]
                                [1]]++;
                        dispatchStage(9);
                    } else {
                        choicePairs[activeSlot][0] = 2;
                        choicePairs[activeSlot][1] = 7;
                        bonusPoints = 0;
                        costPaid = 0;

                        // stats[7] drops by up to the penalty but never below 0; costPaid records
                        // the signed amount. With 12 and a penalty of -15, costPaid is -12 and
                        // stats[7] is 0.
                        if (stats[7] >= -PENALTY_A[choicePairs[activeSlot]
                                [1] - 7]) {
                            stats[7] += PENALTY_A[choicePairs[activeSlot]
                                    [1] - 7];
                            costPaid +=
                                    PENALTY_A[choicePairs[activeSlot][1] - 7];
                        } else if (stats[7] <
                                -PENALTY_A[choicePairs[activeSlot]
                                        [1] - 7] &&
                                stats[7] > 0) {
                            costPaid += -stats[7];
                            stats[7] -= stats[7];
                        } else {
                            costPaid += 0;
                            stats[7] = 0;
                        }

                        dispatchStage(13);

                        showMessage("未缴学费，待在家里.", 2000);
                    }
                    markFullDirty();
                    return;

                case 1:
                    // Values 4 to 6 map to action counts 0 to 2, the slots used by tryRandomEvent.
                    SaveManager.actionCounts[choicePairs[activeSlot]
                            [1] - 4]++;
                    dispatchStage(9);
                    markFullDirty();
                    return;

                case 2:
                    eventPending = false;
                    costPaid = 0;
                    // Same capped penalty as above.
                    if (stats[7] >= -PENALTY_A[choicePairs[activeSlot]
                            [1] - 7]) {
                        stats[7] += PENALTY_A[choicePairs[activeSlot]
                                [1] - 7];
                        costPaid +=
                                PENALTY_A[choicePairs[activeSlot][1] - 7];
                    } else if (stats[7] <
                            -PENALTY_A[choicePairs[activeSlot]
                                    [1] - 7] &&
                            stats[7] > 0) {
                        costPaid += -stats[7];
                        stats[7] -= stats[7];
                    } else {
                        costPaid += 0;
                        stats[7] = 0;
                    }
                    dispatchStage(13);

                    markFullDirty();
                default:
                    break;
            }

        } else {
            /* new turn */
            flags = null;

            // The snapshot is taken before the calendar moves and before the turn-end events.
            SaveManager.savedMoney = money;
            System.arraycopy(stats, 0, SaveManager.savedStats,
                    0, stats.length);

            /* advance calendar */
            if (SaveManager.date[1] == 13) {
                // Month 13 rolls over to month 1 of the next year.
                SaveManager.date[0]++;
                SaveManager.date[1] = 1;
                SaveManager.date[2] = 1;
            } else {
                // The month advances only when the last slot's c_date value is 28; the day always
                // resets to 1.
                if (c_date[3][2] == 28)
                    SaveManager.date[1]++;

                SaveManager.date[2] = 1;
            }

            // area is copied from the location only on month 12, day 1.
            if (SaveManager.date[1] == 12
                    && SaveManager.date[2] == 1) {
                area = SaveManager.location;
            }

            actionFrame = 0;

            setMood(stats[7], stats[6]);

            // A stat 9 of 80 or more takes precedence over the area 3 relocation roll.
            if (stats[9] >= 80) {
                lineCount = 0;

                Midlet.activeScene.showAnimFrame(0);

                showEtcEvent(0);

                Midlet.activeScene.showAnimFrame(1);

                dispatchStage(111);
            } else {
                if (area == 3 && Midlet.randomInt(100) < 50) {
                    SaveManager.location = 4;

                    lineCount = 0;

                    Midlet.activeScene.showAnimFrame(0);
                    showEtcEvent(1);
                    Midlet.activeScene.showAnimFrame(1);

                    dispatchStage(111);
                } else dispatchStage(0);


            }

            // Saves to slot 0 after the next stage has been chosen.
            SaveManager.saveGame(0);

            markFullDirty();
        }
    }

    public int getLocationTarget(int loc, int cClas) {
        int result = -1;

        // Returns the upper end of the range the class falls in, or -1. The year-specific rules
        // are checked before the plain loc 9 range, so order matters.
        if (loc == 5 && 22 <= cClas && cClas <= 27)
            result = 27;
        else if (loc == 8
                && cClas == 15)
            result = 15;
        else if (loc == 10 && 8 <= cClas && cClas <= 13)
            result = 13;
        else if (loc == 2 && 1 <= cClas && cClas <= 2)
            result = 2;
        else if (loc == 6 && 8 <= cClas && cClas <= 12)
            result = 12;
        else if (((SaveManager.date[0] == 2005 && loc == 9) ||
                (SaveManager.date[0] == 2006 && loc == 2) ||
                (SaveManager.date[0] == 2006 && loc == 9)) &&
                22 <= cClas && cClas <= 26)
            result = 26;
        else if (loc == 9 && 15 <= cClas && cClas <= 17)
            result = 17;
        else if (SaveManager.date[0] == 2007
                && loc == 2 && 22 <= cClas && cClas <= 26)
            result = 26;

        return result;
    }

    /**
     * Only one event fires per call; the first matching branch wins. The four dated events also
     * need their eventCounts entry above 0.
     */
    public boolean checkScheduledEvent() {
        boolean result = false;

        if (!eventPending) {
            if ((SaveManager.date[1] == 5
                    && c_date[activeSlot][0] == 26
                    && SaveManager.eventCounts[3] > 0)
                    || (SaveManager.date[1] == 8
                    && c_date[activeSlot][0] == 15
                    && SaveManager.eventCounts[0] > 0)
                    || (SaveManager.date[1] == 10
                    && c_date[activeSlot][0] == 16
                    && SaveManager.eventCounts[2] > 0)
                    || (SaveManager.date[1] == 2
                    && c_date[activeSlot][0] == 2
                    && SaveManager.eventCounts[1] > 0)) {
                result = true;

                startDateEvent(SaveManager.date[1], c_date[activeSlot][0]);
            } else if (SaveManager.date[1] == 6
                    && c_date[activeSlot][0] == 12) {
                result = true;

                releaseImages();

                dispatchStage(23);

                markFullDirty();

                showMessage(("今天是 '" + SaveManager.playerName
                        + "' 的生日."), 3000);
            } else if (((SaveManager.date[0] == 2005
                    && SaveManager.date[1] == 9) ||
                    (SaveManager.date[0] == 2006 && SaveManager.date[1] == 2) ||
                    (SaveManager.date[0] == 2006 && SaveManager.date[1] == 9)) &&
                    c_date[activeSlot][0] == 26) {
                playSound(11, true);

                // Rewritten to 28 so this event does not fire again for the slot.
                c_date[activeSlot][0] = 28;
                releaseImages();
                releaseExtraImages();

                result = true;

                dispatchStage(28);

                markFullDirty();
            } else if (SaveManager.date[1] == 9
                    && c_date[activeSlot][0] == 17) {
                result = true;

                releaseImages();

                playSound(12, true);

                dispatchStage(32);

                markFullDirty();

                showMessage(("参加节日.. 请选择要参加的大会."), 3000);
            } else if (SaveManager.date[0] == 2007
                    && SaveManager.date[1] == 2
                    && c_date[activeSlot][0] == 26) {
                releaseImages();
                releaseExtraImages();

                result = true;

                dispatchStage(50);

                markFullDirty();
            }
        }

        return result;
    }

    public String filterText(String val, char filter) {
        return val;
    }

}
