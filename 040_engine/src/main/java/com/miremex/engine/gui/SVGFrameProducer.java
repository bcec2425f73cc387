package com.miremex.engine.gui;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentCompareRuns;
import com.miremex.engine.ExperimentOptimization;
import com.miremex.engine.ExperimentParamVariation;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.internal.presentation.SVGCommandAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.Configuration3D;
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

/**
 * Builds animation frames. commands is unsynchronized and filled by frame building. postedCommands
 * may be filled from any thread.
 */
@MireMexInternalAPI
public class SVGFrameProducer {

	private static final SVGCommand[] EMPTY_COMMANDS = new SVGCommand[0];

	private final List<SVGCommand> commands;
	/**
	 * Commands posted from any thread; guarded by {@link Collections#synchronizedList(List)}.
	 */
	private final List<SVGCommand> postedCommands;

	/**
	 * The first id returned is 1.
	 */
	private long idCounter;

	private ExperimentHost.HistoryEntry rootView;

	private boolean backEnabled; // true if we can go back by navigation history in GUI
	private Map<String, ViewArea> viewAreas;

	public SVGFrameProducer() {
		commands = new ArrayList<>();
		postedCommands = Collections.synchronizedList(new ArrayList<>());
		idCounter = 0;
		backEnabled = false;
		// Cleared before each fill in addViewCommand.
		viewAreas = new HashMap<>(); // reused from one view update to another
	}

    @MireMexInternalAPI
    SVGFrame buildFrame(Experiment<?> experiment, Presentable presentable, boolean fullFrame) {
        try {
            if (presentable != null) {
                presentable.updateShapeDynamicProperties(false);
            }

            if (fullFrame) {
                // This also discards messages, prints and website commands queued since the last
                // frame.
                this.commands.clear();

                this.addExperimentCommand(experiment);

                if (this.rootView != null) {
                    this.addViewCommand(this.rootView);
                }
            }

            if (presentable != null) {

                this.updateShape(presentable.getPresentationShape(), fullFrame);

                ShapeModelElementsGroup mes = presentable.getModelElementsShape();
                if (mes != null) {
                    this.updateShape(mes, fullFrame);
                }
            }

        }
        catch (Exception e) {
            // Partial output is dropped. Unless the experiment is already in error, the frame is
            // forced full so the client redraws everything. The trace is printed only in that
            // case, not on every frame after an error.
            this.commands.clear();

            if (experiment.getState() != Experiment.ERROR) {
                fullFrame = true;
                System.err.println("Error during drawing animation frame:");
                e.printStackTrace();
            }
        }

        SVGFrame frame = createFrame(experiment, UtilitiesArray.concatenateArrays(drainPostedCommands(), commands.toArray(EMPTY_COMMANDS)), fullFrame);
        // The next frame starts from an empty list.
        commands.clear();
        return frame;
    }

    private static SVGFrame createFrame(Experiment<?> experiment, SVGCommand[] commands, boolean fullFrame) {
        Engine engine = experiment instanceof ExperimentSimulation ? experiment.getEngine() : null;
        // Experiments without an engine, and an infinite time, are both reported as -1.0.
        double time = engine != null ? engine.time() : -1.0;
        if (time == Double.POSITIVE_INFINITY) {
            time = -1.0;
        }

        double timeScale = engine != null && engine.getRealTimeMode() ? engine.getRealTimeScale() : -1.0;

        return new SVGFrame(
            time,
            commands,
            fullFrame,
            experiment.getState(),
            experiment.getStep(),
            timeScale,
            experiment.getProgress(),
            System.currentTimeMillis(),
            freeMemory());
    }

    private static long freeMemory() {
        // Example: max 4096 MB, total 1024 MB, free 256 MB gives used 768 MB and a result of 3328
        // MB.
        long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return Runtime.getRuntime().maxMemory() - usedMemory;
    }

    /**
     * Carries only posted commands, is never full, and leaves commands untouched.
     */
    SVGFrame buildPostedFrame(Experiment<?> experiment) {
        return createFrame(experiment, drainPostedCommands(), false);
    }

