/*
 * Static drawing helpers on a MIDP Graphics: nested-rectangle boxes, text with an optional 1-px
 * outline, framed panels with corner images, and image draws that skip null images. Most helpers
 * set their own colors, while fillRect, drawRectOutline and drawLine use whatever color the caller
 * set. Callers should not expect the color to survive a helper call. drawOutlinedText always adds
 * GameScreen's origin, and drawBackground adds it only on screens wider than 120 px. The other
 * helpers take the coordinates as given.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 相当于.Net中的Graphics类，用于绘图
 **/

class Painter
{
    /**
     * A box viewWidth wide and 40 high with a 1-px outer border. The image is drawn viewWidth − 4
     * times, shifted 1 px each time; for viewWidth 100 that is 96 draws.
     */
    static void drawFramedImageBox(Graphics g, Image image, int x, int y, int outerColor, int innerColor)
    {
        setGraphicsColor(g, outerColor);
        g.fillRect(x, y, GameScreen.viewWidth, 40);
        setGraphicsColor(g, innerColor);
        g.fillRect(x + 1, y + 1, GameScreen.viewWidth - 2, 38);
        // tile the image across the box one pixel at a time
        for (int offset = 0; offset < GameScreen.viewWidth - 4; offset++)
        {
            drawImageIfNotNull(g, image, x + 2 + offset, y + 2);
        }
    }
    
    /**
     * Four fills, each inset 1 px from the last, leave 1-px rings of dark red, pink and black
     * around a dark red center. w and h must be at least 7 for the center to have any size.
     */
    static void drawBorderBox(Graphics g, int x, int y, int w, int h)
    {
        g.setColor(85, 43, 43);
        g.fillRect(x, y, w, h);
        g.setColor(206, 95, 101);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(0x000000);
        g.fillRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(85, 43, 43);
        g.fillRect(x + 3, y + 3, w - 6, h - 6);
        
    }
    
    /**
     * The text is anchored at its top-left corner, with no origin offset.
     */
    static void drawColoredText(Graphics g, String text, int x, int y, int color)
    {
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Black and dark red 1-px outlines surround a pink fill. Two dark red outlines inset 3×5 and
     * 4×4, plus a fill inset 5×3, then give a dark red inner area with stepped corners inside the
     * pink band.
     */
    static void drawFancyBorder(Graphics g, int x, int y, int w, int h)
    {
    		g.setColor(0x000000);
        drawRectOutline(g, x, y, w, h);
        g.setColor(82, 0, 0);
        drawRectOutline(g, x + 1, y + 1, w - 2, h - 2);
        g.setColor(206, 93, 99);
        fillRect(g, x + 2, y + 2, w - 4, h - 4);
        g.setColor(82, 0, 0);
        drawRectOutline(g, x + 3, y + 5, w - 6, h - 10);
        drawRectOutline(g, x + 4, y + 4, w - 8, h - 8);
        fillRect(g, x + 5, y + 3, w - 10, h - 6);
    }
    
    static void drawBackground(Graphics g, Image image, int tintColor)
    {
    	// On screens wider than 120 px, the whole screen is first filled with tintColor and the
    	// image is offset by GameScreen's origin. On narrower screens there is no fill and the
    	// image goes at 0,0. An image wider than 176 px always goes at 0,0.
    	int originX = 0, originY = 0;
    	if(Midlet.screenWidth > 120)
    	{
    		originX = GameScreen.originX;
    		originY = GameScreen.originY;
    		setGraphicsColor(g, tintColor);
        g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
    	}
    	
    	if(image.getWidth() > 176)
    	{
    		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
    	}
    	else
        g.drawImage(image, originX, originY, Graphics.TOP | Graphics.LEFT);
    }
    
    public static void setGraphicsColor(Graphics g, int color)
    {
        g.setColor(color);
    }
    
    static void drawRectOutline(Graphics g, int x, int y, int w, int h)
    {
       // drawRect covers w + 1 by h + 1 pixels, so subtracting 1 gives an outline of exactly w by
       // h, matching fillRect.
       g.drawRect(x, y, w - 1, h - 1);
    }
    
    static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
       g.drawLine(x1, y1, x2, y2);
    }
    
    static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outline, int anchor)
    {
    
        // x and y are relative to GameScreen's origin. The text is drawn four times in the outline
        // color, shifted 1 px left, up, right and down, then once in color on top, and anchor
        // applies to every copy.
        x += GameScreen.originX;
        y += GameScreen.originY;
        
        g.setColor(outline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
      
    static void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, Midlet.screenWidth, Midlet.screenHeight);
    }
    
    static void fillRect(Graphics g, int x, int y, int w, int h)
    {
       g.fillRect(x, y, w, h);
    }
    
    static void drawImageIfNotNull(Graphics g, Image img, int x, int y)
    {
        if (img != null)
        {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    static void drawFrameWithCorners(Graphics g, Image[] images, int x, int y, int w, int h)
    {
        int i;
        // Four fills, each 1 px inside the last, give a black, light yellow, orange and dark red
        // frame.
        int[][] colors = { { 0, 0, 0 }, { 255, 219, 82 }, {222, 146, 0 }, { 74, 0, 0 } };
        
        for (i = 0; i < colors.length; i++)
        {
            g.setColor(colors[i][0], colors[i][1], colors[i][2]);
            Painter.fillRect(g, x + i, y + i, w - 2 * i, h - 2 * i);
        }
        
        // Images go to the corners in the order top-left, top-right, bottom-left, bottom-right,
        // placed for a 9-px corner. Any image past the fourth repeats the bottom positions.
        for (i = 0; i < images.length; i++)
        {
            Painter.drawImageIfNotNull(g, images[i], i % 2 == 0 ? x : x + w - 9, i < 2 ? y : y + h - 9);
        }
    }
    
    static void drawMenuPanel(Graphics g, Image[] border, Image corner, String[] lines, int menuX, int menuY, int color, int menuCount)
    {
        int x = menuX;
        // The panel grows upward as menuCount rises. For 3 items h is 80, and the top sits 60 px
        // above menuY + viewHeight/2.
        int y = menuY + GameScreen.viewHeight / 2 - 20 * menuCount ;
        int w = GameScreen.viewWidth;
        int h = 20 * menuCount + 20;

        g.setColor(color);
        Painter.drawFrameWithCorners(g, border, x, y, w, h);

        for (int i = 0; i < lines.length; i++)
        {
            // Lines are drawn in yellow, 16 px apart, starting 8 px inside the panel.
            Painter.drawColoredText(g, lines[i], x + 8, y + 8 + 16 * i, 0xFFFF00);
        }

        // The image is centred on the screen, not the panel, with its top 15 px above the panel's
        // bottom edge. corner must be non-null, because its width is read first.
        Painter.drawImageIfNotNull(g, corner, (Midlet.screenWidth - corner.getWidth()) / 2, y + h - 15);
    }
    


    
}
