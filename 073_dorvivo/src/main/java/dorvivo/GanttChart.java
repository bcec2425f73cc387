/*
 * Gantt chart element that adds nothing to NoLib_UIElement except two constructors and a
 * population getter narrowed to GanttChart, so its presentation, levels and start-up all come from
 * that base class.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * A Gantt chart: the owner of its Gantt rows.
 */
public class GanttChart extends NoLib_UIElement
{
	public GanttChart( Engine engine, Agent owner, AgentList<? extends GanttChart> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public GanttChart()
	{
	}

	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends GanttChart> getPopulation()
	{
		return (AgentList<? extends GanttChart>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
