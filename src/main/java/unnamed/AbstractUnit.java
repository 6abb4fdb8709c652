/*
 * Base for game units that takes one row of GameTable.levelTable, picked by a 1-based type index,
 * as its stats. Current HP starts at the row's max-HP slot and drops through takeDamage. The
 * getters read fixed slots of that row.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class AbstractUnit extends Actor implements GameTable {

	public int[] stats;
	public int currentHp;
	public int typeIndex;
	public int level;
	public boolean dead = false;
	public boolean selected = false;
	public boolean visible = false;
	public int posX;
	public int posY;


	public AbstractUnit(byte[] frameData, Image sheet, int typeIndex) {
		super(frameData, sheet);
		// The row is selected 1-based, so type 1 reads row 0. The array reference is shared with
		// the table, not copied.
		this.stats = GameTable.levelTable[typeIndex - 1];
		if (this.stats == null) {
			try {
				throw new NullPointerException("\u6ca1\u6709\u8be5\u4fe1\u606f\u5b58\u5728\uff01");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		this.currentHp = this.getMaxHp();
		this.typeIndex = typeIndex;
	}

	public final void takeDamage(int amount) {
		// There is no floor, so HP can go below zero, and dead is not set here.
		this.currentHp -= amount;
	}

	public final int getMaxHp() {
		return this.stats[1];
	}

	public final int getAttack() {
		return this.stats[2];
	}

	public final int getKind() {
		return this.stats[4];
	}

	public final void setUnitPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

}
