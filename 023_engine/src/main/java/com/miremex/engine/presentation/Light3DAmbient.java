/*
 * Ambient light: its command carries only the three colours and the global and enabled flags, with
 * no position or direction.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.internal.drawing.Light3DElement;
import com.miremex.engine.internal.drawing.LightCommand;

import java.awt.Color;

/**
 * Ambient light.
 */
public class Light3DAmbient extends Light3D {
    private static final long serialVersionUID = -634412677447178062L;

    public Light3DAmbient(boolean alwaysShown, Color diffuse, Color specular, Color ambient, boolean global) {
        super(alwaysShown, diffuse, specular, ambient, global);
    }

    @Override
    LightCommand createShapeElement() {
        return new Light3DElement(this, diffuseColor, specularColor, ambientColor, global, enabled);
    }

    /**
     * Narrows Light3D.clone(), which clones with no group, to this type; being final, subclasses
     * such as Daylight and Moonlight inherit it unchanged.
     */
    @Override
    public final Light3DAmbient clone() {
        return (Light3DAmbient) super.clone();
    }
}
