/*
 * Shows one agent's presentation inside another agent's presentation and forwards SVG rendering
 * and hit tests to the embedded agent's own top-level presentation group. Each structural update
 * reads the embedded agent's GIS or animation-parameter extension, caches position, scale,
 * visibility and geo location, and marks only the repaint flags whose values changed. The
 * writeSvg* methods then turn those flags into attributes. When the agent sits on a GIS map, the
 * map becomes the SVG root and placement goes through a geo attribute instead of a transform and
 * scale. Setting the agent makes this shape the owner of the agent's presentation group, and
 * deactivate gives that ownership up again.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.AbstractShapeGISMap;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAnimationParams;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.x.RuntimeErrors;
import com.miremex.engine.internal.x.MessageTemplates;
import com.miremex.engine.markup.Level;

import java.awt.geom.AffineTransform;
import java.util.List;

public class ShapeEmbeddedObjectPresentation extends Shape3D {
    private static final long serialVersionUID = -406130619750328026L;

    /**
     * Set back to true by every structural update while attached; deactivate clears it only after
     * releasing ownership of the agent's presentation group.
     */
    private boolean active = true;

    /** Whether zero origin may be used for the embedded agent, see {@link #isZeroOrigin_xjal()}. */
    final boolean zeroOrigin;

    /** Whether the presentation scale follows the embedded agent's scale on the owner space. */
    final boolean scaled;

    // Last geo location, compared on update to detect changes.
    private double latitude;
    private double longitude;
    private double geoAngle;

    // Presentation position (x, y, z, rotation, vertical rotation).
    private final Position position = new Position();

    // Current visibility state of the connected Agent (.isAnimationVisible()).
    private boolean agentVisible = true;

    boolean unusedFlag;

    /**
     * Reusable buffer for animation position queries.
     */
    private final Position animationPosition = new Position();

    /**
     * Transient and restored separately; restoreOwner puts an Agent back into this field.
     */
    @MireMexCustomSerialization
    private transient Presentable presentable;

    /**
     * Null until set; once set it cannot be replaced by a different agent.
     */
    private Agent embeddedObject = null;

    public ShapeEmbeddedObjectPresentation(Agent presentable, ShapeDrawMode drawMode, boolean isPublic, double x, double y, double z, double rotation, boolean zeroOrigin, boolean scaled, Agent embeddedObject) {
        this.presentable = presentable;
        setDrawMode(drawMode);
        this.isPublic = isPublic;
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.zeroOrigin = !zeroOrigin;
        this.scaled = scaled;
        if (embeddedObject != null) {
            // Claiming the agent registers this shape as owner of the agent's presentation group,
            // which deactivate and resetSVGState check later.
            setEmbeddedObject_xjal(embeddedObject);
        }
        this.z = z;
    }

    /**
     * Returns the agent that owns the presentation.
     *
     * @return the agent that owns the presentation
     */
    @Override
    public Agent getPresentable() {
        return (Agent) presentable;
    }

    public Agent getEmbeddedObject() {
        return embeddedObject;
    }

    @MireMexInternalAPI
    public void setActive(boolean active) {
        this.active = active;
    }

    @MireMexInternalAPI
    public void deactivate() {
        // Returns early when already inactive or when there is no agent, so ownership is released
        // at most once per activation.
        if (!active || embeddedObject == null) {
            return;
        }
        ShapeTopLevelPresentationGroup presentationShape = embeddedObject.getPresentationShape();
        // Ownership is released only while this shape still owns the group, so another
        // presentation that took the group over keeps it.
        if (presentationShape != null && presentationShape.getOwner() == this) {
            setPresentationOwner(embeddedObject, null);
        }
        this.active = false;
    }

    /**
     * Checks that the embedded agent is set and lives either in no space or in the space of the presentation's owner.
     */
    private boolean isAttachedToPresentable() {
        if (embeddedObject != null && (embeddedObject.getSpace() == null || embeddedObject.getSpace() == getPresentable())) {
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    public void setEmbeddedObject_xjal(Agent embeddedObject) {
        // Passing the same agent again is a no-op, so repeated calls with one agent are harmless.
        if (this.embeddedObject == embeddedObject) {
            return;
        }
        if (this.embeddedObject != null) {
            // A second, different agent is rejected with an error raised on the current agent.
            throw this.embeddedObject.error("Can't change agent for ShapeEmbeddedObjectPresentation.");
        }
        this.embeddedObject = embeddedObject;
        setPresentationOwner(this.embeddedObject, this);
    }

    /**
     * A null presentation detaches the agent's group from any owner; agents without a presentation
     * group are skipped.
     */
    private static void setPresentationOwner(Agent agent, ShapeEmbeddedObjectPresentation presentation) {
        ShapeTopLevelPresentationGroup presentationShape = agent.getPresentationShape();
        if (presentationShape != null) {
            presentationShape.setOwner_xjal(presentation);
        }
    }

    /**
     * Compares and sets the position, marking the changed properties.
     */
    private void updatePosition(Position newPosition) {
        // Vertical rotation has its own flag, which writeSvgProperties turns into the "3d-rot"
        // attribute.
        if (newPosition.verticalRotation != this.position.verticalRotation) {
            this.position.verticalRotation = newPosition.verticalRotation;
            markChanged(RepaintFlags.VERTICAL_ROTATION);
        }
        // Exact comparisons: any change in x, y, z or rotation copies the whole position and sets
        // both the 2D and 3D position flags.
        if (newPosition.x != this.position.x || newPosition.y != this.position.y || newPosition.z != this.position.z || newPosition.rotation != this.position.rotation) {
            this.position.setLocation(newPosition);
            markChanged(RepaintFlags.POSITION);
            markChanged(RepaintFlags.POSITION_3D);
        }
    }

    @MireMexInternalAPI
    Position getPosition() {
        // Returns the cached instance itself, so callers see later updates.
        return this.position;
    }

    @Deprecated
    @MireMexInternalCodegenAPI
    @Override
    public void restoreOwner(Object owner) {
        // Only an Agent is kept as the owner here; any other owner is handled by the superclass.
        if (owner instanceof Agent) {
            this.presentable = (Agent) owner;
        } else {
            super.restoreOwner(owner);
        }
    }

    @MireMexInternalAPI
    @Override
    public boolean updateDynamicPropertiesStructural(boolean presentationUpdate) {
        // Visibility, position and scale are refreshed only while the embedded agent is attached;
        // otherwise the cached values stay as they were.
        if (isAttachedToPresentable()) {
            this.active = true;
            // Visibility accumulator: starts true and is narrowed by the animation parameters and
            // then by the level.
            boolean z = true;
            ExtAgentGIS gis = embeddedObject.tryExt(ExtAgentGIS.class);
            // On a GIS map in SVG mode only the geo location is updated, and visibility stays
            // true.
            if (gis != null && isSVGPresentation()) {
                double lat = gis.getLat();
                double lon = gis.getLon();
                gis.getAnimationPosition(animationPosition);
                // Converts radians to degrees, e.g. a rotation of PI/2 gives 0.25 * 360 = 90.
                double rot = animationPosition.rotation / (2 * Math.PI) * 360;
                setGeo(lat, lon, rot);
            } else {
                ExtAnimationParams params = embeddedObject.tryExt(ExtAnimationParams.class);
                if (params != null) {
                    // While the agent is hidden, position and scale keep their last values.
                    z = params.isAnimationVisible_xjal();
                    if (z) {
                        updatePosition(params.getAnimationPosition(this.animationPosition));
                        if (this.scaled) {
                            setScale(params.getPresentationScaleOnOwnerSpace());
                        }
                    }
                } else if (this.scaled) {
                    // Without animation parameters the scale is derived from the agent and its
                    // owner, and only when the agent has an owner.
                    Agent owner = embeddedObject.getOwner();
                    if (owner != null) {
                        setScale(RuntimeErrors.scaleOf(embeddedObject, owner));
                    }
                }
                // The agent's own level is preferred and this shape's level is the fallback; an
                // invisible level hides the agent.
                Level level = embeddedObject.getLevel();
                if (level == null) {
                    level = getLevel();
                }
                if (level != null) {
                    z &= level.isVisible();
                }
            }
            // Only a change of visibility has an effect; see setAgentVisible.
            setAgentVisible(z);
        }
        // This shape's own properties are updated first; when the superclass reports false, the
        // embedded agent's shapes are not updated.
        if (!super.updateDynamicPropertiesStructural(presentationUpdate)) {
            return false;
        }
        // Attachment is checked again before the embedded agent's own shapes are refreshed.
        if (isAttachedToPresentable()) {
            embeddedObject.updateShapeDynamicProperties(true);
        }
        return true;
    }

    @Override
    protected boolean isDisplayed(boolean currentLevelOnly) {
        // A hidden or detached agent is never displayed, whatever the superclass would decide.
        if (!this.agentVisible || !isAttachedToPresentable()) {
            return false;
        }
        if (super.isDisplayed(currentLevelOnly)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isOwnVisible() {
        // Own visibility is the plain visible flag, independent of the agent's visibility.
        return isVisible();
    }

    public void setAgentVisible(boolean visible) {
        if (visible == this.agentVisible) {
            return;
        }
        this.agentVisible = visible;
        // A repaint of the enclosing group is requested only when the agent becomes hidden.
        if (!this.agentVisible) {
            requestRepaint((Shape) this.getGroup());
        }
    }

    @MireMexInternalAPI
    public boolean isZeroOrigin_xjal() {
        // True only when the flag is set, an agent is embedded and that agent lives in a space.
        if (!this.zeroOrigin || embeddedObject == null || embeddedObject.getSpace() == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean contains(double x, double y) {
        if (!isAttachedToPresentable()) {
            return false;
        }
        // Without zero origin the point is first mapped into this shape's frame using its x, y and
        // rotation at scale 1, then into the agent's frame using the cached position and this
        // shape's scale.
        if (!isZeroOrigin_xjal()) {
            double tx = RepaintFlags.toLocalX(x, y, this.x, this.y, this.rotation, 1.0);
            // tx holds the new x so that toLocalY still receives the original x.
            y = RepaintFlags.toLocalY(x, y, this.x, this.y, this.rotation, 1.0);
            x = tx;
        }
        double px = RepaintFlags.toLocalX(x, y, this.position.x, this.position.y, this.position.rotation, this.scaleX);
        double py = RepaintFlags.toLocalY(x, y, this.position.x, this.position.y, this.position.rotation, this.scaleY);
        // The final hit test is delegated to the embedded agent in its local coordinates.
        return embeddedObject.presentationContains(px, py);
    }

    @Override
    public final Shape clone() {
        return super.clone();
    }

    @Override
    protected Shape copyTo(ShapeGroup context) {
        // Copying is not supported and always throws.
        throw new UnsupportedOperationException(SharedUtils.formatSafe(MessageTemplates.UNSUPPORTED_FORMAT, MessageTemplates.UNSUPPORTED_ARGUMENT));
    }

    @Override
    protected String getSvgTag() {
        // Rendered as an SVG group element that contains the embedded agent's presentation.
        return "g";
    }

    /**
     * Returns false while the embedded agent is hidden.
     */
    @Override
    protected boolean isDrawn(ShapeDrawMode drawMode, boolean shadow) {
        if (!this.agentVisible || !super.isDrawn(drawMode, shadow)) {
            return false;
        }
        return true;
    }

    /**
     * Null when no agent is embedded or the agent has no GIS extension.
     */
    private AbstractShapeGISMap getGisMap() {
        if (embeddedObject == null) {
            return null;
        }
        ExtAgentGIS gis = embeddedObject.tryExt(ExtAgentGIS.class);
        return gis != null
                ? gis.getGISMap()
                : null;
    }

    @MireMexInternalAPI
    @Override
    public boolean updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean shadow, SVGElement root, SVGElement element) {
        // A detached agent emits nothing; with no agent at all, only this shape's own properties
        // are emitted.
        if (this.embeddedObject != null && !isAttachedToPresentable()) {
            return false;
        }
        AbstractShapeGISMap map = getGisMap();
        // On a GIS map, the map becomes the SVG root, the draw mode is narrowed to the map's draw
        // mode and the parent element is dropped.
        if (map != null) {
            root = map;
            drawMode = map.getDrawMode().intersection(drawMode);
            element = null;
        }
        if (!super.updateSVGProperties(commands, drawMode, shadow, root, element)) {
            return false;
        }
        if (isAttachedToPresentable()) {
            // The embedded presentation group is rendered with this shape as its root, the
            // intersected draw mode and the shadow argument set to true.
            embeddedObject.getPresentationShape().updateSVGProperties(commands, this.getDrawMode().intersection(drawMode), true, this, null);
        }
        // Returns false whenever a GIS map is used, even though the commands have been emitted.
        return map == null;
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState() {
        super.resetSVGState();
        if (embeddedObject != null) {
            // The embedded group is reset only while this shape owns it, leaving groups owned by
            // other presentations untouched.
            if (embeddedObject.getPresentationShape().getOwner() == this) {
                embeddedObject.getPresentationShape().resetSVGState();
            }
        }
    }

    @Override
    protected void writeSvgProperties(List<String> commands, List<String> args, boolean applyFlags) {
        super.writeSvgProperties(commands, args, applyFlags);
        // Scale and geo attributes are written only for agents on a GIS map.
        if (getGisMap() != null) {
            if (isChanged(RepaintFlags.SCALE)) {
                // Animation settings come from the population's owner when the agent is in a
                // population, otherwise from the agent's own owner.
                AgentList population = embeddedObject.getPopulation();
                AgentAnimationSettings animationSettings;
                if (population != null) {
                    animationSettings = population.getOwner().getAnimationSettingsOf(population);
                } else {
                    animationSettings = embeddedObject.getOwner().getAnimationSettingsOf(embeddedObject);
                }
                if (animationSettings != null) {
                    double pixelsPerMeter = embeddedObject.getScale().pixelsPerUnit(LengthUnits.METER);
                    RepaintFlags.addAttribute(commands, args, "pixels-per-meter", SharedUtils.svgNumberFormat(pixelsPerMeter));
                    // Zoom levels are derived from the reciprocal of the scale values, e.g. a
                    // scale value of 0.5 is passed as 2.0.
                    int fixedScaleZoom = ShapeGISMap.toZoomLevel(1.0 / animationSettings.getFixedSizeScaleValue());
                    int realScaleZoom = ShapeGISMap.toZoomLevel(1.0 / animationSettings.getRealSizeScaleValue());
                    RepaintFlags.addAttribute(commands, args, "real-scale-zoom", realScaleZoom);
                    RepaintFlags.addAttribute(commands, args, "fixed-scale-zoom", fixedScaleZoom);
                }
            }
            if (isChanged(RepaintFlags.GEO)) {
                // Longitude comes first, then latitude, then angle, separated by '|'; the
                // coordinates use plain string conversion and the angle uses the SVG number
                // format.
                RepaintFlags.addAttribute(commands, args, "geo", longitude + "|" + latitude + "|" + SharedUtils.svgNumberFormat(geoAngle));
            }
        }
        if (isChanged(RepaintFlags.VERTICAL_ROTATION)) {
            String verticalRotationText = SharedUtils.svgNumberFormat(position.verticalRotation);
            // The value is written as "0:" followed by the vertical rotation.
            RepaintFlags.addAttribute(commands, args, "3d-rot", "0:" + verticalRotationText);
        }
    }

    @Override
    protected void writeSvgTransform(List<String> commands, List<String> args) {
        // On a GIS map no transform is written; placement comes from the geo attribute.
        if (getGisMap() != null) {
            return;
        }

        double x = position.x, y = position.y, rot = this.position.rotation;
        // Without zero origin the agent position is placed inside this shape's own frame. Example:
        // this.x=10, this.y=0, rotation PI/2 and position (5,0) rotate (5,0) to (0,5), giving
        // (10,5), and rot becomes the position rotation plus PI/2.
        if (!isZeroOrigin_xjal()) {
            AffineTransform transform = new AffineTransform();
            transform.translate(this.x, this.y);
            // A zero rotation is skipped, so rot stays the position's rotation.
            if (this.rotation != 0.0) {
                transform.rotate(this.rotation);
                rot += this.rotation;
            }
            transform.translate(x, y);
            x = transform.getTranslateX();
            y = transform.getTranslateY();
        }

        RepaintFlags.addTransform(commands, args, x, y, rot);
    }

    @Override
    protected void writeSvgScale(List<String> commands, List<String> args) {
        // On a GIS map no scale is written.
        if (getGisMap() != null) {
            return;
        }

        RepaintFlags.addScale(commands, args, this.scaleX, this.scaleY);
    }

    @Override
    protected void writeSvgExtraProperties(List<String> commands, List<String> args) {
        // Without zero origin this shape's z offset is added. With zero origin inside a population
        // group on a level, the level's z is subtracted, e.g. position z 30 on a level at z 10
        // gives 20.
        double z = position.z;
        if (!isZeroOrigin_xjal()) {
            z += getZOffset();
        } else {
            if (getLevel() != null && getGroup() instanceof ShapeAgentPopulationGroup) {
                z -= getLevel().getZ();
            }
        }
        RepaintFlags.addAttribute(commands, args, "3d-z", z);
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long a) {
        // This shape's own elements are searched first, then the attached agent's presentation
        // group.
        SVGElement result = super.findSVGElement(a);
        if (result != null) {
            return result;
        }
        if (isAttachedToPresentable()) {
            return embeddedObject.getPresentationShape().findSVGElement(a);
        }
        return null;
    }

    /**
     * Exact comparisons against the cached values; the fields start at zero, so a first call with
     * 0, 0, 0 marks nothing.
     */
    private void setGeo(double latitude, double longitude, double angle) {
        if (latitude == this.latitude
                && longitude == this.longitude
                && angle == this.geoAngle) {
            // No changes to cache - exit.
            return;
        }
        this.latitude = latitude;
        this.longitude = longitude;
        this.geoAngle = angle;
        markChanged(RepaintFlags.GEO);
    }
}
