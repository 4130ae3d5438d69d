import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, on a new game at the player's (孙小美, player 0) turn. */
public class RulesTest {
	RichManCanvas g;

	@BeforeClass
	public static void start() throws Exception {
		Rich.start();
	}

	@Before
	public void newGame() throws Exception {
		// A new game as character 0 before each test, then every square unowned and every hand
		// empty.
		g = Rich.newGame(0);
		for (int i = 0; i < 30; i++) {
			RichManCanvas.landLevels[i] = 0;
		}
		for (int p = 0; p < 3; p++) {
			for (int j = 0; j < 5; j++) {
				// 16 marks an empty hand slot, as the hand assertions below show.
				RichManCanvas.handCards[p][j] = 16;
			}
		}
		for (int k = 0; k < 2; k++) { // the spirits wait on START, where nobody stops
			RichManCanvas.cardSlots[k] = new int[] {k, -1, 29, 0};
		}
	}

	@After
	public void stop() throws Exception {
		// Stops the game's timers and waits out self-closing dialogs, so none acts on the next
		// test's screen.
		g.stopTimers();
		Rich.waitFor("no dialog closes by itself", new Callable<Boolean>() {
			public Boolean call() {
				return !(Rich.current() instanceof MessageDialog && ((MessageDialog) Rich.current()).autoDismiss);
			}
		});
	}

	/** Moves player 0 from a square by a number of steps, as a roll does. */
	void move(int from, int steps) {
		RichManCanvas.playerPositions[0] = from;
		// startDiceRoll takes the steps plus 5, for example move(2, 2) passes 7 and ends on square
		// 4.
		g.startDiceRoll(steps + 5);
	}

	@Test
	public void rentAndChains() throws Exception {
		int[] l = RichManCanvas.landLevels;
		// A level keeps one digit per owner: units for player 0, tens for player 1, hundreds for
		// player 2. The digit is the building: 1 land, 4 hotel.
		l[4] = 10; // 青海, player 1, land only
		assertEquals(80, g.calcRent(4)); // alone: 4/5 of the price
		l[5] = 10;
		// Squares 4 and 5 are a chain, so the rent is their prices, 100 + 90. Alone, square 4
		// gives 4/5 of 100, which is 80.
		assertEquals(100 + 90, g.calcRent(4)); // a chain of lands: each price
		l[10] = 20; l[11] = 20; l[12] = 30;
		assertEquals(3 * 500, g.calcRent(11)); // a chain with houses: 500 each
		l[5] = 1; // another owner breaks the chain
		assertEquals(80, g.calcRent(4));
		l[5] = 10;
		// The rent of 190 halves to 95. cardSlots holds the card at [0], the player it rides at
		// [1] (-1 for none) and its square at [2].
		RichManCanvas.cardSlots[0] = new int[] {0, 0, 29, 0}; // 小财神 on player 0: half rent
		move(2, 2);
		MessageDialog d = Rich.waitDialog(4);
		assertEquals(4500 - 95, RichManCanvas.playerMoney[0]);
		assertEquals(4500 + 95, RichManCanvas.playerMoney[1]);
		assertTrue(Rich.text(d).endsWith("美金$ 95"));
	}

