package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class DownloadJobTest {

	@Test
	void anUpdateIsDownloadedToItsFile(@TempDir Path dir) throws Exception {
		byte[] connector = new byte[300_000];
		new Random(7).nextBytes(connector);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/ai/connector.zip", exchange -> {
			exchange.sendResponseHeaders(200, connector.length);
			exchange.getResponseBody().write(connector);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			Path target = dir.resolve("connector.zip");
			DownloadJob job = new DownloadJob("Downloading", base + "/ai/connector.zip", target.toString());
			job.schedule();
			job.join();
			assertSame(Status.OK_STATUS, job.getResult());
			assertArrayEquals(connector, Files.readAllBytes(target));

			DownloadJob missing = new DownloadJob("Downloading", base + "/ai/none.zip", dir.resolve("none.zip").toString());
			missing.schedule();
			missing.join();
			assertEquals(IStatus.ERROR, missing.getResult().getSeverity());
		} finally {
			server.stop(0);
		}
		assertEquals("293.0 KB", DownloadJob.formatSize(connector.length));
	}
}
