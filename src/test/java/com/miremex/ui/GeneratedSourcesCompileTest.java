package com.miremex.ui;

import com.miremex.engine.ExperimentOptimization;
import com.miremex.objectmodel.elements.agents.EnvironmentProperties;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.opttek.optquest.COptQuestSolution;
import com.opttek.optquest.COptQuestVariable;
import com.miremex.codegen.SourceManager;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.IRunConfiguration;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.ExperimentTest;
import com.miremex.engine.ExperimentParamVariation;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.engine.ExperimentCompareRuns;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.elements.MarkupSegmentLineDescriptor;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.LineArrowEnum;
import com.miremex.objectmodel.elements.graphical.LineArrowPositionEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Statechart;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.TestExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.engine.markup.OverheadCraneTest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.net.URI;
import java.net.URL;
import java.lang.reflect.Method;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sources the build's SourceManager generates compile against the engine: for a small model (an options list, a
 * dimension and a Java class that imports the list's options and the dimensions statically; an options list excluded
 * from the build gets neither source nor import), and for a test experiment of the quickstart model, which then runs its
 * Main behind the gate, and for the run configuration of the quickstart model.
 */
public class GeneratedSourcesCompileTest {

    @Test
    void modelSourcesCompile(@TempDir Path out) throws Exception {
        Model model = (Model) GeneratedSourcesParseTest.Depot.create().sizes().getModel();
        Dimension zone = new Dimension();
        zone.setName("Zone");
        zone.setType(DimensionTypeEnum.enumeration);
        model.addModelElement(zone);
        for (String name : List.of("NORTH", "SOUTH")) {
            DimensionItem item = new DimensionItem();
            item.setName(name);
            zone.addModelElement(item);
        }
        OptionsList legacy = new OptionsList();
        legacy.setName("Legacy");
        legacy.setExcludeFromBuild(true);
        model.addModelElement(legacy);
        Map<String, String> sources = new SourceManager(model, 0L).generateSources();
        assertEquals(Set.of("Size", "Packing", "HyperArrays"), sources.keySet());

        compile(sources, "depot", out).close();
        assertTrue(Files.exists(out.resolve("depot/HyperArrays.class")));
    }

    /** The test experiment's hook reads the root when the run of the simulation it names ends. */
    @Test
    void testExperimentSourceRunsTheModel(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Quickstart");
        model.setJavaPackageName("quickstart");
        SimulationExperiment simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        model.addModelElement(simulation);
        TestExperiment check = new TestExperiment();
        check.setName("TicksCheck");
        check.setSimulationReference(new ClassReference<>(simulation));
        check.setOnBeforeStopCode("stopTicks = ((Main) root).ticks;");
        check.setAdditionalCode("public int stopTicks = -1;");
        model.addModelElement(check);
        Map<String, String> sources = new SourceManager(model, 0L).generateSources();
        assertEquals(Set.of("Simulation", "TicksCheck"), sources.keySet());

        try (URLClassLoader loader = compile(sources, "quickstart", out)) {
            ExperimentTest<?> test = (ExperimentTest<?>) loader.loadClass("quickstart.TicksCheck").getConstructor().newInstance();
            BehindTheGate.runTest(test);
            assertEquals(10, test.getClass().getField("stopTicks").getInt(test));
        }
    }

    /** The run configuration sets up the engine (stop at time 100 by default) and creates the quickstart's Main on it. */
    @Test
    void runConfigurationSourceCreatesTheRoot(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Quickstart", "quickstart");
        Model model = main.getModel();
        RunConfiguration cfg = model.getRunConfiguration();
        cfg.setName("Run");
        cfg.setActiveObjectClassReference(new ClassReference<>(main));
        String source = RunConfigurationGenerator.forSeparator("\n").generateCode(cfg, new ArrayList<>(), GeneratedSourcesParseTest.BUILD);

        try (URLClassLoader loader = compile(Map.of("Run", source), "quickstart", out)) {
            @SuppressWarnings("unchecked")
            IRunConfiguration<Agent> run = (IRunConfiguration<Agent>) loader.loadClass("quickstart.Run").getConstructor().newInstance();
            Engine engine = new Engine();
            run.setupEngine(engine);
            assertEquals(100.0, engine.getStopTime());
            Agent root = run.createRootAgent(engine);
            assertEquals("quickstart.Main", root.getClass().getName());
            assertSame(engine, root.getEngine());
        }
    }

    /**
     * The parameter-variation experiment of a sensitivity analysis (as the new experiment wizard makes it) varies the
     * root's parameter over its range: 1 to 3 by 0.5 gives five runs, the fourth with 2.5. Built as the build job
     * builds (generation mode 1), its enabled stop conditions read the parameter of the root; disabled ones are left out.
     */
    @Test
    void parameterVariationVariesTheRangeParameter(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Sweep", "sweep");
        Parameter rate = new Parameter();
        rate.setName("rate");
        rate.setType("double");
        rate.setDefaultValue(new CodeValue("0.5"));
        main.addModelElement(rate);
        RangeVariationParamValue range = new RangeVariationParamValue(null, rate);
        range.setType(RangeVariationParamTypeEnum.RANGE);
        range.setFrom(new CodeValue("1"));
        range.setTo(new CodeValue("3"));
        range.setStep(new CodeValue("0.5"));
        ParamVariationExperiment experiment = ExperimentElementFactory.createSensitivityAnalysis(main.getModel(), main, "RateSweep",
                rate, range, null, new ExperimentItem[] { new ExperimentItem("doubled", "root.rate * 2") });
        experiment.getModelTimeProperties().getAdditionalStopConditions().add(new ConditionBase(true, "rate > 2"));
        experiment.getModelTimeProperties().getAdditionalStopConditions().add(new ConditionBase(false, "true"));
        addFrame(experiment);
        main.getModel().addModelElement(experiment);
        main.getModel().setGenerationMode(1);
        Map<String, String> sources = new SourceManager(main.getModel(), 0L).generateSources();

        try (URLClassLoader loader = compile(sources, "sweep", out)) {
            @SuppressWarnings("unchecked")
            ExperimentParamVariation<Agent> sweep = (ExperimentParamVariation<Agent>) loader.loadClass("sweep.RateSweep").getConstructor().newInstance();
            assertArrayEquals(new int[] { 5 }, sweep.calculateRangeParameterValuesNumbers());
            assertEquals(5, sweep.getMaximumIterations());
            Agent root = sweep.createRoot(new Engine());
            sweep.setupRangeVariedParameter(root, 0, 3, false);
            assertEquals(2.5, root.getClass().getField("rate").getDouble(root));
            assertTrue(sweep.evaluateStopConditions(root));
            sweep.setupRangeVariedParameter(root, 0, 1, false);
            assertFalse(sweep.evaluateStopConditions(root));
        }
    }

    /** A Monte Carlo experiment gives the root's parameter the value of its expression in each of its runs. */
    @Test
    void monteCarloSetsTheParameterFromItsExpression(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Chance", "chance");
        Parameter rate = new Parameter();
        rate.setName("rate");
        rate.setType("double");
        rate.setDefaultValue(new CodeValue("0"));
        main.addModelElement(rate);
        main.getModel().addModelElement(ExperimentElementFactory.createMonteCarlo(main.getModel(), main, "Draws", 7,
                Map.of(rate, "uniform(1, 2)"), new ExperimentItem[0], new ResultEntry[0]));

        try (URLClassLoader loader = compile(new SourceManager(main.getModel(), 0L).generateSources(), "chance", out)) {
            @SuppressWarnings("unchecked")
            ExperimentParamVariation<Agent> draws = (ExperimentParamVariation<Agent>) loader.loadClass("chance.Draws").getConstructor().newInstance();
            assertEquals(7, draws.getMaximumIterations());
            Agent root = draws.createRoot(new Engine());
            draws.setupRootParameters(root, 0, false);
            double drawn = root.getClass().getField("rate").getDouble(root);
            assertTrue(drawn >= 1 && drawn < 2, String.valueOf(drawn));
        }
    }

