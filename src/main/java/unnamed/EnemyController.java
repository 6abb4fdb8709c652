/*
 * Drives one enemy sprite in a battle scene through timed phases. setState picks a formation slot
 * and places the sprite, then reset, hide and show each advance it by timers measured from
 * lastTime and report progress through the value getState returns. Slot 0 leads: it walks in from
 * the right, and on stopping it raises a static flag that lets slots 1 to 4 start their own waits.
 * Those slots are placed around the static home point that slot 0 sets. Each step method ends by
 * counting a dead sprite into EntityManager.finishedCount.
 */
package unnamed;

public final class EnemyController implements Selectable {
  /**
   * Formation slot 0 to 4 set by setState; other values match no case in any switch.
   */
  private int stage;
  /**
   * Phase read through getState: 1 after placement or a charge, 3 when slot 0's wait ends, 2 when
   * a follower's wait ends, 0 after death.
   */
  private int state;
  /**
   * 0 while arriving and waiting, 1 while leaving through updateExit.
   */
  private int subStep;
  private int cycles;
  /**
   * Refreshed on every call while the sprite still moves, so each wait counts from the moment it
   * stops.
   */
  private long lastTime;
  private boolean exiting;

  /**
   * Static, so all controllers share one home point; only slot 0 writes it, so slot 0 must be
   * placed before slots 1 to 4.
   */
  private static int homeX = 0;
  private static int homeY = 0;
  /**
   * Shared flag raised by the slot 0 sprite when it stops; until then slots 1 to 4 keep moving.
   */
  private static boolean inRange = false;
  private Vector2 path = new Vector2();

  private BattleScene game;
  private PlayerSprite entity;

  public EnemyController(BattleScene scene, PlayerSprite sprite) {
    // Clearing this static flag affects every existing controller, not only this one.
    inRange = false;
    game = scene;
    entity = sprite;
    return;
  }

  public final void reset() {
    switch (stage) {
      case 0:
        switch (subStep) {
          case 0:
            // Slot 0 is placed at screenWidth + width + 10, so x must fall by width + 30 (62 for a
            // 32-wide sprite) before it stops.
            if (entity.x <= Screen.screenWidth - 20) {
              entity.moving = false;
              inRange = true;
              // Waits 1000 ms after stopping, then starts leaving and reports state 3.
              if (System.currentTimeMillis() - lastTime > 1000) {
                lastTime = System.currentTimeMillis();
                subStep++;
                state = 3;
              }
            } else {
              lastTime = System.currentTimeMillis();
              entity.moving = true;
            }
            break;
          case 1:
            updateExit(entity);
        }
        // Effects frames apply only until updateExit has run once.
        if (!exiting) entity.setAnimation(game.gameStage.resolveDirection(2, entity));
        break;
      case 1:
        switch (subStep) {
          case 0:
            // Followers hold once the leader is in range; their waits grow by slot (4000, 4500,
            // 5200, 6000 ms), so they leave one after another.
            if (inRange) {
              entity.moving = false;
              if (System.currentTimeMillis() - lastTime > 4000) {
                entity.ready = false;
                lastTime = System.currentTimeMillis();
                subStep++;
                state = 2;
              }
            } else {
              lastTime = System.currentTimeMillis();
              entity.moving = true;
            }
            break;
          case 1:
            updateExit(entity);
        }
        break;
      case 2:
        switch (subStep) {
          case 0:
            if (inRange) {
              entity.moving = false;
              if (System.currentTimeMillis() - lastTime > 4500) {
                entity.ready = false;
                lastTime = System.currentTimeMillis();
                subStep++;
                state = 2;
              }
            } else {
              lastTime = System.currentTimeMillis();
              entity.moving = true;
            }
            break;
          case 1:
            updateExit(entity);
        }
        break;
      case 3:
        switch (subStep) {
          case 0:
            if (inRange) {
              entity.moving = false;
              if (System.currentTimeMillis() - lastTime > 5200) {
                entity.ready = false;
                lastTime = System.currentTimeMillis();
                subStep++;
                state = 2;
              }
            } else {
              lastTime = System.currentTimeMillis();
              entity.moving = true;
            }
            break;
          case 1:
            updateExit(entity);
        }
        break;
      case 4:
        switch (subStep) {
          case 0:
            if (inRange) {
              entity.moving = false;
              if (System.currentTimeMillis() - lastTime > 6000) {
                entity.ready = false;
                lastTime = System.currentTimeMillis();
                subStep++;
                state = 2;
              }
            } else {
              lastTime = System.currentTimeMillis();
              entity.moving = true;
            }
            break;
          case 1:
            updateExit(entity);
        }
        break;
    }
    // Runs after the phase step, so a sprite that updateExit marks dead is counted in the same
    // call.
    if (!entity.alive) {
      state = 0;
      entity.reset();
      // The class lock keeps increments from different threads from being lost; a new Integer
      // replaces the count each time.
      synchronized(EntityManager.class) {
        EntityManager.finishedCount = new Integer(EntityManager.finishedCount.intValue() + 1);
      }
      return;
    }
  }

