package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

//帧同步动画
public final class Volley
{

    public Volley(){
        interval = 100;
    }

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

    public final void setBounds(int i, int j, int k, int l)
    {
        areaLeft = i;
        areaTop = j;
        areaRight = k;
        areaBottom = l;
    }

    public final void reset()
    {
        TimerTask timertask = new AnimatorTask();
        timer.schedule(timertask, count, interval);
    }

    public final void setDelay(int i)
    {
        if(i > 0){
            interval = i;
        }
    }

    private final void randomizePosition()
    {
        posX = areaLeft + Math.abs(random.nextInt() % (areaRight - frames[0].getFrameWidth()));
        posY = areaTop + Math.abs(random.nextInt() % (areaBottom - frames[0].getFrameHeight()));
    }

    public final void render(Graphics g)
    {
        for(int i = 0; i < frames.length; i++){
            if(frames[i].animating){
                frames[i].render(g);
            }
        }
    }

    public boolean done;
    private int areaLeft;
    private int areaTop;
    private int areaRight;
    private int areaBottom;
    private int count;
    private int posX;
    private int posY;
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

    public static boolean setFinished(Volley animator, boolean flag)
    {
        return animator.done = flag;
    }

    public static Timer getTimer(Volley animator)
    {
        return animator.timer;
    }
}
