package com.miremex.ui;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.jar.*;
import org.osgi.framework.*;
import org.osgi.framework.connect.*;
import org.osgi.framework.launch.*;
import org.eclipse.core.resources.*;

/**
 * Probe (not a test yet): starts the Eclipse platform's own bundles (equinox common/registry/preferences/app, core
 * jobs/contenttype/runtime/filesystem/resources/expressions/commands, jdt.core, text, jna, ecj) from the class path
 * through OSGi Connect, so their classes are the ones the program's code sees, without a workbench; the content type
 * manager is registered as its Declarative Services component would be (no DS runtime on the class path). Run on its
 * own (java -cp <classes of this>:target/classes:<test class path> com.miremex.ui.C, with
 * META-INF/services/org.osgi.framework.connect.FrameworkUtilHelper naming com.miremex.ui.C$Helper) it gave:
 * BuildJob's build project made, the custom experiment's source written and JDT's builder run (JRE container
 * unresolved: jdt.launching is not started), ExecutionManager.launch told the listener start, the process printed
 * "Main method not found in class depot.Sweep" (the mode 0 used writes no main; OpenModelAction takes it
 * from LimitationChecks.adjustFlags: licence and edition), the listener was told stop. Next: make it a test (it makes Platform.isRunning() true for the
 * JVM, so fork it or stop the framework); BuildJob.build's indicator update needs an SWT Display (Xvfb).
 */
