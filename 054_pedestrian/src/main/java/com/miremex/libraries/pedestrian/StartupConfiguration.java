/*
 * Collects the blocks given at startup in insertion order. Any block that is a PedSettings also
 * becomes the current settings, and the last one added wins.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

final class StartupConfiguration implements Serializable {
    private static final long serialVersionUID = 1;

    @MireMexCustomSerialization
    private transient PedSettings settings;

    @MireMexCustomSerialization
    private transient List<PedBlock_xjal> blocks = new ArrayList<>();

    final PedSettings getSettings() {
        return this.settings;
    }

    final List<PedBlock_xjal> getBlocks() {
        return this.blocks;
    }

    final void addBlock(PedBlock_xjal block) {
        if (block instanceof PedSettings) {
            this.settings = (PedSettings)block;
        }

        this.blocks.add(block);
    }

    /**
     * Settings are cleared only when the same instance is removed. List removal matches by equals
     * and drops only the first match.
     */
    final void removeBlock(PedBlock_xjal block) {
        if (this.settings == block) {
            this.settings = null;
        }

        this.blocks.remove(block);
    }
}
