/*
 * Gives screens a Canvas base that paints nothing and a final full-screen toggle.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
	
	public void paint(Graphics g) {
		
	}

	public final void setFullScreen(boolean fullScreen) {
		setFullScreenMode(fullScreen);
	}

}
