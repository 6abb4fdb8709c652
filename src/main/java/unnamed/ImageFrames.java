/*
 * Holds an array of images as indexed frames and draws any one of them whole, untransformed, with
 * its top-left corner at a given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageFrames
{
	private Image[] frames;
	public ImageFrames(final Image[] frames) {
		this.frames = frames;
	}
	public final int getFrameWidth(final int index) {
		return this.frames[index].getWidth();
	}
	public final void drawFrame(final Graphics graphics, final int index, final int x, final int y) {
		// Anchor 20 is TOP (16) plus LEFT (4), so x and y place the frame's top-left corner.
		graphics.drawRegion(this.frames[index], 0, 0, this.frames[index].getWidth(), this.frames[index].getHeight(), Sprite.TRANS_NONE, x, y, 20);
	}
}
