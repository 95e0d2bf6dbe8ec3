import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas, shows it and starts its thread. cGame.run() calls
 * destroyApp(false) once the state becomes -1.
 */
public class Liga extends MIDlet
{
	cGame game = null;

	public void startApp()
	{
		// startApp runs again after a pause; the game is created only once.
		if(game == null)
		{
			game = new cGame(this);
			game.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
