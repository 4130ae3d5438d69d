/*
 * Timer task that forwards each tick to one target: the first non-null field in the order ranking,
 * menu canvas, dialog, help canvas, game. Each shown constructor sets exactly one of canvas,
 * dialog or game.
 */
import java.util.TimerTask;

public class TickTask extends TimerTask {

    MenuCanvas canvas = null;
    RankingScreen ranking = null;
    MessageDialog dialog = null;
    HelpCanvas helpCanvas = null;
    RichManCanvas game = null;
    private int mode;

    public TickTask(MenuCanvas canvas){
        this.canvas = canvas;
    }

    public TickTask(MessageDialog dialog){
        this.dialog = dialog;
    }

    public TickTask(RichManCanvas game,int mode){
      this.game = game;
          this.mode = mode;
    }

    // run procedure
    public void run(){
        // this will call the callback function
        if(ranking != null){
            ranking.performAction();
        }else if(canvas != null){
            canvas.advanceState();
        }else if(dialog != null){
            dialog.performAction();
        }else if(helpCanvas != null){
            helpCanvas.refresh();
        }else if(game != null){
                // Mode 0 advances the turn with false; any other mode plays a turn card.
                if(mode==0){
                  game.advanceTurn(false);
            }else{
              game.playTurnCard();
            }
        }
    }

}
