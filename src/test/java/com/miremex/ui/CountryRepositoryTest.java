/*
 * Starts the editor plug-in on proxied OSGi objects so that its bundle files come from the source
 * tree. It then checks that CountryRepository's country names and codes line up.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;

import com.miremex.application.MireMexUIPlugin;

/** The licence wizard's countries, read from the editor bundle's resources folder (the headless exporters stop at that wizard). */
class CountryRepositoryTest {

	@Test
	void theCountriesOfTheBundleMatchTheirCodes() throws Exception {
		// The path is relative, so it resolves against the working directory, and the test must
		// run where 001_com is a subfolder.
		Path root = Path.of("001_com/src/main/resources"); // the bundle's own files
		// The proxy answers getEntry with a file URL when the entry exists under root,
		// getSymbolicName with the plug-in's ID, and getHeaders with a Bundle-Version header;
		// every other call returns null.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getEntry") && Files.exists(root.resolve((String) a[0])) ? root.resolve((String) a[0]).toUri().toURL()
						: m.getName().equals("getSymbolicName") ? MireMexUIPlugin.ID
						: m.getName().equals("getHeaders") ? new Hashtable<>(Map.of(Constants.BUNDLE_VERSION, "8.0.4")) : null);
		// This context proxy answers only getBundle, and it hands the plug-in's start the proxied
		// bundle above.
		new MireMexUIPlugin().start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));

		CountryRepository countries = new CountryRepository();
		// There is one code per country, so an index found among the codes picks the matching
		// name.
		assertEquals(countries.getCountries().size(), countries.getCountryCodes().size());
		assertEquals("Germany", countries.getCountries().get(countries.indexOfCountryCode("de")));
		assertEquals("United States", countries.getCountries().get(countries.indexOfCountryCode(CountryRepository.DEFAULT_COUNTRY)));
	}
}
