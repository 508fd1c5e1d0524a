/*
 * Drives a whole MIDP game from one full-screen canvas: a numbered screen state picks which menu
 * panel, intro page, run animation or result screen is shown, and a thread started by the
 * constructor loops while running is true, consuming widget events, reacting to flags and
 * repainting. Screen changes go through setState, which raises transitioning; the loop then starts
 * a RenderThread and repaints every 50 ms while animating is true, and paint shows a ring of dots
 * as long as transitioning is set. Widget panels built from WidgetSpec records post GameEvent
 * objects to a shared queue that run dispatches by widget id, while keyPressed maps keys to
 * actions and handles back and fire per state. In state 12 paint advances progress, score and
 * animation frames from wall-clock timers and raises phaseEnded for the loop to act on. Static
 * helpers that take the screen as an argument let other classes read and change its private state
 * and build each screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so the constructor can hand itself to a thread; run holds the main loop,
 * while the platform calls paint and keyPressed on its own event thread, so fields such as
 * screenState, panel and phase are shared between those threads without locking.
 */
public final class GameScreen extends BaseCanvas implements Runnable {
	private MIDlet midlet;
	/**
	 * Current screen number: -2 before loading, -1 on the loading image, 12 during the run; paint
	 * shows the spinner for any value below -1 as well as during a transition.
	 */
	private int screenState;
	/**
	 * True from setState until clearTransitioning runs; while set, paint draws only the spinner,
	 * and on each pass that sees it set, run starts a RenderThread and waits on animating.
	 */
	private boolean transitioning;
	private WidgetPanel panel;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Raised by setState only when the screen being left is state 0 or 4; only clearReturnToMenu
	 * lowers it again.
	 */
	private boolean returnToMenu;
	/**
	 * Item last picked on the BENTERRANKING widget; when it is 1, confirming or pressing back on
	 * state 14 opens name entry (state 9), any other value returns to state 2.
	 */
	private int rankingChoice;
	/**
	 * Time loadLoadingScreen ran; run moves from state -1 to 0 once more than 2500 ms have passed
	 * since it and no transition is pending.
	 */
	private long idleSince;
	private Image background;
	private Image logo;
	/**
	 * Bottom-right button image; keyPressed ignores the back key while it is null, and paint draws
	 * it only when set.
	 */
	Image continueImage;
	private Image auxImage;
	/**
	 * Intro page and level counter: buildIntroScreen picks its text key and background from it,
	 * startRunner picks the run mode by whether it is below 4, 8 or 12, and the back key winds it
	 * back by two.
	 */
	private int levelIndex;
	/**
	 * Counts pages in the current intro sequence; the test buttons zero it, incrementStepCount
	 * raises it, and back on value 1 leaves the sequence for state 10.
	 */
	private int stepCount;
	/**
	 * Set by loadOptions when saved options exist, so showFirstMenu builds the main menu instead
	 * of the language chooser.
	 */
	private boolean menuPending;
	/**
	 * Sixteen (x, y) offsets roughly 25 px from the centre, stepping round a circle; paint
	 * subtracts y so positive values point up the screen.
	 */
	private static int[][] dotOffsets = {{26,0},{24,9},{18,18},{9,24},{0,25},{-9,24},{-18,18},{-24,9},{-25,0},{-24,-9},{-18,-18},{-9,-24},{0,-25},{9,-24},{18,-18},{24,-9}};
	/**
	 * Set by setState; the menu paint path draws background and logo only while it is true and
	 * then clears it, so later frames of the same screen redraw just the panel and button.
	 */
	private boolean needsBackgroundRedraw = true;
	/**
	 * Highest lit dot index of the spinner, 0 to 15; paint advances it once more than 300 ms have
	 * passed since spinnerTime, and run resets spinnerTime when a transition starts.
	 */
	private int spinnerFrame = 0;
	private long spinnerTime = System.currentTimeMillis();
	/**
	 * Text typed in the TNAME field; while empty, score saving is skipped and the continue button
	 * is covered on state 9.
	 */
	private String playerName = "";
	/**
	 * Top three names and scores as last loaded from the RANKING store, shown through the name1 to
	 * name3 placeholder keys of expandPlaceholder.
	 */
	private String firstRankName;
	private int firstRankScore;
	private String secondRankName;
	private int secondRankScore;
	private String thirdRankName;
	private int thirdRankScore;
	/**
	 * Grows by 1000 per progress step during the run and is reset to 0 by startRunner; the ranking
	 * prompt compares it with third place and the BNAME handler saves it.
	 */
	private int score;
	/**
	 * Main loop condition; the main menu's fourth choice clears it, after which run saves the
	 * options and destroys the MIDlet.
	 */
	private boolean running = true;
	/**
	 * Set by run when it starts a RenderThread; run keeps repainting every 50 ms until it reads
	 * false again.
	 */
	boolean animating = false;
	/**
	 * Entry time for state 8 as used by run: on screens at most 132 wide with no panel, state 8 is
	 * re-entered once 1000 ms have passed since it.
	 */
	long stateEnterTime;
	/**
	 * Source rectangles in man.png, each {x, y, width, height}; animation parts refer to them by
	 * row index 0 to 25, and modes 1 and 2 also draw row 20 on its own.
	 */
	private static int[][] spriteRegions = {
		{0,22,104,99},
		{7,126,93,99},
		{7,228,93,96},
		{120,21,18,38},
		{148,34,21,4},
		{148,41,21,2},
		{156,48,6,4},
		{152,52,6,4},
		{123,66,15,29},
		{142,66,17,29},
		{138,108,12,8},
		{131,118,31,12},
		{104,146,81,34},
		{186,146,81,34},
		{113,182,72,53},
		{188,182,72,53},
		{128,238,39,75},
		{198,238,39,75},
		{179,5,91,112},
		{280,5,50,146},
		{368,0,26,62},
		{343,65,77,83},
		{267,155,76,88},
		{344,155,76,88},
		{270,247,71,76},
		{342,247,71,76}
	};
	/**
	 * Every animation table has one layout: frames of parts, each part {spriteRegions row, x
	 * offset, y offset} from the figure's base point, drawn in order so later parts cover earlier
	 * ones. This one, used by mode 3, has 8 frames of 6 parts, and its first two frames are
	 * identical so the opening pose lasts two frame ticks.
	 */
	private static int[][][] sprintAnimation = {
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{11,-6,-40},{5,-4,-55}},
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{11,-6,-40},{5,-4,-55}},
		{{25,-26,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{4,-4,-58}},
		{{25,-26,53},{14,-83,-6},{15,18,-6},{19,-22,-90},{10,0,-36},{6,-6,-58}},
		{{25,-26,53},{16,-50,-6},{17,20,-6},{19,-22,-90},{10,0,-36},{6,-6,-58}},
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{4,-4,-58}},
		{{25,-26,53},{14,-79,-6},{15,22,-6},{19,-18,-90},{10,2,-36},{4,-2,-58}},
		{{25,-26,53},{14,-83,-6},{15,18,-6},{19,-20,-90},{11,-6,-40},{4,-4,-58}}
	};
	/**
	 * Mode 0 table: 7 frames of 4 parts; the first two and the last two frames are identical, so
	 * those poses last two 350 ms ticks each.
	 */
	private static int[][][] walkAnimation = {
		{{13,10,8},{0,-34,65},{18,-30,-20},{6,32,14}},
		{{13,10,8},{0,-34,65},{18,-30,-20},{6,32,14}},
		{{13,0,8},{1,-34,65},{18,-40,-20},{6,22,14}},
		{{15,-5,20},{2,-34,65},{18,-45,-20},{6,17,14}},
		{{15,0,20},{1,-34,65},{18,-40,-20},{7,20,14}},
		{{15,10,20},{0,-34,65},{18,-30,-20},{7,30,14}},
		{{15,10,20},{0,-34,65},{18,-30,-20},{7,30,14}}
	};
	/**
	 * Mode 1 table: 10 frames of 6 parts. Part 0 always uses one of rows 22 to 25, and paint
	 * shifts the whole frame 1 px left for row 24 and 1 px right for row 25.
	 */
	private static int[][][] bounceAnimation = {
		{{22,-32,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{4,-4,-58}},
		{{24,-37,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{4,-4,-58}},
		{{25,-26,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{5,-4,-55}},
		{{23,-35,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{11,-6,-40},{5,-4,-55}},
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{5,-4,-55}},
		{{24,-37,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{5,-4,-55}},
		{{22,-32,53},{16,-50,-6},{17,20,-6},{19,-20,-90},{10,2,-36},{4,-4,-58}},
		{{24,-37,53},{16,-50,-6},{17,20,-6},{19,-20,-90},{10,2,-36},{4,-4,-58}},
		{{23,-35,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{11,-6,-40},{5,-4,-55}},
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{5,-4,-55}}
	};
	/**
	 * Mode 2 table: each of the 10 frames repeats the matching bounceAnimation frame and adds a
	 * seventh part, row 3 at offset (0, -118).
	 */
	private static int[][][] jumpAnimation = {
		{{22,-32,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{4,-4,-58},{3,0,-118}},
		{{24,-37,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{4,-4,-58},{3,0,-118}},
		{{25,-26,53},{14,-85,-6},{15,20,-6},{19,-20,-90},{11,-6,-40},{5,-4,-55},{3,0,-118}},
		{{23,-35,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{11,-6,-40},{5,-4,-55},{3,0,-118}},
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{5,-4,-55},{3,0,-118}},
		{{24,-37,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{5,-4,-55},{3,0,-118}},
		{{22,-32,53},{16,-50,-6},{17,20,-6},{19,-20,-90},{10,2,-36},{4,-4,-58},{3,0,-118}},
		{{24,-37,53},{16,-50,-6},{17,20,-6},{19,-20,-90},{10,2,-36},{4,-4,-58},{3,0,-118}},
		{{23,-35,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{11,-6,-40},{5,-4,-55},{3,0,-118}},
		{{25,-26,53},{12,-88,-20},{13,23,-20},{19,-20,-90},{10,2,-36},{5,-4,-55},{3,0,-118}}
	};
	private static int spawnCount = 0;
	/**
	 * X offset of the standalone row-20 sprite in modes 1 and 2, which is drawn 100 px below
	 * manBaseY and does not follow jumpOffset.
	 */
	private static int arrowOffsetX = -10;
	/**
	 * Layout inside the counter image in pixels from its left edge: the score text is centred in a
	 * 73 px box starting 7 px in, and the red progress bar starts at (99, 17), is 9 px tall and
	 * reaches its full 126 px at progress 25.
	 */
	private int scoreTextPadX = 7;
	private int scoreBoxWidth = 73;
	private int barX = 99;
	private int barY = 17;
	private int barMaxWidth = 126;
	private int barHeight = 9;
	private Image counterImage;
	private Image manSprite;
	private Image moonImage;
	private Image starsImage;
	private Image balloonImage;
	private Image arrowsImage;
	private Image spiralImage;
	private int counterX;
	/**
	 * Milliseconds per progress step, 1200 or 1600 depending on mode; progress counts these steps
	 * from 0 and 25 of them fill the bar.
	 */
	private int stepIntervalMs;
	private int progress;
	private long lastStepTime;
	private int animIndex;
	/**
	 * Static, so it is shared by every GameScreen instance; startRunner points it at one of the
	 * four tables and paint reads frame count and parts from it.
	 */
	private static int[][][] currentAnimation;
	private int manBaseX;
	private int manBaseY;
	/**
	 * Extra downward offset added to every part; modes 1 and 2 change it by 10 px per frame tick
	 * and wrap it when the figure leaves the screen, while modes 0 and 3 keep the 0 that
	 * startRunner sets.
	 */
	private int jumpOffset;
	/**
	 * Each timer fires when now minus its last time reaches the interval and then sets its last
	 * time to now, not to last time plus interval, so slow paints drop ticks instead of catching
	 * up.
	 */
	private long lastFrameTime;
	private long lastMoveTime;
	private int frameIntervalMs;
	private int moveIntervalMs;
	/**
	 * Moon and stars share the y position counter height + moonY; starsStep counts move ticks up
	 * to starsMaxStep, where the sway reverses.
	 */
	private int moonX;
	private int moonY;
	private int starsSpeed;
	private int starsStep;
	private int starsMaxStep;
	private int starsX;
	/**
	 * Post-run phase timers: phase 0 raises phaseEnded once more than introDelayMs (1300) has
	 * passed, phase 1 enters state 13 once more than timeoutMs (2500) has passed, both measured
	 * from phaseStartTime.
	 */
	private int introDelayMs;
	private int timeoutMs;
	private long phaseStartTime;
	/**
	 * Spiral eye positions and current frame (0 to 5); spiralFrame advances when more than
	 * flipIntervalMs (90) has passed since lastFlipTime.
	 */
	private int spiralLeftX;
	private int spiralRightX;
	private int spiralY;
	private int flipIntervalMs;
	private long lastFlipTime;
	private int spiralFrame;
	/**
	 * Rises by one on every fifth step and is pinned to 4 when a full run ends; expandPlaceholder
	 * and resolveImagePath turn it into the result text key and image path.
	 */
	private int levelStage;
	/**
	 * -1 while running, 0 while the first finish image shows, 1 during the spiral image; fire and
	 * run move it forward.
	 */
	private int phase;
	/**
	 * Chosen by startRunner from levelIndex, 0 to 3; selects which branch of the run paint path
	 * advances and draws the figure.
	 */
	private int mode;
	/**
	 * Offset at which mode 1 last wrapped while going forward; going backward past -5 jumps back
	 * to it, so the figure wraps at both ends of its travel.
	 */
	private int savedJumpOffset;
	/**
	 * Raised inside paint and consumed by run, which either ends the run or starts the next phase
	 * and then clears it.
	 */
	private boolean phaseEnded;
	private boolean stepped;
	/**
	 * Mode 1 direction, flipped on every fifth step; it picks the sign of the jumpOffset change,
	 * the arrow frames and which label the balloon shows.
	 */
	private boolean facingForward;
	/**
	 * While true, mode 1 draws the balloon with the current direction's label; it is cleared once
	 * more than 1500 ms have passed since labelShownTime.
	 */
	private boolean showLabel;
	private String forwardLabel;
	private String backwardLabel;
	private String scoreText;
	private long labelShownTime;
	/**
	 * Current MIDI player or null; stopMusic stops and releases it before each new tune is
	 * created.
	 */
	private Player music = null;

	/**
	 * Registers with LanguageManager, enters state -2 so paint shows the spinner, switches to full
	 * screen, and starts the main loop thread last, after the fields it reads have been set.
	 */
	public GameScreen(MIDlet midlet) {
		this.midlet = midlet;
		LanguageManager.init(this);
		this.setState(-2);
		this.setFullScreenMode(true);
		new Thread(this).start();
	}

	/**
	 * Switches screens by flagging a transition, so run starts a RenderThread and paint shows the
	 * spinner, and by forcing the next menu paint to redraw background and logo. The returnToMenu
	 * test reads the old state, so it has to come before screenState is overwritten.
	 */
	private void setState(int state) {
		if (this.screenState == 4 || this.screenState == 0) {
			this.returnToMenu = true;
		}
		this.transitioning = true;
		this.screenState = state;
		this.needsBackgroundRedraw = true;
	}

	/**
	 * Supplies the text for placeholder labels. The /res key gives the text key "r" + (6 -
	 * levelStage), so levelStage 4 gives r2. The name1 to name3 keys pad that rank's name with
	 * spaces until it renders at least as wide as eight W characters, then add a space and the
	 * score, so scores start at about the same x; a name already that wide gets no padding. Any
	 * other key gives an empty string.
	 */
	public final String expandPlaceholder(String key) {
		if (key.compareTo("/res") == 0) {
			int remaining = 6 - this.levelStage;
			return "r" + remaining;
		}
		if (key.compareTo("\\name1") == 0) {
			String name;
			for(name = this.firstRankName; TextRenderer.measure(name) < TextRenderer.measure("WWWWWWWW"); name = name + " ") {
			}
			return name + " " + this.firstRankScore;
		}
		if (key.compareTo("\\name2") == 0) {
			String name;
			for(name = this.secondRankName; TextRenderer.measure(name) < TextRenderer.measure("WWWWWWWW"); name = name + " ") {
			}
			return name + " " + this.secondRankScore;
		}
		if (key.compareTo("\\name3") == 0) {
			String name;
			for(name = this.thirdRankName; TextRenderer.measure(name) < TextRenderer.measure("WWWWWWWW"); name = name + " ") {
			}
			return name + " " + this.thirdRankScore;
		}
		return "";
	}

	/**
	 * Maps the backslash-res key to "/0" + (5 - levelStage) + ".png": a full run, with levelStage
	 * 4, gives /01.png, and a run stopped at stage 2 gives /03.png. Any other key gives an empty
	 * string.
	 */
	public final String resolveImagePath(String key) {
		if (key.compareTo("\\res") == 0) {
			int remaining = 5 - this.levelStage;
			return "/0" + remaining + ".png";
		}
		return "";
	}

	/**
	 * Places the image so its bottom-right corner meets the screen's, using the size stored from
	 * the last spinner paint.
	 */
	private void drawBottomRight(Graphics graphics, Image image) {
		graphics.drawImage(image, this.screenWidth - image.getWidth(), this.screenHeight - image.getHeight(), Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Builds the language chooser: a title label and the BLANGUAGE option whose seven items are in
	 * the same order as the language codes run assigns (en, it, pt, de, fr, es, pl). The panel is
	 * cleared, filled and then laid out, and loading continue.png last is what makes the back key
	 * work on this screen.
	 */
	private void buildLanguageScreen() throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec optionSpec = new WidgetSpec();
		WidgetSpec labelSpec = new WidgetSpec();
		panelSpec.id = "PANEL1";
		panelSpec.width = 200;
		panelSpec.height = 260;
		panelSpec.columns = 4;
		panelSpec.rows = 4;
		panelSpec.align = 13;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.visible = 1;
		panelSpec.parentHeight = this.screenHeight;
		panelSpec.parentWidth = this.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		labelSpec.id = "BLABEL";
		labelSpec.x = 90;
		labelSpec.y = 11;
		labelSpec.columns = 0;
		labelSpec.align = 1;
		labelSpec.fgColor = 16711680;
		labelSpec.bgColor = 14079702;
		labelSpec.visible = 1;
		labelSpec.textAnchor = 13;
		labelSpec.textStyle = 1;
		labelSpec.itemCount = 1;
		labelSpec.columnCount = 0;
		labelSpec.labels = "l1";
		labelSpec.selectable = 0;
		optionSpec.id = "BLANGUAGE";
		optionSpec.x = 90;
		optionSpec.y = 11;
		optionSpec.columns = 4;
		optionSpec.align = 1;
		optionSpec.fgColor = 16711680;
		optionSpec.bgColor = 16777215;
		optionSpec.visible = 1;
		optionSpec.textAnchor = 13;
		optionSpec.textStyle = 1;
		optionSpec.itemCount = 7;
		optionSpec.columnCount = 3;
		// Seven $-separated text keys, one per item, matching itemCount 7.
		optionSpec.labels = "l2$l3$l4$l5$l6$l7$l8";
		optionSpec.arrowImagePath = "/rb.png";
		optionSpec.selectable = 1;
		optionSpec.normalImagePath = "/boton1.png";
		optionSpec.focusImagePath = "/boton2.png";
		this.background = Image.createImage("/wall.png");
		this.panel = new WidgetPanel(panelSpec);
		this.panel.clear();
		this.panel.add(labelSpec);
		this.panel.add(optionSpec);
		this.panel.layout();
		this.continueImage = Image.createImage("/continue.png");
	}

	/**
	 * Builds the four-item BMENU panel over the menu background, picking logo.png only when the
	 * language code is es and logo_en.png for every other code. It does not set continueImage, so
	 * whatever value is already there is kept.
	 */
	private void buildMainMenu() throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec menuSpec = new WidgetSpec();
		panelSpec.id = "PANEL3";
		panelSpec.width = 125;
		panelSpec.height = 155;
		panelSpec.rows = 3;
		panelSpec.columns = 0;
		panelSpec.align = 12;
		panelSpec.fgColor = 16363389;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = this.screenHeight;
		panelSpec.parentWidth = this.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		menuSpec.id = "BMENU";
		menuSpec.x = 100;
		menuSpec.y = 20;
		menuSpec.columns = 4;
		menuSpec.rows = 4;
		menuSpec.align = 0;
		menuSpec.fgColor = 16363389;
		menuSpec.bgColor = 14079702;
		menuSpec.visible = 1;
		menuSpec.textAnchor = 13;
		menuSpec.textStyle = 1;
		menuSpec.itemCount = 4;
		menuSpec.columnCount = 4;
		menuSpec.labels = "m1$m2$m3$m4";
		menuSpec.textColor = 0;
		menuSpec.selectable = 1;
		menuSpec.normalImagePath = "/boton1.png";
		menuSpec.focusImagePath = "/boton2.png";
		this.background = Image.createImage("/menu.png");
		if (LanguageManager.language.compareTo("es") == 0) {
			this.logo = Image.createImage("/logo.png");
		}
		else {
			this.logo = Image.createImage("/logo_en.png");
		}
		this.panel = new WidgetPanel(panelSpec);
		this.panel.clear();
		this.panel.add(menuSpec);
		this.panel.layout();
		// Any previous tune is stopped first; the menu tune plays only when soundSetting is 1, and
		// errors while creating or starting the player are swallowed, so the menu still appears
		// without sound.
		try {
			this.stopMusic();
			if (RecordStorage.soundSetting == 1) {
				this.music = Manager.createPlayer(this.getClass().getResourceAsStream("/play1.mid"), "audio/midi");
				this.music.prefetch();
				if (this.music != null) {
					this.music.start();
				}
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Turns a key into an action code (-30000 back, -20000 select, otherwise a game action), lets
	 * the panel consume it first, and only when the panel returns 0 handles back and fire
	 * according to the screen state.
	 */
	public final void keyPressed(int keyCode) {
		int action = -1000;
		// getGameAction can throw for key codes it does not know; the soft keys -6 and -7 are then
		// dropped, while any other such key goes on with action -1000.
		try {
			action = this.getGameAction(keyCode);
		}
		catch(Exception e) {
			if (keyCode == -6) {
				return;
			}

			if (keyCode == -7) {
				return;
			}
		}

		// Back and select checks come first; after them the keypad digits 5, 2, 8, 4 and 6 force
		// fire and the four directions even when the device maps those keys differently.
		if (RecordStorage.isBackKey(action, keyCode)) {
			action = -30000;
		}
		else if (RecordStorage.isSelectKey(action, keyCode)) {
			action = -20000;
		}
		else if (keyCode == Canvas.KEY_NUM5) {
			action = Canvas.FIRE;
		}
		else if (keyCode == Canvas.KEY_NUM2) {
			action = Canvas.UP;
		}
		else if (keyCode == Canvas.KEY_NUM8) {
			action = Canvas.DOWN;
		}
		else if (keyCode == Canvas.KEY_NUM4) {
			action = Canvas.LEFT;
		}
		else if (keyCode == Canvas.KEY_NUM6) {
			action = Canvas.RIGHT;
		}

		int handled = 0;
		if (this.panel != null) {
			handled = this.panel.handleKey(action);
		}

		if (handled == 0) {
			// Back is honoured only on screens that have set a continue image; on others the key
			// has no effect here.
			if (action == -30000 && this.continueImage != null) {
				// Back on an intro page: on the first page (stepCount 1) it leaves for state 10;
				// otherwise both counters drop by two before state 8 is re-entered, so levelIndex
				// 6 and stepCount 3 become 4 and 1.
				if (this.screenState == 8) {
					if (this.stepCount == 1) {
						this.setState(10);
						return;
					}
					// On screens at most 132 wide the panel is disposed and cleared, which is one
					// of the conditions run checks before its one-second re-entry of state 8.
					if (this.screenWidth <= 132) {
						this.panel.dispose();
						this.panel = null;
					}
					this.levelIndex -= 2;
					this.stepCount -= 2;
					this.setState(8);
					return;
				}
				if (this.screenState == 10) {
					this.setState(2);
					return;
				}
				if (this.screenState == 0) {
					this.setState(1);
					return;
				}
				if (this.screenState == 4) {
					this.setState(2);
					return;
				}
				if (this.screenState == 1) {
					this.setState(2);
					return;
				}
				// Back on state 14 follows the ranking choice: item 1 goes to name entry, anything
				// else to state 2.
				if (this.screenState == 14) {
					if (this.rankingChoice == 1) {
						this.setState(9);
						return;
					}
					this.setState(2);
					return;
				}
				if (this.screenState == 11) {
					this.setState(2);
					return;
				}
				if (this.screenState == 3) {
					this.setState(2);
					return;
				}
				if (this.screenState == 5) {
					this.setState(3);
					return;
				}
				if (this.screenState == 6) {
					this.setState(7);
					return;
				}
				// Back on name entry submits the name through the queue exactly like the BNAME
				// button, but only when one has been typed; with an empty name the key does
				// nothing.
				if (this.screenState == 9) {
					if (this.playerName.length() > 0) {
						GameEvent.queue.addElement(new GameEvent("BNAME", 0, 0, null));
						return;
					}
				}
				else {
					if (this.screenState == 7) {
						this.setState(3);
						return;
					}
					if (this.screenState == 13) {
						this.setState(14);
						return;
					}
				}
			}
			else if (action == Canvas.FIRE) {
				// Fire advances intro pages by re-entering state 8, and closes the info, message
				// and ranking screens listed below.
				if (this.screenState == 8) {
					this.setState(8);
					return;
				}
				if (this.screenState == 5 || this.screenState == 7) {
					this.setState(3);
					return;
				}
				if (this.screenState == 6) {
					this.setState(7);
					return;
				}
				if (this.screenState == 11) {
					this.setState(2);
					return;
				}
				if (this.screenState == 13) {
					this.setState(14);
					return;
				}
				if (this.screenState == 9) {
					if (this.playerName.length() > 0) {
						GameEvent.queue.addElement(new GameEvent("BNAME", 0, 0, null));
						return;
					}
				}
				else {
					// Fire during state 12 skips ahead one phase: from -1 it frees the run images
					// and shows the first finish image, from 0 it swaps to the spiral image, and
					// from 1 it goes to state 13. phaseStartTime restarts so each new phase gets
					// its full timer.
					if (this.screenState == 12) {
						++this.phase;
						if (this.phase == 0) {
							// The run images are dropped before System.gc so their memory can be
							// reclaimed before finish0.png is decoded; the phase 0 and 1 paint
							// paths never touch these fields.
							this.manSprite = null;
							this.background = null;
							this.moonImage = null;
							this.starsImage = null;
							this.arrowsImage = null;
							this.balloonImage = null;
							this.scoreText = null;
							this.counterImage = null;
							System.gc();
							this.loadFinishImages(0);
							this.phaseStartTime = System.currentTimeMillis();
							return;
						}
						if (this.phase == 1) {
							this.releaseFinishImages();
							this.loadFinishImages(1);
							this.phaseStartTime = System.currentTimeMillis();
							return;
						}
						this.releaseFinishImages();
						this.setState(13);
						return;
					}
					if (this.screenState == 13) {
						this.setState(14);
					}
				}
			}
		}
	}

	/**
	 * Three paths: the run in state 12, the menus for any other state of -1 or more, and the
	 * spinner while transitioning or in state -2. The run path also advances game state from the
	 * clock, so game time moves only while frames are being painted.
	 */
	public final void paint(Graphics graphics) {
		if (!this.transitioning && this.screenState >= -1) {
			if (this.screenState == 12) {
				// Phase 0 shows only the finish0 image; once introDelayMs has passed it raises
				// phaseEnded, and run, seeing progress below 25, moves to phase 1.
				if (this.phase == 0) {
					graphics.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
					if (System.currentTimeMillis() - this.phaseStartTime > this.introDelayMs) {
						this.phaseEnded = true;
					}
					return;
				}
				if (this.phase == 1) {
					long now = System.currentTimeMillis();
					// spiralFrame steps through 0 to 5 and wraps, advancing at most once per
					// paint.
					if (now - this.lastFlipTime > this.flipIntervalMs) {
						this.lastFlipTime = now;
						++this.spiralFrame;
						if (this.spiralFrame == 6) {
							this.spiralFrame = 0;
						}
					}

					// loadFinishImages loads the spiral strip only on screens wider than 132, so
					// it is drawn only there.
					if (this.screenWidth > 132) {
						// The strip holds six frames side by side; the right eye reads frame 5 -
						// spiralFrame, so the two eyes turn in opposite directions. With a 240 px
						// strip, frameWidth is 40 and frame 1 reads x 40 for the left eye and x
						// 160 for the right.
						int frameWidth = this.spiralImage.getWidth() / 6;
						graphics.drawRegion(this.spiralImage, frameWidth * this.spiralFrame, 0, frameWidth, this.spiralImage.getHeight(), 0, this.spiralLeftX, this.spiralY, Graphics.TOP|Graphics.LEFT);
						graphics.drawRegion(this.spiralImage, this.spiralImage.getWidth() - frameWidth - frameWidth * this.spiralFrame, 0, frameWidth, this.spiralImage.getHeight(), 0, this.spiralRightX, this.spiralY, Graphics.TOP|Graphics.LEFT);
					}

					// Drawn after the spirals, so the background paints over them; they show only
					// where this image is transparent.
					graphics.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
					// Uses the time read before drawing; once more than 2500 ms have passed, state
					// 13 is entered without a key press.
					if (now - this.phaseStartTime > this.timeoutMs) {
						this.releaseFinishImages();
						this.setState(13);
					}
					return;
				}

				// Run phase (-1): background, moon and stars first, then the figure for the
				// current mode, then the score box on top.
				graphics.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
				graphics.drawImage(this.moonImage, this.moonX, this.counterImage.getHeight() + this.moonY, Graphics.TOP|Graphics.LEFT);
				graphics.drawImage(this.starsImage, this.starsX, this.counterImage.getHeight() + this.moonY, Graphics.TOP|Graphics.LEFT);
				if (this.mode == 0) {
					long now = System.currentTimeMillis();
					// Each step adds one to progress and 1000 to score, and one to levelStage on
					// every fifth step. The 26th step is rolled back to 25 so the bar stays full,
					// levelStage is pinned to 4 and phaseEnded makes run enter state 13. A full
					// run is 26 steps, 26000 points and 26 x 1200 ms, about 31 s.
					if (now - this.lastStepTime >= this.stepIntervalMs) {
						++this.progress;
						if (this.progress % 5 == 0) {
							++this.levelStage;
						}
						this.score += 1000;
						if (this.progress == 26) {
							--this.progress;
							this.levelStage = 4;
							this.phaseEnded = true;
						}
						this.lastStepTime = now;
					}
					if (now - this.lastFrameTime >= this.frameIntervalMs) {
						this.lastFrameTime = now;
						// Wraps with the table length, so walkAnimation cycles through frames 0 to
						// 6.
						this.animIndex = (this.animIndex + 1) % currentAnimation.length;
					}
					if (now - this.lastMoveTime >= this.moveIntervalMs) {
						this.lastMoveTime = now;
						// Only starsX moves; the moon stays at moonX. With starsSpeed 3 and
						// starsMaxStep 4, the stars move 3 px on three ticks and the fourth tick
						// reverses direction without moving, so they sway 9 px each way.
						++this.starsStep;
						if (this.starsStep == this.starsMaxStep) {
							this.starsSpeed = -this.starsSpeed;
							this.starsStep = 0;
						}
						else {
							this.starsX += this.starsSpeed;
						}
					}

					// Each part looks up its source rectangle by row and is placed at the base
					// point plus its offsets; walk frame 0 part 1 uses row 0, {0, 22, 104, 99},
					// drawn at (manBaseX - 34, manBaseY + 65).
					for (int part = 0; part < currentAnimation[this.animIndex].length; ++part) {
						int regionIndex = currentAnimation[this.animIndex][part][0];
						int[] region = spriteRegions[regionIndex];
						graphics.drawRegion(this.manSprite, region[0], region[1], region[2], region[3], 0, this.manBaseX + currentAnimation[this.animIndex][part][1], this.manBaseY + this.jumpOffset + currentAnimation[this.animIndex][part][2], Graphics.TOP|Graphics.LEFT);
					}
				}
				else if (this.mode == 1) {
					long now = System.currentTimeMillis();
					// Each frame tick also moves the figure 10 px down when facing forward and 10
					// px up when facing back.
					if (now - this.lastFrameTime >= this.frameIntervalMs) {
						this.lastFrameTime = now;
						this.animIndex = (this.animIndex + 1) % currentAnimation.length;
						if (this.facingForward) {
							this.jumpOffset += 10;
						}
						else {
							this.jumpOffset -= 10;
						}
					}

					// Every fifth step flips direction and shows the new direction's label for
					// 1500 ms; the end rule is the same as mode 0, so a full run takes 26 x 1600
					// ms, about 42 s.
					if (now - this.lastStepTime >= this.stepIntervalMs) {
						++this.progress;
						if (this.progress % 5 == 0) {
							this.facingForward = !this.facingForward;
							this.stepped = true;
							this.showLabel = true;
							this.labelShownTime = System.currentTimeMillis();
							++this.levelStage;
						}

						this.score += 1000;
						if (this.progress == 26) {
							--this.progress;
							this.levelStage = 4;
							this.phaseEnded = true;
						}

						this.lastStepTime = now;
					}

					if (now - this.lastMoveTime >= this.moveIntervalMs) {
						this.lastMoveTime = now;
						++this.starsStep;
						if (this.starsStep == this.starsMaxStep) {
							this.starsSpeed = -this.starsSpeed;
							this.starsStep = 0;
						}
						else {
							this.starsX += this.starsSpeed;
						}
					}

					// Row 20 is drawn at a fixed point, (manBaseX - 10, manBaseY + 100), that does
					// not follow jumpOffset.
					graphics.drawRegion(this.manSprite, spriteRegions[20][0], spriteRegions[20][1], spriteRegions[20][2], spriteRegions[20][3], 0, this.manBaseX + arrowOffsetX, this.manBaseY + 100, Graphics.TOP|Graphics.LEFT);
					// Restarts at 0 on every paint; only part 0 changes it, and the value then
					// applies to every later part of the same frame.
					int shift = 0;

					for (int part = 0; part < currentAnimation[this.animIndex].length; ++part) {
						int regionIndex = currentAnimation[this.animIndex][part][0];
						int[] region = spriteRegions[regionIndex];
						// Going forward, if a part's bottom edge would pass the screen bottom, the
						// offset is saved, reset to 0 and the frame restarted at 0; --part with
						// continue retries the same part index with the new values, while parts
						// already drawn in this pass keep their old positions. On a 320 px tall
						// screen manBaseY is 130, and frame 0's first part (dy 53, row 22 height
						// 88) ends at 271 + jumpOffset, so it wraps once the offset reaches 50.
						if (this.facingForward) {
							if (this.manBaseY + this.jumpOffset + currentAnimation[this.animIndex][part][2] + region[3] > this.screenHeight) {
								this.savedJumpOffset = this.jumpOffset;
								this.jumpOffset = 0;
								this.animIndex = 0;
								--part;
								continue;
							}
						}
						else if (this.jumpOffset < -5) {
							this.jumpOffset = this.savedJumpOffset;
							this.animIndex = 0;
							--part;
							continue;
						}

						if (part == 0) {
							if (regionIndex == 24) {
								--shift;
							}
							else if (regionIndex == 25) {
								++shift;
							}
						}

						graphics.drawRegion(this.manSprite, region[0], region[1], region[2], region[3], 0, this.manBaseX + shift + currentAnimation[this.animIndex][part][1], this.manBaseY + this.jumpOffset + currentAnimation[this.animIndex][part][2], Graphics.TOP|Graphics.LEFT);
					}
					// arrows.png holds four equal frames side by side. Facing back shows frame 0
					// at the bottom-left with frame 3 one arrow-height above; facing forward shows
					// frame 2 at the bottom with frame 1 above. With an 80 px strip the frames
					// start at x 0, 20, 40 and 60.
					if (!this.facingForward) {
						graphics.drawRegion(this.arrowsImage, 0, 0, this.arrowsImage.getWidth() >> 2, this.arrowsImage.getHeight(), 0, 0, this.screenHeight - this.arrowsImage.getHeight(), Graphics.TOP|Graphics.LEFT);
						graphics.drawRegion(this.arrowsImage, this.arrowsImage.getWidth() - (this.arrowsImage.getWidth() >> 2), 0, this.arrowsImage.getWidth() >> 2, this.arrowsImage.getHeight(), 0, 0, this.screenHeight - (this.arrowsImage.getHeight() << 1), Graphics.TOP|Graphics.LEFT);
						if (this.showLabel) {
							// The balloon sits just below the moon; the label is centred in it,
							// nudged 3 px right, and hidden once more than 1500 ms have passed
							// since labelShownTime.
							graphics.drawImage(this.balloonImage, 0, this.counterImage.getHeight() + this.moonImage.getHeight(), Graphics.TOP|Graphics.LEFT);
							int labelX = (this.balloonImage.getWidth() >> 1) - (TextRenderer.measure(this.backwardLabel) >> 1);
							int labelY = (this.balloonImage.getHeight() >> 1) - (TextRenderer.lineHeight() >> 1);
							TextRenderer.drawString(graphics, this.backwardLabel, labelX + 3, this.counterImage.getHeight() + this.moonImage.getHeight() + labelY);
							if (System.currentTimeMillis() - this.labelShownTime > 1500L) {
								this.showLabel = false;
							}
						}
					}
					else if (this.facingForward) {
						graphics.drawRegion(this.arrowsImage, this.arrowsImage.getWidth() - (this.arrowsImage.getWidth() >> 2) - (this.arrowsImage.getWidth() >> 2), 0, this.arrowsImage.getWidth() >> 2, this.arrowsImage.getHeight(), 0, 0, this.screenHeight - this.arrowsImage.getHeight(), Graphics.TOP|Graphics.LEFT);
						graphics.drawRegion(this.arrowsImage, this.arrowsImage.getWidth() >> 2, 0, this.arrowsImage.getWidth() >> 2, this.arrowsImage.getHeight(), 0, 0, this.screenHeight - (this.arrowsImage.getHeight() << 1), Graphics.TOP|Graphics.LEFT);
						if (this.showLabel) {
							graphics.drawImage(this.balloonImage, 0, this.counterImage.getHeight() + this.moonImage.getHeight(), Graphics.TOP|Graphics.LEFT);
							int labelX = (this.balloonImage.getWidth() >> 1) - (TextRenderer.measure(this.forwardLabel) >> 1);
							int labelY = (this.balloonImage.getHeight() >> 1) - (TextRenderer.lineHeight() >> 1);
							TextRenderer.drawString(graphics, this.forwardLabel, labelX + 3, this.counterImage.getHeight() + this.moonImage.getHeight() + labelY);
							if (System.currentTimeMillis() - this.labelShownTime > 1500L) {
								this.showLabel = false;
							}
						}
					}
				}
				else if (this.mode == 2) {
					long now = System.currentTimeMillis();
					if (now - this.lastStepTime >= this.stepIntervalMs) {
						++this.progress;
						if (this.progress % 5 == 0) {
							++this.levelStage;
							this.facingForward = !this.facingForward;
						}
						this.score += 1000;
						if (this.progress == 25) {
							this.levelStage = 4;
							this.phaseEnded = true;
						}
						this.lastStepTime = now;
					}
					if (now - this.lastFrameTime >= this.frameIntervalMs) {
						this.lastFrameTime = now;
						this.animIndex = (this.animIndex + 1) % currentAnimation.length;
						// The offset only grows here; it returns to 0 only through the bottom-edge
						// wrap below.
						this.jumpOffset += 10;
					}

					if (now - this.lastMoveTime >= this.moveIntervalMs) {
						this.lastMoveTime = now;
						++this.starsStep;
						if (this.starsStep == this.starsMaxStep) {
							this.starsSpeed = -this.starsSpeed;
							this.starsStep = 0;
						}
						else {
							this.starsX += this.starsSpeed;
						}
					}

					graphics.drawRegion(this.manSprite, spriteRegions[20][0], spriteRegions[20][1], spriteRegions[20][2], spriteRegions[20][3], 0, this.manBaseX + arrowOffsetX, this.manBaseY + 100, Graphics.TOP|Graphics.LEFT);
					int shift = 0;
					for (int part = 0; part < currentAnimation[this.animIndex].length; ++part) {
						int regionIndex = currentAnimation[this.animIndex][part][0];
						int[] region = spriteRegions[regionIndex];
						// Same bottom-edge wrap as mode 1 going forward; the else keeps the
						// retried part from being drawn at the old offset.
						if (this.manBaseY + this.jumpOffset + currentAnimation[this.animIndex][part][2] + region[3] > this.screenHeight) {
							this.savedJumpOffset = this.jumpOffset;
							this.jumpOffset = 0;
							this.animIndex = 0;
							--part;
						}
						else {
							if (part == 0) {
								if (regionIndex == 24) {
									--shift;
								}
								else if (regionIndex == 25) {
									++shift;
								}
							}

							graphics.drawRegion(this.manSprite, region[0], region[1], region[2], region[3], 0, this.manBaseX + shift + currentAnimation[this.animIndex][part][1], this.manBaseY + this.jumpOffset + currentAnimation[this.animIndex][part][2], Graphics.TOP|Graphics.LEFT);
						}
					}
				}
				else if (this.mode == 3) {
					long now = System.currentTimeMillis();
					if (now - this.lastStepTime >= this.stepIntervalMs) {
						++this.progress;
						if (this.progress % 5 == 0) {
							++this.levelStage;
						}
						this.score += 1000;
						if (this.progress == 26) {
							--this.progress;
							this.levelStage = 4;
							this.phaseEnded = true;
						}
						this.lastStepTime = now;
					}

					if (now - this.lastFrameTime >= this.frameIntervalMs) {
						this.lastFrameTime = now;
						this.animIndex = (this.animIndex + 1) % currentAnimation.length;
					}

					if (now - this.lastMoveTime >= this.moveIntervalMs) {
						this.lastMoveTime = now;
						++this.starsStep;
						if (this.starsStep == this.starsMaxStep) {
							this.starsSpeed = -this.starsSpeed;
							this.starsStep = 0;
						}
						else {
							this.starsX += this.starsSpeed;
						}
					}

					for (int part = 0; part < currentAnimation[this.animIndex].length; ++part) {
						int regionIndex = currentAnimation[this.animIndex][part][0];
						int[] region = spriteRegions[regionIndex];
						graphics.drawRegion(this.manSprite, region[0], region[1], region[2], region[3], 0, this.manBaseX + currentAnimation[this.animIndex][part][1], this.manBaseY + this.jumpOffset + currentAnimation[this.animIndex][part][2], Graphics.TOP|Graphics.LEFT);
					}
				}

				// Drawn after the figure in every mode, so the counter covers anything under it.
				// With counterX 50 and a score 20 px wide, textX = 50 + 7 + 36 - 10 = 83; progress
				// 10 gives a bar 10 x 126 / 25 = 50 px wide.
				this.scoreText = "" + this.score;
				int textX = this.counterX + this.scoreTextPadX + (this.scoreBoxWidth >> 1) - (TextRenderer.measure(this.scoreText) >> 1);
				int textY = (this.counterImage.getHeight() >> 1) - (TextRenderer.lineHeight() >> 1);
				graphics.drawImage(this.counterImage, this.counterX, 0, Graphics.TOP|Graphics.LEFT);
				// Integer division rounds down: progress 1 gives 5 px and progress 25 gives the
				// full 126 px.
				int barWidth = this.progress * this.barMaxWidth / 25;
				graphics.setColor(16711680);
				graphics.fillRect(this.counterX + this.barX, this.barY, barWidth, this.barHeight);
				TextRenderer.drawString(graphics, this.scoreText, textX, textY);
				return;
			}

			// Menu path: background and logo only on the first paint after setState, a black fill
			// when there is no background.
			if (this.needsBackgroundRedraw) {
				if (this.background != null) {
					graphics.drawImage(this.background, 0, 0, Graphics.TOP|Graphics.LEFT);
				}
				else {
					graphics.setColor(0);
					graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				}

				if (this.logo != null) {
					// On screens shorter than 125 px the logo is raised 10 px.
					if (this.screenHeight < 125) {
						graphics.drawImage(this.logo, 0, -10, Graphics.TOP|Graphics.LEFT);
					}
					else {
						graphics.drawImage(this.logo, 0, 0, Graphics.TOP|Graphics.LEFT);
					}
				}

				this.needsBackgroundRedraw = false;
			}

			if (this.panel != null) {
				this.panel.paint(graphics);
			}

			if (this.continueImage != null) {
				// Name entry shows no continue button on screens 128 px tall or less, and covers
				// it until a name has been typed.
				if (this.screenState == 9) {
					if (this.screenHeight <= 128) {
						return;
					}

					if (this.playerName.length() <= 0) {
						// No name entered yet: cover the continue button with the background.
						if (this.background != null) {
							int width = this.continueImage.getWidth();
							int height = this.continueImage.getHeight();
							int left = this.screenWidth - width;
							int top = this.screenHeight - height;
							graphics.drawRegion(this.background, left, top, width, height, 0, left, top, Graphics.TOP|Graphics.LEFT);
						}

						return;
					}
				}

				this.drawBottomRight(graphics, this.continueImage);
			}

			return;
		}

		// These are the only assignments of screenWidth and screenHeight, which the screen
		// builders and layout code read, so they hold the size seen at the latest spinner frame.
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		int litDots = this.spinnerFrame;
		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;
		int shade = 255;
		// Dots 0 through spinnerFrame are lit, fading from grey 255 by 12 per dot, so dot 15 would
		// be 75; unlit dots stay black. Each dot is a 4 x 4 rounded square drawn 4 px up and left
		// of its point.
		for (int dot = 0; dot < 16; ++dot) {
			int dotX = centerX + dotOffsets[dot][0];
			int dotY = centerY - dotOffsets[dot][1];
			graphics.setColor(0);
			graphics.fillRoundRect(dotX - 4, dotY - 4, 4, 4, 90, 60);
			if (dot <= litDots) {
				graphics.setColor(shade, shade, shade);
				graphics.fillRoundRect(dotX - 4, dotY - 4, 4, 4, 90, 60);
			}

			shade -= 12;
		}

		long now = System.currentTimeMillis();
		// spinnerFrame cycles 0 to 15, one step per 300 ms, so the ring fills in about 4.8 s and
		// then restarts with one lit dot.
		if (now - this.spinnerTime > 300L) {
			this.spinnerFrame = (this.spinnerFrame + 1) % 16;
			this.spinnerTime = now;
		}
	}

	/**
	 * Main loop: drains the event queue, reacts to flags set by paint, starts a RenderThread when
	 * a transition is pending, and paints, keeping each pass at least 50 ms long. Any exception
	 * ends the loop, after which the music is stopped, options are saved and the MIDlet is
	 * destroyed.
	 */
	public final void run() {
		try {
			while (this.running) {
				long frameStart = System.currentTimeMillis();
				// Events are read from the head and removed only after handling, so an event a
				// handler adds to the queue is processed in this same drain.
				while (!GameEvent.queue.isEmpty()) {
					GameEvent event = (GameEvent)GameEvent.queue.elementAt(0);
					// Saves the player's name and score as one record, reloads the top three with
					// --- and 0 as defaults for empty places, and shows state 11.
					if (event.id.compareTo("BNAME") == 0) {
						if (event.action == 0 && this.playerName.length() > 0) {
							String[] newNames = new String[1];
							int[] newScores = new int[1];
							newNames[0] = this.playerName;
							newScores[0] = this.score;
							RecordStorage.saveScores("RANKING", newNames, newScores);
							String[] names = new String[3];
							int[] scores = new int[3];
							names[0] = "---";
							scores[0] = 0;
							names[1] = "---";
							scores[1] = 0;
							names[2] = "---";
							scores[2] = 0;
							RecordStorage.loadScores("RANKING", names, scores, 3, true);
							this.firstRankName = names[0];
							this.secondRankName = names[1];
							this.thirdRankName = names[2];
							this.firstRankScore = scores[0];
							this.secondRankScore = scores[1];
							this.thirdRankScore = scores[2];
							this.setState(11);
						}
					}
					else if (event.id.compareTo("BTEST0") == 0) {
						// Each test button sets levelIndex one below a multiple of four (-1, 3, 7,
						// 11) and zeroes stepCount before entering state 8; startRunner later
						// picks the mode from levelIndex in ranges of four.
						if (event.action == 0) {
							this.levelIndex = -1;
							this.stepCount = 0;
							this.setState(8);
						}
					}
					else if (event.id.compareTo("BTEST1") == 0) {
						if (event.action == 0) {
							this.levelIndex = 3;
							this.stepCount = 0;
							this.setState(8);
						}
					}
					else if (event.id.compareTo("BTEST2") == 0) {
						if (event.action == 0) {
							this.levelIndex = 7;
							this.stepCount = 0;
							this.setState(8);
						}
					}
					else if (event.id.compareTo("BTEST3") == 0) {
						if (event.action == 0) {
							this.levelIndex = 11;
							this.stepCount = 0;
							this.setState(8);
						}
					}
					else if (event.id.compareTo("TNAME") == 0) {
						// Action 2 carries the field's current text, which becomes the name
						// checked by back, fire and the BNAME handler.
						if (event.action == 2) {
							this.playerName = event.text;
						}
					}
					else if (event.id.compareTo("BMENU") == 0) {
						// Main menu choices: 0 goes to state 10, 1 to state 3, 2 loads the ranking
						// and shows state 11, and any other index stops the loop.
						if (event.action == 0) {
							OptionWidget widget = (OptionWidget)event.source;
							int selected = widget.getSelected();
							if (selected == 0) {
								this.setState(10);
							}
							else if (selected == 1) {
								this.setState(3);
							}
							else if (selected == 2) {
								String[] names = new String[3];
								int[] scores = new int[3];
								names[0] = "---";
								scores[0] = 0;
								names[1] = "---";
								scores[1] = 0;
								names[2] = "---";
								scores[2] = 0;
								RecordStorage.loadScores("RANKING", names, scores, 3, true);
								this.firstRankName = names[0];
								this.secondRankName = names[1];
								this.thirdRankName = names[2];
								this.firstRankScore = scores[0];
								this.secondRankScore = scores[1];
								this.thirdRankScore = scores[2];
								this.setState(11);
							}
							else {
								this.running = false;
							}
						}
					}
					else if (event.id.compareTo("BINFO") == 0) {
						if (event.action == 0) {
							OptionWidget widget = (OptionWidget)event.source;
							int selected = widget.getSelected();
							if (selected == 0) {
								this.setState(6);
							}
							else if (selected == 1) {
								this.setState(5);
							}
							else if (selected == 2) {
								this.setState(1);
							}
							else if (selected == 3) {
								this.setState(4);
							}
						}
					}
					else if (event.id.compareTo("BLANGUAGE") == 0) {
						if (event.action == 0) {
							OptionWidget widget = (OptionWidget)event.source;
							int selected = widget.getSelected();
							widget.setSelected(selected);
							if (selected == widget.getSaved()) {
								if (this.screenState == 0) {
									this.setState(1);
								}
								else {
									this.setState(2);
								}
							}
							else if (selected == 0) {
								LanguageManager.language = "en";
							}
							else if (selected == 1) {
								LanguageManager.language = "it";
							}
							else if (selected == 2) {
								LanguageManager.language = "pt";
							}
							else if (selected == 3) {
								LanguageManager.language = "de";
							}
							else if (selected == 4) {
								LanguageManager.language = "fr";
							}
							else if (selected == 5) {
								LanguageManager.language = "es";
							}
							else if (selected == 6) {
								LanguageManager.language = "pl";
							}
						}
						else if (event.action == 1) {
							if (LanguageManager.language.compareTo("en") == 0) {
								((OptionWidget)event.source).setSelected(0);
							}
							else if (LanguageManager.language.compareTo("it") == 0) {
								((OptionWidget)event.source).setSelected(1);
							}
							else if (LanguageManager.language.compareTo("pt") == 0) {
								((OptionWidget)event.source).setSelected(2);
							}
							else if (LanguageManager.language.compareTo("de") == 0) {
								((OptionWidget)event.source).setSelected(3);
							}
							else if (LanguageManager.language.compareTo("fr") == 0) {
								((OptionWidget)event.source).setSelected(4);
							}
							else if (LanguageManager.language.compareTo("es") == 0) {
								((OptionWidget)event.source).setSelected(5);
							}
							else if (LanguageManager.language.compareTo("pl") == 0) {
								((OptionWidget)event.source).setSelected(6);
							}
						}
					}
					else if (event.id.compareTo("BSOUND") == 0) {
						if (event.action == 0) {
							OptionWidget widget = (OptionWidget)event.source;
							int selected = widget.getSelected();
							widget.setSelected(selected);
							if (selected == widget.getSaved()) {
								this.setState(2);
							}
							else {
								RecordStorage.soundSetting = selected;
							}
						}
						else if (event.action == 1) {
							((OptionWidget)event.source).setSelected(RecordStorage.soundSetting);
						}
					}
					else if (event.id.compareTo("BENTERRANKING") == 0) {
						if (event.action == 0) {
							OptionWidget widget = (OptionWidget)event.source;
							int selected = widget.getSelected();
							widget.setSelected(selected);
							// Confirming with rankingChoice 1 opens name entry (state 9); any
							// other value returns to state 2. Action 1 resets the widget and
							// rankingChoice to item 0.
							if (selected == widget.getSaved()) {
								if (this.rankingChoice == 1) {
									this.setState(9);
								}
								else {
									this.setState(2);
								}
							}
							else {
								this.rankingChoice = selected;
							}
						}
						else if (event.action == 1) {
							((OptionWidget)event.source).setSelected(0);
							this.rankingChoice = 0;
						}
					}

					GameEvent.queue.removeElementAt(0);
				}

				// phaseEnded came from paint: progress 25 means the run finished, so the result
				// state follows; otherwise phase 0 finished and the spiral phase is loaded.
				if (this.screenState == 12 && this.phaseEnded) {
					if (this.progress == 25) {
						this.setState(13);
					}
					else {
						++this.phase;
						this.loadFinishImages(this.phase);
						this.phaseStartTime = System.currentTimeMillis();
					}

					this.phaseEnded = false;
				}

				// On screens at most 132 wide an intro page with no panel advances by itself one
				// second after stateEnterTime.
				if (this.screenWidth <= 132 && this.screenState == 8 && this.panel == null && System.currentTimeMillis() - this.stateEnterTime >= 1000L) {
					this.setState(8);
				}

				// The loading screen leaves for state 0 only after its own transition has finished
				// and 2500 ms have passed.
				if (this.screenState == -1 && !this.transitioning && System.currentTimeMillis() - this.idleSince > 2500L) {
					this.setState(0);
				}

				if (this.stepped) {
					this.stepped = false;
				}

				// animating is cleared before the check, so the wait loop below runs only on
				// passes that start a RenderThread.
				this.animating = false;
				if (this.transitioning) {
					Thread renderThread = new RenderThread(this);
					this.spinnerTime = System.currentTimeMillis();
					this.animating = true;
					renderThread.start();
				}

				this.repaint();
				this.serviceRepaints();

				// Repaints every 50 ms while the RenderThread works so the spinner keeps turning;
				// event handling is held up until animating is false.
				while (this.animating) {
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(50L);
				}

				// Keep each frame at least 50 ms long.
				long elapsed = System.currentTimeMillis() - frameStart;
				if (elapsed < 50L) {
					try {
						Thread.sleep(50L - elapsed);
					}
					catch(Exception e) {
					}
				}
			}
		}
		catch(Exception e) {
		}

		// Writes two option records, sound then language index, after clearing the OPTS store; a
		// language code outside the list leaves index 0, which loadOptions reads back as en.
		this.stopMusic();
		String[] optionNames = new String[2];
		int[] optionValues = new int[2];
		optionValues[0] = RecordStorage.soundSetting;
		optionNames[0] = "sound";
		optionNames[1] = "language";
		if (LanguageManager.language.compareTo("en") == 0) {
			optionValues[1] = 0;
		}
		else if (LanguageManager.language.compareTo("it") == 0) {
			optionValues[1] = 1;
		}
		else if (LanguageManager.language.compareTo("pt") == 0) {
			optionValues[1] = 2;
		}
		else if (LanguageManager.language.compareTo("de") == 0) {
			optionValues[1] = 3;
		}
		else if (LanguageManager.language.compareTo("fr") == 0) {
			optionValues[1] = 4;
		}
		else if (LanguageManager.language.compareTo("es") == 0) {
			optionValues[1] = 5;
		}
		else if (LanguageManager.language.compareTo("pl") == 0) {
			optionValues[1] = 6;
		}

		RecordStorage.clearStore("OPTS");
		RecordStorage.saveScores("OPTS", optionNames, optionValues);
		this.midlet.notifyDestroyed();
	}

	/**
	 * Phase 0 loads only finish0; any other value loads finish1, the spiral strip on screens wider
	 * than 132, and the fixed eye positions. Load errors are swallowed, leaving the failed field
	 * unchanged.
	 */
	private void loadFinishImages(int which) {
		try {
			if (which == 0) {
				this.background = Image.createImage("/finish0.png");
				return;
			}
			this.background = Image.createImage("/finish1.png");
			if (this.screenWidth > 132) {
				this.spiralImage = Image.createImage("/espiral_ojos.png");
			}

			this.spiralLeftX = 80;
			this.spiralRightX = 145;
			this.spiralY = 160;
		}
		catch(Exception e) {
		}
	}

	/**
	 * Drops both finish images before System.gc so the next image can use their memory.
	 */
	private void releaseFinishImages() {
		this.background = null;
		this.spiralImage = null;
		System.gc();
	}

	/**
	 * Stops, deallocates and closes the player, ignoring errors; music keeps its reference, and
	 * callers create a new player straight after when sound is on.
	 */
	private void stopMusic() {
		try {
			if (this.music != null) {
				this.music.stop();
				this.music.deallocate();
				this.music.close();
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Static accessors like this one let other classes read and set the screen's private fields.
	 */
	static int getScreenState(GameScreen screen) {
		return screen.screenState;
	}

	/**
	 * Reads the two OPTS records; names[0] stays null when none were saved. The records may come
	 * back in either order, so values are assigned by matching the name sound. Found options set
	 * soundSetting and the language code, using the same index order as run, and raise
	 * menuPending. It then loads /text.xml through LanguageManager and enters state -1, the
	 * loading screen.
	 */
	static void loadOptions(GameScreen screen) {
		String[] names = new String[2];
		int[] values = new int[2];
		RecordStorage.loadScores("OPTS", names, values, 2, false);
		if (names[0] != null) {
			int sound;
			int language;
			if (names[0].compareTo("sound") == 0) {
				sound = values[0];
				language = values[1];
			}
			else {
				sound = values[1];
				language = values[0];
			}

			RecordStorage.soundSetting = sound;
			if (language == 0) {
				LanguageManager.language = "en";
			}
			else if (language == 1) {
				LanguageManager.language = "it";
			}
			else if (language == 2) {
				LanguageManager.language = "pt";
			}
			else if (language == 3) {
				LanguageManager.language = "de";
			}
			else if (language == 4) {
				LanguageManager.language = "fr";
			}
			else if (language == 5) {
				LanguageManager.language = "es";
			}
			else if (language == 6) {
				LanguageManager.language = "pl";
			}

			names[0] = null;
			names[1] = null;
			screen.menuPending = true;
		}

		LanguageManager.load("/text.xml", screen.getClass());
		screen.setState(-1);
	}

	/**
	 * Disposes the panel and drops every menu image before System.gc, so the next screen builder
	 * starts from empty fields.
	 */
	static void releaseResources(GameScreen screen) {
		if (screen.panel != null) {
			screen.panel.dispose();
		}

		screen.background = null;
		screen.logo = null;
		screen.continueImage = null;
		screen.auxImage = null;
		screen.panel = null;
		System.gc();
	}

	static boolean isReturnToMenu(GameScreen screen) {
		return screen.returnToMenu;
	}

	/**
	 * Ignores its argument; clears the flag and returns false.
	 */
	static boolean clearReturnToMenu(GameScreen screen, boolean value) {
		screen.returnToMenu = false;
		return false;
	}

	/**
	 * Loads the loading image and starts the 2500 ms wait that run measures before moving to state
	 * 0.
	 */
	static void loadLoadingScreen(GameScreen screen) throws IOException {
		screen.background = Image.createImage("/l.png");
		screen.idleSince = System.currentTimeMillis();
	}

	/**
	 * Switches to the /enabled.png font, then builds the main menu if loadOptions found saved
	 * options, else the language chooser.
	 */
	static void showFirstMenu(GameScreen screen) throws IOException {
		TextRenderer.setFont(0, "/enabled.png", 0);
		if (screen.menuPending) {
			screen.buildMainMenu();
			return;
		}
		screen.buildLanguageScreen();
	}

	/**
	 * Two-item BSOUND chooser; the chosen index becomes RecordStorage.soundSetting, where 1 is the
	 * value buildMainMenu and startRunner test before starting music.
	 */
	static void buildSoundScreen(GameScreen screen) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec optionSpec = new WidgetSpec();
		WidgetSpec labelSpec = new WidgetSpec();
		panelSpec.id = "PANEL2";
		panelSpec.width = 200;
		panelSpec.height = 200;
		panelSpec.columns = 4;
		panelSpec.rows = 4;
		panelSpec.align = 13;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.visible = 1;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		labelSpec.id = "BLABEL";
		labelSpec.x = 90;
		labelSpec.y = 10;
		labelSpec.columns = 0;
		labelSpec.align = 1;
		labelSpec.fgColor = 16711680;
		labelSpec.bgColor = 14079702;
		labelSpec.visible = 1;
		labelSpec.textAnchor = 13;
		labelSpec.textStyle = 1;
		labelSpec.itemCount = 1;
		labelSpec.columnCount = 0;
		labelSpec.labels = "s1";
		labelSpec.selectable = 0;
		optionSpec.id = "BSOUND";
		optionSpec.x = 90;
		optionSpec.y = 11;
		optionSpec.columns = 4;
		optionSpec.rows = 4;
		optionSpec.margin = 14;
		optionSpec.align = 1;
		optionSpec.fgColor = 16711680;
		optionSpec.bgColor = 16777215;
		optionSpec.visible = 1;
		optionSpec.textAnchor = 13;
		optionSpec.textStyle = 1;
		optionSpec.itemCount = 2;
		optionSpec.columnCount = 8;
		optionSpec.labels = "s2$s3";
		optionSpec.arrowImagePath = "/rb.png";
		optionSpec.selectable = 1;
		optionSpec.normalImagePath = "/boton1.png";
		optionSpec.focusImagePath = "/boton2.png";
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(labelSpec);
		screen.panel.add(optionSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	static void showMainMenu(GameScreen screen) throws IOException {
		screen.buildMainMenu();
	}

	/**
	 * Four selectable BTEST0 to BTEST3 entries with avatar icons; run matches these ids to choose
	 * the starting levelIndex. back.png as the continue image makes the back key work here.
	 */
	static void buildTestMenu(GameScreen screen) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec secondSpec = new WidgetSpec();
		WidgetSpec thirdSpec = new WidgetSpec();
		WidgetSpec fourthSpec = new WidgetSpec();
		WidgetSpec firstSpec = new WidgetSpec();
		panelSpec.id = "PAINTRO";
		panelSpec.x = 95;
		panelSpec.height = 228;
		panelSpec.rows = 4;
		panelSpec.columns = 4;
		panelSpec.align = 4;
		panelSpec.fgColor = 14079702;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		firstSpec.id = "BTEST0";
		firstSpec.x = 100;
		firstSpec.height = 51;
		firstSpec.columns = 4;
		firstSpec.align = 0;
		firstSpec.fgColor = 14079702;
		firstSpec.bgColor = 14079702;
		firstSpec.visible = 1;
		firstSpec.textAnchor = 13;
		firstSpec.textStyle = 1;
		firstSpec.itemCount = 1;
		firstSpec.columnCount = 2;
		firstSpec.labels = "t2";
		firstSpec.textColor = 5723991;
		firstSpec.selectable = 1;
		firstSpec.iconPath = "/avatar01.png";
		secondSpec.id = "BTEST1";
		secondSpec.x = 100;
		secondSpec.height = 51;
		secondSpec.columns = 4;
		secondSpec.align = 0;
		secondSpec.fgColor = 14079702;
		secondSpec.bgColor = 14079702;
		secondSpec.visible = 1;
		secondSpec.textAnchor = 13;
		secondSpec.textStyle = 1;
		secondSpec.itemCount = 1;
		secondSpec.columnCount = 2;
		secondSpec.labels = "t3";
		secondSpec.textColor = 5723991;
		secondSpec.selectable = 1;
		secondSpec.iconPath = "/avatar02.png";
		thirdSpec.id = "BTEST2";
		thirdSpec.x = 100;
		thirdSpec.height = 51;
		thirdSpec.columns = 4;
		thirdSpec.align = 0;
		thirdSpec.fgColor = 14079702;
		thirdSpec.bgColor = 14079702;
		thirdSpec.visible = 1;
		thirdSpec.textAnchor = 13;
		thirdSpec.textStyle = 1;
		thirdSpec.itemCount = 1;
		thirdSpec.columnCount = 2;
		thirdSpec.labels = "t4";
		thirdSpec.textColor = 5723991;
		thirdSpec.selectable = 1;
		thirdSpec.iconPath = "/avatar03.png";
		fourthSpec.id = "BTEST3";
		fourthSpec.x = 100;
		fourthSpec.height = 51;
		fourthSpec.columns = 4;
		fourthSpec.align = 0;
		fourthSpec.fgColor = 14079702;
		fourthSpec.bgColor = 14079702;
		fourthSpec.visible = 1;
		fourthSpec.textAnchor = 13;
		fourthSpec.textStyle = 1;
		fourthSpec.itemCount = 1;
		fourthSpec.columnCount = 2;
		fourthSpec.labels = "t5";
		fourthSpec.textColor = 5723991;
		fourthSpec.selectable = 1;
		fourthSpec.iconPath = "/avatar04.png";
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(firstSpec);
		screen.panel.add(secondSpec);
		screen.panel.add(thirdSpec);
		screen.panel.add(fourthSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/back.png");
	}

	/**
	 * Loads the top three scores, 0 where empty, and offers ranking entry only if the score beats
	 * third place; otherwise it shows the main menu at once. The name array is cleared after use.
	 */
	static void buildRankingPrompt(GameScreen screen) throws IOException {
		String[] names = new String[3];
		int[] scores = new int[3];
		scores[0] = 0;
		scores[1] = 0;
		scores[2] = 0;
		RecordStorage.loadScores("RANKING", names, scores, 3, true);
		// Score does not beat the third place: go straight back to the menu.
		if (screen.score <= scores[2]) {
			screen.buildMainMenu();
			// Assigned directly, not through setState, so no new transition starts, the
			// background-redraw flag stays as it is and returnToMenu is untouched.
			screen.screenState = 2;
			names[0] = null;
			names[1] = null;
			names[2] = null;
			return;
		}
		names[0] = null;
		names[1] = null;
		names[2] = null;
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec optionSpec = new WidgetSpec();
		WidgetSpec labelSpec = new WidgetSpec();
		panelSpec.id = "PANEL2";
		panelSpec.width = 200;
		panelSpec.height = 200;
		panelSpec.columns = 4;
		panelSpec.rows = 4;
		panelSpec.align = 13;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.visible = 1;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		labelSpec.id = "BLABEL";
		labelSpec.x = 90;
		labelSpec.y = 50;
		labelSpec.columns = 4;
		labelSpec.align = 1;
		labelSpec.fgColor = 16777215;
		labelSpec.bgColor = 14079702;
		labelSpec.visible = 1;
		labelSpec.textAnchor = 13;
		labelSpec.textStyle = 1;
		labelSpec.itemCount = 1;
		labelSpec.columnCount = 0;
		labelSpec.labels = "e1";
		labelSpec.selectable = 0;
		optionSpec.id = "BENTERRANKING";
		optionSpec.x = 90;
		optionSpec.y = 11;
		optionSpec.columns = 4;
		optionSpec.align = 1;
		optionSpec.fgColor = 16711680;
		optionSpec.bgColor = 16777215;
		optionSpec.visible = 1;
		optionSpec.textAnchor = 13;
		optionSpec.textStyle = 1;
		optionSpec.itemCount = 2;
		optionSpec.columnCount = 8;
		// Same two item keys as the sound screen; the picked index ends up in rankingChoice.
		optionSpec.labels = "s2$s3";
		optionSpec.arrowImagePath = "/rb.png";
		optionSpec.selectable = 1;
		optionSpec.normalImagePath = "/boton1.png";
		optionSpec.focusImagePath = "/boton2.png";
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(labelSpec);
		screen.panel.add(optionSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	static int getStepCount(GameScreen screen) {
		return screen.stepCount;
	}

	static int getScreenWidth(GameScreen screen) {
		return screen.screenWidth;
	}

	static WidgetPanel getPanel(GameScreen screen) {
		return screen.panel;
	}

	/**
	 * Ignores its argument; clears the panel field without disposing it and returns null.
	 */
	static WidgetPanel clearPanel(GameScreen screen, WidgetPanel value) {
		screen.panel = null;
		return null;
	}

	/**
	 * Pre-increment: returns the new value, so from -1 the first call gives 0.
	 */
	static int nextLevelIndex(GameScreen screen) {
		return ++screen.levelIndex;
	}

	/**
	 * Shows intro page index with text key "i" + index, such as i5, and stores index in
	 * levelIndex. Backgrounds: 0, 4, 8 and 12 share one image, 2, 6, 10 and 14 another, the pairs
	 * 1 and 3, 5 and 7, 9 and 11 each have their own, and every other value, such as 13 or 15,
	 * uses /4.png.
	 */
	static void buildIntroScreen(GameScreen screen, int index) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec textSpec = new WidgetSpec();
		screen.levelIndex = index;
		String label = "i" + index;
		panelSpec.id = "PAINTRO";
		panelSpec.x = 100;
		panelSpec.y = 42;
		panelSpec.rows = 3;
		panelSpec.columns = 0;
		panelSpec.align = 2;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = -1;
		textSpec.id = "BINTRO";
		textSpec.x = 90;
		textSpec.y = 100;
		textSpec.columns = 0;
		textSpec.rows = 4;
		textSpec.align = 1;
		textSpec.fgColor = 16711680;
		textSpec.bgColor = 14079702;
		textSpec.visible = 1;
		textSpec.textAnchor = 13;
		textSpec.textStyle = 1;
		textSpec.itemCount = 1;
		textSpec.columnCount = 2;
		textSpec.labels = label;
		textSpec.textColor = 0;
		textSpec.selectable = 0;
		if (index == 0 || index == 4 || index == 8 || index == 12) {
			screen.background = Image.createImage("/leyendo.png");
		}
		else if (index == 2 || index == 6 || index == 10 || index == 14) {
			screen.background = Image.createImage("/pasar.png");
		}
		else if (index == 1 || index == 3) {
			screen.background = Image.createImage("/1.png");
		}
		else if (index == 5 || index == 7) {
			screen.background = Image.createImage("/2.png");
		}
		else if (index == 9 || index == 11) {
			screen.background = Image.createImage("/3.png");
		}
		else {
			screen.background = Image.createImage("/4.png");
		}

		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(textSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/back.png");
	}

	/**
	 * Post-increment: returns the count before adding one.
	 */
	static int incrementStepCount(GameScreen screen) {
		return screen.stepCount++;
	}

	/**
	 * Sets up a run for the mode implied by levelIndex: below 4 mode 0 with the walk table, below
	 * 8 mode 1 with bounce, arrows and labels, below 12 mode 2 with jump, otherwise mode 3 with
	 * sprint. Each branch resets score, progress, levelStage and phase (-1) and starts all three
	 * timers from the same moment; afterwards play2.mid starts when sound is 1. Image load errors
	 * are swallowed. It switches to the /enabledg.png font, which buildResScreen later switches
	 * back.
	 */
	static void startRunner(GameScreen screen) {
		TextRenderer.setFont(0, "/enabledg.png", 0);
		screen.jumpOffset = 0;
		if (screen.levelIndex < 4) {
			screen.mode = 0;
			try {
				screen.manSprite = Image.createImage("/man.png");
				screen.background = Image.createImage("/ciudad.png");
				screen.counterImage = Image.createImage("/contador.png");
				screen.moonImage = Image.createImage("/luna.png");
				screen.starsImage = Image.createImage("/estrellas.png");
			}
			catch(Exception e) {
			}

			// Base point at the screen centre, 30 px up; on a 240 x 320 screen that is (120, 130).
			screen.manBaseX = screen.screenWidth / 2;
			screen.manBaseY = screen.screenHeight / 2 - 30;
			screen.moonX = 10;
			screen.moonY = 5;
			screen.starsSpeed = 3;
			screen.starsMaxStep = 4;
			screen.starsStep = 0;
			// The stars start just right of the moon, at 10 + moon width.
			screen.starsX = 10 + screen.moonImage.getWidth();
			GameScreen.currentAnimation = GameScreen.walkAnimation;
			screen.animIndex = 0;
			screen.levelStage = 0;
			screen.spiralFrame = 0;
			// Centres the counter image horizontally; the score text and bar are laid out relative
			// to counterX.
			screen.counterX = (screen.screenWidth >> 1) - (screen.counterImage.getWidth() >> 1);
			screen.score = 0;
			screen.scoreText = "" + screen.score;
			screen.stepIntervalMs = 1200;
			screen.progress = 0;
			screen.frameIntervalMs = 350;
			screen.moveIntervalMs = 1100;
			screen.phase = -1;
			screen.phaseEnded = false;
			screen.introDelayMs = 1300;
			screen.timeoutMs = 2500;
			screen.flipIntervalMs = 90;
			screen.lastStepTime = System.currentTimeMillis();
			screen.lastFrameTime = screen.lastStepTime;
			screen.lastMoveTime = screen.lastStepTime;
		}
		else if (screen.levelIndex < 8) {
			screen.mode = 1;
			try {
				screen.manSprite = Image.createImage("/man.png");
				screen.background = Image.createImage("/ciudad.png");
				screen.counterImage = Image.createImage("/contador.png");
				screen.moonImage = Image.createImage("/luna.png");
				screen.starsImage = Image.createImage("/estrellas.png");
				screen.arrowsImage = Image.createImage("/arrows.png");
				screen.balloonImage = Image.createImage("/globo.png");
			}
			catch(Exception e) {
			}

			// Direction labels are fixed strings per language code; a code outside this list
			// leaves both labels unchanged.
			if (LanguageManager.language.compareTo("en") == 0) {
				screen.forwardLabel = "forwards!";
				screen.backwardLabel = "backwards!";
			}
			else if (LanguageManager.language.compareTo("it") == 0) {
				screen.forwardLabel = "avanti!";
				screen.backwardLabel = "indietro!";
			}
			else if (LanguageManager.language.compareTo("pt") == 0) {
				screen.forwardLabel = "Para a frente!";
				screen.backwardLabel = "Para tr\u00e1s!";
			}
			else if (LanguageManager.language.compareTo("de") == 0) {
				screen.forwardLabel = "Nach vorne!";
				screen.backwardLabel = "Nach hinten!";
			}
			else if (LanguageManager.language.compareTo("fr") == 0) {
				screen.forwardLabel = "En avant!";
				screen.backwardLabel = "En arri\u00e8re!";
			}
			else if (LanguageManager.language.compareTo("es") == 0) {
				screen.forwardLabel = "Hacia delante!";
				screen.backwardLabel = "Hacia atr\u00e1s!";
			}
			else if (LanguageManager.language.compareTo("pl") == 0) {
				screen.forwardLabel = "Do przodu!";
				screen.backwardLabel = "Do tylu!";
			}

			screen.manBaseX = screen.screenWidth / 2;
			screen.manBaseY = screen.screenHeight / 2 - 30;
			screen.moonX = 10;
			screen.moonY = 5;
			screen.starsSpeed = 3;
			screen.starsMaxStep = 4;
			screen.starsStep = 0;
			screen.starsX = 10 + screen.moonImage.getWidth();
			screen.facingForward = true;
			GameScreen.currentAnimation = GameScreen.bounceAnimation;
			screen.animIndex = 0;
			screen.levelStage = 0;
			screen.spiralFrame = 0;
			screen.counterX = (screen.screenWidth >> 1) - (screen.counterImage.getWidth() >> 1);
			screen.score = 0;
			screen.scoreText = "" + screen.score;
			screen.stepIntervalMs = 1600;
			screen.progress = 0;
			screen.frameIntervalMs = 350;
			screen.moveIntervalMs = 1500;
			screen.phase = -1;
			screen.phaseEnded = false;
			screen.introDelayMs = 1300;
			screen.timeoutMs = 2500;
			screen.flipIntervalMs = 90;
			screen.lastStepTime = System.currentTimeMillis();
			screen.lastFrameTime = screen.lastStepTime;
			screen.lastMoveTime = screen.lastStepTime;
			// Mode 1 shows the forward label from the first frame for 1500 ms.
			screen.showLabel = true;
			screen.labelShownTime = screen.lastStepTime;
		}
		else if (screen.levelIndex < 12) {
			screen.mode = 2;
			try {
				screen.manSprite = Image.createImage("/man.png");
				screen.background = Image.createImage("/ciudad.png");
				screen.counterImage = Image.createImage("/contador.png");
				screen.moonImage = Image.createImage("/luna.png");
				screen.starsImage = Image.createImage("/estrellas.png");
			}
			catch(Exception e) {
			}

			screen.manBaseX = screen.screenWidth / 2;
			screen.manBaseY = screen.screenHeight / 2 - 30;
			screen.moonX = 10;
			screen.moonY = 5;
			screen.starsSpeed = 3;
			screen.starsMaxStep = 4;
			screen.starsStep = 0;
			screen.starsX = 10 + screen.moonImage.getWidth();
			GameScreen.currentAnimation = GameScreen.jumpAnimation;
			screen.animIndex = 0;
			screen.levelStage = 0;
			screen.spiralFrame = 0;
			screen.counterX = (screen.screenWidth >> 1) - (screen.counterImage.getWidth() >> 1);
			screen.score = 0;
			screen.scoreText = "" + screen.score;
			screen.stepIntervalMs = 1200;
			screen.progress = 0;
			screen.frameIntervalMs = 350;
			screen.moveIntervalMs = 1500;
			screen.phase = -1;
			screen.phaseEnded = false;
			screen.introDelayMs = 1300;
			screen.timeoutMs = 2500;
			screen.flipIntervalMs = 90;
			screen.lastStepTime = System.currentTimeMillis();
			screen.lastFrameTime = screen.lastStepTime;
			screen.lastMoveTime = screen.lastStepTime;
		}
		else {
			screen.mode = 3;
			try {
				screen.manSprite = Image.createImage("/man.png");
				screen.background = Image.createImage("/ciudad.png");
				screen.counterImage = Image.createImage("/contador.png");
				screen.moonImage = Image.createImage("/luna.png");
				screen.starsImage = Image.createImage("/estrellas.png");
			}
			catch(Exception e) {
			}

			screen.manBaseX = screen.screenWidth / 2;
			// Mode 3 uses a base point only 10 px above the centre; on a 240 x 320 screen that is
			// (120, 150).
			screen.manBaseY = screen.screenHeight / 2 - 10;
			screen.moonX = 10;
			screen.moonY = 5;
			screen.starsSpeed = 3;
			screen.starsMaxStep = 4;
			screen.starsStep = 0;
			screen.starsX = 10 + screen.moonImage.getWidth();
			GameScreen.currentAnimation = GameScreen.sprintAnimation;
			screen.animIndex = 0;
			screen.levelStage = 0;
			screen.spiralFrame = 0;
			screen.counterX = (screen.screenWidth >> 1) - (screen.counterImage.getWidth() >> 1);
			screen.score = 0;
			screen.scoreText = "" + screen.score;
			screen.stepIntervalMs = 1600;
			screen.progress = 0;
			screen.frameIntervalMs = 350;
			screen.moveIntervalMs = 1500;
			screen.phase = -1;
			screen.phaseEnded = false;
			screen.introDelayMs = 1300;
			screen.timeoutMs = 2500;
			screen.flipIntervalMs = 90;
			screen.lastStepTime = System.currentTimeMillis();
			screen.lastFrameTime = screen.lastStepTime;
			screen.lastMoveTime = screen.lastStepTime;
		}

		screen.stepped = false;
		try {
			screen.stopMusic();
			if (RecordStorage.soundSetting == 1) {
				screen.music = Manager.createPlayer(screen.getClass().getResourceAsStream("/play2.mid"), "audio/midi");
				screen.music.prefetch();
				if (screen.music != null) {
					screen.music.start();
				}
			}
		}
		catch(Exception e) {
		}
	}

	/**
	 * Ignores its argument; enters state 12 directly, without a transition, and returns 12.
	 */
	static int enterRunState(GameScreen screen, int value) {
		screen.screenState = 12;
		return 12;
	}

	/**
	 * Same panel as the main menu but with the BINFO items, which run maps to states 6, 5, 1 and
	 * 4; back.png as the continue image makes the back key work here.
	 */
	static void buildInfoMenu(GameScreen screen) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec menuSpec = new WidgetSpec();
		panelSpec.id = "PANEL3";
		panelSpec.width = 125;
		panelSpec.height = 155;
		panelSpec.rows = 3;
		panelSpec.columns = 0;
		panelSpec.align = 12;
		panelSpec.fgColor = 16363389;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		menuSpec.id = "BINFO";
		menuSpec.x = 100;
		menuSpec.y = 20;
		menuSpec.columns = 4;
		menuSpec.rows = 4;
		menuSpec.align = 0;
		menuSpec.fgColor = 16363389;
		menuSpec.bgColor = 14079702;
		menuSpec.visible = 1;
		menuSpec.textAnchor = 13;
		menuSpec.textStyle = 1;
		menuSpec.itemCount = 4;
		menuSpec.columnCount = 4;
		menuSpec.labels = "m5$m6$m7$m8";
		menuSpec.textColor = 0;
		menuSpec.selectable = 1;
		menuSpec.normalImagePath = "/boton1.png";
		menuSpec.focusImagePath = "/boton2.png";
		screen.background = Image.createImage("/menu.png");
		if (LanguageManager.language.compareTo("es") == 0) {
			screen.logo = Image.createImage("/logo.png");
		}
		else {
			screen.logo = Image.createImage("/logo_en.png");
		}

		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(menuSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/back.png");
	}

	static void showLanguageScreen(GameScreen screen) throws IOException {
		screen.buildLanguageScreen();
	}

	/**
	 * Non-selectable text built from the four keys ab1 to ab4 on the wall background.
	 */
	static void buildMessageScreen(GameScreen screen) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec messageSpec = new WidgetSpec();
		panelSpec.id = "PANELMES";
		panelSpec.width = 200;
		panelSpec.height = 200;
		panelSpec.rows = 4;
		panelSpec.columns = 4;
		panelSpec.align = 12;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		messageSpec.id = "BMESSAGE";
		messageSpec.x = 100;
		messageSpec.y = 20;
		messageSpec.columns = 4;
		messageSpec.rows = 4;
		messageSpec.align = 1;
		messageSpec.fgColor = 16711680;
		messageSpec.bgColor = 14079702;
		messageSpec.visible = 1;
		messageSpec.textAnchor = 13;
		messageSpec.textStyle = 1;
		messageSpec.itemCount = 4;
		messageSpec.columnCount = 2;
		messageSpec.labels = "ab1$ab2$ab3$ab4";
		messageSpec.textColor = 0;
		messageSpec.selectable = 0;
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(messageSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	/**
	 * Single non-selectable text page: which 0 shows leg1, any other value leg2.
	 */
	static void buildLegScreen(GameScreen screen, int which) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec messageSpec = new WidgetSpec();
		String label;
		if (which == 0) {
			label = "leg1";
		}
		else {
			label = "leg2";
		}
		panelSpec.id = "PANELMES";
		panelSpec.width = 200;
		panelSpec.height = 150;
		panelSpec.rows = 4;
		panelSpec.columns = 4;
		panelSpec.align = 12;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		messageSpec.id = "BMESSAGE";
		messageSpec.x = 100;
		messageSpec.y = 100;
		messageSpec.columns = 4;
		messageSpec.rows = 4;
		messageSpec.align = 1;
		messageSpec.fgColor = 16711680;
		messageSpec.bgColor = 14079702;
		messageSpec.visible = 1;
		messageSpec.textAnchor = 13;
		messageSpec.textStyle = 1;
		messageSpec.itemCount = 1;
		messageSpec.columnCount = 2;
		messageSpec.labels = label;
		messageSpec.textColor = 0;
		messageSpec.selectable = 0;
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(messageSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	/**
	 * Title and three rank rows whose labels are the name1 to name3 placeholder keys, filled by
	 * expandPlaceholder from the rank fields, so those fields need to be loaded before this screen
	 * is built, as run does before state 11.
	 */
	static void buildResultScreen(GameScreen screen) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec firstSpec = new WidgetSpec();
		WidgetSpec secondSpec = new WidgetSpec();
		WidgetSpec thirdSpec = new WidgetSpec();
		WidgetSpec titleSpec = new WidgetSpec();
		panelSpec.id = "PAINTRO";
		panelSpec.width = 200;
		panelSpec.height = 250;
		panelSpec.rows = 4;
		panelSpec.columns = 4;
		panelSpec.align = 12;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		titleSpec.id = "BNAME";
		titleSpec.x = 100;
		titleSpec.y = 30;
		titleSpec.columns = 4;
		titleSpec.align = 0;
		titleSpec.fgColor = 14079702;
		titleSpec.bgColor = 14079702;
		titleSpec.visible = 1;
		titleSpec.textAnchor = 13;
		titleSpec.textStyle = 1;
		titleSpec.itemCount = 1;
		titleSpec.columnCount = 2;
		titleSpec.labels = "m3";
		titleSpec.textColor = 14079702;
		titleSpec.selectable = 0;
		titleSpec.iconPath = "/escudo_ranking.png";
		firstSpec.id = "BNAME";
		firstSpec.x = 65;
		firstSpec.y = 20;
		firstSpec.columns = 4;
		firstSpec.align = 0;
		firstSpec.fgColor = 14079702;
		firstSpec.bgColor = 14079702;
		firstSpec.visible = 1;
		firstSpec.textAnchor = 13;
		firstSpec.textStyle = 1;
		firstSpec.itemCount = 1;
		firstSpec.columnCount = 2;
		firstSpec.labels = "\\name1";
		firstSpec.textColor = 14079702;
		firstSpec.selectable = 0;
		firstSpec.iconPath = "/copa1.png";
		secondSpec.id = "BNAME";
		secondSpec.x = 65;
		secondSpec.y = 20;
		secondSpec.columns = 4;
		secondSpec.align = 0;
		secondSpec.fgColor = 14079702;
		secondSpec.bgColor = 14079702;
		secondSpec.visible = 1;
		secondSpec.textAnchor = 13;
		secondSpec.textStyle = 1;
		secondSpec.itemCount = 1;
		secondSpec.columnCount = 2;
		secondSpec.labels = "\\name2";
		secondSpec.textColor = 14079702;
		secondSpec.selectable = 0;
		secondSpec.iconPath = "/copa2.png";
		thirdSpec.id = "BNAME";
		thirdSpec.x = 65;
		thirdSpec.y = 20;
		thirdSpec.columns = 4;
		thirdSpec.align = 0;
		thirdSpec.fgColor = 14079702;
		thirdSpec.bgColor = 14079702;
		thirdSpec.visible = 1;
		thirdSpec.textAnchor = 13;
		thirdSpec.textStyle = 1;
		thirdSpec.itemCount = 1;
		thirdSpec.columnCount = 2;
		thirdSpec.labels = "\\name3";
		thirdSpec.textColor = 14079702;
		thirdSpec.selectable = 0;
		thirdSpec.iconPath = "/copa3.png";
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(titleSpec);
		screen.panel.add(firstSpec);
		screen.panel.add(secondSpec);
		screen.panel.add(thirdSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	/**
	 * Stops the run music, waits 20 ms, restores the /enabled.png font and shows the result, whose
	 * icon path and second label are placeholder keys resolved from levelStage.
	 */
	static void buildResScreen(GameScreen screen) throws IOException, InterruptedException {
		screen.stopMusic();
		Thread.sleep(20L);
		TextRenderer.setFont(0, "/enabled.png", 0);
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec resultSpec = new WidgetSpec();
		WidgetSpec titleSpec = new WidgetSpec();
		panelSpec.id = "PAINTRO";
		panelSpec.width = 180;
		panelSpec.height = 225;
		panelSpec.rows = 4;
		panelSpec.columns = 4;
		panelSpec.align = 12;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		titleSpec.id = "BNAME";
		titleSpec.x = 100;
		titleSpec.y = 25;
		titleSpec.columns = 4;
		titleSpec.align = 1;
		titleSpec.fgColor = 14079702;
		titleSpec.bgColor = 14079702;
		titleSpec.visible = 1;
		titleSpec.textAnchor = 13;
		titleSpec.textStyle = 1;
		titleSpec.itemCount = 1;
		titleSpec.columnCount = 2;
		titleSpec.labels = "r1";
		titleSpec.textColor = 14079702;
		titleSpec.selectable = 0;
		// "\\res" and "/res" are the exact keys that resolveImagePath and expandPlaceholder answer
		// to.
		titleSpec.iconPath = "\\res";
		resultSpec.id = "BNAME";
		resultSpec.x = 100;
		resultSpec.y = 96;
		resultSpec.columns = 4;
		resultSpec.rows = 4;
		resultSpec.align = 12;
		resultSpec.fgColor = 14079702;
		resultSpec.bgColor = 14079702;
		resultSpec.visible = 0;
		resultSpec.textAnchor = 13;
		resultSpec.textStyle = 1;
		resultSpec.itemCount = 1;
		resultSpec.columnCount = 2;
		resultSpec.labels = "/res";
		resultSpec.textColor = 14079702;
		resultSpec.selectable = 0;
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(titleSpec);
		screen.panel.add(resultSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	/**
	 * Clears playerName, so the continue button stays covered until text is typed; the TNAME field
	 * is added through addOption, and run stores its text on TNAME events with action 2.
	 */
	static void buildNameEntry(GameScreen screen) throws IOException {
		WidgetSpec panelSpec = new WidgetSpec();
		WidgetSpec fieldSpec = new WidgetSpec();
		WidgetSpec buttonSpec = new WidgetSpec();
		WidgetSpec labelSpec = new WidgetSpec();
		screen.playerName = "";
		labelSpec.id = "LNAME";
		labelSpec.x = 100;
		labelSpec.y = 10;
		labelSpec.rows = 2;
		labelSpec.align = 0;
		labelSpec.fgColor = 16711686;
		labelSpec.bgColor = 14079702;
		labelSpec.visible = 1;
		labelSpec.textAnchor = 13;
		labelSpec.textStyle = 1;
		labelSpec.itemCount = 1;
		labelSpec.columnCount = 2;
		labelSpec.labels = "nom";
		labelSpec.textColor = 0;
		labelSpec.selectable = 0;
		panelSpec.id = "PAINTRO";
		panelSpec.width = 180;
		panelSpec.height = 160;
		panelSpec.rows = 4;
		panelSpec.columns = 4;
		panelSpec.align = 15;
		panelSpec.fgColor = 16711680;
		panelSpec.bgColor = 14079702;
		panelSpec.parentHeight = screen.screenHeight;
		panelSpec.parentWidth = screen.screenWidth;
		panelSpec.offsetX = 0;
		panelSpec.offsetY = 0;
		panelSpec.visible = 1;
		panelSpec.normalImagePath = "/frame.png";
		fieldSpec.id = "TNAME";
		fieldSpec.x = 90;
		fieldSpec.y = 10;
		fieldSpec.columns = 4;
		fieldSpec.rows = 4;
		fieldSpec.align = 1;
		fieldSpec.fgColor = 16711680;
		fieldSpec.bgColor = 16777215;
		fieldSpec.visible = 1;
		fieldSpec.textAnchor = 13;
		fieldSpec.textStyle = 1;
		fieldSpec.itemCount = 1;
		fieldSpec.columnCount = 2;
		fieldSpec.labels = "";
		fieldSpec.textColor = 0;
		fieldSpec.selectable = 1;
		buttonSpec.id = "BNAME";
		buttonSpec.width = 14;
		buttonSpec.y = 10;
		buttonSpec.columns = 4;
		buttonSpec.align = 0;
		buttonSpec.fgColor = 16711686;
		buttonSpec.bgColor = 12777922;
		buttonSpec.visible = 1;
		buttonSpec.textAnchor = 13;
		buttonSpec.textStyle = 1;
		buttonSpec.itemCount = 1;
		buttonSpec.columnCount = 2;
		buttonSpec.labels = "no";
		buttonSpec.textColor = 0;
		buttonSpec.selectable = 1;
		buttonSpec.iconPath = "/puntet.png";
		buttonSpec.secondaryIconPath = "/puntet.png";
		screen.background = Image.createImage("/wall.png");
		screen.panel = new WidgetPanel(panelSpec);
		screen.panel.clear();
		screen.panel.add(labelSpec);
		screen.panel.addOption(fieldSpec);
		screen.panel.add(buttonSpec);
		screen.panel.layout();
		screen.continueImage = Image.createImage("/continue.png");
	}

	/**
	 * Ignores its argument; ends the transition so paint leaves the spinner and run stops starting
	 * RenderThreads, and returns false.
	 */
	static boolean clearTransitioning(GameScreen screen, boolean value) {
		screen.transitioning = false;
		return false;
	}
}
