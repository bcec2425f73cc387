/*
 * Each test builds one preference page on a shell from TestDisplay, reads its private widgets by
 * reflection through widget, sets them as a user would and calls performOk, then reads the result
 * back from the shared preference store. Because the pages and the tests use that one store, each
 * test seeds the keys it checks before building the page. In finally it resets every key it
 * touched to its default, and clears the JVM proxy properties, so later tests start from defaults.
 * Where a page opens a modal message box during a call, closeOtherShells is queued with asyncExec
 * first, so that the box's own event loop closes it and the blocked call returns.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.preferences.MireMexPreferences;

/**
 * The general, network and AI preference pages show the stored values and store what is set in them on OK; the
 * dialog's first page can be left before the default models folder exists.
 */
class PreferencePagesTest {

	/**
	 * The pages read and write this same store, so a value left set here would leak into other
	 * tests; every test resets its keys in finally.
	 */
	private final IPreferenceStore store = MireMexPreferences.getPreferenceStore();

	@Test
	void theGeneralPageStoresItsChoices() throws Exception {
		// Seeded as true so that the first assertion after createControl shows the check box
		// reflects the stored value before the test unchecks it.
		store.setValue("MireMex.RunRecentlyAddedModel", true);
		Shell shell = new Shell(TestDisplay.get());
		try {
			GeneralPreferencePage page = new GeneralPreferencePage();
			// createControl builds the page's widgets on the shell and fills them from the store,
			// so widget is only called after it.
			page.createControl(shell);
			assertTrue(this.<Button>widget(page, "runRecentModelButton").getSelection());
			this.<Button>widget(page, "runRecentModelButton").setSelection(false);
			this.<Button>widget(page, "showMemoryMonitorButton").setSelection(true);
			this.<Button>widget(page, "generateSourcesButton").setSelection(true);
			// performOk copies the widgets' states into the store and returns true when the page
			// accepts them.
			assertTrue(page.performOk());

			assertFalse(store.getBoolean("MireMex.RunRecentlyAddedModel"));
			assertTrue(store.getBoolean("MireMex.ShowMemoryMonitor"));
			assertTrue(store.getBoolean("MireMex.GenerateSourcesAutomatically"));
		} finally {
			// Disposing the shell also disposes the page's widgets; the keys are reset even when
			// an assertion above failed.
			shell.dispose();
			for (String key : new String[] { "MireMex.RunRecentlyAddedModel", "MireMex.ShowMemoryMonitor", "MireMex.GenerateSourcesAutomatically" }) {
				store.setToDefault(key);
			}
		}
	}

	@Test
	void theNetworkPageStoresTheProxyAndAppliesIt() throws Exception {
		// Seeded so the test can see the host name field filled from the store.
		store.setValue("MireMex.HostName", "old.proxy");
		Shell shell = new Shell(TestDisplay.get());
		try {
			NetworkPreferencePage page = new NetworkPreferencePage();
			page.createControl(shell);
			assertEquals("old.proxy", this.<Text>widget(page, "hostNameField").getText());
			this.<Button>widget(page, "useProxyCheckbox").setSelection(true);
			this.<Text>widget(page, "hostNameField").setText("proxy.local");
			this.<Text>widget(page, "portField").setText("3128");
			assertTrue(page.performOk());

			assertTrue(store.getBoolean("MireMex.UseProxy"));
			assertEquals("proxy.local", store.getString("MireMex.HostName"));
			assertEquals("3128", store.getString("MireMex.PortNumber"));
			// performOk also applies the proxy to the JVM's system properties; one https and one
			// http property are checked here.
			assertEquals("proxy.local", System.getProperty("https.proxyHost"));
			assertEquals("3128", System.getProperty("http.proxyPort"));
		} finally {
			shell.dispose();
			// Every proxy key and every proxy system property is cleared, so no later test runs
			// with this proxy set.
			for (String key : new String[] { "MireMex.UseProxy", "MireMex.HostName", "MireMex.PortNumber", "MireMex.PrivateCloudHost" }) {
				store.setToDefault(key);
			}
			for (String property : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
				System.clearProperty(property);
			}
		}
	}

