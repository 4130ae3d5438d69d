/*
 * Plays the game end to end through one emulated MIDlet that all test methods share, and JUnit
 * runs them in name order so that each one starts where the last left the screen. a ends on the
 * main menu, b comes back to it, c leaves level 2 in play, d reads the store that level start
 * wrote, and e quits back to the menu for z to exit. Every step goes through Game helpers that
 * wait for a screen state or cooldown before pressing, because the game runs on its own thread.
 */
package Valrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The game's jobs, played from the start with key codes; one MIDlet for the class, in this order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	@Test
	public void a_logoCreditsSplashMainMenu() throws Exception {
		// Game.start returns at once when the MIDlet already runs, so this method launches it and
		// every later method depends on it having run first.
		Game.start();
		Game.waitState(13);
		assertNotNull(Game.world.logoImage);
		Game.next(Game.FIRE);
		Game.waitState(12);
		Game.next(Game.FIRE);
		Game.waitState(0);
		assertEquals(168, Game.world.pakCount);
		Game.next(Game.FIRE);
		Game.waitState(4);
		Game.waitFor("the sprites", () -> Game.world.actorFrames[GameView.actorKindPlayer][0] != null);
	}

	@Test
	public void b_instructionsSkillSoundSupport() throws Exception {
		Game.select(2);
		Game.next(Game.FIRE);
		Game.waitState(8);
		Game.next(Game.FIRE);
		Game.waitState(4);
		Game.select(3);
		// Each FIRE on item 3 steps the skill, and the order 2, 3, 1 shows it starts at 1 and
		// wraps after 3, which leaves skill 1 for the rest of the class.
		for (int skill : new int[] {2, 3, 1}) {
			Game.next(Game.FIRE);
			Game.waitFor("skill " + skill, () -> GameCore.skillLevel == skill);
		}
		Game.select(4);
		Game.next(Game.FIRE);
		Game.waitFor("sound off", () -> GameCore.soundEnabled == 0);
		Game.next(Game.FIRE);
		Game.waitFor("sound on", () -> GameCore.soundEnabled == 1);
		Game.select(5);
		Game.next(Game.FIRE);
		Game.waitState(7);
		Game.next(Game.FIRE);
		Game.waitState(4);
	}

	@Test
	public void c_startGamePlaysLevelOneIntoLevelTwo() throws Exception {
		Game.select(1);
		Game.next(Game.FIRE);
		Game.waitState(5);
		assertEquals(0, GameView.levelIndex);
		Game.next(Game.FIRE);
		Game.waitPlaying();
		Sprite p = Game.player();
		// The player starts in column 3, at x 48, standing at y 209.
		assertEquals(3 * 16, p.x);
		Game.hold(Game.UP, 3);
		assertTrue("jumps", p.y < 209);
		Game.frames(15);
		assertEquals("lands", 209, p.y);

		Game.walkTo(6 * 16 + 8, false);
		assertEquals("picks up the record", 1, GameView.keyFlags[0]);
		// '#' cycles the weapon: currentKey 0 is the record and 5 is the fist.
		Game.press('#');
		Game.waitFor("the record in hand", () -> GameView.currentKey == 0);
		Game.press(Game.FIRE);
		Game.frames(3);
		boolean thrown = false;
		for (Sprite e : Game.world.effects) {
			thrown |= e.baseSize == GameView.effectStartKind && e.health > 0 && e.x > p.x + 8;
		}
		assertTrue("throws the record", thrown);
		Game.press('#');
		Game.waitFor("the fist", () -> GameView.currentKey == 5);

		Game.walkTo(9 * 16 + 8, false);
		Game.press(Game.FIRE);
		Game.waitFor("the vending machine broken", () -> Game.tile(9, 12) == 124);

		Sprite cop = Game.world.actors[4];
		Game.fight(cop);
		assertEquals("punches the cop down", -99, cop.health);
		// Health is set to 100 so that the lady's healing shows as a rise above it.
		p.health = 100;
		Game.walkTo(14 * 16 + 8, false);
		assertTrue("the lady heals", p.health > 100);

		Game.climbLadder();
		assertEquals("up the ladder onto the platform", 129, p.y);
		// Looked up before the fight, while it is still found among the live actors, so that its x
		// can be the walk target.
		Sprite valrinex = Game.actor(GameView.actorKindBouncer);
		Game.fight(Game.world.actors[1]);
		if (p.y != 129) {
			Game.climbLadder(); // the cop led the player off the platform's edge
		}
		Game.walkTo(valrinex.x, false);
		Game.waitState(3);
		Game.next(Game.FIRE);
		Game.waitState(5);
		assertEquals(1, GameView.levelIndex);
		Game.next(Game.FIRE);
		Game.waitPlaying();
		assertEquals("level 2's record", 111, Game.tile(6, 13));
	}

	@Test
	public void d_progressSavedAtLevelStart() throws Exception {
		ScoreStore store = new ScoreStore();
		assertTrue(store.open());
		store.selectRecord(1);
		// After level 2 was reached at skill 1, record 1 holds level index 1.
		assertEquals(1, store.readScore());
	}

	@Test
	public void e_pauseResumesAndQuits() throws Exception {
		Game.pauseKey();
		Game.waitState(1);
		int frame = Game.world.frameCount;
		Thread.sleep(300);
		// Over 300 ms of pause the frame count must not move.
		assertEquals("the world stands still", frame, Game.world.frameCount);
		Game.next(Game.FIRE);
		Game.waitPlaying();
		Game.frames(2);
		Game.pauseKey();
		Game.waitState(1);
		Game.next(Game.DOWN);
		Game.next(Game.FIRE);
		Game.waitState(4);
	}

	@Test
	public void z_exitEndsTheMidlet() throws Exception {
		// Putting the cursor on a known item lets select step down to item 6.
		Game.core.menuSelection = 1;
		Game.select(6);
		Game.next(Game.FIRE);
		Game.waitFor("the MIDlet destroyed", () -> !(MIDletBridge.getCurrentMIDlet() instanceof ww_Main));
	}
}
