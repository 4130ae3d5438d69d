/*
 * Advances shared animation and input counters on GameCore once per Timer tick, then requests a
 * repaint; the counters freeze while screenMode is STATE_OFF, but the repaint happens on every
 * tick.
 */
package Valrinex;

import java.util.TimerTask;

class GameTickTask extends TimerTask {

	GameCore game;

	GameTickTask(GameCore core) {
		game = core;
	}

	public void run() {

		if (game.screenMode != ww_Main.STATE_OFF) {
			// cycle timer for blinking hint message
			GameCore.hintTimer++;
			if (GameCore.hintTimer > 40) {
				GameCore.hintTimer = 0;
			}

			// cycle timer for input delay
			if (game.actionPending != 1) {
				// The cooldown rises by 4 and is then pinned at 17, for example 0, 4, 8, 12, 16,
				// then 17.
				if (game.inputCooldown < 15) {
					game.inputCooldown += 4;
				}
				if (game.inputCooldown >= 15) {
					game.inputCooldown = 17;
				}
			} else {
				// From 17 the cooldown falls to -19 over nine ticks; the next tick clears the
				// pending action, and ends play only in STATE_PLAYING.
				if (game.inputCooldown < -15) {
					if (game.screenState == ww_Main.STATE_PLAYING) {
						game.screenMode = ww_Main.STATE_OFF;
					}
					game.actionPending = 0;

				} else {
					game.inputCooldown -= 4;
				}
			}

			// slide the flash offset in, or out while an action is pending
			if (game.screenState == 0 && game.actionPending != 1) {
				if (game.flashTimer < game.screenHeight - (game.screenHeight - 60)
						&& game.flashTimer < game.screenHeight - 60) {
					game.flashTimer += 6;
				} else {
					game.flashTimer = (byte) (game.screenHeight - (game.screenHeight - 60));
				}
			}
			if (game.flashTimer > -40 && game.actionPending == 1) {
				game.flashTimer -= 16;
			}
		}
		game.repaint();
	}
}
