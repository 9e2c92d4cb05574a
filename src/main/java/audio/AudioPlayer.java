/*
 * Plays the game's sounds and its background music, as far as AudioSettings allows. reset()
 * applies a changed music setting to the track that is playing.
 */
package audio;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class AudioPlayer {
    private Music music;

    public void playSound(Sound sound, float volume) {
        if (AudioSettings.isSoundEnabled())
            sound.play(volume);
    }

    public void play(Sound sound, float volume) {
        playSound(sound, volume);
    }

    public void reprodueix(Sound sound, float volume) {
        playSound(sound, volume);
    }

    /** Makes music the track of the game, replacing the one before, and plays it if music is on. */
    public void playMusic(Music music, boolean loop, float volume) {
        if (this.music != null && this.music != music)
            this.music.stop();
        this.music = music;
        music.setLooping(loop);
        music.setVolume(volume);
        reset();
    }

    public void reset() {
        if (music == null)
            return;
        if (!AudioSettings.isMusicEnabled())
            music.stop();
        else if (!music.isPlaying())
            music.play();
    }
}