    /**
     * The traffic light an agent type's generated code creates, by the newer generator and by the older one, is an
     * engine light over the agent's stop line, with the line's signal in each phase and the phases lasting as the
     * model's duration expressions say (the agent's creation code, written here by hand, assigns the light from its
     * generated factory method).
     */
    @Test
    void trafficLightSourceCreatesTheLight(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setJavaPackageName("town");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        RoadStopline entry = new RoadStopline();
        entry.setName("entry");
        main.addModelElement(entry);
        TrafficLight light = new TrafficLight();
        light.setName("light");
        light.setType(TrafficLightType.STOP_LINES);
        light.getLines().add(entry);
        light.getDurations().add(new CodeValue("20"));
        light.getDurations().add(new CodeValue("2 * 2.5"));
        light.getStates().add(List.of(TrafficLightState.GREEN, TrafficLightState.RED));
        main.addModelElement(light);
        Map<String, String> generated = Map.of(
                "newer", TrafficLightGenerator.withLineSeparator("\n").generateTrafficLights(model, main, new ArrayList<>(), GeneratedSourcesParseTest.BUILD),
                "older", TrafficLightCodeGenerator.withSeparator("\n").generateTrafficLightCode(model, main, new ArrayList<>(), 0L));

        for (Map.Entry<String, String> members : generated.entrySet()) {
            String source = "package town;\nimport com.miremex.engine.*;\nimport com.miremex.engine.markup.*;\n"
                    + "public class Main extends Agent {\n  public StopLine entry = new StopLine();\n"
                    + "  public Main(Engine engine) { super(engine, null, null); light = _light_xjal(); }\n" + members.getValue() + "\n}\n";
            try (URLClassLoader loader = compile(Map.of("Main", source), "town", Files.createDirectory(out.resolve(members.getKey())))) {
                Class<?> type = loader.loadClass("town.Main");
                Agent agent = (Agent) type.getConstructor(Engine.class).newInstance(new Engine());
                com.miremex.engine.markup.TrafficLight<?> engineLight = (com.miremex.engine.markup.TrafficLight<?>) type.getField("light").get(agent);
                assertEquals(List.of(type.getField("entry").get(agent)), engineLight.getSignalElements());
                assertEquals(List.of(List.of(TrafficLightSignal.SIGNAL_GREEN, TrafficLightSignal.SIGNAL_RED)), engineLight.getPhaseSignals());
                assertEquals(20, engineLight.getPhaseDuration(0, com.miremex.engine.TimeUnits.SECOND));
                assertEquals(5, engineLight.getPhaseDuration(1, com.miremex.engine.TimeUnits.SECOND));
            }
        }
    }

    /**
     * An agent type with a parameter, variables, a cyclic event, a rate event and a statechart,
     * generated as the build does with the model's run configuration, runs to the stop time: the
     * cyclic event adds the parameter to a variable at times 1, 2, ... 10, the rate event (5 per
     * second) counts its occurrences, the condition event notes when the variable reached 9 (time
     * 4, the cyclic event telling the agent it changed); the light stays 3 time units green and 2 red,
     * counting its switches, and is green again at time 10.
     */
    @Test
    void agentTypeRunsThroughItsRunConfiguration(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Ticker", "ticker");
        Parameter step = new Parameter();
        step.setName("step");
        step.setType("int");
        step.setDefaultValue(new CodeValue("2"));
        main.addModelElement(step);
        for (String name : List.of("count", "switches", "arrivals", "fullAt")) {
            PlainVariable variable = new PlainVariable();
            variable.setName(name);
            variable.setType("int");
            variable.setInitialValue(new CodeValue(name.equals("count") ? "1" : "0"));
            main.addModelElement(variable);
        }
        Event tick = new Event();
        tick.setName("tick");
        tick.setMode(EventTimeoutModeEnum.cyclic);
        tick.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
        tick.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
        tick.setAction("count += step; onChange();");
        main.addModelElement(tick);
        Event arrival = new Event();
        arrival.setName("arrival");
        arrival.setTriggerType(EventTriggerTypeEnum.rate);
        arrival.setRate(new CodeUnitValue<>("5", RateUnits.PER_SECOND));
        arrival.setAction("arrivals++;");
        main.addModelElement(arrival);
        Event full = new Event();
        full.setName("full");
        full.setTriggerType(EventTriggerTypeEnum.condition);
        full.setCondition("count >= 9");
        full.setAction("fullAt = (int) time();");
        main.addModelElement(full);
        State green = state(main, "green");
        State red = state(main, "red");
        EntryPoint entry = new EntryPoint();
        entry.setName("light_entry");
        entry.setTarget(green);
        main.addModelElement(entry);
        Statechart light = new Statechart();
        light.setName("light");
        light.setEntryPoint(entry);
        main.addModelElement(light);
        transition(main, "toRed", green, red, "3");
        transition(main, "toGreen", red, green, "2");

        runGenerated(main, 10, out, (engine, root) -> {
            root.setParametersToDefaultValues();
            BehindTheGate.run(engine, root);
            assertEquals(10.0, engine.time());
            assertEquals(21, root.getClass().getField("count").getInt(root));
            assertEquals(4, root.getClass().getField("switches").getInt(root));
            assertTrue(root.getClass().getField("arrivals").getInt(root) > 10);
            assertEquals(4, root.getClass().getField("fullAt").getInt(root));
            assertEquals("green", String.valueOf(((com.miremex.engine.Statechart<?>) root.getClass().getField("light").get(root)).getActiveSimpleState()));
        });
    }

    /**
     * A composite state entered through its initial state pointer, left by its own timeout from
     * whichever inner state is active: the light turns green at 0, red at 3, green at 5 (in state
     * "on" while green) and is off from 7 on, the inner timeout pending at 7 cancelled.
     */
    @Test
    void compositeStateIsLeftFromItsInnerState(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Lamp", "lamp");
        switchedLight(main, "lamp", "7", null);

        runGenerated(main, 10, out, (engine, root) -> {
            engine.start(root);
            while (engine.time() < 6 && BehindTheGate.step(engine)) {
            }
            com.miremex.engine.Statechart<?> chart = (com.miremex.engine.Statechart<?>) root.getClass().getField("lamp").get(root);
            assertTrue(chart.isStateActive((IStatechartState<?, ?>) root.getClass().getField("on").get(null)));
            while (BehindTheGate.step(engine)) {
            }
            assertEquals(3, root.getClass().getField("switches").getInt(root));
            assertFalse(chart.isStateActive((IStatechartState<?, ?>) root.getClass().getField("on").get(null)));
            assertEquals("off", String.valueOf(((com.miremex.engine.Statechart<?>) root.getClass().getField("lamp").get(root)).getActiveSimpleState()));
        });
    }

