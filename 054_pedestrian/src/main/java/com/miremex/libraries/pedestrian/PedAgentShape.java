/*
 * Draws a pedestrian agent as a coloured oval sized by its radius. Each dynamic update picks the
 * oval from the entity colour: it creates the oval once, recolours it when the colour changes, and
 * drops it when the colour is null. It then sets a small height scale from the agent colour, and
 * only after that does the base update run.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtDefaultAnimationProvider;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3DPhantom;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeLineFill;
import com.miremex.engine.presentation.ShapeOval;

import java.awt.Color;
import java.io.Serializable;

@MireMexInternalAPI
final class PedAgentShape extends Shape3DPhantom implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Agent agent;
    /**
     * Created on first use, and created again after a null colour has cleared it.
     */
    private ShapeLineFill shape = null;

    @MireMexInternalAPI
    PedAgentShape(Agent agent) {
        this.agent = agent;
    }

    private Shape currentShape() {
        ExtEntity entity = this.agent.ext(AgentConstants.EXT_ENTITY);
        Color color = entity.getColor();
        if (color == null) {
            this.shape = null;
        } else if (this.shape == null) {
            this.shape = this.createOval(color, Presentable.LINE_STYLE_SOLID);
        } else if (!color.equals(this.shape.getFillColor())) {
            this.shape.setFillColor(color);
        }

        return this.shape;
    }

@MireMexInternalCodegenAPI
    private Agent getAgent() {
        return this.agent;
    }

@MireMexInternalCodegenAPI
    public final boolean onClick(double obj, double actionObj) {
        return this.agent.ext(ExtDefaultAnimationProvider.class).onClick();
    }

@MireMexInternalAPI
    private ShapeLineFill createOval(Color color, LineStyle lineStyle) {
        PedExtension ext = PedExtensionUtils.getExtension(this.getAgent());
        // The radius is held in meters and converted to pixels with the agent's scale.
        double radius = this.getAgent().getScale().toPixels(ext.getRadius(), LengthUnits.METER);
        return new ShapeOval(ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0.0D, 0.0D, 0.0D, 0.0D, null, color, radius, radius, 10.0D, 0.0D, lineStyle);
    }

    @Override
    @MireMexCustomProposalPriority(-2)
    public final void updateDynamicProperties(boolean objectChanged) {
        this.setShape(this.currentShape());
        // Height scale is 1 plus |rgb % 101| / 1024, so it stays between 1 and about 1.098. Opaque
        // black (-16777216) leaves remainder -5, which gives a scale of about 1.0049.
        this.setScaleZ(this.agent.getColor() != null ? 1.0 + Math.abs(this.agent.getColor().getRGB() % 101) / 1024.0 : 1.0);
        super.updateDynamicProperties(objectChanged);
    }
}
