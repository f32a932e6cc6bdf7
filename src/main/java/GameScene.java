import com.alcatelonetouchx.CanvasPlus;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameScene extends GameScreen
{
	public Image sceneImage;
	public static long lastTickTime;
	public static int tickCount;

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

	public static boolean introShown = false;
	public static final int STEP_COUNT = 5;
	public static int stepIndex = 0;
	// order in which stats are summed for the final score
	public static final int[] ORDER_TABLE = {0, 1, 3, 2, 5, 4, 6};
	public static final String[] ITEM_NAMES = {"\u53f2\u8bb0", "\u9b54\u7b14", "\u82b1\u73af", "\u5b9e\u9a8c\u9053\u5177",
			"\u6c34\u6676\u7403", "\u86cb\u7cd5", "\u6d77\u7684\u56de\u5fc6", "\u70e7\u70e4",
			"\u5e7b\u60f3\u822c\u7684\u6b8b\u7559", "\u65e5\u5e38\u670d", "\u6d3b\u52a8\u670d", "\u5bb4\u4f1a\u670d",
			"\u4ed6\u56fd\u88d9\u5b50", "\u9b54\u5973\u7684\u670d\u88c5"};
	public static final short[] ITEM_PRICES = {40, 40, 40, 40, 300, 30, 80, 60, 300, 0, 90, 250, 330, 500};
	/**
	 * Flat pairs of stat index and amount, with indices in STAT_NAMES order (0 to 9). Entry 9
	 * holds only -1 instead of pairs.
	 */
	public static final short[][] ITEM_EFFECTS = {{4, 10}, {5, 10}, {7, -50}, {2, 10}, {3, 50}, {9, 1, 7, -40, 6, 10},
			{9, 2, 7, -80, 6, 20}, {9, 3, 6, 30}, {9, 1, 7, -999, 1, 50}, {-1}, {2, 25}, {4, 40, 3, 40}, {1, 60},
			{3, 45, 1, 45, 0, 45}};
	public static final int[] PRIZE_MONEY = {1000, 500, 300};
	public static final int[] PRIZE_POINTS = {10, 5, 2};
	public static final String[] PLACE_NAMES = {"\u9b54\u6cd5\u5546\u5e97", "\u670d\u88c5\u5e97", "\u996d\u5e97", "\u81ea\u4e60",
			"\u6563\u6b65", "\u670b\u53cb\u8bbf\u95ee", "\u8d5a\u94b1 1", "\u8d5a\u94b1 2"};
	public static final byte[][] SHOP_ITEMS = {{0, 1, 2, 3, 4}, {10, 11, 12, 13}, {5, 6, 7, 8}};
	public static final byte[] SHOP_ORDER = {1, 0, 3, 2};
	public static final byte[][] PLACE_GROUPS = {{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11}};
	public static final String[] STAT_NAMES = {"\u77e5\u8bc6", "\u9b54\u529b", "\u6280\u5de7", "\u6f5c\u529b", "\u611f\u6027",
			"\u5e38\u8bc6", "\u4f53\u529b", "\u75b2\u52b3", "\u8eab\u9ad8", "\u4f53\u91cd"};
	public static final String[] RESULT_NAMES = {"\u6210\u529f", "\u5931\u8d25", "\u4e00\u822c"};
	public static final String[] JOB_RANK_NAMES = {"\u5b9e\u4e60", "\u6b63\u5f0f"};
	public static final String[] LEVEL_NAMES = {"\u521d\u7ea7", "\u4e2d\u7ea7", "\u9ad8\u7ea7"};
	public static final String[] MORAL_NAMES = {"\u6076\u9b54", "\u574f\u4eba", "\u5e73\u51e1", "\u6b63\u76f4", "\u5723\u4eba"};
	public static final String[] PRIDE_NAMES = {"\u5351\u9119", "\u5c0f\u5fc3\u773c", "\u666e\u901a", "\u81ea\u6ee1",
			"\u9a84\u50b2"};
	public static final String[] SCHEDULE_NAMES = {"\u9b54\u6cd5\u7406\u8bba", "\u9b54\u6cd5\u7ec3\u4e60", "\u70bc\u91d1\u672f",
			"\u5360\u661f\u672f", "\u9b54\u6cd5\u5546\u5e97", "\u5b9e\u9a8c\u5ba4", "\u5973\u5deb\u519c\u573a",
			"\u56de\u5bb6\u4f11\u606f", "\u6563\u6b65", "\u7597\u517b"};
	public static final String[] CHARACTER_NAMES = {"\u8c22\u8389\u65af", "\u9648\u6c5d\u7405", "\u5f17\u6d1b\u62c9",
			"\u5361\u897f\u4e9a", "\u9732\u65af", "\u7f57\u522b\u5229\u4e9a", "\u7f57\u65af\u739b\u4e3d",
			"\u4e3d\u8d1d\u5361"};
	public static final String[] MENU_LABELS = {"\u7ee7 \u7eed", "\u5b58 \u50a8", "\u8bfb \u53d6"};
	/**
	 * Each entry lists {stat index, amount} pairs. There are 12 entries, the same count as
	 * LESSON_GAINS.
	 */
	public static final byte[][][] SCHEDULE_EFFECTS = {{{0, 5}, {7, 1}}, {{0, 6}, {7, 1}}, {{0, 6}, {1, 1}, {7, 2}}, {{1, 5}, {7, 3}},
			{{1, 5}, {6, 1}, {7, 4}}, {{1, 5}, {6, 2}, {7, 5}}, {{2, 4}, {7, 1}}, {{2, 5}, {7, 2}}, {{2, 6}, {7, 3}},
			{{3, 5}, {7, 1}}, {{3, 6}, {7, 1}}, {{3, 7}, {7, 1}}};
	/**
	 * Six entries of {stat index, amount} pairs, the same count as JOB_GAINS and JOB_REQUIREMENTS.
	 */
	public static final byte[][][] REST_EFFECTS = {{{5, 3}, {0, -1}, {7, 6}}, {{5, 5}, {0, -2}, {7, 6}},
			{{2, 3}, {3, -1}, {7, 7}}, {{2, 4}, {3, -2}, {7, 7}}, {{4, 4}, {6, 2}, {1, -2}, {7, 9}},
			{{4, 6}, {6, 3}, {1, -3}, {7, 9}}};
	public static final int[][][] JOB_REQUIREMENTS = {{{3, 55}, {6, 80}}, {{3, 200}, {6, 230}}, {{0, 100}, {1, 50}},
			{{0, 250}, {1, 200}}, {{4, 50}, {2, 60}}, {{4, 80}, {2, 250}}};
	public static final byte[] LESSON_PENALTIES = {-5, -15, -30};
	public static final byte[] JOB_PENALTIES = {-15, -30};
	public static final byte[] LESSON_GAINS = {6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12};
	public static final byte[] JOB_GAINS = {8, 12, 8, 12, 10, 15};
	public static final byte[] BONUS_STEPS = {0, 5, 15};
	public static final int[] LEVEL_THRESHOLDS = {180, 140, 153, 165, 310, 264, 280, 298, 440, 361, 388, 400, 570, 442, 477, 489};
	// triples per festival entry; the first value of each triple is a flag index
	public static final int[] EVENT_TABLE = {2, 330, 660, 0, 280, 560, 1, 230, 360, 3, 180, 460, 0, 350, 700, 3, 300, 540, 2,
			250, 620, 1, 200, 460, 3, 280, 550, 0, 240, 480, 2, 200, 350, 1, 160, 400};
	public static final int EVENT_COUNT = 4;
	public static final int[] EVENT_WEIGHTS = {3, 2, 0, 2, 2};
	public static final int ANIM_LENGTH = 20;
	public static final int[][] ANIM_FRAMES = {{1, 20, 1}, {0, 19, 1}, {1, 20, 1}, {0, 19, 1}, {2, 12, 6}, {0, 19, 1},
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
	public static final int[][][] SPRITE_LAYOUTS = {{{25, 3}, {77, 2}, {68, 2}, {25, 3}, {61, 2}, {61, 2}},
			{{26, 5}, {54, 1}, {45, 1}, {26, 5}, {82, 1}, {82, 1}, {-1, -1}, {38, 27}, {29, 27}},
			{{40, 1}, {40, 0}, {40, 0}, {40, 1}, {85, 6}, {85, 6}}};
	public static final int[][] SPRITE_SHIFTS = {{0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 3, 3, 3, 3, 3, 3},
			{0, 0, 0, 0, 0, 0, 3, 3, 3}};
	public static final int[] SPRITE_ROWS = {0, 1, 1, 0, 2, 2, 0, 1, 2};
	public static final int[][] SPRITE_COLUMNS = {{0, 1, 3}, {0, 1, 3}, {0, 1, 2}};
	public static final int[][][] TILE_LAYOUTS = {{{30, 2}, {29, 2}},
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
	public static int festivalType;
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
	public static boolean paused;
	public static boolean dialogOpen;
	public static short eventCode = 0;
	public static int animTick;
	public static int animFrame;
	public static int animDelay;
	public static int shopIndex;
	public static int itemIndex;
	public static int itemCount;
	public static int priceTotal;
	public static int earnedMoney;
	public static int workResult;
	public static int workLevel;
	public static int affection;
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
	public static int choiceIndex;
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
	/**
	 * Its length (4) sets how many triples showFestival reads per festival. EVENT_TABLE flag
	 * indices must stay below it.
	 */
	public static byte[] flags = new byte[4];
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
	public static Image altImage;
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
	public static Image[] cursorImages;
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
	public static final Font smallFont = CanvasPlus.getFont(0, 0, 8);
	public static final Font defaultFont = CanvasPlus.getFont(0, 0, 0);

	public GameScene(Midlet midlet) {
		super(midlet);
	}
	
	public void initLayout(int count) {
		// Short screens get two rows. The second box is then 112 px tall instead of 140.
		if (Midlet.screenHeight <= 140) {
			rows = 2;
		} else {
			rows = 3;
		}
		width = 128;
		height = 50;
		// Centres the box. On a screen narrower than 128 px, x becomes negative.
		x = (Midlet.screenWidth - width) / 2;
		y = (Midlet.screenHeight - height) / 2 - 0;
		width2 = 90;
		height2 = rows == 2 ? 112 : 140;
		x2 = (Midlet.screenWidth - width2) / 2;
		y2 = (Midlet.screenHeight - height2) / 2;
		
		super.midlet.markProgress(2);
		SaveManager.load();
		super.midlet.markProgress(3);
		// Festival flags are always zero once loading finishes, whatever the save held.
		for (int i2 = 0; i2 < flags.length; i2++) {
			flags[i2] = 0;
		}
		System.gc();
		dispatchStage(0);
	}

	/**
	 * Clearing the references only lets the collector reclaim the images. Any other holder keeps
	 * them alive. Images not listed, such as titleImage, logoImage and frameCornerImage, stay
	 * loaded.
	 */
	public void releaseImages()
	{
		iconImages = null;
		backRestImages = null;
		frameImage = null;
		characterImages = null;
		heroRestImages = null;
		cardImages = null;
		goodImage = null;
		altImage = null;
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
		int num = 0;
		int num2 = 0;
		// Reads the first four ratings. Each one at 100 or above adds a flat 100 on top of half
		// the summed ratings. For example, ratings 120, 80, 100 and 40 sum to 340 and add 170 +
		// 200 = 370.
		for (i = 0; i < 4; i++)
		{
			int i3 = num;
			num = i3 + SaveManager.ratings[i];
			if (SaveManager.ratings[i] >= 100)
			{
				num2 += 100;
			}
		}
		totalScore += num2 + (num / 2);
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
	
	public void showEnding()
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
				if (500 < affection)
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
		// This overrides any main ending. In that case affection 451..550 gives variant 1 and
		// above 550 gives variant 2, even though the loop's own cutoff is above 500.
		if (stats[10] < 40)
		{
			endingType = 5;
			if (451 <= affection && affection <= 550)
			{
				endingShowTrue = 1;
			}
			else if (550 < affection)
			{
				endingShowTrue = 2;
			}
		}
		// The common prologue goes first. The ending's own sections are appended after it.
		String endText = loadTalkText("talk_ending0.txt");

		GameScreen.logBuffer.setLength(0);
		GameScreen.logBuffer.append(endText);
		endText = loadTalkText("talk_ending" + endingType + ".txt");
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
		loadNpcImages();
		System.gc();
	}
	
	public void showFestival()
	{
		// Flags must be current before the "&k" sections below are picked.
		updateStateFlags();
		String text = loadTalkText("talk_festival_Start" + festivalType + ".txt");
		int startIdx = text.indexOf("#Start");
		int endIdx = text.indexOf("\n", startIdx) + 1;
		int lineEnd = text.indexOf("---", startIdx);
		GameScreen.logBuffer.setLength(0);
		GameScreen.logBuffer.append(text.substring(endIdx, lineEnd));
		
		// Only these two years choose a numbered section. For any other year startIdx still points
		// at "#Start", so that section is appended a second time.
		if (SaveManager.years[0] == 2005) {
            startIdx = text.indexOf("#1次");
        } else if (SaveManager.years[0] == 2006) {
            startIdx = text.indexOf("#2次");
        }
		endIdx = text.indexOf("\n", startIdx) + 1;
		lineEnd = text.indexOf("---", startIdx);
		GameScreen.logBuffer.append(text.substring(endIdx, lineEnd));
		
		// Visits the festival's four triples in order. For festivalType 1 the offsets are 12, 15,
		// 18 and 21, which name flags 0, 3, 2 and 1. A set flag appends the "&k" section, where k
		// is that flag index.
		for (int i = 0; i < flags.length; i++)
		{
			if (flags[EVENT_TABLE[festivalType*12+(i*3)]] != 0)
			{
				startIdx = text.indexOf("&" + EVENT_TABLE[festivalType*12+(i*3)]);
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
		loadNpcImages();
	}
}
