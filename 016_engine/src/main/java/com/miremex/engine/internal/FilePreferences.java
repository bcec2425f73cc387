/*
 * Preferences read from a properties file at a decoded path. The first getSharedInstance call
 * loads the file once and installs the result as the process-wide RuntimePreferences instance;
 * getProperty then answers from the loaded values.
 */
package com.miremex.engine.internal;

import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class FilePreferences extends RuntimePreferences {

  private Properties fProperties = new Properties();

  public static FilePreferences getSharedInstance() {
    // Uses the same monitor as the static synchronized setInstance and getInstance, so
    // check-then-install happens once. If a different subclass is installed, it is replaced.
    synchronized (RuntimePreferences.class) {
      RuntimePreferences instance = getInstance();
      if (instance instanceof FilePreferences) {
        return (FilePreferences)instance;
      }

      FilePreferences filePrefs = new FilePreferences();
      filePrefs.loadFile();

      setInstance(filePrefs);
      return filePrefs;
    }
  }

  private String getFilePath() {
    return new StringDecoder(new long[]{
      -9013840237406569528L,
      3824610323288379404L,
      -8708289068639157102L,
      -2072047832696128440L
    }).toString();
  }

  private synchronized void loadFile() {
    File prefFile = new File(getFilePath());
    // A missing file leaves the properties empty, without a warning.
    if (!prefFile.exists()) {
      return;
    }

    int tries;
    // Up to 50 attempts with 100 ms sleeps between them, about 5 seconds in total. Any failure
    // while opening, locking or parsing is logged and retried.
    for(tries = 0; tries < 50; tries++) { // 5 sec. max.
      try {
        try (FileInputStream fis = new FileInputStream(prefFile)) {
          // The shared lock lets other readers lock at the same time. Closing the stream in
          // try-with-resources releases it.
          fis.getChannel().lock(0, Long.MAX_VALUE, true); // shared lock
          Properties properties = new Properties();
          properties.load(fis);
          // Values are merged only after a complete successful load, so a failed attempt adds
          // nothing.
          fProperties.putAll(properties);
          return;
        }
        catch (Throwable t2) {
          ErrorLogger.logError(t2);
        }

        Thread.sleep(100);

      } // try
      catch (InterruptedException ie) {
        // An interrupt ends the retries early and falls through to the warning.
        break;
      }
    } //  for (lock file)

    // Reached only when all attempts failed or were interrupted. Prints the file's absolute path.
    System.err.println(SharedUtils.formatSafe(new StringDecoder(new long[]{
      -8226825445226139367L,
      5355588979454382933L,
      -1319300986966876232L,
      -4937968118485621454L,
      4933046571988507830L,
      8729184039201523937L,
      -4913589584129729682L,
      5669339593211973747L,
      -7347849347086983223L,
      4016729597584811765L,
      -3014250222249548537L,
      1063520460144394714L
    }).toString(),
    prefFile.getAbsolutePath()));
  }

  @Override
  public synchronized String getProperty(String name) {
    return fProperties.getProperty(name);
  }

  public static void initialize() {
    getSharedInstance();
  }
}
