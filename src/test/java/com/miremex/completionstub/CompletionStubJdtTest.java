package com.miremex.completionstub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.core.CompletionRequestor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.ui.ForkedPlatform;
import com.miremex.ui.ModelStubGeneratorTest;

/**
 * The completion stubs give a model's classes to JDT: a code field's text, put in its agent type's stub, completes to
 * the agent type's members.
 */
class CompletionStubJdtTest {

	@Test
	void anEventsActionCompletesToItsAgentTypesMembers() throws Exception {
		ForkedPlatform.run(CompletionStubJdtTest.class, "complete");
	}

	static void complete() throws Exception {
		ActiveObjectClass truck = ModelStubGeneratorTest.truckOfDepot();
		Model model = truck.getModel();
		Event arrive = new Event();
		arrive.setName("arrive");
		arrive.setAction("this.");
		truck.addModelElement(arrive);
		Function unload = new Function();
		unload.setName("unload");
		unload.setAccess(AccessTypeEnum.publicAccess);
		unload.setBody("capacity = 0;");
		truck.addModelElement(unload);

		// the stubs as files of a Java project, over the class path the editor's model projects have
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Depot_stubs");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		List<IClasspathEntry> entries = new ArrayList<>(List.of(JavaCore.newSourceEntry(project.getFullPath()),
				JavaCore.newContainerEntry(new Path(JavaRuntime.JRE_CONTAINER))));
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			entries.add(JavaCore.newLibraryEntry(new Path(new File(entry).getAbsolutePath()), null, null));
		}
		JavaCore.create(project).setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
		List<CompletionStubFile> stubs = CompletionStub.GENERATOR.generateFiles(model);
		CompletionStubFileCreator.createFiles(project.getLocation().toPath(), stubs);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		CompletionStubFile stub = stubs.stream().filter(f -> f.getCodeContainerElement() == truck).findFirst().orElseThrow();
		CompletionInjection injection = CompletionStub.INJECTOR.inject(stub.getCode(), arrive, "Action", arrive.getAction());
		assertEquals(arrive.getAction(), injection.getFullCode().substring(injection.getOffset(), injection.getOffset() + injection.getLength()));
		ICompilationUnit unit = JavaCore.createCompilationUnitFrom(project.getFile(stub.getJavaFilePath())).getWorkingCopy(null);
		unit.getBuffer().setContents(injection.getFullCode());
		List<String> proposed = new ArrayList<>();
		unit.codeComplete(injection.getOffset() + injection.getLength(), new CompletionRequestor() {
			@Override
			public void accept(CompletionProposal proposal) {
				proposed.add(new String(proposal.getCompletion()));
			}
		});
		assertTrue(proposed.containsAll(List.of("capacity", "unload()")), proposed + "\n" + injection.getFullCode());
	}
}
