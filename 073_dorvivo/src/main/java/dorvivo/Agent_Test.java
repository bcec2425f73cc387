/*
 * An agent type with only the two engine constructors and getPopulation narrowed to Agent_Test.
 */
package dorvivo;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalCodegenAPI;

/**
 * The test agent the example shows in its exhibition.
 */
public class Agent_Test extends Agent
{
	public Agent_Test( Engine engine, Agent owner, AgentList<? extends Agent_Test> ownerPopulation )
	{
		super( engine, owner, ownerPopulation );
	}

	public Agent_Test()
	{
	}

	/**
	 * Narrows the population's type by an unchecked cast of the superclass result.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends Agent_Test> getPopulation()
	{
		return (AgentList<? extends Agent_Test>) super.getPopulation();
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 1L;
}