    /**
     * A stock fed by its flow (births = rate * population) and an auxiliary variable reading the
     * stock, generated as the build does: from 100 at time 0 the stock grows as 100 e^(rate t).
     */
    @Test
    void stockAndFlowAreIntegrated(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Growth", "growth");
        Parameter rate = new Parameter();
        rate.setName("rate");
        rate.setType("double");
        rate.setDefaultValue(new CodeValue("0.5"));
        main.addModelElement(rate);
        AuxVariable thousands = new AuxVariable();
        thousands.setName("thousands");
        thousands.setFormula("population / 1000");
        main.addModelElement(thousands);
        StockVariable population = new StockVariable();
        population.setName("population");
        population.setInitialValue("100");
        main.addModelElement(population);
        Flow births = new Flow();
        births.setName("births");
        births.setFormula("rate * population");
        GPointList<?> drawn = new GPointList<>();
        drawn.addPoint(-100, 0);
        drawn.addPoint(-50, 0);
        drawn.addPoint(0, 0);
        births.setPointList(drawn);
        births.setValveIndex(1);
        main.addModelElement(births);
        population.addIncomingConnection(births);

        runGenerated(main, 2, out, (engine, root) -> {
            root.setParametersToDefaultValues();
            BehindTheGate.run(engine, root);
            double stock = root.getClass().getField("population").getDouble(root);
            assertEquals(100 * Math.exp(0.5 * 2), stock, 0.5);
            assertEquals(stock / 1000, root.getClass().getField("thousands").getDouble(root), 1e-3);
        });
    }

    /**
     * A transition to the shallow history state of a composite state re-enters the inner state
     * last active there, not the one its initial state pointer leads to: green at 0, red at 3, off
     * at 4, back to red (not green) at 5.
     */
    @Test
    void historyStateReentersTheLastInnerState(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Memory", "memory");
        HistoryState history = new HistoryState();
        history.setName("last");
        State off = switchedLight(main, "memory", "4", history);
        Transition back = new Transition();
        back.setName("back");
        back.setSource(off);
        back.setTarget(history);
        back.setTimeout(new CodeUnitValue<>("1", TimeUnits.SECOND));
        main.addModelElement(back);

        runGenerated(main, 6, out, (engine, root) -> {
            BehindTheGate.run(engine, root);
            assertEquals("red", String.valueOf(((com.miremex.engine.Statechart<?>) root.getClass().getField("memory").get(root)).getActiveSimpleState()));
        });
    }

    /**
     * An agent made with the simple constructor of its generated type and put into a population gets the agent
     * embedded in its type (the population has its structure instantiated before it is created).
     */
    @Test
    void agentMadeWithTheSimpleConstructorGetsItsEmbeddedAgent(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Fleet", "fleet");
        Model model = main.getModel();
        ActiveObjectClass motor = new ActiveObjectClass();
        motor.setName("Motor");
        model.addModelElement(motor);
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        model.addModelElement(truck);
        EmbeddedObject truckMotor = new EmbeddedObject(new ClassReference<>(motor));
        truckMotor.setName("motor");
        truck.addModelElement(truckMotor);
        EmbeddedObject trucks = new EmbeddedObject(new ClassReference<>(truck));
        trucks.setName("trucks");
        trucks.setReplicatedFlag(true);
        trucks.setReplicationCode(new CodeValue("0"));
        main.addModelElement(trucks);

        runGenerated(main, 1, out, (engine, root) -> {
            engine.start(root);
            AgentList<?> population = (AgentList<?>) root.getClass().getField("trucks").get(root);
            Agent made = (Agent) root.getClass().getClassLoader().loadClass("fleet.Truck").getConstructor().newInstance();
            made.goToPopulation(population);
            assertSame(made, population.get(0));
            assertNotNull(made.getClass().getField("motor").get(made));
        });
    }

    /**
     * The root holds a population of another generated agent type, filled to its replication count
     * when the root is created, its members' parameter set from their index; each member, and a
     * single embedded object of that type with the parameter's default, runs its own cyclic event.
     */
    @Test
    void rootPopulationOfAnotherAgentTypeRuns(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Town");
        model.setJavaPackageName("town");
        ActiveObjectClass person = new ActiveObjectClass();
        person.setName("Person");
        model.addModelElement(person);
        PlainVariable ticks = new PlainVariable();
        ticks.setName("ticks");
        ticks.setType("int");
        person.addModelElement(ticks);
        Event tick = new Event();
        tick.setName("tick");
        tick.setMode(EventTimeoutModeEnum.cyclic);
        tick.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
        tick.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
        tick.setAction("ticks += step;");
        person.addModelElement(tick);
        Parameter step = new Parameter();
        step.setName("step");
        step.setType("int");
        step.setDefaultValue(new CodeValue("1"));
        person.addModelElement(step);
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        EmbeddedObject people = new EmbeddedObject(new ClassReference<>(person));
        people.setName("people");
        people.setReplicatedFlag(true);
        people.setReplicationCode(new CodeValue("4"));
        people.getParamValues().get(0).setValue(new CodeValue("index + 1"));
        main.addModelElement(people);
        EmbeddedObject mayor = new EmbeddedObject(new ClassReference<>(person));
        mayor.setName("mayor");
        main.addModelElement(mayor);

        runGenerated(main, 3, out, (engine, root) -> {
            root.setParametersToDefaultValues();
            BehindTheGate.run(engine, root);
            AgentList<?> members = (AgentList<?>) root.getClass().getField("people").get(root);
            assertEquals(4, members.size());
            for (int i = 0; i < 4; i++) {
                Agent member = members.get(i);
                assertSame(root, member.getOwner());
                assertEquals(3 * (i + 1), member.getClass().getField("ticks").getInt(member));
            }
            Agent mayorAgent = (Agent) root.getClass().getField("mayor").get(root);
            assertEquals(3, mayorAgent.getClass().getField("ticks").getInt(mayorAgent));
        });
    }

    /**
     * A population in its owner's environment: the owner's space (400 x 300), network (a ring lattice of 2) and
     * layout (a ring) are set up as it is created and applied as it starts, each agent linked to its two neighbours
     * on the ring; a user-defined layout is not applied (it would empty a grid). In a discrete space the agents are
     * put in its cells.
     */
    @Test
    void populationInTheEnvironmentGetsItsSpaceNetworkAndLayout(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Village", "village");
        ActiveObjectClass person = new ActiveObjectClass();
        person.setName("Person");
        main.getModel().addModelElement(person);
        EmbeddedObject people = new EmbeddedObject(new ClassReference<>(person));
        people.setName("people");
        people.setReplicatedFlag(true);
        people.setReplicationCode(new CodeValue("6"));
        people.setInEnvironment(true);
        main.addModelElement(people);
        EnvironmentProperties environment = main.getEnvironmentProperties();
        environment.setWidthCode("400");
        environment.setHeightCode("300");
        environment.setNetworkType(NetworkTypeEnum.RING_LATTICE);
        environment.setConnectionsPerAgentCode("2");
        environment.setLayoutType(LayoutTypeEnum.RING);

        runGenerated(main, 1, out, (engine, root) -> {
            BehindTheGate.run(engine, root);
            AgentList<?> members = (AgentList<?>) root.getClass().getField("people").get(root);
            for (int i = 0; i < 6; i++) {
                Agent member = members.get(i);
                assertEquals(2, member.getConnectionsNumber());
                assertTrue(member.isConnectedTo(members.get((i + 1) % 6)));
                assertEquals(150, Math.hypot(member.getX() - 150, member.getY() - 150), 1e-9);
            }
        });

        environment.setSpaceType(SpaceTypeEnum.DISCRETE);
        environment.setRowsCountCode("2");
        environment.setColumnsCountCode("3");
        environment.setNetworkType(NetworkTypeEnum.USER_DEF);
        environment.setLayoutType(LayoutTypeEnum.ARRANGED);
        runGenerated(main, 1, out.resolve("grid"), (engine, root) -> {
            BehindTheGate.run(engine, root);
            assertEquals(2, root.spaceRows());
            assertEquals(3, root.spaceColumns());
            AgentList<?> members = (AgentList<?>) root.getClass().getField("people").get(root);
            for (int i = 0; i < 6; i++) {
                assertSame(members.get(i), root.getAgentAtCell(i / 3, i % 3));
            }
        });
        environment.setLayoutType(LayoutTypeEnum.USER_DEF);
        String source = new SourceManager(main.getModel(), 0L).generateSources().get("Main");
        assertTrue(source.contains("applyNetwork();") && !source.contains("applyLayout();"), source);
    }

