package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.Agent;
import com.miremex.engine.Experiment;
import com.miremex.engine.presentation.Camera3D;
import com.miremex.engine.presentation.Presentation;
import com.miremex.engine.presentation.ShapeWindow3D;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The cameras of an agent as items of a 3D window's menu: choosing one moves the window's view to
 * that camera.
 */
class CameraSelector
{
  private final ShapeWindow3D window;
  private final String title;
  private final Presentation presentation;
  private final Agent agent;

  CameraSelector(ShapeWindow3D window, String title, Presentation presentation, Agent agent)
  {
    this.window = window;
    this.title = title;
    this.presentation = presentation;
    this.agent = agent;
  }

  /** Adds an item for each of the agent's cameras, by name. */
  void fillMenu(JMenu menu)
  {
    final Map<String, Camera3D> cameras = new LinkedHashMap<String, Camera3D>();
    agent.getCameras3D(cameras);
    menu.setToolTipText(title);
    for (final Map.Entry<String, Camera3D> entry : cameras.entrySet())
    {
      final JMenuItem item = new JMenuItem(entry.getKey());
      item.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          // the window is changed under the experiment's locks, as other changes from the user are
          final Experiment<?> experiment = presentation.getExperiment();
          if (experiment == null)
          {
            window.setCamera(entry.getValue());
            return;
          }
          synchronized (experiment.getMutexWrite_xjal())
          {
            synchronized (experiment.getMutexRead_xjal())
            {
              window.setCamera(entry.getValue());
            }
          }
        }
      });
      menu.add(item);
    }
  }
}
