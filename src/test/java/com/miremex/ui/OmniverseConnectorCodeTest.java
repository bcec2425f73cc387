/*
 * Generates Java sources and resources for a model whose Main holds an omniverse connector and
 * compiles them into a temporary folder. It then runs Main under an ExperimentHost and checks the
 * connector's server from outside over HTTPS. A free loopback port is found first and given to the
 * connector. After that, the compiled Main is loaded through a URLClassLoader, built as root and
 * started on the host's engine. A connect request with the password returns an auth key, and that
 * key fetches the settings. Closing the host is checked through the server's keystore file being
 * gone.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.codegen.SourceManager;
import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.internal.omniverse.OmniverseWebServer;
import com.miremex.engine.internal.omniverse.OmniverseWebServerTest;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLClassLoader;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An agent type holding an omniverse connector set to start: its generated code, when the root is created
 * in an experiment host, puts the connector's settings where the host reads them and starts the connector's
 * server on the element's port, which serves them (without the password) to a client that connects with it, until
 * the host closes.
 */
class OmniverseConnectorCodeTest {

    /**
     * The host needs a simulation; createRoot returns null because the test builds the root itself
     * from the compiled class and starts it on the engine directly.
     */
    static class Simulation extends ExperimentSimulation<Agent> {
        @Override
        public Agent createRoot(Engine engine) {
            return null;
        }
    }

    @Test
    void connectorServesItsSettingsOnItsPort(@TempDir Path out) throws Exception {
        Model model = new Model();
        model.setName("Twin");
        model.setJavaPackageName("twin");
        ActiveObjectClass main = new ActiveObjectClass();
        main.setName("Main");
        model.addModelElement(main);
        int port;
        // A server socket on port 0 takes a free loopback port and is closed at once, so the
        // connector can bind that port later.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        OmniverseConnector connector = new OmniverseConnector();
        connector.setName("omniverseConnector");
        connector.setScenePath("omniverse://localhost/twin.usd");
        connector.setPassword("secret");
        connector.setStartConnector(true);
        connector.setConnectorPort(port);
        // DX is given as code text 10, and the served settings show it as the number 10.0.
        connector.setDX("10");
        connector.setConnectionMode(OmniverseConnectionMode.PLUGIN);
        main.addModelElement(connector);
        RunConfiguration cfg = model.getRunConfiguration();
        cfg.setName("RunConfiguration");
        cfg.setActiveObjectClassReference(new ClassReference<>(main));
        SourceManager build = new SourceManager(model, 0L);

        // Sources compile into out under package twin, and each resource is written to out/twin as
        // its key with a .data ending, next to the compiled classes.
        try (URLClassLoader loader = GeneratedSourcesCompileTest.compile(build.generateSources(), "twin", out)) {
            for (Map.Entry<String, byte[]> resource : build.generateResources().entrySet()) {
                Files.write(out.resolve("twin").resolve(resource.getKey() + ".data"), resource.getValue());
            }
            Simulation ex = new Simulation();
            ExperimentHost host = new ExperimentHost(ex);
            Engine engine = ex.getEngine();
            // Main is built through its (Engine, Agent, AgentList) constructor with no owner and
            // no list, as the root agent.
            Agent root = loader.loadClass("twin.Main").asSubclass(Agent.class).getConstructor(Engine.class, Agent.class, AgentList.class).newInstance(engine, null, null);
            // Starting the engine with this root is what registers the server under the custom
            // object name OmniverseWebServer, checked next.
            engine.start(root);
            assertTrue(root.ext(ExtRootModelAgent.class).getCustomObject("OmniverseWebServer") instanceof OmniverseWebServer);
            try {
                HttpClient client = OmniverseWebServerTest.trustingClient();
                String api = "https://localhost:" + port;
                // Connecting needs the password; the reply body holds the auth key after its first
                // three characters, which the next request passes as authKey.
                HttpResponse<String> connect = OmniverseWebServerTest.get(client, api + "/connect?password=secret&version=2");
                assertEquals(200, connect.statusCode());
                // The settings come back as JSON text holding scene path, DX and connection mode,
                // and not the password.
                String params = OmniverseWebServerTest.get(client, api + "/omni_params?authKey=" + connect.body().substring(3)).body();
                assertTrue(params.contains("\"scenePath\" : \"omniverse://localhost/twin.usd\""), params);
                assertTrue(params.contains("\"DX\" : 10.0"), params);
                assertTrue(params.contains("\"connectionMode\" : \"PLUGIN\""), params);
                assertFalse(params.contains("secret"), params);
            } finally {
                // host.close runs even when a check fails, so the server stops before the keystore
                // check.
                host.close();
            }
            assertFalse(Files.exists(Path.of("omni_ks_xjal.p12")), "the server stopped with the host"); // its keystore is deleted at its stop
        }
    }
}
