/*
 * Event that pauses the engine when it runs, with at most one pending instance tracked in
 * engine.modelSupervisor. Scheduling moves the time to no earlier than the current time,
 * unschedules any earlier supervisor and records this one. Execution clears that field only if it
 * still points here, then marks the skip change and pauses.
 */
package com.miremex.engine;

import com.miremex.engine.internal.UiMessages;

import java.util.Date;

class UserRequestEvent extends EventOriginator {

	private static final long serialVersionUID = 5351176749872092601L;

	private final Engine engine;

	UserRequestEvent(Engine engine) {
		super(null);
		this.engine = engine;
	}

	@Override
	@MireMexInternalAPI
	void execute() {
		super.execute();
		if (engine.modelSupervisor == this) {
			engine.modelSupervisor = null;
		}
		engine.markSkipChange();
		engine.pause();
	}

	@Override
	public boolean isLoggingToDB() {
		return false;
	}

	@Override
	Engine getEngine() {
		return engine;
	}

	@Override
	public String getName() {
		return String.format("User's %s request", UiMessages.userRequestAction);
	}

	@Override
	public String getFullName() {
		return getName();
	}

	@Override
	protected void scheduleAt(double time) {
		// The negated comparison also moves a NaN time to the current time.
		if (!(time >= engine.time())) {
			time = engine.time();
		}
		if (engine.modelSupervisor != null) {
			engine.modelSupervisor.unschedule();
		}
		engine.modelSupervisor = this;
		super.scheduleAt(time);
	}

	@Override
	protected void scheduleAt(Date date) {
		scheduleAt(engine.dateToTime(date));
	}
}
