package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Values of the material setting of model elements.
 */
public enum MaterialEnum implements ISurfaceEnum {
    grass,
    tarmac,
    sand,
    gravel,
    brickRed,
    brickWhite,
    concrete,
    roofCeramic,
    roofMetal,
    water,
    floorWood,
    floorMetal,
    floorLino,
    floorCarpet,
    earth,
    snow,
    metal
}