	@Test
	public void buyingPassingStartAndUpgradeLevels() throws Exception {
		// 28 + 3 wraps over the 30 squares to square 1, and passing START pays 900.
		move(28, 3); // over START to 甘肃 (1), price 250
		MessageDialog d = Rich.waitDialog(3);
		assertEquals(4500 + 900, RichManCanvas.playerMoney[0]);
		assertEquals("您想要购买\n甘肃 吗 ?\n费用:美金$250", Rich.text(d));
		Rich.press(Rich.SOFT_R); // 购买
		assertEquals(1, RichManCanvas.landLevels[1]);
		assertEquals(5400 - 250, RichManCanvas.playerMoney[0]);
		g.stopTimers();

		RichManCanvas.currentPlayer = 1; // houses: +1 level of the owner's digit, dearer each level
		RichManCanvas.playerPositions[1] = 4;
		RichManCanvas.landLevels[4] = 10;
		// Land to one house on square 4 costs 160, and three houses to a hotel costs 800.
		g.buildHouse();
		assertEquals(20, RichManCanvas.landLevels[4]);
		assertEquals(4500 - 160, RichManCanvas.playerMoney[1]);
		RichManCanvas.currentPlayer = 2;
		RichManCanvas.playerPositions[2] = 4;
		RichManCanvas.landLevels[4] = 300;
		g.buildHouse(); // the hotel
		assertEquals(400, RichManCanvas.landLevels[4]);
		assertEquals(4500 - 800, RichManCanvas.playerMoney[2]);
	}

	@Test
	public void hotelOfferedAtLevelThree() throws Exception {
		RichManCanvas.landLevels[5] = 3;
		move(4, 1);
		MessageDialog d = Rich.waitDialog(3);
		assertTrue(Rich.text(d).startsWith("您想要盖旅馆"));
		assertTrue(Rich.text(d).endsWith("$720"));
		Rich.press(Rich.SOFT_L); // 放弃
		assertEquals(3, RichManCanvas.landLevels[5]);
		assertEquals(4500, RichManCanvas.playerMoney[0]);
	}

	@Test
	public void cardShopAndSpirits() throws Exception {
		// Square 9 sells a card, one of 0 to 7.
		move(8, 1); // 9 sells a card
		Rich.waitDialog(9);
		assertTrue(RichManCanvas.handCards[0][0] >= 0 && RichManCanvas.handCards[0][0] <= 7);
		RichManCanvas.cardSlots[1] = new int[] {2, -1, 8, 0}; // 天使 waits on 云南
		move(7, 1);
		Rich.waitFor("the angel rides player 0", new Callable<Boolean>() {
			public Boolean call() {
				return RichManCanvas.cardSlots[1][1] == 0;
			}
		});
		RichManCanvas.landLevels[8] = 1;
		move(7, 1); // with the angel, the player's own land goes up a level for nothing
		Rich.waitFor("a free house", new Callable<Boolean>() {
			public Boolean call() {
				return RichManCanvas.landLevels[8] == 2;
			}
		});
		assertEquals(4500, RichManCanvas.playerMoney[0]);
	}

	@Test
	public void eachCard() throws Exception {
		int[][] h = RichManCanvas.handCards;
		int[] m = RichManCanvas.playerMoney;
		int[] l = RichManCanvas.landLevels;
		g.useCard(0); // 抢夺卡 with nothing to take
		MessageDialog d = Rich.waitDialog(5);
		assertEquals("无任何的卡片可以抢夺.", Rich.text(d));
		h[1][0] = 6;
		g.useCard(0);
		Rich.waitDialog(9);
		assertEquals(6, h[0][0]);
		assertEquals(16, h[1][0]);

		// Halves round down: 401 gives up 200, so the player gains 300 + 200 = 500.
		m[0] = 1000; m[1] = 600; m[2] = 401;
		g.useCard(1); // 均富卡: the rivals' cash halved, the halves to the player
		assertArrayEquals(new int[] {1500, 300, 200}, m);
		d = Rich.waitDialog(5, d);
		assertEquals("获得 +美金$500", Rich.text(d));

		RichManCanvas.playerPositions[0] = 10;
		l[10] = 20;
		g.useCard(2); // 购地卡 on player 1's house
		// The building stays and the owner's digit moves from tens to units: 20 becomes 2.
		assertEquals(2, l[10]);
		d = Rich.waitDialog(5, d);
		assertEquals("此地区目前为您所有.", Rich.text(d));
		g.useCard(2); // not on the player's own land
		assertEquals("您不能在这使用卡片.", Rich.text(Rich.waitDialog(5, d)));

		for (int i = 0; i < 29; i++) {
			// These 7 squares stay unowned, and the other 22 of squares 0 to 28 get player 0's
			// level 3.
			l[i] = i == 3 || i == 6 || i == 9 || i == 14 || i == 17 || i == 21 || i == 24 ? 0 : 3;
		}
		g.useCard(4); // 怪兽卡: one district's buildings razed to the land
		assertTrue(count(1) >= 2 && count(1) <= 4);
		assertEquals(22, count(1) + count(3));

		for (int i = 0; i < 29; i++) {
			l[i] = l[i] == 0 ? 0 : 100;
		}
		g.useCard(5); // 天使卡: one district a level higher, player 2's too
		assertTrue(count(200) >= 2 && count(200) <= 4);
		assertEquals(22, count(100) + count(200));

		g.useCard(6); // 冬眠卡: a rival stops three turns
		// Exactly one rival gets the three turns.
		assertEquals(3, RichManCanvas.skipTurns[1] + RichManCanvas.skipTurns[2]);
		assertEquals(0, RichManCanvas.skipTurns[0]);
	}

