import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class I_Midlet extends MIDlet {
	public static boolean destroyed;

	public final void startApp() {
		// Board.game outlives a pause, so only the first start builds and starts it; later starts
		// resume it.
		if (Board.game == null) {
			Board.game = new Game(this);
			Display.getDisplay(this).setCurrent(Board.game);
			Board.game.start();
		} else {
			Display.getDisplay(this).setCurrent(Board.game);
			Board.game.resume();
		}
	}

	public final void pauseApp() {
		Board.game.pause();
		notifyPaused();
	}

	public final void destroyApp(boolean force) {
		GameSystem.releaseSound2();
		// The flag makes teardown run once even if destroyApp is called again.
		if (!destroyed) {
			destroyed = true;
			Board.game.destroy();
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed();
		}
	}
}
