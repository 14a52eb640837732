// Stand-in for Mojang's DataFixerUpper: nothing here saves worlds, so a codec only carries its shape.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>();
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new MapCodec<>();
    }
}
