import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class RichManCanvas extends Canvas implements Runnable, CommandListener {

    RichmanTaiwanMIDlet midlet;
    private static Command selectCommand;
    private static Command backCommand;
    public static int menuCursor;
    public static int[] playerPositions;

    // 地图上的两个附身道具：[类型, 附身玩家(-1 表示仍在地图上), 所在格, 已附身回合]
    public static int[][] cardSlots;
    /**
     * -1 when no prop was just picked up; otherwise its type, shown once by paint.
     */
    public static int pendingProp = -1;
    public static int targetRoll;

    public static int[][] handCards;
    public static int[] playerMoney;
    public static int currentPlayer;
    public static int[] pauseTurns;  // 每位玩家剩余的坐牢回合
    public static int[] skipTurns;   // 每位玩家剩余的冬眠回合
    // 个位、十位、百位分别表示玩家 0、1、2 在该格的房屋等级
    public static int[] landLevels;
    public static int roundCount;
    public static int gameState;
    public static int diceValue;

    private final int originX = 110;
    private final int originY = 90;
    private final int[] startPositions = new int[]{32, 64, 96};
    private final int moneyLimit = 105;
    private final int cellsPerRow = 30;
    private final int bannerSize = 15;
    private final int bottomPanelY = 133;
    private String[] playerNames = new String[]{"孙小美", "阿土伯", "钱夫人"};
    private String[] eventTexts = new String[]{
        "购买违禁品收押两天",
        "中乐透得200元",
        "现金投资获利10％",
        "现金被小偷扒走10％",
        "报缴百分之五的所得税",
        "強烈地震侵袭本地",
        "火警特报",
        "投资房地产获额外收入200元"
    };
    static int[] playerTypes;

    private int statusTimer = 0;
    private boolean rollMoves = true;
    private boolean loaded = false;
    private boolean turnLocked = false;
    private volatile Thread animThread = null;

    private Timer gameTimer;
    private boolean[] bankrupt = new boolean[3];
    private String lastMessage = "";
    int lastRank = 0;

    private Font mediumFont;

    private String[] mainMenuItems = new String[]{"回到游戏", "游戏说明", "声音设定", "结束游戏"};
    private int[] menuItemY = new int[]{35, 60, 85, 110};
    private String[] soundOptions = new String[]{"开启", "关闭"};

    int mainMenuSel = 0;
    int optionSel = 0;
    private int menuMode = 0;
    private int menuX = 51;
    private int menuItemWidth = 74;
    private int menuItemHeight = 20;
    private int panelWidth = 57;
    private int panelHeight = 62;
    private int panelMargin = 20;
    private Font menuFont;

    private Vector imageList;
    public Image boardImage;
    public Image panelImage;
    public Image tileImage;
    public static Image[] cardImages = new Image[8];
    public static Image[] speakerImages = new Image[2];
    public static Image infoImage;
    public static Image[] propImages = new Image[5];
    private Random random = new Random();

    int[] landPrices;
    int[][] pieceOffsets;
    int[][] labelOffsets;

    /**
     * Special squares have price 0 and label offset -50. Player 0's starting card 7 is set after
     * resetGame, so the reset does not clear it.
     */
    public RichManCanvas(RichmanTaiwanMIDlet midlet) {
        landPrices = new int[]{180, 250, 200, 0, 100, 90, 0, 80, 60, 0, 200, 90, 100, 80, 0, 100, 80, 0, 110, 90, 90, 0, 250, 150, 0, 70, 100, 70, 80};
        pieceOffsets = new int[][]{
            {94, 24}, {70, 37}, {46, 50}, {20, 88}, {42, 101}, {66, 113}, {90, 138}, {64, 164}, {40, 176},
            {20, 212}, {50, 231}, {74, 244}, {98, 256}, {122, 268}, {170, 294}, {212, 270}, {236, 258},
            {270, 234}, {252, 208}, {228, 196}, {204, 184}, {170, 150}, {192, 126}, {216, 114}, {240, 100},
            {226, 68}, {200, 56}, {176, 44}, {150, 32}, {116, 10}
        };
        labelOffsets = new int[][]{
            {57, 27}, {32, 39}, {8, 52}, {-50, 50}, {56, 102}, {81, 115}, {-50, 95}, {34, 164}, {9, 176},
            {-50, 140}, {56, 228}, {82, 241}, {107, 254}, {133, 267}, {-50, 194}, {182, 266}, {206, 253},
            {-50, 158}, {261, 205}, {235, 192}, {210, 179}, {-50, 104}, {159, 126}, {184, 113}, {-50, 59},
            {234, 64}, {208, 52}, {181, 39}, {156, 26}, {-50, -50}
        };
        this.midlet = midlet;
        selectCommand = new Command("选择", Command.OK, 1);
        this.addCommand(selectCommand);
        this.setCommandListener(this);

        playerPositions = new int[3];
        cardSlots = new int[2][4];
        playerMoney = new int[3];
        playerTypes = new int[3];
        handCards = new int[3][5];
        landLevels = new int[30];
        pauseTurns = new int[3];
        skipTurns = new int[3];

        this.loadImages();
        this.resetGame();
        this.midlet.mainScreen = null;
        this.mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.gameTimer = new Timer();
        this.handCards[0][0] = 7;
        this.menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Moves play to the next living player. It saves at the start of every round and starts the
     * opponents' automatic turns.
     */
    public void advanceTurn(boolean afterLoad) {
        menuCursor = 0;
        statusTimer = 0;

        if (afterLoad) {
            // After a load this is set to 2, so the increment below makes player 0 current.
            currentPlayer = 2;
        } else {
            repaint();
            serviceRepaints();

            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }
        ++currentPlayer;
        currentPlayer %= 3;

        // Skipping one bankrupt player is enough: a bankrupt player 0, or two bankrupt opponents,
        // ends the game just below.
        if (playerMoney[currentPlayer] < 0) {
            ++currentPlayer;
            currentPlayer %= 3;
        }

        // The save happens before roundCount is incremented.
        if (currentPlayer == 0) {
            this.saveGame();
            if (this.midlet.paymentPending) {
                this.midlet.saveProgress(0);
            } else {
                this.midlet.saveProgress(1);
            }
            ++roundCount;
        }

        if (playerMoney[0] < 0) {
            this.endGame(0);
        } else if ((playerMoney[1] < 0) && (playerMoney[2] < 0)) {
            this.endGame(1);
        } else {

            repaint();
            serviceRepaints();

            // Jail: holding card 3 frees the player at once and consumes the card. Otherwise the
            // jail banner shows and one turn is served.
            if (pauseTurns[currentPlayer] > 0) {
                if (this.removeCard(currentPlayer, 3)) {
                    pauseTurns[currentPlayer] = 0;
                    this.scheduleAction(400, 0);
                } else {
                    statusTimer = 20;

                    repaint();
                    serviceRepaints();

                    this.scheduleAction(400, 0);

                    --pauseTurns[currentPlayer];
                }
            } else if (skipTurns[currentPlayer] > 0) {
                // Hibernation works like jail, but no card cancels it.
                statusTimer = 30;

                repaint();
                serviceRepaints();

                this.scheduleAction(400, 0);

                --skipTurns[currentPlayer];
            } else if (currentPlayer != 0) {
                this.scheduleAction(300, 1);
            } else {
                turnLocked = false;
            }
        }

    }

    /**
     * Once the game is won or lost, any key leaves the game. Otherwise input is taken only while
     * the menu is open or on player 0's turn before the dice are rolled.
     */
    public void keyPressed(int key) {
        if (gameState == 2) {
            this.stopTimers();
            this.midlet.showRankResult(lastRank);
            return;
        } else {
            if (gameState == 3) {
                this.quitGame();
                return;
            }

            if (gameState == 1 || currentPlayer == 0 && !turnLocked) {
            } else {
                return;
            }
        }

        switch (this.getGameAction(key)) {
            case Canvas.UP:
                if (gameState == 1) {
                    if (menuMode == 1) {
                        if (mainMenuSel > 0) {
                            --mainMenuSel;
                        } else {
                            mainMenuSel = mainMenuItems.length - 1;
                        }
                    } else if (menuMode == 2) {
                        if (optionSel > 0) {
                            --optionSel;
                        } else {
                            optionSel = soundOptions.length - 1;
                        }
                    }
                }
                break;
            case Canvas.LEFT:
                if (gameState != 1) {
                    // The cursor wraps over 0 to 2: roll, cards, menu.
                    menuCursor = menuCursor == 0 ? 2 : --menuCursor;
                }
                break;
            case Canvas.RIGHT:
                if (gameState != 1) {
                    menuCursor = menuCursor == 2 ? 0 : ++menuCursor;
                }
                break;
            case Canvas.DOWN:
                if (gameState == 1) {
                    if (menuMode == 1) {
                        if (mainMenuSel < mainMenuItems.length - 1) {
                            ++mainMenuSel;
                        } else {
                            mainMenuSel = 0;
                        }
                    }

                    if (menuMode == 2) {
                        if (optionSel < soundOptions.length - 1) {
                            ++optionSel;
                        } else {
                            optionSel = 0;
                        }
                    }
                }
                break;
            case Canvas.FIRE: {
                if (gameState != 1) {
                    switch (menuCursor) {
                        case 0:
                            this.startDiceRoll(this.randomInt(5) + 1 + 5);
                            // Locks input until advanceTurn comes back to player 0.
                            turnLocked = true;
                            break;
                        case 1:
                            // Hands are kept packed at the front, so a 16 in slot 0 means the hand
                            // is empty.
                            if (handCards[currentPlayer][0] == 16) {
                                this.midlet.showNoCards();
                            } else {
                                this.midlet.showSelectCard(0);
                            }
                            break;
                        case 2:
                            if (gameState != 1) {
                                gameState = 1;
                            }

                            // Cursor 2 opens the menu, or closes it when it is already open.
                            if (menuMode == 0) {
                                menuMode = 1;
                            } else if (menuMode == 1) {
                                menuMode = 0;
                                gameState = 0;
                            } else if (menuMode == 2) {
                                menuMode = 1;
                            }
                    }
                    break;
                }

                if (menuMode == 1) {
                    if (mainMenuSel == 0) {
                        menuMode = 0;
                        gameState = 0;
                    } else if (mainMenuSel == 1) {
                        this.midlet.showGameHelp(false);
                        menuMode = 0;
                        gameState = 0;
                    } else if (mainMenuSel == 2) {
                        menuMode = 2;
                    } else if (mainMenuSel == 3) {
                        if (selectCommand != null) {
                            this.removeCommand(selectCommand);
                        }
                        if (backCommand != null) {
                            this.removeCommand(backCommand);
                        }
                        this.quitGame();
                        repaint();
                        serviceRepaints();
                    }
                } else if (menuMode == 2) {
                    if (optionSel == 0) {
                        if (midlet.soundOn) {
                            midlet.soundOn = false;
                            midlet.soundManager.stop();
                        } else {
                            midlet.soundManager.play("/sound/02-bgm.mid", -1);
                            midlet.soundOn = true;
                        }
                    } else if (optionSel == 1) {
                        // Turning effects on also stops the background music; turning music on
                        // leaves effects as they are.
                        if (midlet.effectsOn) {
                            midlet.effectsOn = false;
                        } else {
                            midlet.effectsOn = true;
                            midlet.soundOn = false;
                            midlet.soundManager.stop();
                        }
                    }

                    menuMode = 0;
                    gameState = 0;
                }
            }
        }

        repaint();
        serviceRepaints();
    }

    /**
     * The board is offset so the current player's cell sits at originX, originY. Every cell
     * coordinate goes through the same offset.
     */
    public void paint(Graphics g) {
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 6; ++j) {
                g.drawImage(tileImage, i * 48, j * 48, 20);
            }
        }

        g.drawImage(boardImage, originX - pieceOffsets[playerPositions[currentPlayer]][0], originY - pieceOffsets[playerPositions[currentPlayer]][1], 20);

        // These loops stop at 28, so cell 29 never shows land.
        for (int i = 0; i < 29; ++i) {
            if (landLevels[i] != 0) {
                int j;
                if (landLevels[i] < 10) {
                    j = playerTypes[0];
                } else if (landLevels[i] < 100) {
                    j = playerTypes[1];
                } else {
                    j = playerTypes[2];
                }

                // The owner marker image is 17 + playerType of the owner found from the digit
                // band.
                g.drawImage((Image) imageList.elementAt(17 + j), originX - pieceOffsets[playerPositions[currentPlayer]][0] + labelOffsets[i][0], originY - pieceOffsets[playerPositions[currentPlayer]][1] + labelOffsets[i][1], 20);
            }
        }

        for (int i = 0; i < 29; ++i) {
            // Houses are drawn from level 2 up; 10 and 100 are level 1 for players 1 and 2. The
            // while keeps the leading digit, which is the level: 30 becomes 3, giving image 15.
            if (landLevels[i] >= 2 && landLevels[i] != 10 && landLevels[i] != 100) {
                int j = landLevels[i];

                while (j > 9) {
                    j /= 10;
                }

                g.drawImage((Image) imageList.elementAt(12 + j), originX - pieceOffsets[playerPositions[currentPlayer]][0] + labelOffsets[i][0] + 11, originY - pieceOffsets[playerPositions[currentPlayer]][1] + labelOffsets[i][1] + 16, 36);
            }
        }

        for (int i = 0; i < 29; ++i) {
            // Props lying on special squares are not drawn.
            if (i != 3 && i != 6 && i != 9 && i != 14 && i != 17 && i != 21 && i != 24 && i != 29) {
                for (int k = 0; k < cardSlots.length; ++k) {
                    if ((cardSlots[k][2] == i) && (cardSlots[k][2] == i)) {
                        if (cardSlots[k][1] == -1) {
                            if ((i < 0 || i >= 3) && (i <= 6 || i >= 9) && (i <= 14 || i >= 17) && (i <= 21 || i >= 24)) {
                                g.drawImage(propImages[cardSlots[k][0]], originX - pieceOffsets[playerPositions[currentPlayer]][0] + labelOffsets[i][0] - 10, originY - pieceOffsets[playerPositions[currentPlayer]][1] + labelOffsets[i][1] - 2, 20);
                            } else {
                                g.drawImage(propImages[cardSlots[k][0]], originX - pieceOffsets[playerPositions[currentPlayer]][0] + labelOffsets[i][0] + 30, originY - pieceOffsets[playerPositions[currentPlayer]][1] + labelOffsets[i][1] - 2, 20);
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < 3; ++i) {
            if (i != currentPlayer && !bankrupt[playerTypes[i]]) {
                this.drawPlayer(g, i);
            }
        }

        this.drawPlayer(g, currentPlayer);

        // The prop banner is drawn for one paint only, then cleared.
        if (pendingProp != -1) {
            switch (pendingProp) {
                case 0:
                    this.drawBanner(g, "小财神附身");
                    break;
                case 1:
                    this.drawBanner(g, "小衰神附身");
                    break;
                case 2:
                    this.drawBanner(g, "天使附身");
                    break;
                case 3:
                    this.drawBanner(g, "土地公公附身");
                    break;
                case 4:
                    this.drawBanner(g, "恶魔附身");
            }

            pendingProp = -1;
        }

        g.drawImage(panelImage, 0, bottomPanelY, 20);

        // diceValue 6, set on reset, hides the die. Faces 0 to 5 use images 2 to 7.
        if ((diceValue < 6) && (diceValue) >= 0) {
            g.drawImage((Image) imageList.elementAt(diceValue + 2), 47, 158, 20);
        }

        if (playerTypes[currentPlayer] == 0) {
            g.setColor(255, 171, 82);
        } else if (playerTypes[currentPlayer] == 1) {
            g.setColor(71, 140, 222);
        } else {
            g.setColor(255, 42, 0);
        }

        g.fillRect(4, 142, 36, 39);
        g.setColor(0, 0, 0);
        g.drawRect(4, 142, 36, 39);

        g.drawImage((Image) imageList.elementAt(playerTypes[currentPlayer] * 2 + 8), 8, 146, 20);

        if (playerTypes[currentPlayer] != 0) {
            g.drawImage((Image) imageList.elementAt(playerTypes[currentPlayer] - 1), 43, 139, 20);
        }

        g.setFont(this.mediumFont);
        int moneyColor = 0;

        if (playerTypes[currentPlayer] == 0) {
            moneyColor = 16755538;
        } else if (playerTypes[currentPlayer] == 1) {
            moneyColor = 4689118;
        } else if (playerTypes[currentPlayer] == 2) {
            moneyColor = 16722432;
        }

        RichmanTaiwanMIDlet.drawOutlinedText(g, "" + this.playerMoney[currentPlayer], 110, 137, moneyColor, 0, 20);
        g.setColor(255, 255, 0);

        // Cursor value 3 draws the highlight around the speaker icon instead of the three buttons.
        if (menuCursor < 3) {
            g.drawRect(45 + menuCursor * 44, 157, 36, 23);
            g.drawRect(46 + menuCursor * 44, 158, 34, 21);
        } else {
            g.drawRect(149, 137, 16, 14);
            g.drawRect(150, 138, 14, 12);
        }

        // The bankrupt flag is set once per player type, so its banner shows once.
        if (!bankrupt[playerTypes[currentPlayer]] && playerMoney[currentPlayer] < 0) {
            bankrupt[playerTypes[currentPlayer]] = true;
            this.drawBanner(g, playerNames[playerTypes[currentPlayer]] + "破產");
        } else if (this.statusTimer == 30) {
            this.drawBanner(g, "冬眠中");
        } else if (this.statusTimer == 20) {
            this.drawBanner(g, "坐牢中");
        } else if (this.statusTimer == 10) {
            this.drawBanner(g, "公园");
        } else if (this.statusTimer > 0) {
            this.drawBanner(g, "奖金$900");
            this.statusTimer = this.statusTimer == 4 ? 0 : ++this.statusTimer;
        }

        try {
            if (gameState == 2) {
                if (midlet.effectsOn) {
                    midlet.soundManager.play("/sound/win.mid", 1);
                }

                g.drawImage(Image.createImage("/richmant27.png"), 88, 84, 3);
                g.drawString("按任意键可以返回", 88, 100, 17);
            } else if (gameState == 3) {
                if (midlet.effectsOn) {
                    midlet.soundManager.play("/sound/lose.mid", 1);
                }
                g.drawImage(Image.createImage("/richmant28.png"), 88, 84, 3);
                g.drawString("按任意键可以返回", 88, 100, 17);
            }
        } catch (Exception e) {
        }

        if (midlet.soundOn || midlet.effectsOn) {
            g.drawImage(speakerImages[1], 150, 138, 20);
        } else {
            g.drawImage(speakerImages[0], 150, 138, 20);
        }

        // The back command exists only while the menu is open.
        if (gameState == 1) {
            if (backCommand == null) {
                backCommand = new Command("返回", Command.BACK, 1);
                this.addCommand(backCommand);
                this.setCommandListener(this);
            }

            g.setFont(menuFont);
            int i;
            if (menuMode == 1) {
                for (i = 0; i < mainMenuItems.length; ++i) {
                    if (mainMenuSel == i) {
                        g.setColor(0, 0, 255);
                    } else {
                        g.setColor(0, 0, 0);
                    }

                    g.fillRect(menuX, menuItemY[i], menuItemWidth, menuItemHeight);
                    g.setColor(255, 255, 0);
                    g.drawRect(menuX, menuItemY[i], menuItemWidth, menuItemHeight);
                    g.setColor(255, 255, 255);
                    g.drawString(mainMenuItems[i], (176 - menuFont.stringWidth(mainMenuItems[i])) / 2, menuItemY[i], 20);
                }
            } else if (menuMode == 2) {
                for (i = 0; i < soundOptions.length; ++i) {
                    if (optionSel == i) {
                        g.setColor(0, 0, 255);
                    } else {
                        g.setColor(0, 0, 0);
                    }

                    g.fillRect(menuX, 70 + i * 30, menuItemWidth, menuItemHeight);
                    g.setColor(255, 255, 1);
                    g.drawRect(menuX, 70 + i * 30, menuItemWidth, menuItemHeight);
                    g.setColor(255, 255, 255);

                    if (midlet.soundOn && i == 0) {
                        g.drawString("关闭背景音乐", (176 - menuFont.stringWidth("关闭背景音乐")) / 2, 70 + i * 30, 20);
                    } else if (!midlet.soundOn && i == 0) {
                        g.drawString("打开背景音乐", (176 - menuFont.stringWidth("打开背景音乐")) / 2, 70 + i * 30, 20);
                    }
                    if (midlet.effectsOn  && i == 1) {
                        g.drawString("关闭音效", (176 - menuFont.stringWidth("关闭音效")) / 2, 70 + i * 30, 20);
                    } else if (!midlet.effectsOn && i == 1) {
                        g.drawString("打开音效", (176 - menuFont.stringWidth("打开音效")) / 2, 70 + i * 30, 20);
                    }
                }
            }
        } else if (backCommand != null) {
            this.removeCommand(backCommand);
            backCommand = null;
        }

    }

    /**
     * Picks the piece sprite by board segment, so the piece faces along the path.
     */
    void drawPlayer(Graphics g, int player) {
        int pos = playerPositions[player];
        if (pos <= 2 || pos >= 6) {
            if (pos <= 8 || pos >= 14) {
                if (pos > 13 && pos < 17 || pos > 20 && pos < 24) {
                    g.drawImage((Image) imageList.elementAt(playerTypes[player] * 2 + 21), originX - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][0] + pieceOffsets[pos][0], originY - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][1] + pieceOffsets[pos][1] - 3, 20);
                } else if (pos > 16 && pos < 21 || pos > 23 && pos < 29) {
                    g.drawImage((Image) imageList.elementAt(playerTypes[player] * 2 + 9), originX - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][0] + pieceOffsets[pos][0], originY - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][1] + pieceOffsets[pos][1] - 3, 20);
                } else {
                    g.drawImage((Image) imageList.elementAt(playerTypes[player] * 2 + 20), originX - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][0] + pieceOffsets[pos][0], originY - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][1] + pieceOffsets[pos][1] - 2, 20);
                }
            } else {
                g.drawImage((Image) imageList.elementAt(playerTypes[player] * 2 + 8), originX - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][0] + pieceOffsets[pos][0], originY - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][1] + pieceOffsets[pos][1] - 2, 20);
            }
        } else {
            g.drawImage((Image) imageList.elementAt(playerTypes[player] * 2 + 8), originX - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][0] + pieceOffsets[pos][0], originY - pieceOffsets[RichManCanvas.playerPositions[RichManCanvas.currentPlayer]][1] + pieceOffsets[pos][1] - 2, 20);
        }

    }

    /**
     * Banner centred on x = 80, black border and white box. Anchor 65 is HCENTER | BOTTOM.
     */
    private void drawBanner(Graphics g, String text) {
        g.setFont(this.mediumFont);
        int width = g.getFont().stringWidth(text);
        g.setColor(0, 0, 0);
        g.fillRect(80 - (width / 2 + 2) - 1, 48, width + 2 + 2 + 2, 24);
        g.setColor(255, 255, 255);
        g.fillRect(80 - (width / 2 + 2), 49, width + 2 + 2, 22);
        g.setColor(255, 128, 0);
        g.drawString(text, 80, 67, 65);
    }

    public void scheduleAction(int delay, int mode) {
        this.gameTimer.schedule(new TickTask(this, mode), delay);
    }

    /**
     * If a roll thread is already running, only the target changes.
     */
    public void startDiceRoll(int target) {
        if (this.midlet.effectsOn) {
            this.midlet.soundManager.play("/sound/dice.mid", 1);
        }
        targetRoll = target;

        if (this.animThread == null) {
            this.animThread = new Thread(this);
            this.animThread.start();
        }
    }

    public void startThread() {
        this.animThread = new Thread(this);
        this.animThread.start();
    }

    /**
     * Dice animation thread, one frame every 80 ms. Frames 1 to 5 flash random faces, and the
     * fifth fixes the face at targetRoll - 6. After that the piece moves one cell per frame until
     * frameCounter reaches targetRoll, so it moves targetRoll - 5 cells. Example: a target of 9
     * shows face index 3 (dice4 image) and moves 4 cells.
     */
    public void run() {
        if (gameState >= 2 || gameState == 1) {
            return;
        }

        Thread t = Thread.currentThread();
        int frameCounter = 0;

        // The loop ends once animThread is replaced or set to null; stopTimers and endGame rely on
        // this to halt the animation.
        while (t == animThread) {
            try {
                Thread.sleep(80L);

                if (frameCounter == targetRoll) {
                    // Cleared before the landing logic runs, so a roll started from what follows
                    // gets a fresh thread.
                    animThread = null;
                    if (rollMoves) {
                        this.handleSquare();
                    } else {
                        rollMoves = true;
                        // In cash mode the roll pays (targetRoll - 5) * 100, which is 100 to 600,
                        // and the piece stays put.
                        playerMoney[currentPlayer] += (targetRoll - 5) * 100;
                        this.midlet.showCashGain((targetRoll - 5) * 100, currentPlayer != 0);
                    }
                }  else {
                    if (frameCounter < 5) {
                        diceValue = ++frameCounter == 5 ? targetRoll - 6 : this.randomInt(5);

                        repaint();
                        serviceRepaints();
                    } else if (frameCounter > 4) {
                        if (rollMoves) {
                            frameCounter++;
                            this.movePlayer(frameCounter);

                            repaint();
                            serviceRepaints();
                        } else {
                            frameCounter = targetRoll;
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }
    /**
     * Moves one cell. Cell 29 wraps to 0. Step is 6 on the first cell of a roll, so a player who
     * starts the roll on cell 29 gets no 900 bonus; walking through cell 29 mid-roll does pay it.
     * Player 0's savedProgress counts every wrap.
     */
    private void movePlayer(int step) {

        playerPositions[currentPlayer]++;

        if (playerPositions[currentPlayer] == 30) {
            if (currentPlayer == 0) {
                this.midlet.savedProgress++;
            }
            if (step != 6) {
                this.statusTimer = 1;
                playerMoney[currentPlayer] += 900;
            }
            playerPositions[currentPlayer] = 0;
        }

    }

    /**
     * Special squares: 3 and 17 draw an event, 6 and 21 are park, 9 and 24 draw a card, 14 is
     * jail, 29 is start. Every other cell is handled as land, and then props are checked.
     */
    private void handleSquare() {
        switch (playerPositions[currentPlayer]) {
            case 3:
            case 17:
                this.drawEventCard();
                return;
            case 6:
            case 21:
                this.statusTimer = 10;

                repaint();
                serviceRepaints();

                this.scheduleAction(1000, 0);
                return;
            case 9:
            case 24:
                this.addCardToHand(10);
                return;
            case 14:
                this.sendToJail();
                return;
            case 29:
                this.scheduleAction(1000, 0);
                return;
            default:
                this.processSquare();

                // The prop holder's counter goes up on each landing on an ordinary cell. When it
                // is already past 4, setupCards rerolls this slot; its argument names the other
                // slot, which is kept.
                for (int i = 0; i < cardSlots.length; ++i) {
                    if (cardSlots[i][1] != -1) {
                        if (cardSlots[i][1] == currentPlayer) {
                            if (cardSlots[i][3] <= 4) {
                                ++cardSlots[i][3];
                            } else {
                                this.setupCards(i == 0 ? 1 : 0);
                            }
                        }
                    } else if ((playerPositions[currentPlayer] == cardSlots[i][2]) && (cardSlots[0][1] != currentPlayer) && (cardSlots[1][1] != currentPlayer)) {
                        pendingProp = cardSlots[i][0];
                        cardSlots[i][1] = currentPlayer;

                        System.out.println("prop = " + pendingProp + " char = " + currentPlayer);
                    }
                }
        }

    }

    /**
     * Cost of the next step at the current cell: price, then 8/5, 24/5 and 8 times price. Example
     * at price 100: 100, 160, 480, 800. Level 4 matches no case, so it returns false.
     */
    private boolean canAfford() {
        boolean affordable = false;
        switch (landLevels[playerPositions[currentPlayer]]) {
            case 0:
                affordable = playerMoney[currentPlayer] >= landPrices[playerPositions[currentPlayer]];
                break;
            case 1:
            case 10:
            case 100:
                affordable = playerMoney[currentPlayer] >= landPrices[playerPositions[currentPlayer]] * 8 / 5;
                break;
            case 2:
            case 20:
            case 200:
                affordable = playerMoney[currentPlayer] >= landPrices[playerPositions[currentPlayer]] * 24 / 5;
                break;
            case 3:
            case 30:
            case 300:
                affordable = playerMoney[currentPlayer] >= landPrices[playerPositions[currentPlayer]] * 8;
        }

        return affordable;
    }

    /**
     * Prop types held by the current player: 0 halves rent, 1 blocks buying and building, 2 adds a
     * free level, 3 takes the land, 4 demolishes it.
     */
    private void processSquare() {
        if (landLevels[playerPositions[currentPlayer]] <= 0) {
            boolean canBuy = true;

            for (int i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i][0] == 1 && cardSlots[i][1] == currentPlayer) {
                    canBuy = false;
                    break;
                }
            }

            if (!canBuy) {
                System.out.println("buy land faild");
                this.scheduleAction(1000, 0);
                return;
            }

            if (this.canAfford()) {
                this.askBuy();
            } else {
                this.scheduleAction(1000, 0);
            }
        } else if (this.canBuildHere()) {
            int i;
            for (i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i][0] == 2 && cardSlots[i][1] == currentPlayer) {
                    switch (landLevels[playerPositions[currentPlayer]]) {
                        case 0:
                            if (currentPlayer == 0) {
                                landLevels[playerPositions[currentPlayer]] = 1;
                            } else if (currentPlayer == 1) {
                                landLevels[playerPositions[currentPlayer]] = 10;
                            } else if (currentPlayer == 2) {
                                landLevels[playerPositions[currentPlayer]] = 100;
                            }
                            break;
                        case 1:
                        case 10:
                        case 100:
                            // Doubling raises level 1 to 2 in the same band, e.g. 10 to 20.
                            landLevels[playerPositions[currentPlayer]] += landLevels[playerPositions[currentPlayer]];
                            break;
                        case 2:
                        case 20:
                        case 200:
                            // Adding half raises level 2 to 3, e.g. 20 + 10 = 30. Levels 3 and 4
                            // are left as they are.
                            landLevels[playerPositions[currentPlayer]] += landLevels[playerPositions[currentPlayer]] / 2;
                    }

                    this.scheduleAction(1000, 0);
                    return;
                }
            }

            for (i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i][0] == 4 && cardSlots[i][1] == currentPlayer) {
                    System.out.println("the hourse is pull down");
                    // The devil demolishes the cell even on the holder's own land.
                    landLevels[playerPositions[currentPlayer]] = 0;

                    this.scheduleAction(1000, 0);
                    return;
                }
            }

            boolean canBuild = true;

            for (int j = 0; j < cardSlots.length; ++j) {
                if (cardSlots[j][0] == 1 && cardSlots[j][1] == currentPlayer) {
                    canBuild = false;
                    break;
                }
            }

            if (!canBuild) {
                System.out.println("buy hourse faild");

                this.scheduleAction(1000, 0);
                return;
            }

            if (playerMoney[currentPlayer] >= landPrices[playerPositions[currentPlayer]]) {
                int unit = 1;

                for (int j = 0; j < currentPlayer; ++j) {
                    unit *= 10;
                }

                // unit is 10 to the power of the player index; level 4 is the cap, e.g. 400 for
                // player 2.
                if (landLevels[playerPositions[currentPlayer]] == 4 * unit) {
                    this.scheduleAction(1000, 0);
                } else if (this.canAfford()) {
                    this.askBuy();
                } else {
                    this.scheduleAction(1000, 0);
                }
            } else {
                this.scheduleAction(1000, 0);
            }
        } else if (pauseTurns[landOwner()] <= 0 && skipTurns[landOwner()] <= 0) {
            int i;
            for (i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i][0] == 2 && cardSlots[i][1] == currentPlayer) {
                    switch (landLevels[playerPositions[currentPlayer]]) {
                        case 0:
                            if (currentPlayer == 0) {
                                landLevels[playerPositions[currentPlayer]] = 1;
                            } else if (currentPlayer == 1) {
                                landLevels[playerPositions[currentPlayer]] = 10;
                            } else if (currentPlayer == 2) {
                                landLevels[playerPositions[currentPlayer]] = 100;
                            }
                            break;
                        case 1:
                        case 10:
                        case 100:
                            landLevels[playerPositions[currentPlayer]] += landLevels[playerPositions[currentPlayer]];
                            break;
                        case 2:
                        case 20:
                        case 200:
                            landLevels[playerPositions[currentPlayer]] += landLevels[playerPositions[currentPlayer]] / 2;
                    }

                    this.scheduleAction(1000, 0);
                    return;
                }
            }

            for (i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i][0] == 4 && cardSlots[i][1] == currentPlayer) {
                    System.out.println("the hourse is pull down");
                    landLevels[playerPositions[currentPlayer]] = 0;

                    this.scheduleAction(1000, 0);
                    return;
                }
            }

            for (i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i][0] == 3 && cardSlots[i][1] == currentPlayer) {
                    System.out.println("change the land and hourse to me");

                    this.transferLand();
                    return;
                }
            }

            this.payRent(this.landOwner(), this.calcRent(playerPositions[currentPlayer]));
        } else {
            this.scheduleAction(1000, 0);
        }

    }

    /**
     * Charges the same table as canAfford, then adds one unit. From 0 this also makes the current
     * player owner. Example: player 1 on an empty price-200 cell pays 200 and the level becomes
     * 10.
     */
    public void buildHouse() {
        switch (landLevels[playerPositions[currentPlayer]]) {
            case 0:
                playerMoney[currentPlayer] -= landPrices[playerPositions[currentPlayer]];
                break;
            case 1:
            case 10:
            case 100:
                playerMoney[currentPlayer] -= landPrices[playerPositions[currentPlayer]] * 8 / 5;
                break;
            case 2:
            case 20:
            case 200:
                playerMoney[currentPlayer] -= landPrices[playerPositions[currentPlayer]] * 24 / 5;
                break;
            case 3:
            case 30:
            case 300:
                playerMoney[currentPlayer] -= landPrices[playerPositions[currentPlayer]] * 8;
        }

        landLevels[playerPositions[currentPlayer]] += currentPlayer == 0 ? 1 : (currentPlayer == 1 ? 10 : 100);
    }

    /**
     * A held plutus halves the rent by shift, e.g. 391 becomes 195. The owner always receives the
     * full amount charged. A payer who drops below zero loses every cell in their band.
     */
    private void payRent(int owner, int rent) {
        for (int i = 0; i < cardSlots.length; ++i) {
            if (cardSlots[i][0] == 0 && cardSlots[i][1] == currentPlayer) {
                System.out.println("the plutus works");
                System.out.println("before money = " + rent);
                rent >>= 1;
                System.out.println("after money = " + rent);
            }
        }

        playerMoney[currentPlayer] -= rent;
        playerMoney[owner] += rent;

        if (playerMoney[currentPlayer] < 0) {
            int i;
            switch (currentPlayer) {
                case 0:
                    for (i = 0; i < landLevels.length; ++i) {
                        if (landLevels[i] < 10 && landLevels[i] > 0) {
                            landLevels[i] = 0;
                        }
                    }
                    break;
                case 1:
                    for (i = 0; i < landLevels.length; ++i) {
                        if (landLevels[i] >= 10 && landLevels[i] < 100) {
                            landLevels[i] = 0;
                        }
                    }
                    break;
                case 2:
                    for (i = 0; i < landLevels.length; ++i) {
                        if (landLevels[i] >= 100) {
                            landLevels[i] = 0;
                        }
                    }
            }
        }

        this.midlet.showToll(rent, currentPlayer, playerTypes[owner]);
    }

    /**
     * Value of a single cell, used as rent when it has no street neighbours: 4/5, 2, 14/5 and 4
     * times price. At price 100: 80, 200, 280, 400. Level 0 gives 0.
     */
    int landValue(int pos) {
        int value = 0;

        switch (landLevels[pos]) {
            case 1:
            case 10:
            case 100:
                value = landPrices[pos] * 4 / 5;
                break;
            case 2:
            case 20:
            case 200:
                value = landPrices[pos] * 2;
                break;
            case 3:
            case 30:
            case 300:
                value = landPrices[pos] * 14 / 5;
                break;
            case 4:
            case 40:
            case 400:
                value = landPrices[pos] * 4;
        }

        return value;
    }

    /**
     * The band gives the owner: under 10 is player 0, under 100 is player 1, else player 2. An
     * empty cell also reads as player 0.
     */
    private int landOwner() {
        return landLevels[playerPositions[currentPlayer]] < 10 ? 0 : (landLevels[playerPositions[currentPlayer]] < 100 ? 1 : 2);
    }

    /**
     * Rent for landing on pos. The owner is read from the digit band of the level. The walk
     * gathers every adjacent cell in the same band on both sides. It stops at cell 0, at another
     * owner's cell, or at a level-0 cell, and the special squares always stay 0, so they split
     * streets. With no neighbours the rent is landValue of the cell alone. With a street, every
     * neighbour adds rentFor and so does the landed cell. Example: player 1 owns cells 10, 11 and
     * 12 at level 1 (prices 200, 90, 100). Landing on 11 costs 200 + 100 + 90 = 390; cell 11 alone
     * would cost 90 * 4 / 5 = 72.
     */
    int calcRent(int pos) {
        int streetRent = 0;
        int unit = landLevels[pos] < 10 ? 1 : (landLevels[pos] < 100 ? 10 : 100);

        int i = pos;
        while (true) {
            // The band is unit to 4 * unit. For unit 10 that accepts 10 to 40, so a player-0 level
            // of 3 or a player-2 level of 100 ends the street.
            if ((i == 0) || (landLevels[i - 1] == 0) || (landLevels[i - 1] < unit) || (landLevels[i - 1] > unit * 4)) {
                break;
            }

            streetRent += rentFor(landLevels[i - 1], i - 1);
            --i;
        }

        for (i = pos; (landLevels[i + 1] != 0) && (landLevels[i + 1] >= unit) && (landLevels[i + 1] <= unit * 4); ++i) {
            streetRent += rentFor(landLevels[i + 1], i + 1);
        }

        int rent;
        if (streetRent == 0) {
            rent = this.landValue(pos);
        } else {
            rent = streetRent + rentFor(landLevels[pos], pos);
        }

        return rent;
    }

    /**
     * A street cell at level 1 adds its list price; any higher level adds a flat 500.
     */
    int rentFor(int level, int pos) {
        switch (level) {
            case 1:
            case 10:
            case 100:
                return landPrices[pos];
            default:
                return 500;
        }
    }

    /**
     * Dividing at most twice keeps the level digit, e.g. 300 becomes 3. The price follows the
     * canAfford table.
     */
    private void askBuy() {
        int level = landLevels[playerPositions[currentPlayer]];

        for (int i = 0; i < 2; ++i) {
            if (level >= 10) {
                level /= 10;
            }
        }

        int price = 0;
        switch (level) {
            case 0:
                price = landPrices[playerPositions[currentPlayer]];
                break;
            case 1:
                price = landPrices[playerPositions[currentPlayer]] * 8 / 5;
                break;
            case 2:
                price = landPrices[playerPositions[currentPlayer]] * 24 / 5;
                break;
            case 3:
                price = landPrices[playerPositions[currentPlayer]] * 8;
        }

        this.midlet.showBuyPrompt(playerPositions[currentPlayer], price, currentPlayer, level);
    }

    /**
     * Draws event 0 to 7. Event 0 moves the player to cell 14 with two turns of jail and does not
     * check for card 3. The percentage events use integer maths on the balance before the change.
     * Example at 4500: gain 450 to 4950, theft 450 to 4050, tax 225 to 4275. Events 5 and 6 show
     * their own report instead of the chance text.
     */
    private void drawEventCard() {
        int event = this.randomInt(7);
        String text = this.eventTexts[event];

        switch (event) {
            case 0:
                pauseTurns[currentPlayer] += 2;
                playerPositions[currentPlayer] = 14;
                break;
            case 1:
                playerMoney[currentPlayer] += 200;
                break;
            case 2:
                text = text + "\n 获得美金" + playerMoney[currentPlayer] / 10;
                playerMoney[currentPlayer] = playerMoney[currentPlayer] * 110 / 100;
                break;
            case 3:
                text = text + "\n 损失美金$" + playerMoney[currentPlayer] / 10;
                playerMoney[currentPlayer] = playerMoney[currentPlayer] * 90 / 100;
                break;
            case 4:
                text = text + "\n 支付美金$" + playerMoney[currentPlayer] * 5 / 100;
                playerMoney[currentPlayer] = playerMoney[currentPlayer] * 95 / 100;
                break;
            case 5:
                this.triggerCardEvent(15);
                break;
            case 6:
                this.burnDistricts();
                break;
            case 7:
                playerMoney[currentPlayer] += 200;
        }

        if (event != 5 && event != 6) {
            this.midlet.showChance(text, currentPlayer != 0);
        }

    }

    /**
     * Replaces only the first matching card with 16. The second pass moves that gap to the end so
     * the hand stays packed. Returns false and leaves the hand unchanged when the card is absent.
     */
    private boolean removeCard(int player, int card) {
        int found = 0;

        int i;
        for (i = 0; i < handCards[0].length; ++i) {
            if (handCards[player][i] == card) {
                found = 1;
            }
        }

        if (found == 0) {
            return false;
        } else {
            for (i = 0; i < 5; ++i) {
                if (handCards[player][i] == card) {
                    handCards[player][i] = 16;
                    i = 5;
                }
            }

            for (i = 0; i < 4; ++i) {
                if (handCards[player][i] == 16) {
                    handCards[player][i] = handCards[player][i + 1];
                    handCards[player][i + 1] = 16;
                }
            }

            return true;
        }
    }

    /**
     * Raises each owned cell by one level in its band; normalizeLevel caps it at 4. Empty cells
     * stay empty.
     */
    private void upgradeRange(int from, int to) {
        for (int i = from; i < to + 1; ++i) {
            if (landLevels[i] >= 100) {
                landLevels[i] += 100;
            } else if (landLevels[i] >= 10) {
                landLevels[i] += 10;
            } else if (landLevels[i] > 0) {
                ++landLevels[i];
            }

            normalizeLevel(i);
        }

    }

    void normalizeLevel(int pos) {
        landLevels[pos] = landLevels[pos] == 5 ? 4 : (landLevels[pos] == 50 ? 40 : (landLevels[pos] == 500 ? 400 : landLevels[pos]));
    }

    /**
     * The eight districts are the runs of land between the special squares.
     */
    private void triggerCardEvent(int type) {
        switch (this.randomInt(7)) {
            case 0:
                this.applyRegionEvent(type, 0, 2);
                break;
            case 1:
                this.applyRegionEvent(type, 4, 5);
                break;
            case 2:
                this.applyRegionEvent(type, 7, 8);
                break;
            case 3:
                this.applyRegionEvent(type, 10, 13);
                break;
            case 4:
                this.applyRegionEvent(type, 15, 16);
                break;
            case 5:
                this.applyRegionEvent(type, 18, 20);
                break;
            case 6:
                this.applyRegionEvent(type, 22, 23);
                break;
            case 7:
                this.applyRegionEvent(type, 25, 28);
        }

    }

    /**
     * Type 11 upgrades, 15 clears the land, and any other type cuts it to level 1. Report titles
     * exist for 11, 5 and 15.
     */
    private void applyRegionEvent(int type, int from, int to) {
        String message;
        if (type == 11) {
            this.upgradeRange(from, to);
        } else if (type == 15) {
            for (int i = from; i < to + 1; ++i) {
                landLevels[i] = 0;
            }
        } else {
            this.downgradeRange(from, to);
        }

        int[] positions = new int[to - from + 1];

        for (int i = 0; i < positions.length; ++i) {
            positions[i] = from + i;
        }

        if (type == 11) {
            message = "这些地方受到天使庇护:\n";
            this.midlet.showNameList("新闻报道", message, positions, currentPlayer != 0);
        } else if (type == 5) {
            message = "这些地方受到怪兽攻击:\n";
            this.midlet.showNameList("新闻报道", message, positions, currentPlayer != 0);
        } else if (type == 15) {
            message = "这些地方受到地震破坏:\n";
            this.midlet.showNameList("地震报道", message, positions, currentPlayer != 0);
        }

        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Cuts owned cells to level 1 and keeps the owner; empty cells stay 0.
     */
    private void downgradeRange(int from, int to) {
        for (int i = from; i < to + 1; ++i) {
            if (landLevels[i] != 0) {
                landLevels[i] = landLevels[i] < 10 ? 1 : (landLevels[i] < 100 ? 10 : 100);
            }
        }

    }

    /**
     * Picks two distinct cells in the same district; only the second is rerolled. Each pick burns
     * itself and the next cell.
     */
    private void burnDistricts() {

        int first;
        int second;
        for (first = this.randomPosition(), second = this.randomPosition(); this.districtOf(first) != this.districtOf(second) || second == first; second = this.randomPosition()) {

        }

        this.downgradeRange(first, first + 1);
        this.downgradeRange(second, second + 1);
        this.repaint();
        this.serviceRepaints();
        int[] positions = new int[]{first, second};
        String message = "大火毁灭此地\n区:";
        this.midlet.showNameList("火灾报道", message, positions, currentPlayer != 0);
    }

    /**
     * Returns an ordinary cell 0 to 28, rerolling on special squares.
     */
    private int randomPosition() {
        int pos;
        for (pos = this.randomInt(28); pos == 3 || pos == 6 || pos == 9 || pos == 14 || pos == 17 || pos == 21 || pos == 24; pos = this.randomPosition()) {
        }

        return pos;
    }

    private int districtOf(int pos) {
        return pos < 3 ? 0 : (pos < 6 ? 1 : (pos < 9 ? 2 : (pos < 14 ? 3 : (pos < 17 ? 4 : (pos < 21 ? 5 : (pos < 24 ? 6 : (pos < 29 ? 7 : 8)))))));
    }

    /**
     * Card 10 means a random card 0 to 7. A full hand goes to shiftHand, which drops the oldest
     * card.
     */
    private void addCardToHand(int card) {
        int slot = 0;
        // 10 表示随机抽一张卡
        if (card == 10) {
            card = this.randomInt(7);
        }

        while (true) {
            if (slot < 5) {
                if (handCards[currentPlayer][slot] != 16) {
                    ++slot;
                    continue;
                }

                handCards[currentPlayer][slot] = card;
                break;
            }

            this.shiftHand(card);
            return;
        }

        this.midlet.showCardObtained(card, currentPlayer != 0);
    }

    /**
     * Drops slot 0, moves the rest left and puts the new card last.
     */
    private void shiftHand(int card) {
        for (int i = 0; i < 4; ++i) {
            handCards[currentPlayer][i] = handCards[currentPlayer][i + 1];
        }

        handCards[currentPlayer][4] = card;
        this.midlet.showCardObtained(card, currentPlayer != 0);
    }

    /**
     * The card leaves the hand before its effect, even when the effect is refused.
     */
    public void useCard(int card) {
        this.removeCard(currentPlayer, card);
        switch (card) {
            case 0: // 抢夺对手的一张卡片
                int stolenCard = this.pickRandomCard();
                if (stolenCard == -1) {
                    this.midlet.showCardUse("无任何的卡片可以抢夺.", currentPlayer != 0);
                    break;
                }

                this.addCardToHand(stolenCard);
                break;
            case 1: // 对手现金减半，归自己所有
                int gained = 0;

                // Each opponent keeps half, rounded toward zero, and gained is the sum of those
                // halves. Example: 4500 and 3001 leave 2250 and 1500, and the user gains 3750. A
                // negative balance gives a negative share.
                for (int i = 0; i < 3; ++i) {
                    if (i != currentPlayer) {
                        playerMoney[i] /= 2;
                        gained += playerMoney[i];
                    }
                }

                playerMoney[currentPlayer] += gained;

                this.midlet.showCardUse(new StringBuffer("获得 +美金$").append(gained).toString(), currentPlayer != 0);
                break;
            case 2: // 占领所在的他人地块
                // Card 2 works only on another player's land.
                if (!this.canBuildHere()) {
                    this.transferLand();
                } else {
                    this.midlet.showCardUse("您不能在这使用卡片.", currentPlayer != 0);
                }
                break;
            case 3:
            default:
                break;
            case 4: // 怪兽攻击随机地区
                this.triggerCardEvent(5);
                break;
            case 5: // 天使庇护随机地区
                this.triggerCardEvent(11);
                break;
            case 6: // 随机对手冬眠三回合
                int target;
                // The target is one of the other two players; hibernation also clears their jail.
                for (target = this.randomInt(2); target == currentPlayer; target = this.randomInt(2)) {
                }

                skipTurns[target] += 3;
                pauseTurns[target] = 0;
                this.midlet.showCardUse("玩家不能移动三回合.", currentPlayer != 0);
                break;
            case 7: // 掷骰换现金，不移动
                // With rollMoves false, the roll thread pays cash instead of moving and then sets
                // it back.
                this.rollMoves = false;
                this.startDiceRoll(this.randomInt(5) + 1 + 5);

        }
    }

    /**
     * Keeps the level and moves it into the current player's band; case 2 falls through, so it
     * multiplies twice. Example: 30 (player 1, level 3) taken by player 2 becomes 3, then 300.
     */
    private void transferLand() {
        while (landLevels[playerPositions[currentPlayer]] > 9) {
            landLevels[playerPositions[currentPlayer]] /= 10;
        }

        switch (currentPlayer) {
            case 2:
                landLevels[playerPositions[currentPlayer]] *= 10;
            case 1:
                landLevels[playerPositions[currentPlayer]] *= 10;
                break;
        }

        this.midlet.showCardUse("此地区目前为您所有.", currentPlayer != 0);
    }

    /**
     * Hands are packed, so the check asks whether any opponent holds a card at all. The loop
     * retries a random opponent and slot 0 to 4 until it hits a card. Returns -1 when no opponent
     * holds one.
     */
    private int pickRandomCard() {
        int card;
        if ((currentPlayer != 0 || handCards[1][0] != 16 || handCards[2][0] != 16) && (currentPlayer != 1 || handCards[0][0] != 16 || handCards[2][0] != 16) && (currentPlayer != 2 || handCards[0][0] != 16 || handCards[1][0] != 16)) {
            card = 16;

            int victim;
            for (victim = 0; card == 16; card = handCards[victim][this.randomInt(4)]) {
                for (victim = this.randomInt(2); victim == currentPlayer; victim = this.randomInt(2)) {
                }
            }

            this.removeCard(victim, card);
            return card;
        } else {
            return -1;
        }
    }

    /**
     * Three turns in jail, unless card 3 is held; then the card is consumed and no turn is lost.
     */
    private void sendToJail() {
        boolean hasCard = false;

        for (int i = 0; i < handCards[currentPlayer].length; ++i) {
            if (handCards[currentPlayer][i] == 3) {
                hasCard = true;
                break;
            }
        }

        if (hasCard) {
            pauseTurns[currentPlayer] = 0;
            this.removeCard(currentPlayer, 3);
        } else {
            pauseTurns[currentPlayer] += 3;
        }

        this.midlet.showJail(hasCard);
    }

    /**
     * Everyone starts on cell 29 with 4500 and an empty hand. diceValue 6 hides the die. Cell 29
     * is not cleared.
     */
    public void resetGame() {
        currentPlayer = 0;
        this.midlet.paymentPending = this.midlet.hasSavedGame();
        statusTimer = 0;

        int i;
        for (i = 0; i < 3; ++i) {
            playerPositions[i] = 29;
            playerMoney[i] = 4500;
            pauseTurns[i] = 0;
            skipTurns[i] = 0;
        }

        for (i = 0; i < 29; ++i) {
            landLevels[i] = 0;
        }

        menuCursor = 0;
        for (i = 0; i < 3; ++i) {
            for (int j = 0; j < 5; ++j) {
                handCards[i][j] = 16;
            }
        }

        gameState = 0;
        roundCount = 0;
        diceValue = 6;
        // First prop: type 0 to 4 on an ordinary cell, then setupCards gives the second one.
        cardSlots[0][0] = this.randomInt(4);

        int pos;
        do {
            cardSlots[0][2] = this.randomInt(29);
            pos = cardSlots[0][2];
        } while ((pos == 3 || pos == 6 || pos == 9 || pos == 14 || pos == 17 || pos == 21 || pos == 24 || pos == 29));

        cardSlots[0][1] = -1;
        cardSlots[0][3] = 0;
        this.setupCards(0);
    }

    /**
     * Rerolls the slot that is not keep, with a type and cell different from keep's. So the two
     * props never share a type or a cell, and a player can be halved by plutus only once.
     */
    public void setupCards(int keep) {
        int slot = keep == 0 ? 1 : 0;

        do {
            cardSlots[slot][0] = this.randomInt(4);
        } while (cardSlots[keep][0] == cardSlots[slot][0]);

        cardSlots[slot][1] = -1;

        do {
            cardSlots[slot][2] = this.randomInt(29);
        } while ((cardSlots[slot][2] == 3) || (cardSlots[slot][2] == 6) || (cardSlots[slot][2] == 9) || (cardSlots[slot][2] == 14) || (cardSlots[slot][2] == 17) || (cardSlots[slot][2] == 21) || (cardSlots[slot][2] == 24)
                || (cardSlots[slot][2] == 29)
                || (cardSlots[keep][2] == cardSlots[slot][2]));

        cardSlots[slot][3] = 0;
    }

    /**
     * Opponents get the two player types the human did not choose, in random order.
     */
    public void setupPlayers(int type) {
        playerTypes[0] = type;

        int second = this.randomInt(2);
        int third = this.randomInt(2);

        while (second == type) {
            second = this.randomInt(2);
        }

        playerTypes[1] = second;

        while (third == type || third == second) {
            third = this.randomInt(2);
        }

        playerTypes[2] = third;

        this.repaint();
    }

    /**
     * Returns 0 to max inclusive. Example: randomInt(5) + 1 + 5 gives a dice target of 6 to 11.
     */
    private int randomInt(int max) {
        return Math.abs(random.nextInt() % (max + 1));
    }

    /**
     * Computer turn: play the first usable card if there is one, otherwise roll.
     */
    void playTurnCard() {
        int slot = this.findUsableCard();
        if (handCards[currentPlayer][0] != 16 && slot != -1) {
            menuCursor = 1;

            repaint();
            this.serviceRepaints();

            try {
                Thread.sleep(80L);
            } catch (Exception e) {
            }

            this.midlet.showUseCardNow(slot);
        } else {
            this.startDiceRoll(this.randomInt(5) + 1 + 5);
        }
    }

    /**
     * Scans only the filled slots. Card 3 is never auto-played, since it is kept for jail. Card 2
     * is chosen only on another player's land; otherwise it falls through and the scan goes on.
     */
    private int findUsableCard() {
        int count = 0;
        int i;
        for (i = 0; i < 5; ++i) {
            if (handCards[currentPlayer][i] != 16) {
                ++count;
            }
        }

        for (i = 0; i < count; ++i) {
            switch (handCards[currentPlayer][i]) {
                case 0:
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                    return i;
                case 2:
                    if (!this.canBuildHere()) {
                        return i;
                    }
                case 3:
            }
        }

        return -1;
    }

    /**
     * True when the cell is empty or already belongs to the current player.
     */
    private boolean canBuildHere() {
        if (landLevels[playerPositions[currentPlayer]] == 0) {
            return true;
        } else {
            return currentPlayer == (landLevels[playerPositions[currentPlayer]] < 10 ? 0 : (landLevels[playerPositions[currentPlayer]] < 100 ? 1 : 2));
        }

    }

    /**
     * gameState 2 is a win, which also records the rank; 3 is a loss. The timer and dice thread
     * stop first.
     */
    private void endGame(int result) {
        midlet.soundManager.stop();
        if (gameTimer != null) {
            gameTimer.cancel();
        }

        if (animThread != null) {
            animThread = null;
        }

        if (result == 1) {
            gameState = 2;

            repaint();
            serviceRepaints();

            lastRank = this.midlet.recordScore(playerTypes[0], roundCount);
        } else {
            gameState = 3;

            repaint();
            serviceRepaints();
        }
    }

    /**
     * imageList layout: 0 and 1 are 43x16 crops of the sheet, 2 to 7 are dice 1 to 6, 8 to 25 are
     * richman01 to richman18. Any load failure exits the app.
     */
    private void loadImages() {
        imageList = new Vector();

        try {
            boardImage = Image.createImage("/richmant02.png");
            panelImage = Image.createImage("/06.png");
            tileImage = Image.createImage("/tile.png");
            speakerImages[0] = Image.createImage("/speaker0.png");
            speakerImages[1] = Image.createImage("/speaker1.png");
            Image sheet = Image.createImage("/richmant05.png");

            for (int i = 0; i < 2; ++i) {

                Image frame = Image.createImage(43, 16);
                Graphics frameGraphics = frame.getGraphics();
                frameGraphics.drawImage(sheet, 0, -i * 16, 20);
                imageList.addElement(frame);
            }

            for (int i = 1; i < 7; ++i) {
                imageList.addElement(Image.createImage("/dice" + i + ".png"));
            }

            for (int i = 0; i < 8; ++i) {
                if (cardImages[i] == null) {
                    cardImages[i] = Image.createImage("/card0" + (i + 1) + ".png");
                }
            }

            infoImage = Image.createImage("/info.png");

            for (int i = 1; i < 19; ++i) {
                if (i < 10) {
                    imageList.addElement(Image.createImage("/richman0" + i + ".png"));
                } else {
                    imageList.addElement(Image.createImage("/richman" + i + ".png"));
                }
            }
            propImages[0] = Image.createImage("/plutus.png");
            propImages[1] = Image.createImage("/unluck.png");
            propImages[2] = Image.createImage("/angel.png");
            propImages[3] = Image.createImage("/gnome.png");
            propImages[4] = Image.createImage("/devil.png");
        } catch (Exception e) {
            System.out.println("map error");
            RichmanTaiwanMIDlet.exitApp();
        }

        System.gc();

    }

    /**
     * The state is kept as record 1 in a one-record store; the first save adds it. Failures are
     * ignored.
     */
    public void saveGame() {
        try {

            RecordStore store = RecordStore.openRecordStore("RichMan", true);
            byte[] data = this.serializeState();
            if (store.getNumRecords() != 1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void quitGame() {
        this.stopTimers();

        midlet.soundManager.stop();

        this.midlet.returnToTitle();
    }

    public void stopTimers() {
        if (gameTimer != null) {
            gameTimer.cancel();
            gameTimer = null;
        }

        if (animThread != null) {

            animThread = null;
        }

    }

    /**
     * Returns 0 when there is no save or it cannot be read, 1 when two players were already
     * bankrupt, and 2 when play resumes with player 0.
     */
    public int loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("RichMan", false);
            // openRecordStore with false throws when the store does not exist, which the catch
            // turns into 0.
            if (store == null) {
                return 0;
            }

            this.restoreState(store.getRecord(1));
            store.closeRecordStore();

            if (playerMoney[0] < 0 && playerMoney[1] < 0 || playerMoney[0] < 0 && playerMoney[2] < 0 || playerMoney[1] < 0 && playerMoney[2] < 0) {
                return 1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }

        this.advanceTurn(true);
        return 2;
    }

    /**
     * The write order must match restoreState exactly. Each player writes position, money, type
     * and jail, then the 15 hand slots, the 30 land levels, roundCount, the 8 prop ints and 3
     * hibernation counts: 69 ints, 276 bytes.
     */
    public byte[] serializeState() {
        byte[] data = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);

            int i;
            for (i = 0; i < 3; ++i) {
                out.writeInt(playerPositions[i]);
                out.writeInt(playerMoney[i]);
                out.writeInt(playerTypes[i]);
                out.writeInt(pauseTurns[i]);
            }

            for (i = 0; i < 3; ++i) {
                for (int j = 0; j < 5; ++j) {
                    out.writeInt(handCards[i][j]);
                }
            }

            for (i = 0; i < landLevels.length; ++i) {
                out.writeInt(landLevels[i]);
            }

            out.writeInt(roundCount);

            for (i = 0; i < cardSlots.length; ++i) {
                for (int j = 0; j < cardSlots[i].length; ++j) {
                    out.writeInt(cardSlots[i][j]);
                }
            }

            for (i = 0; i < 3; ++i) {
                out.writeInt(skipTurns[i]);
            }

            data = bytes.toByteArray();
            bytes.close();
            out.close();
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Reads in serializeState order. A short record leaves the later fields unchanged.
     */
    public void restoreState(byte[] data) {
        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            int i;
            for (i = 0; i < 3; ++i) {
                playerPositions[i] = in.readInt();
                playerMoney[i] = in.readInt();
                playerTypes[i] = in.readInt();
                pauseTurns[i] = in.readInt();
            }

            for (i = 0; i < 3; ++i) {
                for (int j = 0; j < 5; ++j) {
                    handCards[i][j] = in.readInt();
                }
            }

            for (i = 0; i < landLevels.length; ++i) {
                landLevels[i] = in.readInt();
            }

            roundCount = in.readInt();

            for (i = 0; i < cardSlots.length; ++i) {
                for (int j = 0; j < cardSlots[i].length; ++j) {
                    cardSlots[i][j] = in.readInt();
                }
            }

            for (i = 0; i < 3; ++i) {
                skipTurns[i] = in.readInt();
            }

            bytes.close();
            in.close();
        } catch (Exception e) {
        }

    }

    /**
     * Mirrors the FIRE handling. BACK works only while the menu is open from cursor 2.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (gameState == 1 || currentPlayer == 0 && !turnLocked) {
        } else {
            return;
        }

        if (command.getCommandType() == Command.OK) {
            if (gameState != 1) {
                if (menuCursor == 0) {
                    this.startDiceRoll(this.randomInt(5) + 1 + 5);
                    turnLocked = true;
                } else if (menuCursor == 1) {
                    if (handCards[currentPlayer][0] == 16) {
                        this.midlet.showNoCards();
                    } else {
                        this.midlet.showSelectCard(0);
                    }
                } else if (menuCursor == 2) {
                    gameState = 1;
                    menuMode = 1;
                }
            } else if (gameState == 1) {
                if (menuMode == 1) {
                    if (mainMenuSel == 0) {
                        menuMode = 0;
                        gameState = 0;
                    } else if (mainMenuSel == 1) {
                        this.midlet.showGameHelp(false);
                        menuMode = 0;
                        gameState = 0;
                    } else if (mainMenuSel == 2) {
                        menuMode = 2;
                    } else if (mainMenuSel == 3) {
                        if (selectCommand != null) {
                            this.removeCommand(selectCommand);
                        }

                        if (backCommand != null) {
                            this.removeCommand(backCommand);
                        }


                        this.quitGame();
                        repaint();
                        serviceRepaints();
                    }
                } else if (menuMode == 2) {
                    if (optionSel == 0) {
                        if (midlet.soundOn) {
                            midlet.soundOn = false;
                            midlet.soundManager.stop();
                        } else {
                            midlet.soundManager.play("/sound/02-bgm.mid", -1);
                            midlet.soundOn = true;
                        }
                    } else if (optionSel == 1) {
                        if (midlet.effectsOn) {
                            midlet.effectsOn = false;
                        } else {
                            midlet.effectsOn = true;
                            midlet.soundOn = false;
                            midlet.soundManager.stop();
                        }
                    }

                    menuMode = 0;
                    gameState = 0;
                }
            }
        }

        // BACK closes the main menu, or steps back from the sound options to it.
        if (command.getCommandType() == Command.BACK && gameState == 1 && menuCursor == 2) {
            if (menuMode == 1) {
                gameState = 0;
                menuMode = 0;
            } else if (menuMode == 2) {
                menuMode = 1;
            }
        }

        repaint();
        serviceRepaints();
    }
}
