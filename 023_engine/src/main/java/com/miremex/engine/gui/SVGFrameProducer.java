/*
 * Turns an experiment and its presentable shapes into arrays of SVGCommand and packs them into
 * SVGFrame objects. Commands gather in one list: the add methods, view and experiment builders,
 * and shapes' updateSVGProperties and removeSVGImage all append to it. produceFrame empties that
 * list after each frame. Information commands from postInformationCommand go into a separate
 * synchronized queue instead, and are placed ahead of the frame's own commands. A full frame
 * clears queued commands and resets shape SVG state, and an error during building turns the frame
 * into a full one carrying only information commands.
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
import com.miremex.engine.internal.ExceptionSupport;
import com.miremex.engine.internal.presentation.SVGCommandAttributes;
import com.miremex.engine.presentation.Configuration3D;
import com.miremex.engine.presentation.NetworkActivityMonitorService;
import com.miremex.engine.presentation.SVGUtils;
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
 * Shapes to command list converter
 */
@MireMexInternalAPI
public class SVGFrameProducer {

  /**
   * Passed to toArray so each call allocates an array of the right size. Also returned directly
   * when no information commands are pending.
   */
  private static final SVGCommand[] EMPTY_COMMANDS = {};

  /**
   * Returned for experiments that are not multiple-run experiments.
   */
  private static final int[] EMPTY_PROGRESS = {};

  /**
   * Set by requestFullRedraw and consumed by the next produceFrame. That call then emits the
   * experiment command even when the frame is not full.
   */
  private boolean fullRedraw = false;

  /**
   * Commands for the frame being built. Anything added between frames, such as messages or URLs,
   * lands in the next frame unless that frame is full, which clears them first.
   */
  private final List<SVGCommand> commands = new ArrayList<>();

  /**
   * Synchronized because postInformationCommand may run on other threads. drainInfoCommands
   * empties it while holding the same lock.
   */
  private final List<SVGCommand> pendingInfo = Collections.synchronizedList(new ArrayList<>());

  // last visualization error
  private String lastError;

  /**
   * Pre-incremented in generateNewId, so the first id is 1 and 0 is never handed out.
   */
  private long idCounter = 0;

  /**
   * Kept so every full frame can re-send the view command.
   */
  private SVGViewState viewState;

  /**
   * Reported as navigation-back-enabled. A change only shows up in the next view command that gets
   * built.
   */
  private boolean backEnabled = false;

  /**
   * Reused buffer, cleared before each presentable refills it.
   */
  private Map<String, ViewArea> viewAreas = new HashMap<>();

  /**
   * Produces animation frame from root presentable shape
   */
  @MireMexInternalAPI
  SVGFrame produceFrame(Experiment<?> experiment, Presentable presentable, boolean forceFullFrame) {

    // On any exception, commands built so far are discarded rather than sent half-finished.
    try {

      if (presentable != null) {
        // update model dynamic shape properties
        presentable.updateShapeDynamicProperties(false);
      }

      // fullFrame keeps the caller's request, while forceFullFrame may later be switched on by the
      // error branch.
      boolean fullFrame = forceFullFrame;
      if (fullFrame) {
        // A full frame starts from an empty list, dropping commands queued since the previous
        // frame.
        commands.clear();
      }

      // The experiment command goes out on a forced full frame or once after requestFullRedraw.
      // The latter does not reset shape state.
      if (forceFullFrame || fullRedraw) {

        addExperimentCommand(experiment);

        fullRedraw = false;
      }

      // setViewState already queues a view command when the view changes; full frames repeat it.
      if (fullFrame && viewState != null) {
        addViewCommand(viewState);
      }

      // build commands for root shape
      if (presentable != null) {
        // With fullFrame true the shape's SVG state is reset first, so it re-emits all its
        // properties.
        addShapeCommands(presentable.getPresentationShape(), fullFrame);

        // build commands for 3d shape
        ShapeModelElementsGroup elements_3d = presentable.getModelElementsShape();
        if (elements_3d != null) {
          addShapeCommands(elements_3d, fullFrame);
        }
      }

    } catch (Exception e) {
      commands.clear();

      // If the experiment is already in the error state, no message is printed and the frame keeps
      // its requested full flag.
      if (experiment.getState() != Experiment.ERROR) {

        // mark this frame as full after an error
        forceFullFrame = true;

        // lastError is never reset after a good frame. The same error recurring later is therefore
        // not printed again.
        String msg = ExceptionSupport.toText(e);

        // print error message only when it differs from the last one
        if (!msg.equals(lastError)) {
          System.err.println("Error during drawing animation frame:");
          System.err.println(msg);

          lastError = msg;
        }
      }
    }

    // Pending information commands come first, followed by this frame's commands.
    SVGCommand[] allCommands = (SVGCommand[]) UtilitiesArray.concatenateArrays(drainInfoCommands(), commands.toArray(EMPTY_COMMANDS));
    SVGFrame frame = createFrame(experiment, allCommands, forceFullFrame);

    // Leaves the list empty for the next frame.
    commands.clear();

    return frame;
  }

