package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

//帧同步动画
public final class FrameAnimator
{

    public FrameAnimator(){
        interval = 100;
    }

    public FrameAnimator(EffectSprite sprites[])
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

    public final void setArea(int i, int j, int k, int l)
    {
        areaLeft = i;
        areaTop = j;
        areaRight = k;
        areaBottom = l;
    }

    public final void start()
    {
        TimerTask timertask = new AnimatorTask();
        timer.schedule(timertask, count, interval);
    }

    public final void setInterval(int i)
    {
        if(i > 0){
            interval = i;
        }
    }

    private final void randomizePosition()
    {
        posX = areaLeft + Math.abs(random.nextInt() % (areaRight - frames[0].getWidth()));
        posY = areaTop + Math.abs(random.nextInt() % (areaBottom - frames[0].getHeight()));
    }

    public final void paint(Graphics g)
    {
        for(int i = 0; i < frames.length; i++){
            if(frames[i].visible){
                frames[i].paint(g);
            }
        }
    }

    public boolean finished;
    private int areaLeft;
    private int areaTop;
    private int areaRight;
    private int areaBottom;
    private int count;
    private int posX;
    private int posY;
    private int index;
    private int interval;
    private EffectSprite frames[];
    private Random random;
    private Timer timer;

    // TimerTask for sequencing animation frames
    private class AnimatorTask extends TimerTask
    {

        public final void run()
        {
            if(GameState.paused){
                return;
            }
            FrameAnimator.randomize(FrameAnimator.this);
            FrameAnimator.getFrames(FrameAnimator.this)[FrameAnimator.getIndex(FrameAnimator.this)].setPosition(FrameAnimator.getPosX(FrameAnimator.this), FrameAnimator.getPosY(FrameAnimator.this));
            FrameAnimator.getFrames(FrameAnimator.this)[FrameAnimator.getIndex(FrameAnimator.this)].advance();
            FrameAnimator.nextIndex(FrameAnimator.this);
            if(FrameAnimator.getIndex(FrameAnimator.this) >= FrameAnimator.getCount(FrameAnimator.this) - 1)
            {
                FrameAnimator.setFinished(FrameAnimator.this, true);
                FrameAnimator.getTimer(FrameAnimator.this).cancel();
            }
        }

    }

    public static void randomize(FrameAnimator animator)
    {
        animator.randomizePosition();
    }

    public static int getPosX(FrameAnimator animator)
    {
        return animator.posX;
    }

    public static int getPosY(FrameAnimator animator)
    {
        return animator.posY;
    }

    public static EffectSprite[] getFrames(FrameAnimator animator)
    {
        return animator.frames;
    }

    public static int getIndex(FrameAnimator animator)
    {
        return animator.index;
    }

    public static int nextIndex(FrameAnimator animator)
    {
        return ++animator.index;
    }

    public static int getCount(FrameAnimator animator)
    {
        return animator.count;
    }

    public static boolean setFinished(FrameAnimator animator, boolean flag)
    {
        return animator.finished = flag;
    }

    public static Timer getTimer(FrameAnimator animator)
    {
        return animator.timer;
    }
}
