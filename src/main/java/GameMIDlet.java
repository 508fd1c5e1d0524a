import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class that the phone or the emulator runs. It shows the one GameScreen, which ends the
 * MIDlet itself with notifyDestroyed.
 */
public class GameMIDlet extends MIDlet {
	private GameScreen screen;

	protected void startApp() {
		if (this.screen == null) {
			this.screen = new GameScreen(this);
		}
		Display.getDisplay(this).setCurrent(this.screen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
