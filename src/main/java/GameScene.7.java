import javax.microedition.lcdui.Image;

public class GameScene extends GameScreen {

    /**
     * Prices are indexed by item id 0 to 13; item 9 costs 0.
     */
    public static final short[] itemPrices = {
        40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500
    };

    /**
     * These are item ids for the three shop groups, indexed by categoryIndex; the third group, 5
     * to 8, is also used by screen 131.
     */
    public static final byte[][] itemGroups = {
        {0, 1, 2, 3, 4}, {10, 11, 12, 13}, {5, 6, 7, 8}
    };

    /**
     * This maps a gift cursor 0 to 3 to the item whose price is checked; each neighbouring pair is
     * swapped.
     */
    public static final byte[] SWAP_TABLE = {1, 0, 3, 2};

    /**
     * These are negative amounts for stats[7], indexed by a type 2 slot value minus 7.
     */
    public static final byte[] PENALTY_TABLE = {
        -5, -15, -30
    };

    /**
     * Fees are indexed by course * 3 + choiceOffset.
     */
    public static final byte[] TUITION_FEES = {
        6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12
    };

    public static int choiceOffset;

    public static int itemCount;

    public static int[] ownedItems;

    public static boolean eventWaiting;

    public static boolean confirmPending;

    public static int branchIndex;

    public static int selectedItem;

    public static boolean[] flags;

    public static int charOffset;

    public static int digitCount;

    public static int typingLevel = 0;

    public static int typingTime;

    public static int activeSlots;

    public static int typedCount;

    public static int resultState;

    public static boolean awaitingInput;

    public static short cooldown = 0;

    public static int money;

    public static int categoryIndex;

    public static int previousCursor;

    public static int cursor;

    public static int chosenCount;

    public static int overwriteSlot;

    public static int bonusPoints = 0;

    public static int activeSlot;

    public static int courseType;

    public static int lineCount = 0;

    public static int dialogIndex;

    public static int lineOffset;

    public static boolean busy;

    public static String[] studyLabels;

    public static String[] cachedLines;

    public static int speakerIndex;

    public static int choiceIndex;

    public static String currentText;

    public static int screenCount;

    public static int currentScreen;

    public static int candidateCount;

    public static int[] candidates;

    public static int choice;

    public static int costPaid;

    public static int eventIndex;

    public static boolean eventPending;

    public static int[] jobChoices;

    public static int[] eventData;

    public static int[][] barValues;

    public static String[] itemInfoLines;

    public static String[] dialogTexts;

    public static int[] cachedValues;

    public static int[] changes;

    public static int[] amounts;

    public static byte[] eventList;

    /**
     * Expected keys for the typing screen; activeSlots may use at most these 8.
     */
    public static byte[] choiceBytes = new byte[8];

    /**
     * There is one row per planned slot: type, then value.
     */
    public static int[][] choicePairs = new int[4][2];

    public static int[][] choiceTriples = new int[4][3];

    /**
     * Stat 7 is held at zero or above whenever it is reduced in this class.
     */
    public static short[] stats = new short[12];

    public static int cardIndex;

    public static boolean drawFlag;

    public static Image[] iconImages;

    public static Image[] numberImages;

    /** Handles a key press for the screen that is currently shown. */
    protected void handleGameKey(int keyCode) {
        // Key -6 opens the in-game menu only on the listed screens. It stops sound, keeps
        // loopMusic in resumeMusic and sets pausedFlag, which makes the check below drop every
        // later key.
        if (keyCode == -6) {
            switch (super.screenVersion) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 11:
                case 12:
                case 13:
                case 18:
                case 29:
                case 51:
                case 54:
                case 55:
                case 56:
                case 58:
                case 59:
                case 63:
                case 65:
                case 68:
                case 69:
                case 73:
                case 77:
                case 79:
                case 80:
                case 131:
                case 142:
                    stopSound();
                    super.pausedFlag = true;
                    menuOpen = true;
                    optionsOpen = false;
                    super.menuSelection = 0;
                    repaint(originX, originY + itemHeight - 92, 86, 92);
                    resumeMusic = loopMusic;
                    break;
                default:
                    break;
            }
        }

        // While a timed message is up, any key sets messageEnd to 1 and is consumed, so no screen
        // sees it. The -6 check above runs first, so that key still opens the menu.
        if (messageEnd != 0L) {
            messageEnd = 1L;
            return;
        }

        if (super.pausedFlag) {
            return;
        }

