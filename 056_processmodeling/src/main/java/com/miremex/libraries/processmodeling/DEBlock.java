/*
 * Base class for the library's flowchart blocks. It loads the block's settings on first use and
 * keeps them for later calls. It registers two extensions once, when the class loads. It offers
 * empty hooks for subclasses, plus helpers for time conversion and schedule checks. On destroy it
 * tears down the settings only if this block owns them.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Schedule;
import com.miremex.engine.ScheduleWithUnits;
import com.miremex.engine.TimeUnits;

/**
 * Base class for the flowchart blocks of the library, with lazily looked-up {@link PMLSettings}.
 */
@MireMexInternalAPI
public abstract class DEBlock extends FlowchartBlock
{
	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private transient PMLSettings pmlSettings;

	// registration of library helpers on class load
	static
	{
		EntityExtension.registerExtension();
		ResourceUnitExtension.registerExtension();
	}
		
	public DEBlock()
	{
	}

	public DEBlock(Engine engine, Agent owner, AgentList<? extends DEBlock> population)
	{
		super(engine, owner, population);
	}

	final PMLSettings getSettings()
	{
		if (pmlSettings == null)
		{
			// Looked up only while the field is null, so later calls reuse the same settings
			// object.
			pmlSettings = PMLSettings.getSettings_xjal(this);
		}
		
		return pmlSettings;
	}
	

	public boolean isStatisticsCollected()
	{
		return getSettings().enableStatsByDefault;
	}
	
	void reset()
	{
	}
	
	void onAgentEvent(Agent agent)
	{
	}
	
	/**
	 * An entity leaves the block for good: the block drops what it kept on it.
	 */
	void cleanupEntity(Agent entity)
	{
	}

	/**
	 * By default the agent is ignored and the whole block is reset.
	 */
	void resetForAgent(Agent e)
	{
		this.reset();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Settings owned by another agent are left intact, since they may be shared.
		if (pmlSettings != null && pmlSettings.getOwner() == this)
		{
			pmlSettings.onDestroy();
			pmlSettings = null;
		}
		
		super.onDestroy();
	}
	
	final TimeUnits getTimeUnits()
	{
		return getEngine().getTimeUnit();
	}
	
	final double toTimeUnitsIfValid(double val, TimeUnits units)
	{
		// Negative values pass through unconverted, so -1 returns -1 while 5 is converted to the
		// given units.
		if (val >= 0)
		{
			return toTimeUnits(val, units);
		}
		
		return val;
	}
	
	final void validateScheduleNoUnits(Schedule s,
										String	parameterDisplayName)
	{
		// Only a schedule that carries units raises an error; plain schedules pass silently.
		if( (Object)s instanceof ScheduleWithUnits )
		{
			error("Schedule with units (%s) is not supported as a value for: '%s'",
															((ScheduleWithUnits)(Object)s).getUnits(),
															parameterDisplayName);
		}
	}
}
