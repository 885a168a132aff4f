// Stand-in for the Bukkit server (not served): a snapshot of a block that is written back by update().
package org.bukkit.craftbukkit;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

public class CraftBlockState implements BlockState {

    protected final CraftBlock block;
    protected Material type;
    protected BlockData data;

    CraftBlockState(CraftBlock block, Material type, BlockData data) {
        this.block = block;
        this.type = type;
        this.data = data;
    }

    @Override
    public BlockData getBlockData() {
        return data.clone();
    }

    @Override
    public boolean update() {
        return update(false, true);
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        // The applyPhysics flag is ignored, unlike the server, which runs physics when it is true.
        if (block.getType() != type && !force) return false;
        write();
        return true;
    }

    protected void write() {
        CraftWorld world = (CraftWorld) block.getWorld();
        world.setBlock(block.getX(), block.getY(), block.getZ(), type, data, null);
    }
}
