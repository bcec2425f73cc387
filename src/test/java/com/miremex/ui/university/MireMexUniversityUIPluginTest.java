/*
 * Starts and stops MireMexUniversityUIPlugin with a BundleContext whose methods all return null.
 * It checks that start makes the plug-in the default instance and sets the licence manager's
 * product code, but leaves no licence in force, and that stop clears the default.
 */
package com.miremex.ui.university;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

import com.miremex.objectmodel.support.LimitationException;
import com.miremex.ui.LicenseManager;

class MireMexUniversityUIPluginTest {

	@Test
	void startingTheEditionPluginSetsItsProductCodeButGrantsNoLicence() throws Exception {
		// Every call on this proxy context returns null.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null);
		MireMexUniversityUIPlugin plugin = new MireMexUniversityUIPlugin();

		plugin.start(context);

		assertSame(plugin, MireMexUniversityUIPlugin.getDefault());
		// The test pins the code the edition sets without relying on its meaning.
		assertEquals(1232, LicenseManager.getProductCode());
		// the edition alone installs no licence: the check refuses, and no licensed feature is on
		assertThrows(LimitationException.class, LicenseManager::checkLicense);
		assertFalse(LicenseManager.isDebugAvailable());

		plugin.stop(context);
		// Stopping clears the static default instance.
		assertEquals(null, MireMexUniversityUIPlugin.getDefault());
	}
}
