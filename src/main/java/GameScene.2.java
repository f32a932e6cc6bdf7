import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏剧情、日程场景：管理剧情推进、选项选择、攻略和事件记录。
public class GameScene extends GameScreen {
    public static int endingIndex;
    public static int maxValue;
    public static int moneyGain;
    public static int topScore;
    public static int area;
    public static int affection;
    public int backImageIndex;
    public static int difficulty;
    public static int choiceOffset;
    public static int branchIndex;
    public static int currentValue;
    public static int lineCount = 0;
    /**
     * 0 means favor outside 1 to 100, 1 means favor 1 to 60, 2 means favor 61 to 100.
     */
    public static byte[] seenFlags = new byte[4];
    public static int money;
    public static int earnedTotal;
    public static int bonusPoints = 0;
    public static int birthdayIndex;
    public static int bonusTier;
    public static String[] choiceNames = new String[3];
    public static String[] dialogTexts;
    public static int[][] barValues;
    public static int[] cachedValues;
    public static int[] changes;
    public static int[] amounts;
    public static Image dateMenuImage;
    public static Image[] numberImages;
    public static Image[] monthImages;
    public static Image[] dayImages;
    public static Image[] backImages;
    /**
     * Swaps index 0 with 1 and 2 with 3.
     */
    public static final byte[] SWAP_TABLE = new byte[]{1, 0, 3, 2};
    public static short[] stats = new short[12];
    /**
     * Six rows, each two {stat index, threshold} pairs, indexed like TRANSITION_TABLE_B.
     */
    public static final int[][][] REWARD_TABLE = new int[][][]{{{3, 55}, {6, 80}}, {{3, 200}, {6, 230}}, {{0, 100}, {1, 50}}, {{0, 250}, {1, 200}}, {{4, 50}, {2, 60}}, {{4, 80}, {2, 250}}};
    public static final byte[] STEP_TABLE_A = new byte[]{6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12};
    /**
     * Base money per row, indexed like TRANSITION_TABLE_B.
     */
    public static final byte[] STEP_TABLE_B = new byte[]{8, 12, 8, 12, 10, 15};
    // 每组三项：名字下标、2005年分值、2006年分值
    public static final int[] EVENT_TABLE = new int[]{2, 330, 660, 0, 280, 560, 1, 230, 360, 3, 180, 460, 0, 350, 700, 3, 300, 540, 2, 250, 620, 1, 200, 460, 3, 280, 550, 0, 240, 480, 2, 200, 350, 1, 160, 400};
    public static int[] eventData;
    public static int[][] choicePairs = new int[4][2];
    public static int[][] choiceTriples = new int[4][3];
    public static int activeSlot;

    /**
     * Bands: below 20 gives 0, below half the limit gives 1, below the limit gives 2, at or above
     * the limit gives 3. With limit 200: 19 gives 0, 99 gives 1, 199 gives 2, 200 gives 3.
     */
    public static void setMood(int value, int limit) {
        currentValue = value;
        maxValue = limit;
        if (currentValue < 20) {
            area = 0;
        } else if (currentValue < (maxValue)/2) {
            area = 1;
        } else if (currentValue < ((maxValue*100)/51) && currentValue < maxValue) {
            area = 2;
        } else if (currentValue >= maxValue) {
            area = 3;
        } else {
            area = 4;
            bonusPoints = 2;
        }
        SaveManager.mood = area;
    }

