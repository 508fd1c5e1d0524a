/*
 * Drives the menus through Phone, which presses keys and waits for each transition to settle
 * before checking the state number. The tests cover the loading picture and the language choice,
 * the rule that a row is checked first and confirmed by choosing it again, the info pages and the
 * main menu's branches. Settings that must outlast a run are checked by exiting and restarting on
 * the same record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	@Test
	public void startShowsTheLoadingPictureForTwoAndAHalfSecondsThenTheLanguageChoice() throws Exception {
		GameScreen screen = Phone.launch(240, 320);
		Phone.waitFor(screen, -1);
		// Timed only once state -1 has settled and waitFor has slept, so the floor is set below
		// the 2500 ms the picture stays.
		long shown = System.currentTimeMillis();
		assertNotNull(Phone.get(screen, "background"));
		Phone.waitFor(screen, 0);
		assertTrue(System.currentTimeMillis() - shown >= 2300);
		assertEquals(240, GameScreen.getScreenWidth(screen));
		assertEquals("Choose a language|English|Italiano|Português|Deutsch|Français|Español|Polski|", Phone.texts(screen));
	}

	@Test
	public void aNewLanguageIsCheckedFirstAndConfirmedByChoosingItAgain() throws Exception {
		GameScreen screen = Phone.start(240, 320);
		// DOWN moves the cursor to row 1, Italiano, and the first SELECT only checks it: the
		// language changes while the state stays 0.
		Phone.press(screen, 0, Phone.DOWN, Phone.SELECT);
		assertEquals("it", LanguageManager.language);
		assertEquals(1, Phone.number(Phone.widget(screen, 1), "checked"));
		// SELECT on the row already checked confirms it, and the sound question follows in
		// Italian.
		Phone.press(screen, 1, Phone.SELECT);
		assertEquals("Giocare con il suono?|No|Sì|", Phone.texts(screen));
	}

	@Test
	public void theLanguageFromTheInfoMenuStartsOnTheSavedOneAndReturnsToTheMainMenu() throws Exception {
		GameScreen screen = Phone.mainMenu();
		Phone.press(screen, 3, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 4, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(0, Phone.number(Phone.widget(screen, 1), "checked"));
		// Five DOWNs from English reach Español; this SELECT checks it, and the one below confirms
		// it and returns to the main menu instead of the sound question.
		Phone.press(screen, 4, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
		assertEquals("es", LanguageManager.language);
		assertEquals("Jugar|Info|Ranking|Salir|", Phone.texts(screen));
	}

	@Test
	public void soundNoPlaysNothingAndYesPlaysTheMenuMusic() throws Exception {
		GameScreen screen = Phone.mainMenu();
		assertEquals(0, RecordStorage.soundSetting);
		assertNull(Phone.get(screen, "music"));
		Phone.press(screen, 3, Phone.DOWN, Phone.SELECT);
		// Sound is row 2 of the info menu, and its screen opens with No, the saved answer,
		// checked.
		Phone.press(screen, 1, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		assertEquals(0, Phone.number(Phone.widget(screen, 1), "checked"));
		// Checking Yes sets the setting at once; the confirming SELECT then returns to the main
		// menu, where the music starts.
		Phone.press(screen, 1, Phone.DOWN, Phone.SELECT);
		assertEquals(1, RecordStorage.soundSetting);
		Phone.press(screen, 2, Phone.SELECT);
		assertNotNull(Phone.get(screen, "music"));
	}

	@Test
	public void theMainMenuLeadsToPlayInfoAndRanking() throws Exception {
		GameScreen screen = Phone.mainMenu();
		assertEquals("Play|Info|Ranking|Exit|", Phone.texts(screen));
		Phone.press(screen, 10, Phone.SELECT);
		Phone.press(screen, 2, Phone.BACK);
		Phone.press(screen, 3, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 2, Phone.BACK);
		Phone.press(screen, 11, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
	}

	@Test
	public void theInfoMenuShowsHelpInTwoPagesAboutAndGoesBack() throws Exception {
		GameScreen screen = Phone.mainMenu();
		Phone.press(screen, 3, Phone.DOWN, Phone.SELECT);
		assertEquals("Help|About|Sound|Language|", Phone.texts(screen));
		// Help has two pages, states 6 and 7; SELECT goes from the first to the second, and from
		// the second back to the info menu.
		Phone.press(screen, 6, Phone.SELECT);
		assertTrue(Phone.texts(screen).startsWith("Choose Play"));
		Phone.press(screen, 7, Phone.SELECT);
		assertTrue(Phone.texts(screen).startsWith("Then watch the run"));
		Phone.press(screen, 3, Phone.SELECT);
		Phone.press(screen, 7, Phone.SELECT, Phone.BACK);
		Phone.press(screen, 3, Phone.BACK);
		// About is row 1; its page is left with BACK here and with SELECT below, both times back
		// to state 3.
		Phone.press(screen, 5, Phone.DOWN, Phone.SELECT);
		assertEquals("Four tests to watch|Version 1.0|For MIDP 2.0 phones|Thanks for playing!|", Phone.texts(screen));
		Phone.press(screen, 3, Phone.BACK);
		Phone.press(screen, 5, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 3, Phone.SELECT);
		Phone.press(screen, 2, Phone.BACK);
	}

	@Test
	public void exitSavesSoundAndLanguageAndTheNextStartOpensTheMainMenuWithThem() throws Exception {
		GameScreen screen = Phone.start(240, 320);
		Phone.press(screen, 0, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 1, Phone.SELECT);
		Phone.press(screen, 1, Phone.DOWN, Phone.SELECT);
		Phone.press(screen, 2, Phone.SELECT);
		// Keys go through keyPressed directly, since press would wait for settling and check a
		// state after the MIDlet has ended.
		screen.keyPressed(Phone.DOWN);
		screen.keyPressed(Phone.DOWN);
		screen.keyPressed(Phone.DOWN);
		screen.keyPressed(Phone.SELECT);
		Phone.waitForExit();
		// stop resets the language and sound fields, so the values below can only come from the
		// record stores read at this start.
		screen = Phone.restart();
		assertEquals("de", LanguageManager.language);
		assertEquals(1, RecordStorage.soundSetting);
		assertEquals("Spielen|Info|Rangliste|Beenden|", Phone.texts(screen));
	}
}
