package com.miremex.ui;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.JavaClass;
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

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sources the generators write for a small model (an options list and a Java class using it, through the static import of the list's options)
 * compile against the engine.
 */
class GeneratedSourcesCompileTest {

    @Test
    void optionsListAndJavaClassSourcesCompile() throws Exception {
        GeneratedSourcesParseTest.Depot depot = GeneratedSourcesParseTest.Depot.create();
        OptionsList sizes = depot.sizes();
        JavaClass palette = depot.packing();

        List<ICodePlace> places = new ArrayList<>();
        String sizeSource = OptionsListEnumGenerator.withLineSeparator("\n").generateEnumSource(sizes);
        String paletteSource = JavaClassGenerator.withLineSeparator("\n").generateClass(palette, places, GeneratedSourcesParseTest.BUILD);

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        Path out = Files.createTempDirectory("generated");
        try (StandardJavaFileManager files = compiler.getStandardFileManager(diagnostics, null, null)) {
            List<String> options = List.of("-d", out.toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
            boolean compiled = compiler.getTask(null, files, diagnostics, options, null,
                    List.of(source("depot/Size", sizeSource), source("depot/Packing", paletteSource))).call();
            StringBuilder report = new StringBuilder();
            for (Diagnostic<?> d : diagnostics.getDiagnostics()) {
                report.append(d).append('\n');
            }
            assertTrue(compiled, report + "\n" + sizeSource + "\n" + paletteSource);
        }
        assertTrue(Files.exists(out.resolve("depot/Size.class")));
        assertTrue(places.stream().anyMatch(p -> p.getElement() == palette), "the class text is a code place of the Java class");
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
