/*
 * Fires the player's bullets from a java.util.Timer. The constructor picks a BulletPattern and
 * bullet image by GameSettings.weaponType and caches the sizes. startFire sets flagC and starts
 * the timer. On each tick, unless paused or in stages 2 to 4, the timer places the pattern around
 * the player for GameSettings.fireMode and then calls fire. paint advances and draws the pattern
 * on the drawing thread while flagC is set. stopFire clears flagC, cancels the timer and drops the
 * pattern. The tick, startFire, stopFire and resetBullets all lock this controller.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 武器控制器
 * 负责游戏中的发射逻辑和子弹管理
 */
public final class WeaponController {

    // ==================== 私有字段 ====================
    private int bulletFrameWidth;    // 子弹帧宽度
    /**
     * The image holds four frames side by side, so one frame is a quarter of its width.
     */
    private int bulletHeight;         // 子弹高度
    /**
     * (playerWidth - bulletFrameWidth) / 2; a 40 px player and a 60 px image, giving 15 px frames,
     * make it 12.
     */
    private int offsetX;              // X偏移（居中发射）
    private BulletPattern bulletPattern;   // 子弹模式
    private Player player;            // 游戏对象
    private Timer fireTimer;          // 发射定时器
    /**
     * Captured at construction; fireForward uses the cached height, while the other directions
     * read the player's size again on every tick.
     */
    private int playerWidth;          // 玩家宽度
    private int playerHeight;         // 玩家高度

    // ==================== 构造函数 ====================

    /**
     * @param player 游戏对象
     * 
     * 根据武器类型加载不同子弹
     */
    public WeaponController(Player player) {
        this.player = player;
        playerWidth = player.getWidth();
        playerHeight = player.getHeight();
        Image bulletImage = null;
        
        // weaponType must be 1 to 4, because it also selects the row of weaponStats and other
        // values leave bulletImage null for the size code below.
        switch (GameSettings.weaponType) {
            case 1:
                bulletImage = Resources.loadImage("/res/game/player/bullet1.png");
                bulletPattern = new BulletPattern(bulletImage, 4);
                // setSize is called on the class, not on the new instance.
                BulletPattern.setSize(15, 15);
                break;
                
            case 2:
                bulletImage = Resources.loadImage("/res/game/player/bullet4.png");
                bulletPattern = new BulletPattern(bulletImage, 4);
                BulletPattern.setSize(15, 15);
                break;
                
            case 3:
                bulletImage = Resources.loadImage("/res/game/player/bullet2.png");
                bulletPattern = new BulletPattern(bulletImage, 4);
                BulletPattern.setSize(15, 15);
                break;
                
            case 4:
                bulletImage = Resources.loadImage("/res/game/player/bullet3_2.png");
                Image bulletImage2 = Resources.loadImage("/res/game/player/bullet3_1.png");
                // Type 4 passes two images; the sizes below come only from the first, bullet3_2.
                bulletPattern = new BulletPattern(bulletImage, bulletImage2, 4);
                BulletPattern.setSize(15, 15);
                break;
        }
        
        // 计算子弹尺寸
        bulletFrameWidth = bulletImage.getWidth() / 4;
        bulletHeight = bulletImage.getHeight();
        // Subtraction binds before the shift, so the whole difference is halved.
        offsetX = playerWidth - bulletFrameWidth >> 1;
    }

    // ==================== 核心方法 ====================

    /**
     * 创建并启动发射定时器
     * 失败/胜利阶段关闭发射，菜单阶段不做处理，其余阶段在flagC为true时发射
     */
    private void startFireTimer() {
        // 创建定时器
        fireTimer = null;
        // The period is column 3 of the weaponStats row for weaponType - 1 (type 2 reads
        // weaponStats[1][3]), and the first tick runs at once because the delay is 0.
        fireTimer = new Timer();
        
        // 创建定时任务
        TimerTask task = new TimerTask() {
            public final void run() {
                // While either pause flag is set, ticks still arrive but do nothing.
                if (GameState.gamePaused || GameSettings.paused) return;
                
                switch (GameSettings.stage) {
                    case 2:
                    case 3:
                        // The lost and won stages clear flagC, which also stops paint from drawing
                        // bullets; stage 4 leaves it as it is.
                        GameSettings.flagC = false;
                        break;
                    case 4:
                        break;
                    default:
                        // 如果flagC为true，执行发射
                        synchronized (WeaponController.this) {
                        // flagC is checked inside the lock; stopFire clears it under the same lock
                        // before setting the pattern to null, so a later tick does not reach the
                        // null pattern.
                        if (GameSettings.flagC) {
                            // The positions are set before fire, so each shot starts from the
                            // player's current place.
                            fireFromController(WeaponController.this);
                            getBulletPattern(WeaponController.this).fire();
                        }
                        }
                        break;
                }
            }
        };
        
        // 启动定时器
        fireTimer.schedule(task, 0L, 
            GameTables.weaponStats[GameSettings.weaponType - 1][3]);
    }

    /**
     * 释放模式资源
     */
    public final void releasePattern() {
        if (bulletPattern != null) {
            bulletPattern.release();
        }
    }

