/*
 * Draws the decorated screen frame and the dialog boxes used by menus. The constructor loads the
 * frame images, builds ten positioned sprites and works out the offsets, tile counts and clip
 * sizes that paintBorders later reads. So the constructor must run before paintBorders, and again
 * after release, which nulls those images. All state is static and shared by every caller.
 * fillBackground, drawFrameBorder and drawDialog need only backgroundImage, which release keeps.
 * drawPanel places a speaking actor below the header and hands text drawing to
 * MenuScreen.textPanel.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuFrame {

  /**
   * Slots 0 to 3 hold the corners, 4 and 5 the header ends, 6 and 7 the bottom pieces next to the
   * corners, and 8 and 9 the buttons. paintBorders draws them in index order, so later slots cover
   * earlier ones where they overlap.
   */
  private static Sprite[] sprites;
  /**
   * Loop counter kept as a static field and shared by every paintBorders call.
   */
  private static int loopIndex = 0;
  private static int loopY;
  private static int rightWidth;
  private static int bottomStartX;
  private static int barWidth;
  private static int tileWidth;
  private static int tileHeight;
  private static int tileCount;
  private static int sideCount;
  private static int sideTileHeight;
  private static int leftX;
  private static int rightSideX;
  private static int sideHeight;
  private static int sideY;
  private static int sideWidth;
  private static int clewWidth;
  private static int clewHalfHeight;
  private static int clewLeftX;
  private static int clewRightX;
  private static int clewY;
  private static int clewRightY;
  /**
   * Top of the content area below the header. The constructor sets it to 20, and drawPanel places
   * the actor relative to it.
   */
  public static int contentY;
  /**
   * Result of MenuScreen.textPanel.draw from the last drawPanel call that drew text. It is left
   * unchanged while showConfirm is true.
   */
  public static boolean confirmed;
  private static int blinkCounter = 0;
  private static Image tileImage = null;
  private static Image sideImage = null;
  private static Image clewImage = null;
  public static Actor frameBox;
  /**
   * Loaded at class initialisation so the background methods work before any constructor runs. The
   * constructor retries the load if this left null.
   */
  private static Image backgroundImage = ResourceLoader.loadImage("/res/backframe/apBack.png");

  public MenuFrame() {
    sprites = new Sprite[10];
    frameBox = new Actor("/res/backframe/kuang.andyliu", ResourceLoader.loadImage("/res/backframe/kuang.png"));
    if (backgroundImage == null) {
      backgroundImage = ResourceLoader.loadImage("/res/backframe/apBack.png");
    }
    // One corner image serves all four corners through mirror and rotation transforms. The top two
    // sit 5 pixels down from the top edge.
    Image cornerImage = ResourceLoader.loadImage("/res/backframe/bian5.png");
    sprites[0] = new Sprite(cornerImage);
    sprites[0].setPosition(Screen.screenWidth - cornerImage.getWidth(), Screen.screenHeight - cornerImage.getHeight());
    sprites[1] = new Sprite(cornerImage);
    sprites[1].setTransform(Sprite.TRANS_MIRROR);
    sprites[1].setPosition(0, Screen.screenHeight - cornerImage.getHeight());
    sprites[2] = new Sprite(cornerImage);
    sprites[2].setTransform(Sprite.TRANS_MIRROR_ROT180);
    sprites[2].setPosition(Screen.screenWidth - cornerImage.getWidth(), 5);
    sprites[3] = new Sprite(cornerImage);
    sprites[3].setTransform(Sprite.TRANS_ROT180);
    sprites[3].setPosition(0, 5);


    Image leftHeader = ResourceLoader.loadImage("/res/backframe/left.png");
    sprites[4] = new Sprite(leftHeader);
    sprites[4].setPosition(0, 0);

    Image rightHeader = ResourceLoader.loadImage("/res/backframe/right.png");
    rightWidth = rightHeader.getWidth();
    contentY = 20;
    sprites[5] = new Sprite(rightHeader);
    sprites[5].setPosition(Screen.screenWidth - rightWidth, 0);

    Image bottomPiece = ResourceLoader.loadImage("/res/backframe/bian4.png");
    sprites[6] = new Sprite(bottomPiece);
    sprites[6].setPosition(sprites[3].getWidth(), Screen.screenHeight - (bottomPiece.getHeight()));
    sprites[7] = new Sprite(bottomPiece);
    sprites[7].setPosition(Screen.screenWidth - sprites[3].getWidth() - bottomPiece.getWidth(), Screen.screenHeight - (bottomPiece.getHeight()));

    Image buttonImage = ResourceLoader.loadImage("/res/backframe/button.png");
    sprites[8] = new Sprite(buttonImage);
    // The buttons rest on top of the bottom pieces, inset from the screen edges by one corner's
    // width.
    sprites[8].setPosition(sprites[1].getWidth(), Screen.screenHeight - buttonImage.getHeight() - sprites[6].getHeight());
    sprites[9] = new Sprite(buttonImage);
    sprites[9].setPosition(Screen.screenWidth - buttonImage.getWidth() - sprites[1].getWidth(), Screen.screenHeight - buttonImage.getHeight() - sprites[6].getHeight());

    Image clewString = ResourceLoader.loadImage("/res/backframe/clewString.png");
    clewWidth = clewString.getWidth();
    // The hint image holds two hints stacked vertically, each half its height.
    clewHalfHeight = clewString.getHeight() >> 1;
    // Binary minus binds tighter than the shift, so this centres a hint in the button. A 40-pixel
    // button and a 30-pixel hint give an offset of 5.
    clewLeftX = sprites[1].getWidth() + (sprites[8].getWidth() - clewString.getWidth() >> 1);
    clewRightX = (Screen.screenWidth - sprites[8].getWidth() - sprites[1].getWidth()) + (sprites[8].getWidth() - clewString.getWidth() >> 1);
    clewY = (Screen.screenHeight - sprites[8].getHeight() - sprites[6].getHeight()) + (sprites[8].getHeight() - clewHalfHeight >> 1);
    // The image is drawn half its height higher while the clip stays at clewY, so its lower half
    // lands inside the clip.
    clewRightY = (Screen.screenHeight - sprites[8].getHeight() - sprites[6].getHeight()) + (sprites[8].getHeight() - clewHalfHeight >> 1) - clewHalfHeight;
    clewImage = clewString;


    Image bottomTile = ResourceLoader.loadImage("/res/backframe/bian6.png");
    // The shift applies to the sum, so one corner plus one bottom piece is taken from each side. A
    // 176-pixel screen with 10-pixel corners and 20-pixel pieces leaves 116.
    barWidth = Screen.screenWidth - (sprites[6].getWidth() + sprites[0].getWidth() << 1);
    // The extra tile covers the remainder. With 8-pixel tiles, 116 gives 15 tiles spanning 120
    // pixels, and paintBorders clips the overhang.
    tileCount = (barWidth / bottomTile.getWidth()) + 1;
    bottomStartX = sprites[0].getWidth() + sprites[6].getWidth();
    tileHeight = bottomTile.getHeight();
    tileWidth = bottomTile.getWidth();
    tileImage = bottomTile;
    Image sideTile = ResourceLoader.loadImage("/res/backframe/bian3.png");

    // The side strips fill the height left between the top corners, which sit 5 pixels down, and
    // the bottom corners.
    sideHeight = Screen.screenHeight - (5 + (sprites[3].getHeight() << 1));
    // The side tiles overlap by one pixel, so each covers one pixel less than its height.
    sideCount = (sideHeight / (sideTile.getHeight() - 1)) + 1;
    sideY = 5 + sprites[3].getHeight();
    leftX = 1;
    rightSideX = Screen.screenWidth - sideTile.getWidth();
    sideWidth = sideTile.getWidth();
    sideTileHeight = sideTile.getHeight();
    sideImage = sideTile;
    Runtime.getRuntime().gc();
  }

  /**
   * Tiles the image from the rectangle's top-left corner, with one extra column and row covering
   * any remainder. On return the clip is the full screen, not the clip the caller had set.
   */
  public static final void fillBackground(Graphics g, int x, int y, int width, int height) {
    int cols = width / backgroundImage.getWidth() + 1;
    int rows = height / backgroundImage.getHeight() + 1;
    g.setClip(x, y, width, height);
    for (int row = 0; row < rows; row++) {
      for (int col = 0; col < cols; col++) {
        g.drawImage(backgroundImage, x + col * backgroundImage.getWidth(), y + row * backgroundImage.getHeight(), 20);
      }
    }
    g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
  }

  /**
   * Fills the rectangle with the background, then draws a one-pixel outline whose right and bottom
   * lines sit at x + width and y + height. The outline therefore spans width + 1 by height + 1
   * pixels.
   */
  public static final void drawFrameBorder(Graphics g, int x, int y, int width, int height) {
    g.setColor(0x66cc66);
    g.setClip(x, y, width + 1, height + 1);
    fillBackground(g, x, y, width, height);
    g.drawLine(x, y, x + width, y);
    g.drawLine(x, y + height, x + width, y + height);
    g.drawLine(x, y, x, y + height);
    g.drawLine(x + width, y, x + width, y + height);
    Screen.resetClip();
  }

  /**
   * Draws a box with an optional background and outline, an optional label at the bottom left, and
   * a second label at the bottom right with a highlight under the selected one. The text is
   * wrapped to width - 10, starting 5 pixels below the top.
   */
  public static final void drawDialog(Graphics g, String text, int x, int y, int width, int height, boolean showBackground, boolean showBorder, boolean showOkLabel, boolean showChoice, boolean okSelected) {
    g.setColor(0x66cc66);
    g.setClip(x, y, width + 1, height + 1);
    if (showBackground) {
      fillBackground(g, x, y, width, height);
    }
    if (showBorder) {
      g.drawLine(x, y, x + width, y);
      g.drawLine(x, y + height, x + width, y + height);
      g.drawLine(x, y, x, y + height);
      g.drawLine(x + width, y, x + width, y + height);
    }
    // The highlight box fills its area, so it goes under the button labels.
    if (showChoice) drawFrameBorder(g, x + (okSelected ? 0 : width - 20 - GameMIDlet.font.stringWidth("\u786e\u5b9a")) + 6, y + height - 1 - GameMIDlet.font.getHeight(), GameMIDlet.font.stringWidth("\u786e\u5b9a") + 8, GameMIDlet.font.getHeight());
    if (showOkLabel) {
      g.setColor(0xffff66);
      g.setFont(GameMIDlet.font);
      // Anchor 36 is BOTTOM|LEFT, so the label's bottom edge rests at y + height - 1, just inside
      // the bottom outline.
      g.drawString("\u786e\u5b9a", x + 10, y + height - 1, 36);
    }
    if (showChoice) {
      // Anchor 40 is BOTTOM|RIGHT, so this label ends 10 pixels from the right side. It sets
      // neither colour nor font, and uses whatever is current.
      g.drawString("\u8fd4\u56de", x + width - 10, y + height - 1, 40);
    }
    g.setColor(0xffff66);
    g.setFont(GameMIDlet.font);
    if (text != null) {
      // The x offset centres only the first line, up to the first newline. A 100-pixel box with a
      // 60-pixel first line starts the text at x + 20.
      TextRenderer.drawWrappedString(g, text, x + (width - GameMIDlet.font.stringWidth(text.substring(0, text.indexOf("\n") != -1 ? text.indexOf("\n") : text.length())) >> 1), y + 5, width - 10);
    }
    Screen.resetClip();
  }

  /**
   * Drops the frame images and sprites but keeps backgroundImage. paintBorders needs the
   * constructor to run again after this.
   */
  public static void release() {
    sprites = null;
    tileImage = null;
    sideImage = null;
    clewImage = null;
    frameBox = null;
  }

  /**
   * speakerIndex 0 places the actor at the right edge, and any other value places it at the left
   * edge.
   */
  public static final void drawPanel(Graphics g, Actor actor, int panelHeight, boolean showConfirm, int speakerIndex) {
    g.setColor(0x42e7e8);
    if (actor != null) {
      // The actor's y is contentY + panelHeight on both sides.
      actor.setPosition(speakerIndex == 0 ? Screen.screenWidth - (actor.getWidth() >> 1) : actor.getWidth() >> 1, contentY + panelHeight);
      actor.paint(g);
    }
    if (showConfirm) {
      g.setFont(GameMIDlet.font);
      // The two lines stack at x 15, the second one font height below the first.
      g.drawString("\u6765\u4e0a\u4e00\u628a", 15, contentY + panelHeight + 10, 20);
      g.drawString("\u8fd8\u662f\u4e0d\u8981", 15, contentY + panelHeight + g.getFont().getHeight() + 10, 20);
    } else {
      confirmed = MenuScreen.textPanel.draw(g, 0xffffff);
      if (!confirmed) {
        if (actor != null) {
          // While the text is unfinished, the counter runs 0 to 4 and then wraps, so setFrame(0)
          // happens on every fourth call. It only advances when an actor is given.
          if (blinkCounter > 3) {
            blinkCounter = 0;
          }
          if (blinkCounter == 0) {
            actor.setFrame(0);
          }
          blinkCounter++;
        }
      } else if (actor != null) {
        // Once draw returns true, the actor is held on frame 0 and the cycle restarts from zero.
        blinkCounter = 0;
        actor.setFrame(0);
      }
    }
  }

  /**
   * Draws nothing when headerBar is null. With showButtons false, the buttons in slots 8 and 9 and
   * the hints are skipped.
   */
  public static final void paintBorders(Graphics g, Image headerBar, boolean showButtons) {
    if (headerBar != null) {
      loopIndex = 0;
      while (loopIndex < sprites.length) {
        if (showButtons) {
          sprites[loopIndex].paint(g);
        } else if (loopIndex != 9 && loopIndex != 8) {
          sprites[loopIndex].paint(g);
        }
        loopIndex++;
      }
      if (showButtons) {
        // The left button shows the image's top half. The right one draws the image clewHalfHeight
        // higher, so its bottom half falls in a clip of the same height.
        g.setClip(clewLeftX, clewY, clewWidth, clewHalfHeight);
        g.drawImage(clewImage, clewLeftX, clewY, 20);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setClip(clewRightX, clewY, clewWidth, clewHalfHeight);
        g.drawImage(clewImage, clewRightX, clewRightY, 20);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      }
      // Drawn after the sprites so it covers them where they overlap. It starts at the right
      // header's width and 2 pixels above the top edge.
      g.drawImage(headerBar, rightWidth, -2, 20);
      // The clip keeps the extra tile counted in tileCount from spilling onto the bottom pieces.
      g.setClip(bottomStartX, Screen.screenHeight - tileHeight, barWidth, tileHeight);
      loopIndex = 0;
      while (loopIndex < tileCount) {
        g.drawImage(tileImage, bottomStartX + tileWidth * loopIndex, Screen.screenHeight - tileHeight, 20);
        loopIndex++;
      }
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      g.setClip(rightSideX, sideY, sideWidth, sideHeight);
      loopY = 0;
      while (loopY < sideCount) {
        // Tile i lands at sideY + i * (sideTileHeight - 1). An 11-pixel tile gives offsets 0, 10,
        // 20 and so on.
        g.drawImage(sideImage, rightSideX, sideY + sideTileHeight * loopY + (loopY != 0 ? -loopY : 0), 20);
        loopY++;
      }
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
      // The left strip starts at x 1, not 0, and uses the same vertical layout as the right strip.
      g.setClip(leftX, sideY, sideWidth, sideHeight);
      loopY = 0;
      while (loopY < sideCount) {
        g.drawImage(sideImage, leftX, sideY + sideTileHeight * loopY + (loopY != 0 ? -loopY : 0), 20);
        loopY++;
      }
      g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }
  }
}
