/*
 * Builds animation frames for an experiment as arrays of SVGCommand objects plus experiment state
 * data. Commands come from two lists: pendingCommands, filled by shape updates and the add
 * methods, and postedCommands, a synchronized list filled by postInformationCommand. collectFrame
 * refreshes the given presentable's shapes, puts posted commands before pending ones, wraps them
 * with time, state, progress and memory figures, then clears the pending list; buildFrame sends
 * posted commands alone without reset. A reset frame drops queued pending commands and resends
 * experiment info, the current view record and the shapes with their SVG state reset.
 */
package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentCompareRuns;
import com.miremex.engine.ExperimentMultipleRuns;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.ExperimentParamVariation;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationProperties;
import com.miremex.engine.presentation.Configuration3D;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Container for SVG commands, storing one frame of animation.
 */
@MireMexInternalAPI
public class SVGFrameProducer {

  private static final SVGCommand[] EMPTY_COMMANDS = new SVGCommand[0];
  private static final int[] EMPTY_PROGRESS = new int[0];
  /**
   * Set by markExperimentInfoDirty; the next collectFrame adds an "S" command and clears it.
   */
  private boolean infoDirty = false;

  private final List<SVGCommand> pendingCommands = new ArrayList<>();
  private final List<SVGCommand> postedCommands = Collections.synchronizedList(new ArrayList<>());
  private String lastError;

  /**
   * Pre-incremented, so the first id handed out is 1.
   */
  private long idCounter = 0;

  /**
   * Record last passed to setView; its "N" command is resent on every reset frame.
   */
  private PresentableRecord view;
  private boolean backEnabled = false;
  /**
   * Reused map, cleared before each fill in addPresentableCommand.
   */
  private Map<String, ViewArea> viewAreas = new HashMap<>();

  /**
   * Collects SVG frame for the given experiment:
   * - Adds commands of the given object to the current animation frame
   * - Collects commands from the message queue
   * - Wraps commands into SVG frame
   *
   * @param experiment experiment to render
   * @param presentable object to render (shape)
   * @param reset indicates if this frame should reset the canvas.
   * @return a new SVG animation frame.
   */
  @MireMexInternalAPI
  SVGFrame collectFrame(Experiment<?> experiment, Presentable presentable, boolean reset) {
    try {
      if (presentable != null) {
        // Dynamic properties are refreshed before any command is built, so shape commands carry
        // current values.
        presentable.updateShapeDynamicProperties(false);
      }
      if (reset) {
        // A reset drops commands queued since the last frame, including messages and URLs added by
        // the add methods.
        pendingCommands.clear();
      }
      if (reset || infoDirty) {
        // On a reset the "S" command goes first and the view's "N" command follows, ahead of all
        // shape commands.
        addExperimentCommand(experiment);
        infoDirty = false;
      }
      if (reset && view != null) {
        addPresentableCommand(view);
      }
      if (presentable != null) {
        updateShape(presentable.getPresentationShape(), reset);
        ShapeModelElementsGroup modelElementsShape = presentable.getModelElementsShape();
        if (modelElementsShape != null) {
          updateShape(modelElementsShape, reset);
        }
      }
    } catch (Exception x) {
      // Partial commands are discarded. Unless the experiment is already in the ERROR state, the
      // returned frame is marked reset, and the error is printed only when its text differs from
      // the last one, so a failure repeating every frame prints once.
      pendingCommands.clear();
      if (experiment.getState() != Experiment.ERROR) {
        reset = true;
        String err = ErrorLogger.describe(x);
        if (!err.equals(lastError)) {
          System.err.println("Error during drawing animation frame:");
          System.err.println(err);
          lastError = err;
        }
      }
    }

    // Posted commands come before pending ones in the frame.
    SVGFrame frame = createFrame(experiment, UtilitiesArray.concatenateArrays(drainPostedCommands(), pendingCommands.toArray(EMPTY_COMMANDS)), reset);
    pendingCommands.clear();
    return frame;
  }

