import java.util.TimerTask;

public class TickTask extends TimerTask {

    MenuCanvas canvas = null;
    RankingScreen animator = null;
    MessageDialog ticker = null;
    HelpCanvas helpCanvas = null;
    RichManCanvas settings = null;
    private int mode;

    public TickTask(MenuCanvas canvas){
        this.canvas = canvas;
    }

    public TickTask(MessageDialog ticker){
        this.ticker = ticker;
    }

    public TickTask(RichManCanvas settings,int mode){
      this.settings = settings;
          this.mode = mode;
    }

    // run procedure
    public void run(){
        // this will call the callback function
        if(animator != null){
            animator.performAction();
        }else if(canvas != null){
            canvas.advanceState();
        }else if(ticker != null){
            ticker.performAction();
        }else if(helpCanvas != null){
            helpCanvas.refresh();
        }else if(settings != null){
                if(mode==0){
                  settings.advanceTurn(false);
            }else{
              settings.playTurnCard();
            }
        }
    }

}
