/*
 * Binds a set of point service units to one shared queue area. The constructor passes the units to
 * ServiceBase, attaches the area, which also records this service on it, and then initializes.
 * During initialization checkOwner requires a non-empty unit list and an area. setGround registers
 * the area on the same ground as the service. draw paints the unit markers before the area.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collections;
import java.util.List;

/**
 * Convenience class representing a service connected to a wide area.
 *
 * @see ServiceUnit
 * @see QueueArea
 */
public class ServiceWArea extends ServiceBase<ServicePoint<QueueArea>, QueueArea> {
	private static final long serialVersionUID = 8354954193763684534L;

	private QueueArea queueArea;

	/**
	 * Leaves the area null, so setQueueArea must be called before initialization, or checkOwner
	 * throws.
	 */
	public ServiceWArea() {
	}

	public ServiceWArea(Agent owner, ShapeDrawMode shapeDrawMode, boolean enabled, QueueArea area, ServicePoint<QueueArea>[] services, Color serviceColor) {
		super(owner, shapeDrawMode, enabled, services, serviceColor);
		setQueueArea(area);
		initialize();
	}

	@Override
	void prepareError() {
		super.prepareError();
		// The area may still be unset here, as when the no-argument constructor was used.
		if (queueArea != null) {
			queueArea.prepareError();
		}
	}

	@Override
	void checkOwner() {
		super.checkOwner();
		if (queueArea == null) {
			throw formatError(UiMessages.ikb, "area");
		}
	}

	@Override
	void setGround(Ground ground) {
		super.setGround(ground);
		// If the area is set only after this call, this step does not add it to the ground.
		if(queueArea != null) {
			getGround().add(queueArea);
		}
	}

	/**
	 * Sets the queue area of this service
	 *
	 * @param area queue area
	 */
	public void setQueueArea(QueueArea area) {
		checkNotFrozen();
		queueArea = area;
		queueArea.setService(this);
	}

	/**
	 * @return queue area of this service
	 */
	public QueueArea getQueueArea() {
		return queueArea;
	}

	@Override
	public List<QueueArea> getQueues() {
		checkFrozen();
		// The area is the service's only queue, so the list always has exactly one element.
		return Collections.singletonList(getQueueArea());
	}

	@Override
	public void draw(Panel panel, Graphics2D g, AffineTransform ax, boolean pick) {
		checkFrozen();
		if (!checkEnabled(pick)) {
			return;
		}

		// draw servicePoints
		if(serviceColor != null) {
			g.setColor(serviceColor);
			for (ServicePoint<QueueArea> servicePoint : units) {
				servicePoint.drawOn(g, ax);
			}
		}

		// draw queueArea
		queueArea.draw(panel, g, ax, pick);
	}
}
