/*
 * Drives the game MIDlet end to end through the Rich helper, which starts it once in
 * MicroEmulator's headless runner and feeds it key codes and soft-key commands. The tests run in
 * name order (a_ to z_) and share one running MIDlet and the game's static fields. Each later test
 * therefore first calls Rich.title or Rich.newGame to reach a known screen, and z_exit must stay
 * last because it ends the MIDlet. Several tests write static fields such as positions, money or
 * the round count directly to force a situation, then check the screen or state the game reaches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Each job of the game, played from the title with the Motorola key codes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	@BeforeClass
	public static void start() throws Exception {
		// Rich.start launches the emulator only on its first call and blocks until a MenuCanvas is
		// current, so every test after this finds the game on its intro or title.
		Rich.start();
	}

	@Test
	public void a_introLogosThenTitleMenu() throws Exception {
		final MenuCanvas m = (MenuCanvas) Rich.current();
		// States 0 and 1 are the logo screens; FIRE skips to state 2, and the OK command moves on
		// to state 3, the title menu that the helpers wait for.
		assertTrue("a logo first", m.state < 2);
		Rich.press(Rich.FIRE);
		assertEquals(2, m.state);
		Rich.command(Command.OK); // 开始
		assertEquals(3, m.state);
		assertEquals(0, m.selectedIndex);
		Rich.press(Rich.DOWN, Rich.DOWN);
		assertEquals(2, m.selectedIndex);
		Rich.press(Rich.UP, Rich.UP, Rich.UP);
		// The menu wraps: from index 2, three UPs give 1, 0 and then 5, so the title menu has six
		// entries, 0 to 5.
		assertEquals(5, m.selectedIndex);
		// BACK from state 3 returns to state 2 and OK enters again, so both directions of the step
		// are checked.
		Rich.command(Command.BACK);
		assertEquals(2, m.state);
		Rich.command(Command.OK);
		assertEquals(3, m.state);
	}

	@Test
	public void b_continueRefusedWithoutSave() throws Exception {
		Rich.title();
		// DOWN selects entry 1; with no saved game the game shows a dialog of type 6 instead of
		// loading anything.
		Rich.press(Rich.DOWN, Rich.FIRE); // 继续游戏
		MessageDialog d = Rich.waitDialog(6);
		assertTrue(Rich.text(d).startsWith("您必须玩过游戏"));
		Rich.press(Rich.SOFT_L); // 返回
		Rich.title();
	}

	@Test
	public void c_newGamePlaysARoundAgainstTheAiAndAutosaves() throws Exception {
		// newGame(1) picks the second character, so slot 0 gets type 1 and the two computer slots
		// get two other, distinct types.
		final RichManCanvas g = Rich.newGame(1);
		assertEquals(1, RichManCanvas.playerTypes[0]);
		assertTrue(RichManCanvas.playerTypes[1] != 1 && RichManCanvas.playerTypes[2] != 1
				&& RichManCanvas.playerTypes[1] != RichManCanvas.playerTypes[2]);
		assertEquals(0, RichManCanvas.currentPlayer);
		// The player is placed on square 6 before rolling, so the turn passes on to the computer
		// players without an extra chance-card path.
		RichManCanvas.playerPositions[0] = 6; // no chance square within reach: the round stays the player's
		Rich.press(Rich.FIRE); // roll
		Rich.waitFor("the AI players have moved and it is the player's turn again", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Dialogs that do not dismiss themselves wait for a key; answering them with
				// SOFT_R inside the poll lets the computer turns carry on.
				if (Rich.current() instanceof MessageDialog && !((MessageDialog) Rich.current()).autoDismiss) {
					Rich.press(Rich.SOFT_R); // 购买 / 继续 / 确定
				}
				return RichManCanvas.playerPositions[1] != 29 && RichManCanvas.playerPositions[2] != 29
						&& RichManCanvas.roundCount == 1 && Rich.playersTurn(g);
			}
		});
		// The player's own roll must have moved him forward from square 6.
		assertTrue(RichManCanvas.playerPositions[0] > 6);
		// the round was saved: 继续游戏 brings it back
		int money = RichManCanvas.playerMoney[0];
		int pos = RichManCanvas.playerPositions[0];
		// In the in-game menu, UP from the first row wraps to the last row, which ends the game
		// and returns to the title.
		Rich.press(Rich.RIGHT, Rich.RIGHT, Rich.FIRE, Rich.UP, Rich.FIRE); // menu, 结束游戏
		Rich.waitScreen(MenuCanvas.class);
		// DOWN, FIRE on the title chooses continue, which rebuilds the game from the autosave;
		// money, position and type are compared with the values read before leaving.
		Rich.press(Rich.DOWN, Rich.FIRE);
		Rich.waitScreen(RichManCanvas.class);
		// assertNotSame shows that a new canvas was built from the save instead of the old one
		// being reused.
		assertNotSame(g, Rich.current());
		assertEquals(money, RichManCanvas.playerMoney[0]);
		assertEquals(pos, RichManCanvas.playerPositions[0]);
		assertEquals(1, RichManCanvas.playerTypes[0]);
	}

	@Test
	public void d_cardsSelectorDescriptionAndUse() throws Exception {
		Rich.newGame(0);
		// Putting card 6 in slot 1 gives the selector a second card; after the slot-0 card is
		// used, slot 0 is expected to hold 6, so a used card is removed and later cards move down.
		RichManCanvas.handCards[0][1] = 6;
		Rich.press(Rich.RIGHT, Rich.FIRE); // 卡片
		// Dialog types in this test: 7 is the card selector, 8 a card description and 5 the result
		// message.
		MessageDialog d = Rich.waitDialog(7);
		Rich.press(Rich.RIGHT);
		Rich.press(Rich.SOFT_R); // 选择
		d = Rich.waitDialog(8);
		assertTrue(Rich.text(d).startsWith("冬眠卡"));
		Rich.press(Rich.SOFT_L); // 返回 to the selector
		Rich.waitDialog(7);
		// LEFT goes back to slot 0, and SOFT_R opens its description.
		Rich.press(Rich.LEFT, Rich.SOFT_R);
		d = Rich.waitDialog(8);
		assertTrue(Rich.text(d).startsWith("现金卡"));
		int money = RichManCanvas.playerMoney[0];
		Rich.press(Rich.SOFT_R); // 使用
		d = Rich.waitDialog(5);
		int gain = RichManCanvas.playerMoney[0] - money;
		// The cash card's amount varies, so the test only bounds it to 100..600 and checks that
		// the message shows the exact gain.
		assertTrue(gain >= 100 && gain <= 600);
		assertEquals("您得到现金:美金 " + gain + ".", Rich.text(d));
		assertEquals(6, RichManCanvas.handCards[0][0]);
	}

	@Test
	public void e_inGameMenuHelpSoundAndBackToTitle() throws Exception {
		final RichManCanvas g = Rich.newGame(2);
		Rich.press(Rich.RIGHT, Rich.RIGHT, Rich.FIRE);
		// gameState 1 is the in-game menu and 0 is normal play.
		assertEquals(1, RichManCanvas.gameState);
		Rich.press(Rich.FIRE); // 回到游戏
		assertEquals(0, RichManCanvas.gameState);
		Rich.press(Rich.FIRE, Rich.DOWN, Rich.FIRE); // 游戏说明
		Rich.waitScreen(HelpCanvas.class);
		Rich.command(Command.BACK);
		Rich.waitScreen(RichManCanvas.class);
		// Help returns to the same RichManCanvas instance, not to a new game.
		assertEquals(g, Rich.current());
		boolean sound = RichmanTaiwanMIDlet.soundOn;
		// soundOn is static and later tests read it, so the value saved here is put back at the
		// end of the test.
		Rich.press(Rich.FIRE, Rich.DOWN, Rich.DOWN, Rich.FIRE, Rich.FIRE); // 声音设定, 背景音乐
		assertEquals(!sound, RichmanTaiwanMIDlet.soundOn);
		assertEquals(0, RichManCanvas.gameState);
		// The menu cursor is still on the sound row, so one DOWN reaches the end-game row.
		Rich.press(Rich.FIRE, Rich.DOWN, Rich.FIRE); // 结束游戏 (the menu keeps its place)
		Rich.waitFor("the title", new Callable<Boolean>() {
			public Boolean call() {
				return Rich.current() instanceof MenuCanvas;
			}
		});
		assertEquals(3, ((MenuCanvas) Rich.current()).state);
		RichmanTaiwanMIDlet.soundOn = sound;
	}

	@Test
	public void f_winRecordsTheRoundsInTheRanking() throws Exception {
		final RichManCanvas g = Rich.newGame(2);
		// Negative money marks both rivals as bankrupt; with currentPlayer 2 and roundCount 11,
		// advanceTurn closes the round as a win (gameState 2), and the ranking records 11 + 1 = 12
		// rounds.
		RichManCanvas.playerMoney[1] = -1;
		RichManCanvas.playerMoney[2] = -1;
		RichManCanvas.roundCount = 11;
		RichManCanvas.currentPlayer = 2;
		g.advanceTurn(false); // the round ends with both rivals bankrupt
		assertEquals(2, RichManCanvas.gameState);
		Rich.press(Rich.FIRE);
		Rich.waitScreen(RankingScreen.class);
		RankingScreen r = (RankingScreen) Rich.current();
		// Mode 3 shows the new entry with its rank; BACK then switches to mode 0, the top-three
		// list.
		assertEquals(3, r.mode);
		assertEquals(1, r.rank);
		Rich.command(Command.BACK);
		Rich.waitFor("the best three", new Callable<Boolean>() {
			public Boolean call() {
				return Rich.current() instanceof RankingScreen && ((RankingScreen) Rich.current()).mode == 0;
			}
		});
		r = (RankingScreen) Rich.current();
		// Column 0 is the name and column 1 the round count; the 12-round win ranks above the 105
		// entry, so fewer rounds rank higher.
		assertEquals("钱夫人", r.rows[0][0]);
		assertEquals("12", r.rows[0][1]);
		assertEquals("105", r.rows[1][1]);
		Rich.command(Command.BACK);
		Rich.title();
		Rich.press(Rich.DOWN, Rich.FIRE); // 继续游戏: the last game ended
		// After a finished game, continue is refused with a different type-6 message.
		assertTrue(Rich.text(Rich.waitDialog(6)).startsWith("您上次游戏已结束"));
		Rich.press(Rich.SOFT_L);
		Rich.press(Rich.DOWN, Rich.DOWN, Rich.FIRE); // 最高记录
		Rich.waitScreen(RankingScreen.class);
		assertEquals("12", ((RankingScreen) Rich.current()).rows[0][1]);
		Rich.command(Command.BACK);
		Rich.title();
	}

	@Test
	public void g_loseScreenBackToTitle() throws Exception {
		final RichManCanvas g = Rich.newGame(0);
		// Player 0 alone bankrupt leads to gameState 3, the loss screen, and FIRE goes back to the
		// title.
		RichManCanvas.playerMoney[0] = -1;
		g.advanceTurn(false);
		assertEquals(3, RichManCanvas.gameState);
		Rich.press(Rich.FIRE);
		Rich.waitScreen(MenuCanvas.class);
	}

	@Test
	public void h_helpPages() throws Exception {
		Rich.title();
		Rich.press(Rich.DOWN, Rich.DOWN, Rich.DOWN, Rich.FIRE); // 说明
		Rich.waitScreen(HelpCanvas.class);
		HelpCanvas h = (HelpCanvas) Rich.current();
		assertEquals(1, h.page);
		// From page 1, three RIGHTs leave page 3, so the third RIGHT does not change the page.
		Rich.press(Rich.RIGHT, Rich.RIGHT, Rich.RIGHT);
		assertEquals(3, h.page);
		Rich.press(Rich.LEFT);
		assertEquals(2, h.page);
		Rich.command(Command.BACK);
		Rich.title();
	}

	@Test
	public void i_soundSettings() throws Exception {
		MenuCanvas m = Rich.title();
		RichmanTaiwanMIDlet.soundOn = false;
		RichmanTaiwanMIDlet.effectsOn = false;
		// Two UPs from index 0 wrap to entry 4, the sound settings, shown as state 11.
		Rich.press(Rich.UP, Rich.UP, Rich.FIRE); // 声音设定
		assertEquals(11, m.state);
		// FIRE on the first row turns music on and returns to the title menu, state 3.
		Rich.press(Rich.FIRE); // 打开背景音乐
		assertTrue(RichmanTaiwanMIDlet.soundOn);
		assertEquals(3, m.state);
		// Choosing the effects row turns effects on and music off, so the two settings exclude
		// each other.
		Rich.press(Rich.UP, Rich.UP, Rich.FIRE, Rich.DOWN, Rich.FIRE); // 打开音效
		assertTrue(RichmanTaiwanMIDlet.effectsOn);
		assertFalse(RichmanTaiwanMIDlet.soundOn);
		RichmanTaiwanMIDlet.effectsOn = false;
	}

	@Test
	public void z_exit() throws Exception {
		Rich.title();
		// UP from index 0 wraps to entry 5, which ends the MIDlet.
		Rich.press(Rich.UP, Rich.FIRE); // 结束游戏
		Rich.waitFor("the MIDlet has ended", new Callable<Boolean>() {
			public Boolean call() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof RichmanTaiwanMIDlet);
			}
		});
	}
}
