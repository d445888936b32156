/*
 * Plays the music file TextLines.musicPath + ".mmf" through the vendor AudioClip API, keeping at
 * most one clip.
 */
import com.samsung.util.AudioClip;

public final class SoundPlayer {
    private AudioClip clip = null;

    public final synchronized void play() {
        startPlayback(TextLines.musicPath + ".mmf");
    }

    /**
     * Call only after play, since clip is null before it and after a stop.
     */
    public final synchronized void stop() {
        clip.stop();
        clip = null;
    }

    private void startPlayback(String filename) {
        if (clip != null)
            clip.stop();
        clip = new AudioClip(1, filename);
        clip.play(64, 65535);
    }
}
