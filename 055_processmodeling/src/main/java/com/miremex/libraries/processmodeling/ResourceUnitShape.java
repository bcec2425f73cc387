/*
 * Draws a resource agent as an oval filled with its entity color, rebuilt on every
 * updateDynamicProperties call. The shape becomes null, so nothing is drawn, for a static pool
 * without default static animation or while the unit's current task is end of shift. An agent
 * whose color equals its palette entry shares one static dashed fill with other agents of that
 * entry. Any other color gets the instance's own solid fill, recoloured in place when the color
 * changes. Clicks go to the agent's default animation provider.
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
 * Картинка для ресурсного агента: овал с заливкой цветом агента.
 */
@MireMexInternalAPI
final class ResourceUnitShape
extends Shape3DPhantom
implements Serializable {
  
  /**
   * Source of the color, the extensions read when building the shape, and the click handling.
   */
  private final Agent agent;
  
  /**
   * Общие заливки с пунктирным контуром для цветов палитры.
   */
  private static ShapeLineFill[] sharedFills = null;
  
  /**
   * Текущая заливка ресурсного агента
   */
  private ShapeLineFill fill = null;
  
  private static final long serialVersionUID = 1L;

  @MireMexInternalAPI
  ResourceUnitShape(Agent agent) {
    this.agent = agent;
  }
  
  /**
   * Возвращает овал, залитый цветом ресурсного агента
   *
   * @return фигура ресурсного агента,
   * или null, если цвет ресурсного агента не задан или он не отображается
   */
  @MireMexInternalAPI
  private Shape buildShape() {
    ExtEntity e = (ExtEntity)agent.ext(AgentConstants.EXT_ENTITY);
    Color c = e.getColor();
    if (c != null) {
      // tryExt is used because not every agent is a resource unit; without that extension the
      // entity color is drawn unchanged.
      ResourceUnitExtension rue = (ResourceUnitExtension)
          agent.tryExt(ExtensionKeys.RESOURCE_UNIT);
      if (rue != null) {
        ResourcePool pool = rue.resourcePool();
        if ((pool.type == ResourceType.RESOURCE_STATIC && !pool.showDefaultAnimationStatic)
            || (rue.currentTaskType() == ResourceTaskType.TASK_END_OF_SHIFT)) {
          
          // Clearing the color makes buildShape return null, which hides the agent.
          c = null;
        }
      }
    }
    if (c == null) {
      fill = null;
    } else {
      // заливка пересоздаётся или перекрашивается только при смене цвета
      if (fill == null || !c.equals(fill.getFillColor())) {
        FlowchartAgentExtension fae = (FlowchartAgentExtension)agent.ext(ExtensionKeys.FLOWCHART);
        Color[] colors = FlowchartAgentExtension.palette;

        // The shared fill is used only when the color is exactly the palette color at the agent's
        // own index.
        if (c.equals(colors[fae.colorIndex()])) {
          if (sharedFills == null) {
            // цвет агента совпадает с цветом палитры по его индексу -
            // используются общие заливки с пунктирным контуром
            ShapeLineFill[] f = new ShapeLineFill[100];
            for (int i = 0; i < f.length; i++) {
              f[i] = createLineFill(colors[i], Presentable.LINE_STYLE_DASHED);
            }
            // Published only once fully built, so no instance sees a partly filled array.
            sharedFills = f;
          }

          fill = sharedFills[fae.colorIndex()];
        } else {
          // A dashed fill is shared, so recolouring it would change every agent using that palette
          // entry; a private solid fill is made instead.
          if (fill == null || fill.getLineStyle() == Presentable.LINE_STYLE_DASHED) {
            fill = createLineFill(c, Presentable.LINE_STYLE_SOLID);
          } else {
            // The fill is this instance's own, so changing its color in place saves making a new
            // shape.
            fill.setFillColor(c);
          }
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
  public final boolean onClick(double x, double y) {
    ExtDefaultAnimationProvider dap = (ExtDefaultAnimationProvider)
        agent.ext(ExtDefaultAnimationProvider.class);
    return dap.onClick();
  }
  
  @MireMexInternalAPI
  private static ShapeLineFill createLineFill(Color color, LineStyle style) {
    // Draws in both 2D and 3D modes; only the color and the dashed or solid outline style differ
    // between the fills made here.
    return new ShapeOval(ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0, 0,
        null, color, 3, 3, 2, 0, style);
  }

  @Override
  @MireMexCustomProposalPriority(-2)
  public final void updateDynamicProperties(boolean refresh3DResources) {
    // The shape is replaced before the superclass update so that update works with the current
    // fill.
    setShape(buildShape());
    // The remainder of the RGB value by 101 lies between -100 and 100, so the scale is 1 to 1 +
    // 100/1024, about 1.098; a remainder of 50 gives about 1.049, and no color gives 1.
    setScaleZ(agent.getColor() != null ? 1 + Math.abs(agent.getColor().getRGB() % 101) / 1024.0 : 1);
    super.updateDynamicProperties(refresh3DResources);
  }
}
