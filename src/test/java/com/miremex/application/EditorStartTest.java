package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.UIManager;

/** The editor's start behind its first gate (the main plug-in). */
class EditorStartTest {

	@Test
	void behindTheMainPluginTheStartFindsNoLicence() {
		// the bundle's activator, as the runtime makes it: it gives the workspace its UI manager
		MireMexUIPlugin plugin = new MireMexUIPlugin();
		assertSame(plugin, MireMexUIPlugin.getDefault());
		assertInstanceOf(UIManager.class, MiremexWorkspace.getWorkspace().getManager(WorkspaceManagerType.UI));

		// the preferences the application sets before the workbench runs
		MireMexWorkbenchWindowAdvisor.initializeMireMexPreferences();
		assertEquals(8443, MireMexPreferences.getPreferenceStore().getDefaultInt("LicenseServerPort"));

		// no licence is installed (whatever edition plug-in set its product code)
		assertThrows(LimitationException.class, LicenseManager::checkLicense);
	}
}
