// Stand-in for the Bukkit server (not served): block data with the sign facing/rotation properties.
package org.bukkit.craftbukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Sign;
import org.bukkit.block.data.type.WallSign;

public class CraftBlockData implements BlockData {

    private final Material material;
    protected boolean waterlogged;

    protected CraftBlockData(Material material) {
        this.material = material;
    }

    public static CraftBlockData newData(Material material) {
        String name = material.name();
        if (name.endsWith("_WALL_SIGN")) return new WallSignData(material);
        if (name.endsWith("_SIGN")) return new StandingSignData(material);
        return new CraftBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    protected String properties() {
        return "";
    }

    @Override
    public String getAsString() {
        String props = properties();
        return material.getKey() + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @Override
    public CraftBlockData clone() {
        try {
            return (CraftBlockData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlockData && ((CraftBlockData) o).getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getAsString());
    }

    @Override
    public String toString() {
        return "CraftBlockData{" + getAsString() + "}";
    }

    /** A standing sign: one of 16 rotations. */
    public static class StandingSignData extends CraftBlockData implements Sign {

        private BlockFace rotation = BlockFace.SOUTH;

        StandingSignData(Material material) {
            super(material);
        }

        @Override
        public BlockFace getRotation() {
            return rotation;
        }

        @Override
        protected String properties() {
            // Writes the rotation as a face name such as south, where the server's string gives
            // the block state's number from 0 to 15.
            return "rotation=" + rotation.name().toLowerCase(Locale.ROOT) + ",waterlogged=" + waterlogged;
        }
    }

    /** A wall sign: faces one of the four horizontal directions. */
    public static class WallSignData extends CraftBlockData implements WallSign {

        private BlockFace facing = BlockFace.NORTH;

        WallSignData(Material material) {
            super(material);
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        protected String properties() {
            return "facing=" + facing.name().toLowerCase(Locale.ROOT) + ",waterlogged=" + waterlogged;
        }
    }
}