	/**
	 * The view command goes out right away. The root view is kept so every full frame resends it.
	 */
	void setRootView(ExperimentHost.HistoryEntry rootView) {
		this.addViewCommand(rootView);
		this.rootView = rootView;
	}

	public void setBackEnabled(boolean backEnabled) {
		this.backEnabled = backEnabled;
	}

	void removeSVGImages(Presentable presentable) {
		presentable.getPresentationShape().removeSVGImage(this.commands);
		ShapeModelElementsGroup mes = presentable.getModelElementsShape();
		if (mes != null) {
			mes.removeSVGImage(this.commands);
		}
	}

	@MireMexInternalAPI
	public void addCommand(SVGCommand cmd) {
		this.commands.add(cmd);
	}

	@MireMexInternalAPI
	public long generateNewId() {
		this.idCounter++;
		return this.idCounter;
	}

	/**
	 * Builds the "N" view command. keys and values grow in pairs, so ks[i] belongs to vs[i].
	 */
	private void addViewCommand(ExperimentHost.HistoryEntry view) {
		List keys = new ArrayList<>();
		List values = new ArrayList<>();
		SVGCommandAttributes.add(keys, values, "x", SharedUtils.svgNumberFormat(view.x));
		SVGCommandAttributes.add(keys, values, "y", SharedUtils.svgNumberFormat(view.y));
		SVGCommandAttributes.add(keys, values, "width", SharedUtils.svgNumberFormat(view.width));
		SVGCommandAttributes.add(keys, values, "height", SharedUtils.svgNumberFormat(view.height));
		SVGCommandAttributes.add(keys, values, "zoom-and-panning-enabled", view.zoomAndPanningEnabled);
		SVGCommandAttributes.add(keys, values, "view-title", view.title);
		// Read when the command is built. A change to backEnabled shows only with the next view
		// command.
		SVGCommandAttributes.add(keys, values, "navigation-back-enabled", this.backEnabled);

		// Without a presentable there are no 3D colors, the view-area list is empty, and the
		// presentable name is "null".
		Presentable presentable = view.presentable.get();
		ShapeTopLevelPresentationGroup sh = presentable == null ? null : presentable.getPresentationShape();
		Configuration3D cfg = sh == null ? null : sh.getConfiguration3D();
		if (cfg != null) {
			SVGCommandAttributes.add(keys, values, "3d-background-color", cfg.getBackgroundColor());
			SVGCommandAttributes.add(keys, values, "3d-grid-color", cfg.getGridColor());
		}
        StringBuilder sb = new StringBuilder();

        if (presentable != null) {
            this.viewAreas.clear();
            presentable.getViewAreas(this.viewAreas);
            for (Map.Entry<String, ViewArea> e : this.viewAreas.entrySet()) {
                String name = e.getKey();
                ViewArea va = e.getValue();

                // An untitled area falls back to its key. Each entry ends with a newline, for
                // example "Main\nDetail\n".
                String viewTitle = va.getTitle();
                if (viewTitle == null) {
                    viewTitle = name;
                }

                sb.append(viewTitle).append("\n");
            }
        }

        SVGCommandAttributes.add(keys, values, "view-areas", sb.toString());

		String name = "null";
		if (presentable != null) {
			// A non-agent presentable is sent as "experiment". An agent gets its full name
			// appended after a dot.
			name = "experiment";
			if (presentable instanceof Agent) {
				name += "." + ((Agent)presentable).getFullName();
			}
		}
		SVGCommandAttributes.add(keys, values, "presentable", name);

		StringBuilder nexts = new StringBuilder();
		if (presentable != null)
			if (presentable instanceof Agent) {
				Agent current = (Agent) presentable;
				List<?> embeddedObjects = current.getEmbeddedObjects();
				if (embeddedObjects != null) {
					// Each entry is followed by "|". Agents appear by name, and anything else is
					// cast to AgentList and shown with its size, for example "people[100]|". Other
					// element types fail the cast.
					for (Object obj : embeddedObjects) {
						if (obj instanceof Agent) {
							nexts.append(current.getNameOf((Agent) obj));
						} else {
							AgentList<?> list = (AgentList<?>) obj;
							nexts.append(current.getNameOf(list) + "[" + list.size() + "]");
						}
						nexts.append("|");
					}
				}
			} else if (presentable instanceof ExperimentSimulation) {
				nexts.append("root");
			}
		SVGCommandAttributes.add(keys, values, "next-level-agents", nexts.toString());

		int length = keys.size();
		String[] ks = (String[]) keys.toArray(new String[length]);
		String[] vs = (String[]) values.toArray(new String[length]);
		this.addCommand(new SVGCommand("N", null, ks, vs));
	}