    /**
     * A function of the agent type becomes its method (its arguments, return type and body), a collection its
     * field of the collection class with the element type (total() adds up the collection's elements), a table
     * function an engine table function with its method: linear between its points (given out of order), the
     * nearest value out of their range.
     */
    @Test
    void functionsAndCollectionsAreMembers(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Calc", "calc");
        function(main, "area", "double", "return w * h;", "double w", "int h");
        CollectionVariable sizes = new CollectionVariable();
        sizes.setName("sizes");
        sizes.setAccessType(AccessTypeEnum.publicAccess);
        sizes.setCollectionClass("ArrayList");
        sizes.setElementClass("Integer");
        main.addModelElement(sizes);
        function(main, "total", "int", "int t = 0; for (int s : sizes) t += s; return t;");

        TableFunction price = new TableFunction();
        price.setName("price");
        price.setAccess(AccessTypeEnum.publicAccess);
        price.getValues().add(new TableFunctionValue(10, 100));
        price.getValues().add(new TableFunctionValue(0, 0));
        price.setInterpolationMethod(InterpolationMethodEnum.LINEAR);
        price.setOutOfRangeBehaviour(OutOfRangeBehaviourEnum.NEAREST);
        main.addModelElement(price);

        runGenerated(main, 1, out, (engine, root) -> {
            assertEquals(7.5, root.getClass().getMethod("area", double.class, int.class).invoke(root, 2.5, 3));
            assertEquals(25.0, root.getClass().getMethod("price", double.class).invoke(root, 2.5));
            assertEquals(100.0, root.getClass().getMethod("price", double.class).invoke(root, 20));
            @SuppressWarnings("unchecked")
            List<Integer> elements = (List<Integer>) root.getClass().getField("sizes").get(root);
            elements.addAll(List.of(2, 5));
            assertEquals(7, root.getClass().getMethod("total").invoke(root));
        });
    }

    /**
     * An action chart of the agent type becomes its method: sumTo(n) declares a local total, adds 1..n in a for loop
     * and returns it, or -1 when the decision finds it over 10.
     */
    @Test
    void actionChartBecomesAMethod(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Sums", "sums");
        ActionChart sumTo = new ActionChart();
        sumTo.setName("sumTo");
        sumTo.setAccess(AccessTypeEnum.publicAccess);
        sumTo.setReturnModificator(null);
        sumTo.setReturnType("int");
        sumTo.getArguments().add(new MethodArgument("n", "int"));
        LocalVariable total = new LocalVariable();
        total.setName("total");
        total.setType("int");
        ForLoop loop = new ForLoop();
        loop.setName("adding");
        loop.setInitializerCode("int i = 1");
        loop.setConditionCode("i <= n");
        loop.setIterationCode("i++");
        Code add = new Code();
        add.setName("add");
        add.setActionCode("total += i;");
        Decision tooLarge = new Decision();
        tooLarge.setName("tooLarge");
        tooLarge.setConditionCode("total > 10");
        Return none = new Return();
        none.setName("none");
        none.setReturnCode("-1");
        Return result = new Return();
        result.setName("result");
        result.setReturnCode("total");
        for (AbstractModelElement block : List.of(sumTo, total, loop, add, tooLarge, none, result)) {
            main.addModelElement(block);
        }
        sumTo.setNext(total);
        total.setNext(loop);
        loop.setBodyAction(add);
        loop.setNext(tooLarge);
        tooLarge.setTrueAction(none);
        tooLarge.setNext(result);

        runGenerated(main, 1, out, (engine, root) -> {
            assertEquals(10, root.getClass().getMethod("sumTo", int.class).invoke(root, 4));
            assertEquals(-1, root.getClass().getMethod("sumTo", int.class).invoke(root, 5));
        });
    }

    /**
     * Breaks of an action chart leave or continue the loop they are in, also from inside a decision there: countOdd(n)
     * counts the odd numbers up to n in a loop without condition; a break outside any loop becomes an error call.
     */
    @Test
    void actionChartBreaksAreLoopBound(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Odd", "odd");
        ActionChart countOdd = new ActionChart();
        countOdd.setName("countOdd");
        countOdd.setAccess(AccessTypeEnum.publicAccess);
        countOdd.setReturnModificator(null);
        countOdd.setReturnType("int");
        countOdd.getArguments().add(new MethodArgument("n", "int"));
        LocalVariable i = new LocalVariable();
        i.setName("i");
        i.setType("int");
        LocalVariable odd = new LocalVariable();
        odd.setName("odd");
        odd.setType("int");
        WhileLoop loop = new WhileLoop();
        loop.setName("loop");
        Code next = new Code();
        next.setName("next");
        next.setActionCode("i++;");
        Decision done = new Decision();
        done.setName("done");
        done.setConditionCode("i > n");
        Break leave = new Break();
        leave.setName("leave");
        Decision even = new Decision();
        even.setName("even");
        even.setConditionCode("i % 2 == 0");
        Break skip = new Break();
        skip.setName("skip");
        skip.setContinue(true);
        Code count = new Code();
        count.setName("count");
        count.setActionCode("odd++;");
        Return result = new Return();
        result.setName("result");
        result.setReturnCode("odd");
        ActionChart stop = new ActionChart();
        stop.setName("stop");
        stop.setAccess(AccessTypeEnum.publicAccess);
        Break stray = new Break();
        stray.setName("stray");
        for (AbstractModelElement block : List.of(countOdd, i, odd, loop, next, done, leave, even, skip, count, result, stop, stray)) {
            main.addModelElement(block);
        }
        countOdd.setNext(i);
        i.setNext(odd);
        odd.setNext(loop);
        loop.setBodyAction(next);
        next.setNext(done);
        done.setTrueAction(leave);
        done.setNext(even);
        even.setTrueAction(skip);
        even.setNext(count);
        loop.setNext(result);
        stop.setNext(stray);

        runGenerated(main, 1, out, (engine, root) -> {
            assertEquals(3, root.getClass().getMethod("countOdd", int.class).invoke(root, 5));
            java.lang.reflect.InvocationTargetException error = org.junit.jupiter.api.Assertions.assertThrows(
                    java.lang.reflect.InvocationTargetException.class, () -> root.getClass().getMethod("stop").invoke(root));
            assertTrue(error.getCause().getMessage().contains("Action chart stop"), error.getCause().getMessage());
        });
    }

    /**
     * The ports of the agent type are engine ports that know their names and run their actions: connected, "out"
     * sends what its send action lets through (not negative numbers) to "in", whose receive action adds it up.
     */
    @Test
    void portsRunTheirActions(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Wires", "wires");
        PlainVariable received = new PlainVariable();
        received.setName("received");
        received.setType("int");
        main.addModelElement(received);
        Port sender = new Port();
        sender.setName("out");
        sender.setOutgoingMessageType("Integer");
        sender.setOnSendAction("if (msg < 0) return false;");
        main.addModelElement(sender);
        Port receiver = new Port();
        receiver.setName("in");
        receiver.setIncomingMessageType("Integer");
        receiver.setOnReceiveAction("received += msg;");
        main.addModelElement(receiver);

        runGenerated(main, 1, out, (engine, root) -> {
            @SuppressWarnings("unchecked")
            com.miremex.engine.Port<Object, Integer> from = (com.miremex.engine.Port<Object, Integer>) root.getClass().getField("out").get(root);
            @SuppressWarnings("unchecked")
            com.miremex.engine.Port<Integer, Object> to = (com.miremex.engine.Port<Integer, Object>) root.getClass().getField("in").get(root);
            from.connect(to);
            for (int message : new int[] { 3, -1, 4 }) {
                from.send(message);
            }
            assertEquals(7, root.getClass().getField("received").getInt(root));
            assertEquals("in", to.getName());
        });
    }

