/*
 * Checks the game's rules directly on its world, after inPlay has brought a real MIDlet into level
 * 1 and stopped its timer so that nothing else moves the world. Before each test, level resets
 * level 0 and forces the play state, and tick then runs actors and effects one frame at a time.
 * This lets positions, health and screen states be asserted on exact frames. Keys reach GameCore
 * either directly (hold) or through the emulated display, and reflection reads GameView's tile map
 * and key flags. Only the progress test restarts the loop, and it stops it again in finally.
 */
package Valrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run frame by frame on the loaded game with its loop stopped. */
public class RulesTest {

	@BeforeClass
	public static void inPlay() throws Exception {
		Game.toMenu();
		Game.startGame();
		Game.stopLoop();
	}

	@Before
	public void levelOne() {
		level(0);
	}

	/**
	 * levelIndex is set before resetLevel, which loads that index's map. The screen fields are set
	 * by hand because no loading screen runs, and 8 frames pass before any test looks at the
	 * level.
	 */
	static Sprite level(int index) {
		GameView.levelIndex = index;
		Game.world.resetLevel();
		Game.core.screenMode = ww_Main.STATE_OFF;
		Game.core.screenState = ww_Main.STATE_PLAYING;
		tick(8);
		return Game.player();
	}

	/** One frame of play, as GameCore.paint runs it. */
	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			++Game.world.frameCount;
			Game.world.updateAllActors(null);
			Game.world.updateEffects(null);
		}
	}

	static void hold(int key, int n) {
		// Calls GameCore's key handlers on this thread, so the flags are set before the first
		// tick, and releases them after n frames.
		Game.core.keyPressed(key);
		tick(n);
		Game.core.keyReleased(key);
	}

	static void place(Sprite a, int x, int y) {
		a.x = x;
		a.y = y;
		// Velocities are zeroed so that motion from before the move does not carry over.
		a.velocityX = 0;
		a.velocityY = 0;
	}

	static void noCops() {
		for (Sprite a : Game.world.actors) {
			if (a.baseSize == GameView.actorKindEnemy) {
				// Health 0 counts as dead for every health > 0 check here.
				a.health = 0;
			}
		}
	}

	@Test
	public void thePackLoadsAllEntries() {
		GameView w = Game.world;
		assertEquals(168, w.pakCount);
		assertEquals(168, w.pakCursor);
		// Every tile image from 0 to 127 must load except 92, 93, 109 and 117 to 119.
		for (int i = 0; i < 128; i++) {
			if (i != 92 && i != 93 && i != 109 && (i < 117 || i > 119)) {
				assertNotNull("tile " + i, w.tileImages[i]);
			}
		}
		for (int i = 0; i < 22; i++) {
			assertNotNull("player frame " + i, w.actorFrames[GameView.actorKindPlayer][i]);
		}
		for (int kind = 1; kind <= GameView.actorKindLady; kind++) {
			assertNotNull("actor " + kind, w.actorFrames[kind][1]);
		}
		for (int kind = 10; kind <= 15; kind++) {
			assertNotNull("thrown weapon " + kind, w.effectFrames[kind][1]);
		}
		assertNotNull(w.effectFrames[GameView.smokeFrameKind][4]);
		assertNotNull(w.blueBlip);
	}

	@Test
	public void eachMapLoadsWithItsActors() throws Exception {
		for (int i = 0; i < 5; i++) {
			// A map file holds a width byte, a height byte, then width*height tile bytes, and
			// nothing after them.
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/maps/level" + (i + 1) + ".MAP"));
			int width = in.read(), height = in.read();
			byte[] tiles = new byte[width * height];
			in.readFully(tiles);
			assertEquals(-1, in.read());
			Sprite p = level(i);
			assertEquals(width, Game.world.mapWidth);
			assertEquals(height, Game.world.mapHeight);
			int[] kinds = new int[5];
			for (Sprite a : Game.world.actors) {
				if (a.health > 0) {
					kinds[a.baseSize]++;
				}
			}
			assertEquals("player, cops, the Valrinex, hood, lady", "[1, 2, 1, 0, 1]", java.util.Arrays.toString(kinds));
			for (int t = 0; t < tiles.length; t++) {
				int x = t % width, y = t / width;
				// Tile 120 marks the player's start, at x column*16 in that row. Any tile of 120
				// or more is loaded as the tile to its left, so a 120 at (5,13) loads as whatever
				// (4,13) holds.
				if (tiles[t] == 120) {
					assertEquals(x * 16, p.x);
					assertEquals(y, p.y / 16);
				}
				byte loaded = Game.tile(x, y);
				assertEquals(tiles[t] >= 120 ? Game.tile(x - 1, y) : tiles[t], loaded);
			}
			// The weapon flag is cleared on even indexes and kept on odd ones. Setting it back to
			// 1 makes the next level's check show either outcome.
			assertEquals("weapons kept on odd levels only", i % 2 == 0 ? 0 : 1, GameView.keyFlags[0]);
			GameView.keyFlags[0] = 1;
		}
	}

	@Test
	public void eachKeySetsItsFlag() throws Exception {
		// key, GameView's held flag, its one-frame flag, the player's direction after a frame (-1: unchanged)
		Object[][] keys = {
			{Game.UP, "upHeld", "upPressed", 0}, {Game.DOWN, "downHeld", "downPressed", 4},
			{Game.LEFT, "leftHeld", "leftPressed", 6}, {Game.RIGHT, "rightHeld", "rightPressed", 2},
			{Game.FIRE, "fireHeld", "firePressed", -1}, {(int) '0', "key0Held", "key0Pressed", -1},
			{(int) '1', "key1Held", "key1Pressed", 6}, {(int) '2', "key2Held", "key2Pressed", 0},
			{(int) '3', "key3Held", "key3Pressed", 2}, {(int) '4', "key4Held", "key4Pressed", 6},
			{(int) '5', "key5Held", "key5Pressed", -1}, {(int) '6', "key6Held", "key6Pressed", 2},
			{(int) '7', "key7Held", "key7Pressed", 5}, {(int) '8', "key8Held", "key8Pressed", 4},
			{(int) '9', "key9Held", "key9Pressed", 3}, {(int) '*', "starHeld", "starPressed", -1},
			{(int) '#', "poundHeld", "poundPressed", -1}};
		// The heading is reset to 7 and originO to 0 before each key, so a changed direction or a
		// punch shows after one frame.
		Sprite p = Game.player();
		GameView.keyFlags[0] = 1;
		for (Object[] k : keys) {
			int code = (Integer) k[0];
			String held = (String) k[1], once = (String) k[2];
			p.heading = 7;
			p.originO = 0;
			int weapon = GameView.currentKey;
			Game.display.keyPressed(code);
			// Keys sent through the display are polled for until the held flag shows.
			Game.waitFor(held, () -> flag(held));
			assertTrue(once, flag(once));
			Game.world.updatePlayerInput(null);
			// An entry of -1 means the heading must stay 7.
			assertEquals("direction of " + held, k[3].equals(-1) ? 7 : (int) (Integer) k[3], p.heading);
			assertTrue(once + " lasts one frame", !flag(once));
			assertEquals("punch", code == Game.FIRE || code == '*' ? 1 : 0, p.originO);
			assertEquals("weapon change", code == '#', weapon != GameView.currentKey);
			Game.display.keyReleased(code);
			Game.waitFor(held + " released", () -> !flag(held));
		}
	}

	@Test
	public void wallsFloorAndPlatformStopTheActor() {
		Sprite p = Game.player();
		noCops();
		place(p, 40, 209);
		hold(Game.LEFT, 15);
		tick(5);
		// From x 40, walking left stops at x 16, against the wall in column 0.
		assertEquals("the wall in column 0", 16, p.x);
		place(p, 100, 100);
		tick(30);
		assertEquals("lands on the floor", 209, p.y);
		assertEquals(0, p.energy);
		place(p, 400, 170);
		p.velocityY = -9;
		tick(3);
		assertTrue("the platform stops a jump from below", p.y >= 160);
	}

	@Test
	public void laddersClimbOntoThePlatform() {
		Sprite p = Game.player();
		noCops();
		place(p, 100, 209);
		tick(2);
		hold(Game.UP, 1);
		// As these asserts read it, lives is 1 on a ladder and 0 off one.
		assertTrue("off a ladder UP jumps", p.velocityY < 0 && p.lives == 0);
		// x 334 stands at level 1's ladder, which is near column 21 (x 336).
		place(p, 334, 209);
		tick(2);
		hold(Game.UP, 3);
		assertEquals("jumps onto the ladder", 1, p.lives);
		hold(Game.UP, 22);
		assertTrue(p.y < 129);
		hold(Game.RIGHT, 8);
		tick(8);
		assertEquals("stands on the platform", 129, p.y);
		assertTrue(p.x > 352);
		place(p, 334, 150);
		hold(Game.DOWN, 30);
		assertEquals("climbs down to the floor", 209, p.y);
		hold(Game.RIGHT, 5);
		assertTrue("and walks on", p.x > 340);
	}

	@Test
	public void recordsArePickedUpChangedAndThrown() throws Exception {
		Sprite p = Game.player();
		Sprite cop = Game.world.actors[4];
		place(p, 6 * 16 + 2, 209);
		tick(1);
		assertEquals(1, GameView.keyFlags[0]);
		assertEquals("the record leaves the map", 0, Game.tile(6, 13));
		hold('#', 1);
		assertEquals(0, GameView.currentKey);
		place(cop, p.x + 40, 209);
		p.heading = 2;
		hold(Game.FIRE, 1);
		tick(10);
		assertEquals("the record hits the cop", 10, cop.health);
		hold('#', 1);
		assertEquals("back to the fist", 5, GameView.currentKey);
	}

	@Test
	public void punchesBreakVendingMachinesAndKillCops() throws Exception {
		Sprite p = Game.player();
		Sprite cop = Game.world.actors[4];
		place(p, 9 * 16 + 2, 209);
		hold(Game.FIRE, 1);
		// Listed column by column: i/4 picks column 9 or 10, and i%4 picks row 10 to 13. For
		// example, i=5 means tile (10,11) must be 121.
		int[] broken = {120, 122, 124, 89, 121, 123, 125, 90};
		for (int i = 0; i < 8; i++) {
			assertEquals(broken[i], Game.tile(9 + i / 4, 10 + i % 4));
		}
		tick(3);
		place(cop, p.x + 4, 209);
		hold(Game.FIRE, 2);
		assertEquals("dead", -99, cop.health);
		assertEquals(1, p.killCount);
	}

	@Test
	public void copsHurtTheLadyHealsAndDeathIsGameOver() {
		Sprite p = Game.player();
		Sprite lady = Game.world.actors[3], cop = Game.world.actors[4];
		place(p, 100, 209);
		// The lady is kept away at x 40 so that only the cop acts on the player.
		place(lady, 40, 209);
		place(cop, 104, 209);
		tick(1);
		assertEquals("a cop's touch", 210, p.health);
		cop.health = 0;
		place(lady, 100, 209);
		tick(5);
		// With the cop dead and the lady on the player, 5 frames raise health from 210 to 215, one
		// point per frame.
		assertEquals("the lady heals", 215, p.health);
		place(lady, 40, 209);
		p.health = 5;
		cop.health = 20;
		place(cop, 104, 209);
		tick(1);
		assertTrue(p.health <= 0);
		// Screen 2 with screenMode ON is the game-over screen.
		assertEquals("game over", 2, Game.core.screenState);
		assertEquals(ww_Main.STATE_ON, Game.core.screenMode);
	}

	@Test
	public void touchingTheValrinexEndsTheLevelAndLevelFiveWins() {
		for (int i : new int[] {0, 3, 4}) {
			Sprite p = level(i), valrinex = Game.world.actors[2];
			assertEquals(GameView.actorKindBouncer, valrinex.baseSize);
			place(p, valrinex.x - 4, valrinex.y);
			tick(1);
			// Touching the Valrinex gives screen 3 on levels 1 and 4, but screen 2 on level 5.
			assertEquals(i == 4 ? 2 : 3, Game.core.screenState);
			assertTrue(p.health > 0);
		}
	}

	@Test
	public void progressIsSavedWhenALevelStarts() throws Exception {
		// skill, index of the level finished, then the highest level index saved for skill 1 and skill 2
		int[][] cases = {{1, 2, 3, 0}, {1, 0, 3, 0}, {2, 0, 3, 1}};
		// The level-end and loading screens need the running loop, so it is restarted here.
		Game.startLoop();
		try {
			for (int[] c : cases) {
				GameCore.skillLevel = c[0];
				GameView.levelIndex = c[1];
				Game.core.setState(3);
				Game.next(Game.FIRE);
				Game.waitState(5);
				Game.next(Game.FIRE);
				Game.waitPlaying();
				ScoreStore store = new ScoreStore();
				assertTrue(store.open());
				for (int skill = 1; skill <= 2; skill++) {
					store.selectRecord(skill);
					assertEquals("skill " + skill, c[1 + skill], store.readScore());
				}
			}
		} finally {
			// Pause, the stopped loop and skill 1 are restored, so the remaining tests find the
			// state inPlay left.
			Game.core.setState(1);
			Game.stopLoop();
			GameCore.skillLevel = 1;
		}
	}

	static boolean flag(String name) throws Exception {
		return GameView.class.getDeclaredField(name).getBoolean(null);
	}
}
