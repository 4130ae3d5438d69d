import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on, run on the MIDlet's own MatchCanvas while it waits in the main menu
 * (the menu touches none of the match state); a match frame is one updateSprites call.
 */
public class RulesTest {
	/**
	 * There is one MIDlet for the class and no fixed method order, so each test builds its own
	 * state with line_up or resetTeams.
	 */
	static MatchCanvas g;
	static Graphics gr;

	@BeforeClass
	public static void parkInMenu() throws Exception {
		g = Foot.start();
		Foot.toMenu();
		// An off-screen target at the canvas's 176 x 220 size for the draw calls.
		gr = Image.createImage(176, 220).getGraphics();
	}

	/** A fresh line-up with the ball in play, as the kick-off leaves it. */
	static void line_up() {
		g.resetState();
		g.selectedPlayer = 8;
		g.introCountdown = 0;
		g.fullTime = 0;
		g.ballHeight = 0;
		g.phaseTick = 0;
	}

	/** Puts the ball at (x, y) in pitch pixels, rolling at the given heading and speed. */
	static void roll(int x, int y, int heading, int speed) {
		// prevPos is set to the same point so the first frame starts from here.
		g.posX[10] = g.prevPosX[10] = x << 8;
		g.posY[10] = g.prevPosY[10] = y << 8;
		g.heading[10] = heading;
		g.stateTimer[10] = speed;
	}

	static void frame() {
		g.screenPainter.updateSprites(g, gr);
	}

	@Test
	public void anglesAndHeadings() {
		// The tables hold sin and cos times 256, so sin 30 = 0.5 gives 128. Angles run clockwise
		// from 0 up, which makes sin the x part.
		assertEquals(256, g.sinTable[90]);
		assertEquals(-256, g.sinTable[270]);
		assertEquals(-256, g.cosTable[180]);
		assertEquals(128, g.sinTable[30]);
		assertEquals(128, g.cosTable[300]);
		int x = 100 << 8, y = 200 << 8, d = 40 << 8;
		assertEquals("up", 0, g.angleTo(x, y, x, y - d));
		assertEquals("right", 90, g.angleTo(x, y, x + d, y));
		assertEquals("down", 180, g.angleTo(x, y, x, y + d));
		assertEquals("left", 270, g.angleTo(x, y, x - d, y));
		// Integer angles may be one degree off on the diagonals.
		assertEquals("up-right", 45, g.angleTo(x, y, x + d, y - d), 1);
		assertEquals("down-left", 225, g.angleTo(x, y, x - d, y + d), 1);
		// The difference is measured the short way round: 350 to 10 is 20, not 340.
		assertEquals(20, g.angleDifference(350, 10));

		// a player turns by his speed each frame, the short way round, and says when he faces the target
		line_up();
		g.heading[6] = 350;
		g.lastHeading[6] = 350;
		int frames = 0;
		while (!g.turnTo(6, 40)) {
			assertTrue("turning through 0, not 180", g.heading[6] >= 350 || g.heading[6] <= 40);
			frames++;
		}
		assertEquals(40, g.heading[6]);
		// This is a rounded-up division: at 8 a frame, 50 degrees takes (50 + 7) / 8 = 7 frames.
		assertEquals("50 degrees at " + g.playerSpeed[6] + " a frame", (50 + g.playerSpeed[6] - 1) / g.playerSpeed[6], frames);
	}