    /**
     * Returns 0, 1 or 2. For areaKind 0, idx 2, 3 and 4 give 1 with chance 20, 40 and 80 out of
     * 100; any other idx gives 0.
     */
    public static int rollOutcome(int areaKind, int idx) {
        int mode = 0;
        if (areaKind == 0) {
            if (idx == 2) {
                if (Midlet.randomInt(100) < 20) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            } else if (idx == 3) {
                if (Midlet.randomInt(100) < 40) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            } else if (idx == 4) {
                if (Midlet.randomInt(100) < 80) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            }
        } else if (areaKind == 1) {
            // Two REWARD_TABLE rows per slot value from 4 upward, picked by isReady. For example,
            // value 5 with offset 1 gives row 3: stat 0 must reach 250 and stat 1 must reach 200.
            int iIdx = (choicePairs[activeSlot][1] - 4) * 2 + isReady(choicePairs[activeSlot][1] - 4);
            if (idx == 2) {
                // A later branch that assigns mode overwrites this roll.
                if (Midlet.randomInt(100) < 50) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            }
            if (stats[REWARD_TABLE[iIdx][0][0]] < REWARD_TABLE[iIdx][0][1]
                    && stats[REWARD_TABLE[iIdx][1][0]] < REWARD_TABLE[iIdx][1][1]) {
                mode = 1;
            } else if (stats[REWARD_TABLE[iIdx][0][0]] >= REWARD_TABLE[iIdx][0][1]
                    && stats[REWARD_TABLE[iIdx][1][0]] >= REWARD_TABLE[iIdx][1][1]) {
                if (stats[REWARD_TABLE[iIdx][0][0]] < REWARD_TABLE[iIdx][0][1]
                        && stats[REWARD_TABLE[iIdx][1][0]] < REWARD_TABLE[iIdx][1][1]) {
                    int rate = 30;
                    if (idx == 0) {
                        rate += 20;
                    }
                    if (Midlet.randomInt(100) < rate) {
                        mode = 0;
                    } else {
                        mode = 2;
                    }
                }
            } else {  //一项达到 一项没达到
                int rate = 15;
                if (idx == 0) {
                    rate += 15;
                }
                if (Midlet.randomInt(100) < rate) {
                    mode = 0;
                } else {
                    mode = 2;
                }
            }
            // idx 3 and 4 always end in 1, whatever the thresholds gave.
            if (idx == 3 || idx == 4) {
                mode = 1;
            }
        }
        return mode;
    }

    public void prepareChoices() {
        barValues = new int[5][2];
        barValues[4][0] = -1;
        // The player's score grows by a random amount and is stored back into affection, so it
        // builds up across calls.
        barValues[4][1] = affection + Midlet.randomInt(10);
        affection = barValues[4][1];
        for (int i = 0; i < 4; i++) {
            if (SaveManager.date[0] == 2005) {
                // Each branch takes 12 ints: 4 entries of name index, 2005 score, 2006 score.
                // Branch 1, entry 2 starts at 18: name 2, score 250 or 620. In any other year the
                // entry stays 0, 0 before the random bonus.
                barValues[i][0] = EVENT_TABLE[branchIndex * 3 * 4 + i * 3 + 0];
                barValues[i][1] = EVENT_TABLE[branchIndex * 3 * 4 + i * 3 + 1];
            } else if (SaveManager.date[0] == 2006) {
                barValues[i][0] = EVENT_TABLE[branchIndex * 3 * 4 + i * 3 + 0];
                barValues[i][1] = EVENT_TABLE[branchIndex * 3 * 4 + i * 3 + 2];
            }
            barValues[i][1] += Midlet.randomInt(10);
        }
        // 降序排序
        if (barValues.length > 1) {
            for (int i = 1; i < barValues.length; i++) {
                for (int j = 1; j < barValues.length; j++) {
                    if (barValues[j][1] > barValues[j - 1][1]) {
                        int temp = barValues[j - 1][0];
                        int temp1 = barValues[j - 1][1];
                        barValues[j - 1][0] = barValues[j][0];
                        barValues[j - 1][1] = barValues[j][1];
                        barValues[j][0] = temp;
                        barValues[j][1] = temp1;
                    }
                }
            }
        }
        // Only the top three get names. bonusTier is set only when the player is among them, and
        // is not cleared here otherwise.
        for (int i = 0; i < choiceNames.length; i++) {
            if (barValues[i][0] == -1) {
                choiceNames[i] = SaveManager.playerName;
                bonusTier = i + 1;  // 玩家进入前三
            } else {
                choiceNames[i] = PERSON_NAMES[barValues[i][0]];
            }
        }
        // For example, a leading score of 347 gives 34.
        topScore = barValues[0][1] / 10;
        System.gc();
    }

