package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.SourceManager;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.tablefunction.InterpolationMethodEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.JavacTask;
import org.junit.jupiter.api.Test;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sources the generators write for an options list and a Java class of a model are well-formed Java: the enum holds the
 * list's options in order, the class keeps its text, imports the options statically and is a code place of the Java class.
 * (Compiling them against the engine is GeneratedSourcesCompileTest, pending until the engine's Agent builds.)
 */
class GeneratedSourcesParseTest {

    static final IModelGenerationContext BUILD = new IModelGenerationContext() {
        @Override public long getMode() { return 0; }
        @Override public boolean isVisible3DObject(OMObject3D obj) { return true; }
        @Override public hd getPreprocessedObject3D(OMObject3D obj) { return null; }
        @Override public jh getPreprocessedSDVariables(OMActiveObjectClass aoc) { return null; }
        @Override public OMActiveObjectClass getTopLevelActiveObjectClass() { return null; }
        @Override public void setRenderParams(OMActiveObjectClass aoc, boolean renderObjects) { }
    };

    @Test
    void optionsListAndJavaClassSourcesAreWellFormed() throws Exception {
        Depot depot = Depot.create();
        OptionsList sizes = depot.sizes();
        JavaClass palette = depot.packing();

        List<ICodePlace> places = new ArrayList<>();
        CompilationUnitTree size = parse("depot/Size", OptionsListEnumGenerator.withLineSeparator("\n").generateEnumSource(sizes));
        CompilationUnitTree packing = parse("depot/Packing", JavaClassGenerator.withLineSeparator("\n").generateClass(palette, places, BUILD));

        assertEquals("depot", size.getPackageName().toString());
        ClassTree sizeEnum = (ClassTree) size.getTypeDecls().get(0);
        assertEquals(Tree.Kind.ENUM, sizeEnum.getKind());
        assertEquals("Size", sizeEnum.getSimpleName().toString());
        List<String> constants = sizeEnum.getMembers().stream()
                .filter(m -> m instanceof VariableTree).map(m -> ((VariableTree) m).getName().toString()).toList();
        assertEquals(List.of("SMALL", "MEDIUM", "LARGE"), constants);

        assertEquals("depot", packing.getPackageName().toString());
        assertEquals("Packing", ((ClassTree) packing.getTypeDecls().get(0)).getSimpleName().toString());
        assertTrue(packing.getImports().stream().anyMatch(i -> i.isStatic() && i.getQualifiedIdentifier().toString().equals("depot.Size.*")),
                "the class sees the options of the list");
        assertTrue(places.stream().anyMatch(p -> p.getElement() == palette), "the class text is a code place of the Java class");
    }

    /**
     * The compare-runs experiment's source is well-formed Java with its members: the root's parameter chosen for the runs
     * is set from the value kept for the next run, another from its default value; the experiment's function, table
     * function and action code are members and hooks of the class.
     */
    @Test
    void compareRunsSourceIsWellFormed() throws Exception {
        Model model = new Model();
        model.setName("Bank");
        model.setJavaPackageName("bank");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        Parameter tellers = parameter(main, "tellers", "3");
        parameter(main, "hours", "8");
        CompareRunsExperiment compare = ExperimentElementFactory.createCompareRuns(model, main, "Compare", new Parameter[] { tellers }, 60.0);
        compare.getParameterValuesStore().getParametersAndValues().put(tellers, new CodeValue("5"));
        compare.setBeforeSimulationRunCode("traceln( root.tellers );");
        compare.setAfterSimulationRunCode("traceln( root.hours );");
        Function twice = new Function();
        twice.setName("twice");
        twice.setAccess(AccessTypeEnum.publicAccess);
        twice.setReturnModificator(null);
        twice.setReturnType("double");
        twice.getArguments().add(new MethodArgument("v", "double"));
        twice.setBody("return 2 * v;");
        compare.addModelElement(twice);
        TableFunction price = new TableFunction();
        price.setName("price");
        price.setAccess(AccessTypeEnum.publicAccess);
        price.getValues().add(new TableFunctionValue(0, 1));
        price.getValues().add(new TableFunctionValue(10, 2));
        price.setInterpolationMethod(InterpolationMethodEnum.LINEAR);
        price.setOutOfRangeBehaviour(OutOfRangeBehaviourEnum.NEAREST);
        compare.addModelElement(price);
        model.addModelElement(compare);

        String text = new SourceManager(model, 0L).generateSources().get("Compare");
        ClassTree type = (ClassTree) parse("bank/Compare", text).getTypeDecls().get(0);
        assertEquals("ExperimentCompareRuns<Main>", type.getExtendsClause().toString());
        List<String> methods = type.getMembers().stream().filter(m -> m instanceof MethodTree)
                .map(m -> ((MethodTree) m).getName().toString()).toList();
        assertTrue(methods.containsAll(List.of("createRoot", "setupRootParameters", "setupEngine", "onBeforeSimulationRun",
                "onEngineFinished", "twice", "price")), methods.toString());
        assertTrue(text.replaceAll("\\s+", " ").contains("tellers_xjal = 5 ;"), text);
        assertTrue(text.contains("hours_xjal = self._hours_DefaultValue_xjal();"), text);
    }

    private static Parameter parameter(ActiveObjectClass owner, String name, String defaultValue) {
        Parameter parameter = new Parameter();
        parameter.setName(name);
        parameter.setType("int");
        parameter.setDefaultValue(new CodeValue(defaultValue));
        owner.addModelElement(parameter);
        return parameter;
    }

    /** The small model of the generator tests: the options list Size and the Java class Packing using its options. */
    record Depot(OptionsList sizes, JavaClass packing) {
        static Depot create() {
            Model model = new Model();
            model.setName("Depot");
            model.setJavaPackageName("depot");
            OptionsList sizes = new OptionsList();
            sizes.setName("Size");
            model.addModelElement(sizes);
            for (String name : List.of("SMALL", "MEDIUM", "LARGE")) {
                sizes.addOption(new Option(name));
            }
            JavaClass packing = new JavaClass("Packing");
            packing.setText("public class Packing {\n  public static Size first() { return SMALL; }\n}");
            model.addModelElement(packing);
            return new Depot(sizes, packing);
        }
    }

    private static CompilationUnitTree parse(String path, String text) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + path + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
        JavacTask task = (JavacTask) compiler.getTask(null, null, diagnostics, List.of("-proc:none"), null, List.of(file));
        CompilationUnitTree unit = task.parse().iterator().next();
        assertTrue(diagnostics.getDiagnostics().isEmpty(), diagnostics.getDiagnostics() + "\n" + text);
        return unit;
    }
}
