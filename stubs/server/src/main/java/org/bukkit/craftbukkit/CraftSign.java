// Stand-in for the Bukkit server (not served): a sign's state with its four lines.
package org.bukkit.craftbukkit;

import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.persistence.PersistentDataContainer;

public class CraftSign extends CraftBlockState implements Sign {

    private final String[] lines;
    private final CraftPersistentDataContainer container = new CraftPersistentDataContainer();

    CraftSign(CraftBlock block, Material type, BlockData data, String[] lines) {
        super(block, type, data);
        this.lines = new String[] {"", "", "", ""};
        if (lines != null) System.arraycopy(lines, 0, this.lines, 0, Math.min(4, lines.length));
    }

    @Override
    public String[] getLines() {
        return lines.clone();
    }

    @Override
    public void setLine(int index, String line) {
        if (line == null) throw new NullPointerException("line");
        lines[index] = line;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    protected void write() {
        CraftWorld world = (CraftWorld) block.getWorld();
        world.setBlock(block.getX(), block.getY(), block.getZ(), type, data, lines);
    }
}
