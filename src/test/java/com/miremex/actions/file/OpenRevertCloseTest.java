package com.miremex.actions.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ObjectModelSerializerImpl;
import com.miremex.ui.TestDisplay;

/**
 * A model file opened through the file actions' own path (as File > Open, the headless exporters and
 * revert reach it), reverted to its file after a change, and closed.
 */
class OpenRevertCloseTest {

	private static Model find(String file) {
		return MiremexWorkspace.getWorkspace().getModels().stream()
				.filter(m -> file.equals(m.getFileName())).findFirst().orElse(null);
	}

	@Test
	void aModelIsOpenedRevertedToItsFileAndClosed(@TempDir Path folder) throws Exception {
		TestDisplay.get();
		// the editor's plug-in as the runtime starts it, its bundle at the version the model files take
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? MireMexUIPlugin.ID
						: m.getName().equals("getHeaders") ? new Hashtable<>(Map.of(Constants.BUNDLE_VERSION, "8.0.4")) : null);
		new MireMexUIPlugin().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));
		Model written = new Model();
		written.setName("Harbour");
		written.setJavaPackageName("harbour");
		ActiveObjectClass main = new ActiveObjectClass();
		main.setName("Main");
		written.addModelElement(main);
		Path file = folder.resolve("Harbour.alp");
		try (OutputStream os = new FileOutputStream(file.toFile())) {
			new ObjectModelSerializerImpl(MireMexUIPlugin.getMireMexVersion(), 0L).write(written, os);
		}
		String path = file.toFile().getCanonicalPath();

		IStatus status = OpenModelAction.openProjects(Set.of(path), true, false, false);
		assertTrue(status.isOK());
		Model opened = find(path);
		assertEquals("Harbour", opened.getName());
		assertEquals(List.of("Main"), opened.getActiveObjectClasses().stream().map(a -> a.getName()).toList());

		// revert, behind its confirmation and the workbench's editors (RevertAction.revert's steps):
		// the autosave goes, the model is read again from its file in place of the open one
		opened.getActiveObjectClasses().get(0).setName("Changed");
		Path autosave = Path.of(SaveAction.getAutosaveFileName(opened));
		Files.writeString(autosave, "");
		SaveAction.deleteAutosave(opened);
		OpenModelAction.revertModelsName = List.of(opened.getName());
		new OpenProjectsJob(new String[] { opened.getFileName() }, true, false).run(null);
		assertFalse(Files.exists(autosave));
		Model reverted = find(path);
		assertNotSame(opened, reverted);
		assertEquals("Main", reverted.getActiveObjectClasses().get(0).getName());
		assertEquals(1, MiremexWorkspace.getWorkspace().getModels().stream().filter(m -> m.getName().equals("Harbour")).count());

		// close, behind the ask-to-save dialog (answered "No")
		reverted.setDirty(true);
		assertEquals(CloseAction.DIALOG_NO, CloseAction.saveDirtyModels(List.of(reverted), dirty -> {
			assertEquals(List.of(reverted), List.copyOf(dirty));
			return CloseAction.DIALOG_NO;
		}));
		CloseAction.closeModelsWithoutDialog(List.of(reverted));
		assertSame(null, find(path));
	}
}
