/*
 * Defines a resource task agent whose overridable methods supply the priority, preemption,
 * triggering, timing, usage-state and callback rules exposed through ResourceTaskDescriptor, plus
 * the shapes and labels used to draw it and inspect its constants. Each timing value has two
 * forms: an overridable method returning seconds, and a final method taking TimeUnits that
 * converts that seconds value, so subclasses change only the seconds form. With these defaults the
 * task is a delay, triggered by time between tasks, with no preemption and no usage counting.
 * Shape queries are switch statements keyed by integer shape ids, and any id not listed falls
 * through to Agent.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Schedule;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

/**
 * An agent describing the methods of the task
 */
public class ResourceTask<T extends Agent> extends Agent implements ResourceTaskDescriptor<T>
{
    /**
     * These constants alias the descriptor enum values so subclass code can use them unqualified;
     * drawPlainVariables draws them by name and inspectModelElementAt inspects them at the same
     * coordinates.
     */
    public static final ResourceTaskDescriptor.TaskType TASK_DELAY = ResourceTaskDescriptor.TaskType.TASK_DELAY;
    public static final ResourceTaskDescriptor.TaskType TASK_FLOWCHART = ResourceTaskDescriptor.TaskType.TASK_FLOWCHART;
    public static final ResourcePreemptionPolicy PP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION;
    public static final ResourcePreemptionPolicy PP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
    public static final ResourceTaskDescriptor.TriggerType TRIGGER_TIME_BETWEEN = ResourceTaskDescriptor.TriggerType.TRIGGER_TIME_BETWEEN;
    public static final ResourceTaskDescriptor.TriggerType TRIGGER_SCHEDULE = ResourceTaskDescriptor.TriggerType.TRIGGER_SCHEDULE;
    public static final ResourceUsageState USAGE_BUSY = ResourceUsageState.USAGE_BUSY;
    public static final ResourceUsageState USAGE_IDLE = ResourceUsageState.USAGE_IDLE;
    public static final ResourceUsageState USAGE_NOT_COUNTED = ResourceUsageState.USAGE_NOT_COUNTED;
    /**
     * Shared by every instance; stays null until getElementDesciptors first builds it, and every
     * later call returns that same map.
     */
    @MireMexInternalCodegenAPI
    private static Map<String,IElementDescriptor> elementDescriptors = null;
    @MireMexInternalCodegenAPI
    private static short stateFlags = 0;
    /**
     * Fill of the background polygon (shape 1), returned by getShapeFillColor.
     */
    private static java.awt.Color fillColor = new java.awt.Color(-8740391, true);
    /**
     * The shape-id fields name ids 1 to 6, but the switch statements below test the literal
     * values, so changing an id here also requires changing every matching case.
     */
    private static int iconBackgroundShapeId = 1;
    private static int polyline3ShapeId = 2;
    private static int line1ShapeId = 3;
    private static int line2ShapeId = 4;
    private static int line3ShapeId = 5;
    private static int iconMnemonicShapeId = 6;
    /**
     * One greater than the highest shape id used, 6.
     */
    @MireMexInternalCodegenAPI
    private static int maxShapeId = 7;
    /**
     * Contents of group id 0, returned by getShapeGroupContent.
     */
    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup = new int[]{};
    private static int modeFlags = 0;
    /**
     * Top-level group (id -1) holds the background polygon (1) and the mnemonic group (6), listed
     * in that order.
     */
    @MireMexInternalCodegenAPI
    private static int[] rootShapeGroup = new int[]{1, 6};
    private static int rootGroupId = -1;
    /**
     * Group id 6 holds polyline3 and the three lines, ids 2 to 5.
     */
    @MireMexInternalCodegenAPI
    private static int[] iconMnemonicGroup = new int[]{2, 3, 4, 5};
    /**
     * Built once by the static helpers and returned directly by getShapePointsDx/Dy, so all
     * instances share these arrays and a change to one affects every instance.
     */
    @MireMexInternalCodegenAPI
    private static double[] iconBackgroundPointsDx = createIconBackgroundPointsDx();
    @MireMexInternalCodegenAPI
    private static double[] iconBackgroundPointsDy = createIconBackgroundPointsDy();
    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDx = createPolyline3PointsDx();
    @MireMexInternalCodegenAPI
    private static double[] polyline3PointsDy = createPolyline3PointsDy();
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2305988014788049295L;

    /**
     * Returns 0.0 for every requester, so no requester ranks above another unless a subclass
     * overrides this.
     */
    @Override
    public double priority(T who)
    {
        return 0.0;
    }

