package com.miremex.ui;

import com.miremex.codegen.SourceManager;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.options.OptionsList;
import org.junit.jupiter.api.Test;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sources the build's SourceManager generates for a small model (an options list, a dimension and a Java class that
 * imports the list's options and the dimensions statically; an options list excluded from the build gets neither source
 * nor import) compile against the engine.
 */
class GeneratedSourcesCompileTest {

    @Test
    void modelSourcesCompile() throws Exception {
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

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        Path out = Files.createTempDirectory("generated");
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
            List<JavaFileObject> units = new ArrayList<>();
            sources.forEach((name, text) -> units.add(source("depot/" + name, text)));
            boolean compiled = compiler.getTask(null, files, diagnostics, options, null, units).call();
            StringBuilder report = new StringBuilder();
            for (Diagnostic<?> d : diagnostics.getDiagnostics()) {
                report.append(d).append('\n');
            }
            assertTrue(compiled, report + "\n" + sources.values());
        }
        assertTrue(Files.exists(out.resolve("depot/HyperArrays.class")));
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
