package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;

/**
 * Root of a Source (manual arrivals), Seize from one ResourcePool, Delay, Release, Sink chain;
 * the subclass makes the blocks and sets what differs in {@link #setUp}; at start the Source
 * injects the given number of arrivals.
 */
abstract class SeizeChainModel extends FlowModel {
	private static final long serialVersionUID = 1L;

	final int arrivals;

	Source<Agent> source;
	ResourcePool<Agent> pool;
	Seize<Agent> seize;
	Delay<Agent> delay;
	Release<Agent> release;
	Sink<Agent> sink;

	SeizeChainModel(Engine engine, int arrivals) {
		super(engine);
		this.arrivals = arrivals;
	}

	/** Parameters of the pool and the delay, set after their defaults */
	abstract void setUp();

	@Override
	public void doCreate() {
		super.doCreate();
		source.setParametersToDefaultValues();
		source.arrivalType = Source.ArrivalType.MANUAL;
		seize.setParametersToDefaultValues();
		seize.seizeFromOnePool = true;
		setDefaults(delay, release, sink);
		setUp();
		createAll(pool, source, seize, delay, release, sink);
		source.out.connect(seize.in);
		seize.out.connect(delay.in);
		delay.out.connect(release.in);
		release.out.connect(sink.in);
	}

	@Override
	public void doStart() {
		super.doStart();
		startAll(pool, source, seize, delay, release, sink);
		source.inject(arrivals);
	}
}
