/*
 * Shows three help pages as full-screen images, one at a time, and lets left and right game
 * actions page between them. Construction records in the midlet's screenState whether help was
 * opened from the title (4) or during play (5). The back command uses the same flag to return to
 * the title or to the game screen. Each page change repaints at once, and paint reloads the page
 * image and the arrow hints from resources.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpCanvas extends Canvas implements CommandListener {

    RichmanTaiwanMIDlet midlet;
    /**
     * Chosen by the caller and fixed for this canvas's life; it picks both the screenState value
     * and where BACK returns.
     */
    boolean fromTitle;
    /**
     * Kept in the range 1 to 3; paint builds the image name from it.
     */
    public int page;
     private Timer timer;

    public HelpCanvas(RichmanTaiwanMIDlet midlet,boolean fromTitle){
        this.midlet = midlet;
        this.fromTitle = fromTitle;
        
        // set to first page
        this.page = 1;
        if(fromTitle){
            midlet.screenState = 4;
        }else{
            midlet.screenState = 5;
        }

        addCommand(new Command(
                                "\u8fd4\u56de", Command.BACK, 1
        ));
        setCommandListener(this);
    }

    // key press
    public void keyPressed(int keycode){
        // Game actions other than LEFT and RIGHT leave page unchanged but still fall through to
        // the repaint below.
        switch(getGameAction(keycode)){
            // next page
            case RIGHT :
                // Stops at the ends, so RIGHT on page 3 and LEFT on page 1 change nothing.
                if(page == 1){
                    page = 2;
                }else if(page == 2){
                    page = 3;
                }
                break;
            // previous page
            case LEFT :
                if(page == 2){
                    page = 1;
                }else if(page == 3){
                    page = 2;
                }
                break;
        }
        // paint
        repaint();
        // Forces the paint to finish before the key handler returns, so fast key presses each show
        // their page.
        serviceRepaints();
    }

    // paint procedure
    public void paint(Graphics g){
        // show background
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());

        // show image
        try{
            // Images are reloaded on every paint, so page 2 loads "/help2.png" here. Arrow hints
            // are drawn at fixed coordinates, with the right arrow on pages 1 and 2 and the left
            // arrow on pages 2 and 3. A missing resource lands in the catch, leaving only the
            // black fill.
            g.drawImage(Image.createImage("/help" + page + ".png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);

            // right screen
            if(page == 2 || page == 1) g.drawImage(Image.createImage("/arrow.png"),  174,181, Graphics.RIGHT
                    | Graphics.BOTTOM);
            // left screen

            if(page == 2 || page == 3) g.drawImage(Image.createImage("/arrowf.png"), 1, 181, Graphics.LEFT
                    | Graphics.BOTTOM);

        }catch(Exception e){
            // show nothing
            e.printStackTrace();
        }
    }

    // refresh
    public void refresh(){
        this.repaint();
    }
 
    protected void hideNotify(){
        this.midlet.unusedFlag=true;
    }

    // handle commands
    public void commandAction(Command c,Displayable d){
        // Only BACK is handled; any timer is cancelled before control leaves this canvas.
        if(c.getCommandType() == Command.BACK){
            if(fromTitle){
                if(timer != null){
                    timer.cancel(); timer = null;
                }
                // return to title
                midlet.showTitle(false);
            }else if(!fromTitle){
                // return to game
                if(timer != null){
                    timer.cancel(); timer = null;
                }
                midlet.showGameScreen();
            }
        }
    }

}
