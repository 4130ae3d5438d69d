/*
 * Runs the startup and main-menu screens as a state machine held in `state`. The values -1, 0 and
 * 1 are splash screens, 2 is the title with a start command, 3 the six-entry main menu, 4 the
 * four-entry option menu, 6 a wait screen while a game loads, and 11 the two-entry sound settings.
 * With a logo start, a Timer running TickTask calls advanceState every two seconds to step through
 * the splash screens, and any key jumps straight to the title. keyPressed (FIRE) and commandAction
 * (OK/BACK) move between states through duplicated logic, using the shared selectedIndex. They
 * hand control to the midlet through enterGame, showScores, showTitleHelp and exitApp. paint draws
 * whatever the current state needs and reads and writes the midlet class's static sound flags.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas implements CommandListener {

    private final RichmanTaiwanMIDlet midlet;
    /**
     * Non-null only while the splash sequence ticks; the first paint in state 2 cancels it.
     */
    private Timer timer = null;

    /**
     * Drawn centred behind the title and menus; it is set to null only after any last paint, just
     * before control passes to another screen.
     */
    private Image background = null;

    private int screenWidth;
    private int screenHeight;

    private int centerX;
    private int centerY;

    // main menu
    private String menuItems[] = {
        "\u65b0\u6e38\u620f",
        "\u7ee7\u7eed\u6e38\u620f",
        "\u6700\u9ad8\u8bb0\u5f55",
        "\u8bf4\u660e",
        "\u58f0\u97f3\u8bbe\u5b9a",
        "\u7ed3\u675f\u6e38\u620f"
    };
    /**
     * Top y of each main menu box, 25 px apart; this array must stay parallel to menuItems,
     * because paint indexes both with the same i.
     */
    private int menuItemY[] = { 20, 45, 70, 95, 120, 145 };
    private int menuItemX;
    private int menuItemWidth;
    private int menuItemHeight;

    // option menu
    private String optionNames[] = {"\u5b59\u5c0f\u7f8e","\u963f\u571f\u4f2f","\u94b1\u592b\u4eba","\u8fd4\u56de"};
    /**
     * Parallel to optionNames, so both arrays must keep four entries.
     */
    private int optionItemY[] = { 50, 75, 100, 125 };
    private int optionItemX;
    private int optionItemWidth;
    private int optionItemHeight;

    /**
     * The background image is drawn only while this is true, and paint then clears it. Later
     * repaints in states 3, 4 and 11 only redraw the boxes over what is already on screen. Every
     * transition into those states sets it again so the old screen's pixels are covered.
     */
    public boolean redrawBackground = true;
    private Command startCommand;

    private Command selectCommand;

    
    // back command
    private Command backCommand;

    /**
     * -1 is the first splash screen; 3 is the main menu when no logo sequence is wanted.
     */
    public int state = -1;
    /**
     * Shared by the main, option and sound menus, so each transition between menus resets it to 0
     * or relies on it already being 0.
     */
    public int selectedIndex = 0;
    private Font smallFont;
    private Font largeFont;

    // is it busy triggering
    private boolean busy = false;

    String title;
    // constructor
    public MenuCanvas(RichmanTaiwanMIDlet midlet,Image backgroundImage,boolean isLogo){
        this.midlet = midlet;
        this.title = title;
        
        // Captured once here; later size changes are not picked up.
        screenWidth = getWidth();
        screenHeight = getHeight();
        
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        
        // Fixed pixel layout; the text centring in paint likewise assumes a 176 px wide screen
        // rather than using screenWidth.
        menuItemX = 51;
        menuItemWidth = 74;
        menuItemHeight = 20;
        
        optionItemX = 57;
        optionItemWidth = 62;
        optionItemHeight = 20;

        // create timer
        if(isLogo){
            // First tick after 2000 ms, then one every 2000 ms, each calling advanceState.
            timer = new Timer();
            timer.schedule(new TickTask(this), 2000, 2000);
        }else{
            // Without the logo sequence the canvas opens directly on the main menu and no timer is
            // created.
            state = 3;
        }

        background = backgroundImage;

        // font
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /**
     * Ticks go -1 to 0 to 1 to 2, so the title appears after three ticks, about six seconds. Once
     * state is 2 a tick only repaints, and that paint cancels the timer.
     */
    public void advanceState(){
        if(state != 2) state++;
        repaint();
    }

    // load image from resource
    private Image loadImage(String filename){
        // Returns null when the resource cannot be loaded instead of throwing.
        Image image = null;
        try{
            image = Image.createImage(filename);
        }catch(Exception e){}
        return image;
    }

    // paint procedure
    public void paint(Graphics g){
        // fill background
        g.setColor(255, 255, 255);

        // The splash states each centre one image and draw the same prompt string with its bottom
        // at y = 182.
        if(state == -1){
            // show logo
            g.drawImage(loadImage("/softstar.png"), centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0, 0, 0);
            g.drawString("\u6309\u4efb\u610f\u952e\u8fdb\u5165", centerX, 182, Graphics.HCENTER | Graphics.BOTTOM);
        } else if(state == 0){
            // show logo
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(loadImage("/joypark-s.png"), centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0, 0, 0);
            g.drawString("\u6309\u4efb\u610f\u952e\u8fdb\u5165", centerX, 182, Graphics.HCENTER | Graphics.BOTTOM);
        } else if(state == 1){
            // Text-only screen: lines at fixed y positions, centred horizontally on centerX.
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0, 0, 0);
            g.drawString("\u793a\u4f8b\u6388\u6743\u65b9", centerX, 45, Graphics.HCENTER | Graphics.TOP);
            g.drawString("\u6388\u6743", centerX, 70, Graphics.HCENTER | Graphics.TOP);
            g.drawString("www.publisher.example", centerX, 110, Graphics.HCENTER | Graphics.TOP);
            g.drawString("\u793a\u4f8b\u53d1\u884c\u5546\u4ee3\u7406\u53d1\u884c", centerX, 140, Graphics.HCENTER | Graphics.TOP);       
            g.drawString("\u6309\u4efb\u610f\u952e\u8fdb\u5165", centerX, 182, Graphics.HCENTER | Graphics.BOTTOM);
        } else if(state == 2){
            // show start button
            if(startCommand == null){
                // Created and added only once; after BACK from the menu sets it to null, the next
                // state 2 paint creates a new one.
                startCommand = new Command(
                        "\u5f00\u59cb", Command.OK
                        , 1
                );
                addCommand(startCommand);
                setCommandListener(this);
            }
            // Tells the midlet the title screen is current.
            midlet.screenState = 0;
            // play the music
            if(RichmanTaiwanMIDlet.soundOn ){
                // Loop count -1 is passed so the title tune repeats; this runs on every state 2
                // paint.
                RichmanTaiwanMIDlet.soundManager.play("/sound/01-title.mid", -1);
            }
            // Muting is reapplied on every paint so it always follows the current soundOn flag.
            if( RichmanTaiwanMIDlet.soundOn ){
                RichmanTaiwanMIDlet.soundManager.setMute(false);
            }else{
                RichmanTaiwanMIDlet.soundManager.setMute(true);
            }
                    
            // show image
            g.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

            // timer cleanup
            if(timer != null){
                // Ends the splash ticks; it is a no-op when the canvas was built without the logo
                // sequence.
                timer.cancel();
                timer = null;
            }
        } else if(state == 3){
            // show main menu
            if(redrawBackground){
                // draw the background
                g.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);

                // add select and back commands
                if(selectCommand == null) selectCommand = new Command(
                        "\u9009\u62e9", Command.OK
                        , 1
                );
                // Re-adding the same Command object to a Displayable has no effect in LCDUI, so
                // repeated background redraws do not duplicate the soft keys.
                addCommand(selectCommand);
                if(backCommand == null) backCommand = new Command(
                        "\u8fd4\u56de", Command.BACK
                        , 1
                );
                addCommand(backCommand);
                setCommandListener(this);
            }
            // Cleared so that selection moves repaint only the boxes, not the full image.
            redrawBackground = false;

            // prepare for drawing menu items
            g.setFont(smallFont);

            // draw menu items
            for(byte i = 0;i < menuItems.length;i++){
                // Selected entry gets a blue fill and the others black; each gets a yellow frame
                // and white text.
                if(selectedIndex == i){
                    g.setColor(0, 0, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                g.fillRect(menuItemX, menuItemY[i], menuItemWidth, menuItemHeight);
                g.setColor(255, 255, 0);
                g.drawRect(menuItemX, menuItemY[i], menuItemWidth, menuItemHeight);
                g.setColor(255, 255, 255);
                // Text x is (176 - text width) / 2; a label 48 px wide starts at x = 64, centred
                // on a 176 px screen.
                g.drawString(menuItems[i], (176 - smallFont.stringWidth(menuItems[i]))/2, menuItemY[i], Graphics.LEFT | Graphics.TOP);
            }
        } else if(state == 4){

            // show option menu
            if(redrawBackground){
                // draw the background
                g.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            redrawBackground = false;
            // prepare for drawing menu items
            g.setFont(smallFont);

            // draw menu items
            for(byte i = 0;i < optionNames.length;i++){
                if(selectedIndex == i){
                    g.setColor(0, 0, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                g.fillRect(optionItemX, optionItemY[i], optionItemWidth, optionItemHeight);
                g.setColor(255, 255, 1);
                g.drawRect(optionItemX, optionItemY[i], optionItemWidth, optionItemHeight);
                g.setColor(255, 255, 255);
                g.drawString(optionNames[i], (176 - smallFont.stringWidth(optionNames[i]))/2, optionItemY[i], Graphics.LEFT | Graphics.TOP);
            }
        } else if(state == 6){
            // The wait screen always draws the background. Callers therefore paint this state
            // before they null the image.
            g.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            // prepare for drawing menu items
            g.setFont(smallFont);

            g.setColor(0, 0, 0);
            // Fixed box at x 55, y 90, 66 by 20, sized for the single wait string.
            g.fillRect(55, 90, 66, 20);
            g.setColor(255, 255, 1);
            g.drawRect( 55, 90, 66, 20);
            g.setColor(255, 255, 255);
            g.drawString("\u8bf7\u7a0d\u540e...",(176 - smallFont.stringWidth("\u8bf7\u7a0d\u540e...")) / 2, 90, Graphics.LEFT|Graphics.TOP);
        }else if(state == 11){
            // show sound settings menu
            if(redrawBackground){
                // draw the background
                g.drawImage(background, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            }
            redrawBackground = false;

            // prepare for drawing menu items
            g.setFont(smallFont);

            // draw menu items
            for(byte i = 0;i < 2;i++){
                if(selectedIndex == i){
                    g.setColor(0, 0, 255);
                } else {
                    g.setColor(0, 0, 0);
                }
                g.fillRect(menuItemX, 70 + 30 * i, menuItemWidth, menuItemHeight);
                g.setColor(255, 255, 1);
                g.drawRect(menuItemX, 70 + 30 * i, menuItemWidth, menuItemHeight);
                g.setColor(255, 255, 255);
                if(RichmanTaiwanMIDlet.soundOn && i == 0){
                    g.drawString("\u5173\u95ed\u80cc\u666f\u97f3\u4e50",(176 - smallFont.stringWidth("\u5173\u95ed\u80cc\u666f\u97f3\u4e50")) / 2, 70 + 30 * i, Graphics.LEFT | Graphics.TOP);
                }else if(!RichmanTaiwanMIDlet.soundOn && i == 0){
                    g.drawString("\u6253\u5f00\u80cc\u666f\u97f3\u4e50",(176 - smallFont.stringWidth("\u6253\u5f00\u80cc\u666f\u97f3\u4e50")) / 2, 70 + 30 * i, Graphics.LEFT | Graphics.TOP);
                }
                if(RichmanTaiwanMIDlet.effectsOn && i == 1){
                    g.drawString("\u5173\u95ed\u97f3\u6548",(176 - smallFont.stringWidth("\u5173\u95ed\u97f3\u6548")) / 2, 70 + 30 * i, Graphics.LEFT | Graphics.TOP);
                }else if(!RichmanTaiwanMIDlet.effectsOn && i == 1){
                    g.drawString("\u6253\u5f00\u97f3\u6548",(176 - smallFont.stringWidth("\u6253\u5f00\u97f3\u6548")) / 2, 70 + 30 * i, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        
    }

    // key press event
    public void keyPressed(int keyCode){
        // Set once a new game is requested from the option menu; nothing in this class resets it,
        // so all later keys are ignored here.
        if(busy) return;
        // logo sequence
        if(state == -1 || state == 0 || state == 1){
            // Any key during the splash screens skips to the title; the timer is then cancelled by
            // the state 2 paint.
            state = 2;
            repaint();
        } else if(state > 0){
            // main menu navigation
            if(getGameAction(keyCode) == Canvas.UP){
                if(state == 2){

                }
                if(state == 3){
                    // move up the menu
                    selectedIndex = (selectedIndex == 0) ? (menuItems.length - 1):(selectedIndex - 1);
                }else if(state == 4){
                    // move up the option menu
                    selectedIndex = (selectedIndex == 0) ? (optionNames.length - 1):(selectedIndex - 1);
                }
                else if(state == 11){
                    // move up the sound settings menu
                    selectedIndex = (selectedIndex == 0) ? 1:(selectedIndex - 1);
                }
                repaint();
                serviceRepaints();
            }else if(getGameAction(keyCode) == Canvas.DOWN){
                // DOWN on the title screen changes nothing but still repaints.
                if(state != 2){
                    if(state == 3){
                        // move down the menu
                        selectedIndex = (selectedIndex == (menuItems.length - 1)) ? 0:(selectedIndex + 1);
                    }else if(state == 4){
                        // move down the option menu
                        selectedIndex = (selectedIndex == (optionNames.length - 1)) ? 0:(selectedIndex + 1);
                    }
                    else if(state == 11){
                        // move down the sound settings menu
                        selectedIndex = (selectedIndex == 1) ? 0:(selectedIndex + 1);
                    }
                }
                repaint();
                serviceRepaints();
            }else if(getGameAction(keyCode) == Canvas.FIRE){
                // select...
                if(state != 2){
                    // This FIRE branch repeats the OK branch of commandAction, so any change to
                    // menu behaviour has to be made in both places.
                    if(state == 3){
                        switch(selectedIndex){
                            case 0 :
                                // selectedIndex is 0 in this case, so the option menu opens on its
                                // first entry without a reset.
                                state = 4;
                                redrawBackground = true;
                                repaint();
                                serviceRepaints();
                                break;
                            case 1 :
                                // The wait screen is painted synchronously while background still
                                // exists, then the image is dropped and the game resumes with code
                                // 3. Nulling first would leave paint in state 6 with no image.
                                state = 6;
                                repaint();
                                serviceRepaints();
                                background = null;
                                midlet.enterGame(3); // resume
                                break;
                            case 2 :
                                // free background
                                background = null;
                                // Background is dropped before control moves to the score screen.
                                midlet.showScores(); // show scores
                                break;
                            case 3 :
                                // free background
                                background = null;
                                // Background is dropped before the midlet opens help from the
                                // title.
                                midlet.showTitleHelp(); // help
                                break;
                            case 4 :
                                // Sound settings start on their first row and redraw the full
                                // background.
                                state = 11;
                                selectedIndex = 0;
                                redrawBackground = true;
                                repaint();
                                serviceRepaints();
                                break;
                            case 5 :
                                // exit app
                                RichmanTaiwanMIDlet.exitApp();
                                break;
                        }
                    }else if(state == 4){
                        // option menu trigger
                        if(selectedIndex < 3){
                            // start game
                            state = 6;
                            // Blocks further keys before the wait screen is painted and the game
                            // is entered.
                            busy = true;
                            repaint();
                            serviceRepaints();
                            background = null;
                            midlet.enterGame(selectedIndex);
                        }else{
                            state = 3;
                            selectedIndex = 0;
                            redrawBackground = true;
                            repaint();
                            serviceRepaints();
                        }
                    }
                    else if(state == 11){
                        // sound settings trigger
                        if(selectedIndex == 0){
                            // Toggling music off stops the player; toggling it on starts the title
                            // tune again before setting the flag.
                            if(RichmanTaiwanMIDlet.soundOn){
                                RichmanTaiwanMIDlet.soundOn = false;
                                RichmanTaiwanMIDlet.soundManager.stop();
                            }else{

                                RichmanTaiwanMIDlet.soundManager.play("/sound/01-title.mid", -1);
                                RichmanTaiwanMIDlet.soundOn = true;
                            }
                        }else if(selectedIndex == 1){
                            if(RichmanTaiwanMIDlet.effectsOn){
                                RichmanTaiwanMIDlet.effectsOn = false;
                            }else{
                                // Turning effects on also turns music off and stops the player.
                                RichmanTaiwanMIDlet.effectsOn = true;
                                RichmanTaiwanMIDlet.soundOn = false;
                                RichmanTaiwanMIDlet.soundManager.stop();
                            }
                        }
                        // Either toggle returns to the main menu at index 0 with a full redraw.
                        state = 3;
                        selectedIndex = 0;
                        redrawBackground = true;
                        repaint();
                        serviceRepaints();
                    }
                }
            }
        }
    }

    // command triggering
    public void commandAction(Command c,Displayable d){
        // start command
        if(state == 2){
            // On the title screen only OK matters. It swaps the start command for fresh select and
            // back commands and opens the main menu.
            if(c.getCommandType() == Command.OK){
                removeCommand(startCommand);
                startCommand = null;
                // New objects are created here, and the state 3 paint adds the same objects again,
                // which LCDUI ignores.
                selectCommand = new Command(
                        "\u9009\u62e9", Command.OK, 1
                );
                addCommand(selectCommand);

                backCommand = new Command(
                        "\u8fd4\u56de", Command.BACK, 1
                );
                addCommand(backCommand);

                setCommandListener(this);
                state = 3;
                selectedIndex = 0;
                redrawBackground = true;
                repaint();
                serviceRepaints();
            }
        }else{
            if(c.getCommandType() == Command.BACK){
                if(state == 3){
                    // Back to the title. Both menu commands are removed and nulled, and
                    // startCommand is already null, so the next paint adds a new start command and
                    // calls play again.
                    state = 2;
                    // remove menu commands
                    if(selectCommand != null){
                        this.removeCommand(selectCommand);
                        selectCommand = null;
                    }
                    if(backCommand != null){
                        this.removeCommand(backCommand);
                        backCommand = null;
                    }

                }else if(state == 4 || state == 11){
                    // BACK from the option or sound menu returns to the main menu with selection
                    // reset.
                    state = 3;
                    selectedIndex = 0;
                    redrawBackground = true;
                }
                repaint();
                serviceRepaints();
            }else if(c.getCommandType() == Command.OK){
                // Same dispatch as the FIRE key path in keyPressed, including the
                // paint-before-null order for the wait screen.
                if(state == 3){
                    // main menu trigger
                    switch(selectedIndex){
                        case 0 :
                            state = 4;
                            redrawBackground = true;
                            repaint();
                            serviceRepaints();
                            break;
                        case 1 :
                            state = 6;
                            repaint();
                            serviceRepaints();
                            background = null;
                            midlet.enterGame(3); // resume
                            break;
                        case 2 :
                            // free background
                            background = null;
                            midlet.showScores(); // show scores
                            break;
                        case 3 :
                            // free background
                            background = null;
                            midlet.showTitleHelp(); // help
                            break;
                        case 4 :
                            state = 11;
                            selectedIndex = 0;
                            redrawBackground = true;
                            repaint();
                            serviceRepaints();
                            break;
                            // exit
                        case 5 :
                            RichmanTaiwanMIDlet.exitApp();
                            break;
                    }
                }else if(state == 4){
                    // option menu trigger
                    if(selectedIndex < 3){
                        // start game
                        state = 6;
                        // Same key lock as the FIRE path, set before the game is entered.
                        busy = true;
                        repaint();
                        serviceRepaints();
                        background = null;
                        midlet.enterGame(selectedIndex);
                    }else{
                        state = 3;
                        selectedIndex = 0;
                        redrawBackground = true;
                        repaint();
                        serviceRepaints();
                    }
                }else if(state == 11){
                    // sound settings trigger
                    if(selectedIndex == 0){
                        if(RichmanTaiwanMIDlet.soundOn){
                            RichmanTaiwanMIDlet.soundOn = false;
                            RichmanTaiwanMIDlet.soundManager.stop();

                        }else{

                            RichmanTaiwanMIDlet.soundManager.play("/sound/01-title.mid", -1);
                            RichmanTaiwanMIDlet.soundOn = true;
                        }
                    }else if(selectedIndex == 1){
                        if(RichmanTaiwanMIDlet.effectsOn){
                            RichmanTaiwanMIDlet.effectsOn = false;
                        }else{
                            RichmanTaiwanMIDlet.effectsOn = true;
                            // As in the FIRE path, enabling effects clears soundOn and stops the
                            // player.
                            RichmanTaiwanMIDlet.soundOn = false;
                            RichmanTaiwanMIDlet.soundManager.stop();
                        }
                    }
                    // After either toggle the menu returns to state 3 at index 0.
                    state = 3;
                    selectedIndex = 0;
                    redrawBackground = true;
                    repaint();
                    serviceRepaints();
                }
            }
        }
    }

}
