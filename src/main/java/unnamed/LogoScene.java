/*
 * Plays a two-phase logo intro chosen by the static phase, which keeps its value across instances;
 * the constructor loads resources only while it is 1. Phase 1 slides the single machine image
 * down, pauses, lights the lamp and lowers the animated machine to mid-screen, where a delayed
 * switch places the balls above the screen and sets phase 2. In phase 2 the machine leaves up and
 * left while the balls fall, meet and merge, then release and Screen.nextScreen end the scene. All
 * timed steps share lastTimeMs, so each successful interval check restarts the clock for the
 * others.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScene implements GameScreen {

    private AnimSprite[] balls;
    private Actor machineSprite;
    private Actor lampSprite;
    private Image topImage;
    private Image oneTopImage;
    private Image oneMachineImage;
    private int animStep;
    private int machineX;
    private int machineY;
    private int bounceOffset;
    private boolean reached;
    private boolean ballsDone;
    private boolean started;
    private boolean dropped;
    private boolean dropPending;
    private long lastTimeMs;
    private static int phase = 1;
    private Vector2 vecA;
    private Vector2 vecB;

    public LogoScene() {
        switch (phase) {
            case 1:
                String pakPath = "/res/logo/logo.pak";

                GameMIDlet.TIMER_PRE_FRAME = 20;

                topImage = ResourceLoader.loadImage(pakPath, "top.png");
                oneTopImage = ResourceLoader.loadImage(pakPath, "oneTop.png");
                oneMachineImage = ResourceLoader.loadImage(pakPath, "oneMachine.png");

                // The shift binds looser than the minus, so this is (screenWidth - width) / 2; a
                // 240-wide screen and a 100-wide image give 70, centring it.
                machineX = Screen.screenWidth - oneMachineImage.getWidth() >> 1;
                // Starts the image above the screen so its bottom lines up with the bottom of
                // oneTopImage; heights 120 and 40 give -80, and bounceOffset then slides it down.
                machineY = -(oneMachineImage.getHeight() - oneTopImage.getHeight());

                machineSprite = new Actor(
                        ResourceLoader.loadBytes(pakPath, "beginMachine.jdoe"),
                        ResourceLoader.loadImage(pakPath, "beginMachine.png"));
                lampSprite = new Actor(
                        ResourceLoader.loadBytes(pakPath, "lamp.jdoe"),
                        ResourceLoader.loadImage(pakPath, "lamp.png"));

                lampSprite.setPosition(55, 15);
                lastTimeMs = System.currentTimeMillis();
                machineSprite.setPosition((Screen.screenWidth - topImage.getWidth()) / 2 + 9,
                        topImage.getHeight() + 13);

                Image ballImage = ResourceLoader.loadImage(pakPath, "ball.png");

                balls = new AnimSprite[] {
                        new AnimSprite(ballImage, 4, 0, -1),
                        new AnimSprite(ballImage, 4, 0, -1)
                };

                balls[0].frameSequence = new int[] { 0, 1, 2 };
                balls[1].frameSequence = new int[] { 0, 1, 2 };
                balls[0].frameDelay = 100;
                balls[1].frameDelay = 100;
                balls[0].startAnimation();
                balls[1].startAnimation();

                vecA = new Vector2();
                vecB = new Vector2();

                vecA.setSpeed(3, 3);
                vecB.setSpeed(3, 3);

                ResourceLoader.clearCache();
                Runtime.getRuntime().gc();
        }
    }

    public final void update() {
        switch (phase) {
            case 1:
                updateIntro();
                return;
            case 2:
                animateBalls();
                return;
        }
    }

    public final void render(Graphics graphics) {
        switch (phase) {
            case 1:
                paintIntro(graphics);
                return;
            case 2:
                MenuScreen.sceneRenderer.paint(graphics);
                machineSprite.nextFrame();
                machineSprite.paint(graphics);
                if (balls[0] != null && balls[1] != null) {
                    balls[0].render(graphics);
                    balls[1].render(graphics);
                }
                return;
        }
    }

    private final void animateBalls() {
        if (!reached) {
            // Moves 3 left and 5 up every update, but the y test runs only when a 1-second
            // interval passes, so the machine may travel well past -10 before reached is set.
            machineSprite.moveBy(-3, -5);

            if (hasIntervalPassed(1000)) {
                if (machineSprite.y < -10) {
                    reached = true;
                    return;
                }
            }
        } else {
            // animStep only advances in the meeting block below, so the balls fall 2 pixels per
            // update until ball 1 passes y 30 and that block starts counting.
            if (animStep < 20) {
                balls[0].translate(0, 2);
                balls[1].translate(0, 2);
            }

            // Both balls step toward each other until they meet
            if (balls[1] != null && balls[1].posY > 30 && animStep < 24) {
                vecA.setStart(balls[0].posX, balls[0].posY);
                vecA.setTarget(balls[1].posX, balls[1].posY);
                vecA.computeStep();

                balls[0].translate(vecA.velocityX, vecA.velocityY);

                vecB.setStart(balls[1].posX, balls[1].posY);
                vecB.setTarget(balls[0].posX, balls[0].posY);
                vecB.computeStep();

                balls[1].translate(vecB.velocityX, vecB.velocityY);
                ++animStep;
            }

            // Skips 24 so the spreading block below runs for values 25 to 39, 15 updates.
            if (animStep == 24) {
                ++animStep;
            }

            if (animStep > 23 && animStep < 40) {
                ++machineX;
                ++machineY;
                ++animStep;
                balls[1].translate(-1, 1);
                balls[0].translate(1, 1);
            }

            // Puts ball 0 exactly on ball 1 and gives both the same frame sequence, so the two
            // overlap.
            if (animStep == 40) {
                balls[0].setPosition(balls[1].posX, balls[1].posY);

                balls[1].frameSequence = new int[] { 2, 2, 3, 3 };
                balls[0].frameSequence = new int[] { 2, 2, 3, 3 };
                ++animStep;
            }

            if (animStep >= 41 && animStep < 70) {
                ++animStep;
            }

            if (animStep == 70) {
                release();
                Screen.nextScreen();
            }
        }
    }

    private final void updateIntro() {
        if (!dropped) {
            if (!reached) {
                // bounceOffset grows 5 pixels per 100 ms tick; for a 120-high image it stops at
                // 115, after 23 ticks.
                if (hasIntervalPassed(100)) {
                    bounceOffset += 5;
                }

                if (bounceOffset >= oneMachineImage.getHeight() - 5) {
                    reached = true;
                    return;
                }
            } else if (hasIntervalPassed(1000)) {
                dropped = true;
                reached = false;
                return;
            }
        } else {
            if (animStep == 0) {
            }

            // The first 1-second tick lights the lamp with frame 1; the second sets reached and
            // leaves animStep at 1, after which the machine descends 3 pixels per update until
            // mid-screen.
            if (hasIntervalPassed(1000)) {
                if (!reached) {
                    if (animStep == 0) {
                        lampSprite.setFrame(1);
                    } else {
                        reached = true;
                        animStep = 0;
                    }

                    ++animStep;
                }
            }

            if (reached) {
                if (machineSprite.y < Screen.screenHeight >> 1) {
                    machineSprite.moveBy(0, 3);
                }
            }

            // dropPending is set in paintMain, which also restarts the shared timer, so this fires
            // about 900 ms after the machine reaches mid-screen.
            if (dropPending && hasIntervalPassed(900)) {
                machineSprite.setPosition(Screen.screenWidth - 50, Screen.screenHeight + machineSprite.getHeight());
                machineSprite.setAnimation(1);

                // Centres the pair with a 3-pixel gap; the shift applies to the whole sum, so a
                // 240-wide screen and 20-wide frames give (240 - 40 + 3) >> 1 = 101, with ball 1
                // at 124, both one frame height above the top.
                machineX = Screen.screenWidth - (balls[0].getFrameWidth() << 1) + 3 >> 1;
                machineY = -balls[0].getFrameHeight();

                reached = false;
                ballsDone = false;
                started = false;
                dropped = false;
                dropPending = false;

                balls[0].setPosition(machineX, machineY);
                balls[1].setPosition(machineX + balls[0].getFrameWidth() + 3, machineY);

                phase = 2;
            }
        }
    }

    private final void paintIntro(Graphics graphics) {
        MenuScreen.sceneRenderer.paint(graphics);

        if (!dropped) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the top-left corner.
            graphics.drawImage(oneMachineImage, machineX, machineY + bounceOffset, 20);
            graphics.drawImage(oneTopImage, 0, 0, 20);
        } else {
            paintMain(graphics);
        }
    }

    private final void paintMain(Graphics graphics) {
        graphics.drawImage(topImage, Screen.screenWidth - topImage.getWidth() >> 1, 0, 20);
        lampSprite.paint(graphics);

        machineSprite.nextFrame();
        machineSprite.paint(graphics);

        // State changes here happen during painting: the first paint at mid-screen arms
        // dropPending and restarts the timer, and animStep counts seven paints before ballsDone
        // stops it.
        if (machineSprite.y >= Screen.screenHeight >> 1) {
            if (!ballsDone) {
                if (!started) {
                    started = true;
                    dropPending = true;
                    lastTimeMs = System.currentTimeMillis();
                    machineSprite.setAnimation(1);
                }

                if (animStep > 6) {
                    ballsDone = true;
                    animStep = 0;
                }

                ++animStep;
            }
        }
    }

    // Returns true and restarts the timer once the interval has elapsed.
    private final boolean hasIntervalPassed(int interval) {
        // Strictly greater, so exactly interval milliseconds does not count; the clock restarts
        // from the current time, not from the deadline, so lateness is not carried over.
        if (System.currentTimeMillis() - lastTimeMs > interval) {
            lastTimeMs = System.currentTimeMillis();
            return true;
        }

        return false;
    }

    private void release() {
        // Restores TIMER_PRE_FRAME, set to 20 in the constructor, and drops the resource
        // references so they can be collected.
        GameMIDlet.TIMER_PRE_FRAME = 15;

        Screen.logoActive = false;
        Screen.logoLoading = false;
        Screen.logoPainting = false;
        balls = null;
        machineSprite = null;
        lampSprite = null;
        topImage = null;
        oneTopImage = null;
        oneMachineImage = null;
    }
}
