/*
 * Base for markup tied to a road network. It holds the network, which also serves as its
 * aggregator, and leaves drawing and hit testing empty. The same network may be assigned again,
 * but the element can never move to a different one.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

@MireMexInternalAPI
public abstract class AbstractRoadMarkup extends MarkupShape3D {

  /**
   * drawMarkup in road connectors reads this flag to decide whether debug geometry is drawn.
   */
  @Deprecated boolean debugInfoVisible;

  @Deprecated
  public void setDebugInfoVisible(boolean debugInfoVisible) {
    this.debugInfoVisible = debugInfoVisible;
  }

  private static final long serialVersionUID = 5144914491786665566L;

  @MireMexCustomSerialization
  protected transient RoadNetwork roadNetwork;

  /**
   * Creates an empty AbstractRoadMarkup.
   */
  public AbstractRoadMarkup() {
  }

  public AbstractRoadMarkup(Agent owner, ShapeDrawMode drawMode, boolean branch) {
    super(owner, drawMode, branch);
  }

  /**
   * Null is rejected, setting the same network again is accepted, and a second, different network
   * fails with both names in the message.
   */
  public void setRoadNetwork(RoadNetwork roadNetwork) {
    checkFrozen();

    if (roadNetwork == null) {
      throw formatError(UiMessages.argumentIsNull, "roadNetwork");
    }
    if (this.roadNetwork != null && this.roadNetwork != roadNetwork) {
      throw formatError("Can't add markup element to two different networks: %s, %s",
          this.roadNetwork.getName(), roadNetwork.getName());
    }

    this.roadNetwork = roadNetwork;
  }

  public RoadNetwork getRoadNetwork() {
    return roadNetwork;
  }

  @Override
  protected AbstractMarkupAggregator<?> getAggregator() {
    return roadNetwork;
  }

  /**
   * Draws nothing, and contains always returns false, so no point query ever hits this element.
   */
  @Override
  public void draw(Panel panel, Graphics2D g, AffineTransform t, boolean forgetColor) {

  }

  @Override
  public boolean contains(double x, double y) {
    return false;
  }
}
