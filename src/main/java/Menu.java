/*
 * Lays out and paints a centered, scrolling text list with a wrapping selection. All state is in
 * static fields, so every Menu instance shares one item list, scroll window and selection. The
 * constructor resets top and calls layout, which copies the items, works out how many rows fit and
 * centers the box. selectPrevious and selectNext wrap around the ends, then call scrollToSelection
 * to keep the selection visible. paintBase draws the layered frame and corner images, and
 * paintOverlay draws the visible item texts over it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Menu {
    Midlet midlet;

    // RGB color palette
    static final int[][] palette = {
        {0, 0, 0},
        {0xFF, 0xDB, 0x52},
        {0xDE, 0x92, 0x00},
        {0x4A, 0x00, 0x00}
    };

    static final int ITEM_HEIGHT = 10;
    static final int NO_LIMIT = -999;

    static String[] items;

    public static int originX;
    public static int originY;
    public static int menuWidth;
    public static int menuHeight;
    public static int contentHeight;
    static int selected;

    static int visibleCount;
    static int itemCount;
    static int top;

    static Image[] icons;

    static Image cornerIcon;

    public Menu() {
    }

    public Menu(String[] items, int count, Image[] icons, Image cornerIcon) {
        top = 0;
        this.icons = icons;
        this.cornerIcon = cornerIcon;
        // NO_LIMIT means the height is not clamped against topY.
        layout(null, items, count, top, NO_LIMIT, Midlet.screenHeight);
    }

    public void layout(String unused, String[] items, int count, int selection, int topY, int height) {
        this.items = new String[count];
        for (int i = 0; i < count; i++) {
            this.items[i] = items[i];
        }
        this.itemCount = count;
        // With a real topY the height is cut so the menu ends at the screen bottom; for example,
        // topY 150 and height 100 give 58.
        if (topY != NO_LIMIT && topY + height > Midlet.screenHeight) {
            height = Midlet.screenHeight - topY;
        }
        // Each row takes ITEM_HEIGHT + 6 = 16 pixels, plus one ITEM_HEIGHT of padding, so a height
        // of 208 fits (208 - 10) / 16 = 12 rows.
        visibleCount = (height - ITEM_HEIGHT) / (ITEM_HEIGHT + 6);
        if (visibleCount > itemCount) {
            visibleCount = itemCount;
        }
        contentHeight = visibleCount * (ITEM_HEIGHT + 6) + ITEM_HEIGHT;
        menuWidth = 120;
        menuHeight = contentHeight;
        originX = (Midlet.screenWidth - menuWidth) / 2;
        originY = (Midlet.screenHeight - menuHeight) / 2;
        selected = selection;
    }

    public void close() {
        items = null;
        icons = null;
        System.gc();
    }

    int getSelection() {
        return selected;
    }

    void selectPrevious() {
        selected--;
        if (selected < 0) {
            selected += itemCount;
        }
        scrollToSelection();
    }

    void selectNext() {
        selected++;
        if (selected >= itemCount) {
            selected -= itemCount;
        }
        scrollToSelection();
    }

    // Keeps the selection among the visibleCount rows shown from top.
    void scrollToSelection() {
        if (selected < top) {
            top = selected;
        } else if (selected >= top + visibleCount) {
            // Example: visibleCount 5 and selected 7 give top 3, so items 3 to 7 are shown.
            top = selected - visibleCount + 1;
        }
    }

    public void paintBase(Graphics g) {
        for (int i = 0; i < palette.length; i++) {
            g.setColor(palette[i][0], palette[i][1], palette[i][2]);
            // Each palette color fills a rectangle inset one more pixel per side, so the earlier
            // colors stay visible as a border around the last.
            Painter.fillRect(g, originX + i, originY + i, menuWidth - 2 * i, menuHeight + 3 - 2 * (i + 2));
        }
        for (int i = 0; i < icons.length; i++) {
            // Even indexes go on the left edge and odd ones on the right; indexes 0 and 1 go at
            // the top and the rest at the bottom.
            Painter.drawImageIfNotNull(g, icons[i], i % 2 == 0 ? originX : originX + menuWidth - 9, i < 2 ? originY : originY + menuHeight - 10);
        }
        Painter.drawImageIfNotNull(g, cornerIcon, originX + menuWidth - (cornerIcon.getWidth() + 5), originY + menuHeight - 15);
    }

    public void paintOverlay(Graphics g) {
        int x = originX + 8;
        int y = originY + 8;
        for (int i = top; i < top + visibleCount; i++) {
            if (selected == i) {
                Painter.drawColoredText(g, items[selected], x + 10, y + (ITEM_HEIGHT + 6) * (selected - top), 0xFF00);
            } else {
                Painter.drawColoredText(g, items[i], x + 10, y + (ITEM_HEIGHT + 6) * (i - top), Dimens.colorWhite);
            }
        }
    }
}
