/*
 * Holds an escalator's own state (movement direction, speed in meters per second, running and
 * blocked flags) and copies each change to an optional data source that feeds it pedestrians.
 * Every setter updates the local field first, so getters work whether or not a data source is
 * attached. Only one data source may be registered. Attaching one does not push the current state
 * to it, so settings made beforehand reach it only through later setter calls.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.internal.localization.ErrorUtils;
import com.miremex.engine.internal.localization.Messages;

import java.util.Collections;
import java.util.List;

/**
 * @x-internal-javadoc
 * Escalator markup runtime implementation
 */

// NO_API
public class Escalator extends AbstractMarkupSubunit<EscalatorGroup>
{

    private static final long serialVersionUID = -8071790097653858794L;
    /**
     * Defaults: moving up at 0.5 m/s, running and not blocked.
     */
    private EscalatorMovementDirection movementDirection = EscalatorMovementDirection.UP;
    private double speed = 0.5;
    private boolean running = true;
    private boolean blocked = false;

    //region ==================== Data source that feeds the escalator with pedestrians ===================

    private EscalatorDataSource dataSource;

    //endregion ===============  Source ===================

    /**
     * Constructor
     */
    public Escalator()
    {
    }

    public Escalator(EscalatorMovementDirection movementDirection)
    {
        this.movementDirection = movementDirection;
    }


    //region ============ Parameters access ============

    public EscalatorDataSource getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(EscalatorDataSource dataSource)
    {
        // A null argument is reported through ErrorUtils; passing the already registered source
        // again returns without any change.
        if (dataSource == null)
        {
            ErrorUtils.error(Messages.NULL_ARGUMENT, new Object[]{"dataSource"});
        }
        // no need to re-register
        if (dataSource == this.dataSource)
            return;

        // A different source after one is already set is reported as a duplicate registration.
        if (this.dataSource != null)
        {
            ErrorUtils.error(Messages.DATA_SOURCE_ALREADY_REGISTERED, new Object[]{dataSource});
        }

        // Only the reference is stored; direction, speed, running and blocked state are not sent
        // to the new source here.
        this.dataSource = dataSource;
    }

    /**
     * Sets state of the escalator to be running
     */
    public void turnOn()
    {
        // The flag is set even with no data source, so isRunning reflects the call either way.
        running = true;

        if (dataSource != null)
        {
            dataSource.turnOn();
        }

    }

    /**
     * Sets state of the escalator to be not running
     */
    public void turnOff()
    {
        running = false;

        if (dataSource != null)
        {
            dataSource.turnOff();
        }
    }

    /**
     * Turns escalator on or off
     * @param value     boolean indicating whether escalator should be turned on/off
     */
    public void setRunning(boolean value)
    {
        // Routes through turnOn and turnOff so the data source is notified the same way as a
        // direct call.
        if (value)
            turnOn();
        else
            turnOff();
    }

    public boolean isRunning()
    {
        return running;
    }

    public void block()
    {
        // As with running, the local flag changes before the data source is told.
        blocked = true;

        if (dataSource != null)
        {
            dataSource.block();
        }
    }

    /**
     * Sets state of the escalator as not blocked
     */
    public void unblock()
    {
        blocked = false;

        if (dataSource != null)
        {
            dataSource.unblock();
        }

    }

    /**
     * Blocks or unblocks the escalator
     * @param value    escalator blocked state
     */
    public void setBlocked(boolean value)
    {
        if (value)
            block();
        else
            unblock();
    }

    public boolean isBlocked()
    {
        return blocked;
    }

    public EscalatorMovementDirection getMovementDirection()
    {
        return movementDirection;
    }

    public void setMovementDirection(EscalatorMovementDirection movementDirection)
    {
        this.movementDirection = movementDirection;

        if (dataSource != null)
        {
            dataSource.setMovementDirection(movementDirection);
        }

    }

    @MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
    public double getSpeed()
    {
        return speed;
    }

    public double getSpeed(SpeedUnits units)
    {
        // Stored speed is in m/s and is converted outward, for example 0.5 m/s in kilometres per
        // hour is 1.8.
        return SpeedUnits.MPS.convertTo(speed, units);
    }

    public void setSpeed(double speed)
    {
        this.speed = speed;

        if (dataSource != null)
        {
            dataSource.setSpeed(speed);
        }

    }

    public void setSpeed(double speed, SpeedUnits units)
    {
        // Converts to m/s first, so both the field and the data source always receive meters per
        // second.
        setSpeed(units.convertTo(speed, SpeedUnits.MPS));
    }

    public List<? extends Agent> getPeds()
    {
        // With no data source there are no pedestrians to report, so an empty list is returned.
        if (dataSource == null)
            return Collections.emptyList();

        return dataSource.getPeds();
    }

    //endregion ===================  Parameters access ======================

}