  /**
   * Wraps a set of SVG commands into a frame, with some context data.
   *
   * @param experiment experiment to get data from.
   * @param commands animation commands for the frame.
   * @param reset true if this frame is the first one after animation reset (and should clear everything).
   * @return a new SVG animation frame.
   */
  private static SVGFrame createFrame(Experiment<?> experiment, SVGCommand[] commands, boolean reset) {
    Engine engine = experiment instanceof ExperimentSimulation ? experiment.getEngine() : null;
    double time = engine != null ? engine.time() : -1;
    // Infinite model time is sent as -1, the same value used when there is no engine.
    double modelTime = time == Double.POSITIVE_INFINITY ? -1 : time ;
    // -1 means no engine or real-time mode is off.
    double realTimeScale = engine != null && engine.getRealTimeMode() ? engine.getRealTimeScale() : -1;
    SVGFrame frame = new SVGFrame(modelTime, commands, reset, experiment.getState(), experiment.getStep(), realTimeScale,
        experiment.getProgress(), simulationProgress(experiment), System.currentTimeMillis(), usedMemory(),
        NetworkActivityMonitorService.getActiveConnectionsCount());
    return frame;
  }

  /**
   * Mark experiment info as changed,
   * so it will be sent on the next frame.
   */
  void markExperimentInfoDirty() {
    this.infoDirty = true;
  }

  /**
   * @return bytes of memory available to the current JVM.
   */
  private static long usedMemory() {
    // Returns max memory minus heap in use, e.g. max 4096 MB, total 1024 MB and free 256 MB gives
    // 4096 - 768 = 3328 MB.
    long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    return Runtime.getRuntime().maxMemory() - usedMemory;
  }

  /**
   * Builds next animation frame from the posted commands only.
   * This frame doesn't clear previous drawings.
   *
   * @param experiment experiment frame belongs to.
   * @return a new SVG animation frame.
   */
  SVGFrame buildFrame(Experiment<?> experiment) {
    return createFrame(experiment, drainPostedCommands(), false);
  }

  void setView(PresentableRecord record) {
    // The command is queued at once, so the next frame carries the new view even without a reset.
    addPresentableCommand(record);
    view = record;
  }

  public void setBackEnabled(boolean backEnabled) {
    this.backEnabled = backEnabled;
  }

  void removeSVGImages(Presentable presentable) {
    presentable.getPresentationShape().removeSVGImage(pendingCommands);
    ShapeModelElementsGroup modelElementsShape = presentable.getModelElementsShape();
    if (modelElementsShape != null) {
      modelElementsShape.removeSVGImage(pendingCommands);
    }
  }

  @MireMexInternalAPI
  public void addCommand(SVGCommand command) {
    pendingCommands.add(command);
  }

  @MireMexInternalAPI
  public long generateNewId() {
    return ++idCounter;
  }

