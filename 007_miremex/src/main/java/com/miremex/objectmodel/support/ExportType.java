package com.miremex.objectmodel.support;

/**
 * What a model is exported as.
 */
public enum ExportType {
    /** A standalone application. */
    APPLICATION,
    /** A library of agent types and classes. */
    LIBRARY,
    /** A model for the cloud: it is uploaded after the export. */
    CLOUD,
    /** A reinforcement-learning model for Bonsai. */
    RL_BONSAI,
    /** A reinforcement-learning model for Pathmind. */
    RL_PATHMIND;

    public boolean isApplication() {
        return this == APPLICATION;
    }

    /**
     * @return true if the export is complete only once uploaded
     */
    public boolean isPendingUpload() {
        return this == CLOUD;
    }
}
