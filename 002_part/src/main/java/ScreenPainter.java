/*
 * Draws whichever screen MatchCanvas.gameState selects and, during a match, runs each frame's
 * update of the players and the ball. paint is the per-frame entry point: every case both draws
 * and reads input from host.keyTrigger and the MatchCanvas.dirBits direction mask, then writes new
 * values into host fields so the next call draws something else. Menus share a one-shot latch,
 * host.bigMoveFlag, which an action sets to 1 and which is cleared only on a frame when keyTrigger
 * is 0, so a held key acts once. host.screenPainted lets mostly static screens skip full redraws
 * until a change resets it to 0. In state 3, updateSprites steps object slots 0 to 10 through
 * their state machines and calls updatePlayer, which moves an object along its heading, clamps it
 * against goal frames and pitch edges, and reflects the ball on a hit.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's screens for MatchCanvas and runs the per-frame update of
 * the players and the ball during a match.
 */
public final class ScreenPainter {
    int counter = 0;

    /**
     * MIDP Font.getFont(face, style, size): 64 is the proportional face, style 1 is bold and 0 is
     * plain, and size 8 is small while 0 is medium.
     */
    private static Font smallBoldFont = Font.getFont(64, 1, 8);
    private static Font smallPlainFont = Font.getFont(64, 0, 8);
    private static Font boldFont = Font.getFont(64, 1, 0);

    /**
     * Last game state painted, used to notice screen changes.
     */
    int lastState = 0;

