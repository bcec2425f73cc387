package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.opentest4j.TestAbortedException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;

/**
 * Runs a static method of a test in a JVM of its own with the Eclipse platform started from the class path (the
 * platform stays running for that JVM). The platform's own bundle jars are connected through OSGi Connect, their
 * classes loaded by the class path's loader so that they are the ones the program's code sees; no workbench.
 * The content type manager is registered as its Declarative Services component would be (no DS runtime here).
 * With the Java UI ({@link #runWithJavaUI}) every bundle of the class path is installed, as the product's bundle set,
 * with the plain jars that bundles require by name, and jdt.ui is started on the test's display.
 */
public final class ForkedPlatform {

	private static final String BUNDLES = "org\\.eclipse\\.(equinox\\.(common|registry|preferences|app)|core\\.(jobs|contenttype|"
			+ "runtime|filesystem|resources|expressions|commands|variables)|debug\\.core|jdt\\.(core|debug|launching)|text)-.*\\.jar"
			+ "|org\\.osgi\\.service\\.(prefs|event)-.*\\.jar|jna-(platform-)?[0-9].*\\.jar|ecj-.*\\.jar";

	private static final String[] START_ORDER = { "org.eclipse.equinox.common", "org.osgi.service.prefs",
			"org.eclipse.equinox.preferences", "org.eclipse.equinox.registry", "org.eclipse.core.jobs",
			"org.eclipse.core.contenttype", "org.eclipse.equinox.app", "org.eclipse.core.runtime",
			"org.eclipse.core.filesystem", "org.eclipse.core.expressions", "org.eclipse.core.resources",
			"org.eclipse.core.variables", "org.eclipse.debug.core", "org.eclipse.jdt.core", "org.eclipse.jdt.launching" };

	/** Plain jars (no OSGi headers) that bundles of the Java UI require, by artifact: the symbolic name asked for. */
	private static final Map<String, String> PLAIN_BUNDLES = Map.of("batik-css", "org.apache.batik.css", "xml-apis-ext",
			"org.w3c.css.sac", "commonmark", "org.commonmark", "commonmark-ext-gfm-tables", "org.commonmark-gfm-tables");

	private static final Pattern ARTIFACT = Pattern.compile("(.*?)-(\\d[^-]*)(-.*)?\\.jar");

	private static final String[] UI_START_ORDER = { "org.eclipse.jdt.core.manipulation", "org.eclipse.jdt.ui" };

	private static Framework framework;

	/** With the Java UI: the packages the class path's bundles and the JDK offer (others are imported optionally). */
	private static Set<String> served;

	private ForkedPlatform() {
	}

	private static String classPath() {
		return System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
	}

	/**
	 * Runs {@code test.method()} in a new JVM with the platform started and returns its output; fails unless it
	 * ends without an exception.
	 */
	public static String run(Class<?> test, String method) throws Exception {
		return run(test, method, "core");
	}

	/** As {@link #run}, with the Java UI's bundles and jdt.ui started on the display of the test's thread. */
	public static String runWithJavaUI(Class<?> test, String method) throws Exception {
		return run(test, method, "ui");
	}

	private static String run(Class<?> test, String method, String platform) throws Exception {
		Path dir = Files.createTempDirectory("platform");
		try {
			File log = dir.resolve("output").toFile();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath(),
					ForkedPlatform.class.getName(), test.getName(), method, dir.toString(), platform).redirectErrorStream(true)
					.redirectOutput(log).start();
			boolean ended = p.waitFor(120, TimeUnit.SECONDS);
			if (!ended) {
				p.destroyForcibly().waitFor();
			}
			String output = Files.readString(log.toPath());
			assertTrue(ended, output);
			assumeFalse(p.exitValue() == 2, output); // an assumption of the test failed there
			assertEquals(0, p.exitValue(), output);
			return output;
		} finally {
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	public static void main(String[] args) throws Throwable {
		int status = 1;
		try {
			start(new File(args[2]), args[3].equals("ui"));
			java.lang.reflect.Method test = Class.forName(args[0]).getDeclaredMethod(args[1]);
			test.setAccessible(true);
			test.invoke(null);
			status = 0;
		} catch (Throwable e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			cause.printStackTrace();
			status = cause instanceof TestAbortedException ? 2 : 1;
		} finally {
			System.out.flush();
			System.exit(status);
		}
	}

	private static void start(File dir, boolean ui) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put("osgi.instance.area", new File(dir, "workspace").toURI().toString());
		config.put(Constants.FRAMEWORK_STORAGE, new File(dir, "storage").getPath());
		if (ui) { // bundles requiring the Declarative Services runtime resolve; their components stay inactive
			config.put(Constants.FRAMEWORK_SYSTEMCAPABILITIES_EXTRA, "osgi.extender;osgi.extender=osgi.component;version:Version=1.5");
		}
		framework = ServiceLoader.load(ConnectFrameworkFactory.class).iterator().next().newFramework(config,
				new JarConnector());
		framework.init();
		List<String> jars = new ArrayList<>();
		for (String entry : classPath().split(File.pathSeparator)) {
			if (ui ? new File(entry).isFile() && headers(new File(entry)).containsKey(Constants.BUNDLE_SYMBOLICNAME)
					: new File(entry).getName().matches(BUNDLES)) {
				jars.add(entry);
			}
		}
		if (ui) {
			served = new HashSet<>();
			ModuleLayer.boot().modules().forEach(m -> served.addAll(m.getPackages()));
			for (String jar : jars) {
				for (String clause : clauses(headers(new File(jar)).getOrDefault(Constants.EXPORT_PACKAGE, ""))) {
					served.add(clause.split(";")[0].trim());
				}
			}
		}
		List<Bundle> bundles = new ArrayList<>();
		for (String jar : jars) {
			if (!headers(new File(jar)).get(Constants.BUNDLE_SYMBOLICNAME).split(";")[0].trim().equals("org.eclipse.osgi")) {
				bundles.add(framework.getBundleContext().installBundle(jar)); // not the framework itself
			}
		}
		framework.start();
		if (ui) {
			TestDisplay.get();
		}
		for (String name : ui ? Stream.concat(Stream.of(START_ORDER), Stream.of(UI_START_ORDER)).toArray(String[]::new)
				: START_ORDER) {
			for (Bundle bundle : bundles) {
				if (name.equals(bundle.getSymbolicName())) {
					bundle.start();
					if (name.equals("org.eclipse.core.contenttype")) {
						Object manager = bundle.loadClass("org.eclipse.core.internal.content.ContentTypeManager")
								.getConstructor().newInstance();
						manager.getClass().getMethod("addRegistryChangeListener", IExtensionRegistry.class).invoke(
								manager, RegistryFactory.getRegistry());
						bundle.getBundleContext().registerService(IContentTypeManager.class.getName(), manager, null);
					}
				}
			}
		}
	}

