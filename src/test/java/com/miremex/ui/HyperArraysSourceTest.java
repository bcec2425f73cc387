/*
 * Generates the HyperArrays source for a model with one enumeration dimension and compiles it with
 * javac into a temporary directory, against the test's own class path. It then loads the compiled
 * class through a child class loader and reads its static field Size as an engine Dimension. The
 * test checks the item count and the names found at indexes 1 and 5.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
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
 * The HyperArrays class generated for a model's enumeration dimension compiles against the engine and gives the
 * engine's dimension its items: numbered in order unless an item has its own number.
 */
class HyperArraysSourceTest {

    /**
     * Same stub context as the parse test, so both generators run under identical settings.
     */
    private static final IModelGenerationContext BUILD = GeneratedSourcesParseTest.BUILD;

    @Test
    void enumerationDimensionBecomesAnEngineDimension(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Depot");
        model.setJavaPackageName("depot");
        Dimension size = new Dimension();
        size.setName("Size");
        size.setType(DimensionTypeEnum.enumeration);
        model.addModelElement(size);
        for (String name : List.of("SMALL", "MEDIUM", "LARGE")) {
            DimensionItem item = new DimensionItem();
            item.setName(name);
            // LARGE gets value 5, the others 0; the assertions expect MEDIUM at its position 1 and
            // LARGE at its own number 5.
            item.setValue(name.equals("LARGE") ? 5 : 0);
            size.addModelElement(item);
        }
        // The recorded code places are not inspected, so a throwaway list is passed.
        String source = HyperArraysSourceWriter.create("\n").generate(model, new ArrayList<ICodePlace>(), BUILD);

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // The file manager writes the class files and is closed by the try block once compilation
        // ends.
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///depot/HyperArrays.java"), JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return source;
                }
            };
            // The test class path lets the generated source resolve engine types; -d puts the
            // output under the JUnit temporary directory.
            List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
            // call returns false on any compile error, and the message then shows the diagnostics
            // with the generated source.
            assertTrue(compiler.getTask(null, files, diagnostics, options, null, List.of(file)).call(), diagnostics.getDiagnostics() + "\n" + source);
        }
        // The test's loader is the parent, so the cast to com.miremex.engine.Dimension refers to
        // the same class the generated code was compiled against.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { out.toUri().toURL() }, getClass().getClassLoader())) {
            com.miremex.engine.Dimension dimension = (com.miremex.engine.Dimension) loader.loadClass("depot.HyperArrays").getField("Size").get(null);
            // The size is 3, the number of items, even though one index is 5.
            assertEquals(3, dimension.size(), source);
            assertEquals("MEDIUM", dimension.getIndexName(1));
            assertEquals("LARGE", dimension.getIndexName(5));
        }
    }
}
