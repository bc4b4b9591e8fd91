/*
 * Wraps one MIDP media Player that loads a whole sound file into memory and plays it on a loop.
 * play closes any current player and prepares a new one, choosing the content type from the file
 * extension, but does not start it, so start has to follow. start, stop and setLoopCount act on
 * the current player and do nothing when there is none. close releases the player, and setVolume
 * stores the level and applies it through the current player's VolumeControl.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer
{
    private Player player;
    private VolumeControl volumeControl;
    private byte volume;
    
    public SoundPlayer() {
        this.volume = 100;
    }
    
    public final void play(final String path) {
        try {
            if (this.player != null) {
                this.stop();
                this.close();
            }
            byte[] data;
            // Reads through the resource cache group or directly, depending on GameConfig. A null
            // result returns with no player left, since any earlier one was already closed.
            if ((data = GameConfig.cacheMusic ? ResourceLoader.readBytes(path, GameConfig.cacheMusicGroup) : ArrayUtil.readBytes(path, true)) == null) {
                return;
            }
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            // Only the .mid, .wav and .amr extensions create a player, compared
            // case-insensitively.
            if (path.toLowerCase().endsWith(".mid")) {
                this.player = Manager.createPlayer(byteArrayInputStream, "audio/midi");
            }
            else if (path.toLowerCase().endsWith(".wav")) {
                this.player = Manager.createPlayer(byteArrayInputStream, "audio/x-wav");
            }
            else if (path.toLowerCase().endsWith(".amr")) {
                this.player = Manager.createPlayer(byteArrayInputStream, "audio/amr");
            }
            this.player.realize();
            // A loop count of -1 repeats without end until the player is stopped or the loop count
            // is changed.
            this.player.setLoopCount(-1);
            this.player.prefetch();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public final void setLoopCount(final int loopCount) {
        if (this.player != null) {
            this.player.setLoopCount(loopCount);
        }
    }
    
    /**
     * The level is stored even with no player. The VolumeControl is fetched again from the current
     * player on each call, and the stored value is a byte.
     */
    public final void setVolume(final int level) {
        this.volume = (byte)level;
        if (this.player != null) {
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        }
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(this.volume);
        }
    }
    
    public final void start() {
        if (this.player != null) {
            try {
                this.player.start();
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * deallocate always runs, but close is skipped when GameConfig.notUseMusicClose is set; the
     * reference is dropped either way. The gc call and the 20 ms sleep run even when there is no
     * player.
     */
    public final void close() {
        if (this.player != null) {
            this.player.deallocate();
            if (!GameConfig.notUseMusicClose) {
                this.player.close();
            }
            this.player = null;
            this.volumeControl = null;
        }
        System.gc();
        try {
            Thread.sleep(20L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
