package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.DisposableIterator;
import com.miremex.engine.internal.IteratorWrapper;
import com.miremex.engine.internal.PackedString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collection of agents kept in insertion order. Its internal iterators support modification of
 * the collection during enumeration with a few limitations.
 * 
 * @param <E> Type of agents
 */
public class AgentLinkedHashSet<E extends Agent> extends AgentList<E>
{

	private static final long serialVersionUID = 2842716364488022989L;

	private final Set<E> elements;

	private transient Set<SafeIterator> iterators;

	// Following members are used for optimizing index-based access: get(int), indexOf(), etc.
	private transient Iterator<E> cachedIterator;
	/**
	 * -1 means the index cache is unusable. get() sets it to -1 while rebuilding, so a reader that
	 * sees a half-built cache skips it.
	 */
	private transient int cachedIndex = -1;
	private transient E cachedAgent;
	private transient Object lastQueried = null;
	private transient int lastIndex;

	public AgentLinkedHashSet(Agent owner)
	{
		super(owner);
		this.elements = new LinkedHashSet<E>();
	}

	/** {@inheritDoc} */
	@Override
	public boolean contains(Object agent)
	{
		return elements.contains(agent);
	}

	@Override
	public boolean isEmpty()
	{
		return elements.isEmpty();
	}

	@Override
	public Iterator<E> iterator()
	{
		return new IteratorWrapper<E>(elements.iterator());
	}

	@Override
	final DisposableIterator<E> createIterator()
	{
		return new SafeIterator();
	}

	@Override
	public int size()
	{
		return elements.size();
	}

	/**
	 * Makes use of internal cache optimization. Therefore works faster when called sequentially for
	 * increasing index.
	 */
	@Override
	public E get(int index)
	{
		if (index < 0 || index >= elements.size())
		{
			throw new IndexOutOfBoundsException(
				new StringBuilder().append("Index: ").append(index).append(", Size: ")
					.append(elements.size()).toString());
		}
		int startIndex = cachedIndex;
		// The cache only helps when moving forward. With cachedIndex 5, get(7) advances two steps,
		// while get(3) walks four elements from the head.
		boolean indexCached = startIndex != -1 && index >= startIndex;
		Iterator<E> cachedIterator = this.cachedIterator;
		E cachedAgent = this.cachedAgent;
		if (indexCached && cachedIterator != null && cachedAgent != null)
		{
			E result = cachedAgent;
			for (int i = startIndex; i < index; i++)
			{
				result = cachedIterator.next();
			}
			// The cache is updated only if nobody else changed it meanwhile
			if (startIndex == this.cachedIndex)
			{
				this.cachedIndex = index;
				this.cachedAgent = result;
				return result;
			}
			// otherwise rescan from the beginning
		}
		this.cachedIndex = -1; // Start initializing. New cachedIndex will be set in the end.
		Iterator<E> it = elements.iterator();

		for (int i = 0; i < index; i++)
		{
			it.next();
		}
		E result = it.next();
		this.cachedAgent = result;
		this.cachedIterator = it;
		this.cachedIndex = index; // Everything fine now. Caching data is ready for use.
		return result;
	}

	@Override
	final int indexOf(Object agent)
	{
		// A repeated query for the same agent returns lastIndex without scanning. Matching is by
		// identity, not equals().
		if (agent != lastQueried)
		{
			if (agent != cachedAgent)
			{
				// loop over list to find out the 'agent' index
				int i = 0;
				lastIndex = -1;
				// look in the list until found or non-found (-1)
				for (E e : elements)
				{
					if (e == agent)
					{
						lastIndex = i;
						break;
					}
					i++;
				}
			}
			else
			{
				// 'agent' equal to cached one, so return cached index
				lastIndex = cachedIndex;
			}
			lastQueried = agent;
		}
		return lastIndex;
	}

