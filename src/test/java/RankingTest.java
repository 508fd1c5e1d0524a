/*
 * Drives a GameScreen by key presses from the main menu through the ranking flow: a one-step walk
 * yields a score, a prompt offers the ranking when the score beats third place, the arrow keys
 * type a name, and the table lists the top three. Tests that need a score start with scoreOneStep,
 * and seeded tables are written with RecordStorage.saveScores first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RankingTest {
	/**
	 * From the main menu through a walk stopped by FIRE after its first step to the result.
	 */
	static void scoreOneStep(GameScreen screen) throws Exception {
		Phone.press(screen, 10, Phone.SELECT);
		PlayTest.run(screen, 0);
		// The score is set while the walk runs, so this polls every 20 ms until it becomes nonzero
		// before the next presses.
		while (Phone.number(screen, "score") == 0) {
			Thread.sleep(20);
		}
		Phone.press(screen, 13, Phone.SELECT, Phone.SELECT, Phone.SELECT);
	}

	@Test
	public void aScoreThatBeatsTheThirdPlaceAsksAndYesOpensTheNameEntry() throws Exception {
		GameScreen screen = Phone.mainMenu();
		scoreOneStep(screen);
		Phone.press(screen, 14, Phone.SELECT);
		assertEquals("A new record! Enter the ranking?|No|Yes|", Phone.texts(screen));
		Phone.press(screen, 14, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 9, Phone.SELECT);
	}

	@Test
	public void theNameIsTypedWithTheArrowsAndSavedWithTheScoreOnlyOnceItIsNotEmpty() throws Exception {
		GameScreen screen = Phone.mainMenu();
		scoreOneStep(screen);
		Phone.press(screen, 14, Phone.SELECT);
		Phone.press(screen, 9, Phone.DOWN, Phone.SELECT, Phone.BACK);
		Phone.press(screen, 9, Phone.SELECT, Phone.BACK);
		Phone.press(screen, 9, Phone.UP, Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.LEFT);
		assertEquals("BZ", Phone.get(screen, "playerName"));
		Phone.press(screen, 11, Phone.SELECT);
		// The new row shows the one-step score of 1000, and the two unused places keep the
		// placeholder name and 0.
		assertEquals("Ranking|BZ       1000|---      0|---      0|", Phone.texts(screen));
		Phone.press(screen, 2, Phone.BACK);
	}

	@Test
	public void noGoesToTheMainMenuAlsoAfterAnEarlierYes() throws Exception {
		GameScreen screen = Phone.mainMenu();
		scoreOneStep(screen);
		Phone.press(screen, 14, Phone.SELECT);
		Phone.press(screen, 14, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 9, Phone.BACK, Phone.UP);
		Phone.press(screen, 11, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
		scoreOneStep(screen);
		// In this second round the prompt's first choice, No, is taken at once and must lead on
		// without opening the name entry.
		Phone.press(screen, 14, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
	}

	@Test
	public void theRankingTableShowsTheTopThreeOfMoreSaves() throws Exception {
		GameScreen screen = Phone.mainMenu();
		Phone.press(screen, 11, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals("Ranking|---      0|---      0|---      0|", Phone.texts(screen));
		Phone.press(screen, 2, Phone.SELECT);
		// Four saves of 3000, 9000, 5000 and 7000, so the table below sorts them high to low and
		// drops ANA's 3000 as the fourth.
		RecordStorage.saveScores("RANKING", new String[] {"ANA", "BO", "CY", "DI"}, new int[] {3000, 9000, 5000, 7000});
		Phone.press(screen, 11, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals("Ranking|BO       9000|DI       7000|CY       5000|", Phone.texts(screen));
	}

	@Test
	public void aScoreThatDoesNotBeatTheThirdPlaceGoesStraightToTheMainMenu() throws Exception {
		GameScreen screen = Phone.mainMenu();
		// Third place here is 1000, equal to the one-step score, so it does not beat it and no
		// ranking prompt is expected.
		RecordStorage.saveScores("RANKING", new String[] {"ANA", "BO", "CY"}, new int[] {1000, 9000, 5000});
		scoreOneStep(screen);
		Phone.press(screen, 2, Phone.SELECT);
	}

	@Test
	public void loadScoresLeavesThePlacesItHasNoRecordFor() throws Exception {
		Phone.mainMenu();
		String[] names = {"x", "y"};
		int[] values = {1, 2};
		RecordStorage.loadScores("NONE", names, values, 2, true);
		assertEquals("x y 1 2", names[0] + " " + names[1] + " " + values[0] + " " + values[1]);
		RecordStorage.saveScores("FEW", new String[] {"a"}, new int[] {5});
		// Only one score is stored under FEW, so place 0 becomes a and 5 while place 1 keeps y and
		// 2.
		RecordStorage.loadScores("FEW", names, values, 2, false);
		assertEquals("a y 5 2", names[0] + " " + names[1] + " " + values[0] + " " + values[1]);
	}
}
