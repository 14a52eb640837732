// Stand-in for Mojang's DataFixerUpper: nothing here saves worlds, so a codec only carries its shape.
package com.mojang.serialization;

public interface Codec<A> {
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>();
    }
}
