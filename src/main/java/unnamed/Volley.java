/*
 * Launches a set of animated sprites one per timer tick, each at a random spot inside a bounding
 * area, and draws the ones still animating. The array constructor stores the sprites, and
 * setBounds and setDelay come before start, which schedules AnimatorTask on a java.util.Timer.
 * Each tick places and starts the sprite at the shared index and advances it. After the last
 * sprite the task sets done and cancels the timer. The static accessors are how the task reaches
 * the Volley's private fields.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

//帧同步动画
public final class Volley
{

    /**
     * Sets only the 100 ms default interval; random, timer and the sprite list are left null.
     */
    public Volley(){
        interval = 100;
    }

    /**
     * A null array leaves count at 0 and frames null.
     */
    public Volley(AnimSprite sprites[])
    {
        interval = 100;
        random = new Random();
        timer = new Timer();
        if(sprites != null)
        {
            count = sprites.length;
            frames = sprites;
        }
    }

    public final void setBounds(int left, int top, int width, int height)
    {
        areaLeft = left;
        areaTop = top;
        areaWidth = width;
        areaHeight = height;
    }

    public final void start()
    {
        TimerTask task = new AnimatorTask();
        // The first run waits as many milliseconds as there are sprites, because count is the
        // delay, and then repeats every interval ms. The interval is read here, so setDelay after
        // start has no effect on this schedule.
        timer.schedule(task, count, interval);
    }

    public final void setDelay(int delay)
    {
        // Zero and negative delays are ignored, keeping the previous interval.
        if(delay > 0){
            interval = delay;
        }
    }

    private final void randomizePosition()
    {
        // Every sprite is placed using the first sprite's size. With areaWidth 240 and a 40 px
        // frame, the remainder lies in -199..199 and abs makes the offset 0..199. The area must be
        // larger than that frame on both axes, because a zero divisor throws ArithmeticException.
        posX = areaLeft + Math.abs(random.nextInt() % (areaWidth - frames[0].getFrameWidth()));
        posY = areaTop + Math.abs(random.nextInt() % (areaHeight - frames[0].getFrameHeight()));
    }

    public final void render(Graphics g)
    {
        // Sprites with animating false, whether not yet launched or finished, are skipped.
        for(int i = 0; i < frames.length; i++){
            if(frames[i].animating){
                frames[i].render(g);
            }
        }
    }

    /**
     * Set to true once every sprite has been started.
     */
    public boolean done;
    private int areaLeft;
    private int areaTop;
    private int areaWidth;
    private int areaHeight;
    /**
     * Number of sprites to launch; the task stops when index reaches it.
     */
    private int count;
    private int posX;
    private int posY;
    /**
     * Index of the next sprite to launch, advanced only by the task.
     */
    private int index;
    private int interval;
    private AnimSprite frames[];
    private Random random;
    private Timer timer;

    // TimerTask for sequencing animation frames
    private class AnimatorTask extends TimerTask
    {

        public final void run()
        {
            // A paused tick does nothing, so the index does not advance and launching resumes at
            // the same sprite.
            if(Screen.paused){
                return;
            }
            Volley.randomize(Volley.this);
            Volley.getFrames(Volley.this)[Volley.getIndex(Volley.this)].setPosition(Volley.getPosX(Volley.this), Volley.getPosY(Volley.this));
            Volley.getFrames(Volley.this)[Volley.getIndex(Volley.this)].startAnimation();
            Volley.nextIndex(Volley.this);
            if(Volley.getIndex(Volley.this) >= Volley.getCount(Volley.this))
            {
                Volley.setFinished(Volley.this, true);
                Volley.getTimer(Volley.this).cancel();
            }
        }

    }

    /**
     * nextIndex pre-increments and returns the new index, and setFinished returns the value it
     * stores.
     */
    public static void randomize(Volley animator)
    {
        animator.randomizePosition();
    }

    public static int getPosX(Volley animator)
    {
        return animator.posX;
    }

    public static int getPosY(Volley animator)
    {
        return animator.posY;
    }

    public static AnimSprite[] getFrames(Volley animator)
    {
        return animator.frames;
    }

    public static int getIndex(Volley animator)
    {
        return animator.index;
    }

    public static int nextIndex(Volley animator)
    {
        return ++animator.index;
    }

    public static int getCount(Volley animator)
    {
        return animator.count;
    }

    public static boolean setFinished(Volley animator, boolean done)
    {
        return animator.done = done;
    }

    public static Timer getTimer(Volley animator)
    {
        return animator.timer;
    }
}
