// Stand-in for Minecraft's Player: a position in a level and the abilities of its game mode.
package net.minecraft.world.entity.player;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player {
    private final Level level;
    private final Abilities abilities = new Abilities();
    private Vec3 position = new Vec3(0, 0, 0);

    /**
     * This takes only the level, while the game's Player also needs a position, rotation and
     * profile.
     */
    public Player(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        double dx = position.x() - point.x(), dy = position.y() - point.y(), dz = position.z() - point.z();
        return dx * dx + dy * dy + dz * dz;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }
}
