package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common base class for all services
 *
 * @param <S> type of a service
 * @param <Q> type of a respective queue
 */
public abstract class ServiceBase<S extends ServiceUnit<Q>, Q extends QueueUnit> extends AbstractGroundMarkup implements GroundMarkup {

	private static final long serialVersionUID = 6633328294159067704L;

	Color serviceColor = UtilitiesColor.markupDefaultPedestrian;
	List<S> units;

	ServiceDataSource<Q> dataSource;

	/**
	 * Starts with a mutable list, so addService can add units before the markup is frozen.
	 */
	ServiceBase() {
		units = new ArrayList<>();
	}

	ServiceBase(Agent owner, ShapeDrawMode shapeDrawMode, boolean enabled, S[] units, Color serviceColor) {
		super(owner, shapeDrawMode, enabled);
		this.serviceColor = serviceColor;
		this.units = EngineUtils.listOf(units);
	}

	@Override
	void prepareError() {
		// Error marking tints the whole service red.
		setServiceColor(UtilitiesColor.red);
	}

	@Override
	void checkOwner() {
		super.checkOwner();
		// At least one unit is required. All units must be of one kind, either all points or all
		// lines, and each is compared with the first unit's isPoint.
		if (units.isEmpty()) {
			throw error(UiMessages.lfb);
		} else {
			boolean point = units.get(0).isPoint();
			for (S u : units) {
				if (u.isPoint() != point) {
					throw formatError(UiMessages.cgc, ServicePoint.class.getSimpleName(), ServiceLine.class.getSimpleName());
				}
				// The owner is set inside the loop, so a mismatch found midway leaves the earlier
				// units already owned.
				u.setOwner(this);
			}
			// Frozen so that callers of getServices cannot change the units after initialization.
			units = Collections.unmodifiableList(units);
		}
	}

	/**
	 * Sets the data source for this service
	 *
	 * @param dataSource data source to be used by this service
	 */
	public void setDataSource(ServiceDataSource<Q> dataSource) {
		if (dataSource == null) {
			formatError(UiMessages.ind, "dataSource");
		}
		// Setting the same source again is a no-op.
		if (dataSource == this.dataSource) {
			return;
		}
		if (this.dataSource != null) {
			formatError(UiMessages.ldh, dataSource);
		}

		this.dataSource = dataSource;
	}

	/**
	 * @return color of service
	 */
	public Color getServiceColor() {
		return serviceColor;
	}

	/**
	 * Sets the color of the service (used for visualization)
	 *
	 * @param serviceColor color of service
	 */
	public void setServiceColor(Color serviceColor) {
		this.serviceColor = serviceColor;
	}

	/**
	 * Adds a new service unit. Markup must not be initialized
	 * @param unit new service unit
	 */
	public void addService(S unit) {
		checkNotFrozen();
		units.add(unit);
	}

	/**
	 * @return list of services
	 */
	public List<S> getServices() {
		checkFrozen();
		return units;
	}

	/**
	 * @return list of queues
	 */
	public abstract List<Q> getQueues();

	@Override
	public boolean contains(double x, double y) {
		// This always reports no hit, so the service itself is never picked by a point.
		return false;
	}

	@Override
	protected void prepare() {
		super.prepare();
		// Each unit reads its ground height here, which needs the unit's owner and this service's
		// ground to be set.
		for (ServiceUnit<Q> unit : units) {
			unit.onOwnerSet();
		}
	}

	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// After this, the queue queries below have no source until setDataSource is called again.
		dataSource = null;
	}

	/**
	 * Returns the current length of the queue connected to this service unit
	 *
	 * @param queue specified queue
	 * @return the current length of the queue
	 */
	public int queueSize(Q queue) {
		// This and the queries below delegate to the data source. With none set, each one throws
		// NullPointerException.
		return dataSource.queueSize(queue);
	}

	/**
	 * Returns a list of agents waiting for a service in the specified queue
	 *
	 * @param queue specified queue
	 * @return a list of agents waiting for a service
	 */
	public List<Agent> getPeds(Q queue) {
		return dataSource.getPeds(queue);
	}

	/**
	 * Returns queue closest to the specified service unit
	 *
	 * @param u service unit
	 * @return queue closest to the specified service unit
	 */
	public Q getClosestQueue(ServiceUnit<Q> u) {
		return dataSource.getClosestQueue(u);
	}

	/**
	 * Returns a queue closest to the specified service unit. Filters out queues without pedestrians waiting for service.
	 *
	 * @param u service unit
	 * @return a queue closest to the specified service unit. {@code null} is returned if there are no queues with
	 *         pedestrians
	 */
	public Q getClosestQueueNotEmpty(ServiceUnit<Q> u) {
		return dataSource.getClosestQueueNotEmpty(u);
	}

	/**
	 * Returns the shortest queue. If few queues have the same shortest length, picks the first one in the list of
	 * service's queues
	 *
	 * @param ped pedestrian for which this method is triggered
	 * @return the shortest queue
	 */
	public Q getShortestQueue(Agent ped) {
		// Always asks the data source in non-strict mode.
		return dataSource.getShortestQueue(ped, false);
	}

	/**
	 * Returns the longest queue for the specified service unit
	 *
	 * @param u service unit
	 * @return the longest queue
	 */
	public Q getLongestQueue(ServiceUnit<Q> u) {
		return dataSource.getLongestQueue(u);
	}

	/**
	 * Checks if the service unit is suspended
	 *
	 * @param u service unit to check
	 * @return true if the service unit is suspended and false otherwise
	 */
	public boolean isServiceSuspended(ServiceUnit<Q> u) {
		return dataSource.isServiceSuspended(u);
	}

	/**
	 * Sets the specified service unit suspended (if {@code suspended} is {@code true}) or resumes it (if {@code
	 * suspended} is {@code false}).
	 *
	 * @param u         service unit to set suspended/resume
	 * @param suspended suspended or resumed
	 */
	public void setServiceSuspended(ServiceUnit<Q> u, boolean suspended) {
		dataSource.setServiceSuspended(u, suspended);
	}
}
