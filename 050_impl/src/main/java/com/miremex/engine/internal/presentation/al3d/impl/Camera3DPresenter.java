/*
 * Offers the agent's 3D cameras as selectable items and switches the shape window to whichever one
 * is chosen. The constructor fills the item list from the agent. onCameraChanged passes the
 * selection to runCameraUpdate, which starts a new thread for each change. That thread sets the
 * camera while holding the experiment's write and read mutexes, then repaints only if the engine
 * is not running.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.internal.presentation.ItemSelector;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ShapeWindow3D;

import java.util.HashMap;
import java.util.Map;

final class Camera3DPresenter extends ItemSelector<Camera3D>
{

	private final ShapeWindow3D shapeWindow;

	Camera3DPresenter(ShapeWindow3D shapeWindow, String objectName, Presentation presentation, Agent agent)
	{
		super(objectName, presentation, agent);
		this.shapeWindow = shapeWindow;

		// The map is a fresh HashMap, so items are added in its unspecified iteration order, not
		// necessarily the order the agent keeps.
		Map<String, Camera3D> cameras = new HashMap<String, Camera3D>();
		agent.getCameras3D(cameras);
		for (Map.Entry<String, Camera3D> entry : cameras.entrySet())
		{
			String cameraName = entry.getKey();
			this.addItem(entry.getValue(), cameraName, cameraName);
		}
	}

	private void runCameraUpdate(final Camera3D camera)
	{
		new Thread()
		{
			@Override
			public final void run()
			{
				boolean needRefresh;
				synchronized (agent.getExperiment().getMutexWrite_xjal())
				{
					synchronized (agent.getExperiment().getMutexRead_xjal())
					{
						shapeWindow.setCamera(camera);
						// The engine state is sampled inside both locks, but the refresh itself
						// runs only after both locks are released.
						needRefresh = agent.getEngine().getState() != Engine.RUNNING;
					}
				}
				if (needRefresh)
				{
					agent.getPresentation().refresh();
				}
			}
		}.start();
	}

	@Override
	public final void onCameraChanged(Object camera)
	{
		runCameraUpdate((Camera3D)camera);
	}
}
