/*
 * Holds an escalator group's speed, the pedestrian behaviour in each direction, code for the
 * walking percentage each way, and a balustrade colour. Each accessor stores or returns its field
 * as given, with no check that a walking percentage code fits the behaviour for its direction. The
 * up and down settings are separate fields, so each direction is set on its own.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A group of escalators side by side, with the pedestrians' behaviour on them.
 */
public class EscalatorGroup extends AbstractMarkup implements OMEscalatorGroup {
    /**
     * The speed is an ICodeValue rather than a plain string like the walking percentages, though
     * all three are marked as code fields.
     */
    @CodeField
    @Property("Speed")
    private ICodeValue speed;
    private EscalatorPedestrianBehavior pedestrianBehaviorUp;
    private EscalatorPedestrianBehavior pedestrianBehaviorDown;
    @CodeField
    @Property("Walking Percentage Up Code")
    private String walkingPercentageUpCode;
    @CodeField
    @Property("Walking Percentage Down Code")
    private String walkingPercentageDownCode;
    /**
     * Boxed, so it stays null until setBalustradeColor is called, which lets the colour be absent.
     */
    private Integer balustradeColor;
    @Override public ICodeValue getSpeed() { return speed; }
    public void setSpeed(ICodeValue speed) { this.speed = speed; }
    @Override public EscalatorPedestrianBehavior getPedestrianBehaviorUp() { return pedestrianBehaviorUp; }
    public void setPedestrianBehaviorUp(EscalatorPedestrianBehavior pedestrianBehaviorUp) { this.pedestrianBehaviorUp = pedestrianBehaviorUp; }
    @Override public EscalatorPedestrianBehavior getPedestrianBehaviorDown() { return pedestrianBehaviorDown; }
    public void setPedestrianBehaviorDown(EscalatorPedestrianBehavior pedestrianBehaviorDown) { this.pedestrianBehaviorDown = pedestrianBehaviorDown; }
    @Override public String getWalkingPercentageUpCode() { return walkingPercentageUpCode; }
    public void setWalkingPercentageUpCode(String walkingPercentageUpCode) { this.walkingPercentageUpCode = walkingPercentageUpCode; }
    @Override public String getWalkingPercentageDownCode() { return walkingPercentageDownCode; }
    public void setWalkingPercentageDownCode(String walkingPercentageDownCode) { this.walkingPercentageDownCode = walkingPercentageDownCode; }
    public Integer getBalustradeColor() { return balustradeColor; }
    public void setBalustradeColor(Integer balustradeColor) { this.balustradeColor = balustradeColor; }
}
