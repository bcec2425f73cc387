/*
 * An event that, when executed, releases the engine's pending-request slot if it still holds this
 * event, resets the engine's requests and pauses the engine. Scheduling moves past times to the
 * current time and cancels any earlier pending request, so the engine keeps only the newest one.
 */
package com.miremex.engine;

import com.miremex.engine.internal.Messages;

import java.util.Date;

/** Event which pauses the engine on a user request.
 * 
 */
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
		// The identity check leaves the slot alone when a newer request has already replaced this
		// one.
		if (engine.pendingRequest == this) {
			engine.pendingRequest = null;
		}
		engine.resetRequests();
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
	public String getName()	{
		return String.format("User's %s request", Messages.USER_REQUEST_TYPE );
	}
	
	@Override
	public String getFullName() {
		return this.getName();
	}
	


	@Override
	protected void scheduleAt(double timeInModelUnits) {
		// The negated test also catches NaN, so a NaN time is scheduled at the current time.
		if (!(timeInModelUnits >= engine.time())) {
			timeInModelUnits = engine.time();
		}
		// only one pending request is kept
		if (engine.pendingRequest != null) {
			engine.pendingRequest.cancel();
		}
		engine.pendingRequest = this;
		super.scheduleAt(timeInModelUnits);
	}


	@Override
	protected void scheduleAt(Date date) {
		scheduleAt(engine.dateToTime(date));
	}

}
