import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** QUICK GAME and the pause menu, played with key codes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickGameTest {

	/** Puts the ball at a player's feet and gives it to him; call while paused. */
	static void give(MatchCanvas g, int i) {
		// Slot 10 of the position arrays holds the ball, so it is set to the player's own point.
		g.posX[10] = g.posX[i];
		g.posY[10] = g.posY[i];
		g.stateTimer[10] = 0;
		g.ballHeight = 0;
		g.switchPlayer(i);
	}

	static void place(MatchCanvas g, int i, int x, int y) {
		// Positions are pixels shifted left by 8, so 300 becomes 76800. The target is set to the
		// same point so the player does not walk back to an old target.
		g.posX[i] = g.targetX[i] = x << 8;
		g.posY[i] = g.targetY[i] = y << 8;
	}

	@Test
	public void a_quickGame() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		Foot.playMatch(0, 2);
		assertEquals(1, g.quickGame);
		assertEquals("MADRID", g.teamNames[0].trim());
		assertEquals("the HUD and kits follow the team picked", 2, g.teamSlots[0]);
		assertTrue(g.opponentTeam >= 1 && g.opponentTeam <= 6);

		// eight directions from the digits
		int[] digits = {49, 50, 51, 52, 54, 55, 56, 57};
		// Angles are in degrees with 0 up and 90 right, so each digit's place on the keypad gives
		// its direction: '2' is up and '4' is left.
		int[] angles = {315, 0, 45, 270, 90, 225, 180, 135};
		for (int d = 0; d < 8; d++) {
			int angle = angles[d];
			Foot.down(digits[d]);
			Foot.waitFor("running at " + angle, () -> g.selectedPlayer >= 5 && g.heading[g.selectedPlayer] == angle
					&& g.playerState[g.selectedPlayer] == 1);
			Foot.up(digits[d]);
			Thread.sleep(60);
		}

		// pass: 5 with the ball, aimed at a team-mate ahead
		Foot.pause();
		place(g, 9, 300, 480);
		place(g, 8, 300, 440);
		g.heading[9] = 0;
		g.playerState[9] = 0;
		g.stateTimer[9] = 0;
		give(g, 9);
		g.selectedPlayer = 9;
		Foot.resume();
		Thread.sleep(120); // the ball rolls to its place in front of player 9
		Foot.down(Foot.KEY_5);
		// passTarget holds the player with the ball, so it leaves 9 once the ball is kicked.
		Foot.waitFor("the pass", () -> g.passTarget != 9);
		Foot.up(Foot.KEY_5);
		assertTrue("aimed at a team-mate ahead", g.tackleTarget >= 6 && g.tackleTarget <= 8);
		// stateTimer[10] is the ball's speed. A pass gives the kicker's speed + 3 + 4 (see
		// RulesTest.kickPower), which is 7 from a standstill.
		assertTrue("with the pass power", g.stateTimer[10] >= 5 && g.stateTimer[10] <= 7);

		// tackle: 5 while running into the carrier's back (5 also resumes from the pause menu)
		Foot.pause();
		place(g, 3, 170, 300);
		g.heading[3] = 0;
		give(g, 3);
		// Heading 0 is up, so player 8 at y 312 is 12 pixels behind player 3.
		place(g, 8, 170, 312);
		g.playerState[8] = 1;
		g.stateTimer[8] = 4;
		g.selectedPlayer = 8;
		// There is no resume here: this 5 closes the pause menu, and held, it makes the tackle.
		Foot.down(Foot.KEY_5);
		Foot.waitFor("player 3 loses the ball", () -> g.passTarget != 3);
		Foot.up(Foot.KEY_5);
		assertEquals("tackled down", 4, g.playerState[3]);

		// charge and shoot: hold * with the ball, release
		Foot.pause();
		place(g, 9, 300, 480);
		g.heading[9] = 0;
		give(g, 9);
		g.selectedPlayer = 9;
		Foot.resume();
		Thread.sleep(250); // past the quick shot that * gives just after gaining the ball
		Foot.down(Foot.KEY_STAR);
		// Reaching a charge of 14 kicks by itself, so the shot may already be gone.
		Foot.waitFor("the charge grows", () -> g.chargeMeter[9] >= 6 || g.passTarget != 9);
		Foot.up(Foot.KEY_STAR);
		Foot.waitFor("the shot", () -> g.passTarget != 9);
		// This is faster than any pass of 5 to 7.
		assertTrue("a charged shot is fast", g.stateTimer[10] > 9);

		// the keeper: ball in our box, 5 dives; the loose ball is caught, * holds it, release throws
		Foot.pause();
		place(g, 5, 169, 495);
		g.heading[5] = 270;
		// The ball is set down loose rather than given, so the keeper has to win it.
		g.posX[10] = 150 << 8;
		g.posY[10] = 494 << 8;
		g.stateTimer[10] = 0;
		g.ballHeight = 0;
		g.passTarget = -1;
		g.selectedPlayer = 5;
		Foot.resume();
		Foot.down(Foot.LEFT);
		Foot.waitFor("the keeper moves", () -> g.playerState[5] == 1);
		Foot.press(Foot.KEY_5);
		Foot.up(Foot.LEFT);
		// The ball lies close enough that the catch can come without a dive.
		Foot.waitFor("the dive", () -> g.playerState[5] == 5 || g.passTarget == 5);
		Foot.waitFor("the catch", () -> g.passTarget == 5);
		Thread.sleep(100);
		Foot.down(Foot.KEY_STAR);
		Foot.waitFor("ball held in the hands", () -> g.playerState[5] == 7 && g.ballInHands == 1);
		Foot.up(Foot.KEY_STAR);
		Foot.waitFor("the throw", () -> g.passTarget != 5);

		// the clock: cut short, the final score, then back to the title
		Foot.pause();
		// In RulesTest, 61500 ahead reads as 61 seconds, so this leaves about a second and a half.
		g.matchEndTime = g.elapsedTime + 1500;
		Foot.resume();
		Foot.waitFor("the final whistle", () -> g.fullTime > 0);
		assertEquals(0, g.secondsLeft);
		Foot.waitState(1);
	}

	@Test
	public void b_pauseMenu() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		Foot.playMatch(0, 0);
		assertEquals("a second pick names the team picked", "MANCHESTER", g.teamNames[0]);
		assertEquals(0, g.teamSlots[0]);
		Foot.pause();
		long clock = g.secondsLeft;
		// The second item of the pause menu.
		Foot.press(Foot.DOWN, Foot.FIRE);
		Foot.waitState(12); // CONTROL FORMAT
		int mode = g.controlMode;
		Foot.press(Foot.DOWN);
		// DOWN swaps controlMode between 0 and 1.
		assertEquals(1 - mode, g.controlMode);
		Foot.press(Foot.SOFT_R);
		Foot.waitState(3);
		assertEquals(1, g.paused);
		Foot.press(Foot.UP, Foot.FIRE); // Continue
		assertEquals(0, g.paused);
		// One second is allowed for rounding the clock.
		assertTrue("the clock did not run while paused", g.secondsLeft >= clock - 1);
		Foot.pause();
		Foot.press(Foot.DOWN, Foot.DOWN, Foot.FIRE); // Abort Game
		Foot.waitState(1);
		assertEquals(0, g.paused);
	}
}
