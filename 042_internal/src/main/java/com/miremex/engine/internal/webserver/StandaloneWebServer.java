package com.miremex.engine.internal.webserver;

import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.gui.ExperimentServerSupport;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.IExperimentServer;
import com.miremex.engine.internal.RuntimePreferences;
import com.miremex.engine.internal.webserver.config.JettyServerFactory;
import com.miremex.engine.internal.webserver.tiles.TileRoute;
import com.miremex.executor.basic.rest.BasicAnimationSessionController;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;

import java.net.InetAddress;
import java.util.UUID;

import spark.embeddedserver.EmbeddedServers;

/**
 * The web server through which the browser shows and controls an experiment host: the page that
 * shows it (at /, from {@value #PAGE_FOLDER}), which finds the host's session at
 * {@value #SESSION_PATH}, the animation session routes under {@value #API_PREFIX}/:uuid and the
 * map tiles under {@value #TILES_PATH}, served by Spark on the QoS Jetty of
 * {@link JettyServerFactory}, on the loopback address only.
 */
public class StandaloneWebServer implements IExperimentServer {

    static final String API_PREFIX = "/api";
    static final String TILES_PATH = "/tiles/:tileProvider/:z/:x/:y";
    static final String SESSION_PATH = API_PREFIX + "/session";
    static final String PAGE_FOLDER = "/com/miremex/engine/internal/webserver/page";

    private static final long UPLOAD_FILE_SIZE_LIMIT = 256L * 1024 * 1024;
    private static final int RESOURCE_MAX_AGE_SECONDS = 3600;

    static {
        // Loading this class makes it the server of the experiment hosts
        ExperimentServerSupport.registerFactory(StandaloneWebServer::new);
    }

    private final IExperimentHost host;
    private final String sessionId = UUID.randomUUID().toString();
    private final JettyServerFactory serverFactory = new JettyServerFactory();
    private final TileRoute tileRoute = new TileRoute();
    private final BasicAnimationSessionManager<ExperimentHostSession> sessionManager = new BasicAnimationSessionManager<>();
    private Controller controller;

    public StandaloneWebServer(IExperimentHost host) {
        this.host = host;
    }

    /**
     * The integer preference of the given key (see {@link RuntimePreferences#getPreference}), or the
     * default value when it is not set or not a number.
     */
    public static int getIntFromPreferences(String key, int defaultValue) {
        String value = RuntimePreferences.getPreference(key, null);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                // the default applies
            }
        }
        return defaultValue;
    }

    /**
     * The id of the host's animation session in the routes ({@value #API_PREFIX}/id/...).
     */
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public synchronized int start() {
        if (controller == null) {
            sessionManager.addSession(sessionId, new ExperimentHostSession(host));
            EmbeddedServers.add(serverFactory, serverFactory);
            controller = new Controller(sessionManager);
            controller.start();
        }
        return controller.awaitPort();
    }

    @Override
    public synchronized void stop() {
        sessionManager.removeSession(sessionId);
        serverFactory.stopAllAsync();
        tileRoute.dispose();
    }

    private class Controller extends BasicAnimationSessionController<ExperimentHostSession, BasicAnimationSessionManager<ExperimentHostSession>> {

        Controller(BasicAnimationSessionManager<ExperimentHostSession> sessionManager) {
            super(API_PREFIX, String::valueOf, sessionManager, UPLOAD_FILE_SIZE_LIMIT, RESOURCE_MAX_AGE_SECONDS);
        }

        @Override
        protected void startController() {
            sparkService.embeddedServerIdentifier(serverFactory);
            sparkService.staticFiles.location(PAGE_FOLDER);
            sparkService.ipAddress(InetAddress.getLoopbackAddress().getHostAddress());
            // the port of the model launchers' web server, a free one when not set
            sparkService.port(getIntFromPreferences(MireMexRuntimePreferences.STANDALONE_SERVER_PORT, 0));
            super.startController();
            sparkService.get(TILES_PATH, tileRoute);
            sparkService.get(SESSION_PATH, (request, response) -> sessionId);
        }

        int awaitPort() {
            sparkService.awaitInitialization();
            return sparkService.port();
        }
    }
}