        switch (super.screenVersion) {
            case 0:
                switch (keyCode) {
                    case -5:
                        // cooldown is the main menu cursor. It runs from 0 to 4 and wraps both
                        // ways.
                        switch (cooldown) {
                            case 0:
                                releaseImages();
                                chooseNextScreen();
                                return;
                            case 1:
                                dispatchStage(6);
                                markFullDirty();
                                return;
                            case 2:
                                dispatchStage(4);
                                markFullDirty();
                                return;
                            case 3: {
                                // Only the first nine item counts are checked. With none above
                                // zero, the item screen is not opened.
                                int ownedCount = 0;
                                for (int i = 0; i < 9; i++) {
                                    if (SaveManager.itemCounts[i] > 0) {
                                        ownedCount++;
                                    }
                                }
                                if (ownedCount > 0) {
                                    dispatchStage(5);
                                } else {
                                    showMessage("没有道具.", 1500);
                                }
                                markFullDirty();
                                return;
                            }
                            case 4:
                                choice = 0;
                                dispatchStage(7);
                                markFullDirty();
                                return;
                            default:
                                return;
                        }
                    case -4:
                        cooldown++;
                        if (cooldown > 4) {
                            cooldown = 0;
                        }
                        addDirtyRect(originX, originY + itemHeight - 52, originX + itemWidth, 44);
                        return;
                    case -3:
                        cooldown--;
                        if (cooldown < 0) {
                            cooldown = 4;
                        }
                        addDirtyRect(originX, originY + itemHeight - 52, originX + itemWidth, 44);
                        return;
                    default:
                        break;
                }
                return;
            case 1:
                switch (keyCode) {
                    case -7:
                        dispatchStage(0);
                        break;
                    default:
                        dispatchStage(2);
                        break;
                }
                markFullDirty();
                return;
            case 2: {
                boolean blocked = false;
                switch (keyCode) {
                    case -4:
                        playSound(1, false);
                        previousCursor = cursor;
                        cursor++;
                        if (cursor > 8) {
                            cursor = 0;
                        }
                        break;
                    case -3:
                        playSound(1, false);
                        previousCursor = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor = 8;
                        }
                        break;
                    case -2:
                        playSound(1, false);
                        previousCursor = cursor;
                        cursor += 3;
                        // The cursor walks a 3 by 3 grid, 0 to 8. Moving down past the last row
                        // wraps to the top of the same column: 7 + 3 = 10, and 10 / 3 = 3, so the
                        // cursor becomes 1.
                        if (cursor / 3 == 3) {
                            cursor -= 9;
                        }
                        break;
                    case -1:
                        playSound(1, false);
                        previousCursor = cursor;
                        cursor -= 3;
                        // Moving up from the top row wraps to the bottom: 1 - 3 = -2, and -2 + 9 =
                        // 7.
                        if (cursor < 0) {
                            cursor += 9;
                        }
                        break;
                    default:
                        break;
                }

                if (keyCode == -5) {
                    // Cells 0 to 3 are type 0, and each place counts up to a cap of 21. Cells 4 to
                    // 6 are type 1, and cells 7 and 8 are type 2.
                    if (cursor < 4) {
                        courseType = 0;

                        if (jobChoices[cursor] >= 21) {
                            blocked = true;
                            showMessage(filterText(PLACE_NAMES[cursor], '\u9611') + "不能再学了.", 1500);
                        } else {
                            jobChoices[cursor]++;
                        }
                    } else if (cursor < 7) {
                        courseType = 1;
                    } else {
                        courseType = 2;
                    }

                    // With four choices already made, the next -5 frees the grid data and moves to
                    // screen 3 instead of adding a fifth row. choicePairs has only four rows.
                    if (chosenCount >= 4) {
                        cachedLines = null;
                        jobChoices = null;

                        releaseImages();
                        System.gc();

                        dispatchStage(3);
                        markFullDirty();
                    } else {
                        if (!blocked) {
                            choicePairs[chosenCount][0] = courseType;

                            if (cursor == 7) {
                                // For cursor 7 the stored value is 7 plus bonusPoints. That value
                                // later indexes PENALTY_TABLE as value minus 7, so bonusPoints
                                // must stay within 0 to 2.
                                choicePairs[chosenCount][1] = cursor + bonusPoints;
                            } else {
                                choicePairs[chosenCount][1] = cursor;
                            }

                            chosenCount++;
                        }
                        markFullDirty();
                    }
                } else if (keyCode == -7) {
                    // This drops the last choice. With no choices left, the key returns to screen
                    // 0.
                    if (0 < chosenCount) {
                        chosenCount--;

                        if ((cursor < 4) && (choicePairs[chosenCount][0] == 0)) {
                            jobChoices[choicePairs[chosenCount][1]]--;
                        }
                    } else {
                        cachedLines = null;

                        dispatchStage(0);
                    }
                }

                markFullDirty();
                return;
            }
            case 3:
                // Screen 3 works in two steps. The first -5 opens the confirm dialog with
                // activeSlot at 0; later keys go to loaderHelper, where selection 1 is the second
                // option.
                if (loaderHelper == null) {
                    if (keyCode == -5) {
                        activeSlot = 0;

                        String[] options = {
                                "确认", "取消"
                        };

                        showDialog(options, options.length);

                        needsRedraw = true;

                        addDirtyRect(originX, (Midlet.screenHeight - 42) / 2, Midlet.screenWidth, 42);
                        return;
                    }
                    break;
                }

                handleSoftKey(keyCode);

