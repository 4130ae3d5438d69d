/*
 * Test helper that starts the game MIDlet in MicroEmulator's headless runner on a daemon thread
 * and drives it from JUnit. It reaches the emulator through MIDletBridge: key presses and command
 * actions go to the current DisplayAccess, and sync queues a callSerially marker so the caller
 * continues only after earlier events are handled. Every wait goes through waitFor, which polls
 * every 20 ms and fails the test after 20 seconds. title and newGame bring the shared MIDlet to
 * known screens, and two reflective readers expose private state for assertions.
 */
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.DisplayableUI;

import static org.junit.Assert.fail;

/** Starts RichmanTaiwanMIDlet as MicroEmulator does (Headless, Motorola key codes) and plays it with key codes. */
final class Rich {
	/**
	 * Negative codes are the arrow, select and soft keys of the device file used below; the tests
	 * pass them straight to keyPressed.
	 */
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_L = -21, SOFT_R = -22;
	static RichmanTaiwanMIDlet midlet;

	/**
	 * Being synchronized, together with the null check, makes the emulator start once per JVM;
	 * later calls return the same MIDlet.
	 */
	static synchronized RichmanTaiwanMIDlet start() throws Exception {
		if (midlet == null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					Headless.main(new String[] {"--usesystemclassloader", "--device",
							"org/microemu/device/default/motorola.xml", "RichmanTaiwanMIDlet"});
				}
			});
			// A daemon thread never keeps the JVM alive after the tests end.
			t.setDaemon(true);
			t.start();
			// Waits until the MIDlet is registered and its display shows a MenuCanvas, so callers
			// never see a half-started game.
			waitFor("the MIDlet shows its first screen", new Callable<Boolean>() {
				public Boolean call() {
					return MIDletBridge.getCurrentMIDlet() instanceof RichmanTaiwanMIDlet
							&& current() instanceof MenuCanvas;
				}
			});
			midlet = (RichmanTaiwanMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	static Displayable current() {
		MIDletAccess a = MIDletBridge.getMIDletAccess();
		// Returns null while the MIDlet or its display is not yet set up, so polls can call it
		// during start-up.
		return a == null || a.getDisplayAccess() == null ? null : a.getDisplayAccess().getCurrent();
	}

	static void waitFor(String what, Callable<Boolean> c) throws Exception {
		// The deadline is 20 seconds; on a timeout, fail throws and ends the loop with the given
		// description.
		long end = System.currentTimeMillis() + 20000;
		while (!c.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting until " + what);
			}
			Thread.sleep(20);
		}
	}

	static void waitScreen(final Class type) throws Exception {
		waitFor("a " + type.getName() + " is shown", new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(current());
			}
		});
	}

	static void press(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			// The key is held briefly and then released, and sync runs before the next key so that
			// each key is handled in turn.
			Thread.sleep(30);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
			sync();
		}
	}

	/** Waits until the events queued so far (keys, repaints) have been handled. */
	static void sync() throws Exception {
		// A one-element array lets the anonymous Runnable set a flag that the polling Callable can
		// read.
		final boolean[] done = new boolean[1];
		MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		waitFor("the event queue is handled", new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	static MessageDialog waitDialog(int type) throws Exception {
		return waitDialog(type, null);
	}

	/** Waits for a dialog of the type, other than the one given. */
	static MessageDialog waitDialog(final int type, final MessageDialog old) throws Exception {
		waitFor("a dialog of type " + type, new Callable<Boolean>() {
			public Boolean call() {
				// The current != old check lets a caller wait for a fresh dialog of the same type;
				// with old null, any dialog of that type matches.
				return current() instanceof MessageDialog && ((MessageDialog) current()).type == type && current() != old;
			}
		});
		return (MessageDialog) current();
	}

	/** Brings the title menu back (as the in-game menu's 结束游戏 does) unless it is shown. */
	static MenuCanvas title() throws Exception {
		// Anything other than MenuCanvas state 3 stops the running game's timers before returning
		// to the title, so the old game stops changing screens.
		if (!(current() instanceof MenuCanvas && ((MenuCanvas) current()).state == 3)) {
			if (midlet.gameScreen != null) {
				midlet.gameScreen.stopTimers();
			}
			midlet.returnToTitle();
		}
		waitFor("the title menu", new Callable<Boolean>() {
			public Boolean call() {
				return current() instanceof MenuCanvas && ((MenuCanvas) current()).state == 3;
			}
		});
		return (MenuCanvas) current();
	}

	/** From the title menu: 新游戏, then the character (0-2). */
	static RichManCanvas newGame(int character) throws Exception {
		title();
		// FIRE on index 0 starts a new game, and each DOWN moves the character choice by one, so
		// character 2 takes two DOWNs.
		press(FIRE);
		for (int i = 0; i < character; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitScreen(RichManCanvas.class);
		return (RichManCanvas) current();
	}

	/** True when the game waits for player 0's keys. */
	static boolean playersTurn(RichManCanvas g) throws Exception {
		// turnLocked is private, so reflection reads it; the player has control only when this
		// canvas is shown, player 0 is current and the flag is clear.
		java.lang.reflect.Field f = RichManCanvas.class.getDeclaredField("turnLocked");
		f.setAccessible(true);
		return current() == g && RichManCanvas.currentPlayer == 0 && !f.getBoolean(g);
	}

	/** The text a dialog shows, joined. */
	static String text(MessageDialog d) throws Exception {
		java.lang.reflect.Field f = MessageDialog.class.getDeclaredField("lines");
		f.setAccessible(true);
		StringBuffer b = new StringBuffer();
		// The private lines are joined with no separator, so callers compare against unbroken
		// text.
		for (String l : (String[]) f.get(d)) {
			b.append(l);
		}
		return b.toString();
	}

	/** Chooses the current screen's command of the given type (the soft key that carries its label). */
	static void command(final int type) throws Exception {
		// Waits first because a screen's commands can appear after the screen itself.
		waitFor("a command of type " + type, new Callable<Boolean>() {
			public Boolean call() {
				return find(type) != null;
			}
		});
		DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
		// Calling commandAction with the current displayable acts as a soft-key press on that
		// command.
		da.commandAction(find(type), da.getCurrent());
		sync();
	}

	private static Command find(int type) {
		DisplayableUI ui = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI();
		// With no UI yet, an empty Vector makes find return null, so waitFor keeps polling;
		// otherwise the first command of the type wins.
		Vector v = ui == null ? new Vector() : ui.getCommandsUI();
		for (int i = 0; i < v.size(); i++) {
			Command c = ((CommandUI) v.elementAt(i)).getCommand();
			if (c.getCommandType() == type) {
				return c;
			}
		}
		return null;
	}
}
