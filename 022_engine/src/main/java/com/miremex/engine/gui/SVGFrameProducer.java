/*
 * Builds the SVGFrame objects that carry drawing commands and run status to the client. Shape
 * updates and the add methods append to an unsynchronized pending list. postInformationCommand
 * instead writes to a synchronized list, which takePostedCommands drains under its lock.
 * createFrame merges both lists into one frame (posted commands first) together with the
 * experiment's time, state, progress and memory figures, then empties the pending list. A clearing
 * frame re-sends the experiment "S" command and the stored frame "N" command before the shape
 * updates.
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
import com.miremex.engine.internal.ad;
import com.miremex.engine.internal.presentation.SVGCommandAttributes;
import com.miremex.engine.internal.presentation.SharedUtils;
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

@MireMexInternalAPI public class SVGFrameProducer {

    /**
     * Set by requestExperimentResend so that the next createFrame with presentation re-sends the
     * "S" command even when not clearing; reset right after it is sent.
     */
    private boolean resendExperiment = false;

    /**
     * Commands for the next frame; emptied at the end of every createFrame(exp, presentable,
     * clear) and also at its start when clearing.
     */
    private final List<SVGCommand> commands = new ArrayList<SVGCommand>();
    /**
     * Filled by postInformationCommand and drained atomically by takePostedCommands; both
     * createFrame variants put these ahead of the pending commands.
     */
    private final List<SVGCommand> postedCommands = Collections.synchronizedList(new ArrayList<SVGCommand>());
    /**
     * Last printed drawing error text, kept so the same failure is not printed again on every
     * frame.
     */
    private String lastError;
    /**
     * Pre-incremented by generateNewId, so the first id handed out is 1.
     */
    private long idCounter = 0;
    /**
     * Stored by setFrameInfo and re-sent as an "N" command at the start of every clearing frame.
     */
    private f frameInfo;
    private boolean backEnabled = false;

    /**
     * Reused map that addFrameCommand clears and refills from the presentable each time.
     */
    private Map<String, ViewArea> viewAreas = new HashMap<>();

    /**
     * Shared empty results that avoid allocation, also used as the array type for toArray.
     */
    private static final int[] EMPTY_INTS = new int[0];
    private static final SVGCommand[] EMPTY_COMMANDS = new SVGCommand[0];

    /**
     * Order matters: dynamic shape properties are refreshed first so the commands built afterwards
     * see current values. With clear=true the frame holds S, then N (if frame info is set), then
     * full shape output; with clear=false and no resend it holds only shape updates plus any
     * queued commands.
     */
    @MireMexInternalAPI SVGFrame createFrame(Experiment<?> exp, Presentable presentable, boolean clear)
    {
        try
        {
            if(presentable!=null) presentable.updateShapeDynamicProperties(false);
            // Clearing also drops message, URL and print commands queued since the last frame.
            if(clear) commands.clear();
            if(clear || resendExperiment)
            {
                addExperimentCommand(exp);
                resendExperiment = false;
            }
            // Only on clearing frames, because setFrameInfo already queues its own "N" command
            // when the info changes.
            if(clear && frameInfo!=null) addFrameCommand(frameInfo);
            if(presentable!=null)
            {
                updateShape(presentable.getPresentationShape(), clear);
                ShapeModelElementsGroup modelElementsShape = presentable.getModelElementsShape();
                if(modelElementsShape!=null)
                    updateShape(modelElementsShape, clear);
            }
        }
        catch(Exception e)
        {
            // Partial output is discarded. Unless the experiment is already in ERROR state, the
            // frame is turned into a clearing frame carrying only posted commands, and the error
            // text is printed only when it differs from the last one printed.
            commands.clear();
            if(exp.getState()!=Experiment.ERROR)
            {
                clear = true;
                String err = ad.h(e);
                if(!err.equals(lastError)) {
                    System.err.println("Error during drawing animation frame:");
                    System.err.println(err);
                    lastError = err;
                }
            }
        }
        // Posted commands precede this frame's own; the pending list is then emptied so the next
        // frame starts fresh.
        SVGFrame svgFrame = buildFrame(exp, UtilitiesArray.concatenateArrays(takePostedCommands(), commands.toArray(EMPTY_COMMANDS)), clear);
        commands.clear();
        return svgFrame;
    }    

    /**
     * Time is -1 for non-simulation experiments or when engine time is infinite; the real-time
     * scale is -1 unless the engine runs in real-time mode. Per-run percents are empty except for
     * multiple-run experiments.
     */
    private static SVGFrame buildFrame(Experiment<?> exp, SVGCommand[] svgcmds, boolean clear)
    {
        Engine root = (exp instanceof ExperimentSimulation) ? exp.getEngine() : null;
        double time = root != null ? root.time() : -1;
        if (time == Double.POSITIVE_INFINITY) time = -1;

        double sclae = root != null && root.getRealTimeMode() ? root.getRealTimeScale() : -1;

        return new SVGFrame(time, svgcmds, clear,
                exp.getState(), exp.getStep(), sclae, exp.getProgress(),
                simulationProgressPercents(exp),
                System.currentTimeMillis(), availableMemory(),
                NetworkActivityMonitorService.getActiveConnectionsCount());
    }

    void requestExperimentResend()
    {
        resendExperiment = true;
    }

    /**
     * Maximum heap minus used heap; e.g. max 4096 MB, total 1024 MB, free 256 MB gives 768 MB used
     * and 3328 MB available.
     */
    private static long availableMemory() {
        return Runtime.getRuntime().maxMemory() -
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    /**
     * Carries only posted commands: no shape updates and never clearing, and it leaves the pending
     * list untouched for the next full frame.
     */
    SVGFrame createFrame(Experiment<?> exp) {
        return buildFrame(exp, takePostedCommands(), false);
    }

    /**
     * Queues an "N" command right away, using the current backEnabled value, and keeps the info
     * for later clearing frames.
     */
    void setFrameInfo(f info) {
        addFrameCommand(info);
        frameInfo = info;
    }

    /**
     * Takes effect only in the next "N" command, from setFrameInfo or a clearing frame.
     */
    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    /**
     * Passes the pending command list to both the presentation shape and the optional
     * model-elements shape, so their removal goes out with the next frame.
     */
    void removeSVGImages(Presentable agent)
    {
        agent.getPresentationShape().removeSVGImage(commands);
        ShapeModelElementsGroup modelElementsShape = agent.getModelElementsShape();
        if(modelElementsShape!=null)
            modelElementsShape.removeSVGImage(commands);
    }

    @MireMexInternalAPI public void addCommand(SVGCommand cmd)
    {
        commands.add(cmd);
    }

    @MireMexInternalAPI public long generateNewId() {
        return ++idCounter;
    }

    /**
     * Builds the "N" command: geometry and view settings, back-navigation flag, 3D settings only
     * when the presentation has a 3D configuration, and three text fields describing view areas,
     * the presentable path and next-level agents. With no presentable these become an empty
     * string, "null" and an empty string.
     */
    private void addFrameCommand(f info)
    {
        List<String> paramNames = new ArrayList<String>();
        List<Object> paramValues = new ArrayList<Object>();
        SVGCommandAttributes.add(paramNames, paramValues, "x", SharedUtils.svgNumberFormat(info.h));
        SVGCommandAttributes.add(paramNames, paramValues, "y", SharedUtils.svgNumberFormat(info.n));
        SVGCommandAttributes.add(paramNames, paramValues, "width", SharedUtils.svgNumberFormat(info.g));
        SVGCommandAttributes.add(paramNames, paramValues, "height", SharedUtils.svgNumberFormat(info.a));

        SVGCommandAttributes.add(paramNames, paramValues, "zoom-and-panning-enabled", info.d);
        SVGCommandAttributes.add(paramNames, paramValues, "view-title", info.f);

        SVGCommandAttributes.add(paramNames, paramValues, "navigation-back-enabled", backEnabled);

        Presentable presentable = info.e.get();
        ShapeTopLevelPresentationGroup presentationShape = presentable == null ? null : presentable.getPresentationShape();
        Configuration3D config3D = presentationShape == null ? null : presentationShape.getConfiguration3D();
        if(config3D!=null) {
            SVGCommandAttributes.add(paramNames, paramValues, "3d-background-color", config3D.getBackgroundColor());
            SVGCommandAttributes.add(paramNames, paramValues, "3d-grid-color", config3D.getGridColor());
            if(config3D.getSkybox()!=null)
                SVGCommandAttributes.add(paramNames, paramValues, "3d-skybox", config3D.getSkybox().getFileName());
            SVGCommandAttributes.add(paramNames, paramValues, "3d-lod-enabled", MireMexRuntimePreferences.isEnableObject3dLod());
        }

        StringBuilder viewAreasSb = new StringBuilder();
        if (presentable != null)
        {
            viewAreas.clear(); // collected anew each time
            presentable.getViewAreas(viewAreas);
            for (Map.Entry<String, ViewArea> viewAreaEntry : viewAreas.entrySet()) {
                ViewArea viewArea = viewAreaEntry.getValue();
                // Each area contributes its title, or its map key when the title is null, followed
                // by a newline; e.g. an untitled area keyed "main" adds "main\n".
                viewAreasSb.append(viewArea.getTitle() != null ? viewArea.getTitle() : viewAreaEntry.getKey()).append("\n");
            }
        }
        SVGCommandAttributes.add(paramNames, paramValues, "view-areas", viewAreasSb.toString());

        String presentableName = "null";
        if(presentable!=null) {
            presentableName = "experiment";
            // An agent gives "experiment." plus its full name; any other presentable stays
            // "experiment".
            if (presentable instanceof Agent) presentableName += "." + ((Agent)presentable).getFullName();
        }
        SVGCommandAttributes.add(paramNames, paramValues, "presentable", presentableName);

        StringBuilder nextLevelAgentsSb = new StringBuilder();
        if(presentable!=null) {
            if(presentable instanceof Agent) {
                Agent agent = (Agent)presentable;
                List<Object> embObjects = agent.getEmbeddedObjects();
                if(embObjects!=null) {
                    for (Object o : embObjects)
                    {
                        String fieldName, displayName;
                        // Embedded objects must be Agent or AgentList; anything else fails the
                        // cast in the else branch.
                        if (o instanceof Agent)
                        {
                            fieldName = agent.getNameOf((Agent) o);
                            displayName = fieldName;
                        }
                        else // AgentList
                        {
                            AgentList al = (AgentList) o;
                            fieldName = agent.getNameOf(al);
                            // A list named "people" holding 5 agents is shown as "people[5]".
                            displayName = fieldName + "[" + al.size() + "]";
                        }
                        if(fieldName.endsWith("_xjal")) continue;
                        // Every entry, the last included, is followed by "|", e.g. "a|people[5]|".
                        nextLevelAgentsSb.append(displayName).append("|");
                    }
                }
            } else if(presentable instanceof ExperimentSimulation)
                nextLevelAgentsSb.append("root");
        }
        SVGCommandAttributes.add(paramNames, paramValues, "next-level-agents", nextLevelAgentsSb.toString());

        int n = paramNames.size();
        String[] paramNamesArray = paramNames.toArray(new String[n]);
        String[] paramValuesArray = paramValues.toArray(new String[n]);

        SVGCommand cmd = new SVGCommand("N", null, paramNamesArray, paramValuesArray);
        addCommand(cmd);
    }

    /**
     * Builds the "S" command. The type comes from the first matching instanceof test, simulation
     * first, and time settings are added only for simulations. Stop time and date are both omitted
     * when the stop time is infinite.
     */
    private void addExperimentCommand(Experiment<?> exp)
    {
        List<String> paramNames = new ArrayList<String>();
        List<Object> paramValues = new ArrayList<Object>();
        boolean isSimulation;
        String type;
        isSimulation = exp instanceof ExperimentSimulation;
        if(isSimulation) type = "simulation";
        else if(exp instanceof ExperimentCompareRuns) type = "compare";
        else if(exp instanceof ExperimentOptimization) type = "optimization";
        else if(exp instanceof ExperimentParamVariation) type = "variation";
        else type="other";
        SVGCommandAttributes.add(paramNames, paramValues, "experiment-type", type);
        SVGCommandAttributes.add(paramNames, paramValues, "experiment-name", exp.getName());
        SVGCommandAttributes.add(paramNames, paramValues, "max-memory", Runtime.getRuntime().maxMemory());

        if(isSimulation)
        {
            Engine engine = exp.getEngine();
            SVGCommandAttributes.add(paramNames, paramValues, "time-unit", engine.getTimeUnit());
            SVGCommandAttributes.add(paramNames, paramValues, "time-zone", TimeZone.getDefault().getID());
            SVGCommandAttributes.add(paramNames, paramValues, "start-time", engine.getStartTime());
            SVGCommandAttributes.add(paramNames, paramValues, "start-date", engine.getStartDate().getTime());
            if (engine.getStopTime() < Double.POSITIVE_INFINITY)
            {
                SVGCommandAttributes.add(paramNames, paramValues, "stop-time", engine.getStopTime());
                SVGCommandAttributes.add(paramNames, paramValues, "stop-date", engine.getStopDate().getTime());
            }
        }

        SVGCommandAttributes.add(paramNames, paramValues, "run-control-enabled", exp.getExperimentHost().isRunControlEnabled());
        SVGCommandAttributes.add(paramNames, paramValues, "speed-control-enabled", exp.getExperimentHost().isSpeedControlEnabled());

        int n = paramNames.size();
        String[] paramNamesArray = paramNames.toArray(new String[n]);
        String[] paramValuesArray = paramValues.toArray(new String[n]);

        SVGCommand cmd = new SVGCommand("S", null, paramNamesArray, paramValuesArray);
        commands.add(cmd);
    }
    
    /**
     * Appends a "type" entry after the given pairs: keys {"a"}, values {"1"} and string "x" give
     * keys {"a","type"} and values {"1","x"}.
     */
    public void postInformationCommand(String string, String[] keys, String[] values) {
    	postedCommands.add(new SVGCommand("I", null,
           UtilitiesArray.concatenateArrays(keys, new String[]{"type"}),
           UtilitiesArray.concatenateArrays(values, new String[]{string})));
    }
    
    private SVGCommand[] takePostedCommands() {
        // Copying and clearing under the list's own lock keeps a concurrent add from landing
        // between toArray and clear and being lost.
        synchronized (postedCommands) {
            if (postedCommands.isEmpty()) {
                return EMPTY_COMMANDS;
            } else {
                SVGCommand[] cmds = postedCommands.toArray(EMPTY_COMMANDS);
                postedCommands.clear();
                return cmds;
            }
        }
    }

    void addMessageCommand(String type, String title, String text)
    {
        String[] keys = new String[]{"type", "title", "text"};
        // Only the text has angle brackets escaped, e.g. "a<b" becomes "a&lt;b"; type and title
        // are passed unchanged.
        text = text.replace("<", "&lt;").replace(">", "&gt;");
        String[] values = new String[]{type, title, text};
        SVGCommand cmd = new SVGCommand("M", null, keys, values);
        commands.add(cmd);
    }

    void addUrlCommand(String url) {
        String[] keys = new String[]{"url"};
        String[] values = new String[]{url};
        SVGCommand cmd = new SVGCommand("W", null, keys, values);
        commands.add(cmd);
    }

    void addPrintCommand(String text) {
        String[] keys = new String[]{"text"};
        String[] values = new String[]{text};
        SVGCommand cmd = new SVGCommand("P", null, keys, values);
        commands.add(cmd);
    }
    
    private void updateShape(Shape shape, boolean clear) {
        // On clearing frames each shape's SVG state is reset before it writes its commands into
        // the pending list.
        if(clear) shape.resetSVGState();
        shape.updateSVGProperties(commands, ShapeDrawMode.SHAPE_DRAW_2D3D, false, null, null);
    }

    /**
     * Converts each run's progress fraction to a rounded percent, mapping any negative value to
     * -1; e.g. 0.456 gives 46 and -0.5 gives -1.
     */
    private static int[] simulationProgressPercents(Experiment<?> root)
    {
        if(!(root instanceof ExperimentMultipleRuns)) return EMPTY_INTS;
        double[] progress = ((ExperimentMultipleRuns)root).getSimulationProgress_xjal(null);
        int[] percents = new int[progress.length];
        for(int i=0; i<progress.length; i++)
            percents[i] = progress[i]<0 ? -1 : (int)Math.round(progress[i]*100);
        return percents;
    }

}
