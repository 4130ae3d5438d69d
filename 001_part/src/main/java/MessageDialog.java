/*
 * Shows a full-screen dialog whose integer type decides the text, the picture, the two soft-key
 * buttons and what a key release does. The constructors wrap the message into lines with wrapText
 * and choose the button labels. For the card types they read the current player's hand from
 * RichManCanvas. paint draws the frame and buttons through drawFrame, then the picture and the
 * lines. keyPressed marks which soft button is held and moves the card selection, and keyReleased
 * calls back into the midlet only for a button marked pressed. With autoDismiss set, the buttons
 * are hidden, keys are ignored and a timer task is scheduled once after two seconds.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏内的消息对话框，按类型显示文字、卡片图片与按钮。
 */
public class MessageDialog extends Canvas {
	final int type;

	boolean flag = false;

	/**
	 * The four button arrays are indexed alike: 0 and 1 are the rectangular soft buttons near the
	 * bottom, 2 and 3 the left and right arrow triangles that are drawn only for type 7.
	 */
	private int[] buttonX = { 119, 16, 48, 113 };

	private int[] buttonY = { 172, 172, 112, 112 };

	private int[] buttonWidth = { 40, 40, 15, 15 };

	private int[] buttonHeight = { 22, 22, 10, 10 };

	/**
	 * Set by keyPressed for buttons 0 and 1 and read by keyReleased, so a release triggers an
	 * action only after a press of the same key group; it also switches the button fill to blue.
	 */
	private boolean[] pressed = { false, false, false, false };

	/**
	 * An empty label hides that button in drawFrame.
	 */
	private String[] buttonLabels = { "", "", "", "" };

	private Font smallFont;

	private Font font;

	/**
	 * Only used by type 10, where it is parsed from the title rather than the message.
	 */
	private int choice = 0;

	RichmanTaiwanMIDlet midlet;

	boolean autoDismiss = false;

	private Timer timer;

	private String[] lines;

	private String[] cardNames = { "抢夺卡", "均富卡", "购地卡", "免罪卡", "怪兽卡", "天使卡", "冬眠卡", "现金卡" };

	/**
	 * Index into cardNames and RichManCanvas.cardImages for type 9; cardNames has eight entries,
	 * so valid values are 0 to 7.
	 */
	private int cardIndex;

	private int[] cardList;

	/**
	 * Slot in cardList for types 7 and 8; the arrow keys keep it within slots 0 to 4.
	 */
	private int selected;

	/**
	 * 创建消息对话框，可在两秒后自动关闭。
	 */
	public MessageDialog(RichmanTaiwanMIDlet midlet, String title, String message, boolean autoDismiss, int type) {
		this(midlet, title, message, type);
		// Assigned after delegation, so the other constructor's work runs with autoDismiss still
		// false.
		this.autoDismiss = autoDismiss;

		midlet.screenState = 3;// 同步状态

		if (autoDismiss) {
			timer = new Timer();
			// TickTask receives this dialog and runs once, 2000 ms after construction.
			timer.schedule(new TickTask(this), 2000);
		}
	}

	/**
	 * 创建消息对话框。
	 */
	public MessageDialog(RichmanTaiwanMIDlet midlet, String title, String message, int type) {
		this.midlet = midlet;
		this.type = type;

		midlet.screenState = 3;// 同步状态

		setFullScreenMode(true);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		// For types 7, 8 and 9 the message string carries a number, so it must parse as an int or
		// construction throws NumberFormatException.
		if (type == 7) {// 卡片选择
			selected = Integer.parseInt(message);
			cardList = RichManCanvas.handCards[RichManCanvas.currentPlayer];
		} else if (type == 8) {// 使用卡片
			selected = Integer.parseInt(message);
			cardList = RichManCanvas.handCards[RichManCanvas.currentPlayer];
			// Type 8 shows the selected card's description in place of the number it was given.
			message = midlet.cardDescriptions[cardList[selected]];
		} else if (type == 9) {// 获得卡片
			cardIndex = Integer.parseInt(message);
			message = "您获得卡片:\n     " + cardNames[cardIndex];
		} else if (type == 10) {
			choice = Integer.parseInt(title);
		}

		lines = wrapText(message);

		// 设置按钮标签
		switch (type) {
		case 1:
			buttonLabels[0] = "";
			buttonLabels[1] = "返回";
			break;
		case 2:
		case 4:
			buttonLabels[0] = "继续";
			buttonLabels[1] = "";
			break;
		case 3:
			buttonLabels[0] = "购买";
			buttonLabels[1] = "放弃";
			break;
		case 5:
			buttonLabels[0] = "确定";
			buttonLabels[1] = "";
			break;
		case 6:
			buttonLabels[0] = "";
			buttonLabels[1] = "返回";
			break;
		case 7:// 卡片选择
			buttonLabels[0] = "选择";
			buttonLabels[1] = "返回";
			break;
		case 8:// 使用卡片
			buttonLabels[0] = "使用";
			buttonLabels[1] = "返回";
			break;
		case 9:// 获得卡片
			buttonLabels[0] = "确定";
			buttonLabels[1] = "";
			break;
		case 10:
			if (choice == 1) {
				buttonLabels[0] = "确定";
				buttonLabels[1] = "";
			}

			// Only values 1 and those at or below 0 get labels; any other choice leaves both
			// buttons hidden.
			if (choice <= 0) {
				buttonLabels[0] = "购买";
				buttonLabels[1] = "返回";
			}
			break;
		default:
		}
		// A single space keeps the arrow buttons non-empty, so drawFrame enters their branch; it
		// draws them only for type 7.
		buttonLabels[2] = " ";
		buttonLabels[3] = " ";
	}

