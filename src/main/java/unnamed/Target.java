/*
 * An animated projectile that follows a Vector2 path while active, hurts the player once on
 * contact and then switches itself off. The owner calls move() to advance it, render() to test for
 * a hit and draw it, and getAimDirection() to turn the offset to an aim point into a direction
 * index from 0 to 15; activate() arms it again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Target extends Actor {
    private BattleScene owner;
    private Vector2 path;

    public Target(BattleScene scene) {
        super("/res/game/missile/tailMissile.ethanroe", 
                "/res/game/missile/tailMissile.png");
        owner = scene;
        path = new Vector2();
        path.setSpeed(6, 6);
        if(owner.bowSprite != null) owner.bowSprite.frameDelay = 50;
        alive = true;
    }

    public final void activate() {
        alive = true;
    }
    private final void checkHit() {
        // Only the first hit counts, because alive is cleared at once; every later render then
        // skips drawing.
        if(alive && collidesWith(owner.player)) {
            owner.player.takeDamage(getDamage());
            alive = false;
            owner.player.spawnExplosion(x, y);
            StageController.deadCount++;
        }
    } 
    public final void render(Graphics g) {
        if(alive) {
            checkHit();
            nextFrame();
            paint(g);
        }
    }
    private static int getDamage() {
        return 20;
    }
    public final int getAimDirection(int aimX, int aimY, int x, int y) {
        // Returns 0 when inactive, and when both aimX and aimY lie outside the screen.
        if(!alive) return 0;
        // if aimX and aimY not in range, could not track down
        if(!(aimX >= 0 && aimX <= Screen.screenWidth) && 
                !(aimY >= 0 && aimY <= Screen.screenHeight)) return 0;
        path.setStart(x, y);
        path.setTarget(aimX, aimY);
        int dx = (aimX - x);
        int dy = (aimY - y);
        // vertical
        if(dx == 0 && dy > 0) return 3;
        if(dx == 0 && dy < 0) return 11;
        // horizontal
        if(dy == 0 && dx > 0) return 15;
        if(dy == 0 && dx < 0) return 7;
        if(dx == 0 && dy == 0) return 3;
        // The slope is scaled by 1000 and its sign dropped; the quadrant tests pick the index. For
        // example, an offset of (10, 10) gives 1000, which falls in the 650 to 1540 band and
        // returns 1.
        int slope = Math.abs(1000*dy/dx);
        if(dy > 0 && dx > 0) {
            if(slope >= 0 && slope < 194) return 15;
            else if(slope >= 194 && slope <= 674) return 0;
            else if(slope > 649 && slope <= 1540) return 1;
            else if(slope > 1483 && slope <= 5671) return 2;
            else if(slope > 4705) return 3;
        } if(dy > 0 && dx < 0) {
            if(slope >= 0 && slope < 194) return 7;
            else if(slope >= 194 && slope <= 674) return 6;
            else if(slope > 649 && slope <= 1540) return 5;
            else if(slope > 1483 && slope <= 5671) return 4;
            else if(slope > 4705) return 3;
        } if(dy < 0 && dx > 0) {
            if(slope >= 0 && slope < 194) return 15;
            else if(slope >= 194 && slope <= 674) return 14;
            else if(slope > 649 && slope <= 1540) return 13;
            else if(slope > 1483 && slope <= 5671) return 12;
            else if(slope > 4705) return 11;
        } if(dy < 0 && dx < 0) {
            if(slope >= 0 && slope < 194) return 7;
            else if(slope >= 194 && slope <= 674) return 8;
            else if(slope > 649 && slope <= 1540) return 9;
            else if(slope > 1483 && slope <= 5671) return 10;
            else if(slope > 4705) return 11;
        } return 0;
    }
    public final void move() {
        if(alive) {
            checkOutOfBounds();
            // An inactive target is parked at the origin instead of moving.
            path.setAngle(path.getAngle());
                    moveBy(path.velocityX, path.velocityY);
        } else {
            setPosition(0, 0);
        }
    }
    private final void checkOutOfBounds() {
        // The target goes inactive 10 px past any screen edge; on the left and top its own size is
        // added, so a target 16 px wide switches off only below x = -26.
        if(x < -getWidth() - 10 || x > Screen.screenWidth + 10 
                || y < -getHeight() - 10 || y > Screen.screenHeight + 10)
            alive = false;
    }
}
