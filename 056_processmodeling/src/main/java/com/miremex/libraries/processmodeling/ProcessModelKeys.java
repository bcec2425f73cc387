package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.Iterator;
import java.util.List;

/**
 * Keys of the extensions the library keeps on agents, and the helpers the blocks use to place the
 * entities they keep. {@link ExtensionKeys} and {@link TransferExt} are the other names the blocks
 * read them by.
 */
class ProcessModelKeys
{
	/** The extension that holds the flowchart state of an entity */
	static final Class<EntityExtension> ENTITY = EntityExtension.class;
	static final Class<EntityExtension> ENTITY_EXTENSION = ENTITY;
	static final Class<EntityExtension> PROCESS_MODEL = ENTITY;
	static final Class<EntityExtension> key = ENTITY;
	static final Class<EntityExtension> entityKey = ENTITY;
	static final Class<EntityExtension> seizedUnitsKey = ENTITY;

	/** The same extension, looked up by the state it holds */
	static final Class<TransferState> TRANSFER_STATE = TransferState.class;
	static final Class<TransferState> ProcessModelKeys = TRANSFER_STATE;

	/** The extension that makes an agent a unit of a resource pool */
	static final Class<ResourceUnitExtension> RESOURCE_UNIT = ResourceUnitExtension.class;
	static final Class<ResourceUnitExtension> ResourceUnitKey = RESOURCE_UNIT;
	static final Class<ResourceUnitExtension> ResourceUnitKeys = RESOURCE_UNIT;
	static final Class<ResourceUnitExtension> resourceUnitKey = RESOURCE_UNIT;
	static final Class<ResourceUnitExtension> unitKey = RESOURCE_UNIT;

	/**
	 * The entity the resource unit serves now, or null.
	 */
	@SuppressWarnings("unchecked")
	static <A extends Agent> A entityOf(Agent unit)
	{
		return (A) unit.ext(RESOURCE_UNIT).getServicedEntity();
	}

	/**
	 * The entity a unit's task serves, or null for a task that serves none.
	 */
	@SuppressWarnings("unchecked")
	static <A extends Agent> A entityOf(ResourceUnitTask task)
	{
		return task instanceof ResourceUnitEntityTask ? (A) ((ResourceUnitEntityTask) task).getEntity() : null;
	}

	@SuppressWarnings("unchecked")
	static <A extends Agent> A entityOf(ResourceUnitExtension unit)
	{
		return (A) unit.getServicedEntity();
	}

	/**
	 * Whether the units of the agent's pool stay where they are or move.
	 */
	static ResourceType resourceTypeOf(Agent unit)
	{
		return unit.ext(RESOURCE_UNIT).getResourceType();
	}

	static ResourceType resourceUnitState(Agent unit)
	{
		return resourceTypeOf(unit);
	}

	/**
	 * The Seize block that seized the unit for the entity it serves now, or null.
	 */
	static Seize seizeOf(ResourceUnitExtension unit)
	{
		ResourceUnitTask task = unit.currentTask();
		return task instanceof ResourceUnitEntityServiceSubtask ? ((ResourceUnitEntityServiceSubtask) task).serviceTask.seize : null;
	}

	static Seize seizeBlockOf(Agent unit)
	{
		return seizeOf(unit.ext(RESOURCE_UNIT));
	}

	/**
	 * Name of a rack or rack system for the messages.
	 */
	static String nameOf(com.miremex.engine.markup.PalletRackAccess<?> rack)
	{
		return rack instanceof RackDescriptor_xjal ? ((RackDescriptor_xjal<?>) rack).palletRack.getName() : ((Agent) rack).getName();
	}

