import javax.microedition.lcdui.Image;

public class GameScene extends GameScreen {
    /**
     * Sale price for each item slot, indexed like SaveManager.itemCounts (slots 0..13). The sell
     * offer quotes half of this, rounded down by integer division.
     */
    public static final short[] itemPrices = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};
    /**
     * Money reward for a contest, indexed by bonusTier - 1, so tier 1 pays 1000 and tier 3 pays
     * 300. Kept parallel to SCORE_BONUS.
     */
    public static final int[] SCORE_STEPS = {1000, 500, 300};
    /**
     * Amount added to stats[11] for the same tier as SCORE_STEPS, so both arrays must keep the
     * same length and order.
     */
    public static final int[] SCORE_BONUS = {10, 5, 2};
    public static final String[] STAT_NAMES = {"\u77e5\u8bc6", "\u9b54\u529b", "\u6280\u5de7", "\u6f5c\u529b", "\u611f\u6027",
            "\u5e38\u8bc6", "\u4f53\u529b", "\u75b2\u52b3", "\u8eab\u9ad8", "\u4f53\u91cd"};
    public static final String[] RESULT_NAMES = {"\u6210\u529f", "\u5931\u8d25", "\u4e00\u822c"};
    public static final String[] MODE_NAMES = {"\u5b9e\u4e60", "\u6b63\u5f0f"};
    /**
     * Negative stat changes. Only entry 0 (-15) is applied here, as the fatigue deduction in stage
     * 77.
     */
    public static final byte[] PENALTY_B = {-15, -30};
    /**
     * Money bonus added in stage 13, indexed by slotIdx 0..2. An index outside 0..2 throws.
     */
    public static final byte[] THRESHOLD_TABLE = {0, 5, 15};
    /**
     * Four groups of four base values. Group g occupies entries g*4..g*4+3, so group 2 gives 440,
     * 361, 388, 400 before the random offset is added.
     */
    public static final int[] POSITION_TABLE = {180, 140, 153, 165, 310, 264, 280, 298, 440, 361, 388, 400, 570, 442, 477, 489};
    /**
     * Indexed by the study place choicePairs[activeSlot][1], so only places 0..4 are valid. The
     * value picks which back_study_N.dat file stage 11 loads.
     */
    public static final int[] DAY_TABLE = {3, 2, 0, 2, 2};
    public static int ownedCount;
    public static int[] ownedItems;
    public static int resultGrade;
    public static int totalScore;
    public static boolean goodEnding;
    public static boolean confirmPending;
    public static int branchIndex;
    public static int selectedItem;
    public static boolean[] flags;
    public static String[] talkLines;
    public static int charOffset;
    public static int roundCount;
    public static int digitCount;
    public static int countdown = 0;
    public static int arrowLimit;
    public static int activeSlots;
    public static int hitCount;
    public static int stepCount;
    public static boolean awaitingInput;
    public static short cooldown = 0;
    public static int money;
    public static int categoryIndex;
    public static int cursor;
    public static int gridOffset;
    public static int areaType;
    public static int bonusTier;
    public static int affection;
    public static int bonusPoints = 0;
    public static int activeSlot;
    public static int courseType;
    public static int actionFrame;
    public static int outcome;
    public static int lineCount = 0;
    public static int pageIndex;
    public static int lineOffset;
    public static boolean busy;
    public static String[] titleLines;
    public static String[] cachedLines;
    public static int textTick;
    public static int choiceResult;
    public static String currentText;
    public static int visibleRows;
    public static int topRow;
    public static int candidateCount;
    public static int[] candidates;
    public static int animTick;
    public static String cachedText;
    public static int costPaid;
    public static int eventIndex;
    public static boolean eventPending;
    public static int[] jobChoices;
    public static int[] eventList;
    public static String[] itemInfoLines;
    public static String[] pages;
    public static byte[] eventQueue;
    public static int[][] choicePairs = new int[4][2];
    public static int[][] choiceTriples = new int[4][3];
    public static short[] stats = new short[12];
    public static int cardIndex;
    public static boolean drawFlag;
    public static Image[] iconImages;
    public static Image[] characterImages;
    public static Image[] cardImages;
    public static Image[] menuImages;
    public static Image avatarFrame;
    public static Image[] faceImages;
    public static Image heroFace;
    public static Image[] gridImages;
    public static Image boardImage;
    public static Image okImage;
    public static Image[] badgeImages;
    public static Image npcImage;
    public static Image endImage;
    public static Image[] backImages;
    public static Image[] numberImages;
    public static Image[] abilityImages;
    public static Image[] backStudyImages;

    public void loadNpcImage(int index)
    {
        // index must be 0..2 (the store category). For example, index 1 loads "npc_04".
        int[] npcIds = {6, 4, 2};
        npcImage = super.midlet.loadImage(new StringBuffer().append("npc_0").append(npcIds[index]).toString());
    }

    // Collects the indices of owned items from slots 0..4 (mode 0) or 9..13 (otherwise).
    public void collectOwnedItems(int mode)
    {
        // Clearing the count first keeps entries from an earlier call from being counted again.
        ownedCount = 0;
        if (mode == 0)
        {
            ownedItems = new int[5];
            for (int l = 0; l < 5; l++)
            {
                if (SaveManager.itemCounts[l] > 0)
                {
                    ownedItems[ownedCount] = l;
                    ownedCount++;
                }
            }
            return;
        }
        ownedItems = new int[5];
        for (int k1 = 9; k1 < 14; k1++)
        {
            if (SaveManager.itemCounts[k1] > 0)
            {
                ownedItems[ownedCount] = k1;
                ownedCount++;
            }
        }
    }

    /**
     * Resets paging to the first page of pages and wraps it to two lines. pages must already be
     * filled by one of the prepare* or show* calls.
     */
    public void startTalk()
    {
        pageIndex = 0;
        cachedLines = GameScreen.wrapText(pages[pageIndex], GameScreen.itemWidth - 8, 2);
        lineOffset = 0;
        textTick = 0;
        choiceResult = -1;
        loadTalkFrame();
    }

    public void loadStoreTalk()
    {
        // Line count depends on the store category: 11, 7 or 11 lines. categoryIndex must be 0..2
        // or this throws.
        talkLines = new String[(new int[] {11, 7, 11})[categoryIndex]];
        GameScreen.resourceCache.loadLines(talkLines,
                new StringBuffer().append("talk_sun_store_").append(categoryIndex).append(".txt").toString());
        // the first line carries a leading marker character
        talkLines[0] = talkLines[0].substring(1);
    }

    /**
     * Runs the loading and setup for one screen stage. After the switch it always clears the
     * loading indicators and records the stage in screenVersion. Stages with no case only get that
     * final bookkeeping.
     */
    private void dispatchStage(int stage)
    {
        // Frees memory before the image loads below, which can be large on the handset heap.
        System.gc();
        // Restarts the tick clock here so the time spent loading is measured from this point.
        GameScreen.lastTickTime = GameScreen.currentTime;
        int i = stage;
        
        switch (stage) {
            case 0:
                super.midlet.markProgress(80);
                // On map 4 with params[7] at 20 or more, area type 4 is forced with 2 bonus
                // points. Every other path lets setMood decide.
                if (SaveManager.mapIndex != 4) {
                    setMood(SaveManager.params[7], SaveManager.params[6]);
                } else {
                    if (SaveManager.params[7] >= 20) {
                        areaType = 4;
                        bonusPoints = 2;
                    } else {
                        setMood(SaveManager.params[7], SaveManager.params[6]);
                    }
                }
                
                // Any area other than 4 always ends with zero bonus points, whatever setMood did.
                if (areaType != 4) {
                    bonusPoints = 0;
                }
                
                super.midlet.markProgress(81);
                // The shared screen images load only once, while backImages is still null. Later
                // entries into stage 0 skip straight to the scene change.
                if (backImages == null) {
                    Midlet.activeScene.showAnimFrame(0);
                    Midlet.activeScene.showAnimFrame(1);
                    loadBackground(0);
                    super.midlet.markProgress(83);
                    avatarFrame = super.midlet.loadImage("IMG_MENU_SCHEDULE_S");
                    super.midlet.markProgress(84);
                    Midlet.activeScene.showAnimFrame(2);
                    Midlet.activeScene.showAnimFrame(3);
                    faceImages = new Image[5];
                    super.midlet.loadImageSequence("mainTxt.dat", faceImages, 0, faceImages.length, 0);
                    super.midlet.markProgress(86);
                    Midlet.activeScene.showAnimFrame(4);
                    Midlet.activeScene.showAnimFrame(5);
                    cooldown = 0;
                    loadMenuImages();
                    super.midlet.markProgress(87);
                    Midlet.activeScene.showAnimFrame(5);
                    loadTalkFrame();
                    super.midlet.markProgress(88);
                    // The hero face is needed only for area type 4. It is not reloaded if the area
                    // type changes after the first load.
                    if (areaType == 4) {
                        heroFace = super.midlet.loadImage("hero_face_cf");
                        super.midlet.markProgress(89);
                    }
                }
                
                // Area type 4 uses scene 10. All other areas use scene 9.
                if (areaType != 4) {
                    ((GameScreen) this).changeScene(9, true);
                } else {
                    ((GameScreen) this).changeScene(10, true);
                }
                GameScreen.showingAnim = false;
                break;
                
            case 2:
                super.midlet.markProgress(5555);
                jobChoices = new int[4];
                // Copies the first four study levels. SaveManager.studyLevels must have at least
                // four entries.
                for (int idx = 0; idx < jobChoices.length; idx++) {
                    jobChoices[idx] = SaveManager.studyLevels[idx];
                }
                super.midlet.markProgress(5556);
                Midlet.activeScene.showHourglass();
                GameScreen.showingHourglass = false;
                super.midlet.markProgress(5557);
                gridImages = new Image[9];
                super.midlet.loadImageSequence("icon.dat", gridImages, 0, gridImages.length, 0);
                super.midlet.markProgress(5558);
                okImage = super.midlet.loadImage("okImg");
                super.midlet.markProgress(5559);
                boardImage = super.midlet.loadImage("check_bar");
                super.midlet.markProgress(5560);
                courseType = 0;
                gridOffset = 0;
                cursor = 0;
                break;
                
            case 3:
                Midlet.activeScene.showAnimFrame(0);
                super.midlet.markProgress(4555);
                loadBackground(1);
                super.midlet.markProgress(4556);
                Midlet.activeScene.showAnimFrame(1);
                Midlet.activeScene.showAnimFrame(2);
                badgeImages = new Image[4];
                super.midlet.loadImageSequence("event.dat", badgeImages, 0, badgeImages.length, 0);
                super.midlet.markProgress(4559);
                Midlet.activeScene.showAnimFrame(3);
                GameScreen.showingAnim = false;
                break;
                
            case 4:
            case 5:
                Midlet.activeScene.showHourglass();
                GameScreen.showingHourglass = false;
                if (i == 5) {
                    collectOwnedItems(0);
                } else {
                    collectOwnedItems(1);
                }
                cursor = 0;
                // Item descriptions load once and stay cached between visits. The first line
                // carries a leading marker character, which is stripped.
                if (itemInfoLines == null) {
                    itemInfoLines = new String[9];
                    GameScreen.resourceCache.loadLines(itemInfoLines, "item_info.txt");
                    itemInfoLines[0] = itemInfoLines[0].substring(1);
                }
                break;
                
            case 6:
                topRow = 0;
                visibleRows = 4;
                break;
                
            case 7:
                cursor = 0;
                break;
                
            case 9:
                super.midlet.markProgress(34444);
                eventPending = false;
                // Kind 0 reads its level from studyLevels[place]. Kind 1 reads it from
                // jobLevels[place - 4], so job places start at 4.
                if (choicePairs[activeSlot][0] == 0) {
                    currentText = new StringBuffer()
                        .append(filterText(SaveManager.heroName, '\u7bee'))
                        .append(" ").append(" \u5b66\u4e60").append(filterText(PLACE_NAMES[choicePairs[activeSlot][1]], '\u9611'))
                        .toString();
                } else if (choicePairs[activeSlot][0] == 1) {
                    currentText = new StringBuffer()
                        .append(filterText(SaveManager.heroName, '\u7bee'))
                        .append(" ").append("\u53bb")
                        .append(PLACE_NAMES[choicePairs[activeSlot][1]])
                        .append("\u6253\u5de5.")
                        .toString();
                }
                
                titleLines = GameScreen.wrapText(currentText, GameScreen.itemWidth - 12, 2);
                // Only the wrapped titleLines are kept. The joined string is released at once.
                currentText = null;
                // The outcome is rolled before the opening talk. Stage 14 later shows
                // RESULT_NAMES[outcome], so the roll must stay in 0..2.
                outcome = rollOutcome(choicePairs[activeSlot][0], areaType);
                super.midlet.markProgress(1);
                Midlet.activeScene.setLoadProgress(10);
                loadTalkFrame();
                super.midlet.markProgress(2);
                Midlet.activeScene.setLoadProgress(30);
                lineCount = 0;
                cachedText = loadTalkText(new StringBuffer().append("talk_schdule_").append(choicePairs[activeSlot][1]).append(".txt").toString());
                super.midlet.markProgress(3);
                Midlet.activeScene.setLoadProgress(50);
                loadScheduleAssets();
                
                if (choicePairs[activeSlot][0] == 0) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                    Midlet.activeScene.setLoadProgress(70);
                    showTalkByName(cachedText, SaveManager.studyLevels[choicePairs[activeSlot][1]], "\u524d");
                    super.midlet.markProgress(5);
                    Midlet.activeScene.setLoadProgress(90);
                } else if (choicePairs[activeSlot][0] == 1) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                    Midlet.activeScene.setLoadProgress(70);
                    String additionalInfo;
                    // Job levels 1, 2 and 7, and level 6 except at job 3, get the plain prefix.
                    // All others get a MODE_NAMES prefix, which needs isReady to return 0 or 1.
                    if (SaveManager.jobLevels[choicePairs[activeSlot][1] - 4] == 1 ||
                        SaveManager.jobLevels[choicePairs[activeSlot][1] - 4] == 2 ||
                        SaveManager.jobLevels[choicePairs[activeSlot][1] - 4] == 7 ||
                        (SaveManager.jobLevels[choicePairs[activeSlot][1] - 4] == 6 && 
                         choicePairs[activeSlot][1] - 4 != 3)) {
                        additionalInfo = "\u524d";
                    } else {
                        additionalInfo = new StringBuffer().append(MODE_NAMES[isReady(choicePairs[activeSlot][1] - 4)])
                            .append("\u524d").toString();
                    }
                    
                    showTalkByName(cachedText, SaveManager.jobLevels[choicePairs[activeSlot][1] - 4], additionalInfo);
                    super.midlet.markProgress(5);
                    Midlet.activeScene.setLoadProgress(90);
                }
                
                startTalk();
                super.midlet.markProgress(6);
                Midlet.activeScene.setLoadProgress(100);
                // -1 hides the progress bar once the talk is ready.
                GameScreen.loadProgress = -1;
                
                // Kind 0 moves to scene 11 and kind 1 to scene 13. Any other kind keeps the
                // current scene.
                if (choicePairs[activeSlot][0] == 0) {
                    ((GameScreen) this).changeScene(11, true);
                } else if (choicePairs[activeSlot][0] == 1) {
                    ((GameScreen) this).changeScene(13, true);
                }
                super.midlet.markProgress(7);
                break;
                
            case 11:
                super.midlet.markProgress(10);
                Midlet.activeScene.showHourglass();
                GameScreen.showingHourglass = false;
                loadMenuImages();
                super.midlet.markProgress(11);
                loadBackground(1);
                
                backStudyImages = new Image[2];
                // The file number comes from DAY_TABLE. For example, place 1 maps to 2 and loads
                // "back_study_2.dat".
                super.midlet.loadImageSequence(
                    new StringBuffer().append("back_study_")
                        .append(DAY_TABLE[choicePairs[activeSlot][1]])
                        .append(".dat").toString(),
                    backStudyImages, 0, backStudyImages.length, 0
                );
                
                loadSceneImages(0, choicePairs[activeSlot][1]);
                animTick = 0;
                actionFrame = 0;
                resetScheduleProgress();
                ((GameScreen) this).changeScene(11, true);
                break;
                
            case 12:
                Midlet.activeScene.showHourglass();
                loadMenuImages();
                loadBackground(1);
                // Job places start at 4, so subtracting 4 gives the job index that loadSceneImages
                // expects.
                loadSceneImages(1, choicePairs[activeSlot][1] - 4);
                animTick = 0;
                actionFrame = 0;
                resetScheduleProgress();
                ((GameScreen) this).changeScene(13, true);
                break;
                
            case 13:
                {
                    Midlet.activeScene.showHourglass();
                    // Place 8 gives slotIdx 1, which uses background 1 and a money bonus of 5.
                    // Place 9 is folded to 0 like place 7, so both use background 0 and no bonus.
                    int slotIdx = choicePairs[activeSlot][1] - 7;
                    
                    super.midlet.markProgress(10);
                    if (slotIdx == 1) {
                        loadBackground(1);
                    } else {
                        if (slotIdx == 2) {
                            slotIdx = 0;
                        }
                        loadBackground(0);
                    }
                    super.midlet.markProgress(11);
                    
                    loadMenuImages();
                    super.midlet.markProgress(143);
                    money += THRESHOLD_TABLE[slotIdx];
                    loadSceneImages(2, slotIdx);
                    animTick = 0;
                    ((GameScreen) this).changeScene(7, true);
                    break;
                }
                
            case 14:
                lineCount = 0;
                loadTalkFrame();
                if (choicePairs[activeSlot][0] == 0) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                } else if (choicePairs[activeSlot][0] == 1) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                }
                cachedText = loadTalkText(new StringBuffer().append("talk_schdule_").append(choicePairs[activeSlot][1]).append(".txt").toString());
                if (choicePairs[activeSlot][0] == 0) {
                    showTalkByName(cachedText, SaveManager.studyLevels[choicePairs[activeSlot][1]], "\u540e");
                } else if (choicePairs[activeSlot][0] == 1) {
                    String afterInfo;
                    // The closing talk uses a different rule from the opening one. Only level 1,
                    // and level 6 at job 3, stay plain. Levels 2 and 7 show mode and result here.
                    if (SaveManager.jobLevels[choicePairs[activeSlot][1] - 4] != 1 &&
                        (SaveManager.jobLevels[choicePairs[activeSlot][1] - 4] != 6 ||
                         choicePairs[activeSlot][1] - 4 != 3)) {
                        afterInfo = new StringBuffer().append(MODE_NAMES[isReady(choicePairs[activeSlot][1] - 4)])
                            .append("\u540e ").append(RESULT_NAMES[outcome]).toString();
                    } else {
                        afterInfo = "\u540e";
                    }
                    showTalkByName(cachedText, SaveManager.jobLevels[choicePairs[activeSlot][1] - 4], afterInfo);
                }
                startTalk();
                break;
                
            case 15:
                super.midlet.markProgress(55566);
                abilityImages = new Image[4];
                super.midlet.loadImageSequence("abil_cur.dat", abilityImages, 0, abilityImages.length, 0);
                super.midlet.markProgress(55577);
                loadMenuImages();
                break;
                
            case 19:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                // Year-dependent bonus: in 2005, stats[4] of 60 or more adds 20 to stats[6]. In
                // 2006 the threshold is 200 and the bonus 30. Other years add nothing.
                if (SaveManager.date[0] == 2005 && stats[4] >= 60) {
                    stats[6] += 20;
                } else if (SaveManager.date[0] == 2006 && stats[4] >= 200) {
                    stats[6] += 30;
                }
                lineCount = 0;
                prepareSeasonTalk();
                startTalk();
                break;
                
            case 23:
            case 27:
                super.midlet.markProgress(68);
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                if (i == 27) {
                    prepareFestivalTalk();
                } else if (i == 23) {
                    prepareVacationTalk();
                }
                startTalk();
                super.midlet.markProgress(69);
                break;
                
            case 25:
                ((GameScreen) this).changeScene(2, true);
                loadBackground(1);
                break;
                
            case 28:
            case 30:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                resetPortrait();
                if (i == 28) {
                    prepareHolidayTalk();
                } else if (i == 30) {
                    int idx;
                    int divisor;
                    
                    switch (SaveManager.date[0]) {
                        case 2007:
                            divisor = 4;
                            break;
                        default:
                            divisor = 3;
                            break;
                    }
                    
                    // Averages four stats, dividing by 4 in 2007 and by 3 otherwise. For example,
                    // a sum of 1200 gives 400 in 2005. The result is read later by stage 150.
                    affection = (stats[0] + stats[1] + stats[2] + stats[3]) / divisor;
                    
                    // Maps the exam date to a POSITION_TABLE group: 2005/9 is 0, 2006/2 is 1,
                    // 2006/9 is 2, 2007/2 is 3. Any other date falls back to group 0.
                    idx = 0;
                    
                    switch (SaveManager.date[0]) {
                        case 2005:
                            switch (SaveManager.date[1]) {
                                case 9:
                                    idx = 0;
                                    break;
                            }
                            break;
                        case 2006:
                            switch (SaveManager.date[1]) {
                                case 2:
                                    idx = 1;
                                    break;
                                case 9:
                                    idx = 2;
                                    break;
                            }
                            break;
                        case 2007:
                            switch (SaveManager.date[1]) {
                                case 2:
                                    idx = 3;
                                    break;
                            }
                            break;
                    }
                    
                    eventList = new int[4];
                    for (int i2 = 0; i2 < 4; i2++) {
                        // Each of the four values is the group's base plus Midlet.randomInt(10).
                        eventList[i2] = POSITION_TABLE[idx * 4 + i2] + Midlet.randomInt(10);
                    }
                    prepareExamResultTalk();
                }
                startTalk();
                break;
                
            case 29:
            case 51:
                ((GameScreen) this).showHourglass();
                loadBackground(1);
                backStudyImages = new Image[2];
                super.midlet.loadImageSequence("back_study_3.dat", backStudyImages, 0, backStudyImages.length, 0);
                loadSceneImages(0, 4);
                animTick = 0;
                break;
                
            case 32:
                {
                    loadBackground(1);
                    String[] options = {"\u9009\u7f8e\u5927\u8d5b", "\u9b54\u5973\u9009\u62d4\u8d5b", "\u5e02\u5927\u4f1a"};
                    showDialog(options, options.length);
                    GameScreen.needsRedraw = true;
                    break;
                }
                
            case 33:
            case 36:
            case 44:
                lineCount = 0;
                prepareContestTalk();
                startTalk();
                break;
                
            case 34:
            case 37:
            case 45:
                loadBackground(1);
                // Each contest branch scores different stats. A branchIndex outside 0..2 leaves
                // affection at whatever an earlier stage set.
                if (branchIndex == 0) {
                    affection = (stats[0] + stats[6] + stats[1]) / 2;
                } else if (branchIndex == 1) {
                    affection = (stats[3] + stats[2]) / 2;
                } else if (branchIndex == 2) {
                    affection = stats[4] + stats[5];
                }
                
                computeContestResult();
                // Tier 0 means no reward. Tiers 1..3 index SCORE_STEPS and SCORE_BONUS.
                if (bonusTier != 0) {
                    money += SCORE_STEPS[bonusTier - 1];
                    stats[11] += SCORE_BONUS[bonusTier - 1];
                }
                
                numberImages = new Image[10];
                super.midlet.loadImageSequence("sNum.dat", numberImages, 0, numberImages.length, 0);
                animTick = 0;
                drawFlag = false;
                break;
                
            case 35:
            case 38:
            case 46:
                // Adds 3 to the first counter of the active slot after each contest ends.
                choiceTriples[activeSlot][0] += 3;
                busy = false;
                lineCount = 0;
                loadBackground(1);
                prepareContestEndTalk();
                startTalk();
                break;
                
            case 50:
                ((GameScreen) this).changeScene(2, true);
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                resetPortrait();
                prepareSpecialTalk();
                startTalk();
                break;
                
            case 52:
                {
                    Midlet.activeScene.showHourglass();
                    int j5;
                    int eventOffset;
                    
                    // Unlike stage 30, this always divides by 4. For example, a sum of 2000 gives
                    // 500, which falls in grade 2.
                    affection = (stats[0] + stats[1] + stats[2] + stats[3]) / 4;
                    
                    // Grade bands: below 400 is 0, 400..450 is 1, 451..525 is 2, 526..600 is 3,
                    // above 600 is 4.
                    if (affection < 400) {
                        resultGrade = 0;
                    } else if (400 <= affection && affection <= 450) {
                        resultGrade = 1;
                    } else if (450 < affection && affection <= 525) {
                        resultGrade = 2;
                    } else if (525 < affection && affection <= 600) {
                        resultGrade = 3;
                    } else {
                        resultGrade = 4;
                    }
                    
                    j5 = 0;
                    switch (SaveManager.date[0]) {
                        case 2005:
                            switch (SaveManager.date[1]) {
                                case 9:
                                    j5 = 0;
                                    break;
                            }
                            break;
                        case 2006:
                            switch (SaveManager.date[1]) {
                                case 2:
                                    j5 = 1;
                                    break;
                                case 9:
                                    j5 = 2;
                                    break;
                            }
                            break;
                        case 2007:
                            switch (SaveManager.date[1]) {
                                case 2:
                                    j5 = 3;
                                    break;
                            }
                            break;
                    }
                    
                    eventOffset = j5;
                    eventList = new int[4];
                    for (int l6 = 0; l6 < 4; l6++) {
                        eventList[l6] = POSITION_TABLE[eventOffset * 4 + l6] + Midlet.randomInt(10);
                    }
                    lineCount = 0;
                    resetPortrait();
                    prepareExamTalk();
                    startTalk();
                    loadBackground(1);
                    break;
                }
                
            case 53:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                prepareFinalTalk();
                startTalk();
                break;
                
            case 54:
                cachedLines = GameScreen.wrapText(talkLines[0], GameScreen.itemWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 55:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                cursor = 0;
                break;
                
            case 56:
                {
                    int dialogLine = cursor;
                    int offset = categoryIndex == 0 ? 4 : 1;
                    cachedLines = GameScreen.wrapText(talkLines[dialogLine + offset], GameScreen.itemWidth - 8, 2);
                    lineOffset = 0;
                    break;
                }
                
            case 57:
                {
                    String[] options = new String[] { categoryIndex == 3 ? "\u670d\u7528" : "\u8d2d\u4e70", "\u79bb\u5f00" };
                    this.showDialog(options, options.length);
                    GameScreen.needsRedraw = true;
                    break;
                }
                
            case 58:
                // The last two store lines serve as closing remarks. Stage 58 uses the second to
                // last and stage 59 the last.
                cachedLines = GameScreen.wrapText(talkLines[talkLines.length - 2], GameScreen.itemWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 59:
                cachedLines = GameScreen.wrapText(talkLines[talkLines.length - 1], GameScreen.itemWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 61:
                {
                    Midlet.activeScene.showHourglass();
                    loadNpcImage(categoryIndex);
                    loadStoreTalk();
                    lineCount = 0;
                    String dialogText = new StringBuffer().append(talkLines[5]).append("\n").toString();
                    String talkScriptText = new StringBuffer().append(dialogText)
                        .append(talkLines[6 + cursor]).append("\n").toString();
                    
                    parseTalkScript(formatTalkText(talkScriptText, talkScriptText.length()));
                    prepareStoreTalk();
                    startTalk();
                    break;
                }
                
            case 62:
                {
                    String[] options = new String[] { "\u4e70\u9053\u5177", "\u5356\u9053\u5177", "\u79bb\u5f00" };
                    this.showDialog(options, options.length);
                    GameScreen.needsRedraw = true;
                    break;
                }
                
            case 63:
                cachedLines = GameScreen.wrapText(talkLines[3], GameScreen.itemWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 64:
            case 71:
                {
                    String dialogText = null;
                    // Stage 71 names the stat at cursor, so cursor must be 0..9 for STAT_NAMES.
                    // Stage 64 uses a fixed line.
                    if (i == 71) {
                        dialogText = new StringBuffer().append(
                            this.filterText(STAT_NAMES[cursor], '\u635e')
                        ).append("\u4e0a\u5347 10 ").toString();
                    } else if (i == 64) {
                        dialogText = "\u6ca1\u6709\u60f3\u5356\u7684\u9053\u5177.";
                    }
                    cachedLines = GameScreen.wrapText(dialogText, GameScreen.itemWidth - 12, 2);
                    break;
                }
                
            case 65:
                {
                    int index = 0;
                    if (0 < SaveManager.jobLevels[0]) {
                        index = 2;
                    } else {
                        index = 1;
                    }
                    cachedLines = GameScreen.wrapText(talkLines[index], GameScreen.itemWidth - 8, 2);
                    lineOffset = 0;
                    break;
                }
                
            case 66:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                cursor = 0;
                candidateCount = 0;
                // Lists every owned slot except slot 9, whose price is 0. cursor is reset so
                // selection starts at the first candidate.
                candidates = new int[9];
                for (int l3 = 0; l3 < 14; l3++) {
                    if (l3 != 9 && SaveManager.itemCounts[l3] > 0) {
                        candidates[candidateCount] = l3;
                        candidateCount++;
                    }
                }
                break;
                
            case 67:
                {
                    String[] options = new String[] { "\u5356\u9053\u5177", "\u51fa\u5546\u5e97" };
                    this.showDialog(options, options.length);
                    GameScreen.needsRedraw = true;
                    break;
                }
                
            case 68:
                cachedLines = GameScreen.wrapText(
                    new StringBuffer().append("[\u9009\u62e9] ")
                        .append(ACTION_NAMES[selectedItem])
                        .append("\u7684\u4ef7\u503c\u662f")
                        .append(itemPrices[selectedItem] / 2)
                        .append("G\u554a!").toString(),
                    GameScreen.itemWidth - 8, 2
                );
                lineOffset = 0;
                break;
                
            case 69:
                cursor = 0;
                Midlet.activeScene.showHourglass();
                // Icons are read once. If reading fails, the remaining entries stay null and no
                // error is reported.
                if (iconImages == null) {
                    iconImages = new Image[4];
                    try {
                        Midlet.resourceCache.open("icon.dat");
                        for (int i4 = 0; i4 < iconImages.length; i4++) {
                            iconImages[i4] = Midlet.resourceCache.nextImage();
                        }
                    } catch (Exception ex) {
                    }
                }
                break;
                
            case 70:
                {
                    String[] options = new String[] { "\u5f00\u59cb\u81ea\u4e60", "\u53d6\u6d88" };
                    this.showDialog(options, options.length);
                    GameScreen.needsRedraw = true;
                    break;
                }
                
            case 72:
                Midlet.activeScene.showHourglass();
                loadBackground(0);
                lineCount = 0;
                showSelfStudyResult(cursor);
                startTalk();
                break;
                
            case 73:
                cursor = 0;
                break;
                
            case 76:
                lineCount = 0;
                ((GameScreen) this).changeScene(2, true);
                applyItem(cursor);
                startTalk();
                break;
                
            case 77:
                Midlet.activeScene.showHourglass();
                costPaid = 0;
                loadSceneImages(2, 1);
                // With fatigue at 15 or more, 15 is removed. Otherwise all of it is removed and it
                // ends at 0. costPaid records the amount actually removed.
                if (stats[7] >= -PENALTY_B[0]) {
                    costPaid = -PENALTY_B[0];
                    stats[7] += PENALTY_B[0];
                } else {
                    costPaid = stats[7];
                    stats[7] -= stats[7];
                }
                animTick = 0;
                ((GameScreen) this).changeScene(7, true);
                break;
                
            case 79:
                // Resets the round counters, timers and input state for this minigame before its
                // images load.
                roundCount = 4;
                charOffset = 0;
                countdown = 10;
                digitCount = 0;
                animTick = 0;
                stepCount = 0;
                awaitingInput = true;
                Midlet.activeScene.showHourglass();
                loadCommonImages();
                characterImages = new Image[2];
                super.midlet.loadImageSequence("magic_round.dat", characterImages, 0, characterImages.length, 0);
                ((GameScreen) this).changeScene(13, true);
                break;
                
            case 80:
                Midlet.activeScene.showHourglass();
                // Resets slots, hits and limits for this minigame before its images load.
                activeSlots = 4;
                hitCount = 0;
                arrowLimit = 5;
                countdown = 0;
                animTick = 0;
                stepCount = 0;
                awaitingInput = true;
                resetSlots();
                loadCommonImages();
                cardImages = new Image[8];
                super.midlet.loadImageSequence("spell_Arrow.dat", cardImages, 0, cardImages.length, 0);
                ((GameScreen) this).changeScene(13, true);
                break;
                
            case 101:
                Midlet.activeScene.showHourglass();
                loadBackground(0);
                lineCount = 0;
                showWitchFestival(choicePairs[activeSlot][1]);
                // Marks this festival as done and adds 30 to the stat sharing the place's index.
                // The place value must be a valid index into both arrays.
                SaveManager.festivalDone[choicePairs[activeSlot][1]] = true;
                stats[choicePairs[activeSlot][1]] += 30;
                startTalk();
                break;
                
            case 110:
                ((GameScreen) this).changeScene(2, true);
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                showEvent(eventQueue[eventIndex]);
                startTalk();
                break;
                
            case 111:
                // A stats[9] of 80 or more reduces params[6] by 100 and params[9] by 32 before the
                // talk starts.
                if (stats[9] >= 80) {
                    SaveManager.params[6] -= 100;
                    SaveManager.params[9] -= 32;
                }
                Midlet.activeScene.showAnimFrame(2);
                loadBackground(0);
                Midlet.activeScene.showAnimFrame(3);
                startTalk();
                Midlet.activeScene.showAnimFrame(4);
                break;
                
            case 116:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                startTalk();
                break;
                
            case 141:
                super.midlet.markProgress(7000);
                ((GameScreen) this).showAnimFrame(0);
                ((GameScreen) this).stopSound();
                
                // The 14 flags are created only on the first visit, so later visits keep their
                // values.
                if (flags == null) {
                    flags = new boolean[14];
                    for (int i1 = 0; i1 < flags.length; i1++) {
                        flags[i1] = false;
                    }
                }
                super.midlet.markProgress(7001);
                ((GameScreen) this).showAnimFrame(1);
                loadBackground(1);
                super.midlet.markProgress(7002);
                ((GameScreen) this).showAnimFrame(2);
                loadMenuImages();
                super.midlet.markProgress(7003);
                ((GameScreen) this).showAnimFrame(7);
                cardIndex = 0;
                super.midlet.markProgress(7004);
                ((GameScreen) this).showAnimFrame(8);
                menuImages = new Image[8];
                super.midlet.loadImageSequence("sun_menu.dat", menuImages, 0, menuImages.length, 0);
                super.midlet.markProgress(7005);
                break;
                
            case 142:
                Midlet.activeScene.showAnimFrame(0);
                loadBackground(1);
                cursor = 0;
                Midlet.activeScene.showAnimFrame(2);
                break;
                
            case 150:
                Midlet.activeScene.showHourglass();
                // Uses the affection last computed by stage 30, 52 or a contest stage. 399 or less
                // leads to scene 5. Otherwise the good ending starts with totalScore reset.
                if (affection <= 399) {
                    ((GameScreen) this).changeScene(5, true);
                    goodEnding = false;
                } else {
                    ((GameScreen) this).changeScene(0, true);
                    totalScore = 0;
                    prepareGoodEnding();
                    goodEnding = true;
                    confirmPending = true;
                }
                break;
                
            case 151:
                Midlet.activeScene.showHourglass();
                // Loads the image for whichever ending stage 150 chose.
                endImage = super.midlet.loadImage(goodEnding ? "end" : "gameOver");
                break;

            default:
                break;
        }
        
        // Always clears the loading indicators whichever stage ran, and records the stage for
        // later checks.
        GameScreen.showingAnim = false;
        GameScreen.showingHourglass = false;
        GameScreen.loadProgress = -1;
        super.screenVersion = stage;
    }
}