    /**
     * Called once per frame by the canvas. th is read before any setFont in this call, so menu
     * rows are spaced by whatever font the Graphics carries on entry.
     */
    public void paint(MatchCanvas host, Graphics g) {
        int th = g.getFont().getHeight();
        // Nothing is drawn or advanced until the host reports it is initialized, and the
        // screen-change sound below is also skipped until then.
        if (!host.initialized) return;
        // The intro keeps updating over every screen except loading while introStep is positive.
        if (host.introStep > 0 && MatchCanvas.gameState != 0) {
            host.updateIntro(g);
        }
        // A screen change plays sound 5.
        if (lastState != MatchCanvas.gameState) { host.setSoundState(5); lastState = MatchCanvas.gameState; }

        // lastState is updated in the same frame as the sound, so each change of screen plays it
        // once. Cases below that assign gameState take effect on the next paint call.
        switch (MatchCanvas.gameState) {
            case 0: {
                // Loading screen: striped background, title, version and a
                // progress bar advanced once per image batch.
                for (int i = 0; i < 220; i += 32) {
                    // Each 32-pixel step paints a pair of 16-pixel bands. i takes the values 0,
                    // 32, … 192, so the last pair ends at y 224 and covers the full 220-pixel
                    // height.
                    g.setColor(0xC000);
                    g.fillRect(0, i, 176, 16);
                    g.setColor(0x8000);
                    g.fillRect(0, i + 16, 176, 16);
                }
                g.setFont(smallBoldFont);
                host.drawCenteredText(g, GameText.loadingText,  10, 0xFFFFF8);
                // Title rows are spaced by this height: first word at 28, second at 28+lh+1,
                // progress bar at 28+3*lh+1 and version at 28+6*lh+1.
                int lh = smallBoldFont.getHeight();
                host.drawCenteredText(g, "MOTOROLA",     28, 0xFFFF00);
                host.drawCenteredText(g,"FOOTBALL",        28+lh+1, 0xFFFF00);
                g.setFont(smallPlainFont);
                host.drawCenteredText(g, host.version, 28+6*lh+1, 0xFFFFF8);
                g.setColor(0xFFFF00);
                // Bar width is loadStep*5 inside a 20-pixel outline, so over the four loading
                // frames it is drawn 0, 5, 10 and 15 pixels wide.
                g.fillRect((host.screenWidth-20)/2, 28+3*lh+1, host.loadStep*5, 5);
                g.setColor(0xFFFFF8);
                g.drawRect((host.screenWidth-20)/2, 28+3*lh+1, 20, 5);
                // One image batch loads per paint call, and the batch index is the value before
                // the increment, so batches 0 to 3 load on four successive frames.
                host.gameManager.loadImages(host, host.loadStep);
                host.loadStep++;
                // After batch 3 the title screen starts. The intro gets a 10-second wall-clock
                // deadline, and teamSlots is reset to the identity mapping 0..7 before any team
                // swap.
                if (host.loadStep == 4) {
                    MatchCanvas.gameState = 1;
                    host.introStep = 1;
                    host.introDeadline = System.currentTimeMillis() + 10000;
                    for (int i = 0; i < 8; i++) host.teamSlots[i] = i;
                }
                break;
            }
            case 1: {
                // Title animation with a bouncing ball; any key opens the main menu.
                int[] wobble = {0, 2, -2, 1, -1};
                g.drawImage(host.menuBackground, 0, 0, 0);
                g.setColor(0xFFFFFF);
                // sceneDelay>>8 is the pixel offset of the slide-in. While it is large, the first
                // image sits above the screen and the second sits left of centre and lower.
                g.drawImage(host.titleImages[0], (176-host.titleImages[0].getWidth())/2, 0-(host.sceneDelay>>8), 0);
                // wobble[introStepCount] adds the same jitter to x and y. The counter logic below
                // keeps the index within 0..4, matching the five entries.
                g.drawImage(host.titleImages[1], (176-host.titleImages[1].getWidth())/2-(host.sceneDelay>>8)+wobble[host.introStepCount], 80+(host.sceneDelay>>9)+wobble[host.introStepCount], 0);
                // Exponential decay by one eighth per frame, for example 8000 → 7000 → 6125. Once
                // the value is below 8, the integer division gives 0 and it stops changing.
                host.sceneDelay -= host.sceneDelay/8;
                // A nonzero count steps 1→2→3→4 and then returns to 0, so each bounce plays one
                // four-frame jiggle. A count of 0 stays at 0 until the next bounce.
                if (host.introStepCount > 0) {
                    host.introStepCount++;
                    if (host.introStepCount >= 5) host.introStepCount = 0;
                }
                // sceneBase is the ball's vertical velocity and sceneOffset its y. Once the slide
                // has finished (sceneDelay under 256), velocity grows by 1 per frame like gravity.
                if ((host.sceneDelay>>8) == 0) host.sceneBase++;
                host.sceneOffset += host.sceneBase;
                // The floor depends on x: 140 - sceneRange/2, so at x 10 it is 135 and at x 166 it
                // is 57. abs(nextInt()%6) is 0..5, giving an upward velocity of -6..-11, a spin of
                // 10..29 and a heading of 0..358.
                if (host.sceneOffset > 140-(host.sceneRange/2)) {
                    host.sceneBase = -6-Math.abs(host.random.nextInt()%6);
                    host.introStepCount = 1;
                    host.ballSpin = Math.abs(host.random.nextInt()%20)+10;
                    host.heading[10] = Math.abs(host.random.nextInt()%359);
                    host.setSoundState(11);
                }
                // x moves 4 pixels per frame and reverses after passing 166 or dropping below 10.
                // The check runs after the step, so x briefly reaches 170 or 6.
                if (host.sceneMove == 0) {
                    host.sceneRange += 4;
                    if (host.sceneRange > 166) host.sceneMove = 1-host.sceneMove;
                } else {
                    host.sceneRange -= 4;
                    if (host.sceneRange < 10) host.sceneMove = 1-host.sceneMove;
                }
                host.ballHeight = 90;
                // The drawn diameter grows with height: at the fixed height 90 it is
                // 100000/(12500-9000) = 28 pixels. The floor of 8 only matters for heights near
                // 125.
                int fw = 100000/(12500-host.ballHeight*100);
                if (fw < 8) fw = 8;
                g.setColor(0x404040);
                // Outline and grey disc at full size centred on the ball, then a white disc at
                // half size for the highlight. The highlight's corner is offset by a quarter, so
                // it shares the centre.
                g.drawArc(host.sceneRange-(fw>>1), host.sceneOffset-15-(fw>>1), fw, fw, 0, 360);
                g.setColor(0xC0C0C0);
                g.fillArc(host.sceneRange-(fw>>1), host.sceneOffset-15-(fw>>1), fw, fw, 0, 360);
                g.setColor(0xFFFFFF);
                g.fillArc(host.sceneRange-(fw>>2), host.sceneOffset-15-(fw>>2), fw>>1, fw>>1, 0, 360);
                // Draws the ball's shape over the discs, using the spin and heading[10] set at the
                // last bounce.
                host.drawModel(g, host.ballShape, null, host.sceneRange, host.sceneOffset-15, host.ballHeight, host.ballSpin, 0,  host.heading[10]);
                // Any key opens the main menu, but only when the latch is clear, so a key still
                // held from loading does not skip the title twice.
                if (host.keyTrigger != 0 && host.bigMoveFlag == 0) {
                    System.out.println("1");
                    MatchCanvas.gameState = 2;
                    System.out.println("2");
                    host.bigMoveFlag = 1;
                    System.out.println("3");
                    host.resetState();
                    System.out.println("4");
                    host.resetTeams();
                    System.out.println("5");
                }
                // Releases the latch only on a frame with no key, which is what makes every menu
                // action one-shot.
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
            case 2: {
                // Main menu, or the quit confirmation while quitChoice > 0.
                host.introStep = 0;
                host.demoMode = 0;
                // Full redraw only when something changed. The menu sets screenPainted to 1, but
                // the quit prompt leaves it 0, so the prompt repaints every frame.
                if (host.screenPainted == 0) {
                    host.paintBackdrop(g);
                    if (host.quitChoice == 0) {
                        for (int i = 0; i < GameText.mainMenuItems.length; i++) {
                            g.setColor(0x8000);
                            g.fillRect(2, 1+(i*th), 172, th-2);
                            if (host.menuIndex == i) {
                                host.drawCenteredText(g, GameText.mainMenuItems[i], 2+(i*th), 0xFFFFF0);
                                g.drawRect(1, 0+(i*th), 173, th-2);

                            } else {
                                host.drawCenteredText(g, GameText.mainMenuItems[i], 2+(i*th), 0xA0A0A0);
                            }
                        }
                        // Each row is th tall starting at y 1. The selected row gets bright text
                        // and an outline, and the others are greyed.
                        host.screenPainted = 1;
                    } else {
                        host.drawCenteredText(g, GameText.quitGameText, 20, 0xFFFFF8);
                        for (int i = 0; i < GameText.yesNoLabels.length; i++) {
                            if (host.quitChoice-1 == i) host.drawCenteredText(g, GameText.yesNoLabels[i], 50+(i*th), 0xFFFFF8);
                            else host.drawCenteredText(g, GameText.yesNoLabels[i], 50+(i*th), 0xC0C0C0);
                        }
                        // quitChoice 1 highlights yesNoLabels[0] and 2 highlights yesNoLabels[1].
                        // Values above 2 are not produced by this case.
                        host.screenPainted = 0;
                    }
                }
                if (host.bigMoveFlag == 0) {
                    // Either of the two confirm codes acts. Setting the latch first keeps a held
                    // key from firing again on the next frame.
                    if (host.keyTrigger == -20 || host.keyTrigger == 53) {
                        host.bigMoveFlag = 1;
                        host.screenPainted = 0;
                        // In the quit prompt, quitChoice 2 closes it. The break leaves the whole
                        // state switch, skipping direction handling and the latch release for this
                        // frame.
                        if (host.quitChoice > 0) {
                            if (host.quitChoice == 2) {
                                host.quitChoice = 0;
                                break;
                            }
                            // With quitChoice 1, football.running is cleared, and the menu action
                            // for the current menuIndex below still runs in the same frame.
                            football.running = false;
                        }
                        // Main menu actions by row: 0 and 1 open the team picker with quickGame 1
                        // or 0, 2 shows standings, 3 key info, 4 credits, 5 loads a save, 6
                        // settings, and 7 opens the quit prompt.
                        switch (host.menuIndex) {
                            case 0: {
                                MatchCanvas.gameState = 11;
                                host.quickGame = 1;
                                break;
                            }
                            case 1: {
                                MatchCanvas.gameState = 11;
                                host.quickGame = 0;
                                break;
                            }
                            case 2: {
                                host.sortRanking();
                                MatchCanvas.gameState = 4;
                                host.screenPainted = 0;
                                for (int i = 0; i < 8; i++) {
                                    if (host.rankOrder[i] == 0 && i > 12) host.slideOffset = -96;
                                }
                                break;
                            }
                            case 3: {
                                MatchCanvas.gameState = 9;
                                break;
                            }
                            case 4: {
                                MatchCanvas.gameState = 10;
                                host.creditsScroll = 0;
                                host.creditsPage = 0;
                                break;
                            }
                            case 5: {
                                // A stored game is loaded and shown as standings with playState 1.
                                // That makes leaving the table go to the championship menu instead
                                // of the main menu. Without a save, the no-save notice shows for
                                // 2000 ms of elapsedTime.
                                if (host.gameManager.hasSavedGame(host)) {
                                    host.gameManager.saveLoadState(host, 0);
                                    host.sortRanking();
                                    MatchCanvas.gameState = 4;
                                    host.screenPainted = 0;
                                    host.playState = 1;
                                    for (int i = 0; i < 8; i++) {
                                        if (host.rankOrder[i] == 0 && i > 12) host.slideOffset = -96;
                                    }
                                } else {
                                    MatchCanvas.gameState = 8;
                                    host.messageUntil = host.elapsedTime + 2000;
                                }
                                break;
                            }
                            case 6: {
                                MatchCanvas.gameState = 14;
                                break;
                            }
                            case 7: {
                                // Opens the quit prompt with the second label highlighted. The
                                // redraw flag was already reset above.
                                host.quitChoice = 2;
                                break;
                            }
                        }
                    }
                    // Bit 8 moves the highlight one row down with wrap to the top. In the quit
                    // prompt it selects the second label instead of moving.
                    if((MatchCanvas.dirBits&8) == 8) {
                        host.bigMoveFlag = 1;
                        if (host.quitChoice > 0) host.quitChoice = 2;
                        else {
                            host.menuIndex++;
                            if (host.menuIndex >= GameText.mainMenuItems.length) host.menuIndex = 0;
                        }
                        host.screenPainted = 0;
                    }
                    // Bit 4 moves up with wrap to the last row. Both bits can be set in one frame,
                    // in which case down then up run and the index ends unchanged.
                    if((MatchCanvas.dirBits&4) == 4) {
                        host.bigMoveFlag = 1;
                        if (host.quitChoice > 0) host.quitChoice = 1;
                        else {
                            host.menuIndex--;
                            if (host.menuIndex < 0) host.menuIndex = GameText.mainMenuItems.length-1;
                        }
                        host.screenPainted = 0;
                    }
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
            case 3: {
                // Match in progress: update the players, then draw the pitch,
                // sprites, goals and HUD.
                host.controlSelectedPlayer();
                updateSprites(host, g);
                host.gameManager.updateComputerPlayers(host);
                // The pitch scrolls at 5/8 of the camera offset (1/2 + 1/8), then >>8 turns
                // position units into pixels. For example, -25600 gives -12800-3200 = -16000, and
                // -16000>>8 = -63 because the shift rounds toward minus infinity.
                int scrollX = (host.cameraXOffset>>1)+(host.cameraXOffset>>3);
                scrollX = scrollX>>8;
                int scrollY = (host.cameraYOffset>>1)+(host.cameraYOffset>>3);
                scrollY = scrollY>>8;
                paintBackground(host, g, scrollX, scrollY);
                host.drawSelectionRing(g);
                // The shadow is hidden during the kickoff countdown. Its offset from the ball
                // grows with ballHeight, right and up by the same amount.
                if (host.introCountdown == 0) {
                    // ball shadow
                    g.setColor(0x6000);
                    g.fillArc(host.ballScreenX+host.ballHeight-2, host.ballScreenY-host.ballHeight-5, 8, 8, 0, 360);
                }
                host.drawPitch(g);
                g.drawImage(host.layerImages[0], scrollX+85, scrollY+8, 0);
                g.drawImage(host.layerImages[0], scrollX+85, scrollY+309, 0);
                g.setColor(0xFFFFF0);
                host.difficulty = 0;
                // The camera moves after this frame's drawing, so its new offsets are used from
                // the next frame.
                host.updateCamera();
                if (host.demoMode == 0) host.drawScore(g);
                else {
                    g.setFont(smallBoldFont);
                    // frameTick&7 below 4 makes the demo label blink four frames on, four frames
                    // off.
                    if (((MatchCanvas.frameTick)&7) < 4) {
                        MatchCanvas.drawText(g, GameText.demoText, 2, 2, 0xFFFF00);
                    }
                    host.drawMessage(g);
                }
                break;
            }
            case 4: {
                // Championship standings table; back leaves the table.
                g.setFont(smallBoldFont);
                // Row height for the table, which uses the small bold font set just above.
                int th2 = g.getFont().getHeight();
                if (host.screenPainted == 0) host.paintBackdrop(g);
                // Forces the table to start one row down, overriding any slideOffset value set
                // before entering this screen.
                host.slideOffset = th2;
                // Row i shows the team at rank i through rankOrder. Rank numbers are drawn only
                // for the first nine rows, which keeps them single digits.
                for (int i = 0; i < host.teamNames.length; i++) {
                    if (host.screenPainted == 0) {
                        g.setColor(0xFF);
                        g.fillRect(1, (i*th2)+6+host.slideOffset, 10, th2-1);
                        if (i < 9) MatchCanvas.drawText(g, (i+1)+"", 1, (i*th2)+7+host.slideOffset+1, 0xFFFFF0);
                    }
                    // Team 0's row is redrawn every frame so its name can blink. The other rows'
                    // name cells are drawn only on the first paint.
                    if (host.rankOrder[i] == 0) {
                        g.setColor(0xFF0000);
                        g.fillRect(12, (i*th2)+6+host.slideOffset, 70, th2-1);
                        if ((MatchCanvas.frameTick&7) < 4) {
                            MatchCanvas.drawText(g, host.teamNames[host.rankOrder[i]], 14, (i*th2)+7+host.slideOffset, 0xFFFFF0);
                        }
                    } else if (host.screenPainted == 0) {
                        g.setColor(0x80FF);
                        g.fillRect(12, (i*th2)+6+host.slideOffset, 70, th2-1);
                        MatchCanvas.drawText(g, host.teamNames[host.rankOrder[i]], 14, (i*th2)+7+host.slideOffset+1, 0xFFFFF0);
                    }
                    if (host.screenPainted == 0) {
                        g.setColor(0xFF);
                        g.fillRect(86, (i*th2)+6+host.slideOffset, 16, th2-1);
                        MatchCanvas.drawText(g, host.played[host.rankOrder[i]]+"", 87, (i*th2)+7+host.slideOffset+1, 0xFFFFF0);
                    }
                    // The points column is repainted every frame, so it stays current even after
                    // screenPainted becomes 1.
                    g.setColor(0xFF);
                    g.fillRect(104, (i*th2)+6+host.slideOffset, 16, th2-1);
                    MatchCanvas.drawText(g, host.points[host.rankOrder[i]]+"", 105, (i*th2)+7+host.slideOffset+1, 0xFFFFF0);
                }
                host.screenPainted = 1;
                MatchCanvas.drawText(g, GameText.pointsText, 88, 4, 0xFFFF00);
                MatchCanvas.drawText(g, GameText.championshipText, 2, 4, 0xFFFFF0);
                host.paintSoftKeys(g);
                // Code -22 leaves: to the championship menu while a championship is running
                // (playState > 0), otherwise to the main menu.
                if (host.keyTrigger == -22 && host.bigMoveFlag == 0) {
                    host.screenPainted = 0;
                    if (host.playState > 0) MatchCanvas.gameState = 5;
                    else MatchCanvas.gameState = 2;
                    host.bigMoveFlag = 1;
                    host.screenPainted = 0;
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
            case 5: {
                // Championship menu: play the next match, save, or leave.
                host.paintBackdrop(g);
                g.setFont(smallBoldFont);
                g.setColor(0xFFFFFF);
                g.fillRect(4, 8, host.screenWidth-8, 104);
                g.setColor(0xFF0000);
                g.fillRect(6, 10, host.screenWidth-12, 100);
                // Items are 30 pixels apart from y 20. The selected one is bright and the rest
                // dark grey.
                for (int i = 0; i < GameText.championshipMenuItems.length; i++) {
                    if (host.championshipMenuIndex == i) {
                        host.drawCenteredText(g, GameText.championshipMenuItems[i], 20+(i*30), 0xFFFFF0);
                    } else {
                        host.drawCenteredText(g, GameText.championshipMenuItems[i], 20+(i*30), 0x606060);
                    }
                }
                if (host.bigMoveFlag == 0) {
                    // Item 0 starts the next match with a 2-second message, item 1 saves and shows
                    // the saved notice for 2 seconds, and item 2 resets teams and restarts the
                    // intro.
                    if (host.keyTrigger == -20 || host.keyTrigger == 53) {
                        switch (host.championshipMenuIndex) {
                            case 0: {
                                MatchCanvas.gameState = 3;
                                host.resetState();
                                host.startMatch();
                                host.messageUntil = host.elapsedTime + 2000;
                                break;
                            }
                            case 1: {
                                host.bigMoveFlag = 1;
                                host.gameManager.saveLoadState(host, 1);
                                MatchCanvas.gameState = 7;
                                host.messageUntil = host.elapsedTime + 2000;
                                break;
                            }
                            case 2: {
                                host.resetTeams();
                                host.startIntro();
                                break;
                            }
                        }
                    }
                    // Bits 8 and 4 step the selection down or up with wrap at both ends.
                    if ((MatchCanvas.dirBits&8) == 8) {
                        host.bigMoveFlag = 1;
                        host.championshipMenuIndex++;
                        if (host.championshipMenuIndex >= GameText.championshipMenuItems.length) host.championshipMenuIndex = 0;
                    }
                    if ((MatchCanvas.dirBits&4) == 4) {
                        host.bigMoveFlag = 1;
                        host.championshipMenuIndex--;
                        if (host.championshipMenuIndex < 0) host.championshipMenuIndex = GameText.championshipMenuItems.length-1;
                    }
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
            case 6: {
                // Championship won banner on a blue screen, blinking until
                // messageUntil passes.
                g.setFont(boldFont);
                g.setColor(0xFF);
                g.fillRect(0, 0, host.screenWidth, host.screenHeight);
                // Blinks four frames on, four off. rankOrder[0] is the team ranked first.
                if (((MatchCanvas.frameTick)&7) < 4) {
                    host.drawCenteredText(g, host.teamNames[host.rankOrder[0]], 30, 0xFFFFF0);
                    host.drawCenteredText(g, GameText.winTheText,  60, 0xFFFFF0);
                    host.drawCenteredText(g, GameText.championshipText+"!", 80, 0xFFFFF0);
                }
                // Once elapsedTime passes messageUntil, the intro restarts. No key input is read
                // on this screen.
                if (host.elapsedTime > host.messageUntil) host.startIntro();
                break;
            }
            case 7: {
                // Save-confirmation flash.
                host.paintBackdrop(g);
                g.setFont(boldFont);
                host.drawCenteredText(g, GameText.championshipText, 40, 0xFFFF00);
                host.drawCenteredText(g, GameText.savedText, 70, 0xFFFF00);
                // Returns to the championship menu after the 2-second window that item 1 set.
                if (host.elapsedTime > host.messageUntil) MatchCanvas.gameState = 5;
                break;
            }
            case 8: {
                // No-saved-game flash.
                host.paintBackdrop(g);
                g.setFont(boldFont);
                host.drawCenteredText(g, GameText.noPreviousText, 40, 0xFFFF00);
                host.drawCenteredText(g, GameText.savedGamesText, 70, 0xFFFF00);
                // screenPainted is cleared so the main menu does a full redraw on return.
                if (host.elapsedTime > host.messageUntil) {
                    MatchCanvas.gameState = 2;
                    host.screenPainted = 0;
                }
                break;
            }
            case 9: {
                // Key-mapping info panel.
                int y = 0;
                // g2 counts drawn rows and sets each row's y. y is the exclusive upper bound on
                // the label index, so rows 0 to 6 are drawn.
                int g2 = 0;
                host.paintBackdrop(g);
                g.setColor(0xC000);
                g.fillRect(0, 0, host.screenWidth, host.screenHeight);
                y = 7;
                g2 += 0;
                th = g.getFont().getHeight();
                // Each row draws a label, then the control text directly after the label's pixel
                // width. controlMode 0 selects one label set and any other value selects the
                // other.
                for (int i = 0+g2; i < y; i++) {
                    int x = 1+g.getFont().stringWidth(GameText.keyLabels[i]);
                    MatchCanvas.drawText(g, GameText.keyLabels[i], 1, 1+(g2*(th*1)), 0xFFFFF0);
                    // The row spacing th here is the height of whatever font the Graphics holds,
                    // since this case sets no font.
                    if (host.controlMode == 0) {
                        MatchCanvas.drawText(g, GameText.rotateControlLabels[i], x, 1+(g2*(th*1)), 0xFFFF);
                    } else {
                        MatchCanvas.drawText(g, GameText.moveControlLabels[i], x, 1+(g2*(th*1)), 0xFFFF);
                    }
                    g2++;
                }
                if (host.bigMoveFlag == 0 && host.keyTrigger == -22) {
                    host.bigMoveFlag = 1;
                    MatchCanvas.gameState = 2;
                    host.screenPainted = 0;
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                host.paintSoftKeys(g);
                // Code -21 flips creditsPage between 0 and 1. This screen draws nothing from it,
                // but the credits screen reads it.
                if (host.bigMoveFlag == 0 && host.keyTrigger == -21) {
                    host.bigMoveFlag = 1;
                    host.creditsPage = 1-host.creditsPage;
                }
                break;
            }
            case 10: {
                // Credits scroll.
                host.paintBackdrop(g);
                g.setFont(smallBoldFont);
                // Line pitch is the font height plus a 2-pixel gap.
                int th4 = g.getFont().getHeight()+2;
                for (int i = 0; i < GameText.creditsLines.length; i++) {
                    // Lines are culled before drawing: a line is skipped when 40+i*th4+scroll is
                    // below -1 or when its drawn y is beyond screenHeight.
                    if (40+(i*th4)+host.creditsScroll < -1 || 3*th4+(i*th4)+host.creditsScroll > host.screenHeight) continue;
                    host.drawCenteredText(g, GameText.creditsLines[i], 3*th4+(i*th4)+host.creditsScroll, 0xFFFFFF);
                }
                g.drawImage(host.logoImage, (176-host.logoImage.getWidth())/2, 6*th4+host.creditsScroll, 0);
                // Scrolls up one pixel per frame and holds at -23*th4 or -59*th4. With th4 = 13,
                // those stops are -299 and -767.
                if (host.creditsScroll != -(th4*23) && host.creditsScroll != -(th4*59)) host.creditsScroll--;
                g.setColor(0xFFFF00);
                MatchCanvas.drawText(g, GameText.moreText, 2, 188, 0xFFFFFF);
                // Soft keys show only on page 1, matching the exit check below, which also
                // requires page 1.
                if (host.creditsPage != 0) host.paintSoftKeys(g);
                // Flipping pages jumps the scroll: page 0 restarts at 0, and page 1 starts at
                // -38*th4 and runs to the -59*th4 stop.
                if (host.bigMoveFlag == 0 && host.keyTrigger == -21) {
                    host.bigMoveFlag = 1;
                    host.creditsPage = 1-host.creditsPage;
                    if (host.creditsPage == 0) host.creditsScroll = 0;
                    else host.creditsScroll = -(th4*38);
                }
                // Exit to the main menu is accepted only on page 1. The redraw flag is not reset
                // here.
                if (host.creditsPage != 0 && host.bigMoveFlag == 0 && host.keyTrigger == -22) {
                    host.bigMoveFlag = 1;
                    MatchCanvas.gameState = 2;
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
            case 11: {
                // Team picker. Up/down moves; fire swaps team 0 with the
                // selection and starts the match.
                int[] colors = {0, 0x101010, 0x202020, 0x303030, 0x404040,
                        0x505050, 0x606060, 0x707070, 0x7F7F7F,  0x707070, 0x606060, 0x505050,
                        0x404040, 0x303030, 0x202020, 0x101010};
                if (host.screenPainted == 0) {
                    host.paintBackdrop(g);
                    g.setFont(boldFont);
                    host.drawCenteredText(g, GameText.selectTeamText, 3, 0xFFFFF0);
                    g.setFont(smallBoldFont);
                }
                // Rows are one pixel tighter than the font and start at y 20. This same th places
                // the pulsing cursor below.
                th = g.getFont().getHeight()-1;
                for (int i = 0; i < host.teamNames.length; i++) {
                    if (host.screenPainted == 0) {
                        if ((host.selectedTeam) == i) {
                            g.setColor(0x80FF);
                            g.fillRect(20, (i*th)+20, 144, th);
                        } else {
                            g.setColor(0xC0);
                            g.fillRect(20, (i*th)+20, 144, th-1);
                        }
                        host.drawCenteredText(g, GameText.teamNames[i], ((i*th)+22)-1, 0xFFFF00);
                    }
                }
                host.screenPainted = 1;
                // The 16-step grey ramp indexed by frameTick&15 is added to 0x808080. It pulses
                // the cursor from 0x808080 up to 0xFFFFFF (0x808080+0x7F7F7F) and back.
                g.setColor(0x808080 + colors[((MatchCanvas.frameTick)&0x0F)]);
                // The cursor is drawn every frame, even when the rows were not repainted, so it
                // follows selectedTeam at once.
                g.drawRect(19, ((host.selectedTeam)*th)+19, 144, th-1);
                if (host.bigMoveFlag == 0) {
                    if((MatchCanvas.dirBits&8) == 8) {
                        host.bigMoveFlag = 1;
                        host.selectedTeam++;
                        if ((host.selectedTeam) >= host.teamNames.length) host.selectedTeam = 0;
                        host.screenPainted = 0;
                    }
                    if((MatchCanvas.dirBits&4) == 4) {
                        host.bigMoveFlag = 1;
                        host.selectedTeam--;
                        if ((host.selectedTeam) < 0) host.selectedTeam = host.teamNames.length-1;
                        host.screenPainted = 0;
                    }
                }
                // Confirm swaps the chosen team's name into slot 0, using blankText as the
                // temporary. This works only while the latch is clear.
                if ((host.keyTrigger == -20 || host.keyTrigger == 53) && host.bigMoveFlag == 0) {
                    host.blankText = host.teamNames[0];
                    host.teamNames[0] = host.teamNames[host.selectedTeam];
                    host.teamNames[host.selectedTeam] = host.blankText;
                    // Records the swap in teamSlots: slot 0 now maps to the chosen team and the
                    // chosen slot to 0. With selectedTeam 0, both writes store 0 in slot 0.
                    host.teamSlots[0] = host.selectedTeam;
                    host.teamSlots[host.selectedTeam] = 0;
                    MatchCanvas.gameState = 3;
                    host.screenPainted = 0;
                    host.startMatch();
                    // In a quick game the opponent is a random slot from 1 to 6, since
                    // abs(nextInt()%6) is 0..5.
                    if (host.quickGame == 1) {
                        host.opponentTeam = 1+Math.abs(host.random.nextInt()%6);
                    }
                    host.messageUntil = host.elapsedTime + 2000;
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
            case 12: {
                // Control format picker.
                host.introStep = 0;
                host.demoMode = 0;
                host.paintBackdrop(g);
                paintControlFormat(host, g);
                host.paintSoftKeys(g);
                break;
            }
            case 13: {
                // Key redefinition screen; duplicate keys are flagged before saving.
                g.setFont(smallBoldFont);
                host.paintBackdrop(g);
                th = g.getFont().getHeight();
                // invalidKeysTimer counts down once per paint. The warning blinks on the low 8
                // bits of wall-clock milliseconds, 128 ms on and 128 ms off.
                if (host.invalidKeysTimer > 0) {
                    if ((System.currentTimeMillis()&0xFF) < 128) {
                        host.drawCenteredText(g, GameText.invalidKeysText, 4, 0xFFFFFF);
                    }
                    host.invalidKeysTimer--;
                    // When the countdown reaches 0, every duplicate mark is cleared, so the
                    // flagged rows stop blinking.
                    if (host.invalidKeysTimer == 0) {
                        for (int i = 0; i < 10; i++) host.duplicateKeys[i] = 0;
                    }
                } else {
                    host.drawCenteredText(g, GameText.redefineKeysText, 4, 0xFFFFFF);
                }
                int maxItems = 10;
                int row = 0;
                for (int i = maxItems-10; i < maxItems; i++) {
                    // A row blinks when it is the marked row or a flagged duplicate: in the first
                    // 256 ms of each 512 ms it is a plain white box, otherwise a yellow-bordered
                    // blue box.
                    if (!((host.marked == i || host.duplicateKeys[i] == 1) && (System.currentTimeMillis()&0x1FF) < 256)) {
                        g.setColor(0xFFFF00);
                        g.fillRect(7, 21+row*th, 108, th-2);
                        g.setColor(0xFF);
                        g.fillRect(8, 22+row*th, 106, th-4);
                    } else {
                        g.setColor(0xFFFFFF);
                        g.fillRect(7, 21+row*th, 108, th-2);
                    }
                    MatchCanvas.drawText(g, GameText.controlLabels[i], 8, 24+row*th, 0xFFFFFF);
                    // keyOrder[i] indexes keyNames, so each control shows the name of its assigned
                    // key.
                    MatchCanvas.drawText(g, host.keyNames[host.keyOrder[i]], 100, 24+row*th, 0xFFFF80);
                    row++;
                }
                host.paintSoftKeys(g);
                if (host.bigMoveFlag == 0) {
                    if((MatchCanvas.dirBits&8) == 8) {
                        host.marked++;
                        if (host.marked == GameText.controlLabels.length) host.marked = 0;
                        host.bigMoveFlag = 1;
                    }
                    if((MatchCanvas.dirBits&4) == 4) {
                        host.marked--;
                        if (host.marked < 0) host.marked = GameText.controlLabels.length-1;
                        host.bigMoveFlag = 1;
                    }
                    // Bits 2 and 1 cycle the marked control's key choice forward or back through
                    // keyNames, with wrap at both ends.
                    if((MatchCanvas.dirBits&2) == 2) {
                        host.bigMoveFlag = 1;
                        host.keyOrder[host.marked]++;
                        if (host.keyOrder[host.marked] >= host.keyNames.length) host.keyOrder[host.marked] = 0;
                    }
                    if((MatchCanvas.dirBits&1) == 1) {
                        host.bigMoveFlag = 1;
                        host.keyOrder[host.marked]--;
                        if (host.keyOrder[host.marked] < 0) host.keyOrder[host.marked] = host.keyNames.length-1;
                    }
                    // Code -22 saves, but only after a full pairwise scan of the 10 assignments.
                    // For example, if keyOrder[2] equals keyOrder[7], rows 2 and 7 are flagged and
                    // the warning runs for 50 frames.
                    if (host.keyTrigger == -22) {
                        int clash = 0;
                        for (int i = 0; i < 10; i++) host.duplicateKeys[i] = 0;
                        // Each pair is visited twice, once as (i,j) and once as (j,i). That is
                        // harmless because both visits only set flags to 1.
                        for (int i = 0; i < 10; i++) {
                            for (int j = 0; j < 10; j++) {
                                if (i != j && host.keyOrder[i] == host.keyOrder[j]) {
                                    clash = 1;
                                    host.duplicateKeys[i] = 1;
                                    host.duplicateKeys[j] = 1;
                                }
                            }
                        }
                        // Without a clash, the assignments are saved and the screen returns to the
                        // main menu. With a clash, nothing is saved.
                        if (clash == 1) host.invalidKeysTimer = 50;
                        else {
                            host.bigMoveFlag = 1;
                            host.gameManager.saveLoadState(host, 1);
                            MatchCanvas.gameState = 2;
                        }
                    }
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                host.paintSoftKeys(g);
                break;
            }
            case 14: {
                // Settings toggles.
                host.introStep = 0;
                host.demoMode = 0;
                // The settings list is drawn like the main menu. Each label is followed by
                // onOffLabels indexed by its channel's 0 or 1 value.
                if (host.screenPainted == 0) {
                    host.paintBackdrop(g);
                    for (int i = 0; i < GameText.settingNames.length; i++) {
                        g.setColor(0x8000);
                        g.fillRect(2, 1+(i*th), 172, th-2);
                        if (host.optionIndex == i) {
                            host.drawCenteredText(g, GameText.settingNames[i]+GameText.onOffLabels[host.channelOn[i]], 2+(i*th), 0xFFFFF0);
                            g.drawRect(1, 0+(i*th), 173, th-2);
                        } else {
                            host.drawCenteredText(g, GameText.settingNames[i]+GameText.onOffLabels[host.channelOn[i]], 2+(i*th), 0xA0A0A0);
                        }
                    }
                    host.screenPainted = 1;
                }
                if (host.bigMoveFlag == 0) {
                    if ((host.keyTrigger == -20 || host.keyTrigger == 53)) {
                        host.bigMoveFlag = 1;
                        host.screenPainted = 0;
                        // Toggles the highlighted setting between 0 and 1 and forces a redraw so
                        // the new label shows.
                        host.channelOn[host.optionIndex] = 1-host.channelOn[host.optionIndex];
                    }
                }
                host.paintSoftKeys(g);
                if (host.keyTrigger == -22 && host.bigMoveFlag == 0) {
                    host.screenPainted = 0;
                    MatchCanvas.gameState = 2;
                    host.bigMoveFlag = 1;
                    host.screenPainted = 0;
                }
                // Unlike the main menu, the selection clamps at the first and last rows instead of
                // wrapping.
                if((MatchCanvas.dirBits&8) == 8 && host.bigMoveFlag == 0) {
                    host.bigMoveFlag = 1;
                    host.optionIndex++;
                    if (host.optionIndex >= GameText.settingNames.length) host.optionIndex = GameText.settingNames.length-1;
                    host.screenPainted = 0;
                }
                if((MatchCanvas.dirBits&4) == 4 && host.bigMoveFlag == 0) {
                    host.bigMoveFlag = 1;
                    host.optionIndex--;
                    if (host.optionIndex < 0) host.optionIndex = 0;
                    host.screenPainted = 0;
                }
                if (host.keyTrigger == 0) host.bigMoveFlag = 0;
                break;
            }
        }
    }


    /**
     * Draws a boxed three-item pause list 16 pixels apart from y 50 and moves the highlight. The
     * move is limited to 0..2 and no confirm key is read here.
     */
    public void paintPauseMenu(MatchCanvas host, Graphics g) {
        // Pause menu box with three items.
        g.setFont(smallBoldFont);
        g.setColor(0xFFFFF8);
        g.fillRect(20, 26, 134, 84);
        g.setColor(0xFF0000);
        g.fillRect(22, 28, 130, 80);
        host.drawCenteredText(g, GameText.gamePausedText, 32, 0xFFFFF8);
        for (int i = 0; i < 3; i++) {
            if (host.pauseMenuIndex == i) host.drawCenteredText(g, GameText.pauseMenuItems[i], 50+(16*i), 0xFFFF80);
            else host.drawCenteredText(g, GameText.pauseMenuItems[i], 50+(16*i), 0x606000);
        }
        // The latch is set whenever it is clear, even with no move, and released on a key-free
        // frame, so each key press moves the highlight at most one step.
        if (host.bigMoveFlag == 0) {
            host.bigMoveFlag = 1;
            // dirBits is compared for equality, so a mask with other bits also set moves nothing.
            if (MatchCanvas.dirBits == 4 && host.pauseMenuIndex > 0) {
                host.pauseMenuIndex--;
            } else if (MatchCanvas.dirBits == 8 && host.pauseMenuIndex < 2) {
                host.pauseMenuIndex++;
            }
        }
        if (host.keyTrigger == 0) host.bigMoveFlag = 0;
    }

    /**
     * Lists the joypad modes 20 pixels apart from y 50, with the current controlMode bright, and
     * steps the mode with wrap. It is shared by settings state 12 and the paused match.
     */
    public void paintControlFormat(MatchCanvas host, Graphics g) {
        // Control format picker; returns to the match when paused, else to the main menu.
        g.setFont(smallBoldFont);
        g.setColor(0xFFFFF8);
        g.fillRect(0, 26, 176, 64);
        g.setColor(0xFF0000);
        g.fillRect(2, 28, 172, 60);
        host.drawCenteredText(g, GameText.controlFormatText, 32, 0xFFFFF8);
        for (int i = 0; i < GameText.joypadModes.length; i++) {
            if (host.controlMode == i) {
                host.drawCenteredText(g, GameText.joypadModes[i], 50+(i*20), 0xFFFFF8);
            } else {
                host.drawCenteredText(g, GameText.joypadModes[i], 50+(i*20), 0x606060);
            }
        }
        if (host.bigMoveFlag == 0) {
            // Any of the three codes closes the picker, keeping the mode just chosen. With paused
            // set to 1 it returns to the match, otherwise to the main menu with a full redraw.
            if (host.keyTrigger == -22 || host.keyTrigger == -20 || host.keyTrigger == 53) {
                host.bigMoveFlag = 1;
                if (host.paused == 1) MatchCanvas.gameState = 3;
                else {
                    MatchCanvas.gameState = 2;
                    host.screenPainted = 0;
                }
            }
            // Bits 8 and 4 step controlMode forward or back, wrapping over the joypadModes
            // entries.
            if((MatchCanvas.dirBits&8) == 8) {
                host.bigMoveFlag = 1;
                host.controlMode++;
                if (host.controlMode >= GameText.joypadModes.length) host.controlMode = 0;
            }
            if((MatchCanvas.dirBits&4) == 4) {
                host.bigMoveFlag = 1;
                host.controlMode--;
                if (host.controlMode < 0) host.controlMode = GameText.joypadModes.length-1;
            }
        }
        if (host.keyTrigger == 0) host.bigMoveFlag = 0;
    }

    /**
     * Draw the pitch image and the border tiles for the current scroll offset.
     *
     * @param x screen x of the pitch image
     * @param y screen y of the pitch image
     */
    public void paintBackground(MatchCanvas host, Graphics g, int x, int y) {
        // Border tiles are 28 px apart and only drawn on edges that scroll into view.
        g.drawImage(host.pitchImage, x, y, 0);
        // A positive x means the pitch image's left edge is inside the screen, so a column of 12
        // tiles (i = 0..308) is drawn 50 pixels to its left. For x below -38, the matching column
        // is drawn at x+210.
        if (x > 0) {
            for (int i = 0; i < 332; i+=28) {
                g.drawImage(host.fieldImages[0], x - 50, y+i, 0);
            }
        } else if (x < -38) {
            for (int i = 0; i < 332; i+=28) {
                g.drawImage(host.fieldImages[2], x + 210, y+i, 0);
            }
        }
        // Likewise a row of 11 tiles (i = 0..280) sits above the image when y > 0, or at y+332
        // when y < -110. The horizontal and vertical checks are independent, so a corner can show
        // both.
        if (y > 0) {
            for (int i = 0; i < 290; i+=28) {
                g.drawImage(host.fieldImages[1], x - 50 + i, y - 50, 0);
            }
        } else if (y < -110) {
            for (int i = 0; i < 290; i+=28) {
                g.drawImage(host.fieldImages[3], x - 50 + i, y + 332, 0);
            }
        }

        // While fullTime is positive, a 60×32 rectangle in colour 0xA000 is filled at a fixed spot
        // relative to the pitch image.
        if (host.fullTime > 0) {
            g.setColor(0xA000);
            g.fillRect(x-50,y+150, 60, 32);
        }
    }


    /**
     * Moves slot i by heading and speed (stateTimer), then, only in open play, clamps it against
     * goal frames, keeper areas and pitch edges. A wall hit reflects the ball's heading. Positions
     * are in 1/256-pixel units, and prevPosX/prevPosY hold the last frame's position for crossing
     * tests.
     */
    public void updatePlayer(MatchCanvas host, int i, Graphics g) {
        int setPieceX = 0;
        int setPieceY = 0;

        // Indexed by the wall number: 1 and 2 reflect as 0-heading and 3 and 4 as 180-heading.
        // Entry 0 is unused because index 0 means no hit.
        int bounceHeading[] = {0, 0, 0, 180, 180};
        // A 14-unit offset for each 45-degree octant of heading, shifted <<8 into position units.
        // For example, heading 90 is octant 2, giving (-14, 0) and a setPieceX of -3584.
        int extremeX[] = {0, -14, -14, -14, 0, 14, 14, 14};
        int extremeY[] = {14, 14, 0, -14, -14, -14, 0, 14};

        // Which wall was hit: 1 left, 2 right, 3 top/bottom, 4 bottom edge.
        int index = 0;
        int bounceSpeedSign = 0;

        // Shifts heading by 90 degrees to index the cos/sin tables and wraps it back into 0..359.
        // This assumes heading is already within 0..359.
        int head = host.heading[i]-90;
        if (head < 0) head += 360;

        // For the object the ball follows, every bound is moved by its facing offset, so the
        // offset ball position rather than the player's centre is kept inside.
        if (i == host.passTarget) {
            // Offset the bounds by the ball carrier's facing.
            setPieceX = (extremeX[(host.heading[i]/45)&7])<<8;
            setPieceY = (extremeY[(host.heading[i]/45)&7])<<8;
            bounceSpeedSign = 0;
        }



        // The ball advances at half the rate of a player with the same stateTimer. Integer
        // division truncates each step toward zero.
        if (i == 10) {
            host.posX[i] += host.cosTable[head]*host.stateTimer[i]/2;
            host.posY[i] += host.sinTable[head]*host.stateTimer[i]/2;
        } else {
            host.posX[i] += host.cosTable[head]*host.stateTimer[i]/1;
            host.posY[i] += host.sinTable[head]*host.stateTimer[i]/1;
        }

        // Clamping is skipped at full time, during the kickoff countdown, and while setPieceFlag
        // is between 1 and 99. In those cases the else branch only draws and records the position.
        if (host.fullTime <= 0 && host.introCountdown <= 0 && (host.setPieceFlag <= 0 || host.setPieceFlag >= 100)) {

            // A carried ball skips every bound, since it is placed relative to its carrier.
            // Players are always checked.
            if (i != 10 || host.passTarget == -1) {
                // sides of the top goal posts
                if (host.posY[i] < 8960) {
                    // A side hit needs three things: now past the edge, previously on the near
                    // side, and moving toward it. Without prevPosX the clamp would also catch
                    // objects already inside the frame.
                    if (host.posX[i] > 34560+setPieceX && host.prevPosX[i] < 36864 && host.prevPosX[i] < host.posX[i] ) {
                         host.posX[i] = 34560+setPieceX;
                         index = 2;
                         // Near the goal mouth, the ball's deflection is four times its distance
                         // from the band midpoint 7936. For posY 8448 that is (7936-8448)*4 =
                         // -2048, which adds -2048>>8 = -8 degrees at the reflection.
                         if (host.posY[i] >= 6912 && i == 10) {
                             bounceSpeedSign = ((6912+8960)>>1) - host.posY[i];
                             bounceSpeedSign<<=2;
                             host.ballPhase = 4;
                         }
                    } else if (host.posX[i] < 36864+setPieceX && host.prevPosX[i] > 34560 && host.prevPosX[i] > host.posX[i]) {
                        host.posX[i] = 36864+setPieceX;
                        index = 1;
                        if (host.posY[i] >= 6912 && i == 10) {
                            bounceSpeedSign = ((6912+8960)>>1) - host.posY[i];
                            bounceSpeedSign<<=2;
                            host.ballPhase = 4;
                        }
                    }

                    // The second post repeats the test with the deflection sign negated, so the
                    // two posts deflect the ball in mirror image.
                    if (host.posX[i] > 49664+setPieceX && host.prevPosX[i] < 52224 && host.prevPosX[i] < host.posX[i] ) {
                        host.posX[i] = 49664+setPieceX;
                        index = 2;
                        if (host.posY[i] >= 6912 && i == 10) {
                            bounceSpeedSign = -(((6912+8960)>>1) - host.posY[i]);
                            bounceSpeedSign<<=2;
                            host.ballPhase = 4;
                        }
                   } else if (host.posX[i] < 52224+setPieceX && host.prevPosX[i] > 49664 && host.prevPosX[i] > host.posX[i]) {
                       host.posX[i] = 52224+setPieceX;
                       index = 1;
                       if (host.posY[i] >= 6912 && i == 10) {
                            bounceSpeedSign = -(((6912+8960)>>1) - host.posY[i]);
                            bounceSpeedSign<<=2;
                            host.ballPhase = 4;
                       }
                   }
                }

       // fronts of the top goal posts and the back of the top goal

                if (host.posX[i] > 34560 && host.posX[i] < 36864 && host.posY[i] < 8960+setPieceY && host.prevPosY[i] > host.posY[i] ) {
                    // Hitting the front of a post while moving upward clamps y to the post face.
                    // Deflection is four times the offset from the post centre, for example centre
                    // 35712 - 35200 = 512, ×4 = 2048, giving +8 degrees.
                    host.posY[i] =  8960+setPieceY;
                    index = 3;
                    if (i == 10) {
                        bounceSpeedSign = ((34560+36864)>>1) - host.posX[i];
                        bounceSpeedSign<<=2;
                        host.ballPhase = 3;
                    }
                }

                if (host.posX[i] > 49664 && host.posX[i] < 52224 && host.posY[i] < 8960+setPieceY &&  host.prevPosY[i] > host.posY[i] ) {
                    host.posY[i] =  8960+setPieceY;
                    index = 3;
                    if (i == 10) {
                        bounceSpeedSign = ((49664+52224)>>1) - host.posX[i];
                        bounceSpeedSign<<=2;
                        host.ballPhase = 3;
                    }
                }

                // The back of the goal spans the whole mouth. The ball loses half its speed here
                // instead of getting a deflection.
                if (host.posX[i] > 36863 && host.posX[i] < 49665 && host.posY[i] < 4096+setPieceY &&  host.prevPosY[i] > host.posY[i] ) {
                    host.posY[i] =  4096+setPieceY;
                    index = 3;
                    if (i == 10) {
                        // stateTimer -= stateTimer/2 rounds the loss down: 9 becomes 9-4 = 5.
                        host.stateTimer[i] -= host.stateTimer[i]/2;
                    }
                }

                // sides of the bottom goal posts
                if (host.posY[i] > 126976) {
                    // The bottom goal mirrors the top one around the band midpoint 127872. The
                    // deflection signs are swapped relative to the top posts so the reflection
                    // stays symmetric.
                    if (host.posX[i] > 34560+setPieceX && host.prevPosX[i] < 36864 && host.prevPosX[i] < host.posX[i] ) {
                         host.posX[i] = 34560+setPieceX;
                         index = 2;
                         if (host.posY[i] <= 128768 && i == 10) {
                             bounceSpeedSign = -(((128768+126976)>>1) - host.posY[i]);
                             bounceSpeedSign<<=2;
                             host.ballPhase = 4;
                         }
                    } else if (host.posX[i] < 36864+setPieceX && host.prevPosX[i] > 34560 && host.prevPosX[i] > host.posX[i]) {
                        host.posX[i] = 36864+setPieceX;
                        index = 1;
                        if (host.posY[i] <= 128768 && i == 10) {
                            bounceSpeedSign = -(((128768+126976)>>1) - host.posY[i]);
                            bounceSpeedSign<<=2;
                            host.ballPhase = 4;
                        }
                    }

                    if (host.posX[i] > 49664+setPieceX && host.prevPosX[i] < 52224 && host.prevPosX[i] < host.posX[i] ) {
                        host.posX[i] = 49664+setPieceX;
                        index = 2;
                        if (host.posY[i] <= 128768 && i == 10) {
                            bounceSpeedSign = ((128768+126976)>>1) - host.posY[i];
                            bounceSpeedSign<<=2;
                            host.ballPhase = 4;
                        }
                   } else if (host.posX[i] < 52224+setPieceX && host.prevPosX[i] > 49664 && host.prevPosX[i] > host.posX[i]) {
                       host.posX[i] = 52224+setPieceX;
                       index = 1;
                       if (host.posY[i] <= 128768 && i == 10) {
                            bounceSpeedSign = ((128768+126976)>>1) - host.posY[i];
                            bounceSpeedSign<<=2;
                            host.ballPhase = 4;
                       }
                   }
                }
        // fronts of the bottom goal posts and the back of the bottom goal
                if (host.posX[i] > 34560 && host.posX[i] < 36864 && host.posY[i] > 126976+setPieceY && host.prevPosY[i] < host.posY[i] ) {
                    // A downward hit on the bottom post fronts clamps y and deflects by the
                    // negated offset from the post centre.
                    host.posY[i] = 126976+setPieceY;
                    index = 3;
                    if (i == 10) {
                        bounceSpeedSign = -(((34560+36864)>>1) - host.posX[i]);
                        bounceSpeedSign<<=2;
                        host.ballPhase = 3;
                    }
                }

                if (host.posX[i] > 49664 && host.posX[i] < 52224 && host.posY[i] > 126976+setPieceY &&  host.prevPosY[i] < host.posY[i] ) {
                    host.posY[i] =  126976+setPieceY;
                    index = 3;
                    if (i == 10) {
                        bounceSpeedSign = -(((49664+52224)>>1) - host.posX[i]);
                        bounceSpeedSign<<=2;
                        host.ballPhase = 3;
                    }
                }

                // The back of the bottom goal halves the ball's speed the same way as the top one.
                if (host.posX[i] > 36863 && host.posX[i] < 49665 && host.posY[i] > 132096+setPieceY &&  host.prevPosY[i] < host.posY[i] ) {
                    host.posY[i] =  132096+setPieceY;
                    index = 3;
                    if (i == 10) {
                        host.stateTimer[i] -= host.stateTimer[i]/2;
                    }
                }

                // keepers 0 and 5 stay within 83 units of their goal
                if (i == 5 && host.distance(host.posX[i], host.posY[i], 43264, 128512) > 83) {
                    // A keeper beyond 83 is put back on the radius-83 circle at its current angle,
                    // so it can slide along the edge but not leave it.
                    int angle = host.angleTo(host.posX[i], host.posY[i], 43264, 128512);
                    host.posX[i] = 43264 - host.sinTable[angle]*83;
                    host.posY[i] = 128512 + host.cosTable[angle]*83;
                }
                if (i == 0 && host.distance(host.posX[i], host.posY[i], 43264, 6400) > 83) {
                    int angle = host.angleTo(host.posX[i], host.posY[i], 43264, 6400);
                    host.posX[i] = 43264 - host.sinTable[angle]*83;
                    host.posY[i] = 6400 + host.cosTable[angle]*83;
                }

        // pitch side bounds
                if (host.posX[i] < 3584+setPieceX) {
                    // Outer x bounds apply to every object. For the ball, each hit also sets
                    // ballPhase 3 and plays sound 9.
                    host.posX[i] =  3584+setPieceX;
                    index = 1;
                    if (i == 10) {
                        host.ballPhase = 3;
                        host.setSoundState(9);
                    }
                }

                if (host.posX[i] > 82944+setPieceX) {
                    host.posX[i] =  82944+setPieceX;
                    index = 2;
                    if (i == 10) {
                        host.ballPhase = 3;
                        host.setSoundState(9);
                    }
                }


        // pitch top and bottom bounds
                if (host.posY[i] < 2816+setPieceY) {
                    host.posY[i] =  2816+setPieceY;
                    index = 3;
                    if (i == 10) {
                        host.ballPhase = 3;
                        host.setSoundState(9);
                    }
                }

                // The bottom edge uses wall index 4, which reflects like index 3.
                if (host.posY[i] > 131840+setPieceY) {
                    host.posY[i] =  131840+setPieceY;
                    index = 4;
                    if (i == 10) {

                        host.ballPhase = 3;
                        host.setSoundState(9);
                        // pitchHeight is set to 1 after a goal at the bottom end, so while it
                        // stays 1 the ball also loses half its speed against this edge.
                        if (host.pitchHeight == 1) {
                            host.stateTimer[i] -= host.stateTimer[i] >> 1;
                        }
                    }

                }

                // Only a kind-1 object that hit something is reflected. A later hit in the same
                // frame overwrites index, so the last wall tested wins.
                if (host.objectKinds[i] == 1 && index != 0) {
                    host.heading[i] = bounceHeading[index]-host.heading[i]+(bounceSpeedSign>>8);

                    // One wrap brings the result back into 0..359. For example, a left-side hit at
                    // heading 100 gives 0-100 = -100 → 260, and a top hit at 30 gives 150.
                    if (host.heading[i]< 0) host.heading[i]+= 360;
                    if (host.heading[i]>= 360) host.heading[i]-= 360;
                }
            }

            // The selected player, the ball, the object the ball follows and the ball owner are
            // not drawn here.
            if (i != host.selectedPlayer && i != 10 && i != host.passTarget && i != host.ballOwner) {
                host.drawPlayer(i, g);
            }
            // Saved after clamping, so the next frame's crossing tests start from a position
            // inside the bounds.
            host.prevPosX[i] = host.posX[i];
            host.prevPosY[i] = host.posY[i];

        } else {
            // Outside open play every object in slots 0..10 is drawn here, including the ball and
            // the selected player.
            host.drawPlayer(i, g);
            host.prevPosX[i] = host.posX[i];
            host.prevPosY[i] = host.posY[i];
        }
    }


    /**
     * Per-frame update of slots 0..10. Kind 0 objects advance an animation state machine keyed by
     * playerState and then move through updatePlayer. The kind 1 object handles scoring, keeper
     * restarts, control switching, possession and its own height. Other kinds do nothing.
     */
    public void updateSprites(MatchCanvas host, Graphics g) {
        int defaultTx = 0;
        int defaultTy = 0;
        int shotTx = 0;
        int shotTy = 0;
        int tmpX = 0;
        int tmpY = 0;

        // Cleared at the start of every frame.
        host.collisionFlag = false;
        for (int i = 0; i < 11; i++) {
            switch (host.objectKinds[i]) {
                case 0: {
                    // Camera-shifted coordinates of this player and the ball, used only to turn
                    // idle players toward the ball.
                    int c1x = host.posX[i] + host.cameraXOffset;
                    int c1y = host.posY[i] + host.cameraYOffset;

                    int c2x = host.posX[10] + host.cameraXOffset;
                    int c2y = host.posY[10] + host.cameraYOffset;

                    int dirHeading = 0;
                    int heading = 0;
                    int headingStep = 0;

                    // At full time the ball is released from its carrier on every frame a player
                    // is processed.
                    if (host.fullTime > 0)
                        host.passTarget = -1;

                    switch (host.playerState[i]) {

                        case 0: {
                            // Coasting: speed falls by 1 per frame. The run cycle steps only from
                            // a nonzero counter other than 4, so a counter at 5 goes 6, 7, 0 and
                            // then freezes.
                            if (host.stateTimer[i] > 0) {
                                host.stateTimer[i]--;
                                if (host.stateTimer[i] < 0) host.stateTimer[i] = 0;
                                if (host.stateCounter[i] != 0 && host.stateCounter[i] != 4) {
                                    host.stateCounter[i]++;
                                    if (host.stateCounter[i] >= 8) host.stateCounter[i] = 0;
                                }

                                int frameOffset = host.tables.runFrames[host.stateCounter[i]];
                                host.animFrame[i] = frameOffset;
                            } else {
                                host.stateCounter[i] = 0;
                                // && binds tighter than ||: outfield players always use the normal
                                // idle frame. Keepers 0 and 5 use it only while one of them is the
                                // ball's carrier, and otherwise use the keeper idle frame.
                                if (i != 0 && i != 5 || host.passTarget == 0 || host.passTarget == 5) {
                                    host.animFrame[i] = host.tables.idleFrames[host.stateCounter[i]];
                                } else {
                                    host.animFrame[i] = host.tables.keeperIdleFrames[host.stateCounter[i]];
                                }

                                // Idle players other than the controlled one and the owner turn to
                                // face the ball each frame.
                                if (i != host.selectedPlayer && i != host.ballOwner) {
                                    heading = host.angleTo(c1x, c1y, c2x, c2y);
                                    host.turnTo(i, heading);
                                }
                            } break;
                        }

                        // The tackle lasts until stateTimer goes negative, which happens on the
                        // frame after it reaches 0. Speed is then reset to 0 and the player
                        // returns to idle.
                        case 2: {
                            host.stateTimer[i]--;
                            // Checking after the decrement means a tackle started with stateTimer
                            // 0 ends on its first frame.
                            if (host.stateTimer[i] < 0) {
                                host.stateTimer[i] = 0;
                                host.playerState[i] = 0;
                            }
                            host.stateCounter[i] = 0;
                            host.animFrame[i] = host.tables.tackleFrames[host.stateCounter[i]];
                            if (host.passTarget != -1 && i != host.passTarget) {
                                // Distance from the tackler to a point 8 table steps from the
                                // carrier, placed by the carrier's heading.
                                int dist = host.distance(host.posX[i], host.posY[i],  host.posX[host.passTarget]-host.sinTable[host.heading[host.passTarget]]*8, host.posY[host.passTarget]+host.cosTable[host.heading[host.passTarget]]*8);

                                // A hit within 16 plays sound 1 and bumps passState for tacklers
                                // 6..9 or passFrame for 0..5. The carrier is put into state 4 and
                                // the ball is freed with +10 speed and ballPhase 5.
                                if (dist < 16) {

                                    // Both branches play the same sound and differ only in which
                                    // counter they increment.
                                    if (i>5) { host.playSound(1); host.passState++; }
                                    else { host.playSound(1); host.passFrame++; }
                                    host.setAction(host.passTarget, 4);

                                    // Losing the ball grows the carrier's radius by a third,
                                    // undoing the quarter cut made on pickup. For radius 12, the
                                    // pickup gives 12-3 = 9 and the release gives 9+3 = 12.
                                    host.playerRadius[host.passTarget] = host.playerRadius[host.passTarget]+host.playerRadius[host.passTarget]/3;

                                    host.passTarget = -1;
                                    host.stateTimer[10] = host.stateTimer[10]+10;
                                    host.stateTimer[i] = 0;
                                    host.ballPhase = 5;
                                } else {
                                    // A miss on the carrier can still steal the ball directly
                                    // within 16, unless the ball is inside the top box.
                                    dist = host.distance(host.posX[i], host.posY[i], host.posX[10], host.posY[10]);
                                    if (dist < 16 && host.ballInTopBox() == false) {
                                        host.playerRadius[host.passTarget] = host.playerRadius[host.passTarget]+host.playerRadius[host.passTarget] /3;
                                        host.passTarget = i;
                                        host.lastPlayerPicked = i;
                                        host.tackleTarget = -1;
                                        host.kickTarget = -1;
                                        // The new carrier's radius shrinks by a quarter. A new
                                        // carrier with index 5 or higher is set running.
                                        host.playerRadius[host.passTarget]=host.playerRadius[host.passTarget]-host.playerRadius[host.passTarget]/4;

                                        if (host.passTarget >= 5) {
                                            host.setAction(host.passTarget,1);
                                        }
                                    }
                                }
                            }
                            break;
                        }

                        case 3:
                        case 8: {
                            // Outfield players run the outfield kick animation and then start
                            // running. Keepers 0 and 5 run their own and then go idle.
                            if (i != 0 && i != 5) {
                                int frameOffset = host.tables.kickFrames[host.stateCounter[i]];
                                host.animFrame[i] = frameOffset;
                                host.stateCounter[i]++;
                                if (host.stateCounter[i] >= host.tables.kickFrames.length) {
                                    host.setAction(i,1);
                                }
                            } else {
                                int frameOffset = host.tables.keeperKickFrames[host.stateCounter[i]];
                                host.animFrame[i] = frameOffset;
                                host.stateCounter[i]++;
                                if (host.stateCounter[i] >= host.tables.keeperKickFrames.length) {
                                    host.setAction(i,0);
                                }
                            }

                            // Only a kicker that has the ball releases it.
                            if (i == host.passTarget) {
                                // A strong kick (charge above 3) by a player with index 5 or
                                // higher records findTackleTarget as lastTouched and starts an
                                // 8-frame hitTimer. The control switch below gives lastTouched
                                // priority.
                                if (i >= 5 && host.chargeMeter[i] > 3) {
                                    host.lastTouched = host.findTackleTarget();
                                    host.hitTimer = 8;
                                }
                                // Ball speed is the kicker's speed plus charge plus 4, and
                                // ballPhase becomes the launch lift, charge/2. For example, speed
                                // 10 with charge 6 gives ball speed 20 and phase 3.
                                host.stateTimer[10] = host.stateTimer[i]+(host.chargeMeter[i]+4);
                                host.ballPhase = host.chargeMeter[i]/2;
                                host.playerRadius[i] = host.playerRadius[i]+host.playerRadius[i]/3;
                                host.passTarget = -1;
                                // mode 1 makes the ball branch skip the loose-ball pickup once.
                                // Without it, the kicker standing within 16 would take the ball
                                // straight back.
                                host.mode = 1;
                                // shotState tags the shot by kicker side, 1 for index 5 or higher
                                // and 2 for 0..4. It is counted once when the ball enters the
                                // matching box.
                                host.shotState = 1;
                                if (i < 5) host.shotState = 2;
                                // A held ball is thrown: the throw's lift is its current height
                                // plus charge/3, set as both bounce phase and initial rise, and
                                // its speed gets a further +2.
                                if (host.ballInHands == 1) {
                                    host.ballInHands = 0;
                                    host.ballPhase = host.ballHeight + host.chargeMeter[i]/3;
                                    host.phaseTick = host.ballPhase;
                                    host.stateTimer[10] = host.stateTimer[10] + 2;
                                    host.clubIndex = 0;
                                }
                                host.chargeMeter[i] = 0;
                            }

                            break;
                        }

                        // Running: the target speed r is the player's base radius plus a side
                        // bonus. A carrier is slowed by a quarter, and the controlled player uses
                        // shotRadius or dribbleLimit instead.
                        case 1: {
                            int r = 0;

                            if (i < 5) {
                                r = host.baseRadius[i] + host.tackleStrength;
                            } else {
                                r = host.baseRadius[i] + host.tackleRadius;
                            }

                            if (host.passTarget == i) r = r - r / 4;
                            if (host.selectedPlayer == i) {
                                if (host.passTarget == i) r = host.shotRadius;
                                else r = host.dribbleLimit;
                            }

                            // Acceleration is r/4+1 per frame, snapping to r once reached. For r =
                            // 12 the speed goes 0, 4, 8, 12, and a speed above r drops straight to
                            // r.
                            if (host.stateTimer[i] < r) host.stateTimer[i] = host.stateTimer[i] + (r>>2) + 1; else host.stateTimer[i] = r;
                            // The counter accumulates speed, and >>3 gives the run-frame index, so
                            // faster players animate faster. A full cycle is runFrames.length<<3
                            // counts.
                            host.stateCounter[i] = host.stateCounter[i] + host.stateTimer[i];
                            // Wrapping subtracts one full cycle. If the counter is still out of
                            // range, for example after a large jump, it resets to 0 so the table
                            // index stays valid.
                            if (host.stateCounter[i]>>3 >= host.tables.runFrames.length) {
                                host.stateCounter[i] -= host.tables.runFrames.length<<3;
                                if (host.stateCounter[i]>>3 >= host.tables.runFrames.length) {
                                    host.stateCounter[i] = 0;
                                }
                            }

                            host.animFrame[i] = host.tables.runFrames[host.stateCounter[i]>>3];

                            break;
                        }


                        // State 4, set on a tackled carrier, holds frame 0 for 16 frames while
                        // speed drains, then returns to idle. The pickup loop below ignores
                        // players in this state.
                        case 4: {
                            host.stateTimer[i]--;
                            if (host.stateTimer[i] < 0) host.stateTimer[i] = 0;
                            host.animFrame[i] = 0;
                            host.stateCounter[i]++;
                            if (host.stateCounter[i] >= 16) { host.playerState[i]=0; host.stateCounter[i] = 0; }
                            break;
                        }

                        // Recovery plays recoverFrames once at one frame per update, then returns
                        // to idle.
                        case 5: {
                            host.stateTimer[i]--;
                            if (host.stateTimer[i] < 0) host.stateTimer[i] = 0;
                            host.animFrame[i] = host.tables.recoverFrames[host.stateCounter[i]];
                            host.stateCounter[i]++;
                            if (host.stateCounter[i] >= host.tables.recoverFrames.length) {
                                host.playerState[i] = 0;
                                host.stateCounter[i] = 0;
                            }
                            break;
                        }

                        // A catch stops the player, advances to the last catch frame and then
                        // switches to holding.
                        case 6: {
                            host.stateTimer[i] = 0;
                            if (host.stateCounter[i] < host.tables.catchFrames.length-1) host.stateCounter[i]++;
                            else host.setAction(i,7);
                            host.animFrame[i] = host.tables.catchFrames[host.stateCounter[i]];
                            break;
                        }

                        // Holding is kept only while this player carries the ball, which sits at
                        // height 4 in the hands. Otherwise the player drops back to idle.
                        case 7: {
                            host.stateTimer[i] = 0;
                            host.animFrame[i] = host.tables.holdFrames[host.stateCounter[i]];
                            if (host.passTarget == i) {
                               host.ballInHands = 1;
                               host.ballHeight  = 4;
                            } else {
                                host.ballInHands = 0;
                                host.setAction(i, 0);
                            }
                            break;
                        }
                    }
                    // Movement and bounds run after the state update so this frame's new speed is
                    // applied at once.
                    updatePlayer(host, i, g);
                    break;
                }
                case 1: {
                    // During full time or the kickoff countdown the ball is neither moved nor
                    // updated here.
                    if (host.fullTime > 0 || host.introCountdown > 0) break;
                    updatePlayer(host, i, g);

                    // flashLevel is the ball's y in pixels.
                    host.flashLevel = (host.posY[i] >> 8);
                    // ballZone is 1, 2 or 3 by pixel x (up to 117, up to 221, beyond), plus 3 in
                    // the lower half past y 67840. For example, posX 30000 (117 px) and posY 70000
                    // give zone 4.
                    if ((host.posX[i] >> 8) <= 117) host.ballZone = 1;
                    else if ((host.posX[i] >> 8) <= 221) host.ballZone = 2;
                    else host.ballZone = 3;

                    if (host.posY[i] > 67840) host.ballZone += 3;

                    // Counts a shot by kicker side once on entering the matching box. Clearing
                    // shotState stops the count repeating on later frames.
                    if (host.ballInTopBox() && host.shotState == 1) {
                        host.kickFrame++;
                        host.shotState = 0;
                    }

                    if (host.ballInBottomBox() && host.shotState == 2) {
                        host.kickCount++;
                        host.shotState = 0;
                    }

                    // Outside set pieces, the ball reaching the top box while carried by player 1
                    // or higher restarts play: owner 0, ball at (43264, 21504) with speed 0, sound
                    // 2 and clubIndex 1.
                    if (host.setPieceFlag == 0) {
                        if (host.ballInTopBox() && host.passTarget >= 1) {
                            host.passTarget = -1;
                            host.ballOwner = 0;
                            host.posX[10] = 43264;
                            host.posY[10] = 6400+15104;
                            host.stateTimer[10] = 0;
                            host.setSoundState(2);
                            host.clubIndex = 1;
                        }

                        // The bottom box mirrors this for carriers other than keeper 5: control
                        // passes to 5 and the ball is placed at y 114176 with clubIndex 2.
                        if (host.ballInBottomBox() && host.passTarget > 0 && host.passTarget != 5) {
                            host.passTarget = -1;
                            host.selectedPlayer = 5;
                            host.ballOwner = -1;
                            host.posX[10] =  43264;
                            host.posY[10] =  128512-14336;
                            host.stateTimer[10] = 0;
                            host.setSoundState(2);
                            host.clubIndex = 2;
                        }
                    }


                    // goal at the top end
                    if (host.posY[10] < 6400 && host.posX[10] > 36864 && host.posX[10] < 49664) {
                        // turnCount counts a goal once. It is cleared only after the ball has left
                        // both the goal area and the top box, so a ball resting in the net scores
                        // once.
                        if (host.turnCount == 0) { host.homeScore++; host.scoreDirty = 1; host.turnCount  = 1;
                            host.introIndex = 2;  host.triggerGoal(1); host.setSoundState(3); }
                    } else {
                        // Re-arms the top-goal count once the ball has left both the goal area and
                        // the top box.
                        if (host.turnCount != 0 && !host.ballInTopBox()) host.turnCount = 0;
                    }

                    // goal at the bottom end
                    if (host.posY[10] > 128512 && host.posX[10] > 36864 && host.posX[10] < 49664) {
                        // pitchHeight does the same for the bottom goal. If the last player picked
                        // has index 5 or higher, pitchWidth is set and chargeLevel increases.
                        if (host.pitchHeight == 0)   {
                            host.awayScore++;
                            host.pitchHeight = 1;
                            host.scoreDirty = 1;
                            host.introIndex = 1;
                            if (host.lastPlayerPicked >= 5) {
                                host.pitchWidth = 1;
                                host.chargeLevel++;
                            }
                            host.triggerGoal(1); host.setSoundState(4);
                        }
                    } else {
                        // Re-arms the bottom-goal count once the ball has left the goal area and
                        // the bottom box.
                        if (host.pitchHeight != 0 && !host.ballInBottomBox()) host.pitchHeight = 0;
                    }


                    // pick the controlled player: the nearest on-screen one of 6..9, or the keeper
                    if (host.passTarget < 5) {
                        // Control changes only when nobody or one of players 0..4 has the ball.
                        // shotTx first holds the ball's distance to the bottom keeper centre, then
                        // is reused for player distances.
                        int closer = 10000;
                        int closest = 0;
                        shotTx = host.distance(host.posX[10], host.posY[10], 43264, 128512);
                        // With a carrier in 0..4, a field player is picked only beyond 133. With a
                        // loose ball, a field player needs distance over 83 and also over 133, or
                        // ball speed 8 or less, or lastPlayerPicked 5 or higher. Otherwise keeper
                        // 5 is chosen.
                        if (shotTx > 83 && (host.passTarget>=5 || host.passTarget == -1 || shotTx > 83+50) && (host.passTarget != -1 || shotTx > 83+50 || host.stateTimer[10] <= 8 || host.lastPlayerPicked >= 5)) {
                            // Among players 6..9, the nearest to the ball whose pixel position is
                            // within x -10..278 and y 0..210 wins. If none qualify, closest stays
                            // 0.
                            for (int k = 6; k < 10; k++) {
                                int tx = host.posX[k]+host.cameraXOffset;
                                tx = tx >>8;
                                int ty = host.posY[k]+host.cameraYOffset;
                                ty = ty >>8;
                                shotTx = host.distance(host.posX[i], host.posY[i], host.posX[k], host.posY[k]);
                                // closer starts at 10000, so any qualifying player beats it.
                                if (shotTx < closer && tx >= -10 && tx <= 278 && ty >= 0 && ty <= 210) {
                                    closest = k;
                                    closer = shotTx;
                                }
                            }
                        } else {
                            // speedLimit 100 lets the delayed switch below happen on this frame,
                            // provided ballWait is no more than 100.
                            closest = 5;
                            host.speedLimit  = 100;
                            host.lastTouched = -1;
                        }

                        // A pending lastTouched switches immediately and blinks for 16 frames.
                        // Otherwise speedLimit counts frames up to ballWait before a switch to the
                        // nearest player is allowed.
                        if (closest != host.selectedPlayer || host.lastTouched != -1) {
                            if (host.lastTouched != -1 && host.selectedPlayer != host.lastTouched) {
                                host.selectedPlayer = host.lastTouched;
                                host.blinkFrames = 16;
                                host.lastTouched = -1;
                            } else {
                                // The switch resets speedLimit to 0, which restarts the delay. A
                                // closest of 0 does not change the selection, though the blink and
                                // reset still happen.
                                if (host.speedLimit >= host.ballWait && host.selectedPlayer != host.lastTouched) {
                                    if (closest > 0) host.selectedPlayer = closest;
                                    host.blinkFrames = 16;
                                    host.speedLimit  = 0;
                                } else {
                                    host.speedLimit++;
                                }
                            }
                        }
                    }

                    // mode is consumed here. It skips the pickup scan for the one frame right
                    // after a kick.
                    if (host.mode > 0) {
                        host.mode = 0;
                    } else if (host.passTarget == -1) {
                        // loose ball: the first player close enough takes it
                        host.ballInHands = 0;
                        // Players are scanned in index order, and the break stops at the first
                        // player within reach while the ball is low, so lower indices win ties.
                        for (int k = 0; k < 10; k++) {
                            shotTx = 16;
                            if (k == 0 || k == 5)
                                if (host.playerState[k] == 5) shotTx = 20;
                            // Reach is 16, widened to 20 for a keeper in recovery state 5. Players
                            // in state 4 cannot collect the ball.
                            if (host.distance(host.posX[i], host.posY[i], host.posX[k], host.posY[k]) < shotTx && host.playerState[k] != 4) {
                                // A ball at height 20 or more passes over every player.
                                if (host.ballHeight < 20) {
                                    if (k != 0 && k != 5) host.switchPlayer(k);
                                    else if (host.stateTimer[10] > 14 && (MatchCanvas.frameTick&3) < 3) {
                                        // passFlag allows a single deflection per latch, even over
                                        // several frames of contact.
                                        if (host.passFlag == 0) {
                                            host.passFlag = 1;
                                            host.stateTimer[10] = host.stateTimer[10]-4;
                                            host.ballPhase = 4;
                                            host.setSoundState(8);
                                            // The heading is mirrored about 180: 200 becomes
                                            // 180+(359-200) = 339 and 30 becomes 150.
                                            if (host.heading[10] >= 180) host.heading[10] = 180+(359-host.heading[10]);
                                            else host.heading[10] = 180-host.heading[10];
                                        }
                                    } else host.switchPlayer(k);

                                    // Leaves the scan after the first low-ball contact, whether it
                                    // was a pickup or a deflection.
                                    break;
                                }
                            }
                        }


                        // A loose ball slows by 1 every fourth frame, never below 0. Its spin is
                        // five times its speed.
                        if ((MatchCanvas.frameTick&3) == 0) host.stateTimer[i]--;
                        if (host.stateTimer[i] <= 0 ) host.stateTimer[i] = 0;
                        host.ballSpin  = host.stateTimer[i]*5;
                    } else {
                        // ball follows its carrier
                        host.heading[i] = host.heading[host.passTarget];
                        int ph = host.heading[i]-90;
                        if (ph < 0) ph += 360;

                        // Held in hands, the ball does not trigger tackle checks. Dribbled,
                        // updateTackle runs each frame.
                        if (host.ballInHands == 1) {
                            host.posX[i] = host.posX[host.passTarget] + host.cosTable[ph]*7;
                            host.posY[i] = host.posY[host.passTarget] + host.sinTable[ph]*7-6;
                        } else {
                            host.posX[i] = host.posX[host.passTarget] + host.cosTable[ph]*12;
                            host.posY[i] = host.posY[host.passTarget] + host.sinTable[ph]*12;
                            host.updateTackle();
                        }

                        host.ballSpin  = host.stateTimer[host.passTarget]*4;
                        host.stateTimer[i] = 0;
                    }

                    // ball height: rises by phaseTick, which falls each frame
                    if (host.ballInHands == 0 && host.introCountdown == 0) {
                        host.ballHeight += host.phaseTick;
                        // On landing, the next bounce's rise is ballPhase, which shrinks by 1 per
                        // bounce. The ball settles once it reaches 0.
                        if (host.ballHeight <= 0) {
                            host.ballHeight = 0;
                            host.airborne = 0;
                            host.phaseTick = host.ballPhase;
                            if (host.ballPhase > 0) host.ballPhase--;
                        } else {
                            // The decrement only happens while airborne, so a ball at rest keeps
                            // phaseTick at the last ballPhase value.
                            host.phaseTick--;
                        }
                    }
                    break;
                }
            }
        }
    }

}
