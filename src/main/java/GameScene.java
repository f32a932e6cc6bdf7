import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏剧情、日程场景：管理剧情推进、选项选择、攻略和事件记录。
/**
 * All state is static, so every instance shares it and it persists from one scene to the next.
 */
public class GameScene extends GameScreen
{
	public Image sceneImage;
	public static int tickCount;
	/**
	 * Set when the pause box is closed on a mini-game screen, so that its timer starts again.
	 */
	public static boolean resumeRequested;

	public static final int ACT_SHOP_4 = 4;
	public static final int ACT_SHOP_5 = 5;
	public static final int ACT_TALK_83 = 83;
	public static final int ACT_SHOP_6 = 6;
	public static final int ACT_SHOP_7 = 7;
	public static final int ACT_ENDING_117 = 117;
	public static final int ACT_ENDING_118 = 118;
	public static final int ACT_ENDING_121 = 121;
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;
	public static final int STATE_3 = 3;
	public static final int ACT_9 = 9;
	public static final int ACT_10 = 10;
	public static final int ACT_11 = 11;
	public static final int ACT_12 = 12;
	public static final int ACT_13 = 13;
	public static final int ACT_14 = 14;
	public static final int ACT_15 = 15;
	public static final int ACT_18 = 18;
	public static final int ACT_19 = 19;
	public static final int ACT_20 = 20;
	public static final int ACT_23 = 23;
	public static final int ACT_25 = 25;
	public static final int ACT_26 = 26;
	public static final int ACT_142 = 142;
	public static final int ACT_27 = 27;
	public static final int ACT_28 = 28;
	public static final int ACT_29 = 29;
	public static final int ACT_30 = 30;
	public static final int ACT_32 = 32;
	public static final int ACT_33 = 33;
	public static final int ACT_34 = 34;
	public static final int ACT_35 = 35;
	public static final int ACT_36 = 36;
	public static final int ACT_37 = 37;
	public static final int ACT_38 = 38;
	public static final int ACT_44 = 44;
	public static final int ACT_45 = 45;
	public static final int ACT_46 = 46;
	public static final int ACT_50 = 50;
	public static final int ACT_51 = 51;
	public static final int ACT_52 = 52;
	public static final int ACT_150 = 150;
	public static final int ACT_151 = 151;
	public static final int ACT_53 = 53;
	public static final int ACT_54 = 54;
	public static final int ACT_55 = 55;
	public static final int ACT_56 = 56;
	public static final int ACT_57 = 57;
	public static final int ACT_58 = 58;
	public static final int ACT_59 = 59;
	public static final int ACT_61 = 61;
	public static final int ACT_131 = 131;
	public static final int ACT_62 = 62;
	public static final int ACT_63 = 63;
	public static final int ACT_64 = 64;
	public static final int ACT_65 = 65;
	public static final int ACT_66 = 66;
	public static final int ACT_67 = 67;
	public static final int ACT_68 = 68;
	public static final int ACT_69 = 69;
	public static final int ACT_70 = 70;
	public static final int ACT_71 = 71;
	public static final int ACT_72 = 72;
	public static final int ACT_73 = 73;
	public static final int ACT_76 = 76;
	public static final int ACT_77 = 77;
	public static final int ACT_79 = 79;
	public static final int ACT_80 = 80;
	public static final int ACT_101 = 101;
	public static final int ACT_116 = 116;
	public static final int ACT_120 = 120;
	public static final int ACT_110 = 110;
	public static final int ACT_111 = 111;
	public static final int ACT_140 = 140;
	public static final int ACT_141 = 141;

	public static int lastSub;
	public static final int SUB_1 = 1;
	public static final int SUB_2 = 2;
	public static final int SUB_3 = 3;
	public static final int SUB_4 = 4;
	public static final int SUB_5 = 5;
	public static final int SUB_6 = 6;
	public static final int SUB_7 = 7;
	public static final int SUB_8 = 8;
	public static final int SUB_9 = 9;
	public static final int SUB_10 = 10;
	public static final int SUB_11 = 11;
	public static final int SUB_12 = 12;
	public static final int SUB_13 = 13;

	public static int kind;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final int KIND_11 = 11;

	public static boolean twoPageList = false;
	public static final int STEP_COUNT = 5;
	public static int stepIndex = 0;
	// order in which stats are summed for the final score
	public static final int[] ORDER_TABLE = {0, 1, 3, 2, 5, 4, 6};
	public static final String[] ITEM_NAMES = {"\u53f2\u8bb0", "\u9b54\u7b14", "\u82b1\u73af", "\u5b9e\u9a8c\u9053\u5177",
			"\u6c34\u6676\u7403", "\u86cb\u7cd5", "\u6d77\u7684\u56de\u5fc6", "\u70e7\u70e4",
			"\u5e7b\u60f3\u822c\u7684\u6b8b\u7559", "\u65e5\u5e38\u670d", "\u6d3b\u52a8\u670d", "\u5bb4\u4f1a\u670d",
			"\u4ed6\u56fd\u88d9\u5b50", "\u9b54\u5973\u7684\u670d\u88c5"};
	/**
	 * Flat pairs of stat index and amount, with indices in STAT_NAMES order (0 to 9). Entry 9
	 * holds only -1 instead of pairs.
	 */
	public static final short[][] ITEM_EFFECTS = {{4, 10}, {5, 10}, {7, -50}, {2, 10}, {3, 50}, {9, 1, 7, -40, 6, 10},
			{9, 2, 7, -80, 6, 20}, {9, 3, 6, 30}, {9, 1, 7, -999, 1, 50}, {-1}, {2, 25}, {4, 40, 3, 40}, {1, 60},
			{3, 45, 1, 45, 0, 45}};
	public static final byte[] SHOP_ORDER = {1, 0, 3, 2};
	public static final byte[][] PLACE_GROUPS = {{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11}};
	public static final String[] STAT_NAMES = {"\u77e5\u8bc6", "\u9b54\u529b", "\u6280\u5de7", "\u6f5c\u529b", "\u611f\u6027",
			"\u5e38\u8bc6", "\u4f53\u529b", "\u75b2\u52b3", "\u8eab\u9ad8", "\u4f53\u91cd"};
	public static final String[] RESULT_NAMES = {"\u6210\u529f", "\u5931\u8d25", "\u4e00\u822c"};
	public static final String[] LEVEL_NAMES = {"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7"};
	public static final String[] MORAL_NAMES = {"\u6076\u9b54", "\u574f\u4eba", "\u5e73\u51e1", "\u6b63\u76f4", "\u5723\u4eba"};
	public static final String[] PRIDE_NAMES = {"\u5351\u9119", "\u5c0f\u5fc3\u773c", "\u666e\u901a", "\u81ea\u6ee1",
			"\u9a84\u50b2"};
	public static final String[] SCHEDULE_NAMES = {"\u9b54\u6cd5\u7406\u8bba", "\u9b54\u6cd5\u7ec3\u4e60", "\u70bc\u91d1\u672f",
			"\u5360\u661f\u672f", "\u9b54\u6cd5\u5546\u5e97", "\u5b9e\u9a8c\u5ba4", "\u5973\u5deb\u519c\u573a",
			"\u56de\u5bb6\u4f11\u606f", "\u6563\u6b65", "\u7597\u517b"};
	public static final String[] PERSON_NAMES = {"\u8c22\u8389\u65af", "\u9648\u6c5d\u7405", "\u5f17\u6d1b\u62c9",
			"\u5361\u897f\u4e9a", "\u9732\u65af", "\u7f57\u522b\u5229\u4e9a", "\u7f57\u65af\u739b\u4e3d",
			"\u4e3d\u8d1d\u5361"};
	public static final String[] MENU_LABELS = {"\u7ee7 \u7eed", "\u5b58 \u50a8", "\u8bfb \u53d6"};
	/**
	 * Each entry lists {stat index, amount} pairs. There are 12 entries, the same count as
	 * TUITION_FEES.
	 */
	public static final byte[][][] LESSON_EFFECTS = {{{0, 5}, {7, 1}}, {{0, 6}, {7, 1}}, {{0, 6}, {1, 1}, {7, 2}}, {{1, 5}, {7, 3}},
			{{1, 5}, {6, 1}, {7, 4}}, {{1, 5}, {6, 2}, {7, 5}}, {{2, 4}, {7, 1}}, {{2, 5}, {7, 2}}, {{2, 6}, {7, 3}},
			{{3, 5}, {7, 1}}, {{3, 6}, {7, 1}}, {{3, 7}, {7, 1}}};
	/**
	 * Six entries of {stat index, amount} pairs, the same count as JOB_GAINS and JOB_REQUIREMENTS.
	 */
	public static final byte[][][] JOB_EFFECTS = {{{5, 3}, {0, -1}, {7, 6}}, {{5, 5}, {0, -2}, {7, 6}},
			{{2, 3}, {3, -1}, {7, 7}}, {{2, 4}, {3, -2}, {7, 7}}, {{4, 4}, {6, 2}, {1, -2}, {7, 9}},
			{{4, 6}, {6, 3}, {1, -3}, {7, 9}}};
	public static final byte[] LESSON_PENALTIES = {-5, -15, -30};
	public static final byte[] JOB_PENALTIES = {-15, -30};
	public static final byte[] LESSON_GAINS = {6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12};
	public static final byte[] BONUS_STEPS = {0, 5, 15};
	public static final int[] LEVEL_THRESHOLDS = {180, 140, 153, 165, 310, 264, 280, 298, 440, 361, 388, 400, 570, 442, 477, 489};
	// triples per festival entry; the first value of each triple is a flag index
	public static final int[] EVENT_TABLE = {2, 330, 660, 0, 280, 560, 1, 230, 360, 3, 180, 460, 0, 350, 700, 3, 300, 540, 2,
			250, 620, 1, 200, 460, 3, 280, 550, 0, 240, 480, 2, 200, 350, 1, 160, 400};
	public static final int EVENT_COUNT = 4;
	public static final int[] EVENT_WEIGHTS = {3, 2, 0, 2, 2};
	public static final int ANIM_LENGTH = 20;
	public static final int[][] SCRIPT_TABLE = {{1, 20, 1}, {0, 19, 1}, {1, 20, 1}, {0, 19, 1}, {2, 12, 6}, {0, 19, 1},
			{2, 12, 6}, {3, 19, 1}, {3, 19, 0}, {1, 20, 1}, {0, 75, 1}, {1, 83, 2}, {0, 75, 1}, {1, 83, 2}, {0, 75, 1},
			{1, 83, 2}, {0, 75, 1}, {1, 83, 2}, {0, 75, 1}, {1, 83, 2}, {0, 18, 1}, {0, 18, 1}, {0, 18, 1}, {1, 17, 0},
			{1, 17, 0}, {0, 18, 1}, {0, 18, 1}, {0, 18, 1}, {1, 17, 0}, {1, 17, 0}, {0, 81, 1}, {0, 81, 1}, {1, 80, 0},
			{1, 80, 0}, {0, 81, 1}, {0, 81, 1}, {1, 80, 0}, {1, 80, 0}, {0, 81, 1}, {0, 81, 1}, {0, 44, 2}, {1, 48, 1},
			{0, 44, 2}, {1, 48, 1}, {0, 44, 2}, {1, 48, 1}, {0, 44, 2}, {1, 48, 1}, {0, 44, 2}, {1, 48, 1}, {0, 77, 0},
			{1, 76, 0}, {0, 77, 0}, {1, 76, 0}, {0, 77, 0}, {1, 76, 0}, {0, 77, 0}, {0, 77, 0}, {1, 76, 0}, {1, 76, 0},
			{0, 27, 3}, {1, 27, 3}, {0, 27, 3}, {1, 27, 3}, {0, 27, 3}, {1, 27, 3}, {0, 27, 3}, {1, 27, 3}, {0, 27, 3},
			{1, 27, 3}, {0, 64, 1}, {1, 63, 0}, {0, 64, 1}, {1, 63, 0}, {0, 64, 1}, {1, 63, 0}, {0, 64, 1}, {1, 63, 0},
			{0, 64, 1}, {1, 63, 0}};
	/**
	 * Twenty steps, matching ANIM_LENGTH. Each value 0..3 selects one of the four FRAME_OFFSETS.
	 */
	public static final int[][] ANIM_SEQUENCES = {{0, 1, 1, 2, 0, 1, 1, 2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2}};
	public static final int[] FRAME_OFFSETS = {0, 1, 2, 4};
	public static final int[][][] WORK_POSITIONS = {{{25, 3}, {77, 2}, {68, 2}, {25, 3}, {61, 2}, {61, 2}},
			{{26, 5}, {54, 1}, {45, 1}, {26, 5}, {82, 1}, {82, 1}, {-1, -1}, {38, 27}, {29, 27}},
			{{40, 1}, {40, 0}, {40, 0}, {40, 1}, {85, 6}, {85, 6}}};
	public static final int[][] SPRITE_SHIFTS = {{0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 3, 3, 3, 3, 3, 3},
			{0, 0, 0, 0, 0, 0, 3, 3, 3}};
	public static final int[] SPRITE_ROWS = {0, 1, 1, 0, 2, 2, 0, 1, 2};
	public static final int[][] SPRITE_COLUMNS = {{0, 1, 3}, {0, 1, 3}, {0, 1, 2}};
	public static final int[][][] EVENT_POSITIONS = {{{30, 2}, {29, 2}},
			{{0, 3, 0}, {1, 13, 1}, {0, 25, 0}, {1, 40, 1}, {0, 52, 0}, {1, 68, 1}, {0, 78, 0}, {1, 94, 1}, {-1}, {-1},
			{0, 3, 24}, {1, 26, 26}, {0, 52, 25}, {1, 83, 26}, {0, 103, 24}, {-1}}};
	public static final int[] MENU_SPACING = {4, 2, 2, 2, 2, 2, 2, 2, 4, 2};
	public static final int[] TAB_SPACING = {2, 2, 2};
	public static final String[] YES_NO_LABELS = {"(1)\u662f", "(3)\u4e0d\u662f"};
	public static int difficulty = 3;
	public static int rows;
	public static int menuIndex;
	public static int menuCount;
	public static int pageIndex;
	public static int pageCount;
	public static int scrollOffset;
	public static int[] menuValues;
	public static int selectedSchedule;
	public static int endingType;
	public static int endingShowTrue;
	public static int totalScore;
	public static boolean showHint;
	public static boolean showResult;
	public static String rankLabel;
	public static int branchIndex;
	public static int festivalRank;
	public static boolean[] scheduleDone;
	public static String[] scheduleTexts;
	public static int money;
	public static int timer;
	public static int weekIndex;
	public static int dayCounter = 0;
	public static int monthIndex;
	public static int yearIndex;
	public static int cursorX;
	public static int cursorY;
	public static int frameCounter;
	public static boolean dialogOpen;
	public static short eventCode = 0;
	public static int animTick;
	public static int animFrame;
	public static int animDelay;
	public static int shopIndex;
	public static int itemIndex;
	public static int ownedCount;
	public static int priceTotal;
	public static int earnedMoney;
	public static int workResult;
	public static int workLevel;
	public static int playerScore;
	public static int studyCount = 0;
	public static int restCount;
	public static int walkCount;
	public static int visitCount;
	public static int jobCount;
	public static int lessonIndex;
	public static int lessonLevel;
	public static int messageIndex = 0;
	public static int messageCount;
	public static int messageLine;
	public static boolean messageDone;
	public static String[] messageLines;
	public static String[] choiceTexts;
	public static int lastSpeakerIndex;
	public static int choiceCount;
	public static String speakerName;
	public static int talkPortrait;
	public static int talkBackground;
	public static boolean talkFinished = false;
	public static int festivalScore;
	public static int[] festivalScores;
	public static int festivalPlace;
	public static String playerName;
	public static int birthMonth;
	public static int birthDay;
	public static int bloodType;
	public static int zodiacSign;
	public static boolean newGame;
	public int menuX;
	public int menuY;
	public static int[] statLimits;
	public static int x;
	public static int y;
	public static int width;
	public static int height;
	public static int x2;
	public static int y2;
	public static int width2;
	public static int height2;
	public static int x3;
	public static int y3;
	public static int width3;
	public static int height3;
	public static int[] eventFlags;
	public static int[][] eventDates;
	public static String[] talkLines;
	public static String[] talkNames;
	public static int[] talkFaces;
	public static int[] talkActions;
	public static int[] talkParams;
	public static byte[] talkData;
	public static String[] resultLines = new String[3];
	public static int[] statChanges = new int[8];
	public static byte[] statSigns = new byte[8];
	public static int[][] rivalStats = new int[4][2];
	public static int[][] rivalScores = new int[4][3];
	public static short[] stats = new short[12];
	public static int rivalIndex;
	public static int rivalCount;
	public static boolean rivalShown;
	public static int rivalResult;
	public int loadStep;
	public static Image[] iconImages;
	public static Image[] backRestImages;
	public static Image frameImage;
	public static Image[] characterImages;
	public static Image[] heroRestImages;
	public static Image goodImage;
	public static Image perfectImage;
	public static Image titleBarImage;
	public static Image[] cardImages;
	public static Image chanceImage;
	public static Image titleImage;
	public static Image[] effectImages;
	public static Image avatarFrame;
	public static Image[] faceImages;
	public static Image dateMenuImage;
	public static Image[] dressImages;
	public static Image heroFace;
	public static Image[] icons;
	public static Image boardImage;
	public static Image panelImage;
	public static Image[] badgeImages;
	public static Image logoImage;
	public static Image arrowImage;
	public static Image[] backImages;
	public static Image[] smallDigitImages;
	public static Image[] dayImages;
	public static Image[] numberImages;
	public static Image[] weatherImages;
	public static Image labelImage;
	public static Image[] backStudyImages;
	public static Image[] iconSetImages;
	public static Image resultImage;
	public static Image[] starImages;
	public static Image hitBadgeImage;
	public static Image frameCornerImage;
	public static Image bannerImage;
	public static Image scoreImage;
	public static Image shadowImage;
	public static Image critBadgeImage;
	public static Image victoryImage;
	public static Image windowImage;
	public static Image[] tabImages;
	public static Image checkImage;
	public static Image crossImage;
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public GameScene(Midlet midlet) {
		super(midlet);
	}
	
	public void onLoadTick(int state) {
		// Short screens get two rows. The second box is then 112 px tall instead of 140.
		if (Midlet.screenHeight <= 140) {
			rows = 2;
		} else {
			rows = 3;
		}
		boxWidth = 128;
		boxHeight2 = 50;
		// Centres the box. On a screen narrower than 128 px, boxX becomes negative.
		boxX = (Midlet.screenWidth - boxWidth) / 2;
		boxY = (Midlet.screenHeight - boxHeight2) / 2 - 0;
		width2 = 90;
		height2 = rows == 2 ? 112 : 140;
		x2 = (Midlet.screenWidth - width2) / 2;
		y2 = (Midlet.screenHeight - height2) / 2;
		
		super.midlet.markProgress(2);
		SaveManager.load();
		super.midlet.markProgress(3);
		// Festival flags are always zero once loading finishes, whatever the save held.
		for (int i2 = 0; i2 < favorLevels.length; i2++) {
			favorLevels[i2] = 0;
		}
		System.gc();
		dispatchStage(0);
	}

	/**
	 * Clearing the references only lets the collector reclaim the images. Any other holder keeps
	 * them alive. Images not listed, such as titleImage, logoImage and frameCornerImage, stay
	 * loaded.
	 */
	public static void releaseImages()
	{
		iconImages = null;
		backRestImages = null;
		frameImage = null;
		characterImages = null;
		heroRestImages = null;
		cardImages = null;
		goodImage = null;
		perfectImage = null;
		chanceImage = null;
		effectImages = null;
		avatarFrame = null;
		faceImages = null;
		dressImages = null;
		icons = null;
		boardImage = null;
		panelImage = null;
		badgeImages = null;
		heroFace = null;
		dateMenuImage = null;
		dayImages = null;
		smallDigitImages = null;
		numberImages = null;
		labelImage = null;
		backStudyImages = null;
		backImages = null;
		System.gc();
	}
	
	public void releaseExtraImages()
	{
		iconSetImages = null;
		resultImage = null;
		starImages = null;
		hitBadgeImage = null;
		bannerImage = null; 
		scoreImage = null;
		titleBarImage = null;
		critBadgeImage = null;
		victoryImage = null;
		windowImage = null;
		tabImages = null;
		checkImage = null; 
		crossImage = null;
		
		System.gc();
	}

	/**
	 * Moves the timed screens on, one step a frame: the week's animations and their days, the exam,
	 * ceremony and walk animations, the contest bars and the two mini-games. Nothing moves while
	 * the in-game menu or the pause box is up.
	 */
	public void update()
	{
		if (pausedFlag) {
			return;
		}
		switch (sceneState) {
			case 11:
			case 12:
			case 13:
				// One pass of the animation is one day, from the week's first day
				// weekDays[activeSlot][0] to its last weekday [1]. A new day first checks the
				// calendar, whose events take over the screen; a day's end holds the stats in range.
				if (animTick == 0 && checkScheduledEvent()) {
					return;
				}
				if (++animTick == (sceneState == 11 ? 10 : sceneState == 12 ? 9 : 8)) {
					clampStats();
					if (weekDays[activeSlot][0] >= weekDays[activeSlot][1]) {
						dispatchStage(sceneState == 13 ? 15 : 14);
					} else {
						weekDays[activeSlot][0]++;
						animTick = 0;
					}
				}
				markFullDirty();
				break;
			case 29:
			case 51:
				// Two passes of the ten-frame exam animation, then the result talk.
				if (++animTick == 20) {
					dispatchStage(sceneState == 29 ? 30 : 52);
				}
				markFullDirty();
				break;
			case 77:
				// The walk plays for eight frames and its scene stays two more.
				if (++animTick == 10) {
					dispatchStage(140);
				}
				markFullDirty();
				break;
			case 34:
			case 37:
			case 45:
				// The bars grow ten points a frame until the leader's bar is full.
				if (animTick <= topScore) {
					animTick++;
				} else {
					barsFull = true;
				}
				markFullDirty();
				break;
			case 79:
				// countdown chances. The mark moves markerStep px a frame and turns at both ends of
				// the bar. A chance ends on a key or after 50 frames, and its result shows for 10.
				if (resumeRequested) {
					resumeRequested = false;
					animTick = 0;
				}
				if (awaitingInput) {
					if (animTick == 0) {
						reactionState = 0;
					}
					markerX += markerStep;
					if (markerX <= 0 || markerX >= 96) {
						markerStep = -markerStep;
					}
					if (++animTick == 50) {
						awaitingInput = false;
						reactionState = 2;
					}
				} else if (++stepCount == 10) {
					if (--countdown == 0) {
						endTurn();
						return;
					}
					stepCount = 0;
					animTick = 0;
					markerX = 0;
					markerStep = 4;
					awaitingInput = true;
				}
				leftNumber = countdown;
				markFullDirty();
				break;
			case 80:
				// One row of arrows per level: 4 on level 0 up to 8 on the last of arrowLimit
				// levels. stepCount 0 starts a row, 1 waits for its keys until typingTime runs out,
				// 2 shows the result for countdown frames. A row typed to its end pays 3 G an arrow;
				// any other end finishes the game.
				if (stepCount == 0) {
					typingLevel = hitCount;
					arrowCount = 4 + hitCount;
					resetSlots();
					typedCount = 0;
					typingTime = arrowCount * 10;
					reactionState = 0;
					awaitingInput = true;
					stepCount = 1;
				} else if (stepCount == 1) {
					if (resumeRequested) {
						resumeRequested = false;
						typingTime = arrowCount * 10;
					}
					if (awaitingInput && --typingTime == 0) {
						awaitingInput = false;
						reactionState = 2;
						animTick = 0;
					}
					if (!awaitingInput) {
						if (typedCount == arrowCount) {
							money += 3 * arrowCount;
							hitCount++;
						}
						countdown = 10;
						stepCount = 2;
					}
				} else {
					animTick++;
					if (--countdown == 0) {
						if (typedCount == arrowCount && hitCount < arrowLimit) {
							stepCount = 0;
						} else {
							endTurn();
							return;
						}
					}
				}
				leftNumber = arrowLimit - hitCount;
				markFullDirty();
				break;
			default:
				break;
		}
	}

	/**
	 * Stops what the scene runs before it is left for the title: the sound, an open dialog and
	 * the mini-game input.
	 */
	public void stopScene()
	{
		stopSound();
		if (menu != null) {
			menu.close();
			menu = null;
		}
		awaitingInput = false;
		resumeRequested = false;
	}

	/**
	 * Drops the scene's images and cached texts, so that entering it again loads them anew.
	 */
	public void releaseResources()
	{
		releaseImages();
		releaseExtraImages();
		clearCache();
		talkLines = null;
		itemInfoLines = null;
	}

	/**
	 * Rewinds the portrait cursor for a talk that is about to be built.
	 */
	public void resetPortrait()
	{
		speakerIndex = 0;
		lastSpeakerIndex = -1;
	}

	/**
	 * Scores the good ending. The ending is chosen first, because the rank depends on it.
	 */
	public void prepareGoodEnding()
	{
		chooseEnding();
		computeRank();
	}

