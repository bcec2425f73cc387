package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.support.LimitationException;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.UIManager;

class EditorStartTest {

	@Test
	void withoutALicenceTheStartStopsAtTheEditionGate() {
		// the bundle's activator, as the runtime makes it: it gives the workspace its UI manager
		MireMexUIPlugin plugin = new MireMexUIPlugin();
		assertSame(plugin, MireMexUIPlugin.getDefault());
		assertInstanceOf(UIManager.class, MiremexWorkspace.getWorkspace().getManager(WorkspaceManagerType.UI));

		// the preferences the application sets before the workbench runs
		MireMexWorkbenchWindowAdvisor.initializeMireMexPreferences();
		assertEquals(8443, MireMexPreferences.getPreferenceStore().getDefaultInt("LicenseServerPort"));

		// no edition plug-in set a product code (as at a fresh start), so MireMexApplication.start
		// throws before the workbench; and no licence is installed
		LicenseManager.initialize(0);
		assertFalse(List.of(56, 74, 307, 1232).contains(LicenseManager.getProductCode()));
		assertThrows(LimitationException.class, LicenseManager::checkLicense);
	}
}