    /**
     * The links of the agent type are engine links to agents: the first is the agent's standard link, "connections",
     * whose receive action is the agent's (it counts the messages); "partner", a single link, holds one agent and
     * hands it the messages delivered through it.
     */
    @Test
    void agentLinksConnectAgents(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Pairs", "pairs");
        PlainVariable received = new PlainVariable();
        received.setName("received");
        received.setType("int");
        main.addModelElement(received);
        for (String name : List.of("connections", "partner")) {
            AgentLink link = new AgentLink();
            link.setName(name);
            link.setAgentType(main);
            link.setType(name.equals("partner") ? AgentLinkTypeEnum.SINGLE_LINK : AgentLinkTypeEnum.COLLECTION_OF_LINKS);
            link.setBidirectional(name.equals("connections"));
            link.setLineArrow(LineArrowEnum.NONE);
            link.setLineArrowPosition(LineArrowPositionEnum.END);
            link.setOnReceive(name.equals("connections") ? "received++;" : null);
            main.addModelElement(link);
        }

        runGenerated(main, 1, out, (engine, root) -> {
            Agent other = root.getClass().getConstructor(Engine.class, Agent.class, com.miremex.engine.AgentList.class).newInstance(engine, null, null);
            assertSame(root.getClass().getField("connections").get(root), root.getLinkToAgentStandard_xjal());
            @SuppressWarnings("unchecked")
            com.miremex.engine.LinkToAgent<Agent, Agent> partner = (com.miremex.engine.LinkToAgent<Agent, Agent>) other.getClass().getField("partner").get(other);
            partner.connectTo(root);
            partner.deliver("hello");
            assertSame(root, partner.getConnectedAgent());
            assertEquals(1, root.getClass().getField("received").getInt(root));
        });
    }

    /**
     * The agent type reads the element descriptors of its markup from the ".data" resource the build writes beside
     * its class: the path's one segment runs where the path's points are.
     */
    @Test
    void agentTypeReadsItsDataResource(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Shop", "shop");
        Model model = main.getModel();
        Level level = new Level();
        main.addModelElement(level);
        com.miremex.objectmodel.elements.graphical.markup.Path aisle = new com.miremex.objectmodel.elements.graphical.markup.Path();
        aisle.setName("aisle");
        GPrecisionPointList<?> points = new GPrecisionPointList<>();
        for (double x : new double[] { 0, 0, 0, 100, 100, 100 }) {
            points.addPoint(x, 0);
        }
        aisle.setPointList(points);
        level.addModelElement(aisle);

        runGenerated(main, 1, out, (engine, root) -> {
            MarkupSegmentDescriptor[] segments = root.getElementProperty("aisle", IElementDescriptor.MARKUP_SEGMENTS);
            assertEquals(1, segments.length);
            MarkupSegmentLineDescriptor line = (MarkupSegmentLineDescriptor) segments[0];
            assertEquals(0, line.x0);
            assertEquals(100, line.x1);
        });
    }

    /**
     * The agent type's shapes make its presentation: a group holding a rectangle, a text whose text is given as code
     * and a rectangle replicated "count" times, placed by its index (both set as the engine updates the presentation),
     * and the presentation of an embedded agent, which shows that agent; a click on the rectangle runs its action.
     */
    @Test
    void shapesMakeThePresentation(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Board", "board");
        PlainVariable count = new PlainVariable();
        count.setName("count");
        count.setType("int");
        main.addModelElement(count);
        Group panel = new Group();
        panel.setName("panel");
        panel.setX(5);
        main.addModelElement(panel);
        Rectangle frame = new Rectangle();
        frame.setName("frame");
        frame.setWidth(100);
        frame.setHeight(50);
        frame.setOnClickCode("count++;");
        panel.addModelElement(frame);
        Text label = new Text();
        label.setName("label");
        label.setText("count");
        label.setTextCode("\"count \" + count");
        main.addModelElement(label);
        Rectangle bars = new Rectangle();
        bars.setName("bars");
        bars.setReplicatedFlag(true);
        bars.setReplicationCode(new CodeValue("count"));
        bars.setXCode("10 * index");
        main.addModelElement(bars);
        ActiveObjectClass piece = new ActiveObjectClass();
        piece.setName("Piece");
        main.getModel().addModelElement(piece);
        EmbeddedObject pawn = new EmbeddedObject(new ClassReference<>(piece));
        pawn.setName("pawn");
        main.addModelElement(pawn);
        EmbeddedObjectPresentation pawnShape = new EmbeddedObjectPresentation();
        pawnShape.setName("pawn_presentation");
        main.addModelElement(pawnShape);
        pawn.setPresentation(pawnShape);

        runGenerated(main, 1, out, (engine, root) -> {
            BehindTheGate.run(engine, root);
            root.getClass().getField("count").setInt(root, 3);
            ShapeTopLevelPresentationGroup presentation = root.getPresentationShape();
            presentation.updateDynamicProperties(false);
            ShapeGroup group = (ShapeGroup) presentation.getShapes().get(0);
            assertEquals(5, group.getX());
            assertEquals(100, ((ShapeRectangle) group.getShapes().get(0)).getWidth());
            assertEquals("count 3", ((ShapeText) presentation.getShapes().get(1)).getText());
            ReplicatedShape<?> copies = (ReplicatedShape<?>) presentation.getShapes().get(2);
            assertEquals(3, copies.size());
            assertEquals(20, copies.get(2).getX());
            Agent shown = (Agent) root.getClass().getField("pawn").get(root);
            assertSame(shown, ((ShapeEmbeddedObjectPresentation) presentation.getShapes().get(3)).getEmbeddedObject());
            assertTrue(root.isEmbeddedAgentPresentationVisible(shown));
            java.lang.reflect.Field frameId = root.getClass().getDeclaredField("_frame");
            frameId.setAccessible(true);
            root.onShapeClick(frameId.getInt(null), 0, 0, 0);
            assertEquals(4, root.getClass().getField("count").getInt(root));
        });
    }

    /**
     * A shape's code that ends in a line comment (its visible code and its x) compiles: the generated statement
     * goes on past the comment. The shape is hidden while the visible code is false, shown and placed once true.
     */
    @Test
    void shapeCodeEndingInALineCommentCompiles(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Signs", "signs");
        PlainVariable count = new PlainVariable();
        count.setName("count");
        count.setType("int");
        main.addModelElement(count);
        Rectangle sign = new Rectangle();
        sign.setName("sign");
        sign.setVisibleCode("count > 0 // once counted");
        sign.setXCode("20 // from the left");
        main.addModelElement(sign);

        runGenerated(main, 1, out, (engine, root) -> {
            BehindTheGate.run(engine, root);
            ShapeTopLevelPresentationGroup presentation = root.getPresentationShape();
            presentation.updateDynamicProperties(false);
            ShapeRectangle shape = (ShapeRectangle) presentation.getShapes().get(0);
            assertFalse(shape.isVisible());
            root.getClass().getField("count").setInt(root, 1);
            presentation.updateDynamicProperties(false);
            assertTrue(shape.isVisible());
            assertEquals(20, shape.getX());
        });
    }