  private static SVGFrame createFrame(Experiment<?> experiment, SVGCommand[] commands, boolean fullFrame) {

    // Only simulation experiments supply an engine. Others report time -1 and real-time scale -1.
    Engine engine = experiment instanceof ExperimentSimulation
      ? experiment.getEngine()
      : null;

    double time = engine != null ? engine.time() : -1;
    // An infinite model time is reported as -1, the same as having no engine.
    if(time == Double.POSITIVE_INFINITY) time = -1;

    double realTimeScale = engine != null && engine.getRealTimeMode()
      ? engine.getRealTimeScale()
      : -1;

    return new SVGFrame(
      time, commands, fullFrame, experiment.getState(), experiment.getStep(), realTimeScale,
      experiment.getProgress(), computeProgress(experiment),
      System.currentTimeMillis(),
      getFreeMemory(),
      NetworkActivityMonitorService.getActiveConnectionsCount()
    );
  }

  void requestFullRedraw() {
    fullRedraw = true;
  }

  /**
   * Heap that can still be used, counting memory not yet claimed from the system. Example: max
   * 1024 MB, total 512 MB, free 200 MB gives used 312 MB and a result of 712 MB.
   */
  private static long getFreeMemory() {
    long totalMemory = Runtime.getRuntime().totalMemory();
    long freeMemory = Runtime.getRuntime().freeMemory();
    long usedMemory = totalMemory - freeMemory;
    return Runtime.getRuntime().maxMemory() - usedMemory;
  }


  /**
   * Carries only queued information commands, is never full, and leaves the main command list
   * untouched.
   */
  SVGFrame produceInfoFrame(Experiment<?> experiment) {
    SVGCommand[] allCommands = drainInfoCommands();
    return createFrame(experiment, allCommands, false);
  }

  void setViewState(SVGViewState viewState) {
    // Queued immediately, so the next frame carries the new view even when it is not a full frame.
    addViewCommand(viewState);

    this.viewState = viewState;
  }

  public void setBackEnabled(boolean backEnabled) {
    this.backEnabled = backEnabled;
  }

  /**
   * Shapes append their removal commands to the shared list, so those commands go out with the
   * next frame.
   */
  void removeSvgImages(Presentable exp) {

    Shape root = exp.getPresentationShape();
    root.removeSVGImage(commands);

    ShapeModelElementsGroup m3d = exp.getModelElementsShape();
    if (m3d != null) {
      m3d.removeSVGImage(commands);
    }

  }

  @MireMexInternalAPI
  public void addCommand(SVGCommand command) {
    commands.add(command);
  }

  @MireMexInternalAPI
  public long generateNewId() {
    return ++idCounter;
  }

