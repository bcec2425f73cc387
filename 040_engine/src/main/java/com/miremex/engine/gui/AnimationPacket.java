package com.miremex.engine.gui;

import com.miremex.engine.MireMexInternalAPI;

/**
 * What the browser gets on one request for animation: the frames produced since the last request
 * (numbered in order), the frame rate it should request them at, and how many of the frames were
 * collected in the background (0 when the frame was captured on request).
 */
@MireMexInternalAPI
public class AnimationPacket {

    private final SVGFrame[] frames;
    private final double frameRate;
    private final int collectedFrames;

    AnimationPacket(SVGFrame[] frames, double frameRate, int collectedFrames) {
        this.frames = frames;
        this.frameRate = frameRate;
        this.collectedFrames = collectedFrames;
    }

    @Override
    public String toString() {
        return "AnimationPacket [" + frames.length + " frames, " + frameRate + " fps, " + collectedFrames + " collected]";
    }
}
