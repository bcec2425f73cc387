package com.miremex.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.preferences.MireMexPreferences;

class ArgumentHandOverTest {

	@Test
	void aSecondInstancePassesItsCommandLineToTheRunningOne() throws Exception {
		// the editor bundle's activator as the runtime starts it (the application reads the bundle's version)
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> switch (m.getName()) {
					case "getHeaders" -> new Hashtable<>(java.util.Map.of(Constants.BUNDLE_VERSION, "8.0.4"));
					case "getSymbolicName" -> MireMexUIPlugin.ID;
					default -> null;
				});
		new MireMexUIPlugin().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));
		MireMexWorkbenchWindowAdvisor.initializeMireMexPreferences();
		MireMexPreferences.getPreferenceStore().setDefault("MireMex.IncomingDataPort", SharedUtils.findFreePort());

		MireMexApplication running = new MireMexApplication(), second = new MireMexApplication();
		call(running, "startArgumentListener");
		String commandLine = "-rtua|Browser/1.0"; // a line as the listener reads it
		for (int i = 0; i < 100 && !"Browser/1.0".equals(MireMexPreferences.getPreferenceStore().getString("MireMex.BrowserUserAgent")); i++) {
			try {
				call(second, "passArgumentsToRunningInstance", commandLine);
			} catch (Exception notListeningYet) {
				// the listener is a job: it may not have opened its socket yet
			}
			Thread.sleep(50);
		}
		running.stop();
		assertEquals("Browser/1.0", MireMexPreferences.getPreferenceStore().getString("MireMex.BrowserUserAgent"));
	}

	private static void call(Object target, String name, String... args) throws Exception {
		Method method = MireMexApplication.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		method.setAccessible(true);
		method.invoke(target, (Object[]) args);
	}
}
