/*
 * Shows up to two logo images, each for its configured delay, then asks whether to enable sound.
 * The phase field drives both update and render: phases 0 and 1 show logos with input off, and
 * phase 2 shows the question and waits for one of two keys. Key 65536 starts the menu music and
 * sets audio on, key 131072 sets it off, and both then stop this screen and request scene 0.
 */
package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPrompt
    implements GameScreen
{

    public SoundPrompt()
    {
        images = null;
        Screen.updateEnabled = true;
        Screen.paintEnabled = true;
        // Logos are shown only if the first name is not blank and delays exist; otherwise the
        // prompt starts at phase 2.
        if((GameText.logo != null) && !GameText.logo[0].trim().equals("") && (GameText.logoTime != null))
        {
            images = new Image[GameText.logo.length];
            delays = new short[GameText.logoTime.length];
            for(int i = 0; i < images.length; i++){
                images[i] = ResourceLoader.loadImage(GameText.logo[i]);
                delays[i] = GameText.logoTime[i];
            }
            // Two logos start at phase 0 so both are shown; any other count starts at phase 1,
            // which shows only the first image.
            if(GameText.logo.length == 2){
                phase = 0;
                twoFrames = true;
            } else{
                phase = 1;
            }
        } else{
            phase = 2;
        }
        startTime = System.currentTimeMillis();
    }

    public final void update()
    {
        switch(phase){
            case 0:
            case 1:
                Screen.inputEnabled = false;
                // The index maps phase 1 back to slot 0 when only one logo is used, while two
                // logos use slots 0 and 1. After that delay in milliseconds the phase advances,
                // and reaching phase 2 ends the logos.
                if(System.currentTimeMillis() - startTime > delays[phase == 1 && !twoFrames ? 0 : phase])
                {
                    phase++;
                    startTime = System.currentTimeMillis();
                }
                break;
            case 2:
                Screen.inputEnabled = true;
                if(Screen.inputEnabled && Screen.isKeyPressed(65536))
                {
                    Screen.inputEnabled = false;
                    Screen.updateEnabled = false;
                    Screen.paintEnabled = false;
                    Screen.music = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
                    Screen.music.play();
                    GameMIDlet.audio = true;
                    resetFlags();
                } else if(Screen.inputEnabled && Screen.isKeyPressed(131072)){
                    Screen.inputEnabled = false;
                    Screen.updateEnabled = false;
                    Screen.paintEnabled = false;
                    GameMIDlet.audio = false;
                    resetFlags();
                }
                break;
        }
    }

    public final void render(Graphics g)
    {
        switch(phase){
            case 0:
            case 1:
                Screen.fillScreen(0xff9000);
                // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
                g.drawImage(images[phase == 1 && !twoFrames ? 0 : phase], Screen.centerX, Screen.centerY, 3);
                break;
            case 2:
                Screen.fillScreen(0x0);
                g.setFont(GameMIDlet.font);
                g.setColor(0xffffff);
                // Anchors 17, 36 and 40 are TOP | HCENTER, BOTTOM | LEFT and BOTTOM | RIGHT, which
                // place the question at the top and the two answers in the bottom corners.
                g.drawString("是否开启声音?", Screen.centerX, 20, 17);
                g.drawString("是", 10, Screen.screenHeight - 10, 36);
                g.drawString("否", Screen.screenWidth - 10, Screen.screenHeight - 10, 40);
                break;
        }
    }

    /**
     * Clears all three screen flags again and refreshes input state before switching scene.
     */
    private static void resetFlags()
    {
        Screen.updateEnabled = false;
        Screen.paintEnabled = false;
        Screen.inputEnabled = false;
        Screen.refreshInput();
        // No screen is left active, so the logo runs next.
        Screen.requestScene(0);
    }

    private Image images[];
    private short delays[];
    private boolean twoFrames;
    private int phase;
    private long startTime;
}