    /**
     * Always false, which matches the PP_NO_PREEMPTION policy returned below.
     */
    @Override
    public boolean mayPreempt(T who)
    {
        return false;
    }

    @Override
    public ResourcePreemptionPolicy preemptionPolicy(T who)
    {
        return PP_NO_PREEMPTION;
    }

    /**
     * Selects time-between triggering; the timing that goes with it is supplied by
     * initialOccurrenceTime and timeBetweenTasks, while schedule returns null in this class.
     */
    @Override
    public ResourceTaskDescriptor.TriggerType triggerType()
    {
        return TRIGGER_TIME_BETWEEN;
    }

    /**
     * Seconds-valued time of the first occurrence, drawn uniformly between 0 and 1000 on each
     * call, so repeated calls give different values.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double initialOccurrenceTime(T who)
    {
        return uniform(0.0, 1000.0);
    }

    /**
     * Final so the unit conversion cannot be bypassed; subclasses override the one-argument form,
     * whose result is read as seconds. For example, a draw of 120 requested in minutes yields 2.0.
     */
    @Override
    public final double initialOccurrenceTime(T who, TimeUnits units)
    {
        return TimeUnits.SECOND.convertTo(this.initialOccurrenceTime(who), units);
    }

    /**
     * Both unit getters report SECOND, matching the conversion base in the final method; changing
     * the unit of the seconds method means changing these and the conversion together.
     */
    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_initialOccurrenceTime()
    {
        return TimeUnits.SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_initialOccurrenceTime()
    {
        return TimeUnits.SECOND;
    }

    /**
     * Seconds between tasks, sampled by triangularAV with 1000.0 and 0.1; each call draws a new
     * value.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double timeBetweenTasks(T who)
    {
        return triangularAV(1000.0, 0.1);
    }

    /**
     * Converts the seconds value from the overridable form into the requested units.
     */
    @Override
    public final double timeBetweenTasks(T who, TimeUnits units)
    {
        return TimeUnits.SECOND.convertTo(this.timeBetweenTasks(who), units);
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_timeBetweenTasks()
    {
        return TimeUnits.SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_timeBetweenTasks()
    {
        return TimeUnits.SECOND;
    }

    @Override
    public boolean timeStartsAfterTaskEnd()
    {
        return true;
    }

    /**
     * No schedule is provided; TRIGGER_SCHEDULE is not returned by triggerType in this class.
     */
    @Override
    public Schedule<Boolean> schedule(T who)
    {
        return null;
    }

    /**
     * Always a delay; TASK_FLOWCHART is not returned anywhere here, and taskStartBlock returns
     * null.
     */
    @Override
    public ResourceTaskDescriptor.TaskType taskType()
    {
        return TASK_DELAY;
    }

    /**
     * Duration in seconds drawn from triangular with parameters 10, 20 and 30; each call draws a
     * fresh sample, so two calls for the same requester can differ.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
    public double taskDuration(T who)
    {
        return triangular(10.0, 20.0, 30.0);
    }

    /**
     * Converts the seconds duration, so a 30-second draw requested in minutes gives 0.5.
     */
    @Override
    public final double taskDuration(T who, TimeUnits units)
    {
        return TimeUnits.SECOND.convertTo(this.taskDuration(who), units);
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsForCodeOf_taskDuration()
    {
        return TimeUnits.SECOND;
    }

    @MireMexInternalCodegenAPI
    public TimeUnits getUnitsOf_taskDuration()
    {
        return TimeUnits.SECOND;
    }

    @Override
    public ResourceTaskStart taskStartBlock(T who)
    {
        return null;
    }

    /**
     * Every requester gets USAGE_NOT_COUNTED; USAGE_BUSY and USAGE_IDLE are not returned in this
     * class.
     */
    @Override
    public ResourceUsageState usageState(T who)
    {
        return USAGE_NOT_COUNTED;
    }

    /**
     * Empty hook; subclasses override it to act when a task unit starts for a requester.
     */
    @Override
    public void onStart(T who, ResourceUnitTask task)
    {
    }

    /**
     * Empty hook for a finished task unit.
     */
    @Override
    public void onFinish(T who, ResourceUnitTask task)
    {
    }

    /**
     * Empty hook for a terminated task unit.
     */
    @Override
    public void onTerminate(T who, ResourceUnitTask task)
    {
    }

    /**
     * Adds no parameters of its own, so this only restores the superclass defaults.
     */
    @Override
    public void setParametersToDefaultValues()
    {
        super.setParametersToDefaultValues();
    }

    /**
     * The first call builds the map from the superclass descriptors plus this class; later calls,
     * from any instance, return the cached map.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Map<String,IElementDescriptor> getElementDesciptors()
    {
        if (null == elementDescriptors) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), ResourceTask.class);
        }
        return elementDescriptors;
    }

    /**
     * Reports TASK_CUSTOM regardless of what taskType returns.
     */
    @Override
    @MireMexInternalAPI
    public ResourceTaskType taskType_xjal()
    {
        return ResourceTaskType.TASK_CUSTOM;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined()
    {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent)
    {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Offsets of the five background points relative to the shape position (-10, -5) from
     * getShapeX/Y, so the second point lies at (-10, 10); the length must equal getShapeNPoints
     * for id 1.
     */
    @MireMexInternalCodegenAPI
    private static double[] createIconBackgroundPointsDx()
    {
        return new double[]{0.0, 0.0, 20.0, 20.0, 5.0};
    }

    /**
     * Paired index by index with the Dx array; both must hold five entries.
     */
    @MireMexInternalCodegenAPI
    private static double[] createIconBackgroundPointsDy()
    {
        return new double[]{0.0, 15.0, 15.0, -5.0, -5.0};
    }

    /**
     * Three open polyline points offset from (-8, -5), giving (-8, -5), (-6, -2) and (-3, -8)
     * relative to the mnemonic group.
     */
    @MireMexInternalCodegenAPI
    private static double[] createPolyline3PointsDx()
    {
        return new double[]{0.0, 2.0, 5.0};
    }

    @MireMexInternalCodegenAPI
    private static double[] createPolyline3PointsDy()
    {
        return new double[]{0.0, 3.0, -3.0};
    }

    /**
     * Maps the root id -1, the empty id 0 and the mnemonic id 6 to their member arrays; leaf
     * shapes 1 to 5 fall through to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId)
    {
        switch (shapeId) {
            case -1: {
                return rootShapeGroup;
            }
            case 0: {
                return emptyShapeGroup;
            }
            case 6: {
                return iconMnemonicGroup;
            }
        }
        return super.getShapeGroupContent(shapeId);
    }

    /**
     * Names for ids 1 to 6; the root and empty groups get their names from the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int shapeId)
    {
        switch (shapeId) {
            case 1: {
                return "iconBackground";
            }
            case 2: {
                return "polyline3";
            }
            case 3: {
                return "line1";
            }
            case 4: {
                return "line2";
            }
            case 5: {
                return "line3";
            }
            case 6: {
                return "iconMnemonic";
            }
        }
        return super.getNameOfShape(shapeId);
    }

    /**
     * Ids 1 and 2 are polylines, 3 to 5 lines, and -1, 0 and 6 groups; this must agree with
     * getShapeGroupContent and the point arrays.
     */
    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int shapeId)
    {
        switch (shapeId) {
            case 1: {
                return ShapeType.SHAPE_POLYLINE;
            }
            case 2: {
                return ShapeType.SHAPE_POLYLINE;
            }
            case 3: {
                return ShapeType.SHAPE_LINE;
            }
            case 4: {
                return ShapeType.SHAPE_LINE;
            }
            case 5: {
                return ShapeType.SHAPE_LINE;
            }
            case 6: {
                return ShapeType.SHAPE_GROUP;
            }
            case -1: {
                return ShapeType.SHAPE_GROUP;
            }
            case 0: {
                return ShapeType.SHAPE_GROUP;
            }
        }
        return super.getShapeType(shapeId);
    }

    /**
     * Start x of each shape; ids 2 to 5 sit inside group 6, so their positions are relative to
     * that group, which is itself at (1, 0).
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return -10.0;
            }
            case 2: {
                return -8.0;
            }
            case 3: {
                return 6.0;
            }
            case 4: {
                return 6.0;
            }
            case 5: {
                return 6.0;
            }
            case 6: {
                return 1.0;
            }
        }
        return super.getShapeX(shapeId, index);
    }

    /**
     * Start y of each shape; the three lines at y -2, 2 and 6 stack vertically inside the
     * mnemonic.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return -5.0;
            }
            case 2: {
                return -5.0;
            }
            case 3: {
                return -2.0;
            }
            case 4: {
                return 2.0;
            }
            case 5: {
                return 6.0;
            }
            case 6: {
                return 0.0;
            }
        }
        return super.getShapeY(shapeId, index);
    }

    /**
     * The background returns null and takes its look from fillColor; the mnemonic strokes are
     * white.
     */
    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Color getShapeLineColor(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return null;
            }
            case 2: {
                return UtilitiesColor.white;
            }
            case 3: {
                return UtilitiesColor.white;
            }
            case 4: {
                return UtilitiesColor.white;
            }
            case 5: {
                return UtilitiesColor.white;
            }
        }
        return super.getShapeLineColor(shapeId, index);
    }

    /**
     * Only the background has a fill; all other ids defer to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public java.awt.Color getShapeFillColor(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return fillColor;
            }
        }
        return super.getShapeFillColor(shapeId, index);
    }

    /**
     * Solid style for shapes 1 to 5; groups fall through.
     */
    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return LINE_STYLE_SOLID;
            }
            case 2: {
                return LINE_STYLE_SOLID;
            }
            case 3: {
                return LINE_STYLE_SOLID;
            }
            case 4: {
                return LINE_STYLE_SOLID;
            }
            case 5: {
                return LINE_STYLE_SOLID;
            }
        }
        return super.getShapeLineStyle(shapeId, index);
    }