    /**
     * The simulation experiment's source (011 ShapeCodeStrings) sets up the engine (stop at time 10), creates
     * its root agent type and gives the root the parameter value the experiment sets (step 5 for the
     * default 2): the cyclic event adds the step at 1, 2, ..., 10.
     */
    @Test
    void simulationExperimentRunsItsRoot(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Ticker", "ticker");
        Parameter step = new Parameter();
        step.setName("step");
        step.setType("int");
        step.setDefaultValue(new CodeValue("2"));
        main.addModelElement(step);
        PlainVariable count = new PlainVariable();
        count.setName("count");
        count.setType("int");
        main.addModelElement(count);
        Event tick = new Event();
        tick.setName("tick");
        tick.setMode(EventTimeoutModeEnum.cyclic);
        tick.getTimeoutEventProperties().setOccurrenceTimeCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
        tick.getTimeoutEventProperties().setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
        tick.setAction("count += step;");
        main.addModelElement(tick);
        SimulationExperiment simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        simulation.setActiveObjectClass(main);
        simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
        simulation.getModelTimeProperties().setFinalTime(10);
        simulation.getParamValues().get(0).setValue(new CodeValue("5"));
        addFrame(simulation);
        main.getModel().addModelElement(simulation);
        Map<String, String> sources = new SourceManager(main.getModel(), 0L).generateSources();
        assertTrue(sources.containsKey("Simulation"));

        try (URLClassLoader loader = compile(sources, "ticker", out)) {
            @SuppressWarnings("unchecked")
            ExperimentSimulation<Agent> ex = (ExperimentSimulation<Agent>) loader.loadClass("ticker.Simulation").getConstructor().newInstance();
            Engine engine = ex.getEngine();
            Agent root = ex.createRoot(engine);
            ex.setupRootParameters(root, false);
            BehindTheGate.run(engine, root);
            assertEquals(10.0, engine.time());
            assertEquals(5, root.getClass().getField("step").getInt(root));
            assertEquals(50, root.getClass().getField("count").getInt(root));
        }
    }

    /**
     * The agent type's network of point nodes and a path is an engine network of the agent: the path runs between the
     * nodes along its points.
     */
    @Test
    void networkPathJoinsItsNodes(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Yard", "yard");
        com.miremex.objectmodel.elements.graphical.markup.Network roads = new com.miremex.objectmodel.elements.graphical.markup.Network();
        roads.setName("roads");
        main.addModelElement(roads);
        PointNode gate = new PointNode(), dock = new PointNode();
        gate.setName("gate");
        dock.setName("dock");
        dock.setX(100);
        dock.setY(100);
        com.miremex.objectmodel.elements.graphical.markup.Path lane = new com.miremex.objectmodel.elements.graphical.markup.Path();
        lane.setName("lane");
        GPrecisionPointList<?> points = new GPrecisionPointList<>();
        for (double[] xy : new double[][] { { 0, 0 }, { 100, 0 }, { 100, 100 } }) {
            for (int i = 0; i < 3; i++) {
                // a point of a path comes with its two control points
                points.addPoint(xy[0], xy[1]);
            }
        }
        lane.setPointList(points);
        lane.setSource(gate);
        lane.setTarget(dock);
        roads.getChildren().addAll(List.of(gate, dock, lane));

        runGenerated(main, 1, out, (engine, root) -> {
            com.miremex.engine.markup.Network network = (com.miremex.engine.markup.Network) root.getNetworks()[0];
            List<com.miremex.engine.markup.Node> nodes = network.nodes();
            assertEquals(200, network.getDistance(nodes.get(0), nodes.get(1), null), 1e-9);
        });
    }

    /**
     * An overhead crane's and its bridge's colours given as code: the setters the shape generator writes for
     * them (in their _SetDynamicParams_xjal methods) compile against the engine's crane and colour it.
     */
    @Test
    void overheadCraneSettersColourTheCraneAndItsBridge(@TempDir Path out) throws Exception {
        com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane crane =
                new com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane();
        crane.setName("crane");
        crane.setColorCode("Color.RED");
        crane.setTrolleyColorCode("Color.BLUE");
        com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge bridge =
                new com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge();
        bridge.setName("bridge");
        bridge.setColorCode("Color.GREEN");
        crane.getBridges().add(bridge);
        StringBuffer code = new StringBuffer("package cranes;\nimport java.awt.Color;\nimport com.miremex.engine.markup.*;\n"
                + "public class Setters {\n  public static void crane(OverheadCrane shape) {");
        ShapeCodeGenerator setters = new ShapeCodeGenerator(code,
                new CodePlaceWriter(ShapeCodeGenerator.create("\n"), code, new ArrayList<>(), 0L, null), 0L, new ArrayList<>());
        setters.appendDynamicPropertySetters(crane, true);
        code.append("\n  }\n  public static void bridge(OverheadCraneBridge shape) {");
        setters.appendDynamicPropertySetters(bridge, true);
        code.append("\n  }\n}\n");

        try (URLClassLoader loader = compile(Map.of("Setters", code.toString()), "cranes", out)) {
            Agent owner = new Agent(new Engine(), null, null) {
                private static final long serialVersionUID = 1L;
            };
            com.miremex.engine.markup.OverheadCraneBridge engineBridge = new com.miremex.engine.markup.OverheadCraneBridge();
            com.miremex.engine.markup.OverheadCrane<Agent> engineCrane = OverheadCraneTest.crane(owner, engineBridge);
            Class<?> generated = loader.loadClass("cranes.Setters");
            generated.getMethod("crane", com.miremex.engine.markup.OverheadCrane.class).invoke(null, engineCrane);
            generated.getMethod("bridge", com.miremex.engine.markup.OverheadCraneBridge.class).invoke(null, engineBridge);
            assertEquals(java.awt.Color.RED, engineCrane.getColor());
            assertEquals(java.awt.Color.BLUE, engineCrane.getTrolleyColor());
            assertEquals(java.awt.Color.GREEN, engineCrane.getBridge(0).getBridgeColor());
        }
    }

    /**
     * The simulation experiment's own members and hooks: a variable (runs, 3) raised by the code run before
     * the run, one without initial value set by the code run after it from the root, a function, and a
     * statistics and a data set updated when the run ends (the data set through its own updater method).
     */
    @Test
    void simulationExperimentMembersAndHooksRun(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Hooked", "hooked");
        PlainVariable count = new PlainVariable();
        count.setName("count");
        count.setType("int");
        count.setInitialValue(new CodeValue("7"));
        main.addModelElement(count);
        SimulationExperiment simulation = new SimulationExperiment();
        simulation.setName("Simulation");
        simulation.setActiveObjectClass(main);
        simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
        simulation.getModelTimeProperties().setFinalTime(1);
        for (String name : List.of("runs", "lastCount")) {
            PlainVariable variable = new PlainVariable();
            variable.setName(name);
            variable.setType("int");
            variable.setInitialValue(name.equals("runs") ? new CodeValue("3") : null);
            simulation.addModelElement(variable);
        }
        function(simulation, "twice", "int", "return 2 * x;", "int x");
        Statistics doubled = new Statistics();
        doubled.setName("doubled");
        doubled.setDiscrete(true);
        doubled.setValueCode("twice(runs)");
        doubled.setAutoUpdate(true);
        simulation.addModelElement(doubled);
        DataSet points = new DataSet();
        points.setName("points");
        points.setHorizontalAxisExpression("runs");
        points.setVerticalAxisExpression("lastCount");
        points.setAutoUpdate(true);
        simulation.addModelElement(points);
        simulation.setBeforeSimulationRunCode("runs++;");
        simulation.setAfterSimulationRunCode("lastCount = root.count;");
        main.getModel().addModelElement(simulation);

        try (URLClassLoader loader = compile(new SourceManager(main.getModel(), 0L).generateSources(), "hooked", out)) {
            @SuppressWarnings("unchecked")
            ExperimentSimulation<Agent> ex = (ExperimentSimulation<Agent>) loader.loadClass("hooked.Simulation").getConstructor().newInstance();
            Engine engine = ex.getEngine();
            Agent root = ex.createRoot(engine);
            ex.setupRootParameters(root, false);
            ex.onBeforeSimulationRun(root);
            BehindTheGate.run(engine, root);
            assertEquals(4, ex.getClass().getField("runs").getInt(ex));
            assertEquals(7, ex.getClass().getField("lastCount").getInt(ex));
            StatisticsDiscrete stats = (StatisticsDiscrete) ex.getClass().getField("doubled").get(ex);
            assertEquals(1, stats.count());
            assertEquals(8, stats.max());
            com.miremex.engine.analysis.DataSet data = (com.miremex.engine.analysis.DataSet) ex.getClass().getField("points").get(ex);
            assertEquals(1, data.size());
            assertEquals(4, data.getX(0));
            assertEquals(0, data.getY(0)); // updated before the code run after the run
        }
    }

