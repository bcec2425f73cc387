package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the skybox setting of model elements.
 */
public enum SkyboxEnum {
    NONE,
    CUSTOM,
    SKYBOX_1,
    SKYBOX_2,
    SKYBOX_3,
    SKYBOX_4,
    SKYBOX_5,
    SKYBOX_6,
    SKYBOX_7,
    SKYBOX_8,
    SKYBOX_9,
    SKYBOX_10
}
