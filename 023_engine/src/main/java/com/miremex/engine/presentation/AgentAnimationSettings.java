/*
 * Holds two long scale values, real-size and fixed-size, set once in the constructor and read back
 * through getters; with final fields and no setters, an instance never changes after construction.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public class AgentAnimationSettings implements Serializable {

    private static final long serialVersionUID = -8940853296201927126L;

    private final long realSizeScale;
    private final long fixedSizeScale;

    /**
     * Values are stored exactly as passed, with no range or sign check, so zero or negative scales
     * are kept.
     */
    public AgentAnimationSettings(long realSizeScaleValue, long fixedSizeScaleValue) {
        this.realSizeScale = realSizeScaleValue;
        this.fixedSizeScale = fixedSizeScaleValue;
    }

    public long getRealSizeScaleValue() {
        return this.realSizeScale;
    }

    public long getFixedSizeScaleValue() {
        return this.fixedSizeScale;
    }

}
