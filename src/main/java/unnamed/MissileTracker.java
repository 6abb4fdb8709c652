package unnamed;

import javax.microedition.lcdui.Graphics;

//玩家导弹类：“烟尾导弹”
public final class MissileTracker
{

    public MissileTracker(GameScene gamescene1)
    {
        target = null;
        lockedTarget = null;
        active = false;
        world = gamescene1;
        path = new Projectile();
        sprite = new AnimatedSprite("/res/game/missile/tailMissile.samreed", "/res/game/missile/tailMissile.png");
    }

    public final synchronized void launch(int i, int j)
    {
        moveTo(i, j);
        if(world.hud != null)
        {
            target = null;
            if(world.hud.targets != null){
                while ((target = world.hud.targets.items[world.hud.randomIndex(0, world.hud.targets.items.length - 1)]).alive==false);
            } else{
                lockedTarget = world.hud.fallbackTarget;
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
                    path.setEnd(world.player.x, world.player.y - 310);
                    i = world.player.x - sprite.x;
                    j = world.player.y - 310 - sprite.y;
                } else
                if((target.x >= 0 && target.x <= GameState.screenWidth) || (target.y >= 0 && target.y <= GameState.screenHeight))
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setEnd(target.x, target.y);
                    i = target.x - sprite.x;
                    j = target.y - sprite.y;
                } else
                {
                    return 0;
                }
            } else
            if(lockedTarget != null)
            {
                if(!lockedTarget.valid)
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setEnd(world.player.x, world.player.y - 310);
                    i = world.player.x - sprite.x;
                    j = world.player.y - 310 - sprite.y;
                } else
                if((lockedTarget.target.x >= 0 && lockedTarget.target.x <= GameState.screenWidth) || (lockedTarget.target.y >= 0 && lockedTarget.target.y <= GameState.screenHeight))
                {
                    path.setStart(sprite.x, sprite.y);
                    path.setEnd(lockedTarget.target.x, lockedTarget.target.y);
                    i = lockedTarget.target.x - sprite.x;
                    j = lockedTarget.target.y - sprite.y;
                } else
                {
                    return 0;
                }
            } else
            {
                path.setStart(sprite.x, sprite.y);
                path.setEnd(world.player.x, world.player.y - 310);
                i = world.player.x - sprite.x;
                j = world.player.y - 310 - sprite.y;
            }
            if(i == 0 && j > 0){
                    return 3;
            } else if(i == 0 && j < 0){
                    return 3;
            } else if(j == 0 && i > 0){
                    return 15;
            } else if(j == 0 && i < 0){
                    return 8;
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
            sprite.setDirection(computeDirection());
            path.deflect(path.computeAngle());
            sprite.setVelocity(path.velocityX, path.velocityY);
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
                target.onHit(40);
            }
            if(lockedTarget != null && sprite.collidesWith(lockedTarget.target))
            {
                active = false;
                lockedTarget.target.onHit(40);
            }
        }
    }

    public final void paint(Graphics g)
    {
        if((sprite != null) && active)
        {
            checkHits();
            sprite.advance();
            sprite.paint(g);
        }
    }

    private final void checkBounds()
    {
        if(sprite.x < -sprite.getWidth() - 10 || sprite.x > GameState.screenWidth + 10 || sprite.y < -sprite.getHeight() - 10 || sprite.y > GameState.screenHeight + 10){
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
    private GameActor target;
    private LockedTarget lockedTarget;
    private Projectile path;
    private AnimatedSprite sprite;
    private GameScene world;
}
