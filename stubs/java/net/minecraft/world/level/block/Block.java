// Stand-in for the game: the block type that block tags are keyed on.
package net.minecraft.world.level.block;

public final class Block {
    private Block() {
    }
}
