package com.miremex.engine;

import com.miremex.engine.internal.AnalysisMessages;
import com.miremex.engine.internal.DisposableIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A population of agents kept in the order they were added, with indexed access. The generated
 * subclass of a population creates its agents ({@link #instantiateAgent(int)}) and sets them up.
 */
public abstract class AgentArrayList<E extends Agent> extends AgentList<E> {

	private static final long serialVersionUID = -4829151046538920416L;

	private final ArrayList<E> elements = new ArrayList<>();

	/**
	 * Counts removals, so an iterator checks membership only after one.
	 */
	private transient int removals;

	public AgentArrayList(Agent owner) {
		super(owner);
	}

	/**
	 * Creates the agent for the given index of the population.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public abstract E instantiateAgent(int index);

	@MireMexInternalCodegenAPI
	@Override
	public void _add(E agent) {
		if (agent == null)
			throw new IllegalArgumentException(AnalysisMessages.nullAgent);
		elements.add(agent);
	}

	@MireMexInternalCodegenAPI
	@Override
	public boolean _remove(Agent agent) {
		if (!elements.remove(agent))
			return false;
		removals++;
		return true;
	}

	@Override
	public int size() {
		return elements.size();
	}

	@Override
	public boolean isEmpty() {
		return elements.isEmpty();
	}

	@Override
	public boolean contains(Object e) {
		return elements.contains(e);
	}

	@Override
	public E get(int index) {
		return elements.get(index);
	}

	@Override
	int indexOf(Object agent) {
		return elements.indexOf(agent);
	}

	@Override
	public Iterator<E> iterator() {
		return Collections.unmodifiableList(elements).iterator();
	}

	/**
	 * Iterates over the agents present when it was created, so agents may be added or removed
	 * meanwhile; removed ones are skipped.
	 */
	@Override
	DisposableIterator<E> createIterator() {
		final Object[] snapshot = elements.toArray();
		final int removalsAtStart = removals;
		return new DisposableIterator<E>() {
			private int next = 0;

			@Override
			public boolean hasNext() {
				while (next < snapshot.length && removals != removalsAtStart && !elements.contains(snapshot[next]))
					next++;
				return next < snapshot.length;
			}

			@SuppressWarnings("unchecked")
			@Override
			public E next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return (E) snapshot[next++];
			}

			@Override
			public void dispose() {
			}
		};
	}

	@Override
	Agent[] toAgentArray() {
		return elements.toArray(new Agent[elements.size()]);
	}

	@Override
	public String toString() {
		return elements.toString();
	}
}
