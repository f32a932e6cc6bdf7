import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/// <summary>
/// Screen class for showing the game logo.
/// </summary>
public class SplashScreen extends GameScreen
{
        /// <summary>
        /// The logo image.
        /// </summary>
        public Image logoImage;

        /// <summary>
        /// Time at which the splash screen was loaded.
        /// </summary>
        public static long startTime;

                /// <summary>
        /// Initializes a new instance of the <see cref="SplashScreen"/> class.
        /// </summary>
        public SplashScreen(Midlet midlet) { super(midlet); }

                /// <summary>
        /// Called when the screen is loading.
        /// </summary>
        /// <param name="state">The state.</param>
        public void onLoadTick(int state)
        {
            // Records the moment loading began.
            SplashScreen.startTime = System.currentTimeMillis();
            logoImage = midlet.loadImage("logo");
        }

        public void onResumeHook()
        {
                // Do nothing.
        }

        /// <summary>
        /// Draws the background for the game logo screen.
        /// </summary>
        /// <param name="g">Active graphics context.</param>
         public void drawBackground(Graphics g)
        {
        	g.setColor(0xff,0xff,0xff);
        	g.fillRect(0,0,Midlet.screenWidth,Midlet.screenHeight);
        	// x assumes a logo 125 px wide. y centres the logo's height plus 10 px.
        	g.drawImage(logoImage, (Midlet.screenWidth - 125) / 2, (Midlet.screenHeight - logoImage.getHeight() - 10) / 2, Graphics.LEFT | Graphics.TOP);
        }

        public void refresh()
        {
        	this.markFullDirty();
        }
        /// <summary>
        /// Called by the game to update the screen.
        /// </summary>
        public void update()
        {
        // Keep redrawing until the frame count advances.
                    if(frameCount == 0)
                    {
                        // While frameCount is 0 the screen keeps requesting a full redraw, so the
                        // logo is drawn at least once before leaving.
                        markFullDirty();
                        return;
                    }

                    // References to the logo and the start scene are dropped before System.gc(),
                    // so both can be reclaimed.
                    this.logoImage = null; // destroy image
                    Midlet.switchScene(Midlet.mainMenuScreen, MainMenuScreen.STATE_INTRO);
                    Midlet.startScene = null;
                    System.gc();
        }
}
