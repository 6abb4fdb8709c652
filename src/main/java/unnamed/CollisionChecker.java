/*
 * Tests the current player shots against one sprite and removes the shots that touch it. setEntity
 * must run first, because checkCollisions calls through both sprite references. A null shot list,
 * or a weapon value outside 1 to 4, tests nothing. A shot whose index 0 is already 1 is skipped,
 * and a hit sets it to 1 before the sprite's handler receives it.
 */
package unnamed;

/**
 * Tests the player's shots in ShotPattern.items against one sprite. GameSettings.weapon decides
 * whether an entry is one shot or a group of three.
 */
public final class CollisionChecker {
    private PlayerSprite entity;
    private Actor actor;

    /**
     * actor is the same object as entity, viewed as an Actor for hitTest.
     */
    public final void setEntity(PlayerSprite sprite) {
         this.entity = sprite;
         this.actor = entity;
    }

    public final void checkCollisions(int box) {
        if(ShotPattern.items != null) {
            switch(GameSettings.weapon) {
                case 1:
                case 2: {
                    // Walking backward lets removeElementAt drop the current entry without
                    // shifting an unvisited one into its index. The tested box is offset 12, 5
                    // from the shot and a third of the shot size, so 9 by 6 gives 3 by 2.
                    for(int i = ShotPattern.items.size() - 1; i >= 0; i--) {
                        int[] shot;
                        if((shot = (int[]) ShotPattern.items.elementAt(i))[0] != 1 && actor.hitTest(12 + shot[1], 5 + shot[2], ShotPattern.shotWidth / 3, ShotPattern.shotHeight / 3, box, 1)) {
                            shot[0] = 1;
                            ShotPattern.items.removeElementAt(i);
                            entity.hit(shot, box);
                        }
                    }
                }
                break;

                case 3:
                case 4: {
                    // each entry holds three shots
                    for(int i = 0; i < ShotPattern.items.size(); i++) {
                        int[][] group;
                        // Each of the three shots is tested with offset 10, 5 and half the shot
                        // size, so 9 by 6 gives 4 by 3. One group can therefore report up to three
                        // hits on the sprite in a single call.
                        if((group = (int[][]) ShotPattern.items.elementAt(i))[0][0] != 1 && actor.hitTest(10 + group[0][1], 5 + group[0][2], ShotPattern.shotWidth >> 1, ShotPattern.shotHeight >> 1, box, 1)) {
                            group[0][0] = 1;
                            ShotPattern.items.removeElement(group[0]);
                            entity.hitGroup(group, box);
                        }
                        if(group[1][0] != 1 && actor.hitTest(10 + group[1][1], 5 + group[1][2], ShotPattern.shotWidth >> 1, ShotPattern.shotHeight >> 1, box, 1)) {
                            group[1][0] = 1;
                            ShotPattern.items.removeElement(group[1]);
                            entity.hitGroup(group, box);
                        }
                        if(group[2][0] != 1 && actor.hitTest(10 + group[2][1], 5 + group[2][2], ShotPattern.shotWidth >> 1, ShotPattern.shotHeight >> 1, box, 1)) {
                            group[2][0] = 1;
                            ShotPattern.items.removeElement(group[2]);
                            entity.hitGroup(group, box);
                        }
                    }
                }
                break;
            }
        }
    }
}
