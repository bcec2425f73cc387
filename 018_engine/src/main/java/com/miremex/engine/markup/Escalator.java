/*
 * Holds an escalator's direction, speed, running and blocked state, and forwards each change to
 * its data source once one is attached. setDataSource attaches that source a single time; until
 * then the setters only record values, and getPeds returns an empty list. Speed is stored in
 * meters per second and converted in the overloads that take units.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.messages.MessageTemplates;
import com.miremex.engine.internal.messages.RuntimeErrors;

import java.util.Collections;
import java.util.List;

public class Escalator extends AbstractMarkupSubunit<EscalatorGroup> {
  private static final long serialVersionUID = -8071790097653858794L;

  private EscalatorMovementDirection movementDirection = EscalatorMovementDirection.UP;

  private double speed = 0.5;

  private boolean running = true;

  private boolean blocked = false;

  /**
   * Attached at most once; attaching a different second source is reported as already set.
   */
  private EscalatorDataSource dataSource;

  public Escalator() {
  }

  public Escalator(EscalatorMovementDirection movementDirection) {
    this.movementDirection = movementDirection;
  }

  @MireMexInternalAPI
  public EscalatorDataSource getDataSource() {
    return dataSource;
  }

  @MireMexInternalAPI
  public void setDataSource(EscalatorDataSource dataSource) {
    if (dataSource == null) {
      RuntimeErrors.report(MessageTemplates.NULL_ARGUMENT, new Object[]{"dataSource"});
    }
    // Passing the same source again returns here, so repeated attachment of one source is
    // harmless.
    if (dataSource == this.dataSource) {
      return;
    }
    if (this.dataSource != null) {
      RuntimeErrors.report(MessageTemplates.DATA_SOURCE_ALREADY_SET, new Object[]{dataSource});
    }
    this.dataSource = dataSource;
  }

  public void turnOn() {
    // The local flag changes even without a data source, so isRunning reflects the last call.
    this.running = true;
    if (dataSource != null) {
      dataSource.turnOn();
    }
  }

  public void turnOff() {
    this.running = false;
    if (dataSource != null) {
      dataSource.turnOff();
    }
  }

  public void setRunning(boolean run) {
    if (run) {
      turnOn();
    } else {
      turnOff();
    }
  }

  public boolean isRunning() {
    return running;
  }

  public void block() {
    // As with running, the flag is recorded first and then forwarded only if a data source exists.
    this.blocked = true;
    if (dataSource != null) {
      dataSource.block();
    }
  }

  public void unblock() {
    this.blocked = false;
    if (dataSource != null) {
      dataSource.unblock();
    }
  }

  public void setBlocked(boolean block) {
    if (block) {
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

  public void setMovementDirection(EscalatorMovementDirection direction) {
    this.movementDirection = direction;
    if (dataSource != null) {
      dataSource.setMovementDirection(direction);
    }
  }

  @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
  public double getSpeed() {
    return speed;
  }

  public double getSpeed(SpeedUnits units) {
    // Speed is stored in meters per second, so conversion runs from MPS to the requested units.
    return SpeedUnits.MPS.convertTo(speed, units);
  }

  public void setSpeed(double speed) {
    this.speed = speed;
    if (dataSource != null) {
      dataSource.setSpeed(speed);
    }
  }

  public void setSpeed(double speed, SpeedUnits units) {
    // Converts into meters per second and then goes through setSpeed, so the data source is
    // updated as well.
    setSpeed(units.convertTo(speed, SpeedUnits.MPS));
  }

  public List<? extends Agent> getPeds() {
    if (dataSource == null) {
      // With no data source there are no pedestrians to report, so an immutable empty list is
      // returned.
      return Collections.emptyList();
    }
    return dataSource.getPeds();
  }
}
