/*
 * Builds a single obstacle list from a level's markup objects, using one shared ObstacleBuilder.
 * Walls and escalator groups go straight to the builder, while services contribute only their
 * serpentine queues. Each adder returns this so calls can chain, and getObstacles returns the live
 * list, which keeps growing with later adds.
 */
package com.miremex.engine.markup;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the obstacles of a level's markups: walls, escalator groups and serpentine queues.
 */
class ObstacleCollector {
	private final ObstacleBuilder builder = new ObstacleBuilder();
	private final List<Obstacle> obstacles = new ArrayList<>();

	ObstacleCollector addMarkups(List<?> markups) {
		// Markups of any other type are skipped.
		for (Object m : markups) {
			if (m instanceof AbstractWall) {
				// Each wall is passed to the builder alone, as a one-element list.
				obstacles.addAll(builder.addWalls(List.of((AbstractWall) m)));
			} else if (m instanceof EscalatorGroup) {
				addEscalatorGroup((EscalatorGroup) m);
			} else if (m instanceof ServiceBase) {
				ServiceBase<?, ?> serv = (ServiceBase<?, ?>) m;
				serv.getQueues().stream().filter(q -> q instanceof QueueSerpentine).forEach(sq -> obstacles.addAll(builder.addSerpentine((QueueSerpentine) sq)));
				// A ServiceWLine also has reverse queues, and their serpentines are added the same
				// way.
				if (serv instanceof ServiceWLine) {
					((ServiceWLine<?>) serv).getReverseQueues().stream().filter(q -> q instanceof QueueSerpentine).forEach(sq -> obstacles.addAll(builder.addSerpentine((QueueSerpentine) sq)));
				}
			}
		}
		return this;
	}

	ObstacleCollector addEscalatorGroup(EscalatorGroup group) {
		obstacles.addAll(builder.addEscalatorGroup(group));
		return this;
	}

	List<Obstacle> getObstacles() {
		return obstacles;
	}
}
