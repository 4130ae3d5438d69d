package Valrinex;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.fail;

/** Starts ww_Main as MicroEmulator does (Headless, the Motorola device) and plays it with key codes. */
final class Game {
	/**
	 * Key codes of the Motorola device file. Digits, * and # are sent as their characters.
	 */
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20;
	static GameCore core;
	static GameView world;
	static DisplayAccess display;

	/**
	 * One MIDlet serves every test class in the JVM, so a second call only returns.
	 */
	static synchronized void start() throws Exception {
		if (core != null) {
			return;
		}
		Thread t = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--device",
				"org/microemu/device/default/motorola.xml", "Valrinex.ww_Main"}));
		// A daemon thread, so the emulator does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		waitFor("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof ww_Main
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCore);
		core = ww_Main.game;
		world = core.gameWorld;
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		// Every wait gives up after 15 seconds and fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			Thread.sleep(10);
		}
	}

	static void press(int code) throws Exception {
		display.keyPressed(code);
		// The pauses let the game see the press and the release as separate events.
		Thread.sleep(20);
		display.keyReleased(code);
		Thread.sleep(20);
	}

	/** Waits until the screen takes keys (in play, or a screen whose cooldown is over), then presses. */
	static void next(int code) throws Exception {
		// Screens drop keys until inputCooldown passes 15 with no action pending, and a key
		// pressed earlier is lost.
		waitFor("the screen takes keys", () -> core.screenMode == ww_Main.STATE_OFF
				|| (core.inputCooldown > 15 && core.actionPending == 0));
		press(code);
	}

	static void waitState(int state) throws Exception {
		waitFor("screen " + state, () -> core.screenState == state && core.screenMode == ww_Main.STATE_ON);
	}

	static void waitPlaying() throws Exception {
		waitFor("play", () -> core.screenMode == ww_Main.STATE_OFF);
	}

	/** Logo, credits, splash, main menu (with its sprites loaded). */
	static void toMenu() throws Exception {
		start();
		waitState(13);
		next(FIRE);
		waitState(12);
		next(FIRE);
		waitState(0);
		next(FIRE);
		waitState(4);
		// The menu shows before its sprites have loaded.
		waitFor("the sprites", () -> world.actorFrames[GameView.actorKindPlayer][0] != null);
	}

	/** Moves the main menu's cursor with DOWN. */
	static void select(int item) throws Exception {
		while (core.menuSelection != item) {
			int was = core.menuSelection;
			next(DOWN);
			// Waits for the move before the next press, so no press is sent before the last one is
			// seen.
			waitFor("the cursor", () -> core.menuSelection != was);
		}
	}

	/** START GAME, through the loading screen into level 1. */
	static void startGame() throws Exception {
		select(1);
		next(FIRE);
		waitState(5);
		next(FIRE);
		waitPlaying();
	}

	/** The soft key under the game's only command, Pause, as MicroEmulator's input method sends it. */
	static void pauseKey() {
		display.commandAction(((CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand(),
				display.getCurrent());
	}

	/** Stops the game loop so that a test runs the frames itself; a dummy timer keeps paint from restarting it. */
	static void stopLoop() throws Exception {
		// paint starts a new loop when gameTimer is null, as startLoop relies on. An unused Timer
		// stops that.
		core.gameTimer.cancel();
		core.gameTimer = new Timer();
		// Lets a frame already running finish.
		Thread.sleep(300);
	}

	static void startLoop() {
		core.gameTimer.cancel();
		core.gameTimer = null;
		core.repaint();
	}

	static Sprite player() {
		return world.actors[GameView.playerIndex];
	}

	static Sprite actor(int kind) {
		for (Sprite a : world.actors) {
			// baseSize holds the actor's kind, and health > 0 means still in play.
			if (a.baseSize == kind && a.health > 0 && a != player()) {
				return a;
			}
		}
		return null;
	}

	static byte tile(int x, int y) throws Exception {
		// tileMap is private, so it is read through reflection. It is indexed [x][y] in tiles.
		Field f = GameView.class.getDeclaredField("tileMap");
		f.setAccessible(true);
		return ((byte[][]) f.get(world))[x][y];
	}

	/** Waits for n frames of the running game, or until play ends. */
	static void frames(int n) throws Exception {
		int end = world.frameCount + n;
		// Also ends when play stops, so a death or level end does not stall until the timeout.
		waitFor(n + " frames", () -> world.frameCount >= end || core.screenMode != ww_Main.STATE_OFF);
	}

	static void hold(int code, int n) throws Exception {
		display.keyPressed(code);
		frames(n);
		display.keyReleased(code);
	}

	/** Walks until the player's middle reaches x, punching every frame if asked. */
	static void walkTo(int x, boolean punch) throws Exception {
		Sprite p = player();
		// p.x + 6 is taken as the player's middle. Tiles are 16 pixels wide.
		int key = p.x + 6 < x ? RIGHT : LEFT;
		display.keyPressed(key);
		// After 150 frames it stops even if x is not reached.
		for (int i = 0; i < 150 && (key == RIGHT ? p.x + 6 < x : p.x + 6 > x); i++) {
			if (punch) {
				press(FIRE);
			}
			frames(1);
		}
		display.keyReleased(key);
		frames(4);
	}

	/** Walks to level 1's ladder, climbs it and steps right onto the platform. */
	static void climbLadder() throws Exception {
		// This is column 21 of the tiles, x 340.
		walkTo(21 * 16 + 4, false);
		hold(UP, 25);
		hold(RIGHT, 8);
		frames(5);
	}

	/** Walks at a cop, punching, until it is dead. */
	static void fight(Sprite cop) throws Exception {
		// At most 10 approaches, so a cop that cannot be hit does not hang the run.
		for (int i = 0; i < 10 && cop.health > 0; i++) {
			walkTo(cop.x + 6, true);
		}
	}
}
