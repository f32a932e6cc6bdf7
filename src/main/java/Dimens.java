/**
 * Shared integer layout constants and one color; Menu and StoryScene pass colorWhite to
 * drawColoredText as the plain text color.
 */
public class Dimens {
    public static final int buttonWidth = 64;
    public static final int buttonHeight = 12;
    public static final int margin = 5;
    public static final int iconSize = 12;
    public static final int lineHeight = 95;

    public static final int panelPadding = 13;
    public static final int panelSpacing = 13;

    public static final int itemGap = 6;
    public static final int borderWidth = 2;
    public static final int textHeight = 24;
    public static final int titleGap = 10;

    // Colors
    public static final int colorWhite = 0xFFFFFF;
}
