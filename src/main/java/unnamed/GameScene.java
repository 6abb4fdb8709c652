/*
 * Runs one level's play screen as a small state machine keyed on GameSettings.stage: 1 playing, 2
 * lost, 3 won and 4 the pause menu. update advances the logic for the current stage, and paint2
 * refreshes input and then draws that stage. The lose, win and menu sprites are built lazily the
 * first time paint2 draws their stage, and update does nothing for that stage until they exist. In
 * the lost and won stages two copies of a banner slide in from opposite edges through
 * updateSprites. Once the right banner reaches the centre and a one-second wait has passed, reset
 * releases the player, background and HUD, and the scene switches; a win also flies the player off
 * the top and saves progress first. The constructor sets the stage and loads settings before it
 * loads images and builds objects.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主游戏场景
 */
public final class GameScene implements Screen {

    // ===== 游戏对象 =====
    public Player player;                   // 玩家
    /**
     * Loaded once by loadImages from the constructor; stopImage is the exception and stays null
     * until the first paintPlaying call.
     */
    public Image explosionImage;            // 爆炸图
    public Image effectImage;               // 特效图
    public Image bossBlowImage;             // Boss爆炸图
    public Image boss2BulletImage;          // Boss2子弹图
    public Image boss3BulletImage;          // Boss3子弹图
    public Image bullet5Image;              // 子弹5图
    public Image stopImage;                 // 暂停图标

    // 暂停菜单尺寸
    private int menuX, menuY;
    /**
     * Computed only once, when paint2 first builds stopMenuSprite, so they keep the screen size of
     * that moment.
     */
    private int menuWidth, menuHeight;
    private int itemX, itemY;
    /**
     * 0 selects continue and 1 selects exit; updateMenu wraps it between these two values only.
     */
    private int menuCursor;                 // 菜单光标位置

    // public fields（供其他类访问）
    public AnimatedSprite2 bulletBow;
    /**
     * Set by the first playing update, which calls player.stopWeapon exactly once while the player
     * is alive.
     */
    public boolean started;
    
    // private fields
    private AnimatedSprite2 loseSprite;     // 失败动画精灵
    private AnimatedSprite2 loseSpriteTwo;  // 失败动画精灵2
    private AnimatedSprite2 winSprite;      // 胜利动画精灵
    private AnimatedSprite2 winSpriteTwo;   // 胜利动画精灵2
    private AnimatedSprite2 stopMenuSprite; // 暂停菜单精灵
    private Background background;           // 背景
    public Config hud;              // HUD配置
    /**
     * Refreshed on every update in which a banner or the flying player still moves, so each
     * one-second wait counts from the moment the movement stopped.
     */
    private long lastTime;               // 时间计时器

    /**
     * 构造函数 - 初始化游戏场景
     */
    public GameScene() {
        // 进入游玩阶段
        GameSettings.stage = 1;
        
        // 加载设置
        GameSettings.loadSettings();
        
        // 加载图片资源
        loadImages();
        
        // 初始化游戏对象
        initObjects();
        
        // 设置定时器间隔
        GameMIDlet.TIMER_PRE_FRAME = 35;
        
        // 内存GC
        Runtime.getRuntime().gc();
    }

    /**
     * 加载基础图片资源
     */
    private void loadImages() {
        // 爆炸和效果图
        explosionImage = Resources.loadImage("/res/game/baozha.png");
        effectImage = Resources.loadImage("/res/game/123.png");
        bossBlowImage = Resources.loadImage("/res/game/bossBlow1.png");
        
        // Boss子弹图
        boss2BulletImage = Resources.loadImage("/res/game/boss2Bullet.png");
        Resources.loadImage("/res/game/bullet2.png");
        boss3BulletImage = Resources.loadImage("/res/game/boss3bullet.png");
        bullet5Image = Resources.loadImage("/res/game/bullet5.png");
        
        // 弓箭子弹精灵
        bulletBow = new AnimatedSprite2(
            Resources.loadImage("/res/game/bulletBow.png"), 6, 0, 1);
        bulletBow.frameDelay = 20;
        
        Runtime.getRuntime().gc();
    }
    
