/*
 * Serves the 3D preview to a browser over HTTP on the loopback address, on a port the system
 * picks. One root context dispatches requests by path prefix to static handlers that read from or
 * drive the given ServerImpl, and serves every other path as a bundled web resource loaded from a
 * jar. The handler table, idle flag and last request time are static, so all instances share them.
 * When idle shutdown is enabled, the first static resource request starts a thread that closes the
 * server and hides the preview view once requests stop for the idle timeout.
 */
package com.miremex.views.preview3d;

import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ServerSettings;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.support.libpack.BasicLibPack;
import com.miremex.preview3d.server.ServerImpl;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class Preview3DServer implements AutoCloseable {

	// Jackson processor
	private final static ObjectMapper objectMapper;
	/**
	 * Matched with startsWith in HashMap iteration order, so no key should be a prefix of another;
	 * both resource prefixes go to the same handler.
	 */
	private static Map<String, ActionHandler> handlers;
	/**
	 * Ensures a single watcher thread; reset by each new server so it can schedule its own.
	 */
	private static boolean viewHideScheduled = false;
	private static long lastRequestTime;
	private static final int idleTimeoutMillis = 30 * 1000;

	static {
		objectMapper = new ObjectMapper();
		handlers = new HashMap<>();
		handlers.put("/uuid/configuration", Preview3DServer::handleConfiguration);
		handlers.put("/uuid/frames", Preview3DServer::handleFrames);
		handlers.put("/uuid/max-fps", Preview3DServer::handleMaxFps);
		handlers.put("/uuid/command", Preview3DServer::handleCommand);
		handlers.put("/uuid/action", Preview3DServer::handleAction);
		handlers.put("/uuid/resources", Preview3DServer::handleResources);
		handlers.put("/uuid/internal-resources", Preview3DServer::handleResources);
	}

	private HttpServer httpServer = null;

	public Preview3DServer(final ServerImpl serverImpl, final OMActiveObjectClass omaoc) {
		try {
			// Port 0 lets the system choose a free port, which getPort reports.
			httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			viewHideScheduled = false;
			// Captured on the constructing thread because the watcher thread needs the page later.
			final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			httpServer.createContext("/", exchange -> {
				final String path = exchange.getRequestURI().getPath();
				lastRequestTime = System.currentTimeMillis();
				for (String pattern : handlers.keySet()) {
					if (path.startsWith(pattern)) {
						handlers.get(pattern).executeAction(serverImpl, exchange, omaoc);
						return;
					}
				}
				String resourcePath = path;
				// The root path maps to index.html; static files are looked up under "standalone".
				if (resourcePath.equals("/")) {
					resourcePath = "/index.html";
				}
				sendBytes(exchange, loadInternalResource("standalone" + resourcePath));

				// close the server and hide the view once no requests arrive for the idle timeout
				if (ServerSettings.isIdleShutdownEnabled() && !viewHideScheduled) {
					viewHideScheduled = true;
					new Thread(() -> {
						// Each round sleeps a full timeout: with a request at 0 s and another at
						// 20 s the deadline moves to 50 s, the second sleep ends at 60 s and the
						// server closes, so shutdown comes 30 to 60 s after the last request.
						while (System.currentTimeMillis() < lastRequestTime + idleTimeoutMillis) {
							try {
								Thread.sleep(idleTimeoutMillis);
							} catch (InterruptedException ignore) {
							}
						}
						close();
						// hideView must run on the UI thread, hence asyncExec.
						Display.getDefault().asyncExec(() -> activePage.hideView(activePage.findView("com.miremex.views.preview3d.Preview3DView")));
					}).start();
				}
			});
			httpServer.setExecutor(null);
			httpServer.start();
		} catch (Throwable t) {
			throw handle(t);
		}
	}

	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	@Override
	public void close() {
		httpServer.stop(0);
	}

	@FunctionalInterface
	interface ActionHandler {

		void executeAction(final ServerImpl serverImpl, final HttpExchange exchange, final OMActiveObjectClass omaoc);
	}

	/**
	 * A parameter without "=" maps to the empty string and values are not decoded here, so
	 * "cmd=pause&x" gives cmd "pause" and x "".
	 */
	private static Map<String, String> parseQuery(final HttpExchange exchange) {
		final String[] params = exchange.getRequestURI().getRawQuery().split("&");
		final Map<String, String> map = new HashMap<>();
		for (String param : params) {
			final String[] nv = param.split("=");
			map.put(nv[0], nv.length == 1 ? "" : nv[1]);
		}
		return map;
	}

	private static void handleConfiguration(final ServerImpl serverImpl, final HttpExchange exchange, OMActiveObjectClass omaoc) {
		try {
			sendText(exchange, objectMapper.writeValueAsString(serverImpl.getConfiguration()));
		} catch (Throwable t) {
			throw handle(t);
		}
	}

	private static void handleFrames(final ServerImpl serverImpl, final HttpExchange exchange, OMActiveObjectClass omaoc) {
		// Only the literal "true" requests a full frame; a missing parameter parses as false.
		final boolean forceSend = Boolean.parseBoolean(parseQuery(exchange).get("fullFrame"));
		try {
			sendText(exchange, objectMapper.writeValueAsString(serverImpl.getUpdate(forceSend)));
		} catch (Throwable t) {
			throw handle(t);
		}
	}

	private static void handleMaxFps(final ServerImpl serverImpl, final HttpExchange exchange, OMActiveObjectClass omaoc) {
		sendText(exchange, Integer.toString(serverImpl.getMaxFps()));
	}

	private static void handleCommand(final ServerImpl serverImpl, final HttpExchange exchange, OMActiveObjectClass omaoc) {
		final Map<String, String> parameters = parseQuery(exchange);
		serverImpl.executeCommand(parameters.get("cmd"), parameters.get("parameters"));
		sendText(exchange, "");
	}

	private static void handleAction(final ServerImpl serverImpl, final HttpExchange exchange, OMActiveObjectClass omaoc) {
		final Map<String, String> parameters = parseQuery(exchange);
		Long id = Long.parseLong(parameters.get("id"));
		String value = parameters.get("value");
		// The id must parse as a long; the value is URL-decoded before being passed on.
		serverImpl.executeUserAction(id, URLDecoder.decode(value));
		sendText(exchange, "");
	}

	private static void handleResources(final ServerImpl serverImpl, final HttpExchange exchange, OMActiveObjectClass omaoc) {
		String path = parseQuery(exchange).get("path");
		path = URLDecoder.decode(path);
		// The decoded path is resolved against the root model's folder.
		sendBytes(exchange, loadModelResource(Path.of(omaoc.getModel().getModelFolder()), omaoc.getModel(), path));
	}

	private static void sendText(final HttpExchange exchange, String text) {
		sendBytes(exchange, text.getBytes());
	}


	/**
	 * Status 200 with the exact body length; closing the stream completes the exchange, and any
	 * failure is rethrown unchecked.
	 */
	private static void sendBytes(final HttpExchange exchange, byte[] bytes) {
		try {
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes, 0, bytes.length);
			os.close();
		} catch (Throwable t) {
			throw handle(t);
		}
	}

	/**
	 * Each call builds a new class loader over the jar located through BasicLibPack.
	 */
	private static ClassLoader createResourceClassLoader() {
		try {
			BasicLibPack b = new BasicLibPack("com.miremex.engine.sa", "lib/sa/com.miremex.engine.sa.web.jar", (model, e) -> true);
			Path jarPath = Path.of(((IPath) b.getJarPaths().get(0)).toString());
			return new URLClassLoader(new URL[]{jarPath.toUri().toURL()}, ExperimentHost.class.getClass().getClassLoader());
		} catch (Throwable t) {
			throw handle(t);
		}
	}

	private static byte[] loadInternalResource(String name) {
		return SharedUtils.getRunningModelInternalResource(name, createResourceClassLoader());
	}

	/**
	 * Depth-first search of the root model and its resolved model dependencies for the package;
	 * null when none matches.
	 */
	private static String findModelFolder(OMModel rootModel, String packageName) {
		if (rootModel.getJavaPackageName().equals(packageName)) {
			return rootModel.getModelFolder();
		}
		for (OMModel dependentModel : rootModel.getDependencies().stream().filter(OMPackageReference::isResolved).map(OMPackageReference::getElement)
				.filter(e -> e instanceof OMModel).map(OMModel.class::cast).collect(Collectors.toList())) {
			String folder = findModelFolder(dependentModel, packageName);
			if (folder != null) {
				return folder;
			}
		}
		return null;
	}

	private static byte[] loadModelResource(Path rootModelFolder, OMModel rootModelPackage, String path) {
		// A leading "./" is stripped, so "./img/a.png" becomes "img/a.png"; package names are
		// mapped to folders through findModelFolder.
		return SharedUtils.getRunningModelResource(path.startsWith("./") ? path.substring(2) : path, rootModelFolder, createResourceClassLoader(),
				n -> findModelFolder(rootModelPackage, n));
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException handle(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
		// the RuntimeException return type only lets callers write "throw handle(t)".
		throw (T) thrown;
	}
}
