// Stand-in for the Bukkit server API (not served): the text of a sign block.
package org.bukkit.block;

public interface Sign extends TileState {

    String[] getLines();

    void setLine(int index, String line) throws IndexOutOfBoundsException;
}