    /**
     * 初始化游戏对象
     */
    private void initObjects() {
        background = new Background();
        // Player and Config are handed this scene; the constructor runs loadImages before this, so
        // the image fields are already filled when they are built.
        player = new Player(this);
        hud = new Config(this);
    }

    /**
     * 每帧更新游戏逻辑
     */
    public final void update() {
        // Stages 1 and 4 break out to the pending-level check below, while 2 and 3 return, so that
        // check runs only while playing or in the menu.
        switch (GameSettings.stage) {
            case 1:  // 游玩中
                updatePlaying();
                break;

            case 2:  // 失败
                // loseSprite is created by paint2, so this stage waits until its first frame has
                // been drawn.
                if (loseSprite == null) return;
                // updateSprites returns true only once the right banner has stopped, and lastTime
                // was last set on its final move, so the switch comes about a second after it
                // stops.
                if (updateSprites(loseSprite, loseSpriteTwo) && 
                    System.currentTimeMillis() - lastTime > 1000L) {
                    reset();
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameState.switching = true;
                    GameState.goToScene(10002);
                }
                return;

            case 3:  // 胜利
                GameState.inputLocked = false;
                updateWin();
                return;

            case 4:  // 菜单
                updateMenu();
                break;
        }

        // 满足条件时转入失败状态
        if (GameSettings.pendingLevel == 4 && GameSettings.subPhase == 0) {
            GameState.inputLocked = false;
            GameSettings.stage = 2;  // 失败
        }
    }

    /**
     * 更新游玩中的逻辑
     */
    private final void updatePlaying() {
        // 更新背景
        background.update();
        
        // 首次更新时调用一次
        if (!started && !player.gameOver) {
            player.stopWeapon();
            started = true;
        }
        
        if (player != null && !player.gameOver) {
            player.handleInput();
            player.checkDeath();
        }
        
        // 暂停检测
        if (GameState.isKeyHeld(131072) && !player.gameOver) {
            // Stage 4 is the pause menu; it is not entered once the player is game over.
            GameSettings.stage = 4;
        }

    }

    // ================================================================
    //  精灵动画更新
    // ================================================================

