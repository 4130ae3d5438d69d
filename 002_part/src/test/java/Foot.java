import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the football MIDlet as MicroEmulator does (Headless, Motorola key codes) and plays it with key codes. */
final class Foot {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_L = -21, SOFT_R = -22;
	/**
	 * The standard MIDP codes of the '*' and '5' keys.
	 */
	static final int KEY_STAR = 42, KEY_5 = 53;
	static MatchCanvas game;

	/** Starts the MIDlet once per JVM and waits until loading is over and the title runs. */
	static synchronized MatchCanvas start() throws Exception {
		if (game == null) {
			// Daemon, so the emulator thread does not keep the JVM alive after the tests.
			Thread t = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--device",
					"org/microemu/device/default/motorola.xml", "football"}));
			t.setDaemon(true);
			t.start();
			waitFor("the MatchCanvas is shown", () -> MIDletBridge.getCurrentMIDlet() != null
					&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MatchCanvas);
			game = (MatchCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			// State 1 is the title, shown once loading is done.
			waitState(1);
		}
		return game;
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			// Polls every 10 ms and fails after 20 seconds.
			Thread.sleep(10);
		}
	}

	/** Waits for a screen, then for its first frames (a screen ignores a key it finds already down). */
	static void waitState(int state) throws Exception {
		waitFor("gameState is " + state, () -> MatchCanvas.gameState == state);
		Thread.sleep(100);
	}

	static void down(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	static void up(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
	}

	/** Each key is held for about two frames, then released for about two frames. */
	static void press(int... codes) throws Exception {
		for (int code : codes) {
			down(code);
			Thread.sleep(90);
			up(code);
			// The release lasts long enough that the next press reads as a new key.
			Thread.sleep(110);
		}
	}

	/** From the title (or the demo) to the main menu. */
	static void toMenu() throws Exception {
		// At most five FIRE presses, stopping once the main menu (state 2) shows.
		for (int i = 0; i < 5 && MatchCanvas.gameState != 2; i++) {
			press(FIRE);
		}
		waitState(2);
	}

	/** From the main menu, moves to a row with DOWN and opens it. */
	static void open(int row) throws Exception {
		// At most eight DOWN presses. If the row is not reached, FIRE opens the highlighted row.
		for (int i = 0; i < 8 && game.menuIndex != row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** From the main menu: picks the team on the given row and waits until the kick-off is over. */
	static void playMatch(int menuRow, int team) throws Exception {
		open(menuRow);
		waitState(11);
		for (int i = 0; i < 8 && game.selectedTeam != team; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitState(3);
		waitFor("the kick-off", () -> game.matchEndTime != 0 && game.introCountdown == 0);
		// 49 is the standard code of the '1' key.
		press(49); // a key release clears the FIRE bit that getKeyStates latched on the team screen
	}

	/** Pauses the match with the right soft key; the match code stands still until resume(). */
	static void pause() throws Exception {
		press(SOFT_R);
		// paused is 1 during the pause and 0 in play.
		waitFor("the pause", () -> game.paused == 1);
		Thread.sleep(100);
	}

	static void resume() throws Exception {
		press(SOFT_R);
		waitFor("the match resumes", () -> game.paused == 0);
	}
}
