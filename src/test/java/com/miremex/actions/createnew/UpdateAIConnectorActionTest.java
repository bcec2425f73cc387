/*
 * Runs the AI connector update from end to end. A small jar is served over HTTP on the local host,
 * and the update dialog is confirmed by pressing its button from the display thread. The test then
 * waits for the download and install jobs before checking the files. user.home is redirected to a
 * temporary folder for the test and restored in finally.
 */
package com.miremex.actions.createnew;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miremex.internal.util.python.PythonConnector;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.TestDisplay;
import com.miremex.util.AIConnectorUpdate;
import com.sun.net.httpserver.HttpServer;

/**
 * The AI connector update: confirmed in its dialog, downloaded from a stand-in on the local host and installed in
 * place of the old connector in the program data folder (here under a temporary home).
 */
class UpdateAIConnectorActionTest {

	@Test
	void theConfirmedUpdateReplacesTheConnector(@TempDir Path home) throws Exception {
		// The served jar is a zip holding only a manifest; its bytes are later compared with the
		// installed file.
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(jar)) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write("Manifest-Version: 1.0\n".getBytes());
		}
		// Port 0 lets the system pick a free port, which is read back below to build the update's
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ai/ai-connector-2.jar", exchange -> {
			exchange.sendResponseHeaders(200, jar.size());
			exchange.getResponseBody().write(jar.toByteArray());
			exchange.close();
		});
		server.start();
		String userHome = System.getProperty("user.home");
		// The connector folder is looked up after user.home changes, so both the old jar and the
		// new one land under the temporary home.
		System.setProperty("user.home", home.toString());
		try {
			Path old = Files.createDirectories(PythonConnector.getAIApiPath()).resolve("ai-connector-1.jar");
			Files.writeString(old, "old");
			AIConnectorUpdate update = new AIConnectorUpdate();
			update.url = "http://localhost:" + server.getAddress().getPort() + "/ai/ai-connector-2.jar";
			update.size = jar.size();
			update.updateDescription = "Faster answers";

			Display display = TestDisplay.get();
			// Queued to run once the dialog's event loop turns, so it presses Update in whichever
			// shell shows it.
			display.asyncExec(() -> pressUpdate(display));
			// the action then shows the progress view of the workbench, which doesn't run here
			assertThrows(IllegalStateException.class, () -> UpdateAIConnectorAction.perform(update));
			Path installed = PythonConnector.getAIApiPath().resolve("ai-connector-2.jar");
			// Polls every 50 ms for up to 10 s until the new jar exists and no job named for
			// download or install is left. Those jobs keep running after perform has thrown.
			for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && (!Files.exists(installed) || Arrays.stream(Job.getJobManager().find(null))
					.anyMatch(j -> j.getName().equals(DialogMessages.downloadJobName) || j.getName().equals(DialogMessages.installJobName)));) {
				Thread.sleep(50);
			}
			assertArrayEquals(jar.toByteArray(), Files.readAllBytes(installed));
			assertFalse(Files.exists(old));
			assertEquals(installed.toString(), PythonConnector.getAIConnectorJarPath());
		} finally {
			System.setProperty("user.home", userHome);
			server.stop(0);
		}
	}

	private static void pressUpdate(Display display) {
		for (Shell shell : display.getShells()) {
			press(shell);
		}
	}

	private static void press(Control control) {
		// Searches each shell's control tree depth first and fires Selection on every button whose
		// text is the update label.
		if (control instanceof Button button && DialogMessages.updateButton.equals(button.getText())) {
			button.notifyListeners(SWT.Selection, null);
		} else if (control instanceof Composite composite) {
			for (var child : composite.getChildren()) {
				press(child);
			}
		}
	}
}
