/*
 * Runs a ball match between two five-player teams, drawn on a GameCanvas, and keeps an eight-team
 * league table around it. tick is the per-frame driver: it queues a repaint, polls the game keys
 * and advances a millisecond timer that drives the phone's light regions, vibration and sounds.
 * paint hands drawing to ScreenPainter, or to its pause and control-format screens while paused.
 * Positions are fixed point, where a value shifted right by 8 gives whole units; slots 0–4 and 5–9
 * hold the two teams and slot 10 holds the ball. Key events write keyTrigger and dirBits, and
 * controlSelectedPlayer reads them. Paused time builds up in pausedTotal, so every timer based on
 * elapsedTime stops while the game is paused.
 */
import com.motorola.funlight.FunLight;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class MatchCanvas extends GameCanvas {

	String version = "v1.1.8";

	boolean running = true;
	/**
	 * On/off switches for each output. playSound reads index 0, setRegion reads index 1 (a zero
	 * forces the light colour to 0), and vibrate reads index 2 (a zero skips the vibration).
	 */
	int[] channelOn = { 1, 1, 1 };
	int frameLimit = 132;
	int frameCount = 0;
	/**
	 * Index of the player steered from the keys, or -1. controlSelectedPlayer and
	 * drawSelectionRing return at once while it is negative.
	 */
	int selectedPlayer = 6;
	int ballOwner = -1;
	/**
	 * Index of the player holding the ball, or -1. When it equals selectedPlayer, the fire keys
	 * charge and release a kick instead of starting a move.
	 */
	int passTarget = -1;
	int lastPlayerPicked = -1;
	int lastTouched = -1;
	int hitTimer = 0;
	int spare = 0;
	int tackleTimer = 0;
	int tackleFrame = 0;
	int ballInHands = 0;
	int dribbleBonus = 0;
	int tackleTarget = -1;
	int kickTarget = -1;
	int chargeLevel = 0;
	int trackCount = 0;
	int actionLock = 0;
	int bigMoveFlag = 0;
	int keyLock = 0;
	int paused = 0;
	int pauseMenuIndex = 0;
	/**
	 * A pause stores elapsedTime here. On resume, the gap is added to pausedTotal, and paint
	 * computes elapsedTime as wall time minus pausedTotal. For example, a 3000 ms pause adds 3000
	 * to pausedTotal, which pushes matchEndTime and messageUntil 3 s later in effect.
	 */
	long pauseStartTime;
	long pausedTotal = 0L;
	long elapsedTime;
	int marked = 0;
	/**
	 * 1 asks drawScore to rebuild the cached score images on the next frame. It drops back to 0
	 * once they are redrawn.
	 */
	int scoreDirty = 1;
	int lastSecond = 0;
	int speedMultiplier = 1;
	int demoMode = 0;
	int chargeBase = 0;
	int creditsPage = 0;
	int creditsScroll = 0;
	int spinAngle;
	int spinBase;
	int spinOffset;
	int secondRound = 0;
	int quitChoice = 0;
	int sceneDelay = 51200;
	int sceneRange = 120;
	int sceneMove = 0;
	int sceneOffset = -40;
	int sceneBase = 0;
	int ballScreenX;

	int ballScreenY;

	int tally = 0;

	int passFlag = 0;

	int ballSpin = 0;

	int ballZone = 0;

	int mode = 0;

	int clubIndex = 0;

	int kickAnim = 0;

	int kickTimer = 0;

	int kickState = 0;

	int kickFrame = 0;

	int kickCount = 0;

	int passState = 0;

	int passFrame = 0;

	int shotState = 0;

	int shotFrame = 0;

	int chargeTarget;

	int turnCount = 0;

	int pitchHeight = 0;

	int pitchWidth = 0;

	int difficulty = 0;

	int blinkFrames;

	int menuIndex = 0;

	int optionIndex = 0;

	int championshipMenuIndex = 0;

	int quickGame = 0;

	int controlMode = 1;

	int messageType = 0;

	int messageTick = 0;

	int messageRadius = 6400;

	long secondsLeft = 0L;

	long messageUntil = 0L;

	int playState = 0;

	int screenPainted = 0;

	int airborne = 0;

	/**
	 * Offscreen caches. scoreImage holds the name and score banner (or the heading line after full
	 * time), scoreRow1 and scoreRow2 hold the two final-score lines, and clockImage holds the
	 * countdown. Each is repainted only when its content changes.
	 */
	Image scoreImage = Image.createImage(176, 16);

	Image scoreRow1 = Image.createImage(128, 16);

	Image scoreRow2 = Image.createImage(128, 16);

	Image clockImage = Image.createImage(32, 16);

	int maxPlayerSlots = 12;

	int cameraXOffset = 0;

	int cameraYOffset = 0;

	int kickOffset = 0;

	int variantOffset = 0;

	int setPieceFlag = 0;

	int introCountdown = 0;

	int kickOffsetFlag = 0;

	boolean collisionFlag = false;

	int ballHeight = 0;

	int introIndex = 0;

	int endFlag = 0;

	int ballPhase = 0;

	int phaseTick = 0;

	int fullTime = 0;

	int homeScore = 0;

	int awayScore = 0;

	long matchEndTime = 0L;

	int[] ballShape;
	int[] slotMarks;
	/**
	 * World coordinates in 1/256 units. distance and the screen projections shift right by 8
	 * before using them.
	 */
	int[] posX;
	int[] posY;
	int[] prevPosX;
	int[] prevPosY;
	int[] tmpArray3;
	int[] tmpArray2;
	int[] heading;
	int[] lastHeading;
	int[] objectKinds;
	int[] stateCounter;
	int[] ballTimer;
	int[] phaseKinds;
	int[] tmpArray6;
	int[] stateTimer;

	int[] playerState = new int[11];

	int[] chargeMeter = new int[11];

	int[] kickCharge = new int[11];

	/**
	 * Refill value for kickCharge, the per-player countdown that drawPlayer uses to delay
	 * switching to a new formation spot. resetState rebuilds entries 0–9 from kickOffsets plus
	 * offset or setPieceLimit.
	 */
	int[] maxKickCharge = { 0, 8, 16, 12, 2, 0, 8, 16, 0, 8, 0 };

	int[] kickOffsets = { 0, 1, 1, 1, 1, 0, 4, 8, 4, 4, 5 };

	int[] animFrame = new int[11];

	int[] targetX = new int[11];

	int[] targetY = new int[11];

	int[] animPhase = new int[11];

	/**
	 * playerRadius holds the live values and baseRadius the values they are rebuilt from.
	 * resetState and startKickPhase add a team bonus to baseRadius; switchPlayer and updateTackle
	 * shrink and grow the holder's entry in between.
	 */
	int[] playerRadius = { 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 0 };

	int[] baseRadius = { 5, 1, 2, 3, 4, 5, 1, 2, 3, 4, 0 };

	/**
	 * Degrees per call by which turnTo may rotate a heading. resetState rebuilds it from baseSpeed
	 * plus offsetBase for players 0–4 and plus baseOffset for players 5–9.
	 */
	int[] playerSpeed = { 30, 25, 20, 15, 10, 30, 25, 20, 15, 10, 0 };

	int[] baseSpeed = { 30, 25, 20, 15, 10, 30, 25, 20, 15, 10, 0 };

	int baseOffset = 10;
	int offsetBase = 10;
	int tackleLimit = 100;
	int targetCount = 0;
	int ballSpeed = 0;
	int tackleFlag = 0;
	int passReceiver = 0;
	int ballWait = 4;
	int speedLimit = 100;
	int tackleRadius = 5;
	int dribbleLimit = 10;
	int shotRadius = 6;
	int tackleStrength = 3;
	int shotLimit = 4;
	int offset = 0;
	int setPieceLimit = 2;
	int tiltAngle = 0;
	Random random = new Random();
	ScreenPainter screenPainter = new ScreenPainter();
	int introStep = 0;
	int introStepCount = 0;
	long pausedAt = 0L;
	long introDeadline = 0L;
	int lastTickMillis = 0;
	long tickStart = 0L;
	int viewTick = 0;
	int keyTimer = 0;
	int[] keyFlags = new int[16];
	GameManager gameManager = new GameManager();
	Tables tables = new Tables();
	/**
	 * keyNames and keyCodes are parallel: each code is the character at the same index. keyOrder
	 * picks keyCodes entries by index, so keyCodes[keyOrder[8]] is the code of '5'.
	 */
	String[] keyNames = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "#", "*" };

	int[] keyCodes = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 35, 42 };

	int[] keyOrder = { 4, 6, 2, 8, 1, 3, 7, 9, 5, 11 };

	int[] duplicateKeys = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	int invalidKeysTimer = 0;

	Image menuBackground = null;
	Image introImage;
	Image logoImage;
	Image[] titleImages;
	Image titleImage;
	Image[] layerImages;
	Image[] fieldImages;
	Image[] kitImages;
	Image[] shadowImages;
	Image ringImage;
	Image goalImage;
	Image shadowImage;
	Image pitchImage;

	int messageY = 0;

	/**
	 * Shared screen state. The values set here are 0 at start-up, 1 in the attract cycle, 3 during
	 * a match, 4 or 6 after a league match, and 12 for the control-format screen opened from the
	 * pause menu.
	 */
	public static int gameState = 0;

	int loadStep = 0;

	int tallyB = 0;

	int scoreHome = 0;

	long lastFrameTime = 0L;

	int messageTimer = 0;

	boolean drawingFlag = false;

	public static int keyPressedFlag = 0;

	int fireFlag = 0;
	int canvasHeight;
	int tmpX;
	int tmpY;
	int tmpDepth;
	int[] tmpArray;

	/**
	 * Direction bits: 1 left, 2 right, 4 up, 8 down. pollKeys rebuilds it from game-key states
	 * during a match; keyPressed ORs in number keys outside a match or while paused; keyReleased
	 * clears it.
	 */
	public static int dirBits = 0;

	int shotCount = 0;

	int dribbleCount = 0;

	int keyTrigger = 0;

	int fieldCode = 0;

	int passCount = 0;

	long startMillis;

	long frameStart;

	int screenWidth;

	int screenHeight;

	int flashTime = 0;

	int bounceCount = 0;

	int cameraX = 0;

	int cameraOffset = 180;

	int cameraOffsetY = 90;

	int shadowColor = -16777216;

	int centerX;

	int centerY;

	int fadeAlpha = 0;

	public static int frameTick = 0;

	int hitCount = 0;

	int shakeCount = 0;

	public static int blinkTick = 0;

	int lastPlayer = -1;

	long matchTimer = 0L;

	long unusedTime = 0L;

	long timeoutMillis = 0L;

	/**
	 * One entry per degree, filled by gameManager.initTrigTables in showNotify. Every use
	 * multiplies by an entry and shifts right by 8, so the entries are treated as scaled by 256.
	 */
	short[] sinTable;
	short[] cosTable;

	public boolean initialized = false;

	Image playerSheet;

	String blankText = "          ";

	/**
	 * Maps a league position to a team index, used for names, kits and cornerCodes. Position 0 is
	 * the player's side.
	 */
	int[] teamSlots;
	int[] cornerCodes;
	String[] teamNames;

	int selectedTeam = 0;

	/**
	 * pairing[i][j] is 1 once teams i and j have met, and also when i equals j. resetTeams also
	 * sets column 0, and row 0 is searched separately for the player's opponent.
	 */
	int[][] pairing;

	int opponentTeam = 0;

	int[] pairingList;
	int[] played;
	int[] wins;
	int[] losses;
	int[] points;
	int[] rankOrder;
	int slideOffset = 0;

	String selectedTeamName;

	int gameLevel = 0;

	int teamIndex = 0;

	football midlet;

	static int soundRegionLight = 1;

	static int soundRegionLightTwo = 3;

	int soundState = 0;

	int messageTimeout = 0;

	long lastLightTime = 0L;

	long lastFrame = 0L;

	int messageClock = 0;

	int lastLightColor = 0;

	int flashLevel = 0;

	/**
	 * Six-step colour sequences for light sound states 3, 4 and 2. updateClock advances one step
	 * every 256 ms.
	 */
	int[] pulseColors = { 65280, 16128, 65280, 16128, 65280, 16128 };

	int[] fadeColors = { 16744192, 4144896, 16744192, 4144896, 16744192, 4144896 };

	int[] flashColors = { 16711680, 8323072, 16711680, 8323072, 16711680, 8323072 };

	static int lastMusic = -1;

	/**
	 * One player per file, at the same index. setSoundState plays index 1 through playSound.
	 */
	static final String[] soundFiles = { "title.mid", "whistle.mp3" };
	static MusicPlayer[] musicPlayers = new MusicPlayer[soundFiles.length];

	static long[] timeStarts = { 0L, 250L, 500L, 750L };

	static long[] timeSpans = { 250L, 250L, 250L, 500L };

	/**
	 * Gives every per-object array maxPlayerSlots (12) entries, one more than the eleven objects
	 * in use, and gives the league arrays eight teams. All image fields start null here.
	 */
	public MatchCanvas(football midlet) {
		super(false);
		slotMarks = new int[maxPlayerSlots];
		posX = new int[maxPlayerSlots];
		posY = new int[maxPlayerSlots];
		prevPosX = new int[maxPlayerSlots];
		prevPosY = new int[maxPlayerSlots];
		tmpArray3 = new int[maxPlayerSlots];
		tmpArray2 = new int[maxPlayerSlots];
		heading = new int[maxPlayerSlots];
		lastHeading = new int[maxPlayerSlots];
		objectKinds = new int[maxPlayerSlots];
		stateCounter = new int[maxPlayerSlots];
		ballTimer = new int[maxPlayerSlots];
		phaseKinds = new int[maxPlayerSlots];
		tmpArray6 = new int[maxPlayerSlots];
		stateTimer = new int[maxPlayerSlots];
		introImage = null;
		logoImage = null;
		titleImages = new Image[4];
		titleImage = null;
		layerImages = new Image[2];
		fieldImages = new Image[4];
		kitImages = new Image[9];
		shadowImages = new Image[8];
		ringImage = null;
		goalImage = null;
		shadowImage = null;
		pitchImage = null;
		tmpArray = new int[4];
		sinTable = new short[360];
		cosTable = new short[360];
		teamSlots = new int[8];
		cornerCodes = new int[] { 0, 0, 1, 0, 2, 0, 3, 0 };
		teamNames = new String[] { "MANCHESTER", "MUNICH    ", "MADRID    ", "BARCELONA ", "NEWCASTLE ", "MILAN     ", "MARSEILLE ",
				"EINDHOVEN " };
		pairing = new int[8][8];
		pairingList = new int[8];
		played = new int[8];
		wins = new int[8];
		losses = new int[8];
		points = new int[8];
		rankOrder = new int[8];
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/**
	 * On the first showing only, it fixes a 176x220 logical screen while taking the centre from
	 * the real size, resets the match, fills the trig tables and sets initialized. If any step
	 * throws, the method returns before setting initialized or touching the lights, so the next
	 * showNotify retries the whole setup.
	 */
	protected void showNotify() {
		if (!initialized) {
			try {
				gameState = 0;
				centerX = getWidth() / 2;
				centerY = getHeight() / 2;
				screenWidth = 176;
				screenHeight = 220;
				resetState();
				gameManager.initTrigTables(this);
				canvasHeight = getHeight();
				gameState = 0;
				initialized = true;
			} catch (Exception ex) {
				return;
			}
		}
		football.running = true;
		// Runs on every showing, because hideNotify gives up the lights each time the canvas is
		// hidden.
		startMusic();
	}

	/**
	 * Leaving the screen during a match pauses it with the same bookkeeping as the pause key, so
	 * the match clock stops. The lights are released in every state.
	 */
	protected void hideNotify() {
		if (gameState == 3) {
			paused = 1;
			pauseStartTime = elapsedTime;
		}
		releaseLights();
	}

	/**
	 * Drops every image reference, clears the running flag and releases the lights, then asks for
	 * a garbage collection so the memory can be reclaimed.
	 */
	public void releaseResources() {
		football.running = false;
		menuBackground = null;
		titleImage = null;
		clearImages(layerImages);
		ringImage = null;
		goalImage = null;
		shadowImage = null;
		introImage = null;
		playerSheet = null;
		clearImages(shadowImages);
		clearImages(kitImages);
		playerSheet = null;
		clearImages(titleImages);
		clearImages(fieldImages);
		releaseLights();
		System.gc();
	}

	public void clearImages(Image[] images) {
		for (int i = 0; i < images.length; i++)
			images[i] = null;
	}

	/**
	 * Puts the ten players in kick-off formation and the ball at the centre, and zeroes the score
	 * and every possession, kick and camera field. Entries 10 of the per-player arrays hold ball
	 * data, which is why the loop stops at 9.
	 */
	public void resetState() {
		for (int i = 0; i < 10; i++) {
			stateCounter[i] = 0;
			stateTimer[i] = 0;
			animPhase[i] = 0;
			if (i < 5) {
				heading[i] = 180;
				// frameData entries 170–174 give the first team's x and entries 175–179 their y.
				// Each player starts with its target equal to its position, so it stands still.
				posX[i] = tables.frameData[i + 170];
				posY[i] = tables.frameData[i + 175];
				targetX[i] = posX[i];
				targetY[i] = posY[i];
				if (i >= 3)
					animPhase[i] = 1;
				// Reads whatever tackleStrength holds now. It is set to 1 only at the end of this
				// method, so the first team's radius takes the value left from before.
				playerRadius[i] = baseRadius[i] + tackleStrength;
				maxKickCharge[i] = kickOffsets[i] + offset;
				playerSpeed[i] = baseSpeed[i] + offsetBase;
				kickCharge[i] = maxKickCharge[i];
			} else {
				heading[i] = 0;
				// 0xa800 is 43008, so x becomes 2*43008 minus player (i-5)'s x. The y line
				// computes 2*67840 minus frameData[i+170], which for i = 5..9 is player (i-5)'s y.
				// The second team is therefore the first team reflected through (43008, 67840),
				// the ball's start point. For example, x 40000 becomes 86016 − 40000 = 46016.
				posX[i] = 0xa800 - (tables.frameData[i - 5 + 170] - 43008);
				posY[i] = 67840 - (tables.frameData[i + 170] - 67840);
				targetX[i] = posX[i];
				targetY[i] = posY[i];
				playerSpeed[i] = baseSpeed[i] + baseOffset;
				if (i >= 8)
					animPhase[i] = 1;
				playerRadius[i] = baseRadius[i] + tackleRadius;
				maxKickCharge[i] = kickOffsets[i] + setPieceLimit;
				kickCharge[i] = maxKickCharge[i];
			}
		}

		// Kind 1 makes drawPitch draw slot 10 as the ball instead of as a player sprite.
		objectKinds[10] = 1;
		posX[10] = 43008;
		posY[10] = 67840;
		heading[10] = 0;
		stateTimer[10] = 0;
		messageY = 210;
		scoreDirty = 1;
		selectedPlayer = -1;
		ballOwner = -1;
		passTarget = -1;
		tackleTarget = -1;
		kickTarget = -1;
		kickOffset = 0;
		variantOffset = 0;
		ballSpeed = 800;
		spinAngle = 0;
		spinBase = 0;
		spinOffset = 0;
		homeScore = 0;
		awayScore = 0;
		kickTimer = 0;
		kickState = 0;
		kickFrame = 0;
		kickCount = 0;
		passState = 0;
		passFrame = 0;
		chargeLevel = 0;
		chargeTarget = 0;
		chargeBase = 0;
		cameraXOffset = -16600;
		cameraYOffset = -40000;
		kickOffsetFlag = 0;
		introCountdown = 40;
		introIndex = 0;
		fullTime = 0;
		matchEndTime = 0L;
		shotFrame = 0;
		tackleStrength = 1;
		playState = 0;
		// Flattens the ball mesh into the nine-ints-per-triangle list that drawModel expects.
		ballShape = scalePoly(Tables.playerFrames, Tables.playerSet, 1, 1, 1);
		slideOffset = 0;
	}

	/**
	 * Each frame runs in this order: queue the repaint, read the keys, count the frame, update the
	 * light and sound timer, then sleep.
	 */
	public void tick() {
		startMillis = System.currentTimeMillis();
		repaint(0, 0, screenWidth, screenHeight);
		pollKeys();
		frameTick++;
		frameStart = System.currentTimeMillis();
		updateClock();
		// The 40 ms sleep limits every state except 0 to at most about 25 frames a second. State 0
		// loops without a pause.
		if (gameState != 0)
			try {
				Thread.sleep(40L);
			} catch (Exception ex) {
			}
		// This catches the canvas being hidden even if hideNotify did not run, and pauses the
		// match.
		if (!isShown() && gameState == 3) {
			paused = 1;
			pauseStartTime = elapsedTime;
		}
	}

	/**
	 * Does nothing until showNotify has finished setting up. elapsedTime is refreshed here on
	 * every paint, so the match clock only moves as frames are drawn.
	 */
	public void paint(Graphics graphics) {
		if (!initialized)
			return;
		elapsedTime = System.currentTimeMillis() - pausedTotal;
		if (paused == 0) {
			screenPainter.paint(this, graphics);
			return;
		}
		if (gameState == 12)
			screenPainter.paintControlFormat(this, graphics);
		else
			screenPainter.paintPauseMenu(this, graphics);
	}

	/**
	 * Attract cycle. Whenever introDeadline passes, introStep advances. Steps 1–4 show gameState 1
	 * for 5 s each, and step 5 starts a 20 s demo match. Going past step 5 wraps back to step 1
	 * and clears the last key.
	 */
	public void updateIntro(Graphics graphics) {
		int[] states = { 1, 1, 1, 1, 1, 3 };
		int[] durations = { 0, 5000, 5000, 5000, 5000, 20000, 5000, 5000 };
		if (introDeadline < System.currentTimeMillis()) {
			introStep++;
			if (introStep >= states.length) {
				introStep = 1;
				keyTrigger = 0;
			}
			gameState = states[introStep];
			// Entering the demo resets the pitch and sets demoMode, which makes
			// controlSelectedPlayer invent its own input and keyPressed leave the demo on any key.
			if (gameState == 3) {
				resetState();
				opponentTeam = 3;
				demoMode = 1;
			}
			introDeadline = System.currentTimeMillis() + durations[introStep];
		}
	}

	public void paintBackdrop(Graphics graphics) {
		graphics.setColor(49152);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setFont(Font.getFont(64, 1, 8));
	}

	/**
	 * Returns to the attract cycle from anywhere (the pause menu, a key during the demo, or the
	 * end of a quick game). The first step here lasts 10 s instead of the 5 s used by updateIntro.
	 */
	public void startIntro() {
		sceneDelay = 51200;
		sceneRange = 120;
		sceneMove = 0;
		sceneOffset = -40;
		sceneBase = 0;
		gameState = 1;
		bigMoveFlag = 1;
		introStep = 1;
		demoMode = 0;
		introDeadline = System.currentTimeMillis() + 10000L;
	}

	/**
	 * Clears the league table and restores the default team order and names. Each row is set so a
	 * team has 'met' itself; row 0 leaves every real opponent open.
	 */
	public void resetTeams() {
		for (int i = 0; i < 8; i++) {
			played[i] = 0;
			wins[i] = 0;
			losses[i] = 0;
			points[i] = 0;
			pairingList[i] = i;
			teamSlots[i] = i;
			teamNames[i] = GameText.teamNames[i];
			for (int j = 0; j < 8; j++)
				if (i == j || j == 0)
					pairing[i][j] = 1;
				else
					pairing[i][j] = 0;
		}

		secondRound = 0;
	}

	/**
	 * Plays one league round. Every team's played count goes up, team 0 takes the first opponent
	 * it has not met, and the other six teams are paired and given made-up results.
	 */
	public void startMatch() {
		int i = 0;
		for (int j = 0; j < 8; j++)
			played[j]++;

		// The first j whose pairing[0][j] is still 0 becomes the opponent, and both sides of the
		// matrix are marked.
		for (int j = 1; j < 8; j++) {
			if (pairing[0][j] != 0)
				continue;
			opponentTeam = j;
			pairing[0][j] = 1;
			pairing[j][0] = 1;
			break;
		}

		selectedTeamName = teamNames[opponentTeam];
		int j = 0;
		int k = 1;
		// Greedy pairing. Each k from 1 up takes the lowest m that is not k, is not the opponent,
		// has not met k, and is not already listed this round. After one pair, or after running
		// out of m, it moves to the next k. Example with opponent 1 in the first round: k=2 gets
		// m=3, k=3 is taken, k=4 gets m=5, k=6 gets m=7, giving pairs (2,3), (4,5) and (6,7).
		outer: while (k < 8) {
			int m = 1;
			while (true) {
				if (m < 8) {
					if (k == m || k == opponentTeam || m == opponentTeam || pairing[k][m] == 1) {
						m++;
						continue;
					}
					int taken = 0;
					for (int n = 0; n < j; n += 2)
						if (k == pairingList[n] || k == pairingList[n + 1] || m == pairingList[n] || m == pairingList[n + 1])
							taken = 1;

					if (taken == 1) {
						m++;
						continue;
					}
					pairingList[j] = k;
					pairingList[j + 1] = m;
					pairing[k][m] = 1;
					pairing[m][k] = 1;
					j += 2;
				}
				if (j == 8)
					break;
				k++;
				continue outer;
			}
			break;
		}
		// Scores the first three listed pairs. The lower team index always wins, taking 3 points
		// and a win while the other takes a loss. In the example above, teams 2, 4 and 6 win.
		for (int m = 0; m < 6; m += 2)
			if (pairingList[m] < pairingList[m + 1]) {
				wins[pairingList[m]]++;
				points[pairingList[m]] += 3;
				losses[pairingList[m + 1]]++;
			} else {
				wins[pairingList[m + 1]]++;
				points[pairingList[m + 1]] += 3;
				losses[pairingList[m]]++;
			}
	}

	/**
	 * Fills rankOrder with team indices sorted by points, highest first. This is a bubble sort of
	 * 8 passes over 7 neighbours. The strict comparison never swaps equal points, so tied teams
	 * keep their lower index first.
	 */
	public void sortRanking() {
		for (int i = 0; i < 8; i++)
			rankOrder[i] = i;

		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 7; j++)
				if (points[rankOrder[j]] < points[rankOrder[j + 1]]) {
					int swap = rankOrder[j];
					rankOrder[j] = rankOrder[j + 1];
					rankOrder[j + 1] = swap;
				}

	}

	/**
	 * Draws the in-match overlay: the kick charge bar, the cached team and score banner, the
	 * countdown clock, the next-match box and the full-time result. It also detects the end of the
	 * match and settles the league points.
	 */
	public void drawScore(Graphics graphics) {
		// The charge bar shows only while the steered player holds the ball. Its width is
		// chargeMeter times 1.5, so the cap of 14 fills 21 of the 24 inner pixels.
		if (selectedPlayer >= 0 && selectedPlayer == passTarget) {
			graphics.setColor(0);
			graphics.drawRect(9, 185, 26, 10);
			graphics.setColor(12566272);
			graphics.drawRect(10, 186, 24, 8);
			if (kickAnim > 0)
				graphics.fillRect(10, 186, chargeMeter[selectedPlayer] + (chargeMeter[selectedPlayer] >> 1), 8);
		}
		graphics.setFont(Font.getFont(64, 1, 8));
		if (scoreDirty == 1) {
			Graphics scoreGraphics = scoreImage.getGraphics();
			fillLayer(scoreGraphics, 255);
			scoreGraphics.getFont();
			// In the second round the home and away sides swap ends, so the names and scores swap
			// columns too.
			if (secondRound == 0) {
				drawText(scoreGraphics, GameText.shortTeamNames[teamSlots[0]], 1, 1, 0xffff00);
				drawText(scoreGraphics, GameText.shortTeamNames[teamSlots[opponentTeam]], 88, 1, 0xffff00);
				drawText(scoreGraphics, (new StringBuffer()).append("").append(homeScore).toString(), 60, 1, 16777208);
				drawText(scoreGraphics, (new StringBuffer()).append("").append(awayScore).toString(), 148, 1, 16777208);
			} else {
				drawText(scoreGraphics, GameText.shortTeamNames[teamSlots[0]], 88, 1, 0xffff00);
				drawText(scoreGraphics, GameText.shortTeamNames[teamSlots[opponentTeam]], 1, 1, 0xffff00);
				drawText(scoreGraphics, (new StringBuffer()).append("").append(homeScore).toString(), 148, 1, 16777208);
				drawText(scoreGraphics, (new StringBuffer()).append("").append(awayScore).toString(), 60, 1, 16777208);
			}
			scoreDirty = 0;
		}
		// The banner is hidden after full time and while the next-match box is up.
		if (fullTime == 0 && messageUntil < elapsedTime)
			graphics.drawImage(scoreImage, 0, 0, 0);
		Graphics clockGraphics = clockImage.getGraphics();
		if (matchEndTime != 0L) {
			if (paused == 0)
				secondsLeft = (matchEndTime - elapsedTime) / 1000L;
			if (secondsLeft < 0L)
				secondsLeft = 0L;
			// The first frame at zero sets fullTime to 1, whistles and awards points: 3 for a win,
			// 1 each for a draw. After that, fullTime counts frames with no steered player.
			if ((int) secondsLeft == 0)
				if (fullTime == 0) {
					fullTime = 1;
					setSoundState(1);
					scoreDirty = 1;
					if (homeScore == awayScore) {
						points[0]++;
						points[opponentTeam]++;
					} else if (homeScore > awayScore) {
						points[0] += 3;
						wins[0]++;
						losses[opponentTeam]++;
					} else {
						points[opponentTeam] += 3;
						wins[opponentTeam]++;
						losses[0]++;
					}
				} else {
					passTarget = -1;
					selectedPlayer = -1;
					fullTime++;
					// About 100 frames after the whistle, the game leaves the match. A league game
					// re-ranks the table and goes to state 4, or to state 6 with a 5 s message
					// once the second round's 14th match is done. A quick game returns to the
					// attract cycle.
					if (fullTime > 100) {
						if (quickGame == 0) {
							playState = 1;
							sortRanking();
							// After 7 matches every team has met team 0 once, so the pairing
							// matrix is rebuilt for a second round.
							if (played[0] == 7) {
								for (int i = 0; i < 8; i++)
									for (int j = 0; j < 8; j++)
										if (i == j || j == 0)
											pairing[i][j] = 1;
										else
											pairing[i][j] = 0;
								secondRound = 1;
							}
							if (played[0] == 14 && secondRound == 1) {
								gameState = 6;
								messageUntil = elapsedTime + 5000L;
							} else {
								gameState = 4;
							}
							chargeBase = 0;
							for (int i = 0; i < 8; i++)
								if (rankOrder[i] == 0 && i > 12)
									slideOffset = -96;
						} else {
							startIntro();
						}
					}
				}
			// Seconds within the minute. For example, 125 seconds left gives 125 − 2*60 = 5, shown
			// as "2:05". The clock image is redrawn only when this value changes.
			int sec = (int) secondsLeft - (int) (secondsLeft / 60L) * 60;
			if (sec != lastSecond) {
				fillLayer(clockGraphics, 255);
				if (sec >= 10)
					drawText(clockGraphics, (new StringBuffer()).append("").append(secondsLeft / 60L).append(":").append(sec).toString(), 4, 1,
							16777208);
				else
					drawText(clockGraphics, (new StringBuffer()).append("").append(secondsLeft / 60L).append(":0").append(sec).toString(), 4, 1,
							16777208);
				lastSecond = sec;
			}
		} else {
			// Before the first kick-off matchEndTime is 0, so a static "5:00" is shown. This
			// matches the 300000 ms that updateCamera sets at kick-off.
			fillLayer(clockGraphics, 255);
			drawText(clockGraphics, "5:00", 4, 1, 16777208);
		}
		graphics.drawImage(clockImage, 140, 185, 0);
		// Next-match box, shown while messageUntil is in the future. In the second round the two
		// team names swap rows.
		if (messageUntil > elapsedTime) {
			graphics.setFont(Font.getFont(64, 1, 8));
			graphics.setColor(0xff0000);
			graphics.fillRect(20, 20, 136, 70);
			drawCenteredShadowText(graphics, GameText.nextMatchText, 24, 16777200);
			drawCenteredShadowText(graphics, GameText.versusText, 58, 0xffff00);
			if (secondRound == 0) {
				drawCenteredShadowText(graphics, GameText.teamNames[teamSlots[0]], 44, 16777200);
				drawCenteredShadowText(graphics, GameText.teamNames[teamSlots[opponentTeam]], 74, 16777200);
			} else {
				drawCenteredShadowText(graphics, GameText.teamNames[teamSlots[0]], 74, 16777200);
				drawCenteredShadowText(graphics, GameText.teamNames[teamSlots[opponentTeam]], 44, 16777200);
			}
		}
		// Once the match is over, the three cached images are repainted as a heading plus one line
		// per team, and they are shown instead of the banner.
		if (fullTime > 0) {
			if (scoreDirty == 1) {
				Graphics row1Graphics = scoreImage.getGraphics();
				fillLayer(row1Graphics, 255);
				Graphics row2Graphics = scoreRow1.getGraphics();
				fillLayer(row2Graphics, 255);
				Graphics row3Graphics = scoreRow2.getGraphics();
				fillLayer(row3Graphics, 255);
				drawCenteredShadowText(row1Graphics, GameText.finalScoreText, 0, 16777200);
				if (secondRound == 0) {
					drawShadowedText(row2Graphics, (new StringBuffer()).append("").append(homeScore).toString(), 102, 0, 16777200);
					drawShadowedText(row3Graphics, (new StringBuffer()).append("").append(awayScore).toString(), 102, 0, 16777200);
				} else {
					drawShadowedText(row3Graphics, (new StringBuffer()).append("").append(homeScore).toString(), 102, 0, 16777200);
					drawShadowedText(row2Graphics, (new StringBuffer()).append("").append(awayScore).toString(), 102, 0, 16777200);
				}
				if (secondRound == 0) {
					drawShadowedText(row2Graphics, GameText.teamNames[teamSlots[0]], 16, 0, 0xffff00);
					drawShadowedText(row3Graphics, GameText.teamNames[teamSlots[opponentTeam]], 16, 0, 0xffff00);
				} else {
					drawShadowedText(row3Graphics, GameText.teamNames[teamSlots[0]], 16, 0, 0xffff00);
					drawShadowedText(row2Graphics, GameText.teamNames[teamSlots[opponentTeam]], 16, 0, 0xffff00);
				}
				scoreDirty = 0;
			}
			graphics.drawImage(scoreImage, 0, 1, 0);
			graphics.drawImage(scoreRow1, 0, 17, 0);
			graphics.drawImage(scoreRow2, 0, 33, 0);
		}
		drawMessage(graphics);
	}

	/**
	 * Clears the whole clip area of an offscreen image to the given colour, then leaves the colour
	 * set for the text drawn next.
	 */
	private void fillLayer(Graphics graphics, int color) {
		graphics.setFont(Font.getFont(64, 0, 8));
		graphics.setColor(color);
		graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
		graphics.setColor(16777208);
	}

	/**
	 * Draws the ring over the steered player, keeping it at least partly on screen.
	 */
	public void drawSelectionRing(Graphics graphics) {
		int i = 0;
		int[] frames = { 0, 1, 2, 3, 4, 3, 2, 1 };
		int[] dxs = { 0, -16, -16, -25, -16, -16, 0 };
		int[] dys = { 0, 0, -6, 3, 12, 6, 6 };
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		int i4 = 0;
		int i5 = 0;
		int i6 = 0;
		if (selectedPlayer < 0)
			return;
		// World to screen: (camera offset + position) times 5/8, shifted right by 8. For example,
		// a sum of 25600 gives 12800 + 3200 = 16000, and 16000 >> 8 = 62 pixels.
		int bx = (cameraXOffset + posX[selectedPlayer] >> 1) + (cameraXOffset + posX[selectedPlayer] >> 3) >> 8;
		int by = (cameraYOffset + posY[selectedPlayer] >> 1) + (cameraYOffset + posY[selectedPlayer] >> 3) >> 8;
		// A player off the left or right edge pins the ring just inside that edge and stops any
		// blinking.
		if (bx - 16 > screenWidth - 4) {
			bx = screenWidth + 10;
			blinkFrames = 0;
		} else if (bx - 16 < -14) {
			bx = -12;
			blinkFrames = 0;
		}
		if (by - 16 > screenHeight - 12) {
			by = screenHeight + 10;
			blinkFrames = 0;
		} else if (by - 16 < -8) {
			by = -4;
			blinkFrames = 0;
		}
		// While blinkFrames is above zero, the ring is drawn only on odd frames, and one frame is
		// used up per call.
		if (blinkFrames == 0) {
			graphics.drawImage(ringImage, bx - 16, by - 16, 0);
		} else {
			blinkFrames--;
			if ((frameTick & 1) == 1)
				graphics.drawImage(ringImage, bx - 16, by - 16, 0);
		}
	}

	/**
	 * Turns the current input into heading, movement and kick actions for the steered player. It
	 * first clears kickAnim, which the charge bar in drawScore reads.
	 */
	public void controlSelectedPlayer() {
		int i = 0;
		int i1 = 0;
		kickAnim = 0;
		if (selectedPlayer < 0)
			return;
		if (endFlag == 1 && passTarget == -1)
			return;
		// The demo invents input: in every 16 frames, the first 8 hold the fire key code -21 and
		// the next 8 hold up.
		if (demoMode > 0) {
			keyTrigger = 0;
			dirBits = 0;
			if ((frameTick & 0xf) < 8) {
				keyTrigger = -21;
			} else {
				dirBits = 4;
			}
		}
		if (hitTimer > 0)
			hitTimer--;
		if (tackleTimer > 0)
			tackleTimer--;
		if (playerState[selectedPlayer] == 0 || playerState[selectedPlayer] == 1 || playerState[selectedPlayer] == 7) {
			// Number keys give fixed headings: '4' gives 270, '6' 90, '2' 0, '8' 180, '1' 315, '3'
			// 45, '7' 225 and '9' 135. So 0 points up and angles grow clockwise. Key '5' is
			// excluded because it is a fire key.
			int[] angles = { 270, 90, 0, 180, 315, 45, 225, 135 };
			for (int i2 = 0; i2 < 8; i2++)
				if (keyTrigger != keyCodes[keyOrder[8]] && keyTrigger == keyCodes[keyOrder[i2]]) {
					heading[selectedPlayer] = angles[i2];
					i = 1;
				}

			// Control mode 0 rotates by 10 degrees per frame on left or right and moves only while
			// up is held. The other mode turns toward the pressed direction at the player's turn
			// rate.
			if (controlMode == 0) {
				if ((dirBits & 1) == 1) {
					heading[selectedPlayer] -= 10;
					if (heading[selectedPlayer] < 0)
						heading[selectedPlayer] += 360;
				} else if ((dirBits & 2) == 2) {
					heading[selectedPlayer] += 10;
					if (heading[selectedPlayer] >= 360)
						heading[selectedPlayer] -= 360;
				}
				if ((dirBits & 4) == 4)
					i = 1;
			} else if ((dirBits & 2) == 2) {
				turnTo(selectedPlayer, 90);
				i = 1;
				adjustHeading(6);
			} else if ((dirBits & 1) == 1) {
				turnTo(selectedPlayer, 270);
				i = 1;
				adjustHeading(-6);
			} else if ((dirBits & 4) == 4) {
				turnTo(selectedPlayer, 0);
				i = 1;
			} else if ((dirBits & 8) == 8) {
				turnTo(selectedPlayer, 180);
				i = 1;
			}
			// State 7 is left alone; otherwise the player is marked as moving (1) or standing (0)
			// according to whether any direction was given.
			if (playerState[selectedPlayer] != 7)
				if (i == 1)
					playerState[selectedPlayer] = 1;
				else
					playerState[selectedPlayer] = 0;
		}
		// Fire without the ball starts action 5 for player 5 (adding 2 to a stateTimer raised to
		// at least 2) or action 2 for anyone else. actionLock stops a held key from repeating this
		// until a release sets keyTrigger to 0.
		if ((keyTrigger == -20 || keyTrigger == keyCodes[keyOrder[8]] || keyTrigger == '0') && (playerState[selectedPlayer] == 1 || playerState[selectedPlayer] == 0 && stateTimer[selectedPlayer] > 0) && actionLock == 0
				&& selectedPlayer != passTarget) {
			if (selectedPlayer == 5) {
				setAction(selectedPlayer, 5);
				if (stateTimer[selectedPlayer] < 2)
					stateTimer[selectedPlayer] = 2;
				stateTimer[selectedPlayer] += 2;
			} else {
				setAction(selectedPlayer, 2);
			}
			actionLock = 1;
		}
		// Fire while holding the ball kicks straight away with a small charge (8 for player 5, 3
		// otherwise). If findOpponentWithin finds a player within 45 degrees, the ball is aimed at
		// that player's target spot and the player is frozen as tackleTarget.
		if ((keyTrigger == -20 || keyTrigger == keyCodes[keyOrder[8]] || keyTrigger == '0') && selectedPlayer == passTarget && playerState[selectedPlayer] != 5) {
			int target = findOpponentWithin(45);
			if (target > 0) {
				heading[10] = angleTo(posX[selectedPlayer], posY[selectedPlayer], targetX[target], targetY[target]);
				tackleTarget = target;
			}
			if (selectedPlayer == 5)
				chargeMeter[selectedPlayer] = 8;
			else
				chargeMeter[selectedPlayer] = 3;
			setAction(selectedPlayer, 3);
		}
		if (keyTrigger == 0) {
			actionLock = 0;
			if (playerState[selectedPlayer] == 2)
				playerState[selectedPlayer] = 1;
		}
		// Any other key, or none, releases a charged kick: the holder kicks if any charge has
		// built up. Player 5 leaves state 6 for 7 when holding the ball, and for 0 otherwise.
		if (keyTrigger != -21 && keyTrigger != 42 && keyTrigger != 35) {
			if (keyTrigger != -21 && keyTrigger != 42)
				if (selectedPlayer == passTarget) {
					if (selectedPlayer == 5 && playerState[selectedPlayer] == 6) {
						setAction(selectedPlayer, 7);
					} else if (chargeMeter[selectedPlayer] > 0)
						setAction(selectedPlayer, 3);
				} else if (playerState[selectedPlayer] == 6)
					setAction(selectedPlayer, 0);
		} else {
			// Holding -21, '*' or '#' charges the kick. Within the 4-frame tackleTimer window
			// after gaining the ball, it kicks at once with charge 6. Otherwise the charge grows
			// by 2 per frame and kicks by itself at 14, which takes 7 frames from 0.
			if (selectedPlayer == 5 && playerState[selectedPlayer] != 7 && playerState[selectedPlayer] != 3)
				setAction(selectedPlayer, 6);
			if (selectedPlayer == passTarget)
				if (tackleTimer > 0 && selectedPlayer != 5) {
					chargeMeter[selectedPlayer] = 6;
					setAction(selectedPlayer, 3);
					tackleTimer = 0;
					tackleFrame = 8;
				} else if (chargeMeter[selectedPlayer] < 14) {
					chargeMeter[selectedPlayer] += 2;
					kickAnim = 1;
				} else {
					setAction(selectedPlayer, 3);
				}
		}
	}

	private void adjustHeading(int delta) {
	}

	/**
	 * Gives the ball to a player. Players above 5 are refused while the ball is in the top box,
	 * unless a set piece is running. The new holder's radius shrinks by a quarter (5 becomes 4,
	 * but 3 stays 3). dribbleBonus is refilled to 100, so updateTackle will not take the ball away
	 * until turning has drained it.
	 */
	public void switchPlayer(int index) {
		if (index > 5 && ballInTopBox() && setPieceFlag == 0)
			return;
		lastTouched = -1;
		tackleTarget = -1;
		kickTarget = -1;
		passFlag = 0;
		passTarget = index;
		tackleTimer = 4;
		lastPlayerPicked = index;
		ballPhase = 2;
		if (selectedPlayer != passTarget)
			playerState[selectedPlayer] = 0;
		// Only the second team takes keyboard control of the new holder.
		if (index >= 5)
			selectedPlayer = passTarget;
		chargeMeter[index] = 0;
		playerRadius[index] -= playerRadius[index] / 4;
		heading[10] = heading[index];
		dribbleBonus = 100;
	}

	/**
	 * Places the ball for a set piece, with its y set by difficulty, and clears possession.
	 * setPieceFlag then counts up in updateCamera and changes the formation used in drawPlayer.
	 */
	public void startPassPhase() {
		setPieceFlag = 1;
		posX[10] = 43008;
		if (difficulty == 1)
			posY[10] = 897;
		else
			posY[10] = 168;
		passTarget = -1;
		ballHeight = 0;
		ballPhase = 0;
		phaseTick = 0;
		selectedPlayer = -1;
		ballOwner = -1;
		stateTimer[10] = 0;
	}

	/**
	 * Restarts from the centre after a score. The first team's radius bonus is 3, or 4 plus the
	 * home lead when home is ahead, capped at 10. For example, a score of 3–1 gives 6.
	 */
	private void startKickPhase() {
		introCountdown = 100;
		posX[10] = 43008;
		posY[10] = 67840;
		passTarget = -1;
		ballHeight = 100;
		ballPhase = 4;
		phaseTick = 0;
		selectedPlayer = -1;
		ballOwner = -1;
		stateTimer[10] = 0;
		tackleStrength = 3;
		if (homeScore > awayScore) {
			tackleStrength = 4 + (homeScore - awayScore);
			if (tackleStrength > 10)
				tackleStrength = 10;
		}
		for (int i = 0; i < 5; i++)
			playerRadius[i] = baseRadius[i] + tackleStrength;

	}

	/**
	 * Starts an on-screen event message. drawMessage animates it and triggers the restart that
	 * goes with it.
	 */
	public void triggerGoal(int type) {
		messageType = type;
		messageTimer = 0;
		messageRadius = 6400;
		messageTick = 0;
	}

	/**
	 * Shows the current event text and steps its timer once per unpaused frame. Type 1 scrolls
	 * messageY except between ticks 10 and 30, where it blinks. Other types blink 4 of every 8
	 * frames, with a shadow 1 pixel below. Types 1 and 3 restart from the centre at tick 30, type
	 * 2 starts a set piece at tick 8, and every type is cleared at tick 50.
	 */
	public void drawMessage(Graphics graphics) {
		if (messageType > 0) {
			if (messageType == 1) {
				if (messageTimer >= 10 && messageTimer <= 30) {
					if ((frameTick & 3) < 2)
						drawCenteredShadowText(graphics, GameText.matchEventTexts[messageType], 51, 16777208);
				} else {
					drawCenteredShadowText(graphics, GameText.matchEventTexts[messageType], 51, 16777208);
					messageY -= 12;
				}
			} else if ((frameTick & 7) < 4) {
				drawCenteredShadowText(graphics, GameText.matchEventTexts[messageType], 51, 0);
				drawCenteredShadowText(graphics, GameText.matchEventTexts[messageType], 50, 16777208);
			}
			if (paused > 0)
				return;
			messageTimer++;
			if (messageType == 1 || messageType == 3) {
				if (messageTimer == 30)
					startKickPhase();
			} else if (messageType == 2 && messageTimer == 8)
				startPassPhase();
			if (messageTimer == 50) {
				messageTimer = 0;
				messageType = 0;
				messageY = 210;
			}
		}
	}

	/**
	 * Changes a player's action and restarts its animation counters. Nothing here moves a player
	 * out of state 4, because this method ignores requests once state 4 is reached; asking for the
	 * current state again also does nothing.
	 */
	public void setAction(int index, int state) {
		if (playerState[index] == state)
			return;
		if (playerState[index] == 4)
			return;
		playerState[index] = state;
		stateCounter[index] = 0;
		animFrame[index] = 0;
	}

	/**
	 * Requires passTarget to be a valid player index, because it is used directly as an array
	 * index.
	 */
	public void kickBall(int power) {
		chargeMeter[passTarget] = power;
		setAction(passTarget, 3);
	}

	/**
	 * True when the ball is within 83 whole units of the point (43264, 128512). ballInTopBox uses
	 * (43264, 6400) instead.
	 */
	public boolean ballInBottomBox() {
		if (distance(posX[10], posY[10], 43264, 128512) <= 83)
			return true;
		return false;
	}

	public boolean ballInTopBox() {
		if (distance(posX[10], posY[10], 43264, 6400) <= 83)
			return true;
		return false;
	}

	/**
	 * Despite the name, this draws nothing: it picks player i's formation spot from
	 * tables.frameData and steers toward it. The table block is chosen from ballZone (10 entries
	 * per zone, shifted by 60 when that team last had the ball) and then overridden in order by
	 * clubIndex, the kick-off countdown and set pieces. For example, ballZone 2 gives the first
	 * team 20 (80 if it last picked) and the second team 50 (110 if it last picked).
	 */
	public void drawPlayer(int i, Graphics graphics) {
		int frameBase = ballZone * 10;
		int moveFlag = 0;
		int[] ySteps = { 170, 170, 0 };
		int[] xSteps = { 170, 0, 170 };
		int[] restX = { 150, 160 };
		if (fullTime == 0) {

			// Players frozen as tackle or kick targets lose their state and timers and skip
			// steering this frame.
			if (i == tackleTarget || i == kickTarget) {

				playerState[i] = 0;

				stateTimer[i] = 0;

				stateCounter[i] = 0;
				return;
			}
			if (i < 5) {
				if (lastPlayerPicked < 5)
					frameBase += 60;
				if (clubIndex == 2)
					frameBase = 130;
				if (clubIndex == 1)
					frameBase = 140;
				if (introCountdown > 0)
					frameBase = ySteps[introIndex];
				if (setPieceFlag > 0)
					frameBase = restX[1 - difficulty];
				int frame = frameBase + variantOffset;
				// kickCharge delays the switch. While both coordinates differ from the new spot
				// and the counter is not 0, it counts down and the player keeps turning toward the
				// old target. The first team refills only when the counter drops below 1; the
				// second team refills on every switch.
				if (targetX[i] != tables.frameData[i + frame] && targetY[i] != tables.frameData[i + frame + 5] && kickCharge[i] != 0) {
					kickCharge[i]--;
					moveFlag = 1;
				} else {
					targetX[i] = tables.frameData[i + frame];
					targetY[i] = tables.frameData[i + frame + 5];
					if (kickCharge[i] < 1)
						kickCharge[i] = maxKickCharge[i];
				}
			} else {
				if (frameBase < 70) {
					frameBase = 70 - frameBase;
					if (lastPlayerPicked >= 5)
						frameBase += 60;
				}
				if (clubIndex == 2)
					frameBase = 140;
				if (clubIndex == 1)
					frameBase = 130;
				if (introCountdown > 0)
					frameBase = xSteps[introIndex];
				if (kickOffsetFlag > 0)
					frameBase = 170;
				if (setPieceFlag > 0)
					frameBase = restX[difficulty];
				int frame = frameBase + kickOffset;
				// 65536 + 2304 is 67840, so this test compares against the same mirrored y that is
				// assigned below.
				if (targetX[i] != 0xa800 - (tables.frameData[i + frame - 5] - 43008) && targetY[i] != 65536 + (2304 - (tables.frameData[i + frame] - 67840)) && kickCharge[i] != 0) {
					kickCharge[i]--;
					moveFlag = 1;
				} else {
					targetX[i] = 0xa800 - (tables.frameData[i + frame - 5] - 43008);
					targetY[i] = 67840 - (tables.frameData[i + frame] - 67840);
					kickCharge[i] = maxKickCharge[i];
				}
			}
		} else {
			// After full time, every player heads for one fixed point. Those already inside a band
			// of y head off to the side at x = -12800.
			targetX[i] = 23552;
			targetY[i] = 67584;
			if (posY[i] > 64000 && posY[i] < 71680)
				targetX[i] = -12800;
		}
		// A standing player starts moving once its whole-unit position differs from its target. A
		// moving player snaps onto the target within 6 units and stands; otherwise it faces the
		// target directly, or turns gradually when moveFlag is set.
		if (playerState[i] == 0) {
			if (posX[i] >> 8 != targetX[i] >> 8 || posY[i] >> 8 != targetY[i] >> 8)
				playerState[i] = 1;
		} else if (playerState[i] == 1) {
			collisionFlag = true;
			if (distance(posX[i], posY[i], targetX[i], targetY[i]) < 6) {
				posX[i] = targetX[i];
				posY[i] = targetY[i];
				playerState[i] = 0;
				stateTimer[i] = 0;
				stateCounter[i] = 0;
			} else if (moveFlag == 0) {
				heading[i] = angleTo(posX[i], posY[i], targetX[i], targetY[i]);
			}
		}
		if (moveFlag == 1)
			turnTo(i, angleTo(posX[i], posY[i], targetX[i], targetY[i]));
	}

	/**
	 * Among players 6 to 9, excluding the steered one, returns the nearest one lying within limit
	 * degrees of the steered player's heading. It returns 0 when none qualifies, which callers
	 * must tell apart from a real index.
	 */
	public int findOpponentWithin(int limit) {
		int best = 0;
		int bestDist = 5000;
		int found = 0;
		int unused = 0;
		for (int j = 6; j < 10; j++)
			if (j != selectedPlayer) {
				int dist = distance(posX[selectedPlayer], posY[selectedPlayer], posX[j], posY[j]);
				if (angleDifference(heading[selectedPlayer], angleTo(posX[selectedPlayer], posY[selectedPlayer], posX[j], posY[j])) < limit && dist < bestDist) {
					best = j;
					bestDist = dist;
				}
			}
		return best;
	}

	/**
	 * Among players 5 to 9, excluding the holder, picks the one within 350 units of the ball whose
	 * direction differs least from the ball's heading. It returns -1 when none qualifies, and
	 * always -1 while the ball is in the bottom box.
	 */
	public int findTackleTarget() {
		int diff = 0;
		int bestDiff = 400;
		int best = 0;
		int result = -1;
		for (int j = 5; j < 10; j++)
			if (j != passTarget) {
				int d = heading[10] - angleTo(posX[10], posY[10], posX[j], posY[j]);
				if (d <= -180) {
					d = -360 - d;
				} else if (d >= 180) {
					d = 360 - d;
				}
				if (d < 0)
					d = -d;
				if (d < bestDiff && distance(posX[10], posY[10], posX[j], posY[j]) < 350 && !ballInBottomBox()) {
					bestDiff = d;
					result = j;
				}
			}
		return result;
	}

	/**
	 * Unsigned gap between two headings, taking the short way round. For example, 350 and 10 give
	 * 340, which becomes 360 − 340 = 20; 10 and 350 give -340, which becomes -20 and then 20.
	 */
	public int angleDifference(int a, int b) {
		int diff = a - b;
		if (diff <= -180) {
			diff = -360 - diff;
		} else if (diff >= 180) {
			diff = 360 - diff;
		}
		if (diff < 0)
			diff = -diff;
		return diff;
	}

	/**
	 * Lets the nearest non-holder within 16 units of the ball take it, but only while dribbleBonus
	 * is below 30. The first match in index order wins. The old holder's radius grows by a third
	 * before switchPlayer shrinks the new holder's. dribbleBonus recovers by 1 per call up to 100.
	 */
	public void updateTackle() {
		if (dribbleBonus < 100)
			dribbleBonus++;
		for (int i = 0; i < 10; i++)
			if (distance(posX[10], posY[10], posX[i], posY[i]) < 16 && playerState[i] != 4 && i != passTarget && dribbleBonus < 30) {
				playerRadius[passTarget] += playerRadius[passTarget] / 3;
				switchPlayer(i);
				break;
			}

	}

	/**
	 * Draws the ten players as sprites and the ball as a projected mesh, and records the ball's
	 * screen position for other drawing.
	 */
	public void drawPitch(Graphics graphics) {

		int i = 0;

		int i1 = 0;

		int i2 = 0;

		int i3 = 0;

		for (int i4 = 0; i4 < 11; i4++) {
			int i5 = i4;
			int i6 = (cameraXOffset + posX[i5] >> 1) + (cameraXOffset + posX[i5] >> 3) >> 8;
			int i7 = (cameraYOffset + posY[i5] >> 1) + (cameraYOffset + posY[i5] >> 3) >> 8;
			if (i4 == 10) {

				ballScreenX = i6;

				ballScreenY = i7;
			}
			int i8 = 30;
			int i9 = i8 / 2;
			switch (objectKinds[i5]) {
			case 0: {
				int i10 = 0;
				int[] weightA = { 6, 3, 0, -3, -6, -4, 0, 3 };
				int[] weightB = { 5, 2, 0, -2, -5, -2, 0, 2 };
				// Players whose centre is off screen are skipped entirely, including their shadow.
				if (i6 >= 0 && i6 <= screenWidth && i7 >= 0 && i7 <= screenHeight) {
					// Rounds the heading to one of 8 sectors of 45 degrees. For example, a heading
					// of 100 gives (100 + 22) / 45 = 2, which is 90 degrees. i13 is the sector
					// angle turned back by 90 degrees.
					int i11 = heading[i5] + 22;
					i11 = i11 / 45 & 7;
					int i12 = i11 * 45;
					int i13 = i12 - 90;
					if (i13 < 0)
						i13 += 360;
					graphics.drawImage(shadowImage, i6, i7 - i9, 0);
					graphics.setClip(i6 - i9, i7 - i9, i8, i8);
					// A running player gets short strokes on both sides of its centre, along the
					// sector direction. Each stroke reaches sideways by weightA or weightB,
					// indexed by animFrame & 7, so the strokes swing over eight animation frames.
					if (playerState[i5] == 1) {
						if (i11 * 8 + animFrame[i5] > 87) {
							int shade = 87;
						}
						int shade = animFrame[i5] & 7;

						graphics.setColor(16760960);
						for (int i15 = 1; i15 < 3; i15++) {
							graphics.drawLine(i6 - (cosTable[i12] * i15 >> 8), i7 - (sinTable[i12] * i15 >> 8), i6 - (cosTable[i12] * i15 >> 8) - (cosTable[i13] * weightA[shade] >> 8), i7 - (sinTable[i12] * i15 >> 8)
									- (sinTable[i13] * weightA[shade] >> 8));
							graphics.drawLine(i6 + (cosTable[i12] * i15 >> 8), i7 + (sinTable[i12] * i15 >> 8), i6 + (cosTable[i12] * i15 >> 8) + (cosTable[i13] * weightA[shade] >> 8), i7 + (sinTable[i12] * i15 >> 8)
									+ (sinTable[i13] * weightA[shade] >> 8));
						}

						graphics.setColor(16769216);
						for (int i15 = 3; i15 < 5; i15++) {
							graphics.drawLine(i6 + (cosTable[i12] * i15 >> 8), i7 + (sinTable[i12] * i15 >> 8), i6 + (cosTable[i12] * i15 >> 8) - (cosTable[i13] * weightB[shade] >> 8), i7 + (sinTable[i12] * i15 >> 8)
									- (sinTable[i13] * weightB[shade] >> 8));
							graphics.drawLine(i6 - (cosTable[i12] * i15 >> 8), i7 - (sinTable[i12] * i15 >> 8), i6 - (cosTable[i12] * i15 >> 8) + (cosTable[i13] * weightB[shade] >> 8), i7 - (sinTable[i12] * i15 >> 8)
									+ (sinTable[i13] * weightB[shade] >> 8));
						}

					} else if (playerState[i5] == 0) {
						if (i11 * 8 + 2 > 87) {
							int shade = 87;
						}
					} else if (i11 + animFrame[i5] > 87) {
						int shade = 87;
					}
					// The sheets hold one cell per sector in a row. The clip shows one cell, and
					// the sheet is shifted left by sector times the cell width (20 in state 4,
					// otherwise 10).
					if (playerState[i5] == 4) {
						graphics.setClip(i6 - i9 + 10, i7 - i9 + 10, 20, 20);
						graphics.drawImage(playerSheet, i6 - i9 + 10 - i11 * 20, i7 - i9 + 10, 0);
					} else if (playerState[i5] != 4) {
						graphics.setClip(i6 - i9 + 10, i7 - i9 + 10, 10, 10);
						// The first team wears the opponent's kit, or kit 0 when both teams share
						// a cornerCodes value. The second team wears team 0's kit, or kit 8 when
						// teamSlots[0] is 0.
						if (i5 < 5) {
							if (cornerCodes[teamSlots[opponentTeam]] == cornerCodes[teamSlots[0]]) {
								graphics.drawImage(kitImages[0], i6 - i9 + 10 - i11 * 10, i7 - i9 + 10, 0);
							} else {
								graphics.drawImage(kitImages[teamSlots[opponentTeam]], i6 - i9 + 10 - i11 * 10, i7 - i9 + 10, 0);
							}
						} else if (teamSlots[0] == 0) {
							graphics.drawImage(kitImages[8], i6 - i9 + 10 - i11 * 10, i7 - i9 + 10, 0);
						} else {
							graphics.drawImage(kitImages[teamSlots[0]], i6 - i9 + 10 - i11 * 10, i7 - i9 + 10, 0);
						}
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
					if (fullTime == 0) {
					}
				}
				break;
			}

			// The ball's disc grows with height: 90000 / (12500 − 100h), at least 8. For example,
			// h = 0 gives 7, raised to 8, and h = 100 gives 36. It is hidden during the kick-off
			// countdown and after full time.
			case 1:
				if (introCountdown <= 0 && fullTime <= 0) {
					int i10 = 90000 / (12500 - ballHeight * 100);
					if (i10 < 8)
						i10 = 8;
					graphics.setColor(16777208);
					graphics.fillArc(i6 - (i10 >> 1), i7 - (i10 >> 1), i10, i10, 0, 360);
					drawModel(graphics, ballShape, null, i6, i7, ballHeight, ballSpin, 0, heading[i5]);
				}
				break;
			}
		}

	}

	/**
	 * Turns player i at most playerSpeed degrees toward targetAngle the short way round and snaps
	 * onto the target if the step passes it. It returns true only when the heading is already
	 * there, or when the player is in state 4, which cannot turn. A turn of more than 20 degrees
	 * costs 2 from stateTimer, and for the ball holder every degree turned drains dribbleBonus.
	 */
	public boolean turnTo(int i, int targetAngle) {
		int speed = playerSpeed[i];
		if (heading[i] != targetAngle && playerState[i] != 4) {
			int diff = heading[i] - targetAngle;
			int step;
			if (diff <= -180) {
				step = -360 - diff;
			} else if (diff >= 180) {
				step = 360 - diff;
			} else {
				step = -diff;
			}
			if ((step > 20 || step < -20) && stateTimer[i] >= 2)
				stateTimer[i] -= 2;
			if (passTarget == i && dribbleBonus > 0) {
				int mag = step;
				if (mag < 0)
					mag = -mag;
				dribbleBonus -= mag;
				if (dribbleBonus < 0)
					dribbleBonus = 0;
			}
			if (step < 0) {
				heading[i] -= speed;
				if (lastHeading[i] > targetAngle && heading[i] < targetAngle || heading[i] < targetAngle && lastHeading[i] < heading[i]) {
					heading[i] = targetAngle;
				} else if (heading[i] < 0)
					heading[i] += 360;
			} else {
				heading[i] += speed;
				if (lastHeading[i] < targetAngle && heading[i] > targetAngle || heading[i] > targetAngle && lastHeading[i] > heading[i])
					heading[i] = targetAngle;
				if (heading[i] > 359)
					heading[i] -= 360;
			}
			lastHeading[i] = heading[i];
			return false;
		}
		return true;
	}

	/**
	 * Heading from point 1 to point 2 in whole degrees. The x gap divided by the distance, times
	 * 1000, indexes Tables.arcTable. The value found is then reflected for a negative x gap and
	 * for y1 below y2, and turned by −90 degrees so it wraps into 0–359. Because distance returns
	 * the floor of the square root, the x gap never exceeds it, so the index stays within 0–1000.
	 */
	int angleTo(int x1, int y1, int x2, int y2) {
		int ratio = 0;
		int unusedB = 0;
		int sign = 0;
		int dist = distance(x1, y1, x2, y2);
		if (dist != 0)
			ratio = ((x1 >> 8) - (x2 >> 8)) * 1000 / dist;
		if (ratio < 0) {
			ratio = -ratio;
			sign = 1;
		}
		int angle = Tables.arcTable[ratio];
		if (sign == 1)
			angle = 180 - angle;
		if ((y1 >> 8) - (y2 >> 8) < 0)
			angle = 360 - angle;
		angle -= 90;
		if (angle < 0)
			angle += 360;
		return angle;
	}

	/**
	 * Integer length between two fixed-point points, in whole units: the floor of the square root
	 * of dx² + dy². It starts from the larger axis gap, steps up by 2 until the square passes the
	 * sum, then steps down until it fits. For example, dx = 3 and dy = 4 give sum 25: 4 then 6 (36
	 * > 25), then down to 5.
	 */
	public int distance(int x1, int y1, int x2, int y2) {
		int ax = x1 >> 8;
		int bx = x2 >> 8;
		int ay = y1 >> 8;
		int by = y2 >> 8;
		int dy2 = (ay - by) * (ay - by);
		int dx2 = (ax - bx) * (ax - bx);
		int sum = dy2 + dx2;
		int result;
		if (dy2 > dx2)
			result = ay - by;
		else
			result = ax - bx;
		for (; result * result <= sum; result += 2)
			;
		for (; result * result > sum; result--)
			;
		return result;
	}

	/**
	 * Rebuilds dirBits from GameCanvas key states during an unpaused match. The fire bit sets
	 * keyTrigger to -21, the same code the charge logic in controlSelectedPlayer expects. Nothing
	 * here clears keyTrigger; keyReleased does.
	 */
	void pollKeys() {
		if (gameState != 3 || paused == 1)
			return;
		int keyStates = getKeyStates();
		dirBits = 0;
		if ((keyStates & 4) > 0) {
			System.out.println("LEFT_PRESSED ");
			dirBits |= 1;
		}
		if ((keyStates & 32) > 0) {
			System.out.println("RIGHT_PRESSED ");
			dirBits |= 2;
		}
		if ((keyStates & 2) > 0) {
			System.out.println("UP_PRESSED ");
			dirBits |= 4;
		}
		if ((keyStates & 64) > 0) {
			System.out.println("DOWN_PRESSED ");
			dirBits |= 8;
		}
		if ((keyStates & 256) > 0) {
			System.out.println("FIRE_PRESSED ");
			keyTrigger = -21;
		}
		if ((keyStates & 512) > 0)
			System.out.println("GAME_A_PRESSED ");
		if ((keyStates & 1024) > 0)
			System.out.println("GAME_B_PRESSED ");
		if ((keyStates & 2048) > 0)
			System.out.println("GAME_C_PRESSED ");
		if ((keyStates & 4096) > 0)
			System.out.println("GAME_D_PRESSED ");
	}

	public void keyPressed(int keyCode) {
		keyTrigger = keyCode;
		System.out.println(keyTrigger);
		// During the demo, any key returns to the attract cycle and is otherwise ignored.
		if (demoMode > 0) {
			if (keyTrigger != 0)
				startIntro();
			return;
		}
		// Key -22 toggles pause during a match. keyLock blocks auto-repeat until release. The
		// paused span is added to pausedTotal on resume, so elapsedTime leaves it out.
		if (keyTrigger == -22 && keyLock == 0 && gameState == 3) {
			paused = 1 - paused;
			keyLock = 1;
			if (paused == 1)
				pauseMenuIndex = 0;
			if (paused == 1) {
				pauseStartTime = elapsedTime;
			} else {
				pausedTotal += elapsedTime - pauseStartTime;
			}
		}
		// Pause menu selection: item 0 resumes with the same time bookkeeping, item 1 opens the
		// control-format screen, and item 2 returns to the attract cycle.
		if (paused == 1 && (keyTrigger == -21 || keyTrigger == -20 || keyTrigger == 53)) {
			if (pauseMenuIndex == 0) {
				paused = 0;
				pausedTotal += elapsedTime - pauseStartTime;
				return;
			}
			if (pauseMenuIndex == 1) {
				gameState = 12;
				bigMoveFlag = 1;
			} else if (pauseMenuIndex == 2) {
				paused = 0;
				startIntro();
			}
		}
		// In menus or while paused, the number keys 2, 8, 4 and 6 and the matching negative codes
		// set up, down, left and right.
		if (gameState != 3 || paused == 1)
			if (keyTrigger == -1 || keyTrigger == keyCodes[keyOrder[2]]) {
				dirBits |= 4;
			} else if (keyTrigger == -6 || keyTrigger == keyCodes[keyOrder[3]]) {
				dirBits |= 8;
			} else if (keyTrigger == -2 || keyTrigger == keyCodes[keyOrder[0]]) {
				dirBits |= 1;
			} else if (keyTrigger == -5 || keyTrigger == keyCodes[keyOrder[1]]) {
				dirBits |= 2;
			}
		if (keyTrigger == -20 || keyTrigger == keyCodes[keyOrder[8]]) {
			keyPressedFlag = 1;
			fireFlag = 1;
		}
	}

	/**
	 * Any release clears every input flag, including the pause key lock.
	 */
	public void keyReleased(int i) {
		dirBits = 0;
		keyTrigger = 0;
		fireFlag = 0;
		keyLock = 0;
	}

	/**
	 * Index in [from, to) of the player nearest the ball. Returns 0 when the range is empty or
	 * nothing lies closer than 10000 units.
	 */
	public int nearestToBall(int from, int to) {
		int best = 0;
		int bestDist = 10000;
		for (int j = from; j < to; j++) {
			int dist = distance(posX[10], posY[10], posX[j], posY[j]);
			if (dist < bestDist) {

				bestDist = dist;

				best = j;
			}
		}

		return best;
	}

	/**
	 * Same as nearestToBall but skips exclude, with the same fallback to 0.
	 */
	public int nearestPlayer(int exclude, int from, int to) {
		int best = 0;
		int bestDist = 10000;
		for (int j = from; j < to; j++)
			if (j != exclude) {
				int dist = distance(posX[10], posY[10], posX[j], posY[j]);
				if (dist < bestDist) {

					bestDist = dist;

					best = j;
				}
			}

		return best;
	}

	public int distanceToBall(int i) {
		return distance(posX[i], posY[i], posX[10], posY[10]);
	}

	public int angleToBall(int i, int unused) {
		return angleTo(posX[i], posY[i], posX[10], posY[10]);
	}

	public void paintSoftKeys(Graphics graphics) {
		Font font = graphics.getFont();
		graphics.setColor(0xffff00);
		graphics.drawString(GameText.backText, (screenWidth - font.stringWidth(GameText.backText)) - 2, 188, 0);
	}

	/**
	 * Draws horizontally centred text over a black copy 1 pixel lower. Like the other text
	 * helpers, it raises y by 2 first.
	 */
	public void drawCenteredShadowText(Graphics graphics, String text, int y, int color) {
		y -= 2;
		Font font = graphics.getFont();
		graphics.setColor(0);
		graphics.drawString(text, (screenWidth - font.stringWidth(text)) / 2, y + 1, 0);
		graphics.setColor(color);
		graphics.drawString(text, (screenWidth - font.stringWidth(text)) / 2, y, 0);
	}

	public void drawCenteredText(Graphics graphics, String text, int y, int color) {
		y -= 2;
		Font font = graphics.getFont();
		graphics.setColor(color);
		graphics.drawString(text, (screenWidth - font.stringWidth(text)) / 2, y, 0);
	}

	public static void drawText(Graphics graphics, String text, int x, int y, int color) {
		y -= 2;
		graphics.setColor(color);
		graphics.drawString(text, x, y, 0);
	}

	public static void drawShadowedText(Graphics graphics, String text, int x, int y, int color) {
		y -= 2;
		graphics.setColor(0);
		graphics.drawString(text, x, y + 1, 0);
		graphics.setColor(color);
		graphics.drawString(text, x, y, 0);
	}

	/**
	 * Moves the camera toward the ball, or toward player 5 when that player is steered, and runs
	 * the kick-off countdown.
	 */
	public void updateCamera() {
		int i = 0;
		int i1 = 0;
		int i2 = 10;
		if (selectedPlayer == 5)
			i2 = 5;
		int i3;
		int i4;
		if (fullTime == 0) {
			// The target offsets put the followed object about 87 pixels across and 65 down after
			// the 5/8 projection. The camera also leads by 40 whole units along heading − 90.
			// After full time it aims at a fixed spot.
			i3 = -(posX[i2] - 35840);
			i4 = -(posY[i2] - 26624);
			int i5 = heading[i2] - 90;
			if (i5 < 0)
				i5 += 360;
			i = cosTable[i5] * 40;
			i1 = sinTable[i5] * 40;
		} else {
			i3 = 0;
			i4 = -38400;
		}
		if (setPieceFlag > 0)
			setPieceFlag++;
		// The countdown waits at 2 while drawPlayer reports a player still moving. kickOffsetFlag
		// cuts it to a few frames. At 1 it kicks off: the 5-minute clock starts only at 0–0, so
		// later restarts do not reset it, the whistle sounds, and the ball is put up.
		if (introCountdown > 0) {
			if (kickOffsetFlag > 0)
				introCountdown = 5;
			introCountdown--;
			tackleFlag = 8;
			if (introCountdown == 1 && collisionFlag)
				introCountdown = 2;
			i = 0;
			i1 = 0;
			if (introCountdown == 1) {
				if (homeScore == 0 && awayScore == 0)
					matchEndTime = elapsedTime + 300000L;
				setSoundState(1);
				selectedPlayer = 8;
				ballOwner = 3;
				if (homeScore == 0 && awayScore == 0) {
					ballHeight = 100;
				} else {
					ballHeight = 60;
					if (introIndex == 2)
						endFlag = 1;
				}
				ballPhase = 4;
				phaseTick = 0;
			}
		}
		// Each call covers one eighth of the remaining gap. For example, a gap of 8000 moves 1000,
		// then 875. The result is then clamped to bounds taken from the field image size.
		int i5 = cameraXOffset - i3 + i >> 3;
		int i6 = cameraYOffset - i4 + i1 >> 3;
		cameraXOffset -= i5;
		if (cameraXOffset < -(176 - fieldImages[0].getWidth()) << 8)
			cameraXOffset = -(176 - fieldImages[0].getWidth()) << 8;
		if (cameraXOffset > fieldImages[0].getWidth() << 8)
			cameraXOffset = fieldImages[0].getWidth() << 8;
		cameraYOffset -= i6;
		if (cameraYOffset > fieldImages[0].getHeight() << 8)
			cameraYOffset = fieldImages[0].getHeight() << 8;
		if (cameraYOffset < -(220 + fieldImages[0].getHeight()) << 8)
			cameraYOffset = -(220 + fieldImages[0].getHeight()) << 8;
	}

	/**
	 * Expands an indexed mesh into a flat triangle list. Each group of three vertex indices
	 * becomes nine coordinates, with x, y and z multiplied by sx, sy and sz. The result has
	 * faces.length * 3 entries.
	 */
	private int[] scalePoly(int[] vertices, int[] faces, int sx, int sy, int sz) {
		int idx = 0;
		int[] out = new int[faces.length * 3];
		for (int i = 0; i < faces.length; i += 3) {
			out[idx] = vertices[faces[i] * 3] * sx;
			out[idx + 1] = vertices[faces[i] * 3 + 1] * sy;
			out[idx + 2] = vertices[faces[i] * 3 + 2] * sz;
			out[idx + 3] = vertices[faces[i + 1] * 3] * sx;
			out[idx + 4] = vertices[faces[i + 1] * 3 + 1] * sy;
			out[idx + 5] = vertices[faces[i + 1] * 3 + 2] * sz;
			out[idx + 6] = vertices[faces[i + 2] * 3] * sx;
			out[idx + 7] = vertices[faces[i + 2] * 3 + 1] * sy;
			out[idx + 8] = vertices[faces[i + 2] * 3 + 2] * sz;
			idx += 9;
		}
		return out;
	}

	/**
	 * Draws a flat triangle list as filled black triangles. Each vertex is rotated about x by
	 * spinAngle, a field that adds spin on every call, then about the view axis by rot, then
	 * projected as 228 * coordinate / (12500 − 100*level + depth). For example, x = 100 at level
	 * 100 and depth 0 gives 102400 / 2500 = 40, and 40 * 228 >> 10 = 8 pixels.
	 */
	public void drawModel(Graphics graphics, int[] vertices, int[] faces, int cx, int cy, int level, int spin, int unusedArg, int rot) {

		int count = vertices.length / 9;

		int unusedI = 0;

		int[] xs = new int[4];
		int[] ys = new int[4];

		int unusedJ = 0;
		int limit = count * 9;

		int scale = 12500 - level * 100;
		spinAngle += spin;

		if (spinAngle < 0) {
			spinAngle += 360;
		} else if (spinAngle >= 360) {
			spinAngle -= 360;
		}

		graphics.setColor(0);
		for (int k = 0; k < limit; k += 9) {

			int vx = vertices[k];
			int vy = cosTable[spinAngle] * vertices[k + 1] + -sinTable[spinAngle] * vertices[k + 2] >> 8;
			tmpDepth = sinTable[spinAngle] * vertices[k + 1] + cosTable[spinAngle] * vertices[k + 2] >> 8;
			tmpX = cosTable[rot] * vx + -sinTable[rot] * vy >> 8;
			tmpY = sinTable[rot] * vx + cosTable[rot] * vy >> 8;
			int depth0 = scale + tmpDepth;
			tmpX <<= 10;
			tmpY <<= 10;
			xs[0] = cx + ((tmpX / depth0) * 228 >> 10);

			ys[0] = cy + ((tmpY / depth0) * 228 >> 10);

			int wx = vertices[k + 3];
			int wy = cosTable[spinAngle] * vertices[k + 4] + -sinTable[spinAngle] * vertices[k + 5] >> 8;
			tmpDepth = sinTable[spinAngle] * vertices[k + 4] + cosTable[spinAngle] * vertices[k + 5] >> 8;
			tmpX = cosTable[rot] * wx + -sinTable[rot] * wy >> 8;
			tmpY = sinTable[rot] * wx + cosTable[rot] * wy >> 8;
			int depth1 = scale + tmpDepth;
			tmpX <<= 10;
			tmpY <<= 10;
			xs[1] = cx + ((tmpX / depth1) * 228 >> 10);

			ys[1] = cy + ((tmpY / depth1) * 228 >> 10);

			int zx = vertices[k + 6];
			int zy = cosTable[spinAngle] * vertices[k + 7] + -sinTable[spinAngle] * vertices[k + 8] >> 8;

			tmpDepth = sinTable[spinAngle] * vertices[k + 7] + cosTable[spinAngle] * vertices[k + 8] >> 8;

			tmpX = cosTable[rot] * zx + -sinTable[rot] * zy >> 8;
			tmpY = sinTable[rot] * zx + cosTable[rot] * zy >> 8;
			int depth2 = scale + tmpDepth;
			tmpX <<= 10;
			tmpY <<= 10;
			xs[2] = cx + ((tmpX / depth2) * 228 >> 10);
			ys[2] = cy + ((tmpY / depth2) * 228 >> 10);

			// The sign of the screen-space cross product culls triangles by winding. Only faces
			// whose result is positive are filled.
			if ((xs[2] - xs[1]) * (ys[0] - ys[1]) - (xs[0] - xs[1]) * (ys[2] - ys[1]) > 0) {

				graphics.setColor(0);
				graphics.fillTriangle(xs[0], ys[0], xs[1], ys[1], xs[2], ys[2]);
			}
			unusedI++;
		}
	}

	/**
	 * Takes the light regions, pauses 250 ms, sets both regions, resets the frame timer so the
	 * first updateClock step is short, and reloads the sound players.
	 */
	void startMusic() {
		FunLight.getRegion(soundRegionLight).setColor(16777215);
		FunLight.getControl();
		synchronized (this) {
			try {
				wait(250L);
			} catch (InterruptedException ex) {
			}
		}
		FunLight.getRegion(soundRegionLight).setColor(16777215);
		FunLight.getRegion(soundRegionLightTwo).setColor(65280);
		lastFrame = System.currentTimeMillis();
		loadSounds();
	}

	void releaseLights() {
		FunLight.releaseControl();
	}

	/**
	 * Changes a light colour at most once every 200 ms and skips repeats of the last colour. A
	 * change asked for inside that window is dropped, not queued, and the last colour is shared by
	 * all regions.
	 */
	void setRegion(int region, int color) {
		if (channelOn[1] == 0)
			color = 0;
		if (System.currentTimeMillis() < lastLightTime + 200L)
			return;
		if (color == lastLightColor)
			return;
		lastLightTime = System.currentTimeMillis();
		lastLightColor = color;
		FunLight.getRegion(region).setColor(color);
	}

	void vibrate(int duration) {
		if (channelOn[2] == 0)
			return;
		midlet.vibrate2(duration);
	}

	/**
	 * Starts a light, vibration and sound effect, and arms messageTimeout in milliseconds.
	 * updateClock counts it down and returns to state 0 when it runs out. State 0 during a match
	 * moves straight on to state 13.
	 */
	void setSoundState(int state) {
		soundState = state;
		messageTimeout = 0;
		messageClock = 0;
		switch (state) {
		case 0:
			setRegion(soundRegionLightTwo, 0);
			if (gameState == 3)
				setSoundState(13);
			break;

		case 5:
			setRegion(soundRegionLightTwo, 0xff00ff);
			messageTimeout = 500;
			break;

		case 8:
			setRegion(soundRegionLightTwo, 6359139);
			messageTimeout = 400;
			break;

		case 1:
			playSound(1);
			setRegion(soundRegionLightTwo, 0xffff00);
			messageTimeout = 500;
			break;

		case 2:
			playSound(1);
			vibrate(500);
			setRegion(soundRegionLightTwo, 0xff0000);
			messageTimeout = 1000;
			break;

		case 3:
			playSound(1);
			vibrate(500);
			messageTimeout = 1000;
			break;

		case 11:
			vibrate(300);
			messageTimeout = 800;
			break;

		case 9:
			vibrate(300);
			messageTimeout = 300;
			break;

		case 4:
			vibrate(500);
			messageTimeout = 1000;
			break;

		default:
			break;
		}
	}

	/**
	 * Advances the effect timers by the real milliseconds since the last call and refreshes the
	 * light for the current state. State 1 fades from messageTimeout / 2 (250 at 500 ms) down to 0
	 * in two colour bytes. States 2–4 step through their six colours every 256 ms, so 700 ms shows
	 * entry 2, and they end after 1536 ms. State 13 splits flashLevel / 2 (capped at 255) between
	 * two colour bytes.
	 */
	void updateClock() {
		long elapsed = System.currentTimeMillis() - lastFrame;
		lastFrame = System.currentTimeMillis();
		if (messageTimeout > 0) {
			messageTimeout -= elapsed;
			if (messageTimeout <= 0)
				setSoundState(0);
		}
		messageClock += elapsed;
		onTimeStep(elapsed);
		switch (soundState) {
		case 0:
			setRegion(soundRegionLightTwo, 0);
			break;

		case 1: {
			int val = messageTimeout >> 1;
			setRegion(soundRegionLightTwo, (val << 16) + (val << 8));
			break;
		}

		case 2: {
			int idx = messageClock >> 8;
			if (idx < pulseColors.length)
				setRegion(soundRegionLightTwo, flashColors[idx]);
			else
				setSoundState(0);
			break;
		}

		case 3: {
			int idx = messageClock >> 8;
			if (idx < pulseColors.length)
				setRegion(soundRegionLightTwo, pulseColors[idx]);
			else
				setSoundState(0);
			break;
		}

		case 4: {
			int idx = messageClock >> 8;
			if (idx < pulseColors.length)
				setRegion(soundRegionLightTwo, fadeColors[idx]);
			else
				setSoundState(0);
			break;
		}

		case 9:
			setRegion(soundRegionLightTwo, 4210688);
			break;

		case 11:
			setRegion(soundRegionLightTwo, messageTimeout >> 2);
			break;

		case 13: {
			int val2 = flashLevel >> 1;
			if (val2 > 255)
				val2 = 255;
			setRegion(soundRegionLightTwo, (val2 << 16) + (255 - val2 << 8));
			break;
		}
		}
	}

	/**
	 * Restarts sound index from its beginning unless sound is switched off.
	 */
	void playSound(int index) {
		if (channelOn[0] == 0)
			return;
		musicPlayers[index].playFrom(0L);
	}

	void onTimeStep(long elapsed) {
	}

	/**
	 * Closes any existing player and builds a fresh one for each file, from the last index down.
	 * An exception stops the loop and is swallowed, leaving the lower indices as they were.
	 */
	void loadSounds() {
		int i = soundFiles.length - 1;
		try {
			for (; i >= 0; i--) {
				if (musicPlayers[i] != null && musicPlayers[i].player != null)
					musicPlayers[i].player.close();
				musicPlayers[i] = new MusicPlayer(soundFiles[i]);
			}

		} catch (Exception ex) {
		}
	}
}
