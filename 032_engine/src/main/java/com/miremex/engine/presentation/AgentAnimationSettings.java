/*
 * Immutable, serializable pair of long scale values, one for real size and one for fixed size. The
 * constructor sets both once and the two getters read them back.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.Serializable;

@MireMexInternalAPI
public class AgentAnimationSettings implements Serializable {
    private static final long serialVersionUID = -8940853296201927126L;

    private final long realSizeScale;
    private final long fixedSizeScale;

    public AgentAnimationSettings(final long realSizeScale, final long fixedSizeScale) {
        this.realSizeScale = realSizeScale;
        this.fixedSizeScale = fixedSizeScale;
    }

    public long getRealSizeScaleValue() {
        return realSizeScale;
    }

    public long getFixedSizeScaleValue() {
        return fixedSizeScale;
    }
}
