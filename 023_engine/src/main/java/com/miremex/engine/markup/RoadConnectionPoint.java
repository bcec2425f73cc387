package com.miremex.engine.markup;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;

/**
 * Models a connection point on the road.
 */
public class RoadConnectionPoint implements Serializable {
	/** Identifier for serialization */
	private static final long serialVersionUID = 4487047768871132519L;

	// properties
	private final MarkupSegmentLine connectionSegment;
	/**
	 * Its start is the central point. canConnectTo compares both of its ends, never the connection
	 * segment.
	 */
	private final MarkupSegmentLine directionSegment;

	/**
	 * Owner and partner are transient, so they are not written with the default serialized form.
	 */
	@MireMexCustomSerialization
	private transient AbstractRoadConnectableElement owner;

	/**
	 * Set in pairs by connectTo, so a linked point always points back.
	 */
	@MireMexCustomSerialization
	private transient RoadConnectionPoint connectedPoint;

	private final boolean incoming;

	@Deprecated
	private ShapeLine connectionShape = new ShapeLine();

	@Deprecated
	private ShapeLine directionShape = new ShapeLine();

	/**
	 * Shapes are positioned and styled right away, while the point is still unconnected.
	 */
	RoadConnectionPoint(MarkupSegmentLine connectionSegment, MarkupSegmentLine directionSegment, AbstractRoadConnectableElement owner, boolean incoming) {
		this.connectionSegment = connectionSegment;
		this.directionSegment = directionSegment;
		this.owner = owner;
		this.incoming = incoming;
		updateShapes(connectionSegment, directionSegment);
	}

	/**
	 * @return
	 * 		Connection segment.
	 */
	public MarkupSegmentLine getConnectionSegment() {
		return connectionSegment;
	}

	/**
	 * @return
	 * 		Direction segment.
	 * It's marking direction and location for connection for two connection points
	 */
	public MarkupSegmentLine getDirectionSegment() {
		return directionSegment;
	}

	/**
	 * @return
	 *      Owner extending {@link AbstractRoadConnectableElement}, like {@link Road}.
	 */
	public AbstractRoadConnectableElement getOwner() {
		return owner;
	}

	/**
	 * @return
	 *      Connected point or <code>null</code>.
	 */
	public RoadConnectionPoint getConnectedPoint() {
		return connectedPoint;
	}

	/**
	 * @return
	 *      incoming status of this connection point.
	 */
	public boolean isIncoming() {
		return incoming;
	}

	/**
	 * @return
	 *      start point of the direction segment.
	 */
	public Point getCentralPoint() {
		return directionSegment.getStart(new Point());
	}

	/**
	 * Connect connection point to provided one.
	 *
	 * @param rhs
	 *      point to connect
	 */
	public void connectTo(RoadConnectionPoint rhs) {
		// Both sides are linked. Any earlier partner of either point is not unlinked. Mismatched
		// geometry throws instead of connecting.
		if (this.canConnectTo(rhs)) {
			this.connectedPoint = rhs;
			updateShapeStyle();

			// connect the other side as well
			rhs.connectedPoint = this;
			rhs.updateShapeStyle();
		} else {
			throw new RuntimeException("Cannot connect to the specified connection point.");
		}
	}

	/**
	 * @return
	 *      status true if connection is possible
	 */
	public boolean canConnectTo(RoadConnectionPoint connectionPoint) {
		// Two points match when both ends of their direction segments coincide within the isZero
		// tolerance.
		return MarkupGeometry.isZero(this.directionSegment.getStart(new Point()).distance(connectionPoint.getDirectionSegment().getStart(new Point()))) &&
				MarkupGeometry.isZero(this.directionSegment.getEnd(new Point()).distance(connectionPoint.getDirectionSegment().getEnd(new Point())));
	}

	/**
	 * Create new {@link RoadConnectionPoint} that is automatically connected to this one.
	 *
	 * @param connectionPoint
	 *      owner of the new point
	 * @return
	 *      new connected {@link RoadConnectionPoint}
	 */
	public RoadConnectionPoint createConnectedPoint(AbstractRoadConnectableElement connectionPoint) {
		// The new point reuses the same segment objects with the opposite incoming flag, so
		// canConnectTo always holds and connectTo cannot throw here.
		RoadConnectionPoint newConnection = new RoadConnectionPoint(this.connectionSegment, this.directionSegment, connectionPoint, !this.incoming);
		this.connectTo(newConnection);

		return newConnection;
	}

	/**
	 * Draws the connection point.
	 *
	 * @param panel
	 *      panel
	 * @param g2
	 *      graphics
	 * @param coordinatesTransformMatrix
	 *      coordinates transform matrix
	 * @param isolatedRendering
	 *      rendering flag
	 */
	public void draw(Panel panel, Graphics2D g2, AffineTransform coordinatesTransformMatrix, boolean isolatedRendering) {
		drawShapes(panel, g2, coordinatesTransformMatrix, isolatedRendering);
	}

	@Deprecated
	private void updateShapeStyle() {
		// Dark gray marks an unconnected point and dark green a connected one.
		final Color color = this.getConnectedPoint() == null ? UtilitiesColor.darkGray : UtilitiesColor.darkGreen;
		this.connectionShape.setColor(color);
		this.directionShape.setColor(color);

		this.connectionShape.setLineWidth(2.0);
		this.directionShape.setLineWidth(1.0);

		this.connectionShape.setLineStyle(Presentable.LINE_STYLE_SOLID);
		this.directionShape.setLineStyle(Presentable.LINE_STYLE_SOLID);
	}

	@Deprecated
	private void updateShapes(MarkupSegmentLine connectionSegment, MarkupSegmentLine directionSegment) {
		this.connectionShape.setX(connectionSegment.getStartX());
		this.connectionShape.setY(connectionSegment.getStartY());
		this.connectionShape.setEndX(connectionSegment.getEndX());
		this.connectionShape.setEndY(connectionSegment.getEndY());

		this.directionShape.setX(directionSegment.getStartX());
		this.directionShape.setY(directionSegment.getStartY());
		this.directionShape.setEndX(directionSegment.getEndX());
		this.directionShape.setEndY(directionSegment.getEndY());

		this.updateShapeStyle();
	}

	@Deprecated
	private void drawShapes(Panel panel, Graphics2D g2, AffineTransform coordinatesTransformMatrix, boolean isolatedRendering) {
		connectionShape.draw(panel, g2, coordinatesTransformMatrix, true);
		directionShape.draw(panel, g2, coordinatesTransformMatrix, false);
	}
}
