package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.MireMexInternalAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The social-force step of all pedestrians of a settings block: the pedestrians are split among
 * tasks ({@link PedAlgorithmSFMTask_xjal}), one per worker, that move them by one time step,
 * in parallel when there are several workers.
 */
@MireMexInternalAPI
public abstract class PedAlgorithmSFMProcess_xjal extends Agent
{
	private static final long serialVersionUID = 1L;

	/** Number of tasks (worker threads) */
	public int maxThreads = 1;

	/** The settings block whose pedestrians move */
	public PedSettings settings;

	private final List<PedAlgorithmSFMTask_xjal> tasks = new ArrayList<>();

	private transient ExecutorService workers;

	/** Told after each step */
	private final List<Refreshable> listeners = new ArrayList<>();

	public PedAlgorithmSFMProcess_xjal(Engine engine, Agent owner, AgentList<? extends PedAlgorithmSFMProcess_xjal> population)
	{
		super(engine, owner, population);
	}

	public PedSettings get_PedSettings()
	{
		return settings;
	}

	/** Called before each step */
	public abstract void preSFMProccess();

	/** Called after each step */
	public abstract void postSFMProccess();

	/**
	 * Creates the tasks, one for each worker, each moving its share of the pedestrians.
	 */
	void prepare()
	{
		int n = Math.max(1, maxThreads);
		tasks.clear();
		for (int i = 0; i < n; i++)
		{
			PedAlgorithmSFMTask_xjal task = new PedAlgorithmSFMTask_xjal(getEngine(), this, null);
			task.setParametersToDefaultValues();
			task.settings = settings;
			task.taskIndex = i;
			task.maxThreads = n;
			task.create();
			task.start();
			tasks.add(task);
		}
	}

	/**
	 * Moves every pedestrian by one step.
	 */
	void runStep()
	{
		if (tasks.isEmpty())
		{
			prepare();
		}
		preSFMProccess();
		if (tasks.size() == 1)
		{
			tasks.get(0).call();
		}
		else
		{
			if (workers == null)
			{
				workers = Executors.newFixedThreadPool(tasks.size(), r -> {
					Thread t = new Thread(r, "pedestrian-sfm");
					t.setDaemon(true);
					return t;
				});
			}
			List<Future<Object>> running = new ArrayList<>(tasks.size());
			for (PedAlgorithmSFMTask_xjal task : tasks)
			{
				running.add(workers.submit(task));
			}
			try
			{
				for (Future<Object> f : running)
				{
					f.get();
				}
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
			catch (ExecutionException e)
			{
				throw new RuntimeException(e.getCause());
			}
		}
		postSFMProccess();
		for (Refreshable listener : listeners.toArray(new Refreshable[0]))
		{
			listener.refresh();
		}
	}

	void addListener(Refreshable listener)
	{
		listeners.add(listener);
	}

	void removeListener(Refreshable listener)
	{
		listeners.remove(listener);
	}

	@Override
	public void onDestroy()
	{
		if (workers != null)
		{
			workers.shutdownNow();
			workers = null;
		}
		super.onDestroy();
	}
}
