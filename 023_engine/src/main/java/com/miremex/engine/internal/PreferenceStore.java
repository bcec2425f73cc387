package com.miremex.engine.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The engine's shared preference store (proxy settings and the like): one instance, read from a
 * properties file in the user's home folder, with the defaults ProxySettings seeds under it.
 */
public class PreferenceStore {

    private static PreferenceStore instance;

    private final File file;
    private final Properties properties;

    PreferenceStore(File file) {
        this.file = file;
        Properties defaults = new Properties();
        ProxySettings.putDefaults(defaults);
        this.properties = new Properties(defaults);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                ErrorReporter.report(e);
            }
        }
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(new File(System.getProperty("user.home"), ".miremex" + File.separator + "engine.properties"));
        }
        return instance;
    }

    public synchronized String get(String key) {
        return properties.getProperty(key);
    }

    /**
     * A null value removes the key, so its default shows again.
     */
    public synchronized void set(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public synchronized void save() {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
    }
}
