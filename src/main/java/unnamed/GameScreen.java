package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 屏幕接口
 */
public interface GameScreen {
    
    /**
     * 更新屏幕逻辑
     */
    void update();
    
    /**
     * 绘制屏幕
     */
    void render(Graphics g);
}
