/*
 * Declares the settings of a parameter editor model element: a label, control type, custom filter,
 * angle units, delimiter type, slider bounds, predefined values, a required flag, a starting
 * section name and a logical tree of hide conditions. It is a container and is marked as not an
 * engine class.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.AngleUnits;

import java.util.List;

public interface OMParameterEditor extends NotEngineClass, IContainer, OMAbstractModelElement {

    AngleUnits getAngleUnits();

    void setAngleUnits(AngleUnits angleUnits);

    EditorControlCustomFilterEnum getCustomFilter();

    void setCustomFilter(EditorControlCustomFilterEnum customFilter);

    DelimeterType getDelimeterType();

    void setDelimeterType(DelimeterType editorDelimerType);

    EditorControlEnum getEditorControlType();

    void setEditorControlType(EditorControlEnum editorControlType);

    /**
     * Hide conditions form a logical tree of OMHideCondition nodes rather than a flat list.
     */
    OMLogicalTreeNode<OMHideCondition> getHideConditionsTree();

    void setHideConditionsTree(OMLogicalTreeNode<OMHideCondition> hideConditionsTree);

    boolean isRequiredParameter();

    void setRequiredParameter(boolean requiredParameter);

    String getLabel();

    void setLabel(String label);

    /**
     * Slider bounds are held as strings; this interface neither parses them nor checks the minimum
     * against the maximum.
     */
    String getMaxSliderValue();

    void setMaxSliderValue(String maxSliderValue);

    String getMinSliderValue();

    void setMinSliderValue(String minSliderValue);

    /**
     * The getter returns a wildcard list, while the setter needs List<OMPredefParamValue>, so a
     * returned list cannot be passed back to the setter without conversion.
     */
    List<? extends OMPredefParamValue> getPredefParamValues();

    void setPredefParamValues(List<OMPredefParamValue> predefParamValues);

    String getStartSectionWithName();

    void setStartSectionWithName(String startSectionWithName);

}
