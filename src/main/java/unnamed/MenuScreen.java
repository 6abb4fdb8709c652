/*
 * Runs the title intro and main menu as a state machine keyed on the static sceneState, with
 * update advancing the logic and render drawing for the same value each frame. The constructor
 * loads the menu images and starts a starfield renderer that every draw method paints first. The
 * intro slides the rod, title and title characters in, waits for a key, then moves to the menu
 * state -1. The menu opens its panel and moves a wrapping cursor over menuIndex. On confirm it
 * shows scrolling text through textPanel, opens a yes/no or timed dialog, toggles music, or leaves
 * through reset and Screen.requestScene. sceneState and the title targets are static, so a new
 * MenuScreen starts from whatever values they already hold.
 */
package unnamed;

import com.GameMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameScreen {
    /**
     * Picks the branch in both update and render: 0 intro, 1 new-game story text, 2 continue, 4
     * info text, 5 shutdown, 6 dialog, 7 ending text, and any other value (the code uses -1) the
     * live menu. It is static, so a 7 must already be set when the constructor runs for the ending
     * text to be laid out.
     */
    public static int sceneState = 0;
    /**
     * Zero-based cursor over the entries: 0 new game, 1 continue, 2 sound, 3 info, 4 exit, 5 the
     * optional extra entry. handleMenuInput adds 1 before switching on it.
     */
    public static int menuIndex = 0;
    /**
     * Highest reachable menuIndex. It is 4 when there is no addMenuLabel, 5 when the extra sixth
     * entry exists.
     */
    public static int menuLastIndex;
    private AnimSprite menuBackSprite;
    private AnimSprite menuItemSprites[];
    private AnimSprite rodSprite;
    private AnimSprite titleSprite;
    private AnimSprite titleCharSprite;
    private AnimSprite eyesSprite;// 小眼睛
    private AnimSprite menuTopSprite;
    private AnimSprite menuBottomSprite;
    private AnimSprite menuSelectSprite;
    private Image bottomTile;
    private Image topTile;
    private Image bottomImage;// bot
    private Image leftImage;// menuLeft
    private Image rightImage;// menuRight
    /**
     * Top-left of the first item row, centred inside the selection bar by the constructor.
     */
    private int itemsY;
    private int itemsX;
    /**
     * Resting top-left of the selection bar for menuIndex 0; drawMenu offsets selectY for each
     * row.
     */
    private int selectX;
    private int selectY;
    /**
     * Title slide phase: 1 moves right past the target, 2 moves back and snaps to it, 3 done.
     */
    private int introPhase;
    /**
     * Title-character step: 1 slide left, 2 slide back, 4 wait two seconds, 3 blink the prompt and
     * wait for a key, 5 slide everything out. It starts at 0, so nothing moves until the rod has
     * risen.
     */
    private int introStep;
    /**
     * Rod phase: 1 while rising, 3 once it reaches its resting height.
     */
    private int startPhase;
    /**
     * 0 while the panel halves are still opening, 3 once the panel is open and the cursor takes
     * keys.
     */
    private int panelState;
    /**
     * Counts paints while the prompt blinks; drawIntro wraps it every 17 paints.
     */
    private int blinkCounter;
    /**
     * Frame row in the shared menu image for each of the five item sprites. Index 2 is overwritten
     * on every paint with 2 or 3 to show the sound state.
     */
    private int itemFrames[] = {0, 1, 2, 4, 5};
    /**
     * Static resting x of the title. It is computed once and reused by later instances; 0 means
     * not yet computed.
     */
    private static int titleTargetX;
    private static int titleCharTargetX;// 标题目标位置
    /**
     * Background animator started by the constructor and painted first by every draw method. reset
     * stops it and sets it to null.
     */
    public static StarfieldAnimator sceneRenderer;
    /**
     * Scrolling text used for the story, info and ending screens. Its draw returns a flag that the
     * draw methods use to set the frame delay back to 25 or to turn input on.
     */
    public static ScrollingText textPanel = new ScrollingText();
    private String dialogText;
    private String infoText;
    private String newGameText;
    /**
     * True for the timed message from continueGame, which ignores keys and is closed by render
     * once frameTimer passes 10. False for the yes/no clear-data dialog.
     */
    private boolean dialogShown;
    /**
     * Current choice in the yes/no dialog. It starts true and either of two key masks flips it.
     */
    private boolean dialogConfirmed;
    /**
     * Moment the title characters settled; animateIntro waits more than 2000 ms after it before
     * showing the prompt.
     */
    private long introStartTime;

    public MenuScreen() {
        try {
            // Frame delay of 25 for the ending text and the menu; animateIntro raises it to 100
            // during the intro.
            GameMIDlet.TIMER_PRE_FRAME = 25;
            // Ending state 7 lays out the closing text here and turns input off until
            // drawCreditsScreen's draw returns true.
            switch (sceneState) {
                case 7:
                    textPanel.clear();
                    textPanel.layout("战争结束了，地球联邦与克斯坦星签订了停战协议，太空重新恢复了平静，卡尔带着琳娜回到了地球，在舒克的墓前，两人深情相拥，也许只有用幸福的生活，才能告慰那些逝去的英灵们。。。\n                       全剧终。。。。", GameMIDlet.font, 10, 10, Screen.screenWidth - 10, Screen.screenHeight - 30);
                    Screen.inputEnabled = false;
                    break;
            }
            // The renderer is created for every state, since every render branch paints it first.
            sceneRenderer = new StarfieldAnimator(GameMIDlet.display, GameMIDlet.CurGameScreen);
            sceneRenderer.start();
            sceneRenderer.animating = true;
            startPhase = 1;
            String menuPath = "/res/menu/menu.pak";
            menuBackSprite = new AnimSprite(
                    ResourceLoader.loadImage(menuPath, "menu.png"), 0, 6, 0);
            rodSprite = new AnimSprite(ResourceLoader.loadImage(menuPath, "rod.png"));
            titleSprite = new AnimSprite(ResourceLoader.loadImage("/res/title.png"));
            bottomImage = ResourceLoader.loadImage(menuPath, "bot.png");
            eyesSprite = new AnimSprite(ResourceLoader.loadImage(menuPath, "eyes.png"), 0, 4, 1);
            eyesSprite.setPosition(-3, 78);
            eyesSprite.frameDelay = 100;
            eyesSprite.frameSequence = new int[]{3, 2, 1, 0};
            if (GameMIDlet.audio) {
                Screen.music = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
                Screen.music.play();
            }
            titleCharSprite = new AnimSprite(ResourceLoader.loadImage("/res/titlePY.png"));
            // Record 2 of the config file supplies the first part of the info text, with
            // GameText.infoText appended after a newline. Record 4 supplies the new-game story.
            DataFileReader infoRecord = DataFileReader.loadRecord("/config/nokia.ini", 2);
            infoText = new StringBuffer().append(infoRecord.infoText).append("\n").append(GameText.infoText).toString();
            newGameText = DataFileReader.loadRecord("/config/nokia.ini", 4).newGameText;
            menuSelectSprite = new AnimSprite(ResourceLoader.loadImage(menuPath, "menuSelect.png"), 0, 0, 0);
            panelState = 0;
            topTile = ResourceLoader.loadImage(menuPath, "top.png");
            menuTopSprite = new AnimSprite(ResourceLoader.loadImage(menuPath, "menuTop.png"), 0, 0, 0);
            menuBottomSprite = new AnimSprite(ResourceLoader.loadImage(menuPath, "menuBott.png"), 0, 0, 0);
            bottomTile = ResourceLoader.loadImage(menuPath, "bott.png");
            leftImage = ResourceLoader.loadImage(menuPath, "menuLeft.png");
            rightImage = ResourceLoader.loadImage(menuPath, "menuRight.png");
            // The eyes stay hidden until the title characters settle or the menu starts taking
            // input.
            eyesSprite.visible = false;
            // titleTargetX is static and still 0 only on the first construction. That first time,
            // the rod and title start off screen and slide in. On later constructions they are
            // placed straight at their resting positions.
            if (titleTargetX == 0) {
                rodSprite.setPosition(0, Screen.screenHeight);
                titleTargetX = Screen.screenWidth - titleSprite.getFrameWidth() >> 1;
                titleSprite.setPosition(-titleSprite.getFrameWidth(),
                        (Screen.screenHeight - titleSprite.getFrameHeight()) - 45);
            } else {
                rodSprite.setPosition(0, (Screen.screenHeight - rodSprite.getFrameHeight()) - 55);
                titleSprite.setPosition(titleTargetX,
                        (Screen.screenHeight - titleSprite.getFrameHeight()) - 45);
            }
            if (titleCharTargetX == 0) {
                // Lines the right edge of titleCharSprite up with the right edge of the title.
                // Example: titleTargetX 70, title 100, char 40 gives 130.
                titleCharTargetX = titleTargetX + titleSprite.getFrameWidth() - titleCharSprite.getFrameWidth();
                titleCharSprite.setPosition(Screen.screenWidth,
                        (Screen.screenHeight - titleCharSprite.getFrameHeight()) - 22);
            } else {
                titleCharSprite.setPosition(titleCharTargetX,
                        (Screen.screenHeight - titleCharSprite.getFrameHeight()) - 22);
            }
            // The selection bar is centred horizontally, shifted 4 pixels left, and placed 90
            // pixels above the bottom. Example: a 240x320 screen and a 120x30 bar give selectX 56
            // and selectY 200.
            selectX = (Screen.screenWidth - menuSelectSprite.getFrameWidth() >> 1) - 4;
            selectY = (Screen.screenHeight - menuSelectSprite.getFrameHeight()) - 90;
            menuSelectSprite.visible = false;
            // Both panel halves start stacked 28 pixels below the bar, so the panel is closed;
            // handleMenuInput pulls them apart.
            menuTopSprite.setPosition(Screen.screenWidth - menuTopSprite.getFrameWidth() >> 1,
                    selectY + 28);
            menuBottomSprite.setPosition(Screen.screenWidth - menuBottomSprite.getFrameWidth() >> 1,
                    selectY + 28 + menuTopSprite.getFrameHeight());
            // Items are centred inside the bar, then moved 4 pixels down. Example: a 120x30 bar at
            // (56,200) and 100x20 item frames give itemsX 66 and itemsY 209.
            itemsX = selectX + (menuSelectSprite.getFrameWidth() - menuBackSprite.getFrameWidth() >> 1);
            itemsY = selectY + (menuSelectSprite.getFrameHeight() - menuBackSprite.getFrameHeight() >> 1) + 4;
            menuItemSprites = new AnimSprite[5];
            for (int k = 0; k < menuItemSprites.length; k++) {
                // Every item sprite shares the menu image, and frameY picks which row of it to
                // show.
                menuItemSprites[k] = new AnimSprite(menuBackSprite.image, 0, 6, 0);
                menuItemSprites[k].frameY = itemFrames[k];
                menuItemSprites[k].setPosition(itemsX, itemsY + k * (menuBackSprite.getFrameHeight() + 4));
                menuItemSprites[k].visible = false;
            }
            // The sprite is dropped once its image has been handed to the items.
            menuBackSprite = null;
            // The cursor starts on the second entry, continue.
            menuIndex = 1;
            // A null or blank addMenuLabel hides the sixth entry, so the cursor wraps at 4
            // instead of 5.
            menuLastIndex = (GameText.addMenuLabel == null || GameText.addMenuLabel.trim().equals("") ? 4 : 5);
            // The loader cache is cleared and a collection requested after every image is held by
            // a field.
            ResourceLoader.clearCache();
            Runtime.getRuntime().gc();
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * States 2 and 7 break instead of returning, with the same effect. The default branch turns
     * input back on, which also ends the input lock left by handleDialog's timed message.
     */
    public final void update() {
        switch (sceneState) {
            case 0:
                animateIntro();
                return;
            case 1:
                startGame();
                return;
            case 2:
                continueGame();
                break;
            case 4:
                closeInfoText();
                return;
            case 5:
                // Shutdown turns off input, paint and update and stops the renderer before raising
                // the exit flag.
                Screen.inputEnabled = false;
                Screen.paintEnabled = false;
                Screen.updateEnabled = false;
                sceneRenderer.stop();
                GameMIDlet.Exit = true;
                return;
            case 6:
                handleDialog();
                return;
            case 7:
                MenuScreen.finishEnding();
                break;
            default:
                Screen.inputEnabled = true;
                handleMenuInput();
                break;
        }
    }

    private static void finishEnding() {
        // Input stays off from the constructor until drawCreditsScreen's textPanel.draw returns
        // true, so this key is ignored before that.
        if (Screen.inputEnabled && Screen.isKeyPressed(131072)) {
            sceneState = -1;
            textPanel.clear();
        }
    }

    private final void handleDialog() {
        // The timed message takes no keys; render closes it.
        if (dialogShown) {
            Screen.inputEnabled = false;
            return;
        }
        // Each of the two key masks flips the choice, so both directions toggle between the two
        // buttons.
        if (Screen.inputEnabled && Screen.isKeyPressed(16400)) {
            dialogConfirmed = !dialogConfirmed;
            return;
        }
        if (Screen.inputEnabled && Screen.isKeyPressed(32832)) {
            dialogConfirmed = !dialogConfirmed;
            return;
        }
        // Confirming with true resets the settings and goes to the new-game story (state 1).
        // Confirming with false returns to the menu.
        if (Screen.inputEnabled && Screen.isKeyPressed(262176)) {
            Screen.inputEnabled = false;
            if (dialogConfirmed) {
                GameSettings.resetSettings();
                textPanel.clear();
                textPanel.layout(newGameText, GameMIDlet.font, 10, 10, Screen.screenWidth - 10,
                        Screen.screenHeight - 30);
                sceneState = 1;
            } else {
                sceneState = -1;
            }
            Screen.inputEnabled = true;
        }
    }

    private final void drawMenuFrame(Graphics g) {
        // Number of side strips needed to span the open panel, plus one. Example: halves 60 pixels
        // apart with 16-pixel strips give 60/16+1 = 4 strips.
        int frameCount = (menuBottomSprite.posY - menuTopSprite.posY) / rightImage.getHeight() + 1;
        // The interior is filled first, then the clip keeps the side strips inside the area
        // between the two halves.
        MenuFrame.fillBackground(g, menuTopSprite.posX + 5, menuTopSprite.posY + 10,
                menuBottomSprite.getFrameWidth() - 15,
                menuBottomSprite.posY - menuTopSprite.posY - 8);
        g.setClip(menuTopSprite.posX + 2, menuTopSprite.posY + 10,
                menuBottomSprite.getFrameWidth() - 10,
                (menuBottomSprite.posY - menuTopSprite.posY) - 7);
        // Strips stack down from the top half; the right one is inset 13 pixels from the top
        // half's right edge.
        for (int p = 0; p < frameCount; p++) {
            g.drawImage(leftImage, menuTopSprite.posX + 2,
                    menuTopSprite.posY + p * leftImage.getHeight(), 0);
            g.drawImage(rightImage,
                    (menuTopSprite.posX + menuTopSprite.getFrameWidth()) - 13,
                    menuTopSprite.posY + p * leftImage.getHeight(), 0);
        }

        // The clip goes back to the full screen.
        Screen.resetClip();
    }

    /**
     * States 2, 5 and -1 fall through to the plain menu.
     */
    public final void render(Graphics g) {
        switch (sceneState) {
            case 0:
                drawIntro(g);
                return;
            case 1:
                drawSkipButton(g);
                return;
            case 4:
                drawBackButton(g);
                return;
            case 6:
                drawMenu(g);
                // The timed message is drawn with the last four flags false, the yes/no dialog
                // with them true. When frameTimer, which continueGame zeroed, passes 10, the menu
                // state returns.
                if (dialogShown) {
                    MenuFrame.drawDialog(g, dialogText, (Screen.screenWidth - 150 >> 1),
                            (Screen.screenHeight - 50 >> 1), 150, 50, true, true, false, false,
                            dialogConfirmed);
                    if (Screen.frameTimer > 10) {
                        sceneState = -1;
                        dialogShown = false;
                        return;
                    }
                } else
                    MenuFrame.drawDialog(g, dialogText, (Screen.screenWidth - 150 >> 1),
                            (Screen.screenHeight - 50 >> 1), 150, 50, true, true, true, true,
                            dialogConfirmed);
                return;
            case 7:
                drawCreditsScreen(g);
                return;
        }
        drawMenu(g);
    }

    private final void drawIntro(Graphics g) {
        sceneRenderer.paint(g);
        g.drawImage(topTile, 0, 0, 0);
        // Bottom tiles repeat across the width, with one extra to cover the remainder. Example:
        // width 240 and a 50-pixel tile give 240/50+1 = 5 tiles, covering 250 pixels.
        int tileCount = Screen.screenWidth / bottomTile.getWidth() + 1;
        for (int k = 0; k < tileCount; k++)
            g.drawImage(bottomTile, 0 + k * bottomTile.getWidth(), topTile.getHeight(), 0);

        // The bottom image is drawn just under the rod, so it follows the rod as it rises.
        g.drawImage(bottomImage, rodSprite.posX,
                rodSprite.posY + rodSprite.getFrameHeight(), 0);
        rodSprite.render(g);
        eyesSprite.render(g);
        // blinkCounter runs 1 to 9 with the prompt drawn and 10 to 17 without, then wraps to 0, so
        // the prompt shows on 9 of every 17 paints.
        if (introStep == 3) {
            blinkCounter++;
            if (blinkCounter < 10) {
                g.setFont(GameMIDlet.font);
                g.setColor(0xff0000);
                g.drawString("请按任意键继续游戏",
                        Screen.screenWidth - GameMIDlet.font.stringWidth("请按任意键继续游戏") >> 1,
                        Screen.screenHeight - GameMIDlet.font.getHeight() - 5, 0);
            }
            if (blinkCounter >= 17) blinkCounter = 0;
        }
        // The title pieces are drawn last, over the rod and eyes.
        titleCharSprite.render(g);
        titleSprite.render(g);
    }

    private static void drawBackButton(Graphics g) {
        g.setColor(0xffffff);
        sceneRenderer.paint(g);
        // The text is drawn only while input is on. The delay is 100 while it draws and goes back
        // to 25 when draw returns true.
        if (Screen.inputEnabled) {
            GameMIDlet.TIMER_PRE_FRAME = 100;
            if (MenuScreen.textPanel.draw(g, 0xffffff))
                GameMIDlet.TIMER_PRE_FRAME = 25;
        }
        // Anchor 40 is Graphics.BOTTOM | RIGHT, which puts the label in the bottom-right corner.
        g.drawString("返回", Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    }

    private final void startGame() {
        if (Screen.inputEnabled && Screen.isKeyPressed(131072)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            // After reset, sceneState is set to -1 rather than left at 0, so a MenuScreen built
            // later opens on the menu instead of the intro.
            reset();
            sceneState = -1;
            Screen.transitionPending = true;
            SceneNavigator.mode = 1;
            Screen.requestScene(6);
            return;
        }
    }

    private static void closeInfoText() {
        // Leaving the info text returns to the menu; input and update are turned back on within
        // the same call.
        if (Screen.inputEnabled && Screen.isKeyPressed(131072)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            sceneState = -1;
            Screen.inputEnabled = true;
            Screen.updateEnabled = true;
            return;
        }
    }

    private final void handleMenuInput() {
        eyesSprite.visible = true;
        // Keys are read only after the panel has opened.
        if (panelState == 3) {
            if (Screen.isKeyPressed(262176)) { // ok
                switch (menuIndex + 1) {
                    case 1: // new game
                        GameSettings.loadOptions();
                        GameSettings.loadScoreData();
                        // A set gameSaved leads to the confirm dialog for clearing data. An unset
                        // one starts the new game at once.
                        if (GameSettings.gameSaved) {
                            sceneState = 6;
                            dialogConfirmed = true;
                            dialogText = "是否清空数据？";
                            break;
                        }
                        textPanel.clear();
                        textPanel.layout(newGameText, GameMIDlet.font, 10, 10, Screen.screenWidth - 10, Screen.screenHeight - 30);
                        sceneState = 1;
                        break;
                    case 2: // continue
                        GameSettings.loadOptions();
                        sceneState = 2;
                        break;
                    case 3: // toggle sound
                        // When audio is turned on, startMusic creates the player if none exists,
                        // because the constructor makes one only when audio was already on.
                        GameMIDlet.audio = !GameMIDlet.audio;
                        if (GameMIDlet.audio)
                            startMusic();
                        else
                            Screen.music.stop();
                        break;
                    case 4: // show info text
                        textPanel.clear();
                        textPanel.layout(infoText, GameMIDlet.font, 10, 10, Screen.screenWidth - 10,
                                Screen.screenHeight - 30);
                        sceneState = 4;
                        break;
                    case 5: // exit
                        GameMIDlet.Exit = true;
                        break;
                    case 6: // open link
                        try {
                            GameMIDlet.CurGameMIDlet.platformRequest(GameText.gameUrl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                }
            } else if (Screen.isKeyPressed(20500)) { // cursor up
                // Moving past either end wraps. Example: with menuLastIndex 4, up from 0 lands on
                // 4 and down from 4 lands on 0.
                if (menuIndex - 1 < 0)
                    menuIndex = menuLastIndex;
                else
                    menuIndex--;
            } else if (Screen.isKeyPressed(41280)) { // cursor down
                if (menuIndex + 1 > menuLastIndex)
                    menuIndex = 0;
                else
                    menuIndex++;
            }
        } else if (menuTopSprite != null) {
            // The top half moves up and the bottom half down 4 pixels per frame. Example: the top
            // starts at selectY+28 and stops at selectY-8 after 9 frames; then the bar and items
            // appear and panelState becomes 3.
            if (menuTopSprite.posY > selectY - 5) {
                menuTopSprite.translate(0, -4);
                menuBottomSprite.translate(0, 4);
            } else {
                menuSelectSprite.visible = true;
                for (int p = 0; p < menuItemSprites.length; p++)
                    menuItemSprites[p].visible = true;
                panelState = 3;
            }
        }
    }

    private final void continueGame() {
        // Continuing is only possible with gameSaved set. Otherwise a timed message is shown, and
        // frameTimer restarts so render can time it.
        if (GameSettings.gameSaved) {
            // reset puts sceneState back to 0, so a MenuScreen built after a continued game
            // replays the intro.
            reset();
            GameSettings.loadScoreData();
            Screen.transitionPending = true;
            Screen.requestScene(10002);
        } else {
            dialogText = "未开启游戏\n请选新战斗";
            sceneState = 6;
            dialogShown = true;
            Screen.frameTimer = 0;
        }
    }

    private static void startMusic() {
        // Input and update are held off while the player is created and started.
        Screen.inputEnabled = false;
        Screen.updateEnabled = false;
        if (Screen.music == null)
            Screen.music =
                    new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
        Screen.music.play();
        Screen.inputEnabled = true;
        Screen.updateEnabled = true;
    }

    private static void drawSkipButton(Graphics g) {
        g.setColor(0xffffff);
        sceneRenderer.paint(g);
        if (Screen.inputEnabled) {
            GameMIDlet.TIMER_PRE_FRAME = 100;
            if (MenuScreen.textPanel.draw(g, 0xffffff))
                GameMIDlet.TIMER_PRE_FRAME = 25;
        }
        g.drawString("跳过", Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    }

    private static void drawCreditsScreen(Graphics g) {
        g.setColor(0xffffff);
        sceneRenderer.paint(g);
        // Unlike the story and info screens, the text is drawn whether or not input is on. When
        // draw returns true, input is turned on so finishEnding can accept the key.
        if (textPanel.draw(g, 0xffffff)) {
            GameMIDlet.TIMER_PRE_FRAME = 25;
            Screen.inputEnabled = true;
        }
        g.drawString("返回", Screen.screenWidth - 5, Screen.screenHeight - 5, 40);
    }

    private void drawMenu(Graphics g) {
        sceneRenderer.paint(g);
        g.drawImage(topTile, 0, 0, 0);
        int tileCount = Screen.screenWidth / bottomTile.getWidth() + 1;
        for (int k = 0; k < tileCount; k++)
            g.drawImage(bottomTile, 0 + k * bottomTile.getWidth(), topTile.getHeight(), 0);

        g.drawImage(bottomImage, rodSprite.posX, rodSprite.posY + rodSprite.getFrameHeight(), 0);
        rodSprite.render(g);
        eyesSprite.render(g);

        drawMenuFrame(g);
        menuTopSprite.render(g);
        menuBottomSprite.render(g);
        // For the first five entries the bar follows menuIndex at a row pitch of item height plus
        // 6. The sixth entry's bar is drawn inside the loop below.
        if (menuIndex < 5) {
            menuSelectSprite.setPosition(selectX,
                    selectY + (menuIndex == 5 ? 4 : menuIndex) * (menuItemSprites[0].getFrameHeight() + 6));
            menuSelectSprite.render(g);
        }
        // The sound item's frame row follows the audio flag on every paint: 2 with audio on, 3
        // with it off.
        if (GameMIDlet.audio)
            menuItemSprites[2].frameY = 2;
        else
            menuItemSprites[2].frameY = 3;
        // Items are clipped to a 50-pixel band starting 20 pixels below itemsY.
        g.setClip(itemsX, itemsY + 20, menuSelectSprite.getFrameWidth(), 50);
        for (int k = 0; k < menuItemSprites.length; k++) {
            // With the sixth entry selected, the list moves up one row and row 0 is skipped, so
            // addMenuLabel fits in the last row.
            if (k != 0 || menuIndex != 5) {
                // Example: item height 20 gives a 25-pixel pitch. Normally row k sits at itemsY +
                // 25k; with menuIndex 5 it sits at itemsY - 25 + 25k, and the label goes to itemsY
                // + 100.
                menuItemSprites[k].setPosition(itemsX, (menuIndex == 5 ? itemsY - (menuItemSprites[0].getFrameHeight() + 5) : itemsY)
                        + k * (menuItemSprites[0].getFrameHeight() + 5));
                menuItemSprites[k].render(g);
            }
            // With the sixth entry selected, the bar moves to row 4 and the label is drawn,
            // repeated on each pass of the loop.
            if (menuIndex == 5) {
                g.setFont(GameMIDlet.font);
                g.setColor(255);
                menuSelectSprite.setPosition(selectX, selectY
                        + (menuIndex == 5 ? 4 : menuIndex) * (menuItemSprites[0].getFrameHeight() + 6));
                menuSelectSprite.render(g);
                g.drawString(GameText.addMenuLabel, itemsX, itemsY + 4
                        * (menuItemSprites[0].getFrameHeight() + 5), 0);
            }
        }
    }

    private final void animateIntro() {
        // The intro runs with a frame delay of 100.
        GameMIDlet.TIMER_PRE_FRAME = 100;
        switch (startPhase) {
            case 1:
                // The rod rises 10 pixels per frame until it is no lower than 55 pixels above the
                // bottom. Example: a 40-pixel rod on a 320 screen starts at 320 and stops at 220
                // after 10 frames, the target being 225. On later instances the rod already rests
                // there, so this phase ends on the first frame.
                if (rodSprite.posY > (Screen.screenHeight - rodSprite.getFrameHeight()) - 55)
                    rodSprite.translate(0, -10);
                else {
                    startPhase = 3;
                    introPhase = 1;
                    introStep = 1;
                }
                break;
        }
        switch (introPhase) {
            // Example: target 70 and title width 100. The title moves from -100 to 80 in 9 steps
            // of 20, then to 50, and snaps to 70.
            case 1:
                // The title overshoots its target by at least 10 pixels, then comes back at 30 per
                // frame and snaps to titleTargetX.
                if (titleSprite.posX < titleTargetX + 10)
                    titleSprite.translate(20, 0);
                else
                    introPhase = 2;
                break;
            case 2:
                if (titleSprite.posX > titleTargetX)
                    titleSprite.translate(-30, 0);
                else {
                    titleSprite.setPosition(titleTargetX, titleSprite.posY);
                    introPhase = 3;
                }
                break;
        }
        switch (introStep) {
            // Example: screen width 240 and target 130. The characters move from 240 to 120 in 8
            // steps of 15, then to 150, and snap to 130.
            case 1:
                // The characters overshoot 8 pixels to the left, then come back at 30 per frame
                // and snap to titleCharTargetX.
                if (titleCharSprite.posX > titleCharTargetX - 8)
                    titleCharSprite.translate(-15, 0);
                else
                    introStep = 2;
                break;
            case 2:
                if (titleCharSprite.posX < titleCharTargetX)
                    titleCharSprite.translate(30, 0);
                else {
                    // Settling starts the two-second wait and the eye animation.
                    introStartTime = System.currentTimeMillis();
                    introStep = 4;
                    eyesSprite.startAnimation();
                    eyesSprite.visible = true;
                    titleCharSprite.setPosition(titleCharTargetX, titleCharSprite.posY);
                }
                break;
            case 3:
                // In the prompt state, a press matching mask -1 starts the slide-out.
                if (Screen.isKeyPressed(-1))
                    introStep = 5;
                break;
            case 4:
                if (System.currentTimeMillis() - introStartTime > 2000L)
                    introStep = 3;
                break;
            case 5:
                // The title pieces slide apart 20 pixels per frame until the characters pass the
                // right edge; then the menu starts.
                if (titleCharSprite.posX > Screen.screenWidth)
                    sceneState = -1;
                else {
                    titleCharSprite.translate(20, 0);
                    titleSprite.translate(-20, 0);
                }
                break;
        }
    }

    /**
     * Stops and frees the menu's renderer, music and sprites before leaving the screen. sceneState
     * and menuIndex go back to 0, so the next MenuScreen plays the intro again. titleTargetX and
     * titleCharTargetX are kept, so that intro starts from the resting positions.
     */
    private void reset() {
        GameMIDlet.TIMER_PRE_FRAME = 25;
        Screen.inputEnabled = false;
        Screen.updateEnabled = false;
        Screen.paintEnabled = false;
        if (sceneRenderer != null)
            sceneRenderer.stop();
        if (Screen.music != null) {
            Screen.music.close();
        }
        Screen.music = null;
        sceneRenderer = null;
        dialogText = null;
        menuBackSprite = null;
        rodSprite = null;
        titleSprite = null;
        titleCharSprite = null;
        // itemFrames is read only in the constructor, and each new instance gets a fresh array
        // from the field initializer.
        itemFrames = null;
        sceneState = 0;
        menuIndex = 0;
        if (textPanel != null)
            textPanel.clear();
        Runtime.getRuntime().gc();
    }
}