  /*
   * add view state command
   */
  private void addViewCommand(SVGViewState viewState) {
    // Parallel lists: the attribute name at index i belongs to the value at index i.
    List<String> nm = new ArrayList<>();
    List<String> val = new ArrayList<>();

    // model coordinates and size
    SVGCommandAttributes.addAttribute(nm, val, "x", SVGUtils.svgNumberFormat(viewState.viewX));
    SVGCommandAttributes.addAttribute(nm, val, "y", SVGUtils.svgNumberFormat(viewState.viewY));
    SVGCommandAttributes.addAttribute(nm, val, "width", SVGUtils.svgNumberFormat(viewState.viewWidth));
    SVGCommandAttributes.addAttribute(nm, val, "height", SVGUtils.svgNumberFormat(viewState.viewHeight));

    SVGCommandAttributes.addAttribute(nm, val, "zoom-and-panning-enabled", viewState.zoomAndPanningEnabled);
    SVGCommandAttributes.addAttribute(nm, val, "view-title", viewState.viewTitle);
    SVGCommandAttributes.addAttribute(nm, val, "navigation-back-enabled", backEnabled);

    // 3d properties
    Presentable p = viewState.presentableSupplier.get();
    // A null presentable yields no 3D attributes, an empty view-areas value, "null" for
    // presentable and no next-level agents.
    ShapeTopLevelPresentationGroup top = p == null ? null : p.getPresentationShape();
    Configuration3D c3 = top == null ? null : top.getConfiguration3D();
    // 3D attributes are added only when the top-level shape has a 3D configuration. The skybox is
    // added only when one is set.
    if (c3 != null) {
      SVGCommandAttributes.addAttribute(nm, val, "3d-background-color", c3.getBackgroundColor());
      SVGCommandAttributes.addAttribute(nm, val, "3d-grid-color", c3.getGridColor());
      if (c3.getSkybox() != null) {
        SVGCommandAttributes.addAttribute(nm, val, "3d-skybox", c3.getSkybox().getFileName());
      }
      SVGCommandAttributes.addAttribute(nm, val, "3d-lod-enabled", MireMexRuntimePreferences.isEnableObject3dLod());
    }

    // view areas
    StringBuilder vareas = new StringBuilder();
    // One line per area, using the key when the title is null; HashMap order is unspecified.
    // Example: keys "a" titled "Main" and "b" untitled give "Main\nb\n" in either order.
    if (p != null) {
      viewAreas.clear();
      p.getViewAreas(viewAreas);

      for (Map.Entry<String, ViewArea> area : viewAreas.entrySet()) {
        ViewArea va = area.getValue();

        vareas.append(va.getTitle() != null ? va.getTitle() : area.getKey()).append("\n");
      }
    }
    SVGCommandAttributes.addAttribute(nm, val, "view-areas", vareas.toString());

    // Resolves to "null", to "experiment", or for an agent to "experiment." followed by its full
    // name.
    String presentable = "null";
    if (p != null) {
      presentable = "experiment";
      if (p instanceof Agent) {
        presentable += "." + ((Agent) p).getFullName();
      }
    }
    SVGCommandAttributes.addAttribute(nm, val, "presentable", presentable);

    StringBuilder next = new StringBuilder();
    if (p != null) {
      // Builds a pipe-terminated list such as "car|people[25]|". Agent lists carry their size, and
      // a simulation experiment lists just "root".
      if (p instanceof Agent) {

        Agent a = (Agent) p;
        List<?> children = a.getEmbeddedObjects();
        if (children != null) {
          for (Object o : children) {
            String code;
            String name;
            if (o instanceof Agent) {
              Agent ca = (Agent) o;
              code = a.getNameOf(ca);
              name = code;
            } else {
              // Every embedded object that is not an Agent is treated as an AgentList.
              AgentList<?> al = (AgentList<?>) o;
              code = a.getNameOf(al);
              name = code + "[" + al.size() + "]";
            }

            if (code.endsWith("_xjal")) {
              // skip internal agentlists
              continue;
            }

            next.append(name).append("|");
          }
        }
      } else if (p instanceof ExperimentSimulation) {
        next.append("root");
      }
    }

    SVGCommandAttributes.addAttribute(nm, val, "next-level-agents", next.toString());

    String[] names = nm.toArray(new String[nm.size()]);
    String[] values = val.toArray(new String[val.size()]);

    // "N" carries the view state. It goes through addCommand into the shared list.
    SVGCommand command = new SVGCommand("N", null, names, values);
    addCommand(command);
  }

