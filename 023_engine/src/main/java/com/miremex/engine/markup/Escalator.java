package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.UiMessages;

import java.util.Collections;
import java.util.List;

/**
 * Escalator.
 */
public class Escalator extends AbstractMarkupSubunit<EscalatorGroup> {

    private static final long serialVersionUID = -8071790097653858794L;

    /** Direction of movement. */
    private EscalatorMovementDirection movementDirection =  EscalatorMovementDirection.UP;
    /** Speed of driving on this escalator (pedestrian level), m/sec. */
    private double speed = 0.5;
    /** Running flag. */
    private boolean running = true;
    /** Blocked flag. */
    private boolean blocked = false;
    
    private EscalatorDataSource dataSource;

    /** Default escalator constructor: default direction of movement is UP. */
    public Escalator() {
    }

    /**
     * Main escalator constructor.
     *
     * @param movementDirection Initial direction of movement.
     */
    public Escalator(EscalatorMovementDirection movementDirection) {
        this.movementDirection = movementDirection;
    }


    public EscalatorDataSource getDataSource() {
        return dataSource;
    }

    /**
     * Sets the data source.
     */
    public void setDataSource(EscalatorDataSource dataSource) {
        // The source can be set once: null is an error, the same instance is a no-op, and any
        // other is reported as already set. The current running, blocked, direction and speed
        // values are not pushed to it here.
        if (dataSource == null) {
            EngineUtils.runtimeError(UiMessages.nullParameter, new Object[]{ "dataSource" });
        }
        if (dataSource == this.dataSource) {
            // Nothing to do
            return;
        }
        if (this.dataSource != null) {
            EngineUtils.runtimeError(UiMessages.alreadySet, new Object[]{ dataSource });
        }
        this.dataSource = dataSource;
    }

    /** Turn on escalator. */
    public void turnOn() {
        // Local state changes first, so getters reflect it even without a data source; the source,
        // if any, is then told.
        running = true;
        if (dataSource != null) {
            dataSource.turnOn();
        }
    }

    /** Turn off escalator. */
    public void turnOff() {
        running = false;
        if (dataSource != null) {
            dataSource.turnOff();
        }
    }


    /**
     * Routes through turnOn/turnOff so an attached data source is notified too.
     */
    public void setRunning(boolean v) {
        if (v) {
            turnOn();
        } else {
            turnOff();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Block escalator. */
    public void block() {
        blocked = true;
        if (dataSource != null) {
            dataSource.block();
        }
    }

    /** Unblock escalator. */
    public void unblock() {
        blocked = false;
        if (dataSource != null) {
            dataSource.unblock();
        }
    }

    /**
     * Routes through block/unblock so an attached data source is notified too.
     */
    public void setBlocked(boolean v) {
        if (v) {
            block();
        } else {
            unblock();
        }
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** Direction of movement. */
    public EscalatorMovementDirection getMovementDirection() {
        return movementDirection;
    }

    /** Direction of movement. */
    public void setMovementDirection(EscalatorMovementDirection v) {
        this.movementDirection=v;
        if (dataSource != null) {
            dataSource.setMovementDirection(v);
        }
    }

    /** Speed of driving on this escalator (pedestrian level), m/sec. */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getSpeed() {
        return speed;
    }

    /** Speed of driving on this escalator (pedestrian level) in the given units. */
    public double getSpeed(SpeedUnits speedUnits) {
        // speed is kept in m/s. For example, 0.5 m/s converts to 1.8 km/h.
        return SpeedUnits.MPS.convertTo(speed, speedUnits);
    }

    /** Speed of driving on this escalator (pedestrian level), m/sec. */
    public void setSpeed(double v) {
        this.speed=v;
        if (dataSource != null) {
            dataSource.setSpeed(v);
        }
    }

    /** Speed of driving on this escalator (pedestrian level) in the given units. */
    public void setSpeed(double v, SpeedUnits speedUnits) {
        setSpeed(speedUnits.convertTo(v, SpeedUnits.MPS));
    }

    /** Current list of pedestrians on escalator. */
    public List<? extends Agent> getPeds() {
        // Without a data source the list is always empty.
        if (dataSource == null) {
            return Collections.emptyList();
        }
        return dataSource.getPeds();
    }
}
