/*
 * Runs the game as a MIDP application: starting creates the MatchCanvas and a thread that calls
 * its tick method in a loop while the static running flag is true, pausing marks the match paused
 * when gameState is 3, and destruction hands cleanup to the canvas. Options such as sound, speed
 * and difficulty live in static fields.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class football extends MIDlet implements Runnable
{
    MatchCanvas game = null;
    Thread gameThread;
	public static boolean running = false;
    public static String lastMessage = null;

	public static boolean soundEnabled = false;
	public static int speedLevel = 1;
	public static int difficultyLevel = 1;
    public static boolean fullScreen = false;
    public int lastKey = -1;
    
    private Display display   = null;
    private Form form         = null;
    private boolean initialized = false;

	//-------------------------------------------------------------------------
	

    public football()
    {
		System.out.println("football() constructo");
	}


    //-------------------------------------------------------------------------


	protected void startApp() throws MIDletStateChangeException
	{
		System.out.println("football() startApp");
        
        display = Display.getDisplay(this);  
		// startApp runs again after each resume, so the canvas and thread are created only on the
		// first call; later calls just show the canvas again.
		if ( game == null ) 
		{
            game = new MatchCanvas( this );
            
            gameThread = new Thread( this );
            running = true;
            gameThread.start();            
		}
        
		Display.getDisplay(this).setCurrent( game );
	}


    //-------------------------------------------------------------------------


    public void run ( )
    {
        while( running )
        {
            game.tick();
        }        
        // Once running turns false the loop ends and the application tells the system it has
        // finished.
        notifyDestroyed();
    }


    //-------------------------------------------------------------------------
 
 
    protected void pauseApp()
    {
        if( MatchCanvas.gameState == 3 )
        {
            game.paused = 1;
			game.pauseStartTime = game.elapsedTime;
        }
    }


 	//-------------------------------------------------------------------------
 
 
    protected void destroyApp( boolean unconditional ) throws MIDletStateChangeException
    {
        game.releaseResources();
    }

	
	public void vibrate2( int duration )
	{
        Display.getDisplay( this ).vibrate( duration );
	}
}
