/*
 * Generates code-completion stubs with ModelStubGenerator and checks them with the JDK compiler
 * from ToolProvider. The first test only parses the Truck stub and inspects its syntax tree; the
 * second compiles every stub of a new model against the test class path and loads Main to look for
 * each element's field. Stubs reach the compiler as in-memory SimpleJavaFileObject sources whose
 * URIs follow each stub's package path. agentType gives every agent type it makes a scale element,
 * which the stubs need.
 */
package com.miremex.ui;

import com.miremex.completionstub.CompletionStubFile;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.analysis.data.Statistics;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import org.junit.jupiter.api.Test;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The code-completion stub of an agent type is a well-formed Java class of the model's package that extends Agent and
 * declares the agent type's parameters as fields.
 */
public class ModelStubGeneratorTest {

    /** A model Depot (package depot) with an agent type Truck that has a parameter capacity and its scale. */
    public static ActiveObjectClass truckOfDepot() {
        Model model = new Model();
        model.setName("Depot");
        model.setJavaPackageName("depot");
        ActiveObjectClass truck = agentType(model, "Truck");
        Parameter capacity = new Parameter();
        capacity.setName("capacity");
        capacity.setType("double");
        capacity.setDefaultValue(new CodeValue("10"));
        truck.addModelElement(capacity);
        return truck;
    }

    @Test
    void agentTypeStubDeclaresItsParameters() throws Exception {
        ActiveObjectClass truck = truckOfDepot();
        Model model = truck.getModel();

        // The generator returns stubs for the model's code containers; the one for Truck is picked
        // by identity of its element.
        List<CompletionStubFile> files = new ModelStubGenerator().generateFiles(model);
        CompletionStubFile stub = files.stream().filter(f -> f.getCodeContainerElement() == truck).findFirst().orElseThrow();
        // Package folders plus the type name; the in-memory source below uses the same path in its
        // URI.
        assertEquals("depot/Truck.java", stub.getJavaFilePath());

        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // Returns the stub text on each read; the URI ends in the .java path, so the compiler
        // treats it as a source file of that name.
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///depot/Truck.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return stub.getCode();
            }
        };
        // No output folder or class path is given, because only parsing follows; -proc:none keeps
        // annotation processors on the class path from running.
        JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, List.of("-proc:none"), null, List.of(file));
        // parse() builds syntax trees only, so names such as Agent need not resolve, but syntax
        // errors still reach the diagnostics.
        CompilationUnitTree unit = task.parse().iterator().next();
        // The stub text goes into the failure message, so a syntax error can be matched to its
        // source.
        assertTrue(diagnostics.getDiagnostics().isEmpty(), diagnostics.getDiagnostics() + "\n" + stub.getCode());
        ClassTree cls = (ClassTree) unit.getTypeDecls().stream().filter(t -> t.getKind() == Tree.Kind.CLASS).findFirst()
                .orElseThrow(() -> new AssertionError(stub.getCode()));
        assertEquals("Truck", cls.getSimpleName().toString());
        // The extends clause is compared as printed source, so the stub must write Agent without a
        // package.
        assertEquals("Agent", String.valueOf(cls.getExtendsClause()));
        // The parameter must appear as a public field of its declared type: capacity as public
        // double.
        assertTrue(cls.getMembers().stream().anyMatch(m -> m instanceof VariableTree v && v.getName().contentEquals("capacity")
                && v.getType().toString().equals("double") && v.getModifiers().getFlags().contains(javax.lang.model.element.Modifier.PUBLIC)), stub.getCode());
        // Counted, not just searched for, so two declarations of scale fail as surely as none.
        assertEquals(1, cls.getMembers().stream().filter(m -> m instanceof VariableTree v && v.getName().contentEquals("scale")).count(),
                "the agent type's scale is declared once\n" + stub.getCode());
    }

    /**
     * The stubs of a new model compile together (its Main has a scale, as the stub needs): a population of its own agent type, data, a table function, a network, a
     * control, a chart, a text file and an overhead crane with its bridge (the engine classes the generator names for them).
     */
    @Test
    void theStubsOfAModelCompile() throws Exception {
        // Made by the factory, not with new Model(), so the model has its Main agent type and
        // package as a new model would; the temporary folder is its model folder.
        Model model = ModelFactory.createModel("Depot", Files.createTempDirectory("depot").toString(), null); // as a new model
        ActiveObjectClass main = model.getActiveObjectClasses().get(0);
        ActiveObjectClass truck = agentType(model, "Truck");
        // A population of Truck, referred to through a ClassReference, so the Main stub names the
        // Truck stub and the two must compile together.
        EmbeddedObject trucks = new EmbeddedObject(new ClassReference<>(truck));
        trucks.setName("trucks");
        main.addModelElement(trucks);
        Statistics loads = new Statistics();
        loads.setName("loads");
        main.addModelElement(loads);
        DataSet history = new DataSet();
        history.setName("history");
        main.addModelElement(history);
        TableFunction price = new TableFunction();
        price.setName("price");
        price.setAccess(AccessTypeEnum.publicAccess);
        main.addModelElement(price);
        Network roads = new Network();
        roads.setName("roads");
        main.addModelElement(roads);
        Button start = new Button();
        start.setName("start");
        main.addModelElement(start);
        TimePlot trend = new TimePlot();
        trend.setName("trend");
        main.addModelElement(trend);
        TextFile log = new TextFile();
        log.setName("log");
        main.addModelElement(log);
        OverheadCrane crane = new OverheadCrane();
        crane.setName("crane");
        OverheadCraneBridge bridge = new OverheadCraneBridge();
        bridge.setName("bridge");
        // The bridge is listed on the crane and also added to Main, so both get fields in Main's
        // stub.
        crane.getBridges().add(bridge);
        main.addModelElement(crane);
        main.addModelElement(bridge);

        // Each stub becomes an in-memory source whose URI follows its package path, and all of
        // them are compiled as one set.
        List<JavaFileObject> sources = new ModelStubGenerator().generateFiles(model).stream()
                .map(f -> (JavaFileObject) new SimpleJavaFileObject(URI.create("string:///" + f.getJavaFilePath()), JavaFileObject.Kind.SOURCE) {
                    @Override
                    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                        return f.getCode();
                    }
                }).toList();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        Path out = Files.createTempDirectory("stubs");
        // -d writes class files to a fresh folder, and the test's own class path supplies the
        // engine classes the stubs extend and name, such as Agent.
        List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
        // call() returns false on any compile error, and the diagnostics become the failure
        // message.
        assertTrue(ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, options, null, sources).call(),
                diagnostics.getDiagnostics().toString());
        // The test's loader is the parent, so engine classes resolve through it and the depot
        // classes come from the output folder; try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader())) {
            Class<?> stub = loader.loadClass("depot.Main");
            // One field for each element added to Main; a missing one makes getDeclaredField throw
            // NoSuchFieldException, which fails the test.
            for (String field : List.of("trucks", "loads", "history", "price", "roads", "start", "trend", "log", "crane", "bridge")) {
                stub.getDeclaredField(field); // declared, not left out of the stub as a failed element
            }
        }
    }

    /** An agent type of the model with its scale. */
    private static ActiveObjectClass agentType(Model model, String name) {
        // Each agent type gets an element named scale, the name the first test counts in the stub.
        ActiveObjectClass type = new ActiveObjectClass();
        type.setName(name);
        model.addModelElement(type);
        Scale scale = new Scale();
        scale.setName("scale");
        type.addModelElement(scale);
        return type;
    }
}
