import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game's MIDlet in MicroEmulator with no window and memory record stores, and presses
 * its keys with the emulator's key codes. Each test class runs in a JVM of its own, and each
 * start stops the screen before it and clears what a new VM would not hold.
 */
public class Phone {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int SELECT = -5;
	static final int BACK = -7;
	private static GameScreen current;

	/**
	 * Starts the MIDlet on a new phone of the given screen size, with new record stores.
	 */
	static GameScreen launch(int width, int height) throws Exception {
		stop();
		Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "" + width, "" + height, "GameMIDlet"});
		return found();
	}

	static GameScreen start(int width, int height) throws Exception {
		GameScreen screen = launch(width, height);
		waitFor(screen, 0);
		return screen;
	}

	/**
	 * From a first start, in English with no sound, to the main menu.
	 */
	static GameScreen mainMenu() throws Exception {
		GameScreen screen = start(240, 320);
		press(screen, 1, SELECT);
		press(screen, 2, SELECT);
		return screen;
	}

	/**
	 * Starts the MIDlet again on the same phone, so with the same record stores.
	 */
	static GameScreen restart() throws Exception {
		stop();
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		GameScreen screen = found();
		waitFor(screen, 0);
		return screen;
	}

	private static GameScreen found() throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet) {
				Object shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
				if (shown instanceof GameScreen && shown != current) {
					current = (GameScreen)shown;
					return current;
				}
			}
		}
		throw new AssertionError("no GameScreen was shown");
	}

	/**
	 * Ends the running screen as its exit does, and waits for the MIDlet to be destroyed.
	 */
	static void stop() throws Exception {
		if (current != null) {
			Field running = GameScreen.class.getDeclaredField("running");
			running.setAccessible(true);
			running.setBoolean(current, false);
			waitForExit();
		}
		LanguageManager.language = "en";
		RecordStorage.soundSetting = 0;
		GameEvent.queue.removeAllElements();
	}

	static void waitForExit() throws Exception {
		for (long end = System.currentTimeMillis() + 10000; MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet; Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the MIDlet was not destroyed");
			}
		}
	}

	/**
	 * Waits until the screen shows the given state, its transition done and its events handled.
	 */
	static void waitFor(GameScreen screen, int state) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (GameScreen.getScreenState(screen) != state || !settled(screen)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + GameScreen.getScreenState(screen) + " where " + state + " was awaited");
			}
			Thread.sleep(20);
		}
		Thread.sleep(60);
	}

	/**
	 * No transition is running and every event has been handled.
	 */
	static boolean settled(GameScreen screen) throws Exception {
		return !((Boolean)get(screen, "transitioning")).booleanValue() && GameEvent.queue.isEmpty();
	}

	/**
	 * Presses each key as the emulator does and lets the screen settle, then checks the state.
	 */
	static void press(GameScreen screen, int state, int... keyCodes) throws Exception {
		for (int i = 0; i < keyCodes.length; ++i) {
			screen.keyPressed(keyCodes[i]);
			Thread.sleep(60);
			while (!settled(screen)) {
				Thread.sleep(20);
			}
			Thread.sleep(60);
		}
		assertEquals(state, GameScreen.getScreenState(screen));
	}

	static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int number(Object owner, String name) throws Exception {
		return ((Integer)get(owner, name)).intValue();
	}

	static Object widget(GameScreen screen, int index) throws Exception {
		return ((Vector)get(GameScreen.getPanel(screen), "widgets")).elementAt(index);
	}

	/**
	 * The texts of the widgets of the screen's panel, row by row.
	 */
	static String texts(GameScreen screen) throws Exception {
		StringBuffer all = new StringBuffer();
		Vector widgets = (Vector)get(GameScreen.getPanel(screen), "widgets");
		for (int i = 0; i < widgets.size(); ++i) {
			String[] rows = (String[])get(widgets.elementAt(i), "texts");
			for (int row = 0; row < rows.length; ++row) {
				all.append(rows[row]).append('|');
			}
		}
		return all.toString();
	}
}
