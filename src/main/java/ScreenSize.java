/**
 * Fixed game-area dimensions; Midlet centers the view using screenWidth and screenHeight.
 */
public interface ScreenSize {
    int panelHeight = 120;
    int bannerHeight = 114;
    int screenWidth = 176;
    int screenHeight = 200;
    int thumbCount = 4;
    int thumbSpacing = 4;
    int barHeight = 52;
    int barGap = 3;
}