	/**
	 * Adds to totalScore without clearing it first, so totalScore must be zero beforehand or
	 * earlier totals carry over.
	 */
	public void computeRank()
	{
		int i;
		for (i = 0; i < ORDER_TABLE.length; i++)
			totalScore += stats[ORDER_TABLE[i]];
		// Shifting by 2 gives stats[10] four times the weight of the other stats; 50 adds 200.
		totalScore += stats[10] << 2;
		int favorSum = 0;
		int favorBonus = 0;
		// Reads the first four ratings. Each one at 100 or above adds a flat 100 on top of half
		// the summed ratings. For example, ratings 120, 80, 100 and 40 sum to 340 and add 170 +
		// 200 = 370.
		for (i = 0; i < 4; i++)
		{
			favorSum += SaveManager.favor[i];
			if (SaveManager.favor[i] >= 100)
			{
				favorBonus += 100;
			}
		}
		totalScore += favorBonus + (favorSum / 2);
		// bonus only for one of the four main endings reached in its first variant
		if (endingType != 1 && endingType != 2 && endingType != 3 && endingType != 4 || endingShowTrue != 1)
		{
			totalScore -= 200;
		}
		else
		{
			totalScore += 300;
		}
		// Bands are half-open. 6500 gives SSS, 6499 gives SS, and anything below 1500, negative
		// included, gives F. The upper bounds in the later tests never cut anything, because
		// earlier branches already caught the higher values.
		if (totalScore >= 6500) {
            rankLabel = "SSS";
		} else if (totalScore >= 5500 && totalScore < 6500) {
            rankLabel = "SS";
        } else if (totalScore >= 4500 && totalScore < 5500) {
            rankLabel = "S";
		} else if (totalScore >= 4000 && totalScore < 4500) {
            rankLabel = "A+";
        } else if (totalScore >= 3500 && totalScore < 4000) {
            rankLabel = "A";
        } else if (totalScore >= 2500 && totalScore < 3500) {
            rankLabel = "B";
        } else if (totalScore >= 2000 && totalScore < 2500) {
            rankLabel = "C";
        } else if (totalScore >= 1500 && totalScore < 2000) {
            rankLabel = "D";
        } else {
            rankLabel = "F";
        }
	}
	
	/**
	 * Chooses endingType 1 to 5 and its variant endingShowTrue from the stats and playerScore.
	 */
	public void chooseEnding()
	{
		short maxStat = 0;
		// Only a strictly larger stat takes over, so on a tie the lower index (the earlier ending)
		// wins. endingShowTrue is recomputed only when the leader changes.
		for (int i = 0; i < 4; i++)
		{
			if (maxStat < stats[i])
			{
				maxStat = stats[i];
				endingType = i + 1;
				if (500 < playerScore)
				{
					endingShowTrue = 1;
				}
				else
				{
					endingShowTrue = 0;
				}
			}
		}
		// After this check endingType is always set. A top stat of 450 or more guarantees the loop
		// assigned one.
		if (maxStat < 450)
		{
			endingType = 5;
			endingShowTrue = 0;
		}
		// This overrides any main ending. In that case playerScore 451..550 gives variant 1 and
		// above 550 gives variant 2, even though the loop's own cutoff is above 500.
		if (stats[10] < 40)
		{
			endingType = 5;
			if (451 <= playerScore && playerScore <= 550)
			{
				endingShowTrue = 1;
			}
			else if (550 < playerScore)
			{
				endingShowTrue = 2;
			}
		}
	}

	public void showEnding()
	{
		chooseEnding();
		// The common prologue goes first. The ending's own sections are appended after it. Both
		// files are loaded before the buffer is filled, because loading clears logBuffer.
		String prologue = loadTalkText("talk_ending0.txt");
		String endText = loadTalkText("talk_ending" + endingType + ".txt");

		GameScreen.logBuffer.setLength(0);
		GameScreen.logBuffer.append(prologue);
		// The section runs from the line after the "#N" header up to the next "---". The header
		// and the "---" must both exist, because indexOf results are used unchecked.
		int endIndex = endText.indexOf("#" + endingType);
		int startIndex = endText.indexOf("\n", endIndex) + 1;
		int endIndex2 = endText.indexOf("---", endIndex);
		GameScreen.logBuffer.append(endText.substring(startIndex, endIndex2));

		if (0 < endingShowTrue)
		{
			// This builds e.g. "#31" for ending 3, variant 1. indexOf returns the first match, so
			// the plain "#3" header must come before "#31" in the file, or the base section would
			// read the variant text.
			int totalEndIndex = endText.indexOf("#" + endingType + "" + endingShowTrue);
			int totalStartIndex = endText.indexOf("\n", totalEndIndex) + 1;
			int totalEndIndex2 = endText.indexOf("---", totalEndIndex);
			GameScreen.logBuffer.append(endText.substring(totalStartIndex, totalEndIndex2));
		}

		// The buffer holds the full concatenated script before it is parsed. NPC images are loaded
		// only after parsing.
		parseTalkScript(GameScreen.logBuffer.toString());
		finishTalk();
		System.gc();
	}
	
	public void showFestival()
	{
		// Flags must be current before the "&k" sections below are picked.
		updateStateFlags();
		String text = loadTalkText("talk_festival_Start" + branchIndex + ".txt");
		int startIdx = text.indexOf("#Start");
		int endIdx = text.indexOf("\n", startIdx) + 1;
		int lineEnd = text.indexOf("---", startIdx);
		GameScreen.logBuffer.setLength(0);
		GameScreen.logBuffer.append(text.substring(endIdx, lineEnd));
		
		// Only these two years choose a numbered section. For any other year startIdx still points
		// at "#Start", so that section is appended a second time.
		if (SaveManager.date[0] == 2005) {
            startIdx = text.indexOf("#1次");
        } else if (SaveManager.date[0] == 2006) {
            startIdx = text.indexOf("#2次");
        }
		endIdx = text.indexOf("\n", startIdx) + 1;
		lineEnd = text.indexOf("---", startIdx);
		GameScreen.logBuffer.append(text.substring(endIdx, lineEnd));
		
		// Visits the festival's four triples in order. For branchIndex 1 the offsets are 12, 15,
		// 18 and 21, which name flags 0, 3, 2 and 1. A set flag appends the "&k" section, where k
		// is that flag index.
		for (int i = 0; i < favorLevels.length; i++)
		{
			if (favorLevels[EVENT_TABLE[branchIndex*12+(i*3)]] != 0)
			{
				startIdx = text.indexOf("&" + EVENT_TABLE[branchIndex*12+(i*3)]);
				endIdx = text.indexOf("\n", startIdx) + 1;
				lineEnd = text.indexOf("---", startIdx);
				GameScreen.logBuffer.append(text.substring(endIdx, lineEnd));
			}
		}
		
		// The closing section always goes last, after every flag section.
		startIdx = text.indexOf("#End");
		endIdx = text.indexOf("\n", startIdx) + 1;
		lineEnd = text.indexOf("---", startIdx);
		GameScreen.logBuffer.append(text.substring(endIdx, lineEnd));
		parseTalkScript(GameScreen.logBuffer.toString());
		finishTalk();
	}
    public static int resultGrade;
    public static int maxValue;
    public static int moneyGain;
    public static int topScore;
    public static int condition;
    public int backgroundIndex;
    public static int levelIndex;
    public static int currentValue;
    public static int lineCount = 0;
    /**
     * 0 means favor outside 1 to 100, 1 means favor 1 to 60, 2 means favor 61 to 100.
     */
    public static byte[] favorLevels = new byte[4];
    public static int lastPay;
    public static int restVariant = 0;
    public static int birthdayIndex;
    public static int bonusTier;
    public static String[] choiceNames = new String[3];
    public static String[] dialogTexts;
    public static int[][] barValues;
    public static int[] speakerCodes;
    public static int[] changes;
    public static int[] amounts;
    public static Image[] monthImages;
    /**
     * The gift item of each of the first four friends: items 1, 0, 3 and 2.
     */
    public static final byte[] GIFT_ITEMS = new byte[]{1, 0, 3, 2};
    /**
     * Six rows, each two {stat index, threshold} pairs, indexed like JOB_EFFECTS.
     */
    public static final int[][][] JOB_REQUIREMENTS = new int[][][]{{{3, 55}, {6, 80}}, {{3, 200}, {6, 230}}, {{0, 100}, {1, 50}}, {{0, 250}, {1, 200}}, {{4, 50}, {2, 60}}, {{4, 80}, {2, 250}}};
    /**
     * Base money per row, indexed like JOB_EFFECTS.
     */
    public static final byte[] JOB_GAINS = new byte[]{8, 12, 8, 12, 10, 15};
    public static int[] eventData;
    public static int[][] weekPlans = new int[4][2];
    public static int[][] weekDays = new int[4][3];
    public static int activeSlot;

    /**
     * Bands: below 20 gives 0, below half the limit gives 1, below the limit gives 2, at or above
     * the limit gives 3. With limit 200: 19 gives 0, 99 gives 1, 199 gives 2, 200 gives 3.
     */
    public static void setCondition(int value, int limit) {
        currentValue = value;
        maxValue = limit;
        if (currentValue < 20) {
            condition = 0;
        } else if (currentValue < (maxValue)/2) {
            condition = 1;
        } else if (currentValue < ((maxValue*100)/51) && currentValue < maxValue) {
            condition = 2;
        } else if (currentValue >= maxValue) {
            condition = 3;
        } else {
            condition = 4;
            restVariant = 2;
        }
        SaveManager.condition = condition;
    }

    /**
     * Returns 0, 1 or 2. For scheduleType 0, level 2, 3 and 4 give 1 with chance 20, 40 and 80 out
     * of 100; any other level gives 0.
     */
    public static int rollOutcome(int scheduleType, int level) {
        int mode = 0;
        if (scheduleType == 0) {
            if (level == 2) {
                if (Midlet.randomInt(100) < 20) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            } else if (level == 3) {
                if (Midlet.randomInt(100) < 40) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            } else if (level == 4) {
                if (Midlet.randomInt(100) < 80) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            }
        } else if (scheduleType == 1) {
            // Two JOB_REQUIREMENTS rows per slot value from 4 upward, picked by getJobRank. For example,
            // value 5 with offset 1 gives row 3: stat 0 must reach 250 and stat 1 must reach 200.
            int iIdx = (weekPlans[activeSlot][1] - 4) * 2 + getJobRank(weekPlans[activeSlot][1] - 4);
            if (level == 2) {
                // A later branch that assigns mode overwrites this roll.
                if (Midlet.randomInt(100) < 50) {
                    mode = 1;
                } else {
                    mode = 0;
                }
            }
            if (stats[JOB_REQUIREMENTS[iIdx][0][0]] < JOB_REQUIREMENTS[iIdx][0][1]
                    && stats[JOB_REQUIREMENTS[iIdx][1][0]] < JOB_REQUIREMENTS[iIdx][1][1]) {
                mode = 1;
            } else if (stats[JOB_REQUIREMENTS[iIdx][0][0]] >= JOB_REQUIREMENTS[iIdx][0][1]
                    && stats[JOB_REQUIREMENTS[iIdx][1][0]] >= JOB_REQUIREMENTS[iIdx][1][1]) {
                int rate = 30;
                if (level == 0) {
                    rate += 20;
                }
                if (Midlet.randomInt(100) < rate) {
                    mode = 0;
                } else {
                    mode = 2;
                }
            } else {  //一项达到 一项没达到
                int rate = 15;
                if (level == 0) {
                    rate += 15;
                }
                if (Midlet.randomInt(100) < rate) {
                    mode = 0;
                } else {
                    mode = 2;
                }
            }
            // level 3 and 4 always end in 1, whatever the thresholds gave.
            if (level == 3 || level == 4) {
                mode = 1;
            }
        }
        return mode;
    }

