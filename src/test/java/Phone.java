import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator with no window and memory record stores, and presses
 * its keys. Each test class runs in a JVM of its own.
 */
public class Phone {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int SELECT = -5;
	static final int BACK = -7;

	/**
	 * Starts the MIDlet on a new phone of the given screen size and waits for its first menu.
	 */
	static GameScreen start(int width, int height) throws Exception {
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "" + width, "" + height, "GameMIDlet"});
		GameScreen screen = null;
		for (long end = System.currentTimeMillis() + 10000; screen == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
				screen = (GameScreen)Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
		}
		waitFor(screen, 0);
		return screen;
	}

	/**
	 * Waits until the screen shows the given state with its transition done.
	 */
	static void waitFor(GameScreen screen, int state) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (GameScreen.getScreenState(screen) != state || ((Boolean)get(screen, "transitioning")).booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + GameScreen.getScreenState(screen) + " where " + state + " was awaited");
			}
			Thread.sleep(20);
		}
		Thread.sleep(150);
	}

	/**
	 * Presses a key as the emulator does, then waits for the screen to settle in the given state.
	 */
	static void press(GameScreen screen, int keyCode, int state) throws Exception {
		screen.keyPressed(keyCode);
		Thread.sleep(150);
		waitFor(screen, state);
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int number(GameScreen screen, String name) throws Exception {
		return ((Integer)get(screen, name)).intValue();
	}

	/**
	 * The texts of the widgets of the screen's panel, row by row.
	 */
	static String texts(GameScreen screen) throws Exception {
		StringBuffer all = new StringBuffer();
		java.util.Vector widgets = (java.util.Vector)get(GameScreen.getPanel(screen), "widgets");
		for (int i = 0; i < widgets.size(); ++i) {
			String[] rows = (String[])get(widgets.elementAt(i), "texts");
			for (int row = 0; row < rows.length; ++row) {
				all.append(rows[row]).append('|');
			}
		}
		return all.toString();
	}
}
