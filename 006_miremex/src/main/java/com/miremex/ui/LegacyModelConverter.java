/*
 * Converts a parsed legacy model sketch into a new OMModel holding one autocreated Main class, a
 * simulation experiment and a run configuration. convert drives one pass. layoutViews first
 * computes one origin per view. convertDiagram then runs parameters, dimensions, variables, chart
 * and table data, and graphics, in that order. Each step relies on elements registered by the
 * earlier ones through elementsByName, which is keyed by toLookupKey. Links inferred from
 * equations wait in linksByEnds until drawn arrows claim them or convertGraphics adds the rest.
 * All per-run maps and lists are instance fields, and convert clears them in its finally block, so
 * an instance runs one conversion at a time.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.Font;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.analysis.charts.ITimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DataSequenceExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.IHorizontalScaleType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.IVerticalScaleType;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.controls.OMButton;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.shapes.AlignmentEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.ISliceItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.references.VariableReference;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.serialization.imports.mdl.ViewsArrangement;
import com.miremex.util.ColorTools;
import com.miremex.util.StringUtilitiesEx;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.javatuples.Pair;

/**
 * Holds option fields that callers change through the public setters before calling convert;
 * resetState leaves these options alone, so they carry over from one conversion to the next.
 */
public class LegacyModelConverter {
    /**
     * Import options: whether to keep user spelling in identifiers, capitalize dimension names,
     * the snap grid (at least 1 through setGridSize), how views are tiled, whether view navigation
     * buttons are added, and whether default-looking black or blue colors are skipped.
     */
    private boolean keepUserNames = true;
    private boolean capitalizeDimensionNames = true;
    private int viewsPerLine = 80;
    private int gridSize = 10;
    private ViewsArrangement viewsArrangement = ViewsArrangement.VERTICAL;
    private boolean addNavigationButtons = true;
    private boolean ignoreLightColors = true;

    /**
     * Upper bound on red+green+blue for isBlack; for example (1,1,1) sums to 3 and counts as
     * black, while (2,1,1) sums to 4 and does not.
     */
    private static final int BLACK_THRESHOLD = 3;
    /**
     * ARGB value for the separator lines drawn above the shadow and unplaced-element lists in
     * placeUnplacedElements.
     */
    private static final int LINE_COLOR = 0xff4682b4;

    /**
     * Lookup key of a call whose variables are skipped with a warning in convertParameters and
     * silently in convertVariable.
     */
    private static final String FUNCTION_OF = "a_function_of";

    /**
     * Lookup keys of calls that mark a one-argument equation as constant in convertVariable; INTEG
     * marks a stock in isStockCall.
     */
    static final String REINITIAL = "reinitial";
    static final String INITIAL = "initial";
    private static final String INTEG = "integ";

    /**
     * Lookup key of a call whose single block argument is treated as a value table rather than as
     * an equation.
     */
    public static final String TABBED_ARRAY = "tabbed_array";
    /**
     * Prefix added to a view's lookup key when it is registered, so a view can share a name with a
     * variable without colliding in elementsByName; addNavigationButtons looks views up with the
     * same prefix.
     */
    private static final String VIEW_PREFIX = "view ";

    /**
     * Treated as the default color: getViewColor drops it, and convertLinks does not apply it to
     * plain links drawn with the minimum arrow style when light colors are ignored.
     */
    static final Color BLUE_COLOR = Color.blue;

    /**
     * Arrow-style bounds used in convertLinks to decide when a default-looking color is skipped.
     */
    static final int MIN_ARROW_STYLE = 0;
    static final int ARROW_STYLE_LIMIT = 21;

    /**
     * Top-left corner of the content box computed by layoutViews, snapped to the grid;
     * placeUnplacedElements stacks leftover elements above originY.
     */
    private int originX;
    private int originY;
    /**
     * Set by layoutViews to the snapped right and bottom edges of the content box, not to its
     * size; used as the model frame size and the view area size.
     */
    private int viewWidth, viewHeight;
    /**
     * Highest child order seen in any view, clamped to 0..16; computeAlpha scales fade levels
     * against it.
     */
    private int maxFadeLevel = 0;
    /**
     * One origin per view, in view order; placement, links and buttons add these offsets to
     * view-local coordinates.
     */
    private Point[] viewOrigins;

    /**
     * Set at the start of convert and cleared by resetState; every logging method assumes convert
     * is running.
     */
    private ImportLogger reporter = null;

    /**
     * Lookup key to model element, plus the same elements in registration order; registerElement
     * keeps both in step, and convertGraphics and convertDimensions walk elementList to keep the
     * source order.
     */
    private final Map<String, OMAbstractModelElement> elementsByName = new HashMap<>();
    private final List<OMAbstractModelElement> elementList = new ArrayList<>();

    /**
     * Each drawn shape maps to the element now shown for it, which may be a shadow;
     * pendingPlacements lists elements created later that still need a position, each with the
     * element it should sit next to (or null).
     */
    private final Map<ShapeComponent, OMAbstractGraphicalElement> elementsByShape = new HashMap<>();
    private final List<PendingPlacement> pendingPlacements = new ArrayList<>();
    /**
     * Elements made by createGraphicalElement, keyed by lookup key; findElement searches it only
     * when asked to include graphical elements.
     */
    private final Map<String, OMAbstractGraphicalElement> graphicalByName = new HashMap<>();

    /**
     * Links inferred from equations, keyed by (source, target); convertLinks removes those matched
     * by drawn arrows, and convertGraphics adds whatever remains to the class.
     */
    private final Map<Pair<IConnectable, IConnectable>, OMLink> linksByEnds = new HashMap<>();
    /**
     * For each aux named directly in a stock's rate equation, the stocks it feeds, with true when
     * the term adds to the stock; replaceAuxWithFlow turns these into flow ends, and
     * convertGraphics into signed links.
     */
    private final Map<OMAuxVariable, List<Pair<OMStockVariable, Boolean>>> auxToStocks = new HashMap<>();
    /**
     * Item lookup key to Java item name, and item lookup key to owning dimension; both are filled
     * by convertDimensions and used for subscripts and chart series.
     */
    private final Map<String, String> dimensionItemNames = new HashMap<>();
    private final Map<String, OMDimension> dimensionsByItem = new HashMap<>();
    /**
     * Chart and table definitions parsed from the model footer by DataReader; placeChart reads
     * them.
     */
    private final Map<String, ChartSpec> chartSpecs = new HashMap<>();
    private final Map<String, TableSpec> tableSpecs = new HashMap<>();

    static final String LINE_SEPARATOR = System.getProperty("line.separator");

    static final String FINAL_TIME = "final_time";
    static final String INITIAL_TIME = "initial_time";
    static final String SAVE_PERIOD = "saveper";
    static final String TIME_STEP = "time_step";
    private static final String NOISE_SEED = "noise_seed";
    private static final String ABSOLUTE_TOLERANCE = "absolute_tolerance";
    private static final String RELATIVE_TOLERANCE = "relative_tolerance";

    /**
     * Variables whose lookup key is in this set set up the experiment and model in
     * convertParameters and never become model elements; every later pass skips them.
     */
    private final Set<String> modelParameterNames = new HashSet<>(Arrays.asList(
            FINAL_TIME, INITIAL_TIME, SAVE_PERIOD, TIME_STEP, NOISE_SEED, ABSOLUTE_TOLERANCE, RELATIVE_TOLERANCE));

    /**
     * Clears everything built during one conversion. The option fields and layout numbers are left
     * alone, because layoutViews overwrites the layout numbers on the next run. timeStepText goes
     * back to its default of "1".
     */
    private void resetState() {
        viewOrigins = null;
        maxFadeLevel = 0;

        elementsByName.clear();
        elementList.clear();
        elementsByShape.clear();
        pendingPlacements.clear();
        graphicalByName.clear();
        linksByEnds.clear();
        auxToStocks.clear();
        dimensionItemNames.clear();
        dimensionsByItem.clear();
        chartSpecs.clear();

        tableSpecs.clear();
        mainClass = null;
        experiment = null;
        timeStepText = "1";

        model = null;
        // The helpers keep state of their own, so they are reset too; otherwise names from one
        // conversion would leak into the next.
        equationConverter.reset();
        unitConverter.reset();

        reporter = null;
    }

    private OMActiveObjectClass mainClass;
    private OMSimulationExperiment experiment;
    /**
     * Text of the time step constant, kept as written so later code can reuse it; it stays "1"
     * when the model does not set one.
     */
    private String timeStepText = "1";

    /**
     * Helpers built with a back reference to this converter; they resolve names through its
     * package-private methods while convert runs.
     */
    private final EquationConverter equationConverter = new EquationConverter(this);
    private final UnitsFormatter unitConverter = new UnitsFormatter(this);
    private final DimensionMerger dimensionBuilder = new DimensionMerger(this);
    private final DataReader dataReader = new DataReader();
    /**
     * Matches an optional backslash, a line break (CR, CRLF or LF) and the two tabs that follow
     * it; normalizeLineBreaks turns "a\\\n\t\tb" into "a", the platform separator and "b".
     */
    private final Pattern lineContinuation = Pattern.compile("\\\\?(?:\\r(?:\\n)?|\\n)(?:\\t\\t)");

    String resolveElementName(String name, OMAbstractModelElement origin) {
        // Returns the Java name of the registered element. An unknown name is logged as a warning
        // and converted on the spot; the result is neither registered nor logged as a rename,
        // because null is passed as the element.
        OMAbstractModelElement pointer = elementsByName.get(toLookupKey(name));
        if (pointer != null) {
            return pointer.getName();
        }

        reporter.log(Severity.WARNING, origin, Messages.UNKNOWN_REFERENCE, name, origin);
        return toJavaIdentifier(name, null);
    }

    String resolveItemName(String itemName, OMAbstractModelElement context) {
        // Item names registered by convertDimensions win. This covers range items, which are
        // stored only in dimensionItemNames; anything else goes to the element lookup and its
        // warning.
        String javaName = dimensionItemNames.get(toLookupKey(itemName));
        return javaName != null ? javaName : resolveElementName(itemName, context);
    }

    int getViewsPerLine() {
        return viewsPerLine;
    }

    String getTimeStepText() {
        return timeStepText;
    }

    /**
     * Reads the experiment created by convert, so it is valid only while a conversion is running.
     */
    double getInitialTime2() {
        return experiment.getModelTimeProperties().getInitialTime();
    }

    OMActiveObjectClass getMainClass() {
        return mainClass;
    }

    /**
     * Finds an element with the specified name.
     *
     * @param name                     the name of the element
     * @param javaName                 whether the name is already a lookup key
     * @param needed                   true if an exception shall be thrown if no such element exists
     * @param includeGraphicalElements whether to look into graphical elements as well
     * @return the found element or null if none found and {@code needed} is false
     */
    OMAbstractModelElement findElement(String name, boolean javaName, boolean needed, boolean includeGraphicalElements) {
        // When javaName is true the caller has already applied toLookupKey; elementsByName is
        // searched before graphicalByName, so model elements win over graphical ones with the same
        // key.
        String key = javaName ? name : toLookupKey(name);
        OMAbstractModelElement element = elementsByName.get(key);
        if (element == null && includeGraphicalElements) {
            element = graphicalByName.get(key);
        }
        if (element == null && needed) {
            throw new RuntimeException(String.format(Messages.NOT_FOUND, name));
        }
        return element;
    }

    public static String toLookupKey(String name) {
        // Builds a strict identifier without keeping user spelling and lowercases it with the
        // English locale, so spellings that differ only in case give the same key. It passes no
        // logger, so nothing is reported.
        return convertToIdentifier(name, false, true, null, null).toLowerCase(Locale.ENGLISH);
    }

    String toJavaIdentifier(String name, OMAbstractModelElement java) {
        // A rename is logged only when an element is given, so the log entry can be attached to
        // that element.
        return convertToIdentifier(name, keepUserNames, true, java != null ? reporter : null, java);
    }

    static String convertToIdentifier(String name, boolean keepUserNames, boolean strict, ImportLogger reporter, OMAbstractModelElement java) {
        // The helper returns a pair: the identifier, and a flag that is true when it had to change
        // the input.
        Pair javaIdentifier = StringUtilitiesEx.getJavaIdentifier(name, keepUserNames, strict);
        String identifier = (String) javaIdentifier.getValue0();
        if (((Boolean) javaIdentifier.getValue1()).booleanValue()) {
            if (reporter != null) {
                reporter.log(Severity.INFO, java, Messages.IDENTIFIER_CHANGED, name, identifier);
            }
        }

        return identifier;
    }

    private OMModel model;

