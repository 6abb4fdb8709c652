/*
 * Drives one sprite through a timed fly-in, pause and exit from a chosen edge. setState picks the
 * edge and places the sprite with its entry velocity. reset, called repeatedly, moves through step
 * 0 (approach, then wait) and step 1 (exit), and leaveScreen clears alive once the sprite is past
 * the margin. Whenever alive is false, reset and show set phase 0, reset the sprite and add one to
 * the shared EntityManager.finishedCount.
 */
package unnamed;

/**
 * Wave 1: three sprites enter from the left, the right and the bottom edge, stop, fire one shot
 * and leave.
 */
public final class StageOneBehavior
implements Selectable
{
    private int side;          // 0 = left, 1 = right, 2 = bottom
    private int phase;         // 0 = done, 1 = entering, 3 = leaving
    private int step;          // substep within side
    /**
     * Refreshed on every frame the sprite is still approaching, so each pause is timed from the
     * frame it stopped.
     */
    private long lastTime;     // tick timestamp
    private boolean fired;     // shot already fired
    private PlayerSprite entity;  // the actor to control

    public StageOneBehavior(BattleScene scene, PlayerSprite entity){
        this.entity = entity;
    }
    /**
     * Starts the sprite just outside the chosen edge; for side 0, x is minus its width minus 10,
     * so it is fully hidden before moving right and up at (3, -5).
     */
    private final void placeEntry() {
        // set spawn position based on side (0=left, 1=right, 2=bottom)
        switch (side) {
            case 0: // from left edge
                entity.setPosition(-entity.getWidth() - 10, Screen.screenHeight - 20);
                entity.setVelocity(3, -5);
                break;
            case 1: // from right edge
                entity.setPosition(Screen.screenWidth + 10, Screen.screenHeight - 20);
                entity.setVelocity(-3, -5);
                break;
            case 2: // from bottom
                entity.setPosition(Screen.centerX - 20, Screen.screenHeight + 10);
                entity.setVelocity(0, -8);
                break;
        }
        // reset flight state
        entity.setAnimation(1);
        phase = 1;
        entity.alive = true;
        entity.enable();
    }
    /**
     * Despite its name this advances the flight one tick. In step 0, side 0 approaches until posX
     * reaches 50, side 1 until posX drops to 150, and side 2 until posY drops to 50; then the
     * sprite waits 1000, 1500 or 1220 ms before switching to step 1 and phase 3.
     */
    public final void reset() {
        // main enemy flight and despawn loop
        switch (side) {
            case 0://from left edge
                switch (step) {
                    case 0://move toward screen
                        if(entity.posX < 50){
                            lastTime = System.currentTimeMillis();
                            entity.moving = true;
                            break;
                        }
                        entity.moving = false;
                        if(System.currentTimeMillis()-lastTime > 1000){
                            lastTime = System.currentTimeMillis();
                            step = 1;
                            phase = 3;
                        }
                        break;
                    case 1://pass through to right edge
                        leaveScreen(entity);
                        break;
                }
                break;
            case 1://from right edge
                switch (step) {
                    case 0://move toward screen
                        if(entity.posX > 150){
                            lastTime = System.currentTimeMillis();
                            entity.moving = true;
                            break;
                        }
                        entity.moving = false;
                        entity.setAnimation(1);
                        if(System.currentTimeMillis()-lastTime > 1500){
                            lastTime = System.currentTimeMillis();
                            step = 1;
                            phase = 3;
                        }
                        break;
                    case 1://pass through to left edge
                        leaveScreen(entity);
                        break;
                }
                break;
            case 2://from bottom
                switch (step) {
                    case 0://move toward screen
                        if(entity.posY > 50){
                            lastTime = System.currentTimeMillis();
                            entity.moving = true;
                            break;
                        }
                        entity.moving = false;
                        entity.setAnimation(1);
                        if(System.currentTimeMillis()-lastTime > 1220){
                            lastTime = System.currentTimeMillis();
                            step = 1;
                            phase = 3;
                        }
                        break;
                    case 1://pass through to top
                        leaveScreen(entity);
                        break;
                }
                break;
        }
        if(entity.alive)
            return;
        // despawned: reset and count it
        phase = 0;
        entity.reset();
        // finishedCount is an immutable Integer, so the count is replaced with a new object inside
        // a lock on the EntityManager class, keeping increments from other code that holds the
        // same lock from being lost.
        synchronized (EntityManager.class) {
            int count = EntityManager.finishedCount.intValue()+1;
            EntityManager.finishedCount = null;
            EntityManager.finishedCount = new Integer(count);
        }
    }

    public final void hide() {
    }
    /**
     * The first call sets the fired flag and launches the sprite once; later calls only set phase
     * 1 while the sprite is hidden and count the despawn the same way reset does.
     */
    public final void show(){
        if (!fired) {
            fired = true;
            entity.visible = true;
            entity.launch();
        }
        if (!entity.visible) {
            phase = 1;
        }
        if(entity.alive)
            return;
        // despawned: reset and count it
        phase = 0;
        entity.reset();
        synchronized (EntityManager.class) {
            int count = EntityManager.finishedCount.intValue()+1;
            EntityManager.finishedCount = null;
            EntityManager.finishedCount = new Integer(count);
        }
    }

    public final int getState() {
        return phase;
    }

    public final void setState(int newState) {
        side = newState;
        placeEntry();
    }

    /**
     * Sets the exit velocity each tick and clears alive once the sprite's position passes half its
     * size plus 10 beyond any edge; with width 40 and screenWidth 240 that means posX above 270 or
     * below -30.
     */
    private void leaveScreen(PlayerSprite target){
        target.moving = true;
        switch (side){
            case 0:
                target.setVelocity(6, 2);
                break;
            case 1:
                target.setVelocity(-6, -3);
                break;
            case 2:
                target.setVelocity(0, -5);
                break;
        }
        if(target.posX < -(target.getWidth() >> 1)-10 ||
            target.posX> Screen.screenWidth+ (target.getWidth() >> 1)+10 ||
            target.posY < -(target.getHeight() >> 1)-10 ||
            target.posY > Screen.screenHeight+ (target.getHeight() >> 1)+10){
            target.alive = false;
        }

    }
}
