/*
 * Draws one of two full-screen pages chosen by mode. For mode 0 it shows a three-row high-score
 * table built from rows, with a highlighted band for rank. For mode 3 it shows a boxed message
 * saying whether this game's result entered the ranking. Every constructor chains to the
 * two-argument one, which stores the midlet and mode and sets its screenState to 2; those taking
 * rows also load head.png for the avatars. A back command, added on the first paint, and any
 * pointer press leave the screen: mode 0 goes to the title, mode 3 to the highlighted score table.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 排行榜界面，按模式绘制历史最高记录或本局排名结果。
 */
public class RankingScreen extends Canvas implements CommandListener {
	RichmanTaiwanMIDlet midlet = null;
	int index;
	int[] selections = null;
	int mode; // 0=历史最高, 3=本局排名
	/**
	 * Each row is {player name, move count}; mode 0 reads rows 0 to 2.
	 */
	String[][] rows = null;
	/**
	 * 1 to 3 marks a row to highlight in mode 0; in mode 3 any value above 0 selects the
	 * congratulation message.
	 */
	int rank = 0;
	
	private Command backCommand;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private Image image = null;
	private Image headImage = null;
	

	/**
	 * 创建排行榜，并载入头像图片。
	 */
	public RankingScreen(RichmanTaiwanMIDlet midlet, int mode, String[][] rows) {
		this(midlet, mode);
		this.rows = rows;
		headImage = loadImage("head.png");
	}

	/**
	 * 创建排行榜，并载入头像图片，含需高亮的名次。
	 */
	public RankingScreen(RichmanTaiwanMIDlet midlet, int mode, String[][] rows, int rank) {
		this(midlet, mode);
		this.rows = rows;
		this.rank = rank;
		headImage = loadImage("head.png");
	}
	
	/**
	 * 创建排行榜，指定名次。
	 */
	public RankingScreen(RichmanTaiwanMIDlet midlet, int mode, int rank) {
		this(midlet, mode);
		this.rank = rank;
	}

	/**
	 * 创建基础排行榜Canvas。
	 */
	public RankingScreen(RichmanTaiwanMIDlet midlet, int mode) {
		this.midlet = midlet;
		this.mode = mode;

		midlet.screenState = 2;		
	}

	/**
	 * 执行当前选中的操作。
	 */
	void performAction() {
		
		// Mode 1 uses a card from selections and mode 2 returns to the game; mode 0 does nothing.
		switch (mode) {
		case 1:
			midlet.useCard(selections[index]);
			break;
		case 2:
			midlet.returnToGame();
			break;
		case 0:
		}
	}

