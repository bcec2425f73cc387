/*
 * Generates completion stubs for the whole model and injects a message transition's action into
 * the truck's stub. It checks that the injected range holds exactly the action text, then compiles
 * every stub in memory with the system Java compiler, using the injected code in place of the
 * truck's stub. The action calls msg.length(), so compilation fails unless msg is in scope there
 * with the message type String.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import com.miremex.completionstub.CompletionInjection;
import com.miremex.completionstub.CompletionStub;
import com.miremex.completionstub.CompletionStubFile;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;

/** A code field's text put in its agent type's stub compiles with the arguments the field's code sees. */
class StubCodeInjectorTest {

    @Test
    void aMessageTransitionsActionSeesTheMessageAsMsg() throws Exception {
        // A truck agent type inside a depot model, shared with ModelStubGeneratorTest.
        ActiveObjectClass truck = ModelStubGeneratorTest.truckOfDepot();
        Model model = truck.getModel();
        Transition loaded = new Transition();
        loaded.setName("loaded");
        loaded.setTrigger(TriggerEnum.message);
        loaded.setMessageType("String");
        loaded.setAction("int length = msg.length();");
        truck.addModelElement(loaded);

        List<CompletionStubFile> stubs = CompletionStub.GENERATOR.generateFiles(model);
        // orElseThrow fails the test if no stub has the truck as its code container.
        CompletionStubFile stub = stubs.stream().filter(f -> f.getCodeContainerElement() == truck).findFirst().orElseThrow();
        CompletionInjection injection = CompletionStub.INJECTOR.inject(stub.getCode(), loaded, "Action", loaded.getAction());
        // The offset and length locate the injected action inside the full code.
        assertEquals(loaded.getAction(), injection.getFullCode().substring(injection.getOffset(), injection.getOffset() + injection.getLength()));
        List<JavaFileObject> sources = stubs.stream().map(f -> (JavaFileObject) new SimpleJavaFileObject(
                URI.create("string:///" + f.getJavaFilePath()), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                // The identity comparison serves the injected code only for the truck's stub;
                // every other stub compiles as generated.
                return f == stub ? injection.getFullCode() : f.getCode();
            }
        }).toList();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // Class files go to a new temporary directory, the test run's class path resolves the
        // library types the stubs use, and -proc:none turns off annotation processing.
        List<String> options = List.of("-d", Files.createTempDirectory("stubs").toString(), "-classpath", System.getProperty("java.class.path"), "-proc:none");
        assertTrue(ToolProvider.getSystemJavaCompiler().getTask(null, null, diagnostics, options, null, sources).call(),
                diagnostics.getDiagnostics() + "\n" + injection.getFullCode());
    }
}
