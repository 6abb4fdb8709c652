package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player
	extends AnimatedSprite
implements GameTables
{
	private int []frames;
	public boolean flashing;
	public boolean gameOver;
	private int energyBarWidth;
	private int powerBarWidth;
	private int fourthShot;
	private int thirdShot;
	private int firstShot;
	private int secondShot;
	private Image shieldImage;
	private Image frameImage;
	private Image barImage;
	private Image lifeImage;
	private int shieldFrameWidth;
	private int shieldHeight;
	private int shieldOffsetX;
	private int shieldOffsetY;
	private int armOffsetX;
	private int armOffsetY;
	private int bulletIndex                       = 0;
	private boolean[] bulletActive;
	private MissileTracker []arrows;
	private WeaponController weapon;
	private AnimatedSprite2 armCircle;
	private AnimatedSprite2 deathAnim;
	private AnimatedSprite2 []bullets;
	private AnimatedSprite2 hud;
	private GameScene view;
	private long hurtTime;
	private long deathTime;

	public Player(GameScene gameScene) {
		this.view = gameScene;
		loadImages();
		if (GameSettings.wpnSpeed > 0) {
			energyBarWidth = barImage.getWidth();
			energyBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), GameTables.levelLimits[GameSettings.selectedSlot - 1][0]), GameTables.levelLimits[GameSettings.selectedSlot - 1][0] - GameSettings.wpnSpeed);
		}
		else {
			energyBarWidth = 0;
		}
		powerBarWidth = barImage.getWidth();
		powerBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), 100), 100 - GameSettings.linesCleared);
		GameSettings.pendingCount = 2;
		this.bulletActive = new boolean[this.bullets.length];
		this.weapon = new WeaponController(this);
		this.setPosition(GameState.gameWidth >> 1, GameState.gameHeight - 30);
        GameSettings.pendingLevel = 3;
	}

    private final void loadImages() {
		if (GameSettings.lives == 6) {
			shieldImage = Resources.loadImage("/res/game/player/dun.png");
			shieldFrameWidth = this.shieldImage.getWidth() >> 2;
			shieldHeight = this.shieldImage.getHeight();
			shieldOffsetY = -15;
			shieldOffsetX = -12;
			flashing = true;
		}
		armCircle = new AnimatedSprite2(Resources.loadImage("/res/game/player/armCircle.png"), 4, 0, -1);
		armOffsetX = -10;
		armOffsetY = -32;
		armCircle.duration = 50;
		armCircle.nextFrame();
		bullets = new AnimatedSprite2[] { new AnimatedSprite2(Resources.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimatedSprite2(Resources.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimatedSprite2(Resources.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimatedSprite2(Resources.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimatedSprite2(Resources.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1) };
		for (int i = 0; i < this.bullets.length; ++i) {
			this.bullets[i].duration = 20;
		}
		hud = new AnimatedSprite2(Resources.loadImage("/res/game/player/tiaoStr.png"), 0, 2, 0);
		barImage = Resources.loadImage("/res/game/player/tiao.png");
		frameImage = Resources.loadImage("/res/game/player/frameTiao.png");
		deathAnim = new AnimatedSprite2(view.bossBlowImage, 7, 0, 1);
		deathAnim.duration = 150;
        super.loadFrames(new StringBuffer().append("/res/game/player/palyer").append(GameSettings.bonus + 1).append(".jdoe").toString(), Resources.loadImage(new StringBuffer().append("/res/game/player/palyer").append(GameSettings.bonus + 1).append(".png").toString()));
		if (GameSettings.lives == 6) {
			frames = new int[] { 4, 5, 6, 7 };
		}
		else {
			if (GameSettings.lives == 5) {
				arrows = new MissileTracker[] { new MissileTracker(view), new MissileTracker(view) };
                arrows[0].moveTo((GameState.gameWidth >> 1) - 5, GameState.gameHeight - 30);
                arrows[1].moveTo((GameState.gameWidth >> 1) + 5, GameState.gameHeight - 30);
                GameSettings.flagD = true;
				arrows[0].setTrailLevel(10);
				arrows[1].setTrailLevel(10);
			}
			frames = new int[] { 0, 1, 2, 3 };
		}
        super.setFrame(frames[1]);
	}

	private final void updateWeapon() {
		if (weapon != null) {
			weapon.resetBullets();
		}
	}

	public final void setDefaultFrame() {
        super.setFrame(frames[1]);
	}

	public final void stopWeapon() {
		if (weapon != null) {
			weapon.startFire();
		}
	}

	public final void releaseWeapon() {
		weapon.stopFire();
        GameSettings.flagD = false;
		this.flashing = false;
	}

	private final void updateArmOffset() {
		switch (GameSettings.pendingCount) {
		case 2: {
			shieldOffsetY = -15;
			shieldOffsetX = -12;
			break;
		}
		case 1: {
			shieldOffsetX = this.getHalfWidth() - shieldFrameWidth - 10;
			shieldOffsetY = this.getHalfHeight() - shieldHeight - 17;
			break;
		}
        case 3: {
            shieldOffsetX = -10;
            shieldOffsetY = -13;
            break;
        }
		case 4: {
			shieldOffsetX = this.getHalfWidth() - shieldFrameWidth - 20;
			shieldOffsetY = -18;
			break;
		}
		}
	}

	public final void paint(Graphics canvas) {
		switch (GameSettings.pendingLevel) {
		case 3: {
			drawPlayer(canvas);
			if (GameSettings.lives == 6) {
				drawShield(canvas);
			}
			if (GameSettings.lives == 5 && GameSettings.flagD) {
				drawHelpers(canvas);
			}
			break;
		}
		case 1: {
			this.deathAnim.paint(canvas);
			if (!this.deathAnim.finished) {
				if (!GameSettings.gameOver) {
	                GameState.inputEnabled = false;
	                GameState.trailEnabled = false;
	                GameState.fireEnabled = false;
					GameSettings.paused = true;
	                GameState.setState(2);
					return;
				}
				deathTime = System.currentTimeMillis();
				GameSettings.pendingLevel = 4;
				if (!GameSettings.vibrationEnabled) {
					GameSettings.pendingScore = 2;
					break;
				}
				if (GameSettings.language == 0 && GameSettings.gameOver) {
					weapon.stopFire();
					GameSettings.pendingScore = 2;
				}
			}
			break;
		}
		case 2: {
			drawPlayer(canvas);
			break;
		}
		case 4: {
			if (GameSettings.language > 0 && System.currentTimeMillis() - deathTime > 1000L) {
				respawn();
			}
			break;
		}
        }
		drawHud(canvas);
	}

	private final void respawn() {
		GameSettings.pendingLevel = 3;
		GameSettings.pendingCount = 2;
		--GameSettings.language;
		GameSettings.linesCleared = 100;
		fourthShot = 0;
        thirdShot = 0;
		secondShot = 0;
        firstShot = 0;
		this.setPosition(GameState.gameWidth >> 1, GameState.gameHeight - 30);
		this.applyMovement();
        super.setFrame(frames[1]);
        firstShot = 1;
		weapon.releasePattern();
		updateWeapon();
		if (GameSettings.lives == 6) {
			updateArmOffset();
		}
		for (int i = 0; i < bulletActive.length; ++i) {
			bulletActive[i] = false;
		}
		powerBarWidth = barImage.getWidth();
		if (GameSettings.selectedSlot > 0) {
			GameSettings.wpnSpeed = GameTables.levelLimits[GameSettings.selectedSlot - 1][0];
			energyBarWidth = barImage.getWidth();
			energyBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), GameTables.levelLimits[GameSettings.selectedSlot - 1][0]), GameTables.levelLimits[GameSettings.selectedSlot - 1][0] - GameSettings.wpnSpeed);
		}
		else {
			energyBarWidth = 0;
		}
		active = true;
		GameSettings.flagC = true;
		if (GameSettings.lives == 5) {
			arrows[0].launch(posX - 5, posY);
			arrows[1].launch(posX + 5, posY);
			GameSettings.flagD = true;
		}
		GameState.inputEnabled = true;
		gameOver = false;
	}

	private final void drawHelpers(Graphics canvas) {
		if(!GameSettings.flagD)
			return;
		if(arrows[0].active || arrows[1].active){
			for (int i = 0; i < arrows.length; ++i) {
				if (arrows[i].active) {
					arrows[i].update();
					arrows[i].paint(canvas);
				}
			}
			return;
		}
		arrows[0].launch(posX - 5, posY);
		arrows[1].launch(posX + 5, posY);
	}

	private final void drawPlayer(Graphics canvas) {
		if (weapon != null) {
			weapon.paint(canvas);
		}
		super.paintSprite(canvas);
        super.nextFrame();
		if (GameSettings.flagC) {
			armCircle.setPosition(posX + armOffsetX, posY + armOffsetY);
			armCircle.paint(canvas);
		}
		for (int i = 0; i < bulletActive.length; ++i) {
			if (bulletActive[i]) {
				bullets[i].paint(canvas);
				if (!bullets[i].finished) {
					bulletActive[i] = false;
				}
			}
		}
	}

	public final synchronized void fireBullet(int posX, int posY) {
		if (bulletIndex > 4) {
			bulletIndex = 0;
		}
		bulletActive[bulletIndex] = true;
		bullets[bulletIndex].setPosition(posX, posY);
		bullets[bulletIndex].nextFrame();
		++bulletIndex;
	}

	private final void drawHud(Graphics canvas) {
		if (lifeImage == null) {
			lifeImage = Resources.loadImage("/res/game/player/life.png");
		}
		for (int i = 0; i < GameSettings.language; ++i) {
			canvas.drawImage(lifeImage, 5 + i * (5 + lifeImage.getWidth()), GameState.gameHeight - 5, 36);
		}
		hud.setPosition(5, 5);
		hud.frameIndex = 0;
		hud.paint(canvas);
		hud.setPosition(5, 5 + 3 + hud.getHeight());
		hud.frameIndex = 1;
		hud.paint(canvas);
		canvas.drawImage(frameImage, hud.posX + hud.getWidth() + 3, 4, 0);
		canvas.drawImage(frameImage, hud.posX + hud.getWidth() + 3, 5 + hud.getHeight() + 5, 0);
		canvas.setClip(hud.posX + hud.getWidth() + 5, 6, energyBarWidth, this.barImage.getHeight() >> 1);
		canvas.drawImage(barImage, hud.posX + hud.getWidth() + 5, 6, 20);
        GameState.resetClip();
		canvas.setClip(hud.posX + hud.getWidth() + 5, hud.getHeight() + 12, powerBarWidth, this.barImage.getHeight() >> 1);
		canvas.drawImage(barImage, hud.posX + hud.getWidth() + 5, hud.getHeight() + 12 - (this.barImage.getHeight() >> 1), 20);
        GameState.resetClip();
	}

	private final void drawShield(Graphics canvas) {
		if (this.flashing) {
			if (this.bulletIndex == 6) {
				this.bulletIndex = 0;
			}
			if (this.bulletIndex >= 3) {
				Resources.drawClipped(canvas, shieldImage, this.posX + this.shieldOffsetX, this.posY + this.shieldOffsetY, this.shieldFrameWidth, shieldHeight, (GameSettings.pendingCount - 1) * this.shieldFrameWidth, 0, GameState.gameWidth, GameState.gameHeight);
			}
			++this.bulletIndex;
			return;
		}
		if (System.currentTimeMillis() - this.hurtTime > GameTables.stageTimings[1][3]) {
			this.flashing = true;
		}
	}

	private final void applyMovement() {
		switch (GameSettings.pendingCount) {
        case 1: {//符1->下
            armOffsetX = -16;
            armOffsetY = 2;
            moveBy(0, 7);
            if (posY > GameState.gameHeight - 18) {
                setPosition(posX, GameState.gameHeight - 18);
            }
        break;
		}
        case 4: {//符4->右
            armOffsetX = 1;
            armOffsetY = -16;
            moveBy(7, 0);
            if (posX > GameState.gameWidth - 18) {
                setPosition(GameState.gameWidth - 18, posY);
            }
        break;
		}
        case 3: {//符3->左
            armOffsetX = -25;
            armOffsetY = -21;
            moveBy(-7, 0);
            if (posX < 18) {
                setPosition(18, posY);
            }
        break;
		}
        case 2: {//符2->上
            armOffsetX = -10;
            armOffsetY = -32;
            moveBy(0, -7);
            if (posY < 28) {
                setPosition(posX, 28);
            }
        break;
		}
        }
	}

	public final void checkDeath() {
		if (GameSettings.linesCleared <= 0) {
            GameState.inputEnabled = false;
			GameSettings.flagC = false;
			GameSettings.gameOver = false;
			if (GameSettings.language > 0) {
				weapon.refreshBullets();
			}
			GameSettings.flagD = false;
			gameOver = true;
            GameSettings.pendingLevel = 1;
			active = false;
			deathAnim.setPosition(posX - 10, posY - 20);
			deathAnim.nextFrame();
		}
	}

	public final void takeDamage(int amount) {
		if (GameSettings.lives == 6 && flashing) {
			this.flashing = false;
			hurtTime = System.currentTimeMillis();
			return;
		}
		if (GameSettings.wpnSpeed > 0) {
            GameSettings.wpnSpeed -= amount;
			energyBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), GameTables.levelLimits[GameSettings.selectedSlot - 1][0]), amount);
			if (GameSettings.wpnSpeed <= 0) {
				energyBarWidth = 0;
			}
		}
		else {
			GameSettings.linesCleared -= amount;
			powerBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), 100), amount);
			if (GameSettings.linesCleared <= 0) {
				powerBarWidth = 0;
			}
		}
	}

	public final void handleInput() {
		if (gameOver) {
			return;
		}
		if (GameState.inputEnabled && GameState.isKeyPressed(0x1004)) {
			secondShot = 0;
            fourthShot = 0;
            thirdShot = 0;
            GameSettings.pendingCount = 2;
			this.applyMovement();
			if (firstShot == 0) {
                super.setFrame(frames[1]);
                firstShot = 1;
				weapon.releasePattern();
				updateWeapon();
				if (GameSettings.lives == 6) {
					updateArmOffset();
				}
			}
			return;
		}
		if (GameState.inputEnabled && GameState.isKeyPressed(0x2100)) {
            firstShot = 0;
            fourthShot = 0;
            thirdShot = 0;
            GameSettings.pendingCount = 1;
			this.applyMovement();
			if (secondShot == 0) {
                super.setFrame(frames[0]);
				secondShot = 1;
				weapon.releasePattern();
				updateWeapon();
				if (GameSettings.lives == 6) {
					updateArmOffset();
				}
			}
			return;
		}
		if (GameState.inputEnabled && GameState.isKeyPressed(0x8040)) {
            firstShot = 0;
            secondShot = 0;
            fourthShot = 0;
            GameSettings.pendingCount = 4;
			this.applyMovement();
			if (this.thirdShot == 0) {
                super.setFrame(frames[3]);
                thirdShot = 1;
				weapon.releasePattern();
				updateWeapon();
				if (GameSettings.lives == 6) {
					updateArmOffset();
				}
			}
			return;
		}
		if (GameState.inputEnabled && GameState.isKeyPressed(0x4010)) {
            firstShot = 0;
            secondShot = 0;
            thirdShot = 0;
            GameSettings.pendingCount = 3;
			this.applyMovement();
			if (this.fourthShot == 0) {
                super.setFrame(frames[2]);
                fourthShot = 1;
				weapon.releasePattern();
				updateWeapon();
				if (GameSettings.lives == 6) {
					updateArmOffset();
				}
			}
		}
	}

	public static int getWeaponRange() {
		return GameTables.weaponStats[GameSettings.difficulty - 1][2];
	}
}
