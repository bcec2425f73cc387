/*
 * Tests the export-to-cloud wizard and the request model behind its pages. The cloud preferences
 * point at a local HTTP server that records each request URI and answers 404. Setup starts the
 * plugin if it is absent, starts the server on a free port and sets the preferences; teardown
 * stops the server, turns the private cloud off and removes the licence. Each test that builds a
 * wizard calls licensed() first, because building one without a licence throws.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.actions.cloud.ALCloudManager;
import com.miremex.actions.cloud.ExportToCloudActionTest;
import com.miremex.actions.cloud.CloudRestHandler;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.application.licenseserver.SslConfigurator;
import com.miremex.objectmodel.elements.Model;
import com.miremex.preferences.MireMexPreferences;
import com.sun.net.httpserver.HttpServer;
import com.xj.miremex.application.LData;
import com.xj.miremex.lm.LicenseContent;

/**
 * The export-to-cloud wizard on the publish model of a model with a run configuration, against a plain
 * stand-in of a private cloud on the local host; the wizard's model reads the installed licence's
 * support end, so the tests that get past it begin behind the licence check, with a licence installed
 * as after its key was verified.
 */
class ExportToCloudWizardTest {

	@TempDir
	Path folder;
	private HttpServer cloud;
	/**
	 * A copy-on-write list, since the server's handler adds URIs on a different thread from the
	 * one the test reads them on.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();
	private final IPreferenceStore store = MireMexPreferences.getPreferenceStore();

	@BeforeEach
	void privateCloud() throws IOException {
		// A plugin is constructed only when no default exists, so later tests in the same JVM
		// reuse the first one.
		if (MireMexUIPlugin.getDefault() == null) {
			new MireMexUIPlugin();
		}
		// Port 0 lets the system pick a free port, which is read back when the host preference is
		// set; a backlog of 0 means the system default.
		cloud = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		cloud.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// A length of -1 sends no body, so any cloud call made by the code under test is
			// logged and then fails.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		cloud.start();
		store.setValue("MireMex.EnableMireMexCloud", true);
		store.setValue("MireMex.UsePrivateCloud", true);
		store.setValue("MireMex.PrivateCloudHost", "http://localhost:" + cloud.getAddress().getPort() + "/");
		store.setValue("MireMex.CloudLogin", "bob@example.com");
		store.setValue("MireMex.CloudRememberMe", false);
	}

	@AfterEach
	void stop() {
		cloud.stop(0);
		store.setValue("MireMex.UsePrivateCloud", false);
		// Clearing the licence leaves the next test unlicensed, which the NullPointerException
		// test relies on.
		LicenseManager.installLicense((LicenseContent) null);
	}

	private Model shop() {
		return ExportToCloudActionTest.shop(folder);
	}

	/**
	 * An empty LData is enough for the wizard's data to read the support end without a
	 * NullPointerException.
	 */
	private static void licensed() {
		LicenseContent licence = new LicenseContent();
		licence.setExtra(new LData()); // no support end date
		LicenseManager.installLicense(licence);
	}

	@Test
	void withoutALicenceTheWizardStopsAtItsSupportEndDate() {
		Model model = shop();
		assertThrows(NullPointerException.class, () -> new ExportToCloudData(model, List.of()));
	}

	@Test
	void theValidationPageShowsTheStatusesAndLeadsOnByTheUploadAndPublishChoices() throws Exception {
		TestDisplay.get(); // a wizard's images
		licensed();
		IStatus a = new Status(IStatus.WARNING, "com.miremex.core", "a");
		IStatus b = new Status(IStatus.WARNING, "com.miremex.core", "b");
		ExportToCloudData wizard = new ExportToCloudData(shop(), List.of(a, b));
		wizard.addPages();
		ValidationPage validation = (ValidationPage) wizard.getPages()[0];
		CloudPublishPage publish = (CloudPublishPage) wizard.getPages()[1];
		CloudLoginPage sources = (CloudLoginPage) wizard.getPages()[2];
		CloudPublishModel request = wizard.getExportRequest();
		// The warning messages are joined with newlines into one message, and the page type
		// follows their severity.
		assertEquals("a\nb", validation.getMessage());
		assertEquals(IMessageProvider.WARNING, validation.getMessageType());
		assertFalse(validation.isPageComplete(), "no cloud model chosen, no new model named");
		request.inProgress.setValue(true); // a new cloud model ...
		request.loginError.setValue("Shop"); // ... of this name
		// Setting inProgress and putting a name in loginError is what completes the page here.
		assertTrue(validation.isPageComplete());

		// The next page follows the choices: the publish page when publishModel is set, the
		// sources page when only uploadSources is set, and null when neither is.
		request.publishModel.setValue(true);
		assertSame(publish, validation.getNextPage());
		request.publishModel.setValue(false);
		request.uploadSources.setValue(true);
		assertSame(sources, validation.getNextPage());
		request.uploadSources.setValue(false);
		assertNull(validation.getNextPage());

		// The publish page stays incomplete until errors holds a list; after that it leads on only
		// to the sources page, and only when uploadSources is set.
		request.publishModel.setValue(true); // a new published model needs a category
		assertFalse(publish.isPageComplete());
		assertEquals(UiStrings.cloudPublishIncompleteMessage, publish.getMessage());
		request.errors.setValue(List.of("Logistics"));
		assertTrue(publish.isPageComplete());
		assertNull(publish.getNextPage());
		request.uploadSources.setValue(true);
		assertSame(sources, publish.getNextPage());

		IStatus error = new Status(IStatus.ERROR, "com.miremex.core", "e");
		// The error status wins over the warning: only its message shows, and the page stays
		// incomplete even with a cloud model set.
		ExportToCloudData failing = new ExportToCloudData(shop(), List.of(a, error));
		failing.addPages();
		ValidationPage blocked = (ValidationPage) failing.getPages()[0];
		// Fully qualified because the imported Model is the object-model element.
		failing.getExportRequest().cloudModel.setValue(new com.miremex.cloud.service.miremex_8_3_0.api.project.Model());
		assertEquals("e", blocked.getMessage());
		assertEquals(IMessageProvider.ERROR, blocked.getMessageType());
		assertFalse(blocked.isPageComplete());
	}

	@Test
	void theExportWritesTheDescriptionAndStopsAtTheHiddenSslProtocol() throws Exception {
		TestDisplay.get();
		licensed();
		Model model = shop();
		ExportToCloudData wizard = new ExportToCloudData(model, List.of());
		CloudPublishModel request = wizard.getExportRequest();
		request.description.setValue("A shop");
		// the SSL set up first asks for a protocol by a hidden name, which this build can't read
		assertThrows(NoSuchAlgorithmException.class, SslConfigurator::initSsl);
		// With SSL setup failing as asserted above, the export still copies the description into
		// the model, but no request reaches the server and no source upload is scheduled.
		CloudRestHandler.exportToCloud(request);
		assertEquals("A shop", model.getDescription());
		assertTrue(requests.isEmpty(), requests.toString());
		assertNull(ALCloudManager.INSTANCE.getUploadModelSourcesState(model), "no upload scheduled");
	}
}