    /**
     * 绘制子弹
     */
    public final void paint(Graphics g) {
        // Bullets move only through this call, which updates and then draws them each frame; while
        // paused they neither move nor get drawn.
        if (GameSettings.flagC && bulletPattern != null) {
            if (GameSettings.paused) return;
            bulletPattern.update();
            bulletPattern.paint(g);
        }
    }

    /**
     * 重置子弹状态
     */
    public final synchronized void resetBullets() {
        // flagC is off during the refresh and is then set to true whatever it was before, so this
        // also turns firing on.
        GameSettings.flagC = false;
        BulletPattern.refresh();
        GameSettings.flagC = true;
    }

    /**
     * 刷新子弹
     */
    public final void refreshBullets() {
        // Unlike resetBullets, this takes no lock and leaves flagC alone.
        BulletPattern.refresh();
    }

    /**
     * 停止发射
     */
    public final synchronized void stopFire() {
        // flagC is cleared first so a waiting tick sees it off once it gets the lock.
        GameSettings.flagC = false;
        
        // 取消定时器
        if (fireTimer != null) fireTimer.cancel();
        fireTimer = null;
        
        // 停止模式
        if (bulletPattern != null) bulletPattern.stop();
        // After this, releasePattern and paint find no pattern and do nothing.
        bulletPattern = null;
    }

    /**
     * 开始发射
     */
    public final synchronized void startFire() {
        GameSettings.flagC = true;
        startFireTimer();
    }

    /**
     * 根据发射模式调用对应的发射方法
     */
    private final void fireByLevel() {
        // Mode 1 fires back, 2 forward, 3 lower and 4 upper; any other value fires from the
        // positions set on the previous tick.
        switch (GameSettings.fireMode) {
            case 1:
                fireBack();
                break;
            case 2:
                fireForward();
                break;
            case 3:
                fireLower();
                break;
            case 4:
                fireUpper();
                break;
        }
    }

    /**
     * 向上发射
     * 武器类型1、2为单发，3、4为三发
     */
    private final void fireUpper() {
        switch (GameSettings.weaponType) {
            case 1:
                // With the player at (100, 200), width 40 and height 30, type 1 places the shot at
                // (115, 181).
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x + player.getWidth() - 25,
                    ((AnimatedSprite)player).y - (player.getHeight() >> 1) - 4);
                break;
                
            case 2:
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x + player.getWidth() - 25,
                    ((AnimatedSprite)player).y + 2 - (player.getHeight() >> 1));
                break;
                
            case 3:
                // Type 3 stacks three shots at one x, offset -8, -2 and +5 in y from y - height /
                // 2.
                int[] x3 = new int[3];
                int[] y3 = new int[3];
                x3[0] = ((AnimatedSprite)player).x + 7;
                x3[1] = ((AnimatedSprite)player).x + 7;
                x3[2] = ((AnimatedSprite)player).x + 7;
                y3[0] = ((AnimatedSprite)player).y - (player.getHeight() >> 1) - 8;
                y3[1] = ((AnimatedSprite)player).y - (player.getHeight() >> 1) - 2;
                y3[2] = ((AnimatedSprite)player).y - (player.getHeight() >> 1) + 5;
                bulletPattern.setPositions(x3, y3);
                break;
                
