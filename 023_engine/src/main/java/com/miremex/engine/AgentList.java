package com.miremex.engine;

import com.miremex.engine.database.TableInput;
import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.DisplayStrings;
import com.miremex.engine.internal.DisposableIterator;
import com.miremex.engine.internal.EngineUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * This is the base for agent collections that belong to an owner agent. Cloning is forbidden.
 */
public abstract class AgentList<E extends Agent> implements DisplayStrings, Serializable, Iterable<E>
{
	private static final long serialVersionUID = 7760065713819349936L;

	@MireMexCustomSerialization
	private final transient Agent owner;

	/**
	 * The table rows the population is being filled from (see fillFromTable), else null.
	 */
	private transient TableInput tableInput;

	/**
	 * Default row count: each table row produces exactly one agent.
	 */
	private static final Function<TableInput, Integer> defaultCountFunction = t -> 1;

	// Environment optionally assigned to this list
	@MireMexCustomSerialization
	private transient Agent environment;

	/**
	 * Creates an agent list.
	 * 
	 * @param owner The owner agent of an agent list.
	 */
	public AgentList(Agent owner)
	{
		// A null owner is reported. If reportError returns, the field is still assigned below.
		if (owner == null)
		{
			EngineUtils.runtimeError(AnalysisMessages.argumentIsNull, new Object[] {"owner"});
		}
		this.owner = owner;
	}

	/**
	 * Returns an owner of the agent list.
	 * 
	 * @return an owner of the agent list.
	 */
	public Agent getOwner()
	{
		return owner;
	}

	/**
	 * Internal method to add an agent. Will be called when agents are added to collections by
	 * navigation API.
	 * 
	 * @exclude
	 * @param agent agent to add
	 */
	@MireMexInternalCodegenAPI
	public abstract void _add(E agent);

	/**
	 * Internal method to remove an agent. Will be called when agents are removed from collections
	 * by navigation API.
	 * 
	 * @exclude
	 * @param agent agent to remove
	 * @return whether an agent was removed
	 */
	@MireMexInternalCodegenAPI
	public abstract boolean _remove(Agent agent);
	
	/**
	 * Internal method that sets object's environment.
	 * 
	 * @param env
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	public void setEnvironment(Agent env)
	{
		// The environment may be assigned only once, and a second assignment is reported through
		// the owner.
		if(environment != null) {
			getOwner().error(AnalysisMessages.environmentAlreadySet);
		}
		environment = env;
		if (env != null)
		{
			// The list is registered with the environment's interactive extension. A null env only
			// clears the field.
			env.ext(AgentConstants.EXT_ENVIRONMENT_INTERACTIVE).register_xjal(this);
		}
	}
	
	/**
	 * Returns the environment of this object.
	 * 
	 * @return <code>null</code> if no environment is assigned
	 */
	public Agent getEnvironment(){
		return environment;
	}

	/**
	 * Returns the number of elements in the collection.
	 * 
	 * @return Number of elements in the collection
	 */
	public abstract int size();

	/**
	 * Returns <code>true</code> if collection contains no elements or <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if collection contains no elements or <code>false</code> otherwise
	 */
	public abstract boolean isEmpty();

	/**
	 * Returns <code>true</code> if collection contains the specified element.
	 * 
	 * @return <code>true</code> if collection contains the specified element
	 */
	public abstract boolean contains(Object e);

	abstract DisposableIterator<E> createIterator();

	/**
	 * Returns a randomly selected element of the collection.
	 * 
	 * @return A randomly selected element or <code>null</code> if the collection is empty
	 */
	public E random()
	{
		final int size = size();
		if (size == 0)
		{
			return null;
		}
		Iterator<E> it = iterator();
		E result = it.next();
		// One value is drawn in [0, size-1], using the first element's uniform_discr, and then the
		// iterator walks forward to it. Example: size 4 and a draw of 2 give the third element.
		int pointer = result.uniform_discr(0, size - 1);
		while (pointer > 0)
		{
			result = it.next();
			--pointer;
		}
		return result;
	}

	/**
	 * Returns a randomly selected element of this collection, except the given one.
	 * 
	 * @param agentToExclude an exception agent
	 * @return a randomly selected element or <code>null</code> if the collection contains no other
	 *         agents
	 */
	public E randomExcept(Agent agentToExclude)
	{
		E result = random();
		if (result == agentToExclude)
		{
			// If the only element is the excluded one, nothing else can be returned. If the
			// excluded agent is not in the collection, the first draw is returned as is.
			if (size() <= 1)
			{
				return null;
			}
			do
			{
				result = random();
			}
			while (result == agentToExclude);
		}
		return result;
	}

