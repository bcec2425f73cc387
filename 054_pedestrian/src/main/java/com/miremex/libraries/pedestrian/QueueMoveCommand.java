/*
 * Queue behavior bound to a serpentine queue layout with fixed entry and exit targets; it reports
 * QUEUE_PM as its type and has no current point.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.MireMexCustomSerialization;

import java.io.Serializable;

final class QueueMoveCommand extends PedBehavior implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient PedSerpentinePath context;
	private final PedTarget entry;
	private final PedTarget exit;

	public QueueMoveCommand(PedSerpentinePath map, PedTarget start, PedTarget end) {
		this.context = map;
		this.entry = start;
		this.exit = end;
	}

	private PedSerpentinePath getContext() {
		return this.context;
	}

	public final PedTarget getEntry() {
		return this.entry;
	}

	private PedTarget getExit() {
		return this.exit;
	}

	@Override
	protected final PedTarget currentPoint() {
		return null;
	}

	@Override
	protected final PedConstants.PedAction getType() {
		return PedConstants.PedAction.QUEUE_PM;
	}

}
