/*
 * Owns every screen of the board game and switches the display among the title menu, the game
 * canvas, help, a ranking screen and modal message dialogs. screenState records which screen is
 * current so startApp can bring the same one back after a pause; most show methods set it. Dialog
 * helpers build a MessageDialog from a title, a text, an auto-dismiss flag and a kind code, then
 * make it current; the game canvas calls back into them. Two RecordStores persist data:
 * "DemoStatus" keeps two progress bytes and "RichManScore" keeps three (character, rounds) int
 * pairs. Static fields hold the sound player and the music and effects switches for other classes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RichmanTaiwanMIDlet extends MIDlet implements PlayerListener {
    /**
     * Set in the constructor so the static exitApp can reach the instance; exitApp clears it, so a
     * second exitApp call throws NullPointerException.
     */
    private static RichmanTaiwanMIDlet app;
    public MenuCanvas mainScreen;
    public RichManCanvas gameScreen;
    public RankingScreen rankingScreen;
    public MessageDialog dialogScreen;
    public boolean unusedFlag = false;
    public static SoundPlayer soundManager;
    /**
     * Values dispatched by startApp: -1 not yet shown, 0 title, 1 game, 2 ranking, 3 dialog, 4
     * title help, 5 game help.
     */
    public int screenState = -1;
    public boolean paymentPending = false;
    /**
     * Second byte of the "DemoStatus" record: hasSavedGame reads it, saveProgress writes it back,
     * and starting a new game resets it to 0.
     */
    public static int savedProgress = 0;
    /**
     * Looked up by region index in showBuyPrompt and showNameList, so every index passed there
     * must lie in 0..28.
     */
    public String[] regionNames = {"陕西", "甘肃", "新疆", "", "青海", "四川", "", "西藏", "云南", "", "贵州", "湖北", "湖南", "广西", "", "澳门", "香港", "", "杭州", "上海", "安徽", "", "苏州", "江苏", "", "吉林", "黑龙江", "辽宁", "北京"};
    /**
     * Order matches the character index 0..2 that showToll and loadScores use, though those
     * methods keep their own literal copies of the names.
     */
    public String[] playerNames = {"孙小美", "阿土伯", "钱夫人"};
    /**
     * One entry per card type; the text before the first newline is the card's name and the rest
     * its effect and when it may be used.
     */
    public String[] cardDescriptions = {
        "抢夺卡\n抢夺对手的卡片使用范围:对手",
        "均富卡\n将所有的现金平分給玩家\n使用范围:对手",
        "购地卡\n強制收购別人的土地包括房子\n使用范围:走到別人的土地時",
        "免罪卡\n使用此张卡片,就可免除牢狱之灾\n使用范围:坐牢時",
        "怪兽卡\n將相同区块土地上的建筑物,完全摧毀夷为平地\n使用范围:随机指定",
        "天使卡\n將相同区块土地上的建筑物,往上加盖一层\n使用范围:随机指定",
        "冬眠卡\n使对手停留原地三回合不能动作并丧失受租金的能力\n使用范围:对手",
        "现金卡\n掷骰子＊100倍方\n式换取得到现金使用范围:任何時间"
    };
    /**
     * soundOn gates background music and the mute state; effectsOn gates only the land sound in
     * confirmBuy.
     */
    public static boolean soundOn = false;
    public static boolean effectsOn = false;

    public RichmanTaiwanMIDlet() {
        app = this;
        soundManager = new SoundPlayer(this);
    }

    public void playerUpdate(Player player, String event, Object eventData) {
    }

    /**
     * Sets redrawBackground so the menu repaints its background when it comes back; screenState is
     * left as it was.
     */
    public void showMainScreen() {
        mainScreen.redrawBackground = true;
        Display.getDisplay(this).setCurrent(mainScreen);
    }

    public void showGameScreen() {
        screenState = 1;
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void showRankingScreen() {
        Display.getDisplay(this).setCurrent(rankingScreen);
    }

    public void showDialogScreen() {
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    /**
     * Any failure loading the title image or building the menu ends the application instead of
     * showing a broken screen.
     */
    public void showTitle(boolean loadingSplash) {
        screenState = 0;
        try {
            mainScreen = new MenuCanvas(this, Image.createImage("/richmant01.png"), loadingSplash);
            Display.getDisplay(this).setCurrent(mainScreen);
        } catch (Exception ex) {
            exitApp();
        }
    }

    /**
     * Needs mainScreen to exist already, because it writes the menu's selectedIndex.
     */
    public void showTitleHelp() {
        screenState = 4;
        Display.getDisplay(this).setCurrent(new HelpCanvas(this, true));
        mainScreen.selectedIndex = 3;
    }

    public void showGameHelp(boolean fromTitle) {
        screenState = 5;
        Display.getDisplay(this).setCurrent(new HelpCanvas(this, fromTitle));
        gameScreen.mainMenuSel = 0;
    }

    /**
     * A character of 0..2 starts a new game with that player; 3 or more loads the saved game
     * instead. loadGame returns 2 on success; 0 and 1 each discard the new canvas after stopping
     * its timers and show a kind-6 notice, and any other status leaves the display unchanged.
     */
    public void enterGame(int character) {
        screenState = 1;
        gameScreen = new RichManCanvas(this);
        if (character < 3) {
            savedProgress = 0;
            screenState = 1;
            gameScreen.setupPlayers(character);
            Display.getDisplay(this).setCurrent(gameScreen);
            // The player is stopped before the game music starts so two tracks never overlap; the
            // mute state is then set either way, so with soundOn false the player stays silent.
            if (soundOn) {
                soundManager.stop();
                soundManager.play("/sound/02-bgm.mid", -1);
            }
            if (soundOn) {
                soundManager.setMute(false);
            } else {
                soundManager.setMute(true);
            }
        } else {
            int status = gameScreen.loadGame();
            if (status != 2) {
                if (status == 0) {
                    gameScreen.stopTimers();
                    gameScreen = null;
                    Display.getDisplay(this).setCurrent(new MessageDialog(this, "无任何资料",
                            "您必须玩过游戏之后才能读取进度。",
                            false, 6));
                }
                if (status == 1) {
                    gameScreen.stopTimers();
                    gameScreen = null;
                    Display.getDisplay(this).setCurrent(new MessageDialog(this, "游戏结束",
                            "您上次游戏已结束,請选择开始新游戏。",
                            false, 6));
                }
            } else {
                screenState = 1;
                if (soundOn) {
                    soundManager.stop();
                    soundManager.play("/sound/02-bgm.mid", -1);
                }
                Display.getDisplay(this).setCurrent(gameScreen);
                if (soundOn) {
                    soundManager.setMute(false);
                } else {
                    soundManager.setMute(true);
                }
            }
        }
    }

    /**
     * Shared exit path from dialogs back to play; it makes the canvas current and then calls
     * scheduleAction(1000, 0) on it.
     */
    public void returnToGame() {
        screenState = 1;
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.scheduleAction(1000, 0);
    }

    public void confirmBuy() {
        // The house is built before the sound and the screen change, so the canvas already shows
        // the new building when it becomes current.
        gameScreen.buildHouse();
        if (effectsOn) {
            soundManager.play("/sound/land.mid", 1);
        }
        returnToGame();
    }

    public void showChance(String message, boolean autoDismiss) {
        screenState = 3;
        dialogScreen = new MessageDialog(this, "机会", message, autoDismiss, 2);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    /**
     * A level of 0 names the region being bought, 3 asks about a hotel, and any other level asks
     * about a house. The dialog dismisses itself unless player is 0. For example, showBuyPrompt(5,
     * 200, 1, 0) shows "您想要购买\n四川 吗 ?\n费用:美金$200" and closes on its own.
     */
    public void showBuyPrompt(int regionIndex, int price, int player, int level) {
        String message;
        if (level == 0) {
            message = new StringBuffer().append("您想要购买\n").append(regionNames[regionIndex]).append(" 吗 ?").append("\n费用:美金$").append(price).toString();
        } else if (level == 3) {
            message = new StringBuffer().append("您想要盖旅馆\n吗 ?\n费用:美金$").append(price).toString();
        } else {
            message = new StringBuffer().append("您想要盖房子\n吗 ?\n费用:美金$").append(price).toString();
        }
        dialogScreen = new MessageDialog(this, "买地", message, player != 0, 3);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    /**
     * Appends each region name to label, with ",\n" after the second name and ", " after the
     * others, no separator after the last, then a final period. For example, indices {0,1,2} with
     * label "L" give "L陕西, 甘肃,\n新疆."; an empty array gives "L.".
     */
    public void showNameList(String header, String label, int[] indices, boolean autoDismiss) {
        for (int i = 0; i < indices.length; i++) {
            label = new StringBuffer().append(label).append(regionNames[indices[i]]).toString();
            if (i != indices.length - 1) {
                if (i == 1) {
                    label = new StringBuffer().append(label).append(",\n").toString();
                } else {
                    label = new StringBuffer().append(label).append(", ").toString();
                }
            }
        }
        String full = new StringBuffer().append(label).append(".").toString();
        dialogScreen = new MessageDialog(this, header, full, autoDismiss, 2);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    /**
     * The card number travels as the message string; the kind-9 dialog receives it as text.
     */
    public void showCardObtained(int cardType, boolean autoDismiss) {
        dialogScreen = new MessageDialog(this, "获得卡片", String.valueOf(cardType), autoDismiss, 9);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showSelectCard(int slot) {
        // This overload of the constructor takes no auto-dismiss flag, unlike showUseCardNow,
        // which passes true with the same kind 7.
        dialogScreen = new MessageDialog(this, "选择卡片", String.valueOf(slot), 7);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showUseCard(int slot) {
        dialogScreen = new MessageDialog(this, "使用卡片", String.valueOf(slot), 8);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showUseCardNow(int slot) {
        dialogScreen = new MessageDialog(this, "使用卡片", String.valueOf(slot), true, 7);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    /**
     * The numeric result code becomes the dialog title; handlePayment is the caller shown here.
     */
    public void showResult(int code, String message) {
        dialogScreen = new MessageDialog(this, String.valueOf(code), message, false, 10);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void useCard(int card) {
        screenState = 1;
        // The canvas is made current before the card takes effect, so any redraw the card causes
        // happens on the visible screen.
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.useCard(card);
    }

    public void refreshGame() {
        gameScreen.startThread();
        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public void showCashGain(int amount, boolean autoDismiss) {
        // Routed through showCardUse, so a cash gain appears as a kind-5 card-use dialog.
        showCardUse(new StringBuffer().append("您得到现金:美金 ").append(amount).append(".").toString(), autoDismiss);
    }

    public void showNoCards() {
        dialogScreen = new MessageDialog(this, "无任何卡片", "你沒有卡片可以使用", false, 1);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showCardUse(String message, boolean autoDismiss) {
        dialogScreen = new MessageDialog(this, "卡片使用", message, autoDismiss, 5);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showJail(boolean used) {
        // used selects the pardon message of kind 5; otherwise the three-day jail notice of kind 2
        // is shown. Both dismiss themselves.
        if (used) {
            dialogScreen = new MessageDialog(this, "免罪", "已使用免罪卡,不必坐牢", true, 5);
        } else {
            dialogScreen = new MessageDialog(this, "坐牢", "坐牢\n您必须在此停留三天", true, 2);
        }
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showToll(int amount, int payer, int ownerCharacter) {
        // Owner 0 and 1 map to the first two names; any other value falls through to the third.
        // The dialog waits for input only when payer is 0.
        String ownerName = ownerCharacter == 0 ? "孙小美" : (ownerCharacter == 1 ? "阿土伯" : "钱夫人");
        dialogScreen = new MessageDialog(this, "支付金钱", new StringBuffer().append("付过路费给").append(ownerName).append(" 美金$ ").append(amount).toString(), payer != 0, 4);
        Display.getDisplay(this).setCurrent(dialogScreen);
    }

    public void showRankResult(int rank) {
        rankingScreen = new RankingScreen(this, 3, rank);
        Display.getDisplay(this).setCurrent(rankingScreen);
    }

    public void showScores() {
        String[][] scores = loadScores();
        // Mode 0 lists the table from loadScores; the menu selection is then set to 2, so
        // mainScreen must already exist.
        rankingScreen = new RankingScreen(this, 0, scores);
        Display.getDisplay(this).setCurrent(rankingScreen);
        mainScreen.selectedIndex = 2;
    }

    public void showScoresHighlight(int highlightIndex) {
        String[][] scores = loadScores();
        rankingScreen = new RankingScreen(this, 0, scores, highlightIndex);
        Display.getDisplay(this).setCurrent(rankingScreen);
    }

    /**
     * Returns false only when the stored first byte is 1, and also copies the second byte into
     * savedProgress. If the store or record cannot be read, it writes a fresh record with progress
     * 0 and returns true.
     */
    public boolean hasSavedGame() {
        boolean result = true;
        Object unused = null;
        try {
            byte[] record = RecordStore.openRecordStore("DemoStatus", false).getRecord(1);
            result = record[0] != 1;
            savedProgress = record[1];
        } catch (Exception ex) {
            saveProgress(0);
        }
        return result;
    }

    /**
     * Each value is cast to a byte, so only its low 8 bits are kept (300 is stored as 44). Record
     * 1 is overwritten when the store holds exactly one record; otherwise a new record is added.
     * All failures are ignored.
     */
    public void saveProgress(int progress) {
        Object unused = null;
        try {
            RecordStore store = RecordStore.openRecordStore("DemoStatus", true);
            byte[] data = new byte[2];
            data[0] = (byte) progress;
            data[1] = (byte) savedProgress;
            if (store.getNumRecords() != 1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads three (character index, rounds) int pairs, best first, and maps each index to a name.
     * A missing store, a short record or an index outside 0..2 throws, and then all three rows are
     * replaced by the default table 105, 155 and 166.
     */
    String[][] loadScores() {
        String[][] scores = new String[3][2];
        String[] names = {"孙小美", "阿土伯", "钱夫人"};
        try {
            RecordStore store = RecordStore.openRecordStore("RichManScore", false);
            ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in = new DataInputStream(stream);
            for (int i = 0; i < 3; i++) {
                scores[i][0] = names[in.readInt()];
                scores[i][1] = new StringBuffer().append("").append(in.readInt()).toString();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            scores[0][0] = "孙小美";
            scores[0][1] = "105";
            scores[1][0] = "阿土伯";
            scores[1][1] = "155";
            scores[2][0] = "钱夫人";
            scores[2][1] = "166";
        }
        return scores;
    }

    // Lower values place higher; returns the placement reached (1-3) or 0.
    public int recordScore(int character, int rounds) {
        // Every cell starts at -1. If the store does not exist, the same default table used by
        // loadScores is seeded instead.
        RecordStore store = null;
        int[][] scores = new int[3][2];
        int rankAchieved = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                scores[row][col] = -1;
            }
        }
        try {
            store = RecordStore.openRecordStore("RichManScore", false);
        } catch (Exception ex) {
            scores[0][0] = 0;
            scores[0][1] = 105;
            scores[1][0] = 1;
            scores[1][1] = 155;
            scores[2][0] = 2;
            scores[2][1] = 166;
        }
        try {
            if (store != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(stream);
                for (int row = 0; row < 3; row++) {
                    scores[row][0] = in.readInt();
                    scores[row][1] = in.readInt();
                }
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in updatHighScore: ").append(ex).toString());
        }
        // Strict comparisons mean a tie never displaces an existing entry. For example, with 105,
        // 155 and 166 stored, rounds 150 fails the first test and passes the second: the 155 entry
        // moves to third, 166 drops out, and the method returns 2.
        if (rounds < scores[0][1]) {
            scores[2][0] = scores[1][0];
            scores[2][1] = scores[1][1];
            scores[1][0] = scores[0][0];
            scores[1][1] = scores[0][1];
            scores[0][0] = character;
            scores[0][1] = rounds;
            rankAchieved = 1;
        } else if (rounds < scores[1][1]) {
            scores[2][0] = scores[1][0];
            scores[2][1] = scores[1][1];
            scores[1][0] = character;
            scores[1][1] = rounds;
            rankAchieved = 2;
        } else if (rounds < scores[2][1]) {
            scores[2][0] = character;
            scores[2][1] = rounds;
            rankAchieved = 3;
        }
        // Written row by row as character then rounds, the same order loadScores and the read
        // above expect.
        byte[] data = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 2; col++) {
                    out.writeInt(scores[row][col]);
                }
            }
            data = stream.toByteArray();
            stream.close();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // The store is opened with create true so the first score ever recorded also creates
            // it; the one-record rule matches saveProgress.
            RecordStore store1 = RecordStore.openRecordStore("RichManScore", true);
            if (store1.getNumRecords() != 1) {
                store1.addRecord(data, 0, data.length);
            } else {
                store1.setRecord(1, data, 0, data.length);
            }
            store1.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rankAchieved;
    }

    /**
     * Only a result of 1 clears paymentPending and shows success; a negative result shows the
     * retry message, and 0 or values above 1 show nothing.
     */
    public void handlePayment() {
        String gameName = "Richman";
        String vendor = "ACMEGAMES";
        String grade = "Grade";
        System.out.println("gameCharge");
        int result = SmsSender.sendMessage(gameName, vendor, grade);
        System.out.println(new StringBuffer().append("ret=").append(result).toString());
        if (result == 1) {
            paymentPending = false;
            showResult(result, "付费完成,您可继续游戏");
        } else if (result < 0) {
            showResult(result, "付费失败,请再试一次!");
        }
    }

    /**
     * Called on first start and on every resume; screenState chooses which screen to show again,
     * and -1 builds the title with the loading splash.
     */
    public void startApp() {
        System.out.println(screenState);
        System.gc();
        if (screenState == -1) {
            showTitle(true);
        } else if (screenState == 0) {
            showMainScreen();
        } else if (screenState == 1) {
            showGameScreen();
        } else if (screenState == 2) {
            showRankingScreen();
        } else if (screenState == 3) {
            showDialogScreen();
        } else if (screenState == 4) {
            showTitleHelp();
        } else if (screenState == 5) {
            showGameHelp(false);
        }
    }

    public void pauseApp() {
    }

    public void returnToTitle() {
        // The game canvas is dropped before the title is rebuilt; the title music plays only when
        // soundOn is set.
        gameScreen = null;
        screenState = 0;
        if (soundOn) {
            soundManager.play("/sound/01-title.mid", -1);
        }
        showTitle(false);
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        app.destroyApp(true);
        app.notifyDestroyed();
        app = null;
    }

    /**
     * Draws the text in outlineColor at each of the eight one-pixel offsets around (x, y), then
     * once in textColor on top, which gives a one-pixel border. The Graphics colour is left set to
     * textColor.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int textColor, int outlineColor, int anchor) {
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }
}
