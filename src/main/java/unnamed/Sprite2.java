/*
 * Base for level-based units that take their numbers from one row of the UnitTable.units table and
 * keep hit points and state flags in public fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class Sprite2 extends Actor implements UnitTable {
    public int[] stats;
    public int hp, level, counter;
    public boolean dead = false, attacking = false, visible = false;
    public Sprite2(byte[] data, Image image, int level) {
        super(data, image);
        // Level counts from 1: level 1 reads units[0], and level 0 throws
        // ArrayIndexOutOfBoundsException.
        stats = units[level - 1];
        if(stats == null) 
            try {
                throw new NullPointerException("没有该信息存在！");
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        hp = getMaxHp();
        this.level = level;
    }
    public final void takeDamage(int damage) {
        hp -= damage;
    }
    public final int getMaxHp() {
        return stats[1];
    }
    public final int getAttack() {
        return stats[2];
    }
    public final int getKind() {
        return stats[4];
    }
}
