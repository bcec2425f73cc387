package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.miremex.preferences.MireMexPreferences;

/** The general and network preference pages show the stored values and store what is set in them on OK. */
class PreferencePagesTest {

	private final IPreferenceStore store = MireMexPreferences.getPreferenceStore();

	@Test
	void theGeneralPageStoresItsChoices() throws Exception {
		store.setValue("MireMex.RunRecentlyAddedModel", true);
		Shell shell = new Shell(TestDisplay.get());
		try {
			GeneralPreferencePage page = new GeneralPreferencePage();
			page.createControl(shell);
			assertTrue(this.<Button>widget(page, "runRecentModelButton").getSelection());
			this.<Button>widget(page, "runRecentModelButton").setSelection(false);
			this.<Button>widget(page, "showMemoryMonitorButton").setSelection(true);
			this.<Button>widget(page, "generateSourcesButton").setSelection(true);
			assertTrue(page.performOk());

			assertFalse(store.getBoolean("MireMex.RunRecentlyAddedModel"));
			assertTrue(store.getBoolean("MireMex.ShowMemoryMonitor"));
			assertTrue(store.getBoolean("MireMex.GenerateSourcesAutomatically"));
		} finally {
			shell.dispose();
			for (String key : new String[] { "MireMex.RunRecentlyAddedModel", "MireMex.ShowMemoryMonitor", "MireMex.GenerateSourcesAutomatically" }) {
				store.setToDefault(key);
			}
		}
	}

	@Test
	void theNetworkPageStoresTheProxyAndAppliesIt() throws Exception {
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
			assertEquals("proxy.local", System.getProperty("https.proxyHost"));
			assertEquals("3128", System.getProperty("http.proxyPort"));
		} finally {
			shell.dispose();
			for (String key : new String[] { "MireMex.UseProxy", "MireMex.HostName", "MireMex.PortNumber", "MireMex.PrivateCloudHost" }) {
				store.setToDefault(key);
			}
			for (String property : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
				System.clearProperty(property);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <W> W widget(PreferencePage page, String name) throws ReflectiveOperationException {
		Field field = page.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (W) field.get(page);
	}
}
