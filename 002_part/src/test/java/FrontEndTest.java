/*
 * Walks the football MIDlet's title and main-menu screens through the Foot helper, which starts
 * the game once and waits on MatchCanvas.gameState numbers. The tests run in name order on one
 * shared MIDlet, each first returning to the main menu with Foot.toMenu. e_exit comes last because
 * it stops the game loop.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The jobs of the front end, played with key codes from the title on; EXIT comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {

	@Test
	public void a_loadingTitleAndDemo() throws Exception {
		MatchCanvas g = Foot.start();
		assertNotNull("the menu backdrop is loaded", g.menuBackground);
		assertNotNull("the pitch is loaded", g.pitchImage);
		assertNotNull("the last kit of the last batch is loaded", g.kitImages[8]);
		// left alone, the title runs the demo match (the first waits are cut short)
		Foot.waitFor("the demo", () -> {
			if (g.introStep < 4) {
				g.introDeadline = 0;
			}
			return MatchCanvas.gameState == 3;
		});
		assertEquals("the demo plays against the team on row 3", 3, g.opponentTeam);
		// Index 10 of posX and posY is the ball, and the test waits until it leaves its starting
		// point.
		int x = g.posX[10], y = g.posY[10];
		Foot.waitFor("the demo ball moves", () -> g.posX[10] != x || g.posY[10] != y);
		Foot.press(Foot.FIRE);
		Foot.waitState(1);
		assertEquals("a key leaves the demo for the title", 0, g.demoMode);
		Foot.toMenu();
	}

	@Test
	public void b_instructionsAndCredits() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		Foot.open(3);
		Foot.waitState(9);
		Foot.press(Foot.SOFT_R);
		Foot.waitState(2);
		Foot.open(4);
		Foot.waitState(10);
		// creditsScroll falls as the text scrolls, so a value below -5 shows the credits are
		// moving before the soft key is pressed.
		Foot.waitFor("the credits scroll", () -> g.creditsScroll < -5);
		Foot.press(Foot.SOFT_L);
		assertEquals("MORE jumps to the second page", 1, g.creditsPage);
		Foot.press(Foot.SOFT_R);
		Foot.waitState(2);
	}

	@Test
	public void c_tableAndLoadWithoutSave() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		Foot.open(2);
		Foot.waitState(4);
		// Before any championship match every team has 0 points, so the leader, rankOrder[0], has
		// 0.
		assertEquals("the table starts empty", 0, g.points[g.rankOrder[0]]);
		Foot.press(Foot.SOFT_R);
		Foot.waitState(2);
		Foot.open(5);
		// State 8 passes back to the main menu by itself, so no key is pressed.
		Foot.waitState(8); // NO PREVIOUS SAVED GAMES
		Foot.waitState(2);
	}

	@Test
	public void d_options() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		Foot.open(6);
		Foot.waitState(14);
		Foot.press(Foot.FIRE);
		// FIRE on the first row turns channel 0 off, and the last assert shows the setting
		// outlives leaving the options.
		assertEquals("sound off", 0, g.channelOn[0]);
		Foot.press(Foot.DOWN);
		assertEquals("one press moves one row: FUNLIGHTS", 1, g.optionIndex);
		Foot.press(Foot.FIRE);
		assertEquals("the highlighted setting is off", 0, g.channelOn[1]);
		Foot.press(Foot.FIRE);
		assertEquals("and on again", 1, g.channelOn[1]);
		Foot.press(Foot.SOFT_R);
		Foot.waitState(2);
		assertEquals(0, g.channelOn[0]);
	}

	@Test
	public void e_exit() throws Exception {
		MatchCanvas g = Foot.start();
		Foot.toMenu();
		Foot.open(7);
		// quitChoice 2 means the question is shown; FIRE on NO sets it to 0, and UP then FIRE
		// picks YES, which clears football.running.
		Foot.waitFor("QUIT GAME ?", () -> g.quitChoice == 2);
		Foot.press(Foot.FIRE); // NO
		assertEquals(0, g.quitChoice);
		assertTrue(football.running);
		Foot.press(Foot.FIRE, Foot.UP, Foot.FIRE); // YES
		assertFalse("the game loop ends and the MIDlet is destroyed", football.running);
	}
}
