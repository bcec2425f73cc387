/*
 * Runs DownloadJob against a local JDK HttpServer. A scheduled and joined job either writes the
 * served bytes with an OK status, or ends with an error status for an unserved path. A job
 * cancelled during a stalled transfer ends with the cancel status and removes the partial file.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class DownloadJobTest {

	@Test
	void anUpdateIsDownloadedToItsFile(@TempDir Path dir) throws Exception {
		byte[] connector = new byte[300_000];
		// A fixed seed makes the 300,000 served bytes the same on every run.
		new Random(7).nextBytes(connector);
		// Port 0 lets the system pick a free port, which is read back through getAddress.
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

			// No context serves /ai/none.zip, so the server answers 404.
			DownloadJob missing = new DownloadJob("Downloading", base + "/ai/none.zip", dir.resolve("none.zip").toString());
			missing.schedule();
			missing.join();
			assertEquals(IStatus.ERROR, missing.getResult().getSeverity());
		} finally {
			server.stop(0);
		}
		// 300000 / 1024 = 292.97, shown with one decimal as 293.0 KB.
		assertEquals("293.0 KB", DownloadJob.formatSize(connector.length));
	}

	/** A download whose server stops sending ends once cancelled, and the part downloaded is deleted. */
	@Test
	void aStalledDownloadEndsWhenCancelled(@TempDir Path dir) throws Exception {
		CountDownLatch serverDone = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The handler blocks on the latch, so an executor runs it on a pool thread instead of the
		// server's dispatcher thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/ai/connector.zip", exchange -> {
			// The headers promise 300,000 bytes but only 1,000 are sent, so the job waits on a
			// stream that never finishes.
			exchange.sendResponseHeaders(200, 300_000);
			exchange.getResponseBody().write(new byte[1000]);
			exchange.getResponseBody().flush();
			try {
				// 90 seconds outlasts the 30-second limit below, so the download cannot end
				// because the server gave up.
				serverDone.await(90, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.close();
		});
		server.start();
		try {
			Path target = dir.resolve("connector.zip");
			DownloadJob job = new DownloadJob("Downloading", "http://localhost:" + server.getAddress().getPort() + "/ai/connector.zip", target.toString());
			job.schedule();
			// Polls every 50 ms, for up to 10 seconds, until the job has created its file.
			for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !Files.exists(target);) {
				Thread.sleep(50);
			}
			assertTrue(Files.exists(target));
			Thread.sleep(500);
			// Runs in another thread and fails if cancel and join take over 30 seconds.
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
				job.cancel();
				job.join();
			});
			assertSame(Status.CANCEL_STATUS, job.getResult());
			assertFalse(Files.exists(target));
		} finally {
			// Releases the waiting handler so the server can stop.
			serverDone.countDown();
			server.stop(0);
		}
	}
}
