/*
 * Drives the player ship on top of Actor. It loads the ship sheet for the chosen ship type, turns
 * held keys into 7-pixel moves and a facing, and draws the ship, its weapon shots, shield, helper
 * missiles, hit effects and the HUD bars. GameSettings holds the shared state: playerState selects
 * what render does (3 in play, 1 dying, 4 waiting to respawn, 2 ship only), facing (1 down, 2 up,
 * 3 left, 4 right) steers movement and offsets, and hp, armor and lives feed the HUD. handleInput
 * moves the ship, takeDamage drains shield, armor and then hp, tick starts the death once hp is
 * gone, and render draws each frame and respawns after a delay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Clock
	extends Actor
implements GameConfig
{
	/**
	 * Action numbers for down, up, left and right, in that order, as passed to setAnimation; the
	 * shield ship uses actions 4 to 7, the others 0 to 3.
	 */
	private int []frames;
	/**
	 * Whether the shield absorbs the next hit; drawShield raises it again once the regeneration
	 * delay has passed since hurtTime.
	 */
	public boolean shieldUp;
	/**
	 * Set when the death starts and cleared on respawn; while set, handleInput ignores keys.
	 */
	public boolean finished;
	/**
	 * Widths in pixels of the visible part of the armor and hp bars; drawHud clips the bar image
	 * to them.
	 */
	private int energyBarWidth;
	private int powerBarWidth;
	/**
	 * Latches that are 1 for the current facing and 0 for the others, so handleInput redoes the
	 * animation, weapon and shield setup only when the direction changes.
	 */
	private int facingLeft;
	private int facingRight;
	private int facingUp;
	private int facingDown;
	private Image shieldImage;
	private Image frameImage;
	private Image barImage;
	private Image lifeImage;
	/**
	 * One shield sheet column per facing, so each column is a quarter of the image wide; the
	 * offsets place the shield relative to the ship centre.
	 */
	private int shieldFrameWidth;
	private int shieldHeight;
	private int shieldOffsetX;
	private int shieldOffsetY;
	/**
	 * Offset of the arm circle from the ship centre; applyMovement sets it for each facing.
	 */
	private int armOffsetX;
	private int armOffsetY;
	/**
	 * Next slot of the five hit effects for spawnExplosion; drawShield also steps it as the
	 * shield's blink counter.
	 */
	private int bulletIndex                       = 0;
	private boolean[] bulletActive;
	private MissileTracker []arrows;
	private ShotController weapon;
	private AnimSprite armCircle;
	private AnimSprite deathAnim;
	private AnimSprite []bullets;
	private AnimSprite hud;
	private BattleScene view;
	private long hurtTime;
	private long deathTime;

	/**
	 * loadImages must run first, because it loads barImage and fills bullets, which the bar widths
	 * and bulletActive use. Energy bar example: bar width 100, full armor 50 and armor 30 give a
	 * proportion of 2.0, times the missing 20 is 40, so 60 pixels show. The hp bar works the same
	 * out of 100.
	 */
	public Clock(BattleScene gameScene) {
        super(new StringBuffer().append("/res/game/player/palyer").append(GameSettings.shipType + 1).append(".jdoe").toString(), ResourceLoader.loadImage(new StringBuffer().append("/res/game/player/palyer").append(GameSettings.shipType + 1).append(".png").toString()));
		this.view = gameScene;
		loadImages();
		if (GameSettings.armor > 0) {
			energyBarWidth = barImage.getWidth();
			energyBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0]), GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0] - GameSettings.armor);
		}
		else {
			energyBarWidth = 0;
		}
		powerBarWidth = barImage.getWidth();
		powerBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), 100), 100 - GameSettings.hp);
		GameSettings.facing = 2;
		this.bulletActive = new boolean[this.bullets.length];
		this.weapon = new ShotController(this);
		// Centres the ship horizontally, with its centre about 30 pixels above the bottom edge.
		this.setPosition((Screen.screenWidth >> 1) - (getWidth() >> 1), Screen.screenHeight - 30 - (getHeight() >> 1));
        GameSettings.playerState = 3;
		alive = true;
	}

    /**
     * The shield ship (bonus 6) gets the shield sheet and actions 4 to 7; bonus 5 gets two helper
     * missiles 5 pixels either side of the start centre at speed 10. view must already be set,
     * since the death animation takes its image from it. Ends facing up.
     */
    private final void loadImages() {
		if (GameSettings.bonusItem == 6) {
			shieldImage = ResourceLoader.loadImage("/res/game/player/dun.png");
			shieldFrameWidth = this.shieldImage.getWidth() >> 2;
			shieldHeight = this.shieldImage.getHeight();
			shieldOffsetY = -15;
			shieldOffsetX = -12;
			shieldUp = true;
		}
		armCircle = new AnimSprite(ResourceLoader.loadImage("/res/game/player/armCircle.png"), 4, 0, -1);
		armOffsetX = -10;
		armOffsetY = -32;
		armCircle.frameDelay = 50;
		armCircle.startAnimation();
		bullets = new AnimSprite[] { new AnimSprite(ResourceLoader.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimSprite(ResourceLoader.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimSprite(ResourceLoader.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimSprite(ResourceLoader.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1), new AnimSprite(ResourceLoader.loadImage("/res/game/player/bulletBow.png"), 6, 0, 1) };
		for (int i = 0; i < this.bullets.length; ++i) {
			this.bullets[i].frameDelay = 20;
		}
		hud = new AnimSprite(ResourceLoader.loadImage("/res/game/player/tiaoStr.png"), 0, 2, 0);
		barImage = ResourceLoader.loadImage("/res/game/player/tiao.png");
		frameImage = ResourceLoader.loadImage("/res/game/player/frameTiao.png");
		deathAnim = new AnimSprite(view.bossBlowImage, 7, 0, 1);
		deathAnim.frameDelay = 150;
		if (GameSettings.bonusItem == 6) {
			frames = new int[] { 4, 5, 6, 7 };
		}
		else {
			if (GameSettings.bonusItem == 5) {
				arrows = new MissileTracker[] { new MissileTracker(view), new MissileTracker(view) };
                arrows[0].moveTo((Screen.screenWidth >> 1) - 5, Screen.screenHeight - 30);
                arrows[1].moveTo((Screen.screenWidth >> 1) + 5, Screen.screenHeight - 30);
                GameSettings.helpersOut = true;
				arrows[0].setSpeed(10);
				arrows[1].setSpeed(10);
			}
			frames = new int[] { 0, 1, 2, 3 };
		}
        super.setAnimation(frames[1]);
	}

	private final void updateWeapon() {
		if (weapon != null) {
			weapon.restartShots();
		}
	}

	/**
	 * Only turns the ship back to the up-facing action; the position is left as it is.
	 */
	public final void resetPosition() {
        super.setAnimation(frames[1]);
	}

	public final void begin() {
		if (weapon != null) {
			weapon.start();
		}
	}

	public final void dispose() {
		weapon.dispose();
        GameSettings.helpersOut = false;
		this.shieldUp = false;
	}

	/**
	 * Places the shield's top-left corner relative to the ship centre for the current facing; the
	 * down and right cases depend on the current frame size, so this runs after setAnimation.
	 */
	private final void updateShieldOffset() {
		switch (GameSettings.facing) {
		case 2: {
			shieldOffsetY = -15;
			shieldOffsetX = -12;
			break;
		}
		case 1: {
			shieldOffsetX = (this.getWidth() >> 1) - shieldFrameWidth - 10;
			shieldOffsetY = (this.getHeight() >> 1) - shieldHeight - 17;
			break;
		}
        case 3: {
            shieldOffsetX = -10;
            shieldOffsetY = -13;
            break;
        }
		case 4: {
			shieldOffsetX = (this.getWidth() >> 1) - shieldFrameWidth - 20;
			shieldOffsetY = -18;
			break;
		}
		}
	}

	/**
	 * In state 1, once the death animation ends, either the screen is frozen and overlay 2 shown
	 * while gameOver is unset (returning before the HUD), or the state moves to 4 with deathTime
	 * stamped, and gameState becomes 2 when the game is unsaved or no lives remain with gameOver
	 * set. State 4 draws no ship and respawns after 1000 ms if lives remain.
	 */
	public final void render(Graphics canvas) {
		switch (GameSettings.playerState) {
		case 3: {
			drawPlayer(canvas);
			if (GameSettings.bonusItem == 6) {
				drawShield(canvas);
			}
			if (GameSettings.bonusItem == 5 && GameSettings.helpersOut) {
				drawHelpers(canvas);
			}
			break;
		}
		case 1: {
			this.deathAnim.render(canvas);
			if (!this.deathAnim.animating) {
				if (!GameSettings.gameOver) {
	                Screen.inputEnabled = false;
	                Screen.paintEnabled = false;
	                Screen.updateEnabled = false;
					GameSettings.cancelled = true;
	                Screen.showOverlay(2);
					return;
				}
				deathTime = System.currentTimeMillis();
				GameSettings.playerState = 4;
				if (!GameSettings.gameSaved) {
					GameSettings.gameState = 2;
					break;
				}
				if (GameSettings.lives == 0 && GameSettings.gameOver) {
					weapon.dispose();
					GameSettings.gameState = 2;
				}
			}
			break;
		}
		case 2: {
			drawPlayer(canvas);
			break;
		}
		case 4: {
			if (GameSettings.lives > 0 && System.currentTimeMillis() - deathTime > 1000L) {
				respawn();
			}
			break;
		}
        }
		drawHud(canvas);
	}

	/**
	 * Spends one life, restores hp to 100 and armor to the level's maximum, and places the ship at
	 * the start, then takes one up-step through applyMovement, which also resets the arm offset.
	 * facingUp is set to 1 after the setup so a held up key does not redo it; the helpers relaunch
	 * from the new centre.
	 */
	private final void respawn() {
		GameSettings.playerState = 3;
		GameSettings.facing = 2;
		--GameSettings.lives;
		GameSettings.hp = 100;
		facingLeft = 0;
        facingRight = 0;
		facingDown = 0;
        facingUp = 0;
		this.setPosition((Screen.screenWidth >> 1) - (getWidth() >> 1), Screen.screenHeight - 30 - (getHeight() >> 1));
		this.applyMovement();
        super.setAnimation(frames[1]);
        facingUp = 1;
		weapon.update();
		updateWeapon();
		if (GameSettings.bonusItem == 6) {
			updateShieldOffset();
		}
		for (int i = 0; i < bulletActive.length; ++i) {
			bulletActive[i] = false;
		}
		powerBarWidth = barImage.getWidth();
		if (GameSettings.armorLevel > 0) {
			// With armor set to the maximum first, the subtraction below is zero and the energy
			// bar comes out full.
			GameSettings.armor = GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0];
			energyBarWidth = barImage.getWidth();
			energyBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0]), GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0] - GameSettings.armor);
		}
		else {
			energyBarWidth = 0;
		}
		alive = true;
		GameSettings.firingEnabled = true;
		if (GameSettings.bonusItem == 5) {
			arrows[0].launch(posX - 5, posY);
			arrows[1].launch(posX + 5, posY);
			GameSettings.helpersOut = true;
		}
		Screen.inputEnabled = true;
		finished = false;
	}

	/**
	 * Updates and draws the helpers while either is active; once both are inactive it relaunches
	 * them 5 pixels either side of the ship centre and draws nothing that frame.
	 */
	private final void drawHelpers(Graphics canvas) {
		if(!GameSettings.helpersOut)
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

	/**
	 * Shots are drawn before the ship so the ship covers them; the ship's animation advances one
	 * frame per call, and each hit effect frees its slot when its animation stops.
	 */
	private final void drawPlayer(Graphics canvas) {
		if (weapon != null) {
			weapon.render(canvas);
		}
		super.paint(canvas);
        super.nextFrame();
		if (GameSettings.firingEnabled) {
			armCircle.setPosition(posX + armOffsetX, posY + armOffsetY);
			armCircle.render(canvas);
		}
		for (int i = 0; i < bulletActive.length; ++i) {
			if (bulletActive[i]) {
				bullets[i].render(canvas);
				if (!bullets[i].animating) {
					bulletActive[i] = false;
				}
			}
		}
	}

	/**
	 * Uses five slots and wraps after slot 4, so a sixth effect restarts slot 0 even if it is
	 * still playing. The parameters shadow the ship's own posX and posY.
	 */
	public final synchronized void spawnExplosion(int posX, int posY) {
		if (bulletIndex > 4) {
			bulletIndex = 0;
		}
		bulletActive[bulletIndex] = true;
		bullets[bulletIndex].setPosition(posX, posY);
		bullets[bulletIndex].startAnimation();
		++bulletIndex;
	}

	/**
	 * Tests one frame of a horizontal strip image at x, y: a 120-wide image with 4 frames gives a
	 * 30-wide box, and 0 frames counts as 1. Always false while the ship is not alive.
	 */
	public final boolean collides(Image image, int x, int y, int frames) {
		return alive && hitTest(x, y, image.getWidth() / (frames == 0 ? 1 : frames), image.getHeight(), 0, 1);
	}

	public final boolean touches(Actor other) {
		return alive && collidesWith(other);
	}

	/**
	 * Life icons run along the bottom (anchor 36 is BOTTOM | LEFT). barImage holds two bars
	 * stacked: the energy bar shows its top half, and the hp bar is drawn shifted up by half the
	 * height so its bottom half lands in the clip, which is as wide as the bar's width field.
	 */
	private final void drawHud(Graphics canvas) {
		if (lifeImage == null) {
			lifeImage = ResourceLoader.loadImage("/res/game/player/life.png");
		}
		for (int i = 0; i < GameSettings.lives; ++i) {
			canvas.drawImage(lifeImage, 5 + i * (5 + lifeImage.getWidth()), Screen.screenHeight - 5, 36);
		}
		hud.setPosition(5, 5);
		hud.frameY = 0;
		hud.render(canvas);
		hud.setPosition(5, 5 + 3 + hud.getFrameHeight());
		hud.frameY = 1;
		hud.render(canvas);
		canvas.drawImage(frameImage, hud.posX + hud.getFrameWidth() + 3, 4, 0);
		canvas.drawImage(frameImage, hud.posX + hud.getFrameWidth() + 3, 5 + hud.getFrameHeight() + 5, 0);
		canvas.setClip(hud.posX + hud.getFrameWidth() + 5, 6, energyBarWidth, this.barImage.getHeight() >> 1);
		canvas.drawImage(barImage, hud.posX + hud.getFrameWidth() + 5, 6, 20);
        Screen.resetClip();
		canvas.setClip(hud.posX + hud.getFrameWidth() + 5, hud.getFrameHeight() + 12, powerBarWidth, this.barImage.getHeight() >> 1);
		canvas.drawImage(barImage, hud.posX + hud.getFrameWidth() + 5, hud.getFrameHeight() + 12 - (this.barImage.getHeight() >> 1), 20);
        Screen.resetClip();
	}

	/**
	 * While up, the shield is drawn only when the counter is 3, 4 or 5 of each six-call cycle, so
	 * it blinks, with the sheet column chosen by facing. While down, it returns once
	 * bonusSpecs[1][3] milliseconds have passed since the hit.
	 */
	private final void drawShield(Graphics canvas) {
		if (this.shieldUp) {
			if (this.bulletIndex == 6) {
				this.bulletIndex = 0;
			}
			if (this.bulletIndex >= 3) {
				ResourceLoader.drawClipped(canvas, shieldImage, this.posX + this.shieldOffsetX, this.posY + this.shieldOffsetY, this.shieldFrameWidth, shieldHeight, (GameSettings.facing - 1) * this.shieldFrameWidth, 0, Screen.screenWidth, Screen.screenHeight);
			}
			++this.bulletIndex;
			return;
		}
		if (System.currentTimeMillis() - this.hurtTime > GameConfig.bonusSpecs[1][3]) {
			this.shieldUp = true;
		}
	}

	/**
	 * Moves 7 pixels in the facing direction and clamps the centre on that side: at least 18 from
	 * the left and right edges, 28 from the top and 18 from the bottom. Moving up from centre y 30
	 * gives 23, then moveBy adds 5 back to reach 28.
	 */
	private final void applyMovement() {
		switch (GameSettings.facing) {
        case 1: {//符1->下
            armOffsetX = -16;
            armOffsetY = 2;
            moveBy(0, 7);
            if (posY > Screen.screenHeight - 18) {
                moveBy(0, Screen.screenHeight - 18 - posY);
            }
        break;
		}
        case 4: {//符4->右
            armOffsetX = 1;
            armOffsetY = -16;
            moveBy(7, 0);
            if (posX > Screen.screenWidth - 18) {
                moveBy(Screen.screenWidth - 18 - posX, 0);
            }
        break;
		}
        case 3: {//符3->左
            armOffsetX = -25;
            armOffsetY = -21;
            moveBy(-7, 0);
            if (posX < 18) {
                moveBy(18 - posX, 0);
            }
        break;
		}
        case 2: {//符2->上
            armOffsetX = -10;
            armOffsetY = -32;
            moveBy(0, -7);
            if (posY < 28) {
                moveBy(0, 28 - posY);
            }
        break;
		}
        }
	}

	/**
	 * Stops keys, firing and helpers, clears gameOver (which steers the end of the death in
	 * render), makes finished block handleInput and alive false stop hit tests, and sets
	 * playerState 1 so render plays the death animation near the ship centre. Shots are cleared
	 * only while a life remains.
	 */
	public final void tick() {
		if (GameSettings.hp <= 0) {
            Screen.inputEnabled = false;
			GameSettings.firingEnabled = false;
			GameSettings.gameOver = false;
			if (GameSettings.lives > 0) {
				weapon.clearShots();
			}
			GameSettings.helpersOut = false;
			finished = true;
            GameSettings.playerState = 1;
			alive = false;
			deathAnim.setPosition(posX - 10, posY - 20);
			deathAnim.startAnimation();
		}
	}

	/**
	 * On the shield ship a raised shield takes the whole hit. Otherwise armor takes it while any
	 * is left, even a hit larger than what remains, and hp takes it only once armor is gone. With
	 * a 100-pixel bar and full armor of 50, a hit of 10 removes 20 pixels; for hp out of 100, it
	 * removes 10.
	 */
	public final void takeDamage(int amount) {
		if (GameSettings.bonusItem == 6 && shieldUp) {
			this.shieldUp = false;
			hurtTime = System.currentTimeMillis();
			return;
		}
		if (GameSettings.armor > 0) {
            GameSettings.armor -= amount;
			energyBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), GameConfig.upgradeCosts[GameSettings.armorLevel - 1][0]), amount);
			if (GameSettings.armor <= 0) {
				energyBarWidth = 0;
			}
		}
		else {
			GameSettings.hp -= amount;
			powerBarWidth -= MathUtil.multiply(MathUtil.proportion(barImage.getWidth(), 100), amount);
			if (GameSettings.hp <= 0) {
				powerBarWidth = 0;
			}
		}
	}

	/**
	 * Checks four key masks in the order up, down, right, left and acts only on the first held
	 * one. Each call while a key is held moves 7 pixels; the animation, weapon and shield offset
	 * are redone only when that direction's latch is 0.
	 */
	public final void handleInput() {
		if (finished) {
			return;
		}
		if (Screen.inputEnabled && Screen.isKeyHeld(0x1004)) {
			facingDown = 0;
            facingLeft = 0;
            facingRight = 0;
            GameSettings.facing = 2;
			this.applyMovement();
			if (facingUp == 0) {
                super.setAnimation(frames[1]);
                facingUp = 1;
				weapon.update();
				updateWeapon();
				if (GameSettings.bonusItem == 6) {
					updateShieldOffset();
				}
			}
			return;
		}
		if (Screen.inputEnabled && Screen.isKeyHeld(0x2100)) {
            facingUp = 0;
            facingLeft = 0;
            facingRight = 0;
            GameSettings.facing = 1;
			this.applyMovement();
			if (facingDown == 0) {
                super.setAnimation(frames[0]);
				facingDown = 1;
				weapon.update();
				updateWeapon();
				if (GameSettings.bonusItem == 6) {
					updateShieldOffset();
				}
			}
			return;
		}
		if (Screen.inputEnabled && Screen.isKeyHeld(0x8040)) {
            facingUp = 0;
            facingDown = 0;
            facingLeft = 0;
            GameSettings.facing = 4;
			this.applyMovement();
			if (this.facingRight == 0) {
                super.setAnimation(frames[3]);
                facingRight = 1;
				weapon.update();
				updateWeapon();
				if (GameSettings.bonusItem == 6) {
					updateShieldOffset();
				}
			}
			return;
		}
		if (Screen.inputEnabled && Screen.isKeyHeld(0x4010)) {
            facingUp = 0;
            facingDown = 0;
            facingRight = 0;
            GameSettings.facing = 3;
			this.applyMovement();
			if (this.facingLeft == 0) {
                super.setAnimation(frames[2]);
                facingLeft = 1;
				weapon.update();
				updateWeapon();
				if (GameSettings.bonusItem == 6) {
					updateShieldOffset();
				}
			}
		}
	}

	/**
	 * Damage from column 2 of machineSpecs for the current weapon, which is numbered from 1.
	 */
	public static int shotDamage() {
		return GameConfig.machineSpecs[GameSettings.weapon - 1][2];
	}
}
