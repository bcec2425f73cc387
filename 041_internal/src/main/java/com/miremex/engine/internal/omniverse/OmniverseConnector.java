/*
 * Serves the bridge over HTTPS through a Spark service. start first creates a self-signed keystore
 * with keytool, then sets TLS and the port before mapping any route, because Spark rejects these
 * settings once route mapping has begun. A client calls /connect with the password to get a
 * session token, then sends it as authKey to the params, frame, speed and start/stop routes.
 * Before-filters enforce the token and the failure limit, using token and counter state shared
 * across all requests. stop shuts the service down and deletes the keystore.
 */
package com.miremex.engine.internal.omniverse;

import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ConsoleLog;
import com.miremex.engine.internal.Messages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.webserver.StandaloneWebServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import spark.Request;
import spark.Response;
import spark.Service;

/**
 * Enables communication between the MireMex experiment and External clients e.g. Nvidia Omniverse sessions.
 * The omniverse client connects to a web server and retrieves updates about the MireMex animated shapes.
 * The experiment can also be started/stopped and the speed can be set by the omniverse extension.
 */
public class OmniverseConnector {
    private static final String SPEED_PARAM = "speed";
    private static final String AUTH_KEY_PARAM = "authKey";
    private static final String PASSWORD_PARAM = "password";
    private static final String FULLFRAME_PARAM = "fullframe";

    /**
     * The keystore path is relative to the working directory; it is created by start and deleted
     * by stop.
     */
    private static final String KEYSTORE_FILE = "omni_ks_xjal.p12";
    private static final String KEYSTORE_PASSWORD = "omni_password";

    private static final String CONNECT_PATH = "/connect";
    private static final String PARAMS_PATH = "/omni_params";
    private static final String FRAME_PATH = "/omni_frame";
    private static final String SET_SPEED_PATH = "/omni_set_speed";
    private static final String START_STOP_PATH = "/omni_start_stop";

    /**
     * List of all paths that require authentication via an authKey parameter
     */
    private static final Set<String> AUTHENTICATED_PATHS = new HashSet<>(Arrays.asList(
            PARAMS_PATH,
            FRAME_PATH,
            START_STOP_PATH,
            SET_SPEED_PATH));

    /**
     * Maximum number of authentication errors the user is allowed to make
     */
    private final int MAX_AUTH_FAILURES = 3;

    private final OmniverseBridge bridge;
    /**
     * This counts wrong passwords for the connector's whole lifetime; nothing shown resets it.
     */
    private int authFailureCount = 0;
    /**
     * This is null until the first successful login, and each login replaces it, so only the
     * newest token is accepted.
     */
    private String sessionToken;
    private Service sparkService;

    public OmniverseConnector(IExperimentHost host) {
        // Port 4566 is used when the preference is not set.
        int omniPort = StandaloneWebServer.getIntFromPreferences("standaloneOmniConnectorPort", 4566);
        this.bridge = new HostOmniverseBridge(omniPort, host);
    }

    /**
     * Stops the web server and deletes the generated keystore file.
     */
    public void stop() {
        // Calling stop before start, or calling it twice before any start, does nothing.
        if (sparkService == null) {
            return;
        }

        sparkService.stop();

        if (!new File(KEYSTORE_FILE).delete()) {
            ConsoleLog.log(System.err, Messages.keystoreDeleteFailed);
        }
    }