  /*
   * add experiment state command
   */
  private void addExperimentCommand(Experiment<?> experiment) {

    List<String> nm = new ArrayList<>();
    List<String> val = new ArrayList<>();

    String experimentType;
    // Checked in order, so a simulation experiment is always typed "simulation" before the other
    // checks run.
    boolean simulation = experiment instanceof ExperimentSimulation;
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
    SVGCommandAttributes.addAttribute(nm, val, "experiment-type", experimentType);
    SVGCommandAttributes.addAttribute(nm, val, "experiment-name",experiment.getName() );

    // maximum heap memory in bytes
    SVGCommandAttributes.addAttribute(nm, val, "max-memory", Runtime.getRuntime().maxMemory());

    // Time settings are sent only for simulations. Stop time and date are added only when the stop
    // time is finite.
    if (simulation) {
      Engine engine = experiment.getEngine();
      SVGCommandAttributes.addAttribute(nm, val, "time-unit", engine.getTimeUnit());
      SVGCommandAttributes.addAttribute(nm, val, "time-zone", TimeZone.getDefault().getID());
      SVGCommandAttributes.addAttribute(nm, val, "start-time", engine.getStartTime());
      SVGCommandAttributes.addAttribute(nm, val, "start-date", engine.getStartDate().getTime());
      if (engine.getStopTime() < Double.POSITIVE_INFINITY) {
        SVGCommandAttributes.addAttribute(nm, val, "stop-time", engine.getStopTime());
        SVGCommandAttributes.addAttribute(nm, val, "stop-date", engine.getStopDate().getTime());
      }
    }

    // Both flags come from the experiment's host.
    SVGCommandAttributes.addAttribute(nm, val, "run-control-enabled", experiment.getExperimentHost().isRunControlEnabled());
    SVGCommandAttributes.addAttribute(nm, val, "speed-control-enabled", experiment.getExperimentHost().isSpeedControlEnabled());

    String[] names = nm.toArray(new String[nm.size()]);
    String[] values = val.toArray(new String[val.size()]);

    // "S" carries the experiment description. It is appended straight to the current frame's list.
    SVGCommand command = new SVGCommand("S", null, names, values);

    commands.add(command);
  }

  public void postInformationCommand(String type, String[] names, String[] values) {
    // Appends "type" as the last pair, so names and values must be the same length to stay
    // aligned. Example: names {"a"}, values {"1"}, type "x" gives {"a","type"} and {"1","x"}.
    SVGCommand command = new SVGCommand("I",
      null,
      (String[]) UtilitiesArray.concatenateArrays(names, new String[]{"type"}),
      (String[]) UtilitiesArray.concatenateArrays(values, new String[]{type}));

    // Held until the next produceFrame or produceInfoFrame drains it.
    pendingInfo.add(command);
  }

  private SVGCommand[] drainInfoCommands() {
    // Copying and clearing under one lock keeps an add from another thread from being lost between
    // the two steps.
    synchronized (pendingInfo) {

      if (pendingInfo.isEmpty()) {
        return EMPTY_COMMANDS;
      }

      SVGCommand[] allCommands = pendingInfo.toArray(EMPTY_COMMANDS);
      pendingInfo.clear();

      return allCommands;
    }
  }

  /**
   * adds M command with message type, title and text
   */
  void addMessageCommand(String messageType, String messageTitle, String messageText) {
    String[] names = new String[]{"type", "title", "text"};

    // escape angle brackets
    messageText = messageText.replace("<", "&lt;");
    messageText = messageText.replace(">", "&gt;");

    String[] values = new String[]{messageType, messageTitle, messageText};

    SVGCommand command = new SVGCommand("M", null, names, values);
    commands.add(command);
  }

  /**
   * adds W command with url parameter
   */
  void addUrlCommand(String url) {
    SVGCommand command = new SVGCommand("W", null, new String[]{"url"}, new String[]{url});
    commands.add(command);
  }

  /**
   * adds P command with text parameter
   *
   * @param text command text
   */
  void addTextCommand(String text) {
    SVGCommand command = new SVGCommand("P", null, new String[]{"text"}, new String[]{text});
    commands.add(command);
  }

  /**
   * @param force2dRedraw do full shape redraw if true
   */
  private void addShapeCommands(Shape shape, boolean force2dRedraw) {

    // After a reset, updateSVGProperties emits the shape's full state instead of only changes.
    if (force2dRedraw) {
      shape.resetSVGState();
    }

    shape.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
  }

  private static int[] computeProgress(Experiment<?> experiment) {

    if (!(experiment instanceof ExperimentMultipleRuns)) {
      return EMPTY_PROGRESS;
    }

    ExperimentMultipleRuns mr = (ExperimentMultipleRuns) experiment;
    double[] partial = mr.getSimulationProgress_xjal(null);

    // convert double to int progress
    int[] p = new int[partial.length];
    // Each fraction becomes a rounded percentage: 0.456 gives 46 and 1.0 gives 100. Any negative
    // value becomes -1.
    for (int i = 0; i < partial.length; i++) {

      // negative progress maps to -1
      p[i] = partial[i] < 0 ?
        -1
        :
        (int) Math.round(partial[i] * 100);
    }

    return p;
  }

}