	int count(int level) {
		int n = 0;
		for (int i = 0; i < 29; i++) {
			n += RichManCanvas.landLevels[i] == level ? 1 : 0;
		}
		return n;
	}

	@Test
	public void jailDays() throws Exception {
		move(13, 1);
		assertEquals("坐牢\n您必须在此停留三天", Rich.text(Rich.waitDialog(2)));
		assertEquals(3, RichManCanvas.pauseTurns[0]);
		RichManCanvas.currentPlayer = 2;
		// With player 2 current, the next turn is player 0's, which spends a jail day.
		g.advanceTurn(false); // a day in jail
		assertEquals(2, RichManCanvas.pauseTurns[0]);
	}

	@Test
	public void hibernationDays() throws Exception {
		RichManCanvas.skipTurns[1] = 3;
		g.advanceTurn(false); // player 1 sleeps this turn
		assertEquals(2, RichManCanvas.skipTurns[1]);
		assertEquals(1, RichManCanvas.currentPlayer);
	}

	@Test
	public void jailCard() throws Exception {
		RichManCanvas.pauseTurns[0] = 2;
		// Card 5 is the 天使卡 and card 3 the 免罪卡. Only the 3 is spent.
		RichManCanvas.handCards[0][0] = 5;
		RichManCanvas.handCards[0][1] = 3;
		RichManCanvas.currentPlayer = 2;
		g.advanceTurn(false); // the 免罪卡 frees the player, the angel card stays
		g.stopTimers();
		assertEquals(0, RichManCanvas.pauseTurns[0]);
		assertArrayEquals(new int[] {5, 16, 16, 16, 16}, RichManCanvas.handCards[0]);
		RichManCanvas.handCards[0][1] = 3;
		move(13, 1); // and keeps the player out of jail
		assertEquals("已使用免罪卡,不必坐牢", Rich.text(Rich.waitDialog(5)));
		assertEquals(0, RichManCanvas.pauseTurns[0]);
		assertArrayEquals(new int[] {5, 16, 16, 16, 16}, RichManCanvas.handCards[0]);
	}

