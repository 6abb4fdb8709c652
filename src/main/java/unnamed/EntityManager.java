/*
 * Builds one Selectable handler per entity, choosing its class from the static GameStage.stage,
 * and passes each handler its array index through setState. updateAll dispatches every handler on
 * its reported state each tick, and paintEntities draws the entities. Completion is tracked in the
 * static finishedCount, which the constructor resets to 0, so creating a new manager restarts the
 * shared count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pairs each entity with a behaviour chosen by GameStage.stage and ticks them.
 */
public final class EntityManager {

    public PlayerSprite[] entities;
    private Selectable[] handlers;
    public static Integer finishedCount;

    public EntityManager(PlayerSprite[] entities, BattleScene battleScene,
                         GameStage stage) {
        this.entities = entities;
        finishedCount = null;
        finishedCount = new Integer(0);
        handlers = new Selectable[entities.length];

        for (int i = 0; i < this.entities.length; i++) {
            // A stage outside 0 to 7 leaves every handler null, so every slot is counted finished
            // below; 3 entities give a count of 3, and the first updateAll returns true.
            switch (GameStage.stage) {
                case 0:
                    handlers[i] = new FlyInBehavior(battleScene, this.entities[i]);
                    break;
                case 1:
                    handlers[i] = new StageOneBehavior(battleScene, this.entities[i]);
                    break;
                case 2:
                    handlers[i] = new CornerBehavior(battleScene, this.entities[i]);
                    break;
                case 3:
                    handlers[i] = new ZigzagBehavior(battleScene, this.entities[i]);
                    break;
                case 4:
                    handlers[i] = new DirectionalAi(battleScene, this.entities[i]);
                    break;
                case 5:
                    handlers[i] = new ScriptedAi(battleScene, this.entities[i]);
                    ScriptedAi.activated = 0;
                    break;
                case 6:
                    handlers[i] = new UnitAi(battleScene, this.entities[i]);
                    break;
                case 7:
                    // Only stage 7 skips null entities; the other stages construct a handler even
                    // for a null slot.
                    if (this.entities[i] != null) {
                        handlers[i] = new EnemyController(battleScene, this.entities[i]);
                    }
                    break;
            }

            if (handlers[i] != null) {
                handlers[i].setState(i);
            } else {
                // An empty slot has nothing to run, so it counts as finished from the start.
                finishedCount = new Integer(finishedCount.intValue() + 1);
            }
        }
    }

    public final void paintEntities(Graphics graphics) {
        if (entities != null) {
            // Drawn from the last index down, so entity 0 is painted last and appears on top.
            for (int i = entities.length - 1; i >= 0; i--) {
                if (entities[i] != null) {
                    entities[i].render(graphics);
                }
            }
        }
    }

    // Returns true once every handler has reported itself finished.
    public final boolean updateAll() {
        for (int i = 0; i < handlers.length; i++) {
            // A null slot maps to 0 and falls through to default, so it is never dereferenced.
            switch (handlers[i] != null ? handlers[i].getState() : 0) {
                case 1:
                    handlers[i].reset();
                    break;
                case 2:
                    handlers[i].hide();
                    break;
                case 3:
                    handlers[i].show();
                    break;
                default:
                    break;
            }

            // Checked after each handler rather than after the loop, so once the count matches,
            // the remaining handlers are skipped that tick and the counter restarts at 0.
            if (finishedCount.intValue() == handlers.length) {
                finishedCount = new Integer(0);
                return true;
            }
        }

        return false;
    }
}