  /**
   * After a delay since lastTime (3500 ms for slots 1 to 3, 1000 ms for slot 4, never for slot 0),
   * aims the sprite at the player's current position at speed 4 through path's velocityX and
   * velocityY. lastTime is not refreshed here, so each later call re-aims.
   */
  public final void hide() {
    switch (stage) {
      case 1:
        if (System.currentTimeMillis() - lastTime > 3500) {
          entity.moving = true;
          entity.setAnimation(1);
          path.setTarget(game.player.x, game.player.y);
          path.setStart(entity.x, entity.y);
          path.setSpeed(4, 4);
          path.setAngle(path.getAngle());
          entity.setVelocity(path.velocityX, path.velocityY);
          state = 1;
        }
        break;
      case 2:
        if (System.currentTimeMillis() - lastTime > 3500) {
          entity.moving = true;
          entity.setAnimation(1);
          path.setTarget(game.player.x, game.player.y);
          path.setStart(entity.x, entity.y);
          path.setSpeed(4, 4);
          path.setAngle(path.getAngle());
          entity.setVelocity(path.velocityX, path.velocityY);
          state = 1;
        }
        break;
      case 3:
        if (System.currentTimeMillis() - lastTime > 3500) {
          entity.moving = true;
          entity.setAnimation(1);
          path.setTarget(game.player.x, game.player.y);
          path.setStart(entity.x, entity.y);
          path.setSpeed(4, 4);
          path.setAngle(path.getAngle());
          entity.setVelocity(path.velocityX, path.velocityY);
          state = 1;
        }
        break;
      case 4:
        if (System.currentTimeMillis() - lastTime > 1000) {
          entity.moving = true;
          entity.setAnimation(1);
          path.setTarget(game.player.x, game.player.y);
          path.setStart(entity.x, entity.y);
          path.setSpeed(4, 4);
          path.setAngle(path.getAngle());
          entity.setVelocity(path.velocityX, path.velocityY);
          state = 1;
        }
        break;
    }
    if (!entity.alive) {
      state = 0;
      entity.reset();
      synchronized(EntityManager.class) {
        EntityManager.finishedCount = new Integer(EntityManager.finishedCount.intValue() + 1);
      }
      return;
    }
  }

  /**
   * Makes a hidden sprite visible again every 3000 ms and counts each spawn in cycles; once cycles
   * is 3 and 2000 ms pass while hidden, it reports state 1. The death check here does not return,
   * so the animation is still set.
   */
  public final void show() {
    if (!entity.visible && cycles == 3 && System.currentTimeMillis() - lastTime > 2000) {
      state = 1;
    }
    if (!entity.visible && System.currentTimeMillis() - lastTime > 3000) {
      lastTime = System.currentTimeMillis();
      entity.visible = true;
      entity.startSpawning();
      cycles++;
    }
    if (!entity.alive) {
      state = 0;
      entity.reset();
      synchronized(EntityManager.class) {
        EntityManager.finishedCount = new Integer(EntityManager.finishedCount.intValue() + 1);
      }
    }
    entity.setAnimation(game.gameStage.resolveDirection(2, entity));
    return;
  }

  public final int getState() {
    return state;
  }

  /**
   * stage must be written first, since placeEntity switches on it.
   */
  public final void setState(int index) {
    stage = index;
    placeEntity();
    return;
  }

  /**
   * Only slot 0 gets a new velocity, straight down at 4; other slots keep their current velocity.
   * The sprite is marked dead once it passes a margin outside the screen.
   */
  private void updateExit(PlayerSprite sprite) {
    sprite.moving = true;
    exiting = true;
    switch (stage) {
      case 0:
        sprite.setAnimation(3);
        sprite.setVelocity(0, 4);
        break;
     }
    // With width 32 and screenWidth 240, x must drop below -42 or rise above 262.
    if (sprite.x < (0-sprite.getWidth()-10) || sprite.x > (Screen.screenWidth+sprite.getWidth()-10) || sprite.y < (0-sprite.getHeight()-10) || sprite.y > (Screen.screenHeight+sprite.getHeight()-10)) {
      sprite.alive = false;
    }
  }

  private final void placeEntity() {
    switch (stage) {
      case 0:
        // Starts off the right edge: screenWidth 240 and width 32 give homeX 282.
        homeX = Screen.screenWidth + entity.getWidth() + 10;
        homeY = Screen.screenHeight - 100;
        entity.setPosition(homeX, homeY);
        break;
      case 1:
        // Followers form a grid around the leader's home: 30 left or 33 right, 50 above or 25
        // below.
        entity.setPosition(homeX - 30, homeY - 50);
        entity.ready = true;
        break;
      case 2:
        entity.setPosition(homeX + 33, homeY - 50);
        entity.ready = true;
        break;
      case 3:
        entity.setPosition(homeX - 30, homeY + 25);
        entity.ready = true;
        break;
      case 4:
        entity.setPosition(homeX + 33, homeY + 25);
        entity.ready = true;
        break;
    }
    // Every slot starts moving left at 2, in state 1, alive and enabled.
    entity.setVelocity(-2, 0);
    state = 1;
    entity.alive = true;
    entity.enable();
    return;
  }
}
