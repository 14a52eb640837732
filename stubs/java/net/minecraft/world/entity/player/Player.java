// Stand-in for the game: a player as either side knows it.
package net.minecraft.world.entity.player;

public class Player {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }
}
