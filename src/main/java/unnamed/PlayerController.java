package unnamed;

public final class PlayerController
implements Behavior
{
    private int axis;          // 0 = left, 1 = right, 2 = bottom
    private int phase;         // 0 = done, 1 = entering, 3 = leaving
    private int step;          // substep within axis
    private long lastTime;     // tick timestamp
    private boolean finished;  // start already triggered
    private GameActor entity;  // the actor to control

    public PlayerController(GameScene scene, GameActor entity){
        this.entity = entity;
    }
    private final void placeEntry() {
        // set spawn position based on axis (0=left, 1=right, 2=bottom)
        switch (axis) {
            case 0: // from left edge
                entity.setPosition(-entity.getHalfWidth() - 10, GameState.gameHeight - 20);
                entity.setVelocity(3, -5);
                break;
            case 1: // from right edge
                entity.setPosition(GameState.gameWidth + entity.getHalfWidth() + 10, GameState.gameHeight - 20);
                entity.setVelocity(-3, -5);
                break;
            case 2: // from bottom
                entity.setPosition(GameState.gameHeightX - 20, GameState.gameHeight + entity.getHalfHeight() + 10);
                entity.setVelocity(0, -8);
                break;
        }
        // reset flight state
        entity.setMode(1);
        phase = 1;
        entity.alive = true;
        entity.markFinished();
    }
    public final void onStart() {
        // main enemy flight and despawn loop
        switch (axis) {
            case 0://from left edge
                switch (step) {
                    case 0://move toward screen
                        if(((AnimatedSprite) entity).posX < 50){
                            lastTime = System.currentTimeMillis();
                            entity.blocked = true;
                            break;
                        }
                        entity.blocked = false;
                        if(System.currentTimeMillis()-lastTime > 1000){
                            lastTime = System.currentTimeMillis();
                            step = 1;
                            phase = 3;
                        }
                        break;
                    case 1://pass through to right edge
                        clampToScreen(entity);
                        break;
                }
                break;
            case 1://from right edge
                switch (step) {
                    case 0://move toward screen
                        if(((AnimatedSprite) entity).posX > 150){
                            lastTime = System.currentTimeMillis();
                            entity.blocked = true;
                            break;
                        }
                        entity.blocked = false;
                        entity.setMode(1);
                        if(System.currentTimeMillis()-lastTime > 1500){
                            lastTime = System.currentTimeMillis();
                            step = 1;
                            phase = 3;
                        }
                        break;
                    case 1://pass through to left edge
                        clampToScreen(entity);
                        break;
                }
                break;
            case 2://from bottom
                switch (step) {
                    case 0://move toward screen
                        if(((AnimatedSprite) entity).posY > 50){
                            lastTime = System.currentTimeMillis();
                            entity.blocked = true;
                            break;
                        }
                        entity.blocked = false;
                        entity.setMode(1);
                        if(System.currentTimeMillis()-lastTime > 1220){
                            lastTime = System.currentTimeMillis();
                            step = 1;
                            phase = 3;
                        }
                        break;
                    case 1://pass through to top
                        clampToScreen(entity);
                        break;
                }
                break;
        }
        if(entity.alive)
            return;
        // despawned: reset and count it
        phase = 0;
        entity.reset();
        synchronized (ItemUpdater.finishedCount) {
            int i = ItemUpdater.finishedCount.intValue()+1;
            ItemUpdater.finishedCount = null;
            ItemUpdater.finishedCount = new Integer(i);
        }
    }

    public final void onStop() {
    }
    public final void onPause(){
        if (!finished) {
            finished = true;
            entity.ready = true;
            entity.startMoving();
        }
        if (!entity.ready) {
            phase = 1;
        }
        if(entity.alive)
            return;
        // despawned: reset and count it
        phase = 0;
        entity.reset();
        synchronized (ItemUpdater.finishedCount) {
            int i = ItemUpdater.finishedCount.intValue()+1;
            ItemUpdater.finishedCount = null;
            ItemUpdater.finishedCount = new Integer(i);
        }
    }

    public final int getState() {
        return phase;
    }

    public final void setState(int newState) {
        axis = newState;
        placeEntry();
    }

    private void clampToScreen(GameActor target){
        target.blocked = true;
        switch (axis){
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
        if(((AnimatedSprite) target).posX < -target.getHalfWidth()-10 ||
            ((AnimatedSprite) target).posX> GameState.gameWidth+ target.getHalfWidth()-10 ||
            ((AnimatedSprite) target).posY < -target.getHalfHeight()-10 ||
            ((AnimatedSprite) target).posY > GameState.gameHeight+ target.getHalfHeight()-10){
            target.alive = false;
        }

    }
}
