import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartShowsTheLanguageChoiceLaidOutForTheScreen() throws Exception {
		GameScreen screen = Phone.start(240, 320);
		assertEquals(0, GameScreen.getScreenState(screen));
		assertEquals(240, GameScreen.getScreenWidth(screen));
		assertEquals("Choose a language|English|Italiano|Português|Deutsch|Français|Español|Polski|", Phone.texts(screen));
	}
}
