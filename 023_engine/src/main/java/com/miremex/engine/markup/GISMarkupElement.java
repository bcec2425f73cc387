/*
 * Base for network markup drawn on a GIS map: it keeps the owning map, the network the element
 * joins, and the line style (paint, width, dash style). While the element is on the map (inMap),
 * the visibility and style setters push each change to the element's OMGraphic and then notify the
 * owner map, style changes only while that graphic is visible; off the map they only store the
 * values. getOmGraphic(true) builds the graphic from the subclass's createOMGraphicObject and tags
 * it with this element, which getFromOMGraphic uses to map a graphic back to its element.
 * initialize calls doInitialize once, which needs an owner and adds the element to the map if
 * inMap.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.presentation.LineArrowGeometry;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.Texture;
import com.miremex.engine.presentation.UtilitiesColor;
import com.bbn.openmap.omGraphics.OMGraphic;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

/**
 * Base class for all geographic (GIS) Network markup objects.
 */
public abstract class GISMarkupElement
        extends AbstractMarkup
        implements INetworkMarkupElement, Serializable {

    /**
     * Serial version id.
     */
    private static final long serialVersionUID = -4711719600178314537L;
    /**
     * Transient, so default Java serialization skips the owning map.
     */
    @MireMexCustomSerialization
    transient ShapeGISMap owner;
    // true if the markup is shown on the GIS map
    boolean inMap;
    private Paint lineColor = UtilitiesColor.defaultGisLineColor;
    private double lineWidth = 2.0;
    @MireMexCustomSerialization
    private transient GISNetwork network;
    /**
     * Position given to attachToNetwork together with the network.
     */
    int networkIndex;
    transient OMGraphic omGraphic;
    private LineStyle lineStyle = Presentable.LINE_STYLE_DASHED;

    /**
     * An element that is not on the map starts hidden.
     */
    GISMarkupElement(ShapeGISMap owner, boolean inMap) {
        this.owner = owner;
        this.inMap = inMap;
        if (!this.inMap) {
            visible = false;
        }
    }

    GISMarkupElement(ShapeGISMap owner, boolean inMap, Paint lineColor, double lineWidth, LineStyle lineStyle) {
        this(owner, inMap);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
        this.lineStyle = lineStyle;
    }

    @Override
    public INetwork<GISNode, GISRoute> getNetwork() {
        return network;
    }

    /**
     * An element joins at most one network: a null network or a second attach throws instead of
     * replacing the first.
     */
    void attachToNetwork(GISNetwork network, int index) {
        if (network == null) {
            throw error(String.format(UiMessages.ARGUMENT_IS_NULL, "network"));
        }
        if (this.network != null) {
            throw error(String.format("This space markup element is already contained in some network: %s", network.getName()));
        }
        this.network = network;
        this.networkIndex = index;
    }

    @Override
    public RuntimeException error(String msg) {
        return new RuntimeException(this.getName() + " : " + msg);
    }

    /**
     * Called when the element has been attached to its network; by default does nothing.
     */
    void onAttachedToNetwork() {
    }

    void checkEditable() {
        // no edit restrictions by default
    }

    /**
     * Sets the GIS map that owns this element.
     */
    public void setOwner(ShapeGISMap owner) {
        this.owner = owner;
    }

    /**
     * The initialized flag makes repeat calls no-ops, so doInitialize and the map registration
     * happen once.
     */
    @Override
    public final void initialize() {
        if (!initialized) {
            doInitialize();
            initialized = true;
        }
    }

    /**
     * The owner must be set by a constructor or setOwner before initialization, or this throws.
     */
    void doInitialize() {
        if (owner == null) {
            throw error(UiMessages.OWNER_NOT_SET);
        }
        if (inMap) {
            owner.add(this);
        }
    }

    @Override
    public void setVisible(boolean isVisible) {
        // An unchanged value returns early and skips the map refresh; the graphic gets
        // isEffectivelyVisible, which can differ from the plain flag.
        if (isVisible == this.visible) { //same value
            return;
        }
        super.setVisible(isVisible);
        if (inMap) {
            getOmGraphic(false).setVisible(isEffectivelyVisible());
            owner.onMarkupChanged();
        }
    }

    @Override
    protected void onVisibilityChanged() {
        // Unlike setVisible, this always pushes the effective visibility to the graphic and
        // refreshes the map.
        if (inMap) {
            getOmGraphic(false).setVisible(isEffectivelyVisible());
            owner.onMarkupChanged();
        }
    }

    @Override
    protected AbstractMarkupAggregator<?> getAggregator() {
        return network;
    }

    @Override
    public Agent getSpace() {
        return (Agent)owner.getPresentable();
    }

    public void setLineColor(Paint lineColor) {
        // Compares with null allowed, so setting the same paint again, or null twice, changes
        // nothing.
        if (!EngineUtils.equalsNullable(lineColor, this.lineColor)) {
            this.lineColor = lineColor;
            if (inMap) {
                getOmGraphic(false).setLinePaint(lineColor);
                if (getOmGraphic(false).isVisible()) {
                    owner.onMarkupChanged();
                }
            }
        }
    }

    /**
     * Returns the color for drawing the line of the markup in a 2D model.
     * Returns null if the markup is textured.
     */
    public Color getLineColor() {
        // The paint is either a Color or a Texture; this getter and getLineTexture each return
        // null for the other kind.
        return (lineColor instanceof Color) ? (Color)lineColor : null;
    }

    /**
     * Returns texture for drawing the line of the markup in the 2D model.
     * Returns null if the markup is not textured.
     *
     * @return texture instance or <code>null</code>
     */
    public Texture getLineTexture() {
        return (lineColor instanceof Texture) ? (Texture)lineColor : null;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(double lineWidth) {
        if (this.lineWidth == lineWidth) {
            return;
        }
        this.lineWidth = lineWidth;
        if (inMap) {
            // Width and dash style share one stroke, so a change to either rebuilds it from both
            // current values.
            getOmGraphic(false).setStroke(LineArrowGeometry.createStroke((float)this.lineWidth, lineStyle, false));
            if (getOmGraphic(false).isVisible()) {
                owner.onMarkupChanged();
            }
        }
    }

    public void setLineStyle(LineStyle lineStyle) {
        if (this.lineStyle == lineStyle) {
            return;
        }
        this.lineStyle = lineStyle;
        if (inMap) {
            getOmGraphic(false).setStroke(LineArrowGeometry.createStroke((float)lineWidth, lineStyle, false));
            if (getOmGraphic(false).isVisible()) {
                owner.onMarkupChanged();
            }
        }
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    void applyStyle(OMGraphic graphic) {
        // Great-circle lines make segments between geographic points follow the curve of the
        // earth.
        graphic.setLineType(OMGraphic.LINETYPE_GREATCIRCLE);
        graphic.setLinePaint(lineColor);
        graphic.setStroke(LineArrowGeometry.createStroke((float)lineWidth, lineStyle, false));
    }

    @MireMexInternalAPI
    public OMGraphic getOmGraphic(boolean create) {
        // The graphic is built once, on the first call with create set, and building it marks the
        // element as on the map; with create false this may return null.
        if (omGraphic == null && create) {
            inMap = true;
            omGraphic = createOMGraphicObject();
            if (omGraphic.getAppObject() != null) {
                error("Created OMGraphic should have null 'AppObject'");
            }
            // The back-link lets getFromOMGraphic find this element from the graphic.
            omGraphic.setAppObject(this);
        }
        return omGraphic;
    }

    @MireMexInternalAPI
    public abstract OMGraphic createOMGraphicObject();

    @MireMexInternalAPI
    public static GISMarkupElement getFromOMGraphic(OMGraphic omGraphic) {
        // Graphics with no app object, or one of another type, give null.
        Object o = omGraphic.getAppObject();
        if (o instanceof GISMarkupElement) {
            return (GISMarkupElement)o;
        }
        return null;
    }

}