                if (keyCode == -5) {
                    if (loaderHelper.getSelection() == 1) {
                        // Both branches release images and close and clear loaderHelper before the
                        // stage changes.
                        releaseImages();

                        loaderHelper.close();

                        loaderHelper = null;

                        System.gc();

                        dispatchStage(0);
                        markFullDirty();
                        return;
                    }

                    releaseImages();

                    loaderHelper.close();

                    loaderHelper = null;

                    resetForDay();

                    // choicePairs rows hold a type and a value. Type 0 values are places 0 to 3,
                    // type 1 values are 4 to 6, and type 2 values are 7 to 9.
                    switch (choicePairs[activeSlot][0]) {
                        case 0:
                            // The fee index is course times 3 plus choiceOffset. With 12 entries,
                            // course 0 to 3 and choiceOffset 0 to 2 keep it in range; course 2
                            // with choiceOffset 1 reads entry 7, a fee of 9. The fee is only
                            // compared with money here, not taken from it.
                            if (money >= TUITION_FEES[choicePairs[activeSlot][1] * 3 + choiceOffset]) {
                                SaveManager.studyCounts[choicePairs[activeSlot][1]]++;

                                dispatchStage(9);
                            } else {
                                // Tuition not paid: the day is spent at home instead.
                                choicePairs[activeSlot][0] = 2;
                                choicePairs[activeSlot][1] = 7;

                                bonusPoints = 0;
                                costPaid = 0;

                                // PENALTY_TABLE holds negative amounts indexed by value minus 7;
                                // the value was just set to 7, so the -5 entry applies here.
                                // stats[7] drops by that amount but never below zero, and costPaid
                                // records the actual drop as a negative number. At 20 it becomes
                                // 15 with costPaid -5; at 3 it becomes 0 with costPaid -3; at zero
                                // or below it is set to 0 and costPaid stays 0.
                                if (stats[7] >= -PENALTY_TABLE[choicePairs[activeSlot][1] - 7]) {
                                    stats[7] += PENALTY_TABLE[choicePairs[activeSlot][1] - 7];
                                    costPaid += PENALTY_TABLE[choicePairs[activeSlot][1] - 7];
                                } else if ((stats[7] < -PENALTY_TABLE[choicePairs[activeSlot][1] - 7]) && (stats[7] > 0)) {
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
                            // Type 1 values 4 to 6 map to trainCounts 0 to 2.
                            SaveManager.trainCounts[choicePairs[activeSlot][1] - 4]++;
                            dispatchStage(9);
                            markFullDirty();
                            return;
                        case 2:
                            costPaid = 0;

                            // This is the same clamped deduction as the unpaid-tuition branch. The
                            // value is 7 plus bonusPoints or 8, so the index is 0 to 2 only while
                            // bonusPoints stays 0 to 2. With stats[7] at 10 and value 8 (penalty
                            // -15), stats[7] becomes 0 and costPaid -10.
                            if (stats[7] >= -PENALTY_TABLE[choicePairs[activeSlot][1] - 7]) {
                                stats[7] += PENALTY_TABLE[choicePairs[activeSlot][1] - 7];
                                costPaid += PENALTY_TABLE[choicePairs[activeSlot][1] - 7];
                            } else if ((stats[7] < -PENALTY_TABLE[choicePairs[activeSlot][1] - 7]) && (stats[7] > 0)) {
                                costPaid += -stats[7];

                                stats[7] -= stats[7];
                            } else {
                                costPaid += 0;

                                stats[7] = 0;
                            }

                            // When slotLevels[1] is 5 and the slot's first choiceTriples entry is
                            // 1, the flow moves to screen 19 with sound 2 instead of screen 13.
                            if ((SaveManager.slotLevels[1] == 5) && (choiceTriples[activeSlot][0] == 1)) {
                                releaseImages();

                                playSound(2, true);

                                dispatchStage(19);
                                markFullDirty();
                                return;
                            }

                            dispatchStage(13);
                            markFullDirty();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 4:
            case 5:
                moveSelection(keyCode, itemCount);

                if (keyCode == -5) {
                    // Ids 9 and above open the equip screen 83. Lower ids only show their info
                    // line, so itemInfoLines must cover ids 0 to 8.
                    if (ownedItems[cursor] >= 9) {
                        dispatchStage(83);
                    } else {
                        showMessage(itemInfoLines[ownedItems[cursor]], 1500);
                    }
                } else if (keyCode == -7) {
                    itemInfoLines = null;

                    dispatchStage(0);
                }

                markFullDirty();
                return;
            case 6:
                switch (keyCode) {
                    case -7:
                        dispatchStage(0);
                        break;
                    case -4:
                        currentScreen++;
                        // The screen index wraps modulo screenCount in both directions.
                        if (currentScreen >= screenCount) {
                            currentScreen -= screenCount;
                        }
                        break;
                    case -3:
                        currentScreen--;
                        if (currentScreen < 0) {
                            currentScreen += screenCount;
                        }
                        break;
                    default:
                        break;
                }

                markFullDirty();

                System.out.println("curScreen = " + currentScreen);
                return;
            case 7:
                moveMenuCursor(keyCode);
                // Keys 49 to 51 are Canvas.KEY_NUM1 to KEY_NUM3 and pick choices 0 to 2 directly.
                // -5 uses the choice left by moveMenuCursor.
                if (((keyCode >= 49) && (keyCode <= 51)) || (keyCode == -5)) {
                    if ((keyCode >= 49) && (keyCode < 52)) {
                        choice = keyCode - 49;
                    }
                    switch (choice) {
                        case 0:
                            dispatchStage(0);
                            markFullDirty();
                            return;
                        case 1:
                            cursor = 0;
                            dispatchStage(117);
                            markFullDirty();
                            return;
                        case 2:
                            cursor = 0;
                            dispatchStage(118);
                            markFullDirty();
                            break;
                        default:
                            break;
                    }
                    return;
                }

                if (keyCode == -7) {
                    dispatchStage(0);
                    markFullDirty();
                    return;
                }
                break;
            case 9:
                if (keyCode == -5) {
                    studyLabels = null;

                    dispatchStage(10);
                    markFullDirty();
                    return;
                }
                break;
            case 10:
                switch (keyCode) {
                    case -5:
                        // Each -5 shows the next two wrapped lines. Past the end, the next dialog
                        // text is wrapped.
                        lineOffset += 2;

                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;

                            if (dialogIndex >= lineCount) {
                                releaseImages();
                                clearCache();

                                if ((SaveManager.slotLevels[1] == 5) && (choiceTriples[activeSlot][0] == 1)) {
                                    releaseImages();

                                    playSound(2, true);

                                    dispatchStage(19);
                                    markFullDirty();
                                } else {
                                    handleSlotChoice(choicePairs[activeSlot][0]);
                                }
                            } else {
                                cachedLines = wrapText(dialogTexts[dialogIndex], itemWidth - 8, 2);

                                // dialogIndex is at least 1 after the increment, so reading
                                // cachedValues at dialogIndex - 1 stays in range. speakerIndex
                                // moves on only while it equals choiceIndex and the value changes
                                // to a non-negative one.
                                if ((speakerIndex == choiceIndex) && (cachedValues[(dialogIndex - 1)] != cachedValues[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < cachedValues[dialogIndex])) {
                                    speakerIndex++;
                                }
                                lineOffset = 0;
                            }
                        }
                        markFullDirty();
                        break;
                    default:
                        break;
                }
                return;
            case 11:
            case 12:
            case 13:
            case 29:
            case 51:
            case 77:
                if (keyCode == -7) {
                    stopSound();
                    super.pausedFlag = true;
                    pauseOpen = !pauseOpen;
                    // pauseOpen is toggled and pausedFlag set, so later keys stop at the
                    // pausedFlag check above.
                    repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                }
                break;
            case 14:
                switch (keyCode) {
                    case -5:
                        lineOffset += 2;
                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;
                            if (dialogIndex >= lineCount) {
                                clearCache();

                                dispatchStage(15);
                            } else {
                                cachedLines = wrapText(dialogTexts[dialogIndex], itemWidth - 8, 2);
                                if ((speakerIndex == choiceIndex) && (cachedValues[(dialogIndex - 1)] != cachedValues[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < cachedValues[dialogIndex])) {
                                    speakerIndex++;
                                }
                                lineOffset = 0;
                            }
                        }
                        markFullDirty();
                        break;
                    default:
                        break;
                }
                return;
            case 15:
                if (keyCode == -5) {
                    if (choicePairs[activeSlot][0] == 0) {
                        int course = choicePairs[activeSlot][1];

                        amounts = null;

                        changes = null;

                        releaseImages();
                        System.gc();

                        // A course stat of 300 or more leads to screen 101, but only once, while
                        // that course is still locked.
                        if ((stats[course] >= 300) && (!SaveManager.unlocked[course])) {
                            dispatchStage(101);
                            markFullDirty();
                        } else {
                            advanceStage();
                        }
                    } else if (choicePairs[activeSlot][0] == 1) {
                        int job = choicePairs[activeSlot][1] - 4;

                        releaseImages();
                        System.gc();

                        // The random event test runs only after six trainings in that job.
                        if (SaveManager.trainCounts[job] >= 6) {
                            if (tryRandomEvent(job)) {
                                dispatchStage(116);
                                markFullDirty();
                            } else {
                                advanceStage();
                            }
                        } else {
                            advanceStage();
                        }
                    } else if (choicePairs[activeSlot][0] == 2) {
                        releaseImages();

                        advanceStage();
                    }

                    markFullDirty();
                    return;
                }
                break;
            case 18: {
                int cardCount = 8;

                if (keyCode == -3) {
                    playSound(1, false);
                    previousCursor = cardIndex;
                    cardIndex--;
                    if (cardIndex < 0) {
                        cardIndex += cardCount;
                    }
                } else if (keyCode == -4) {
                    playSound(1, false);
                    previousCursor = cardIndex;
                    cardIndex++;
                    if (cardIndex >= cardCount) {
                        cardIndex -= cardCount;
                    }
                } else if (keyCode == -1) {
                    // The 8 cards sit in rows of 4, so vertical moves add or subtract 4 and wrap:
                    // card 6 moved up becomes 2.
                    if (cardCount > 2) {
                        playSound(1, false);
                        previousCursor = cardIndex;
                        cardIndex -= 4;
                        if (cardIndex < 0) {
                            cardIndex += cardCount;
                        }
                    }
                } else if (keyCode == -2) {
                    if (cardCount > 2) {
                        playSound(1, false);
                        previousCursor = cardIndex;
                        cardIndex += 4;
                        if (cardIndex >= cardCount) {
                            cardIndex -= cardCount;
                        }
                    }
                } else if (keyCode == -5) {
                    categoryIndex = cardIndex;

                    switch (categoryIndex) {
                        case 0:
                        case 1:
                        case 2:
                            Midlet.activeScene.showHourglass();

                            loadNpcImage(categoryIndex);

                            loadTalkText();
                            dispatchStage(54);
                            markFullDirty();
                            break;
                        case 3:
                            dispatchStage(69);
                            break;
                        case 4:
                            dispatchStage(77);
                            break;
                        case 5: {
                            boolean hasFriend = false;

                            // Any of the four friendship values above zero allows visits.
                            for (int i = 0; i < 4; i++) {
                                if (SaveManager.friendship[i] > 0) {
                                    hasFriend = true;
                                }
                            }

                            if (hasFriend) {
                                dispatchStage(73);
                                break;
                            }
                            showMessage("不能访问朋友. 听课，增加好感.", 1500);
                            break;
                        }
                        case 6:
                            releaseImages();
                            dispatchStage(79);
                            break;
                        case 7:
                            releaseImages();
                            dispatchStage(80);
                            break;
                        default:
                            break;
                    }
                } else if (keyCode == -7) {
                    endTurn();
                }

                markFullDirty();
                return;
            }
            case 19:
                dispatchStage(20);
                markFullDirty();
                return;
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
            case 101:
            case 110:
            case 111:
            case 116:
                // A dialog text starting with "MENU" is a choice, and only keys 49 and 51 act on
                // it. The text must be non-null and at least four characters long, or substring
                // throws StringIndexOutOfBoundsException.
                if (dialogTexts[dialogIndex].substring(0, 4).equals("MENU")) {
                    if (keyCode == 49) {
                        lineCount = 0;

                        // lineCount is cleared before the answer text is shown.
                        if (super.screenVersion == 116) {
                            int job;
                            // job is the slot value minus 4, so it is 0 to 2 for type 1 slots.
                            if ((job = choicePairs[activeSlot][1] - 4) == 0) {
                                showTalkEvent(job, 0, 1);

                                stats[10] -= 3;
                                money += 300;
                            } else if (job == 1) {
                                showTalkEvent(job, 1, 1);

                                stats[11] += 5;
                                stats[2] += 20;
                            } else if (job == 2) {
                                showTalkEvent(job, 1, 1);

                                stats[10] -= 2;
                            }
                        } else if (super.screenVersion == 110) {
                            money += 400;
                            stats[10] -= 8;

                            showEventQ(eventIndex, 0);
                        }

                        applyEventEffects();

                        markFullDirty();
                        return;
                    }
                    if (keyCode == 51) {
                        lineCount = 0;

                        if (super.screenVersion == 116) {
                            int job;
                            if ((job = choicePairs[activeSlot][1] - 4) == 0) {
                                showTalkEvent(job, 0, 2);

                                stats[10] += 3;
                            } else if (job == 1) {
                                showTalkEvent(job, 1, 2);

                                stats[11] -= 3;
                                stats[7] -= 30;
                            } else if (job == 2) {
                                showTalkEvent(job, 1, 2);

                                stats[7] += 25;
                            }
                        } else if (super.screenVersion == 110) {
                            stats[10] += 8;
                            stats[11] += 4;

                            showEventQ(eventIndex, 1);
                        }

                        applyEventEffects();

                        markFullDirty();
                        return;
                    }
                    break;
                }

                switch (keyCode) {
                    case -5:
                        // While busy is set, one press skips six lines instead of two and then
                        // clears busy.
                        if (busy) {
                            lineOffset += 6;
                            busy = false;
                        } else {
                            lineOffset += 2;
                        }

                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;

                            if (dialogIndex >= lineCount) {
                                // Screen 61 keeps its images when it moves on to screen 131.
                                if (super.screenVersion != 61) {
                                    releaseImages();
                                }

                                clearCache();

                                // Screens 30, 35, 38 and 46 drop eventData and go to screen 15.
                                if ((super.screenVersion != 30) && (super.screenVersion != 35) && (super.screenVersion != 38) && (super.screenVersion != 46)) {
                                    if (super.screenVersion == 28) {
                                        eventData = null;

                                        dispatchStage(29);
                                        markFullDirty();
                                        return;
                                    }
                                    if ((super.screenVersion != 20) && (super.screenVersion != 27) && (super.screenVersion != 23)) {
                                        if (super.screenVersion == 50) {
                                            dispatchStage(51);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 52) {
                                            dispatchStage(150);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 44) {
                                            dispatchStage(45);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 33) {
                                            dispatchStage(34);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 36) {
                                            dispatchStage(37);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 61) {
                                            dispatchStage(131);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 101) {
                                            releaseImages();

                                            dispatchStage(141);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 53) {
                                            dispatchStage(151);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 110) {
                                            boolean found = false;

                                            // The scan starts after the current event and skips
                                            // entries of -1 or below. When none remain, the list
                                            // is dropped and screen 141 follows.
                                            eventIndex++;

                                            // Look for the next pending event in the list.
                                            for (int index = eventIndex; index < eventList.length; index++) {
                                                if (eventList[index] > -1) {
                                                    found = true;

                                                    eventIndex = index;

                                                    break;
                                                }
                                            }
                                            if (found) {
                                                lineCount = 0;

                                                showEvent(eventList[eventIndex]);

                                                applyEventEffects();

                                                markFullDirty();
                                                return;
                                            }
                                            eventList = null;

                                            releaseImages();

                                            dispatchStage(141);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.screenVersion == 116) {
                                            advanceStage();
                                            return;
                                        }
                                        if (super.screenVersion == 111) {
                                            releaseImages();

                                            dispatchStage(0);
                                            markFullDirty();
                                            return;
                                        }
                                        break;
                                    }
                                    // When the first choiceTriples entry is below the second,
                                    // another event is due: eventPending is set and the slot is
                                    // handled again. Otherwise the flow returns to screen 18.
                                    if (choiceTriples[activeSlot][0] < choiceTriples[activeSlot][1]) {
                                        releaseImages();

                                        eventPending = true;

                                        handleSlotChoice(choicePairs[activeSlot][0]);
                                        return;
                                    }
                                    releaseImages();

                                    dispatchStage(18);
                                    markFullDirty();
                                    return;
                                }
                                eventData = null;
                                System.gc();

                                dispatchStage(15);
                                markFullDirty();
                                return;
                            }

                            cachedLines = wrapText(dialogTexts[dialogIndex], itemWidth - 8, 2);

                            if ((speakerIndex == choiceIndex) && (cachedValues[(dialogIndex - 1)] != cachedValues[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < cachedValues[dialogIndex])) {
                                speakerIndex++;
                            }

                            lineOffset = 0;
                            markFullDirty();
                            return;
                        }
                        markFullDirty();
                        break;
                    default:
                        break;
                }
                return;
            case 25:
            case 26:
                if (keyCode == 51) {
                    if (super.screenVersion == 25) {
                        // This uses the same continue-or-finish test as screens 20, 23 and 27, but
                        // finishing leads to screen 141.
                        if (choiceTriples[activeSlot][0] < choiceTriples[activeSlot][1]) {
                            releaseImages();

                            eventPending = true;

                            handleSlotChoice(choicePairs[activeSlot][0]);
                        } else {
                            releaseImages();

                            dispatchStage(141);
                            markFullDirty();
                        }
                    } else {
                        dispatchStage(142);
                    }
                } else if (keyCode == 49) {
                    if (super.screenVersion == 26) {
                        // Key 49 takes 40 without a check. The gifts reachable through SWAP_TABLE
                        // all cost 40, and screen 142 has already checked that price.
                        money -= 40;

                        addWorkBonus(cursor);

                        dispatchStage(27);
                    } else {
                        dispatchStage(142);
                    }
                }

                markFullDirty();
                return;
            case 32:
                handleSoftKey(keyCode);

                if (keyCode == -5) {
                    // loaderHelper is closed before its selection is read. Selections 0 to 2 set
                    // branchIndex and pick screens 33, 36 and 44; any other selection changes
                    // nothing but still clears loaderHelper.
                    loaderHelper.close();

                    if (loaderHelper.getSelection() == 0) {
                        branchIndex = 0;
                        dispatchStage(33);
                    } else if (loaderHelper.getSelection() == 1) {
                        branchIndex = 1;
                        dispatchStage(36);
                    } else if (loaderHelper.getSelection() == 2) {
                        branchIndex = 2;
                        dispatchStage(44);
                    }

                    loaderHelper = null;
                }

                markFullDirty();
                return;
            case 34:
            case 37:
            case 45:
                // Keys are ignored until drawFlag is set. Then the number images and bar values
                // are freed before the next screen.
                if (drawFlag) {
                    numberImages = null;
                    barValues = null;
                    System.gc();

                    if (super.screenVersion == 34) {
                        dispatchStage(35);
                    } else if (super.screenVersion == 37) {
                        dispatchStage(38);
                    } else {
                        dispatchStage(46);
                    }

                    markFullDirty();
                    return;
                }
                break;
            case 54:
            case 56:
            case 58:
            case 59:
            case 63:
            case 65:
            case 68:
                switch (keyCode) {
                    case -7:
                        dispatchStage(18);
                        markFullDirty();
                        break;
                    case -5:
                        lineOffset += 2;

                        if (lineOffset >= cachedLines.length) {
                            if (super.screenVersion == 54) {
                                // Category 0 moves to the buy, sell or leave menu 62; other
                                // categories go to list 55.
                                if (categoryIndex != 0) {
                                    dispatchStage(55);
                                } else {
                                    dispatchStage(62);
                                }
                            } else if (super.screenVersion == 56) {
                                dispatchStage(57);
                            } else if (super.screenVersion == 65) {
                                dispatchStage(55);
                            } else if (super.screenVersion == 63) {
                                dispatchStage(66);
                            } else if (super.screenVersion == 68) {
                                // Sell the selected item for half its price and remove its effects.
                                money += itemPrices[selectedItem] / 2;

                                // This undoes the purchase effects pair by pair. Even entries are
                                // stat indexes and odd entries are the amounts that were added.
                                for (int i = 0; i < ACTION_EFFECTS[selectedItem].length / 2; i++) {
                                    stats[ACTION_EFFECTS[selectedItem][i << 1]] -= ACTION_EFFECTS[selectedItem][(i << 1) + 1];
                                }

                                // Both branches take one from itemCounts[selectedItem], so
                                // selectedItem must be below 14.
                                if (SaveManager.ownedItemCount > 1) {
                                    for (int i = 0; i < 14; i++) {
                                        if (i == selectedItem) {
                                            SaveManager.itemCounts[selectedItem]--;

                                            break;
                                        }
                                    }
                                } else {
                                    SaveManager.itemCounts[selectedItem]--;
                                }

                                SaveManager.ownedItemCount--;

                                // Screen 62 refuses to sell at one item or fewer, so the count
                                // stays at least 1. Reaching exactly 1 goes to list 55 instead of
                                // the sell list 66.
                                if (SaveManager.ownedItemCount == 1) {
                                    dispatchStage(55);
                                    markFullDirty();

                                    showMessage(filterText(ACTION_NAMES[selectedItem], '\u752b') + " " + itemPrices[selectedItem] / 2 + "无法继续学习.", 1500);
                                } else {
                                    dispatchStage(66);
                                    markFullDirty();

                                    showMessage(filterText(ACTION_NAMES[selectedItem], '\u752b') + " " + itemPrices[selectedItem] / 2 + "卖出.", 1500);
                                }
                            } else if (super.screenVersion == 59) {
                                dispatchStage(55);
                            } else {
                                // In category 0, the info line for the cursor is shown before
                                // returning to list 55.
                                if (categoryIndex == 0) {
                                    showMessage(resourceCache.readFileLine("item_info.txt", cursor), 1500);
                                }
                                dispatchStage(55);
                            }
                        }

                        markFullDirty();
                        return;
                    default:
                        break;
                }
                return;
            case 55:
            case 66: {
                int listSize;

                // The sell list 66 uses candidateCount and candidates, while list 55 uses the
                // current item group.
                if (super.screenVersion == 66) {
                    listSize = candidateCount;
                } else {
                    listSize = itemGroups[categoryIndex].length;
                }

                moveSelection(keyCode, listSize);

                if (keyCode == -5) {
                    if (super.screenVersion == 66) {
                        // The equipped item cannot be sold.
                        if (SaveManager.equippedItem == candidates[cursor]) {
                            showMessage("无法卖穿着的衣服.", 1500);
                        } else {
                            selectedItem = candidates[cursor];
                            dispatchStage(67);
                        }
                    } else {
                        boolean alreadyOwned = false;

                        selectedItem = itemGroups[categoryIndex][cursor];

                        // flags is indexed by item id and set on purchase, so a flagged item
                        // cannot be bought again.
                        if (flags[selectedItem]) {
                            alreadyOwned = true;
                        }

                        if (alreadyOwned) {
                            showMessage("不能重复购买道具.", 1500);
                        } else {
                            dispatchStage(56);
                        }
                    }
                } else if (keyCode == -7) {
                    dispatchStage(18);
                }

                markFullDirty();
                return;
            }
            case 57:
                handleSoftKey(keyCode);

                if (keyCode == -5) {
                    if (loaderHelper.getSelection() == 1) {
                        dispatchStage(18);

                        loaderHelper = null;
                    } else {
                        // The item is read again from the group and cursor. It must still equal
                        // the selectedItem set on screen 55, because price and effects use item
                        // while counts and flags use selectedItem.
                        byte item = itemGroups[categoryIndex][cursor];

                        // When money is short, loaderHelper is kept and the purchase dialog stays
                        // open; it is cleared only after a purchase.
                        if (money >= itemPrices[item]) {
                            playSound(3, true);

                            // Only the first group applies stat effects at purchase. A row
                            // starting with -1 is skipped as having no effects.
                            if ((categoryIndex == 0) && (ACTION_EFFECTS[item][0] != -1)) {
                                for (int i = 0; i < ACTION_EFFECTS[item].length; i += 2) {
                                    stats[ACTION_EFFECTS[item][i]] += ACTION_EFFECTS[item][i + 1];
                                }
                            }

                            money -= itemPrices[item];

                            // Third-group items are neither counted as owned nor flagged, so they
                            // can be bought again; they lead to screen 61.
                            if (categoryIndex != 2) {
                                SaveManager.ownedItemCount++;

                                SaveManager.itemCounts[selectedItem]++;

                                flags[selectedItem] = true;

                                dispatchStage(58);
                            } else {
                                dispatchStage(61);
                            }

                            loaderHelper = null;
                        } else {
                            showMessage("资金不足，无法购买道具.", 1500);
                        }
                    }
                }

                markFullDirty();
                return;
            case 62:
                handleSoftKey(keyCode);

                if (keyCode == -5) {
                    // Selection 2 leaves the menu. Selection 1 opens the sell list only when more
                    // than one item is owned, and 0 opens the buy list.
                    if (loaderHelper.getSelection() == 2) {
                        dispatchStage(18);

                        loaderHelper = null;
                    } else if (loaderHelper.getSelection() == 1) {
                        if (SaveManager.ownedItemCount <= 1) {
                            showMessage("没有可卖的道具.", 1500);
                        } else {
                            dispatchStage(63);

                            loaderHelper = null;
                        }
                    } else {
                        dispatchStage(65);

                        loaderHelper = null;
                    }
                }

                markFullDirty();
                return;
            case 64:
                dispatchStage(62);
                markFullDirty();
                return;
            case 67:
                handleSoftKey(keyCode);

                if (keyCode == -5) {
                    loaderHelper.close();

                    // The selection is copied before loaderHelper is cleared. Selection 1 cancels,
                    // and any other selection sells on screen 68.
                    int selection = loaderHelper.getSelection();

                    loaderHelper = null;

                    if (selection == 1) {
                        dispatchStage(18);
                    } else {
                        dispatchStage(68);
                    }
                }

                markFullDirty();
                return;
            case 69:
                if (keyCode == -3) {
                    previousCursor = cursor;
                    cursor--;
                    if (cursor < 0) {
                        cursor += iconImages.length;
                    }
                } else if (keyCode == -4) {
                    previousCursor = cursor;
                    cursor++;
                    if (cursor >= iconImages.length) {
                        cursor = 0;
                    }
                } else if (keyCode == -1) {
                    // The icons sit two per row. Vertical moves apply only when there are more
                    // than two icons.
                    if (iconImages.length > 2) {
                        previousCursor = cursor;
                        cursor -= 2;
                        if (cursor < 0) {
                            cursor += iconImages.length;
                        }
                    }
                } else if (keyCode == -2) {
                    if (iconImages.length > 2) {
                        previousCursor = cursor;
                        cursor += 2;
                        if (cursor >= iconImages.length) {
                            cursor -= iconImages.length;
                        }
                    }
                } else if (keyCode == -5) {
                    dispatchStage(70);
                } else if (keyCode == -7) {
                    dispatchStage(18);
                }

                markFullDirty();
                return;
            case 70:
                handleSoftKey(keyCode);

                if (keyCode == -5) {
                    loaderHelper.close();

                    if (loaderHelper.getSelection() == 0) {
                        // cursor indexes both friendship and stats. Friendship of 31 or more
                        // doubles the gain from 10 to 20.
                        if (31 <= SaveManager.friendship[cursor]) {
                            stats[cursor] += 20;
                            dispatchStage(72);
                        } else {
                            stats[cursor] += 10;
                            dispatchStage(71);
                        }
                    } else {
                        dispatchStage(69);
                    }

                    loaderHelper = null;
                }

                markFullDirty();
                return;
            case 71:
                releaseImages();
                endTurn();
                return;
            case 72:
            case 76:
                switch (keyCode) {
                    case -5:
                        lineOffset += 2;
                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;
                            if (dialogIndex >= lineCount) {
                                releaseImages();
                                clearCache();

                                endTurn();
                                return;
                            }

                            cachedLines = wrapText(dialogTexts[dialogIndex], itemWidth - 8, 2);

                            if ((speakerIndex == choiceIndex) && (cachedValues[(dialogIndex - 1)] != cachedValues[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < cachedValues[dialogIndex])) {
                                speakerIndex++;
                            }
                            lineOffset = 0;
                            markFullDirty();
                            return;
                        }

                        markFullDirty();
                        break;
                    default:
                        break;
                }
                return;
            case 73:
                if (keyCode == -3) {
                    previousCursor = cursor;
                    cursor--;
                    if (cursor < 0) {
                        cursor += 4;
                    }
                } else if (keyCode == -4) {
                    previousCursor = cursor;
                    cursor++;
                    if (cursor >= 4) {
                        cursor = 0;
                    }
                } else if (keyCode == -1) {
                    previousCursor = cursor;
                    cursor -= 2;
                    if (cursor < 0) {
                        cursor += 4;
                    }
                } else if (keyCode == -2) {
                    previousCursor = cursor;
                    cursor += 2;
                    if (cursor >= 4) {
                        cursor -= 4;
                    }
                } else if (keyCode == -5) {
                    // Only friends with friendship above zero can be visited, and each visit adds
                    // 3.
                    if (SaveManager.friendship[cursor] > 0) {
                        SaveManager.visitCounts[cursor]++;
                        SaveManager.friendship[cursor] += 3;
                        dispatchStage(76);
                    } else {
                        showMessage(PERSON_NAMES[cursor] + "不能对她访问.\n听课，增加好感.", 1500);
                    }
                } else if (keyCode == -7) {
                    dispatchStage(18);
                }

                markFullDirty();
                return;
            case 79:
                // -7 toggles the pause overlay and then falls into the switch below, where only -5
                // acts.
                if (keyCode == -7) {
                    stopSound();
                    super.pausedFlag = true;
                    pauseOpen = !pauseOpen;
                    repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                }
                switch (keyCode) {
                    case -5:
                        if (awaitingInput) {
                            awaitingInput = false;
                            // charOffset is compared by its absolute value. A hit pays 3, and the
                            // tenth hit counted in digitCount pays 18 and sets resultState 3, so
                            // ten hits pay 9 × 3 + 18 = 45. A miss pays nothing and sets
                            // resultState 2.
                            if (charOffset < 0) {
                                charOffset = -charOffset;
                            }
                            if (48 == charOffset) {
                                digitCount++;
                                if (digitCount == 10) {
                                    resultState = 3;
                                    markFullDirty();
                                    playSound(0, true);
                                    money += 18;
                                    return;
                                }
                                resultState = 1;
                                markFullDirty();
                                playSound(6, true);
                                money += 3;
                                return;
                            }
                            resultState = 2;
                            markFullDirty();
                            playSound(5, true);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 80:
                // Keys count only while typingTime remains and input is awaited.
                if (typingTime > 0 && awaitingInput) {
                    // The expected key is choiceBytes[typedCount], so activeSlots must not exceed
                    // its 8 entries. A correct key advances typedCount only while typingLevel is 4
                    // or less. Reaching activeSlots ends input, with sound 6 up to level 3 and
                    // sound 0 above it.
                    if (choiceBytes[typedCount] == keyCode) {
                        resultState = 1;
                        if (activeSlots > typedCount && typingLevel <= 4) {
                            typedCount++;
                            markFullDirty();
                            if (activeSlots == typedCount) {
                                awaitingInput = false;
                                if (typingLevel <= 3) {
                                    playSound(6, true);
                                    return;
                                }
                                playSound(0, true);
                                return;
                            }
                        }
                        break;
                    }
                    if (keyCode == -7) {
                        stopSound();
                        super.pausedFlag = true;
                        pauseOpen = !pauseOpen;
                        repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                        return;
                    }
                    // Keys -10 and -11 end input without setting a result, and -6 is ignored. Any
                    // other wrong key counts as a miss.
                    if (keyCode != -11 && keyCode != -10) {
                        if (keyCode != -6) {
                            awaitingInput = false;
                            playSound(5, true);
                            resultState = 2;
                            markFullDirty();
                            return;
                        }
                        break;
                    }
                    awaitingInput = false;
                    return;
                }
                break;
            case 83:
                if (keyCode == 49) {
                    if (ownedItems[cursor] == SaveManager.equippedItem) {
                        currentText = "已经配用. 请选择其他道具.";
                    } else {
                        // Remove the effects of the item worn so far.
                        if (SaveManager.equippedItem != 9) {
                            for (int i = 0; i < ACTION_EFFECTS[SaveManager.equippedItem].length / 2; i++) {
                                SaveManager.savedStats[ACTION_EFFECTS[SaveManager.equippedItem][i << 1]] -= ACTION_EFFECTS[SaveManager.equippedItem][(i << 1) + 1];
                            }
                        }

                        if (ACTION_EFFECTS[ownedItems[cursor]][0] != -1) {
                            currentText = resourceCache.readFileLine("item_info.txt", ownedItems[cursor] - 4);

                            for (int i = 0; i < ACTION_EFFECTS[ownedItems[cursor]].length / 2; i++) {
                                SaveManager.savedStats[ACTION_EFFECTS[ownedItems[cursor]][i << 1]] += ACTION_EFFECTS[ownedItems[cursor]][(i << 1) + 1];
                            }
                        } else {
                            currentText = ACTION_NAMES[ownedItems[cursor]] + "使用.";
                        }

                        SaveManager.equippedItem = ownedItems[cursor];

                        // The change of equipment is written to save slot 0 at once.
                        SaveManager.writeSave(0);
                    }

                    showMessage(currentText, 1500);
                    dispatchStage(4);

                    markFullDirty();
                    return;
                }
                if (keyCode == 51) {
                    dispatchStage(4);

                    markFullDirty();
                    return;
                }
                break;
            case 117:
            case 118:
                switch (keyCode) {
                    case -7:
                        dispatchStage(7);
                        break;
                    case -5:
                        if (super.screenVersion == 117) {
                            // An empty slot name marks a free slot, and cursor 0 to 2 maps to save
                            // slots 1 to 3. A used slot must be confirmed on screen 121 before it
                            // is overwritten.
                            if (SaveData.slotNames[cursor].equals("")) {
                                SaveManager.writeSave(cursor + 1);
                                showMessage("正常存储数据", 1500);
                                break;
                            }
                            overwriteSlot = cursor;
                            dispatchStage(121);
                            break;
                        }
                        if (SaveData.slotNames[cursor].equals("")) {
                            showMessage("请选择下载数据", 1500);
                            break;
                        }
                        // After loading, the loaded state is written to slot 0 at once.
                        SaveManager.loadSave(cursor + 1);
                        SaveManager.writeSave(0);
                        showMessage("正常下载数据", 1500);
                        break;
                    case -2:
                        cursor++;
                        if (cursor > 2) {
                            cursor = 0;
                        }
                        markFullDirty();
                        break;
                    case -1:
                        cursor--;
                        if (cursor < 0) {
                            cursor = 2;
                        }
                        markFullDirty();
                        break;
                    default:
                        break;
                }
                markFullDirty();
                return;
            case 120:
                dispatchStage(15);
                markFullDirty();
                return;
            case 121:
                if (keyCode == 51) {
                    dispatchStage(117);
                    markFullDirty();
                    return;
                }
                if (keyCode == 49) {
                    SaveManager.writeSave(overwriteSlot + 1);
                    showMessage("存储数据", 1500);
                    dispatchStage(117);
                    markFullDirty();
                    return;
                }
                break;
            case 131:
                if (keyCode == -5) {
                    // Cursor 0 to 3 applies items 5 to 8, the third shop group. ACTION_EFFECTS
                    // rows alternate stat index and amount. For stat 7, except on cursor 3, a
                    // decrease larger than the current value sets it to 0 instead.
                    for (int i = 0; i < ACTION_EFFECTS[5 + cursor].length / 2; i++) {
                        if (cursor != 3 && ACTION_EFFECTS[5 + cursor][i << 1] == 7) {
                            if (-ACTION_EFFECTS[5 + cursor][(i << 1) + 1] > stats[7]) {
                                stats[7] -= stats[7];
                            } else {
                                stats[7] += ACTION_EFFECTS[5 + cursor][(i << 1) + 1];
                            }
                        } else if (999 <= stats[ACTION_EFFECTS[5 + cursor][i << 1]]) {
                            stats[ACTION_EFFECTS[5 + cursor][i << 1]] = 999;
                        } else {
                            stats[ACTION_EFFECTS[5 + cursor][i << 1]] += ACTION_EFFECTS[5 + cursor][(i << 1) + 1];
                        }
                    }

                    // Cursor 3 empties stat 7 after its other pairs, whatever those pairs did to
                    // it.
                    if (cursor == 3) {
                        stats[7] -= stats[7];
                    }

                    dispatchStage(55);
                    markFullDirty();
                    return;
                }
                break;
            case 140:
                if (keyCode == -5) {
                    endTurn();
                    return;
                }
                break;
            case 141:
                if (keyCode == -5) {
                    dispatchStage(18);
                    markFullDirty();
                    return;
                }
                break;
            case 142:
                moveSelection(keyCode, 4);

                if (keyCode == -5) {
                    // SWAP_TABLE maps cursor 0 to 3 onto items 1, 0, 3 and 2. Without enough
                    // money, the visit continues exactly as when declining on screen 25.
                    if ((money - itemPrices[SWAP_TABLE[cursor]]) < 0) {
                        showMessage("资金不足，无法购买礼物.", 1500);

                        if (choiceTriples[activeSlot][0] < choiceTriples[activeSlot][1]) {
                            releaseImages();

                            eventPending = true;

                            handleSlotChoice(choicePairs[activeSlot][0]);
                        } else {
                            releaseImages();

                            dispatchStage(141);
                            markFullDirty();
                        }
                    } else {
                        dispatchStage(26);
                    }
                }

                markFullDirty();
                return;
            case 150:
                // Without eventWaiting, any key moves to screen 151. With it, keys are ignored
                // until confirmPending is set, which moves on to screen 53 once and clears the
                // flag.
                if (eventWaiting) {
                    if (confirmPending) {
                        confirmPending = false;
                        releaseImages();
                        playSound(2, true);
                        dispatchStage(53);
                        markFullDirty();
                        return;
                    }
                    break;
                }
                dispatchStage(151);
                markFullDirty();
                return;
            case 151:
                if (keyCode == -5) {
                    releaseImages();

                    Midlet.switchScene(Midlet.optionsScene, 1);
                    return;
                }
                break;
            default:
                break;
        }
    }

}