	/**
	 * 绘制对话框：边框、按钮、卡片或信息图片以及文字。
	 */
	public void paint(Graphics g) {
		int x = 33;
		int y = 10;

		drawFrame(g);

		if (type == 7) {
			x = 55;
			y = 25;
			// Rebuilt on every paint because LEFT and RIGHT change selected after construction, so
			// the card name always follows the current choice.
			lines = wrapText("选择卡片\n  " + cardNames[cardList[selected]]);
			g.drawImage(RichManCanvas.cardImages[cardList[selected]], 72, 102, 20);
		} else if (type == 8) {
			g.drawImage(RichManCanvas.cardImages[cardList[selected]], 15, 50, 20);
		} else if (type == 9) {
			g.drawImage(RichManCanvas.cardImages[cardIndex], 15, 50, 20);
		} else {
			g.drawImage(RichManCanvas.infoImage, 15, 72, 20);
		}

		g.setColor(0, 0, 0);
		// Each line sits 18 px below the previous one; for the default case line i is drawn at
		// (48, 25 + 18i) with anchor 20, that is TOP|LEFT.
		for (int i = 0; i < lines.length; i++) {
			if (type == 8) {
				g.setFont(smallFont);
				g.drawString(lines[i], x + 15, y + 10 + 18 * i, 20);
			} else if (type == 7) {
				g.setFont(smallFont);
				g.drawString(lines[i], x + 5, y + 18 * i, 20);
			} else if (type == 9) {
				g.setFont(smallFont);
				g.drawString(lines[i], x + 33, y + 15 + 18 * i, 20);
			} else {
				g.setFont(smallFont);
				g.drawString(lines[i], x + 15, y + 15 + 18 * i, 20);
			}
		}
	}

	/**
	 * 绘制对话框边框与按钮（卡片选择时另绘左右箭头）。
	 */
	private void drawFrame(Graphics g) {
		g.setFont(font);

		g.setColor(255, 255, 0);
		// A yellow panel with a double orange border, then a white inner area with an orange
		// outline.
		g.fillRect(4, 10, 168, 192);
		g.setColor(244, 150, 28);
		g.drawRect(4, 10, 168, 192);
		g.drawRect(5, 11, 166, 190);
		g.setColor(255, 255, 255);
		g.fillRect(11, 15, 154, 182);
		g.setColor(244, 150, 28);
		g.drawRect(11, 15, 154, 182);

		// Auto-dismissing dialogs get no buttons, matching the key handlers that ignore input.
		if (autoDismiss) {
			return;
		}

		for (int i = 0; i < 4; i++) {
			if (!buttonLabels[i].equals("")) {
				if (pressed[i]) {
					g.setColor(0, 128, 255);
				} else {
					g.setColor(252, 246, 156);
				}

				if (i < 2) {
					g.fillRect(buttonX[i], buttonY[i], buttonWidth[i], buttonHeight[i]);
					g.setColor(244, 150, 28);
					g.drawRect(buttonX[i], buttonY[i], buttonWidth[i], buttonHeight[i]);

					g.setColor(0, 0, 0);
					g.drawString(buttonLabels[i], buttonX[i] + 5, buttonY[i] + 2, 20);
				} else {
					if (type == 7) {
						if (i == 2) {
							// Left arrow: the tip is at (48, 117) and the base is the vertical
							// edge at x 63 from y 112 to 122; the three lines then trace its
							// outline.
							g.fillTriangle(buttonX[i], buttonY[i] + buttonHeight[i] / 2, buttonX[i] + buttonWidth[i],
									buttonY[i], buttonX[i] + buttonWidth[i], buttonY[i] + buttonHeight[i]);
							g.setColor(244, 150, 28);
							g.drawLine(buttonX[i], buttonY[i] + buttonHeight[i] / 2, buttonX[i] + buttonWidth[i],
									buttonY[i]);
							g.drawLine(buttonX[i] + buttonWidth[i], buttonY[i], buttonX[i] + buttonWidth[i],
									buttonY[i] + buttonHeight[i]);
							g.drawLine(buttonX[i] + buttonWidth[i], buttonY[i] + buttonHeight[i], buttonX[i],
									buttonY[i] + buttonHeight[i] / 2);
						} else if (i == 3) {
							// Right arrow: the base is at x 113 from y 112 to 122 and the tip is
							// at (128, 117).
							g.fillTriangle(buttonX[i], buttonY[i], buttonX[i] + buttonWidth[i], buttonY[i]
									+ buttonHeight[i] / 2, buttonX[i], buttonY[i] + buttonHeight[i]);
							g.setColor(244, 150, 28);
							g.drawLine(buttonX[i], buttonY[i], buttonX[i] + buttonWidth[i], buttonY[i] + buttonHeight[i]
									/ 2);
							g.drawLine(buttonX[i] + buttonWidth[i], buttonY[i] + buttonHeight[i] / 2, buttonX[i],
									buttonY[i] + buttonHeight[i]);
							g.drawLine(buttonX[i], buttonY[i] + buttonHeight[i], buttonX[i], buttonY[i]);
						}
					}
				}
			}
		}

	}

