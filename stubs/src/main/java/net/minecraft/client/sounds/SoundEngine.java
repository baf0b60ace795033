// Stand-in for Minecraft's SoundEngine: only what the mod hooks. Sounds are recorded, not played: each line tells what
// was played, stopped, paused or resumed, with the volume the engine would give it.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;

public class SoundEngine {
    final List<String> log = new ArrayList<>();

    /** The volume of a category; every category is at full volume. SoundEngineMixin hooks it. */
    public float getVolume(@Nullable SoundSource category) {
        return 1.0F;
    }

    public void play(SoundInstance sound) {
        float volume = sound.getVolume() * getVolume(sound.getSource());
        log.add(String.format(Locale.ROOT, "play %s %s volume %.4f pitch %.2f%s", sound.getIdentifier(), sound.getSource(), volume,
                sound.getPitch(), sound.isRelative() ? "" : String.format(Locale.ROOT, " at %.1f %.1f %.1f", sound.getX(), sound.getY(), sound.getZ())));
    }

    public void stop(SoundInstance sound) {
        log.add("stop " + sound.getIdentifier());
    }

    public void pauseAllExcept(SoundSource... sources) {
        log.add("pause all except " + Arrays.toString(sources));
    }

    public void resume() {
        log.add("resume");
    }
}
