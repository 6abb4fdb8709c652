package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound resource through javax.microedition.media. Every media error is printed and
 * otherwise ignored, so a missing or unplayable file only means silence.
 */
public final class MidiPlayer {
    private Player player;

    /**
     * loopCount is passed to Player.setLoopCount; -1 loops for ever.
     */
    public MidiPlayer(String path, String mimeType, int loopCount) {
        try {
            InputStream is = path.getClass().getResourceAsStream(path);
            player = Manager.createPlayer(is, mimeType);
            player.realize();
            player.setLoopCount(loopCount);
        } catch (Exception ex) {
            ex.printStackTrace();
            player = null;
        }
    }

    public final void play() {
        try {
            if (player != null) {
                player.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void stop() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MMAPI has no separate pause: stop keeps the media position, so start resumes from there.
     */
    public final void pause() {
        stop();
    }

    public final void close() {
        try {
            if (player != null) {
                player.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        player = null;
    }
}
