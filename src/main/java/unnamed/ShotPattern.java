/*
 * Keeps one shared list of moving shots that all use the same sprite. Shots are spawned at a start
 * point or at three offset points, moved along one axis each frame and drawn.
 * GameSettings.weapon picks the entry shape: levels 1 and 2 store single int[3] entries and
 * levels 3 and 4 store int[3][3] groups, so fire, advance and drawItems must all see the same
 * weapon. GameSettings.facing picks both the travel direction and the sprite frame. The
 * list, shot size and speeds are static and shared by every instance; dispose nulls the list and a
 * constructor rebuilds it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShotPattern {
	private AnimSprite sprite;

	/**
	 * Set from the sprite's width and used as the off-screen margin for left and right moves.
	 */
	public static int shotWidth;

	/**
	 * Set from the sprite's height and used as the off-screen margin for up and down moves.
	 */
	public static int shotHeight;

	/**
	 * Pixels moved per update, shared by all instances and set only through setSpeed.
	 */
	private static int speedX;

	private static int speedY;

	// 元素为 {状态, x, y}，或三组这样的数据
	public static Vector items;

	private int startX;

	private int startY;

	/**
	 * Start x for each point of a three-shot group, read at indexes 0 to 2 by fire, so it must
	 * hold at least three values before a level 3 or 4 spawn.
	 */
	private int[] startXs;

	private int[] startYs;

	public ShotPattern() {}

	public ShotPattern(Image image, Image image2, int columns) {
		sprite = new AnimSprite(image, image2, columns, 0, 0);
		// The frame follows facing, so direction 1 shows frame 0 and direction 4 shows frame
		// 3.
		sprite.frameX = GameSettings.facing - 1;
		// The list is created only when it is absent, so a second instance reuses the entries the
		// first one made.
		if (items == null) {
			items = new Vector(6);
		}
		shotWidth = sprite.getFrameWidth();
		shotHeight = sprite.getFrameHeight();
	}

	public ShotPattern(Image image, int columns) {
		sprite = new AnimSprite(image, columns, 0, 0);
		sprite.frameX = GameSettings.facing - 1;
		if (items == null) {
			items = new Vector(7);
		}
		shotWidth = sprite.getFrameWidth();
		shotHeight = sprite.getFrameHeight();
	}

	public final void update() {
		if (sprite != null) {
			sprite.frameX = GameSettings.facing - 1;
		}
	}

	/**
	 * Appends one entry at the start point, or a three-point group built from startXs/startYs, with
	 * state 0 so it is drawn. When GameSettings.firingEnabled is off it empties the whole list instead.
	 * Levels outside 1 to 4 add nothing.
	 */
	public synchronized final void fire() {
		if (GameSettings.firingEnabled) {
			switch (GameSettings.weapon) {
			case 1:
			case 2: {
				int[] item = new int[3];
				item[0] = 0;
				item[1] = startX;
				item[2] = startY;
				items.addElement(item);
				break;
			}
			case 3:
			case 4: {
				int[][] item = new int[3][3];
				for (int index = 0; index < 3; ++index) {
					item[index][0] = 0;
					item[index][1] = startXs[index];
					item[index][2] = startYs[index];
				}
				items.addElement(item);
				break;
			}
			}
		} else {
			items.removeAllElements();
		}
	}

	public static void resetShots() {
		if (items != null) {
			items.removeAllElements();
		}
	}

	/**
	 * After this call items is null, so update and draw will fail until a constructor runs again.
	 */
	public final void dispose() {
		if (items != null) {
			items.removeAllElements();
		}
		items = null;
		if (sprite != null) {
			sprite.visible = false;
		}
		sprite = null;
		startXs = null;
		startYs = null;
	}

	/**
	 * Entries are advanced in place, and the level must match the shape fire used or the
	 * cast fails.
	 */
	public final synchronized void advance() {
		for (int index = items.size() - 1; index >= 0; --index) {
			switch (GameSettings.weapon) {
			case 1:
			case 2:
				advanceItem(index);
				break;
			case 3:
			case 4:
				advanceGroup(index);
			}
		}
	}

	/**
	 * Direction 1 moves down, 2 up, 3 left and 4 right, and the entry is removed once it is fully
	 * past the edge. For example, with screenHeight 320 and shotHeight 16, direction 1 removes the
	 * entry once y exceeds 336.
	 */
	private static void advanceItem(int index) {
		int[] item = (int[]) items.elementAt(index);
		switch (GameSettings.facing) {
		case 1: {
			item[2] += speedY;
			if (item[2] > Screen.screenHeight + shotHeight) {
				items.removeElementAt(index);
			}
			break;
		}
		case 2: {
			item[2] -= speedY;
			if (item[2] < -shotHeight) {
				items.removeElementAt(index);
			}
			break;
		}
		case 3: {
			item[1] -= speedX;
			if (item[1] < -shotWidth) {
				items.removeElementAt(index);
			}
			break;
		}
		case 4: {
			item[1] += speedX;
			if (item[1] > Screen.screenWidth + shotWidth) {
				items.removeElementAt(index);
			}
			break;
		}
		}
	}

	/**
	 * All three points of a group move by the same step, and the third point's bound check removes
	 * the whole group entry at index.
	 */
	private static void advanceGroup(int index) {
		int[][] group = (int[][]) items.elementAt(index);
		switch (GameSettings.facing) {
		case 1: {
			group[1][2] += speedY;
			if (group[1][2] > Screen.screenHeight + shotHeight) {
				items.removeElement(group[1]);
			}
			group[0][2] += speedY;
			if (group[0][2] > Screen.screenHeight + shotHeight) {
				items.removeElement(group[0]);
			}
			group[2][2] += speedY;
			if (group[2][2] > Screen.screenHeight + shotHeight) {
				items.removeElementAt(index);
			}
			break;
		}
		case 2: {
			group[1][2] -= speedY;
			if (group[1][2] < -shotHeight) {
				items.removeElement(group[1]);
			}
			group[0][2] -= speedY;
			if (group[0][2] < -shotHeight) {
				items.removeElement(group[0]);
			}
			group[2][2] -= speedY;
			if (group[2][2] < -shotHeight) {
				items.removeElementAt(index);
			}
			break;
		}
		case 3: {
			group[0][1] -= speedX;
			if (group[0][1] < -shotWidth) {
				items.removeElement(group[0]);
			}
			group[1][1] -= speedX;
			if (group[1][1] < -shotWidth) {
				items.removeElement(group[1]);
			}
			group[2][1] -= speedX;
			if (group[2][1] < -shotWidth) {
				items.removeElementAt(index);
			}
			break;
		}
		case 4: {
			group[0][1] += speedX;
			if (group[0][1] > Screen.screenWidth + shotWidth) {
				items.removeElement(group[0]);
			}
			group[1][1] += speedX;
			if (group[1][1] > Screen.screenWidth + shotWidth) {
				items.removeElement(group[1]);
			}
			group[2][1] += speedX;
			if (group[2][1] > Screen.screenWidth + shotWidth) {
				items.removeElementAt(index);
			}
			break;
		}
		}
	}

	public final void setPosition(int x, int y) {
		startX = x;
		startY = y;
	}

	public final synchronized void setPositions(int[] xs, int[] ys) {
		startXs = xs;
		startYs = ys;
	}

	public static void setSpeed(int x, int y) {
		speedX = x;
		speedY = y;
	}

	public final synchronized void render(Graphics graphics) {
		drawItems(graphics);
	}

	private final void drawItems(Graphics graphics) {
		switch (GameSettings.weapon) {
		case 1:
		case 2: {
			for (int index = 0; index < items.size(); ++index) {
				int[] item = (int[]) items.elementAt(index);
				// Entries with state 1 stay in the list but are not drawn.
				if (item[0] != 1) {
					sprite.setPosition(item[1], item[2]);
					sprite.render(graphics);
				}
			}
			break;
		}
		case 3: {
			for (int index = 0; index < items.size(); ++index) {
				int[][] group = (int[][]) items.elementAt(index);
				if (group[0][0] != 1) {
					sprite.setPosition(group[0][1], group[0][2]);
					sprite.render(graphics);
				}
				if (group[1][0] != 1) {
					sprite.setPosition(group[1][1], group[1][2]);
					sprite.render(graphics);
				}
				if (group[2][0] != 1) {
					sprite.setPosition(group[2][1], group[2][2]);
					sprite.render(graphics);
				}
			}
			break;
		}
		// Level 4 draws the outer points with renderFrame(graphics, 2) and the middle point with
		// renderFrame(graphics, 1).
		case 4: {
			for (int index = 0; index < items.size(); ++index) {
				int[][] group = (int[][]) items.elementAt(index);
				if (group[0][0] != 1) {
					sprite.setPosition(group[0][1], group[0][2]);
					sprite.renderFrame(graphics, 2);
				}
				if (group[1][0] != 1) {
					sprite.setPosition(group[1][1], group[1][2]);
					sprite.renderFrame(graphics, 1);
				}
				if (group[2][0] != 1) {
					sprite.setPosition(group[2][1], group[2][2]);
					sprite.renderFrame(graphics, 2);
				}
			}
		}
		}
	}
}
