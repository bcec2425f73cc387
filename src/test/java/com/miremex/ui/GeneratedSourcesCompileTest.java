package com.miremex.ui;

import com.miremex.codegen.SourceManager;
import com.miremex.engine.Agent;
import com.miremex.engine.BehindTheGate;
import com.miremex.engine.Engine;
import com.miremex.engine.IRunConfiguration;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.TrafficLightSignal;
import com.miremex.engine.ExperimentTest;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.experiment.TestExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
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
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sources the build's SourceManager generates compile against the engine: for a small model (an options list, a
 * dimension and a Java class that imports the list's options and the dimensions statically; an options list excluded
 * from the build gets neither source nor import), and for a test experiment of the quickstart model, which then runs its
 * Main behind the gate, and for the run configuration of the quickstart model.
 */
class GeneratedSourcesCompileTest {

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
        assertEquals(Set.of("TicksCheck"), sources.keySet());

        try (URLClassLoader loader = compile(sources, "quickstart", out)) {
            ExperimentTest<?> test = (ExperimentTest<?>) loader.loadClass("quickstart.TicksCheck").getConstructor().newInstance();
            BehindTheGate.runTest(test);
            assertEquals(10, test.getClass().getField("stopTicks").getInt(test));
        }
    }

    /** The run configuration sets up the engine (stop at time 100 by default) and creates the quickstart's Main on it. */
    @Test
    void runConfigurationSourceCreatesTheRoot(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Quickstart");
        model.setJavaPackageName("quickstart");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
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
     * The generated traffic light of an agent type is an engine light over the agent's stop line, with the line's
     * signal in each phase and the phases lasting as the model's duration expressions say (the agent's creation code,
     * written here by hand, assigns the light from its generated factory method).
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
        String members = TrafficLightGenerator.withLineSeparator("\n").generateTrafficLights(model, main, new ArrayList<>(), GeneratedSourcesParseTest.BUILD);
        String source = "package town;\nimport com.miremex.engine.*;\nimport com.miremex.engine.markup.*;\n"
                + "public class Main extends Agent {\n  public StopLine entry = new StopLine();\n"
                + "  public Main(Engine engine) { super(engine, null, null); light = _light_xjal(); }\n" + members + "\n}\n";

        try (URLClassLoader loader = compile(Map.of("Main", source), "town", out)) {
            Class<?> type = loader.loadClass("town.Main");
            Agent agent = (Agent) type.getConstructor(Engine.class).newInstance(new Engine());
            com.miremex.engine.markup.TrafficLight<?> engineLight = (com.miremex.engine.markup.TrafficLight<?>) type.getField("light").get(agent);
            assertEquals(List.of(type.getField("entry").get(agent)), engineLight.getSignalElements());
            assertEquals(List.of(List.of(TrafficLightSignal.SIGNAL_GREEN, TrafficLightSignal.SIGNAL_RED)), engineLight.getPhaseSignals());
            assertEquals(20, engineLight.getPhaseDuration(0, TimeUnits.SECOND));
            assertEquals(5, engineLight.getPhaseDuration(1, TimeUnits.SECOND));
        }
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
}