    public void showFestivalTalk() {
        String script = new String();
        // Loading goes through formatTalkText, which replaces and clears logBuffer, so it has to
        // come before the buffer is cleared and filled.
        script = loadTalkText("talk_festival_End" + branchIndex + ".txt");
        int i;
        int j;
        logBuffer.setLength(0);
        if (SaveManager.date[0] == 2005) {
            i = script.indexOf("#1次");
            j = script.indexOf("\n", i) + 1;
            int k = script.indexOf("---", i);
            logBuffer.append(script.substring(j, k));
        } else {
            i = script.indexOf("#2次");
            j = script.indexOf("\n", i) + 1;
            int k = script.indexOf("---", i);
            logBuffer.append(script.substring(j, k));
        }
        i = script.indexOf("#Start");
        j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.append(script.substring(j, k));
        if (0 < bonusTier) {
            i = script.indexOf("#R" + bonusTier);
        } else {
            i = script.indexOf("#R0");
        }
        j = script.indexOf("\n", i) + 1;
        k = script.indexOf("---", i);
        logBuffer.append(script.substring(j, k));
        logBuffer.append("[社会人士]那么,今天 就先讲到这里吧，大家辛苦了.\n");
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void showWitchCeremony() {
        String script = new String();
        script = loadTalkText("talk_witch_ceremony.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < seenFlags.length; l++) {
            if (seenFlags[l] != 0) {
                i = script.indexOf("&" + l);
                j = script.indexOf("\n", i) + 1;
                k = script.indexOf("---", i);
                logBuffer.append(script.substring(j, k));
            }
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void showEndingStart() {
        String script = new String();
        script = loadTalkText("talk_ending_start.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < seenFlags.length; l++) {
            if (seenFlags[l] != 0) {
                i = script.indexOf("&" + l);
                j = script.indexOf("\n", i) + 1;
                k = script.indexOf("---", i);
                logBuffer.append(script.substring(j, k));
            }
        }
        // indexOf takes the first match, so "#R" finds whichever "#R..." marker comes first in the
        // file. A marker that is a prefix of another behaves the same way.
        i = script.indexOf("#R");
        j = script.indexOf("\n", i) + 1;
        k = script.indexOf("---", i);
        logBuffer.append(script.substring(j, k));
        i = script.indexOf("#R" + endingIndex);
        j = script.indexOf("\n", i) + 1;
        k = script.indexOf("---", i);
        logBuffer.append(script.substring(j, k));
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    // 角色生日
    public void showBirthdayTalk() {
        String script = new String();
        script = loadTalkText("talk_hero_birthday.txt");
        boolean bFlag = false;
        logBuffer.setLength(0);
        for (int i = 0; i < SaveManager.favor.length; i++) {
            if (30 < SaveManager.favor[i]) {
                bFlag = true;
                // ACTION_EFFECTS rows are {stat index, amount} pairs applied to the swapped index,
                // while the text section "#i" uses the unswapped one.
                for (int l = 0; l < ACTION_EFFECTS[SWAP_TABLE[i]].length / 2; l++) {
                    stats[ACTION_EFFECTS[SWAP_TABLE[i]][l << 1]] += ACTION_EFFECTS[SWAP_TABLE[i]][(l << 1) + 1];
                }
                SaveManager.celebrationTotal++;
                SaveManager.celebrationCounts[SWAP_TABLE[i]]++;
                int j = script.indexOf("#" + i);
                int k = script.indexOf("\n", j) + 1;
                int l = script.indexOf("---", j);
                logBuffer.append(script.substring(k, l));
            }
        }
        if (!bFlag) {
            int j = script.indexOf("#NOT_FR");
            int k = script.indexOf("\n", j) + 1;
            int l = script.indexOf("---", j);
            logBuffer.append(script.substring(k, l));
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void showEvent(int typeEnd) {
        String fileName = new String();
        fileName = "talk_event.txt";
        String talkText = loadTalkText(fileName);
        // Sections run from the line after the marker up to the next "---". A missing marker gives
        // -1, and the search then starts from the beginning of the text.
        int i = talkText.indexOf("#" + typeEnd);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    public void showEventQ(int type1Start, int type2Num) {
        String fileName = new String();
        fileName = "talk_eventQ.txt";
        String talkText = loadTalkText(fileName);
        // The key joins both numbers as digits: 1 and 2 give "#12". The pair 1, 12 and the pair
        // 11, 2 both give "#112".
        int i = talkText.indexOf("#" + type1Start + "" + type2Num);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    // 其他事件
    public void showEtcEvent(int typeEnd) {
        String fileName = new String();
        fileName = "talk_etc_event.txt";
        String talkText = loadTalkText(fileName);
        int i = talkText.indexOf("#" + typeEnd);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    // 魔女祭典
    public void showWitchFestival(int indexFinish) {
        String fileName = new String();
        fileName = "talk_witch_festival.txt";
        String talkText = loadTalkText(fileName);
        int i = talkText.indexOf("#" + indexFinish);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    public String loadTalkText(String script) {
        String talkText = resourceCache.loadText(script);
        talkText = formatTalkText(talkText, talkText.length());
        return talkText;
    }

    // 角色生日庆祝
    public void showNpcBirthday() {
        String script = new String();
        script = loadTalkText("talk_npc_birthday.txt");
        int i = script.indexOf("#" + birthdayIndex);
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        parseTalkScript(script.substring(j, k));
        finishTalk();
        System.gc();
    }

    public void showSpiritDay() {
        String script = new String();
        script = loadTalkText("talk_spirit_day.txt");
        int i = script.indexOf(SaveManager.date[0] == 2005 ? "#1回" : "#2回");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        if (SaveManager.date[0] == 2005 && stats[4] >= 60) {
            i = script.indexOf("#150");
            j = script.indexOf("\n", i) + 1;
            k = script.indexOf("---", i);
            logBuffer.append(script.substring(j, k));
        } else if (SaveManager.date[0] == 2006 && stats[4] >= 200) {
            i = script.indexOf("#300");
            j = script.indexOf("\n", i) + 1;
            k = script.indexOf("---", i);
            logBuffer.append(script.substring(j, k));
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void updateStateFlags() {
        for (int i = 0; i < 4; i++) {
            // Favor 1 to 60 gives 1, 61 to 100 gives 2, and anything else, zero, negative or above
            // 100, gives 0.
            if (0 < SaveManager.favor[i] && SaveManager.favor[i] <= 60) {
                seenFlags[i] = 1;
            } else if (60 < SaveManager.favor[i] && SaveManager.favor[i] <= 100) {
                seenFlags[i] = 2;
            } else {
                seenFlags[i] = 0;
            }
        }
    }

    // 发表开始
    public void showSrStart() {
        String script = new String();
        script = loadTalkText("talk_SR_start.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < seenFlags.length; l++) {
            if (seenFlags[l] != 0) {
                i = script.indexOf("&" + l);
                j = script.indexOf("\n", i) + 1;
                k = script.indexOf("---", i);
                String string = script.substring(j, k);
                logBuffer.append(string);
            }
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    // 发表结束
    public void showSrEnd() {
        String script = new String();
        script = loadTalkText("talk_SR_end.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < seenFlags.length; l++) {
            if (seenFlags[l] > 0) {
                // A success section "&S" is used when affection is above that character's
                // eventData value, otherwise the failure section "&F".
                if (affection > eventData[l]) {
                    i = script.indexOf("&S" + l);
                } else {
                    i = script.indexOf("&F" + l);
                }
                j = script.indexOf("\n", i) + 1;
                k = script.indexOf("---", i);
                logBuffer.append(script.substring(j, k));
            }
        }
        i = script.indexOf("#End");
        j = script.indexOf("\n", i) + 1;
        k = script.indexOf("---", i);
        logBuffer.append(script.substring(j, k));
        // The failure section is added only at these year and month checkpoints, with thresholds
        // 100, 150 and 200.
        if ((SaveManager.date[0] == 2005 && SaveManager.date[1] == 9 && affection < 100)
                || (SaveManager.date[0] == 2006 && SaveManager.date[1] == 2 && affection < 150)
                || (SaveManager.date[0] == 2006 && SaveManager.date[1] == 9 && affection < 200)) {
            i = script.indexOf("#flunk");
            j = script.indexOf("\n", i) + 1;
            k = script.indexOf("---", i);
            logBuffer.append(script.substring(j, k));
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void showTalkByName(String script, int choiceIndex, String absoluteLabel) {
        String tempStr = "";
        // Prefers the numbered "#<n>回 <label>" section when the script has one, otherwise plain
        // "#<label>".
        if (!(script.indexOf("#" + choiceIndex + "回 " + absoluteLabel) < 0)) {
            tempStr = "#" + choiceIndex + "回 " + absoluteLabel;
        } else {
            tempStr = "#" + absoluteLabel;
        }
        int i = script.indexOf(tempStr);
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        parseTalkScript(script.substring(j, k));
        finishTalk();
        System.gc();
    }

    public static void parseTalkScript(String script) {
        dialogTexts = new String[50];
        cachedValues = new int[50];
        int currentLength = 0;
        int singleCode = -1;
        // Each line must be non-empty after trim and end with "\n"; otherwise charAt(0) or
        // substring(currentLength, -1) throws. Entries are written from lineCount on, which this
        // method advances but never resets, so the running total must stay under 50.
        while (currentLength < script.length() - 1) {
            dialogTexts[lineCount] = script.substring(currentLength,
                    currentLength = script.indexOf("\n", currentLength)).trim();
            if (dialogTexts[lineCount].charAt(0) == '[') {
                cachedValues[lineCount] = findCategoryIndex(dialogTexts[lineCount]);
            } else {
                cachedValues[lineCount] = -1;
            }
            if (cachedValues[lineCount] == -1) {
                // A line without a known speaker inherits the last speaker code, or -1 before any
                // speaker. Named speakers get 100 plus their PERSON_NAMES index.
                cachedValues[lineCount] = singleCode;
            }
            if (cachedValues[lineCount] >= 0) {
                singleCode = cachedValues[lineCount];
            }
            if (dialogTexts[lineCount].charAt(0) == '_') {
                // A line such as "_07abc" gets code 207 and keeps only "abc". This runs after the
                // speaker is remembered, so it never changes the inherited speaker.
                cachedValues[lineCount] = 200 + Integer.parseInt(dialogTexts[lineCount].substring(1, 3));
                dialogTexts[lineCount] = dialogTexts[lineCount].substring(3);
            }
            currentLength++;
            lineCount++;
        }
    }

    public static int findCategoryIndex(String locatedString) {
        // Requires a ']' in the line, otherwise substring(1, -1) throws.
        String matchedString = locatedString.substring(1, locatedString.indexOf("]"));
        for (int i = 0; i < PERSON_NAMES.length; i++) {
            if (matchedString.equals(PERSON_NAMES[i])) {
                return 100 + i;
            }
        }
        return -1;
    }

    public void applyEventEffects() {
        if (choicePairs[activeSlot][0] == 0) {
            choiceOffset = getTier(choicePairs[activeSlot][1], SaveManager.meetCounts[choicePairs[activeSlot][1]]);
            changes = new int[TRANSITION_TABLE_A[choicePairs[activeSlot][1] * 3 + choiceOffset].length];
            amounts = new int[TRANSITION_TABLE_A[choicePairs[activeSlot][1] * 3 + choiceOffset].length];
            int r = choicePairs[activeSlot][1] * 3 + choiceOffset;
            if (difficulty == 0) {
                for (int l = 0; l < amounts.length; l++) {
                    amounts[l] += TRANSITION_TABLE_A[r][l][1];
                }
            } else {
                for (int l = 0; l < amounts.length; l++) {
                    // Halving uses integer division: 5 becomes 2.
                    amounts[l] += TRANSITION_TABLE_A[r][l][1] / 2;
                }
            }
            for (int k = 0; k < changes.length; k++) {
                // 属性达到999后不再增加
                if (stats[TRANSITION_TABLE_A[choicePairs[activeSlot][1] * 3 + choiceOffset][k][0]] < 999) {
                    changes[k] += amounts[k];
                    stats[TRANSITION_TABLE_A[choicePairs[activeSlot][1] * 3 + choiceOffset][k][0]] += amounts[k];
                }
            }
            // The cost uses the same row as the effects. STEP_TABLE_A has 12 entries, three tiers
            // for each slot value.
            money -= STEP_TABLE_A[choicePairs[activeSlot][1] * 3 + choiceOffset];
            // Favor rises by 5 at the 2nd, 7th and 9th meeting and by 10 at the 15th.
            if (SaveManager.meetCounts[choicePairs[activeSlot][1]] == 2
                    || SaveManager.meetCounts[choicePairs[activeSlot][1]] == 7
                    || SaveManager.meetCounts[choicePairs[activeSlot][1]] == 9) {
                SaveManager.favor[choicePairs[activeSlot][1]] += 5;
            } else if (SaveManager.meetCounts[choicePairs[activeSlot][1]] == 15) {
                SaveManager.favor[choicePairs[activeSlot][1]] += 10;
            }
            if (SaveManager.favor[choicePairs[activeSlot][1]] > 0 && SaveManager.favor[choicePairs[activeSlot][1]] <= 60) {
                seenFlags[choicePairs[activeSlot][1]] = 1;
            } else if (SaveManager.favor[choicePairs[activeSlot][1]] <= 100) {
                seenFlags[choicePairs[activeSlot][1]] = 2;
            } else {
                seenFlags[choicePairs[activeSlot][1]] = 0;
            }
        } else if (choicePairs[activeSlot][0] == 1) {
            choiceOffset = isReady(choicePairs[activeSlot][1] - 4);
            changes = new int[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset].length];
            for (int k = 0; k < TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset].length; k++) {
                // 属性达到999后不再变化
                if (stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]] < 999) {
                    if (TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1] > 0) {
                        stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]] += TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1];
                        changes[k] += TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1];
                    } else {
                        // Negative deltas never take a stat below zero. A stat of 3 with a delta
                        // of -5 ends at 0, and the recorded change is -3.
                        if (stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]]
                                >= -TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1]) {
                            stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]] += TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1];
                            changes[k] += TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1];
                        } else if (stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]]
                                < -TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][1]) {
                            changes[k] += -stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]];
                            stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]]
                                    -= stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]];
                        } else {
                            stats[TRANSITION_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset][k][0]] = 0;
                            changes[k] += 0;
                        }
                    }
                }
            }
            moneyGain = STEP_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset];
            // Difficulty 0 pays 1.5 times the base (8 becomes 12), difficulty 1 pays half (8
            // becomes 4), and any other difficulty pays the base.
            if (difficulty == 0) {
                moneyGain += STEP_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset] / 2;
            } else if (difficulty == 1) {
                moneyGain = STEP_TABLE_B[(choicePairs[activeSlot][1] - 4) * 2 + choiceOffset] / 2;
            }
            money += moneyGain;
            // Holds only this event's gain, not a running sum.
            earnedTotal = moneyGain;
        }
        super.midlet.markProgress(35555);
    }

    public void resetForDay() {
        // Each row is {d, d+5, d+6}, and the next row starts 7 later. Day 3 gives {3,8,9},
        // {10,15,16}, {17,22,23}, {24,29,30}.
        int stakes = SaveManager.date[2];
        for (int i = 0; i < 4; i++) {
            choiceTriples[i][0] = stakes;
            choiceTriples[i][1] = stakes + 5;
            choiceTriples[i][2] = stakes + 6;
            stakes += 7;
        }
        money = SaveManager.savedMoney;
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        // Copies exactly stats.length values, so savedStats must be at least that long.
        System.arraycopy(SaveManager.savedStats, 0, stats, 0, stats.length);
    }

    public static void drawDateMenu(Graphics g, int y, int leftIdx, int rightIdx) {   // 左右两侧各画一个图标
        Painter.drawImageIfNotNull(g, menuButtonImages[leftIdx], 1, y);
        // getWidth is called directly, so the right-hand image must not be null.
        Painter.drawImageIfNotNull(g, menuButtonImages[rightIdx], GameScreen.originX + Midlet.screenWidth - (menuButtonImages[rightIdx].getWidth() + 1), y);
    }

    public void loadBackImages(int index) {
        backImageIndex = index;
        // Loads only once. Later calls with another index change backImageIndex but keep the first
        // images.
        if (backImages == null) {
            backImages = new Image[4];
            super.midlet.loadImageSequence("IMG_BACK_" + index + ".dat", backImages, 0, backImages.length, 0);
        }
    }

    public void loadMenuImages() {
        // All four image sets are loaded together, guarded only by dateMenuImage.
        if (dateMenuImage == null) {
            dateMenuImage = super.midlet.loadImage("IMG_MENU_DATE");
            // 加载数字图片
            numberImages = new Image[10];
            super.midlet.loadImageSequence("sNum.dat", numberImages, 0, numberImages.length, 0);
            // 加载月份图片
            monthImages = new Image[10];
            super.midlet.loadImageSequence("month.dat", monthImages, 0, monthImages.length, 0);
            // 加载日期图片
            dayImages = new Image[10];
            super.midlet.loadImageSequence("day.dat", dayImages, 0, dayImages.length, 0);
        }
    }

    static String formatTalkText(String script, int length) {
        logBuffer.setLength(0);
        // logBuffer is shared and is emptied on return, so callers must load text before they
        // start filling logBuffer.
        logBuffer = new StringBuffer(script);
        int actionIndex = 0;
        int index = 2;
        int formatIndex = -1;
        // Codes: %i inserts a fixed name, %u the next eventData value in order, %c the ranked
        // names from third place upward, %d the affection score. Any other letter after '%' is
        // left as it is. A '%' as the last character makes charAt throw.
        while ((formatIndex = script.indexOf('%', formatIndex + 1)) >= 0) {
            switch (script.charAt(formatIndex + 1)) {
                case 'i':
                    logBuffer.delete(formatIndex, formatIndex + 2);
                    logBuffer.insert(formatIndex, "雨情");
                    // Re-reading script after each edit keeps formatIndex in step with the shifted
                    // text.
                    script = logBuffer.toString();
                    break;
                case 'u':
                    logBuffer.delete(formatIndex, formatIndex + 2);
                    logBuffer.insert(formatIndex, eventData[actionIndex++]);
                    script = logBuffer.toString();
                    break;
                case 'c':  // 从第三名起依次插入名字
                    logBuffer.delete(formatIndex, formatIndex + 2);
                    logBuffer.insert(formatIndex, choiceNames[index]);
                    index--;
                    script = logBuffer.toString();
                    break;
                case 'd':  // 积分
                    logBuffer.delete(formatIndex, formatIndex + 2);
                    logBuffer.insert(formatIndex, affection);
                    script = logBuffer.toString();
                    break;
            }
        }
        logBuffer.setLength(0);
        System.gc();
        return script;
    }
}
