package com.miremex.views.fulljava.completion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.miremex.actions.model.BuildJob;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.SourceManagerFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.ui.ForkedPlatform;
import com.miremex.ui.TestDisplay;

/** Completion in the Java editor of a model's Java class proposes the members of the model's agent type. */
class EditorContentAssistProcessorTest {

	@Test
	void proposesTheParameterOfTheModelsAgentType() throws Exception {
		ForkedPlatform.runWithJavaUI(EditorContentAssistProcessorTest.class, "complete");
	}

	static void complete() throws Exception {
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin(); // as the platform activates the editor's plug-in
		}
		Model model = new Model();
		model.setName("Depot");
		model.setJavaPackageName("depot");
		ActiveObjectClass truck = new ActiveObjectClass();
		truck.setName("Truck");
		model.addModelElement(truck);
		Parameter capacity = new Parameter();
		capacity.setName("capacity");
		capacity.setType("double");
		capacity.setDefaultValue(new CodeValue("10"));
		truck.addModelElement(capacity);
		JavaClass loader = new JavaClass("Loader");
		loader.setText("public class Loader {\n  static double load(Truck truck) {\n    return truck.cap;\n  }\n}");
		model.addModelElement(loader);
		model.initialize(new SourceManagerFactory(0L));
		BuildJob.build(model, new NullProgressMonitor()); // the model's project and sources, as when it is built

		// the editor shows the class's file; completion is asked after "truck.cap"
		String text = new String(loader.getJavaResource().getFile().getContents().readAllBytes(), StandardCharsets.UTF_8);
		TextViewer viewer = new TextViewer(new Shell(TestDisplay.get()), SWT.NONE);
		viewer.setDocument(new Document(text));
		int offset = text.indexOf("truck.cap") + "truck.cap".length();
		ICompletionProposal[] proposals = new EditorContentAssistProcessor(loader).computeCompletionProposals(viewer, offset);

		List<String> shown = Arrays.stream(proposals).map(ICompletionProposal::getDisplayString).toList();
		assertTrue(shown.stream().anyMatch(s -> s.startsWith("capacity")), shown + "\n" + text);
	}
}
