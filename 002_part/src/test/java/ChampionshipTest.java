import org.junit.Test;

import static org.junit.Assert.*;

/** CHAMPIONSHIP BATTLE, its menu (next match, save, abort), the winner, and LOAD GAME, played with key codes. */
public class ChampionshipTest {

	/** Cuts the running match short with the given score; waits for the screen that follows it. */
	static void finish(MatchCanvas g, int home, int away, int next) throws Exception {
		// The fields change only while the match stands still. It ends 500 ms of game time later.
		Foot.pause();
		g.homeScore = home;
		g.awayScore = away;
		g.matchEndTime = g.elapsedTime + 500;
		Foot.resume();
		Foot.waitState(next);
	}

	@Test
	public void championship() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		// Row 1 is the championship. The player's team is then held at index 0.
		Foot.playMatch(1, 3);
		assertEquals(0, g.quickGame);
		assertEquals("the first opponent", 1, g.opponentTeam);
		finish(g, 2, 0, 4); // the table
		assertEquals(1, g.playState);
		assertEquals("BARCELONA", g.teamNames[0].trim());
		assertEquals(3, g.points[0]);
		// rankOrder lists teams by place, so the third-placed team also has 3 points.
		assertEquals("the leaders after round 1: 2, 4 and 6 beat 3, 5 and 7", 3, g.points[g.rankOrder[2]]);
		assertEquals(0, g.points[1]);

		Foot.press(Foot.SOFT_R);
		Foot.waitState(5); // PLAY NEXT MATCH / SAVE CHAMPIONSHIP / ABORT CHAMPIONSHIP
		Foot.press(Foot.DOWN, Foot.FIRE);
		// State 7 shows the message and goes back to 5 by itself.
		Foot.waitState(7); // CHAMPIONSHIP SAVED
		Foot.waitState(5);
		Foot.press(Foot.UP, Foot.FIRE);
		Foot.waitState(3);
		Foot.waitFor("the kick-off", () -> g.matchEndTime != 0 && g.introCountdown == 0);
		assertEquals("the second opponent", 2, g.opponentTeam);
		finish(g, 1, 1, 4);
		assertEquals("a draw gives a point", 4, g.points[0]);
		assertEquals(2, g.played[0]);

		// the last match of the second round crowns the leader
		g.played[0] = 13;
		g.secondRound = 1;
		Foot.press(Foot.SOFT_R);
		Foot.waitState(5);
		Foot.press(Foot.FIRE);
		Foot.waitFor("the kick-off", () -> MatchCanvas.gameState == 3 && g.matchEndTime != 0 && g.introCountdown == 0);
		finish(g, 0, 3, 6); // WIN THE CHAMPIONSHIP!
		assertEquals(14, g.played[0]);
		Foot.waitState(1);

		// LOAD GAME brings back the saved table, then ABORT CHAMPIONSHIP
		Foot.toMenu();
		Foot.open(5);
		Foot.waitState(4);
		// The table from after round 1 comes back.
		assertEquals(1, g.played[0]);
		assertEquals(3, g.points[0]);
		Foot.press(Foot.SOFT_R);
		Foot.waitState(5);
		// At most three DOWN presses, up to ABORT CHAMPIONSHIP on row 2.
		for (int i = 0; i < 3 && g.championshipMenuIndex != 2; i++) {
			Foot.press(Foot.DOWN);
		}
		Foot.press(Foot.FIRE);
		Foot.waitState(1);
		assertEquals(0, g.played[0]);
	}
}
