// Stand-in for the game: a block in the world, known by name and tags.
package net.minecraft.world.level.block.state;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record BlockState(String name, Set<TagKey<Block>> tags) {
    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }
}