    public void prepareChoices() {
        barValues = new int[5][2];
        barValues[4][0] = -1;
        // The player's score grows by a random amount and is stored back into playerScore, so it
        // builds up across calls.
        barValues[4][1] = playerScore + Midlet.randomInt(10);
        playerScore = barValues[4][1];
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
        // Only the top three get names. bonusTier is set only when the player is among them.
        bonusTier = 0;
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
        // Loading goes through formatTalkText, which replaces and clears logBuffer, so it has to
        // come before the buffer is cleared and filled.
        String script = loadTalkText("talk_festival_End" + branchIndex + ".txt");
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
        String script = loadTalkText("talk_witch_ceremony.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < favorLevels.length; l++) {
            if (favorLevels[l] != 0) {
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
        String script = loadTalkText("talk_ending_start.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < favorLevels.length; l++) {
            if (favorLevels[l] != 0) {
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
        i = script.indexOf("#R" + resultGrade);
        j = script.indexOf("\n", i) + 1;
        k = script.indexOf("---", i);
        logBuffer.append(script.substring(j, k));
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    // 角色生日
    public void showBirthdayTalk() {
        String script = loadTalkText("talk_hero_birthday.txt");
        boolean anyFriend = false;
        logBuffer.setLength(0);
        for (int i = 0; i < SaveManager.favor.length; i++) {
            if (30 < SaveManager.favor[i]) {
                anyFriend = true;
                // ITEM_EFFECTS rows are {stat index, amount} pairs applied to the GIFT_ITEMS item,
                // while the text section "#i" uses the friend index.
                for (int l = 0; l < ITEM_EFFECTS[GIFT_ITEMS[i]].length / 2; l++) {
                    stats[ITEM_EFFECTS[GIFT_ITEMS[i]][l << 1]] += ITEM_EFFECTS[GIFT_ITEMS[i]][(l << 1) + 1];
                }
                SaveManager.ownedItemCount++;
                SaveManager.itemCounts[GIFT_ITEMS[i]]++;
                int j = script.indexOf("#" + i);
                int k = script.indexOf("\n", j) + 1;
                int l = script.indexOf("---", j);
                logBuffer.append(script.substring(k, l));
            }
        }
        if (!anyFriend) {
            int j = script.indexOf("#NOT_FR");
            int k = script.indexOf("\n", j) + 1;
            int l = script.indexOf("---", j);
            logBuffer.append(script.substring(k, l));
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void showEvent(int eventId) {
        String talkText = loadTalkText("talk_event.txt");
        // Sections run from the line after the marker up to the next "---". A missing marker gives
        // -1, and the search then starts from the beginning of the text.
        int i = talkText.indexOf("#" + eventId);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    public void showEventQ(int event, int answer) {
        String talkText = loadTalkText("talk_eventQ.txt");
        // The key joins both numbers as digits: 1 and 2 give "#12". The pair 1, 12 and the pair
        // 11, 2 both give "#112".
        int i = talkText.indexOf("#" + event + "" + answer);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    // 其他事件
    public void showEtcEvent(int eventId) {
        String talkText = loadTalkText("talk_etc_event.txt");
        int i = talkText.indexOf("#" + eventId);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    // 魔女祭典
    public void showWitchFestival(int placeIndex) {
        String talkText = loadTalkText("talk_witch_festival.txt");
        int i = talkText.indexOf("#" + placeIndex);
        int j = talkText.indexOf("\n", i) + 1;
        int k = talkText.indexOf("---", i);
        parseTalkScript(talkText.substring(j, k));
        finishTalk();
        System.gc();
    }

    public String loadTalkText(String fileName) {
        String talkText = resourceReader.loadText(fileName);
        return formatTalkText(talkText, talkText.length());
    }

    // 角色生日庆祝
    public void showNpcBirthday() {
        String script = loadTalkText("talk_npc_birthday.txt");
        int i = script.indexOf("#" + birthdayIndex);
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        parseTalkScript(script.substring(j, k));
        finishTalk();
        System.gc();
    }

    public void showSpiritDay() {
        String script = loadTalkText("talk_spirit_day.txt");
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
                favorLevels[i] = 1;
            } else if (60 < SaveManager.favor[i] && SaveManager.favor[i] <= 100) {
                favorLevels[i] = 2;
            } else {
                favorLevels[i] = 0;
            }
        }
    }

    // 发表开始
    public void showSrStart() {
        String script = loadTalkText("talk_SR_start.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < favorLevels.length; l++) {
            if (favorLevels[l] != 0) {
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

    // 发表结束
    public void showSrEnd() {
        String script = loadTalkText("talk_SR_end.txt");
        int i = script.indexOf("#Start");
        int j = script.indexOf("\n", i) + 1;
        int k = script.indexOf("---", i);
        logBuffer.setLength(0);
        logBuffer.append(script.substring(j, k));
        for (int l = 0; l < favorLevels.length; l++) {
            if (favorLevels[l] > 0) {
                // A success section "&S" is used when playerScore is above that character's
                // eventData value, otherwise the failure section "&F".
                if (playerScore > eventData[l]) {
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
        if ((SaveManager.date[0] == 2005 && SaveManager.date[1] == 9 && playerScore < 100)
                || (SaveManager.date[0] == 2006 && SaveManager.date[1] == 2 && playerScore < 150)
                || (SaveManager.date[0] == 2006 && SaveManager.date[1] == 9 && playerScore < 200)) {
            i = script.indexOf("#flunk");
            j = script.indexOf("\n", i) + 1;
            k = script.indexOf("---", i);
            logBuffer.append(script.substring(j, k));
        }
        parseTalkScript(logBuffer.toString());
        finishTalk();
        System.gc();
    }

    public void showTalkByName(String script, int round, String label) {
        String tempStr = "";
        // Prefers the numbered "#<n>回 <label>" section when the script has one, otherwise plain
        // "#<label>".
        if (!(script.indexOf("#" + round + "回 " + label) < 0)) {
            tempStr = "#" + round + "回 " + label;
        } else {
            tempStr = "#" + label;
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
        speakerCodes = new int[50];
        int pos = 0;
        int lastSpeaker = -1;
        // Each line must be non-empty after trim and end with "\n"; otherwise charAt(0) or
        // substring(pos, -1) throws. Entries are written from lineCount on, which this
        // method advances but never resets, so the running total must stay under 50.
        while (pos < script.length() - 1) {
            dialogTexts[lineCount] = script.substring(pos,
                    pos = script.indexOf("\n", pos)).trim();
            if (dialogTexts[lineCount].charAt(0) == '[') {
                speakerCodes[lineCount] = findSpeakerCode(dialogTexts[lineCount]);
            } else {
                speakerCodes[lineCount] = -1;
            }
            if (speakerCodes[lineCount] == -1) {
                // A line without a known speaker inherits the last speaker code, or -1 before any
                // speaker. Named speakers get 100 plus their PERSON_NAMES index.
                speakerCodes[lineCount] = lastSpeaker;
            }
            if (speakerCodes[lineCount] >= 0) {
                lastSpeaker = speakerCodes[lineCount];
            }
            if (dialogTexts[lineCount].charAt(0) == '_') {
                // A line such as "_07abc" gets code 207 and keeps only "abc". This runs after the
                // speaker is remembered, so it never changes the inherited speaker.
                speakerCodes[lineCount] = 200 + Integer.parseInt(dialogTexts[lineCount].substring(1, 3));
                dialogTexts[lineCount] = dialogTexts[lineCount].substring(3);
            }
            pos++;
            lineCount++;
        }
    }

    public static int findSpeakerCode(String line) {
        // Requires a ']' in the line, otherwise substring(1, -1) throws.
        String name = line.substring(1, line.indexOf("]"));
        for (int i = 0; i < PERSON_NAMES.length; i++) {
            if (name.equals(PERSON_NAMES[i])) {
                return 100 + i;
            }
        }
        return -1;
    }

    public void applyEventEffects() {
        if (weekPlans[activeSlot][0] == 0) {
            levelIndex = getTier(weekPlans[activeSlot][1], SaveManager.lessonsTaken[weekPlans[activeSlot][1]]);
            changes = new int[LESSON_EFFECTS[weekPlans[activeSlot][1] * 3 + levelIndex].length];
            amounts = new int[LESSON_EFFECTS[weekPlans[activeSlot][1] * 3 + levelIndex].length];
            int r = weekPlans[activeSlot][1] * 3 + levelIndex;
            if (difficulty == 0) {
                for (int l = 0; l < amounts.length; l++) {
                    amounts[l] += LESSON_EFFECTS[r][l][1];
                }
            } else {
                for (int l = 0; l < amounts.length; l++) {
                    // Halving uses integer division: 5 becomes 2.
                    amounts[l] += LESSON_EFFECTS[r][l][1] / 2;
                }
            }
            for (int k = 0; k < changes.length; k++) {
                // 属性达到999后不再增加
                if (stats[LESSON_EFFECTS[weekPlans[activeSlot][1] * 3 + levelIndex][k][0]] < 999) {
                    changes[k] += amounts[k];
                    stats[LESSON_EFFECTS[weekPlans[activeSlot][1] * 3 + levelIndex][k][0]] += amounts[k];
                }
            }
            // The cost uses the same row as the effects. TUITION_FEES has 12 entries, three tiers
            // for each slot value.
            money -= TUITION_FEES[weekPlans[activeSlot][1] * 3 + levelIndex];
            // Favor rises by 5 at the 2nd, 7th and 9th meeting and by 10 at the 15th.
            if (SaveManager.lessonsTaken[weekPlans[activeSlot][1]] == 2
                    || SaveManager.lessonsTaken[weekPlans[activeSlot][1]] == 7
                    || SaveManager.lessonsTaken[weekPlans[activeSlot][1]] == 9) {
                SaveManager.favor[weekPlans[activeSlot][1]] += 5;
            } else if (SaveManager.lessonsTaken[weekPlans[activeSlot][1]] == 15) {
                SaveManager.favor[weekPlans[activeSlot][1]] += 10;
            }
            if (SaveManager.favor[weekPlans[activeSlot][1]] > 0 && SaveManager.favor[weekPlans[activeSlot][1]] <= 60) {
                favorLevels[weekPlans[activeSlot][1]] = 1;
            } else if (SaveManager.favor[weekPlans[activeSlot][1]] > 60 && SaveManager.favor[weekPlans[activeSlot][1]] <= 100) {
                favorLevels[weekPlans[activeSlot][1]] = 2;
            } else {
                favorLevels[weekPlans[activeSlot][1]] = 0;
            }
        } else if (weekPlans[activeSlot][0] == 1) {
            levelIndex = getJobRank(weekPlans[activeSlot][1] - 4);
            changes = new int[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex].length];
            for (int k = 0; k < JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex].length; k++) {
                // 属性达到999后不再变化
                if (stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]] < 999) {
                    if (JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1] > 0) {
                        stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]] += JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1];
                        changes[k] += JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1];
                    } else {
                        // Negative deltas never take a stat below zero. A stat of 3 with a delta
                        // of -5 ends at 0, and the recorded change is -3.
                        if (stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]]
                                >= -JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1]) {
                            stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]] += JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1];
                            changes[k] += JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1];
                        } else if (stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]]
                                < -JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][1]) {
                            changes[k] += -stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]];
                            stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]]
                                    -= stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]];
                        } else {
                            stats[JOB_EFFECTS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex][k][0]] = 0;
                            changes[k] += 0;
                        }
                    }
                }
            }
            moneyGain = JOB_GAINS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex];
            // Difficulty 0 pays 1.5 times the base (8 becomes 12), difficulty 1 pays half (8
            // becomes 4), and any other difficulty pays the base.
            if (difficulty == 0) {
                moneyGain += JOB_GAINS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex] / 2;
            } else if (difficulty == 1) {
                moneyGain = JOB_GAINS[(weekPlans[activeSlot][1] - 4) * 2 + levelIndex] / 2;
            }
            money += moneyGain;
            // Holds only this event's gain, not a running sum.
            lastPay = moneyGain;
        }
        super.midlet.markProgress(35555);
    }

    public void resetForDay() {
        // Each row is {d, d+5, d+6}, and the next row starts 7 later. Day 3 gives {3,8,9},
        // {10,15,16}, {17,22,23}, {24,29,30}.
        int weekStart = SaveManager.date[2];
        for (int i = 0; i < 4; i++) {
            weekDays[i][0] = weekStart;
            weekDays[i][1] = weekStart + 5;
            weekDays[i][2] = weekStart + 6;
            weekStart += 7;
        }
        money = SaveManager.savedMoney;
        eventPending = false;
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

    public void loadBackground(int index) {
        backgroundIndex = index;
        // Loads only once. Later calls with another index change backgroundIndex but keep the first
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
        // names from third place upward, %d the playerScore. Any other letter after '%' is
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
                    logBuffer.insert(formatIndex, playerScore);
                    script = logBuffer.toString();
                    break;
            }
        }
        logBuffer.setLength(0);
        System.gc();
        return script;
    }
    /**
     * Sale price for each item slot, indexed like SaveManager.itemCounts (slots 0..13). The sell
     * offer quotes half of this, rounded down by integer division.
     */
    public static final short[] ITEM_PRICES = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};
    /**
     * Money reward for a contest, indexed by bonusTier - 1, so tier 1 pays 1000 and tier 3 pays
     * 300. Kept parallel to PRIZE_POINTS.
     */
    public static final int[] PRIZE_MONEY = {1000, 500, 300};
    /**
     * Amount added to stats[11] for the same tier as PRIZE_MONEY, so both arrays must keep the
     * same length and order.
     */
    public static final int[] PRIZE_POINTS = {10, 5, 2};
    public static final String[] JOB_RANK_NAMES = {"\u5b9e\u4e60", "\u6b63\u5f0f"};
    /**
     * Negative stat changes. Only entry 0 (-15) is applied here, as the fatigue deduction in stage
     * 77.
     */
    public static final byte[] PENALTY_B = {-15, -30};
    /**
     * Money bonus added in stage 13, indexed by slotIdx 0..2. An index outside 0..2 throws.
     */
    public static final byte[] REST_PAY = {0, 5, 15};
    /**
     * Four groups of four base values. Group g occupies entries g*4..g*4+3, so group 2 gives 440,
     * 361, 388, 400 before the random offset is added.
     */
    public static final int[] RIVAL_BASE_SCORES = {180, 140, 153, 165, 310, 264, 280, 298, 440, 361, 388, 400, 570, 442, 477, 489};
    /**
     * Indexed by the study place weekPlans[activeSlot][1], so only places 0..4 are valid. The
     * value picks which back_study_N.dat file stage 11 loads.
     */
    public static final int[] STUDY_BACK_FILES = {3, 2, 0, 2, 2};
    public static int[] ownedItems;
    public static boolean goodEnding;
    public static boolean confirmPending;
    public static int selectedItem;
    public static boolean[] boughtItems;
    public static int markerX;
    public static int markerStep;
    public static int digitCount;
    public static int countdown = 0;
    public static int arrowLimit;
    public static int arrowCount;
    public static int hitCount;
    public static int stepCount;
    public static boolean awaitingInput;
    public static short mainMenuCursor = 0;
    public static int categoryIndex;
    public static int cursor;
    public static int chosenCount;
    public static int courseType;
    public static int actionFrame;
    public static int outcome;
    public static int lineOffset;
    public static boolean busy;
    public static String[] noticeLines;
    public static String[] cachedLines;
    public static int speakerIndex;
    public static String currentText;
    public static int candidateCount;
    public static int[] candidates;
    public static String cachedText;
    public static int fatigueChange;
    public static int eventIndex;
    public static boolean eventPending;
    public static int[] lessonCounts;
    public static int[] eventList;
    public static String[] itemInfoLines;
    public static byte[] unlockedEvents;
    public static int cardIndex;
    public static boolean barsFull;
    public static Image[] gridImages;
    public static Image markerImage;
    public static Image background;
    public static Image endImage;
    public static Image[] abilityImages;

    public void loadNpcImage(int index)
    {
        // index must be 0..2 (the store category). For example, index 1 loads "npc_04".
        int[] npcIds = {6, 4, 2};
        background = super.midlet.loadImage(new StringBuffer().append("npc_0").append(npcIds[index]).toString());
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
     * Resets paging to the first line of dialogTexts and wraps it to two lines. dialogTexts must
     * already be filled by one of the show* calls.
     */
    public void startTalk()
    {
        dialogIndex = 0;
        cachedLines = GameScreen.wrapText(dialogTexts[dialogIndex], GameScreen.viewWidth - 8, 2);
        lineOffset = 0;
        speakerIndex = 0;
        lastSpeakerIndex = -1;
        loadTalkFrame();
    }

    public void loadStoreTalk()
    {
        // Line count depends on the store category: 11, 7 or 11 lines. categoryIndex must be 0..2
        // or this throws.
        talkLines = new String[(new int[] {11, 7, 11})[categoryIndex]];
        GameScreen.resourceReader.loadLines(talkLines,
                new StringBuffer().append("talk_sun_store_").append(categoryIndex).append(".txt").toString());
        // the first line carries a leading marker character
        talkLines[0] = talkLines[0].substring(1);
    }

    /**
     * Runs the loading and setup for one screen stage. After the switch it always clears the
     * loading indicators and records the stage in sceneState. Stages with no case only get that
     * final bookkeeping.
     */
    private void dispatchStage(int stage)
    {
        // Frees memory before the image loads below, which can be large on the handset heap.
        System.gc();
        // Restarts the tick clock here so the time spent loading is measured from this point.
        GameScreen.lastTickTime = GameScreen.frameStartTime;
        switch (stage) {
            case 0:
                super.midlet.markProgress(80);
                // With a saved condition of 4 and savedStats[7] at 20 or more, condition 4 is
                // forced with restVariant 2. Every other path lets setCondition decide.
                if (SaveManager.condition != 4) {
                    setCondition(SaveManager.savedStats[7], SaveManager.savedStats[6]);
                } else {
                    if (SaveManager.savedStats[7] >= 20) {
                        condition = 4;
                        restVariant = 2;
                    } else {
                        setCondition(SaveManager.savedStats[7], SaveManager.savedStats[6]);
                    }
                }
                
                // Any condition other than 4 always ends with restVariant 0, whatever setCondition did.
                if (condition != 4) {
                    restVariant = 0;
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
                    mainMenuCursor = 0;
                    loadMenuImages();
                    super.midlet.markProgress(87);
                    Midlet.activeScene.showAnimFrame(5);
                    loadTalkFrame();
                    super.midlet.markProgress(88);
                    // The hero face is needed only for condition type 4. It is not reloaded if the condition
                    // type changes after the first load.
                    if (condition == 4) {
                        heroFace = super.midlet.loadImage("hero_face_cf");
                        super.midlet.markProgress(89);
                    }
                }
                
                // Condition 4 plays sound 10; every other condition plays sound 9.
                if (condition != 4) {
                    playSound(9, true);
                } else {
                    playSound(10, true);
                }
                GameScreen.showingAnim = false;
                break;
                
            case 2:
                super.midlet.markProgress(5555);
                lessonCounts = new int[4];
                // Copies the first four study levels. SaveManager.lessonsTaken must have at least
                // four entries.
                for (int idx = 0; idx < lessonCounts.length; idx++) {
                    lessonCounts[idx] = SaveManager.lessonsTaken[idx];
                }
                super.midlet.markProgress(5556);
                Midlet.activeScene.showHourglass();
                GameScreen.showingHourglass = false;
                super.midlet.markProgress(5557);
                gridImages = new Image[9];
                super.midlet.loadImageSequence("icon.dat", gridImages, 0, gridImages.length, 0);
                super.midlet.markProgress(5558);
                markerImage = super.midlet.loadImage("okImg");
                super.midlet.markProgress(5559);
                boardImage = super.midlet.loadImage("check_bar");
                super.midlet.markProgress(5560);
                courseType = 0;
                chosenCount = 0;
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
                if (stage == 5) {
                    collectOwnedItems(0);
                } else {
                    collectOwnedItems(1);
                }
                cursor = 0;
                // Item descriptions load once and stay cached between visits. The first line
                // carries a leading marker character, which is stripped.
                if (itemInfoLines == null) {
                    itemInfoLines = new String[9];
                    GameScreen.resourceReader.loadLines(itemInfoLines, "item_info.txt");
                    itemInfoLines[0] = itemInfoLines[0].substring(1);
                }
                break;
                
            case 6:
                pageIndex = 0;
                pageCount = 4;
                break;
                
            case 7:
                cursor = 0;
                break;
                
            case 9:
                super.midlet.markProgress(34444);
                eventPending = false;
                // Kind 0 is a lesson at its place. Kind 1 is a job, whose places start at 4.
                if (weekPlans[activeSlot][0] == 0) {
                    currentText = new StringBuffer()
                        .append(filterText(SaveManager.playerName, '\u7bee'))
                        .append(" ").append(" \u5b66\u4e60").append(filterText(SCHEDULE_NAMES[weekPlans[activeSlot][1]], '\u9611'))
                        .toString();
                } else if (weekPlans[activeSlot][0] == 1) {
                    currentText = new StringBuffer()
                        .append(filterText(SaveManager.playerName, '\u7bee'))
                        .append(" ").append("\u53bb")
                        .append(SCHEDULE_NAMES[weekPlans[activeSlot][1]])
                        .append("\u6253\u5de5.")
                        .toString();
                }
                
                noticeLines = GameScreen.wrapText(currentText, GameScreen.viewWidth - 12, 2);
                // Only the wrapped noticeLines are kept. The joined string is released at once.
                currentText = null;
                // The outcome is rolled before the opening talk. Stage 14 later shows
                // RESULT_NAMES[outcome], so the roll must stay in 0..2.
                outcome = rollOutcome(weekPlans[activeSlot][0], condition);
                super.midlet.markProgress(1);
                Midlet.activeScene.setLoadProgress(10);
                loadTalkFrame();
                super.midlet.markProgress(2);
                Midlet.activeScene.setLoadProgress(30);
                lineCount = 0;
                cachedText = loadTalkText(new StringBuffer().append("talk_schdule_").append(weekPlans[activeSlot][1]).append(".txt").toString());
                super.midlet.markProgress(3);
                Midlet.activeScene.setLoadProgress(50);
                loadMenuImages();
                
                if (weekPlans[activeSlot][0] == 0) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                    Midlet.activeScene.setLoadProgress(70);
                    showTalkByName(cachedText, SaveManager.lessonsTaken[weekPlans[activeSlot][1]], "\u524d");
                    super.midlet.markProgress(5);
                    Midlet.activeScene.setLoadProgress(90);
                } else if (weekPlans[activeSlot][0] == 1) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                    Midlet.activeScene.setLoadProgress(70);
                    String additionalInfo;
                    // Job levels 1, 2 and 7, and level 6 except at job 3, get the plain prefix.
                    // All others get a JOB_RANK_NAMES prefix, which needs getJobRank to return 0 or 1.
                    if (SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4] == 1 ||
                        SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4] == 2 ||
                        SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4] == 7 ||
                        (SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4] == 6 && 
                         weekPlans[activeSlot][1] - 4 != 3)) {
                        additionalInfo = "\u524d";
                    } else {
                        additionalInfo = new StringBuffer().append(JOB_RANK_NAMES[getJobRank(weekPlans[activeSlot][1] - 4)])
                            .append("\u524d").toString();
                    }
                    
                    showTalkByName(cachedText, SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4], additionalInfo);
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
                if (weekPlans[activeSlot][0] == 0) {
                    playSound(11, true);
                } else if (weekPlans[activeSlot][0] == 1) {
                    playSound(13, true);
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
                // The file number comes from STUDY_BACK_FILES. For example, place 1 maps to 2 and loads
                // "back_study_2.dat".
                super.midlet.loadImageSequence(
                    new StringBuffer().append("back_study_")
                        .append(STUDY_BACK_FILES[weekPlans[activeSlot][1]])
                        .append(".dat").toString(),
                    backStudyImages, 0, backStudyImages.length, 0
                );
                
                loadSceneImages(0, weekPlans[activeSlot][1]);
                animTick = 0;
                actionFrame = 0;
                applyEventEffects();
                playSound(11, true);
                break;
                
            case 12:
                Midlet.activeScene.showHourglass();
                loadMenuImages();
                loadBackground(1);
                // Job places start at 4, so subtracting 4 gives the job index that loadSceneImages
                // expects.
                loadSceneImages(1, weekPlans[activeSlot][1] - 4);
                animTick = 0;
                actionFrame = 0;
                applyEventEffects();
                playSound(13, true);
                break;
                
            case 13:
                {
                    Midlet.activeScene.showHourglass();
                    // Place 8 gives slotIdx 1, which uses background 1 and a money bonus of 5.
                    // Place 9 is folded to 0 like place 7, so both use background 0 and no bonus.
                    int slotIdx = weekPlans[activeSlot][1] - 7;
                    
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
                    money += REST_PAY[slotIdx];
                    loadSceneImages(2, slotIdx);
                    animTick = 0;
                    playSound(7, true);
                    break;
                }
                
            case 14:
                lineCount = 0;
                loadTalkFrame();
                if (weekPlans[activeSlot][0] == 0) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                } else if (weekPlans[activeSlot][0] == 1) {
                    loadBackground(1);
                    super.midlet.markProgress(4);
                }
                cachedText = loadTalkText(new StringBuffer().append("talk_schdule_").append(weekPlans[activeSlot][1]).append(".txt").toString());
                if (weekPlans[activeSlot][0] == 0) {
                    showTalkByName(cachedText, SaveManager.lessonsTaken[weekPlans[activeSlot][1]], "\u540e");
                } else if (weekPlans[activeSlot][0] == 1) {
                    String afterInfo;
                    // The closing talk uses a different rule from the opening one. Only level 1,
                    // and level 6 at job 3, stay plain. Levels 2 and 7 show mode and result here.
                    if (SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4] != 1 &&
                        (SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4] != 6 ||
                         weekPlans[activeSlot][1] - 4 != 3)) {
                        afterInfo = new StringBuffer().append(JOB_RANK_NAMES[getJobRank(weekPlans[activeSlot][1] - 4)])
                            .append("\u540e ").append(RESULT_NAMES[outcome]).toString();
                    } else {
                        afterInfo = "\u540e";
                    }
                    showTalkByName(cachedText, SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4], afterInfo);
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
                showSpiritDay();
                startTalk();
                break;
                
            case 23:
            case 27:
                super.midlet.markProgress(68);
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                if (stage == 27) {
                    showNpcBirthday();
                } else if (stage == 23) {
                    showBirthdayTalk();
                }
                startTalk();
                super.midlet.markProgress(69);
                break;
                
            case 25:
                playSound(2, true);
                loadBackground(1);
                break;
                
            case 28:
            case 30:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                resetPortrait();
                if (stage == 28) {
                    showSrStart();
                } else if (stage == 30) {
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
                    playerScore = (stats[0] + stats[1] + stats[2] + stats[3]) / divisor;
                    
                    // Maps the exam date to a RIVAL_BASE_SCORES group: 2005/9 is 0, 2006/2 is 1,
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
                    
                    eventData = new int[4];
                    for (int i2 = 0; i2 < 4; i2++) {
                        // Each of the four values is the group's base plus Midlet.randomInt(10).
                        eventData[i2] = RIVAL_BASE_SCORES[idx * 4 + i2] + Midlet.randomInt(10);
                    }
                    showSrEnd();
                }
                startTalk();
                break;
                
            case 29:
            case 51:
                showHourglass();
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
                showFestival();
                startTalk();
                break;
                
            case 34:
            case 37:
            case 45:
                loadBackground(1);
                // Each contest branch scores different stats. A branchIndex outside 0..2 leaves
                // playerScore at whatever an earlier stage set.
                if (branchIndex == 0) {
                    playerScore = (stats[0] + stats[6] + stats[1]) / 2;
                } else if (branchIndex == 1) {
                    playerScore = (stats[3] + stats[2]) / 2;
                } else if (branchIndex == 2) {
                    playerScore = stats[4] + stats[5];
                }
                
                prepareChoices();
                // Tier 0 means no reward. Tiers 1..3 index PRIZE_MONEY and PRIZE_POINTS.
                if (bonusTier != 0) {
                    money += PRIZE_MONEY[bonusTier - 1];
                    stats[11] += PRIZE_POINTS[bonusTier - 1];
                }
                
                numberImages = new Image[10];
                super.midlet.loadImageSequence("sNum.dat", numberImages, 0, numberImages.length, 0);
                animTick = 0;
                barsFull = false;
                break;
                
            case 35:
            case 38:
            case 46:
                // Adds 3 to the first counter of the active slot after each contest ends.
                weekDays[activeSlot][0] += 3;
                busy = false;
                lineCount = 0;
                loadBackground(1);
                showFestivalTalk();
                startTalk();
                break;
                
            case 50:
                playSound(2, true);
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                resetPortrait();
                showWitchCeremony();
                startTalk();
                break;
                
            case 52:
                {
                    Midlet.activeScene.showHourglass();
                    int j5;
                    int eventOffset;
                    
                    // Unlike stage 30, this always divides by 4. For example, a sum of 2000 gives
                    // 500, which falls in grade 2.
                    playerScore = (stats[0] + stats[1] + stats[2] + stats[3]) / 4;
                    
                    // Grade bands: below 400 is 0, 400..450 is 1, 451..525 is 2, 526..600 is 3,
                    // above 600 is 4.
                    if (playerScore < 400) {
                        resultGrade = 0;
                    } else if (400 <= playerScore && playerScore <= 450) {
                        resultGrade = 1;
                    } else if (450 < playerScore && playerScore <= 525) {
                        resultGrade = 2;
                    } else if (525 < playerScore && playerScore <= 600) {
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
                    eventData = new int[4];
                    for (int l6 = 0; l6 < 4; l6++) {
                        eventData[l6] = RIVAL_BASE_SCORES[eventOffset * 4 + l6] + Midlet.randomInt(10);
                    }
                    lineCount = 0;
                    resetPortrait();
                    showEndingStart();
                    startTalk();
                    loadBackground(1);
                    break;
                }
                
            case 53:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                showEnding();
                startTalk();
                break;
                
            case 54:
                cachedLines = GameScreen.wrapText(talkLines[0], GameScreen.viewWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 55:
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                cursor = 0;
                break;
                
            case 56:
                {
                    int offset = categoryIndex == 0 ? 4 : 1;
                    cachedLines = GameScreen.wrapText(talkLines[cursor + offset], GameScreen.viewWidth - 8, 2);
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
                cachedLines = GameScreen.wrapText(talkLines[talkLines.length - 2], GameScreen.viewWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 59:
                cachedLines = GameScreen.wrapText(talkLines[talkLines.length - 1], GameScreen.viewWidth - 8, 2);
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
                    finishTalk();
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
                cachedLines = GameScreen.wrapText(talkLines[3], GameScreen.viewWidth - 8, 2);
                lineOffset = 0;
                break;
                
            case 64:
            case 71:
                {
                    String dialogText = null;
                    // Stage 71 names the stat at cursor, so cursor must be 0..9 for STAT_NAMES.
                    // Stage 64 uses a fixed line.
                    if (stage == 71) {
                        dialogText = new StringBuffer().append(
                            this.filterText(STAT_NAMES[cursor], '\u635e')
                        ).append("\u4e0a\u5347 10 ").toString();
                    } else if (stage == 64) {
                        dialogText = "\u6ca1\u6709\u60f3\u5356\u7684\u9053\u5177.";
                    }
                    cachedLines = GameScreen.wrapText(dialogText, GameScreen.viewWidth - 12, 2);
                    break;
                }
                
            case 65:
                {
                    int index = 0;
                    if (0 < SaveManager.shiftsWorked[0]) {
                        index = 2;
                    } else {
                        index = 1;
                    }
                    cachedLines = GameScreen.wrapText(talkLines[index], GameScreen.viewWidth - 8, 2);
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
                        .append(ITEM_NAMES[selectedItem])
                        .append("\u7684\u4ef7\u503c\u662f")
                        .append(ITEM_PRICES[selectedItem] / 2)
                        .append("G\u554a!").toString(),
                    GameScreen.viewWidth - 8, 2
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
                        Midlet.imagePack.open("icon.dat");
                        for (int i4 = 0; i4 < iconImages.length; i4++) {
                            iconImages[i4] = Midlet.imagePack.readImage();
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
                loadSunTalk(cursor);
                startTalk();
                break;
                
            case 73:
                cursor = 0;
                break;
                
            case 76:
                lineCount = 0;
                playSound(2, true);
                loadFriendVisit(cursor);
                startTalk();
                break;
                
            case 77:
                Midlet.activeScene.showHourglass();
                fatigueChange = 0;
                loadSceneImages(2, 1);
                // With fatigue at 15 or more, 15 is removed. Otherwise all of it is removed and it
                // ends at 0. fatigueChange records the amount actually removed.
                if (stats[7] >= -PENALTY_B[0]) {
                    fatigueChange = -PENALTY_B[0];
                    stats[7] += PENALTY_B[0];
                } else {
                    fatigueChange = stats[7];
                    stats[7] -= stats[7];
                }
                animTick = 0;
                playSound(7, true);
                break;
                
            case 79:
                // Resets the round counters, timers and input state for this minigame before its
                // images load.
                markerStep = 4;
                markerX = 0;
                countdown = 10;
                digitCount = 0;
                animTick = 0;
                stepCount = 0;
                awaitingInput = true;
                Midlet.activeScene.showHourglass();
                loadCommonImages();
                characterImages = new Image[2];
                super.midlet.loadImageSequence("magic_round.dat", characterImages, 0, characterImages.length, 0);
                playSound(13, true);
                break;
                
            case 80:
                Midlet.activeScene.showHourglass();
                // Resets slots, hits and limits for this minigame before its images load.
                arrowCount = 4;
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
                playSound(13, true);
                break;
                
            case 101:
                Midlet.activeScene.showHourglass();
                loadBackground(0);
                lineCount = 0;
                showWitchFestival(weekPlans[activeSlot][1]);
                // Marks this festival as done and adds 30 to the stat sharing the place's index.
                // The place value must be a valid index into both arrays.
                SaveManager.masteryTalkShown[weekPlans[activeSlot][1]] = true;
                stats[weekPlans[activeSlot][1]] += 30;
                startTalk();
                break;
                
            case 110:
                playSound(2, true);
                Midlet.activeScene.showHourglass();
                loadBackground(1);
                lineCount = 0;
                showEvent(unlockedEvents[eventIndex]);
                startTalk();
                break;
                
            case 111:
                // A stats[9] of 80 or more reduces params[6] by 100 and params[9] by 32 before the
                // talk starts.
                if (stats[9] >= 80) {
                    SaveManager.savedStats[6] -= 100;
                    SaveManager.savedStats[9] -= 32;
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
                showAnimFrame(0);
                stopSound();
                
                // The 14 flags are created only on the first visit, so later visits keep their
                // values.
                if (boughtItems == null) {
                    boughtItems = new boolean[14];
                    for (int i1 = 0; i1 < boughtItems.length; i1++) {
                        boughtItems[i1] = false;
                    }
                }
                super.midlet.markProgress(7001);
                showAnimFrame(1);
                loadBackground(1);
                super.midlet.markProgress(7002);
                showAnimFrame(2);
                loadMenuImages();
                super.midlet.markProgress(7003);
                showAnimFrame(7);
                cardIndex = 0;
                super.midlet.markProgress(7004);
                showAnimFrame(8);
                shopIcons = new Image[8];
                super.midlet.loadImageSequence("sun_menu.dat", shopIcons, 0, shopIcons.length, 0);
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
                // Uses the playerScore last computed by stage 30, 52 or a contest stage. 399 or less
                // leads to scene 5. Otherwise the good ending starts with totalScore reset.
                if (playerScore <= 399) {
                    playSound(5, true);
                    goodEnding = false;
                } else {
                    playSound(0, true);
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
        super.sceneState = stage;
    }
   public static final String[] SAVE_LOAD_NAMES = {"\u7ee7 \u7eed", "\u5b58 \u50a8", "\u8bfb \u53d6"};
   public static final int[][] JOB_HERO_IMAGES = {{0, 1, 3}, {0, 1, 3}, {0, 1, 2}};
   /**
    * Read in pairs by loadSceneImages: entry 2*index is the icon count and 2*index+1 the animation
    * frame count, so index runs 0..4.
    */
   public static final int[] STUDY_IMAGE_COUNTS = {4, 2, 2, 2, 2, 2, 2, 2, 4, 2};
   public static final int[] REST_FRAME_COUNTS = {2, 2, 2};
   public static final String[] YES_NO_NAMES = {"(1)\u662f", "(3)\u4e0d\u662f"};
   public static int dialogIndex;
   public static int choice;
   public static int panelX2;
   public static int panelY2;
   public static int boxHeight;
   public static int panelWidth;
   public static int[] arrowDirs = new int[8];
   public static byte[] arrowKeys = new byte[8];
   public static Image missImage;
   public static Image moneyImage;
   public static Image studyPropImage;
   public static Image[] partnerImages;
   public static Image flowerImage;
   public static Image bottleImage;
   public static Image brushImage;
   public static Image waterImage;
   public static Image sleepImage;
   public static Image studyOverlayImage;

   public void showDialog(String[] options, int count) {
      GameScreen.menu = new Menu(options, count, GameScreen.menuImages, GameScreen.menuButtonImages[3]);
   }

   /**
    * Builds a compacted portrait list. A line gets an image only when its value is not negative,
    * it has text and it differs from the next value, so runs of equal values share one entry.
    * Unused tail entries stay null. speakerCodes needs at least lineCount + 1 entries.
    */
   private void finishTalk() {
      icons = new Image[lineCount];
      int count = 0;

      for (int line = 0; line < icons.length; line++) {
         if (-1 < speakerCodes[line] && dialogTexts[line] != null
            && speakerCodes[line] != speakerCodes[line + 1]) {
            // Values below 200 name "IMG_F_0" plus (value - 100); others name "npc_0" plus (value
            // - 200). For example, 105 gives "IMG_F_05" and 203 gives "npc_03".
            if (speakerCodes[line] < 200) {
               icons[count] = super.midlet.loadImage(new StringBuffer().append("IMG_F_0").append(speakerCodes[line] - 100).toString());
            } else {
               icons[count] = super.midlet.loadImage(new StringBuffer().append("npc_0").append(speakerCodes[line] - 200).toString());
            }

            count++;
         }
      }
   }

   private void loadCommonImages() {
      panelWidth = 120;
      boxHeight = 95;
      panelX2 = (Midlet.screenWidth - panelWidth) / 2;
      panelY2 = (Midlet.screenHeight - boxHeight) / 2;
      backRestImages = new Image[2];
      super.midlet.loadImageSequence("back_rest_1.dat", backRestImages,
            0, backRestImages.length, 0);
      numberImages = new Image[10];
      super.midlet.loadImageSequence("sNum.dat", numberImages, 0,
            numberImages.length, 0);
      frameImage = super.midlet.loadImage("guest");
      chanceImage = super.midlet.loadImage("chance");
      moneyImage = super.midlet.loadImage("money");
      missImage = super.midlet.loadImage("miss");
      perfectImage = super.midlet.loadImage("perfect");
      goodImage = super.midlet.loadImage("good");
      heroRestImages = new Image[2];
      super.midlet.loadImageSequence("hero.dat", heroRestImages, 0,
            heroRestImages.length, 0);
   }

   private void resetSlots() {
      // The third loop rewrites every entry, so these clears only matter if it is skipped.
      for (int i = 0; i < arrowKeys.length; i++) {
         arrowKeys[i] = 0;
      }

      for (int i = 0; i < arrowDirs.length; i++) {
         arrowDirs[i] = 0;
      }

      // Active slots get a random value; the rest are marked empty
      for (int i = 0; i < arrowDirs.length; i++) {
         // An active slot that draws 0 gets byte -1, the same as an inactive slot; only
         // arrowDirs tells them apart. A draw outside 0..3 would leave the byte at 0.
         if (i < arrowCount) {
            arrowDirs[i] = Midlet.randomInt(4);
            if (arrowDirs[i] == 0) {
               arrowKeys[i] = KeyCodes.KEY_UP;
            } else if (arrowDirs[i] == 1) {
               arrowKeys[i] = KeyCodes.KEY_RIGHT;
            } else if (arrowDirs[i] == 2) {
               arrowKeys[i] = KeyCodes.KEY_DOWN;
            } else if (arrowDirs[i] == 3) {
               arrowKeys[i] = KeyCodes.KEY_LEFT;
            }
         } else {
            arrowDirs[i] = -1;
            arrowKeys[i] = -1;
         }
      }
   }

   public void loadSceneImages(int activityKind, int index) {
      // Index into STUDY_IMAGE_COUNTS pairs; for example, index 3 uses entries 6 and 7.
      int countBase = index << 1;
      if (activityKind == 0) {
         try {
            super.midlet.markProgress(145);
            iconSetImages = new Image[STUDY_IMAGE_COUNTS[countBase]];
            if (index == 0 || index == 4) {
               // The archive is read in order. Index 0 skips entry 2 and index 4 skips entry 3
               // before reading, so each loads four of the five stored images.
               Midlet.imagePack.open("study_hero.dat");

               for (int i = 0; i < iconSetImages.length; i++) {
                  if (index == 0 && i == 2) {
                     Midlet.imagePack.skip();
                  } else if (index == 4 && i == 3) {
                     Midlet.imagePack.skip();
                  }

                  iconSetImages[i] = Midlet.imagePack.readImage();
               }

               Midlet.imagePack.close();
            }

            // For 1..3 this file begins with the icon frames; for 0 and 4 it begins directly with
            // the animation frames. The read order below must match the file layout.
            Midlet.imagePack.open(new StringBuffer().append("ani_study_").append(index).append(".dat").toString());
            if (index > 0 && index < 4) {
               for (int i = 0; i < iconSetImages.length; i++) {
                  iconSetImages[i] = Midlet.imagePack.readImage();
               }
            }

            super.midlet.markProgress(146);
            super.midlet.markProgress(147);
            partnerImages = new Image[STUDY_IMAGE_COUNTS[countBase + 1]];

            for (int i = 0; i < partnerImages.length; i++) {
               partnerImages[i] = Midlet.imagePack.readImage();
            }

            super.midlet.markProgress(148);
            super.midlet.markProgress(149);
            // Extra images follow the animation frames in the same stream, so they must be read
            // last.
            if (index == 1) {
               studyPropImage = Midlet.imagePack.readImage();
            } else if (index == 3) {
               checkImage = Midlet.imagePack.readImage();
               studyOverlayImage = Midlet.imagePack.readImage();
            }

            super.midlet.markProgress(150);
            Midlet.imagePack.close();
         } catch (Exception e) {
         }
      } else if (activityKind == 1) {
         try {
            iconSetImages = new Image[3];

            for (int i = 0; i < iconSetImages.length; i++) {
               // JOB_HERO_IMAGES picks the hero image numbers: indexes 0 and 1 load 0, 1 and 3; index
               // 2 loads 0, 1 and 2.
               iconSetImages[i] = super.midlet.loadImage(new StringBuffer().append("hero_").append(JOB_HERO_IMAGES[index][i]).toString());
            }

            if (index == 0) {
               Midlet.imagePack.open("ani_0.dat");
               backStudyImages = new Image[2];
               backStudyImages[0] = Midlet.imagePack.readImage();
               backStudyImages[1] = Midlet.imagePack.readImage();
               hitBadgeImage = Midlet.imagePack.readImage();
               critBadgeImage = Midlet.imagePack.readImage();
               Midlet.imagePack.close();
            } else if (index == 1) {
               backStudyImages = new Image[2];
               super.midlet.loadImageSequence("back_study_0.dat", backStudyImages,
                     0, backStudyImages.length, 0);
               bottleImage = super.midlet.loadImage("work_bottle");
               brushImage = super.midlet.loadImage("work_brush");
            } else if (index == 2) {
               backStudyImages = new Image[2];
               super.midlet.loadImageSequence("back_rest_1.dat", backStudyImages,
                     0, backStudyImages.length, 0);
               flowerImage = super.midlet.loadImage("work_flower");
               waterImage = super.midlet.loadImage("work_water");
               sleepImage = super.midlet.loadImage("work_zzz");
            }
         } catch (Exception e) {
         }
      } else if (activityKind == 2) {
         try {
            backStudyImages = new Image[2];
            // index runs 0..2 and also picks REST_FRAME_COUNTS; only index 1 stores two more frames after
            // the icons.
            super.midlet.loadImageSequence(new StringBuffer().append("back_rest_").append(index).append(".dat").toString(), backStudyImages, 0, backStudyImages.length, 0);
            Midlet.imagePack.open(new StringBuffer().append("ani_rest_").append(index).append(".dat").toString());
            super.midlet.markProgress(144);
            super.midlet.markProgress(145);
            iconSetImages = new Image[REST_FRAME_COUNTS[index]];

            for (int i = 0; i < iconSetImages.length; i++) {
               iconSetImages[i] = Midlet.imagePack.readImage();
            }

            super.midlet.markProgress(146);
            if (index == 1) {
               effectImages = new Image[2];

               for (int i = 0; i < effectImages.length; i++) {
                  effectImages[i] = Midlet.imagePack.readImage();
               }
            }

            super.midlet.markProgress(147);
            Midlet.imagePack.close();
         } catch (Exception e) {
         }
      }
   }
   
   public void loadFriendVisit(int friend) {
      String text = loadTalkText(new StringBuffer().append("Friend_Visit_").append(friend).append(".txt").toString());
      int start;
      // The first visit uses its own section, later visits pick one at random
      if (SaveManager.visitCounts[friend] == 1) {
         start = text.indexOf("#起初");
      } else {
         start = text.indexOf(new StringBuffer().append("#").append(Midlet.randomInt(2)).toString());
      }

      // The section body runs from the line after its header up to the next "---".
      parseTalkScript(text.substring(text.indexOf("\n", start) + 1,
            text.indexOf("---", start)));
      finishTalk();
      // The full script text is no longer needed after parsing.
      System.gc();
   }

   public void loadSunTalk(int selection) {
      String text = loadTalkText("talk_sun_homestudy.txt");
      int start = text.indexOf(new StringBuffer().append("#SEL_").append(selection).toString());
      parseTalkScript(text.substring(text.indexOf("\n", start) + 1,
            text.indexOf("---", start)));
      finishTalk();
      System.gc();
   }

   public void drawTalk(Graphics graphics, int bottom) {
      if (dialogIndex < lineCount) {
         // Lines starting with '[' are spoken lines with a portrait. Text that reaches the MENU
         // check needs at least 4 characters, or substring throws.
         if (dialogTexts[dialogIndex].charAt(0) == '[') {
            if (speakerCodes[dialogIndex] < 200) {
               // Dress layers are stacked 27 px apart and drawn for every value below 200,
               // including -1.
               for (int i = 0; i < dressImages.length; i++) {
                  Painter.drawImageIfNotNull(graphics, dressImages[i],
                        GameScreen.originX - 2, GameScreen.originY + GameScreen.viewHeight - 55
                              - (i + 1) * 27);
               }
            }

            if (-1 < speakerCodes[dialogIndex]) {
               // Portraits from 200 up sit at the left edge. Lower ones are right-aligned 1 px in
               // from the edge, with their bottom 48 px above the item area's bottom.
               if (200 <= speakerCodes[dialogIndex]) {
                  Painter.drawImageIfNotNull(graphics, icons[speakerIndex],
                        GameScreen.originX, bottom - 87);
               } else {
                  Painter.drawImageIfNotNull(graphics, icons[speakerIndex],
                        GameScreen.originX + GameScreen.viewWidth - (1 + icons[speakerIndex].getWidth()),
                        GameScreen.originY + GameScreen.viewHeight - (48 + icons[speakerIndex]
                              .getHeight()));
               }

               // Records which portrait was drawn last.
               lastSpeakerIndex = speakerIndex;
            }

            Painter.drawFancyBorder(graphics, GameScreen.originX, bottom - 55,
                  GameScreen.viewWidth, 55);

            // Shows a two-line window starting at lineOffset, 14 px apart, in white (0xFFFFFF).
            for (int line = lineOffset; line < cachedLines.length && line < lineOffset + 2; line++) {
               Painter.drawColoredText(graphics, cachedLines[line],
                     GameScreen.originX + 8, bottom - 55 + 8 + 14 * (line - lineOffset), Dimens.colorWhite);
            }

            Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[3],
                  (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2, bottom - 15);
         } else if (dialogTexts[dialogIndex].substring(0, 4).equals("MENU")) {
            // substring(5) drops "MENU" and the one separator character after it.
            drawMenuBox(graphics, dialogTexts[dialogIndex].substring(5),
                  YES_NO_NAMES, 120, 80);
         } else if (super.sceneState == 53 || super.sceneState == 52) {
            busy = true;
            // The frame is centred vertically, with its top at viewHeight/2 - 59 because 119/2
            // rounds down. Up to six lines are shown, 15 px apart, in yellow (0xFFFF00).
            int frameHeight = 119;
            Painter.drawFrameWithCorners(graphics, GameScreen.menuImages, GameScreen.originX,
                  GameScreen.originY + GameScreen.viewHeight / 2
                        - frameHeight / 2,
                  GameScreen.viewWidth, frameHeight);
            int line = lineOffset;
            int row = 0;

            while (line < cachedLines.length && line < lineOffset + 6) {
               Painter.drawColoredText(graphics, cachedLines[line],
                     GameScreen.originX + 8,
                     GameScreen.originY + GameScreen.viewHeight / 2
                           - frameHeight / 2 + 10
                           + 15 * row,
                     16776960);
               line++;
               row++;
            }

            Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[3],
                  (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2,
                  GameScreen.originY + GameScreen.viewHeight / 2
                        - frameHeight / 2 + frameHeight
                        - 15);
         } else if (dialogTexts[dialogIndex].equals("魔女仪式日")) {
            Painter.drawFrameWithCorners(graphics, GameScreen.menuImages, GameScreen.originX,
                  (Midlet.screenHeight - 20) / 2,
                  GameScreen.viewWidth, 50);
            Painter.drawColoredText(graphics, dialogTexts[dialogIndex],
                  (Midlet.screenWidth - 78) / 2, (Midlet.screenHeight - 20) / 2 + 9,
                  16776960);
            Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[3],
                  (Midlet.screenWidth - GameScreen.menuButtonImages[3].getWidth()) / 2,
                  (Midlet.screenHeight - 20) / 2 + 35);
         } else {
            Painter.drawMenuPanel(graphics, GameScreen.menuImages,
                  GameScreen.menuButtonImages[3], cachedLines, GameScreen.originX, GameScreen.originY, 
                  16776960, cachedLines.length);
         }
      }
   }

   public void loadTalkFrame() {
      super.midlet.markProgress(50);
      // Loaded only once and then reused; the progress mark is still set on every call.
      if (dressImages == null) {
         dressImages = new Image[3];
         super.midlet.loadImageSequence("hero_dress.dat", dressImages, 0,
               dressImages.length, 0);
      }
   }
                  
   public void drawMenuBox(Graphics graphics, String message, String[] options,
         int width, int height) {
      // Centred on screen; for example, a 120-wide box on a 240 px screen starts at x = 60.
      int x = (Midlet.screenWidth - width) / 2;
      int y = (Midlet.screenHeight - height) / 2;
      // Wrapped 8 px narrower than the box to leave room for the left margin.
      cachedLines = GameScreen.wrapText(message, width - 8, 2);
      Painter.drawFrameWithCorners(graphics, GameScreen.menuImages, x, y, width, height);

      for (int i = 0; i < cachedLines.length; i++) {
         Painter.drawColoredText(graphics, cachedLines[i], x + 8,
               y + 8 + i * 14, Dimens.colorWhite);
      }

      // The count comes from YES_NO_NAMES, so options needs at least two entries. They are laid
      // out 50 px apart on the row 50 px below the top.
      for (int i = 0; i < YES_NO_NAMES.length; i++) {
         Painter.drawColoredText(graphics, options[i], x + 8 + i * 50,
               y + 50, Dimens.colorWhite);
      }
   }

   public void drawSlotMenu(Graphics graphics) {
      int x = (Midlet.screenWidth - 59) / 2;
      int y = (Midlet.screenHeight - 70) / 2;
      int offsetY = 0;
      int indent = 10;
      int lineHeight = 19;
      drawTiledBackground(graphics);
      graphics.setFont(defaultFont);

      for (int i = 0; i < SAVE_LOAD_NAMES.length; i++) {
         Painter.drawColoredText(graphics, SAVE_LOAD_NAMES[i], x + indent, y + i * lineHeight - offsetY,
               Dimens.colorWhite);
      }

      graphics.setColor(255, 255, 128);
      // The bar is placed from originY and viewHeight, not from y. choice must be 0..2.
      Painter.fillRect(graphics, x - 3 - indent, GameScreen.originY + GameScreen.viewHeight / 2 - 36
            + choice * lineHeight - offsetY,
            82, 17);
      // The highlighted entry is drawn again in black over the bar.
      Painter.drawColoredText(graphics, SAVE_LOAD_NAMES[choice], x + indent, y + choice * lineHeight - offsetY,
            0);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[4],
            (Midlet.screenWidth - GameScreen.menuButtonImages[4].getWidth()) / 2,
            GameScreen.originY + GameScreen.viewHeight - 8);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[0],
            Midlet.screenWidth - GameScreen.menuButtonImages[0].getWidth() - 1, GameScreen.originY + GameScreen.viewHeight - 8);
   }

   public void drawSaveLoadMenu(Graphics graphics) {
      int x = (Midlet.screenWidth - 102) / 2;
      int y = (Midlet.screenHeight - 15 * 8) / 2;
      drawTiledBackground(graphics);
      graphics.setColor(255, 255, 128);
      Painter.fillRect(graphics, (Midlet.screenWidth - 46) / 2 - 3, y - 1,
            53, 14);
      // choice 1 picks the first title and any other value the second.
      Painter.drawColoredText(graphics, choice == 1 ? "存储" : "读取",
            (Midlet.screenWidth - 46) / 2, y, 0);

      for (int slot = 0; slot < 3; slot++) {
         graphics.setColor(0);
         Painter.drawRectOutline(graphics, x, y + 22 + slot * 35, 102, 30);
         // An empty name marks an unused slot and shows the placeholder instead. Slot boxes are 30
         // px high and 35 px apart.
         if (SaveData.slotNames[slot].equals("")) {
            Painter.drawColoredText(graphics, "没有记录", x + 8, y + 25 + slot * 35,
                  Dimens.colorWhite);
         } else {
            Painter.drawColoredText(graphics, SaveData.slotNames[slot], x + 8, y + 25 + slot * 35,
                  Dimens.colorWhite);
            Painter.drawColoredText(graphics, new StringBuffer().append(SaveData.slotGold[slot]).append("G").toString(), x + 60,
                  y + 25 + slot
                        * 35,
                  Dimens.colorWhite);
            Painter.drawColoredText(graphics, SaveData.slotDetails[slot], x + 8,
                  y + 38 + slot * 35, Dimens.colorWhite);
         }
      }

      graphics.setColor(255, 255, 128);
      // cursor must be 0..2 to land on a slot box.
      Painter.drawRectOutline(graphics, x, y + 22 + cursor * 35, 102, 30);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[4],
            (Midlet.screenWidth - GameScreen.menuButtonImages[4].getWidth()) / 2,
            GameScreen.originY + GameScreen.viewHeight - 8);
      Painter.drawImageIfNotNull(graphics, GameScreen.menuButtonImages[0],
            Midlet.screenWidth - GameScreen.menuButtonImages[0].getWidth() - 1, GameScreen.originY + GameScreen.viewHeight - 8);
   }
    public static int listPage = 0;
    /**
     * One title per shop icon, indexed by cardIndex in screen 18. The eight entries match that
     * screen's 2x4 icon grid.
     */
    public static final String[] PLACE_NAMES = { "魔法商店", "服装店", "饭店", "自习", "散步", "朋友访问", "赚钱 1", "赚钱 2" };
    /**
     * A single row of 10 (icon index, y offset) pairs, read at (animTick << 1) % 20. For example,
     * animTick 3 or 13 both read index 6, which gives icon 1 drawn 2 px down.
     */
    public static final int[][] STUDY_ICON_STEPS = { { 0, 1, 1, 2, 0, 1, 1, 2, 2, 2, 0, 1, 2, 2, 3, 0, 3, 1, 0, 2 } };
    /**
     * Row is outcome (0 to 2) and column is animTick (0 to 8). Each value is 0 or 3 and shifts
     * the frame lookup to the second set of three entries.
     */
    public static final int[][] WORK_FRAME_SHIFTS = { { 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 3, 3, 3, 3, 3, 3 },
            { 0, 0, 0, 0, 0, 0, 3, 3, 3 } };
    /**
     * Icon indices read at frame % 3 + frameOffset, so only indices 0 to 5 are reached. For
     * example, frame 4 with offset 3 reads index 4, which gives icon 2.
     */
    public static final int[] WORK_ICON_CYCLE = { 0, 1, 1, 0, 2, 2, 0, 1, 2 };
    public static int typingTime;
    public static int typedCount;
    public static int reactionState;
    public static int gridMode;
    public static int frameOffset;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight2;
    public static Image[] shopIcons;
    public static Image workPropImage;
    public static Image deskImage;

    /**
     * Draws the current screen according to super.sceneState. A state without a case draws
     * nothing. Any image read through getWidth or getHeight must already be loaded, because only
     * drawImageIfNotNull tolerates null.
     */
    public void drawBackground(Graphics graphics) {
        switch (super.sceneState) {
            case 0: {
                // Clamping the frame to the screen width keeps avatarStartX at 0 or more. On a
                // screen narrower than 120 px the frame starts at x 0.
                int frameW = Math.min(120, Midlet.screenWidth);
                int avatarStartX = (Midlet.screenWidth - frameW) / 2;
                int dressX = (Midlet.screenWidth - GameScene.dressImages[0].getWidth()) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], SaveManager.date[2], SaveManager.savedMoney);
                // Dress layers stack upward from 34 px above the bottom, 27 px per layer. Layer 0
                // sits at bottom - 61 and layer 1 at bottom - 88.
                int dressBottomY = GameScene.originY + GameScene.viewHeight - 34;
                for (int i = 0; i < GameScene.dressImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.dressImages[i], dressX,
                            dressBottomY - (i + 1) * 27);
                }
                if (GameScene.heroFace != null) {
                    int faceX = dressX + 34;
                    // This resolves to 100 px above the bottom edge.
                    int faceY = GameScene.originY + GameScene.viewHeight - 115 + 15;
                    Painter.drawImageIfNotNull(graphics, GameScene.heroFace, faceX, faceY);
                }
                int barY = GameScene.originY + GameScene.viewHeight - 34;
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, barY,
                        GameScene.viewWidth, 26);
                Painter.drawImageIfNotNull(graphics, GameScene.avatarFrame, avatarStartX, barY);
                // Each face slot is 23 px wide. For example, slot 2 moves the green outline 46 px
                // right.
                int slotOffset = mainMenuCursor * 23;
                graphics.setColor(0, 255, 0);
                // The 24 px outline and the 26 px outline one pixel outside it together form a 2
                // px green frame.
                Painter.drawRectOutline(graphics, avatarStartX + 2 + slotOffset,
                        GameScene.originY + GameScene.viewHeight - 33, 24, 24);
                Painter.drawRectOutline(graphics, avatarStartX + 1 + slotOffset,
                        GameScene.originY + GameScene.viewHeight - 34, 26, 26);
                // The extra 2 px per slot pulls each face left, so faces sit 21 px apart. Slot 2
                // draws at start + 42. mainMenuCursor must be a valid index into faceImages.
                Painter.drawImageIfNotNull(graphics, GameScene.faceImages[mainMenuCursor],
                        avatarStartX + slotOffset - (mainMenuCursor << 1), GameScene.originY + GameScene.viewHeight - 48);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[6], 1,
                        GameScene.originY + GameScene.viewHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                break;
            }
            case 1: {
                // 本月活动列表
                int frameX = (Midlet.screenWidth - 120) / 2;
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, GameScene.originY,
                        GameScene.viewWidth, GameScene.viewHeight);
                Painter.drawColoredText(graphics, String.valueOf(SaveManager.date[1]) + "月活动", frameX + 35,
                        GameScene.originY + 15, Dimens.colorWhite);
                // Only the listed months add event lines. Any other month shows the title alone.
                switch (SaveManager.date[1]) {
                    case 2:
                        Painter.drawColoredText(graphics, "2\u65e5\u9648\u6c5d\u7405\u751f\u65e5",
                                GameScene.originX + 10, GameScene.originY + 40, Dimens.colorWhite);
                        // The second February line depends on the year in date[0]. Any other year
                        // shows only the first line.
                        if (SaveManager.date[0] == 2007) {
                            Painter.drawColoredText(graphics, "27日-28日魔女仪式", GameScene.originX + 10,
                                    GameScene.originY + 58, Dimens.colorWhite);
                        } else if (SaveManager.date[0] == 2006) {
                            Painter.drawColoredText(graphics, "27日-28日学业测评", GameScene.originX + 10,
                                    GameScene.originY + 58, Dimens.colorWhite);
                        }
                        break;
                    case 5:
                        Painter.drawColoredText(graphics, "1日精灵日", GameScene.originX + 10, GameScene.originY + 40,
                                Dimens.colorWhite);
                        Painter.drawColoredText(graphics, "26日卡西亚生日", GameScene.originX + 10,
                                GameScene.originY + 58, Dimens.colorWhite);
                        break;
                    case 6:
                        Painter.drawColoredText(graphics, "12日" + SaveManager.playerName + "生日",
                                GameScene.originX + 10, GameScene.originY + 40, Dimens.colorWhite);
                        break;
                    case 8:
                        Painter.drawColoredText(graphics, "15日谢莉斯生日", GameScene.originX + 10, GameScene.originY + 40,
                                Dimens.colorWhite);
                        break;
                    case 9:
                        Painter.drawColoredText(graphics, "18日-20日节日", GameScene.originX + 10, GameScene.originY + 40,
                                Dimens.colorWhite);
                        Painter.drawColoredText(graphics, "27日学业测评", GameScene.originX + 10, GameScene.originY + 58,
                                Dimens.colorWhite);
                        break;
                    case 10:
                        Painter.drawColoredText(graphics, "16日弗洛拉生日", GameScene.originX + 10, GameScene.originY + 40,
                                Dimens.colorWhite);
                        break;
                    default:
                        break;
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[0],
                        Midlet.screenWidth - GameScene.menuButtonImages[0].getWidth() - 1,
                        GameScene.originY + GameScene.viewHeight - 8);
                break;
            }
            case 2: {
                int innerW = Math.min(91, Midlet.screenWidth);
                // The board is 115 px tall for two rows and 140 px otherwise, clamped to the
                // screen height.
                int innerH = Math.min(rows == 2 ? 115 : 140, Midlet.screenHeight);
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                Painter.fillScreen(graphics, 0);
                Painter.drawImageIfNotNull(graphics, GameScene.boardImage, avatarStartX, avatarStartY);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY + 13, GameScene.width2,
                        rows == 2 ? 62 : 90);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX,
                        GameScene.originY + GameScene.viewHeight - 42, GameScene.viewWidth, 34);
                // Markers are drawn 20 px apart along the top edge of the board.
                if (GameScene.chosenCount > 0) {
                    for (int y = 0; y < GameScene.chosenCount; y++) {
                        Painter.drawImageIfNotNull(graphics, GameScene.markerImage, avatarStartX + 7 + y * 20,
                                avatarStartY + 4);
                    }
                }
                // A negative gridMode hides the cells, the cursor and the description text. The
                // board, the bottom frame and the buttons are still drawn.
                if (GameScene.gridMode >= 0) {
                    for (int y = 0; y < rows; y++) {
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
                    // The place-7 slot shows one of several names chosen by restVariant. Every
                    // other cursor maps straight to SCHEDULE_NAMES.
                    if (GameScene.cursor == 7) {
                        GameScene.logBuffer.append(GameScene.SCHEDULE_NAMES[GameScene.cursor + GameScene.restVariant]);
                    } else {
                        GameScene.logBuffer.append(GameScene.SCHEDULE_NAMES[GameScene.cursor]);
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
                                "(" + GameScene.LEVEL_NAMES[getTier(GameScene.cursor, GameScene.lessonCounts[GameScene.cursor])]);
                        GameScene.logBuffer.append(
                                GameScene.TUITION_FEES[GameScene.cursor * 3 + getTier(GameScene.cursor, GameScene.lessonCounts[GameScene.cursor])]
                                        + "G/日)");
                    } else if (GameScene.cursor < 7) {
                        GameScene.logBuffer.append("(" + GameScene.JOB_RANK_NAMES[getJobRank(GameScene.cursor - 4)]);
                        GameScene.logBuffer.append(
                                GameScene.JOB_GAINS[(GameScene.cursor - 4 << 1) + getJobRank(GameScene.cursor - 4)] + "G/日)");
                    } else if (GameScene.cursor == 7) {
                        GameScene.logBuffer.append("(" + GameScene.REST_PAY[GameScene.cursor - 7 + GameScene.restVariant] + "G/日)");
                    } else {
                        // Any cursor above 7 reads REST_PAY at cursor - 7 without
                        // restVariant, so cursor 8 reads index 1.
                        GameScene.logBuffer.append("(" + GameScene.REST_PAY[GameScene.cursor - 7] + "G/日)");
                    }
                    String logText = GameScene.logBuffer.toString();
                    GameScene.logBuffer.setLength(0);
                    // Wraps to at most 2 lines within the frame's inner width. The lines are drawn
                    // 14 px apart, starting 38 px above the bottom.
                    GameScene.cachedLines = GameScreen.wrapText(logText, GameScene.viewWidth - 8, 2);
                    for (int y = 0; y < GameScene.cachedLines.length; y++) {
                        Painter.drawColoredText(graphics, GameScene.cachedLines[y], GameScene.originX + 8,
                                GameScene.originY + GameScene.viewHeight - (38 - y * 14), Dimens.colorWhite);
                    }
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 3: {
                int innerW = Math.min(90, Midlet.screenWidth);
                int innerH = Math.min(118, Midlet.screenHeight);
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                    if (GameScene.weekPlans[i][1] - 7 == 2) {
                        slot = 2;
                    }
                    // weekPlans[i][1] holds the place chosen for row i, and the four rows are 28
                    // px apart.
                    Painter.drawImageIfNotNull(graphics, GameScene.gridImages[GameScene.weekPlans[i][1] - slot],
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
                        GameScene.originY + GameScene.viewHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                // The menu overlay is optional here and is painted last, so it covers the plan.
                if (GameScene.menu != null) {
                    GameScene.menu.paintBase(graphics);
                    GameScene.menu.paintOverlay(graphics);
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
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                int rows;
                if (super.sceneState == 4) {
                    // Items with a zero count are skipped but keep their row position, because y
                    // comes from the list index.
                    for (rows = 0; rows < ownedCount; rows++) {
                        if (SaveManager.itemCounts[ownedItems[rows]] > 0) {
                            Painter.drawColoredText(graphics, ITEM_NAMES[ownedItems[rows]], avatarStartX + 8,
                                    avatarStartY + 9 + rows * 16, Dimens.colorWhite);
                            if (SaveManager.equippedItem == ownedItems[rows]) {
                                Painter.drawColoredText(graphics, "穿着", avatarStartX + 90, avatarStartY + 9 + rows * 16,
                                        65280);
                            }
                        }
                    }
                } else if (super.sceneState == 5) {
                    for (rows = 0; rows < ownedCount; rows++) {
                        if (SaveManager.itemCounts[ownedItems[rows]] > 0) {
                            Painter.drawColoredText(graphics, ITEM_NAMES[ownedItems[rows]], avatarStartX + 8,
                                    avatarStartY + 9 + rows * 16, Dimens.colorWhite);
                        }
                    }
                }
                // The highlight is drawn after the list, so the selected name is drawn again in
                // black on yellow. ownedItems[cursor] must be a valid item id even when its count
                // is zero.
                graphics.setColor(255, 255, 128);
                Painter.fillRect(graphics, avatarStartX + 6, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                Painter.drawColoredText(graphics, ITEM_NAMES[ownedItems[GameScene.cursor]], avatarStartX + 8,
                        avatarStartY + 9 + GameScene.cursor * 16, 0);
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.viewHeight - 48,
                        GameScene.viewWidth, 40);
                Painter.drawColoredText(graphics, "数量 : " + SaveManager.itemCounts[ownedItems[GameScene.cursor]],
                        GameScene.originX + 12, GameScene.originY + GameScene.viewHeight - 40, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "价格 : " + ITEM_PRICES[ownedItems[GameScene.cursor]] + "G",
                        GameScene.originX + 12, GameScene.originY + GameScene.viewHeight - 25, Dimens.colorWhite);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 6: {
                int innerW = Math.min(102, Midlet.screenWidth);
                int innerH = Math.min(145, Midlet.screenHeight);
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawTiledBackground(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.cursorImages[0],
                        (Midlet.screenWidth - 81) / 2, GameScene.originY + GameScene.viewHeight - 20);
                Painter.drawColoredText(graphics, "其他信息", (Midlet.screenWidth - 81) / 2 + 14,
                        GameScene.originY + GameScene.viewHeight - 19, 16744512);
                Painter.drawImageIfNotNull(graphics, GameScene.cursorImages[1],
                        (Midlet.screenWidth - 81) / 2 + 70, GameScene.originY + GameScene.viewHeight - 20);
                // A pageIndex at or past pageCount shows only the footer. Pages 0 and 1 show
                // attributes, page 2 shows friendship and page 3 shows five stat rows.
                if (GameScene.pageIndex < GameScene.pageCount) {
                    int y = 20;
                    // Row spacing is 17 px on screens under 140 px tall and 21 px otherwise, so
                    // four rows fit.
                    int y2 = Midlet.screenHeight < 140 ? 12 : 16;
                    if (GameScene.pageIndex < 1) {
                        for (int i = 0; i < 4; i++) {
                            drawLabeledValue(graphics, STAT_NAMES[i], "" + SaveManager.savedStats[i], avatarStartX,
                                    avatarStartX + 35, avatarStartY + y);
                            // Attribute bars are scaled to 600. Friendship bars below are scaled
                            // to 100.
                            drawProgressBar(graphics, avatarStartX + 60, avatarStartY + y, 45, SaveManager.savedStats[i], 600);
                            y += y2 + 5;
                        }
                    } else if (GameScene.pageIndex == 1) {
                        for (int i = 4; i < 8; i++) {
                            drawLabeledValue(graphics, STAT_NAMES[i], "" + SaveManager.savedStats[i], avatarStartX,
                                    avatarStartX + 35, avatarStartY + y);
                            drawProgressBar(graphics, avatarStartX + 60, avatarStartY + y, 45, SaveManager.savedStats[i], 600);
                            y += y2 + 5;
                        }
                    } else if (GameScene.pageIndex == 2) {
                        for (int i = 0; i < 4; i++) {
                            drawLabeledValue(graphics, PERSON_NAMES[i], "" + SaveManager.favor[i],
                                    avatarStartX - 2, avatarStartX + 35, avatarStartY + y);
                            drawProgressBar(graphics, avatarStartX + 60, avatarStartY + y, 45, SaveManager.favor[i], 100);
                            y += y2 + 10;
                        }
                    } else if (GameScene.pageIndex == 3) {
                        for (int i = 0; i < 5; i++) {
                            drawStatRow(graphics, i, avatarStartX - 2, avatarStartX + 50, avatarStartY + y);
                            y += y2 + 4;
                        }
                    }
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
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
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, avatarStartX,
                        GameScene.viewWidth, innerW);
                for (int i = 0; i < noticeLines.length; i++) {
                    Painter.drawColoredText(graphics, noticeLines[i], GameScene.originX + 10,
                            avatarStartX + 10 + 14 * i, Dimens.colorWhite);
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
                drawSlotRow(graphics, backImages, backgroundIndex);
                drawTalk(graphics, GameScene.originY + GameScene.viewHeight);
                break;
            }
            case 11: {
                int x = GameScene.boxX + 5;
                int y = GameScene.originY + (GameScene.viewHeight - 48);
                drawSlotRow(graphics, backImages, backgroundIndex);
                graphics.setColor(255, 255, 255);
                Painter.fillRect(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2,
                        GameScene.boxHeight2 + 2);
                for (int i = 0; i < GameScene.backStudyImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[i], GameScene.boxX, GameScene.boxY + i * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                // The header shows the month, the day held in weekDays for the active slot,
                // and the running money.
                drawDateInfo(graphics, SaveManager.date[1], GameScene.weekDays[GameScene.activeSlot][0], GameScene.money);
                if (GameScene.weekPlans[GameScene.activeSlot][1] == 1) {
                    Painter.drawImageIfNotNull(graphics, GameScene.studyPropImage, GameScene.boxX + 25, GameScene.boxY + 26);
                } else if (GameScene.weekPlans[GameScene.activeSlot][1] == 3) {
                    Painter.drawImageIfNotNull(graphics, GameScene.checkImage, GameScene.boxX + 64, GameScene.boxY + 23);
                }
                drawDateInfo(graphics, SaveManager.date[1], GameScene.weekDays[GameScene.activeSlot][0], GameScene.money);
                // SCRIPT_TABLE holds 20 rows per place: 10 hero frames followed by 10 partner
                // frames. Each row is (image, x, y). For example, place 1 at tick 3 reads rows 23
                // and 33, so animTick must stay within 0 to 9.
                int i = GameScene.weekPlans[GameScene.activeSlot][1] * 20;
                Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.SCRIPT_TABLE[i + GameScene.animTick][0]], GameScene.boxX + GameScene.SCRIPT_TABLE[i + GameScene.animTick][1],
                        GameScene.boxY + GameScene.SCRIPT_TABLE[i + GameScene.animTick][2]);
                Painter.drawImageIfNotNull(graphics, GameScene.partnerImages[GameScene.SCRIPT_TABLE[i + 10 + GameScene.animTick][0]], GameScene.boxX + GameScene.SCRIPT_TABLE[i + 10 + GameScene.animTick][1],
                        GameScene.boxY + GameScene.SCRIPT_TABLE[i + 10 + GameScene.animTick][2]);
                // Each study place has three LESSON_EFFECTS variants, chosen by levelIndex.
                int j = GameScene.weekPlans[GameScene.activeSlot][1] * 3 + GameScene.levelIndex;
                graphics.setColor(73, 0, 0);
                graphics.fillRect(GameScene.originX, y, GameScene.viewWidth, 40);
                graphics.setColor(138, 118, 9);
                Painter.drawRectOutline(graphics, GameScene.originX + 1, y + 1, GameScene.viewWidth - 2, 38);
                graphics.setColor(128, 64, 0);
                Painter.drawRectOutline(graphics, GameScene.originX + 2, y + 2, GameScene.viewWidth - 4, 36);
                for (int k = 0; k < GameScene.changes.length; k++) {
                    if (k == 2) {
                        y += 15;
                    }
                    Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.LESSON_EFFECTS[j][k][0]], x + k % 2 * 57,
                            y + 8, Dimens.colorWhite);
                    // 疲劳值显示为红色
                    int m = GameScene.STAT_NAMES[GameScene.LESSON_EFFECTS[j][k][0]].equals("疲劳") ? 16711680 : 65280;
                    Painter.drawColoredText(graphics, "" + GameScene.stats[GameScene.LESSON_EFFECTS[j][k][0]],
                            x + 35 + k % 2 * 57, y + 8, m);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 12: {
                int x = GameScene.boxX + 5;
                int y = GameScene.originY + (GameScene.viewHeight - 48);
                drawSlotRow(graphics, backImages, backgroundIndex);
                graphics.setColor(255, 255, 255);
                Painter.fillRect(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2,
                        GameScene.boxHeight2 + 2);
                for (int i = 0; i < GameScene.backStudyImages.length; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[i], GameScene.boxX, GameScene.boxY + i * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], GameScene.weekDays[GameScene.activeSlot][0], GameScene.money);
                // Each job has two JOB_EFFECTS variants, chosen by levelIndex. Job k is the
                // place minus 4.
                int i = (GameScene.weekPlans[GameScene.activeSlot][1] - 4 << 1) + GameScene.levelIndex;
                int k = GameScene.weekPlans[GameScene.activeSlot][1] - 4;
                // Job 3 starts its icon cycle 6 frames later than the other jobs.
                int frame = k == 3 ? GameScene.animTick + 6 : GameScene.animTick;
                // frameOffset is recomputed from WORK_FRAME_SHIFTS on every paint, so animTick must stay
                // within 0 to 8 here. For example, tick 7 with offset 3 reads position 4.
                GameScene.frameOffset = GameScene.WORK_FRAME_SHIFTS[GameScene.outcome][GameScene.animTick];
                if (k == 2) {
                    Painter.drawImageIfNotNull(graphics, GameScene.workPropImage, GameScene.boxX + 12, GameScene.boxY + 30);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.WORK_ICON_CYCLE[frame % 3 + GameScene.frameOffset]], GameScene.boxX + GameScene.WORK_POSITIONS[k][GameScene.animTick % 3 + GameScene.frameOffset][0],
                        GameScene.boxY + GameScene.WORK_POSITIONS[k][GameScene.animTick % 3 + GameScene.frameOffset][1]);
                drawBadge(graphics, k, GameScene.animTick % 3 + GameScene.frameOffset);
                graphics.setColor(73, 0, 0);
                graphics.fillRect(GameScene.originX, y, GameScene.viewWidth, 40);
                graphics.setColor(138, 118, 9);
                Painter.drawRectOutline(graphics, GameScene.originX + 1, y + 1, GameScene.viewWidth - 2, 38);
                graphics.setColor(128, 64, 0);
                Painter.drawRectOutline(graphics, GameScene.originX + 2, y + 2, GameScene.viewWidth - 4, 36);
                for (int m = 0; m < GameScene.changes.length; m++) {
                    if (m == 2) {
                        y += 15;
                    }
                    Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.JOB_EFFECTS[i][m][0]], x + m % 2 * 57,
                            y + 8, Dimens.colorWhite);
                    int q = GameScene.STAT_NAMES[GameScene.JOB_EFFECTS[i][m][0]].equals("疲劳") ? 16711680 : 65280;
                    Painter.drawColoredText(graphics, "" + GameScene.stats[GameScene.JOB_EFFECTS[i][m][0]],
                            x + 35 + m % 2 * 57, y + 8, q);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 13: {
                int x = GameScene.boxX + 5;
                int y = GameScene.originY + (GameScene.viewHeight - 48);
                // Place 9 shares event layout 0 with place 7, and place 8 uses layout 1.
                int i = (GameScene.weekPlans[GameScene.activeSlot][1] - 7) == 2 ? 0 :
                        (GameScene.weekPlans[GameScene.activeSlot][1] - 7);
                drawSlotRow(graphics, backImages, backgroundIndex);
                graphics.setColor(255, 255, 255);
                Painter.fillRect(graphics, GameScene.boxX - 1, GameScene.boxY - 1, GameScene.boxWidth + 2,
                        GameScene.boxHeight2 + 2);
                for (int j = 0; j < GameScene.backStudyImages.length; j++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.backStudyImages[j], GameScene.boxX, GameScene.boxY + j * 25);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], GameScene.weekDays[GameScene.activeSlot][0], GameScene.money);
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
                graphics.fillRect(GameScene.originX, y, GameScene.viewWidth, 40);
                graphics.setColor(138, 118, 9);
                Painter.drawRectOutline(graphics, GameScene.originX + 1, y + 1, GameScene.viewWidth - 2, 38);
                graphics.setColor(128, 64, 0);
                Painter.drawRectOutline(graphics, GameScene.originX + 2, y + 2, GameScene.viewWidth - 4, 36);
                // Event screens report only the fatigue stat.
                Painter.drawColoredText(graphics, GameScene.STAT_NAMES[7], x, y + 8, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "" + GameScene.stats[7], x + 37, y + 8, 16711680);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 15: {
                int innerW = 120;
                int innerH = 90;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = ((Midlet.screenHeight - innerH) / 2) + 10;
                drawTiledBackground(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                drawDateInfo(graphics, SaveManager.date[1], GameScene.weekDays[GameScene.activeSlot][0], GameScene.money);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        avatarStartY + (innerH - 11));
                // weekPlans[slot][0] value 0 reports study changes from LESSON_EFFECTS and value 1
                // reports job changes from JOB_EFFECTS. Any other value shows the fatigue
                // recovery.
                if (GameScene.weekPlans[GameScene.activeSlot][0] == 0 || GameScene.weekPlans[GameScene.activeSlot][0] == 1) {
                    if (GameScene.weekPlans[GameScene.activeSlot][0] == 0) {
                        for (int i = 0; i < GameScene.changes.length; i++) {
                            int j = GameScene.weekPlans[GameScene.activeSlot][1] * 3 + GameScene.levelIndex;
                            Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.LESSON_EFFECTS[j][i][0]], avatarStartX + 5,
                                    avatarStartY + 9 + i * 14, Dimens.colorWhite);
                            drawProgressBar(graphics, avatarStartX + 43, avatarStartY + 9 + i * 14, 45,
                                    GameScene.stats[GameScene.LESSON_EFFECTS[j][i][0]], 600);
                            paintNumber(graphics, GameScene.numberImages, GameScene.stats[GameScene.LESSON_EFFECTS[j][i][0]],
                                    avatarStartX + 80, avatarStartY + 12 + i * 14);
                            // A zero change shows no arrow. Fatigue uses ability images 2 and 3
                            // and the other stats use 0 and 1, picked by the sign.
                            if (GameScene.changes[i] != 0) {
                                if (GameScene.STAT_NAMES[GameScene.LESSON_EFFECTS[j][i][0]].equals("疲劳")) {
                                    Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 3 : 2], avatarStartX + 90,
                                            avatarStartY + 13 + i * 14);
                                } else {
                                    Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 0 : 1], avatarStartX + 90,
                                            avatarStartY + 13 + i * 14);
                                }
                            }
                            paintNumber(graphics, GameScene.numberImages, Math.abs(GameScene.changes[i]), avatarStartX + 109,
                                    avatarStartY + 12 + i * 14);
                        }
                    } else if (GameScene.weekPlans[GameScene.activeSlot][0] == 1) {
                        // The loop runs one row past the changes so that the bonus line can use
                        // the row after the last stat.
                        for (int i = 0; i < GameScene.changes.length + 1; i++) {
                            if (i < GameScene.changes.length) {
                                int j = (GameScene.weekPlans[GameScene.activeSlot][1] - 4 << 1) + GameScene.levelIndex;
                                Painter.drawColoredText(graphics, GameScene.STAT_NAMES[GameScene.JOB_EFFECTS[j][i][0]], avatarStartX + 5,
                                        avatarStartY + 9 + i * 14, Dimens.colorWhite);
                                if (GameScene.changes[i] != 0) {
                                    if (GameScene.STAT_NAMES[GameScene.JOB_EFFECTS[j][i][0]].equals("疲劳")) {
                                        Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 3 : 2], avatarStartX + 90,
                                                avatarStartY + 13 + i * 14);
                                    } else {
                                        Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[GameScene.changes[i] < 0 ? 0 : 1], avatarStartX + 90,
                                                avatarStartY + 13 + i * 14);
                                    }
                                }
                                drawProgressBar(graphics, avatarStartX + 43, avatarStartY + 9 + i * 14, 45,
                                        GameScene.stats[GameScene.JOB_EFFECTS[j][i][0]], 600);
                                paintNumber(graphics, GameScene.numberImages, GameScene.stats[GameScene.JOB_EFFECTS[j][i][0]], avatarStartX + 80,
                                        avatarStartY + 12 + i * 14);
                                paintNumber(graphics, GameScene.numberImages, Math.abs(GameScene.changes[i]), avatarStartX + 109,
                                        avatarStartY + 12 + i * 14);
                            } else {
                                Painter.drawColoredText(graphics, "奖金 " + lastPay + "G 获得!", avatarStartX + 20,
                                        avatarStartY + 9 + i * 14, Dimens.colorWhite);
                            }
                        }
                    }
                } else {
                    Painter.drawColoredText(graphics, "疲 劳", avatarStartX + 5, avatarStartY + 9, Dimens.colorWhite);
                    // The fatigue bar here is scaled to 999, not 600. fatigueChange is shown negated
                    // next to the fatigue-down arrow.
                    drawProgressBar(graphics, avatarStartX + 43, avatarStartY + 9, 45, GameScene.stats[7], 999);
                    paintNumber(graphics, GameScene.numberImages, GameScene.stats[7], avatarStartX + 80, avatarStartY + 12);
                    paintNumber(graphics, GameScene.numberImages, -GameScene.fatigueChange, avatarStartX + 109, avatarStartY + 12);
                    Painter.drawImageIfNotNull(graphics, GameScene.abilityImages[3], avatarStartX + 90, avatarStartY + 13);
                }
                break;
            }
            case 18: {
                int innerW = 120;
                int innerH = 77;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                Painter.drawColoredText(graphics, GameScene.PLACE_NAMES[GameScene.cardIndex], (Midlet.screenWidth - 46) / 2, avatarStartY + 2,
                        Dimens.colorWhite);
                graphics.setColor(0, 255, 0);
                // The highlight column is cardIndex % 4 and the row is cardIndex / 4. For example,
                // cardIndex 6 lands in column 2, row 1.
                Painter.drawRectOutline(graphics, avatarStartX + 5 + 28 * (GameScene.cardIndex % 4) - 2, avatarStartY + 20
                        + 28 * (GameScene.cardIndex / 4) - 2, 28, 28);
                Painter.drawRectOutline(graphics, avatarStartX + 5 + 28 * (GameScene.cardIndex % 4) - 1, avatarStartY + 20
                        + 28 * (GameScene.cardIndex / 4) - 1, 26, 26);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 1);
                break;
            }
            case 19: {
                int i = (Midlet.screenWidth - 120) / 2;
                int j = (Midlet.screenHeight - 45) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                // State 25 asks about a birthday gift for PERSON_NAMES[birthdayIndex]. State
                // 26 asks about buying the item in cursor's GIFT_ITEMS row.
                if (super.sceneState == 25) {
                    Painter.drawColoredText(graphics, "今天是 '" + GameScene.PERSON_NAMES[GameScene.birthdayIndex] + "' 的",
                            avatarStartX + 8, avatarStartY + 8, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "生日.", avatarStartX + 8, avatarStartY + 24, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "买礼物吗?", avatarStartX + 8, avatarStartY + 38, Dimens.colorWhite);
                } else {
                    Painter.drawColoredText(graphics, "买" + GameScene.ITEM_NAMES[GameScene.GIFT_ITEMS[GameScene.cursor]], avatarStartX + 8,
                            avatarStartY + 8, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "当礼物吗?", avatarStartX + 8, avatarStartY + 24, Dimens.colorWhite);
                }
                for (int i = 0; i < GameScene.YES_NO_NAMES.length; i++) {
                    Painter.drawColoredText(graphics, GameScene.YES_NO_NAMES[i], avatarStartX + 8 + i * 50, avatarStartY + 60, Dimens.colorWhite);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 29:
            case 51: {
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                Painter.drawImageIfNotNull(graphics, GameScene.iconSetImages[GameScene.STUDY_ICON_STEPS[0][(GameScene.animTick << 1) % 20]], GameScene.boxX + 18, GameScene.boxY
                        + GameScene.STUDY_ICON_STEPS[0][(GameScene.animTick << 1) % 20 + 1]);
                // The partner's second frame shows on ticks 7 and 8 of every 10.
                if (7 <= GameScene.animTick % 10 && GameScene.animTick % 10 <= 8) {
                    Painter.drawImageIfNotNull(graphics, GameScene.partnerImages[1], GameScene.boxX + 61, GameScene.boxY);
                } else {
                    Painter.drawImageIfNotNull(graphics, GameScene.partnerImages[0], GameScene.boxX + 61, GameScene.boxY);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.deskImage, GameScene.boxX + 46, GameScene.boxY + 23);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 32:
            case 57:
            case 62:
            case 67:
            case 70: {
                // 底层只在需要重绘时绘制一次
                if (GameScene.needsRedraw) {
                    drawSlotRow(graphics, backImages, backgroundIndex);
                    GameScene.menu.paintBase(graphics);
                    GameScene.needsRedraw = false;
                }
                GameScene.menu.paintOverlay(graphics);
                break;
            }
            case 34:
            case 37:
            case 45: {
                int innerW = 120;
                int innerH = 100;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                        Painter.drawColoredText(graphics, GameScene.PERSON_NAMES[GameScene.barValues[j][0]], avatarStartX + 4, avatarStartY + 9 + k * 16, Dimens.colorWhite);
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
                        // barsFull reveals the numbers and the confirm button once the bars are
                        // meant to be final.
                        if (GameScene.barsFull) {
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
                        Painter.drawColoredText(graphics, SaveManager.playerName, avatarStartX + 4, avatarStartY + 73, Dimens.colorWhite);
                        graphics.setColor(255, 0, 0);
                        if (GameScene.barValues[j][1] / 10 >= GameScene.animTick) {
                            Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 60 * (GameScene.animTick * 10) / GameScene.barValues[0][1], 10);
                        } else {
                            Painter.fillRect(graphics, avatarStartX + 52, avatarStartY + 73, 60 * GameScene.barValues[j][1] / GameScene.barValues[0][1], 10);
                        }
                        if (GameScene.barsFull) {
                            paintNumber(graphics, GameScene.numberImages, GameScene.barValues[j][1], avatarStartX + 103, avatarStartY + 76);
                        }
                    }
                    if (GameScene.barsFull) {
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
                drawSlotRow(graphics, backImages, backgroundIndex);
                // Once lineOffset reaches the end of cachedLines, the box and its background are
                // skipped but the button is still drawn.
                if (GameScene.lineOffset < GameScene.cachedLines.length) {
                    Painter.drawImageIfNotNull(graphics, GameScene.background, GameScene.originX, GameScene.originY + GameScene.viewHeight
                            - (55 + GameScene.background.getHeight()));
                    Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.viewHeight - 55, GameScene.viewWidth, 47);
                }
                // 每次显示两行
                for (int i = GameScene.lineOffset; i < GameScene.cachedLines.length && i < GameScene.lineOffset + 2; i++) {
                    Painter.drawColoredText(graphics, GameScene.cachedLines[i], GameScene.originX + 8, GameScene.originY + (GameScene.viewHeight - 55 + 8 + 14
                            * (i - GameScene.lineOffset)), Dimens.colorWhite);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 20);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 55: {
                paintShopList(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 64:
            case 71:
            case 120: {
                // The 60 px box holds about three 14 px lines above the button at +45.
                int boxTop = (Midlet.screenHeight - 60) / 2;
                // backImages may be null here, in which case the background row is skipped.
                if (backImages != null) {
                    drawSlotRow(graphics, backImages, backgroundIndex);
                }
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.originX, boxTop,
                        GameScene.viewWidth, 60);
                for (int i = 0; i < GameScene.cachedLines.length; i++) {
                    Painter.drawColoredText(graphics, GameScene.cachedLines[i], GameScene.originX + 8,
                            boxTop + 8 + 14 * i, Dimens.colorWhite);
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
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.viewHeight - 48, GameScene.viewWidth, 40);
                graphics.setColor(0);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.viewWidth - 54, GameScene.originY + GameScene.viewHeight - 26, 51, 15);
                graphics.setColor(206, 93, 99);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.viewWidth - 53, GameScene.originY + GameScene.viewHeight - 25, 50, 14);
                graphics.setColor(33, 0, 0);
                Painter.fillRect(graphics, GameScene.originX + GameScene.viewWidth - 53, GameScene.originY + GameScene.viewHeight - 25, 49, 13);

                // 超过 5 项时分两页显示
                if (GameScene.candidateCount < 6) {
                    GameScene.twoPageList = false;
                    GameScene.listPage = 0;
                } else {
                    GameScene.twoPageList = true;
                    GameScene.listPage = 0;
                }

                // listPage is the visible page: the second page starts at cursor 5. For
                // example, cursor 7 highlights row 2 of page 2.
                if (GameScene.cursor >= 5) {
                    GameScene.listPage = 1;
                } else {
                    GameScene.listPage = 0;
                }

                if (!GameScene.twoPageList) {
                    for (int i = 0; i < GameScene.candidateCount; i++) {
                        Painter.drawColoredText(graphics, GameScene.ITEM_NAMES[GameScene.candidates[i]], avatarStartX + 6, avatarStartY + 9 + i * 16, Dimens.colorWhite);
                    }
                } else {
                    if (GameScene.listPage == 0) {
                        for (int i = 0; i < 5; i++) {
                            Painter.drawColoredText(graphics, GameScene.ITEM_NAMES[GameScene.candidates[i]], avatarStartX + 6, avatarStartY + 9 + i * 16, Dimens.colorWhite);
                        }
                    } else {
                        for (int i = 5; i < GameScene.candidateCount; i++) {
                            Painter.drawColoredText(graphics, GameScene.ITEM_NAMES[GameScene.candidates[i]], avatarStartX + 6, avatarStartY + 9 + (i - 5) * 16, Dimens.colorWhite);
                        }
                    }
                }

                if (!GameScene.twoPageList) {
                    graphics.setColor(255, 255, 128);
                    Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                    Painter.drawColoredText(graphics, GameScene.ITEM_NAMES[GameScene.candidates[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + GameScene.cursor * 16, 0);
                } else {
                    if (GameScene.listPage == 0) {
                        graphics.setColor(255, 255, 128);
                        Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                        Painter.drawColoredText(graphics, GameScene.ITEM_NAMES[GameScene.candidates[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + GameScene.cursor * 16, 0);
                    } else {
                        graphics.setColor(255, 255, 128);
                        Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + (GameScene.cursor - 5) * 16, 80, 14);
                        Painter.drawColoredText(graphics, GameScene.ITEM_NAMES[GameScene.candidates[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + (GameScene.cursor - 5) * 16, 0);
                    }
                }

                Painter.drawColoredText(graphics, "价格 : " + ITEM_PRICES[GameScene.candidates[GameScene.cursor]], GameScene.originX + 6, GameScene.originY + GameScene.viewHeight - 42, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "数量: " + SaveManager.itemCounts[GameScene.candidates[GameScene.cursor]], GameScene.originX + 6, GameScene.originY + GameScene.viewHeight - 28, Dimens.colorWhite);
                // The money is right-aligned at 6 px per character. For example, 350 starts 12 +
                // 18 px left of the right edge.
                String s = "" + GameScene.money;
                Painter.drawColoredText(graphics, s + "G", GameScene.originX + GameScene.viewWidth - 12 - 6 * s.length(), GameScene.originY + GameScene.viewHeight - 26, 16767744);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 69: {
                int innerW = 62;
                int innerH = 114;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.viewHeight - 48, GameScene.viewWidth, 40);
                Painter.drawColoredText(graphics, filterText(SCHEDULE_NAMES[GameScene.cursor], '\u9611') + " 学习.", GameScene.originX + 10,
                        GameScene.originY + GameScene.viewHeight - 40, 16776960);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 73: {
                int innerW = 98;
                int innerH = 50;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = ((Midlet.screenHeight - innerH) - 48) / 2;
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        Painter.drawColoredText(graphics, GameScene.PERSON_NAMES[(i << 1) + j], avatarStartX + 9 + 45 * j, avatarStartY + 9 + 20 * i,
                                SaveManager.favor[(i << 1) + j] > 0 ? Dimens.colorWhite : 9868950);
                    }
                }
                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.viewHeight - 56, GameScene.viewWidth, 48);
                graphics.setColor(0, 255, 0);
                Painter.drawRectOutline(graphics, avatarStartX + 6 + 45 * (GameScene.cursor % 2), avatarStartY + 5 + 20 * (GameScene.cursor / 2), 41, 19);
                // On screens shorter than 114 px, the text is anchored to the screen bottom
                // instead of the frame bottom.
                int k = Midlet.screenHeight >= 114 ? GameScene.originY + GameScene.viewHeight : Midlet.screenHeight;
                if (SaveManager.favor[GameScene.cursor] > 0) {
                    Painter.drawColoredText(graphics, filterText(PERSON_NAMES[GameScene.cursor], '\u9611'), GameScene.originX + 8, k - 49, 16776960);
                    Painter.drawColoredText(graphics, "去访问.", GameScene.originX + 8, k - 35, 16776960);
                } else {
                    Painter.drawColoredText(graphics, "无法访问.", GameScene.originX + 8, k - 49, 16776960);
                }
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 20);
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 0);
                break;
            }
            case 77: {
                int x = originX + 8;
                int y = originY + (viewHeight - 40);
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 79: {
                paintPanel(graphics);
                Painter.drawImageIfNotNull(graphics, GameScene.characterImages[0], GameScene.panelX2 + 50, GameScene.panelY2 + 76);
                Painter.drawImageIfNotNull(graphics, GameScene.characterImages[1], GameScene.panelX2 + 4 + GameScene.markerX, GameScene.panelY2 + 77);
                // reactionState 0 is the resting face and 2 shows the timeout image. States 1 and
                // 3 share the raised face and differ only in the overlay image.
                if (GameScene.reactionState == 0) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                } else if (GameScene.reactionState == 1 || GameScene.reactionState == 3) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[1], GameScene.panelX2 + 40, GameScene.panelY2);
                    if (GameScene.reactionState == 1) {
                        Painter.drawImageIfNotNull(graphics, GameScene.goodImage, GameScene.panelX2 + 49, GameScene.panelY2 + 1);
                    } else {
                        Painter.drawImageIfNotNull(graphics, GameScene.perfectImage, GameScene.panelX2 + 23, GameScene.panelY2 + 1);
                    }
                } else if (GameScene.reactionState == 2) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                    Painter.drawImageIfNotNull(graphics, GameScene.missImage, GameScene.panelX2 + 48, GameScene.panelY2 + 1);
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 80: {
                paintPanel(graphics);
                // Shows arrowCount cards 12 px apart, each drawn from its arrowDirs entry.
                for (int i = 0; i < GameScene.arrowCount; i++) {
                    Painter.drawImageIfNotNull(graphics, GameScene.cardImages[GameScene.arrowDirs[i]], GameScene.panelX2 + 12 + 12 * i,
                            GameScene.panelY2 + 80);
                }
                if (GameScene.reactionState == 0) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                } else if (GameScene.reactionState == 1) {
                    // While cards remain to be entered, the face stays at rest. Once typedCount
                    // reaches arrowCount, a full row of 8 shows the alternate image.
                    if (GameScene.arrowCount > typedCount) {
                        Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                    } else {
                        Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[1], GameScene.panelX2 + 40, GameScene.panelY2);
                        if (GameScene.arrowCount == 8) {
                            Painter.drawImageIfNotNull(graphics, GameScene.perfectImage, GameScene.panelX2 + 23, GameScene.panelY2 + 1);
                        } else {
                            Painter.drawImageIfNotNull(graphics, GameScene.goodImage, GameScene.panelX2 + 49, GameScene.panelY2 + 1);
                        }
                    }
                    // The card just entered is redrawn with image offset 4, so typedCount must be
                    // at least 1 in state 1.
                    Painter.drawImageIfNotNull(graphics, GameScene.cardImages[4 + GameScene.arrowDirs[GameScene.typedCount - 1]], GameScene.panelX2 + 12 + 12 * (GameScene.typedCount - 1),
                            GameScene.panelY2 + 80);
                } else if (GameScene.reactionState == 2) {
                    Painter.drawImageIfNotNull(graphics, GameScene.heroRestImages[0], GameScene.panelX2 + 43, GameScene.panelY2 + 9);
                    Painter.drawImageIfNotNull(graphics, GameScene.missImage, GameScene.panelX2 + 48, GameScene.panelY2 + 1);
                    // The over-time message shows only on the first two ticks after typingTime
                    // reaches 0.
                    if (GameScene.typingTime == 0 && GameScene.animTick < 2) {
                        Painter.drawFrameWithCorners(graphics, GameScene.menuImages, GameScene.panelX2 + 4, GameScene.panelY2 + 16, GameScene.panelWidth - 8, 20);
                        Painter.drawColoredText(graphics, "超过时间", GameScene.panelX2 + 8, GameScene.panelY2 + 20, 16776960);
                    }
                }
                drawDateMenu(graphics, GameScene.originY + GameScene.viewHeight - 8, 6, 7);
                break;
            }
            case 83: {
                drawMenuBox(graphics, ITEM_NAMES[ownedItems[GameScene.cursor]] + "要穿吗?", GameScene.YES_NO_NAMES, 120, 80);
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
                drawSlotRow(graphics, backImages, backgroundIndex);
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
                        amount = 0;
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
                    Painter.drawColoredText(graphics, line, avatarStartX + 15, avatarStartY + 10 + i * 14, Dimens.colorWhite);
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
                // State 140 reports the fatigue reduced by fatigueChange. Its break leaves the whole
                // switch, so the Sunday prompt below is drawn only for state 141.
                if (super.sceneState == 140) {
                    drawSlotRow(graphics, backImages, backgroundIndex);
                    Painter.drawFrameWithCorners(graphics, GameScene.menuImages, boxX, boxY, boxWidth, boxHeight);
                    Painter.drawColoredText(graphics, "疲劳", boxX + textX, boxY + 10, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "减少 " + GameScene.fatigueChange, boxX + textX, boxY + 24, Dimens.colorWhite);
                    Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                            (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, boxY + boxHeight - 15);
                    break;
                }
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, boxX, boxY + 10, boxWidth, boxHeight);
                Painter.drawColoredText(graphics, "今天是周日", boxX + textX, boxY + 20, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "去做什么活动呢？", boxX + textX, boxY + 34, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "请选择...", boxX + textX, boxY + 48, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "", boxX + textX, boxY + 62, Dimens.colorWhite);
                Painter.drawImageIfNotNull(graphics, GameScene.dateMenuImage, GameScene.originX, GameScene.originY);
                // The Sunday prompt shows the day after the active slot's day.
                drawDateInfo(graphics, SaveManager.date[1], GameScene.weekDays[GameScene.activeSlot][0] + 1, GameScene.money);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[3],
                        (Midlet.screenWidth - GameScene.menuButtonImages[3].getWidth()) / 2, boxY + boxHeight - 5);
                break;
            }
            case 142: {
                int innerW = 120;
                int innerH = 78;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = ((Midlet.screenHeight - (innerH + 40)) / 2);
                drawSlotRow(graphics, backImages, backgroundIndex);
                Painter.drawBorderBox(graphics, avatarStartX, avatarStartY, innerW, innerH);
                for (int i = 0; i < GIFT_ITEMS.length; i++) {
                    Painter.drawColoredText(graphics, ITEM_NAMES[GIFT_ITEMS[i]], avatarStartX + 6, avatarStartY + 9 + i * 16, Dimens.colorWhite);
                    int itemPrice = Math.abs(ITEM_PRICES[GIFT_ITEMS[i]]);
                    int digitX = avatarStartX + 100;
                    Painter.drawColoredText(graphics, "G", digitX + 8, avatarStartY + 9 + i * 16, Dimens.colorWhite);
                    // 从个位起向左逐位绘制价格
                    for (int j = 0; itemPrice != 0 || j == 0; j++) {
                        Painter.drawColoredText(graphics, "" + (itemPrice % 10), digitX, avatarStartY + 9 + i * 16, Dimens.colorWhite);
                        digitX -= 6;
                        itemPrice /= 10;
                    }
                }

                //叠加选择框
                graphics.setColor(255, 255, 128);
                Painter.fillRect(graphics, avatarStartX + 4, avatarStartY + 8 + GameScene.cursor * 16, 80, 14);
                Painter.drawColoredText(graphics, ITEM_NAMES[GIFT_ITEMS[GameScene.cursor]], avatarStartX + 6, avatarStartY + 9 + GameScene.cursor * 16, 0);

                Painter.drawFancyBorder(graphics, GameScene.originX, GameScene.originY + GameScene.viewHeight - 48, GameScene.viewWidth, 40);
                Painter.drawColoredText(graphics, ITEM_NAMES[GIFT_ITEMS[GameScene.cursor]], GameScene.originX + 6, GameScene.originY + GameScene.viewHeight - 40, Dimens.colorWhite);
                Painter.drawColoredText(graphics, "作为礼物", GameScene.originX + 6, GameScene.originY + GameScene.viewHeight - 26, Dimens.colorWhite);
                graphics.setColor(0);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.viewWidth - 54, GameScene.originY + GameScene.viewHeight - 26, 51, 15);
                graphics.setColor(206, 93, 99);
                Painter.drawRectOutline(graphics, GameScene.originX + GameScene.viewWidth - 53, GameScene.originY + GameScene.viewHeight - 25, 50, 14);
                graphics.setColor(33, 0, 0);
                Painter.fillRect(graphics, GameScene.originX + GameScene.viewWidth - 53, GameScene.originY + GameScene.viewHeight - 25, 49, 13);
                Painter.drawColoredText(graphics, String.valueOf(money) + "G", GameScene.originX + GameScene.viewWidth - 12 - 6 * String.valueOf(money).length(),
                        GameScene.originY + GameScene.viewHeight - 24, 16767744);
                Painter.drawImageIfNotNull(graphics, menuButtonImages[6], 1, GameScene.originY + GameScene.viewHeight - 8);
                Painter.drawImageIfNotNull(graphics, GameScene.menuButtonImages[4],
                        (Midlet.screenWidth - GameScene.menuButtonImages[4].getWidth()) / 2,
                        GameScene.originY + GameScene.viewHeight - 8);
                break;
            }
            case 150: {
                int innerW = 120;
                int innerH = 130;
                int avatarStartX = (Midlet.screenWidth - innerW) / 2;
                int avatarStartY = (Midlet.screenHeight - innerH) / 2;
                Painter.fillScreen(graphics, 0);
                Painter.drawFrameWithCorners(graphics, GameScene.menuImages, avatarStartX, avatarStartY, innerW, innerH);
                // A score of 399 or less shows the ordinary result with playerScore. Higher scores
                // show totalScore and rankLabel instead.
                if (GameScene.playerScore <= 399) {
                    Painter.drawColoredText(graphics, "通过魔女仪式", avatarStartX + 10, avatarStartY + 10, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "成绩平平！", avatarStartX + 10, avatarStartY + 24, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "总积分: " + GameScene.playerScore, avatarStartX + 10, avatarStartY + 52, Dimens.colorWhite);
                } else {
                    Painter.drawColoredText(graphics, "正式成为魔女", avatarStartX + 10, avatarStartY + 10, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "祝贺你！", avatarStartX + 10, avatarStartY + 24, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "", avatarStartX + 10, avatarStartY + 38, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "总积分: " + GameScene.totalScore, avatarStartX + 10, avatarStartY + 66, Dimens.colorWhite);
                    Painter.drawColoredText(graphics, "等级: " + GameScene.rankLabel, avatarStartX + 10, avatarStartY + 80, Dimens.colorWhite);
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
    public static final int GRADE_COUNT = 5;
    public static final String[] TYPE_NAMES_GOOD_BAD = {"\u6076\u9b54", "\u574f\u4eba", "\u5e73\u51e1", "\u6b63\u76f4", "\u5723\u4eba"};
    public static final String[] PERSONALITY_NAMES = {"\u5351\u9119", "\u5c0f\u5fc3\u773c", "\u666e\u901a", "\u81ea\u6ee1", "\u9a84\u50b2"};
    public static int alignmentIndex;
    public static int traitIndex;
    public static int leftNumber = 0;

    public int bgColor;
    // 0: colour bar below the slot images, 1: colour bar above them
    public int slotLayout;
    public static Image secondRowSideBadgeImage;
    public static Image secondRowAnimBadgeImage;
    public static Image thirdRowBadgeImage;
    public static Image thirdRowSideBadgeImage;

        public void paintPanel(Graphics g) {
        Painter.fillScreen(g, 0);
        for (int i = 0; i < backRestImages.length; i++) {
            Painter.drawImageIfNotNull(g, backRestImages[i], panelX2, panelY2 + i * 25);
        }
        Painter.drawImageIfNotNull(g, frameImage, panelX2 + 7, panelY2 + 6);
        Painter.drawImageIfNotNull(g, chanceImage, panelX2 + 3, panelY2 + 1);
        paintNumber(g, numberImages, leftNumber, panelX2 + 45, panelY2 + 1);
        Painter.drawImageIfNotNull(g, moneyImage, panelX2 + 111, panelY2 + 1);
        paintNumber(g, numberImages, money, panelX2 + 103, panelY2 + 1);
        g.setColor(206, 95, 101);
        // The inner rectangle is inset by one pixel and is two pixels smaller, leaving a one-pixel
        // light outline.
        Painter.fillRect(g, panelX2, panelY2 + 75, panelWidth, 20);
        g.setColor(83, 0, 0);
        Painter.fillRect(g, panelX2 + 1, panelY2 + 76, panelWidth - 2, 18);
    }

    /**
     * A variant outside 0-2 leaves slotLayout and bgColor as the previous call set them.
     */
    public void drawSlotRow(Graphics g, Image[] images, int variant) {
        switch (variant) {
            case 0:
                this.slotLayout = 0;
                this.bgColor = 7557780;
                break;
            case 1:
                this.slotLayout = 0;
                this.bgColor = 13547628;
                break;
            case 2:
                this.slotLayout = 1;
                this.bgColor = 6261246;
                break;
        }
        if (Midlet.screenWidth > 120) {
            Painter.fillScreen(g, 0);
        }
        g.setColor(this.bgColor);
        if (this.slotLayout == 0) {
            Painter.fillRect(g, GameScreen.gameAreaX, GameScreen.gameAreaY + 182, GameScreen.viewWidth, 23);
            for (int i = 0; i < images.length; i++) {
                Painter.drawImageIfNotNull(g, images[i], GameScreen.gameAreaX, GameScreen.gameAreaY + i * 46);
            }
        } else {
            // The bar is 23 high, so the images below it are shifted down by the same 23.
            Painter.fillRect(g, GameScreen.gameAreaX, GameScreen.gameAreaY, GameScreen.viewWidth, 23);
            for (int i = 0; i < images.length; i++) {
                Painter.drawImageIfNotNull(g, images[i], GameScreen.gameAreaX, GameScreen.gameAreaY + 23 + i * 46);
            }
        }
    }

    public void drawStatRow(Graphics g, int row, int labelX, int valueX, int y) {
        switch (row) {
            case 0:
                drawLabeledValue(g, "\u59d3  \u540d", SaveManager.playerName, labelX, valueX, y);
                break;
            case 1:
                drawLabeledValue(g, "\u8eab  \u4f53", new StringBuffer().append(SaveManager.savedStats[8]).append("\u5398\u7c73").toString(), labelX, valueX, y);
                break;
            case 2:
                drawLabeledValue(g, "\u4f53  \u91cd", new StringBuffer().append(SaveManager.savedStats[9]).append("\u516c\u65a4").toString(), labelX, valueX, y);
                break;
            case 3:
                // The index is recomputed right before lookup, so it is always within the five
                // entries of the name array.
                computeAlignmentIndex();
                drawLabeledValue(g, "\u826f  \u5fc3", TYPE_NAMES_GOOD_BAD[alignmentIndex], labelX, valueX, y);
                break;
            case 4:
                computeTraitIndex(SaveManager.savedStats[11]);
                drawLabeledValue(g, "\u81ea\u5c0a\u5fc3", PERSONALITY_NAMES[traitIndex], labelX, valueX, y);
                break;
        }
    }

    /**
     * Maps stats[10] onto five bands of 20: up to 20 gives 0, 21-40 gives 1, and so on up to
     * 81-100 giving 4 (e.g. 55 gives 2). Values above 100 fall through every branch and keep the
     * reset value 0.
     */
    public static void computeAlignmentIndex() {
        alignmentIndex = 0;
        if (SaveManager.savedStats[10] <= 20) {
            alignmentIndex = 0;
        } else if (SaveManager.savedStats[10] <= 40) {
            alignmentIndex = 1;
        } else if (SaveManager.savedStats[10] <= 60) {
            alignmentIndex = 2;
        } else if (SaveManager.savedStats[10] <= 80) {
            alignmentIndex = 3;
        } else if (SaveManager.savedStats[10] <= 100) {
            alignmentIndex = 4;
        }
    }

    /**
     * Same five bands as computeAlignmentIndex, applied to the given stat; anything above 100 also
     * stays 0.
     */
    public static void computeTraitIndex(int stat) {
        traitIndex = 0;
        if (stat <= 20) {
            traitIndex = 0;
        } else if (stat <= 40) {
            traitIndex = 1;
        } else if (stat <= 60) {
            traitIndex = 2;
        } else if (stat <= 80) {
            traitIndex = 3;
        } else if (stat <= 100) {
            traitIndex = 4;
        }
    }

    public void drawProgressBar(Graphics g, int x, int y, int maxWidth, int value, int max) {
        int barHeight = 10;
        // maxWidth 44, value 30, max 60 gives 22. A max of zero throws ArithmeticException. The
        // result is clamped only from above.
        int fillWidth = maxWidth * value / max;
        if (fillWidth >= maxWidth) {
            fillWidth = maxWidth;
        }
        // The brown backing is a fixed 46 wide and one pixel taller than the bar, so it shows as a
        // frame. It is drawn first and the black remainder and red fill go over it.
        g.setColor(128, 64, 0);
        g.fillRect(x, y, 46, barHeight + 1);
        g.setColor(0, 0, 0);
        g.fillRect(x + fillWidth, y, maxWidth - fillWidth, barHeight);
        g.setColor(255, 0, 0);
        g.fillRect(x, y, fillWidth, barHeight);
    }

    public static void drawLabeledValue(Graphics g, String label, String value, int labelX, int valueX, int y) {
        Painter.drawColoredText(g, label, labelX, y, Dimens.colorWhite);
        // Left-pad short values so they line up with longer ones
        char[] chars = value.toCharArray();
        // Padding uses the original length: two characters get one leading space and one character
        // gets two. "7" becomes "  7" and "12" becomes " 12". Empty or longer values are
        // unchanged.
        if (chars.length < 3) {
            for (int i = 0; i < chars.length - 1; i++) {
                value = new StringBuffer().append(" ").append(value).toString();
            }
            if (chars.length == 1) {
                value = new StringBuffer().append("  ").append(value).toString();
            }
        }
        Painter.drawColoredText(g, value, valueX, y, 0xFFFF00);
    }

    public static void drawBadge(Graphics g, int job, int frame) {
        switch (job) {
            case 0:
                if (frame == 2) {
                    Painter.drawImageIfNotNull(g, hitBadgeImage, boxX + 71, boxY + 19);
                } else if (frame == 5) {
                    Painter.drawImageIfNotNull(g, critBadgeImage, boxX + 73, boxY + 41);
                }
                break;
            case 1:
                if (1 <= frame && frame <= 2) {
                    // animTick % 3 + 6 cycles through entries 6, 7 and 8 of WORK_POSITIONS[job]. A
                    // negative animTick would give a negative index.
                    Painter.drawImageIfNotNull(g, secondRowAnimBadgeImage, boxX + WORK_POSITIONS[job][animTick % 3 + 6][0], boxY + WORK_POSITIONS[job][animTick % 3 + 6][1]);
                } else if (frame == 5) {
                    Painter.drawImageIfNotNull(g, secondRowSideBadgeImage, boxX + 93, boxY + 42);
                }
                break;
            case 2:
                if (1 <= frame && frame <= 2) {
                    Painter.drawImageIfNotNull(g, thirdRowBadgeImage, boxX + 35, boxY + 31);
                } else if (frame == 5) {
                    Painter.drawImageIfNotNull(g, thirdRowSideBadgeImage, boxX + 86, boxY + 7);
                }
                break;
        }
    }

    /**
     * These are item ids for the three shop groups, indexed by categoryIndex; the third group, 5
     * to 8, is also used by screen 131.
     */
    public static final byte[][] SHOP_ITEMS = {
        {0, 1, 2, 3, 4}, {10, 11, 12, 13}, {5, 6, 7, 8}
    };

    /**
     * These are negative amounts for stats[7], indexed by a type 2 slot value minus 7.
     */
    public static final byte[] PENALTY_TABLE = {
        -5, -15, -30
    };

    /**
     * Fees are indexed by course * 3 + levelIndex.
     */
    public static final byte[] TUITION_FEES = {
        6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12
    };

    public static int typingLevel = 0;

    public static int previousCursor;

    public static int overwriteSlot;

    /** Handles a key press for the screen that is currently shown. */
    protected void handleGameKey(int keyCode) {
        // Key -6 opens the in-game menu only on the listed screens. It stops sound, keeps
        // lastSoundLoops in resumeLastSound and sets pausedFlag, which makes the check below drop every
        // later key.
        if (keyCode == KeyCodes.KEY_SOFT_LEFT) {
            switch (super.sceneState) {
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
                    menuVisible = true;
                    helpVisible = false;
                    super.menuCursor = 0;
                    repaint(originX, originY + viewHeight - 92, 86, 92);
                    resumeLastSound = lastSoundLoops;
                    break;
                default:
                    break;
            }
        }

        // While a timed message is up, any key sets messageExpireTime to 1 and is consumed, so no screen
        // sees it. The -6 check above runs first, so that key still opens the menu.
        if (messageExpireTime != 0L) {
            messageExpireTime = 1L;
            return;
        }

        if (super.pausedFlag) {
            return;
        }

        switch (super.sceneState) {
            case 0:
                switch (keyCode) {
                    case KeyCodes.KEY_FIRE:
                        // mainMenuCursor is the main menu cursor. It runs from 0 to 4 and wraps both
                        // ways.
                        switch (mainMenuCursor) {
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
                    case KeyCodes.KEY_RIGHT:
                        mainMenuCursor++;
                        if (mainMenuCursor > 4) {
                            mainMenuCursor = 0;
                        }
                        addDirtyRect(originX, originY + viewHeight - 52, originX + viewWidth, 44);
                        return;
                    case KeyCodes.KEY_LEFT:
                        mainMenuCursor--;
                        if (mainMenuCursor < 0) {
                            mainMenuCursor = 4;
                        }
                        addDirtyRect(originX, originY + viewHeight - 52, originX + viewWidth, 44);
                        return;
                    default:
                        break;
                }
                return;
            case 1:
                switch (keyCode) {
                    case KeyCodes.KEY_SOFT_RIGHT:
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
                    case KeyCodes.KEY_RIGHT:
                        playSound(1, false);
                        previousCursor = cursor;
                        cursor++;
                        if (cursor > 8) {
                            cursor = 0;
                        }
                        break;
                    case KeyCodes.KEY_LEFT:
                        playSound(1, false);
                        previousCursor = cursor;
                        cursor--;
                        if (cursor < 0) {
                            cursor = 8;
                        }
                        break;
                    case KeyCodes.KEY_DOWN:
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
                    case KeyCodes.KEY_UP:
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

                if (keyCode == KeyCodes.KEY_FIRE) {
                    // Cells 0 to 3 are type 0, and each place counts up to a cap of 21. Cells 4 to
                    // 6 are type 1, and cells 7 and 8 are type 2.
                    if (cursor < 4) {
                        courseType = 0;

                        if (lessonCounts[cursor] >= 21) {
                            blocked = true;
                            showMessage(filterText(SCHEDULE_NAMES[cursor], '\u9611') + "不能再学了.", 1500);
                        } else {
                            lessonCounts[cursor]++;
                        }
                    } else if (cursor < 7) {
                        courseType = 1;
                    } else {
                        courseType = 2;
                    }

                    // With four choices already made, the next -5 frees the grid data and moves to
                    // screen 3 instead of adding a fifth row. weekPlans has only four rows.
                    if (chosenCount >= 4) {
                        cachedLines = null;
                        lessonCounts = null;

                        releaseImages();
                        System.gc();

                        dispatchStage(3);
                        markFullDirty();
                    } else {
                        if (!blocked) {
                            weekPlans[chosenCount][0] = courseType;

                            if (cursor == 7) {
                                // For cursor 7 the stored value is 7 plus restVariant. That value
                                // later indexes PENALTY_TABLE as value minus 7, so restVariant
                                // must stay within 0 to 2.
                                weekPlans[chosenCount][1] = cursor + restVariant;
                            } else {
                                weekPlans[chosenCount][1] = cursor;
                            }

                            chosenCount++;
                        }
                        markFullDirty();
                    }
                } else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    // This drops the last choice. With no choices left, the key returns to screen
                    // 0.
                    if (0 < chosenCount) {
                        chosenCount--;

                        if (weekPlans[chosenCount][0] == 0) {
                            lessonCounts[weekPlans[chosenCount][1]]--;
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
                // activeSlot at 0; later keys go to menu, where selection 1 is the second
                // option.
                if (menu == null) {
                    if (keyCode == KeyCodes.KEY_FIRE) {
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

                moveMenuSelection(keyCode);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    if (menu.getSelection() == 1) {
                        // Both branches release images and close and clear menu before the
                        // stage changes.
                        releaseImages();

                        menu.close();

                        menu = null;

                        System.gc();

                        dispatchStage(0);
                        markFullDirty();
                        return;
                    }

                    releaseImages();

                    menu.close();

                    menu = null;

                    resetForDay();

                    // weekPlans rows hold a type and a value. Type 0 values are places 0 to 3,
                    // type 1 values are 4 to 6, and type 2 values are 7 to 9.
                    switch (weekPlans[activeSlot][0]) {
                        case 0:
                            // The fee index is course times 3 plus levelIndex. With 12 entries,
                            // course 0 to 3 and levelIndex 0 to 2 keep it in range; course 2
                            // with levelIndex 1 reads entry 7, a fee of 9. The fee is only
                            // compared with money here, not taken from it.
                            if (money >= TUITION_FEES[weekPlans[activeSlot][1] * 3 + levelIndex]) {
                                SaveManager.lessonsTaken[weekPlans[activeSlot][1]]++;

                                dispatchStage(9);
                            } else {
                                // Tuition not paid: the day is spent at home instead.
                                weekPlans[activeSlot][0] = 2;
                                weekPlans[activeSlot][1] = 7;

                                restVariant = 0;
                                fatigueChange = 0;

                                // PENALTY_TABLE holds negative amounts indexed by value minus 7;
                                // the value was just set to 7, so the -5 entry applies here.
                                // stats[7] drops by that amount but never below zero, and fatigueChange
                                // records the actual drop as a negative number. At 20 it becomes
                                // 15 with fatigueChange -5; at 3 it becomes 0 with fatigueChange -3; at zero
                                // or below it is set to 0 and fatigueChange stays 0.
                                if (stats[7] >= -PENALTY_TABLE[weekPlans[activeSlot][1] - 7]) {
                                    stats[7] += PENALTY_TABLE[weekPlans[activeSlot][1] - 7];
                                    fatigueChange += PENALTY_TABLE[weekPlans[activeSlot][1] - 7];
                                } else if ((stats[7] < -PENALTY_TABLE[weekPlans[activeSlot][1] - 7]) && (stats[7] > 0)) {
                                    fatigueChange += -stats[7];

                                    stats[7] -= stats[7];
                                } else {
                                    fatigueChange += 0;

                                    stats[7] = 0;
                                }

                                dispatchStage(13);

                                showMessage("未缴学费，待在家里.", 2000);
                            }

                            markFullDirty();
                            return;
                        case 1:
                            // Type 1 values 4 to 6 map to shiftsWorked 0 to 2.
                            SaveManager.shiftsWorked[weekPlans[activeSlot][1] - 4]++;
                            dispatchStage(9);
                            markFullDirty();
                            return;
                        case 2:
                            fatigueChange = 0;

                            // This is the same clamped deduction as the unpaid-tuition branch. The
                            // value is 7 plus restVariant or 8, so the index is 0 to 2 only while
                            // restVariant stays 0 to 2. With stats[7] at 10 and value 8 (penalty
                            // -15), stats[7] becomes 0 and fatigueChange -10.
                            if (stats[7] >= -PENALTY_TABLE[weekPlans[activeSlot][1] - 7]) {
                                stats[7] += PENALTY_TABLE[weekPlans[activeSlot][1] - 7];
                                fatigueChange += PENALTY_TABLE[weekPlans[activeSlot][1] - 7];
                            } else if ((stats[7] < -PENALTY_TABLE[weekPlans[activeSlot][1] - 7]) && (stats[7] > 0)) {
                                fatigueChange += -stats[7];

                                stats[7] -= stats[7];
                            } else {
                                fatigueChange += 0;

                                stats[7] = 0;
                            }

                            // When the month SaveManager.date[1] is 5 and the slot's first weekDays entry is
                            // 1, the flow moves to screen 19 with sound 2 instead of screen 13.
                            if ((SaveManager.date[1] == 5) && (weekDays[activeSlot][0] == 1)) {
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
                moveSelection(keyCode, ownedCount);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    // Ids 9 and above open the equip screen 83. Lower ids only show their info
                    // line, so itemInfoLines must cover ids 0 to 8.
                    if (ownedItems[cursor] >= 9) {
                        dispatchStage(83);
                    } else {
                        showMessage(itemInfoLines[ownedItems[cursor]], 1500);
                    }
                } else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    itemInfoLines = null;

                    dispatchStage(0);
                }

                markFullDirty();
                return;
            case 6:
                switch (keyCode) {
                    case KeyCodes.KEY_SOFT_RIGHT:
                        dispatchStage(0);
                        break;
                    case KeyCodes.KEY_RIGHT:
                        pageIndex++;
                        // The screen index wraps modulo pageCount in both directions.
                        if (pageIndex >= pageCount) {
                            pageIndex -= pageCount;
                        }
                        break;
                    case KeyCodes.KEY_LEFT:
                        pageIndex--;
                        if (pageIndex < 0) {
                            pageIndex += pageCount;
                        }
                        break;
                    default:
                        break;
                }

                markFullDirty();

                System.out.println("curScreen = " + pageIndex);
                return;
            case 7:
                moveMenuCursor(keyCode);
                // Keys 49 to 51 are Canvas.KEY_NUM1 to KEY_NUM3 and pick choices 0 to 2 directly.
                // -5 uses the choice left by moveMenuCursor.
                if (((keyCode >= KeyCodes.KEY_NUM1) && (keyCode <= KeyCodes.KEY_NUM3)) || (keyCode == KeyCodes.KEY_FIRE)) {
                    if ((keyCode >= KeyCodes.KEY_NUM1) && (keyCode < KeyCodes.KEY_NUM4)) {
                        choice = keyCode - KeyCodes.KEY_NUM1;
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

                if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    dispatchStage(0);
                    markFullDirty();
                    return;
                }
                break;
            case 9:
                if (keyCode == KeyCodes.KEY_FIRE) {
                    noticeLines = null;

                    dispatchStage(10);
                    markFullDirty();
                    return;
                }
                break;
            case 10:
                switch (keyCode) {
                    case KeyCodes.KEY_FIRE:
                        // Each -5 shows the next two wrapped lines. Past the end, the next dialog
                        // text is wrapped.
                        lineOffset += 2;

                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;

                            if (dialogIndex >= lineCount) {
                                releaseImages();
                                clearCache();

                                if ((SaveManager.date[1] == 5) && (weekDays[activeSlot][0] == 1)) {
                                    releaseImages();

                                    playSound(2, true);

                                    dispatchStage(19);
                                    markFullDirty();
                                } else {
                                    handleSlotChoice(weekPlans[activeSlot][0]);
                                }
                            } else {
                                cachedLines = wrapText(dialogTexts[dialogIndex], viewWidth - 8, 2);

                                // dialogIndex is at least 1 after the increment, so reading
                                // speakerCodes at dialogIndex - 1 stays in range. speakerIndex
                                // moves on only while it equals lastSpeakerIndex and the value changes
                                // to a non-negative one.
                                if ((speakerIndex == lastSpeakerIndex) && (speakerCodes[(dialogIndex - 1)] != speakerCodes[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < speakerCodes[dialogIndex])) {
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
                if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    stopSound();
                    super.pausedFlag = true;
                    pauseBoxVisible = !pauseBoxVisible;
                    // pauseBoxVisible is toggled and pausedFlag set, so later keys stop at the
                    // pausedFlag check above.
                    repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                }
                break;
            case 14:
                switch (keyCode) {
                    case KeyCodes.KEY_FIRE:
                        lineOffset += 2;
                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;
                            if (dialogIndex >= lineCount) {
                                clearCache();

                                dispatchStage(15);
                            } else {
                                cachedLines = wrapText(dialogTexts[dialogIndex], viewWidth - 8, 2);
                                if ((speakerIndex == lastSpeakerIndex) && (speakerCodes[(dialogIndex - 1)] != speakerCodes[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < speakerCodes[dialogIndex])) {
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
                if (keyCode == KeyCodes.KEY_FIRE) {
                    if (weekPlans[activeSlot][0] == 0) {
                        int course = weekPlans[activeSlot][1];

                        amounts = null;

                        changes = null;

                        releaseImages();
                        System.gc();

                        // A course stat of 300 or more leads to screen 101, but only once, while
                        // its mastery talk has not been shown.
                        if ((stats[course] >= 300) && (!SaveManager.masteryTalkShown[course])) {
                            dispatchStage(101);
                            markFullDirty();
                        } else {
                            advanceStage();
                        }
                    } else if (weekPlans[activeSlot][0] == 1) {
                        int job = weekPlans[activeSlot][1] - 4;

                        releaseImages();
                        System.gc();

                        // The random event test runs only after six trainings in that job.
                        if (SaveManager.shiftsWorked[job] >= 6) {
                            if (tryRandomEvent(job)) {
                                dispatchStage(116);
                                markFullDirty();
                            } else {
                                advanceStage();
                            }
                        } else {
                            advanceStage();
                        }
                    } else if (weekPlans[activeSlot][0] == 2) {
                        releaseImages();

                        advanceStage();
                    }

                    markFullDirty();
                    return;
                }
                break;
            case 18: {
                int cardCount = 8;

                if (keyCode == KeyCodes.KEY_LEFT) {
                    playSound(1, false);
                    previousCursor = cardIndex;
                    cardIndex--;
                    if (cardIndex < 0) {
                        cardIndex += cardCount;
                    }
                } else if (keyCode == KeyCodes.KEY_RIGHT) {
                    playSound(1, false);
                    previousCursor = cardIndex;
                    cardIndex++;
                    if (cardIndex >= cardCount) {
                        cardIndex -= cardCount;
                    }
                } else if (keyCode == KeyCodes.KEY_UP) {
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
                } else if (keyCode == KeyCodes.KEY_DOWN) {
                    if (cardCount > 2) {
                        playSound(1, false);
                        previousCursor = cardIndex;
                        cardIndex += 4;
                        if (cardIndex >= cardCount) {
                            cardIndex -= cardCount;
                        }
                    }
                } else if (keyCode == KeyCodes.KEY_FIRE) {
                    categoryIndex = cardIndex;

                    switch (categoryIndex) {
                        case 0:
                        case 1:
                        case 2:
                            Midlet.activeScene.showHourglass();

                            loadNpcImage(categoryIndex);

                            loadStoreTalk();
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
                                if (SaveManager.favor[i] > 0) {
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
                } else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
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
                    if (keyCode == KeyCodes.KEY_NUM1) {
                        lineCount = 0;

                        // lineCount is cleared before the answer text is shown.
                        if (super.sceneState == 116) {
                            int job;
                            // job is the slot value minus 4, so it is 0 to 2 for type 1 slots.
                            if ((job = weekPlans[activeSlot][1] - 4) == 0) {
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
                        } else if (super.sceneState == 110) {
                            money += 400;
                            stats[10] -= 8;

                            showEventQ(eventIndex, 0);
                        }

                        startTalk();

                        markFullDirty();
                        return;
                    }
                    if (keyCode == KeyCodes.KEY_NUM3) {
                        lineCount = 0;

                        if (super.sceneState == 116) {
                            int job;
                            if ((job = weekPlans[activeSlot][1] - 4) == 0) {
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
                        } else if (super.sceneState == 110) {
                            stats[10] += 8;
                            stats[11] += 4;

                            showEventQ(eventIndex, 1);
                        }

                        startTalk();

                        markFullDirty();
                        return;
                    }
                    break;
                }

                switch (keyCode) {
                    case KeyCodes.KEY_FIRE:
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
                                if (super.sceneState != 61) {
                                    releaseImages();
                                }

                                clearCache();

                                // Screens 30, 35, 38 and 46 drop eventData and go to screen 15.
                                if ((super.sceneState != 30) && (super.sceneState != 35) && (super.sceneState != 38) && (super.sceneState != 46)) {
                                    if (super.sceneState == 28) {
                                        eventData = null;

                                        dispatchStage(29);
                                        markFullDirty();
                                        return;
                                    }
                                    if ((super.sceneState != 20) && (super.sceneState != 27) && (super.sceneState != 23)) {
                                        if (super.sceneState == 50) {
                                            dispatchStage(51);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 52) {
                                            dispatchStage(150);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 44) {
                                            dispatchStage(45);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 33) {
                                            dispatchStage(34);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 36) {
                                            dispatchStage(37);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 61) {
                                            dispatchStage(131);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 101) {
                                            releaseImages();

                                            dispatchStage(141);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 53) {
                                            dispatchStage(151);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 110) {
                                            boolean found = false;

                                            // The scan starts after the current event and skips
                                            // entries of -1 or below. When none remain, the list
                                            // is dropped and screen 141 follows.
                                            eventIndex++;

                                            // Look for the next pending event in the list.
                                            for (int index = eventIndex; index < unlockedEvents.length; index++) {
                                                if (unlockedEvents[index] > -1) {
                                                    found = true;

                                                    eventIndex = index;

                                                    break;
                                                }
                                            }
                                            if (found) {
                                                lineCount = 0;

                                                showEvent(unlockedEvents[eventIndex]);

                                                startTalk();

                                                markFullDirty();
                                                return;
                                            }
                                            unlockedEvents = null;

                                            releaseImages();

                                            dispatchStage(141);
                                            markFullDirty();
                                            return;
                                        }
                                        if (super.sceneState == 116) {
                                            advanceStage();
                                            return;
                                        }
                                        if (super.sceneState == 111) {
                                            releaseImages();

                                            dispatchStage(0);
                                            markFullDirty();
                                            return;
                                        }
                                        break;
                                    }
                                    // When the first weekDays entry is below the second,
                                    // another event is due: eventPending is set and the slot is
                                    // handled again. Otherwise the flow returns to screen 18.
                                    if (weekDays[activeSlot][0] < weekDays[activeSlot][1]) {
                                        releaseImages();

                                        eventPending = true;

                                        handleSlotChoice(weekPlans[activeSlot][0]);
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

                            cachedLines = wrapText(dialogTexts[dialogIndex], viewWidth - 8, 2);

                            if ((speakerIndex == lastSpeakerIndex) && (speakerCodes[(dialogIndex - 1)] != speakerCodes[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < speakerCodes[dialogIndex])) {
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
                if (keyCode == KeyCodes.KEY_NUM3) {
                    if (super.sceneState == 25) {
                        // This uses the same continue-or-finish test as screens 20, 23 and 27, but
                        // finishing leads to screen 141.
                        if (weekDays[activeSlot][0] < weekDays[activeSlot][1]) {
                            releaseImages();

                            eventPending = true;

                            handleSlotChoice(weekPlans[activeSlot][0]);
                        } else {
                            releaseImages();

                            dispatchStage(141);
                            markFullDirty();
                        }
                    } else {
                        dispatchStage(142);
                    }
                } else if (keyCode == KeyCodes.KEY_NUM1) {
                    if (super.sceneState == 26) {
                        // Key 49 takes 40 without a check. The gifts reachable through GIFT_ITEMS
                        // all cost 40, and screen 142 has already checked that price.
                        money -= 40;

                        addGiftFavor(cursor);

                        dispatchStage(27);
                    } else {
                        dispatchStage(142);
                    }
                }

                markFullDirty();
                return;
            case 32:
                moveMenuSelection(keyCode);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    // menu is closed before its selection is read. Selections 0 to 2 set
                    // branchIndex and pick screens 33, 36 and 44; any other selection changes
                    // nothing but still clears menu.
                    menu.close();

                    if (menu.getSelection() == 0) {
                        branchIndex = 0;
                        dispatchStage(33);
                    } else if (menu.getSelection() == 1) {
                        branchIndex = 1;
                        dispatchStage(36);
                    } else if (menu.getSelection() == 2) {
                        branchIndex = 2;
                        dispatchStage(44);
                    }

                    menu = null;
                }

                markFullDirty();
                return;
            case 34:
            case 37:
            case 45:
                // Keys are ignored until barsFull is set. Then the number images and bar values
                // are freed before the next screen.
                if (barsFull) {
                    numberImages = null;
                    barValues = null;
                    System.gc();

                    if (super.sceneState == 34) {
                        dispatchStage(35);
                    } else if (super.sceneState == 37) {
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
                    case KeyCodes.KEY_SOFT_RIGHT:
                        dispatchStage(18);
                        markFullDirty();
                        break;
                    case KeyCodes.KEY_FIRE:
                        lineOffset += 2;

                        if (lineOffset >= cachedLines.length) {
                            if (super.sceneState == 54) {
                                // Category 0 moves to the buy, sell or leave menu 62; other
                                // categories go to list 55.
                                if (categoryIndex != 0) {
                                    dispatchStage(55);
                                } else {
                                    dispatchStage(62);
                                }
                            } else if (super.sceneState == 56) {
                                dispatchStage(57);
                            } else if (super.sceneState == 65) {
                                dispatchStage(55);
                            } else if (super.sceneState == 63) {
                                dispatchStage(66);
                            } else if (super.sceneState == 68) {
                                // Sell the selected item for half its price and remove its effects.
                                money += ITEM_PRICES[selectedItem] / 2;

                                // This undoes the purchase effects pair by pair. Even entries are
                                // stat indexes and odd entries are the amounts that were added.
                                for (int i = 0; i < ITEM_EFFECTS[selectedItem].length / 2; i++) {
                                    stats[ITEM_EFFECTS[selectedItem][i << 1]] -= ITEM_EFFECTS[selectedItem][(i << 1) + 1];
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

                                    showMessage(filterText(ITEM_NAMES[selectedItem], '\u752b') + " " + ITEM_PRICES[selectedItem] / 2 + "无法继续学习.", 1500);
                                } else {
                                    dispatchStage(66);
                                    markFullDirty();

                                    showMessage(filterText(ITEM_NAMES[selectedItem], '\u752b') + " " + ITEM_PRICES[selectedItem] / 2 + "卖出.", 1500);
                                }
                            } else if (super.sceneState == 59) {
                                dispatchStage(55);
                            } else {
                                // In category 0, the info line for the cursor is shown before
                                // returning to list 55.
                                if (categoryIndex == 0) {
                                    showMessage(resourceReader.readFileLine("item_info.txt", cursor), 1500);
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
                if (super.sceneState == 66) {
                    listSize = candidateCount;
                } else {
                    listSize = SHOP_ITEMS[categoryIndex].length;
                }

                moveSelection(keyCode, listSize);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    if (super.sceneState == 66) {
                        // The equipped item cannot be sold.
                        if (SaveManager.equippedItem == candidates[cursor]) {
                            showMessage("无法卖穿着的衣服.", 1500);
                        } else {
                            selectedItem = candidates[cursor];
                            dispatchStage(67);
                        }
                    } else {
                        boolean alreadyOwned = false;

                        selectedItem = SHOP_ITEMS[categoryIndex][cursor];

                        // boughtItems is indexed by item id and set on purchase, so a flagged item
                        // cannot be bought again.
                        if (boughtItems[selectedItem]) {
                            alreadyOwned = true;
                        }

                        if (alreadyOwned) {
                            showMessage("不能重复购买道具.", 1500);
                        } else {
                            dispatchStage(56);
                        }
                    }
                } else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    dispatchStage(18);
                }

                markFullDirty();
                return;
            }
            case 57:
                moveMenuSelection(keyCode);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    if (menu.getSelection() == 1) {
                        dispatchStage(18);

                        menu = null;
                    } else {
                        // The item is read again from the group and cursor. It must still equal
                        // the selectedItem set on screen 55, because price and effects use item
                        // while counts and boughtItems use selectedItem.
                        byte item = SHOP_ITEMS[categoryIndex][cursor];

                        // When money is short, menu is kept and the purchase dialog stays
                        // open; it is cleared only after a purchase.
                        if (money >= ITEM_PRICES[item]) {
                            playSound(3, true);

                            // Only the first group applies stat effects at purchase. A row
                            // starting with -1 is skipped as having no effects.
                            if ((categoryIndex == 0) && (ITEM_EFFECTS[item][0] != -1)) {
                                for (int i = 0; i < ITEM_EFFECTS[item].length; i += 2) {
                                    stats[ITEM_EFFECTS[item][i]] += ITEM_EFFECTS[item][i + 1];
                                }
                            }

                            money -= ITEM_PRICES[item];

                            // Third-group items are neither counted as owned nor flagged, so they
                            // can be bought again; they lead to screen 61.
                            if (categoryIndex != 2) {
                                SaveManager.ownedItemCount++;

                                SaveManager.itemCounts[selectedItem]++;

                                boughtItems[selectedItem] = true;

                                dispatchStage(58);
                            } else {
                                dispatchStage(61);
                            }

                            menu = null;
                        } else {
                            showMessage("资金不足，无法购买道具.", 1500);
                        }
                    }
                }

                markFullDirty();
                return;
            case 62:
                moveMenuSelection(keyCode);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    // Selection 2 leaves the menu. Selection 1 opens the sell list only when more
                    // than one item is owned, and 0 opens the buy list.
                    if (menu.getSelection() == 2) {
                        dispatchStage(18);

                        menu = null;
                    } else if (menu.getSelection() == 1) {
                        if (SaveManager.ownedItemCount <= 1) {
                            showMessage("没有可卖的道具.", 1500);
                        } else {
                            dispatchStage(63);

                            menu = null;
                        }
                    } else {
                        dispatchStage(65);

                        menu = null;
                    }
                }

                markFullDirty();
                return;
            case 64:
                dispatchStage(62);
                markFullDirty();
                return;
            case 67:
                moveMenuSelection(keyCode);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    menu.close();

                    // The selection is copied before menu is cleared. Selection 1 cancels,
                    // and any other selection sells on screen 68.
                    int selection = menu.getSelection();

                    menu = null;

                    if (selection == 1) {
                        dispatchStage(18);
                    } else {
                        dispatchStage(68);
                    }
                }

                markFullDirty();
                return;
            case 69:
                if (keyCode == KeyCodes.KEY_LEFT) {
                    previousCursor = cursor;
                    cursor--;
                    if (cursor < 0) {
                        cursor += iconImages.length;
                    }
                } else if (keyCode == KeyCodes.KEY_RIGHT) {
                    previousCursor = cursor;
                    cursor++;
                    if (cursor >= iconImages.length) {
                        cursor = 0;
                    }
                } else if (keyCode == KeyCodes.KEY_UP) {
                    // The icons sit two per row. Vertical moves apply only when there are more
                    // than two icons.
                    if (iconImages.length > 2) {
                        previousCursor = cursor;
                        cursor -= 2;
                        if (cursor < 0) {
                            cursor += iconImages.length;
                        }
                    }
                } else if (keyCode == KeyCodes.KEY_DOWN) {
                    if (iconImages.length > 2) {
                        previousCursor = cursor;
                        cursor += 2;
                        if (cursor >= iconImages.length) {
                            cursor -= iconImages.length;
                        }
                    }
                } else if (keyCode == KeyCodes.KEY_FIRE) {
                    dispatchStage(70);
                } else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    dispatchStage(18);
                }

                markFullDirty();
                return;
            case 70:
                moveMenuSelection(keyCode);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    menu.close();

                    if (menu.getSelection() == 0) {
                        // cursor indexes both friendship and stats. Friendship of 31 or more
                        // doubles the gain from 10 to 20.
                        if (31 <= SaveManager.favor[cursor]) {
                            stats[cursor] += 20;
                            dispatchStage(72);
                        } else {
                            stats[cursor] += 10;
                            dispatchStage(71);
                        }
                    } else {
                        dispatchStage(69);
                    }

                    menu = null;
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
                    case KeyCodes.KEY_FIRE:
                        lineOffset += 2;
                        if (lineOffset >= cachedLines.length) {
                            dialogIndex++;
                            if (dialogIndex >= lineCount) {
                                releaseImages();
                                clearCache();

                                endTurn();
                                return;
                            }

                            cachedLines = wrapText(dialogTexts[dialogIndex], viewWidth - 8, 2);

                            if ((speakerIndex == lastSpeakerIndex) && (speakerCodes[(dialogIndex - 1)] != speakerCodes[dialogIndex]) && (dialogTexts[dialogIndex] != null) && (-1 < speakerCodes[dialogIndex])) {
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
                if (keyCode == KeyCodes.KEY_LEFT) {
                    previousCursor = cursor;
                    cursor--;
                    if (cursor < 0) {
                        cursor += 4;
                    }
                } else if (keyCode == KeyCodes.KEY_RIGHT) {
                    previousCursor = cursor;
                    cursor++;
                    if (cursor >= 4) {
                        cursor = 0;
                    }
                } else if (keyCode == KeyCodes.KEY_UP) {
                    previousCursor = cursor;
                    cursor -= 2;
                    if (cursor < 0) {
                        cursor += 4;
                    }
                } else if (keyCode == KeyCodes.KEY_DOWN) {
                    previousCursor = cursor;
                    cursor += 2;
                    if (cursor >= 4) {
                        cursor -= 4;
                    }
                } else if (keyCode == KeyCodes.KEY_FIRE) {
                    // Only friends with friendship above zero can be visited, and each visit adds
                    // 3.
                    if (SaveManager.favor[cursor] > 0) {
                        SaveManager.visitCounts[cursor]++;
                        SaveManager.favor[cursor] += 3;
                        dispatchStage(76);
                    } else {
                        showMessage(PERSON_NAMES[cursor] + "不能对她访问.\n听课，增加好感.", 1500);
                    }
                } else if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    dispatchStage(18);
                }

                markFullDirty();
                return;
            case 79:
                // -7 toggles the pause overlay and then falls into the switch below, where only -5
                // acts.
                if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                    stopSound();
                    super.pausedFlag = true;
                    pauseBoxVisible = !pauseBoxVisible;
                    repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                }
                switch (keyCode) {
                    case KeyCodes.KEY_FIRE:
                        if (awaitingInput) {
                            awaitingInput = false;
                            // markerX is compared by its absolute value. A hit pays 3, and the
                            // tenth hit counted in digitCount pays 18 and sets reactionState 3, so
                            // ten hits pay 9 × 3 + 18 = 45. A miss pays nothing and sets
                            // reactionState 2.
                            if (markerX < 0) {
                                markerX = -markerX;
                            }
                            if (48 == markerX) {
                                digitCount++;
                                if (digitCount == 10) {
                                    reactionState = 3;
                                    markFullDirty();
                                    playSound(0, true);
                                    money += 18;
                                    return;
                                }
                                reactionState = 1;
                                markFullDirty();
                                playSound(6, true);
                                money += 3;
                                return;
                            }
                            reactionState = 2;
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
                    // The expected key is arrowKeys[typedCount], so arrowCount must not exceed
                    // its 8 entries. A correct key advances typedCount only while typingLevel is 4
                    // or less. Reaching arrowCount ends input, with sound 6 up to level 3 and
                    // sound 0 above it.
                    if (arrowKeys[typedCount] == keyCode) {
                        reactionState = 1;
                        if (arrowCount > typedCount && typingLevel <= 4) {
                            typedCount++;
                            markFullDirty();
                            if (arrowCount == typedCount) {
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
                    if (keyCode == KeyCodes.KEY_SOFT_RIGHT) {
                        stopSound();
                        super.pausedFlag = true;
                        pauseBoxVisible = !pauseBoxVisible;
                        repaint((Midlet.screenWidth - 115) / 2, (Midlet.screenHeight - 40) / 2, 115, 40);
                        return;
                    }
                    // Keys -10 and -11 end input without setting a result, and -6 is ignored. Any
                    // other wrong key counts as a miss.
                    if (keyCode != -11 && keyCode != -10) {
                        if (keyCode != KeyCodes.KEY_SOFT_LEFT) {
                            awaitingInput = false;
                            playSound(5, true);
                            reactionState = 2;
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
                if (keyCode == KeyCodes.KEY_NUM1) {
                    if (ownedItems[cursor] == SaveManager.equippedItem) {
                        currentText = "已经配用. 请选择其他道具.";
                    } else {
                        // Remove the effects of the item worn so far.
                        if (SaveManager.equippedItem != 9) {
                            for (int i = 0; i < ITEM_EFFECTS[SaveManager.equippedItem].length / 2; i++) {
                                SaveManager.savedStats[ITEM_EFFECTS[SaveManager.equippedItem][i << 1]] -= ITEM_EFFECTS[SaveManager.equippedItem][(i << 1) + 1];
                            }
                        }

                        if (ITEM_EFFECTS[ownedItems[cursor]][0] != -1) {
                            currentText = resourceReader.readFileLine("item_info.txt", ownedItems[cursor] - 4);

                            for (int i = 0; i < ITEM_EFFECTS[ownedItems[cursor]].length / 2; i++) {
                                SaveManager.savedStats[ITEM_EFFECTS[ownedItems[cursor]][i << 1]] += ITEM_EFFECTS[ownedItems[cursor]][(i << 1) + 1];
                            }
                        } else {
                            currentText = ITEM_NAMES[ownedItems[cursor]] + "使用.";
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
                if (keyCode == KeyCodes.KEY_NUM3) {
                    dispatchStage(4);

                    markFullDirty();
                    return;
                }
                break;
            case 117:
            case 118:
                switch (keyCode) {
                    case KeyCodes.KEY_SOFT_RIGHT:
                        dispatchStage(7);
                        break;
                    case KeyCodes.KEY_FIRE:
                        if (super.sceneState == 117) {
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
                        SaveManager.loadRecord(cursor + 1);
                        SaveManager.writeSave(0);
                        showMessage("正常下载数据", 1500);
                        break;
                    case KeyCodes.KEY_DOWN:
                        cursor++;
                        if (cursor > 2) {
                            cursor = 0;
                        }
                        markFullDirty();
                        break;
                    case KeyCodes.KEY_UP:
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
                if (keyCode == KeyCodes.KEY_NUM3) {
                    dispatchStage(117);
                    markFullDirty();
                    return;
                }
                if (keyCode == KeyCodes.KEY_NUM1) {
                    SaveManager.writeSave(overwriteSlot + 1);
                    showMessage("存储数据", 1500);
                    dispatchStage(117);
                    markFullDirty();
                    return;
                }
                break;
            case 131:
                if (keyCode == KeyCodes.KEY_FIRE) {
                    // Cursor 0 to 3 applies items 5 to 8, the third shop group. ITEM_EFFECTS
                    // rows alternate stat index and amount. For stat 7, except on cursor 3, a
                    // decrease larger than the current value sets it to 0 instead.
                    for (int i = 0; i < ITEM_EFFECTS[5 + cursor].length / 2; i++) {
                        if (cursor != 3 && ITEM_EFFECTS[5 + cursor][i << 1] == 7) {
                            if (-ITEM_EFFECTS[5 + cursor][(i << 1) + 1] > stats[7]) {
                                stats[7] -= stats[7];
                            } else {
                                stats[7] += ITEM_EFFECTS[5 + cursor][(i << 1) + 1];
                            }
                        } else if (999 <= stats[ITEM_EFFECTS[5 + cursor][i << 1]]) {
                            stats[ITEM_EFFECTS[5 + cursor][i << 1]] = 999;
                        } else {
                            stats[ITEM_EFFECTS[5 + cursor][i << 1]] += ITEM_EFFECTS[5 + cursor][(i << 1) + 1];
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
                if (keyCode == KeyCodes.KEY_FIRE) {
                    endTurn();
                    return;
                }
                break;
            case 141:
                if (keyCode == KeyCodes.KEY_FIRE) {
                    dispatchStage(18);
                    markFullDirty();
                    return;
                }
                break;
            case 142:
                moveSelection(keyCode, 4);

                if (keyCode == KeyCodes.KEY_FIRE) {
                    // GIFT_ITEMS maps cursor 0 to 3 onto items 1, 0, 3 and 2. Without enough
                    // money, the visit continues exactly as when declining on screen 25.
                    if ((money - ITEM_PRICES[GIFT_ITEMS[cursor]]) < 0) {
                        showMessage("资金不足，无法购买礼物.", 1500);

                        if (weekDays[activeSlot][0] < weekDays[activeSlot][1]) {
                            releaseImages();

                            eventPending = true;

                            handleSlotChoice(weekPlans[activeSlot][0]);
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
                // Without goodEnding, any key moves to screen 151. With it, keys are ignored
                // until confirmPending is set, which moves on to screen 53 once and clears the
                // flag.
                if (goodEnding) {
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
                if (keyCode == KeyCodes.KEY_FIRE) {
                    releaseImages();

                    Midlet.switchScene(Midlet.mainMenuScreen, MainMenuScreen.STATE_INTRO);
                    return;
                }
                break;
            default:
                break;
        }
    }
    public static int previousSelection;

    public static final byte[][] STAT_CLAMP_GROUPS =
            new byte[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11}};

    /**
     * Key -1 moves up and -2 moves down, both wrapping. Any other key returns without a repaint.
     */
    public void moveMenuCursor(int key) {
        switch (key) {
            case KeyCodes.KEY_UP:
                choice--;
                if (choice < 0) choice = SAVE_LOAD_NAMES.length - 1;
                break;
            case KeyCodes.KEY_DOWN:
                choice++;
                if (choice > SAVE_LOAD_NAMES.length - 1) choice = 0;
                break;
            default:
                return;

        }
        markFullDirty();
    }

    /**
     * Lists of 0 or 1 entries leave cursor and previousSelection untouched. No repaint is requested here.
     */
    private void moveSelection(int key, int selLen) {
        if (selLen <= 1) return;
        switch (key) {
            case KeyCodes.KEY_DOWN:
                // previousSelection keeps the position held before the move.
                previousSelection = cursor;
                cursor++;
                if (cursor >= selLen) cursor = 0;
                break;
            case KeyCodes.KEY_UP:
                previousSelection = cursor;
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
        speakerCodes = null;
        icons = null;
        cachedLines = null;
        System.gc();
    }

    /**
     * When nothing unlocks, unlockedEvents is dropped and images are released before stage 141. On an
     * unlock, checkUnlock has already filled unlockedEvents for stage 110.
     */
    public void advanceStage() {
        if (!checkUnlock()) {
            unlockedEvents = null;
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

    public void moveMenuSelection(int keyCode) {
        if (keyCode == KeyCodes.KEY_UP) menu.selectPrevious();
        else if (keyCode == KeyCodes.KEY_DOWN) menu.selectNext();

        markFullDirty();
    }

    public void addGiftFavor(int gift) {
        if (gift == birthdayIndex)
            SaveManager.favor[birthdayIndex] += 15;
        else
            SaveManager.favor[birthdayIndex] += 10;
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

        drawSlotRow(g, backImages, backgroundIndex);

        Painter.drawBorderBox(g, _x, _y,
                120,
                94);

        for (int i = 0;
             i < SHOP_ITEMS[categoryIndex].length; i++) {
            /* Prodotti */
            Painter.drawColoredText(g, ITEM_NAMES[SHOP_ITEMS[categoryIndex][i]],
                    _x + 6,
                    _y + 9 + i * 16,
                    Dimens.colorWhite);

            /* Prezzi */
            int k = Math.abs(ITEM_PRICES[SHOP_ITEMS[categoryIndex][i]]);
            int j = _x + 100;

            Painter.drawColoredText(g, "G", j + 8,
                    _y + 9 + i * 16,
                    Dimens.colorWhite);

            // Prints the price right-to-left, 6 px per digit, from _x+100, with "G" at _x+108. A
            // price of 250 puts '0' at +100, '5' at +94 and '2' at +88. The n == 0 test makes a
            // price of 0 still print "0".
            for (int n = 0; n == 0 || k != 0; n++, k /= 10) {
                Painter.drawColoredText(g, "" + k % 10, j,
                        _y + 9 + i * 16,
                        Dimens.colorWhite);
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

        Painter.drawColoredText(g, ITEM_NAMES[SHOP_ITEMS[categoryIndex][cursor]],
                _x + 6,
                _y + 9 + cursor * 16,
                0);

        /* bottom*/
        Painter.drawFancyBorder(g,
                originX, originY + viewHeight - 45,
                viewWidth, 37);

        Painter.drawColoredText(g, "想买的物品",
                originX + 6, originY + viewHeight - 40,
                Dimens.colorWhite);
        Painter.drawColoredText(g, "请选择",
                originX + 6, originY + viewHeight - 26,
                Dimens.colorWhite);

        g.setColor(0x000000);
        Painter.drawRectOutline(g, originX + viewWidth - 54,
                originY + viewHeight - 26, 51, 15);

        g.setColor(206, 93, 99);
        Painter.drawRectOutline(g, originX + viewWidth - 53,
                originY + viewHeight - 25, 50, 14);

        g.setColor(33, 0, 0);
        Painter.fillRect(g,
                originX + viewWidth - 53,
                originY + viewHeight - 25, 49, 13);
        /* money */
        String buf = "" + money;
        // Right-aligns the amount at 6 px per character. For example, money 1500 (4 chars) starts
        // 36 px left of the box's right edge.
        Painter.drawColoredText(g, buf + "G",
                originX + viewWidth
                        - 12 - 6 * buf.length(),
                originY + viewHeight - 24,
                0xffdb00);
    }

    public void drawDateInfo(Graphics g,
                           int month, int day, int amount) {

        paintNumber(g, monthImages,
                month, originX + 10, originY + 7);

        paintNumber(g, dayImages,
                day, originX + 24, originY + 17);

        paintNumber(g, numberImages,
                amount, originX + 59, originY + 5);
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
     * Up to 7 lessons give tier 0, 8 to 14 give tier 1, and more give tier 2.
     */
    public static int getTier(int item, int lessonCount) {
        int tier = 0;

        if (lessonCount <= 7)
            tier = 0;
        else if (7 < lessonCount && lessonCount <= 14)
            tier = 1;
        else tier = 2;

        return tier;
    }

    /**
     * Returns 1 from the sixth recorded action onward.
     */
    public static int getJobRank(int item) {
        int result = 0;

        if (SaveManager.shiftsWorked[item] > 5)
            result = 1;

        return result;
    }

    public void showTalkEvent(int job, int eventKind, int reply) {
        String buf = loadTalkText("talk_work_event.txt");
        // Blocks are keyed by "#" followed by the three values run together. job 1, eventKind 0, reply 2
        // gives "#102", so each value must be a single digit. The body runs from the line after
        // the key up to the next "---", and every requested key must exist in the file.
        int tStart = buf.indexOf("#" + job + "" + eventKind + "" + reply);
        int tEnd = buf.indexOf("---", tStart);
        int cStart = buf.indexOf("\n", tStart) + 1;

        String cmsg = buf.substring(cStart, tEnd);

        /* append a follow-up text picked by the current stat level */
        if (job == 0 && eventKind == 1) {
            // Follow-up block "#011" or "#012" (or "#101"/"#102" below) depends on whether the
            // stat has reached its threshold.
            int followUp = 2;
            if (stats[2] >= 300)
                followUp = 1;
            tStart = buf.indexOf("#" + job + "" + eventKind + "" + followUp);
            cStart = buf.indexOf("\n", tStart) + 1;
            tEnd = buf.indexOf("---", tStart);
            cmsg += buf.substring(cStart, tEnd);
        } else if (job == 1 && eventKind == 0) {
            int followUp = 2;
            if (stats[0] >= 400)
                followUp = 1;
            tStart = buf.indexOf("#" + job + "" + eventKind + "" + followUp);
            cStart = buf.indexOf("\n", tStart) + 1;
            tEnd = buf.indexOf("---", tStart);
            cmsg += buf.substring(cStart, tEnd);
        }

        parseTalkScript(cmsg);

        // Portraits are loaded only after the script has been parsed.
        finishTalk();

        System.gc();
    }

    /**
     * At most one unlock per call, in priority stat 0, then stat 2, then stat 1, each at 400. The
     * flag is set at once, so the same unlock never fires twice.
     */
    public boolean checkUnlock() {
        boolean event = false;

        eventIndex = 0;
        unlockedEvents = new byte[3];

        for (int i = 0; i < unlockedEvents.length; i++)
            unlockedEvents[i] = -1;

        // unlockedEvents stays -1 everywhere except the slot that unlocked, whose value equals its own
        // index.
        if (stats[0] >= 400
                && !SaveManager.statEventShown[0]) {
            unlockedEvents[0] = 0;
            event = true;
            eventIndex = unlockedEvents[0];
            SaveManager.statEventShown[unlockedEvents[0]] = true;
        } else if (stats[2] >= 400
                && !SaveManager.statEventShown[1]) {
            unlockedEvents[1] = 1;
            event = true;
            eventIndex = unlockedEvents[1];
            SaveManager.statEventShown[unlockedEvents[1]] = true;
        } else if (stats[1] >= 400
                && !SaveManager.statEventShown[2]) {
            unlockedEvents[2] = 2;
            event = true;
            eventIndex = unlockedEvents[2];
            SaveManager.statEventShown[unlockedEvents[2]] = true;
        }

        if (!event)
            unlockedEvents = null;

        return event;
    }

    /**
     * lineCount is reset before any talk text is loaded.
     */
    public boolean tryRandomEvent(int job) {
        boolean event = false;
        lineCount = 0;

        switch (job) {
            case 0:
                if (SaveManager.shiftsWorked[job] == 7) {
                    showTalkEvent(job, 0, 0);
                    event = true;

                } else if (SaveManager.shiftsWorked[job] >= 8) {
                    // Below 20 out of randomInt(100); checked on every action from the eighth
                    // onward.
                    if (Midlet.randomInt(100) < 20) {
                        showTalkEvent(job, 1, 0);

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
                if (SaveManager.shiftsWorked[job] == 7
                        || SaveManager.shiftsWorked[job] == 12
                        || SaveManager.shiftsWorked[job] == 17) {
                    showTalkEvent(job, 0, 0);

                    if (stats[0] >= 400)
                        stats[2] += 30;
                    else
                        stats[2] += 10;
                    event = true;

                } else if (SaveManager.shiftsWorked[job] >= 8) {
                    if (Midlet.randomInt(100) < 20) {
                        showTalkEvent(job, 1, 0);
                        event = true;
                    }
                }
                break;

            case 2:
                // For job 2 the random roll already applies from count 6, before the first fixed
                // event at 10.
                if (SaveManager.shiftsWorked[job] == 10
                        || SaveManager.shiftsWorked[job] == 16
                        || SaveManager.shiftsWorked[job] == 22
                        || SaveManager.shiftsWorked[job] == 28) {
                    showTalkEvent(job, 0, 0);

                    stats[4] += 20;
                    money = money + 120;

                    event = true;
                } else if (SaveManager.shiftsWorked[job] >= 6) {
                    if (Midlet.randomInt(100) < 20) {
                        showTalkEvent(job, 1, 0);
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
            for (int j = 0; j < STAT_CLAMP_GROUPS[i].length - 1; j++) {
                if (stats[STAT_CLAMP_GROUPS[i][j]] > (i == 0 ? 999
                        : 100)) stats[STAT_CLAMP_GROUPS[i][j]] = (short) (i == 0 ? 999
                        : 100);

                else if (stats[STAT_CLAMP_GROUPS[i][j]] < 0)
                    stats[STAT_CLAMP_GROUPS[i][j]] = 0;
            }
    }

    /**
     * The four (month, day) pairs match the dated events in checkScheduledEvent. Pair index 0 to 3
     * becomes birthdayIndex and matches SaveManager.favor 0 to 3 there.
     */
    public void startDateEvent(int month, int day) {
        int[] dates =
                {8, 15,
                        2, 2,
                        10, 16,
                        5, 26};

        for (int i = 0; i < dates.length / 2; i++)
            if (month == dates[0 + (i << 1)]
                    && day == dates[1 + (i << 1)]) {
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
            boughtItems = null;

            // Column 0 is the action kind and column 1 its item or action value.
            switch (weekPlans[activeSlot][0]) {
                case 0:
                    // Money is compared here but not deducted. When it falls short, the slot is
                    // rewritten as kind 2, value 7, and takes the stay-home penalty.
                    if (money >=
                            TUITION_FEES[(weekPlans[activeSlot]
                                    [1] * 3 + levelIndex)]) {
                        SaveManager.lessonsTaken[weekPlans[activeSlot]
                                [1]]++;
                        dispatchStage(9);
                    } else {
                        weekPlans[activeSlot][0] = 2;
                        weekPlans[activeSlot][1] = 7;
                        restVariant = 0;
                        fatigueChange = 0;

                        // stats[7] drops by up to the penalty but never below 0; fatigueChange records
                        // the signed amount. With 12 and a penalty of -15, fatigueChange is -12 and
                        // stats[7] is 0.
                        if (stats[7] >= -PENALTY_TABLE[weekPlans[activeSlot]
                                [1] - 7]) {
                            stats[7] += PENALTY_TABLE[weekPlans[activeSlot]
                                    [1] - 7];
                            fatigueChange +=
                                    PENALTY_TABLE[weekPlans[activeSlot][1] - 7];
                        } else if (stats[7] <
                                -PENALTY_TABLE[weekPlans[activeSlot]
                                        [1] - 7] &&
                                stats[7] > 0) {
                            fatigueChange += -stats[7];
                            stats[7] -= stats[7];
                        } else {
                            fatigueChange += 0;
                            stats[7] = 0;
                        }

                        dispatchStage(13);

                        showMessage("未缴学费，待在家里.", 2000);
                    }
                    markFullDirty();
                    return;

                case 1:
                    // Values 4 to 6 map to action counts 0 to 2, the slots used by tryRandomEvent.
                    SaveManager.shiftsWorked[weekPlans[activeSlot]
                            [1] - 4]++;
                    dispatchStage(9);
                    markFullDirty();
                    return;

                case 2:
                    eventPending = false;
                    fatigueChange = 0;
                    // Same capped penalty as above.
                    if (stats[7] >= -PENALTY_TABLE[weekPlans[activeSlot]
                            [1] - 7]) {
                        stats[7] += PENALTY_TABLE[weekPlans[activeSlot]
                                [1] - 7];
                        fatigueChange +=
                                PENALTY_TABLE[weekPlans[activeSlot][1] - 7];
                    } else if (stats[7] <
                            -PENALTY_TABLE[weekPlans[activeSlot]
                                    [1] - 7] &&
                            stats[7] > 0) {
                        fatigueChange += -stats[7];
                        stats[7] -= stats[7];
                    } else {
                        fatigueChange += 0;
                        stats[7] = 0;
                    }
                    dispatchStage(13);

                    markFullDirty();
                default:
                    break;
            }

        } else {
            /* new turn */
            boughtItems = null;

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
                // The month advances only when the last slot's weekDays value is 28; the day always
                // resets to 1.
                if (weekDays[3][2] == 28)
                    SaveManager.date[1]++;

                SaveManager.date[2] = 1;
            }

            // condition is copied from the saved one only on month 12, day 1.
            if (SaveManager.date[1] == 12
                    && SaveManager.date[2] == 1) {
                condition = SaveManager.condition;
            }

            actionFrame = 0;

            setCondition(stats[7], stats[6]);

            // A stat 9 of 80 or more takes precedence over the condition 3 roll.
            if (stats[9] >= 80) {
                lineCount = 0;

                Midlet.activeScene.showAnimFrame(0);

                showEtcEvent(0);

                Midlet.activeScene.showAnimFrame(1);

                dispatchStage(111);
            } else {
                if (condition == 3 && Midlet.randomInt(100) < 50) {
                    SaveManager.condition = 4;

                    lineCount = 0;

                    Midlet.activeScene.showAnimFrame(0);
                    showEtcEvent(1);
                    Midlet.activeScene.showAnimFrame(1);

                    dispatchStage(111);
                } else dispatchStage(0);


            }

            // Saves to slot 0 after the next stage has been chosen.
            SaveManager.writeSave(0);

            markFullDirty();
        }
    }

    public int getLocationTarget(int month, int day) {
        int result = -1;

        // Returns the upper end of the range the day falls in, or -1. The year-specific rules
        // are checked before the plain month 9 range, so order matters.
        if (month == 5 && 22 <= day && day <= 27)
            result = 27;
        else if (month == 8
                && day == 15)
            result = 15;
        else if (month == 10 && 8 <= day && day <= 13)
            result = 13;
        else if (month == 2 && 1 <= day && day <= 2)
            result = 2;
        else if (month == 6 && 8 <= day && day <= 12)
            result = 12;
        else if (((SaveManager.date[0] == 2005 && month == 9) ||
                (SaveManager.date[0] == 2006 && month == 2) ||
                (SaveManager.date[0] == 2006 && month == 9)) &&
                22 <= day && day <= 26)
            result = 26;
        else if (month == 9 && 15 <= day && day <= 17)
            result = 17;
        else if (SaveManager.date[0] == 2007
                && month == 2 && 22 <= day && day <= 26)
            result = 26;

        return result;
    }

    /**
     * Only one event fires per call; the first matching branch wins. The four dated events also
     * need their SaveManager.favor entry above 0.
     */
    public boolean checkScheduledEvent() {
        boolean result = false;

        if (!eventPending) {
            if ((SaveManager.date[1] == 5
                    && weekDays[activeSlot][0] == 26
                    && SaveManager.favor[3] > 0)
                    || (SaveManager.date[1] == 8
                    && weekDays[activeSlot][0] == 15
                    && SaveManager.favor[0] > 0)
                    || (SaveManager.date[1] == 10
                    && weekDays[activeSlot][0] == 16
                    && SaveManager.favor[2] > 0)
                    || (SaveManager.date[1] == 2
                    && weekDays[activeSlot][0] == 2
                    && SaveManager.favor[1] > 0)) {
                result = true;

                startDateEvent(SaveManager.date[1], weekDays[activeSlot][0]);
            } else if (SaveManager.date[1] == 6
                    && weekDays[activeSlot][0] == 12) {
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
                    weekDays[activeSlot][0] == 26) {
                playSound(11, true);

                // Rewritten to 28 so this event does not fire again for the slot.
                weekDays[activeSlot][0] = 28;
                releaseImages();
                releaseExtraImages();

                result = true;

                dispatchStage(28);

                markFullDirty();
            } else if (SaveManager.date[1] == 9
                    && weekDays[activeSlot][0] == 17) {
                result = true;

                releaseImages();

                playSound(12, true);

                dispatchStage(32);

                markFullDirty();

                showMessage(("参加节日.. 请选择要参加的大会."), 3000);
            } else if (SaveManager.date[0] == 2007
                    && SaveManager.date[1] == 2
                    && weekDays[activeSlot][0] == 26) {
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
