/*
 * Marks each amount kind with two flags, one for volume and one for mass, and tests whether two
 * kinds can be used together by checking for a shared flag.
 */
package com.miremex.engine;

/**
 * Types of amount: volume, mass or any of them.
 */
@MireMexInternalAPI
public enum AmountType {
    /** Volume */
    VOLUME(true, false, "Volume"),
    /** Mass */
    MASS(false, true, "Mass"),
    /** Any type */
    ANY(true, true, "Any");

    private final String name;
    private final boolean volumeCompatible;
    private final boolean massCompatible;

    AmountType(boolean volumeCompatible, boolean massCompatible, String name) {
        this.name = name;
        this.volumeCompatible = volumeCompatible;
        this.massCompatible = massCompatible;
    }

    public String getName() {
        return name;
    }

    /**
     * Compatible when both accept volume or both accept mass: ANY with MASS is true through the
     * mass flag, while VOLUME with MASS is false. A null argument throws.
     */
    public boolean isCompatibleTo(AmountType other) {
        if ((this.volumeCompatible && other.volumeCompatible) || (this.massCompatible && other.massCompatible)){
            return true;
        }
        return false;
    }
}
