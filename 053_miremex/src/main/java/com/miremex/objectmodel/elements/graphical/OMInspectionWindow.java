package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;

/**
 * Element that defines an inspection. Typically it is contained inside an active object or
 * embedded object.
 */
public interface OMInspectionWindow extends NotEngineClass, IResizable, OMAbstractGraphicalElement {

    /**
     * The setter parameters carry the "is" prefix, but the property is showOnStartup.
     */
    boolean isShowOnStartup();

    void setShowOnStartup(boolean isShowOnStartup);

    boolean isCoordinatesConfigured();

    void setCoordinatesConfigured(boolean isCoordinatesConfigured);

    String getInspectionWindowCode();

    void setInspectionWindowCode(String inspectionWindowCode);

    /**
     * This is a per-window theme that uses the same enum as the model-level theme in OMModel.
     */
    InspectionWindowColorTheme getColorTheme();

    void setColorTheme(InspectionWindowColorTheme colorTheme);
}
