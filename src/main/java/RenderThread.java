/**
 * Builds the screen of the new state while GameScreen's loop shows the spinner, then clears the
 * transition and lets the loop go on.
 */
public class RenderThread extends Thread {
	private GameScreen screen;

	RenderThread(GameScreen screen) {
		this.screen = screen;
	}

	public void run() {
		try {
			// The builders read the screen size, which only the spinner's paint captures.
			while (GameScreen.getScreenWidth(this.screen) == 0) {
				Thread.sleep(20L);
			}
			GameScreen.releaseResources(this.screen);
			// Leaving the language screens asks for the texts of the chosen language.
			if (GameScreen.isReturnToMenu(this.screen)) {
				LanguageManager.load("/text.xml", this.screen.getClass());
				GameScreen.clearReturnToMenu(this.screen, false);
			}
			int state = GameScreen.getScreenState(this.screen);
			if (state == -2) {
				GameScreen.loadOptions(this.screen);
				GameScreen.loadLoadingScreen(this.screen);
			}
			else if (state == 0) {
				GameScreen.showFirstMenu(this.screen);
			}
			else if (state == 1) {
				GameScreen.buildSoundScreen(this.screen);
			}
			else if (state == 2) {
				GameScreen.showMainMenu(this.screen);
			}
			else if (state == 3) {
				GameScreen.buildInfoMenu(this.screen);
			}
			else if (state == 4) {
				GameScreen.showLanguageScreen(this.screen);
			}
			else if (state == 5) {
				GameScreen.buildMessageScreen(this.screen);
			}
			else if (state == 6 || state == 7) {
				GameScreen.buildLegScreen(this.screen, state - 6);
			}
			else if (state == 8) {
				// Four intro pages, then the run of the chosen test.
				if (GameScreen.getStepCount(this.screen) < 4) {
					GameScreen.buildIntroScreen(this.screen, GameScreen.nextLevelIndex(this.screen));
					GameScreen.incrementStepCount(this.screen);
				}
				else {
					GameScreen.startRunner(this.screen);
					GameScreen.enterRunState(this.screen, 12);
				}
			}
			else if (state == 9) {
				GameScreen.buildNameEntry(this.screen);
			}
			else if (state == 10) {
				GameScreen.buildTestMenu(this.screen);
			}
			else if (state == 11) {
				GameScreen.buildResultScreen(this.screen);
			}
			else if (state == 13) {
				GameScreen.buildResScreen(this.screen);
			}
			else if (state == 14) {
				GameScreen.buildRankingPrompt(this.screen);
			}
		}
		catch(Exception e) {
		}
		this.screen.stateEnterTime = System.currentTimeMillis();
		GameScreen.clearTransitioning(this.screen, false);
		this.screen.animating = false;
	}
}
