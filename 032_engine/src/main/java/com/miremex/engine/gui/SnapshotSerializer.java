package com.miremex.engine.gui;

import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.MireMexInternalAPI;

/**
 * Saves and loads the model snapshots of an experiment host: the SnapshotManager under the name
 * the host uses.
 */
@MireMexInternalAPI
class SnapshotSerializer extends SnapshotManager {

    SnapshotSerializer(ExperimentSimulation<?> simulation) {
        super(simulation);
    }
}