	@Test
	public void kickPower() {
		// holding shoot with the ball fills chargeMeter by 2 a frame; at 14 the kick goes by itself
		line_up();
		g.switchPlayer(9);
		g.tackleTimer = 0;
		g.keyTrigger = Foot.KEY_STAR;
		g.controlSelectedPlayer();
		g.controlSelectedPlayer();
		// Two frames at 2 each give 4.
		assertEquals(4, g.chargeMeter[9]);
		assertEquals("the power bar shows", 1, g.kickAnim);
		for (int i = 0; i < 6; i++) {
			g.controlSelectedPlayer();
		}
		// 4 + 2 × 5 reaches 14 on the fifth call. The sixth adds nothing because the kick has
		// begun.
		assertEquals(14, g.chargeMeter[9]);
		assertEquals("full charge kicks", 3, g.playerState[9]);
		g.keyTrigger = 0;

		// the kick gives the ball the kicker's speed + power + 4 and lifts it by power / 2, then clears the power
		int run = g.stateTimer[9];
		frame();
		assertEquals(-1, g.passTarget);
		// 14 + 4 = 18 on top of the kicker's speed, and the lift is 14 / 2 = 7.
		assertEquals(run + 18, g.stateTimer[10]);
		assertEquals(7, g.phaseTick);
		assertEquals(0, g.chargeMeter[9]);

		// a pass (5) is a kick of power 3
		line_up();
		g.switchPlayer(9);
		g.keyTrigger = Foot.KEY_5;
		g.controlSelectedPlayer();
		g.keyTrigger = 0;
		assertEquals(3, g.chargeMeter[9]);
		run = g.stateTimer[9];
		frame();
		// 3 + 4 = 7 on top of the kicker's speed, and the lift is 3 / 2 = 1.
		assertEquals(run + 7, g.stateTimer[10]);
		assertEquals(1, g.phaseTick);
	}

	@Test
	public void goalsAndScore() {
		// into the top goal between the posts: the human side scores once, GOAL!, then the kick-off
		line_up();
		// Keepers 0 and 5 are moved off x 160 so they cannot stop the ball.
		g.posX[0] = 60 << 8; // the keepers stand aside
		g.posX[5] = 260 << 8;
		roll(160, 30, 0, 10);
		// At speed 10, two frames carry the ball from y 30 over the line.
		frame();
		frame();
		assertEquals(1, g.homeScore);
		assertEquals(0, g.awayScore);
		assertEquals("GOAL !", GameText.matchEventTexts[g.messageType]);
		assertEquals("the side that conceded kicks off", 2, g.introIndex);
		// These calls run the GOAL message out until the kick-off is placed.
		for (int i = 0; i < 30; i++) {
			g.drawMessage(gr);
		}
		// 168 << 8 and 265 << 8: the ball is back at the centre spot.
		assertEquals(43008, g.posX[10]);
		assertEquals(67840, g.posY[10]);
		assertTrue(g.introCountdown > 0);
		assertEquals(1, g.homeScore);

		// into the bottom goal: the computer side scores
		line_up();
		g.posX[0] = 60 << 8;
		g.posX[5] = 260 << 8;
		roll(160, 496, 180, 10);
		frame();
		frame();
		assertEquals(1, g.awayScore);
		assertEquals(1, g.introIndex);

		// wide of the posts the ball stays in play
		line_up();
		g.posX[0] = 60 << 8;
		roll(100, 30, 0, 10);
		for (int i = 0; i < 6; i++) {
			frame();
		}
		assertEquals(0, g.homeScore);
		// 2816 is 11 << 8, so the ball is still at or below y 11.
		assertTrue(g.posY[10] >= 2816);
	}