    /**
     * 更新死亡/胜利精灵（从两边向中心移动）
     * 
     * @param spriteLeft  左侧精灵
     * @param spriteRight 右侧精灵
     * @return true 动画完成，false 还在播放
     */
    private final boolean updateSprites(AnimatedSprite2 spriteLeft, AnimatedSprite2 spriteRight) {
        // 左侧精灵向右移动直到到达中心左侧
        if (spriteLeft.x + 5 < (GameState.screenWidth >> 1) - spriteLeft.getWidth()) {
            // The left banner moves 3 px per update while x + 5 is left of centre minus its width;
            // with screenWidth 240 and width 100 it moves while x < 15, so from -100 it needs 39
            // steps.
            spriteLeft.move(3, 0);
        }
        
        // 右侧精灵向左移动直到到达屏幕中心
        if (spriteRight.x > GameState.screenWidth >> 1) {
            // The right banner moves 5 px per update while x is right of centre; from 340 (240 +
            // 100) it reaches 120 after 44 steps, and only this banner decides the return value.
            spriteRight.move(-5, 0);
            lastTime = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    // ================================================================
    //  胜利处理
    // ================================================================

    /**
     * 更新胜利动画和流程
     */
    private final void updateWin() {
        GameSettings.flagD = false;
        
        // winSprite is built by paint2; until both banners are in place the rest of the win flow
        // waits.
        if (winSprite == null || !updateSprites(winSprite, winSpriteTwo)) return;
        
        GameSettings.flagD = false;
        player.setDefaultFrame();     // 重置玩家帧
        
        // 玩家向上飞出屏幕
        if (((AnimatedSprite) player).y > -player.getHeight()) {
            // The player rises 5 px per update until y drops to minus its height or below.
            player.moveBy(0, -5);
            lastTime = System.currentTimeMillis();
            return;
        } 
        
        // 1秒延迟后切换场景
        if (System.currentTimeMillis() - lastTime > 1000L) {
            // Mode 4 takes the else branch and ends the run; any other mode advances to the next
            // one.
            if (GameSettings.mode != 4) {
                // 非最终关卡：保存进度并进入关卡选择页面
                reset();
                // Adds the bonus before mode is incremented, so finishing mode 2 adds 4000 and
                // moves on to mode 3.
                GameSettings.totalScore += GameSettings.mode * 2000;
                GameSettings.mode++;
                // Clamps targetScore so it is never saved below zero.
                if (GameSettings.targetScore <= 0) GameSettings.targetScore = 0;
                GameSettings.saveSettings();
                
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                GameState.switching = true;
                StageScreen.state = 2;
                GameState.goToScene(6);
            } else {
                // 最终关卡：重置设置并返回主菜单
                GameSettings.resetDefaults();
                // After the final mode the settings return to their defaults and the menu is
                // opened with MainMenuScreen.state 8.
                reset();
                
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                GameState.switching = true;
                MainMenuScreen.state = 8;
                GameState.goToScene(2);
            }
        }
    }

    /**
     * 更新菜单选择
     */
    private final void updateMenu() {
        // 上键
        if (GameState.isKeyHeld(4100)) {
            // Pressing up from 0 wraps to 1, and any other position steps up by one.
            if (menuCursor <= 0) { 
                menuCursor = 1; 
                return; 
            }
            menuCursor--;
            return;
        }
        // 下键
        if (GameState.isKeyHeld(8448)) {
            // Pressing down from 1 wraps to 0.
            if (menuCursor >= 1) { 
                menuCursor = 0; 
                return; 
            }
            menuCursor++;
            return;
        }
        // 确认
        if (GameState.isKeyHeld(262176)) {
            switch (menuCursor) {
                case 0: 
                    GameSettings.stage = 1;  // 继续游戏
                    break;
                case 1:  // 退出到主菜单
                    reset();
                    // On exit bestScore is set to 100; when selectedSlot is positive, targetScore
                    // is read from levelLimits row selectedSlot - 1, so slot 2 reads
                    // levelLimits[1][0].
                    GameSettings.bestScore = 100;
                    if (GameSettings.selectedSlot > 0) {
                        GameSettings.targetScore = GameTables.levelLimits[GameSettings.selectedSlot - 1][0];
                    }
                    GameSettings.saveSettings();
                    try {
                        Thread.sleep(50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GameState.switching = true;
                    MainMenuScreen.state = -1;
                    GameState.goToScene(2);
            }
        }
    }

    // ================================================================
    //  绘制方法
    // ================================================================

    /**
     * 主绘制方法
     */
    public final void paint2(Graphics g) {
        // 更新按键状态
        GameState.updateInput();
        
        // Stages 2 and 3 paint the game first and draw their banners over it, while stage 4 draws
        // only the menu.
        switch (GameSettings.stage) {
            case 1:  // 游玩中
                paintPlaying(g);
                break;
                
            case 2:  // 失败
                paintPlaying(g);  // 先画游戏背景
                // 初始化失败精灵
                if (loseSprite == null) {
                    Image loseImg = Resources.loadImage("/res/game/shibai.png");
                    // Both banners share one image and are vertically centred; with screenHeight
                    // 320 and a height of 40, y is 140, and they start just off the left and right
                    // edges.
                    loseSprite = new AnimatedSprite2(loseImg, 2, 0, 0);
                    loseSprite.side = 0;
                    loseSprite.setPosition(-loseSprite.getWidth(), 
                        (GameState.screenHeight - loseSprite.getHeight()) >> 1);
                        
                    loseSpriteTwo = new AnimatedSprite2(loseImg, 2, 0, 0);
                    loseSpriteTwo.side = 1;
                    loseSpriteTwo.setPosition(GameState.screenWidth + loseSprite.getWidth(),
                        (GameState.screenHeight - loseSprite.getHeight()) >> 1);
                }
                loseSprite.paint(g);
                loseSpriteTwo.paint(g);
                break;
                
            case 3:  // 胜利
                paintPlaying(g);  // 先画游戏背景
                // 初始化胜利精灵（类似失败精灵）
                if (winSprite == null) {
                    // Built the same way as the lose banners, from the win image.
                    Image winImg = Resources.loadImage("/res/game/guoguan.png");
                    winSprite = new AnimatedSprite2(winImg, 2, 0, 0);
                    winSprite.side = 0;
                    winSprite.setPosition(-winSprite.getWidth(), 
                        (GameState.screenHeight - winSprite.getHeight()) >> 1);
                        
                    winSpriteTwo = new AnimatedSprite2(winImg, 2, 0, 0);
                    winSpriteTwo.setPosition(GameState.screenWidth + winSpriteTwo.getWidth(),
                        (GameState.screenHeight - winSpriteTwo.getHeight()) >> 1);
                    winSpriteTwo.side = 1;
                }
                winSprite.paint(g);
                winSpriteTwo.paint(g);
                break;
                
            case 4:  // 菜单
                // 初始化菜单
                if (stopMenuSprite == null) {
                    Image menuImg = Resources.loadImage("/res/game/stopMenu.png");
                    // Frames 0 and 1 of this sprite are drawn as the two menu items.
                    stopMenuSprite = new AnimatedSprite2(menuImg, 0, 2, 0);
                    menuWidth = stopMenuSprite.getWidth() + 20;
                    // Addition binds before the shift, so the height is (h + 10) * 2. With a
                    // screen of 240x320, w 80 and h 20: menuWidth 100, menuHeight 60, menuX 70,
                    // menuY 130, itemX 80, itemY 138.
                    menuHeight = stopMenuSprite.getHeight() + 10 << 1;
                    menuX = (GameState.screenWidth - menuWidth) >> 1;
                    menuY = (GameState.screenHeight - menuHeight) >> 1;
                    itemX = menuX + ((menuWidth - stopMenuSprite.getWidth()) >> 1);
                    itemY = menuY + 8;
                }
                // 绘制菜单背景
                BackFrame.drawFrameBox(g, menuX, menuY, menuWidth, menuHeight);
                // 绘制菜单项
                for (int i = 0; i < 2; i++) {
                    stopMenuSprite.frameIndex = i;
                    // Each item steps down by h + 5, so in that example the second item sits at
                    // 163; the highlight box uses the same step for menuCursor and is 5 px wider
                    // on each side and 2 px taller above and below.
                    stopMenuSprite.setPosition(itemX, itemY + i * (stopMenuSprite.getHeight() + 5));
                    stopMenuSprite.paint(g);
                }
                // 绘制选中框
                BackFrame.drawFrameBox(g, itemX - 5, itemY + menuCursor * (stopMenuSprite.getHeight() + 5) - 2,
                    stopMenuSprite.getWidth() + 10, stopMenuSprite.getHeight() + 4);
                break;
        }
    }

    // 绘制游戏画面
    private void paintPlaying(Graphics g) {
        // 绘制背景
        background.paint(g);
        
        // 绘制HUD
        if (hud != null) {
            // hud and player are null after reset, so these checks skip them.
            hud.paint(g);
        }
        
        // 绘制玩家
        if (player != null) {
            player.paint(g);
        }
        
        // 绘制暂停按钮
        if (stopImage == null) {
            stopImage = Resources.loadImage("/res/game/stop.png");
        }
        // Anchored by its bottom-right corner, 10 px in from the right and bottom edges.
        g.drawImage(stopImage, GameState.screenWidth - 10, GameState.screenHeight - 10, 
                    Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * 清理所有游戏资源
     */
    private void reset() {
        // Turns off the three GameState flags before the objects are released.
        GameState.inputLocked = false;
        GameState.sceneActive = false;
        GameState.drawEnabled = false;
        
        // 释放游戏资源
        if (player != null) player.releaseWeapon();
        player = null;
        
        // background is released but not set to null, unlike player and hud.
        background.release();
        
        if (hud != null) {
            hud.release();
        }
        hud = null;
    }
}
