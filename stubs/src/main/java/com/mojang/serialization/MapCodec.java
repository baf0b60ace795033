// Stand-in for Mojang's DataFixerUpper MapCodec: only what the mod calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public final class MapCodec<A> {
    private final Function<Map<String, ?>, A> decoder;

    private MapCodec(Function<Map<String, ?>, A> decoder) {
        this.decoder = decoder;
    }

    /** A codec with no fields: any input decodes to {@code value}. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>(fields -> value);
    }

    public A decode(Map<String, ?> fields) {
        return decoder.apply(fields);
    }
}