	public void onChange()
	{
		// The safe iterator lets agents add or remove members during onChange(). The finally block
		// always unregisters it.
		DisposableIterator<E> it = createIterator();
		try
		{
			while (it.hasNext())
			{
				it.next().onChange();
			}
		}
		finally
		{
			it.dispose();
		}
	}
	
	/**
	 * Returns the summary of the values of the given expression, calculated for each of the agents in the collection
	 * 
	 * @param expression an expression to evaluate for each of the agents
	 * @param parameterName parameter name to use as variable in the expression
	 * @return The sum of all values of the expression
	 */
	@MireMexLegacyAPI
	public double sum(String expression, String parameterName)
	{
		return Utilities.sumExpression(this, expression, parameterName);
	}

	/**
	 * Returns the summary of the values of a given agent parameter over the agents in the collection.
	 * 
	 * @param parameterName agent parameter name
	 * @return The sum of values of a given agent parameter
	 */
	public double sum(String parameterName)
	{
		return Utilities.sumParameter(this, parameterName);
	}
	
	/**
	 * Returns the average of the values of a given expression, calculated for each of the agents in the collection
	 * 
	 * @param expression an expression to evaluate for each of the agents
	 * @param parameterName parameter name to use as variable in the expression
	 * @return The average of all values of the expression
	 */
	@MireMexLegacyAPI
	public double average(String expression, String parameterName)
	{
		return Utilities.averageExpression(this, expression, parameterName);
	}
	
	/**
	 * Returns the average of the values of a given agent parameter over the agents in the collection.
	 * 
	 * @param parameterName agent parameter name
	 * @return The average of values of a given agent parameter
	 */
	public double average(String parameterName)
	{
		return Utilities.averageParameter(this, parameterName);
	}

	/**
	 * Returns the minimum of the values of a given expression, calculated for each of the agents in the collection
	 * 
	 * @param expression an expression to evaluate for each of the agents
	 * @param parameterName parameter name to use as variable in the expression
	 * @return The minimum of all values of the expression
	 */
	@Deprecated
	public double min(Collection<? extends Agent> objects, String expression, String parameterName)
	{
		// The objects argument is ignored, and the minimum is taken over this collection.
		return min(expression, parameterName);
	}

	/**
	 * Returns the minimum of the values of a given expression, calculated for each of the agents in the collection
	 * 
	 * @param expression an expression to evaluate for each of the agents
	 * @param parameterName parameter name to use as variable in the expression
	 * @return The minimum of all values of the expression
	 */
	@MireMexLegacyAPI
	public double min(String expression, String parameterName)
	{
		return Utilities.minExpression(this, expression, parameterName);
	}

	/**
	 * Returns the minimum of the values of a given agent parameter over the agents in the collection.
	 * 
	 * @param parameterName agent parameter name
	 * @return The minimum of values of a given agent parameter
	 */
	public double min(String parameterName)
	{
		return Utilities.minParameter(this, parameterName);
	}

	/**
	 * Returns the maximum of the values of a given expression, calculated for each of the agents in the collection
	 * 
	 * @param expression an expression to evaluate for each of the agents
	 * @param parameterName parameter name to use as variable in the expression
	 * @return The maximum of all values of the expression
	 */	
	@MireMexLegacyAPI
	public double max(String expression, String parameterName)
	{
		return Utilities.maxExpression(this, expression, parameterName);
	}

	/**
	 * Returns the maximum of the values of a given agent parameter over the agents in the collection.
	 * 
	 * @param parameterName agent parameter name
	 * @return The maximum of values of a given agent parameter
	 */
	public double max(String parameterName)
	{
		return Utilities.maxParameter(this, parameterName);
	}
	
	/**
	 * Returns the number of agents in the collection for which the given expression returns <code>true</code>.
	 * 
	 * @param expression conditional expression
	 * @return the count of the agents in this collection that satisfy a given expression
	 */
	public int count(String expression)
	{
		return Utilities.countSatisfying(this, expression);
	}

	/**
	 * Used to restore transient owners inside the agents that were loaded with {@link java.io.Serializable}.
	 * 
	 * @param newOwner to be restored
	 */
	@Override
	@Deprecated
	@MireMexInternalCodegenAPI
	final public void restoreOwner(Object newOwner)
	{
		// The owner is pushed down to every element, which is needed because the owner reference
		// is transient.
		for (Agent a : this)
		{
			a.restoreOwner(newOwner);
		}
	}

	/**
	 * Cloning is prohibited
	 * 
	 * @throws CloneNotSupportedException always
	 */
	@Override
	final protected Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

	@Override
	public abstract Iterator<E> iterator();

	/**
	 * @param index position
	 * @return agent located at the given index in backing list
	 */
	public abstract E get(int index);

	/**
	 * Index lookup is unsupported unless a subclass overrides it.
	 */
	int indexOf(Object agent)
	{
		throw new RuntimeException(AnalysisMessages.indexOfNotSupported);
	}