	@Test
	public void bankruptcyAndEndOfGame() throws Exception {
		int[] l = RichManCanvas.landLevels;
		l[0] = 2; l[1] = 1; l[4] = 10; l[7] = 100;
		RichManCanvas.playerMoney[0] = 50;
		// 50 minus the rent of 80 leaves -30, and player 0's squares 0 and 1 become unowned.
		move(2, 2); // rent 80 on player 1's land
		Rich.waitDialog(4);
		assertEquals(-30, RichManCanvas.playerMoney[0]);
		assertArrayEquals(new int[] {0, 0, 10, 100}, new int[] {l[0], l[1], l[4], l[7]}); // the player's land is gone
		RichManCanvas.playerMoney[0] = 100;
		RichManCanvas.playerMoney[1] = -1;
		RichManCanvas.currentPlayer = 0;
		g.advanceTurn(false); // the bankrupt rival is passed over
		g.stopTimers();
		assertEquals(2, RichManCanvas.currentPlayer);
		assertEquals(0, RichManCanvas.gameState);
		g.stopTimers();
		RichManCanvas.playerMoney[1] = 100;
		RichManCanvas.playerMoney[2] = -1;
		RichManCanvas.currentPlayer = 1;
		RichManCanvas.roundCount = 4;
		g.saveGame();
		// Changed after the first save, so a record holding 40 proves the round end saved again.
		RichManCanvas.landLevels[13] = 40;
		g.advanceTurn(false); // the last rival is bankrupt: the round still ends, and is saved
		g.stopTimers();
		assertEquals(0, RichManCanvas.currentPlayer);
		assertEquals(5, RichManCanvas.roundCount);
		// The record holds the round count from before the round ended.
		RichManCanvas.roundCount = 4;
		assertArrayEquals(g.serializeState(), RecordStore.openRecordStore("RichMan", false).getRecord(1));
		RichManCanvas.playerMoney[0] = -1;
		g.advanceTurn(false);
		assertEquals(3, RichManCanvas.gameState); // lost
	}

	@Test
	public void saveLoadRoundTrip() throws Exception {
		RichManCanvas.playerPositions[1] = 12;
		RichManCanvas.playerMoney[2] = 1234;
		RichManCanvas.pauseTurns[1] = 2;
		RichManCanvas.handCards[0][0] = 7;
		RichManCanvas.landLevels[13] = 40;
		RichManCanvas.roundCount = 9;
		RichManCanvas.cardSlots[1] = new int[] {4, 2, 15, 3};
		byte[] saved = g.serializeState();
		g.saveGame();
		g.resetGame();
		assertEquals(0, RichManCanvas.landLevels[13]);
		// loadGame answers 2 for a game to continue and 1 for one that has ended.
		assertEquals(2, g.loadGame());
		g.stopTimers();
		RichManCanvas.roundCount--; // loading starts the next round
		assertArrayEquals(saved, g.serializeState());

		RichManCanvas.playerMoney[0] = -1;
		RichManCanvas.playerMoney[2] = -1;
		g.saveGame();
		assertEquals(1, g.loadGame()); // that game has ended
	}

	@Test
	public void rankingFewestRoundsFirst() throws Exception {
		RichmanTaiwanMIDlet app = Rich.midlet;
		// recordScore answers the 1-based rank among the best three, or 0 when the score stays out
		// of them.
		assertEquals(2, app.recordScore(1, 120));
		assertEquals(0, app.recordScore(2, 200));
		assertEquals(1, app.recordScore(2, 50));
		String[][] s = app.loadScores();
		assertArrayEquals(new String[] {"钱夫人", "50"}, s[0]);
		assertArrayEquals(new String[] {"孙小美", "105"}, s[1]);
		assertArrayEquals(new String[] {"阿土伯", "120"}, s[2]);
	}

	@Test
	public void smsPaymentAnswersUnpaid() throws Exception {
		// A null or empty argument gives -1. A send without an operator gives -5.
		assertEquals(-1, SmsSender.sendMessage(null, "ACMEGAMES", "Grade"));
		assertEquals(-1, SmsSender.sendMessage("Richman", "", "Grade"));
		assertEquals(-5, SmsSender.sendMessage("Richman", "ACMEGAMES", "Grade")); // no operator: the send fails
		Rich.midlet.handlePayment();
		MessageDialog d = Rich.waitDialog(10);
		assertEquals("付费失败,请再试一次!", Rich.text(d));
		assertTrue(RecordStore.openRecordStore("DemoStatus", false).getRecord(1)[0] != 1);
	}
}
