/*
 * Drives three menu-style screens chosen by the static mode: 1 is a two-option selection over a
 * mirrored background, 2 steps through story dialogue, and 3 is a dialogue screen that can show a
 * two-item choice, which sends the script down a Stage2 branch. update() picks the key handler and
 * render() picks the painter from the same mode value, so a handler that changes mode also changes
 * what is drawn on the next frame. Each line's text is laid out into MenuScreen.textPanel, and the
 * speaker index from Stage2 picks both the portrait in roles and the name shown by nameLabel. The
 * Screen input flags are cleared around every key action and set again afterwards, and
 * idle=false freezes input while the picture shakes.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SceneNavigator implements GameScreen {
    private Sprite[] ecoSprites;
    private Image titleImage, resTitleImage, funTitleImage;
    private Image nameFrameImage, xiuxiImage, backImage;
    private AnimSprite nameLabel, arrowLeft, arrowRight;
    private Actor[] roles;
    private Actor selected;
    
    /**
     * roleIndex is the selected option in mode 1 and only takes 0 or 1; speaker is the current
     * speaker (4 while the choice is shown) and indexes roles, so it must stay below 8.
     */
    private int roleIndex, eco_y, eco_x, speaker;
    private int frameY;
    private int nameDrawX, nameDrawY;
    /**
     * choiceRow is the highlighted row of the choice dialog, 0 or 1; choiceWidth and choiceHeight
     * size the highlight frame for one row.
     */
    private int textX, textY, choiceWidth, choiceHeight, choiceRow;
    private int textWidth, textHeight;
    private String message;
    /**
     * Static, so the value set by one screen decides which branch the next constructor builds and
     * which handler and painter run.
     */
    public static int mode = 0;
    /**
     * showDialog means the choice is on screen; branchPending makes the next nextTurn jump to the
     * chosen branch instead of the next line; branchTaken records that such a jump happened in
     * the current choice chapter.
     */
    private boolean showDialog, branchPending, branchTaken;
    /**
     * Reused as the start of the 3000 ms auto-advance wait in handleChoice and as the 100 ms frame
     * clock in paintEco.
     */
    private long lastTick;
    /**
     * shakeStep steps 0,1,2 within one shake cycle and shakeCount counts finished cycles.
     */
    private int shakeStep = 0, shakeCount;
    private int nameX, frameX1, frameX0;
    /**
     * While false, update() runs no handler and updateShake shakes the picture.
     */
    private boolean idle = true;

    
    public SceneNavigator() {
        GameMIDlet.TIMER_PRE_FRAME = 50;
        switch(mode) {
        case 1: 
            initEco();
            // eco frame position
            eco_y = titleImage.getHeight() - 5;
            // Centres the actor horizontally; eco_y sits 5 px above the bottom of the title image.
            eco_x = (Screen.screenWidth - selected.getWidth()) >> 1;
            selected.setPosition(eco_x, eco_y);
            // The arrows overlap the actor's sides by 15 px and are placed 18 px above its
            // vertical middle.
            arrowLeft.setPosition(eco_x + selected.getWidth() - 15, eco_y + (selected.getHeight() >> 1) - 18);
            arrowLeft.startAnimation();
            arrowRight.setPosition(eco_x - arrowRight.getFrameWidth() + 15, eco_y + (selected.getHeight() >> 1) - 18);
            arrowRight.startAnimation();
            // The description box is centred and tucked 10 px into the bottom of the actor.
            MenuFrame.frameBox.setPosition((Screen.screenWidth - MenuFrame.frameBox.getWidth()) >> 1, eco_y + selected.getHeight() - 10);
            MenuFrame.frameBox.setAnimation(0);
            // role desc
            message = "阿波罗I型，体积大，防护高速度较慢";
            MenuScreen.textPanel.layout(message, GameMIDlet.font, MenuFrame.frameBox.x + 10, MenuFrame.frameBox.y + 10, MenuFrame.frameBox.getWidth() - 15, MenuFrame.frameBox.getHeight() - 5);
            // falls through: the story screens are prepared as well
        case 2: 
        case 3:
            loadImages();
            // name field
            frameX1 = Screen.screenWidth - 10 - nameFrameImage.getWidth();
            frameY = (MenuFrame.contentY + xiuxiImage.getHeight()) - nameFrameImage.getHeight();
            frameX0 = 10;
            // Centres the name label in the frame; for example, width 240, frame width 80 and
            // label width 60 give frameX1 = 150 and nameDrawX = 160.
            nameDrawX = frameX1 + ((nameFrameImage.getWidth() - nameLabel.getFrameWidth()) >> 1);
            nameDrawY = frameY + ((nameFrameImage.getHeight() - nameLabel.getFrameHeight()) >> 1);
            nameX = frameX0 + ((nameFrameImage.getWidth() - nameLabel.getFrameWidth()) >> 1);
            // dialog content
            textX = 10;
            textY = MenuFrame.contentY + xiuxiImage.getHeight() + 8;
            // The text area ends 15 px from the right edge and its height ends 15 px short of the
            // space below the portrait.
            textWidth = Screen.screenWidth - 15;
            textHeight = Screen.screenHeight - (MenuFrame.contentY + xiuxiImage.getHeight() + 15);
            // choice box
            choiceWidth = GameMIDlet.font.stringWidth("再来一把") + 10;
            choiceHeight = GameMIDlet.font.getHeight();
            speaker = Stage2.getSpeaker();
            nameLabel.frameY = speaker;
        default:
        }
    }

    
    /**
     * Resets the dialogue view whenever a story screen starts; in mode 1 nothing is done, as the
     * constructor has already laid out the description.
     */
    public final synchronized void start() {
        if(mode == 1) return;
        
        // With auto-advance on, the script moves one line on before the text is laid out.
        if(Screen.autoAdvance) Stage2.nextLine();
        MenuScreen.textPanel.clear();
        MenuScreen.textPanel.layout(Stage2.getText(), GameMIDlet.font, textX, textY, textWidth, textHeight);
        MenuFrame.frameBox.setPosition(0, textY - 12);
        MenuFrame.frameBox.setAnimation(1);
        speaker = Stage2.getSpeaker();
        nameLabel.frameY = speaker;
        lastTick = System.currentTimeMillis();
        message = null;
        // The mode 1 actor is dropped here because no painter outside mode 1 uses it.
        selected = null;
        Screen.inputEnabled = true;
        
        System.gc();
    }
    
    private final void loadImages() {
        resTitleImage = ResourceLoader.loadImage("/res/gutRest/resTitle.png");
        funTitleImage = ResourceLoader.loadImage("/res/gutRest/funTitle.png");
        backImage = ResourceLoader.loadImage("/res/gutRest/back.png");
        
        xiuxiImage = ResourceLoader.loadImage("/res/gutRest/xiuxican.png");
        nameFrameImage = ResourceLoader.loadImage("/res/gutRest/nameFrame.png");
        
        // Indexed by speaker; slots 6 and 7 stay null, so those speakers pass a null actor to
        // drawPanel and get no name frame.
        roles = new Actor[] {
            new Actor("/res/gutRest/zhujiao.ethanroe", 
                    ResourceLoader.loadImage("/res/gutRest/zhujiao.png")), 
            new Actor("/res/gutRest/commander.ethanroe", 
                    ResourceLoader.loadImage("/res/gutRest/commander.png")), 
            new Actor("/res/gutRest/panzi.ethanroe", 
                    ResourceLoader.loadImage("/res/gutRest/panzi.png")), 
            new Actor("/res/gutRest/daoLang.ethanroe", 
                    ResourceLoader.loadImage("/res/gutRest/daoLang.png")), 
            new Actor("/res/gutRest/beidi.ethanroe", 
                    ResourceLoader.loadImage("/res/gutRest/beidi.png")), 
            new Actor("/res/gutRest/lina.ethanroe", 
                    ResourceLoader.loadImage("/res/gutRest/lina.png")), 
            null, null, 
        };
        nameLabel = new AnimSprite(ResourceLoader.loadImage("/res/gutRest/name.png"), 
                0, 6, 0);
        // Loads the script once all images exist, so the constructor can then ask it for the first
        // speaker.
        Stage2.load();
    }
    private final void initEco() {
        GameSettings.loadOptions();
        ecoSprites = new Sprite[2];
        // The same image backs both sprites; the second is mirrored and placed right after the
        // first, so the background is symmetric across twice the image width.
        Image back = ResourceLoader.loadImage("/res/selectEco/back.png");
        ecoSprites[0] = new Sprite(back);
        ecoSprites[1] = new Sprite(back);
        ecoSprites[0].setPosition(0, 0);
        ecoSprites[1].setTransform(Sprite.TRANS_MIRROR);
        ecoSprites[1].setPosition(ecoSprites[0].getWidth(), 0);
        titleImage = ResourceLoader.loadImage("/res/selectEco/title.png");
        arrowLeft = new AnimSprite(ResourceLoader.loadImage("/res/selectEco/arrowL.png"), 2, 0, -1);
        arrowLeft.frameDelay = 80;
        arrowRight = new AnimSprite(ResourceLoader.loadImage("/res/selectEco/arrowR.png"), 2, 0, -1);
        arrowRight.frameDelay = 80;
        selected = new Actor("/res/selectEco/andRoid.ethanroe", 
                "/res/selectEco/andRoid.png");
    }
    public final void update() {
         if(idle) switch(mode) {
        case 1: handleMenu(); break;
        case 2: handleStory(); break;
        case 3: handleChoice(); break;
        }
    }
    /**
     * Shake: each frame clears the screen and translates by +8 or -8. From shakeStep 0: +8, then -8,
     * then shakeStep 2 resets to 0, bumps shakeCount and translates +8 again. After the fifth cycle
     * shakeCount reaches 5, idle goes back to true and input resumes.
     */
    private final void updateShake(Graphics g) {
        if(!idle) {
            Screen.clearScreen(0);
            if(shakeStep == 2) {
                shakeStep = 0;
                shakeCount++;
            } if(shakeStep == 1) {
                g.translate(-8, 0);
            } else {
                g.translate(8, 0);
            } shakeStep++;
        } if(shakeCount > 4) {
            idle = true;
            shakeCount = 0;
        }
    }
    public final void render(Graphics gx) {
        updateShake(gx);
        switch(mode) {
        case 1: paintEco(gx); break;
        case 2: paintStory(gx); break;
        case 3: paintChoice(gx); break;
        }
    }
    //-----------------------------------
    private void handleChoice() {
        // Mode 3 handler: with auto-advance off, the choice is steered and the confirm key moves
        // the script; with it on, the scene changes by itself after a wait.
        if(!Screen.autoAdvance) {
            if(showDialog) handleChoiceKeys();
            if(Screen.inputEnabled && Screen.isKeyPressed(262176)) {
                Screen.inputEnabled = false;
                Screen.paintEnabled = false;
                Screen.updateEnabled = false;
                if(showDialog) {
                    showDialog = false;
                    speaker = 4;
                    Stage2.setLineType(0);
                    branchPending = true;
                    Screen.inputEnabled = true;
                    Screen.paintEnabled = true;
                    Screen.updateEnabled = true;
                }
                if(Stage2.getLineIndex() < (Stage2.getLineCount() - 1)) {
                    // Once a branch has been taken, the next confirm leaves for the next scene in
                    // mode 2 instead of reading more lines.
                    if(!branchTaken) nextTurn(); else {
                        Screen.inputEnabled = false;
                        Screen.paintEnabled = false;
                        Screen.updateEnabled = false;
                        enterStage();
                        Screen.inputEnabled = true;
                        Screen.paintEnabled = true;
                        Screen.updateEnabled = true;
                        return;
                    }
                } else {
                    if(MenuFrame.confirmed) enterStage();
                    Screen.inputEnabled = true;
                    Screen.paintEnabled = true;
                    Screen.updateEnabled = true;
                }
            }
        } else {
            Screen.inputEnabled = false;
            // Waits 3000 ms from the lastTick set in start(), then turns auto-advance off and goes
            // back to mode 2 on the next scene.
            if(System.currentTimeMillis() - lastTick > 3000) {
                Screen.paintEnabled = false;
                Screen.updateEnabled = false;
                Screen.autoAdvance = false;
                // reset
                Stage2.nextScene();
                MenuScreen.textPanel.clear();
                MenuScreen.textPanel.layout(Stage2.getText(), GameMIDlet.font, 
                        textX, textY, textWidth, textHeight);
                speaker = Stage2.getSpeaker();
                nameLabel.frameY = speaker;
                mode = 2; // go back
                branchPending = false;
                Screen.inputEnabled = true;
                Screen.paintEnabled = true;
                Screen.updateEnabled = true;
            }
        }
    }
    /**
     * Moves to the next scene and shows its first line in mode 2, clearing branchPending and
     * branchTaken so the next line is read normally.
     */
    private final void enterStage() {
        Stage2.nextScene();
        MenuScreen.textPanel.clear();
        MenuScreen.textPanel.layout(Stage2.getText(), GameMIDlet.font, 
                textX, textY, textWidth, textHeight);
        speaker = Stage2.getSpeaker();
        branchPending = false;
        branchTaken = false;
        nameLabel.frameY = speaker;
        mode = 2;
    }
    private void handleChoiceKeys() {
        if(Screen.inputEnabled && Screen.isKeyPressed(4112)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            // Both keys flip choiceRow between 0 and 1: the first wraps 0 to 1 and steps 1 to 0,
            // the second resets 1 to 0 and steps 0 to 1.
            if(choiceRow <= 0) choiceRow = 1; else choiceRow--;
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        } else if(Screen.inputEnabled && Screen.isKeyPressed(8256)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            if(choiceRow > 0) choiceRow = 0; else choiceRow++;
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        }
    }
    /**
     * Mode 2 handler: the confirm key reads the next line until the last one; after that a
     * confirmed frame either goes on to mode 3 or ends the story.
     */
    private void handleStory() {
        if(Screen.inputEnabled && Screen.isKeyPressed(262176)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            Screen.paintEnabled = false;
            if(Stage2.getLineIndex() < (Stage2.getLineCount() - 1)) {
                nextTurn();
            } else {
                if(MenuFrame.confirmed) switch(Stage2.getChapter()) {
                // Only these chapters go on to the choice screen; every other chapter closes the
                // scene and saves settings.
                case 1: case 4: case 7: case 10:
                    Stage2.nextScene();
                    mode = 3;
                    MenuScreen.textPanel.clear();
                    MenuScreen.textPanel.layout(Stage2.getText(), GameMIDlet.font, 
                            textX, textY, textWidth, textHeight);
                    speaker = Stage2.getSpeaker();
                    nameLabel.frameY = speaker;
                    break;
                default:
                    Stage2.nextScene();
                    if(GameSettings.vibrateOn) {
                        GameSettings.gameSaved = true;
                        GameSettings.saveOptions();
                        GameSettings.saveScoreData();
                    }
                    Stage2.finish();
                    // release() clears the references the painters use, so the screen is closed
                    // and mode is reset to 1 straight after it.
                    release();
                    Screen.closeScene();
                    mode = 1;
                    break;
                }
                Screen.inputEnabled = true;
                Screen.updateEnabled = true;
                Screen.paintEnabled = true;
            }
        }
    }
    private void paintChoice(Graphics g) {
        Screen.fillScreen(0);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(backImage, 3, MenuFrame.contentY, 20);
        MenuFrame.fillBackground(g, MenuFrame.frameBox.x, 
                MenuFrame.frameBox.y + 10, 
                MenuFrame.frameBox.getWidth(), 
                MenuFrame.frameBox.getHeight() - 5);
        MenuFrame.drawPanel(g, roles[speaker], backImage.getHeight(), showDialog, speaker);
        MenuFrame.paintBorders(g, funTitleImage, false);
        MenuFrame.frameBox.paint(g);
        // Only speakers 0 to 5 have a name frame; speakers 6 and 7 are drawn without one.
        if(speaker < 6) {
            g.drawImage(nameFrameImage, 
                    speaker == 0 ? frameX0 : frameX1, frameY, 20);
            nameLabel.frameY = speaker;
            nameLabel.setPosition(speaker == 0 ? 
                    nameX : nameDrawX, nameDrawY);
            nameLabel.render(g);
        }
        // The highlight frame moves down one font line for each step of choiceRow.
        if(showDialog) MenuFrame.drawFrameBorder(g, 10, MenuFrame.contentY + backImage.getHeight() + 10 + 
                choiceRow*choiceHeight, choiceWidth, choiceHeight);
    }
    private void paintEco(Graphics g) {
        for(int i = 0; i < 2; i++) ecoSprites[i].paint(g);
        MenuFrame.paintBorders(g, titleImage, true);
        arrowLeft.render(g);
        arrowRight.render(g);
        // Advances the actor's animation at most once every 100 ms, whatever the frame rate.
        if(System.currentTimeMillis() - lastTick > 100) {
            lastTick = System.currentTimeMillis();
            selected.nextFrame();
        }
        selected.paint(g);
        MenuFrame.fillBackground(g, MenuFrame.frameBox.x, 
                MenuFrame.frameBox.y + 5, 
                MenuFrame.frameBox.getWidth(), 
                MenuFrame.frameBox.getHeight() - 5);
        MenuFrame.frameBox.paint(g);
        if(Screen.inputEnabled) {
            // role message
            GameMIDlet.TIMER_PRE_FRAME = 50;
            if(MenuScreen.textPanel.draw(g, 0xffffff)) 
                GameMIDlet.TIMER_PRE_FRAME = 20;
        }
    }
    private void paintStory(Graphics g) {
        Screen.fillScreen(0);
        g.drawImage(xiuxiImage, 3, MenuFrame.contentY, 20);
        MenuFrame.fillBackground(g, MenuFrame.frameBox.x, 
                MenuFrame.frameBox.y + 10, 
                MenuFrame.frameBox.getWidth(), 
                MenuFrame.frameBox.getHeight() - 5);
        // Unlike paintChoice, the choice flag is always false here, as mode 2 never shows the
        // choice.
        MenuFrame.drawPanel(g, roles[speaker], xiuxiImage.getHeight(), false, speaker);
        MenuFrame.paintBorders(g, resTitleImage, false);
        MenuFrame.frameBox.paint(g);
        if(speaker < 6) {
            nameLabel.frameY = speaker;
            g.drawImage(nameFrameImage, 
                    speaker == 0 ? frameX0 : frameX1, frameY, 20);
            nameLabel.setPosition(speaker == 0 ? 
                    nameX : nameDrawX, nameDrawY);
            nameLabel.render(g);
        }
    }
    /**
     * Mode 1 handler; it sets inputEnabled at the start of every call, so this screen never stays
     * locked.
     */
    private void handleMenu() {
        Screen.inputEnabled = true;
        if(Screen.inputEnabled && Screen.isKeyPressed(16400)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            // Both direction keys flip roleIndex between 0 and 1 and refresh the actor and its
            // description.
            if(roleIndex <= 0) {
                roleIndex = 1;
                showRole(roleIndex);
            } else         
                showRole(--roleIndex);
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        } else if(Screen.inputEnabled && Screen.isKeyPressed(32832)) {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            if(roleIndex > 0) {
                roleIndex = 0;
                showRole(roleIndex);
            } else
                showRole(++roleIndex);
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        } else if(Screen.inputEnabled && Screen.isKeyPressed(131072)) {
            // Leaving this screen frees its resources, empties the scene slot and asks Screen
            // for scene 2.
            release();
            mode = 1;
            Screen.currentScene = null;
            Screen.transitionPending = true;
            Screen.requestScene(2);
        } else if(Screen.inputEnabled && Screen.isKeyPressed(327712)) {
            Screen.updateEnabled = false;
            Screen.paintEnabled = false;
            Screen.inputEnabled = false;
            startGame();
            Screen.updateEnabled = true;
            Screen.paintEnabled = true;
            Screen.inputEnabled = true;
        }
    }
    private final void startGame() {
        if(GameSettings.vibrateOn) {
        }
        // Stores the chosen option index, 0 or 1, in GameSettings.shipType before the story
        // starts.
        GameSettings.shipType = roleIndex;
        mode = 2;
        start();
    }
    
    /**
     * Option 0 gets the first description and any other value the second.
     */
    private final void showRole(int option) {
        message = null;
        selected.setAnimation(option);
        switch(option) {
            case 0: message = "阿波罗I型，体积大，防护高速度较慢"; break;
            default: message = "阿波罗II型，体型小，防护稍弱速度较快"; break;
        }
        MenuScreen.textPanel.clear();
        MenuScreen.textPanel.layout(message, GameMIDlet.font, MenuFrame.frameBox.x + 10, MenuFrame.frameBox.y + 10, MenuFrame.frameBox.getWidth() - 15, MenuFrame.frameBox.getHeight() - 5);
    }
    private final void nextTurn() {
        Screen.inputEnabled = false;
        Screen.paintEnabled = false;
        Screen.updateEnabled = false;
        
        // A line of type 1 opens the choice instead of showing text; speaker 4 picks the portrait
        // shown with it.
        if(Stage2.getLineType() != 1) {
            if(!branchPending) {
                Stage2.nextLine();
            } else {
                Stage2.jumpTo(Stage2.getBranch(choiceRow + 2));
                branchTaken = true;
            }
            
            speaker = Stage2.getSpeaker();
            // Speaker 7 starts the shake by clearing idle.
            if(speaker == 7) {
                idle = false;
            }
            MenuScreen.textPanel.clear();
            MenuScreen.textPanel.layout(Stage2.getText(), GameMIDlet.font, 
                    textX, textY, textWidth, textHeight);
        } else {
            showDialog = true;
            speaker = 4;
        }
        
        Screen.inputEnabled = true;
        Screen.paintEnabled = true;
        Screen.updateEnabled = true;
    }
    private void release() {
        // Sets the frame interval to 25 ms and drops the sprites, name label, roles and text; the
        // painters must not run again before the constructor rebuilds them.
        GameMIDlet.TIMER_PRE_FRAME = 25;
        Screen.inputEnabled = false;
        Screen.paintEnabled = false;
        Screen.updateEnabled = false;
        ecoSprites = null;
        message = null;
        nameLabel = null;
        roles = null;
        MenuScreen.textPanel.clear();
    }
    
}
