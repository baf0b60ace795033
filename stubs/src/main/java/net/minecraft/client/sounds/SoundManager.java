// Stand-in for Minecraft's SoundManager: only what the mod calls. Hands each call to the SoundEngine, which records it.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void pauseAllExcept(SoundSource... sources) {
        soundEngine.pauseAllExcept(sources);
    }

    public void resume() {
        soundEngine.resume();
    }

    /** What was played, stopped, paused and resumed, in order, for the session to print and clear. */
    public List<String> log() {
        return soundEngine.log;
    }
}
