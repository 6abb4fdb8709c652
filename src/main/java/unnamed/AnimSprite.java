/*
 * Draws one cell of a sprite sheet cut into a grid of columns by rows, and can step through cells
 * on a timer. frameX and frameY pick the cell. Each render call first advances them through
 * advanceSequence, which follows frameSequence when it is set and otherwise walks the grid through
 * advanceGrid; it then clips to the cell and draws the whole sheet shifted so only that cell
 * shows. Nothing moves until startAnimation sets both animating and playing. A second sheet,
 * image2, shares the same cell indices and is drawn through renderFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite
{
    public Image image;
    private Image image2;

    public int frameX;
    public int frameY;
    public int columns;
    private int rows;

    /**
     * Pixel size of one cell of image, set by the constructors or setImage; drawFrame uses it both
     * as the clip size and as the step between cells.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Cell size of image2, derived from the same columns and rows, so both sheets share grid
     * indices even when their pixel sizes differ.
     */
    private int frameWidth2;
    private int frameHeight2;

    public int frameDelay;
    /**
     * Step counters: with frameSequence both index into it, col feeding frameX and row feeding
     * frameY; without a sequence advanceGrid counts with col alone.
     */
    private int col;
    private int row;
    public int posX;
    public int posY;
    /**
     * Starting at 0 makes the first render with animation on take a step at once.
     */
    private long lastFrameTime;
    /**
     * -1 loops forever and any other value plays once. A nonzero value at construction also sets
     * playing, but stepping still waits for animating.
     */
    private int loopMode;

    public int[] frameSequence;

    private boolean playing;
    public boolean animating;
    public boolean visible = true;

    /**
     * A columns or rows of 0 means one cell spanning that whole dimension. Division truncates: a
     * 64x32 sheet with 4 columns and 2 rows gives 16x16 cells, while a 70-pixel width with 4
     * columns gives 17 and leaves 2 pixels unused.
     */
    public AnimSprite(Image image, int columns, int rows, int loopMode) {
        if(image != null) {
            this.image = image;
            if(columns != 0) {
                frameWidth = image.getWidth()/columns;
            } else {
                frameWidth = image.getWidth();
            }
            if(rows != 0) {
                frameHeight = image.getHeight()/rows;
            } else {
                frameHeight = image.getHeight();
            }
            this.loopMode = loopMode;
            if(this.loopMode != 0) {
                playing = true;
            }
            this.columns = columns;
            this.rows = rows;
        } else {
            throw new NullPointerException("图片不存在！");
        }
    }

    /**
     * Only image is null-checked; image2 is read through getWidth, so a null image2 throws
     * NullPointerException there.
     */
    public AnimSprite(Image image, Image image2, int columns, int rows, int loopMode) {
        if(image != null) {
            this.image = image;
            this.image2 = image2;
            if(columns != 0) {
                frameWidth = image.getWidth()/columns;
            } else {
                frameWidth = image.getWidth();
            }
            if(rows != 0) {
                frameHeight = image.getHeight()/rows;
            } else {
                frameHeight = image.getHeight();
            }
            if(columns != 0) {
                frameWidth2 = image2.getWidth()/columns;
            } else {
                frameWidth2 = image2.getWidth();
            }
            if(rows != 0) {
                frameHeight2 = image2.getHeight()/rows;
            } else {
                frameHeight2 = image2.getHeight();
            }
            this.loopMode = loopMode;
            if(this.loopMode != 0) {
                playing = true;
            }
            this.columns = columns;
            this.rows = rows;
        } else {
            throw new NullPointerException("图片不存在！");
        }
    }

    /**
     * Treats the whole image as one cell and leaves columns and rows at 0.
     */
    public AnimSprite(Image image) {
        if(image != null) {
            this.image = image;
            frameWidth = image.getWidth();
            frameHeight = image.getHeight();
            loopMode = 0;
        } else {
            throw new NullPointerException("图片不存在！");
        }
    }

    /**
     * Leaves image null, so render and renderFrame draw nothing until an image is set.
     */
    public AnimSprite() { }

    /**
     * Resizes the cell to the whole image without changing columns or rows; a null argument is
     * ignored.
     */
    public final void setImage(Image image) {
        if(image != null) {
            this.image = image;
            frameWidth = image.getWidth();
            frameHeight = image.getHeight();
        }
    }

    /**
     * Used when no cell width was stored, such as after assigning the public image field directly:
     * the width then comes from dividing the image width by columns.
     */
    public final int getFrameWidth() {
        if(frameWidth != 0) {
            return frameWidth;
        }
        if(columns == 0) {
            return image.getWidth();
        } else {
            return image.getWidth() / columns;
        }
    }

    public final int getFrameHeight() {
        if(frameHeight != 0) {
            return frameHeight;
        }
        if(rows == 0) {
            return image.getHeight();
        } else {
            return image.getHeight() / rows;
        }
    }

    /**
     * Runs at most once per frameDelay milliseconds, tested with a strict greater-than. Each
     * sequence entry is a cell index that goes to frameX when the sheet has columns and to frameY
     * when it has rows. When a counter reaches the sequence length, looping resets it to 0;
     * otherwise the animation stops and that axis returns to cell 0 in the same tick.
     */
    private final void advanceSequence() {
        if(System.currentTimeMillis() - lastFrameTime > frameDelay) {
            lastFrameTime = System.currentTimeMillis();
            if(frameSequence != null) {
                if(columns != 0 && col < frameSequence.length) {
                    frameX = frameSequence[col];
                    col++;
                }
                if(rows != 0 && row < frameSequence.length) {
                    frameY = frameSequence[row];
                    row++;
                }

                if(row == frameSequence.length) {
                    if(loopMode == -1) {
                        row = 0;
                    } else {
                        animating = false;
                        playing = false;
                        frameY = 0;
                        row = 0;
                    }
                }

                if(col == frameSequence.length) {
                    if(loopMode == -1) {
                        col = 0;
                    } else {
                        animating = false;
                        playing = false;
                        frameX = 0;
                        col = 0;
                    }
                }
            } else {
                advanceGrid();
            }
        }
    }

    /**
     * With rows set, col walks frameY down the rows while frameX stays at row, which this method
     * never changes; without rows, col walks frameX across the columns. The wrap happens in the
     * call that shows the last cell: with 3 rows and loopMode -1, frameY goes 0, 1, 2 and col is
     * already 0 again after showing 2. Without looping, frameY is set back to 0 in that same call.
     */
    private final void advanceGrid() {
        if(rows != 0) {
            if(col < rows) {
                frameY = col;
                col++;
                if (row < columns) {
                    frameX = row;
                    frameY = col - 1;
                }
            }
            if(col == rows) {
                if(loopMode == -1) {
                    col = 0;
                } else {
                    animating = false;
                    playing = false;
                    frameY = 0;
                    col = 0;
                }
            }
        } else {
            if(col < columns) {
                frameX = col;
                col++;
            }
            if(col == columns)
                if(loopMode == -1) {
                    col = 0;
                } else {
                    animating = false;
                    playing = false;
                    frameX = 0;
                    col = 0;
                }
        }
    }

    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Offsetting the sheet by the cell index and clipping to the cell leaves only that cell
     * visible. With 16-pixel cells, frameX 2 and posX 100, the sheet is drawn at 68, so its pixels
     * 32..47 land on 100..115. Anchor 20 is TOP|LEFT. The clip is reset to the full screen
     * afterward so later drawing is not cut off.
     */
    private final void drawFrame(Graphics g) {
        g.setClip(posX, posY, frameWidth, frameHeight);
        g.drawImage(image, posX - (frameX * frameWidth), posY - (frameY * frameHeight), 20);
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
    }

    public final void render(Graphics g) {
        if(!visible || image == null) {
            return;
        }
        if(animating && playing) {
            advanceSequence();
        }
        drawFrame(g);
    }

    /**
     * Layer 1 draws image and layer 2 draws image2, each with its own cell size; any other layer
     * draws nothing.
     */
    private final void drawFrameAt(Graphics g, int layer) {
        switch(layer) {
            case 1:
                g.setClip(posX, posY, frameWidth, frameHeight);
                g.drawImage(image, posX - (frameX * frameWidth), posY - (frameY * frameHeight), 20);
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                break;
            case 2:
                g.setClip(posX, posY, frameWidth2, frameHeight2);
                g.drawImage(image2, posX - (frameX * frameWidth2), posY - (frameY * frameHeight2), 20);
                g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                break;
        }
    }

    /**
     * Does nothing unless both images are present. Calling this once per layer in the same tick
     * advances the animation at most once per frameDelay, because the first call resets
     * lastFrameTime.
     */
    public final void renderFrame(Graphics g, int layer) {
        if(!visible || image == null || image2 == null) {
            return;
        }
        if(animating && playing) {
            advanceSequence();
        }
        drawFrameAt(g, layer);
    }

    /**
     * Needed before any stepping happens. The end of a non-looping run clears both flags, so
     * calling this again replays the animation from the reset counters.
     */
    public final void startAnimation() {
        animating = true;
        playing = true;
    }

    public final void translate(int x, int y) {
        posX += x;
        posY += y;
    }
}
