/*
 * Animates a scene into an offscreen image: a logo scrolling left in two staggered copies over
 * grey single-pixel particles that drift in four speed bands. A background thread renders a frame
 * about every 40 ms while animating is true and Screen.paused is false, then asks the canvas to
 * repaint. paint copies the finished buffer to the given Graphics. The constructor also fills two
 * 17-byte tables and compares some entries, clearing verified on a mismatch. stop ends the loop
 * and drops the logo.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StarfieldAnimator implements Runnable {

    public Canvas canvas;
    public int width;
    public int height;
    public Image buffer;
    public Graphics bufferGraphics;
    public static Random random = new Random();
    public boolean verified;
    private Thread thread;
    public int logoX;
    public int logoX2;
    public int logoWidth;
    public byte[] byteTableA;
    public byte[] byteTableB;
    public int particleCount;
    /**
     * Pixels per frame for the slowest band. dirX and dirY pick the sign on each axis: 0 is
     * negative, 1 is positive, and any other value means no motion.
     */
    public int speed;
    public int dx;
    public int dy;
    public int dirX;
    public int dirY;
    public int[] particleX;
    public int[] particleY;
    public int[] particleColor;
    private Image logo;
    public boolean running = true;
    public boolean animating;

    /**
     * Both fills must finish before either check, because the checks read entries that the fills
     * set.
     */
    public StarfieldAnimator(Display display, Canvas canvas) {
        this.canvas = canvas;
        width = Screen.screenWidth;
        height = Screen.screenHeight;
        buffer = Image.createImage(width, height);
        logo = ResourceLoader.loadImage("/res/logo/logo.pak", "yun.png");
        ResourceLoader.clearCache();
        // This value, 20 pixels less than the logo, is the spacing and wrap unit of the two logo
        // copies.
        logoWidth = logo.getWidth() - 20;
        bufferGraphics = buffer.getGraphics();
        verified = true;
        byteTableA = new byte[17];
        byteTableB = new byte[17];
        fillByteTablesA();
        display.isColor();
        display.numColors();
        fillByteTablesB();
        checkTableB();
        initParticles();
        checkTableA();
    }

    private void stepFrame() {

        if (dirX == 0) {
            dx = -speed;
        } else if (dirX == 1) {
            dx = speed;
        } else {
            dx = 0;
        }

        if (dirY == 0) {
            dy = -speed;
        } else if (dirY == 1) {
            dy = speed;
        } else {
            dy = 0;
        }
        // Band k of the particles moves k times dx and dy per frame, for k from 1 to 4.
        int sx = dx;
        int sy = dy;
        int sx2 = dx + dx;
        int sy2 = dy + dy;
        int sx3 = dx + dx + dx;
        int sy3 = dy + dy + dy;
        int sx4 = dx + dx + dx + dx;
        int sy4 = dy + dy + dy + dy;

        // Both drawn positions run from logoWidth down to -logoWidth - 8 and then wrap, a period
        // of 2 * logoWidth + 9 frames. The second copy starts logoWidth to the right of the first.
        // A 120-pixel logo gives 209 frames and a starting gap of 100.
        logoX--;
        logoX2--;
        if (logoX < -logoWidth - 8) {
            logoX = logoWidth;
        }
        if (logoX2 < ((-logoWidth) << 1) - 8) {
            logoX2 = 0;
        }
        // Anchor 20 is TOP|LEFT. The y value centres the logo vertically.
        // stop may clear logo from another thread meanwhile, so a frame reads it once.
        Image logo = this.logo;
        if (logo != null) {
            bufferGraphics.drawImage(logo, logoX, ((Screen.screenHeight - logo.getHeight()) >> 1), 20);
            bufferGraphics.drawImage(logo, logoX2 + logoWidth, ((Screen.screenHeight - logo.getHeight()) >> 1), 20);
        }

        int i;
        // The bands split at count / 4, count / 2 and count - count / 4, so 312 particles give
        // four bands of 78.
        for (i = 0; i < (particleCount >> 2); i++) {
            // Adding width before the remainder keeps a leftward step non-negative, since Java's %
            // keeps the sign of the dividend. A starting x up to 2 * width - 1 folds onto the
            // screen on the first step.
            particleX[i] = (particleX[i] + sx + width) % width;
            particleY[i] = (particleY[i] + sy + height) % height;
            bufferGraphics.setColor(particleColor[i]);
            bufferGraphics.drawLine(particleX[i], particleY[i], particleX[i], particleY[i]);
        }
        for (i = (particleCount >> 2); i < (particleCount >> 1); i++) {
            particleX[i] = (particleX[i] + sx2 + width) % width;
            particleY[i] = (particleY[i] + sy2 + height) % height;
            bufferGraphics.setColor(particleColor[i]);
            bufferGraphics.drawLine(particleX[i], particleY[i], particleX[i], particleY[i]);
        }
        for (i = (particleCount >> 1); i < particleCount - (particleCount >> 2); i++) {
            particleX[i] = (particleX[i] + sx3 + width) % width;
            particleY[i] = (particleY[i] + sy3 + height) % height;
            bufferGraphics.setColor(particleColor[i]);
            bufferGraphics.drawLine(particleX[i], particleY[i], particleX[i], particleY[i]);
        }
        for (i = particleCount - (particleCount >> 2); i < particleCount; i++) {
            particleX[i] = (particleX[i] + sx4 + width) % width;
            particleY[i] = (particleY[i] + sy4 + height) % height;
            bufferGraphics.setColor(particleColor[i]);
            bufferGraphics.drawLine(particleX[i], particleY[i], particleX[i], particleY[i]);
        }
    }

    /**
     * Creates the thread once and starts it if it is not alive. Any exception is ignored,
     * including the one Java throws when a finished thread is started again.
     */
    public final void start() {
        try {
            if (thread == null) {
                thread = new Thread(this);
            }
            if (!thread.isAlive()) {
                thread.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores fixed values at fixed indexes. Every local aliases byteTableA or byteTableB, so each
     * write goes into one of those two fields.
     */
    private void fillByteTablesA() {

        byte[] tableB = byteTableB;
        byteTableB[12] = 105;
        tableB[7] = 105;
        byte[] tableA = byteTableA;
        byte[] tableA2 = byteTableA;
        byteTableA[2] = 119;
        tableA2[1] = 119;
        tableA[0] = 119;
        byte[] tableB2 = byteTableB;
        byte[] tableB3 = byteTableB;
        byteTableB[16] = 97;
        tableB3[5] = 97;
        tableB2[13] = 97;
        byte[] tableA3 = byteTableA;
        byteTableA[13] = 46;
        tableA3[3] = 46;
        byte[] tableB4 = byteTableB;
        byteTableA[15] = 111;
        tableB4[8] = 111;
        byte[] tableA4 = byteTableA;
        byteTableA[12] = 115;
        tableA4[5] = 115;
        byte[] tableB5 = byteTableB;
        byteTableB[12] = 105;
        tableB5[7] = 105;
        byte[] tableA5 = byteTableA;
        byteTableA[9] = 101;
        tableA5[6] = 101;
        byte[] tableB6 = byteTableB;
        byte[] tableB7 = byteTableB;
        byte[] tableB8 = byteTableB;
        byte[] tableB9 = byteTableB;
        byte[] tableA6 = byteTableA;
        byteTableA[14] = 99;
        tableA6[10] = 99;
        tableB9[15] = 99;
        tableB8[14] = 99;
        tableB7[11] = 99;
        tableB6[1] = 99;
        byte[] tableA7 = byteTableA;
        byteTableA[8] = 102;
        tableA7[7] = 102;
        byte[] tableB10 = byteTableB;
        byteTableB[9] = 32;
        tableB10[3] = 32;
    }

    private void fillByteTablesB() {
        byteTableB[0] = 40;
        byteTableA[16] = 109;
        byteTableB[2] = 41;
        byteTableB[4] = 68;
        byteTableA[4] = 100;
        byteTableB[6] = 114;
        byteTableA[11] = 116;
        byteTableB[10] = 83;
    }

    private void initParticles() {
        particleCount = height + (height >> 1);
        particleX = new int[particleCount];
        particleY = new int[particleCount];
        particleColor = new int[particleCount];

        for (int p = 0; p < particleCount; p++) {
            // Math.abs is needed because nextInt can be negative, which makes the remainder
            // negative. x starts between 0 and 2 * width - 1 and y between 0 and height + 1, and
            // stepFrame folds both into range.
            particleX[p] = Math.abs(random.nextInt() % (2 * width));
            particleY[p] = Math.abs(random.nextInt() % (2 + height));
            int color = Math.abs(random.nextInt() % 0x100);
            // Multiplying a level from 0 to 255 by 0x10101 copies it into red, green and blue,
            // giving an opaque grey. Level 128 gives 0xff808080.
            particleColor[p] = 0xff000000 | (color * 0x10101);
        }

        speed = 1;
        // These settings make every particle drift left with no vertical motion.
        dirX = 0;
        dirY = 2;
    }

    private void renderFrame() {
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, width, height);
        stepFrame();
    }

    /**
     * Clears verified if any of four entries differs from a fixed value. The values the fill
     * methods store match all four.
     */
    private void checkTableA() {
        if (byteTableA[4] != 0x64 || byteTableB[4] != 0x44 || byteTableA[11] != 0x74 || byteTableB[16] != 0x61) {
            verified = false;
        }
    }

    /**
     * Same test on four other entries, which also match what the fills store.
     */
    private void checkTableB() {
        if (byteTableA[5] != 0x73 || byteTableB[11] != 0x63 || byteTableA[15] != 0x6f || byteTableB[12] != 0x69) {
            verified = false;
        }
    }

    /**
     * Loops until stop clears running. Frames are drawn only while animating is set and the screen
     * is not paused, each followed by a 40 ms sleep, so about 25 frames per second at most.
     */
    public final void run() {
        do {
            if (animating && !Screen.paused) {
                renderFrame();
                canvas.repaint(0, 0, Screen.screenWidth, Screen.screenHeight);
                try {
                    Thread.currentThread();
                    Thread.sleep(40L);
                } catch (InterruptedException e) {
                }
            }
        } while (running);
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (buffer != null) {
            graphics.drawImage(buffer, 0, 0, 20);
        }
    }

    /**
     * The run loop exits after its current pass. A frame already inside stepFrame keeps the logo
     * it read.
     */
    public final void stop() {
        running = false;
        animating = false;
        logo = null;
    }
}
