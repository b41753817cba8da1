import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The MIDlet that the host calls: it sets up GameScreen and starts its thread.
public class FW extends MIDlet
{
	public static FW fw;

	public void startApp()
	{
		fw = this;
		GameScreen.instance = new GameScreen();
		
		// Everything is drawn on G, and paint() copies bgImage to the screen
		GameScreen.bgImage = Image.createImage(GameScreen.instance.getWidth(), GameScreen.instance.getHeight());
		GameScreen.G = GameScreen.bgImage.getGraphics();
		
		Display.getDisplay(this).setCurrent(GameScreen.instance);
		new Thread(GameScreen.instance).start();
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
