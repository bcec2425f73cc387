/*
 * Opens a URL in an external browser by launching operating system commands. On Windows it runs
 * the platform URL handler. Elsewhere it first asks a running browser to open the URL remotely,
 * and if that command exits nonzero it starts the browser with the URL directly. Any throwable
 * from that first path leads to a second attempt chosen by os.name, and a failure there is logged
 * and rethrown unchecked.
 */
package com.miremex.engine.internal;

import java.lang.reflect.Method;

public final class BrowserLauncher {
    private static final String WINDOWS_OS_NAME = "Windows";
    private static final String RUNDLL32_COMMAND = "rundll32";
    private static final String URL_HANDLER_ARGS = "url.dll,FileProtocolHandler";
    private static final String NETSCAPE_COMMAND = "netscape";
    private static final String REMOTE_OPEN_URL_ARGS = "-remote openURL";

    public BrowserLauncher() {
    }

    /**
     * Opens a file or HTML page in the user's default browser.
     */
    public static void openUrl(String url) throws Exception {
        // The Windows test comes from SerialTaskQueue, which checks the os.name prefix in the same
        // way as isWindows below.
        boolean windows = SerialTaskQueue.isWindows();

        try {
            if(windows) {
                String[] e = new String[]{"rundll32", "url.dll,FileProtocolHandler", url};
                Runtime.getRuntime().exec(e);
            } else {
                // Try running Netscape with the -remote openURL parameter.
                String[] e1 = new String[]{"netscape", "-remote", "openURL" + '(' + url + ')'};
                Process p = Runtime.getRuntime().exec(e1);

                try {
                    int exitCode = p.waitFor();
                    if (exitCode == 0)
                        // success => assume Netscape handled the URL
                        return;
                } catch (InterruptedException ex) {
                    // An interrupt while waiting is only printed, and the method returns without
                    // the direct launch or any fallback.
                    System.err.println(String.format(AnalysisMessages.EXEC_FAILED, ex.getLocalizedMessage()));
                    return;
                }

                // Otherwise try to execute "netscape URL" directly.
                String[] e2 = new String[]{"netscape", url};
                Runtime.getRuntime().exec(e2);
            }
        } catch (Throwable err) {
            // Anything thrown above, including a command that cannot be started, is logged before
            // the second strategy is chosen.
            EngineUtils.logError(err);

            Class fileManager;
            String archName = System.getProperty("os.name");

            try {
                // os.name is read again here; if the property were absent, startsWith would throw
                // and the catch below would report it.
                if(archName.startsWith("Mac OS")) {
                    // The class is loaded by name and its static openURL is invoked reflectively,
                    // so compiling does not require that class.
                    fileManager = Class.forName("com.apple.eio.FileManager");
                    Method openURL = fileManager.getDeclaredMethod("openURL", new Class[]{String.class});
                    openURL.invoke((Object)null, new Object[]{url});
                } else if(archName.startsWith("Windows")) {
                    Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
                } else {
                    String[] t = new String[]{"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape"};
                    String browser = null;

                    // Stops at the first name for which which exits with zero; each probe blocks
                    // until its process finishes.
                    for(int i = 0; i < t.length && browser == null; ++i) {
                        if(Runtime.getRuntime().exec(new String[]{"which", t[i]}).waitFor() == 0) {
                            browser = t[i];
                        }
                    }
                    // An empty search raises an exception that the catch below turns into the
                    // exec-failed runtime exception.
                    if (browser == null) {
                        throw new Exception(AnalysisMessages.NO_BROWSER_FOUND);
                    }

                    Runtime.getRuntime().exec(new String[]{browser, url});
                }
            } catch (Throwable err2) {
                EngineUtils.logError(err2);
                throw new RuntimeException(String.format(AnalysisMessages.EXEC_FAILED, err2.getLocalizedMessage()));
            }
        }
    }

    /**
     * Returns true only when os.name exists and starts with Windows; a missing property counts as
     * not Windows.
     */
    public static boolean isWindows() {
        boolean windows = false;
        String osName = System.getProperty("os.name");
        if(osName != null && osName.startsWith("Windows")) {
            windows = true;
        }
        return windows;
    }
}
