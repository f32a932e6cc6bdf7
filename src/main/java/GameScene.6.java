import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScene extends GameScreen
{
    public static final int GRADE_COUNT = 5;
    public static final String[] TYPE_NAMES_GOOD_BAD = {"\u6076\u9b54", "\u574f\u4eba", "\u5e73\u51e1", "\u6b63\u76f4", "\u5723\u4eba"};
    public static final String[] PERSONALITY_NAMES = {"\u5351\u9119", "\u5c0f\u5fc3\u773c", "\u666e\u901a", "\u81ea\u6ee1", "\u9a84\u50b2"};
    public static int alignmentIndex;
    public static int traitIndex;
    public static int leftNumber = 0;
    public static int money;
    public static int animTick;

    public int bgColor;
    public static int boxX;
    public static int boxY;
    public static int panelX2;
    public static int panelY2;
    public static int panelWidth;
    // 0: colour bar below the slot images, 1: colour bar above them
    public int slotLayout;
    public static Image[] backRestImages;
    public static Image frameImage;
    public static Image chanceImage;
    public static Image rightLabelImage;
    public static Image[] numberImages;
    public static Image hitBadgeImage;
    public static Image secondRowSideBadgeImage;
    public static Image secondRowAnimBadgeImage;
    public static Image critBadgeImage;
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
        Painter.drawImageIfNotNull(g, rightLabelImage, panelX2 + 111, panelY2 + 1);
        paintNumber(g, numberImages, money, panelX2 + 103, panelY2 + 1);
        g.setColor(206, 95, 101);
        // The inner rectangle is inset by one pixel and is two pixels smaller, leaving a one-pixel
        // light outline.
        Painter.fillRect(g, panelX2, panelY2 + 75, panelWidth, 20);
        g.setColor(83, 0, 0);
        Painter.fillRect(g, panelX2 + 1, panelY2 + 76, panelWidth - 2, 18);
    }

    /**
     * A row outside 0-2 leaves slotLayout and bgColor as the previous call set them.
     */
    public void drawSlotRow(Graphics g, Image[] images, int row) {
        switch (row) {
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
            Painter.fillRect(g, GameScreen.spareCounterA, GameScreen.spareCounterB + 182, GameScreen.itemWidth, 23);
            for (int i = 0; i < images.length; i++) {
                Painter.drawImageIfNotNull(g, images[i], GameScreen.spareCounterA, GameScreen.spareCounterB + i * 46);
            }
        } else {
            // The bar is 23 high, so the images below it are shifted down by the same 23.
            Painter.fillRect(g, GameScreen.spareCounterA, GameScreen.spareCounterB, GameScreen.itemWidth, 23);
            for (int i = 0; i < images.length; i++) {
                Painter.drawImageIfNotNull(g, images[i], GameScreen.spareCounterA, GameScreen.spareCounterB + 23 + i * 46);
            }
        }
    }

    public void drawStatRow(Graphics g, int row, int labelX, int valueX, int y) {
        switch (row) {
            case 0:
                drawLabeledValue(g, "\u59d3  \u540d", SaveManager.name, labelX, valueX, y);
                break;
            case 1:
                drawLabeledValue(g, "\u8eab  \u4f53", new StringBuffer().append(SaveManager.stats[8]).append("\u5398\u7c73").toString(), labelX, valueX, y);
                break;
            case 2:
                drawLabeledValue(g, "\u4f53  \u91cd", new StringBuffer().append(SaveManager.stats[9]).append("\u516c\u65a4").toString(), labelX, valueX, y);
                break;
            case 3:
                // The index is recomputed right before lookup, so it is always within the five
                // entries of the name array.
                computeAlignmentIndex();
                drawLabeledValue(g, "\u826f  \u5fc3", TYPE_NAMES_GOOD_BAD[alignmentIndex], labelX, valueX, y);
                break;
            case 4:
                computeTraitIndex(SaveManager.stats[11]);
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
        if (SaveManager.stats[10] <= 20) {
            alignmentIndex = 0;
        } else if (SaveManager.stats[10] <= 40) {
            alignmentIndex = 1;
        } else if (SaveManager.stats[10] <= 60) {
            alignmentIndex = 2;
        } else if (SaveManager.stats[10] <= 80) {
            alignmentIndex = 3;
        } else if (SaveManager.stats[10] <= 100) {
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
        Painter.drawColoredText(g, label, labelX, y, 0xFFFFFF);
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

    public static void drawBadge(Graphics g, int row, int col) {
        switch (row) {
            case 0:
                if (col == 2) {
                    Painter.drawImageIfNotNull(g, hitBadgeImage, boxX + 71, boxY + 19);
                } else if (col == 5) {
                    Painter.drawImageIfNotNull(g, critBadgeImage, boxX + 73, boxY + 41);
                }
                break;
            case 1:
                if (1 <= col && col <= 2) {
                    // animTick % 3 + 6 cycles through entries 6, 7 and 8 of DIALOG_TABLE[row]. A
                    // negative animTick would give a negative index.
                    Painter.drawImageIfNotNull(g, secondRowAnimBadgeImage, boxX + DIALOG_TABLE[row][animTick % 3 + 6][0], boxY + DIALOG_TABLE[row][animTick % 3 + 6][1]);
                } else if (col == 5) {
                    Painter.drawImageIfNotNull(g, secondRowSideBadgeImage, boxX + 93, boxY + 42);
                }
                break;
            case 2:
                if (1 <= col && col <= 2) {
                    Painter.drawImageIfNotNull(g, thirdRowBadgeImage, boxX + 35, boxY + 31);
                } else if (col == 5) {
                    Painter.drawImageIfNotNull(g, thirdRowSideBadgeImage, boxX + 86, boxY + 7);
                }
                break;
        }
    }

}
