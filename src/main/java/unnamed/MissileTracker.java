package unnamed;

import javax.microedition.lcdui.Graphics;

//玩家导弹类：“烟尾导弹”
public final class MissileTracker
{

    public MissileTracker(BattleScene gamescene1)
    {
        target = null;
        lockedTarget = null;
        active = false;
        world = gamescene1;
        path = new Vector2();
        sprite = new Actor("/res/game/missile/tailMissile.ethanroe", "/res/game/missile/tailMissile.png");
    }

    public final synchronized void launch(int i, int j)
    {
        moveTo(i, j);
        if(world.effects != null)
        {
            target = null;
            lockedTarget = null;
            if(world.effects.wave != null){
                // From a random sprite on, the first live one; with none alive, no target.
                int n = world.effects.wave.entities.length, k = world.effects.randomInt(0, n - 1);
                for(int m = 0; m < n && target == null; m++)
                    if(world.effects.wave.entities[(k + m) % n].alive) target = world.effects.wave.entities[(k + m) % n];
            } else{
                lockedTarget = world.effects.boss;
            }
        }
        active = true;
    }

    private final int computeDirection()
    {
        if(active)
        {
            int i = 0;
            int j = 0;
            if(target != null)
            {
                if(!target.alive)
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(world.player.x, world.player.y - 310);
                    i = world.player.x - sprite.x;
                    j = world.player.y - 310 - sprite.y;
                } else
                if((target.x >= 0 && target.x <= Screen.screenWidth) && (target.y >= 0 && target.y <= Screen.screenHeight))
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(target.x, target.y);
                    i = target.x - sprite.x;
                    j = target.y - sprite.y;
                } else
                {
                    return 0;
                }
            } else
            if(lockedTarget != null)
            {
                if(!lockedTarget.scene.alive)
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(world.player.x, world.player.y - 310);
                    i = world.player.x - sprite.x;
                    j = world.player.y - 310 - sprite.y;
                } else
                if((lockedTarget.scene.x >= 0 && lockedTarget.scene.x <= Screen.screenWidth) && (lockedTarget.scene.y >= 0 && lockedTarget.scene.y <= Screen.screenHeight))
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setTarget(lockedTarget.scene.x, lockedTarget.scene.y);
                    i = lockedTarget.scene.x - sprite.x;
                    j = lockedTarget.scene.y - sprite.y;
                } else
                {
                    return 0;
                }
            } else
            {
                path.setStart(sprite.x, sprite.y);
                path.setTarget(world.player.x, world.player.y - 310);
                i = world.player.x - sprite.x;
                j = world.player.y - 310 - sprite.y;
            }
            if(i == 0 && j > 0){
                    return 3;
            } else if(i == 0 && j < 0){
                    return 11;
            } else if(j == 0 && i > 0){
                    return 15;
            } else if(j == 0 && i < 0){
                    return 7;
            } else if(i == 0 && j == 0){
                    return 3;
            }
            int k = Math.abs(1000 * j / i);
            if(j > 0 && i > 0)
            {
                if(k >= 0 && k < 194){
                    return 15;
                } else if(k >= 194 && k <= 674){
                    return 0;
                } else if(k > 649 && k <= 1540){
                    return 1;
                } else if(k > 1483 && k <= 5671){
                    return 2;
                } else if(k > 4705){
                    return 3;
                }
            }
            if(j > 0 && i < 0)
            {
                if(k >= 0 && k < 194){
                    return 7;
                } else if(k >= 194 && k <= 674){
                    return 6;
                } else if(k > 649 && k <= 1540){
                    return 5;
                } else if(k > 1483 && k <= 5671){
                    return 4;
                } else if(k > 4705){
                    return 3;
                }
            }
            if(j < 0 && i > 0)
            {
                if(k >= 0 && k < 194){
                    return 15;
                } else if(k >= 194 && k <= 674){
                    return 14;
                } else if(k > 649 && k <= 1540){
                    return 13;
                } else if(k > 1483 && k <= 5671){
                    return 12;
                } else if(k > 4705){
                    return 11;
                }
            }
            if(j < 0 && i < 0)
            {
                if(k >= 0 && k < 194){
                    return 7;
                }
                if(k >= 194 && k <= 674){
                    return 8;
                } else if(k > 649 && k <= 1540){
                    return 9;
                } else if(k > 1483 && k <= 5671){
                    return 10;
                } else if(k > 4705){
                    return 11;
                }
            }
        }
        return 0;
    }

    public final void update()
    {
        if(active)
        {
            checkBounds();
            sprite.setAnimation(computeDirection());
            path.setAngle(path.getAngle());
            sprite.moveBy(path.velocityX, path.velocityY);
        } else
        {
            moveTo(0, 0);
        }
    }

    private final void checkHits()
    {
        if(active){
            if(target != null && sprite.collidesWith(target))
            {
                active = false;
                target.fire(40);
            }
            if(lockedTarget != null && sprite.collidesWith(lockedTarget.scene))
            {
                active = false;
                lockedTarget.scene.fire(40);
            }
        }
    }

    public final void paint(Graphics g)
    {
        if((sprite != null) && active)
        {
            checkHits();
            sprite.nextFrame();
            sprite.paint(g);
        }
    }

    private final void checkBounds()
    {
        if(sprite.x < -sprite.getWidth() - 10 || sprite.x > Screen.screenWidth + 10 || sprite.y < -sprite.getHeight() - 10 || sprite.y > Screen.screenHeight + 10){
            active = false;
        }
    }

    public final void moveTo(int i, int j)
    {
        sprite.setPosition(i, j);
    }

    public final void setTrailLevel(int i)
    {
        if(path != null){
            path.setSpeed(i, i);
        }
    }

    public boolean active;
    private PlayerSprite target;
    private StageController lockedTarget;
    private Vector2 path;
    private Actor sprite;
    private BattleScene world;
}
