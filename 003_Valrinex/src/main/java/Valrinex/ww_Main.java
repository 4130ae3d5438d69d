/*
 * MIDlet entry point that creates the GameCore canvas, shows it with a Pause command, and stops
 * its timer when destroyed; its mode constants are shared with GameTickTask.
 */
package Valrinex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ww_Main extends MIDlet implements CommandListener {

	Display display;
	public static GameCore game;
	public static int STATE_OFF = 0;
	public static int STATE_ON = 1;
	public static int STATE_PLAYING = 99;
	/**
	 * Type 2 is Command.BACK, with priority 2.
	 */
	private Command pauseCommand = new Command("Pause", 2, 2);

	public ww_Main() {
		display = Display.getDisplay(this);
		game = new GameCore(this);
		game.screenState = 13;
		game.screenMode = STATE_ON;
	}

	public void startApp() {
		game.addCommand(pauseCommand);
		game.setCommandListener(this);
		display.setCurrent(game);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		game.stopTimer();
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable s) {
		if (c == pauseCommand) {
			// Pause only acts outside STATE_ON, switching to STATE_ON with screenState 1.
			if (game.screenMode != STATE_ON) {
				game.screenMode = STATE_ON;
				game.screenState = 1;
			}
		}
	}
}
