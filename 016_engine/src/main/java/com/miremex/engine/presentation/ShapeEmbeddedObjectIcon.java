/*
 * Shows another agent's model-elements group inside this shape, either for one fixed agent or for
 * whichever agent is first in a population. Linking an agent sets its group's owner to this icon,
 * and unlinking sets that owner back to null. Each structural update picks the embedded agent
 * before the superclass update runs. Hit testing, SVG positioning, SVG updates, resets and element
 * lookup are all passed on to the embedded group, shifted by the group's icon offset.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.List;

/**
 * Shape wrapper element intended to 'embed' one group of shapes into another.
 */
@MireMexInternalAPI
public class ShapeEmbeddedObjectIcon extends Shape {

    private static final long serialVersionUID = -406130619750328026L;

    /**
     * Transient, so after deserialization the owner is set again through restoreOwner.
     */
    @MireMexCustomSerialization
    private transient Presentable presentable;

    private Agent embeddedObject;
    /**
     * When non-null, the embedded agent follows this list's first element on each structural
     * update; the agent constructor passes null, so its agent stays fixed.
     */
    private final AgentList<?> population;

    public ShapeEmbeddedObjectIcon(Agent owner, boolean visibleInRuntime, double x, double y, AgentList<?> population) {
        this.presentable = owner;
        this.visible = visibleInRuntime;
        this.x = x;
        this.y = y;
        this.population = population;
    }

    public ShapeEmbeddedObjectIcon(Agent owner, boolean visibleInRuntime, double x, double y, Agent embeddedObject) {
        // Going through setEmbeddedObject, not a plain field write, links the agent's group to
        // this icon.
        this(owner, visibleInRuntime, x, y, (AgentList<?>) null);
        setEmbeddedObject(embeddedObject);
    }

    @Override
    public Agent getPresentable() {
        // The cast holds because the constructors take an Agent owner and restoreOwner only
        // assigns one.
        return (Agent) presentable;
    }

    public AgentList<?> getPopulation() {
        return population;
    }

    public Agent getEmbeddedObject() {
        return embeddedObject;
    }

    private void setEmbeddedObject(Agent embeddedObject) {
        // Passing the same agent again does nothing, so its group is not unlinked and relinked.
        if (this.embeddedObject == embeddedObject) {
            return;
        }
        // The previous agent's group is detached before the field changes, so that group no longer
        // names this icon as its owner.
        if (this.embeddedObject != null) {
            linkShapeOwner(this.embeddedObject, null);
        }
        // STRUCTURE is marked only when going from no agent to an agent, not when swapping agents
        // or clearing.
        if (this.embeddedObject == null && embeddedObject != null) {
            markPropertyChanged(PresentationProperties.STRUCTURE);
        }
        this.embeddedObject = embeddedObject;
        if (this.embeddedObject != null) {
            linkShapeOwner(this.embeddedObject, this);
        }
    }

    @MireMexInternalAPI
    public void deactivate() {
        // Clearing the agent detaches its group's owner link.
        setEmbeddedObject(null);
    }

    private static void linkShapeOwner(Agent agent, ShapeEmbeddedObjectIcon newOwner) {
        ShapeModelElementsGroup elementsShape = agent.getModelElementsShape();
        // Agents without a model-elements group are skipped.
        if (elementsShape == null) return;
        elementsShape.setOwner_xjal(newOwner);
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        if (owner instanceof Agent) {
            this.presentable = (Agent) owner;
        } else {
            super.restoreOwner(owner);
        }
    }

    @Override
    @MireMexInternalAPI
    public boolean updateDynamicPropertiesStructural(boolean animate) {
        if (population != null) {
            // An empty population clears the embedded agent.
            setEmbeddedObject(!population.isEmpty() ? population.get(0) : null);
        }
        // When the superclass update reports false, the embedded group is left unchanged.
        if (!super.updateDynamicPropertiesStructural(animate)) {
            return false;
        }
        if (embeddedObject != null) {

            ShapeModelElementsGroup embeddedObjectElementsShape = embeddedObject.getModelElementsShape();
            if (embeddedObjectElementsShape != null) {
                // The embedded group is always updated with animate set to true, whatever the
                // caller passed.
                embeddedObjectElementsShape.updateDynamicPropertiesStructural(true);
            }
        }
        return true;
    }