    private void addExperimentCommand(Experiment<?> experiment) {
        List keys = new ArrayList<>();
        List values = new ArrayList<>();

        boolean simulation = experiment instanceof ExperimentSimulation;

        String expType;
        if (simulation) {
            expType = "simulation";
        }
        else if (experiment instanceof ExperimentCompareRuns) {
            expType = "compare";
        }
        else if (experiment instanceof ExperimentOptimization) {
            expType = "optimization";
        }
        else if (experiment instanceof ExperimentParamVariation) {
            expType = "variation";
        }
        else {
            expType = "other";
        }
        SVGCommandAttributes.add(keys, values, "experiment-type", expType);
		SVGCommandAttributes.add(keys, values, "experiment-name", experiment.getName());
		SVGCommandAttributes.add(keys, values, "max-memory", Runtime.getRuntime().maxMemory());
		if (simulation) {
			Engine engine = experiment.getEngine();
			SVGCommandAttributes.add(keys, values, "time-unit", engine.getTimeUnit());
			SVGCommandAttributes.add(keys, values, "start-time", engine.getStartTime());
			SVGCommandAttributes.add(keys, values, "start-date", engine.getStartDate().getTime());
			// Stop time and stop date are sent only when the stop time is finite.
			if (engine.getStopTime() < Double.POSITIVE_INFINITY) {
				SVGCommandAttributes.add(keys, values, "stop-time", engine.getStopTime());
				SVGCommandAttributes.add(keys, values, "stop-date", engine.getStopDate().getTime());
			}
		}
		int length = keys.size();
		String[] ks = (String[]) keys.toArray(new String[length]);
		String[] vs = (String[]) values.toArray(new String[length]);
		SVGCommand command = new SVGCommand("S", null, ks, vs);
		this.commands.add(command);
	}

	public void postInformationCommand(String type, String[] keys, String[] values) {
		// "type" is appended as the last pair, so keys and values must have equal length to stay
		// aligned.
		this.postedCommands.add(new SVGCommand("I", null, UtilitiesArray.concatenateArrays(keys, new String[]{"type"}), UtilitiesArray.concatenateArrays(values, new String[]{type})));
	}

	private SVGCommand[] drainPostedCommands() {
		// Locks the synchronized list itself so that toArray and clear form one step against
		// concurrent add.
		synchronized (postedCommands) {
			if (postedCommands.isEmpty()) {
				// A shared empty array avoids allocation when nothing was posted.
				return EMPTY_COMMANDS;
			}
			SVGCommand[] commands = postedCommands.toArray(EMPTY_COMMANDS);
			postedCommands.clear();
			return commands;
		}
	}

	void addMessage(String messageType, String title, String text) {
		String[] names = {"type", "title", "text"};
		// Angle brackets in the text become entities so they are not read as markup.
		text = text.replaceAll("<", "&lt;");
		text = text.replaceAll(">", "&gt;");
		String[] values = {messageType, title, text};
		SVGCommand command = new SVGCommand("M", null, names, values);
		this.commands.add(command);
	}

    void addWebsiteCommand(String url) {
        String[] names = {"url"};
        String[] values = {url};
        SVGCommand command = new SVGCommand("W", null, names, values);
        this.commands.add(command);
    }

	void addPrintCommand(String text) {
		String[] names = {"text"};
		String[] values = {text};
		SVGCommand command = new SVGCommand("P", null, names, values);
		this.commands.add(command);
	}

    private void updateShape(Shape shape, boolean fullFrame) {
        // A full frame starts from an empty command list, so shape state is reset before updating.
        if (fullFrame)
        {
            shape.resetSVGState();
        }

        shape.updateSVGProperties(this.commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
    }
}
