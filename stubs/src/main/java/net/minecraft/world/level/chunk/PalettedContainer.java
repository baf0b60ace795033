// Stand-in for Minecraft's PalettedContainer: only what the mod calls.
// A container that holds one value throughout keeps just that value; the first differing write adds an index per cell.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private short[] data; // indices into palette by (y << 8 | z << 4 | x); null while every cell holds palette[0]

    public PalettedContainer(T value) {
        palette.add(value);
    }

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }

    public T get(int x, int y, int z) {
        return palette.get(data == null ? 0 : data[index(x, y, z)]);
    }

    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (old != value) {
            int id = palette.indexOf(value);
            if (id < 0) {
                id = palette.size();
                palette.add(value);
            }
            if (data == null) {
                data = new short[4096];
            }
            data[index(x, y, z)] = (short) id;
        }
        return old;
    }

    /** How many cells hold a value that passes the test. */
    public int count(Predicate<T> test) {
        if (data == null) {
            return test.test(palette.get(0)) ? 4096 : 0;
        }
        int n = 0;
        for (short id : data) {
            if (test.test(palette.get(id))) n++;
        }
        return n;
    }
}