	@Test
	public void clockAndEndOfMatch() throws Exception {
		g.resetTeams();
		g.startMatch(); // the first championship match: user v team 1, 2 v 3, 4 v 5, 6 v 7
		line_up();
		g.quickGame = 0;
		// elapsedTime is in milliseconds: 61500 ahead shows as 61 seconds.
		g.matchEndTime = g.elapsedTime + 61500;
		g.drawScore(gr);
		assertEquals(61, g.secondsLeft);
		assertEquals(0, g.fullTime);

		// time up with the user 2-1 up: three points, then the table after the final score
		g.homeScore = 2;
		g.awayScore = 1;
		g.matchEndTime = g.elapsedTime - 1;
		g.drawScore(gr);
		assertEquals(0, g.secondsLeft);
		assertEquals(1, g.fullTime);
		assertEquals(3, g.points[0]);
		assertEquals(1, g.wins[0]);
		assertEquals(1, g.losses[1]);
		// These frames pass the final score on to the table.
		for (int i = 0; i < 100; i++) {
			g.drawScore(gr);
		}
		assertEquals("the table", 4, MatchCanvas.gameState);
		assertEquals(1, g.playState);

		// a draw gives each side a point, a loss gives the opponent three
		line_up();
		g.homeScore = 1;
		g.awayScore = 1;
		g.matchEndTime = g.elapsedTime - 1;
		g.drawScore(gr);
		assertEquals(4, g.points[0]);
		// The opponent is still team 1, which had 0 after the loss, so it now has 1.
		assertEquals(1, g.points[g.opponentTeam]);
		line_up();
		g.awayScore = 1;
		g.matchEndTime = g.elapsedTime - 1;
		g.drawScore(gr);
		// Team 1 had 1 and the win adds 3, giving 4.
		assertEquals(4, g.points[1]);

		// the quick game goes back to the title instead
		g.quickGame = 1;
		for (int i = 0; i < 101; i++) {
			g.drawScore(gr);
		}
		assertEquals(1, MatchCanvas.gameState);
		// Leaves the MIDlet in the main menu for the other tests.
		Foot.toMenu();
	}

	@Test
	public void championshipPairings() {
		g.resetTeams();
		for (int round = 1; round <= 7; round++) {
			g.startMatch();
			assertEquals("the user meets the teams in order", round, g.opponentTeam);
			int[] seen = new int[8];
			seen[0]++;
			seen[g.opponentTeam]++;
			for (int i = 0; i < 6; i++) {
				seen[g.pairingList[i]]++;
			}
			for (int t = 0; t < 8; t++) {
				assertEquals("every team plays once in round " + round, 1, seen[t]);
			}
		}
		for (int a = 0; a < 8; a++) {
			for (int b = 0; b < 8; b++) {
				assertEquals("everyone has met everyone", 1, g.pairing[a][b]);
			}
			assertEquals(7, g.played[a]);
		}
		// the computer teams' matches go to the lower index: team 1 wins 6 of them, team 7 none
		assertEquals(18, g.points[1]);
		assertEquals(0, g.points[7]);
		assertEquals(6, g.wins[1] + g.losses[1]);
	}

	@Test
	public void pointsAndTableOrder() {
		int[] pts = {3, 9, 0, 9, 1, 12, 0, 4};
		System.arraycopy(pts, 0, g.points, 0, 8);
		g.sortRanking();
		// Expected order from 12, 9, 9, 4, 3, 1, 0, 0. The ties 1 and 3, and 2 and 6, keep their
		// index order.
		int[] order = {5, 1, 3, 7, 0, 4, 2, 6};
		for (int i = 0; i < 8; i++) {
			assertEquals("most points first, ties in team order", order[i], g.rankOrder[i]);
		}
	}

	@Test
	public void saveLoadRoundTrip() {
		g.resetTeams();
		g.startMatch();
		// Two rounds: the user has met teams 1 and 2 but not team 3.
		g.startMatch();
		g.points[0] = 5;
		g.sortRanking();
		g.secondRound = 1;
		g.controlMode = 0;
		g.keyOrder[9] = 10;
		int[] played = g.played.clone(), points = g.points.clone(), wins = g.wins.clone(), rank = g.rankOrder.clone();
		// A second argument of 1 saves and 0 loads.
		g.gameManager.saveLoadState(g, 1);
		assertTrue(g.gameManager.hasSavedGame(g));

		g.resetTeams();
		// These are changed before loading, so the asserts prove the load put them back.
		g.controlMode = 1;
		g.keyOrder[9] = 11;
		g.gameManager.saveLoadState(g, 0);
		assertArrayEquals(played, g.played);
		assertArrayEquals(points, g.points);
		assertArrayEquals(wins, g.wins);
		assertArrayEquals(rank, g.rankOrder);
		assertEquals(1, g.pairing[0][2]);
		assertEquals(0, g.pairing[0][3]);
		assertEquals(1, g.secondRound);
		assertEquals(0, g.controlMode);
		assertEquals(10, g.keyOrder[9]);
		g.keyOrder[9] = 11;
		g.controlMode = 1;
	}
}
