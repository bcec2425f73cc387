package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AnimationStaticLocationProvider;

import java.util.Iterator;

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
	static final Class<EntityExtension> TRANSFER_STATE = ENTITY;
	static final Class<EntityExtension> ProcessModelKeys = ENTITY;

	/** The extension that makes an agent a unit of a resource pool */
	static final Class<ResourceUnitExtension> RESOURCE_UNIT = ResourceUnitExtension.class;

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
}