    @Override
    public boolean contains(double x, double y) {
        if (embeddedObject != null) {
            ShapeModelElementsGroup embeddedObjectElementsShape = embeddedObject.getModelElementsShape();
            if (embeddedObjectElementsShape != null) {
                // Point is turned into this shape's local frame and then shifted by the group's
                // icon offset, the reverse of the translate in addPositionAttributes.
                double embLocalX = PresentationProperties.toLocalX(
                        x, y,
                        this.x, this.y, rotation, scaleX
                ) + embeddedObjectElementsShape.getIconOffsetX();
                double embLocalY = PresentationProperties.toLocalY(
                        x, y,
                        this.x, this.y, rotation, scaleY
                ) + embeddedObjectElementsShape.getIconOffsetY();


                return embeddedObject.iconContains(embLocalX, embLocalY);
            }
        }
        // With no embedded agent or group, no point is inside.
        return false;
    }

    @Override
    public final Shape clone() {
        return super.clone();
    }

    @Override
    protected Shape cloneInGroup(ShapeGroup group) {
        throw new UnsupportedOperationException(SharedUtils.formatSafe(Messages.UNSUPPORTED_IN_GROUP_FORMAT, Messages.EMBEDDED_OBJECT_ICON_NAME));
    }

    @Override
    protected String getTypeName() {
        // Rendered as an SVG group element.
        return "g";
    }

    @Override
    protected void addPositionAttributes(List<String> attributeNames, List<String> attributeValues) {
        if (embeddedObject != null) {
            ShapeModelElementsGroup embeddedObjectElementsShape = embeddedObject.getModelElementsShape();
            if (embeddedObjectElementsShape != null) {
                double offsetX = embeddedObjectElementsShape.getIconOffsetX();
                double offsetY = embeddedObjectElementsShape.getIconOffsetY();
                // The offset is subtracted so the icon's origin lands on this shape, e.g. x=100
                // with offsetX=20 gives a translate of 80.
                PresentationProperties.addTranslateAttribute(attributeNames, attributeValues,
                        getX() - offsetX, getY() - offsetY);
                // Without an embedded group, no position attribute is written.
                return;
            }
        }
    }

    @Override
    @MireMexInternalAPI
    public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode expectedDrawMode, boolean revalidateStructure, SVGElement prevElement, SVGElement nextElement) {
        // A null result from the superclass ends the update before the embedded group is touched.
        if (super.updateSVGProperties(commands, expectedDrawMode, revalidateStructure, prevElement, nextElement) == null) {
            return null;
        }
        if (embeddedObject != null) {
            ShapeModelElementsGroup embeddedObjectElementsShape = embeddedObject.getModelElementsShape();
            // The group gets the common part of this icon's draw mode and the expected mode, which
            // is null when they are disjoint, and this icon as its previous element.
            if (embeddedObjectElementsShape != null) embeddedObjectElementsShape.updateSVGProperties(commands, getDrawMode().intersection(expectedDrawMode), true, this, null);
        }
        return this;
    }

    @Override
    @MireMexInternalAPI
    public void resetSVGState() {
        super.resetSVGState();
        // Reset goes on to the embedded group so both are rebuilt together.
        if (embeddedObject != null) {
            ShapeModelElementsGroup embeddedObjectElementsShape = embeddedObject.getModelElementsShape();
            if (embeddedObjectElementsShape != null) embeddedObjectElementsShape.resetSVGState();
        }
    }

    @Override
    @MireMexInternalAPI
    public SVGElement findSVGElement(long id) {
        SVGElement result = super.findSVGElement(id);
        // This shape's own elements are searched before the embedded group.
        if (result != null) return result;
        if (embeddedObject != null) {
            ShapeModelElementsGroup embeddedObjectElementsShape = embeddedObject.getModelElementsShape();
            if (embeddedObjectElementsShape != null) return embeddedObjectElementsShape.findSVGElement(id);
        }
        return null;
    }
}
