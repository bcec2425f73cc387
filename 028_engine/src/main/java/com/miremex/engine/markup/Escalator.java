/*
 * Controls one escalator in an escalator group: its direction, its speed in meters per second, and
 * whether it is running or blocked. Each setter first updates its own field and then, if a data
 * source is attached, forwards the same change to it. The data source can be attached once. State
 * set before that stays only in the fields, because setDataSource forwards nothing.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.ErrorMessage;

import java.util.Collections;
import java.util.List;

public class Escalator extends AbstractMarkupSubunit<EscalatorGroup> {

	private static final long serialVersionUID = -8071790097653858794L;

	private EscalatorMovementDirection movementDirection = EscalatorMovementDirection.UP;
	private double speed = 0.5;
	private boolean running = true;
	private boolean blocked = false;

	private EscalatorDataSource dataSource;

	public Escalator() {}
	
	public Escalator(EscalatorMovementDirection movementDirection) {
		this.movementDirection = movementDirection;
	}
	
	@MireMexInternalAPI
	public EscalatorDataSource getDataSource() {
		return dataSource;
	}

	/**
	 * A null source is reported as an error, and setting the same source again does nothing.
	 * Replacing a source that is already attached is reported as an error.
	 */
	@MireMexInternalAPI
	public void setDataSource(EscalatorDataSource dataSource) {
		if (dataSource == null) {
			EngineUtils.error(ErrorMessage.NULL_ARGUMENT, new Object[]{"dataSource"});
		}
		if (dataSource == this.dataSource) {
			return;
		}
		if (this.dataSource != null) {
			EngineUtils.error(ErrorMessage.DATA_SOURCE_ALREADY_SET, new Object[]{dataSource});
		}
		this.dataSource = dataSource;
	}

	/**
	 * Returns an empty list until a data source is attached.
	 */
	public List<? extends Agent> getPeds() {
		if (dataSource == null) {
			return Collections.emptyList();
		} else {
			return dataSource.getPeds();
		}
	}

	public void turnOn() {
		running = true;
		if (dataSource != null) {
			dataSource.turnOn();
		}
	}

	public void turnOff() {
		running = false;
		if (dataSource != null) {
			dataSource.turnOff();
		}
	}

	/**
	 * Passes to turnOn or turnOff, so the data source is updated the same way.
	 */
	public void setRunning(boolean running) {
		if (running) {
			turnOn();
		} else {
			turnOff();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void block() {
		blocked = true;
		if (dataSource != null) {
			dataSource.block();
		}
	}

	public void unblock() {
		blocked = false;
		if (dataSource != null) {
			dataSource.unblock();
		}
	}

	public void setBlocked(boolean blocked) {
		if (blocked) {
			block();
		} else {
			unblock();
		}
	}

	public boolean isBlocked() {
		return blocked;
	}

	public EscalatorMovementDirection getMovementDirection() {
		return movementDirection;
	}

	public void setMovementDirection(EscalatorMovementDirection dir) {
		movementDirection = dir;
		if (dataSource != null) {
			dataSource.setMovementDirection(dir);
		}
	}

	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double getSpeed() {
		return speed;
	}

	/**
	 * Speed is stored in meters per second and converted out, so 0.5 m/s is returned in whatever
	 * unit su names.
	 */
	public double getSpeed(SpeedUnits su) {
		return SpeedUnits.MPS.convertTo(speed, su);
	}

	public void setSpeed(double speedMps) {
		speed = speedMps;
		if (dataSource != null) {
			dataSource.setSpeed(speed);
		}
	}

	/**
	 * Converts to meters per second first, then takes the same path as setSpeed(double), which
	 * forwards the new speed to the data source.
	 */
	public void setSpeed(double speed, SpeedUnits su) {
		setSpeed(su.convertTo(speed, SpeedUnits.MPS));
	}
}