	@MireMexInternalCodegenAPI
	@Override
	public void _add(E agent)
	{
		if (agent == null)
		{
			throw new IllegalArgumentException(AnalysisMessages.nullAgent);
		}

		// Any structural change makes the cached iterator unusable, so every cache field is
		// cleared before the set is touched.
		cachedIndex = -1;
		lastQueried = null;
		cachedAgent = null;
		cachedIterator = null;
		if (elements.add(agent) && iterators != null)
		{
			for (SafeIterator iterator : iterators)
			{
				// Live SafeIterators drop their inner iterator and rebuild it on the next call,
				// re-walking to the last agent they returned.
				iterator.reset();
			}
		}
		cachedIndex = -1;
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean _remove(Agent agent)
	{
		cachedIndex = -1;
		cachedAgent = null;
		cachedIterator = null;
		if (elements.remove(agent))
		{
			// Indices after the removed agent shift down by one, so the remembered indexOf answer
			// is dropped.
			lastQueried = null;
			if (iterators != null)
			{
				for (SafeIterator iterator : iterators)
				{
					// Each SafeIterator is told which agent left, so it can tell whether its saved
					// position is affected.
					iterator.onRemoved(agent);
				}
			}
			cachedIndex = -1;
			return true;
		}
		return false;
	}

	@Override
	final Agent[] toAgentArray()
	{
		return elements.toArray(new Agent[elements.size()]);
	}

	@Override
	public String toString()
	{
		return elements.toString();
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();
		// Field initializers do not run on deserialization, so this transient int would be 0 and
		// would look like a valid cached index.
		this.cachedIndex = -1;
	}

	/**
	 * This iterator tolerates additions and removals during enumeration. It registers itself in
	 * iterators on construction and stays registered until dispose().
	 */
	final class SafeIterator implements DisposableIterator<E>
	{

		private Iterator<E> iterator;

		private Object previous;

		private Object beforePrevious;

		private AgentLinkedHashSet<E> set;

		public SafeIterator()
		{
			this.set = AgentLinkedHashSet.this;
			this.iterator = null;
			// The iterator itself is a sentinel for "nothing returned yet", kept distinct from
			// null, which marks a returned agent that was later removed.
			this.previous = this;
			this.beforePrevious = this;

			if (iterators == null)
			{
				iterators = new HashSet<>();
			}
			iterators.add(this);
		}

		@Override
		public final void dispose()
		{
			set.iterators.remove(this);
		}

		@Override
		public final boolean hasNext()
		{
			prepare();
			return iterator.hasNext();
		}

		@SuppressWarnings("unchecked")
		private E nextAgent()
		{
			prepare();
			Agent agent = iterator.next();
			beforePrevious = previous;
			previous = agent;
			return (E)agent;
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException(AnalysisMessages.removeNotSupported);
		}

		public final void reset()
		{
			this.iterator = null;
		}

		public final void onRemoved(Agent agent)
		{
			this.iterator = null;
			// If the last returned agent is removed, the position is recovered from
			// beforePrevious. If the agent before it is removed, the position is recovered from
			// previous.
			if (agent == previous)
			{
				// Mark for regeneration of iterator and position it to the last
				// presently returned value.
				this.previous = beforePrevious == this ? this : null;
				prepare();
			}
			else
			{
				if (agent == beforePrevious)
				{
					this.beforePrevious = null;
					prepare();
				}
				// If 'previously returned objects' are not modified - we need not to update internal
				// iterator
			}
		}

		private void prepare()
		{
			// The new inner iterator is walked from the head until it reaches the last surviving
			// returned agent, which costs O(n) per rebuild.
			if (iterator == null)
			{
				this.iterator = set.elements.iterator();
				if (previous == this)
				{
					// start of iteration. Do nothing
				}
				else
				{
					// Only one agent has been returned so far, and it must still be first in the
					// set. Otherwise the position cannot be restored and the iteration fails.
					if (beforePrevious == this)
					{
						// Some other agent removed and scanning is just beginning. So here we try
						// to position iterator to the position
						// that is after 'previous'
						if (!iterator.hasNext() || iterator.next() != previous)
						{
							throw new ConcurrentModificationException(String.format(messageFormat,
								new PackedString(
									new long[] {-4561652237195167289L, -7538982730335140154L, 6028465769436823777L,
										7652877093007475813L, -7501382995243382563L, -5758686200014723286L})
											.toString()));
						}
					}
					else
					{
						// Resume after previous if it is still present, otherwise after
						// beforePrevious. Example: after A and B are returned and B is removed,
						// the walk stops at A and next() yields the agent that follows A.
						boolean reset = previous != null;
						Object lastUsedElement = reset ? previous : beforePrevious;
						if (lastUsedElement == null)
						{
							// last used element is already removed, we can't recover position
							throw new ConcurrentModificationException(String.format(messageFormat,
								new PackedString(
									new long[] {5728045479056939680L, -4469294360417118281L, 3137645258101502041L,
										1762061312597867729L, -1240472313019340912L, -3817567865975507702L})
											.toString()));
						}
						// The sentinels are reset so that the walk itself re-establishes previous
						// and beforePrevious.
						previous = this;
						beforePrevious = this;
						Agent next;
						do
						{
							// Running off the end means the remembered agent is no longer
							// reachable, so the iteration aborts.
							if (!iterator.hasNext())
							{
								if (reset)
								{
									throw new ConcurrentModificationException(String.format(
										messageFormat,
										new PackedString(
											new long[] {-2393270047557898860L, 461756254138224006L, 1752798840255805976L,
												8806906067707322525L})
													.toString()));
								}
								// last used element is not found, we can't recover position
								throw new ConcurrentModificationException(String.format(messageFormat,
									new PackedString(
										new long[] {-2393270047557898860L, 461756254138224006L, 1752798840255805976L,
											8806906067707322525L})
												.toString()));
							}
							next = iterator.next();
							beforePrevious = previous;
							previous = next;
						}
						while (next != lastUsedElement);
					}
				}

			}
		}

		@Override
		public final E next()
		{
			return nextAgent();
		}
	}

	/**
	 * This shared format string, filled with one argument, is used for every
	 * ConcurrentModificationException message above.
	 */
	private static final String messageFormat = new PackedString(new long[] {-5362159816552458456L,
		6742985959419997346L, 3073800010397631357L, 2863774643726713315L, -456995097733749672L,
		6177086654563977480L, 3067619971679870574L, 1363491207712017846L, -767942772708431866L})
			.toString();

}
