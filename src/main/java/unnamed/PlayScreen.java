/*
 * Runs an equipment shop screen whose vertical menu has five rows. Row 0 holds items at indices 0
 * to 3, row 1 is the armor level, row 2 holds items at indices 5 and 6, row 3 is repair and row 4
 * leaves the screen. update dispatches on mode, a small state machine: 6 reads keys, 1 picks a
 * prompt, 2 runs the confirm dialog, 3 applies the action, 4 cancels and 5 checks for already
 * equipped or maxed items. render paints the menu frame and the selected item's image cell, and
 * while busy it also paints the dialog chosen by state. Timed dialogs return to mode 6 after a few
 * frames. Money, ownership and equipment live in GameSettings, and release saves them.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayScreen
    implements GameConfig, GameScreen
{

    /**
     * Images must be loaded before layoutPositions, which derives most coordinates from their
     * sizes. Score data is loaded first so moneyText shows the current balance.
     */
    public PlayScreen()
    {
        // Starts in browse mode, where update reads navigation keys.
        mode = 6;
        loadImages();
        GameSettings.loadScoreData();
        GameSettings.loadStageData();
        moneyText = new StringBuffer().append("\u91D1\u989D\uFF1A").append(GameSettings.money).toString();
        layoutPositions();
        Screen.paintEnabled = true;
        Runtime.getRuntime().gc();
    }

    /**
     * Computes every cached coordinate from image sizes, so it depends on loadImages having run
     * first.
     */
    private final void layoutPositions()
    {
        contentWidth = armImage.getWidth();
        // arm.png stacks five frames vertically, so one cell is a fifth of its height.
        // paintContent clips the image to exactly this cell.
        contentHeight = armImage.getHeight() / 5;
        tileWidth = tetherImage.getWidth();
        tileHeight = tetherImage.getHeight();
        menuButtonHeight = menuButtonImage.getHeight();
        secondFrameWidth = secondFrameImage.getWidth();
        // The menu column sits against the right edge with a 2-pixel margin, and the left frame
        // image is placed directly to its left.
        topFrameX = Screen.screenWidth - topFrameImage.getWidth() - 2;
        leftFrameX = topFrameX - leftFrameImage.getWidth();
        frameY = MenuFrame.contentY + leftFrameImage.getHeight() + firstFrameImage.getHeight() - 10;
        // The shift binds after the subtraction, so this centres the button inside the top frame's
        // width and then moves it 3 pixels left.
        menuX = (Screen.screenWidth - topFrameImage.getWidth()) + (topFrameImage.getWidth() - menuButtonImage.getWidth() >> 1) - 3;
        menuY = MenuFrame.contentY + topFrameImage.getHeight() + 3;
        // Tether tiles cover the first frame's width plus 15 and the left frame's height, with one
        // extra column and two extra rows because paintBackground overlaps tiles by a pixel.
        gridColumns = (firstFrameImage.getWidth() + 15) / tetherImage.getWidth() + 1;
        gridRows = leftFrameImage.getHeight() / tetherImage.getHeight() + 2;
        textBaseY = frameY + 8;
        menuStringWidth = menuStringImage.getWidth();
        // menuStringImage stacks five labels, one per menu row, so one label cell is a fifth of
        // its height.
        stringCellHeight = menuStringImage.getHeight() / 5;
        menuStringX = menuX + (menuButtonImage.getWidth() - menuStringImage.getWidth() >> 1);
        rowsY = menuY + (menuButtonImage.getHeight() - menuStringImage.getHeight() >> 1) + 22;
        rowGap = 6;
        indexX = menuX + (menuButtonImage.getWidth() - menuIndexImage.getWidth() >> 1);
        // The item cell starts three button heights below the menu top, less 10, and both arrow
        // sprites share this y.
        contentY = (menuY + 3 * menuButtonHeight) - 10;
        // The mirrored arrow goes on the left at x 5 and the other sits just left of the left
        // frame with a 2-pixel gap. paintBackground centres the item cell between them.
        arrowSprites[1].setPosition(5, contentY);
        arrowSprites[0].setPosition((leftFrameX - arrowSprites[0].getWidth()) - 2, contentY);
        descriptionY = MenuFrame.contentY + 8;
        panelWidth = firstFrameImage.getWidth();
        // Dialogs are drawn this far below descriptionY: two tether tile heights minus 4.
        descriptionOffset = (tetherImage.getHeight() << 1) - 4;
        textPadding = 5;
    }

    /**
     * Loads every image and text the screen uses. The two arrow sprites share one image, and index
     * 1 is mirrored to face the other way. currentImage starts as the row-0 strip because category
     * starts at 0.
     */
    private final void loadImages()
    {
        titleImage = ResourceLoader.loadImage("/res/selectEco/arm/title.png");
        topFrameImage = ResourceLoader.loadImage("/res/selectEco/arm/menuFrame_Top.png");
        leftFrameImage = ResourceLoader.loadImage("/res/selectEco/arm/menuFrame_Left.png");
        firstFrameImage = ResourceLoader.loadImage("/res/selectEco/arm/kuang1.png");
        secondFrameImage = ResourceLoader.loadImage("/res/selectEco/arm/kuang2.png");
        armImage = ResourceLoader.loadImage("/res/selectEco/arm/arm.png");
        tetherImage = ResourceLoader.loadImage("/res/selectEco/arm/xunxian.png");
        menuButtonImage = ResourceLoader.loadImage("/res/selectEco/arm/armMenuButton.png");
        menuStringImage = ResourceLoader.loadImage("/res/selectEco/arm/armMenuString.png");
        menuIndexImage = ResourceLoader.loadImage("/res/selectEco/arm/menuIndex.png");
        arrowSprites = new Sprite[2];
        arrowSprites[0] = new Sprite(ResourceLoader.loadImage("/res/selectEco/arm/nextButton.png"));
        arrowSprites[1] = new Sprite(ResourceLoader.loadImage("/res/selectEco/arm/nextButton.png"));
        arrowSprites[1].setTransform(Sprite.TRANS_MIRROR);
        auxImage = ResourceLoader.loadImage("/res/selectEco/arm/fuzhu.png");
        armorImage = ResourceLoader.loadImage("/res/selectEco/arm/hujia.png");
        infoText = "\u5DF2\u88C5\u5907";
        // Measured with the shared font so paintBackground can centre infoText under the item
        // cell.
        infoWidth = GameMIDlet.font.stringWidth(infoText);
        currentImage = armImage;
        // Indexed by selectedIndex in category 0, which ranges from 0 to 3.
        descriptions = new String[4];
        descriptions[0] = "\u901F\u5C04\u70AE\uFF1A\u5730\u7403\u8054\u90A6\u673A\u7532\u5E38\u7528\u7684\u5236\u5F0F\u6B66\u5668\uFF0C\u5355\u53D1\u5C04\u51FB\uFF0C\u6740\u4F24\u529B\u4E00\u822C ";
        descriptions[1] = "\u7535\u78C1\u70AE\uFF1A\u8054\u90A6\u88C5\u5907\u6700\u666E\u904D\u7684\u6B66\u5668\uFF0C\u5BF9\u5355\u4F53\u6740\u4F24\u529B\u8F83\u5F3A\u3002 ";
        descriptions[2] = "\u96C6\u675F\u706B\u7BAD\u70AE\uFF1A\u901F\u5EA6\u5FEB\uFF0C\u8303\u56F4\u5E7F\uFF0C\u9002\u5408\u6253\u51FB\u5FEB\u901F\u79FB\u52A8\u76EE\u6807\u3002 ";
        descriptions[3] = "\u96C6\u675F\u7535\u78C1\u70AE\uFF1A\u8054\u90A6\u79D8\u5BC6\u6B66\u5668\uFF0C\u901F\u5EA6\u5FEB\uFF0C\u5A01\u529B\u5927\uFF0C\u5BF9\u5355\u4F53\u653B\u51FB\u65F6\uFF0C\u51FB\u4E2D\u53CA\u6BC1\u706D ";
        // Indexed by selectedIndex - 5 in category 2.
        modDescriptions = new String[2];
        modDescriptions[0] = "\u8DDF\u8E2A\u5BFC\u5F39\uFF1A\u80FD\u5728\u96F7\u8FBE\u8303\u56F4\u5185\u81EA\u52A8\u641C\u7D22\u5A01\u80C1\u6700\u5927\u7684\u654C\u673A\uFF0C\u5E76\u8DDF\u8E2A\u653B\u51FB\u3002 ";
        modDescriptions[1] = "\u80FD\u91CF\u62A4\u76FE\uFF0C\u5B89\u88C5\u5728\u673A\u7532\u5DE6\u81C2\uFF0C\u80FD\u81EA\u52A8\u62B5\u6321\u5B50\u5F39\uFF0C\u4F46\u4F7F\u7528\u540E\u987B\u5145\u75354\u79D2\u624D\u80FD\u6062\u590D";
        // Indexed by armorLevel, clamped to 2 once the level reaches 3.
        upgradeDescriptions = new String[3];
        upgradeDescriptions[0] = "\u81EA\u52A8\u53CD\u5E94\u88C5\u7532I\u7EA7\uFF1A\u62A4\u7532\u52A0\u539A50CM\uFF0C\u80FD\u6709\u6548\u62B5\u6321\u5355\u517510\u6B21\u653B\u51FB\u3002";
        upgradeDescriptions[1] = "\u81EA\u52A8\u53CD\u5E94\u88C5\u7532II\u7EA7\uFF1A\u62A4\u7532\u52A0\u539A80CM\uFF0C\u80FD\u6709\u6548\u62B5\u6321\u5355\u517515\u6B21\u653B\u51FB\u3002";
        upgradeDescriptions[2] = "\u81EA\u52A8\u53CD\u5E94\u88C5\u7532III\u7EA7\uFF1A\u62A4\u7532\u52A0\u539A100CM\uFF0C\u80FD\u6709\u6548\u62B5\u6321\u5355\u517520\u6B21\u653B\u51FB\u3002";
        // Indexed by state. paintContent shows promptTexts[state] whenever busy is set.
        promptTexts = (new String[] {
            "\u662F\u5426\u8D2D\u4E70\uFF1F", "\u662F\u5426\u5347\u7EA7\uFF1F", "\u6210\u529F\u8D2D\u4E70\uFF01", "\u6210\u529F\u5347\u7EA7\uFF01", "\u91D1\u989D\u4E0D\u8DB3\uFF01", "\u5DF2\u88C5\u5907\uFF01", "\u662F\u5426\u88C5\u5907\uFF01", "\u5DF2\u6700\u9AD8\u7EA7\uFF01", "\u5DF2\u4FEE\u590D\uFF01", "\u662F\u5426\u4FEE\u590D?"
        });
    }

    /**
     * Chooses the dialog state for the selected action and enters confirm mode 2 with
     * confirmChoice true, so committing without toggling applies the action.
     */
    private final void prepareAction()
    {
        // Category 3 is repair. Otherwise, category 1 with armorLevel above 0 uses state 1, an
        // unowned item uses state 0 and an owned one uses state 6. Armor ownership is read from
        // slot 4, and any other item's from selectedIndex (5 or 6 in category 2).
        if(category == 3)
        {
            // Repair is skipped when hp is full and armor, if owned, already holds its level's
            // full value. State 8 then becomes a timed message, and mode 5 bypasses the question
            // dialog.
            if(GameSettings.hp >= 100 && (GameSettings.ownedItems[4] != 1 || GameSettings.armor >= GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0]))
            {
                busy = true;
                Screen.frameTimer = 0;
                state = 8;
                mode = 5;
                return;
            } else
            {
                // Otherwise state 9 asks whether to repair.
                state = 9;
            }
        } else
        if(category == 1 && GameSettings.armorLevel > 0)
            state = 1;
        else
        if(GameSettings.ownedItems[category != 1 ? selectedIndex : 4] != 1)
            state = 0;
        else
            state = 6;
        // busy makes render draw the dialog and stops handleInput from changing category or
        // selection.
        busy = true;
        confirmChoice = true;
        mode = 2;
    }
    
    /**
     * Either of the first two key masks flips the choice. The third commits it, sending mode 3 to
     * apply the action or mode 4 to cancel. Every check requires Screen.inputEnabled, which
     * paintContent clears while a timed message shows.
     */
    private final void handleConfirmKeys()
    {
        if(Screen.inputEnabled && Screen.isKeyPressed(16400))
        {
            confirmChoice = !confirmChoice;
            return;
        }
        if(Screen.inputEnabled && Screen.isKeyPressed(32832))
        {
            confirmChoice = !confirmChoice;
            return;
        }
        if(Screen.inputEnabled && Screen.isKeyPressed(262176))
            if(confirmChoice)
                mode = 3;
            else
                mode = 4;
    }

    /**
     * Runs in mode 5. When no message is showing, armor at level 3 becomes timed state 7 and an
     * already equipped item becomes timed state 5, with updates frozen until paintContent ends the
     * message. Repair is excluded, and when busy the method does nothing so paintContent's timer
     * can return to mode 6.
     */
    private final void checkPrerequisite()
    {
        if(!busy && category != 3)
        {
            if(category == 1)
            {
                if(GameSettings.armorLevel == 3)
                {
                    state = 7;
                    Screen.frameTimer = 0;
                    busy = true;
                    Screen.updateEnabled = false;
                }
            } else
            if(GameSettings.equippedItems[category != 2 ? selectedIndex : selectedIndex - 1] == 1)
            {
                state = 5;
                Screen.frameTimer = 0;
                busy = true;
                Screen.updateEnabled = false;
            }
        }
    }

    /**
     * Refreshes the money line from newly loaded score data and resets the description panel to
     * descriptions[0], whatever the category. It then starts the frame box animation.
     */
    public final synchronized void start()
    {
        GameSettings.loadScoreData();
        moneyText = new StringBuffer().append("\u91D1\u989D\uFF1A").append(GameSettings.money).toString();
        MenuFrame.frameBox.setPosition(0, textBaseY);
        MenuScreen.textPanel.layout(descriptions[0], GameMIDlet.font, MenuFrame.frameBox.x + 10, MenuFrame.frameBox.y + 10, MenuFrame.frameBox.getWidth() - 15, MenuFrame.frameBox.getHeight() - 5);
        MenuFrame.frameBox.setAnimation(1);
    }

    /**
     * Called each tick and runs one step for the current mode. Mode 3 applies confirmPurchase and
     * then sets mode 5 so checkPrerequisite runs next. Mode 4 clears busy and returns to browsing
     * without changing anything.
     */
    public final void update()
    {
        switch(mode)
        {
        default:
            return;

        case 2:
            handleConfirmKeys();
            return;

        case 3:
            confirmPurchase();
            mode = 5;
            return;

        case 4:
            busy = false;
            mode = 6;
            return;

        case 1:
            prepareAction();
            return;

        case 6:
            handleInput();
            return;

        case 5:
            checkPrerequisite();
            return;
        }
    }

    /**
     * Steps selectedIndex between a lower bound and limit with wrap-around; the bound is 5 in
     * category 2 and 0 otherwise. It then refreshes the info text without resetting the image. For
     * example, category 0 at 3 moving forward wraps to 0, and category 2 at 5 moving back wraps to
     * 6.
     */
    private final void moveCursor(int limit, boolean forward)
    {
        if(forward)
        {
            if(selectedIndex + 1 > limit)
                selectedIndex = category != 2 ? 0 : 5;
            else
                selectedIndex++;
            refreshInfo(false);
            return;
        }
        if(selectedIndex - 1 < (category != 2 ? 0 : 5))
            selectedIndex = limit;
        else
            selectedIndex--;
        refreshInfo(false);
    }
    
    /**
     * Key mask 327712 acts on the current row and 131072 leaves the screen. Input, update and
     * paint are switched off while the choice is made. Only the paths that stay on this screen
     * switch them back on; the overlay and scene-change paths leave them off.
     */
    private final void handleSelectKeys()
    {
        if(Screen.inputEnabled && Screen.isKeyPressed(327712))
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            Screen.paintEnabled = false;
            // Items not yet equipped or upgradable go through the confirmation dialog
            if(category == 3 || GameSettings.equippedItems[category == 2 ? selectedIndex - 1 : selectedIndex] != 1 && category != 4 && category != 1 || category == 1 && GameSettings.armorLevel < 3)
                mode = 1;
            else
            if(category == 4)
            {
                // In row 4 the hint flag decides the outcome. Without it an overlay is shown; with
                // it, data is saved and resources freed before scene 0x2713 is requested.
                Screen.inputEnabled = false;
                Screen.updateEnabled = false;
                Screen.paintEnabled = false;
                if(!GameSettings.hintOn)
                {
                    Screen.showOverlay(1);
                    return;
                } else
                {
                    Screen.transitionPending = true;
                    GameSettings.isPaused = false;
                    release();
                    Screen.requestScene(0x2713);
                    return;
                }
            } else
            {
                // Reached for an equipped item, or for armor already at level 3, so
                // checkPrerequisite can show the matching timed message.
                mode = 5;
            }
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
            Screen.paintEnabled = true;
            return;
        }
        // Leaving saves and frees everything through release, resets MenuScreen.sceneState to -1
        // and requests scene 2.
        if(Screen.inputEnabled && Screen.isKeyPressed(131072))
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            Screen.paintEnabled = false;
            release();
            GameSettings.isPaused = false;
            Screen.transitionPending = true;
            MenuScreen.sceneState = -1;
            Screen.requestScene(2);
        }
    }

    /**
     * Reached only for categories 0 and 2, because handleInput filters the others. The limit
     * passed is 3 in category 0 and 6 in category 2.
     */
    private final void handleSideKeys()
    {
        if(Screen.inputEnabled && Screen.isKeyPressed(32768))
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            moveCursor(category != 0 ? category != 2 ? 0 : 6 : 3, true);
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        }
        if(Screen.inputEnabled && Screen.isKeyPressed(16384))
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            moveCursor(category != 0 ? category != 2 ? 0 : 6 : 3, false);
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        }
    }

    /**
     * Moves the category up (4096) or down (8192), wrapping between 0 and 4. refreshInfo(true)
     * then resets the selection, image strip and cell size for the new row.
     */
    private final void handleVerticalKeys()
    {
        if(Screen.inputEnabled && Screen.isKeyPressed(4096))
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            Screen.paintEnabled = false;
            if(category - 1 < 0)
                category = 4;
            else
                category--;
            refreshInfo(true);
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
            Screen.paintEnabled = true;
            return;
        }
        if(Screen.inputEnabled && Screen.isKeyPressed(8192))
        {
            Screen.inputEnabled = false;
            Screen.updateEnabled = false;
            if(category + 1 > 4)
                category = 0;
            else
                category++;
            refreshInfo(true);
            Screen.updateEnabled = true;
            Screen.inputEnabled = true;
        }
    }
    
    /**
     * Select and leave keys are read even while busy. Category navigation happens only when idle,
     * and side keys only in the two rows that hold several items.
     */
    private final void handleInput()
    {
        handleSelectKeys();
        if(!busy)
        {
            handleVerticalKeys();
            if(category != 4 && category != 3 && category != 1)
                handleSideKeys();
        }
    }

    /**
     * Rebuilds infoText and the description panel for the current category. With resetPosition it
     * also resets selectedIndex and swaps currentImage and the cell size to that row's strip. For
     * an owned item infoText is a status label; for an unowned one it is a price line from the
     * spec table.
     */
    private final void refreshInfo(boolean resetPosition)
    {
        switch(category)
        {
        default:
            return;

        case 0:
            if(resetPosition)
            {
                selectedIndex = 0;
                currentImage = null;
                currentImage = armImage;
                contentWidth = armImage.getWidth();
                contentHeight = armImage.getHeight() / 5;
            }
            infoText = null;
            if(GameSettings.ownedItems[selectedIndex] == 1)
            {
                if(GameSettings.equippedItems[selectedIndex] == 1)
                    infoText = "\u5DF2\u88C5\u5907";
                else
                    infoText = "\u5DF2\u62E5\u6709";
            } else
            {
                infoText = (new StringBuffer()).append("\u4EF7\u683C\uFF1A").append(GameConfig.machineSpecs[selectedIndex][1]).toString();
            }
            infoWidth = GameMIDlet.font.stringWidth(infoText);
            setInfo(descriptions[selectedIndex], infoText);
            return;

        case 1:
            if(resetPosition)
            {
                selectedIndex = 0;
                currentImage = null;
                currentImage = armorImage;
                infoText = null;
                contentWidth = armorImage.getWidth();
                // armorImage holds a single frame, so the cell is the whole image.
                contentHeight = armorImage.getHeight();
            }
            // At level 3 with armor owned a top-level label replaces the price. Otherwise the
            // price shown is upgradeCosts at the current level, with the row index clamped to 2.
            if(GameSettings.ownedItems[4] == 1 && GameSettings.armorLevel == 3)
                infoText = "\u9876\u7EA7";
            else
                infoText = (new StringBuffer()).append("\u4EF7\u683C\uFF1A").append(GameConfig.upgradeCosts[GameSettings.armorLevel != 3 ? GameSettings.armorLevel : 2][1]).toString();
            setInfo(upgradeDescriptions[GameSettings.armorLevel != 3 ? GameSettings.armorLevel : 2], infoText);
            return;

        case 2:
            if(resetPosition)
            {
                selectedIndex = 5;
                currentImage = null;
                currentImage = auxImage;
                contentWidth = auxImage.getWidth();
                // auxImage stacks two frames, one each for indices 5 and 6.
                contentHeight = auxImage.getHeight() / 2;
            }
            infoText = null;
            if(GameSettings.ownedItems[selectedIndex] == 1)
            {
                // Ownership is read at selectedIndex but equipment at selectedIndex - 1, matching
                // confirmPurchase.
                if(GameSettings.equippedItems[selectedIndex - 1] == 1)
                    infoText = "\u5DF2\u88C5\u5907";
                else
                    infoText = "\u5DF2\u62E5\u6709";
            } else
            {
                infoText = (new StringBuffer()).append("\u4EF7\u683C\uFF1A").append(GameConfig.bonusSpecs[selectedIndex - 5][1]).toString();
            }
            setInfo(modDescriptions[selectedIndex - 5], infoText);
            return;

        // Repair and start have no item to pick, so selectedIndex is zeroed and the null info line
        // hides the status text.
        case 3:
            selectedIndex = 0;
            setInfo("\u6BCF\u6B21\u6218\u6597\u524D\u6700\u597D\u5148\u4FEE\u590D\u4E0A\u6B21\u6218\u6597\u635F\u574F\u90E8\u5206\uFF0C\u80FD\u8BA9\u4F60\u7684\u62A4\u7532\u548C\u751F\u547D\u6062\u590D100%", null);
            return;

        case 4:
            selectedIndex = 0;
            setInfo("\u614E\u91CD\u9009\u62E9\u5404\u79CD\u88C5\u5907\uFF0C\u8FD9\u662F\u5B8C\u6210\u4EFB\u52A1\u7684\u5173\u952E\uFF0C\u7136\u540E\u6309\u201C\u786E\u5B9A\u201D\u5F00\u59CB\u6218\u6597", null);
            return;
        }
    }

    /**
     * Applies the confirmed action for the current row. Input is switched off here; paintContent
     * switches it back on when the resulting timed message ends. State 4 is the value purchase and
     * repairAction set when money is short.
     */
    private final void confirmPurchase()
    {
        Screen.inputEnabled = false;
        switch(category)
        {
        default:
            return;

        case 0:
            // Buy path: the current weapon's equipped flag is cleared before the purchase and
            // restored on failure. With no weapon (weapon 0) the slot falls back to selectedIndex
            // + 1.
            if(GameSettings.ownedItems[selectedIndex] != 1 && state != 4)
            {
                int equippedIndex;
                if((equippedIndex = GameSettings.weapon - 1) < 0)
                    equippedIndex = selectedIndex + 1;
                GameSettings.equippedItems[equippedIndex] = 0;
                int weaponId;
                if((weaponId = purchase(GameSettings.money >= GameConfig.machineSpecs[selectedIndex][1], GameConfig.machineSpecs[selectedIndex], false)) != 0)
                {
                    // The returned spec id becomes the weapon, and its slot is weapon - 1, so id 1
                    // marks slot 0.
                    GameSettings.weapon = weaponId;
                    state = 2;
                    GameSettings.equippedItems[GameSettings.weapon - 1] = 1;
                    GameSettings.ownedItems[GameSettings.weapon - 1] = 1;
                    refreshInfo(false);
                    return;
                } else
                {
                    GameSettings.equippedItems[equippedIndex] = 1;
                    return;
                }
            }
            // Owned but not equipped: the equipped flag moves to the selected slot, weapon becomes
            // selectedIndex + 1 and timed state 5 is shown.
            if(GameSettings.equippedItems[selectedIndex] == 0)
            {
                state = 5;
                GameSettings.equippedItems[GameSettings.weapon - 1] = 0;
                GameSettings.equippedItems[selectedIndex] = 1;
                GameSettings.weapon = selectedIndex + 1;
                Screen.frameTimer = 0;
                busy = true;
                mode = 5;
                refreshInfo(false);
                return;
            }
            return;

        case 1:
            int armor;
            // The first purchase happens only at level 0 with slot 4 unowned, and it sets level 1.
            // Later upgrades pass upgrade true so purchase sets state 3. handleSelectKeys routes
            // only levels below 3 here, which keeps upgradeCosts[armorLevel] within the table rows
            // the screen reads.
            if(GameSettings.ownedItems[4] != 1 && state != 4 && GameSettings.armorLevel == 0)
            {
                if((armor = purchase(GameSettings.money >= GameConfig.upgradeCosts[GameSettings.armorLevel][1], GameConfig.upgradeCosts[GameSettings.armorLevel], false)) != 0)
                {
                    GameSettings.armor = armor;
                    if(GameSettings.armor > 0)
                    {
                        GameSettings.armorLevel++;
                        GameSettings.ownedItems[4] = 1;
                        state = 2;
                    }
                }
            } else
            if(GameSettings.armorLevel > 0 && (armor = purchase(GameSettings.money >= GameConfig.upgradeCosts[GameSettings.armorLevel][1], GameConfig.upgradeCosts[GameSettings.armorLevel], true)) != 0)
            {
                GameSettings.armor = armor;
                if(GameSettings.armor > 0 && state != 4)
                {
                    GameSettings.armorLevel++;
                    Screen.frameTimer = 0;
                }
            }
            refreshInfo(false);
            return;

        case 2:
            if(GameSettings.ownedItems[selectedIndex] != 1 && state != 4)
            {
                // The previously equipped slot is bonusItem - 1, or selectedIndex - 1 when
                // bonusItem is 0. On failure its flag is restored only when an item was equipped.
                int equippedIndex = GameSettings.bonusItem != 0 ? GameSettings.bonusItem - 1 : selectedIndex - 1;
                GameSettings.equippedItems[equippedIndex] = 0;
                int auxId;
                if((auxId = purchase(GameSettings.money >= GameConfig.bonusSpecs[selectedIndex - 5][1], GameConfig.bonusSpecs[selectedIndex - 5], false)) != 0)
                {
                    GameSettings.bonusItem = auxId;
                    state = 2;
                    GameSettings.equippedItems[GameSettings.bonusItem - 1] = 1;
                    GameSettings.ownedItems[GameSettings.bonusItem] = 1;
                    refreshInfo(false);
                    return;
                }
                if(GameSettings.bonusItem != 0)
                    GameSettings.equippedItems[equippedIndex] = 1;
                return;
            }
            // Owned but not equipped: the equipped flag moves and bonusItem becomes selectedIndex,
            // so index 6 stores 6.
            if(GameSettings.equippedItems[selectedIndex - 1] == 0)
            {
                state = 5;
                GameSettings.equippedItems[GameSettings.bonusItem - 1] = 0;
                GameSettings.equippedItems[selectedIndex - 1] = 1;
                GameSettings.bonusItem = selectedIndex;
                Screen.frameTimer = 0;
                busy = true;
                mode = 5;
                refreshInfo(false);
                return;
            }
            return;

        case 3:
            repairAction();
            return;

        case 4:
            return;
        }
    }

    /**
     * Stores the info line and lays the description text out again inside frameBox with a 10-pixel
     * inset. A null info hides the line in paintContent and leaves infoWidth unchanged.
     */
    private final void setInfo(String text, String info)
    {
        this.infoText = info;
        if(this.infoText != null)
        	infoWidth = GameMIDlet.font.stringWidth(this.infoText);
        MenuScreen.textPanel.clear();
        MenuScreen.textPanel.layout(text, GameMIDlet.font, MenuFrame.frameBox.x + 10, MenuFrame.frameBox.y + 10, MenuFrame.frameBox.getWidth() - 15, MenuFrame.frameBox.getHeight() - 5);
    }

    /**
     * When the balance covers the cost, restores hp to 100 and armor to the level's full value and
     * shows timed state 8. Otherwise it shows timed state 4 and changes nothing else.
     */
    private final void repairAction()
    {
        // Cost is twice the amount missing from the full values
        int cost = 100 + (GameSettings.armorLevel != 0 ? GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0] : 0) - (GameSettings.armor + GameSettings.hp) << 1;
        // The shift binds last, so the whole difference is doubled. With a full armor of 50, armor
        // 20 and hp 70, the cost is (150 - 90) × 2 = 120.
        if(GameSettings.money >= cost)
        {
            GameSettings.money -= cost;
            moneyText = new StringBuffer().append("\u91D1\u989D\uFF1A").append(GameSettings.money).toString();
            GameSettings.hp = 100;
            if(GameSettings.armorLevel > 0)
                GameSettings.armor = GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0];
            state = 8;
            Screen.frameTimer = 0;
            busy = true;
            return;
        } else
        {
            state = 4;
            Screen.frameTimer = 0;
            busy = true;
            return;
        }
    }

    /**
     * When affordable, charges spec[1] and returns spec[0] as the new id or armor value. Otherwise
     * it sets state 4 and returns 0, which callers treat as failure. It sets state 3 only for
     * upgrades, and resetting frameTimer starts the countdown paintContent uses for timed
     * messages.
     */
    private final int purchase(boolean affordable, int[] spec, boolean upgrade)
    {
        if(affordable)
        {
            if(upgrade)
                state = 3;
            GameSettings.money -= spec[1];
            moneyText = (new StringBuffer()).append("\u91D1\u989D\uFF1A").append(GameSettings.money).toString();
            Screen.frameTimer = 0;
            return spec[0];
        } else
        {
            state = 4;
            Screen.frameTimer = 0;
            return 0;
        }
    }

    /**
     * When idle it draws the background and then the item cell. When busy it skips the background
     * here because paintContent repaints it under the dialog. Category 2 passes selectedIndex - 5
     * as the frame row, and the armor cell is lifted 4 pixels.
     */
    public final void render(Graphics graphics)
    {
        if(!busy)
            paintBackground(graphics);
        if(category != 4)
            paintContent(graphics, busy, category == 2 ? selectedIndex - 5 : selectedIndex, category != 1 ? 0 : -4);
    }

    private final void paintBackground(Graphics graphics)
    {
        // Centres the item cell, and on the next line the info text, between the two arrows. The
        // offset starts at the left arrow's right edge and adds half of the arrow gap minus the
        // width, then shifts a few pixels left.
        contentX = (arrowSprites[1].getX() + arrowSprites[1].getWidth() + (arrowSprites[0].getX() - arrowSprites[1].getX() - contentWidth >> 1)) - 3;
        infoX = (arrowSprites[1].getX() + arrowSprites[1].getWidth() + (arrowSprites[0].getX() - arrowSprites[1].getX() - infoWidth >> 1)) - 5;
        // Tiles are stepped one pixel less than their size so edges overlap, and the clip trims
        // the extra rows and columns.
        graphics.setClip(2, MenuFrame.contentY - 5, gridColumns * tileWidth - 15, gridRows * tileHeight - 10);
        for(int row = 0; row < gridRows; row++)
        {
            for(int col = 0; col < gridColumns; col++)
                graphics.drawImage(tetherImage, 0 + col * (tileWidth - 1), (MenuFrame.contentY - 5) + row * (tileHeight - 1), 20);

        }

        Screen.resetClip();
        MenuFrame.paintBorders(graphics, titleImage, true);
        graphics.drawImage(topFrameImage, topFrameX, MenuFrame.contentY + 3, 20);
        graphics.drawImage(leftFrameImage, leftFrameX, MenuFrame.contentY + 6, 20);
        graphics.drawImage(firstFrameImage, 2, frameY, 20);
        graphics.drawImage(secondFrameImage, Screen.screenWidth - secondFrameWidth, frameY + 2, 20);
        for(int row = 0; row < 5; row++)
            graphics.drawImage(menuButtonImage, menuX, menuY + row * menuButtonHeight, 20);

        // The index marker follows category, moving one label row (cell height plus rowGap) per
        // step.
        graphics.drawImage(menuIndexImage, indexX + 2, (rowsY + category * (stringCellHeight + rowGap)) - 2, 20);
        // Each label is cut from the stacked strip by drawClipped, starting at source y row ×
        // stringCellHeight.
        for(int row = 0; row < 5; row++)
            ResourceLoader.drawClipped(graphics, menuStringImage, menuStringX, rowsY + row * (stringCellHeight + rowGap), menuStringWidth, stringCellHeight, 0, row * stringCellHeight, Screen.screenWidth, Screen.screenHeight);

        // Arrows are hidden in categories 3 and 4.
        if(category != 4 && category != 3)
        {
            arrowSprites[0].paint(graphics);
            arrowSprites[1].paint(graphics);
        }
        MenuFrame.fillBackground(graphics, MenuFrame.frameBox.x, MenuFrame.frameBox.y + 10, MenuFrame.frameBox.getWidth(), MenuFrame.frameBox.getHeight() - 10);
        MenuFrame.frameBox.paint(graphics);
        graphics.setColor(0xffff66);
        graphics.setFont(GameMIDlet.font);
        // Centred across panelWidth. Anchor 0 is treated by the platform as top-left.
        graphics.drawString(moneyText, panelWidth - GameMIDlet.font.stringWidth(moneyText) >> 1, descriptionY, 0);
        MenuScreen.textPanel.draw(graphics, 0xffffff);
    }

    /**
     * With full set, it repaints the background, the item cell (except in repair) and the dialog
     * for the current state; otherwise it draws only the item cell. The cell is a clip window over
     * the image strip, which is drawn shifted up by row × contentHeight. Row 2 with a 40-pixel
     * cell shows strip pixels 80 to 119.
     */
    private final void paintContent(Graphics graphics, boolean full, int row, int offsetY)
    {
        if(full)
        {
            paintBackground(graphics);
            if(category != 3)
            {
                graphics.setClip(contentX, contentY + offsetY, contentWidth, contentHeight);
                if(currentImage != null)
                    graphics.drawImage(currentImage, contentX, (contentY - row * contentHeight) + offsetY, 20);
                Screen.resetClip();
                if(infoText != null)
                    graphics.drawString(infoText, infoX, contentY + contentHeight + 3, 20);
            }
            // States 0, 1, 6 and 9 are questions answered through handleConfirmKeys, so the dialog
            // is drawn with all four flags on and confirmChoice passed in.
            if(state != 4 && state != 2 && state != 5 && state != 3 && state != 7 && state != 8)
                MenuFrame.drawDialog(graphics, promptTexts[state], textPadding + 5, descriptionY + descriptionOffset + 5, panelWidth, 50, true, true, true, true, confirmChoice);
            else
            {
                // Every other state is a timed message with input held off. Once frameTimer passes
                // 3, busy is cleared, state reset to 0 and browsing resumes in mode 6 with updates
                // back on.
                MenuFrame.drawDialog(graphics, promptTexts[state], textPadding + 5, descriptionY + descriptionOffset + 5, panelWidth, 50, true, true, false, false, confirmChoice);
                Screen.inputEnabled = false;
                if(Screen.frameTimer > 3)
                {
                    busy = false;
                    state = 0;
                    mode = 6;
                    Screen.inputEnabled = true;
                    Screen.updateEnabled = true;
                    return;
                }
            }
        } else
        if(category != 3)
        {
            graphics.setClip(contentX, contentY + offsetY, contentWidth, contentHeight);
            if(currentImage != null)
                graphics.drawImage(currentImage, contentX, (contentY - row * contentHeight) + offsetY, 20);
            Screen.resetClip();
            if(infoText != null)
                graphics.drawString(infoText, infoX, contentY + contentHeight + 3, 20);
        }
    }

    /**
     * Stops music, saves stage, score and options, then drops the screen's images, texts and
     * sprites and releases the menu frame before requesting collection. busy is set so handleInput
     * stops navigating. It runs on each path that leaves this screen.
     */
    private synchronized void release()
    {
        if(Screen.music != null)
            Screen.music.close();
        Screen.music = null;
        GameSettings.saveStageData();
        GameSettings.saveScoreData();
        GameSettings.gameSaved = true;
        GameSettings.saveOptions();
        busy = true;
        descriptions = null;
        promptTexts = null;
        upgradeDescriptions = null;
        MenuScreen.textPanel.clear();
        moneyText = null;
        infoText = null;
        titleImage = null;
        topFrameImage = null;
        leftFrameImage = null;
        menuStringImage = null;
        armImage = null;
        firstFrameImage = null;
        secondFrameImage = null;
        tetherImage = null;
        menuButtonImage = null;
        menuIndexImage = null;
        auxImage = null;
        currentImage = null;
        armorImage = null;
        arrowSprites = null;
        MenuFrame.release();
        Screen.menuFrame = null;
        System.gc();
    }

    private Image titleImage;
    private Image topFrameImage;
    private Image leftFrameImage;
    private Image menuStringImage;
    private Image armImage;
    private Image firstFrameImage;
    private Image secondFrameImage;
    private Image tetherImage;
    private Image menuButtonImage;
    private Image menuIndexImage;
    private Image auxImage;
    /**
     * Strip image for the current category; contentWidth and contentHeight hold one of its frames.
     */
    private Image currentImage;
    private Image armorImage;
    /**
     * Step run by update: 1 prepare, 2 confirm keys, 3 apply, 4 cancel, 5 prerequisite check, 6
     * browse.
     */
    private int mode;
    private int textBaseY;
    private int gridColumns;
    private int gridRows;
    private int menuX;
    private int menuY;
    private int frameY;
    private int leftFrameX;
    private int topFrameX;
    private int menuButtonHeight;
    private int tileWidth;
    private int tileHeight;
    private int secondFrameWidth;
    private int menuStringWidth;
    private int stringCellHeight;
    private int rowsY;
    private int menuStringX;
    private int rowGap;
    private int indexX;
    /**
     * Menu row from 0 to 4, which selects the strip, description table and key handling.
     */
    private int category;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    /**
     * Ranges from 0 to 3 in category 0, is 5 or 6 in category 2, and is 0 elsewhere.
     */
    private int selectedIndex;
    private int textPadding;
    private int descriptionY;
    private int panelWidth;
    private int descriptionOffset;
    private int infoX;
    private int infoWidth;
    /**
     * Index into promptTexts for the dialog paintContent draws while busy.
     */
    private int state;
    private Sprite[] arrowSprites;
    /**
     * Set while a dialog or timed message is showing, and after release.
     */
    private boolean busy;
    /**
     * Choice highlighted in a question dialog; true applies the action, false cancels.
     */
    private boolean confirmChoice;
    private String infoText;
    private String[] descriptions;
    private String moneyText;
    private String[] modDescriptions;
    private String[] upgradeDescriptions;
    private String[] promptTexts;
}
