// Stand-in for the Bukkit server API (not served): the text of a sign block.
package org.bukkit.block;

public interface Sign extends TileState {

    String[] getLines();

    String getLine(int index) throws IndexOutOfBoundsException;

    void setLine(int index, String line) throws IndexOutOfBoundsException;

    boolean isEditable();

    void setEditable(boolean editable);
}