  private void addPresentableCommand(PresentableRecord view) {
    List<String> names = new ArrayList<>();
    List<String> values = new ArrayList<>();
    PresentationProperties.addProperty(names, values, "x", SharedUtils.svgNumberFormat(view.originX));
    PresentationProperties.addProperty(names, values, "y", SharedUtils.svgNumberFormat(view.originY));
    PresentationProperties.addProperty(names, values, "width", SharedUtils.svgNumberFormat(view.width));
    PresentationProperties.addProperty(names, values, "height", SharedUtils.svgNumberFormat(view.height));
    PresentationProperties.addProperty(names, values, "zoom-and-panning-enabled", view.visible);
    PresentationProperties.addProperty(names, values, "view-title", view.caption);
    PresentationProperties.addProperty(names, values, "navigation-back-enabled", backEnabled);
    // When get() yields null, no 3D, view-area or child entries are added and "presentable" is
    // sent as the string "null".
    Presentable presentable = view.presentable.get();
    ShapeTopLevelPresentationGroup presentationShape = presentable == null ? null : presentable.getPresentationShape();
    Configuration3D configuration = presentationShape == null ? null : presentationShape.getConfiguration3D();
    if (configuration != null) {
      PresentationProperties.addProperty(names, values, "3d-background-color", configuration.getBackgroundColor());
      PresentationProperties.addProperty(names, values, "3d-grid-color", configuration.getGridColor());
      if (configuration.getSkybox() != null) {
        PresentationProperties.addProperty(names, values, "3d-skybox", configuration.getSkybox().getFileName());
      }
      PresentationProperties.addProperty(names, values, "3d-lod-enabled", MireMexRuntimePreferences.isEnableObject3dLod());
    }
    StringBuilder vas = new StringBuilder();
    if (presentable != null) {
      viewAreas.clear();
      presentable.getViewAreas(viewAreas);
      for (Map.Entry<String, ViewArea> e : viewAreas.entrySet()) {
        ViewArea va = e.getValue();
        // Each view area contributes its title, or its map key when untitled, plus a newline, e.g.
        // untitled "a" and titled "Main" give "a\nMain\n" in the map's iteration order.
        vas.append(va.getTitle() != null ? va.getTitle() : e.getKey());
        vas.append("\n");
      }
    }
    PresentationProperties.addProperty(names, values, "view-areas", vas.toString());
    String presentableRepr = "null";
    if (presentable != null) {
      presentableRepr = "experiment";
      if (presentable instanceof Agent) {
        // An agent is sent as "experiment." followed by its full name; other presentables send
        // just "experiment".
        presentableRepr += "." + ((Agent) presentable).getFullName();
      }
    }
    PresentationProperties.addProperty(names, values, "presentable", presentableRepr);

    StringBuilder nextAgentsRepr = new StringBuilder();
    if (presentable != null) {
      if (presentable instanceof Agent) {
        Agent agent = (Agent) presentable;
        List<?> embeddedObjects = agent.getEmbeddedObjects();
        if (embeddedObjects != null) {
          for (Object aObject : embeddedObjects) {
            String simpleName;
            String fullName;
            if (aObject instanceof Agent) {
              Agent child = (Agent) aObject;
              fullName = agent.getNameOf(child);
              simpleName = fullName;
            } else {
              // Any embedded object that is not an Agent is cast to AgentList, and a population is
              // listed with its size, e.g. "people[25]".
              AgentList populationChild = (AgentList) aObject;
              simpleName = agent.getNameOf(populationChild);
              fullName = simpleName + "[" + populationChild.size() + "]";
            }

            // Embedded objects whose names end in "_xjal" are left out of the list.
            if (simpleName.endsWith("_xjal")) {
              continue;
            }

            // Each kept entry is followed by "|", e.g. "a|people[25]|".
            nextAgentsRepr.append(fullName).append("|");
          }
        }
      } else if (presentable instanceof ExperimentSimulation) {
        // A simulation experiment shown as the view lists the single entry "root".
        nextAgentsRepr.append("root");
      }
    }
    PresentationProperties.addProperty(names, values, "next-level-agents", nextAgentsRepr.toString());

    int size = names.size();
    String[] svgNames = names.toArray(new String[size]);
    String[] svgValues = values.toArray(new String[size]);
    // names and values stay parallel, so each property name sits at the same index as its value.
    SVGCommand command = new SVGCommand("N", null, svgNames, svgValues);
    addCommand(command);
  }

  private void addExperimentCommand(final Experiment<?> experiment) {
    List<String> names = new ArrayList<>();
    List<String> values = new ArrayList<>();

    boolean simulation = experiment instanceof ExperimentSimulation;

    String experimentType;
    if (simulation) {
      experimentType = "simulation";
    } else if (experiment instanceof ExperimentCompareRuns) {
      experimentType = "compare";
    } else if (experiment instanceof ExperimentOptimization) {
      experimentType = "optimization";
    } else if (experiment instanceof ExperimentParamVariation) {
      experimentType = "variation";
    } else {
      experimentType = "other";
    }
    PresentationProperties.addProperty(names, values, "experiment-type", experimentType);
    PresentationProperties.addProperty(names, values, "experiment-name", experiment.getName());
    PresentationProperties.addProperty(names, values, "max-memory", Runtime.getRuntime().maxMemory());
    if (simulation) {
      Engine engine = experiment.getEngine();
      PresentationProperties.addProperty(names, values, "time-unit", engine.getTimeUnit());
      PresentationProperties.addProperty(names, values, "time-zone", TimeZone.getDefault().getID());
      PresentationProperties.addProperty(names, values, "start-time", engine.getStartTime());
      PresentationProperties.addProperty(names, values, "start-date", engine.getStartDate().getTime());
      // Stop time and date are sent only when the stop time is finite.
      if (engine.getStopTime() < Double.POSITIVE_INFINITY) {
        PresentationProperties.addProperty(names, values, "stop-time", engine.getStopTime());
        PresentationProperties.addProperty(names, values, "stop-date", engine.getStopDate().getTime());
      }
    }
    PresentationProperties.addProperty(names, values, "run-control-enabled", experiment.getExperimentHost().isRunControlEnabled());
    PresentationProperties.addProperty(names, values, "speed-control-enabled", experiment.getExperimentHost().isSpeedControlEnabled());

    int size = names.size();
    String[] svgNames = names.toArray(new String[size]);
    String[] svgValues = values.toArray(new String[size]);
    SVGCommand command = new SVGCommand("S", null, svgNames, svgValues);
    pendingCommands.add(command);
  }

