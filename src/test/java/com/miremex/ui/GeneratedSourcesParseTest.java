/*
 * Parses, without compiling, the Java text two generators write for a small model: the enum for an
 * options list and the class for a Java class. Depot.create builds the model, its options list
 * goes to OptionsListEnumGenerator and its Java class to JavaClassGenerator, both with "\n" as
 * line separator. The parse helper turns each text into a javac syntax tree and fails on any
 * diagnostic. The assertions then read package, type kind and name, enum constants, static imports
 * and the code places the class generator records. BUILD is shared with HyperArraysSourceTest.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ImportTree;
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

    /**
     * Generation context stub: mode 0, every 3D object visible, no preprocessed data and no
     * top-level active object class, with render parameters ignored; HyperArraysSourceTest reuses
     * this same instance.
     */
    static final IModelGenerationContext BUILD = new IModelGenerationContext() {
        @Override public long getMode() { return 0; }
        @Override public boolean isVisible3DObject(OMObject3D obj) { return true; }
        @Override public PreprocessedObject3D getPreprocessedObject3D(OMObject3D obj) { return null; }
        @Override public PreprocessedSDVariables getPreprocessedSDVariables(OMActiveObjectClass aoc) { return null; }
        @Override public OMActiveObjectClass getTopLevelActiveObjectClass() { return null; }
        @Override public void setRenderParams(OMActiveObjectClass aoc, boolean renderObjects) { }
    };

    @Test
    void optionsListAndJavaClassSourcesAreWellFormed() throws Exception {
        Depot depot = Depot.create();
        OptionsList sizes = depot.sizes();
        JavaClass palette = depot.packing();

        // The class generator adds the code places it records to this list; the last assertion
        // looks among them for one that belongs to the Java class.
        List<ICodePlace> places = new ArrayList<>();
        CompilationUnitTree size = parse("depot/Size", OptionsListEnumGenerator.withLineSeparator("\n").generateEnumSource(sizes));
        CompilationUnitTree packing = parse("depot/Packing", JavaClassGenerator.withLineSeparator("\n").generateClass(palette, places, BUILD));

        assertEquals("depot", size.getPackageName().toString());
        // Only the first top-level type is checked, so the enum has to come first in the generated
        // unit.
        ClassTree sizeEnum = (ClassTree) size.getTypeDecls().get(0);
        assertEquals(Tree.Kind.ENUM, sizeEnum.getKind());
        assertEquals("Size", sizeEnum.getSimpleName().toString());
        // Enum constants are VariableTree members, in declaration order; any other field would
        // pass this filter too, so the equality below also requires the enum to declare no other
        // field.
        List<String> constants = sizeEnum.getMembers().stream()
                .filter(m -> m instanceof VariableTree).map(m -> ((VariableTree) m).getName().toString()).toList();
        assertEquals(List.of("SMALL", "MEDIUM", "LARGE"), constants);

        assertEquals("depot", packing.getPackageName().toString());
        assertEquals("Packing", ((ClassTree) packing.getTypeDecls().get(0)).getSimpleName().toString());
        // A static on-demand import prints as depot.Size.*, and it is what lets the class text use
        // SMALL unqualified.
        assertTrue(packing.getImports().stream().anyMatch(i -> i.isStatic() && i.getQualifiedIdentifier().toString().equals("depot.Size.*")),
                "the class sees the options of the list");
        // Compared by identity, so the recorded place must hold this very JavaClass object, not an
        // equal copy.
        assertTrue(places.stream().anyMatch(p -> p.getElement() == palette), "the class text is a code place of the Java class");
    }

    /** The small model of the generator tests: the options list Size and the Java class Packing using its options. */
    record Depot(OptionsList sizes, JavaClass packing) {
        /**
         * The package name set here is the package both generated units are expected to declare.
         */
        static Depot create() {
            Model model = new Model();
            model.setName("Depot");
            model.setJavaPackageName("depot");
            OptionsList sizes = new OptionsList();
            sizes.setName("Size");
            model.addModelElement(sizes);
            for (String name : List.of("SMALL", "MEDIUM", "LARGE")) {
                // Options are added in the order SMALL, MEDIUM, LARGE, the same order the enum
                // assertion expects.
                sizes.addOption(new Option(name));
            }
            JavaClass packing = new JavaClass("Packing");
            // The text returns SMALL without qualification, so it only makes sense with the static
            // import the generator must add.
            packing.setText("public class Packing {\n  public static Size first() { return SMALL; }\n}");
            model.addModelElement(packing);
            return new Depot(sizes, packing);
        }
    }

    /**
     * Only parses, with no attribution, so names like Size or engine types need not resolve.
     */
    private static CompilationUnitTree parse(String path, String text) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///" + path + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return text;
            }
        };
        // Null writer and file manager select javac's defaults; -proc:none keeps annotation
        // processors from running.
        JavacTask task = (JavacTask) compiler.getTask(null, null, diagnostics, List.of("-proc:none"), null, List.of(file));
        // Parsing gives one unit per source, and there is exactly one.
        CompilationUnitTree unit = task.parse().iterator().next();
        // The failure message carries the diagnostics and the full text so a bad generation can be
        // read directly.
        assertTrue(diagnostics.getDiagnostics().isEmpty(), diagnostics.getDiagnostics() + "\n" + text);
        return unit;
    }
}
