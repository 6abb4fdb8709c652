package unnamed;

import com.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SoundPrompt
    implements Screen
{

    public SoundPrompt()
    {
        images = null;
        GameState.menuActive = true;
        GameState.menuVisible = true;
        if((ConfigLoader2.logo != null) && !ConfigLoader2.logo[0].trim().equals("") && (ConfigLoader2.logoTime != null))
        {
            images = new Image[ConfigLoader2.logo.length];
            delays = new short[ConfigLoader2.logoTime.length];
            for(int i = 0; i < images.length; i++){
                images[i] = Resources.loadImage(ConfigLoader2.logo[i]);
                delays[i] = ConfigLoader2.logoTime[i];
            }
            if(ConfigLoader2.logo.length == 2){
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
            case 0: // '\0'
            case 1: // '\001'
                GameState.awaitingInput = false;
                if(System.currentTimeMillis() - startTime > delays[phase == 1 && !twoFrames ? 0 : phase])
                {
                    phase++;
                    startTime = System.currentTimeMillis();
                }
                break;
            case 2: // '\002'
                GameState.awaitingInput = true;
                if(GameState.awaitingInput && GameState.isKeyPressed(65536))
                {
                    GameState.awaitingInput = false;
                    GameState.menuActive = false;
                    GameState.menuVisible = false;
                    GameState.midiPlayer = new MidiPlayer("/com/mid/menu.mid", "audio/midi", -1);
                    GameState.midiPlayer.play();
                    GameMIDlet.audio = true;
                    resetFlags();
                } else if(GameState.awaitingInput && GameState.isKeyPressed(131072)){
                    GameState.awaitingInput = false;
                    GameState.menuActive = false;
                    GameState.menuVisible = false;
                    GameMIDlet.audio = false;
                    resetFlags();
                }
                break;
        }
    }

    public final void paint2(Graphics g)
    {
        switch(phase){
            case 0: // '\0'
            case 1: // '\001'
                GameState.fillBackground(0xff9000);
                g.drawImage(images[phase == 1 && !twoFrames ? 0 : phase], GameState.centerX, GameState.centerY, 3);
                break;
            case 2: // '\002'
                GameState.fillBackground(0x0);
                g.setFont(GameMIDlet.font);
                g.setColor(0xffffff);
                g.drawString("是否开启声音?", GameState.centerX, 20, 17);
                g.drawString("是", 10, GameState.screenHeight - 10, 36);
                g.drawString("否", GameState.screenWidth - 10, GameState.screenHeight - 10, 40);
                break;
        }
    }

    private static void resetFlags()
    {
        GameState.menuActive = false;
        GameState.menuVisible = false;
        GameState.awaitingInput = false;
        GameState.clearInput();
    }

    private Image images[];
    private short delays[];
    private boolean twoFrames;
    private int phase;
    private long startTime;
}