  public void postInformationCommand(String type, String[] names, String[] values) {
    // "type" is appended as the last name and its value as the last value, e.g. names {"a"},
    // values {"1"}, type "t" give {"a","type"} and {"1","t"}.
    postedCommands.add(new SVGCommand("I", null, UtilitiesArray.concatenateArrays(names, new String[]{"type"}),
        UtilitiesArray.concatenateArrays(values, new String[]{type})));
  }

  private SVGCommand[] drainPostedCommands() {
    // Copy and clear happen under the list's own lock, so an add from another thread lands either
    // in this batch or the next.
    synchronized (postedCommands) {
      if (postedCommands.isEmpty()) {
        // The shared empty array avoids allocating when nothing was posted.
        return EMPTY_COMMANDS;
      } else {
        SVGCommand[] commands = postedCommands.toArray(EMPTY_COMMANDS);
        postedCommands.clear();
        return commands;
      }
    }
  }

  void addMessageCommand(String confirm, String title, String message) {
    String[] names = new String[]{"type", "title", "text"};
    // Angle brackets in the message are replaced, e.g. "a<b" becomes "a&lt;b"; the title goes out
    // unchanged.
    String text = message.replace("<", "&lt;").replace(">", "&gt;");
    String[] values = new String[]{confirm, title, text};
    SVGCommand command = new SVGCommand("M", null, names, values);
    pendingCommands.add(command);
  }

  void addUrlCommand(String url) {
    String[] names = new String[]{"url"};
    String[] values = new String[]{url};
    SVGCommand command = new SVGCommand("W", null, names, values);
    pendingCommands.add(command);
  }

  void addTextCommand(String msg) {
    String[] names = new String[]{"text"};
    String[] values = new String[]{msg};
    SVGCommand command = new SVGCommand("P", null, names, values);
    pendingCommands.add(command);
  }

  /**
   * Append SVG commands describing a shape to frame buffer.
   * Commands are appended to the pending commands of the current frame.
   *
   * @param shape shape to process.
   * @param reset indicates if this frame should reset the canvas and re-send everything.
   */
  private void updateShape(Shape shape, boolean reset) {
    if (reset) {
      // A reset clears the shape's SVG state before its properties are appended, so the shape is
      // sent again in full.
      shape.resetSVGState();
    }
    shape.updateSVGProperties(pendingCommands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
  }

  private static int[] simulationProgress(Experiment<?> experiment) {
    if (!(experiment instanceof ExperimentMultipleRuns<?>)) {
      return EMPTY_PROGRESS;
    }
    double[] simulationProgress = ((ExperimentMultipleRuns<?>) experiment).getSimulationProgress_xjal(null);
    int[] progress = new int[simulationProgress.length];
    for (int i = 0; i < simulationProgress.length; ++i) {
      // Negative progress becomes -1, and other values become rounded percentages, e.g. 0.456
      // becomes 46.
      progress[i] = simulationProgress[i] < 0 ? -1 : (int) Math.round(simulationProgress[i] * 100);
    }
    return progress;
  }
}