    /**
     * The compare-runs experiment's class compiles with its model: the root's parameter chosen for the runs is set from the
     * value kept for the next run, another from its default value; the experiment's function, table function, data set and
     * statistics (updated after each run) and action code are members and hooks of the class (the experiment refuses
     * construction without a licence, so its class is read).
     */
    @Test
    void compareRunsSourceCompiles(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Bank", "bank");
        Model model = main.getModel();
        Parameter tellers = intParameter(main, "tellers", "3");
        intParameter(main, "hours", "8");
        CompareRunsExperiment compare = ExperimentElementFactory.createCompareRuns(model, main, "Compare", new Parameter[] { tellers }, 60.0);
        compare.getParameterValuesStore().getParametersAndValues().put(tellers, new CodeValue("5"));
        compare.setBeforeSimulationRunCode("traceln( root.tellers );");
        compare.setAfterSimulationRunCode("traceln( root.hours );");
        function(compare, "twice", "double", "return 2 * v;", "double v");
        TableFunction price = new TableFunction();
        price.setName("price");
        price.setAccess(AccessTypeEnum.publicAccess);
        price.getValues().add(new TableFunctionValue(0, 1));
        price.getValues().add(new TableFunctionValue(10, 2));
        price.setInterpolationMethod(InterpolationMethodEnum.LINEAR);
        price.setOutOfRangeBehaviour(OutOfRangeBehaviourEnum.NEAREST);
        compare.addModelElement(price);
        DataSet tellersByRun = new DataSet();
        tellersByRun.setName("tellersByRun");
        tellersByRun.setSamplesToKeep(100);
        tellersByRun.setVerticalAxisExpression("((Main) getEngine().getRoot()).tellers");
        tellersByRun.setAutoUpdate(true);
        compare.addModelElement(tellersByRun);
        Statistics hoursStats = new Statistics();
        hoursStats.setName("hoursStats");
        hoursStats.setDiscrete(true);
        hoursStats.setValueCode("((Main) getEngine().getRoot()).hours");
        hoursStats.setAutoUpdate(true);
        compare.addModelElement(hoursStats);
        addFrame(compare);
        model.addModelElement(compare);
        Map<String, String> sources = new SourceManager(model, 0L).generateSources();
        String text = sources.get("Compare");
        assertTrue(text.replaceAll("\\s+", " ").contains("tellers_xjal = 5 ;"), text);
        assertTrue(text.contains("hours_xjal = self._hours_DefaultValue_xjal();"), text);

        try (URLClassLoader loader = compile(sources, "bank", out)) {
            Class<?> experiment = loader.loadClass("bank.Compare");
            assertEquals(ExperimentCompareRuns.class, experiment.getSuperclass());
            Class<?> root = loader.loadClass("bank.Main");
            assertEquals(root, experiment.getMethod("createRoot", Engine.class).getReturnType());
            for (Method hook : List.of(experiment.getMethod("setupRootParameters", root, boolean.class), experiment.getMethod("setupEngine", Engine.class),
                    experiment.getMethod("onBeforeSimulationRun", root), experiment.getMethod("onEngineFinished"),
                    experiment.getMethod("twice", double.class), experiment.getMethod("price", double.class))) {
                assertEquals(experiment, hook.getDeclaringClass());
            }
            assertEquals("com.miremex.engine.analysis.DataSet", experiment.getField("tellersByRun").getType().getName());
            assertEquals("com.miremex.engine.analysis.StatisticsDiscrete", experiment.getField("hoursStats").getType().getName());
        }
    }

    /** A public function of the owner: its name, return type, body and arguments ("type name"). */
    static void function(com.miremex.objectmodel.elements.AbstractContainerElement owner, String name, String returnType, String body, String... arguments) {
        Function function = new Function();
        function.setName(name);
        function.setAccess(AccessTypeEnum.publicAccess);
        function.setReturnModificator(null);
        function.setReturnType(returnType);
        for (String argument : arguments) {
            function.getArguments().add(new MethodArgument(argument.split(" ")[1], argument.split(" ")[0]));
        }
        function.setBody(body);
        owner.addModelElement(function);
    }

    /** A shape of the experiment's own presentation: its field stands beside its id. */
    private static void addFrame(com.miremex.objectmodel.elements.AbstractContainerElement experiment) {
        Rectangle frame = new Rectangle();
        frame.setName("frame");
        frame.setWidth(100);
        experiment.addModelElement(frame);
    }

