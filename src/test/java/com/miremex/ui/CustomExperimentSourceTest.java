/*
 * Builds a model Depot holding a custom experiment Sweep and generates its Java source with two
 * generators. Each source is compiled in memory with the system compiler, and the class is loaded
 * to check that it extends ExperimentCustom. The newer generator also reports code places; the
 * first test uses the place tied to the experiment to find the experiment's own code in the
 * source.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.engine.ExperimentCustom;
import com.miremex.database.ModelDatabaseManager;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The source generated for a custom experiment compiles against the engine into an ExperimentCustom whose run
 * method holds the experiment's code (a code place of the experiment).
 */
class CustomExperimentSourceTest {

    /**
     * The generation context shared with GeneratedSourcesParseTest.
     */
    private static final IModelGenerationContext BUILD = GeneratedSourcesParseTest.BUILD;

    @Test
    void customExperimentSourceCompiles(@TempDir Path out) throws Exception {
        CustomExperiment sweep = sweepOfDepot();
        List<ICodePlace> places = new ArrayList<>();
        // The line separator is fixed to "\n" so the generated text does not vary with the
        // platform; places receives code places as offsets into that text.
        String source = ExperimentCodeGenerator.withLineSeparator("\n").generateSource(sweep, places, BUILD);
        compile(source, out);
        // This is the place whose element is the experiment itself, and orElseThrow fails the test
        // if the generator recorded none. Its offset and length cut the user code out of the
        // source.
        ICodePlace code = places.stream().filter(p -> p.getElement() == sweep).findFirst().orElseThrow();
        assertTrue(source.substring(code.getOffset(), code.getOffset() + code.getLength()).contains("traceln(\"sweeping\");"), source);
    }

    /**
     * The older generator's GeneratedExperimentSource writes the same class, its imports by ImportHeaderBuilder (the
     * workspace's database manager, as the editor's plug-in registers it, tells whether the model's database is used).
     */
    @Test
    void olderGeneratorWritesTheSameExperiment(@TempDir Path out) throws Exception {
        MiremexWorkspace.addManagerClass(WorkspaceManagerType.DATABASE, ModelDatabaseManager.class);
        CustomExperiment sweep = sweepOfDepot();
        // The places list is passed but never read, so only compiling and the superclass check are
        // asserted here.
        String source = GeneratedExperimentSource.withLineSeparator("\n").generateSource(sweep, new ArrayList<>(), 0L);
        compile(source, out);
    }

    /** A custom experiment Sweep of a model Depot (package depot) whose code traces a line. */
    private static CustomExperiment sweepOfDepot() {
        Model model = new Model();
        model.setName("Depot");
        model.setJavaPackageName("depot");
        CustomExperiment sweep = new CustomExperiment();
        sweep.setName("Sweep");
        sweep.setCode("traceln(\"sweeping\");");
        model.addModelElement(sweep);
        return sweep;
    }

    private void compile(String source, Path out) throws Exception {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            // The URI path ends in Sweep.java, matching the public class depot.Sweep, which javac
            // requires of a source file's name.
            JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///depot/Sweep.java"), JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return source;
                }
            };
            // Classes go to the temp folder, the test JVM's class path lets the source see the
            // engine, and -proc:none turns off annotation processing.
            List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
            // On failure, the message holds the diagnostics and the whole source.
            assertTrue(compiler.getTask(null, files, diagnostics, options, null, List.of(file)).call(), diagnostics.getDiagnostics() + "\n" + source);
        }
        // The parent is the test's class loader, so ExperimentCustom resolves to the same Class
        // object and the equality check can hold.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader())) {
            assertEquals(ExperimentCustom.class, loader.loadClass("depot.Sweep").getSuperclass());
        }
    }
}
