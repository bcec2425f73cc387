/*
 * Draws the default animation of one entity. On each frame, updateDynamicProperties asks
 * computeShape for an oval fill that matches the entity's color, installs it, and then stretches
 * its height slightly according to that color. Entities still wearing their palette color share
 * one dashed oval per palette slot, taken from a static array built on first use. Other entities
 * get their own solid oval, which is recolored in place when the color changes. Clicks go to the
 * agent's default animation provider.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtDefaultAnimationProvider;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.Shape3DPhantom;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeLineFill;
import com.miremex.engine.presentation.ShapeOval;

import java.awt.Color;
import java.io.Serializable;

/**
 * Class that defines shape for default animation of entity
 */
@MireMexInternalAPI
final class EntityAnimationShape extends Shape3DPhantom implements Serializable {
	
	/** Agent */
	private final Agent agent;
	/** Shared dashed fills for the palette colors */
	private static ShapeLineFill [] dashedFills = null;
	/** Fill of this shape */
	private ShapeLineFill fill = null;
	
	private static final long serialVersionUID = 1L;
	
	@MireMexInternalAPI
	EntityAnimationShape(Agent agent) {
		this.agent = agent;
	}

	@MireMexInternalAPI
	private Shape computeShape(){
		
		ExtEntity entityExt = agent.ext(AgentConstants.EXT_ENTITY);
		Color color = entityExt.getColor();
		ResourceUnitExtension unitExt = color != null ? agent.tryExt(ProcessModelKeys.RESOURCE_UNIT) : null;
		if (color != null && unitExt != null) {
			ResourcePool pool = unitExt.resourcePool();
			// Static resources whose pool hides default animation, and units on their end-of-shift
			// task, get a null fill and so no shape.
			if (pool.type == ResourceType.RESOURCE_STATIC &&  !pool.showDefaultAnimationStatic){
				color = null;
			} else if (unitExt.currentTaskType() == ResourceTaskType.TASK_END_OF_SHIFT){
				color = null;
			}
		}
		
		if (color == null) {
			fill = null;
		} else if (fill == null || !color.equals(fill.getFillColor())) {
			final EntityExtension ext = agent.ext(ProcessModelKeys.ENTITY);
			Color[] colorSet = EntityExtension.colors;
			// Example: an entity with palette index 7 and color colors[7] gets the shared
			// dashedFills[7]; after setColor to red it gets a new solid oval.
			if(color.equals(colorSet[ext.getPaletteIndex()])) {
				if (dashedFills == null) {
					dashedFills = new ShapeLineFill[100];
					for(int i = 0; i < 100; ++i)
						dashedFills[i] = createFill(colorSet[i], Presentable.LINE_STYLE_DASHED);
				}
				fill = dashedFills[ext.getPaletteIndex()];
			} else {		
				// A shared dashed fill is never recolored, because every entity with that palette
				// slot draws it.
				if (fill == null || fill.getLineStyle() == Presentable.LINE_STYLE_DASHED) {
					fill = createFill(color, Presentable.LINE_STYLE_SOLID);
				} else {
					fill.setFillColor(color);
				}
			}
		}
		
        return fill;
	}
	
	@MireMexInternalCodegenAPI
	private Agent getAgent() {
		return agent;
	}
	
    @MireMexInternalCodegenAPI
	@Override
	public final boolean onClick(double x, double y) {
		return agent.ext(ExtDefaultAnimationProvider.class).onClick();
	}
	
	@MireMexInternalAPI
	private static ShapeLineFill createFill(Color color, LineStyle lineStyle) {
		return new ShapeOval(
				ShapeDrawMode.SHAPE_DRAW_2D3D,
				true, 
				0, 0, 0, 
				0, null, color, 
				3, 3, 
				2, 0,
				lineStyle);
	}
	
	@Override
	@MireMexCustomProposalPriority(-2)
	public final void updateDynamicProperties(boolean drawn) {
		setShape(computeShape());

		// Example: a getRGB() of -16777216 gives -5 modulo 101, so z = 1 + 5/1024 ≈ 1.0049; the
		// remainder never exceeds 100, so z stays below 1.098.
		double z = agent.getColor() != null 
			?  1.0 + (Math.abs(agent.getColor().getRGB() % 101)/1024.0)
			:1.0;
		
		setScaleZ(z);
		
		super.updateDynamicProperties(drawn);
	}
	
}
