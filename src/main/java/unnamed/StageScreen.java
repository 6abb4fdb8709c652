/*
 * Runs a screen whose phase lives in the static state field. State 1 lets the player flip between
 * two options, showing a hero sprite frame and a matching description. States 2 and 3 step through
 * DialogueManager lines, showing a speaker portrait, a name label and paged text. update
 * dispatches confirm and arrow input for the current phase, but only while no shake is running.
 * paint2 applies the shake offset and then draws the phase. Confirming in state 1 moves to 2. The
 * end of a state-2 chapter moves to 3 or leaves for the results screen. The end of state 3 returns
 * to 2.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class StageScreen implements Screen {

   /**
    * Shared by all instances and read by the constructor to choose which resources to load, so it
    * must hold the target phase before construction.
    */
   public static int state = 0;
   private Sprite[] backgroundSprites;
   private Image titleImage;
   private Image resTitleImage;
   private Image funTitleImage;
   private Image nameFrameImage;
   private Image xiuxicanImage;
   private Image backImage;
   private AnimatedSprite[] characters;
   private AnimatedSprite hero;
   private int buttonWidth;
   private int lineHeight;
   private int nameLeftX;
   private int frameLeftX;
   private int frameX;
   private int frameY;
   private int nameX;
   private int nameY;
   private int optionIndex;
   private int baseY;
   private int centerX;
   /**
    * Indexes characters and picks the nameLabel frame. It is forced to 4 while a choice is shown,
    * and the value 7 starts a shake. Values of 6 and above skip the name frame.
    */
   private int speaker;
   /**
    * Row of the highlighted choice in state 3. It sets the highlight box's y and, plus 2, the line
    * looked up on a branch. No method of this class assigns it, so it stays 0, giving findLine(2).
    */
   private int rowIndex;
   private int textX;
   private int textY;
   private int textWidth;
   private int textHeight;
   private String message;
   /**
    * Set by advanceStep when the current line's flag is 1. It is cleared by the next confirm in
    * state 3, which also arms branchPending.
    */
   private boolean showDialog;
   private boolean branchPending;
   /**
    * Once set, the next non-final confirm in state 3 leaves for state 2 instead of stepping
    * another line.
    */
   private boolean branchTaken;
   private AnimatedSprite2 nameLabel;
   private AnimatedSprite2 leftArrow;
   private AnimatedSprite2 rightArrow;
   /**
    * Timestamp used to throttle hero animation to one frame per 100 ms in paintEcoSelect.
    */
   private long lastAnimTime;
   private int shakeStep = 0;
   private int shakeCount;
   /**
    * False while shaking. update skips input in that time, so a shake blocks the dialogue until it
    * finishes.
    */
   private boolean idle = true;


   public StageScreen() {
      switch (state) {
         // There is no break here, so state 1 also runs the case 2/3 setup and loads the dialogue
         // resources. That is what lets confirmSelection switch to state 2 without rebuilding the
         // screen.
         case 1:
            this.loadSelectEcoResources();
            this.baseY = this.titleImage.getHeight() - 10;
            // Subtraction binds before the shift, so the gap is halved. For example, a 240 px
            // screen and a 100 px hero give x = 70, centring the hero.
            this.centerX = GameState.screenWidth - this.hero.getWidth() >> 1;
            this.hero.setPosition(this.centerX, this.baseY);
            // The arrowL sprite sits at the hero's right edge pulled in 15 px, and arrowR sits at
            // its left edge. Both are placed 18 px above the hero's vertical middle.
            this.leftArrow.setPosition(this.centerX + this.hero.getWidth() - 15, this.baseY + (this.hero.getHeight() >> 1) - 18);
            this.leftArrow.update();
            this.rightArrow.setPosition(this.centerX - this.rightArrow.getWidth() + 15, this.baseY + (this.hero.getHeight() >> 1) - 18);
            this.rightArrow.update();
            // Centres the back button horizontally and overlaps the hero's bottom edge by 10 px.
            BackFrame.backButton.setPosition(GameState.screenWidth - BackFrame.backButton.getWidth() >> 1, this.baseY + this.hero.getHeight() - 10);
            BackFrame.backButton.setFrame(0);
            this.message = "\u963f\u6ce2\u7f57I\u578b:\u4f53\u79ef\u5927,\u901f\u5ea6\u8f83\u6162";
            // Fits the description inside the back button's box, inset 10 px from its top-left
            // corner and 15 px narrower.
            MainMenuScreen.textPanel.setPagedText(this.message, GameMIDlet.font, ((AnimatedSprite)BackFrame.backButton).x + 10, ((AnimatedSprite)BackFrame.backButton).y + 10, BackFrame.backButton.getWidth() - 15, BackFrame.backButton.getHeight() - 5);
         case 2:
         case 3:
            this.loadResources();
            this.frameX = GameState.screenWidth - this.nameFrameImage.getWidth() - 10;
            // Bottom-aligns the name frame with the bottom of the portrait image drawn at
            // BackFrame.rightWidth.
            this.frameY = BackFrame.rightWidth + this.xiuxicanImage.getHeight() - this.nameFrameImage.getHeight();
            this.frameLeftX = 10;
            // Centres the label in the frame: half of the frame width minus the label width, again
            // because the subtraction happens before the shift.
            this.nameX = this.frameX + (this.nameFrameImage.getWidth() - this.nameLabel.getWidth() >> 1);
            this.nameY = this.frameY + (this.nameFrameImage.getHeight() - this.nameLabel.getHeight() >> 1);
            this.nameLeftX = this.frameLeftX + (this.nameFrameImage.getWidth() - this.nameLabel.getWidth() >> 1);
            this.textX = 10;
            // Dialogue text starts 8 px below the portrait image and runs to the screen bottom
            // less a small margin.
            this.textY = BackFrame.rightWidth + this.xiuxicanImage.getHeight() + 8;
            this.textWidth = GameState.screenWidth - 15;
            this.textHeight = GameState.screenHeight - (BackFrame.rightWidth + this.xiuxicanImage.getHeight() + 10);
            // Width of the choice highlight box in state 3: the pixel width of that fixed string
            // plus 10.
            this.buttonWidth = GameMIDlet.font.stringWidth("\u518d\u6765\u4e00\u628a") + 10;
            this.lineHeight = GameMIDlet.font.getHeight();
            // loadResources has already run DialogueManager.load, so the first line's speaker is
            // available here.
            this.speaker = DialogueManager.getLineId();
            this.nameLabel.frame = this.speaker;
      }

   }

   /**
    * Does nothing in state 1. confirmSelection sets state to 2 before calling this so that the
    * dialogue text and back button get laid out. It also drops the hero and message left over from
    * the selection phase.
    */
   public final synchronized void onEnter() {
      if(state != 1) {
         MainMenuScreen.textPanel.reset();
         MainMenuScreen.textPanel.setPagedText(DialogueManager.getLineText(), GameMIDlet.font, this.textX, this.textY, this.textWidth, this.textHeight);
         // The back button is reused as the text backdrop and moved to 12 px above the text area
         // with frame 2.
         BackFrame.backButton.setPosition(0, this.textY - 12);
         BackFrame.backButton.setFrame(2);
         this.speaker = DialogueManager.getLineId();
         this.nameLabel.frame = this.speaker;
         this.lastAnimTime = System.currentTimeMillis();
         this.message = null;
         this.hero = null;
         GameState.inputEnabled = true;
         System.gc();
      }
   }

   private final void loadResources() {
      this.resTitleImage = Resources.loadImage("/res/gutRest/resTitle.png");
      this.funTitleImage = Resources.loadImage("/res/gutRest/funTitle.png");
      this.backImage = Resources.loadImage("/res/gutRest/back.png");
      this.xiuxicanImage = Resources.loadImage("/res/gutRest/xiuxican.png");
      this.nameFrameImage = Resources.loadImage("/res/gutRest/nameFrame.png");
      // Eight slots indexed by speaker ID. The last two are null, so only IDs 0 to 5 have a
      // portrait here.
      this.characters = new AnimatedSprite[]{new AnimatedSprite("/res/gutRest/zhujiao.janedoe", Resources.loadImage("/res/gutRest/zhujiao.png")), new AnimatedSprite("/res/gutRest/commander.janedoe", Resources.loadImage("/res/gutRest/commander.png")), new AnimatedSprite("/res/gutRest/panzi.janedoe", Resources.loadImage("/res/gutRest/panzi.png")), new AnimatedSprite("/res/gutRest/daoLang.janedoe", Resources.loadImage("/res/gutRest/daoLang.png")), new AnimatedSprite("/res/gutRest/beidi.janedoe", Resources.loadImage("/res/gutRest/beidi.png")), new AnimatedSprite("/res/gutRest/lina.janedoe", Resources.loadImage("/res/gutRest/lina.png")), null, null};
      this.nameLabel = new AnimatedSprite2(Resources.loadImage("/res/gutRest/name.png"), 0, 6, 0);
      // Must run before the constructor calls DialogueManager.getLineId.
      DialogueManager.load();
   }

   private final void loadSelectEcoResources() {
      GameSettings.loadFlags();
      // Two copies of one image: the second is mirrored and placed at the first's width, tiling
      // the background across twice its width.
      this.backgroundSprites = new Sprite[2];
      Image image = Resources.loadImage("/res/selectEco/back.png");
      this.backgroundSprites[0] = new Sprite(image);
      this.backgroundSprites[1] = new Sprite(image);
      this.backgroundSprites[0].setPosition(0, 0);
      this.backgroundSprites[1].setTransform(Sprite.TRANS_MIRROR);
      this.backgroundSprites[1].setPosition(this.backgroundSprites[0].getWidth(), 0);
      this.titleImage = Resources.loadImage("/res/selectEco/title.png");
      this.leftArrow = new AnimatedSprite2(Resources.loadImage("/res/selectEco/arrowL.png"), 2, 0, -1);
      this.leftArrow.delay = 80;
      this.rightArrow = new AnimatedSprite2(Resources.loadImage("/res/selectEco/arrowR.png"), 2, 0, -1);
      this.rightArrow.delay = 80;
      this.hero = new AnimatedSprite("/res/selectEco/andRoid.janedoe", "/res/selectEco/andRoid.png");
   }

   public final void update() {
      // While a shake runs (idle false), input is ignored for every state.
      if(this.idle) {
         switch (state) {
            case 1:
               this.handleEcoInput();
               break;
            case 2:
               this.handleStage2Input();
               break;
            case 3:
               this.handleStage3Input();
         }
      }

   }

   // Shakes the screen sideways while not idle, stopping after a few cycles.
   private final void updateShake(Graphics graphics) {
      if(!this.idle) {
         GameState.clearScreen(0);
         // Steps go 0 then 1, then 2 resets to 0 and counts a cycle. Step 0 shifts +8 and step 1
         // shifts -8. Starting from 0/0, the count reaches 5 on the 11th shaking frame, which then
         // ends the shake.
         if(this.shakeStep == 2) {
            this.shakeStep = 0;
            ++this.shakeCount;
         }

         if(this.shakeStep == 1) {
            graphics.translate(-8, 0);
         } else {
            graphics.translate(8, 0);
         }

         ++this.shakeStep;
      }

      // shakeStep is not reset here, so the next shake begins from whatever step is left.
      if(this.shakeCount > 4) {
         this.idle = true;
         this.shakeCount = 0;
      }

   }

   public final void paint2(Graphics graphics) {
      // Runs before drawing so that the translation offsets everything painted this frame.
      this.updateShake(graphics);
      switch (state) {
         case 1:
            this.paintEcoSelect(graphics);
            break;
         case 2:
            this.paintStage2(graphics);
            break;
         case 3:
            this.paintStage3(graphics);
      }

   }

   private void handleStage3Input() {
      if(GameState.inputEnabled && (GameState.isKeyPressed(262176))) {
         GameState.inputEnabled = false;
         GameState.actionEnabled = false;
         GameState.moveEnabled = false;
         // Closing the choice falls through into the line check below in the same key press.
         // Because branchPending is now set, advanceStep jumps to the branch line right away.
         if(this.showDialog) {
            this.showDialog = false;
            this.speaker = 4;
            DialogueManager.setLineValue(0);
            this.branchPending = true;
            GameState.inputEnabled = true;
            GameState.actionEnabled = true;
            GameState.moveEnabled = true;
         }

         // Not on the last line: step or branch normally, or if a branch was already taken, end
         // this scene. On the last line, always return to state 2.
         if(DialogueManager.getLineIndex() < DialogueManager.getLineCount() - 1) {
            if(!this.branchTaken) {
               this.advanceStep();
            } else {
               GameState.inputEnabled = false;
               GameState.actionEnabled = false;
               GameState.moveEnabled = false;
               this.advanceToStage2();
               GameState.inputEnabled = true;
               GameState.actionEnabled = true;
               GameState.moveEnabled = true;
            }
         } else {
            this.advanceToStage2();
            GameState.inputEnabled = true;
            GameState.actionEnabled = true;
            GameState.moveEnabled = true;
         }
      }
      

   }

   private final void advanceToStage2() {
      // The chapter advances before the text is read, so the panel shows the next chapter's first
      // line.
      DialogueManager.advanceChapter();
      MainMenuScreen.textPanel.reset();
      MainMenuScreen.textPanel.setPagedText(DialogueManager.getLineText(), GameMIDlet.font, this.textX, this.textY, this.textWidth, this.textHeight);
      this.speaker = DialogueManager.getLineId();
      this.branchPending = false;
      this.branchTaken = false;
      this.nameLabel.frame = this.speaker;
      state = 2;
   }

   private void handleStage2Input() {
      if(GameState.inputEnabled && (GameState.isKeyPressed(262176))) {
         GameState.inputEnabled = false;
         GameState.moveEnabled = false;
         GameState.actionEnabled = false;
         // Before the last line, confirm steps one line. On the last line, the chapter number read
         // here, before advancing, chooses the next phase.
         if(DialogueManager.getLineIndex() < DialogueManager.getLineCount() - 1) {
            this.advanceStep();
         } else {
            switch (DialogueManager.getChapter()) {
               // Chapters 1, 4, 7 and 10 are followed by a state-3 scene. Every other chapter ends
               // the dialogue.
               case 1:
               case 4:
               case 7:
               case 10:
                  DialogueManager.advanceChapter();
                  state = 3;
                  MainMenuScreen.textPanel.reset();
                  MainMenuScreen.textPanel.setPagedText(DialogueManager.getLineText(), GameMIDlet.font, this.textX, this.textY, this.textWidth, this.textHeight);
                  this.speaker = DialogueManager.getLineId();
                  this.nameLabel.frame = this.speaker;
                  GameState.inputEnabled = true;
                  GameState.moveEnabled = true;
                  GameState.actionEnabled = true;
                  break;
               default:
                  // Saves flags and settings, unloads dialogue and resources, then sets state to 1
                  // so the next screen built starts in selection.
                  DialogueManager.advanceChapter();
                  GameSettings.vibrationEnabled = true;
                  GameSettings.saveFlags();
                  GameSettings.saveSettings();
                  DialogueManager.unload();
                  this.releaseResources();
                  GameState.startResults();
                  state = 1;
                  GameState.inputEnabled = true;
                  GameState.moveEnabled = true;
                  GameState.actionEnabled = true;
            }
         }
      }

   }

   private void paintStage3(Graphics graphics) {
      GameState.fillBackground(0);
      // State 3 uses backImage and funTitleImage where state 2 uses xiuxicanImage and
      // resTitleImage.
      graphics.drawImage(this.backImage, 3, BackFrame.rightWidth, 20);
      BackFrame.fillTiled(graphics, ((AnimatedSprite)BackFrame.backButton).x, ((AnimatedSprite)BackFrame.backButton).y + 10, BackFrame.backButton.getWidth(), BackFrame.backButton.getHeight() - 5);
      BackFrame.drawButton(graphics, this.characters[this.speaker], this.backImage.getHeight(), this.speaker);
      BackFrame.drawFrame(graphics, this.funTitleImage, false);
      BackFrame.backButton.paint(graphics);
      if(this.speaker < 6) {
         // Speaker 0's name frame goes on the left and every other speaker's on the right.
         graphics.drawImage(this.nameFrameImage, this.speaker == 0?this.frameLeftX:this.frameX, this.frameY, 20);
         this.nameLabel.frame = this.speaker;
         this.nameLabel.setPosition(this.speaker == 0?this.nameLeftX:this.nameX, this.nameY);
         this.nameLabel.paint(graphics);
      }

      if(this.showDialog) {
         // Highlight row y is the image bottom plus 10 plus rowIndex line heights, so row 0 sits
         // 10 px under the image.
         BackFrame.drawFrameBox(graphics, 10, BackFrame.rightWidth + this.backImage.getHeight() + 10 + this.rowIndex * this.lineHeight, this.buttonWidth, this.lineHeight);
      }

   }

   private void paintEcoSelect(Graphics graphics) {
      for(int index = 0; index < 2; ++index) {
         this.backgroundSprites[index].paint(graphics);
      }

      BackFrame.drawFrame(graphics, this.titleImage, true);
      this.leftArrow.paint(graphics);
      this.rightArrow.paint(graphics);
      // Advances the hero animation at most once per 100 ms, however often paint runs.
      if(System.currentTimeMillis() - this.lastAnimTime > 100L) {
         this.lastAnimTime = System.currentTimeMillis();
         this.hero.advance();
      }

      this.hero.paint(graphics);
      BackFrame.fillTiled(graphics, ((AnimatedSprite)BackFrame.backButton).x, ((AnimatedSprite)BackFrame.backButton).y + 5, BackFrame.backButton.getWidth(), BackFrame.backButton.getHeight() - 5);
      BackFrame.backButton.paint(graphics);
      // Draws the current page in white (0xFFFFFF).
      MainMenuScreen.textPanel.drawPage(graphics, 16777215);
   }

   private void paintStage2(Graphics graphics) {
      GameState.fillBackground(0);
      graphics.drawImage(this.xiuxicanImage, 3, BackFrame.rightWidth, 20);
      BackFrame.fillTiled(graphics, ((AnimatedSprite)BackFrame.backButton).x, ((AnimatedSprite)BackFrame.backButton).y + 10, BackFrame.backButton.getWidth(), BackFrame.backButton.getHeight() - 5);
      BackFrame.drawButton(graphics, this.characters[this.speaker], this.xiuxicanImage.getHeight(), this.speaker);
      BackFrame.drawFrame(graphics, this.resTitleImage, false);
      BackFrame.backButton.paint(graphics);
      if(this.speaker < 6) {
         this.nameLabel.frame = this.speaker;
         graphics.drawImage(this.nameFrameImage, this.speaker == 0?this.frameLeftX:this.frameX, this.frameY, 20);
         this.nameLabel.setPosition(this.speaker == 0?this.nameLeftX:this.nameX, this.nameY);
         this.nameLabel.paint(graphics);
      }

   }

   private void handleEcoInput() {
      // Forced true each call, so the guards below always pass in state 1.
      GameState.inputEnabled = true;
      if(GameState.inputEnabled && (GameState.isKeyPressed(16400))) {
         GameState.inputEnabled = false;
         GameState.moveEnabled = false;
         // With two options both arrow keys toggle. Left from 0 wraps to 1 and from 1 goes to 0.
         // Right from 1 or more resets to 0 and from 0 goes to 1.
         if(this.optionIndex <= 0) {
            this.optionIndex = 1;
            this.showCharacter(this.optionIndex);
         } else {
            this.showCharacter(--this.optionIndex);
         }

         GameState.moveEnabled = true;
         GameState.inputEnabled = true;
      } else if(GameState.inputEnabled && (GameState.isKeyPressed(32832))) {
         GameState.inputEnabled = false;
         GameState.moveEnabled = false;
         if(this.optionIndex > 0) {
            this.optionIndex = 0;
            this.showCharacter(this.optionIndex);
         } else {
            this.showCharacter(++this.optionIndex);
         }

         GameState.moveEnabled = true;
         GameState.inputEnabled = true;
      } else if(GameState.inputEnabled && (GameState.isKeyPressed(131072))) {
         // Releases resources and leaves the static state at 1 before switching screens, so a
         // rebuilt screen reopens selection.
         this.releaseResources();
         state = 1;
         GameState.switchPending = true;
         GameState.setScreen(2);
      } else if(GameState.inputEnabled && GameState.isKeyPressed(327712)) {
         GameState.moveEnabled = false;
         GameState.actionEnabled = false;
         GameState.inputEnabled = false;
         this.confirmSelection();
         GameState.moveEnabled = true;
         GameState.actionEnabled = true;
         GameState.inputEnabled = true;
      }

   }

   private final void confirmSelection() {
      // The chosen option index (0 or 1) is kept in GameSettings.bonus.
      GameSettings.bonus = this.optionIndex;
      state = 2;
      this.onEnter();
   }

   private final void showCharacter(int index) {
      this.message = null;
      this.hero.setFrame(index);
      // Index 0 gets the first description and any other index gets the second.
      if(index != 0) {
         this.message = "\u963f\u6ce2\u7f57II\u578b:\u4f53\u578b\u5c0f,\u901f\u5ea6\u8f83\u5feb";
      } else {
         this.message = "\u963f\u6ce2\u7f57I\u578b:\u4f53\u79ef\u5927,\u901f\u5ea6\u8f83\u6162";
      }

      MainMenuScreen.textPanel.reset();
      MainMenuScreen.textPanel.setPagedText(this.message, GameMIDlet.font, ((AnimatedSprite)BackFrame.backButton).x + 10, ((AnimatedSprite)BackFrame.backButton).y + 10, BackFrame.backButton.getWidth() - 15, BackFrame.backButton.getHeight() - 5);
   }

   private final void advanceStep() {
      GameState.inputEnabled = false;
      GameState.actionEnabled = false;
      GameState.moveEnabled = false;
      // A line flagged 1 marks a choice point. It does not move the line, only shows the choice
      // box with speaker 4.
      if(DialogueManager.getLineFlag() != 1) {
         if(!this.branchPending) {
            DialogueManager.nextLine();
         } else {
            // A pending branch jumps to the line found for rowIndex + 2 instead of the next line.
            DialogueManager.setLineIndex(DialogueManager.findLine(this.rowIndex + 2));
            this.branchTaken = true;
         }

         this.speaker = DialogueManager.getLineId();
         // A speaker ID of 7 starts the screen shake.
         if(this.speaker == 7) {
            this.idle = false;
         }

         MainMenuScreen.textPanel.reset();
         MainMenuScreen.textPanel.setPagedText(DialogueManager.getLineText(), GameMIDlet.font, this.textX, this.textY, this.textWidth, this.textHeight);
      } else {
         this.showDialog = true;
         this.speaker = 4;
      }

      GameState.inputEnabled = true;
      GameState.actionEnabled = true;
      GameState.moveEnabled = true;
   }

   /**
    * Input flags are left disabled. Callers that continue in this screen set them again
    * afterwards.
    */
   private void releaseResources() {
      GameState.inputEnabled = false;
      GameState.actionEnabled = false;
      GameState.moveEnabled = false;
      this.backgroundSprites = null;
      this.message = null;
      this.nameLabel = null;
      this.characters = null;
      MainMenuScreen.textPanel.reset();
   }


}