public class C {
  static Map<String, String> byLocation = new LinkedHashMap<>();
  public static class Helper implements FrameworkUtilHelper {
    public Optional<Bundle> getBundle(Class<?> c) {
      try {
        String loc = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        BundleContext ctx = fw.getBundleContext();
        Bundle b = ctx == null ? null : ctx.getBundle(loc);
        return Optional.ofNullable(b);
      } catch (Exception e) { return Optional.empty(); }
    }
  }
  static Framework fw;
  public static void main(String[] a) throws Exception {
    File tmp = java.nio.file.Files.createTempDirectory("osgi").toFile();
    ClassLoader app = C.class.getClassLoader();
    ModuleConnector connector = new ModuleConnector() {
      public void initialize(File storage, Map<String, String> config) {}
      public Optional<BundleActivator> newBundleActivator() { return Optional.empty(); }
      public Optional<ConnectModule> connect(String location) {
        File f = new File(location);
        if (!f.isFile()) return Optional.empty();
        return Optional.of(() -> new ConnectContent() {
          JarFile jar;
          public void open() throws IOException { jar = new JarFile(f); }
          public void close() throws IOException { jar.close(); }
          public Optional<Map<String,String>> getHeaders() {
            try (JarFile j = new JarFile(f)) { Map<String,String> h = new HashMap<>(); j.getManifest().getMainAttributes().forEach((k,v)->h.put(k.toString(), v.toString())); return Optional.of(h);} catch (IOException e) { return Optional.empty(); }
          }
          public Iterable<String> getEntries() { List<String> l = new ArrayList<>(); jar.stream().forEach(e->l.add(e.getName())); return l; }
          public Optional<ConnectContent.ConnectEntry> getEntry(String name) {
            JarEntry e = jar.getJarEntry(name); if (e == null) return Optional.empty();
            return Optional.of(new ConnectContent.ConnectEntry() {
              public String getName() { return name; }
              public long getContentLength() { return e.getSize(); }
              public long getLastModified() { return e.getTime(); }
              public InputStream getInputStream() throws IOException { return jar.getInputStream(e); }
            });
          }
          public Optional<ClassLoader> getClassLoader() { return Optional.of(app); }
        });
      }
    };
    Map<String,String> cfg = new HashMap<>();
    cfg.put("osgi.instance.area", new File(tmp, "ws").toURI().toString());
    cfg.put(Constants.FRAMEWORK_STORAGE, new File(tmp, "st").getPath());
    fw = ((ConnectFrameworkFactory) ServiceLoader.load(ConnectFrameworkFactory.class).iterator().next()).newFramework(cfg, connector);
    fw.init();
    List<Bundle> bs = new ArrayList<>();
    for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) {
      String n = new File(p).getName();
      if (n.matches("org\\.eclipse\\.(equinox\\.(common|registry|preferences|app)|core\\.(jobs|contenttype|runtime|filesystem|resources|expressions|commands)|jdt\\.core|text)-.*\\.jar|org\\.osgi\\.service\\.(prefs|event)-.*\\.jar|jna-(platform-)?[0-9].*\\.jar|ecj-.*\\.jar"))
        bs.add(fw.getBundleContext().installBundle(p));
    }
    fw.start();
    String[] order = {"org.eclipse.equinox.common","org.osgi.service.prefs","org.eclipse.equinox.preferences","org.eclipse.equinox.registry","org.eclipse.core.jobs","org.eclipse.core.contenttype","org.eclipse.equinox.app","org.eclipse.core.runtime","org.eclipse.core.filesystem","org.eclipse.core.expressions","org.eclipse.core.resources","org.eclipse.jdt.core"};
    for (String sn : order) for (Bundle b : bs) if (sn.equals(b.getSymbolicName())) try { b.start();
      if (sn.equals("org.eclipse.core.contenttype")) { Object m = b.loadClass("org.eclipse.core.internal.content.ContentTypeManager").getConstructor().newInstance(); m.getClass().getMethod("addRegistryChangeListener", org.eclipse.core.runtime.IExtensionRegistry.class).invoke(m, org.eclipse.core.runtime.RegistryFactory.getRegistry()); b.getBundleContext().registerService(org.eclipse.core.runtime.content.IContentTypeManager.class.getName(), m, null); } } catch (Exception e) { System.out.println(b.getSymbolicName()+": "+e); Throwable t = e.getCause(); if (t != null) t.printStackTrace(System.out); }
    IWorkspace w = ResourcesPlugin.getWorkspace();
    System.out.println(w + " " + w.getRoot().getLocation());
    com.miremex.objectmodel.elements.Model model = new com.miremex.objectmodel.elements.Model();
    model.setName("Depot"); model.setJavaPackageName("depot");
    com.miremex.objectmodel.elements.experiment.CustomExperiment sweep = new com.miremex.objectmodel.elements.experiment.CustomExperiment();
    sweep.setName("Sweep"); sweep.setCode("traceln(\"sweeping\"); createEngine();");
    model.addModelElement(sweep);
    model.initialize(new com.miremex.codegen.SourceManagerFactory(0L));
    java.lang.reflect.Method prep = com.miremex.actions.model.BuildJob.class.getDeclaredMethod("prepareBuildProject", IProject.class);
    prep.setAccessible(true);
    prep.invoke(null, model.getEclipseProjectForBuild());
    model.getSourceManagerForBuild().generateAllSources(null);
    model.getEclipseProjectForBuild().build(IncrementalProjectBuilder.FULL_BUILD, null);
    for (IMarker m : model.getEclipseProjectForBuild().findMarkers(null, true, IResource.DEPTH_INFINITE)) System.out.println("MARKER " + m.getAttributes());
    System.out.println("BUILT " + new File(model.getEclipseProjectForBuild().getLocation().toFile(), "bin/depot/Sweep.class").exists());
    com.miremex.ui.ExecutionManager em = com.miremex.ui.ExecutionManager.getInstance();
    em.addListener(new com.miremex.ui.ExperimentListener() {
      public void start(com.miremex.objectmodel.elements.experiment.IExperiment e) { System.out.println("LISTENER start " + e.getName()); }
      public void stop(com.miremex.objectmodel.elements.experiment.IExperiment e) { System.out.println("LISTENER stop " + e.getName()); }
    });
    em.launch(sweep);
    Thread.sleep(4000);
    System.out.println("RUNNING " + em.isRunning());
    em.stopExperiment();
    fw.stop(); System.exit(0);
  }
}
