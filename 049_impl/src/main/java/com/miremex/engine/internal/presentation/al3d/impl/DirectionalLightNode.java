package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.scene.AngleSource;
import com.miremex.engine.internal.scene.SunAngles;

import org.j3d.aviatrix3d.DirectionalLight;

/**
 * Directional light whose direction is computed from an azimuth and an altitude angle.
 */
class DirectionalLightNode extends LightNode<DirectionalLight> {

    // Pre-computed light direction
    private float dirX, dirY, dirZ;

    DirectionalLightNode() {
        super(new DirectionalLight());
    }

    @Override
    void readParams(AngleSource source) {
        super.readParams(source);
        // Straight up or down for an altitude of 90 or 270 degrees, otherwise the
        // azimuth direction tilted by the altitude and normalized
        SunAngles params = (SunAngles) source;
        // Java % keeps the sign of the dividend, so a negative altitude is shifted into [0, 2 pi).
        // For example, -pi / 2 becomes 3 pi / 2, straight down.
        double h = params.altitude % (2 * Math.PI);
        if (h < 0) h += 2 * Math.PI;
        // tan is unbounded at these angles, so they are set directly.
        if (Math.abs(h - Math.PI / 2) < 1e-6) {
            dirX = 0;
            dirY = 0;
            dirZ = 1;
        } else if (Math.abs(h - 3 * Math.PI / 2) < 1e-6) {
            dirX = 0;
            dirY = 0;
            dirZ = -1;
        } else {
            double xP = -Math.cos(params.azimuth);
            double yP = Math.sin(params.azimuth);
            double t = Math.tan(params.altitude);
            // Past the vertical, the tangent's sign flips and the horizontal part points the other
            // way.
            if (h > Math.PI / 2 && h < 3 * Math.PI / 2) {
                t = -t;
                xP = -xP;
                yP = -yP;
            }
            // (xP, yP) has unit length, so dividing by sqrt(1 + t * t) normalizes the vector. For
            // example, altitude pi / 4 gives dirZ of about 0.707.
            double len = Math.sqrt(1.0 + t * t);
            dirX = (float) (xP / len);
            dirY = (float) (yP / len);
            dirZ = (float) (t / len);
        }
    }

    @Override
    void applyGlobalOnly() {
        super.applyGlobalOnly();
        light.setDirection(dirX, dirY, dirZ);
    }
}
