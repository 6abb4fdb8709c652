/*
 * Builds a vertically looping backdrop from two tiled layers that share one tile image but take
 * their cells from two map files. The second layer starts directly above the first. Each update
 * moves both layers down 2 pixels and lifts a layer back above the screen once it has moved a full
 * layer height down. Painting clears the screen and then draws any loaded layers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class Background
{
    private TiledLayer backLayer;
    private TiledLayer frontLayer;
    
    public Background() {
        // Levels 1 to 4 all fall through to loadLayers. Any other level leaves both layers null,
        // so update does nothing and paint only clears the screen.
        switch (GameSettings.level) {
            case 1: {}
            case 2: {}
            case 3: {}
            case 4: {
                this.loadLayers();
                break;
            }
        }
    }
    
    private final void loadLayers() {
        final int[][] frontCells = ResourceLoader.loadMap("/res/game/map/back1_1.map");
        final Image image = ResourceLoader.loadImage("/res/game/map/back1.png");
        // Each layer is 15 columns by 20 rows of 12x11-pixel tiles, which makes it 180 by 220
        // pixels.
        this.frontLayer = new TiledLayer(15, 20, image, 12, 11);
        fillLayer(this.frontLayer, frontCells);
        final int[][] backCells = ResourceLoader.loadMap("/res/game/map/back1_2.map");
        this.backLayer = new TiledLayer(15, 20, image, 12, 11);
        fillLayer(this.backLayer, backCells);
        this.backLayer.setPosition(0, -this.frontLayer.getHeight());
        this.frontLayer.setPosition(0, 0);
        Runtime.getRuntime().gc();
    }
    
    private final void scroll() {
        this.frontLayer.move(0, 2);
        this.backLayer.move(0, 2);
        // Example: front starts at y 0 and back at y -220. After 110 updates front reaches 220 and
        // is moved to -220, while back now sits at 0, so the two layers trade places.
        if (this.frontLayer.getY() >= this.frontLayer.getHeight()) {
            this.frontLayer.setPosition(0, -this.frontLayer.getHeight());
        }
        if (this.backLayer.getY() >= this.backLayer.getHeight()) {
            this.backLayer.setPosition(0, -this.frontLayer.getHeight());
        }
    }
    
    private static void fillLayer(final TiledLayer layer, final int[][] cells) {
        for (int i = 0; i < cells.length; ++i) {
            for (int j = 0; j < cells[i].length; ++j) {
                // Map rows are tile rows: cells[i][j] goes to column j, row i, so each map must
                // fit within 15 columns and 20 rows.
                layer.setCell(j, i, cells[i][j]);
            }
        }
    }
    
    public final void update() {
        if (this.frontLayer != null) {
            this.scroll();
        }
    }
    
    public final void release() {
        // After release, update and paint both skip the layers because they test frontLayer for
        // null.
        this.frontLayer = null;
        this.backLayer = null;
    }
    
    public final void paint(final Graphics graphics) {
        Screen.clearScreen(0);
        if (this.frontLayer != null) {
            this.frontLayer.paint(graphics);
            this.backLayer.paint(graphics);
        }
    }
}