    public OMModel convert(ModelSketch model, String name, ImportLogger reporter) {
        // A missing logger is replaced by a silent one so the logging calls never need a null
        // check.
        this.reporter = reporter != null ? reporter : new SilentImportLogger();

        try {
            // The model field is set first because every later step writes into this.model; the
            // parameter named model is the sketch.
            this.model = ElementFactory.create(OMModel.class);
            this.model.setEngineVersion("6");
            this.model.setName(name);
            this.model.setJavaPackageName(StringUtilities.createPackageName(name));

            // Layout must come first: the frame size below and all later placement read viewWidth,
            // viewHeight and viewOrigins.
            layoutViews(model.getViews());
            mainClass = ElementFactory.create(OMActiveObjectClass.class);
            mainClass.setAutocreate(true);
            mainClass.setName("Main");
            mainClass.setDescription(Messages.MAIN_DESCRIPTION);

            this.model.getFrame().setWidth(viewWidth);
            this.model.getFrame().setHeight(viewHeight);

            // The experiment exists before convertDiagram because the time parameters are written
            // straight into its time properties.
            experiment = ExperimentFactory.create(this.model, mainClass, "Simulation");
            experiment.setDescription(Messages.SIMULATION_DESCRIPTION);
            experiment.getPresentationProperties().setExecutionMode(ExecutionModeEnum.virtualTime);
            this.model.setFixedTimeStep(0.01);
            experiment.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);

            // Main and the experiment are added to the model only after conversion, once the
            // diagram has filled in their contents.
            convertDiagram(model);

            // Runs after convertDiagram because it needs the initial time, final time and save
            // period set by convertParameters, and the charts made by placeChart.
            updateChartSampling();

            this.model.addModelElement(mainClass);
            this.model.addModelElement(experiment);

            // A default run configuration is created and added last, after the model holds its
            // classes.
            OMRunConfiguration def = ElementFactory.create(OMRunConfiguration.class);
            ModelUtilities.setupNewRC(this.model, def);
            this.model.addModelElement(def);

            return this.model;
        } finally {
            // The finally block clears per-run state even when conversion throws, so the converter
            // can be reused for the next model.
            resetState();
        }
    }

    private void updateChartSampling() {
        // Any exception in here stops the update where it happened and is not passed on; settings
        // already written stay.
        try {
            OMRecurringEventProperties props = mainClass.getDatasetsUpdateTimeProperties();
            ICodeUnitValue recurrenceCode = props.getRecurrenceCode();
            //convert sampling expression to model time units
            recurrenceCode = ModelUtilities.toUnitValue(recurrenceCode, TimeUnits.valueOf(this.model.getModelTimeUnit()));
            props.setRecurrenceCode(recurrenceCode);
            double simTimeStep = Double.parseDouble(recurrenceCode.getCode());
            double initialTime = experiment.getModelTimeProperties().getInitialTime();
            // Counts the sample points from initial to final time inclusive; for example initial
            // 0, final 100 and step 0.5 give floor(200)+1 = 201 samples.
            long nSamples = (long) Math.floor((experiment.getModelTimeProperties().getFinalTime() - initialTime) / simTimeStep) + 1;
            mainClass.setSamplesToKeep(nSamples);

            double totalTime = experiment.getModelTimeProperties().getFinalTime() - experiment.getModelTimeProperties().getInitialTime();
            // Rounded up so the chart window covers the whole run, for example 99.5 time units
            // become a window of 100.
            totalTime = Math.ceil(totalTime);

            for (final OMAbstractChart chart : (List<OMAbstractChart>) (List) mainClass.getCharts()) {
                chart.getUpdateTimeProperties().setRecurrenceCode(recurrenceCode);
                // placeChart creates only OMTimePlot or OMTimeStackChart, so the else branch casts
                // to the stack chart.
                if (chart instanceof OMTimePlot) {
                    OMTimePlot timePlot = (OMTimePlot) chart;
                    timePlot.setSamplesToKeep(nSamples);
                } else {
                    OMTimeStackChart stackChart = (OMTimeStackChart) chart;
                    stackChart.setSamplesToKeep(nSamples);
                }
                if (chart instanceof ITimeChart) {
                    ((ITimeChart) chart).setTimeWindowExpression(String.valueOf(totalTime));
                }
            }
        } catch (Exception ignored) {

        }

    }

    private void convertDiagram(ModelSketch model) {
        List<SpacerElement> elements = model.getSpacers();

        // Order matters: convertParameters creates and registers every element, convertDimensions
        // must resolve dimensions before convertVariables applies array shapes and parses
        // equations.
        convertParameters(elements);
        convertDimensions(elements);
        convertVariables(elements);

        // The specs are read from the footer after the variables exist and before the graphics,
        // because placeChart looks them up while placing shapes.
        chartSpecs.clear();
        tableSpecs.clear();
        String footer = model.getFooter() != null ? model.getFooter().getText() : null;
        if (footer != null) {
            dataReader.readData(footer, chartSpecs, tableSpecs);
        }

        convertGraphics(model.getViews());
    }

    /**
     * Moves each connection to the closest pair of ends found among its source, its target
     * and their shadows.
     */
    private void reattachConnections(Collection<? extends IConnection> connections) {
        // The two lists are reused across connections to avoid a new allocation per connection.
        ArrayList<IConnectable> sources = new ArrayList<>();
        ArrayList<IConnectable> targets = new ArrayList<>();

        for (IConnection c : (Collection<? extends IConnection>) connections) {
            IConnectable origSource = c.getSource();
            IConnectable origTarget = c.getTarget();
            IConnectable source = origSource;
            IConnectable target = origTarget;

            if (source != null && target != null) {
                Collection<OMShadow> sourcePins = getShadowsOf(source);
                Collection<OMShadow> targetPins = getShadowsOf(target);
                // A connection whose ends have no shadows keeps its ends.
                if (sourcePins.isEmpty() && targetPins.isEmpty()) {
                    continue;
                }

                sources.clear();
                sources.ensureCapacity(sourcePins.size() + 1);
                sources.add(source);
                sources.addAll(sourcePins);

                targets.clear();
                targets.ensureCapacity(targetPins.size() + 1);
                targets.add(target);
                targets.addAll(targetPins);

                // The original pair is the starting best, so an end moves only to a strictly
                // closer candidate; comparing squared distances gives the same order as real
                // distances without a square root.
                double bestDistance = squaredDistance((OMAbstractGraphicalElement) source, target);
                for (int iStart = 0; iStart < sources.size(); ++iStart) {
                    OMAbstractGraphicalElement start = (OMAbstractGraphicalElement) sources.get(iStart);
                    for (int iEnd = 0; iEnd < targets.size(); ++iEnd) {
                        double distance = squaredDistance(start, targets.get(iEnd));
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            source = sources.get(iStart);
                            target = targets.get(iEnd);
                        }
                    }
                }

                if (source != origSource || target != origTarget) {
                    System.out.println("reconnect: " + origSource + "->" + origTarget + "  ----->  " + source + "->" + target);
                }

                // Source and target are moved independently, so a connection can switch only one
                // end, for example from a far variable to its nearby shadow.
                if (source != origSource) {
                    origSource.removeOutgoingConnection(c);
                    source.addOutgoingConnection(c);
                }

                if (target != origTarget) {
                    origTarget.removeIncomingConnection(c);
                    target.addIncomingConnection(c);
                }
            }
        }
    }

    private double squaredDistance(OMAbstractGraphicalElement e1, IConnectable e2) {
        // Both ends are cast to graphical elements; distances use the stored x and y of each
        // element.
        OMAbstractGraphicalElement elm2 = (OMAbstractGraphicalElement) e2;
        double dX = e1.getX() - elm2.getX();
        double dY = e1.getY() - elm2.getY();
        return dX * dX + dY * dY;
    }

    private static Collection<OMShadow> getShadowsOf(IConnectable connectable) {
        // Only dynamic variables carry shadows here; every other connectable gets an empty list.
        return connectable instanceof OMDynamicVariable ?
                ((OMDynamicVariable) connectable).getShadows() : Collections.<OMShadow>emptyList();
    }

    private void layoutViews(List<ViewSpec> specs) {
        // maxUserX and maxUserY keep the smallest x and y seen, starting from 0, so they never go
        // above 0; maxX and maxY keep the largest right and bottom edges.
        int maxUserX = 0;
        int maxUserY = 0;
        int maxX = 0;
        int maxY = 0;

        final Rectangle r = new Rectangle();
        for (ViewSpec spec : specs) {
            for (PositionedElement child : spec.getElements()) {
                // A child's order is clamped to 0..16 before it feeds maxFadeLevel, so order 20
                // counts as 16 and -3 as 0.
                maxFadeLevel = Math.max(maxFadeLevel, Math.max(0, Math.min(child.getOrder(), 16)));
                // computeBounds fills the shared rectangle; children without bounds (null) do not
                // widen the box.
                Rectangle bounds = child.computeBounds(r);
                if (bounds != null) {
                    maxUserX = Math.min(maxUserX, bounds.x);
                    maxUserY = Math.min(maxUserY, bounds.y);
                    maxX = Math.max(maxX, bounds.x + bounds.width);
                    maxY = Math.max(maxY, bounds.y + bounds.height);
                }
            }
        }

        // Align the bounds to cells of at least 100 pixels
        double cellSize = Math.max(100, gridSize);
        // With the default grid of 10 the cell is 100: a leftmost x of -130 floors to -200 and
        // then to originX -200 on the grid; a right edge of 730 becomes 780 with half a cell of
        // margin, then 800.
        if (gridSize < 100) {
            maxUserX = floorToGrid(maxUserX, cellSize);
            maxUserY = floorToGrid(maxUserY, cellSize);
        }

        originX = floorToGrid(maxUserX, gridSize);
        originY = floorToGrid(maxUserY, gridSize);

        maxX += cellSize / 2;
        maxY += cellSize / 2;
        if (gridSize < 100) {
            maxX = ceilToGrid(maxX, cellSize);
            maxY = ceilToGrid(maxY, cellSize);
        }

        maxX = ceilToGrid(maxX, gridSize);
        maxY = ceilToGrid(maxY, gridSize);

        // Enforce minimal size of a view
        if (maxX - originX < 400) {
            // For example with originX 0 and maxX 200 the right edge is pushed to 400, so every
            // view is at least 400 wide and 200 high.
            maxX = ceilToGrid(originX + 400, gridSize);
        }
        if (maxY - originY < 200) {
            maxY = ceilToGrid(originY + 200, gridSize);
        }

        // width and height are the view's step between origins; viewWidth and viewHeight keep the
        // absolute right and bottom edges.
        int width = maxX - originX;
        int height = maxY - originY;
        viewWidth = maxX;
        viewHeight = maxY;

        viewOrigins = new Point[specs.size()];
        int offset;
        switch (viewsArrangement) {
            // Views go side by side, each one width to the right of the one before it.
            case HORIZONTAL:
                offset = 0;
                for (int i = 0; i < viewOrigins.length; i++) {
                    viewOrigins[i] = new Point(offset, 0);
                    offset += width;
                }
                break;
            // Views are stacked downwards, each one height below the one before it.
            case VERTICAL:
                offset = 0;
                for (int i = 0; i < viewOrigins.length; i++) {
                    viewOrigins[i] = new Point(0, offset);
                    offset += height;
                }
                break;
            case SQUARE_GRID:
                // A square of ceil(sqrt(n)) cells per side is filled column by column; five views
                // give a side of 3 and origins (0,0), (0,h), (0,2h), (w,0), (w,h), and the method
                // returns once the last view has an origin.
                int sqrt = (int) Math.ceil(Math.sqrt(viewOrigins.length));
                for (int x = 0, i = 0; x < sqrt; x++) {
                    for (int y = 0; y < sqrt; y++) {
                        viewOrigins[i] = new Point(x * width, y * height);
                        i++;
                        if (i >= viewOrigins.length) {
                            return;
                        }
                    }
                }
                break;
        }
    }

    private int floorToGrid(int input, double epsilon) {
        // Division is in doubles, so negative values round toward minus infinity:
        // floorToGrid(-130, 100) is -200 and ceilToGrid(730, 100) is 800.
        return (int) (Math.floor(input / epsilon) * epsilon);
    }

    private int ceilToGrid(int input, double epsilon) {
        return (int) (Math.ceil(input / epsilon) * epsilon);
    }

    private void convertParameters(List<SpacerElement> elements) {
        // First pass over the equations: it creates and registers an empty element of the right
        // kind for each definition, or applies a control parameter; equations are filled in later
        // by convertVariables.
        for (SpacerElement spacer : elements) {
            if (spacer instanceof NoteElement) {
                NoteElement note = (NoteElement) spacer;
                reporter.log(Severity.WARNING, Messages.UNSUPPORTED_NOTE, Messages.NOTE_DETAIL, note.getText());
                continue;
            }
            // Only element links carry definitions; any other spacer apart from notes is ignored.
            if (!(spacer instanceof ElementLink)) {
                continue;
            }
            ElementLink link = (ElementLink) spacer;
            GraphicNode source = link.getSource();
            Class<? extends OMAbstractGraphicalElement> flag = null;
            String originalName, lookupKey;
            if (source instanceof VariableNode) {
                VariableNode var = (VariableNode) source;
                originalName = var.getName();
                lookupKey = toLookupKey(originalName);
                ExpressionNode text = var.getInitialValue();

                // Control parameters configure the experiment; a value that does not evaluate to a
                // constant leaves the setting unchanged, except for the save period, which can
                // refer to the time step.
                if (modelParameterNames.contains(lookupKey)) {
                    Double value = evaluateConstant(text);
                    if (INITIAL_TIME.equals(lookupKey) && value != null) {
                        experiment.getModelTimeProperties().setInitialTime(value);
                    } else if (FINAL_TIME.equals(lookupKey) && value != null) {
                        experiment.getModelTimeProperties().setFinalTime(value);
                    } else if (TIME_STEP.equals(lookupKey) && value != null) {
                        timeStepText = String.valueOf(value);

                        String unit = null;
                        if (link.getTarget() != null) {
                            text = link.getTarget().getFirst();
                            if (text != null) {
                                StringBuilder buf = new StringBuilder();
                                text.appendTo(buf);
                                unit = buf.toString().trim();
                            }
                        }
                        if (unit != null) {
                            ModelTimeUnitEnum mtu;
                            if (unit.equalsIgnoreCase("second")) {
                                mtu = ModelTimeUnitEnum.Second;
                            } else if (unit.equalsIgnoreCase("minute")) {
                                mtu = ModelTimeUnitEnum.Minute;
                            } else if (unit.equalsIgnoreCase("hour")) {
                                mtu = ModelTimeUnitEnum.Hour;
                            } else if (unit.equalsIgnoreCase("day")) {
                                mtu = ModelTimeUnitEnum.Day;
                            } else if (unit.equalsIgnoreCase("week")) {
                                mtu = ModelTimeUnitEnum.Week;
                            } else if (unit.equalsIgnoreCase("month")) {
                                mtu = ModelTimeUnitEnum.Month;
                            } else if (unit.equalsIgnoreCase("year")) {
                                mtu = ModelTimeUnitEnum.Year;
                            } else {
                                mtu = ModelTimeUnitEnum.Day;
                                reporter.log(Severity.INFO, this.model, Messages.UNKNOWN_TIME_UNIT, unit);
                            }
                            this.model.setModelTimeUnit(mtu);
                        }
                    } else if (SAVE_PERIOD.equals(lookupKey)) {
                        String saveper = null;
                        if (value != null) {
                            saveper = String.valueOf(value);
                        } else if (text instanceof TextExpression && TIME_STEP.equals(toLookupKey(((TextExpression) text).getText()))) {
                            for (SpacerElement s2 : elements) {
                                if (s2 instanceof ElementLink && ((ElementLink) s2).getSource() instanceof VariableNode) {
                                    VariableNode var2 = (VariableNode) ((ElementLink) s2).getSource();
                                    if (TIME_STEP.equals(toLookupKey(var2.getName())) && var2.getInitialValue() instanceof TextComponentBase) {
                                        TextComponentBase timeStepAmount = (TextComponentBase) var2.getInitialValue();
                                        saveper = timeStepAmount.getText();
                                        break;
                                    }
                                }
                            }
                        }
                        if (saveper != null) {
                            // The recurrence is stored in months; updateChartSampling converts it
                            // to the model time unit later.
                            mainClass.getDatasetsUpdateTimeProperties().setRecurrenceCode(new CodeUnitValue(saveper, TimeUnits.MONTH));
                        }
                    } else if (NOISE_SEED.equals(lookupKey) && value != null) {
                        // Any constant seed switches the experiment to a fixed seed; the value is
                        // truncated to a long, so 42.9 gives 42.
                        experiment.setRandomNumberGenerationType(RandomNumberGenerationType.fixedSeed);
                        experiment.setSeedValue(value.longValue());
                    } else if (ABSOLUTE_TOLERANCE.equals(lookupKey) && value != null) {
                        this.model.setAbsoluteAccuracy(value.doubleValue());
                    } else if (RELATIVE_TOLERANCE.equals(lookupKey) && value != null) {
                        this.model.setRelativeAccuracy(value.doubleValue());
                    }
                    // Control parameters never become model elements.
                    continue;
                }

                if (var.getType() == VariableNode.Type.STRING) {
                    flag = OMPlainVariable.class;
                } else {
                    // A later subscripted equation of an array already defined reuses the first
                    // element and only fills in a description when the element has none yet.
                    if (var.isArray()) {
                        OMAbstractModelElement cur = findElement(lookupKey, true, false, false);
                        if (cur != null) {
                            if (link.getLabel() != null && (cur.getDescription() == null || cur.getDescription().length() == 0)) {
                                cur.setDescription(normalizeLineBreaks(link.getLabel()));
                            }
                            continue;
                        }
                    }
                    if (text instanceof StringNode) {
                        StringNode n = (StringNode) text;
                        String refName = toLookupKey(n.getName());
                        // Choosing the kind here matters because later passes cast the registered
                        // element to the kind they expect.
                        if (isStockCall(refName, n)) {
                            flag = OMStockVariable.class;
                        } else if (FUNCTION_OF.equals(refName)) {
                            reporter.log(Severity.WARNING, Messages.FUNCTION_OF_UNSUPPORTED, originalName);
                            continue;
                        }
                    }
                    if (flag == null) {
                        flag = OMAuxVariable.class;
                    }
                }
            } else if (source instanceof ControlPointPath) {
                ControlPointPath path = (ControlPointPath) source;
                originalName = path.getName();
                // Parameters are folded into the name, so a lookup with parameters a and b is
                // named lookup_a_b; convertTableFunction builds the same key to find it.
                if (path.getParameters() != null) {
                    for (TextLiteral p : path.getParameters()) {
                        originalName += '_' + p.getText();
                    }
                }
                lookupKey = toLookupKey(originalName);
                if (modelParameterNames.contains(lookupKey)) {
                    continue;
                }
                flag = OMTableFunction.class;
            } else if (source instanceof DimensionDefinition) {
                // Dimensions are created and registered here so convertDimensions can find them by
                // name; capitalizing turns region into Region.
                OMDimension dim = ElementFactory.create(OMDimension.class);
                String userDimName = ((DimensionDefinition) source).getName();
                lookupKey = toLookupKey(userDimName);
                String javaDimName = toJavaIdentifier(userDimName, dim);
                if (capitalizeDimensionNames) {
                    javaDimName = Character.toUpperCase(javaDimName.charAt(0)) + javaDimName.substring(1);
                }
                dim.setName(javaDimName);
                if (link.getLabel() != null) {
                    dim.setDescription(normalizeLineBreaks(link.getLabel()));
                }
                this.model.addModelElement(dim);
                // Passing false makes a second definition with the same key throw instead of
                // replacing the first.
                registerElement(lookupKey, dim, false);
                continue;
            } else if (source instanceof TextExpressionBase) {
                reporter.log(Severity.WARNING, Messages.UNSUPPORTED_NOTE, Messages.TEXT_EXPRESSION_DETAIL, ((TextExpressionBase) source).getText());
                continue;
            } else if (source instanceof ExpressionSequence) {
                reporter.log(Severity.WARNING, Messages.UNSUPPORTED_NOTE, Messages.SEQUENCE_DETAIL, ((ExpressionSequence) source).getText());
                continue;
            } else {
                // Any other node type stops the whole conversion with an internal error.
                throw unsupportedElement(source);
            }

            OMAbstractGraphicalElement omel = ElementFactory.create(flag, mainClass);
            omel.setName(toJavaIdentifier(originalName, omel));
            if (link.getLabel() != null) {
                omel.setDescription(normalizeLineBreaks(link.getLabel()));
            }
            // Units come from the first expression of the link's target, and are set only on
            // elements that accept units.
            if (omel instanceof IUnitable && link.getTarget() != null && link.getTarget().getFirst() != null) {
                setUnit((IUnitable) omel, link.getTarget().getFirst());
            }

            mainClass.addModelElement(omel);
            registerElement(lookupKey, omel, false);
        }
    }

    private void setUnit(IUnitable el, ExpressionNode units) {
        // Units are switched on whenever a unit is set.
        el.setUnit(unitConverter.format(units, (OMAbstractGraphicalElement) el));
        el.setUseUnits(true);
    }

    private static boolean isStockCall(String function, StringNode callNode) {
        // integ always marks a stock; sinteg does only with exactly seven arguments whose third to
        // seventh are all titled nodes.
        if (INTEG.equals(function)) {
            return true;
        }
        if ("sinteg".equals(function) && callNode.getArguments().size() == 7) {
            List<ExpressionNode> args = callNode.getArguments();
            for (int iArg = 2; iArg < args.size(); ++iArg) {
                if (!(args.get(iArg) instanceof TitledNode)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static Double evaluateConstant(ExpressionNode node) {
        // Leading unary operators are peeled off: each minus flips the sign, a not makes the value
        // non-constant, other operators are skipped; so -(-5) gives 5.
        double sign = 1;
        while (node instanceof UnaryExpression) {
            final UnaryExpression unary = (UnaryExpression) node;
            switch (unary.getOperator()) {
                case negative:
                    sign *= -1;
                    break;
                case not:
                    return null;
                default:
                    break;
            }
            node = unary.getOperand();
        }

        if (node instanceof TitledNode) {
            // A titled node counts as a constant whose value is unknown, shown by NaN rather than
            // null.
            return Double.NaN;
        } else if (node instanceof TextComponentBase) {
            TextComponentBase n = (TextComponentBase) node;
            final String text = n.getText();

            final double value;
            // The literal type picks the parser; text that does not parse throws
            // NumberFormatException. Anything else, such as a reference or a call, returns null.
            if (n instanceof MinIntLiteral) {
                value = sign * Integer.parseInt(text);
            } else if (n instanceof ConstantNode) {
                value = sign * Long.parseLong(text);
            } else {
                value = sign * Double.parseDouble(text);
            }
            return value;
        }
        return null;
    }

    static long parseLongValue(TextComponentBase n) {
        final String text = n.getText();
        // Decimal text is truncated toward zero by the cast, so 3.9 gives 3 and -3.9 gives -3.
        return n instanceof MinIntLiteral ? Integer.parseInt(text) : n instanceof ConstantNode ? Long.parseLong(text) : (long) Double.parseDouble(text);
    }

    private void registerElement(String name, OMAbstractModelElement element, boolean replace) {
        // A new key is appended to elementList. With replace set, the old element's slot in the
        // list is reused so the source order is kept; without it a duplicate key throws.
        final OMAbstractModelElement old = elementsByName.put(name, element);
        if (old == null) {
            elementList.add(element);
            return;
        }

        if (!replace) {
            throw new RuntimeException(String.format(Messages.DUPLICATE_NAME, element.getName()));
        }

        final int index = elementList.indexOf(old);
        if (index < 0) {
            throw new IllegalStateException();
        }
        elementList.set(index, element);
    }

    public OMModel getModel() {
        return model;
    }

    private String normalizeLineBreaks(final String source) {
        // Used for descriptions taken from link labels.
        return lineContinuation.matcher(source).replaceAll(LINE_SEPARATOR);
    }

    String escapeComment(String s) {
        return commentEnd.matcher(s).replaceAll("* /");
    }

    <T extends OMAbstractGraphicalElement> T createGraphicalElement(Class<T> clazz, String name, OMAbstractGraphicalElement element) {
        // The element is queued in pendingPlacements next to the element it belongs to, so
        // placeUnplacedElements can position it; the name must be new among graphical elements or
        // an IllegalStateException is thrown.
        final T el = ElementFactory.create(clazz, mainClass);
        el.setName(name);
        pendingPlacements.add(new PendingPlacement(el, element));
        if (graphicalByName.put(toLookupKey(name), el) != null) {
            throw new IllegalStateException(String.format(Messages.DUPLICATE_GRAPHICAL, el));
        }
        mainClass.addModelElement(el);
        return el;
    }

    private final Pattern commentEnd = Pattern.compile("\\*\\/");

    private static void setLabelOffset(OMAbstractGraphicalElement el) {
        // Places the label 10 units to the right, level with the element.
        OMLabel label = el.getLabel();
        label.setX(10);
        label.setY(0);
    }

    private void convertVariables(List<SpacerElement> elements) {
        // names is a single set reused for each equation's referenced names; valuesByVar collects
        // every subscripted entry of an array before the values are written.
        final Set<String> names = new HashSet<>();
        final Map<OMDynamicVariable, DimensionValueTable> valuesByVar = new HashMap<>();

        //creates arrays
        for (SpacerElement de : elements) {
            if (!(de instanceof ElementLink)) {
                continue;
            }
            ElementLink link = (ElementLink) de;
            final GraphicNode source = link.getSource();
            if (source instanceof VariableNode) {
                applyArrayDimensions((VariableNode) source);
            }
        }

        for (SpacerElement de : elements) {
            if (!(de instanceof ElementLink)) {
                continue;
            }
            ElementLink link = (ElementLink) de;
            final GraphicNode source = link.getSource();

            if (source instanceof VariableNode) {
                convertVariable((VariableNode) source, names, valuesByVar);
            } else if (source instanceof ControlPointPath) {
                convertTableFunction((ControlPointPath) source);
            } else if (source instanceof DimensionDefinition
                    || source instanceof TextExpressionBase
                    || source instanceof ExpressionSequence) {
                continue;
            } else {
                throw unsupportedElement(source);
            }
        }

        // Values are written only after all equations have been read, because one array can have
        // many subscripted equations.
        for (Map.Entry<OMDynamicVariable, DimensionValueTable> entry : valuesByVar.entrySet()) {
            setVariableValues(entry.getKey(), entry.getValue());
        }
    }

    private IllegalStateException unsupportedElement(GraphicNode source) {
        // Returned rather than thrown so callers can write throw in front and the compiler sees
        // the branch end.
        return new IllegalStateException(String.format("Internal error: Unsupported element type: %s", source != null ? source.getClass().getName() : "null"));
    }

    private void setVariableValues(OMDynamicVariable var, DimensionValueTable values) {
        // When every cell is a plain value, flatten gives the cells and the result is a brace list
        // such as {1, 2, 3}: a stock takes it as its initial value, any other variable becomes a
        // constant.
        if (values.flatten(reporter) != null) {
            String[] flattened = values.flatten(reporter);
            StringBuilder buf = new StringBuilder(flattened.length * 3 + 2 + 10);

            buf.append('{');
            for (int i = 0; i < flattened.length; ++i) {
                if (i > 0) {
                    buf.append(", ");
                }
                buf.append(flattened[i]);
            }
            buf.append('}');

            String value = buf.toString();
            if (var instanceof OMStockVariable) {
                ((OMStockVariable) var).setInitialValue(value);
            } else {
                OMAbstractFormulaVariable fv = (OMAbstractFormulaVariable) var;
                fv.setConstant(true);
                fv.setValue(value);
            }
        } else {
            OMAbstractFormulaVariable fv;
            if (var instanceof OMStockVariable) {
                // Otherwise a stock gets a helper array aux named after it with _initialValue_,
                // over the same dimensions, which holds the per-slice expressions; the stock's
                // initial value refers to it, and a link from helper to stock is queued.
                fv = createGraphicalElement(OMAuxVariable.class, var.getName() + "_initialValue_", var);
                fv.setArray(true);
                fv.setDimensions(new ArrayList<>(var.getDimensions()));
                fv.setDescription(String.format(Messages.INITIAL_VALUE_DESCRIPTION, var.getName()));

                OMStockVariable s = (OMStockVariable) var;
                s.setInitialValue(fv.getName());

                OMLink link = ModelUtilities.createLinkInstance(fv, var);
                linksByEnds.put(new Pair<IConnectable, IConnectable>(fv, var), link);
            } else {
                fv = (OMAbstractFormulaVariable) var;
            }
            // Per-slice expressions are added to the helper or to the variable itself, then links
            // are queued from every extra name the table reports.
            for (OMCustomExpression expression : values.toExpressions(reporter)) {
                fv.addModelElement(expression);
            }
            connectReferencedVariables(fv, values.getExtraNames());
        }
    }

    private void applyArrayDimensions(VariableNode var) {
        // Runs once per equation; strings, scalars and control parameters have no array shape to
        // apply.
        if (var.getType() == VariableNode.Type.STRING) {
            return;
        }
        if (!var.isArray()) {
            return;
        }

        String name = toLookupKey(var.getName());
        if (modelParameterNames.contains(name)) {
            return;
        }

        // needed is true because convertParameters registered every non-parameter variable.
        OMDynamicVariable omvar = (OMDynamicVariable) findElement(name, true, true, false);
        List<OMDimension> dims = resolveDimensions(omvar, var.getDimensions());

        // Get/apply actual array dimensions
        if (omvar.isArray()) {
            final List<OMDimension> oldDims = omvar.getDimensions();
            // resolveDimensions drops unknown names, which can also make the ranks differ here.
            if (dims.size() != oldDims.size()) {
                reporter.log(Severity.WARNING, omvar, Messages.ARRAY_RANK_MISMATCH,
                        var.getName(), oldDims.size(), dims.size(), var.getLine(), var.getColumn());
                return;
            }

            boolean hasSubDimensions = false;
            for (int i = 0; i < oldDims.size(); ++i) {
                final OMDimension oldDim = oldDims.get(i);
                final OMDimension newDim = dims.get(i);
                // Compared position by position: a new subrange of the existing dimension keeps
                // the existing one, while an existing subrange of the new dimension widens the
                // variable; so a first equation over a subrange and a later one over its full
                // dimension leave the variable on the full dimension.
                if (newDim != oldDim) {
                    if (newDim.isSubDimension() && newDim.getSuperDimensionReference().referencesTo(oldDim)) {
                        dims.set(i, oldDim);
                    } else if (oldDim.isSubDimension() && oldDim.getSuperDimensionReference().referencesTo(newDim)) {
                        hasSubDimensions = true;
                    } else {
                        reporter.log(Severity.WARNING, omvar, Messages.ARRAY_DIMENSION_MISMATCH, var.getName(), var.getLine(), var.getColumn());
                        return;
                    }
                }
            }
            if (hasSubDimensions) {
                omvar.setDimensions(dims);
            }
        } else {
            // The first equation seen sets the shape.
            omvar.setArray(true);
            omvar.setDimensions(dims);
        }
    }

    private List<OMDimension> resolveDimensions(OMDynamicVariable var, List<TextLiteral> dimensionNames) {
        List<OMDimension> resolved = new ArrayList<>(dimensionNames.size());

        for (TextLiteral dimensionName : dimensionNames) {
            // A subscript that names an item resolves to the item's dimension; otherwise it is
            // looked up as a dimension. Unknown names are logged and skipped, so the result can be
            // shorter than the input.
            String dimLookupName = toLookupKey(dimensionName.getText());
            OMDimension dim = dimensionsByItem.get(dimLookupName);
            if (dim == null) {
                dim = (OMDimension) findElement(dimLookupName, true, false, false);
            }
            if (dim != null) {
                resolved.add(dim);
            } else {
                reporter.log(Severity.WARNING, var, Messages.UNKNOWN_DIMENSION, var, dimensionName.getText());
            }
        }

        return resolved;
    }

    private void convertVariable(VariableNode variable, Set<String> dimensionItemNames, Map<OMDynamicVariable, DimensionValueTable> dimensionValues) {
        // The dimensionItemNames parameter here is the set shared by convertVariables, not the
        // field of the same name; it is cleared before each equation is converted and then
        // collects the names that become links.
        String name = toLookupKey(variable.getName());
        if (modelParameterNames.contains(name)) {
            return;
        }

        ExpressionNode text = variable.getInitialValue();

        if (variable.getType() == VariableNode.Type.STRING) {
            OMPlainVariable string = (OMPlainVariable) findElement(name, true, true, false);
            string.setType("String");
            String value;
            if (text instanceof TitleComponent) {
                value = toJavaString((TitleComponent) text);
            } else {
                reporter.log(Severity.WARNING, string, Messages.STRING_VARIABLE_TODO,
                        variable.getLine(), variable.getColumn(), variable.getName());

                String s;
                if (text != null) {
                    StringBuilder buf = new StringBuilder();
                    text.appendTo(buf);
                    s = escapeComment(buf.toString());
                } else {
                    s = Messages.NULL_VALUE;
                }
                value = "/* TODO:" + String.format(Messages.STRING_TODO_FORMAT, s) + " */";
            }
            string.setInitialValue(new CodeValue(value));
            return;
        }

        OMDynamicVariable var = null;
        String equation = null;
        String stockInit = null;
        boolean reinitial = false;
        boolean constant = false;
        ExpressionNode valuesTable = null;

        if (text instanceof StringNode) {
            StringNode n = (StringNode) text;
            final List<ExpressionNode> args = n.getArguments();
            final String baseName = toLookupKey(n.getName());

            // For a stock the first argument is the rate and the second the initial value;
            // isReinitial reports on the last call, so it is read right after the initial value is
            // converted.
            if (isStockCall(baseName, n)) {
                OMStockVariable stock = (OMStockVariable) findElement(name, true, true, false);
                var = stock;
                if (!args.isEmpty()) {
                    dimensionItemNames.clear();
                    equation = equationConverter.convert(args.get(0), stock, dimensionItemNames);
                    if (args.size() > 1) {
                        stockInit = equationConverter.convert(args.get(1), stock, dimensionItemNames);
                        reinitial = equationConverter.isReinitial();
                    }
                    // The rate's terms are examined to record which auxes feed the stock and with
                    // which sign.
                    setStockEquationStyle(stock, args.get(0), true);
                }
            } else if (TABBED_ARRAY.equals(baseName) && args.size() == 1 && args.get(0) instanceof BlockNode) {
                valuesTable = args.get(0);
            } else {
                // Variables defined by this call are skipped here as they were in
                // convertParameters.
                if (FUNCTION_OF.equals(baseName)) {
                    return;
                }
                // A one-argument initial or reinitial call marks the equation as constant.
                if (args.size() == 1 && (INITIAL.equals(baseName) || REINITIAL.equals(baseName))) {
                    constant = true;
                }
            }
        } else if (text instanceof ExpressionMatrix) {
            valuesTable = text;
        }

        if (var == null) {
            // Either a formula variable, or an element whose kind does not fit this equation, such
            // as a stock made from an earlier subscripted equation of the same array.
            OMAbstractModelElement old = findElement(name, true, true, false);
            if (old instanceof OMAbstractFormulaVariable) {
                var = (OMAbstractFormulaVariable) old;
                dimensionItemNames.clear();
                if (valuesTable == null) {
                    equation = equationConverter.convert(text, var, dimensionItemNames);
                    // An expression that evaluates to a literal is constant: 5 or -2.5 qualify,
                    // a+1 does not.
                    constant |= evaluateConstant(text) != null;
                } else {
                    constant = true;
                }
            } else {
                StringBuilder buf = new StringBuilder();
                text.appendTo(buf);
                reporter.log(Severity.WARNING, old, old instanceof OMStockVariable ? Messages.STOCK_UNSUPPORTED : Messages.AUX_UNSUPPORTED, old.getName(), buf.toString());

                if (!(old instanceof OMStockVariable)) {
                    return;
                }
                var = (OMDynamicVariable) old;
                dimensionItemNames.clear();
                StringBuilder sb = new StringBuilder();
                sb.append("/* TODO: ").append(Messages.STOCK_TODO).append(" */").append(LINE_SEPARATOR);
                sb.append(equationConverter.convert(text, var, dimensionItemNames));
                equation = sb.toString();
            }
        }

        // Subscripted indices are only reported; the slice itself is handled by
        // setVariableEquations.
        if (variable.isArray()) {
            if (variable.getIndices() != null) {
                StringBuilder buf = new StringBuilder();
                for (Iterator<List<TextLiteral>> indices = variable.getIndices().iterator(); indices.hasNext(); ) {
                    List<TextLiteral> index = indices.next();
                    buf.append('[');
                    for (Iterator<TextLiteral> it = index.iterator(); it.hasNext(); ) {
                        buf.append((it.next()).getText());
                        if (it.hasNext()) {
                            buf.append(',');
                        }
                    }
                    buf.append(']');
                    if (indices.hasNext()) {
                        buf.append(',');
                    }
                }
                reporter.log(Severity.INFO, var, Messages.INDEX_NOTE, var, buf.toString());
            }
            // The last flag means "not constant" for formula variables and "reinitial" for stocks;
            // either one stops value caching for the slice.
            setVariableEquations(variable, var, equation, valuesTable, stockInit, var instanceof OMAbstractFormulaVariable ? !constant : reinitial, dimensionItemNames, dimensionValues);
        } else {
            // Scalar stocks and formula variables get their links, then their equation text
            // written straight away.
            if (var instanceof OMStockVariable) {
                connectReferencedVariables(var, dimensionItemNames);
                OMStockVariable stock = (OMStockVariable) var;
                if (equation != null) {
                    stock.setExpression(equation);
                }
                if (stockInit != null) {
                    stock.setInitialValue(stockInit);
                }
            }
            if (var instanceof OMAbstractFormulaVariable) {
                connectReferencedVariables(var, dimensionItemNames);
                OMAbstractFormulaVariable f = (OMAbstractFormulaVariable) var;
                // Constant equations go into the value field, others into the formula.
                if (constant) {
                    f.setConstant(true);
                    f.setValue(equation);
                } else {
                    f.setFormula(equation);
                }
            }
        }
    }

    private void setVariableEquations(VariableNode inputVar, OMDynamicVariable outputVar, String equation, ExpressionNode valuesTable, String stockInit, boolean reinitial, Set<String> dependencies, Map<OMDynamicVariable, DimensionValueTable> dimensionValues) {
        final List<TextLiteral> dimensions = inputVar.getDimensions();
        // Each subscript becomes a reference to a whole dimension or to a single item; unknown
        // names are logged and left out, which then fails the match check below.
        final List<ISliceItemReference<?>> references = new ArrayList<>(dimensions.size());
        for (TextLiteral dim : dimensions) {
            OMAbstractModelElement cur = findElement(dim.getText(), false, false, false);
            if (cur instanceof OMDimension) {
                references.add(new DimensionReference((OMDimension) cur));
            } else if (cur instanceof OMDimensionItem) {
                references.add(new DimensionItemReference((OMDimensionItem) cur));
            } else {
                reporter.log(Severity.WARNING, outputVar, Messages.UNKNOWN_INDEX, outputVar, dim.getText());
            }
        }
        // Slices that do not line up with the variable's dimensions are reported with their names
        // and not stored.
        if (!dimensionsMatch(references, outputVar.getDimensions())) {
            StringBuilder buf = new StringBuilder();
            for (ISliceItemReference r : references) {
                buf.append(r.getFullName()).append(',');
            }
            reporter.log(Severity.WARNING, outputVar, Messages.COORDINATE_MISMATCH, outputVar.getName(), buf);
            return;
        }

        // Formula variables always add a table entry; stocks only when there is an initial value,
        // since the table holds initial values for stocks.
        if (outputVar instanceof OMAbstractFormulaVariable || (outputVar instanceof OMStockVariable && stockInit != null)) {
            DimensionValueTable vals = dimensionValues.get(outputVar);
            if (vals == null) {
                vals = new DimensionValueTable(outputVar);
                dimensionValues.put(outputVar, vals);
            }
            if (reinitial) {
                vals.disableCaching();
            }
            vals.addEntry(references, valuesTable, outputVar instanceof OMAbstractFormulaVariable ? equation : stockInit, dependencies, reporter);
        }

        if (outputVar instanceof OMStockVariable) {
            OMCustomExpression ce = ElementFactory.create(OMCustomExpression.class);
            ce.setCoordinates(references);
            ce.setExpression(equation);

            List<OMCustomExpression> expressions = outputVar.getCustomExpressions();
            // The new slice goes before the first stored slice it is preferred over, or at the end
            // if there is none.
            int index = expressions.size();
            for (int i = 0; i < expressions.size(); ++i) {
                if (DimensionValueTable.isPreferredOver(references, expressions.get(i).getCoordinates())) {
                    index = i;
                    break;
                }
            }
            ((DynamicVariable) outputVar).addCustomExpression(ce, index);
        }
    }

    private boolean dimensionsMatch(List<ISliceItemReference<?>> coordinates, List<OMDimension> dimensions) {
        // A different count never matches.
        if (coordinates.size() != dimensions.size()) {
            return false;
        }
        for (int i = 0; i < coordinates.size(); ++i) {
            final ISliceItemReference r = coordinates.get(i);
            final OMDimension dim = dimensions.get(i);

            if (r instanceof OMDimensionItemReference) {
                final OMDimensionItemReference ir = (OMDimensionItemReference) r;
                // An item reference must belong to the dimension at its position, or, when that
                // dimension is a subrange, be one of the subrange's items.
                if (dim.isSubDimension() ? !dim.getSuperDimensionItemReferences().contains(ir) : dim != ir.getClassElement()) {
                    return false;
                }
            } else {
                OMDimensionReference rr = (OMDimensionReference) r;
                // A subrange subscript stands for its full dimension, so a slice over a subrange
                // matches a variable over the whole dimension.
                if (!rr.referencesTo(dim) && ((OMDimension) rr.getElement()).isSubDimension()) {
                    rr = ((OMDimension) rr.getElement()).getSuperDimensionReference();
                }
                if (!rr.referencesTo(dim)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void convertTableFunction(ControlPointPath source) {
        // The name is built as in convertParameters, so the lookup finds the element created
        // there; the parameters are kept only for the warning.
        String userName = source.getName();
        String args = "";
        if (source.getParameters() != null) {
            for (TextLiteral p : source.getParameters()) {
                userName = userName + '_' + p.getText();
                args = args + p.getText() + ' ';
            }
        }
        String name = toLookupKey(userName);
        if (modelParameterNames.contains(name)) {
            return;
        }

        OMTableFunction tf = (OMTableFunction) findElement(name, true, true, false);
        if (source.getParameters() != null) {
            reporter.log(Severity.WARNING, tf, Messages.TABLE_PARAMETERS, source.getName(), args);
        }
        fillTableFunction(source, tf);
    }

    void fillTableFunction(ControlPointPath tableFuncNode, OMTableFunction tableFunction) {
        final List<OMTableFunctionValue> points = new ArrayList<>(tableFuncNode.getPoints().size());
        for (Point2D.Double p : tableFuncNode.getPoints()) {
            points.add(new TableFunctionValue(p.x, p.y));
        }
        // The sort is stable, so for equal x the first point in source order is kept: (2,5),
        // (1,3), (2,7) become (1,3), (2,5) with (2,7) dropped and logged.
        Collections.sort(points, Comparator.comparingDouble(OMTableFunctionValue::getArgument));

        double current = Double.NaN;
        for (Iterator<OMTableFunctionValue> it = points.iterator(); it.hasNext(); ) {
            OMTableFunctionValue value = it.next();
            double arg = value.getArgument();
            if (arg == current) {
                reporter.log(Severity.INFO, tableFunction, Messages.DUPLICATE_ARGUMENT, arg, tableFuncNode.getName());
                it.remove();
            }
            current = arg;
        }

        tableFunction.setValues(points);
        // Imported tables interpolate linearly and take the nearest end value outside their range.
        tableFunction.setInterpolationMethod(InterpolationMethodEnum.LINEAR);
        tableFunction.setOutOfRangeBehaviour(OutOfRangeBehaviourEnum.NEAREST);
    }

    String toJavaString(TitleComponent comp) {
        String s = comp.getText();
        StringBuilder buf = new StringBuilder(s.length());

        boolean antiSlash = false;
        // The first and last characters are dropped. A backslash before another backslash or an
        // apostrophe becomes that character alone; before anything else it stays, so it\'s gives
        // it's while \n stays \n. A trailing lone backslash is kept.
        for (int iChar = 1, end = s.length() - 2; iChar <= end; ++iChar) {
            char c = s.charAt(iChar);
            if (antiSlash) {
                if (c != '\\' && c != '\'') {
                    buf.append('\\');
                }
                buf.append(c);
                antiSlash = false;
            } else if (c == '\\') {
                antiSlash = true;
            } else {
                buf.append(c);
            }
        }
        if (antiSlash) {
            buf.append('\\');
        }
        return '"' + ModelUtilities.prepareUserTextForCodegen(buf.toString()) + '"';
    }

    private void convertDimensions(List<SpacerElement> elements) {
        // Dimension declarations are resolved first; computeBaseNames returns a prefix for each
        // dimension that will become a range, and every other dimension becomes an enumeration.
        final Collection<ElementLink> declarations = dimensionBuilder.resolveReferences(elements);
        final Map<DimensionDefinition, String> commonPrefixes = DimensionMerger.computeBaseNames(declarations);

        dimensionBuilder.removeShadowed(commonPrefixes.keySet(), elements);
        Map<OMDimension, String> namePrefixes = new HashMap<>();
        Set<String> items = new HashSet<>();
        Map<OMDimensionItem, String> itemNames = new HashMap<>();

        for (ElementLink de : declarations) {
            DimensionDefinition dim = (DimensionDefinition) de.getSource();

            OMDimension omDim = (OMDimension) findElement(dim.getName(), false, true, false);
            if (dim.getMapping() != null && !dim.getMapping().isEmpty()) {
                StringBuilder buf = new StringBuilder();
                dim.appendTo(new HashSet<>(), buf);
                reporter.log(Severity.WARNING, omDim, Messages.DIMENSION_COMMENT, dim.getName(), buf);
            }
            String prefix = commonPrefixes.get(dim);
            if (prefix == null) {
                omDim.setType(DimensionTypeEnum.enumeration);

                items.clear();
                // Enumeration items are deduplicated by lookup key, so Red and red give one item
                // and a warning.
                for (String itemRef : dim) {
                    String lookupName = toLookupKey(itemRef);
                    if (items.add(lookupName)) {
                        OMDimensionItem item = new DimensionItem();
                        item.setName(toJavaIdentifier(itemRef, item));
                        omDim.addModelElement(item);
                        itemNames.put(item, lookupName);
                    } else {
                        reporter.log(Severity.WARNING, omDim, Messages.DUPLICATE_ITEM, itemRef, dim.getName());
                    }
                }
            } else {
                namePrefixes.put(omDim, prefix);

                omDim.setType(DimensionTypeEnum.range);
                StringBuilder range = new StringBuilder();
                String removePrefix = prefix;
                // Range items drop the shared prefix: with prefix item, the items item1 and
                // item3..item5 give the range 1,3-5.
                int endIndex = removePrefix.length();
                for (Iterator<?> it = dim.getItems().iterator(); it.hasNext(); ) {
                    Object part = it.next();
                    if (part instanceof DimensionDefinition.NameItem) {
                        range.append(((DimensionDefinition.NameItem) part).getName().substring(endIndex));
                    } else {
                        DimensionDefinition.RangeItem itemRange = (DimensionDefinition.RangeItem) part;
                        range.append(itemRange.getFirst().substring(endIndex)).append('-').append(itemRange.getLast().substring(endIndex));
                    }
                    if (it.hasNext()) {
                        range.append(',');
                    }
                }
                omDim.setRange(range.toString());
            }
        }

        // Merging can change which dimensions exist, so the enumeration list below is collected
        // afterwards from elementList.
        dimensionBuilder.mergeDimensions(elementList, namePrefixes);

        List<OMDimension> dims = new ArrayList<>();
        for (OMAbstractModelElement el : elementList) {
            if (!(el instanceof OMDimension)) {
                continue;
            }
            OMDimension omel = (OMDimension) el;
            if (omel.getType() != DimensionTypeEnum.enumeration
                    || omel.isSubDimension()) {
                continue;
            }

            dims.add((OMDimension) el);
        }

        Map<String, OMDimension> uniqueItems = new HashMap<>();
        final List<OMDimensionItem> duplicateItems = new ArrayList<>();
        for (OMDimension dim : dims) {
            final List<? extends OMDimensionItem> omDimensionItems = dim.getItems();

            duplicateItems.clear();
            for (OMDimensionItem item : omDimensionItems) {
                // Item names must be unique, ignoring case, across all top-level enumerations; the
                // first dimension in element order keeps a shared name and later copies are
                // removed with a warning.
                String name = item.getName().toLowerCase();
                OMDimension old = uniqueItems.put(name, dim);
                if (old != null) {
                    uniqueItems.put(name, old);
                    reporter.log(Severity.WARNING, dim, Messages.DUPLICATE_DIMENSION_ITEM, item.getName(), old, dim);
                    duplicateItems.add(item);
                }
            }
            for (OMDimensionItem item : duplicateItems) {
                dim.removeModelElement(item);
            }
        }

        for (OMDimension dim : dims) {
            final List<? extends OMDimensionItem> omDimensionItems = dim.getItems();
            for (int i = 0; i < omDimensionItems.size(); ++i) {
                final OMDimensionItem omDimensionItem = omDimensionItems.get(i);
                // Items are numbered from 0 in their final order, after duplicates have been
                // removed.
                omDimensionItem.setValue(i);

                // The key comes from the original item text, so subscripts in equations can find
                // the item and its dimension.
                String key = itemNames.get(omDimensionItem);
                registerElement(key, omDimensionItem, false);

                this.dimensionItemNames.put(key, omDimensionItem.getName());
                dimensionsByItem.put(key, dim);
            }
        }

        for (Map.Entry<DimensionDefinition, String> i : commonPrefixes.entrySet()) {
            DimensionDefinition dim = i.getKey();
            // Range items are not model elements; each original item text maps to its name without
            // the prefix (item3 to 3) and to its dimension.
            int endIndex = i.getValue().length();
            OMDimension omDim = (OMDimension) findElement(dim.getName(), false, true, false);
            for (Iterator<String> i2 = dim.iterator(); i2.hasNext(); ) {
                String item = i2.next();
                String itemName = item.substring(endIndex);
                this.dimensionItemNames.put(toLookupKey(item), itemName);
                this.dimensionsByItem.put(toLookupKey(item), omDim);
            }
        }
    }

    private void setStockEquationStyle(OMStockVariable stock, ExpressionNode eq, boolean noSign) {
        // Function-call wrappers are unwrapped so only the inner expression's terms are examined.
        while (eq instanceof FunctionCallNode) {
            eq = ((FunctionCallNode) eq).getExpression();
        }

        if (eq instanceof BinaryOperatorExpression) {
            BinaryOperatorExpression e = (BinaryOperatorExpression) eq;
            switch (e.getOperator()) {
                case plus:
                case minus: {
                    // noSign tracks whether a term adds to the stock. The left side of + or -
                    // keeps it, and the right side keeps it only under +. In a - (b - c), a adds,
                    // b subtracts, and c adds again.
                    final boolean noSign1 = noSign == (e.getOperator() == BinaryOperatorExpression.Operator.plus);
                    setStockEquationStyle(stock, e.getLeft(), noSign);
                    setStockEquationStyle(stock, e.getRight(), noSign1);
                    return;
                }
                default:
                    break;
            }
        } else if (eq instanceof UnaryExpression) {
            UnaryExpression e = (UnaryExpression) eq;
            switch (e.getOperator()) {
                case positive:
                case negative:
                    // A unary minus flips the sign and a unary plus keeps it.
                    final boolean noSign1 = noSign == (e.getOperator() == UnaryExpression.UnaryOperator.positive);
                    setStockEquationStyle(stock, e.getOperand(), noSign1);
                    return;
                default:
                    break;
            }
        } else if (eq instanceof TextExpression || eq instanceof ReferenceNode) {
            String name = toLookupKey(eq instanceof TextExpression ? ((TextExpression) eq).getText() : ((ReferenceNode) eq).getElementName());
            // Leaves are found by lookup key, including graphical elements.
            OMAbstractModelElement element = findElement(name, true, false, true);
            if (element instanceof OMAuxVariable) {
                OMAuxVariable var = (OMAuxVariable) element;

                // An aux named directly is recorded once per stock with its sign; a second
                // occurrence of the same aux for the same stock sets the custom equation style
                // instead of adding a record.
                List<Pair<OMStockVariable, Boolean>> list = auxToStocks.get(var);
                if (list == null) {
                    list = new ArrayList<>();
                    auxToStocks.put(var, list);
                }
                for (Pair<OMStockVariable, Boolean> item : list) {
                    if (item.getValue0() == stock) {
                        stock.setEquationStyle(EquationStyleEnum.custom);
                        list = null;
                        break;
                    }
                }
                if (list != null) {
                    list.add(new Pair<OMStockVariable, Boolean>(stock, noSign));
                }
                // Only the aux branch returns without setting the custom style, so the style stays
                // as it was only when every term is a distinct aux.
                return;
            } else if (element != null && (IConnectable) element != stock) {
                // Any other element gets a link to the stock, created once per pair; the stock's
                // own name gets no link.
                final Pair<IConnectable, IConnectable> pair = new Pair<IConnectable, IConnectable>((IConnectable) element, stock);
                if (!linksByEnds.containsKey(pair)) {
                    OMLink link = ModelUtilities.createLinkInstance((IConnectable) element, stock);
                    linksByEnds.put(pair, link);
                }
            }
        }
        stock.setEquationStyle(EquationStyleEnum.custom);
    }

    private static void moveConnections(IConnectable oldPin, IConnectable newPin, Map<Pair<IConnectable, IConnectable>, OMLink> links) {
        // Rekeyed entries are gathered apart and added after the loop, because the map may only be
        // changed through the iterator while it is walked.
        Map<Pair<IConnectable, IConnectable>, OMLink> additions = new HashMap<>();
        for (Iterator<Map.Entry<Pair<IConnectable, IConnectable>, OMLink>> it = links.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Pair<IConnectable, IConnectable>, OMLink> entry = it.next();
            Pair<IConnectable, IConnectable> key = entry.getKey();
            OMLink link = entry.getValue();

            if (link.getSource() == oldPin) {
                oldPin.removeOutgoingConnection(link);
                newPin.addOutgoingConnection(link);
            } else if (link.getTarget() == oldPin) {
                oldPin.removeIncomingConnection(link);
                newPin.addIncomingConnection(link);
            }

            // The key is rewritten separately from the connection ends, so lookups by the new pin
            // find the same link.
            if (key.getValue0() == oldPin) {
                additions.put(new Pair<IConnectable, IConnectable>(newPin, key.getValue1()), link);
                it.remove();
            } else if (key.getValue1() == oldPin) {
                additions.put(new Pair<IConnectable, IConnectable>(key.getValue0(), newPin), link);
                it.remove();
            }
        }
        links.putAll(additions);
    }

    private static void replaceElement(OMAbstractGraphicalElement oldValue, OMAbstractGraphicalElement newValue, Map<ShapeComponent, OMAbstractGraphicalElement> elements) {
        // Every shape that showed the old element now shows the new one.
        for (Map.Entry<ShapeComponent, OMAbstractGraphicalElement> entry : elements.entrySet()) {
            if (entry.getValue() == oldValue) {
                entry.setValue(newValue);
            }
        }
    }

    private void connectFlow(OMFlow flow, OMStockVariable stock, boolean inflow) {
        // An inflow becomes the flow's target if it has none; otherwise a link marked + is queued.
        // An outflow becomes the source if free, otherwise a link marked -.
        if (inflow) {
            if (flow.getTarget() == null) {
                flow.setTarget(stock);
                stock.addIncomingConnection(flow);
            } else {
                OMLink link = ModelUtilities.createLinkInstance(flow, stock);
                link.setPolarity('+');
                linksByEnds.put(new Pair<IConnectable, IConnectable>(flow, stock), link);
            }
        } else if (flow.getSource() == null) {
            flow.setSource(stock);
            stock.addOutgoingConnection(flow);
        } else {
            OMLink link = ModelUtilities.createLinkInstance(flow, stock);
            link.setPolarity('-');
            linksByEnds.put(new Pair<IConnectable, IConnectable>(flow, stock), link);
        }
    }

    static final boolean isBlack(final Color c) {
        return c.getRed() + c.getGreen() + c.getBlue() <= BLACK_THRESHOLD;
    }

    void connectReferencedVariables(IConnectable var, Set<String> deps) {
        String name;
        for (Iterator<String> i = deps.iterator(); i.hasNext(); ) {
            name = i.next();
            // Names here are raw names, not lookup keys, and graphical elements are included;
            // self-references and anything not connectable are skipped. A second link for the same
            // pair replaces the first in the map.
            OMAbstractModelElement el = findElement(name, false, false, true);
            if (!(el instanceof IConnectable) || el == var) {
                continue;
            }
            IConnectable src = (IConnectable) el;
            OMLink link = ModelUtilities.createLinkInstance(src, var);
            linksByEnds.put(new Pair<IConnectable, IConnectable>(src, var), link);
        }
    }

    private void convertGraphics(List<ViewSpec> views) {
        // Starts with every graphical element; placeShapes removes those that were drawn, and the
        // rest are listed later as unplaced.
        Set<OMAbstractGraphicalElement> unassigned = new HashSet<OMAbstractGraphicalElement>(elementList.size());
        for (OMAbstractModelElement el : elementList) {
            if (el instanceof OMAbstractGraphicalElement) {
                unassigned.add((OMAbstractGraphicalElement) el);
            }
        }

        // View areas exist only when there are several views; addNavigationButtons relies on them.
        if (views.size() > 1) {
            createViewAreas(views);
        }
        placeShapes(views, unassigned);

        if (!auxToStocks.isEmpty()) {
            // Auxes still in this map were not drawn as flows, so each stock they feed gets a
            // signed link unless a connection already exists.
            for (Map.Entry<OMAuxVariable, List<Pair<OMStockVariable, Boolean>>> entry : auxToStocks.entrySet()) {
                OMAuxVariable var = entry.getKey();
                for (Pair<OMStockVariable, Boolean> pair : entry.getValue()) {
                    OMStockVariable stock = pair.getValue0();
                    stock.setEquationStyle(EquationStyleEnum.custom);

                    IConnection connection = findConnection(var, stock);
                    if (connection == null) {
                        OMLink link = ModelUtilities.createLinkInstance(var, stock);
                        link.setPolarity(pair.getValue1() ? '+' : '-');
                        linksByEnds.put(new Pair<IConnectable, IConnectable>(var, stock), link);
                    }
                }
            }
            auxToStocks.clear();
        }

        // Runs after shapes are placed, because arrows are matched to the elements that were
        // drawn.
        convertLinks(views);

        GeometryUtils.normalizeFlows(mainClass.getFlows());

        fixArrayEquations();

        if (!linksByEnds.isEmpty()) {
            for (Iterator<OMLink> iterator = linksByEnds.values().iterator(); iterator.hasNext(); ) {
                OMLink link = iterator.next();

                // Links from a flow to its own source or target are dropped rather than added; the
                // log counts only the links kept.
                if (
                        link.getSource() instanceof OMFlow &&
                                (((OMFlow) link.getSource()).getSource() == link.getTarget() || ((OMFlow) link.getSource()).getTarget() == link.getTarget())
                ) {
                    iterator.remove();
                } else {
                    mainClass.addModelElement(link);
                }
            }

            reporter.log(Severity.INFO, "%d link(s) without graphical representation has been added automatically.", linksByEnds.size());
            // Added links then move to whichever variable or shadow lies closest.
            reattachConnections(linksByEnds.values());
        }

        // Shadowed stocks are shrunk before unplaced elements are positioned.
        shrinkShadowedStocks();

        placeUnplacedElements(unassigned);


        if (addNavigationButtons) {
            addNavigationButtons(views);
        }

        GeometryUtils.finishModel(mainClass);
    }

    private void placeUnplacedElements(Set<OMAbstractGraphicalElement> unassigned) {
        // Pending elements with no target and undrawn elements are counted, and the connections of
        // each undrawn dynamic variable are moved to new shadows beside their drawn partners.
        int numUnplaced = 0, numElements = 0;
        ArrayList<PendingPlacement> createdShadows = new ArrayList<PendingPlacement>();
        for (PendingPlacement placement : pendingPlacements) {
            if (placement.target == null) {
                ++numUnplaced;
                detachShadowConnections(placement.element, createdShadows, unassigned);
            }
        }
        for (OMAbstractModelElement el : elementList) {
            if (unassigned.contains(el) && !(el instanceof OMViewArea)) {
                ++numElements;
                if (el instanceof OMAbstractGraphicalElement) {
                    detachShadowConnections((OMAbstractGraphicalElement) el, createdShadows, unassigned);
                }
            }
        }
        pendingPlacements.addAll(createdShadows);

        // The step between stacked items is 16 rounded up to 20, then up to the grid: 20 for grids
        // up to 20, 30 for a grid of 30.
        final int snapGrid = ceilToGrid(ceilToGrid(16, 20.0), gridSize);

        // Unplaced elements are stacked above the top of the views
        int unplacedY = originY - ceilToGrid(snapGrid / 2, gridSize);
        // Each group reserves two extra steps for its header and separator; with originY 0, grid
        // 10 and three unplaced elements the list starts at 0 - 10 - 20*5 = -110.
        if (numElements > 0) {
            unplacedY -= snapGrid * (numElements + 2);
        }
        if (numUnplaced > 0) {
            unplacedY -= snapGrid * (numUnplaced + 2);
        }

        // Header text and separator for untargeted pending items; both are hidden from the build.
        if (numUnplaced > 0) {
            OMText comment = ElementFactory.create(OMText.class, mainClass);
            hideShape(comment);
            comment.setX(0);
            comment.setY(unplacedY);
            comment.setFont(new Font(comment.getFont().getName(), 11, java.awt.Font.BOLD));
            comment.setText(Messages.SHADOW_HEADER);
            mainClass.addModelElement(comment);

            int y = unplacedY + snapGrid;
            OMLine line = ElementFactory.create(OMLine.class, mainClass);
            hideShape(line);
            line.setLineColor(LINE_COLOR);
            line.setLineWidth(2);
            line.setX(0);
            line.setY(y);
            line.setDX(viewWidth);
            line.setDY(0);
            mainClass.addModelElement(line);

            unplacedY = y + snapGrid;
        }

        // Check for available spots for unplaced shadows
        Set<Point> spots = new HashSet<Point>();
        // Positions already taken by graphical elements; a shadow is moved down until it no longer
        // lands exactly on one.
        for (OMAbstractModelElement el : elementList) {
            if (el instanceof OMAbstractGraphicalElement) {
                spots.add(new Point((int) ((OMAbstractGraphicalElement) el).getX(), (int) ((OMAbstractGraphicalElement) el).getY()));
            }
        }

        // Maps each target to a running offset: the first item beside a target goes one step right
        // and down of it, and each later one a further step down.
        Map<OMAbstractGraphicalElement, Point> comments = new HashMap<>();
        for (PendingPlacement placement : pendingPlacements) {
            OMAbstractGraphicalElement item = placement.element;
            if (placement.target != null) {
                Point p = comments.get(placement.target);
                if (p == null) {
                    p = new Point(snapGrid, snapGrid);
                    comments.put(placement.target, p);
                } else {
                    p.y += snapGrid;
                }

                int x = (int) placement.target.getX();
                int y = (int) placement.target.getY();
                // A flow with three points is measured from its valve; a stock larger than 16 is
                // measured from its centre area, offset by half the extra size snapped to the
                // grid.
                if (placement.target instanceof OMFlow) {
                    GPointList nodes = (GPointList) ((OMFlow) placement.target).getPointList();

                    if (nodes.size() == 3) {
                        GPoint valve = nodes.getPoint(1);
                        x += valve.x;
                        y += valve.y;
                    }
                } else if (placement.target instanceof OMStockVariable) {
                    final OMStockVariable stock = (OMStockVariable) placement.target;
                    if (stock.getWidth() > 16) {
                        x += ceilToGrid(((int) stock.getWidth() - 16) / 2, gridSize);
                    }
                    if (stock.getHeight() > 16) {
                        y += ceilToGrid(((int) stock.getHeight() - 16) / 2, gridSize);
                    }
                }
                p.x += x;
                p.y += y;

                while (spots.contains(p)) {
                    p.y += snapGrid;
                }

                item.setX(p.x);
                item.setY(p.y);

                // The offset goes back to target-relative coordinates so the next item beside the
                // same target stacks below this one.
                p.x -= x;
                p.y -= y;
            } else {
                // Items without a target go into the column under the header.
                item.setX(snapGrid);
                item.setY(unplacedY);
                unplacedY += snapGrid;
            }
            setLabelOffset(item);
        }

        // A header and a logged note appear only when some elements were never drawn.
        if (numElements > 0) {
            reporter.log(Severity.NOTE, mainClass, Messages.ELEMENTS_NOT_PLACED);

            OMText comment = ElementFactory.create(OMText.class, mainClass);
            hideShape(comment);
            comment.setX(0);
            comment.setY(unplacedY);
            comment.setFont(new Font(comment.getFont().getName(), 11, java.awt.Font.BOLD));
            comment.setText(Messages.UNPLACED_HEADER);
            mainClass.addModelElement(comment);

            int y = unplacedY + snapGrid;
            OMLine line = ElementFactory.create(OMLine.class, mainClass);
            hideShape(line);
            line.setLineColor(LINE_COLOR);
            line.setLineWidth(2);
            line.setX(0);
            line.setY(y);
            line.setDX(viewWidth);
            line.setDY(0);
            mainClass.addModelElement(line);

            unplacedY = y + snapGrid;
        }

        // Undrawn elements other than view areas are listed one per step in the same column.
        for (OMAbstractModelElement el : elementList) {
            if (unassigned.contains(el) && !(el instanceof OMViewArea)) {
                OMAbstractGraphicalElement item = (OMAbstractGraphicalElement) el;
                item.setX(snapGrid);
                item.setY(unplacedY);
                setLabelOffset(item);
                unplacedY += snapGrid;
            }
        }
    }

    private void detachShadowConnections(OMAbstractGraphicalElement element, List<PendingPlacement> createdShadows, Set<OMAbstractGraphicalElement> drawnShapes) {
        // Only dynamic variables can have shadows.
        if (!(element instanceof OMDynamicVariable)) {
            return;
        }

        OMDynamicVariable var = (OMDynamicVariable) element;

        Collection<? extends IConnection> connections = var.getOutgoingConnections();
        if (!connections.isEmpty()) {
            // Connections are copied to an array first because the loop removes them from the
            // variable.
            for (IConnection c : connections.toArray(new IConnection[connections.size()])) {
                IConnectable target = c.getTarget();
                // Only links whose other end is drawn (not in the given set) get a shadow; an end
                // that is itself a pending element is skipped as well.
                if (!(c instanceof OMLink) || !(target instanceof OMAbstractGraphicalElement) || drawnShapes.contains(target)) {
                    continue;
                }
                boolean alreadyCreatedShadow = false;
                for (Iterator<PendingPlacement> it = pendingPlacements.iterator(); it.hasNext(); ) {
                    PendingPlacement placement = it.next();
                    if (placement.element == target) {
                        alreadyCreatedShadow = true;
                        break;
                    }
                }
                if (alreadyCreatedShadow) {
                    continue;
                }
                // The link moves from the variable to a new shadow that is placed next to the
                // other end.
                OMShadow shadow = addShadow((IShadowable) var);
                var.removeOutgoingConnection(c);
                shadow.addOutgoingConnection(c);
                createdShadows.add(new PendingPlacement(shadow, (OMAbstractGraphicalElement) target));
            }
        }

        connections = var.getIncomingConnections();
        if (connections.isEmpty()) {
            return;
        }

        for (IConnection c : connections.toArray(new IConnection[connections.size()])) {
            IConnectable source = c.getSource();
            if (!(c instanceof OMLink) || !(source instanceof OMAbstractGraphicalElement) || drawnShapes.contains(source)) {
                continue;
            }
            boolean alreadyCreatedShadow = false;
            for (Iterator<PendingPlacement> it = pendingPlacements.iterator(); it.hasNext(); ) {
                PendingPlacement placement = it.next();
                if (placement.element == source) {
                    alreadyCreatedShadow = true;
                    break;
                }
            }
            if (alreadyCreatedShadow) {
                continue;
            }
            OMShadow shadow = addShadow((IShadowable) var);
            var.removeIncomingConnection(c);
            shadow.addIncomingConnection(c);
            createdShadows.add(new PendingPlacement(shadow, (OMAbstractGraphicalElement) source));
        }
    }

    private void fixArrayEquations() {
        // An array stock keeps its style only with exactly one slice that names each of its
        // dimensions in order, for example one equation over [Region, Age] for a stock over Region
        // and Age; any other array stock becomes custom.
        List<OMStockVariable> variables = (List<OMStockVariable>) (List) mainClass.getStockVariables();
        for (OMStockVariable var : variables) {
            if (var.getEquationStyle() == EquationStyleEnum.custom) {
                continue;
            }
            if (!var.isArray()) {
                continue;
            }
            List<OMCustomExpression> expressions = var.getCustomExpressions();
            if (expressions.size() == 1) {
                List<ISliceItemReference<?>> indices = expressions.get(0).getCoordinates();
                List<OMDimension> dimensions = var.getDimensions();
                if (indices.size() == dimensions.size()) {
                    boolean allMatch = true;
                    for (int i = 0; i < indices.size(); i++) {
                        if (!indices.get(i).referencesTo((IReferencable) dimensions.get(i))) {
                            allMatch = false;
                            break;
                        }
                    }
                    if (allMatch) {
                        continue;
                    }
                }
            }
            var.setEquationStyle(EquationStyleEnum.custom);
        }
    }

    private void shrinkShadowedStocks() {
        // Stocks with shadows that are larger than 20 by 20 are reduced to that size.
        for (OMStockVariable stock : (List<OMStockVariable>) (List) mainClass.getStockVariables()) {
            if (stock.getShadows().isEmpty()) {
                continue;
            }
            final int w = (int) stock.getWidth();

            final int maxWidth = 20;
            final int maxHeight = 20;
            if (w <= maxWidth && stock.getHeight() <= maxHeight) {
                continue;
            }
            reporter.log(Severity.NOTE, stock, "Reduced size of stock icon (%s) because it has shadows and their large icons might overlap other variables", stock.getName());

            stock.setWidth(maxWidth);
            stock.setHeight(maxHeight);

            final OMLabel label = stock.getLabel();
            // The label keeps its side: above goes to -18, below to 18, right to 10, and the left
            // position set for label placement 2 (x equal to -width) goes to -70.
            if (label.getY() < 0) {
                label.setY(-maxHeight / 2 - 8);
            } else if (label.getY() > 0) {
                label.setY(maxHeight / 2 + 8);
            }

            if (label.getX() > 0) {
                label.setX(maxWidth / 2);
            } else if (label.getX() == -w) {
                label.setX(-maxWidth - 50);
            }
        }
    }

    private static void hideShape(OMAbstractShape shape) {
        // Used for texts, lines and buttons the converter adds itself, so they take no part in the
        // build and are not public.
        shape.setExcludeFromBuild(true);
        shape.setPublicFlag(false);
    }

    private void addNavigationButtons(List<ViewSpec> views) {
        // Each view gets a < button at its origin to the previous view and a > button 40 units
        // right of it to the next; a single view gets none, so the view areas looked up here exist
        // whenever a button is made.
        for (int i = 0; i < views.size(); i++) {
            Point p = viewOrigins[i];
            final int x = p.x, y = p.y;
            if (i > 0) {
                OMButton b = ElementFactory.create(OMButton.class, mainClass);
                b.setLabelText("<");
                b.setX(x);
                b.setY(y);
                b.setWidth(40);
                b.setHeight(20);
                hideShape(b);
                b.setActionCode(findElement(VIEW_PREFIX + toLookupKey(views.get(i - 1).getName()), true, true, false).getName() + ".navigateTo();");
                mainClass.addModelElement(b);
            }
            if (i < views.size() - 1) {
                OMButton b = ElementFactory.create(OMButton.class, mainClass);
                b.setLabelText(">");
                b.setX(x + 40);
                b.setY(y);
                b.setWidth(40);
                b.setHeight(20);
                hideShape(b);
                b.setActionCode(findElement(VIEW_PREFIX + toLookupKey(views.get(i + 1).getName()), true, true, false).getName() + ".navigateTo();");
                mainClass.addModelElement(b);
            }
        }
    }

    private void placeShapes(List<ViewSpec> views, Set<OMAbstractGraphicalElement> drawnShapes) {
        // Tracks elements already drawn once, so a repeated drawing becomes a shadow.
        Set<OMAbstractGraphicalElement> placedShapes = new HashSet<OMAbstractGraphicalElement>();
        for (int viewIndex = 0; viewIndex < views.size(); viewIndex++) {
            ViewSpec view = views.get(viewIndex);
            Point p = viewOrigins[viewIndex];

            for (PositionedElement element : view.getElements()) {
                if (!(element instanceof GraphicComponent)) {
                    continue;
                }
                GraphicComponent c = (GraphicComponent) element;

                // A legend described as Graph is treated as a chart named by its name plus any
                // items in brackets, such as pop[north, south].
                if (c instanceof LegendComponent && "Graph".equalsIgnoreCase(((LegendComponent) c).getDescription())) {
                    LegendComponent legend = (LegendComponent) c;
                    String name = null;
                    if (legend.getName() != null) {
                        StringBuilder buf = new StringBuilder(legend.getName());
                        if (legend.getItems() != null) {
                            buf.append('[');
                            for (Iterator<TextLiteral> it = legend.getItems().iterator(); it.hasNext(); ) {
                                (it.next()).appendTo(buf);
                                if (it.hasNext()) {
                                    buf.append(", ");
                                }
                            }
                            buf.append(']');
                        }
                        name = buf.toString();
                    }
                    c = new ChartComponent(legend.getX(), legend.getY(), legend.getWidth(), legend.getHeight(), legend.getCenterX(), legend.getCenterY(), legend.getLabelX(), legend.getLabelY(), legend.getColor(), legend.getOrder(), legend.getRadius(), legend.getExtent(), legend.getAngle(), legend.getShape(), legend.getSpan(), legend.getStyle(), legend.getSlot(), legend.getIndex(), legend.getFlag(), name);
                }

                OMAbstractGraphicalElement el = null;
                if (c instanceof ShapeComponent) {
                    ShapeComponent shape = (ShapeComponent) c;
                    // May swap an aux for a flow; shapes with no matching element are skipped.
                    el = replaceAuxWithFlow(shape, placedShapes);

                    if (el == null) {
                        continue;
                    }

                    // A fixed shape or a second drawing of the same element becomes a shadow;
                    // elements that cannot have shadows are dropped instead.
                    if (shape.isFixed() || !placedShapes.add(el)) {
                        if (el instanceof IShadowable) {
                            // A flow drawn again with its own valve keeps the flow for this
                            // drawing: a shadow takes the flow's current position and label, and
                            // the first shape's mapping points to that shadow.
                            if (el instanceof OMFlow && !shape.isFixed() && shape.getConnector() != null) {
                                OMFlow flow = (OMFlow) el;
                                OMShadow instance = addShadow((IShadowable) flow);
                                instance.setX(flow.getX());
                                instance.setY(flow.getY());
                                instance.getLabel().setX(flow.getLabel().getX());
                                instance.getLabel().setY(flow.getLabel().getY());

                                for (Map.Entry<ShapeComponent, OMAbstractGraphicalElement> entry : elementsByShape.entrySet()) {
                                    if (entry.getValue() == flow) {
                                        entry.setValue(instance);
                                        break;
                                    }
                                }
                                el = flow;
                            } else {
                                el = addShadow((IShadowable) el);
                            }
                        } else {
                            el = null;
                        }
                    }

                    if (el != null) {
                        elementsByShape.put(shape, el);

                        // Elements with a valve sit at the valve; the label offsets, stored
                        // relative to the shape, are converted to be relative to the valve.
                        if (shape.getConnector() != null) {
                            SourceComponent conn = shape.getConnector();
                            el.setX(p.x + conn.getX());
                            el.setY(p.y + conn.getY());

                            // LabelDX, labelDY are relative to shape position
                            // in the original file.
                            // Convert it to positions relative to connector in the new file
                            el.getLabel().setX(shape.getX() - conn.getX() - shape.getHalfWidth());
                            el.getLabel().setY(shape.getY() - conn.getY() + shape.getHalfHeight());
                        } else {
                            el.setX(p.x + shape.getX());
                            el.setY(p.y + shape.getY());

                            el.getLabel().setX(-shape.getHalfWidth());
                            el.getLabel().setY(16);
                        }

                        if ((el instanceof OMAuxVariable) || (el instanceof OMStockVariable)) {
                            Color colorValue = null;
                            // A variable's color comes from its own or the view's fill color when
                            // a fill mode is set, and otherwise from its own or the view's line
                            // color; black is never applied.
                            if (colorValue == null && shape.getFillMode() != 0) {
                                colorValue = shape.isOwnColorSet() ? shape.getOwnColor() : views.get(viewIndex).getFillColor();
                            }
                            if (colorValue == null && shape.getFillMode() == 3) {
                                colorValue = shape.isCustomColor() ? shape.getCustomColor() : views.get(viewIndex).getArrowColor();
                            }
                            if (colorValue == null) {
                                colorValue = shape.isLineColorSet() ? shape.getLineColor() : views.get(viewIndex).getBorderColor();
                            }
                            if (colorValue != null && !isBlack(colorValue)) {
                                ((OMDynamicVariable) el).setColor(toArgb(colorValue));
                            }
                        } else if (el instanceof OMFlow && shape.getConnector() != null && shape.getConnector().getColor() != null) {
                            SourceComponent conn = shape.getConnector();
                            // A flow takes its connector color or the view's arrow color; black is
                            // skipped only when light colors are ignored.
                            Color colorValue = conn.isUseColor() ? conn.getColor() : views.get(viewIndex).getArrowColor();
                            if (colorValue != null && (!ignoreLightColors || !isBlack(colorValue))) {
                                ((OMDynamicVariable) el).setColor(toArgb(colorValue));
                            }
                        }

                        if (el instanceof OMStockVariable) {
                            final OMStockVariable stock = (OMStockVariable) el;
                            // Stocks are at least 10 by 10; the label placement codes 1 to 4 put
                            // the label below, left, above or right, and any other value centres
                            // it vertically.
                            stock.setWidth(Math.max(10, shape.getHalfWidth() * 2));
                            stock.setHeight(Math.max(10, shape.getHalfHeight() * 2));

                            switch (shape.getLabelPlacement()) {
                                case 1: // down
                                    el.getLabel().setY(shape.getHalfHeight() + 8);
                                    break;
                                case 2: // left
                                    el.getLabel().setX(-stock.getWidth());
                                    el.getLabel().setY(0);
                                    break;
                                case 3: // up
                                    el.getLabel().setY(-shape.getHalfHeight() - 8);
                                    break;
                                case 4: // right
                                    el.getLabel().setY(0);
                                    el.getLabel().setX(shape.getHalfWidth());
                                    break;
                                default:
                                    el.getLabel().setY(0);
                                    break;
                            }
                        }
                    }
                } else if (c instanceof TextComponent) {
                    // Texts, sliders and charts create their own elements and are not tracked for
                    // snapping.
                    placeText(views.get(viewIndex), p, (TextComponent) c);
                } else if (c instanceof SliderComponent) {
                    placeSlider(views.get(viewIndex), p, (SliderComponent) c);
                } else if (c instanceof SourceComponent) {
                    // Already handled in a different place
                } else if (c instanceof ChartComponent) {
                    ChartComponent chart = (ChartComponent) c;
                    placeChart(p, chart);
                } else {
                    String detail = null;
                    if (c instanceof PictureComponent) {
                        detail = String.format(Messages.PICTURE_DETAIL, ((PictureComponent) c).getSource());
                    } else if (c instanceof LegendComponent) {
                        detail = String.format(Messages.LEGEND_DETAIL, ((LegendComponent) c).getDescription());
                    }
                    // Pictures and other legends are reported as warnings with detail; any other
                    // component is logged as an error.
                    reporter.log(detail != null ? Severity.WARNING : Severity.ERROR, Messages.UNSUPPORTED_COMPONENT,
                            detail != null ? detail : c.getClass().getName(), c.getWidthValue(), c.getHeightValue());
                }

                // Drawn elements leave the undrawn set and are snapped to the grid.
                if (el != null) {
                    drawnShapes.remove(el);
                    snapToGrid(el);
                }
            }
        }
    }

    private void placeChart(Point p, ChartComponent comp) {
        // Only charts with a name can be matched to a chart spec.
        if (comp.getName() == null) {
            return;
        }

        ChartSpec spec = chartSpecs.get(toLookupKey(comp.getName()));
        if (spec == null) {
            // A table spec with the same name is reported separately from the missing chart.
            final TableSpec tableSpec = tableSpecs.get(toLookupKey(comp.getName()));
            if (tableSpec != null) {
                reporter.log(Severity.WARNING, Messages.TABLE_REFERENCE, tableSpec.getName(), tableSpec.getLine());
            }
            reporter.log(Severity.WARNING, Messages.CHART_MISSING, comp.getName());
            return;
        }

        final OMAbstractChart chart = ElementFactory.create(spec.isStacked() ? OMTimeStackChart.class : OMTimePlot.class, mainClass);

        String name = spec.getName();
        // Taken names get _2, _3 and so on, so Population becomes Population_2 if a variable
        // already uses Population.
        if (elementsByName.containsKey(toLookupKey(name))) {
            int index = 2;
            do {
                name = spec.getName() + "_" + index;
                ++index;
            } while (elementsByName.containsKey(toLookupKey(name)));
        }

        chart.setName(toJavaIdentifier(name, chart));
        // Centre and half sizes give the box: centre (300,200) with radius 150 and extent 100
        // gives 300 by 200 at (150,100) plus the view origin.
        chart.setX(p.x + comp.getCenterX() - comp.getRadius());
        chart.setY(p.y + comp.getCenterY() - comp.getExtent());
        int width = 2 * comp.getRadius();
        int height = 2 * comp.getExtent();
        chart.setWidth(width);
        chart.setHeight(height);

        // The legend takes 20 per series up to a quarter of the height: three series in a chart
        // 200 high get min(60, 50) = 50.
        int legendSize = Math.min(20 * spec.getSeries().size(), height / 4);

        chart.getLegend().setSize(legendSize);
        chart.getLegend().setPlace(PlaceEnum.SOUTH);

        OMChartArea area = chart.getChartArea();
        // The plot area is inset on both sides by at most 50, and its height also leaves room for
        // the legend.
        area.setXOffset(Math.min(50, width / 3));
        area.setYOffset(Math.min(50, height / 4));
        area.setWidth(width - area.getXOffset() * 2.0);
        area.setHeight(height - area.getYOffset() * 2.0 - legendSize);

        //set area color
        switch (spec.getAreaStyle()) {
            // Style 0 keeps the default background; every other style uses one fixed background
            // color.
            case 0:
                break;
            default:
                area.setBackgroundColor(0xffc0c0c0);
                break;
        }

        if (chart instanceof IHorizontalScaleType) {
            IHorizontalScaleType hp = (IHorizontalScaleType) chart;
            hp.setHorScaleType(spec.getHorScaleType());
            hp.setHorScaleFromExpression(spec.getHorScaleFrom());
            hp.setHorScaleToExpression(spec.getHorScaleTo());
        }
        if (chart instanceof IVerticalScaleType) {
            IVerticalScaleType vp = (IVerticalScaleType) chart;
            vp.setVerScaleType(spec.getVerScaleType());
            vp.setVerScaleFromExpression(spec.getVerScaleFrom());
            vp.setVerScaleToExpression(spec.getVerScaleTo());
        }

        chart.setShowLegend(spec.isShowLegend());

        // The title is centred 20 above the chart.
        if (spec.getTitle() != null) {
            OMText title = ElementFactory.create(OMText.class, mainClass);
            title.setAlignment(AlignmentEnum.CENTER);
            title.setX(chart.getX() + chart.getWidth() / 2);
            title.setY(chart.getY() - 20);
            title.setText(spec.getTitle());
            title.setFont(new Font("SansSerif", 20, java.awt.Font.PLAIN));
            mainClass.addModelElement(title);
        }

        int colorIndex = 0;
        for (ChartSpec.Series s : spec.getSeries()) {
            // The series label falls back to the variable name, while the plotted name is resolved
            // as an item or element.
            String displayName = s.getDisplayName() != null ? s.getDisplayName() : s.getVariableName();
            final String name1 = resolveItemName(s.getVariableName(), chart);

            Integer color = s.getColor();
            if (color == null) {
                // Series without their own color take the next palette entry, wrapping after the
                // last one.
                color = seriesColors[colorIndex % seriesColors.length];
            }

            if (chart instanceof OMTimePlot) {
                TimePlot tp = (TimePlot) chart;
                OMPlotExpression exp = new PlotExpression(displayName, null, name1, null, color);
                exp.setLineWidth(s.getLineWidth());
                // Line charts draw lines without point markers; otherwise points are drawn without
                // lines.
                if (spec.isLineChart()) {
                    exp.setPointStyle(PointStyleEnum.NONE);
                    tp.setDrawLine(true);
                } else {
                    exp.setPointStyle(s.getPointStyle());
                    tp.setDrawLine(false);
                }
                tp.addDatasetExpression(exp);
            } else {
                TimeStackChart tsp = (TimeStackChart) chart;
                DataSequenceExpression dse = new DataSequenceExpression(displayName, null, name1, color);
                tsp.addDatasetExpression(dse);
            }
            ++colorIndex;
        }

        if (spec.getSeries().size() > 1) {
            reporter.log(Severity.INFO, chart, Messages.MULTIPLE_SERIES, comp.getName());
        }
        if (spec.isStacked()) {
            reporter.log(Severity.INFO, chart, Messages.STACKED_CHART, comp.getName(), Defaults.DEFAULT_NAME);
        }

        chart.setAutoUpdate(true);
        mainClass.addModelElement(chart);
        // Registering the chart makes later charts with the same name pick a numbered one.
        registerElement(toLookupKey(name), chart, false);
    }

    /**
     * Default series palette cycled by placeChart.
     */
    private final Integer[] seriesColors = new Integer[]{
            0xff0000ff, 0xffff0000, 0xff008000, 0xff808080, 0xff000000, 0xff800000, 0xff00ffff, 0xff800080, 0xff00ff00, 0xffff00ff, 0xff808000
    };

    private void placeSlider(ViewSpec spec, Point point, SliderComponent comp) {
        // A known variable is linked to the slider; the only unknown name accepted is final_time,
        // which drives the engine stop time through action code instead of a link.
        final String name = toLookupKey(comp.getName());
        OMAbstractModelElement var = findElement(name, true, false, false);
        String varName = null;
        String defValue = null;
        String actionCode = null;
        if (var != null) {
            actionCode = var.getName();
            defValue = actionCode;
        } else {
            if (!FINAL_TIME.equals(name)) {
                reporter.log(Severity.WARNING, Messages.SLIDER_UNKNOWN, comp.getName());
                return;
            }
            defValue = "getEngine().getStopTime()";
            varName = "getEngine().setStopTime( value );";
            actionCode = "<StopTime>";
            reporter.log(Severity.INFO, Messages.SLIDER_STOP_TIME);
        }

        final OMSlider s = ElementFactory.create(OMSlider.class, mainClass);
        // Indices are resolved and appended, so a slider for rate over two items links to
        // rate[North, South].
        if (comp.getIndices() != null) {
            StringBuilder dims = new StringBuilder(actionCode);
            dims.append('[');
            for (Iterator<TextLiteral> it = comp.getIndices().iterator(); it.hasNext(); ) {
                dims.append(resolveItemName(it.next().getText(), s));
                if (it.hasNext()) {
                    dims.append(", ");
                }
            }
            dims.append(']');
            actionCode = dims.toString();
        }

        // Bounds are kept as text from the component's numbers.
        s.setMinValue(String.valueOf(comp.getMinValue()));
        s.setMaxValue(String.valueOf(comp.getMaxValue()));

        // Position and size come from the centre and half sizes, as for charts.
        s.setX(point.x + comp.getX() - comp.getRadius());
        s.setY(point.y + comp.getY() - comp.getExtent());
        s.setWidth(2 * comp.getRadius());
        s.setHeight(2 * comp.getExtent());

        // The slider is linked to a variable only when no stop-time action code was set.
        final boolean linkToFlag = varName == null;
        s.setLinkTo(linkToFlag);
        if (linkToFlag) {
            s.setLink(new VariableReference(actionCode));
        } else {
            s.setDefaultValueCode(defValue);
            s.setActionCode(varName);
        }
        mainClass.addModelElement(s);

        // Slider texts use the view font, completed with defaults; with no view font they keep the
        // default font.
        final FontSpec font = mergeFont(spec.getFont(), null, null);
        if (comp.isShowValue()) {
            // The value text is centred 3 below the slider and shows the variable name, an equals
            // sign and the formatted value.
            OMText value = ElementFactory.create(OMText.class, mainClass);
            value.setX(s.getX() + s.getWidth() / 2);
            value.setY(s.getY() + s.getHeight() + 3);
            value.setAlignment(AlignmentEnum.CENTER);
            value.setText(actionCode);
            value.setTextCode("\"" + actionCode + "=\" + format(" + defValue + ")");
            if (font != null) {
                value.setFont(toFont(font));
            }
            mainClass.addModelElement(value);
        }

        // Minimum and maximum texts sit at the left and right ends 3 below the slider and are
        // refreshed from the slider's current bounds.
        OMText min = ElementFactory.create(OMText.class, mainClass);
        min.setX(s.getX());
        min.setY(s.getY() + s.getHeight() + 3);
        min.setAlignment(AlignmentEnum.LEFT);
        min.setText(s.getMinValue());
        min.setTextCode("format(" + s.getName() + ".getMin())");
        if (font != null) {
            min.setFont(toFont(font));
        }
        mainClass.addModelElement(min);

        OMText max = ElementFactory.create(OMText.class, mainClass);
        max.setX(s.getX() + s.getWidth());
        max.setY(s.getY() + s.getHeight() + 3);
        max.setAlignment(AlignmentEnum.RIGHT);
        max.setText(s.getMaxValue());
        max.setTextCode("format(" + s.getName() + ".getMax())");
        if (font != null) {
            max.setFont(toFont(font));
        }
        mainClass.addModelElement(max);
    }

    private void placeText(ViewSpec spec, Point p, TextComponent comp) {
        final String text = comp.getText() != null ? comp.getText() : "";

        switch (comp.getType()) {
            // Types 4 and 5 are causal loop markers, 4 being clockwise; polarity codes 1 to 4 mean
            // -, +, B and R.
            case 4:
            case 5: {
                final OMCausalLoop loop = ElementFactory.create(OMCausalLoop.class, mainClass);
                loop.setX(p.x + comp.getX());
                loop.setY(p.y + comp.getY());
                loop.setClockwise(comp.getType() == 4);
                String polarity;
                switch (comp.getLoopPolarity()) {
                    case 1:
                        polarity = "-";
                        break;
                    case 2:
                        polarity = "+";
                        break;
                    case 3:
                        polarity = "B";
                        break;
                    case 4:
                        polarity = "R";
                        break;
                    default:
                        polarity = "";
                        break;
                }

                // With text placement 1 to 4 the text is shown beside the marker; otherwise the
                // marker shows the polarity, or the text when there is no polarity.
                switch (comp.getTextPlacement()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        loop.setText(text);
                        loop.setType(polarity);
                        break;
                    default:
                        loop.setType(polarity.length() > 0 ? polarity : text);
                }

                mainClass.addModelElement(loop);
                break;
            }
            default: {
                // Empty texts produce nothing.
                if (text.length() <= 0) {
                    break;
                }
                OMText t = ElementFactory.create(OMText.class, mainClass);

                t.setAlignment(AlignmentEnum.CENTER);
                t.setX(p.x + comp.getX());
                // The text is centred horizontally on the component and moved up by half its
                // height.
                t.setY(p.y + comp.getY() - comp.getHalfHeight());
                t.setText(text);

                // Color order: the component's own color, the view's border color, then black.
                Color color = comp.isColorSet() ? comp.getColorValue() : spec.getBorderColor();

                if (color == null) {
                    color = Color.BLACK;
                }
                final Integer colorValue = toArgb(color);
                FontSpec font = mergeFont(comp.getFontSpec(), spec.getFont(), comp);
                t.setColor(colorValue);

                if (font != null) {
                    t.setFont(toFont(font));

                    // Underline and strikethrough are drawn as separate lines across the text
                    // width, at its bottom and middle.
                    if (font.isUnderline()) {
                        OMLine line = ElementFactory.create(OMLine.class, mainClass);
                        line.setX(p.x + comp.getX() - comp.getHalfWidth());
                        line.setY(p.y + comp.getY() + comp.getHalfHeight());
                        line.setDX(2 * comp.getHalfWidth());
                        line.setDY(0);
                        line.setLineColor(colorValue);
                        mainClass.addModelElement(line);
                    }
                    if (font.isStrikethrough()) {
                        OMLine line = ElementFactory.create(OMLine.class, mainClass);
                        line.setX(p.x + comp.getX() - comp.getHalfWidth());
                        line.setY(p.y + comp.getY());
                        line.setDX(2 * comp.getHalfWidth());
                        line.setDY(0);
                        line.setLineColor(colorValue);
                        mainClass.addModelElement(line);
                    }
                }
                mainClass.addModelElement(t);
            }
        }
    }

    /**
     * Combines fonts.
     * Returns the font given by 'specific', completed from the 'inherited' font
     * for the parts whose flags are not set on the component.
     *
     * @param specific  the font specified in the model
     * @param inherited the font specified for the view
     * @param comp      associated component with the flags for the font parts;
     *                  if a flag is not set the value is taken from 'inherited'
     * @return the combined font, or 'inherited' if 'specific' is null
     */
    private static FontSpec mergeFont(FontSpec specific, FontSpec inherited, GraphicComponent comp) {
        // With no component every flag counts as set, so a complete font comes back as is.
        if (specific == null) {
            return inherited;
        }

        // Each part comes from the specific font only when its flag is set and it has a value;
        // otherwise from the inherited font, then SansSerif or size 12. For example Arial with
        // size 0 over an inherited size 14 gives Arial 14.
        final boolean nameSet = comp == null || comp.isNameSet();
        final boolean sizeSet = comp == null || comp.isSizeSet();
        final boolean styleSet = comp == null || comp.isStyleSet();
        if (specific.getName() != null && specific.getSize() > 0 &&
                nameSet && sizeSet && styleSet) {
            return specific;
        }

        String name = null;
        int size = -1;

        if (specific.getName() != null && nameSet) {
            name = specific.getName();
        }
        if (name == null) {
            if (inherited != null && inherited.getName() != null) {
                name = inherited.getName();
            } else {
                name = "SansSerif";
            }
        }

        if (specific.getSize() > 0 && sizeSet) {
            size = specific.getSize();
        }
        if (size <= 0) {
            if (inherited != null && inherited.getSize() > 0) {
                size = inherited.getSize();
            } else {
                size = 12;
            }
        }

        // Style, underline and strikethrough come from the same font as a group: the specific one
        // if its style flag is set, otherwise the inherited one, otherwise plain.
        if (styleSet) {
            return new FontSpec(name, specific.getStyle(), size, specific.isUnderline(), specific.isStrikethrough());
        } else {
            if (inherited != null) {
                return new FontSpec(name, inherited.getStyle(), size, inherited.isUnderline(), inherited.isStrikethrough());
            } else {
                return new FontSpec(name, 0, size, false, false);
            }
        }
    }

    private void createViewAreas(List<ViewSpec> views) {
        for (int i = 0; i < views.size(); ++i) {
            ViewSpec spec = views.get(i);

            // One area per view at that view's origin, each sized to viewWidth by viewHeight.
            final OMViewArea area = ElementFactory.create(OMViewArea.class, mainClass);
            area.setTitle(spec.getName());
            String name = toJavaIdentifier(spec.getName(), null);
            String lookupName = toLookupKey(spec.getName());
            // An element already using the name makes the area's Java name end in an underscore;
            // the lookup key is prefixed, so the map never clashes.
            if (elementsByName.containsKey(lookupName)) {
                name += "_";
            }
            area.setName(name);
            area.setX(viewOrigins[i].x);
            area.setY(viewOrigins[i].y);
            area.setWidth(viewWidth);
            area.setHeight(viewHeight);
            mainClass.addModelElement(area);

            registerElement(VIEW_PREFIX + lookupName, area, false);
        }
    }

    private void convertLinks(List<ViewSpec> views) {
        // Scratch buffer reused by LinkRouter for every routed link.
        final double[] buf = new double[6];
        for (int i = 0; i < views.size(); i++) {
            ViewSpec spec = views.get(i);
            Point p = viewOrigins[i];
            // The view's text color, unless it is the default blue, serves as the color for links
            // that have none.
            final Color viewColor = getViewColor(spec);

            for (PositionedElement c : spec.getElements()) {
                if (!(c instanceof LinkComponent)) {
                    continue;
                }
                LinkComponent l = (LinkComponent) c;

                IConnection link = null;
                OMAbstractGraphicalElement source = null, target = null;
                SourceComponent flowNode = null;
                try {
                    // Arrow ends are found by index in the view. A valve end is replaced by the
                    // flow shape it belongs to, and a text at the other end moves the matching
                    // free end of the flow there.
                    PositionedElement start = spec.findElement(l.getSourceIndex());
                    PositionedElement end = spec.findElement(l.getTargetIndex());
                    if (start instanceof SourceComponent) {
                        flowNode = (SourceComponent) start;
                        start = flowNode.getLink();
                        if (end instanceof TextComponent) {
                            moveFlowEnd(start, (TextComponent) end, p, l.isStartAtSource());
                        }
                    }
                    if (end instanceof SourceComponent) {
                        flowNode = (SourceComponent) end;
                        end = flowNode.getLink();
                        if (start instanceof TextComponent) {
                            moveFlowEnd(end, (TextComponent) start, p, !l.isStartAtSource());
                        }
                    }
                    if (flowNode != null) {
                        moveValve(flowNode, p);
                    }

                    // Ends that are not shapes make the cast throw, and the catch below skips the
                    // model part of this arrow.
                    ShapeComponent sourceRef = (ShapeComponent) start;
                    ShapeComponent targetRef = (ShapeComponent) end;
                    source = elementsByShape.get(sourceRef);
                    target = elementsByShape.get(targetRef);
                    final IConnectable startEl = (IConnectable) findElement(sourceRef.getElementName(), false, true, false);
                    final IConnectable endEl = (IConnectable) findElement(targetRef.getElementName(), false, true, false);
                    // An arrow between a flow's valve and one of its ends re-points that end to
                    // the drawn element, which may be a shadow.
                    if (flowNode != null && startEl instanceof OMFlow && (((OMFlow) startEl).getTarget() == endEl || ((OMFlow) startEl).getSource() == endEl)) {
                        link = (OMFlow) startEl;
                        if (link.getTarget() == endEl) {
                            reconnect(link, link.getSource(), (IConnectable) target);
                        } else {
                            reconnect(link, (IConnectable) target, link.getTarget());
                        }

                        source = (OMAbstractGraphicalElement) link.getSource();
                        if (link.getSource() == endEl) {
                            target = (OMAbstractGraphicalElement) link.getTarget();
                        }
                    } else if (flowNode != null && endEl instanceof OMFlow && (((OMFlow) endEl).getSource() == startEl || ((OMFlow) endEl).getTarget() == startEl)) {
                        link = (OMFlow) endEl;
                        if (link.getSource() == startEl) {
                            reconnect(link, (IConnectable) source, link.getTarget());
                        } else {
                            reconnect(link, link.getSource(), (IConnectable) source);
                        }
                        target = (OMAbstractGraphicalElement) link.getTarget();
                        if (link.getTarget() == startEl) {
                            source = (OMAbstractGraphicalElement) link.getSource();
                        }
                    } else {
                        // Otherwise a link inferred from the equations is claimed in either
                        // direction, added to the class and re-pointed to the drawn elements;
                        // failing that, an existing connection is reused or a new link created.
                        link = linksByEnds.remove(new Pair<IConnectable, IConnectable>(startEl, endEl));
                        if (link == null) {
                            link = linksByEnds.remove(new Pair<IConnectable, IConnectable>(endEl, startEl));
                        }
                        IConnectable connectable = (IConnectable) source;
                        IConnectable connectable1 = (IConnectable) target;
                        if (link != null) {
                            mainClass.addModelElement((OMAbstractModelElement) link);
                            reconnect(link, connectable, connectable1);
                        } else {
                            link = findConnection(connectable, connectable1);
                            if (link == null) {
                                Link newLink = ModelUtilities.createLinkInstance(connectable, connectable1);
                                mainClass.addModelElement(newLink);
                                link = newLink;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                if (link != null) {
                    Color color = l.hasColor() ? l.getColor() : null;
                    if (color == null && (link instanceof OMLink)) {
                        color = viewColor;
                    }
                    if (color != null) {
                        // With light colors ignored, plain links skip blue at the minimum arrow
                        // style, and flows skip black below arrow style 21.
                        if (!ignoreLightColors ||
                                (link instanceof OMLink ? !color.equals(BLUE_COLOR) || l.getArrowStyle() != MIN_ARROW_STYLE :
                                        !isBlack(color) || l.getArrowStyle() < ARROW_STYLE_LIMIT)) {
                            setConnectionColor(link, toArgb(color));
                        }
                    }

                    // Faded arrows get an alpha, starting from the default link or flow color when
                    // none is set.
                    final int alpha = computeAlpha(l.getFadeLevel());
                    if (alpha != 0xff) {
                        Integer argb = getConnectionColor(link);
                        if (argb == null) {
                            argb = link instanceof OMLink ? LinkColors.DEFAULT_LINK : LinkColors.DEFAULT_FLOW;
                        }
                        // The alpha replaces the top byte of the existing ARGB before the value is
                        // converted.
                        setConnectionColor(link, ColorTools.convertTransparencyToColor(argb & 0x00ffffff | (alpha & 0xff) << 24));
                        reporter.log(Severity.INFO, (OMAbstractModelElement) link, Messages.LINK_FADED, source, target, l.getFadeLevel());
                    }

                    if (link instanceof OMLink) {
                        OMLink omLink = (OMLink) link;

                        Point pivot = null;
                        Character polarity = null;
                        if (source != null && target != null) {
                            // Only arrows with exactly one bend point are routed, as an arc
                            // through that point; any other shape is noted.
                            if (l.getPoints().size() == 1) {
                                pivot = l.getPoints().get(0);
                                LinkRouter.routeLink(omLink, source, p.x + pivot.x, p.y + pivot.y, target, buf);
                            } else {
                                reporter.log(Severity.NOTE, (OMAbstractModelElement) link, Messages.LINK_ROUTE_UNSUPPORTED, source, target);
                            }
                        }

                        if (l.getPolarity() != 0) {
                            // S and O polarities are stored lowercase.
                            polarity = (char) l.getPolarity();
                            if (polarity == 'S') {
                                polarity = 's';
                            } else if (polarity == 'O') {
                                polarity = 'o';
                            }

                            // With a bend point the polarity sits at the fraction of the arc found
                            // by computeArcPolarity; otherwise at a fixed offset chosen by the
                            // reverse flag. The flip flag negates the result.
                            omLink.setPolarityPosition(pivot != null ?
                                    computeArcPolarity((int) source.getX(), (int) source.getY(),
                                            p.x + pivot.x, p.y + pivot.y,
                                            (int) target.getX(), (int) target.getY(), l.isReverse()) :
                                    (l.isReverse() ? -0.95f : -0.5f));
                            if (l.isFlipPolarity()) {
                                omLink.setPolarityPosition(-omLink.getPolarityPosition());
                            }
                        }
                        omLink.setPolarity(polarity);
                        if (l.isDelayed()) {
                            omLink.setDelay(true);
                        }

                        // Arrow styles above 10 encode a width in the last digit, capped at 4: 13
                        // gives 3, 17 gives 4, and 11 keeps the default width.
                        if (l.getArrowStyle() > 10) {
                            int width = l.getArrowStyle() % 10;
                            if (width > 1) {
                                omLink.setLineWidth(Math.min(4, width));
                            }
                        }
                    }
                }
            }
        }
    }

    private void moveValve(final SourceComponent flowIcon, Point p) {
        // A valve drawn for a shadow moves the valve of the shadow's parent flow.
        OMAbstractModelElement linkedFlow = elementsByShape.get(flowIcon.getLink());
        if (linkedFlow instanceof OMShadow) {
            linkedFlow = linkedFlow.getParent();
        }
        if (!(linkedFlow instanceof OMFlow)) {
            return;
        }
        OMFlow flow = (OMFlow) linkedFlow;

        // The valve is point 1 of the flow's point list, snapped to the grid.
        GPoint valve = new GPoint(snap(p.x + flowIcon.getX(), gridSize), snap(p.y + flowIcon.getY(), gridSize));
        flow.getPointList().setPoint(valve, 1);
    }

    private void moveFlowEnd(final PositionedElement flow, final TextComponent end, Point p, boolean isSourceEnd) {
        // Only a free end that is still unset takes the text position; the source-end flag decides
        // whether the last or the first point is tried first.
        OMAbstractModelElement linkedFlow = elementsByShape.get(flow);
        if (linkedFlow instanceof OMShadow) {
            linkedFlow = linkedFlow.getParent();
        }
        if (!(linkedFlow instanceof OMFlow)) {
            return;
        }
        OMFlow flow1 = (OMFlow) linkedFlow;
        final GPointList nodes = (GPointList) flow1.getPointList();

        GPoint pt = new GPoint(snap(p.x + end.getX(), gridSize), snap(p.y + end.getY(), gridSize));
        if (isSourceEnd) {
            if (flow1.getTarget() == null && GeometryUtils.isUnset(nodes.getPoint(nodes.size() - 1))) {
                nodes.setPoint(pt, nodes.size() - 1);
            } else if (flow1.getSource() == null && GeometryUtils.isUnset(nodes.getPoint(0))) {
                nodes.setPoint(pt, 0);
            }
        } else {
            if (flow1.getSource() == null && GeometryUtils.isUnset(nodes.getPoint(0))) {
                nodes.setPoint(pt, 0);
            } else if (flow1.getTarget() == null && GeometryUtils.isUnset(nodes.getPoint(nodes.size() - 1))) {
                nodes.setPoint(pt, nodes.size() - 1);
            }
        }
    }

    private OMAbstractGraphicalElement replaceAuxWithFlow(ShapeComponent shape, Set<OMAbstractGraphicalElement> drawnShapes) {
        final String name = toLookupKey(shape.getElementName());
        final OMAbstractModelElement item = findElement(name, true, false, false);
        // Shapes whose element is missing or not graphical give null, which placeShapes skips.
        if (!(item instanceof OMAbstractGraphicalElement)) {
            return null;
        }
        OMAbstractGraphicalElement var = (OMAbstractGraphicalElement) item;

        // An auxiliary variable drawn with a valve is turned into a flow
        if (shape.getConnector() == null || !(var instanceof OMAuxVariable)) {
            // Later shapes with the same name find the flow, because registerElement below
            // replaced the aux under its key.
            return var;
        }

        OMAuxVariable omAuxVar = (OMAuxVariable) var;

        mainClass.removeModelElement(omAuxVar);

        OMFlow flow = ElementFactory.create(OMFlow.class, mainClass);
        GPointList points = (GPointList) flow.getPointList();
        // The new flow gets three unset points with the valve at index 1; convertLinks and
        // moveValve fill them in later.
        points.setSize(3);
        points.setPoint(GeometryUtils.UNSET_POINT, 0);
        points.setPoint(GeometryUtils.UNSET_POINT, 1);
        points.setPoint(GeometryUtils.UNSET_POINT, 2);
        flow.setValveIndex(1);
        flow.setShowLabel(true);

        // Every property, slice, connection and shadow of the aux is copied to the flow, so
        // equations and links are kept.
        flow.setName(omAuxVar.getName());
        flow.setDescription(omAuxVar.getDescription());
        flow.setExternal(omAuxVar.isExternal());
        flow.setConstant(omAuxVar.isConstant());
        flow.setArray(omAuxVar.isArray());
        flow.setFormula(omAuxVar.getFormula());
        flow.setValue(omAuxVar.getValue());
        for (OMCustomExpression expression : (List<OMCustomExpression>) (List) omAuxVar.getCustomExpressions()) {
            flow.addModelElement(expression);
        }
        flow.setDimensions(omAuxVar.getDimensions());
        flow.setUnit(omAuxVar.getUnit());
        flow.setUseUnits(omAuxVar.isUseUnits());
        flow.setX(omAuxVar.getX());
        flow.setY(omAuxVar.getY());
        flow.getLabel().setX(omAuxVar.getLabel().getX());
        flow.getLabel().setY(omAuxVar.getLabel().getY());
        for (IConnection connection : (Collection<IConnection>) (Collection) omAuxVar.getIncomingConnections()) {
            flow.addIncomingConnection(connection);
        }
        for (IConnection connection : (Collection<IConnection>) (Collection) omAuxVar.getOutgoingConnections()) {
            flow.addOutgoingConnection(connection);
        }
        for (OMShadow shadow : (Collection<OMShadow>) (Collection) omAuxVar.getShadows()) {
            final OMShadow shadow1 = addShadow((IShadowable) flow);
            shadow1.setX(shadow.getX());
            shadow1.setY(shadow.getY());
            shadow1.getLabel().setX(shadow.getLabel().getX());
            shadow1.getLabel().setY(shadow.getLabel().getY());
            // Queued links and shape mappings are rekeyed from each old shadow, and then from the
            // aux itself, to their replacements.
            moveConnections((IConnectable) shadow, (IConnectable) shadow1, linksByEnds);
            replaceElement((OMAbstractGraphicalElement) shadow, (OMAbstractGraphicalElement) shadow1, elementsByShape);
        }
        moveConnections((IConnectable) omAuxVar, (IConnectable) flow, linksByEnds);
        replaceElement((OMAbstractGraphicalElement) omAuxVar, (OMAbstractGraphicalElement) flow, elementsByShape);
        // Elements queued to sit beside the aux now sit beside the flow.
        for (int i = 0; i < pendingPlacements.size(); i++) {
            PendingPlacement placement = pendingPlacements.get(i);
            if (placement.target == omAuxVar) {
                pendingPlacements.set(i, new PendingPlacement(placement.element, flow));
            }
        }

        // Stocks the aux fed become the flow's ends, or get signed links once both ends are taken.
        final List<Pair<OMStockVariable, Boolean>> conns = auxToStocks.remove(omAuxVar);
        if (conns != null) {
            for (Pair<OMStockVariable, Boolean> pair : conns) {
                connectFlow(flow, pair.getValue0(), pair.getValue1());
            }
        }

        mainClass.addModelElement(flow);
        // Replacing keeps the aux's slot in elementList, so the element order stays the same.
        registerElement(name, flow, true);
        if (drawnShapes.remove(omAuxVar)) {
            drawnShapes.add(flow);
        }
        return flow;
    }

    private static void reconnect(IConnection link, IConnectable source, IConnectable target) {
        IConnectable originalSource = link.getSource();
        // Only an end that differs is moved; a changed end must not be null, because the new end's
        // add method is called on it.
        if (originalSource != source) {
            if (originalSource != null) {
                originalSource.removeOutgoingConnection(link);
            }

            link.setSource(source);
            source.addOutgoingConnection(link);
        }
        IConnectable originalTarget = link.getTarget();
        if (originalTarget != target) {
            if (originalTarget != null) {
                originalTarget.removeIncomingConnection(link);
            }
            link.setTarget(target);
            target.addIncomingConnection(link);
        }
    }

    private static float computeArcPolarity(int sX, int sY, int mX, int mY, int eX, int eY, boolean isPolarityPositive) {
        // side is the negated sign of the cross product and picks the arc direction.
        int side = (int) -Math.signum(crossProduct(sX, sY, mX, mY, eX, eY));

        float dx1 = mX - sX;
        float dx2 = eX - sX;

        float dy1 = mY - sY;
        float dy2 = eY - sY;

        // l1 and l2 are the right-hand sides of the two perpendicular-bisector equations used for
        // the circle centre below.
        float l1 = (dx1 * (mX + sX) + dy1 * (mY + sY)) / 2;
        float l2 = (dx2 * (eX + sX) + dy2 * (eY + sY)) / 2;

        float center_d = dx1 * dy2 - dx2 * dy1;

        // The three points are collinear
        if (Math.abs(center_d) < 1.0E-6) {
            // For collinear points the result is where the middle point lies along the chord:
            // start (0,0), middle (5,0), end (10,0) give 0.5.
            if (isPolarityPositive) {
                return -0.95f;
            }
            return dx2 != 0 ? dx1 / dx2 : dy2 != 0 ? dy1 / dy2 : 0.5f;
        }

        // With the flag set the position is fixed near the end of the arc on the chosen side.
        if (isPolarityPositive) {
            return side * 0.95f;
        }

        // Center of the circle through the start, middle and end points
        float center_x = (l1 * dy2 - l2 * dy1) / center_d;
        // Start (0,0), middle (5,5), end (10,0) give a centre at (5,0).
        float center_y = (l2 * dx1 - l1 * dx2) / center_d;

        float angleStart = (float) Math.atan2(sY - center_y, sX - center_x);
        float angleEnd = (float) Math.atan2(eY - center_y, eX - center_x);
        float angleMid = (float) Math.atan2(mY - center_y, mX - center_x);

        // Angles are unwound so they run one way from start through middle to end.
        if (side > 0) {
            while (angleMid > angleStart) {
                angleMid -= (2 * Math.PI);
            }
            while (angleEnd > angleMid) {
                angleEnd -= (2 * Math.PI);
            }
        } else {
            while (angleMid < angleStart) {
                angleMid += (2 * Math.PI);
            }
            while (angleEnd < angleMid) {
                angleEnd += (2 * Math.PI);
            }
        }
        // The middle's share of the sweep, times side: the example above gives angles pi, pi/2 and
        // 0, so (pi/2 - pi)/(0 - pi) = 0.5.
        return side * (angleMid - angleStart) / (angleEnd - angleStart);
    }

    static double crossProduct(double sX, double sY, double mX, double mY, double eX, double eY) {
        // z part of the cross product of (middle - start) and (end - start); zero when the three
        // points are collinear.
        return (mX - sX) * (eY - sY) - (mY - sY) * (eX - sX);
    }

    private IConnection findConnection(IConnectable source, IConnectable target) {
        // Returns the first outgoing connection of source that ends at target, or null.
        for (Iterator<IConnection> i = source.getOutgoingConnections().iterator(); i.hasNext(); ) {
            IConnection c = i.next();
            if (c.getTarget() == target) {
                return c;
            }
        }
        return null;
    }

    private static Integer getConnectionColor(IConnection link) {
        // Connections here are either links or flows; anything that is not a link is cast to a
        // flow.
        return link instanceof OMLink ? ((OMLink) link).getColor() : ((OMFlow) link).getColor();
    }

    private static void setConnectionColor(IConnection link, int color) {
        if (link instanceof OMLink) {
            ((OMLink) link).setColor(color);
        } else {
            ((OMFlow) link).setColor(color);
        }
    }

    static Color getViewColor(ViewSpec spec) {
        // Blue text is treated as no color.
        Color color = spec.getTextColor();
        if (BLUE_COLOR.equals(color)) {
            color = null;
        }
        return color;
    }

    private int computeAlpha(int fadeLevel) {
        // Fade 0 is opaque; otherwise with maxFadeLevel 4, fade 1 gives round(255*4/5) = 204 and
        // fade 4 gives 51, so higher levels fade more.
        int val = Math.max(0, Math.min(fadeLevel, maxFadeLevel));
        if (val == 0) {
            return 0xff;
        }
        return Math.round(255 * (float) (maxFadeLevel - val + 1) / (float) (maxFadeLevel + 1));
    }

    private OMShadow addShadow(IShadowable parent) {
        // The shadow is created in Main and attached to its parent.
        OMShadow shadow = ElementFactory.create(OMShadow.class, mainClass);
        parent.addShadow(shadow);
        return shadow;
    }

    private Font toFont(FontSpec font) {
        return new Font(font.getName(), font.getSize(), font.getStyle());
    }

    private void snapToGrid(IMovable el) {
        // A grid of 1 leaves positions alone; otherwise position and size are rounded to the grid
        // and each size is at least one cell, so with grid 10 x 34 becomes 30 and width 4 becomes
        // 10.
        if (gridSize > 1) {
            el.setX(snap((int) el.getX(), gridSize));
            el.setY(snap((int) el.getY(), gridSize));

            if (el instanceof IResizable) {
                IResizable r = (IResizable) el;
                r.setWidth(Math.max(snap((int) r.getWidth(), gridSize), gridSize));
                r.setHeight(Math.max(snap((int) r.getHeight(), gridSize), gridSize));
            }
        }
    }

    private static int snap(int input, int grid) {
        // Rounds to the nearest multiple, halves going up: 35 gives 40 and -35 gives -30 with grid
        // 10.
        return (int) (Math.round((double) input / (double) grid) * grid);
    }

    private static int toArgb(Color color) {
        // Packs alpha, red, green and blue into one int, eight bits each from the top.
        return ((color.getAlpha() & 0xff) << 24) |
                ((color.getRed() & 0xff) << 16) |
                ((color.getGreen() & 0xff) << 8) |
                (color.getBlue() & 0xff);
    }

    public void setKeepUserNames(boolean keepUserNames) {
        this.keepUserNames = keepUserNames;
    }

    public void setCapitalizeDimensionNames(boolean set) {
        capitalizeDimensionNames = set;
    }

    public void setViewsPerLine(final int viewsPerLine) {
        // Zero or a negative value means no limit.
        this.viewsPerLine = viewsPerLine > 0 ? viewsPerLine : Integer.MAX_VALUE;
    }

    public void setViewsArrangement(final ViewsArrangement viewsArrangement) {
        this.viewsArrangement = viewsArrangement;
    }

    public void setAddNavigationButtons(final boolean addNavigationButtons) {
        this.addNavigationButtons = addNavigationButtons;
    }

    public void setGridSize(final int gridSize) {
        // Values below 1 become 1, which turns grid snapping off.
        this.gridSize = Math.max(1, gridSize);
    }

    public void setIgnoreLightColors(boolean ignoreLightColors) {
        this.ignoreLightColors = ignoreLightColors;
    }

    public ImportLogger getReporter() {
        // Null outside convert, because resetState clears it.
        return reporter;
    }
}
