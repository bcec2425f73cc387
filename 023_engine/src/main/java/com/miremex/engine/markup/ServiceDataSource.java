/*
 * Serves the live queue state of a service: ServiceBase forwards its queue-size, pedestrian-list,
 * closest, shortest and longest queue lookups and its suspension calls to this interface.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;

import java.util.List;

public interface ServiceDataSource<Q extends QueueUnit> {
	int queueSize(Q q);

	List<Agent> getPeds(Q q);

	Q getClosestQueue(ServiceUnit<Q> su);

	Q getClosestQueueNotEmpty(ServiceUnit<Q> unit);

	Q getShortestQueue(Agent ped, boolean strict);

	Q getLongestQueue(ServiceUnit<Q> u);

	boolean isServiceSuspended(ServiceUnit<Q> u);

	void setServiceSuspended(ServiceUnit<Q> u, boolean suspended);

	void onQueueCapacityChanged(Q queue);
}
