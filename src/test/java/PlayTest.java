/*
 * Walks the play path: the test menu, the four intro pages that state 8 counts with its step
 * count, a run in state 12, its result in state 13 and the screen after it. Runs are either
 * stopped with FIRE or left to end by themselves, and the checks read the screen's private fields
 * by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PlayTest {
	/**
	 * From a first start in English with no sound to the test menu.
	 */
	static GameScreen testMenu() throws Exception {
		GameScreen screen = Phone.mainMenu();
		Phone.press(screen, 10, Phone.SELECT);
		return screen;
	}

	/**
	 * From the test menu through the four intro pages of a test to its run.
	 */
	static void run(GameScreen screen, int test) throws Exception {
		// Each DOWN moves the focus one row, so test picks Walk 0, Bounce 1, Jump 2 or Sprint 3.
		for (int i = 0; i < test; ++i) {
			Phone.press(screen, 10, Phone.DOWN);
		}
		// The first SELECT opens page 1 with a step count of 1, and three more reach page 4 with a
		// count of 4, so the next SELECT starts the run.
		Phone.press(screen, 8, Phone.SELECT, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		Phone.press(screen, 12, Phone.SELECT);
	}

	@Test
	public void theTestMenuOpensTheFirstIntroPageOfTheFocusedTest() throws Exception {
		GameScreen screen = testMenu();
		assertEquals("Walk|Bounce|Jump|Sprint|", Phone.texts(screen));
		Phone.press(screen, 8, Phone.DOWN, Phone.SELECT);
		assertEquals("Test 2: the bounce. Read the four pages, then watch.|", Phone.texts(screen));
		// The count is raised after its page is built, so the first page reads 1.
		assertEquals(1, GameScreen.getStepCount(screen));
	}

	@Test
	public void introPagesGoForwardWithFireAndBackWithBackToTheTestMenu() throws Exception {
		GameScreen screen = testMenu();
		Phone.press(screen, 8, Phone.SELECT, Phone.SELECT, Phone.SELECT);
		assertEquals("FIRE goes on to the next page, back goes to the page before.|", Phone.texts(screen));
		// BACK rebuilds the page before and lowers the count, here from 3 to 2; from page 1 it
		// goes back to the test menu.
		Phone.press(screen, 8, Phone.BACK);
		assertEquals("The man walks through the city at night. Follow him with your eyes.|", Phone.texts(screen));
		assertEquals(1, Phone.number(screen, "levelIndex"));
		assertEquals(2, GameScreen.getStepCount(screen));
		Phone.press(screen, 8, Phone.BACK);
		assertEquals(1, GameScreen.getStepCount(screen));
		Phone.press(screen, 10, Phone.BACK);
	}

	@Test
	public void eachTestRunsInItsOwnMode() throws Exception {
		GameScreen screen = Phone.start(240, 320);
		// Four DOWNs pick Français, so the French labels of the bounce run can be checked.
		Phone.press(screen, 0, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 1, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
		for (int test = 0; test < 4; ++test) {
			Phone.press(screen, 10, Phone.SELECT);
			run(screen, test);
			assertEquals(test, Phone.number(screen, "mode"));
			if (test == 1) {
				assertEquals("En avant!", Phone.get(screen, "forwardLabel"));
				assertEquals("En arri\u00e8re!", Phone.get(screen, "backwardLabel"));
			}
			// Stopped before its first step, the run scores nothing and the menu follows the result.
			Phone.press(screen, 13, Phone.SELECT, Phone.SELECT, Phone.SELECT);
			Phone.press(screen, 2, Phone.SELECT);
		}
	}

	@Test
	public void aRunLeftAloneEndsAfterItsLastStepWithTheFullResult() throws Exception {
		GameScreen screen = testMenu();
		run(screen, 2);
		Phone.waitFor(screen, 13);
		assertEquals(25000, Phone.number(screen, "score"));
		assertEquals(4, Phone.number(screen, "levelStage"));
		assertEquals("Your result|Perfect: you went all the way!|", Phone.texts(screen));
		assertEquals("/01.png", screen.resolveImagePath("\\res"));
		// A full result leads on to the ranking prompt, where the empty results above returned to
		// the main menu.
		Phone.press(screen, 14, Phone.SELECT);
	}

	@Test
	public void fireStopsTheRunAndBothFinishPicturesComeBeforeTheResult() throws Exception {
		GameScreen screen = testMenu();
		run(screen, 0);
		// Waiting for a nonzero score makes sure the run is under way before it is stopped.
		while (Phone.number(screen, "score") == 0) {
			Thread.sleep(20);
		}
		// keyPressed is called directly so that phase can be read at once, before the screen
		// settles.
		screen.keyPressed(Phone.SELECT);
		assertEquals(0, Phone.number(screen, "phase"));
		// The loop also ends if the state leaves 12, so a missing picture fails the check below
		// instead of waiting forever.
		while (Phone.get(screen, "spiralImage") == null && GameScreen.getScreenState(screen) == 12) {
			Thread.sleep(20);
		}
		assertNotNull(Phone.get(screen, "spiralImage"));
		Phone.waitFor(screen, 13);
		assertEquals(1000, Phone.number(screen, "score"));
		assertEquals(0, Phone.number(screen, "levelStage"));
		assertEquals("Your result|You stopped almost at once.|", Phone.texts(screen));
		Phone.press(screen, 14, Phone.BACK);
	}
}