	/**
	 * 绘制排行榜界面：模式0绘制历史最高排名，模式3绘制本局排名结果。
	 */
	protected void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		if (mode == 0) {
			g.setColor(252, 150, 44);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(252, 110, 4);
			g.fillRect(0, 30, 176, 20);
			
			// Rows start at y 60 and are 40 px apart, so rank 2 gets the 32 px band at y 100,
			// behind the second row's text and avatar.
			if (rank > 0) {
				g.setColor(255, 255, 0);
				if (rank == 1) {
					g.fillRect(0, 60, 176, 32);
				} else if (rank == 2) {
					g.fillRect(0, 100, 176, 32);
				} else if (rank == 3) {
					g.fillRect(0, 140, 176, 32);
				}				
			}

			g.setColor(0, 0, 128);
			g.setFont(font);

			g.setColor(255, 255, 255);
			g.drawString("名次", 1, 30, 20);
			g.drawString("玩家", 40, 30, 20);
			g.drawString("移动", 135, 30, 20);
			
			g.setColor(0, 0, 0);
			// Centring uses a fixed width of 176 px, as do the bands and the boxes below.
			g.drawString("最高记录", (176-font.stringWidth("最高记录"))/2, 3, 20);
			
			g.drawString("1", 10, 68, 20);
			g.drawString("2", 10, 108, 20);
			g.drawString("3", 10, 148, 20);
			
			g.drawString(rows[0][0], 30, 68, 20);
			g.drawString(rows[1][0], 30, 108, 20);
			g.drawString(rows[2][0], 30, 148, 20);
			
			g.drawString(rows[0][1], 140, 68, 20);
			g.drawString(rows[1][1], 140, 108, 20);
			g.drawString(rows[2][1], 140, 148, 20);
			
			g.drawImage(makeAvatar(rows[0][0]), 100, 60, 20);
			g.drawImage(makeAvatar(rows[1][0]), 100, 100, 20);
			g.drawImage(makeAvatar(rows[2][0]), 100, 140, 20);
			
		} else if (mode == 3) {
			g.setColor(252, 150, 44);
			g.fillRect(0, 0, getWidth(), getHeight());

			if (rank > 0) {
				g.setColor(252, 110, 4);
				// A dark orange rounded box drawn 2 px down and right of the white one forms its
				// shadow; the box is 44 px tall for two lines and 66 px for three.
				g.fillRoundRect(32, 68, 116, 44, 5, 5);
				g.setColor(255, 255, 255);
				g.fillRoundRect(30, 66, 116, 44, 5, 5);
				g.setColor(0, 0, 0);
				g.setFont(font);
				g.drawString("恭喜您, 您的成", (176 - font.stringWidth("恭喜您, 您的成")) / 2, 70, 20);
				g.drawString("绩挤进排名！", (176 - font.stringWidth("绩挤进排名！")) / 2, 90, 20);
			} else {
				g.setColor(252, 110, 4);
				g.fillRoundRect(32, 68, 116, 66, 5, 5);
				g.setColor(255, 255, 255);
				g.fillRoundRect(30, 66, 116, 66, 5, 5);
				g.setColor(0, 0, 0);
				g.setFont(font);
				g.drawString("很抱歉, 您的成", (176 - font.stringWidth("很抱歉, 您的成")) / 2, 70, 20);
				g.drawString("绩未能挤进排名,", (176 - font.stringWidth("绩未能挤进排名,")) / 2, 90, 20);
				g.drawString("请再接再厉！", (176 - font.stringWidth("请再接再厉！")) / 2, 110, 20);
			}
		}

		// Created lazily on the first paint and guarded by the null check, so the command and
		// listener are registered only once.
		if (backCommand == null) {
			backCommand = new Command("返回", Command.BACK, 1);
			this.addCommand(backCommand);
			this.setCommandListener(this);
		}
	}

	/**
	 * 指针按下事件，处理用户触摸交互。
	 */
	public void pointerPressed(int x, int y) {

		if (mode == 0) {
			// Drops the head image before leaving the high-score page.
			headImage = null;
			midlet.showTitle(false);
		} else if (mode == 3) {
			midlet.showScoresHighlight(rank);
		}
	}
	
	/**
	 * 键盘按下事件，不做处理。
	 */
	public void keyPressed(int key) {

	}

	/**
	 * 制作头像。
	 */
	private Image makeAvatar(String who) {
		// Copies one 32 × 32 strip of head.png onto a new mutable image by drawing the sheet
		// shifted up 32 px per known name. For example, the second name uses an offset of -32. Any
		// other name gets the image with nothing drawn on it.
		Image mask = Image.createImage(32, 32);
		Graphics g = mask.getGraphics();

		if (who.equals("钱夫人")) {
			g.drawImage(headImage, 0, 0, 20);
		} else if (who.equals("阿土伯")) {
			g.drawImage(headImage, 0, -32, 20);
		} else if (who.equals("孙小美")) {
			g.drawImage(headImage, 0, -64, 20);
		}

		return mask;
	}

	/**
	 * 载入图片文件。
	 */
	private Image loadImage(String name) {
		// On any failure it prints a message and returns null instead of throwing.
		try {
			return Image.createImage("/" + name);
		} catch (Exception e) {
			System.out.println("head err");
			return null;
		}
	}
	
	/**
	 * 命令监听事件处理。
	 */
	public void commandAction(Command c, Displayable d) {
		// Only the BACK command type is handled, with the same routing as pointerPressed.
		switch (c.getCommandType()) {
		case Command.BACK:
			if (mode == 0) {
				headImage = null;
				midlet.showTitle(false);
			} else if (mode == 3) {
				midlet.showScoresHighlight(rank);
			}
			break;
		}
	}
}
