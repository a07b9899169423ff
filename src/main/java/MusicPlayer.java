/*
 * Plays MIDI music from resources named by track number, holding at most one Player at a time.
 * loadTrack closes the current player and builds, realizes and prefetches the new one; start then
 * plays it. The stop, rewind, seek and volume calls act on whichever player is loaded. Most
 * methods catch exceptions so a sound failure does not stop the caller. currentTrack is -1
 * whenever nothing is loaded.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer
{
    /**
     * Held only while the player is created, then cleared.
     */
    private InputStream stream;
    public int currentTrack = -1;
    /**
     * Recorded by loadTrack; start takes its loop count as an argument instead.
     */
    public int currentLoops;
    private Player player;
    private VolumeControl volumeControl;

    /**
     * Returns false without touching playback when the track is already loaded, and false if
     * loading throws. Returns true after a load, or after a negative track only unloads.
     */
    public boolean loadTrack(int loops, int track)
    {
        if (track == this.currentTrack) {
            return false;
        }
        
        try
        {
            if ((this.player != null)
                    && (this.player.getState() == Player.STARTED)) {
                this.player.stop();
                this.player.deallocate();
            }
            // Also resets currentTrack, so a failed load leaves nothing marked as loaded.
            close();

            if(track < 0) {
                this.player = null;
                this.currentTrack = -1;
                return true;
            }

            // Example: track 3 loads the resource "/3.mid".
            this.stream = getClass().getResourceAsStream(new StringBuffer().append("/").append(track).append(".mid").toString());
            this.player = Manager.createPlayer(this.stream, "audio/midi");
            if (this.player.getState() == Player.UNREALIZED) {
                this.player.realize();
            }
            if (this.player.getState() == Player.REALIZED) {
                this.player.prefetch();
            }
            this.volumeControl = ((VolumeControl) this.player.getControl("VolumeControl"));
            this.currentTrack = track;
            this.currentLoops = loops;
            this.stream = null;
            System.gc();
            return true;
        } catch (Exception exception) {}
        return false;
    }

    /**
     * Does nothing when no player is loaded or it is already playing. A loopCount of 0 is not
     * passed on, because MMAPI rejects 0 in setLoopCount, so the player keeps its current count.
     */
    public void start(int loopCount)
    {
        if (this.player == null || this.player.getState() == Player.STARTED) {
            return;
        }
        try
        {
	        if (this.player.getState() == Player.UNREALIZED) {
	            this.player.realize();
	        }
	        if (this.player.getState() == Player.REALIZED) {
	            this.player.prefetch();
	        }
	        if (loopCount != 0) {
	            this.player.setLoopCount(loopCount);
	        }
	        this.player.start(); // start: It starts playing the content
        } 
        catch (Exception ex) {}
    }

    /**
     * Stops without rewinding, so a later start resumes from the same point.
     */
    public void stopSafely()
    {
        try
        {
            if (this.player == null) {
                return;
            }
            if (player.getState() == Player.STARTED) {
                this.player.stop();
            }
        }
        catch(Exception ex) {}
    }

    public void rewind()
    {
        try {
            if (this.player == null) {
                return;
            }
            if (this.player.getState() == Player.STARTED) {
                this.player.stop();
            }
            this.player.setMediaTime(0L);
        } catch (Exception ex) {
        }
    }

    /**
     * Scales by 9 onto the 0 to 100 VolumeControl range; for example, level 10 gives 90. The
     * control is null when the player does not provide one.
     */
    public void setVolume(int level)
    {
        try {
            if(this.volumeControl != null) {
                this.volumeControl.setLevel(level * 9);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Frees the player's resources and clears the loaded track, so loading the same number again
     * rebuilds it.
     */
    public void close()
    {
        if(this.player == null) {
            return;
        }

        if (this.player.getState() == Player.PREFETCHED) {
            this.player.deallocate();
        }
        if (this.player.getState() == Player.UNREALIZED) {
            this.player.deallocate();
        }
        this.player.close();
        this.player = null;
        this.currentTrack = -1;
        this.stream = null;
        System.gc();
    }

    /**
     * The time is in microseconds, as MMAPI defines; failures only print their message.
     */
    public void seek(long mediaTime)
    {
        try {
            this.player.setMediaTime(mediaTime);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Returns -1 when nothing is loaded, otherwise the Player state constant.
     */
    public int getState()
    {
        if (this.player == null) {
            return -1;
        }
        return this.player.getState();
    }
}
