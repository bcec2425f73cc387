/*
 * Stores how one parameter is edited; new editors start with a text box. Hide conditions are held
 * as a tree of logical nodes, and getHideConditions flattens that tree depth-first into a fresh
 * list. The owning Parameter sets itself as the editor's parent when it creates it.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.units.AngleUnits;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * How a parameter is edited in the properties of an agent: the control, its label and range, the
 * predefined values offered and when the parameter is hidden.
 */
public class ParameterEditor extends AbstractContainerElement implements OMParameterEditor {

    private AngleUnits angleUnits;
    private EditorControlCustomFilterEnum customFilter;
    private DelimeterType delimeterType;
    private EditorControlEnum editorControlType = EditorControlEnum.TEXT_BOX;
    private OMLogicalTreeNode<OMHideCondition> hideConditionsTree;
    private boolean requiredParameter;
    private String label;
    /**
     * Both slider bounds are held as code text marked for code handling, not as numbers.
     */
    @CodeField
    @Property("Max Slider Value")
    private String maxSliderValue;
    @CodeField
    @Property("Min Slider Value")
    private String minSliderValue;
    /**
     * The stored list is handed out live by getPredefParamValues; setPredefParamValues replaces it
     * with a new list.
     */
    private List<PredefParamValue> predefParamValues = new ArrayList<>();
    private String startSectionWithName;

    @Override
    public AngleUnits getAngleUnits() {
        return angleUnits;
    }

    @Override
    public void setAngleUnits(AngleUnits angleUnits) {
        this.angleUnits = angleUnits;
    }

    @Override
    public EditorControlCustomFilterEnum getCustomFilter() {
        return customFilter;
    }

    @Override
    public void setCustomFilter(EditorControlCustomFilterEnum customFilter) {
        this.customFilter = customFilter;
    }

    @Override
    public DelimeterType getDelimeterType() {
        return delimeterType;
    }

    @Override
    public void setDelimeterType(DelimeterType editorDelimerType) {
        this.delimeterType = editorDelimerType;
    }

    @Override
    public EditorControlEnum getEditorControlType() {
        return editorControlType;
    }

    @Override
    public void setEditorControlType(EditorControlEnum editorControlType) {
        this.editorControlType = editorControlType;
    }

    @Override
    public OMLogicalTreeNode<OMHideCondition> getHideConditionsTree() {
        return hideConditionsTree;
    }

    @Override
    public void setHideConditionsTree(OMLogicalTreeNode<OMHideCondition> hideConditionsTree) {
        this.hideConditionsTree = hideConditionsTree;
    }

    /**
     * The conditions of the hide-conditions tree: the root's, then each sub-node's in order; none
     * without a tree.
     */
    public List<OMHideCondition> getHideConditions() {
        // Builds a new list on each call, so changing the result does not alter the tree.
        List<OMHideCondition> conditions = new ArrayList<>();
        addConditions(hideConditionsTree, conditions);
        return conditions;
    }

    /**
     * Pre-order walk: a node's own elements come before its sub-nodes', and sub-nodes are visited
     * in list order. For root [a] with sub-nodes S1 [b] (itself holding S3 [c]) and S2 [d], the
     * result is a, b, c, d. A null node adds nothing, which covers a missing tree.
     */
    private static void addConditions(OMLogicalTreeNode<OMHideCondition> node, List<OMHideCondition> conditions) {
        if (node != null) {
            conditions.addAll(node.getElements());
            for (OMLogicalTreeNode<OMHideCondition> subNode : node.getSubNodes()) {
                addConditions(subNode, conditions);
            }
        }
    }

    @Override
    public boolean isRequiredParameter() {
        return requiredParameter;
    }

    @Override
    public void setRequiredParameter(boolean requiredParameter) {
        this.requiredParameter = requiredParameter;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getMaxSliderValue() {
        return maxSliderValue;
    }

    @Override
    public void setMaxSliderValue(String maxSliderValue) {
        this.maxSliderValue = maxSliderValue;
    }

    @Override
    public String getMinSliderValue() {
        return minSliderValue;
    }

    @Override
    public void setMinSliderValue(String minSliderValue) {
        this.minSliderValue = minSliderValue;
    }

    /**
     * Returns the stored list itself, so changes to it change the editor.
     */
    @Override
    public List<PredefParamValue> getPredefParamValues() {
        return predefParamValues;
    }

    @Override
    public void setPredefParamValues(List<OMPredefParamValue> predefParamValues) {
        // Each element is cast to PredefParamValue, so an element of another OMPredefParamValue
        // implementation throws ClassCastException; the result is a new list, detached from the
        // argument.
        this.predefParamValues = predefParamValues.stream().map(PredefParamValue.class::cast).collect(Collectors.toList());
    }

    @Override
    public String getStartSectionWithName() {
        return startSectionWithName;
    }

    @Override
    public void setStartSectionWithName(String startSectionWithName) {
        this.startSectionWithName = startSectionWithName;
    }
}