    /**
     * Width 2 for the mnemonic strokes only; the background's width comes from the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int shapeId, int index)
    {
        switch (shapeId) {
            case 2: {
                return 2.0;
            }
            case 3: {
                return 2.0;
            }
            case 4: {
                return 2.0;
            }
            case 5: {
                return 2.0;
            }
        }
        return super.getShapeLineWidth(shapeId, index);
    }

    /**
     * End offset of each line from its start: line1 runs from (6, -2) to (-1, -2), while line2 and
     * line3 are twice as long, ending at x = -8.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int shapeId, int index)
    {
        switch (shapeId) {
            case 3: {
                return -7.0;
            }
            case 4: {
                return -14.0;
            }
            case 5: {
                return -14.0;
            }
        }
        return super.getShapeLineDx(shapeId, index);
    }

    /**
     * All three lines are horizontal, so their end y equals their start y.
     */
    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int shapeId, int index)
    {
        switch (shapeId) {
            case 3: {
                return 0.0;
            }
            case 4: {
                return 0.0;
            }
            case 5: {
                return 0.0;
            }
        }
        return super.getShapeLineDy(shapeId, index);
    }

    /**
     * Point counts must match the lengths of the Dx/Dy arrays for the same id: five for the
     * background, three for polyline3.
     */
    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return 5;
            }
            case 2: {
                return 3;
            }
        }
        return super.getShapeNPoints(shapeId, index);
    }

    /**
     * Only the background polygon is closed; polyline3 stays open.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeClosed(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return true;
            }
        }
        return super.isShapeClosed(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return iconBackgroundPointsDx;
            }
            case 2: {
                return polyline3PointsDx;
            }
        }
        return super.getShapePointsDx(shapeId, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int shapeId, int index)
    {
        switch (shapeId) {
            case 1: {
                return iconBackgroundPointsDy;
            }
            case 2: {
                return polyline3PointsDy;
            }
        }
        return super.getShapePointsDy(shapeId, index);
    }

    /**
     * Group 0 has no persistent shape object.
     */
    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId)
    {
        switch (shapeId) {
            case 0: {
                return null;
            }
        }
        return super.getPersistentShape(shapeId);
    }

    /**
     * Draws each parameter label at a fixed panel position, skipping all of them when
     * isForInspectHighlighting is true. Labels at x = 50 are top-level settings, and those at x =
     * 90 are indented beneath the setting above them, such as the three timing values under
     * triggerType.
     */
    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean isForInspectHighlighting)
    {
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 50, 10, 0, "priority", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 70, 10, 0, "mayPreempt", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 90, 10, 0, "preemptionPolicy", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 150, 10, 0, "triggerType", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 90, 190, 10, 0, "initialOccurrenceTime", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 90, 210, 10, 0, "timeBetweenTasks", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 90, 230, 10, 0, "timeStartsAfterTaskEnd", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 90, 270, 10, 0, "schedule", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 320, 10, 0, "taskType", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 90, 360, 10, 0, "taskDuration", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 90, 400, 10, 0, "taskStartBlock", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 420, 10, 0, "usageState", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 500, 10, 0, "onStart", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 520, 10, 0, "onFinish", null, 4096);
        }
        if (!isForInspectHighlighting) {
            drawParameter(panel, g, 50, 540, 10, 0, "onTerminate", null, 4096);
        }
    }

    /**
     * Draws each constant with its value at x = 70, just below the parameter it belongs to; these
     * coordinates must match the ones tested in inspectModelElementAt, or clicks will miss the
     * drawn labels.
     */
    @MireMexInternalCodegenAPI
    private void drawPlainVariables(Panel panel, Graphics2D g, boolean isForInspectHighlighting)
    {
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 340, 10, 0, "TASK_DELAY", TASK_DELAY, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 380, 10, 0, "TASK_FLOWCHART", TASK_FLOWCHART, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 110, 10, 0, "PP_NO_PREEMPTION", PP_NO_PREEMPTION, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 130, 10, 0, "PP_TERMINATE", PP_TERMINATE, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 170, 10, 0, "TRIGGER_TIME_BETWEEN", TRIGGER_TIME_BETWEEN, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 250, 10, 0, "TRIGGER_SCHEDULE", TRIGGER_SCHEDULE, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 460, 10, 0, "USAGE_BUSY", USAGE_BUSY, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 480, 10, 0, "USAGE_IDLE", USAGE_IDLE, true);
        }
        if (!isForInspectHighlighting) {
            drawPlainVariable(panel, g, 70, 440, 10, 0, "USAGE_NOT_COUNTED", USAGE_NOT_COUNTED, true);
        }
    }

    /**
     * Draws the superclass elements first, then the parameter labels, then the constant labels.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean perfomanceVisualization, boolean isForInspectHighlighting)
    {
        super.drawModelElements(panel, g, perfomanceVisualization, true);
        this.drawParameters(panel, g, perfomanceVisualization);
        this.drawPlainVariables(panel, g, perfomanceVisualization);
    }

    /**
     * Tests the click point against each constant's drawn position in turn; the first hit adds an
     * inspect entry at that position and returns true. When isForAltTooltip is true every test
     * fails, so the method returns false. Parameters are not inspectable here.
     */
    @MireMexInternalCodegenAPI
    private boolean inspectModelElementAt(Panel panel, double x, double y, boolean isForAltTooltip)
    {
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 340.0)) {
            panel.addInspect(70.0, 340.0, this, "TASK_DELAY");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 380.0)) {
            panel.addInspect(70.0, 380.0, this, "TASK_FLOWCHART");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 110.0)) {
            panel.addInspect(70.0, 110.0, this, "PP_NO_PREEMPTION");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 130.0)) {
            panel.addInspect(70.0, 130.0, this, "PP_TERMINATE");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 170.0)) {
            panel.addInspect(70.0, 170.0, this, "TRIGGER_TIME_BETWEEN");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 250.0)) {
            panel.addInspect(70.0, 250.0, this, "TRIGGER_SCHEDULE");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 460.0)) {
            panel.addInspect(70.0, 460.0, this, "USAGE_BUSY");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 480.0)) {
            panel.addInspect(70.0, 480.0, this, "USAGE_IDLE");
            return true;
        }
        if (!isForAltTooltip && this.modelElementContains(x, y, 70.0, 440.0)) {
            panel.addInspect(70.0, 440.0, this, "USAGE_NOT_COUNTED");
            return true;
        }
        return false;
    }

    /**
     * A hit on one of this class's constants ends handling with true; otherwise the click passes
     * to the superclass.
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int buttonCode, boolean perfomanceVisualization, boolean isForAltTooltip)
    {
        if (this.inspectModelElementAt(panel, x, y, perfomanceVisualization)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, buttonCode, perfomanceVisualization, true);
    }

    /**
     * Passes the engine, owner and population straight to Agent.
     */
    public ResourceTask(Engine _engine, Agent _owner, AgentList<? extends ResourceTask> _population)
    {
        super(_engine, _owner, _population);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal()
    {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal()
    {
        super.instantiateBaseStructure_xjal();
    }

    @MireMexInternalCodegenAPI
    private void initInstanceDefaults()
    {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticDefaults()
    {
    }

    public ResourceTask()
    {
    }

    /**
     * The superclass must be created before the initial conditions for this class are applied.
     */
    @Override
    @MireMexInternalCodegenAPI
    public void doCreate()
    {
        super.doCreate();
        this.setupInitialConditions_xjal(ResourceTask.class);
    }

    /**
     * Sets the speed only when the extension implements both ExtAgentWithSpatialMetrics and
     * ExtWithSpaceType; any other extension is left unchanged.
     */
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension extension)
    {
        if (extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType) {
            ((ExtAgentWithSpatialMetrics)extension).setSpeed(0.016666666666666666, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart()
    {
        super.doStart();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal()
    {
    }

    @MireMexInternalCodegenAPI
    private static void initStaticState()
    {
    }

    /**
     * Delegates to Agent; the override only declares the result with ResourceTask element types.
     */
    @Override
    public AgentList<? extends ResourceTask> getPopulation()
    {
        return super.getPopulation();
    }

    @Override
    public List<? extends ResourceTask> agentsInRange(double range)
    {
        return super.agentsInRange(range);
    }
}
