package com.miremex.engine.internal;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Utility class for opening a web page in the default browser.
 */
public class BrowserLauncher {
  /**
   * Windows OS name prefix
   */  
  private static final String WINDOWS_OS_NAME = "Windows";

  /**
   * rundll32 command
   */
  private static final String RUNDLL = "rundll32";

  /**
   * FILE_PROTOCOL_HANDLER
   */
  private static final String FILE_PROTOCOL_HANDLER = "url.dll,FileProtocolHandler";

  /**
   * NETSCAPE command
   */

  private static final String NETSCAPE = "netscape";

  /**
   * NETSCAPE_REMOTE_ARG
   */

  private static final String NETSCAPE_REMOTE_ARG = "-remote openURL";  

  /** Opens the specified web page in the default browser. */
  public static void openBrowser(String url) {
    // Each fallback below runs only if the previous step threw.
    boolean win = isWindows();
    String cmd = null;
    try {
      if (win) {
        // Under Windows, simply pass it off to DLL
        cmd = RUNDLL + " " + FILE_PROTOCOL_HANDLER + " " + url;
        Runtime.getRuntime().exec(cmd);
      }
      else {
        // Assume this is UNIX. 
        cmd = NETSCAPE + " " + NETSCAPE_REMOTE_ARG + "("+url+")"; 
        Process process = Runtime.getRuntime().exec(cmd); 
        // wait for exit code -- if it's 0, command worked, 
        // otherwise we need to start the browser up. 
        try { 
          int exitCode = process.waitFor();
          if (exitCode != 0) {
            // Command failed, start up the browser
            String updatedCmd = NETSCAPE + " " + url;
            Runtime.getRuntime().exec(updatedCmd); 
          }
        }
        catch (InterruptedException x) { 
          // An interrupt while waiting only prints a message; no other browser is tried.
          System.err.println(SharedUtils.formatSafe(Messages.BROWSER_OPEN_FAILED, x.getLocalizedMessage()));
        }
      }
    } catch (Throwable ex) {
      // Any failure of the first attempt, including a missing executable, goes on to
      // Desktop.browse.
      ErrorLogger.logError(ex);
      // prepare to try again
      String osName = System.getProperty("os.name");
      try {  
        // Throwing here routes unsupported desktops to the OS-specific fallback below.
        if (!Desktop.isDesktopSupported()||!Desktop.getDesktop()
            .isSupported(Desktop.Action.BROWSE)) {
          throw new Exception();
        }else{
          Desktop.getDesktop().browse(new URI(url)); 
        }
      } catch (Throwable ex2) {
        // try again
        try {
          if (osName.startsWith("Mac OS")) {
            Runtime.getRuntime().exec(new String[]{"osascript", "-e", "open location \"" + url + "\""});
          }
          else if (osName.startsWith(WINDOWS_OS_NAME)) {
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
          }
          else {
            //assume Unix or Linux
            String[] browsers = {"firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
            String browser = null;
            // Probes the browsers in listed order and launches the first one `which` finds.
            for (int count = 0; count < browsers.length && browser == null; count++) {
              if (Runtime.getRuntime().exec(new String[] {"which", browsers[count]}).waitFor() == 0) {
                browser = browsers[count];

                if (browser == null) {
                  throw new Exception(Messages.NO_BROWSER_FOUND);
                }
                else {
                  Runtime.getRuntime().exec(new String[] {browser, url});
                }
              }
            }
          }
        } catch (Throwable ex3) {
          // fall out if we fail
          ErrorLogger.logError(ex3);
          // Only failure of the last fallback reaches the caller; earlier failures are only
          // logged.
          throw new RuntimeException(SharedUtils.formatSafe(Messages.BROWSER_OPEN_FAILED, ex3.getLocalizedMessage()));
        }
      }
    }

  }

  /**
   * Tells whether or not this OS is Windows.
   * @return true or false depending if this OS is Windows or not
   */
  public static boolean isWindows() {
    String os = System.getProperty("os.name");
    // A missing os.name property counts as not Windows.
    return (os != null && os.startsWith(WINDOWS_OS_NAME)) ? true: false;
  }
}
