// Stand-in for the Paper API's org.bukkit.block.data.Openable: doors and gates.
package org.bukkit.block.data;

public interface Openable extends BlockData {
    boolean isOpen();
    void setOpen(boolean open);
}
