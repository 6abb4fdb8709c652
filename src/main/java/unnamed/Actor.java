package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animated game object: one sheet image plus animation data, which lists actions (a facing,
 * a pose) and for each action its frames as regions of the sheet. The data is big-endian:
 * u8 actionCount; per action u8 frameCount; per frame s16 srcX, srcY, width, height.
 *
 * x, y is the top-left corner of the current frame; posX, posY is its centre and follows every
 * move and every change of frame. Move the actor only through setPosition and moveBy.
 */
public class Actor {
    public int x, y;
    public int posX, posY;
    /** Current action (facing / pose), picked by setAnimation. */
    public int direction;
    /** Frame within the current action. */
    public int currentFrame;
    /** Per-frame step, applied by the owner while moving is set. */
    public int shiftX, shiftY;
    public boolean moving;
    /** In play: drawn, hit and moved. */
    public boolean alive;
    private Image image;
    private short[][][] frames;

    public Actor(byte[] data, Image image) {
        this.image = image;
        try {
            read(new DataInputStream(new java.io.ByteArrayInputStream(data)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Actor(String dataPath, Image image) {
        this.image = image;
        try {
            InputStream in = "".getClass().getResourceAsStream(dataPath);
            read(new DataInputStream(in));
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Actor(String dataPath, String imagePath) {
        this(dataPath, loadSheet(imagePath));
    }

    private static Image loadSheet(String path) {
        try {
            InputStream in = "".getClass().getResourceAsStream(path);
            Image img = Image.createImage(in);
            in.close();
            return img;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void read(DataInputStream in) throws java.io.IOException {
        int actions = in.readUnsignedByte();
        frames = new short[actions][][];
        for (int a = 0; a < actions; a++) {
            int count = in.readUnsignedByte();
            frames[a] = new short[count][4];
            for (int f = 0; f < count; f++) {
                for (int k = 0; k < 4; k++) {
                    frames[a][f][k] = in.readShort();
                }
            }
        }
        sync();
    }

    private void sync() {
        posX = x + (getWidth() >> 1);
        posY = y + (getHeight() >> 1);
    }

    private short[] frame() {
        return frames[direction][currentFrame];
    }

    public int getWidth() {
        return frame()[2];
    }

    public int getHeight() {
        return frame()[3];
    }

    /** Places the top-left corner at x, y. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        sync();
    }

    public void moveBy(int dx, int dy) {
        x += dx;
        y += dy;
        sync();
    }

    public void setVelocity(int vx, int vy) {
        shiftX = vx;
        shiftY = vy;
    }

    /** Picks action n; a new action starts at its first frame, the current one keeps playing. */
    public void setAnimation(int n) {
        if (n != direction) {
            direction = n;
            currentFrame = 0;
            sync();
        }
    }

    /** Shows frame n of the current action; setFrame(0) rewinds it. */
    public void setFrame(int n) {
        currentFrame = n;
        sync();
    }

    public void nextFrame() {
        currentFrame++;
        if (currentFrame >= frames[direction].length) {
            currentFrame = 0;
        }
        sync();
    }

    public int getFrameCount() {
        return frames[direction].length;
    }

    /** Steps the animation (called by the owner each frame until it is ready). */
    public void init() {
        nextFrame();
    }

    public void paint(Graphics g) {
        short[] f = frame();
        g.drawRegion(image, f[0], f[1], f[2], f[3], Sprite.TRANS_NONE, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /** Number of collision boxes of the current frame: the frame itself is the one box. */
    public int getBehaviorCount() {
        return 1;
    }

    /** Whether the box x, y, w, h overlaps collision box `box` of the current frame. */
    public boolean hitTest(int x, int y, int w, int h, int box, int mode) {
        return x < this.x + getWidth() && this.x < x + w
                && y < this.y + getHeight() && this.y < y + h;
    }

    public boolean collidesWith(Actor other) {
        return hitTest(other.x, other.y, other.getWidth(), other.getHeight(), 0, 1);
    }
}
