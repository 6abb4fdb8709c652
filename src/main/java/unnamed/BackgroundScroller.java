/*
 * Scrolls a tiled background for levels 1 to 4 by moving two stacked copies down 2 pixels per
 * update and lifting each copy above the other once it has fully passed the bottom; paint clears
 * the screen first and then draws both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Two copies of a tiled background scroll downward one above the other. Layers load only when
 * level is 1 to 4; otherwise update does nothing and paint only clears.
 */
public final class BackgroundScroller {
	private TiledLayer topLayer,
					   bottomLayer;

	public BackgroundScroller() {
		switch(GameSettings.level) {
			case 1:
		   	case 2:
		   	case 3:
		   	case 4:
				loadLayers();
		    break;
		}
	}

	private final void loadLayers() {
		// Level 3 reads level 1's map and tile files. Each layer is 15 columns by 20 rows of 12 by
		// 11 pixel tiles, so 180 by 220 pixels, and each map must fit those bounds or setCell
		// throws.
		int[][] firstMap = ResourceLoader.loadMap(new StringBuffer().append("/res/game/map/back").append(GameSettings.level == 3 ? 1 : GameSettings.level).append("_1.map").toString());
		Image tiles = ResourceLoader.loadImage(new StringBuffer().append("/res/game/map/back").append(GameSettings.level == 3 ? 1 : GameSettings.level).append(".png").toString());
		topLayer = new TiledLayer(15, 20, tiles, 12, 11);
		BackgroundScroller.fillLayer(topLayer, firstMap);
		int[][] secondMap = ResourceLoader.loadMap(new StringBuffer().append("/res/game/map/back").append(GameSettings.level == 3 ? 1 : GameSettings.level).append("_2.map").toString());
		bottomLayer = new TiledLayer(15, 20, tiles, 12, 11);
		BackgroundScroller.fillLayer(bottomLayer, secondMap);
		// The second copy starts one layer height above the first, for example y -220 with the
		// first at 0, so the pair spans 440 pixels with no gap.
		bottomLayer.setPosition(0, -topLayer.getHeight());
		topLayer.setPosition(0, 0);
		Runtime.getRuntime().gc();
	}

	// both layers scroll down and wrap back above the screen
	private final void scroll() {
		topLayer.move(0, 2);
		bottomLayer.move(0, 2);
		// With height 220, after 110 calls the top copy reaches y 220 and jumps to -220, while the
		// other copy, which started at -220, is now at 0, so the pair stays joined.
		if(topLayer.getY() >= topLayer.getHeight()) {
			topLayer.setPosition(0, -topLayer.getHeight());
		}
		if(bottomLayer.getY() >= bottomLayer.getHeight()) {
			bottomLayer.setPosition(0, -topLayer.getHeight());
		}

	}

	private static void fillLayer(TiledLayer layer, int[][] cells) {
		for(int row = 0; row < cells.length; row++) {
			for(int column = 0; column < cells[row].length; column++) {
				// Map arrays are indexed row first, while setCell takes the column first.
				layer.setCell(column, row, cells[row][column]);
			}
		}
	}

	public final void update() {
		if(topLayer != null) {
			scroll();
		}
	}

	/**
	 * After this, update skips scrolling and paint only clears, as on a level without layers.
	 */
	public final void release() {
		topLayer = null;
		bottomLayer = null;
	}

	public final void paint(Graphics graphics) {
		Screen.clearScreen(0);
		if(topLayer != null) {
			topLayer.paint(graphics);
			bottomLayer.paint(graphics);
		}
	}
}
