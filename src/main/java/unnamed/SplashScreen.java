/*
 * Shows the title and a bar sliding down the screen while a background thread builds the scene
 * chosen by Screen.nextSceneId, then switches once the bar has moved far enough and the scene
 * exists.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements GameScreen {
	private Image planBarImage;
	private int scrollY;
	private Image titleImage;
	private Image titlePYImage;

	public SplashScreen() {
		Screen.lastKeys = 0;
		GameMIDlet.TIMER_PRE_FRAME = 50;
		this.planBarImage = ResourceLoader.loadImage("/res/planBar.png");
		this.titleImage = ResourceLoader.loadImage("/res/title.png");
		this.titlePYImage = ResourceLoader.loadImage("/res/titlePY.png");
		this.startLoadThread();
		// The bar starts 20 px above center and must pass screenHeight - barHeight. Example: a 320
		// px screen with a 20 px bar needs 86 frames, from 130 to 302.
		this.scrollY = (Screen.screenHeight - this.planBarImage.getHeight() >> 1) - 20;
		Screen.updateEnabled = true;
		Screen.paintEnabled = true;
	}

	public final void update() {
		this.scrollY += 2;
		// The loader clears currentScene before building, and this waits for it to be non-null.
		if (this.scrollY > Screen.screenHeight - this.planBarImage.getHeight() && Screen.currentScene != null) {
			Screen.applyScene();
			Screen.updateEnabled = true;
		}
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
		// The pinyin line is right-aligned 5 px inside the centered title and starts 5 px above
		// the title's bottom edge.
		g.drawImage(this.titlePYImage, (Screen.screenWidth - this.titleImage.getWidth() >> 1) + this.titleImage.getWidth() - this.titlePYImage.getWidth() - 5,
				15 + this.titleImage.getHeight(), 0);
		g.drawImage(this.titleImage, Screen.screenWidth - this.titleImage.getWidth() >> 1, 20, 0);
		g.drawImage(this.planBarImage, 2, this.scrollY, 0);
	}

	private final synchronized void startLoadThread() {
		(new Thread() {
			public final void run() {
				SplashScreen.switchScene();
			}
		}).start();
	}

	private static void switchScene() {
		Screen.paintEnabled = true;
		Screen.currentScene = null;
		System.gc();
		// Ids 6 and 10002 play music only when GameMIDlet.audio is set and create the shared
		// MenuFrame once; 10003 drops playScreen before building the battle.
		switch (Screen.nextSceneId) {
			case 2 :
				Screen.currentScene = new MenuScreen();
				break;

			case 6 :
				if (GameMIDlet.audio) {
					Screen.music = new MidiPlayer("/com/mid/menu1.mid", "audio/midi", -1);
					Screen.music.play();
				}
				if (Screen.menuFrame == null)
					Screen.menuFrame = new MenuFrame();
				Screen.playScreen = new PlayScreen();
				// Stored only once started, as update may apply it as soon as it is stored.
				SceneNavigator navigator = new SceneNavigator();
				navigator.start();
				Screen.currentScene = navigator;
				break;

			case 10002 :
				if (GameMIDlet.audio) {
					Screen.music = new MidiPlayer("/com/mid/menu1.mid", "audio/midi", -1);
					Screen.music.play();
				}
				if (Screen.menuFrame == null)
					Screen.menuFrame = new MenuFrame();
				PlayScreen armory = new PlayScreen();
				armory.start();
				Screen.currentScene = armory;
				break;

			case 10003 :
				Screen.playScreen = null;
				Runtime.getRuntime().gc();
				Screen.currentScene = new BattleScene();
				break;

			default :
				Screen.music = null;
				break;
		}
	}
}
