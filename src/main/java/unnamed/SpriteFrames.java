/*
 * Holds one Image per frame and draws a chosen frame whole with its top-left corner at x, y; an
 * index outside the array throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteFrames {

    private Image[] frames;

    public SpriteFrames(Image[] frames) {
        this.frames = frames;
    }

    public final int getFrameWidth(int index) {
        return this.frames[index].getWidth();
    }

    public final void drawFrame(Graphics graphics, int index, int x, int y) {
        graphics.drawRegion(this.frames[index], 0, 0, this.frames[index].getWidth(), this.frames[index].getHeight(), Sprite.TRANS_NONE, x, y, 20);
    }
}
