package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalCodegenAPI;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Common base class for all pedestrian services.
 *
 * @param <Q> type of a queue connected to the service
 */
public abstract class ServiceUnit<Q extends QueueUnit> extends AbstractMarkupSubunit<ServiceBase<?, Q>> {
	/**
	 * The owner is the ServiceBase that lists this unit. It is set in ServiceBase.checkOwner.
	 */
	private static final long serialVersionUID = 2463089950977171113L;

	/**
	 * X-coordinate
	 */
	final double startX;

	/**
	 * Y-coordinate
	 */
	final double startY;

	/**
	 * Z-coordinate
	 */
	double startZ;

	/**
	 * Orientation of this service unit
	 */
	final double orientation;

	/**
	 *  Custom queue choice policy to be used instead of the default policy used by the service
	 */
	final ServiceQueueChoicePolicy queueChoicePolicy;

	ServiceUnit(double startX, double startY, double orientation, ServiceQueueChoicePolicy customQueueChoicePolicy) {
		this.startX = startX;
		this.startY = startY;
		this.orientation = orientation;
		// The policy may be null; the shorter subclass constructors always pass null.
		this.queueChoicePolicy = customQueueChoicePolicy;
	}

	abstract boolean isPoint();

	@Override
	void onOwnerSet() {
		super.onOwnerSet();
		// startZ stays 0 until the owner and its ground are set.
		startZ = owner.getGround().getZ(startX, startY);
	}

	/**
	 * Get custom queue choice policy for the service unit. This policy will be used instead of the default policy used by the service.
	 * Note that a custom policy is used if and only if the default queue choice policy is set to {@link ServiceQueueChoicePolicy#CUSTOM}
	 * @return the custom queue choice policy
	 */
	public ServiceQueueChoicePolicy getCustomQueueChoicePolicy() {
		return queueChoicePolicy;
	}

	/**
	 * Used in customization to select a queue for this service unit when {@link ServiceQueueChoicePolicy#CUSTOM} queue choice policy is used.
	 *
	 * @return the queue for this service unit
	 */
	@MireMexInternalCodegenAPI
	public Q customSelectQueue() {
		// This base version always throws; it must be overridden when the CUSTOM queue choice
		// policy is used.
		throw owner.error("Error: customSelectQueue() function should be overridden for CUSTOM queue choice policy");
	}

	/**
	 * Used in customization to set priorities for queues when PRIORITY queue choice policy is used.
	 *
	 * @param q queue unit
	 * @return the priority of the queue unit
	 */
	@MireMexInternalCodegenAPI
	public int queuePriority(Q q) {
		// This base version always throws; it must be overridden when the PRIORITY policy is used.
		throw owner.error("Error: queuePriority() function should be overridden for PRIORITY queue choice policy");
	}

	/**
	 * Finds queue closest to this service unit
	 *
	 * @return closest queue
	 */
	public Q getClosestQueue() {
		// Only a ClassCastException is turned into the unsupported-queues model error; any other
		// exception passes through unchanged. The same applies to the four methods below.
		try {
			return owner.getClosestQueue(this);
		} catch (ClassCastException cce) {
			throw owner.error("Queues are not supported by this service");
		}
	}

	/**
	 * Returns a queue closest to this service unit. Filters out queues without pedestrians waiting for service.
	 *
	 * @return a queue closest to this service unit. {@code null} is returned if there are no queues with pedestrians
	 */
	public Q getClosestQueueNotEmpty() {
		try {
			return owner.getClosestQueueNotEmpty(this);
		} catch (ClassCastException cce) {
			throw owner.error("Queues are not supported by this service");
		}
	}

	/**
	 * Finds the longest queue for this service unit
	 *
	 * @return the longest queue for this service unit
	 */
	public Q getLongestQueue() {
		try {
			return owner.getLongestQueue(this);
		} catch (ClassCastException cce) {
			throw owner.error("Queues are not supported by this service");
		}
	}

	/**
	 * Checks if the service unit is suspended
	 *
	 * @return true if the service unit is suspended and false otherwise
	 */
	public boolean isSuspended() {
		try {
			return owner.isServiceSuspended(this);
		} catch (ClassCastException cce) {
			throw owner.error("Queues are not supported by this service");
		}
	}

	/**
	 * Sets the specified service unit suspended (if {@code suspended} is {@code true}) or resumes it (if {@code suspended} is {@code false}).
	 *
	 * @param suspended suspended or resumed
	 */
	public void setSuspended(boolean suspended) {
		try {
			owner.setServiceSuspended(this, suspended);
		} catch (ClassCastException cce) {
			throw owner.error("Queues are not supported by this service");
		}
	}

	abstract void drawOn(Graphics2D g, AffineTransform at);
}
