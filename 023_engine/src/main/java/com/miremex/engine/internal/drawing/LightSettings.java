/*
 * Holds one light's settings: LightBase receives the light, its ambient, diffuse and specular
 * colors and the shadow and enabled flags, while this subclass adds range, cutoff, inner and outer
 * angle, falloff and intensity as final public floats.
 */
package com.miremex.engine.internal.drawing;

import com.miremex.engine.presentation.Light3D;

import java.awt.Color;

public class LightSettings extends LightBase {

    public final float range;
    public final float cutoff;
    public final float innerAngle;
    public final float outerAngle;
    public final float falloff;
    public final float intensity;

    public LightSettings(
            Light3D light,
            Color ambientColor,
            Color diffuseColor,
            Color specularColor,
            boolean castingShadow,
            float range,
            float cutoff,
            float innerAngle,
            float outerAngle,
            float falloff,
            float intensity,
            boolean enabled
    ) {
        // Enabled comes last in this constructor but goes to LightBase with the colors and shadow
        // flag; the six float settings are stored only here.
        super(light, ambientColor, diffuseColor, specularColor, castingShadow, enabled);

        this.range = range;
        this.cutoff = cutoff;
        this.innerAngle = innerAngle;
        this.outerAngle = outerAngle;
        this.falloff = falloff;
        this.intensity = intensity;
    }
}
