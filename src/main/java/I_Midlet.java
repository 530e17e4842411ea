import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class I_Midlet extends MIDlet {
	public static boolean destroyed;

	public final void startApp() {
		// Game.game outlives a pause, so only the first start builds and starts it; later starts
		// resume it.
		if (Game.game == null) {
			Game.game = new Game(this);
			Display.getDisplay(this).setCurrent(Game.game);
			Game.game.start();
		} else {
			Display.getDisplay(this).setCurrent(Game.game);
			Game.game.resume();
		}
	}

	public final void pauseApp() {
		Game.game.pause();
		notifyPaused();
	}

	public final void destroyApp(boolean force) {
		GameSystem.releaseSound();
		// The flag makes teardown run once even if destroyApp is called again.
		if (!destroyed) {
			destroyed = true;
			Game.game.destroy();
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed();
		}
	}
}
