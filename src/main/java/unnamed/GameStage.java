/*
 * Runs the enemy waves and then the boss fight for one level on its own thread. The constructor
 * loads the six enemy types and the level's boss from a resource pack, builds eight wave arrays
 * plus spare copies of the first six, and starts the thread. run calls updateWave about every 50
 * ms. updateWave starts the next wave named by the level's script once the current wave reports
 * done, and switches to the boss once the script is used up. render draws the current wave and the
 * boss from the caller's thread, and release ends the loop and drops the references.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameStage implements Runnable {
    private BattleScene game;

    private Random random;

    /* type of the wave in play */
    public static int stage;

    /* current incoming enemies */
    public EntityManager wave;

    private boolean paused;

    /**
     * True when the next wave may start. run sets it first so that the first updateWave launches
     * script[0]; after that it holds the last result of wave.updateAll.
     */
    private boolean ready;
    /**
     * Makes boss.finish run only once, when the boss phase begins.
     */
    private boolean bossInit;
    /**
     * Ends the run loop; release sets it, and so does run when it sees game state 2, 3 or 5.
     */
    private boolean stopped;

    /**
     * Enemies for waves 0..7, built in advance and indexed by the numbers in script.
     */
    private PlayerSprite[][] waves;
    /**
     * Second copies of waves 0..5, used once the matching entry in waves has been dropped.
     */
    private PlayerSprite[][] spareWaves;

    /**
     * Write position for appendEnemies; createEnemies and appendEnemies both leave it at the
     * current array length.
     */
    private int spawnIndex;
    public StageController boss;
    private int[] script;
    /**
     * Index into script of the next wave to start; it reaches script.length + 1 before the boss
     * phase begins.
     */
    private int currentWave;
    /**
     * Per-type data and images at index type - 1, filled by initBoss and set to null at the end of
     * initWaves.
     */
    private byte[][] enemyData;
    private Image[] enemyImages;


    public GameStage(BattleScene game)
    {
        this.game = game;

        random = new Random();
        // initBoss has to run before initWaves, because it fills enemyData and enemyImages, which
        // initWaves reads and then releases.
        initBoss();
        initWaves();

        // The thread starts only after every wave is built, so run never sees a partly filled
        // waves array.
        new Thread(this).start();
    }

    public GameStage() { }

    /**
     * type is 1-based, so type 4 reads enemyData[3]; every sprite in the result is of that one
     * type.
     */
    private PlayerSprite[] createEnemies(int count, int type) {
        PlayerSprite[] enemies = new PlayerSprite[count];
        for(int i = 0; i < enemies.length; i++)
        {
            enemies[i] = new PlayerSprite(enemyData[type-1], enemyImages[type-1], type, game);
        }
        spawnIndex = enemies.length;
        return enemies;
    }

    /**
     * Must follow createEnemies or another append on the same array, since it writes from
     * spawnIndex onward. For waves[3], createEnemies(2, 1) gives length 2, appendEnemies with (1,
     * 2) fills index 2, and appendEnemies with (2, 1) fills indexes 3 and 4, for 5 sprites in all.
     */
    private PlayerSprite[] appendEnemies(PlayerSprite[] enemies, int count, int type)
    {
        PlayerSprite[] extended = growArray(enemies, count);
        for(int i = spawnIndex; i < count+spawnIndex; i++)
        {
            extended[i] = new PlayerSprite(enemyData[type-1], enemyImages[type-1], type, game);
        }
        spawnIndex = extended.length;
        if (extended == null) {
            return null;
        }
        return extended;
    }

    /**
     * The new tail slots stay null until the caller fills them.
     */
    private static PlayerSprite[] growArray(PlayerSprite[] source, int count)
    {
        PlayerSprite[] grown = new PlayerSprite[source.length+count];
        System.arraycopy(source, 0, grown, 0, source.length);
        return grown;
    }

    private void startWave0() {
        wave = null;
        // stage is static, so getDetailedDirection reads the current wave type through the class.
        stage = 0;
        if(waves != null)
        {
            // A wave whose first sprite has a null collisionChecker is dropped, and its spare
            // copy in spareWaves is used instead.
            if(waves[0][0].collisionChecker == null)
                 waves[0] = null;
            // Once waves[0] is set to null it stays null, so every later script entry for wave 0
            // reuses the same spare array.
            wave = new EntityManager(waves[0] != null ? waves[0] : spareWaves[0], game, this);
            spawnIndex = 0;
        }
    }

    private void startWave1() {
        wave = null;
        stage = 1;
        if(waves != null)
        {
            if(waves[1][0].collisionChecker == null)
                 waves[1] = null;
            wave = new EntityManager(waves[1] != null ? waves[1] : spareWaves[1], game, this);
            spawnIndex = 0;
        }
    }

    private void startWave2() {
        wave = null;
        stage = 2;
        if(waves != null)
        {
            if(waves[2][0].collisionChecker == null)
                 waves[2] = null;
            wave = new EntityManager(waves[2] != null ? waves[2] : spareWaves[2], game, this);
            spawnIndex = 0;
        }
    }

    private void startWave3() {
        wave = null;
        stage = 3;
        if(waves != null)
        {
            if(waves[3][0].collisionChecker == null)
                 waves[3] = null;
            wave = new EntityManager(waves[3] != null ? waves[3] : spareWaves[3], game, this);
            spawnIndex = 0;
        }
    }

    private void startWave4() {
        wave = null;
        stage = 4;
        if(waves != null)
        {
            if(waves[4][0].collisionChecker == null)
                 waves[4] = null;
            wave = new EntityManager(waves[4] != null ? waves[4] : spareWaves[4], game, this);
            spawnIndex = 0;
        }
    }

    private void startWave5() {
        wave = null;
        stage = 5;
        if(waves != null)
        {
            if(waves[5][0].collisionChecker == null)
                 waves[5] = null;
            wave = new EntityManager(waves[5] != null ? waves[5] : spareWaves[5], game, this);
            spawnIndex = 0;
        }
    }

    /**
     * Waves 6 and 7 have no spare copy in spareWaves, so they always use waves[n].
     */
    private void startWave6() {
        wave = null;
        stage = 6;
        // The same sprite array is passed every time the script names wave 6.
        wave = new EntityManager(waves[6], game, this);
        spawnIndex = 0;
    }

    /**
     * Built like wave 6: one type-6 enemy followed by four of type 4.
     */
    private void startWave7() {
        wave = null;
        stage = 7;
        wave = new EntityManager(waves[7], game, this);
        spawnIndex = 0;
    }

    /**
     * The wave is drawn before the boss, so the boss is painted on top.
     */
    public final void render(Graphics g) {
        if(!paused)
        {
            if(wave != null )
                wave.paintEntities(g);
            if(boss != null)
                boss.draw(g);
        }
    }

    /**
     * Returns min..min+range. For example, randomInt(2, 5) yields 2..7. A range of -1
     * divides by zero.
     */
    public final int randomInt(int min, int range) {
        return Math.abs(random.nextInt() % (range+1)) + min;
    }

    /**
     * Also resets static state in EntityManager and StageController, so the effect reaches beyond
     * this instance. run exits at its next loop check, after its current sleep.
     */
    public final void release() {
        stopped = true;
        EntityManager.finishedCount = null;
        waves = null;
        spareWaves = null;
        wave = null;
        StageController.busy = true;
        boss = null;
        Runtime.getRuntime().gc();
    }

    /**
     * Coarse aim toward the player. Straight up, straight down and an exact overlap all give 1;
     * the three dx == 0 checks cover every dy, so the division below never has dx at 0.
     */
    private final int getDirection(Sprite2 sprite) {
        int dx = game.player.x - sprite.x;
        int dy = game.player.y - sprite.y;

        // perfect directions
        if(dx == 0 && dy > 0)
        {
            return 1;
        }
        if(dx == 0 && dy < 0)
        {
            return 1;
        }
        if(dx == 0 && dy == 0)
        {
            return 1;
        }
        // |dy/dx| scaled by 1000 in integer math. For example, dx=10 and dy=15 give 1500, so the
        // result is 3. Only targets below the sprite (dy > 0) are classified; all others fall
        // through to the current direction.
        int slope = Math.abs(1000 * dy / dx);
        if(dx > 0 && dy > 0)
        {
            // A slope of exactly 1732 meets the first test, giving 3 on the right and 2 on the
            // left. A slope above 2309 matches no test and keeps the current direction.
            if(slope >= 0 && slope <= 1732)
                return 3;
            if(slope >= 1732 && slope <= 2309)
                return 1;
        }
        if(dx < 0 && dy > 0)
        {
            if(slope >= 0 && slope <= 1732)
                return 2;
            if(slope >= 1732 && slope <= 2309)
                return 1;
        }
        return sprite.direction;
    }

    /**
     * Eight-way aim toward the player, using the values marked in the inline labels; 4 is also
     * returned for a target straight above. In stage 6 the aim starts 30 pixels below the sprite's
     * y.
     */
    private final int getDetailedDirection(Sprite2 sprite) {
            int directionX = game.player.x - sprite.x;
            int horizontal = 0;
            int directionY = game.player.y - (stage != 6 ? sprite.y : sprite.y + 30);
            if(directionX == 0 && directionY > 0) return 1; // down
            if(directionX == 0 && directionY < 0) return 4;
            if(directionX == 0 && directionY == 0) return 1;
            if(directionX > 0 && directionY == 0) return 7; // right
            if(directionX < 0 && directionY == 0) return 3; // left


        // The five axis cases return before this line, so directionX is never 0 here. The ratio is
        // |dy/dx| times 1000, truncated. With directionX 10: directionY 3 gives 300 and returns 7;
        // directionY 10 gives 1000 and returns 0; directionY 30 gives 3000 and returns 1. A ratio
        // of exactly 414 takes the flatter direction.
        int ratio = Math.abs(1000 * directionY / directionX);
        if(directionX > 0 && directionY > 0)
        {
            if(ratio >= 0 && ratio <= 414)
                return 7; // right
            if(ratio >= 414 && ratio <= 2414)
                return 0; // down-right
            if(ratio > 2414)
                return 1; // down
        }
        if(directionX < 0 && directionY > 0)
        {
            if(ratio >= 0 && ratio <= 414)
                return 3; // left
            if(ratio >= 414 && ratio <= 2414)
                return 2; // down-left
            if(ratio > 2414)
                return 1; // down
        }
        if(directionX > 0 && directionY < 0)
        {
            if(ratio >= 0 && ratio <= 414)
                return 7; // right
            if(ratio >= 414 && ratio <= 2414)
                return 4; // up-right
            if(ratio > 2414)
                return 5; // up
        }
        if(directionX < 0 && directionY < 0)
        {
            if(ratio >= 0 && ratio <= 414)
                return 3; // left
            if(ratio >= 414 && ratio <= 2414)
                return 6; // up-left
            if(ratio > 2414)
                return 5; // up
        }
        return sprite.direction;
    }

    /**
     * Directions 1 to 3 aim at the player; any other value keeps the current direction.
     */
    public final int resolveDirection(int direction, Sprite2 sprite) {
        int resolvedDirection = sprite.direction;
        switch(direction)
        {
            case 1:
                resolvedDirection = getDetailedDirection(sprite);
                break;
            case 2:
                resolvedDirection = getDetailedDirection(sprite);
                break;
            case 3:
                resolvedDirection = getDetailedDirection(sprite);
                break;
            case 4:
                getDirection(sprite);
                break;
        }
        return resolvedDirection;
    }

    public final void run() {
        // Set before the 3-second wait, so the first updateWave call after the wait starts
        // script[0].
        ready = true;
        try
        {
            Thread.currentThread().sleep(3000L);
        } catch(InterruptedException e) { }

        while(!stopped) {
            // While paused, cancelled or in state 4 the loop only sleeps. States 2, 3 and 5 end
            // the thread, and every other state advances the waves.
            if(!Screen.paused && !GameSettings.cancelled && GameSettings.gameState != 4) {
                switch(GameSettings.gameState) {
                    case 2:
                    case 3:
                    case 5:
                        stopped = true;
                        return;
                    default:
                        updateWave();
                        break;
                }
            }
            try
            {
                Thread.currentThread().sleep(50L);
            } catch(InterruptedException e) { }
        }
    }

    /**
     * The phase depends on currentWave. Below script.length, it waits for the current wave to
     * finish and then starts script[currentWave]. At script.length, a finished wave only
     * increments currentWave. Above it, the boss runs. With a 10-entry script, the last wave
     * starts when currentWave is 9; the tick after that wave finishes moves currentWave from 10 to
     * 11, and the boss phase begins on the following call.
     */
    private final void updateWave() {
        if(currentWave > script.length)
        {
            try
            {
                if(!bossInit)
                {
                    bossInit = true;
                    boss.finish();
                }
                boss.update();
                // While boss.finished is false, this disables input and sets game state 3, which
                // makes run stop on its next pass.
                if(!boss.finished)
                {
                    Screen.inputEnabled = false;
                    GameSettings.gameState = 3;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if(wave != null)
        {
            ready = wave.updateAll();
        }
        if(ready)
        {
            // Clearing ready means the following wave starts only after the new wave's updateAll
            // returns true.
            ready = !ready;
            wave = null;
            System.gc();
            try
            {
                Thread.currentThread().sleep(10L);
            } catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            if(currentWave < script.length)
            {
                switch(script[currentWave])
                {
                    case 0:
                        startWave0();
                        break;
                    case 1:
                        startWave1();
                        break;
                    case 2:
                        startWave2();
                        break;
                    case 3:
                        startWave3();
                        break;
                    case 4:
                        startWave4();
                        break;
                    case 5:
                        startWave5();
                        break;
                    case 6:
                        startWave6();
                        break;
                    case 7:
                        startWave7();
                        break;
                }
            }
            currentWave++;
            return;
        }
    }

    /**
     * Waves 0 and 1 are 5 and 3 enemies of type 4, wave 5 is eight of type 5, and the others mix
     * types through appendEnemies. Every sprite is built here, so starting a wave only wraps an
     * existing array.
     */
    private final void initWaves() {
        initScript();
        waves = new PlayerSprite[8][];

        waves[0] = createEnemies(5, 4);
        waves[1] = createEnemies(3, 4);

        waves[2] = createEnemies(2, 1);
        waves[2] = appendEnemies(waves[2], 2, 3);

        waves[3] = createEnemies(2, 1);
        waves[3] = appendEnemies(waves[3], 1, 2);
        waves[3] = appendEnemies(waves[3], 2, 1);

        waves[4] = createEnemies(2, 3);
        waves[4] = appendEnemies(waves[4], 2, 1);

        waves[5] = createEnemies(8, 5);

        waves[6] = createEnemies(1, 6);
        waves[6] = appendEnemies(waves[6], 4, 4);

        waves[7] = createEnemies(1, 6);
        waves[7] = appendEnemies(waves[7], 4, 4);

        // Spare copies exist only for waves 0..5 and are built with the same calls, so each
        // matches its primary.
        spareWaves = new PlayerSprite[6][];

        spareWaves[0] = createEnemies(5, 4);
        spareWaves[1] = createEnemies(3, 4);

        spareWaves[2] = createEnemies(2, 1);
        spareWaves[2] = appendEnemies(spareWaves[2], 2, 3);

        spareWaves[3] = createEnemies(2, 1);
        spareWaves[3] = appendEnemies(spareWaves[3], 1, 2);
        spareWaves[3] = appendEnemies(spareWaves[3], 2, 1);

        spareWaves[4] = createEnemies(2, 3);
        spareWaves[4] = appendEnemies(spareWaves[4], 2, 1);

        spareWaves[5] = createEnemies(8, 5);

        // After this, createEnemies can no longer be used, so every wave has to exist already.
        enemyData = null;
        enemyImages = null;
        System.gc();
    }

    private final void initScript() {
        // level outside 1..4 leaves script null.
        switch(GameSettings.level) {
            case 1:
                script = (new int[] { 0, 2, 1, 7, 3, 0, 2, 3, 6, 1 });
                break;
            case 2:
                script = (new int[] { 5, 4, 3, 2, 6, 4, 1, 7, 3, 2, 5, 0 });
                break;
            case 3:
                script = (new int[] { 1, 5, 3, 4, 0, 6, 5, 2, 3, 7, 0 });
                break;
            case 4:
                script = (new int[] { 4, 3, 1, 5, 0, 6, 1, 7, 5, 0, 2, 3 });
                break;
        }
    }

    /**
     * Loads data and an image for enemy types 1..6 into index type - 1, then the boss for the
     * current level, all from one pack file.
     */
    private final void initBoss() {
        String enemyPackPath = "/res/game/foe/foe.pak";

        enemyData = new byte[6][];
        enemyImages = new Image[6];
        for (int enemyTypeIndex = 1; enemyTypeIndex <= 6; enemyTypeIndex++) {
            enemyData[enemyTypeIndex - 1] = ResourceLoader.loadBytes(enemyPackPath, (new StringBuffer()).append("enemy").append(enemyTypeIndex).append(".pkdata").toString());
            enemyImages[enemyTypeIndex - 1] = ResourceLoader.loadImage(enemyPackPath, (new StringBuffer()).append("enemy").append(enemyTypeIndex).append(".png").toString());
        }

        byte[] bossData = ResourceLoader.loadBytes(enemyPackPath, (new StringBuffer()).append("boss").append(GameSettings.level).append(".pkdata").toString());
        // level 1..4 maps to boss types 7..10.
        int bossType = 7 + (GameSettings.level - 1);
        boss = new StageController(bossData, ResourceLoader.loadImage(enemyPackPath, (new StringBuffer()).append("boss").append(GameSettings.level).append(".png").toString()), bossType, game);

        // Only the level-4 boss gets two extra actors attached to its sprite.
        if(bossType == 10) {
            byte[] bossActionData = ResourceLoader.loadBytes(enemyPackPath, "boss4act.pkdata");
            // Both actors share one data array but load their own image. They show frames 6 and 9,
            // placed either side of the boss sprite position.
            boss.bossSprite.controlA = new Actor(bossActionData, ResourceLoader.loadImage(enemyPackPath,"boss4act.png"));
            boss.bossSprite.controlA.setAnimation(6);
            boss.bossSprite.controlA.setPosition(boss.bossSprite.x+10, boss.bossSprite.y+13);
            boss.bossSprite.controlB = new Actor(bossActionData, ResourceLoader.loadImage(enemyPackPath,"boss4act.png"));
            boss.bossSprite.controlB.setAnimation(9);
            boss.bossSprite.controlB.setPosition(boss.bossSprite.x-10, boss.bossSprite.y+15);
        }
        ResourceLoader.clearCache();
        Runtime.getRuntime().gc();
    }
}