	/**
	 * The jar's manifest headers; a plain jar that bundles require gets the name they ask for, its version and its
	 * packages as exports.
	 */
	private static Map<String, String> headers(File file) throws IOException {
		Map<String, String> headers = new HashMap<>();
		try (JarFile j = new JarFile(file)) {
			Manifest manifest = j.getManifest();
			if (manifest != null) {
				manifest.getMainAttributes().forEach((k, v) -> headers.put(k.toString(), v.toString()));
			}
			Matcher artifact = ARTIFACT.matcher(file.getName());
			if (!headers.containsKey(Constants.BUNDLE_SYMBOLICNAME) && artifact.matches()
					&& PLAIN_BUNDLES.containsKey(artifact.group(1))) {
				String version = artifact.group(2);
				headers.put(Constants.BUNDLE_MANIFESTVERSION, "2");
				headers.put(Constants.BUNDLE_SYMBOLICNAME, PLAIN_BUNDLES.get(artifact.group(1)));
				headers.put(Constants.BUNDLE_VERSION, version);
				headers.put(Constants.EXPORT_PACKAGE, j.stream().map(JarEntry::getName)
						.filter(n -> n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF"))
						.map(n -> n.substring(0, n.lastIndexOf('/')).replace('/', '.') + ";version=" + version).distinct()
						.collect(Collectors.joining(",")));
			}
		}
		return headers;
	}

	/** The clauses of a manifest header (commas inside quotes don't part them). */
	private static String[] clauses(String header) {
		return header.isEmpty() ? new String[0] : header.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
	}

	/** Tells which connected bundle a class of the class path belongs to (named in META-INF/services). */
	public static class Helper implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> c) {
			try {
				String location = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
				return Optional.ofNullable(framework == null ? null : framework.getBundleContext().getBundle(location));
			} catch (Exception e) {
				return Optional.empty();
			}
		}
	}

	/** A bundle jar of the class path as connect content: its entries from the jar, its classes from the class path. */
	private static class JarConnector implements ModuleConnector {
		@Override
		public void initialize(File storage, Map<String, String> configuration) {
		}

		@Override
		public Optional<BundleActivator> newBundleActivator() {
			return Optional.empty();
		}

		@Override
		public Optional<ConnectModule> connect(String location) {
			File file = new File(location);
			return !file.isFile() ? Optional.empty() : Optional.of(() -> new ConnectContent() {
				JarFile jar;

				public void open() throws IOException {
					jar = new JarFile(file);
				}

				public void close() throws IOException {
					jar.close();
				}

				public Optional<Map<String, String>> getHeaders() {
					Map<String, String> headers;
					try {
						headers = headers(file);
					} catch (IOException e) {
						return Optional.empty();
					}
					String imports = headers.get(Constants.IMPORT_PACKAGE);
					if (served != null && imports != null) {
						headers.put(Constants.IMPORT_PACKAGE, Stream.of(clauses(imports)).map(c -> c.contains("resolution:=")
								|| served.contains(c.split(";")[0].trim()) ? c : c + ";resolution:=optional").collect(Collectors.joining(",")));
					}
					return Optional.of(headers);
				}

				public Iterable<String> getEntries() {
					return jar.stream().map(JarEntry::getName).toList();
				}

				public Optional<ConnectContent.ConnectEntry> getEntry(String name) {
					JarEntry e = jar.getJarEntry(name);
					return e == null ? Optional.empty() : Optional.of(new ConnectContent.ConnectEntry() {
						public String getName() {
							return name;
						}

						public long getContentLength() {
							return e.getSize();
						}

						public long getLastModified() {
							return e.getTime();
						}

						public InputStream getInputStream() throws IOException {
							return jar.getInputStream(e);
						}
					});
				}

				public Optional<ClassLoader> getClassLoader() {
					return Optional.of(ForkedPlatform.class.getClassLoader());
				}
			});
		}
	}
}