	final E first()
	{
		// An empty list throws here instead of returning null. Callers such as
		// getPresentationScaleOnOwnerSpace check isEmpty() first.
		if (isEmpty())
		{
			throw new RuntimeException(AnalysisMessages.listIsEmpty);
		}
		return get(0);
	}

	/**
	 * Instantiates an agent of the population and assigns it the given index. Generated populations
	 * override it; a population that can't create agents fails on the first table row.
	 *
	 * @param index index to assign to the agent
	 * @return the new agent
	 */
	@MireMexInternalCodegenAPI
	public E instantiateAgent(int index)
	{
		throw new UnsupportedOperationException("This population doesn't support dynamic agent creation." +
				" More likely that it was generated in MireMex version < 7.2," +
				" in this case try rebuilding your model in the latest version of MireMex.");
	}

	/**
	 * Sets up parameters of a new agent.
	 * 
	 * @param child agent to populate
	 * @param i index in the list
	 */
	@MireMexInternalCodegenAPI
	public void callSetupParameters(E child, int i)
	{
		callSetupParameters(child, i, null);
	}

	/**
	 * Calls creation of a new agent.
	 * 
	 * @param child agent to create
	 * @param i index in the list
	 */
	@MireMexInternalCodegenAPI
	public void callCreate(E child, int i)
	{
		callCreate(child, i, null);
	}

	/**
	 * Sets up parameters of a new agent, from the table row when the population is read from a
	 * table (generated populations override it).
	 */
	@MireMexInternalCodegenAPI
	public void callSetupParameters(E child, int i, TableInput tableInput)
	{
		// standard lists use default parameter values
		child.setParametersToDefaultValues();
	}

	@MireMexInternalCodegenAPI
	public void callCreate(E child, int i, TableInput tableInput)
	{
		child.create();
	}

	@MireMexInternalAPI
	public void fillFromTable(TableInput tableInput)
	{
		// One agent per row, with agents both created and started.
		fillFromTable(tableInput, null, defaultCountFunction, true, true);
	}

	@MireMexInternalAPI
	public void fillFromTable(TableInput tableInput, BiConsumer<TableInput, E> postInitializeAction, boolean call_create, boolean start_agent)
	{
		fillFromTable(tableInput, postInitializeAction, defaultCountFunction, call_create, start_agent);
	}

	/**
	 * Adds agents for the rows of the table: for each row the count function's number of agents,
	 * whose parameters are set up from the row, then the post-initialize action runs, then they are
	 * created and started as asked. The table is closed at the end.
	 */
	@SuppressWarnings("unchecked")
	@MireMexInternalAPI
	public void fillFromTable(TableInput tableInput, BiConsumer<TableInput, E> postInitializeAction,
			Function<TableInput, Integer> countFunction, boolean call_create, boolean start_agent)
	{
		// Starting an agent requires it to be created, so start_agent forces create.
		boolean callCreate = call_create | start_agent;
		// Published so setup code can call getValueFromTable during the fill.
		this.tableInput = tableInput;
		try (TableInput t = tableInput)
		{
			while (t.next())
			{
				int count = countFunction.apply(t);
				for (int i = 0; i < count; i++)
				{
					int index = size();
					E element = instantiateAgent(index);
					callSetupParameters(element, index, tableInput);
					if (postInitializeAction != null)
						postInitializeAction.accept(t, element);
					if (callCreate)
						callCreate(element, index, tableInput);
					if (start_agent)
						element.start();
				}
			}
		}
		finally
		{
			this.tableInput = null;
		}
	}

	/**
	 * Returns the value of the column in the table row the population is being filled from.
	 */
	@MireMexInternalCodegenAPI
	public <T> T getValueFromTable(String name, Class<T> type)
	{
		// Valid only inside fillFromTable; at any other time no row is available.
		if (tableInput == null)
		{
			throw EngineUtils.runtimeError("%s: this function may be called only when population is being initialized (see fillFromTable function)", owner.getNameOf(this));
		}
		return tableInput.getValue(name, type);
	}

	abstract Agent[] toAgentArray();

	/**
	 * Returns a presentation scale for elements of the population. If {@link #isEmpty()
	 * this.isEmpty()} returns true, returns 1 (no scaling).
	 * 
	 * @return presentation scale for elements of the population.
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	public double getPresentationScaleOnOwnerSpace()
	{
		// The first element's scale stands for the whole collection. An empty collection gives 1.
		return isEmpty() ? 1. : first().getPresentationScaleOnOwnerSpace();
	}

	/**
	 * @return <code>true</code>: presentation for elements of this collection is enabled.
	 * @exclude
	 */
	@MireMexInternalCodegenAPI
	public boolean isPresentationEnabled()
	{
		return true;
	}
}
