/*
 * Starts the game on a 128 by 160 screen and runs one long key sequence through every menu job.
 * Along the way it checks that panels and widgets fit inside the screen, that back from a walk
 * page leaves one step, and that the final select ends the program.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SmallPhoneTest {
	@Test
	public void everyJobRunsOnA128By160Screen() throws Exception {
		GameScreen screen = Phone.start(128, 160);
		assertEquals(128, GameScreen.getScreenWidth(screen));
		// Panels made for 240x320 are cut down to the screen, so their rows lie inside it.
		Object panel = GameScreen.getPanel(screen);
		assertTrue(Phone.number(panel, "top") >= 0 && Phone.number(panel, "top") + Phone.number(panel, "height") <= 160);
		Phone.press(screen, 1, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		Phone.press(screen, 2, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		Phone.press(screen, 6, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		assertTrue(Phone.number(Phone.widget(screen, 0), "width") <= 128);
		Phone.press(screen, 3, Phone.SELECT, Phone.SELECT);
		Phone.press(screen, 5, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 3, Phone.BACK);
		Phone.press(screen, 4, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
		Phone.press(screen, 10, Phone.SELECT);
		// On a narrow screen back drops the panel before the page before is built again.
		Phone.press(screen, 8, Phone.SELECT, Phone.SELECT, Phone.BACK);
		// After two selects and a back, exactly one step must remain counted.
		assertEquals(1, GameScreen.getStepCount(screen));
		assertEquals("Prova 1: la camminata. Leggi le quattro pagine, poi guarda.|", Phone.texts(screen));
		Phone.press(screen, 12, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		// Waits in 20 ms steps until the walk has set a nonzero score.
		while (Phone.number(screen, "score") == 0) {
			Thread.sleep(20);
		}
		Phone.press(screen, 12, Phone.SELECT, Phone.SELECT);
		// No spiral image is expected to be held at this point.
		assertNull(Phone.get(screen, "spiralImage"));
		Phone.press(screen, 13, Phone.SELECT);
		Phone.press(screen, 14, Phone.SELECT);
		Phone.press(screen, 9, Phone.DOWN, Phone.SELECT, Phone.SELECT);
		Phone.press(screen, 11, Phone.UP, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
		Phone.press(screen, 11, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 2, Phone.BACK);
		Phone.press(screen, 2, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// The last select goes straight to keyPressed instead of through Phone.press, and
		// waitForExit then waits for the program to end.
		screen.keyPressed(Phone.SELECT);
		Phone.waitForExit();
	}
}