            case 4:
                int[] x4 = new int[3];
                int[] y4 = new int[3];
                x4[0] = ((AnimatedSprite)player).x;
                x4[1] = ((AnimatedSprite)player).x - 3;
                x4[2] = ((AnimatedSprite)player).x;
                y4[0] = ((AnimatedSprite)player).y - (player.getHeight() >> 1) - 5;
                y4[1] = ((AnimatedSprite)player).y - (player.getHeight() >> 1) - 2;
                y4[2] = ((AnimatedSprite)player).y - (player.getHeight() >> 1) + 11;
                bulletPattern.setPositions(x4, y4);
                break;
        }
    }

    /**
     * 向下发射
     * 武器类型1、2为单发，3、4为三发
     */
    private final void fireLower() {
        switch (GameSettings.weaponType) {
            case 1:
                // x moves left by 10 plus bulletHeight; with x 100 and bulletHeight 15 the shot
                // starts at 75.
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x - 10 - bulletHeight,
                    ((AnimatedSprite)player).y - player.getHeight() + 3);
                break;
                
            case 2:
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x - 10 - bulletHeight,
                    ((AnimatedSprite)player).y - player.getHeight() + 7);
                break;
                
            case 3:
                int[] x3 = new int[3];
                int[] y3 = new int[3];
                x3[0] = ((AnimatedSprite)player).x - 8 - bulletHeight;
                x3[1] = ((AnimatedSprite)player).x - 8 - bulletHeight;
                x3[2] = ((AnimatedSprite)player).x - 8 - bulletHeight;
                y3[0] = ((AnimatedSprite)player).y - player.getHeight() + 1;
                y3[1] = ((AnimatedSprite)player).y - player.getHeight() + 7;
                y3[2] = ((AnimatedSprite)player).y - player.getHeight() + 13;
                bulletPattern.setPositions(x3, y3);
                break;
                
            case 4:
                int[] x4 = new int[3];
                int[] y4 = new int[3];
                x4[0] = ((AnimatedSprite)player).x - 10 - bulletHeight;
                x4[1] = ((AnimatedSprite)player).x - 13 - bulletHeight;
                x4[2] = ((AnimatedSprite)player).x - 10 - bulletHeight;
                y4[0] = ((AnimatedSprite)player).y - player.getHeight() + 2;
                y4[1] = ((AnimatedSprite)player).y - player.getHeight() + 6;
                y4[2] = ((AnimatedSprite)player).y - player.getHeight() + 18;
                bulletPattern.setPositions(x4, y4);
                break;
        }
    }

    /**
     * 向前发射
     * 武器类型1、2为单发，3、4为三发
     */
    private final void fireForward() {
        switch (GameSettings.weaponType) {
            case 1:
                // Uses the cached offsetX and playerHeight; with x 100 and offsetX 12, type 1
                // starts at x 72.
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x - offsetX - 16,
                    ((AnimatedSprite)player).y - playerHeight + 10);
                break;
                
            case 2:
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x - offsetX - 6,
                    ((AnimatedSprite)player).y - playerHeight + 10);
                break;
                
            case 3:
                int[] x3 = new int[3];
                int[] y3 = new int[3];
                x3[0] = ((AnimatedSprite)player).x - offsetX - 6;
                x3[1] = ((AnimatedSprite)player).x - offsetX - 12;
                x3[2] = ((AnimatedSprite)player).x - offsetX - 18;
                y3[0] = ((AnimatedSprite)player).y - playerHeight + 10;
                y3[1] = ((AnimatedSprite)player).y - playerHeight + 10;
                y3[2] = ((AnimatedSprite)player).y - playerHeight + 10;
                bulletPattern.setPositions(x3, y3);
                break;
                
            case 4:
                int[] x4 = new int[3];
                int[] y4 = new int[3];
                x4[0] = ((AnimatedSprite)player).x - offsetX;
                x4[1] = ((AnimatedSprite)player).x - offsetX - 10;
                x4[2] = ((AnimatedSprite)player).x - offsetX - 15;
                y4[0] = ((AnimatedSprite)player).y - playerHeight + 15;
                y4[1] = ((AnimatedSprite)player).y - playerHeight + 10;
                y4[2] = ((AnimatedSprite)player).y - playerHeight + 15;
                bulletPattern.setPositions(x4, y4);
                break;
        }
    }

    /**
     * 向后发射
     * 武器类型1、2为单发，3、4为三发
     */
    private final void fireBack() {
        switch (GameSettings.weaponType) {
            case 1:
                // Adds the player's width to y, plus 3 more when bonus is 1; only types 1 and 2
                // add that extra.
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x - offsetX - 22,
                    ((AnimatedSprite)player).y - 20 + player.getWidth() 
                        + (GameSettings.bonus == 1 ? 3 : 0));
                break;
                
            case 2:
                bulletPattern.setPosition(
                    ((AnimatedSprite)player).x - offsetX - 10,
                    ((AnimatedSprite)player).y - 10 + player.getWidth()
                        + (GameSettings.bonus == 1 ? 3 : 0));
                break;
                
            case 3:
                int[] x3 = new int[3];
                int[] y3 = new int[3];
                x3[0] = ((AnimatedSprite)player).x - offsetX - 12;
                x3[1] = ((AnimatedSprite)player).x - offsetX - 18;
                x3[2] = ((AnimatedSprite)player).x - offsetX - 24;
                y3[0] = ((AnimatedSprite)player).y - 20 + player.getWidth();
                y3[1] = ((AnimatedSprite)player).y - 20 + player.getWidth();
                y3[2] = ((AnimatedSprite)player).y - 20 + player.getWidth();
                bulletPattern.setPositions(x3, y3);
                break;
                
            case 4:
                int[] x4 = new int[3];
                int[] y4 = new int[3];
                x4[0] = ((AnimatedSprite)player).x - offsetX - 5;
                x4[1] = ((AnimatedSprite)player).x - offsetX - 15;
                x4[2] = ((AnimatedSprite)player).x - offsetX - 20;
                y4[0] = ((AnimatedSprite)player).y - 17 + player.getWidth();
                y4[1] = ((AnimatedSprite)player).y - 20 + player.getWidth();
                y4[2] = ((AnimatedSprite)player).y - 17 + player.getWidth();
                bulletPattern.setPositions(x4, y4);
                break;
        }
    }

    // ==================== 静态访问器（供内部类使用） ====================

    /**
     * 访问器：调用 fireByLevel()
     */
    public static void fireFromController(WeaponController ctrl) {
        // The timer task calls this and getBulletPattern with its enclosing controller.
        ctrl.fireByLevel();
    }

    /**
     * 访问器：访问 bulletPattern 字段
     */
    public static BulletPattern getBulletPattern(WeaponController ctrl) {
        return ctrl.bulletPattern;
    }
}