	/**
	 * 执行当前选中的操作。
	 */
	void performAction() {
		timer.cancel();
		// Maps type to a midlet callback; this mapping differs from the one in keyReleased.
		switch (type) {
		case 2:
		case 4:
		case 5:
		case 9:// Get Card
			midlet.returnToGame();
			break;
		case 3:
			midlet.confirmBuy();
			break;
		case 6:
			midlet.showTitle(false);
			break;
		case 7:// Card Selection
			midlet.useCard(cardList[selected]);
			break;
		default:
		}
	}

	/**
	 * 键盘释放事件，处理用户交互。
	 */
	public void keyReleased(int keyCode) {
		if (autoDismiss) {
			return;
		}
		// 左软键
		if (keyCode == -22 || keyCode == -7 || keyCode == 22) {
			if (pressed[0]) {

				if (type == 0) {
					midlet.showTitle(false);
				} else if (type == 2) {
					midlet.returnToGame();
					midlet.showGameScreen();
				} else if (type == 3) {
					midlet.confirmBuy();
				} else if (type == 4) {
					midlet.returnToGame();
				} else if (type == 5) {
					midlet.returnToGame();
					midlet.showGameScreen();
				} else if (type == 7) { // Card Selection
					midlet.showUseCard(selected);
				} else if (type == 8) { // Use Card
					midlet.useCard(cardList[selected]);
				} else if (type == 9) { // Get Card
					midlet.returnToGame();
				} else if (type == 10) {
					if (choice == 1) {
						midlet.saveProgress(1);
						midlet.refreshGame();
					}
					if (choice <= 0) {
						midlet.handlePayment();
					}
				}
			}
		}
		// 右软键
		if (keyCode == -21 || keyCode == -6 || keyCode == 21) {
			if (pressed[1]) {
				if (type == 3) {
					midlet.returnToGame();
				} else if (type == 1) {
					midlet.showGameScreen();
				} else if (type == 6) {
					midlet.showTitle(false);
				} else if (type == 7) { // Card Selection
					midlet.showGameScreen();
				} else if (type == 8) { // Use Card
					midlet.showSelectCard(selected);
				} else if (type == 10) {
					midlet.returnToTitle();
					// Returns before the repaint below, since returnToTitle moves away from this
					// dialog.
					return;
				}
			}
		}
		// serviceRepaints forces the pending paint to finish before the handler returns, so a
		// pressed button shows its new colour at once.
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * 键盘按下事件，处理用户交互。
	 */
	public void keyPressed(int keyCode) {
		if (autoDismiss) {
			return;
		}
		System.out.println("index:" + type);
		if (keyCode == -22 || keyCode == -7 || keyCode == 22) {
			pressed[0] = true;
		} else if (keyCode == -21 || keyCode == -6 || keyCode == 21) {
			pressed[1] = true;
		}

		switch (getGameAction(keyCode)) {
		case Canvas.LEFT:
			if (type == 7) {
				// Moving left from slot 0 wraps to the last filled slot. Slots hold 16 when empty,
				// so for a hand [2, 5, 16, …] the loop climbs from -1 to 1 and stops because slot
				// 2 is empty.
				selected--;
				if (selected == -1) {
					// 回绕到最后一张有效卡片（16 表示空位）
					while (selected < 4) {
						if (cardList[selected + 1] == 16) {
							break;
						}
						selected++;
					}
				}
			}
			break;
		case Canvas.RIGHT:
			if (type == 7) {
				selected++;

				// Wraps to slot 0 after slot 4 or on reaching the first empty slot.
				if (selected == 5 || cardList[selected] == 16) {
					selected = 0;
				}
			}
			break;
		default:
		}
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * 文本换行：超出宽度或遇到换行符时断行。
	 */
	private String[] wrapText(String message) {
		Vector v = new Vector();
		int marker = 0;
		int maxPixel = 110;
		String buffer = "";

		Font font = smallFont;

		// Grows a buffer from marker one character at a time and cuts a line as soon as it is
		// wider than 110 px or contains a newline. The cut line keeps the character that caused
		// it, so "A\nB" gives "A\n" and then "B".
		for (int i = 1; i <= message.length(); i++) {
			buffer = message.substring(marker, i);

			if (font.stringWidth(buffer) > maxPixel || buffer.lastIndexOf('\n') != -1) {
				marker = i;
				v.addElement(buffer);
			}
		}

		// Adds whatever follows the last cut as the final line.
		if (message.length() > marker) {
			v.addElement(message.substring(marker));
		}

		String[] lines = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			lines[i] = (String) v.elementAt(i);
		}

		return lines;
	}
}