    public void start() {
        if (bridge == null) {
            return;
        } else {
            sparkService = Service.ignite();
        }

        // sparkService is already assigned here, so a later stop() still stops it and tries to
        // delete the keystore even when this check returns early.
        boolean success = generateKeystore(KEYSTORE_FILE, KEYSTORE_PASSWORD);
        if (!success) {
            // generating the certificate failed.
            // We won't start the server.
            return;
        }

        // No truststore is given, so clients are not asked for certificates; the same password
        // opens both the store and the key.
        sparkService.secure(KEYSTORE_FILE, KEYSTORE_PASSWORD, null, KEYSTORE_PASSWORD);
        sparkService.port(bridge.getPort());

        sparkService.before(CONNECT_PATH, (request, response) -> {
            // The limit is checked before the attempt. After three wrong passwords the count is 3,
            // so the fourth /connect is halted even with the correct password. halt throws, so
            // login never runs.
            if (authFailureCount >= MAX_AUTH_FAILURES) {
                ConsoleLog.log(System.err, Messages.tooManyAuthFailures);
                sparkService.halt(401, Messages.tooManyAuthFailures);
            }
        });

        sparkService.before((request, response) -> {
            // /connect is not in the set, so logging in needs no key.
            if (AUTHENTICATED_PATHS.contains(request.pathInfo())) {
                checkAuthKey(request);
            }
        });

        sparkService.get(CONNECT_PATH, (request, response) -> login(request, response));
        sparkService.get(PARAMS_PATH, (request, response) -> bridge.getParamsJson());

        sparkService.get(FRAME_PATH, (request, response) -> {
            // parseBoolean is true only for "true" in any letter case; a missing or other value
            // asks for a partial frame.
            boolean fullframe = Boolean.parseBoolean(request.queryParamOrDefault(FULLFRAME_PARAM, "false"));
            return bridge.getFrameJson(fullframe);
        });

        // Spark writes the returned enum to the body through its toString.
        sparkService.get(START_STOP_PATH, (request, response) -> bridge.toggleExperimentState());

        sparkService.get(SET_SPEED_PATH, (request, response) -> {
            // A missing speed means 1; a non-numeric value throws NumberFormatException, which
            // Spark answers as a server error.
            float speed = Float.parseFloat(request.queryParamOrDefault(SPEED_PARAM, "1"));
            bridge.setSpeed(speed);
            return "";
        });
    }

    private void checkAuthKey(Request request) {
        // A missing key is compared as "". Before any login sessionToken is null, equals(null) is
        // false, and every authenticated path gets 401.
        if (!request.queryParamOrDefault(AUTH_KEY_PARAM, "").equals(sessionToken)) {
            ConsoleLog.log(System.out, Messages.invalidAuthKey);
            sparkService.halt(401, Messages.invalidAuthKey);
        }
    }

    /**
     * On error sets the response status as 401
     */
    private String login(Request request, Response response) {
        if (request.queryParamOrDefault(PASSWORD_PARAM, "").equals(bridge.getPassword())) {
            response.status(200); // 200 == SUCCESS
            // A fresh random UUID makes any earlier token invalid.
            sessionToken = UUID.randomUUID().toString();
            return sessionToken;
        } else {
            ConsoleLog.log(System.out, Messages.invalidPassword);
            response.status(401);
            authFailureCount++;
            return Messages.invalidPassword;
        }
    }

    /**
     * Generates a self-signed certificate keystore with keytool; returns whether the keystore file exists afterwards.
     */
    private static boolean generateKeystore(String keystoreLocation, String password) {
        // A stale file is removed so keytool writes a new store instead of finding the alias
        // already there.
        new File(keystoreLocation).delete();

        String keyTool = "keytool";
        // On Linux the keytool of the running JDK is used; elsewhere it is found through PATH.
        if (SharedUtils.getOS() == SharedUtils.OperatingSystem.LINUX) {
            keyTool = Path.of(System.getProperty("java.home"), "bin", keyTool).toString();
        }

        ProcessBuilder processBuilder = new ProcessBuilder();
        final String ALIAS = "omniverse_connector_certificate";
        processBuilder.command(
                keyTool,
                "-genkeypair",
                "-alias", ALIAS,
                "-keyalg", "RSA",
                "-keysize", "2048",
                "-storetype", "PKCS12",
                "-keystore", keystoreLocation,
                "-validity", Integer.toString(35600),
                "-dname", SharedUtils.getOS() != SharedUtils.OperatingSystem.WINDOWS
                        ? "CN=localhost"
                        : "\"CN=localhost, OU=localhost, O=localhost, L=localhost, C=localhost\"",
                "-keypass", password,
                "-storepass", password
        );

        Process process = null;
        try {
            process = processBuilder.start();
        } catch (IOException e) {
            ConsoleLog.log(System.err, String.format(Messages.keystoreGenerationFailed, e.toString()));
            return false;
        }

        // The output is read fully before waitFor, so keytool cannot block on a full output pipe.
        try (InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
             BufferedReader reader = new BufferedReader(inputStreamReader)) {

            String textResult = reader.lines().collect(Collectors.joining());
            if (process.waitFor() != 0) {
                // error in keytool, report:
                ConsoleLog.log(System.err, String.format(Messages.keystoreGenerationFailed, textResult));
                return false;
            }

        } catch (Exception e) {
            ConsoleLog.log(System.err, String.format(Messages.keystoreGenerationFailed, e.toString()));
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // Success is judged by whether the file exists, after a zero exit code.
        return new File(keystoreLocation).exists();
    }
}