	@Test
	void theAiPageStoresTheOwnModelAndRefusesArgumentsThatAreNoJsonObject() throws Exception {
		store.setValue("MireMex.AIModelName", "old-model");
		Display display = TestDisplay.get();
		Shell shell = new Shell(display);
		try {
			// the page as the AI status panel's settings link opens it
			PreferencesDialog dialog = new PreferencesDialog(shell, List.of(DialogMessages.AI_ASSISTANT));
			// The page object is taken from the dialog's node rather than constructed, so the test
			// covers the page exactly as the dialog creates it.
			AILlmPreferencePage page = (AILlmPreferencePage) dialog.getPreferenceManager().find(DialogMessages.AI_ASSISTANT).getPage();
			page.createControl(shell);
			assertEquals("old-model", this.<Text>widget(page, "modelNameField").getText());
			// no licence with the AI features: the user's own model is the choice
			assertTrue(this.<Button>widget(page, "useOwnKeyButton").getSelection());
			// The key field is enabled only while the own-key choice is selected.
			assertTrue(this.<Text>widget(page, "apiKeyField").isEnabled());
			this.<Text>widget(page, "modelNameField").setText("llama3");
			this.<Text>widget(page, "apiKeyField").setText("key-1");
			this.<Text>widget(page, "apiEndpointField").setText("http://localhost:11434/v1");
			this.<Button>widget(page, "checkConnectorUpdateCheckbox").setSelection(true);

			// A JSON array is not a JSON object, so performOk refuses it and returns false; the
			// unchanged model name in the store shows that nothing was written.
			this.<Text>widget(page, "llmArgsField").setText("[0.2]");
			display.asyncExec(() -> closeOtherShells(display, shell)); // the warning the page opens
			assertFalse(page.performOk());
			assertEquals("old-model", store.getString("MireMex.AIModelName"));

			// With a JSON object in the same field, the same page is accepted and every field is
			// stored.
			this.<Text>widget(page, "llmArgsField").setText("{\"temperature\": 0.2}");
			assertTrue(page.performOk());
			assertEquals("llama3", store.getString("MireMex.AIModelName"));
			assertEquals("key-1", store.getString("MireMex.AIApiKey"));
			assertEquals("http://localhost:11434/v1", store.getString("MireMex.AIApiEndpoint"));
			assertEquals("{\"temperature\": 0.2}", store.getString("MireMex.AIApiLLMArgs"));
			assertTrue(store.getBoolean("MireMex.AICheckConnectorUpdate"));
			// The UseMireMexLLM flag is stored as false because the own-key button stayed
			// selected.
			assertFalse(store.getBoolean("MireMex.UseMireMexLLM"));
		} finally {
			shell.dispose();
			for (String key : new String[] { "MireMex.AIModelName", "MireMex.AIApiKey", "MireMex.AIApiEndpoint", "MireMex.AIApiLLMArgs",
					"MireMex.AICheckConnectorUpdate", "MireMex.UseMireMexLLM" }) {
				store.setToDefault(key);
			}
		}
	}

	@Test
	void theFirstPageLetsTheUserMoveOnBeforeTheModelsFolderIsMade(@TempDir Path home) throws Exception {
		// The Models folder inside the temporary directory is never created, which is the case
		// under test.
		store.setValue("MireMex.DefaultModelLocation", home.resolve("Models").toString());
		Shell shell = new Shell(TestDisplay.get());
		try {
			PreferencesDialog dialog = new PreferencesDialog(shell);
			// create builds the dialog's shell and selects its first page without opening the
			// dialog modally.
			dialog.create();
			PreferencePage page = (PreferencePage) dialog.getSelectedPage();
			assertTrue(page instanceof MainPreferencePage);
			assertTrue(page.okToLeave());
			// Finds the network page's node among the root nodes; get throws, failing the test, if
			// there is none.
			IPreferenceNode next = java.util.Arrays.stream(dialog.getPreferenceManager().getRootSubNodes())
					.filter(node -> node.getPage() instanceof NetworkPreferencePage).findFirst().get();
			shell.getDisplay().asyncExec(() -> closeOtherShells(shell.getDisplay(), dialog.getShell())); // a refusal's message
			// Selecting through the tree viewer is how a user changes page; the dialog switches
			// only if the current page lets go, which the next assertion checks.
			dialog.getTreeViewer().setSelection(new StructuredSelection(next));
			assertEquals(next.getPage(), dialog.getSelectedPage());
			// The path is stored as set, even though the folder still does not exist.
			assertTrue(page.performOk());
			assertEquals(home.resolve("Models").toString(), store.getString("MireMex.DefaultModelLocation"));
		} finally {
			shell.dispose();
			store.setToDefault("MireMex.DefaultModelLocation");
		}
	}

	/**
	 * Closes every shell of the display except the given one and those already disposed. When run
	 * through asyncExec while a modal message box is spinning its event loop, this closes that box
	 * so the blocked call can return.
	 */
	private static void closeOtherShells(Display display, Shell shell) {
		for (Shell s : display.getShells()) {
			if (s != shell && !s.isDisposed()) {
				s.close();
			}
		}
	}

	/**
	 * getDeclaredField looks only at the page's concrete class and not at its superclasses. The
	 * cast to W is unchecked, so a wrong widget type shows up only where the caller uses the
	 * result.
	 */
	@SuppressWarnings("unchecked")
	private <W> W widget(PreferencePage page, String name) throws ReflectiveOperationException {
		Field field = page.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (W) field.get(page);
	}
}
