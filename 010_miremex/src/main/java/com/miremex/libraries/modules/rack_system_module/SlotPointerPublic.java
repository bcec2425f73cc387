/*
 * Exposes a SlotPointer through the StorageSlot interface, reporting its level as the shelf and
 * its unit as the rack.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageSlot;

public class SlotPointerPublic extends SlotPointer implements StorageSlot {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only this package can create instances.
     */
    SlotPointerPublic(Storage storage, int unit, int level, int index) {
        super(storage, unit, level, index);
    }

    public int getShelf() {
        return getLevel();
    }

    public int getRack() {
        return getUnit();
    }

}
