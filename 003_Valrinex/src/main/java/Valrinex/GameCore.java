/*
 * Runs the front end of a Canvas-based game. Key events become either held/pressed flags on the
 * GameView world or moves between numbered menu screens, and each paint draws either the live
 * world or the current screen. screenMode decides which path applies: in STATE_OFF keys only set
 * flags and paint steps and draws the world, otherwise keyPressed and drawFrame switch on
 * screenState. paint creates a Timer that runs GameTickTask every 100 ms when none exists;
 * stopTimer and the loading step in drawFrame tear it down, and the next paint starts a new one.
 * Progress is kept per skill level in a ScoreStore record, and three FunLight regions are driven
 * for flashing effects.
 */
package Valrinex;

import com.motorola.funlight.FunLight;
import com.motorola.funlight.Region;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCore extends Canvas{

	/**
	 * Copied from getWidth and getHeight on every paint, so drawing code always uses the current
	 * canvas size.
	 */
	public int screenWidth,screenHeight;
	/**
	 * Numbered screen: 0 splash, 1 pause, 2 game over, 3 level complete, 4 main menu, 5 level
	 * loading, 6 country select, 7 support, 8 instructions, 9 a one-frame loading step, 11 winner,
	 * 12 credits, 13 logo; keyPressed and drawFrame both switch on it.
	 */
	public int screenState;
	/**
	 * One-based cursor shared by every menu; each screen wraps it in its own range: 1..6 on the
	 * main menu, 1..2 on pause, 1..10 on country select.
	 */
	public int menuSelection=1;

	/**
	 * Menu keys are accepted only while inputCooldown is above 15, and each accepted move
	 * subtracts from it; actionPending is set to 1 on moves and drawFrame does its deferred work
	 * only while it is 0; a positive flashTimer makes drawFrame show the title character instead
	 * of the logo.
	 */
	byte actionPending,inputCooldown,flashTimer;
	/**
	 * Static, so the settings are shared by all instances; skillLevel cycles 1..3 and also selects
	 * the ScoreStore record used for saved progress.
	 */
	public static int soundEnabled = 1,difficulty = 1,skillLevel = 1;
	/**
	 * fadeCounter counts paints down to the end of a FunLight flash; hintTimer must exceed 20
	 * before the key hint at the foot of a screen is drawn.
	 */
	public static int hintTimer,fadeCounter=0;

	/**
	 * Set to 3000 in the constructor and again whenever a level starts from the loading screen.
	 */
	int levelTimer;
	/**
	 * Scratch text and its pixel width, reused by every draw method to centre lines.
	 */
	String label;
	int labelWidth;
	int animFrame=0;
	int frameCounter=0;
	
	/**
	 * Rises above 1 only after a key on the credits screen; drawFrame then counts it up on each
	 * paint until the menu assets load.
	 */
	int loadingCounter;

	/**
	 * These match the literal colours the draw methods pass for selected and unselected text.
	 */
	final int highlightColor = 0xFF7766;
	final int dimColor = 0xAEA4A2;
	final int baseOffset =0;
	
	/**
	 * drawPauseMenu starts its options menuStep*2 pixels left of centre.
	 */
	final byte menuStep = 10;
	/**
	 * Starts at 11 and becomes the font height plus 1 once the font is set; every vertical layout
	 * offset is a multiple of it.
	 */
	private int lineHeight = 11;
	/**
	 * ww_Main.STATE_OFF means play is running; any other value shows the menu screens.
	 */
	public int screenMode;
	
	/**
	 * Ten rows of four ints, one row per level index 0..9.
	 */
	int[][] levelStats;
	public Font font;
	public ww_Main midlet;
	public ScoreStore saveStore;
	
	private Display display;
	public Timer gameTimer;
	private TimerTask gameTimerTask;
	private CommandListener commandListener;
	
	public GameView gameWorld;
	
	public MusicPlayer soundManager ;

	int tmpLevel;
	int maxLevel;
	int lastMenu=0;
	int spare=0;
	int counter=0;
	int retryCount=0;
	Random random = new Random();
	// regions of the FunLight system
	Region bgRegion,overlayRegion,lightRegion;
	
   
	/**
	 * Builds the world, sound player and score store, opens the store and loads the start-up logo;
	 * if that image fails to load, logoImage is set to null and the rest of the setup (font,
	 * start-up sound, stats and light regions) is skipped.
	 */
	public GameCore(ww_Main ww_main){

		// initialise game assets
		midlet = ww_main;
		
		gameWorld = new GameView(this);
		soundManager = new MusicPlayer(this);

		saveStore = new ScoreStore();
		
		display = Display.getDisplay(ww_main);
		
		levelTimer = 3000;
		
		// open the score store
		saveStore.open();
		
		levelStats = new int[10][4];
		
		try {
			gameWorld.logoImage = Image.createImage("/legal.png");
		} catch (Exception ex) {
			// logo image could not be loaded
			gameWorld.logoImage = null;
			return;
		}
		
		// font is still null here, but getDefaultFont and getFont are static, so the calls through
		// the field resolve on the class; the second call replaces the first result with a small
		// bold system font.
		font = font.getDefaultFont();
		font = font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Adds one pixel of spacing between text rows, e.g. a 10-pixel font gives 11-pixel rows.
		lineHeight = font.getHeight()+1;
					
		//sound
		soundManager.play(0);
		
				
		//initialise level stats
		for (int i=0; i<10; i++){
			// Only column 1 gets a start value; the other columns keep Java's default 0.
			levelStats[i][1] = -30;
		}
		// Region 1 is set white, region 2 starts black and is blinked by paint, and region 3 gets
		// random colours through setLightColor; getControl is called on each region.
		bgRegion = FunLight.getRegion(1);
		bgRegion.setColor(0xffffff);
		bgRegion.getControl();
		
		overlayRegion = FunLight.getRegion(2);
		overlayRegion.getControl();
		overlayRegion.setColor(0x000000);
		
		lightRegion = FunLight.getRegion(3);
		lightRegion.getControl();
		
		
	}

	/**
	 * Cancels and forgets the loop timer; because the field becomes null, the next paint builds a
	 * fresh Timer, so a repaint after this restarts the loop.
	 */
	public void stopTimer()
	{
		if (gameTimer != null)
		{
			gameTimer.cancel();  
			gameTimer=null;
		}
	}


		/**
		 * Only region 3 changes here; paint uses it for a random colour on each frame of a flash.
		 */
		void setLightColor(int color){
			lightRegion.setColor(color);
		    
		}
		

		/**
		 * Writes to the shared ww_Main.game instance, not necessarily this object, and puts it in
		 * menu mode so its paint goes through drawFrame.
		 */
		void setState(int newState){
			// switch to menu mode showing the given screen
			ww_Main.game.screenMode = ww_Main.STATE_ON;
			ww_Main.game.screenState = newState;
		}

		
	/**
	 * Clears the held flag first by raw key code and then by game action; both switches run, so a
	 * digit the device maps to a direction clears both its digit flag and the direction flag.
	 * Pressed flags are not touched here.
	 */
	protected void keyReleased(int keyCode) {
		int arg=getGameAction(keyCode);
		   
	    switch(keyCode)
	    {
	       case KEY_POUND:
	    	   gameWorld.poundHeld = false;
	           break;
	       case KEY_STAR:
	    	   gameWorld.starHeld = false;
	           break;
	       case KEY_NUM0:
	    	   gameWorld.key0Held = false;
	           break;
	       case KEY_NUM1:
	    	   gameWorld.key1Held = false;
	           break;
	       case KEY_NUM2:
	    	   gameWorld.key2Held = false;
	    	   break;
	       case KEY_NUM3:
	    	   gameWorld.key3Held = false;
	           break;
	       case KEY_NUM4:
	    	   gameWorld.key4Held = false;
	           break;
	       case KEY_NUM5:
	    	   gameWorld.key5Held = false;
	           break;
	       case KEY_NUM6:
	    	   gameWorld.key6Held = false;
	           break;
	       case KEY_NUM7:
	    	   gameWorld.key7Held = false;
	           break;
	       case KEY_NUM8:
	    	   gameWorld.key8Held = false;
	           break;
	       case KEY_NUM9:
	    	   gameWorld.key9Held = false;
	           break;

	    }
	    switch(arg)
	    {
	       case Canvas.UP:
	    	  gameWorld.upHeld = false;
	           break;
	       case Canvas.LEFT:
	    	   gameWorld.leftHeld = false;
	           break;
	       case Canvas.RIGHT:
	    	   gameWorld.rightHeld = false;
	           break;
	       case Canvas.DOWN:
	    	  gameWorld.downHeld = false;
	    	   break;
	       case Canvas.FIRE:
	    	   gameWorld.fireHeld = false;
	           break;

	    }
    
	 }
	 /**
	  * A repeat is handled exactly like a new press, so holding a direction in a menu keeps
	  * stepping the cursor whenever the cooldown allows.
	  */
	 protected void keyRepeated(int keyCode){
	   keyPressed(keyCode);
	 }

	 
	 //Key Events
	   protected void setKeyStates(int keyCode,int arg){
	   

	   // Used only during play: each key sets a held flag, which keyReleased clears, and a pressed
	   // flag, which stays set after release; pound and star also play sound 0. As in keyReleased,
	   // a digit mapped to a direction sets both kinds of flags through the second switch.
	   switch(keyCode)
	    {
	      case KEY_POUND:
	    	  soundManager.play(0);
	    	  gameWorld.poundHeld = true;
	    	  gameWorld.poundPressed = true;
	        break;
	      case KEY_STAR:
	    	  soundManager.play(0);
	    	  gameWorld.starHeld = true;
	    	  gameWorld.starPressed = true;    	  
	        break;
	      case KEY_NUM0:
	    	  gameWorld.key0Held = true;
	    	  gameWorld.key0Pressed = true;
	    	  break;
	      case KEY_NUM1:
	    	  gameWorld.key1Held = true;
	    	  gameWorld.key1Pressed = true;
	        break;
	      case KEY_NUM2:
	    	  gameWorld.key2Held = true;
	    	  gameWorld.key2Pressed = true;
	    	  break;
	      case KEY_NUM3:
	    	  gameWorld.key3Held = true;
	    	  gameWorld.key3Pressed = true;
	        break;
	      case KEY_NUM4:
	    	  gameWorld.key4Held = true;
	    	  gameWorld.key4Pressed = true;
	        break;
	      case KEY_NUM5:
	    	  gameWorld.key5Held = true;
	    	  gameWorld.key5Pressed = true;
	        break;
	      case KEY_NUM6:
	    	  gameWorld.key6Held = true;
	    	  gameWorld.key6Pressed = true;
	        break;
	      case KEY_NUM7:
	    	  gameWorld.key7Held = true;
	    	  gameWorld.key7Pressed = true;
	        break;
	      case KEY_NUM8:
	    	  gameWorld.key8Held = true;
	    	  gameWorld.key8Pressed = true;
	        break;
	      case KEY_NUM9:
	    	  gameWorld.key9Held = true;
	    	  gameWorld.key9Pressed = true;
	        break;

	    }
	   switch(arg)
	   {
	      case Canvas.UP:
	    	  gameWorld.upHeld = true;
	    	  gameWorld.upPressed = true;
	        break;
	      case Canvas.LEFT:
	    	  gameWorld.leftHeld = true;
	    	  gameWorld.leftPressed = true;
	        break;
	      case Canvas.RIGHT:
	    	  gameWorld.rightHeld = true;
	    	  gameWorld.rightPressed = true;
	        break;
	      case Canvas.DOWN:
	          gameWorld.downHeld = true;
	          gameWorld.downPressed = true;
	          break;
	      case Canvas.FIRE:
	    	  gameWorld.fireHeld = true;
	    	  gameWorld.firePressed = true;
	        break;

	    }
	   
	 } 
	   

	/**
	 * In play mode every key goes to setKeyStates; in menu mode a key is dropped unless
	 * inputCooldown exceeds 15, and otherwise it acts on the current screenState.
	 */
	protected void keyPressed(int keyCode){
	  int arg=getGameAction(keyCode);
	   
	  int dpadCode=0;
	  
	  if (screenMode==ww_Main.STATE_OFF){
		  setKeyStates(keyCode,arg);
	  }
	  else if ( inputCooldown > 15 ) {
	    switch(screenState)
	    {
	      case 0:
	        { // any key proceeds
	          // The splash goes to state 9, which drawFrame turns into the main menu once
	          // actionPending is back to 0.
	          screenState = 9;
	          actionPending = 1;
	          inputCooldown -= 5;
	        }
	        break;
	      case 4:
	    	  // Pound and star act as FIRE on this menu, as they do on the pause and country
	    	  // screens.
	    	  if( keyCode == KEY_POUND || keyCode == KEY_STAR ) { arg=Canvas.FIRE; }
	          switch(arg)
	          {
	             case Canvas.UP: {
	            	   // Wraps within 1..6, e.g. UP on 1 gives 6 and DOWN on 6 gives 1.
	            	   menuSelection--;
	                   if( menuSelection < 1 )
	                     menuSelection = 6;
	             } break;
	             case Canvas.DOWN: {
	            	   menuSelection++;
	                   if( menuSelection > 6 )
	                     menuSelection = 1;
	             } break;
	             case Canvas.FIRE:
	            	 switch( menuSelection ) {
	                  case 2: {
	                    screenState = 8; // instructions
	                    actionPending = 1; inputCooldown -= 5;
	                  } break;
	                  // A new game always starts at level index 0 with player type 1 and enemy
	                  // type 2, going through loading screen 5.
	                  case 1: {
	                    actionPending = 1; inputCooldown -= 5;
	                    gameWorld.levelIndex = 0;
	                    
	                    screenState = 5;
	                    gameWorld.playerTypeIndex = 1;
	                    
	                    gameWorld.enemyTypeIndex = 2;
	                  } break;
	                  case 3: { // difficulty
	                    // Cycles 1, 2, 3, 1 without leaving the menu or touching the cooldown, so
	                    // each press only changes the label drawMainMenu draws.
	                    skillLevel++;
	                    if( skillLevel > 3 ) { skillLevel = 1; }
	                  } break;
	                  case 4: { // sound
	                    // Turning sound off stops it at once; turning it on restarts track 0.
	                    if( soundEnabled == 1 ) { soundEnabled = 0; soundManager.stop(); }
	                    else { soundEnabled = 1; soundManager.play(0); }
	                  } break;
	                  case 5: { // support
	                    screenState = 7;
	                    actionPending = 1; inputCooldown -= 5;
	                  } break;
	                  case 6: { // quit game

	                    midlet.destroyApp( false );
	                  } break;
	               
	             }
	             default:
	          }
	        break;
	        
	      case 1:
	    	  if( keyCode == KEY_POUND || keyCode == KEY_STAR ) { arg=Canvas.FIRE; }
	          switch(arg)
	          {
	             case Canvas.UP: {
	            	   // Two-item wrap: UP on 1 gives 2, DOWN on 2 gives 1.
	            	   menuSelection--;
	                   if( menuSelection < 1 )
	                     menuSelection = 2;
	             } break;
	             case Canvas.DOWN: {
	            	   menuSelection++;
	                   if( menuSelection > 2 )
	                     menuSelection = 1;
	             } break;
	             case Canvas.FIRE:
	            	 switch( menuSelection ) {
	                  case 2: {
	                    screenState = 4; // quit to menu
	                    actionPending = 1; inputCooldown -= 5;
	                    // Reset so the main menu opens on its first item.
	                    menuSelection = 1;

	                  } break;
	                  case 1: {
	                    actionPending = 1; 
	                    inputCooldown -= 5;
	                    
	                    
	                    screenState = ww_Main.STATE_PLAYING;
	                     // return to game
	                  } break;
	               
	             }
	             default:
	          }
	        break;

	      case 12:
	      {
		    // Starts the load sequence in drawFrame: while loadingCounter is above 1 it shows
		    // "Loading..." and counts up on each paint. The cut of 120 holds off further menu keys
		    // until the cooldown is above 15 again.
		    loadingCounter = 2;
		    actionPending = 1; inputCooldown -= 120;
		    soundManager.play(6);
	      } break;
	      case 13:
	        { // any key proceeds
	          // Any key on the logo screen moves to the credits without touching the cooldown or
	          // actionPending.
	          screenState = 12;
	        }
	      break;

	      case 8:
	      case 7:
	      case 2: // game over
	      {
	        // Game over, support and instructions all return to the main menu on any key;
	        // menuSelection is kept, so the cursor stays where it was.
	        actionPending = 1; inputCooldown -= 5;
	        screenState = 4;
	      }break;

	      case 3: // level complete
	      {
	        actionPending = 1; inputCooldown -= 4;
	        // Moves on to the next level through the loading screen; tmpLevel keeps the finished
	        // index so the last-level test below sees the value from before the increment.
	        gameWorld.activeIndex = -1;
	        screenState = 5;
	        tmpLevel = gameWorld.levelIndex;
	        gameWorld.levelIndex++;
	        gameWorld.phase = 1;
	        // the last level has been finished
	        if( tmpLevel > 8 ) {
	          // tmpLevel above 8 means index 9, the tenth level, was finished: levelIndex becomes
	          // 10, is saved, and game over is shown instead of loading.
	          saveProgress();
	          screenState = 2;
	        }
	      }break;
	      
	      case 5: 
	      {
	    	// level loading screen 
	    	gameWorld.resetLevel();
	        
	        // Any key on the loading screen starts the level: the world is reset, the timer goes
	        // back to 3000 and progress is saved before play begins.
	        soundManager.play(0);
	        actionPending = 1; inputCooldown -= 5;
	        levelTimer = 3000;
	        
	        // Saving here records reaching this level even before it is finished, because level
	        // complete already advanced levelIndex.
	        saveProgress();
	        
	        //go to game
	        screenState = ww_Main.STATE_PLAYING;

	        frameCounter = 0;
	      } 
	      
	      break;
	      case 6: // country select
	      {
			// The highest saved level for this skill is read on every key and floored at 2, so
			// countries 1..3 are always open.
			saveStore.selectRecord( skillLevel );
			maxLevel = saveStore.readScore();
			
			if( maxLevel < 02 )
				maxLevel = 02; 

	    	  if( keyCode == KEY_POUND || keyCode == KEY_STAR ) { arg=Canvas.FIRE; }
	          switch(arg)
	          {
	             case Canvas.LEFT:
	             {
	            	   menuSelection--;
	                   if( menuSelection < 1 )
	                     menuSelection = 10;
	             } break;
	             case Canvas.RIGHT:
	             {
	            	   menuSelection++;
	                   if( menuSelection > 10 )
	                     menuSelection = 1;
	             } break;
	             case Canvas.FIRE:
	            	 // Only unlocked entries start a game: with maxLevel 4, selections 1..5 are
	            	 // playable and 6..10 are ignored.
	            	 if( menuSelection <= maxLevel+1 ) {
            			actionPending = 1; inputCooldown -= 5;
                    	screenState = 5; // loading thru to getting player
            			gameWorld.playerTypeIndex = menuSelection; 
                    	
            			// The chosen country index becomes the player type; country 1 faces enemy
            			// type 2, every other country faces enemy type 1.
            			if(menuSelection !=1){
            	    		gameWorld.enemyTypeIndex = 1;
            			} else{
            				gameWorld.enemyTypeIndex = 2;
            			}
	            	 }
	             break;
	          }
	      }
	      break;
	    }
	  }
	}

	/**
	 * Keeps its own reference to the listener as well as registering it with the Canvas.
	 */
	public void setCommandListener(CommandListener commandListener) {
		super.setCommandListener(commandListener);
		this.commandListener = commandListener;
	}
	
	/**
	 * Each paint is one frame: it makes sure the tick timer exists, refreshes the sizes, runs the
	 * FunLight flash, then either steps and draws the world or draws a menu screen.
	 */
	protected void paint(Graphics graphics){
		
	    
		// Create new timer   
		if (gameTimer==null){
			gameTimer = new Timer();
            gameTimerTask = new GameTickTask(this);
            // The first tick comes after 100 ms and then every 100 ms, on the Timer's own thread.
            gameTimer.schedule( gameTimerTask, 100, 100 );
		}
		
        gameWorld.viewWidth = getWidth();
        gameWorld.viewHeight = getHeight();

		screenHeight = getHeight();
		screenWidth = getWidth();	
		graphics.setFont(font);
		
		
		// flash the FunLight regions while the fade counter runs down
		if (fadeCounter>=1)
		{
			// The last step of a flash returns the overlay to black and resets the world's HUD
			// colour; fadeCounter then stays at 0 until something sets it again.
			if (fadeCounter == 1){
				fadeCounter = 0;
				overlayRegion.setColor(0x000000);
				gameWorld.lastHudColor = 0;
			}
			else {
				fadeCounter--;
				
				
				// While the flash runs the overlay is white on multiples of 5: from 11 the next
				// paints give 10 white, 9 to 6 black, 5 white; region 3 gets a random colour on
				// every paint.
				if (fadeCounter % 5 == 0)
					overlayRegion.setColor(0xffffff);
				else
					overlayRegion.setColor(0x000000);
				setLightColor(gameWorld.randomAbs());
			}
			
			
		}

		if( screenMode == ww_Main.STATE_OFF ) {
			// in game: update and draw the world
			++gameWorld.frameCount;
		    gameWorld.updateAllActors(graphics);
		    gameWorld.updateEffects(graphics);
		    gameWorld.drawTiles(graphics);
		    gameWorld.drawActors(graphics);
		    gameWorld.drawBlackTiles(graphics);
		    gameWorld.drawEffects(graphics);
		    gameWorld.drawHealthBar(graphics);

		}
		else
			drawFrame(graphics);
	}


	/**
	 * Writes only when the current levelIndex beats the stored value for this skill: stored 3 and
	 * levelIndex 4 saves 4, while an equal or lower index leaves the record alone.
	 */
	protected void saveProgress() {
		// store the reached level if it beats the saved one
		saveStore.selectRecord( skillLevel );
		int savedScore = saveStore.readScore();
		
		if( savedScore < gameWorld.levelIndex ) {
			saveStore.save( skillLevel );
			saveStore.saveScore( gameWorld.levelIndex, 0 );
		}
	}
	
	void drawLevelComplete(Graphics graphics) {
		graphics.setColor(0xFF7766);
		label = "LEvEl cOmpLEtEd";
		labelWidth = font.stringWidth(label);
		// A TOP|RIGHT anchor at the centre plus half the width centres the text: a 60-pixel label
		// on a 176-pixel screen spans x 58 to 118. The same pattern is used throughout.
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*1, Graphics.TOP | Graphics.RIGHT);
		label = "";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2, Graphics.TOP | Graphics.RIGHT);
	}
	
	void drawCountrySelect(Graphics graphics) {
		int statColour = 0xFFFFFF;
		graphics.setColor(0xFF7766);
		label = "Select Country";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*3, Graphics.TOP | Graphics.RIGHT);
		
		
		// city
    	if( menuSelection <= maxLevel+1 ) {
    		// An unlocked entry (menuSelection up to maxLevel+1, the test keyPressed uses) keeps
    		// the title colour; otherwise the else branch draws the name grey with a locked
    		// suffix.
    		label = gameWorld.countryCode( menuSelection );
    	}
    	else {
        	graphics.setColor( 0x7F7F7F );
    		label = gameWorld.countryCode( menuSelection )+" (Locked)";
    	}
    	
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth / 2 + labelWidth/2, screenHeight / 2, Graphics.TOP | Graphics.RIGHT);

		// stats
		int statsMul = 5;
		
		graphics.setColor(0xFF7766);
		label = "Speed";
		graphics.drawString(label, 30, screenHeight / 2 + lineHeight, Graphics.TOP | Graphics.LEFT);

		// Bar colour by stat value: 3 or less red, 4 or 5 yellow, above 5 green; every value
		// passes one of the first two tests, so the white start colour is never drawn. Width is
		// the stat times 5, e.g. 4 gives a 20-pixel yellow bar.
		statColour = (gameWorld.statsTable[menuSelection][0] <= 3 ) ? 0xFF0000 : statColour;
		statColour = (gameWorld.statsTable[menuSelection][0] > 3 ) ? 0xFFFF00 : statColour;
		statColour = (gameWorld.statsTable[menuSelection][0] > 5 ) ? 0xFF00 : statColour;
		
		gameWorld.fillRect( (screenWidth / 2)+20, screenHeight / 2 + lineHeight, gameWorld.statsTable[menuSelection][0] * statsMul, 5 , statColour, graphics );
		
		graphics.setColor(0xFF7766);
		label = "Defence";
		graphics.drawString(label, 30, screenHeight / 2 + lineHeight*2, Graphics.TOP | Graphics.LEFT);

		statColour = (gameWorld.statsTable[menuSelection][1] <= 3 ) ? 0xFF0000 : statColour;
		statColour = (gameWorld.statsTable[menuSelection][1] > 3 ) ? 0xFFFF00 : statColour;
		statColour = (gameWorld.statsTable[menuSelection][1] > 5 ) ? 0xFF00 : statColour;
		
		gameWorld.fillRect((screenWidth / 2)+20, screenHeight / 2 + lineHeight*2, gameWorld.statsTable[menuSelection][1] * statsMul, 5 , statColour, graphics );
		
		graphics.setColor(0xFF7766);
		label = "Offence";
		graphics.drawString(label, 30, screenHeight / 2 + lineHeight*3, Graphics.TOP | Graphics.LEFT);

		statColour = (gameWorld.statsTable[menuSelection][2] <= 3 ) ? 0xFF0000 : statColour;
		statColour = (gameWorld.statsTable[menuSelection][2] > 3 ) ? 0xFFFF00 : statColour;
		statColour = (gameWorld.statsTable[menuSelection][2] > 5 ) ? 0xFF00 : statColour;
		
		gameWorld.fillRect((screenWidth / 2)+20, screenHeight / 2 + lineHeight*3, gameWorld.statsTable[menuSelection][2] * statsMul, 5 , statColour, graphics );

		graphics.setColor(0xFF7766);
		
		// The overlay image sits left of centre and the icon right of it, on the row above the
		// country name.
		graphics.drawImage(gameWorld.overlayImage, screenWidth / 2 -20, screenHeight / 2 -lineHeight, Graphics.HCENTER | Graphics.VCENTER);
		graphics.drawImage(gameWorld.iconImage, screenWidth / 2+20, screenHeight / 2 -lineHeight, Graphics.HCENTER | Graphics.VCENTER);
		
	}

	/**
	 * Four centred lines: the first two in the title colour, the last two dim.
	 */
	void drawSupport(Graphics graphics) {
		graphics.setColor(0xFF7766);
		label = "SuPpOrt :";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*1, Graphics.TOP | Graphics.RIGHT);
		
		label = "For enQuIriEs, E-mAIl:";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*0, Graphics.TOP | Graphics.RIGHT);

		graphics.setColor(0xAEA4A2);
		label = "support@studio-";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*1, Graphics.TOP | Graphics.RIGHT);

		label = "games.example";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*2, Graphics.TOP | Graphics.RIGHT);
		
	}
	/**
	 * Drawn three rows above centre; drawFrame shows it for a single frame while in state 9.
	 */
	void drawLoading(Graphics graphics) {
		graphics.setColor(0xFF7766);
		label = "( LOADING )";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*3, Graphics.TOP | Graphics.RIGHT);
	}
	
	/**
	 * Five dim centred rows, from two rows above centre to two below.
	 */
	void drawInstructions(Graphics graphics) {
		graphics.setColor(0xAEA4A2);
		
		label = "cOntROl ANdrOLl WiTh tHe";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-(lineHeight*2), Graphics.TOP | Graphics.RIGHT);
		
		label = "sTiCk, StICk oR * shOots!";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-(lineHeight*1), Graphics.TOP | Graphics.RIGHT);
		
		label = "uSe # tO chAnGe wEApoN!";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-(lineHeight*0), Graphics.TOP | Graphics.RIGHT);
		
		label = "TraSh tHe JoiNT aND fINd";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+(lineHeight*1), Graphics.TOP | Graphics.RIGHT);
		
		label = "thE ValriNex tO enD lEVeL!";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+(lineHeight*2), Graphics.TOP | Graphics.RIGHT);
		
	}

	void drawLogo(Graphics graphics) {
		graphics.drawImage(gameWorld.logoImage, screenWidth/2 ,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	
	/**
	 * Seven dim centred rows at offsets -4, -3, -2, 0, 1, 2 and 4 lines from centre, leaving gaps
	 * at -1 and 3.
	 */
	void drawCredits(Graphics graphics) {
		label = "'Acme Media presents'";
		labelWidth = font.stringWidth(label);
		
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*4, Graphics.TOP | Graphics.RIGHT);

		label = "The Valrinex";
		labelWidth = font.stringWidth(label);
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*3, Graphics.TOP | Graphics.RIGHT);

		label = "Single Player v1.3";
		labelWidth = font.stringWidth(label);
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*2, Graphics.TOP | Graphics.RIGHT);

		label = "(c) copyright 2004";
		labelWidth = font.stringWidth(label);
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*0, Graphics.TOP | Graphics.RIGHT);

		label = "Acme Media";
		labelWidth = font.stringWidth(label);
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*1, Graphics.TOP | Graphics.RIGHT);

		label = "all rights reserved.";
		labelWidth = font.stringWidth(label);
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*2, Graphics.TOP | Graphics.RIGHT);

		
		label = "www.studio-games.example";
		labelWidth = font.stringWidth(label);
		graphics.setColor(0xAEA4A2);		
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*4, Graphics.TOP | Graphics.RIGHT);
		
	}
	

	/**
	 * Six rows from two above centre to three below, all starting 30 pixels left of centre; the
	 * selected row uses the highlight colour.
	 */
	void drawMainMenu(Graphics graphics) {
		
		if(menuSelection == 1)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "StArt gAmE";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-30,screenHeight/2-(lineHeight*2), Graphics.TOP | Graphics.LEFT);

		if(menuSelection == 2)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "iNsTrUCtIoNs";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-30,screenHeight/2-(lineHeight*1), Graphics.TOP | Graphics.LEFT);


		tmpLevel = skillLevel;
		// Skill levels 1 and 2 have their own names; any other value, which the menu keeps at 3,
		// uses the third.
		String skillName = (tmpLevel == 1) ? "uTteR CrAp" :
		       (tmpLevel == 2) ? "nOT cRAp"
		       : "cOoL gIMp";
		if(menuSelection == 3)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "sKiLl "+skillName;
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-30,screenHeight/2+(lineHeight*0), Graphics.TOP | Graphics.LEFT);

		if(menuSelection == 4)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		
		label = "sOUnd:";
		if(soundEnabled == 0)
			label = label+"oFf";
		else
			label = label+"oN";
		
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-30,screenHeight/2+(lineHeight*1), Graphics.TOP | Graphics.LEFT);
		
		if(menuSelection == 5)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "sUpPOrt";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-30,screenHeight/2+(lineHeight*2), Graphics.TOP | Graphics.LEFT);

		if(menuSelection == 6)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "eXit gaMe";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-30,screenHeight/2+(lineHeight*3), Graphics.TOP | Graphics.LEFT);
		
		// The arrow follows the cursor: selection 1 puts it at centre minus two line heights plus
		// 7, on the first item's row, and each step moves it one line down.
		graphics.drawImage(gameWorld.iconImage, screenWidth/2-41, screenHeight/2-(lineHeight*3)+( menuSelection*lineHeight )+7, Graphics.HCENTER | Graphics.VCENTER);
	}

	void drawLevelLoading(Graphics graphics) {
		graphics.setColor(0xFF7766);
		// levelIndex is zero-based, so index 0 shows level 1.
		int levelNumber = gameWorld.levelIndex+1;
		label = "lEvel "+levelNumber+" Is lOAdiNg...";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-(lineHeight*1+5), Graphics.TOP | Graphics.RIGHT);
	
		// draw player
		graphics.drawImage( gameWorld.actorFrames[gameWorld.actorKindPlayer][0], screenWidth/2, screenHeight/2+30,  Graphics.HCENTER | Graphics.VCENTER);
	}
	
	void drawPauseMenu(Graphics graphics) {
		graphics.setColor(0xFF7766);
		label = "Game Paused";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*2, Graphics.TOP | Graphics.RIGHT);
		
		if(menuSelection == 1)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "Resume";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-menuStep*2,screenHeight/2, Graphics.TOP | Graphics.LEFT);

		if(menuSelection == 2)
			graphics.setColor(0xFF7766);
		else
			graphics.setColor(0xAEA4A2);
		label = "Quit Game";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2-menuStep*2,screenHeight/2+lineHeight*1, Graphics.TOP | Graphics.LEFT);
		// Arrow y is centre minus 9 plus one line per item; with 11-pixel rows, selection 1 gives
		// centre+2, level with Resume at centre, and selection 2 is one row lower.
		graphics.drawImage(gameWorld.iconImage, screenWidth/2-31, screenHeight/2-9+( menuSelection*lineHeight ), Graphics.HCENTER | Graphics.VCENTER);
	}

	void drawGameOver(Graphics graphics) {
		graphics.setColor(0xFF7766);
		label = "Game Over";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*2, Graphics.TOP | Graphics.RIGHT);
		
		// Player health at or below 0 picks the defeat text; any other way into state 2, such as
		// clearing the last level, shows the win text.
		if( gameWorld.actors[gameWorld.playerIndex].health <=0 ) {
			label = "YOu hAve faLlEn vicTIm";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*1, Graphics.TOP | Graphics.RIGHT);
			label = "tO evil figures of";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*0, Graphics.TOP | Graphics.RIGHT);
			label = "aUtHOritY! mAn, yOU aRE CRAP!";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*1, Graphics.TOP | Graphics.RIGHT);
		}
		else {
			label = "yOu hAVe gOttEN tHe";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*1, Graphics.TOP | Graphics.RIGHT);
			label = "valriNex dOWn tO GimP";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*0, Graphics.TOP | Graphics.RIGHT);
			label = "LanD! WEll dONe Man";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*1, Graphics.TOP | Graphics.RIGHT);
			label = "'yOU aRe NOT CRAP!";
			labelWidth = font.stringWidth(label);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2+lineHeight*2, Graphics.TOP | Graphics.RIGHT);
		}
		
	}

	void drawWinner(Graphics graphics) {
		graphics.setColor(0xFF7766);
		// Shown one-based like the loading screen, so index 2 reads Battle 3.
		tmpLevel = gameWorld.levelIndex+1;
		label = "Winner of Battle "+tmpLevel+"";
		labelWidth = font.stringWidth(label);
		graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-lineHeight*3, Graphics.TOP | Graphics.RIGHT);
	}
	

	
	void drawTitleChar(Graphics graphics) {
		graphics.drawImage(gameWorld.titleImage, screenWidth/2 ,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
	}
	

	/**
	 * Paints a menu frame: clears to black, draws the header image, runs deferred work, draws the
	 * current screen and its hint while inputCooldown exceeds 15, and drives the load sequence.
	 */
	void drawFrame(Graphics graphics) {
		// The fill also covers 16 pixels below the bottom edge.
		gameWorld.fillRect(0,0, screenWidth,screenHeight+16,0x000000,graphics);
				

		// Except on credits and logo, a positive flashTimer shows the title character; otherwise
		// the logo image is centred at y = -10 plus twice inputCooldown, e.g. 30 at a cooldown of
		// 20, so it moves as the cooldown changes.
		if( screenState !=12 && screenState !=13 ) { // not on the credits or logo screens
			if( flashTimer > 0 )
				drawTitleChar( graphics );
			else
				graphics.drawImage(gameWorld.logoImage, screenWidth/2 ,-10+(inputCooldown*2), Graphics.HCENTER | Graphics.VCENTER);
		}

		if( screenState == 0 ) {
			graphics.setColor(0xEEEEEE);
		}
		else if( actionPending == 0 ) {
			// State 9 draws the loading text for one frame and then becomes the main menu.
			if( screenState == 9 ) {
				
				drawLoading( graphics );
				screenState = 4; // main menu
			}
			else if(gameWorld.titleImage!=null) {
				
				
				// The first time actionPending is 0 with the title image still held, the image is
				// dropped and garbage collection requested before loadSprites runs; with
				// titleImage null this branch does not run again until it is set.
				gameWorld.titleImage = null;
				System.gc();
				gameWorld.loadSprites(graphics);
			}
		}
		
		// Nothing is drawn for a screen while inputCooldown is 15 or less, the same threshold
		// keyPressed uses.
		if( inputCooldown > 15 ) {
			
			
			    switch(screenState)
			    {
			    	case 1:
			         drawPauseMenu(graphics);
			         break;
			         
			      case 2: // game over
			        drawGameOver(graphics);
			        break;

			      case 11: {
			        drawWinner(graphics);
			      }
			      break;
			      case 3: // level complete 
			      {
			        drawLevelComplete( graphics );
			      }
			      break;
			      case 4: // main menu
			      {
			        drawMainMenu(graphics);
			      }
			      break;
			      case 5: // level loading
			      {
			        drawLevelLoading(graphics);
			      }
			      break;
			      case 6: // country select
			      {
					
			    	  drawCountrySelect( graphics );
			      }
			      break;
			      case 7: // support screen
			      {
			        drawSupport(graphics);
			      }
			      break;
			      case 8: // instructions
			      {
			        drawInstructions(graphics);
			      }
			      break;

			      case 13: // logo
			      {
			        drawLogo(graphics);
			      }
			      break;

			      case 12: // credits
			      {
			        drawCredits(graphics);
			      }
			      break;
			    }

			  // below all screens show continue
			  if( screenState == 0 || screenState == 12 ) {
			    // no key hint during credits or loading
			  }
			  else if( screenState == 4 || screenState == 1 ) { // menus show an empty hint
				  // The menus draw an empty string here, so they show no visible hint.
				  if( hintTimer > 20 ) {
					  graphics.setColor(0xFF7766);
					  label = "";
					  labelWidth = font.stringWidth(label);
					  graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight-(lineHeight*1), Graphics.TOP | Graphics.RIGHT);
				  }
			  }
			  else {
			    // Other screens show the key hint on the bottom row once hintTimer passes 20.
			    if( hintTimer > 20 ) {
			    	graphics.setColor(0xFF7766);
			    	label = "(pREsS a kEy)";
			    	labelWidth = font.stringWidth(label);
			    	graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight-(lineHeight*1), Graphics.TOP | Graphics.RIGHT);
			    }
			  }
		}
		

		if (loadingCounter > 1){
			// Starting from the 2 set on the credits screen, paints raise it to 3, 4, 5 and 6, so
			// the assets load on the fourth paint.
			loadingCounter ++;
			
			label = "Loading...";
			labelWidth = font.stringWidth(label);
			graphics.setColor(0xFF7766);
			graphics.drawString(label, screenWidth/2+labelWidth/2,screenHeight/2-(lineHeight*2)+4, Graphics.TOP | Graphics.RIGHT);

			if (loadingCounter > 5){
				// The tick timer is cancelled before the images load; if an image fails, logoImage
				// is cleared and the method returns before the remaining steps.
				gameTimer.cancel();
				
					try {
						gameWorld.logoImage = Image.createImage("/titleheading.png");
						gameWorld.iconImage = Image.createImage("/arrowright.png");
						gameWorld.titleImage = Image.createImage("/titlechar.png");
					} catch (Exception ex) {
						// menu images could not be loaded
						gameWorld.logoImage = null;
						return;
					}
					
					gameWorld.openPakIndex();
					gameWorld.emptyImage();

					// The splash follows, with sound 6 playing.
					screenState = 0; // splash screen
					
					soundManager.play(6);
					loadingCounter = 0;
					// Nulling the field after the cancel lets the next paint, requested by repaint
					// below, build a new Timer and restart the loop.
					gameTimer=null;//stop game loop
					
					repaint();
				}
				
			}

		}

}
