package com.miremex.objectmodel.elements;

import java.util.List;

/**
 * Values of the flow charts usage setting of model elements.
 */
public enum FlowChartsUsage {
    RAIL_CAR("com.miremex.libraries.rail"),
    ENTITY,
    RESOURCE_UNIT("com.miremex.libraries.processmodeling"),
    MATERIAL_ITEM("com.miremex.libraries.processmodeling", "com.miremex.libraries.material_handling"),
    TRANSPORTER("com.miremex.libraries.processmodeling", "com.miremex.libraries.material_handling"),
    PED("com.miremex.libraries.pedestrian"),
    TRAIN("com.miremex.libraries.rail"),
    CAR("com.miremex.libraries.road");

    private final List<String> libraryPackages;

    FlowChartsUsage(String... libraryPackages) {
        this.libraryPackages = List.of(libraryPackages);
    }

    /**
     * @return the Java packages of the libraries whose blocks agents of this use go through
     */
    public List<String> getLibraryPackages() {
        return libraryPackages;
    }
}