    private static Parameter intParameter(ActiveObjectClass owner, String name, String defaultValue) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setType("int");
        parameter.setDefaultValue(new CodeValue(defaultValue));
        owner.addModelElement(parameter);
        return parameter;
    }

    /** What a test checks on the root its generated run configuration creates. */
    public interface RootRun {
        void accept(Engine engine, Agent root) throws Exception;
    }

    /** A model of the given name and package holding an empty agent type Main. */
    public static ActiveObjectClass mainOf(String name, String javaPackage) {
        Model model = new Model();
        model.setName(name);
        model.setJavaPackageName(javaPackage);
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        return main;
    }

    /**
     * Generates the model of the root agent type as the build does, with a run configuration of that
     * type until the final time, compiles it, puts the resources beside the classes and hands the engine and the root the run configuration
     * sets up and creates to the check.
     */
    public static void runGenerated(ActiveObjectClass main, double finalTime, Path out, RootRun check) throws Exception {
        Model model = main.getModel();
        RunConfiguration cfg = model.getRunConfiguration();
        cfg.setName("RunConfiguration");
        cfg.setActiveObjectClassReference(new ClassReference<>(main));
        cfg.getModelTimeProperties().setFinalTime(finalTime);
        String pkg = model.getJavaPackageName();
        SourceManager build = new SourceManager(model, 0L);
        try (URLClassLoader loader = compile(build.generateSources(), pkg, out)) {
            for (Map.Entry<String, byte[]> resource : build.generateResources().entrySet()) {
                Files.write(out.resolve(pkg).resolve(resource.getKey() + ".data"), resource.getValue());
            }
            @SuppressWarnings("unchecked")
            IRunConfiguration<Agent> run = (IRunConfiguration<Agent>) loader.loadClass(pkg + ".RunConfiguration").getConstructor().newInstance();
            Engine engine = new Engine();
            run.setupEngine(engine);
            check.accept(engine, run.createRootAgent(engine));
        }
    }

    /**
     * The statechart of the agent type: state "on" holding "green" and "red" (entered through its initial
     * state pointer; green for 3 s, red for 2 s) and the history state if given, left for "off" after
     * offAfter seconds; each transition counts in the variable "switches".
     *
     * @return the state "off"
     */
    private static State switchedLight(ActiveObjectClass main, String name, String offAfter, HistoryState history) {
        PlainVariable switches = new PlainVariable();
        switches.setName("switches");
        switches.setType("int");
        main.addModelElement(switches);
        State on = state(main, "on");
        State off = state(main, "off");
        State green = state(main, "green");
        State red = state(main, "red");
        InitialStatePointer pointer = new InitialStatePointer();
        pointer.setName("onStart");
        pointer.setTarget(green);
        main.addModelElement(pointer);
        List<OMAbstractStateChartElement> inside = new ArrayList<>(List.of(pointer, green, red,
                transition(main, "toRed", green, red, "3"), transition(main, "toGreen", red, green, "2")));
        if (history != null) {
            main.addModelElement(history);
            inside.add(1, history);
        }
        on.setChildElements(inside);
        transition(main, "toOff", on, off, offAfter);
        EntryPoint entry = new EntryPoint();
        entry.setName(name + "_entry");
        entry.setTarget(on);
        main.addModelElement(entry);
        Statechart chart = new Statechart();
        chart.setName(name);
        chart.setEntryPoint(entry);
        main.addModelElement(chart);
        return off;
    }

    private static State state(ActiveObjectClass owner, String name) {
        State state = new State();
        state.setName(name);
        owner.addModelElement(state);
        return state;
    }

    private static Transition transition(ActiveObjectClass owner, String name, State from, State to, String timeout) {
        Transition t = new Transition();
        t.setName(name);
        t.setSource(from);
        t.setTarget(to);
        t.setTimeout(new CodeUnitValue<>(timeout, TimeUnits.SECOND));
        t.setAction("switches++;");
        owner.addModelElement(t);
        return t;
    }

    /** Compiles the sources of the package into the folder and loads them beside the engine. */
    static URLClassLoader compile(Map<String, String> sources, String pkg, Path out) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
            List<JavaFileObject> units = new ArrayList<>();
            sources.forEach((name, text) -> units.add(source(pkg + "/" + name, text)));
            boolean compiled = compiler.getTask(null, files, diagnostics, options, null, units).call();
            StringBuilder report = new StringBuilder();
            for (Diagnostic<?> d : diagnostics.getDiagnostics()) {
                report.append(d).append('\n');
            }
            assertTrue(compiled, report + "\n" + sources.values());
        }
        return new URLClassLoader(new URL[] { out.toUri().toURL() }, GeneratedSourcesCompileTest.class.getClassLoader());
    }

    private static JavaFileObject source(String path, String text) {
        return new SimpleJavaFileObject(URI.create("string:///" + path + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
    }

    /**
     * The optimization experiment's source (011 CodeTemplates2, through SourceManager) compiles against the engine;
     * behind the gate, a solution of its optimizer sets Main's parameter, and after the run the experiment reports the
     * objective and the requirement computed from the root to that solution.
     */
    @Test
    void optimizationExperimentEvaluatesASolution(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Search", "search");
        Parameter x = new Parameter();
        x.setName("x");
        x.setType("double");
        x.setDefaultValue(new CodeValue("1"));
        main.addModelElement(x);
        OptimizationExperiment optimization = new OptimizationExperiment();
        optimization.setName("Optimization");
        optimization.setActiveObjectClass(main);
        optimization.setAllowParallelEvaluations(false);
        optimization.setObjectiveFunctionCode("root.x * root.x - 4 * root.x");
        optimization.getModelTimeProperties().setFinalTime(1);
        OptimizationExperimentParamValue range = new OptimizationExperimentParamValue();
        range.setType(OptimizationParamTypeEnum.CONTINUOUS);
        range.setMin(new CodeValue("0"));
        range.setMax(new CodeValue("10"));
        optimization.getParameterValuesStore().getParametersAndValues().put(x, range);
        optimization.getRequirements().add(new Requirement(true, "root.x", RequirementTypeEnum.LESS_OR_EQUAL, 5));
        addFrame(optimization);
        main.getModel().addModelElement(optimization);
        Map<String, String> sources = new SourceManager(main.getModel(), 0L).generateSources();

        try (URLClassLoader loader = compile(sources, "search", out)) {
            ExperimentOptimization<?> ex = (ExperimentOptimization<?>) loader.loadClass("search.Optimization").getConstructor().newInstance();
            COptQuestVariable variable = (COptQuestVariable) ex.getClass().getField("_oqvar_x").get(ex);
            COptQuestSolution solution = BehindTheGate.evaluate(ex, Map.of(variable, 3.0));
            assertEquals(-3, solution.GetObjectiveValue());
            assertTrue(solution.IsFeasible());
            assertFalse(BehindTheGate.evaluate(ex, Map.of(variable, 7.0)).IsFeasible());
        }
    }

    /**
     * The form the build writes of an optimization (generation mode 1): a fixed parameter keeps the value the experiment
     * gives it, an integer variable takes the solution's value, a linear constraint goes to the optimizer, and the
     * requirement, written with the parameter's plain name, reads it from the root.
     */
    @Test
    void exportedOptimizationFixesAndVariesParameters(@TempDir Path out) throws Exception {
        ActiveObjectClass main = mainOf("Search", "search");
        OptimizationExperiment optimization = new OptimizationExperiment();
        optimization.setName("Optimization");
        optimization.setActiveObjectClass(main);
        optimization.setAllowParallelEvaluations(false);
        main.getModel().setGenerationMode(1); // as the build writes it
        optimization.setObjectiveFunctionCode("root.x + root.k + root.n");
        optimization.getModelTimeProperties().setFinalTime(1);
        String[][] parameters = { { "x", "double", "CONTINUOUS", "" }, { "k", "int", "INTEGER", "" }, { "n", "int", "FIXED", "7" } };
        for (String[] p : parameters) {
            Parameter parameter = new Parameter();
            parameter.setName(p[0]);
            parameter.setType(p[1]);
            parameter.setDefaultValue(new CodeValue("1"));
            main.addModelElement(parameter);
            OptimizationExperimentParamValue value = new OptimizationExperimentParamValue();
            value.setType(OptimizationParamTypeEnum.valueOf(p[2]));
            value.setMin(new CodeValue("0"));
            value.setMax(new CodeValue("10"));
            value.setStep(new CodeValue("1"));
            value.setValue(new CodeValue(p[3]));
            optimization.getParameterValuesStore().getParametersAndValues().put(parameter, value);
        }
        optimization.getConstraints().add(new Constraint(true, "x + k", ConstraintTypeEnum.LESS_OR_EQUAL, 12));
        optimization.getRequirements().add(new Requirement(true, "x", RequirementTypeEnum.LESS_OR_EQUAL, 5));
        optimization.getRequirements().add(new Requirement(false, "k", RequirementTypeEnum.MORE_OR_EQUAL, 9));
        main.getModel().addModelElement(optimization);
        Map<String, String> sources = new SourceManager(main.getModel(), 0L).generateSources();

        try (URLClassLoader loader = compile(sources, "search", out)) {
            ExperimentOptimization<?> ex = (ExperimentOptimization<?>) loader.loadClass("search.Optimization").getConstructor().newInstance();
            COptQuestVariable x = (COptQuestVariable) ex.getClass().getField("_oqvar_x").get(ex);
            COptQuestVariable k = (COptQuestVariable) ex.getClass().getField("_oqvar_k").get(ex);
            COptQuestSolution solution = BehindTheGate.evaluate(ex, Map.of(x, 3.0, k, 4.0));
            assertEquals(14, solution.GetObjectiveValue());
            assertTrue(solution.IsFeasible());
            assertFalse(BehindTheGate.evaluate(ex, Map.of(x, 6.0, k, 4.0)).IsFeasible());
        }
    }
}
