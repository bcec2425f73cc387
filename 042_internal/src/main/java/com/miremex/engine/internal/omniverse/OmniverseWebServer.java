/*
 * Runs an HTTPS server through Spark that lets a remote Omniverse client connect with a password
 * and then poll and steer an experiment through the host adapter. start() first generates a
 * self-signed PKCS12 keystore with the JDK keytool, then registers filters and routes; stop()
 * stops the service and deletes that keystore. A client must call /connect with the matching API
 * version and password to get a random session token, which the other routes require in their
 * authKey query parameter. Only one token is held at a time, and wrong passwords count toward a
 * lockout of /connect.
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

public class OmniverseWebServer {

    /**
     * Clients must send exactly this value as the version parameter, and it prefixes the token
     * reply, as in V2/ followed by the token.
     */
    private static final String API_VERSION = "2";

    private static final String SPEED_PARAM = "speed";
    private static final String AUTH_KEY_PARAM = "authKey";
    private static final String PASSWORD_PARAM = "password";
    private static final String VERSION_PARAM = "version";
    private static final String FULL_FRAME_PARAM = "fullframe";

    private static final String KEYSTORE_FILE = "omni_ks_xjal.p12";
    private static final String KEYSTORE_PASSWORD = "omni_password";

    private static final String CONNECT_PATH = "/connect";
    private static final String OMNI_PARAMS_PATH = "/omni_params";
    private static final String OMNI_FRAME_PATH = "/omni_frame";
    private static final String OMNI_SET_SPEED_PATH = "/omni_set_speed";
    private static final String OMNI_START_STOP_PATH = "/omni_start_stop";

    /**
     * /connect is not in this set, so it is the only route reachable without a token.
     */
    private static final Set<String> AUTHENTICATED_PATHS = new HashSet<>(Arrays.asList(
            OMNI_PARAMS_PATH, OMNI_FRAME_PATH, OMNI_START_STOP_PATH, OMNI_SET_SPEED_PATH
    ));

    /**
     * After three wrong passwords every later /connect is refused with 401; the counter is only
     * ever incremented, so the lockout lasts for the life of this object.
     */
    private final int MAX_FAILED_ATTEMPTS = 3;
    private final OmniverseControl connector;
    private int failedAttempts = 0;
    /**
     * Null until the first successful connect, so until then checkAuth refuses every key, even an
     * empty one, because equals with a null argument is false.
     */
    private String sessionToken;
    /**
     * Null until start() runs, which lets stop() do nothing on a server that was never started.
     */
    private Service sparkService;

    public OmniverseWebServer(IExperimentHost host) {
        // The port is read through the standalone server's preference lookup, with 4566 as the
        // default passed to it.
        var port = StandaloneWebServer.getIntFromPreferences("standaloneOmniConnectorPort", 4566);
        this.connector = new OmniverseHostAdapter(port, host);
    }

    /**
     * The server of a model's connector element, on the element's port.
     */
    public OmniverseWebServer(IExperimentHost host, int port) {
        this.connector = new OmniverseHostAdapter(port, host);
    }

    /**
     * Stops the server and deletes the generated keystore.
     */
    public void stop() {
        if (sparkService == null) {
            return;

        }

        sparkService.stop();
        // The keystore is regenerated on each start, so it is removed here; a failed delete is
        // only logged.
        if (!new File(KEYSTORE_FILE).delete()) {
            ConsoleLog.print(System.err, Messages.KEYSTORE_DELETE_FAILED);
        }
    }

    public void start() {
        if (connector == null) {
            return;

        }

        // Assigned before the keystore step, so stop() still finds and stops the service even when
        // keytool fails and start() returns without routes.
        sparkService = Service.ignite();

        if (!generateKeystore(KEYSTORE_FILE, KEYSTORE_PASSWORD)){
            return;

        }

        // The keystore password also serves as the key password, matching the -keypass and
        // -storepass given to keytool; the null truststore means client certificates are not
        // checked.
        sparkService.secure(KEYSTORE_FILE, KEYSTORE_PASSWORD, null, KEYSTORE_PASSWORD);
        sparkService.port(connector.port());

        // Runs before the /connect route; halt throws, so once locked out connect() is never
        // reached and the password is not compared.
        sparkService.before(CONNECT_PATH, (request, response) -> {
            if (failedAttempts >= MAX_FAILED_ATTEMPTS) {
                ConsoleLog.print(System.err, Messages.TOO_MANY_CONNECT_ATTEMPTS);
                sparkService.halt(401, Messages.TOO_MANY_CONNECT_ATTEMPTS);
            }
        });
        // Matching is exact on pathInfo, so /connect and unknown paths pass without a token.
        sparkService.before((request, response) -> {
            if (AUTHENTICATED_PATHS.contains(request.pathInfo())) {
                checkAuth(request);

            }
        });

        sparkService.get(CONNECT_PATH, (request, response) -> connect(request, response));

        sparkService.get(OMNI_PARAMS_PATH, (request, response) -> {
            return connector.sessionParamsJson();
        });

        sparkService.get(OMNI_FRAME_PATH, (request, response) -> {
            // Anything but a case-insensitive true, including a missing parameter, requests a
            // partial frame.
            var fullFrame = Boolean.parseBoolean(request.queryParamOrDefault(FULL_FRAME_PARAM, "false"));
            return connector.frameJson(fullFrame);
        });

        sparkService.get(OMNI_START_STOP_PATH, (request, response) -> {
            // Spark writes the returned enum through toString, so the body is the name of the new
            // state.
            return connector.toggleRun();
        });

        sparkService.get(OMNI_SET_SPEED_PATH, (request, response) -> {
            // A missing speed means 1; a non-numeric value throws NumberFormatException here and
            // Spark answers with an error.
            var speed = Float.parseFloat(request.queryParamOrDefault(SPEED_PARAM, "1"));
            connector.setSpeed(speed);
            return "";
        });
    }

    private void checkAuth(Request request) {
        // A missing key becomes the empty string, which never equals a UUID token.
        var authKey = request.queryParamOrDefault(AUTH_KEY_PARAM, "");
        if (!authKey.equals(sessionToken)) {
            ConsoleLog.print(System.out, Messages.INVALID_AUTH_KEY);
            sparkService.halt(401, Messages.INVALID_AUTH_KEY);
        }
    }

    private String connect(Request request, Response response) {
        String password = request.queryParamOrDefault(PASSWORD_PARAM, "");
        String apiVersion = request.queryParamOrDefault(VERSION_PARAM, "");

        // The version is checked first, so a wrong version does not count as a failed password
        // attempt.
        if (!apiVersion.equals(API_VERSION)) {
            response.status(400);
            return "INVALID_VERSION";

        }

        if (password.equals(connector.password())) {
            response.status(200);
            // Each success replaces the stored token, so a client still holding the older token
            // gets 401 from then on.
            sessionToken = UUID.randomUUID().toString();
            return "V" + API_VERSION + "/" + sessionToken;

        }

        ConsoleLog.print(System.out, Messages.WRONG_PASSWORD);
        response.status(401);
        ++failedAttempts;
        return Messages.WRONG_PASSWORD;
    }

    /**
     * Creates and fills a keystore that will be used to establish a secure connection.
     *
     * @param keystoreFilename Filename of a keystore to generate (as a relative path)
     * @param password         Password to assign to the keystore
     * @return True, if keystore was successfully generated
     */
    private static boolean generateKeystore(String keystoreFilename, String password) {
        // ensure old keystore is removed
        var oldKeystore = new File(keystoreFilename);
        // Removed first so keytool writes a fresh store instead of failing on an alias that
        // already exists; the result is ignored because a missing file is fine.
        oldKeystore.delete();

        String keytoolBin = "keytool";
        // On Linux keytool is taken from the running JVM's bin directory; elsewhere it must be on
        // the PATH.
        if (SharedUtils.getOS() == SharedUtils.OperatingSystem.LINUX) {
            keytoolBin = Path.of(System.getProperty("java.home"), "bin", keytoolBin).toString();

        }

        var b = new ProcessBuilder();
        // The certificate is self-signed for localhost; on Windows the distinguished name is
        // passed quoted with all fields, elsewhere as just CN=localhost.
        b.command(
                keytoolBin,
                "-genkeypair", "-alias", "omniverse_connector_certificate",
                "-keyalg", "RSA",
                "-keysize", "2048",
                "-storetype", "PKCS12",
                "-keystore", keystoreFilename,
                "-validity", Integer.toString(35600),
                "-dname", SharedUtils.getOS() == SharedUtils.OperatingSystem.WINDOWS ?
                        "\"CN=localhost, OU=localhost, O=localhost, L=localhost, C=localhost\"" :
                        "CN=localhost",
                "-keypass", password,
                "-storepass", password);

        Process p = null;
        try {
            p = b.start();
        } catch (IOException e) {
            ConsoleLog.print(System.err, String.format(Messages.KEYTOOL_FAILED, e.toString()));
            return false;
        }

        // The output is read to its end before waitFor, so the joined text is ready for the error
        // message when keytool exits non-zero.
        try (var s = new InputStreamReader(p.getInputStream());
             var read = new BufferedReader(s);) {

            var keytoolOutput = read.lines().collect(Collectors.joining());
            if (p.waitFor() != 0) {
                ConsoleLog.print(System.err, String.format(Messages.KEYTOOL_FAILED, keytoolOutput));
                return false;
            }
        } catch (Exception e) {
            ConsoleLog.print(System.err, String.format(Messages.KEYTOOL_FAILED, e.toString()));
            return false;
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        // Even after a zero exit, success is decided by the keystore file actually existing.
        return new File(keystoreFilename).exists();
    }
}