	/**
	 * Whether the sets of pools name no pool at all.
	 */
	static boolean isEmpty(ResourcePool[][] sets)
	{
		if (sets != null)
		{
			for (ResourcePool[] set : sets)
			{
				if (set != null)
				{
					for (ResourcePool pool : set)
					{
						if (pool != null)
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * The array without the element; the same array if the element is not in it.
	 */
	static <E> E[] copyWithout(E[] array, E element)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i] == element)
			{
				E[] result = java.util.Arrays.copyOf(array, array.length - 1);
				System.arraycopy(array, i + 1, result, i, array.length - i - 1);
				return result;
			}
		}
		return array;
	}

	/**
	 * The time units durations of the unit's tasks are asked in: the model time units.
	 */
	static TimeUnits durationContext(Agent unit)
	{
		return unit.getEngine().getTimeUnit();
	}

	static <A extends Agent> A servedAgentOf(Agent unit)
	{
		return entityOf(unit);
	}

	static <A extends Agent> A transferEntityOf(Agent unit)
	{
		return entityOf(unit);
	}

	/**
	 * Keys of the objects the library keeps on the root agent of the model.
	 */
	static final class CustomObjectKeys
	{
		static final Object ENTITY_ID_COUNTER = new Object();
		static final Object PM_SETTINGS = new Object();

		private CustomObjectKeys()
		{
		}
	}

	ProcessModelKeys()
	{
	}

	/**
	 * Name of a port for the internal error messages: the port and its block.
	 */
	static String describe(DEPort port)
	{
		if (port == null)
		{
			return "null";
		}
		return port.getFullName();
	}

	/**
	 * Text of a capacity: "infinity" for the unlimited one.
	 */
	static String formatCapacity(int capacity, boolean maximumCapacity)
	{
		return maximumCapacity ? "infinity" : String.valueOf(capacity);
	}

	static String capacityText(int capacity, boolean maximumCapacity)
	{
		return formatCapacity(capacity, maximumCapacity);
	}

	/**
	 * The element at the given index, in the iteration order of the collection.
	 */
	static <E> E getAt(Iterable<E> collection, int index)
	{
		Iterator<E> it = collection.iterator();
		for (int i = 0; i < index; i++)
		{
			it.next();
		}
		return it.next();
	}

	static <E> E elementAt(Iterable<E> collection, int index)
	{
		return getAt(collection, index);
	}

	/**
	 * Takes out of the ready agents of an output buffer the first one that can leave along the
	 * chain of ports asking for it; null if none can.
	 */
	static <T extends Agent> T takeFrom(AgentDeque<T> agents, List<DEPort> chain, OutputBuffer<T> buffer)
	{
		for (Iterator<T> it = agents.iterator(); it.hasNext();)
		{
			T agent = it.next();
			if (buffer.output.isReadyForTransmission(agent, chain))
			{
				it.remove();
				return agent;
			}
		}
		return null;
	}

	/**
	 * An agent of an output buffer was passed on through its out port: it is no more among the
	 * ready ones.
	 */
	static <T extends Agent> void insert(AgentDeque<T> agents, T agent, OutputBuffer<T> buffer)
	{
		agents.remove(agent);
	}

	/**
	 * A block's location for its entities is set: there is nothing to prepare for the locations
	 * the library takes.
	 */
	static void checkLocation(AnimationStaticLocationProvider location)
	{
	}

	static void checkEntityLocation(AnimationStaticLocationProvider location)
	{
		checkLocation(location);
	}

	static void prepareLocation(AnimationStaticLocationProvider location)
	{
		checkLocation(location);
	}

	/**
	 * An entity enters a block that shows it at the given location: where it was is remembered
	 * when it is to be put back on exit.
	 */
	static void placeEntity(TransferState state, AnimationStaticLocationProvider location, boolean restoreOnExit)
	{
		if (location != null)
		{
			state.savePlacement(restoreOnExit);
		}
	}

	static void setupEntityLocation(TransferState state, AnimationStaticLocationProvider location, boolean restoreOnExit)
	{
		placeEntity(state, location, restoreOnExit);
	}

	static void attachLocation(TransferState state, AnimationStaticLocationProvider location, boolean restoreOnExit)
	{
		placeEntity(state, location, restoreOnExit);
	}

	/**
	 * An entity leaves a block that showed it at the given location: it is put back where it was
	 * if the block says so.
	 */
	static void releaseLocation(DEBlock block, Agent entity, AnimationStaticLocationProvider location, boolean restoreOnExit)
	{
		if (location != null && restoreOnExit)
		{
			((TransferState) entity.ext(TRANSFER_STATE)).restorePlacement();
		}
	}

	static void releaseEntityLocation(DEBlock block, Agent entity, AnimationStaticLocationProvider location, boolean restoreOnExit)
	{
		releaseLocation(block, entity, location, restoreOnExit);
	}

	/**
	 * Shows the entity at the position.
	 */
	static void setPosition(Agent entity, Position position)
	{
		entity.setPosition(position);
	}

	static void moveTo(Agent entity, Position position)
	{
		setPosition(entity, position);
	}

	static void placeAt(Agent entity, Position position)
	{
		setPosition(entity, position);
	}
}
