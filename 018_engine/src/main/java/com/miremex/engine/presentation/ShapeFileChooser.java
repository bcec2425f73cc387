/*
 * Upload or download file control rendered as an SVG "ControlFileChooser" element. For downloads
 * the value must be a bare file name. Once the control has an SVG element, the parent directory of
 * that file is watched with a WatchService on a background thread, and a fileExists flag decides
 * whether the button is enabled. Setters mark the SETTINGS, VALUE and ENABLED flags on change, and
 * those flags choose the attributes writeSvgProperties emits. Watching stops when the control
 * leaves its group, when its SVG state is reset or when destroy is called.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.presentation.RepaintFlags;
import com.miremex.engine.internal.x.RuntimeErrors;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Objects;

public class ShapeFileChooser extends ShapeInputControl {
    private static final long serialVersionUID = -308716378090717778L;

    public enum Type {
        TYPE_UPLOAD,
        TYPE_DOWNLOAD
    }

    public static final Type TYPE_UPLOAD = Type.TYPE_UPLOAD;

    public static final Type TYPE_DOWNLOAD = Type.TYPE_DOWNLOAD;

    private String title;

    private final Type type;

    private final String accept;

    /**
     * Volatile because the watcher thread reads it in updateFileExists.
     */
    @MireMexInternalAPI
    public volatile String value;

    /**
     * Written by the watcher thread and read when the enabled attribute is rendered.
     */
    private transient volatile boolean fileExists;

    /**
     * Created lazily in startWatching, then closed and cleared in stopWatching.
     */
    private transient WatchService watchService;

    private transient volatile WatchKey watchKey;

    private transient volatile Path watchedDirectory;

    private transient volatile Thread watchThread;

    public ShapeFileChooser(Presentable presentable, boolean shown, double x, double y, double w, double h, Color bgColor, Color borderColor, boolean enabled, Font font, String title, Type type, String accept, String value) {
        super(presentable, shown, x, y, w, h, bgColor, borderColor, font, enabled);
        this.title = title;
        this.type = type;
        this.accept = accept;
        setValue(value);
        initControl();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // An equal title, including null for null, marks nothing.
        if (Objects.equals(title, this.title)) {
            return;
        }
        this.title = title;
        markChanged(RepaintFlags.SETTINGS);
    }

    public void setValue(String newValue) {
        setValue(newValue, false);
    }

    public void setValue(String newValue, boolean executeAction) {
        if (type == TYPE_DOWNLOAD) {
            // Rejects null, blank names and any name containing '/' or the platform separator,
            // e.g. "data/out.csv" fails while "out.csv" passes.
            if (newValue == null || newValue.trim().isEmpty() || newValue.contains("/") || newValue.contains(File.separator)) {
                throw RuntimeErrors.error(presentable, "File name is incorrect " +
                                "(should be the name of file in the current model directory, files in subfolders are not supported): %s",
                        new Object[]{newValue});
            }
        }
        this.value = newValue;
        // Once the control is rendered, a new download value re-registers the watch for the new
        // file's directory.
        if (type == TYPE_DOWNLOAD && isWatching()) {
            startWatching();
        }
        if (executeAction) {
            // The action runs before the VALUE flag is marked.
            executeAction();
        }
        markChanged(RepaintFlags.VALUE);
    }

    private boolean isWatching() {
        // Watching is considered active as soon as the control has a nonzero SVG element id.
        if (svgElementId != 0L) {
            return true;
        }
        return false;
    }

    public String getValue() {
        return value;
    }

    private void startWatching() {
        try {
            if (this.watchService == null) {
                this.watchService = FileSystems.getDefault().newWatchService();
            }
            // The parent comes from the absolute, normalized path, so a bare name such as
            // "out.csv" resolves against the process's working directory.
            Path targetParent = Paths.get(value).toAbsolutePath().normalize().getParent();
            if (targetParent == null || !Files.exists(targetParent)) {
                throw RuntimeErrors.error(presentable, "File's parent directory should exist: %s", new Object[]{targetParent});
            }
            // A directory is registered again only when it differs from the watched one, and the
            // old key is cancelled first.
            if (this.watchedDirectory == null || !Files.isSameFile(targetParent, this.watchedDirectory)) {
                if (this.watchKey != null) {
                    this.watchKey.cancel();
                }
                this.watchKey = targetParent.register(watchService,
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY
                );
                this.watchedDirectory = targetParent;
            }
            // One watcher thread per control, started lazily. stopWatching or the thread clears this
            // field.
            if (this.watchThread == null) {
                this.watchThread = new Thread(this::watchDirectory);
                this.watchThread.start();
            }
            // Checked immediately, because watch events only report later changes.
            updateFileExists();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void stopWatching() {
        // Volatile fields are read into locals before they are cleared, so each resource is
        // released once even if another thread clears the field.
        Thread t = this.watchThread;
        if (t != null) {
            t.interrupt();
            this.watchThread = null;
        }
        WatchKey k = this.watchKey;
        if (k != null) {
            k.cancel();
            this.watchKey = null;
        }
        // Forget the directory so that it is registered again with a new watch service
        this.watchedDirectory = null;
        WatchService ws = this.watchService;
        if (ws != null) {
            try {
                ws.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            this.watchService = null;
        }
    }

    void watchDirectory() {
        try {
            while (true) {
                WatchKey key;
                try {
                    key = watchService.take();
                } catch (InterruptedException x) {
                    return;
                }
                // Keys other than the current registration, such as one already replaced, are
                // skipped.
                if (key != watchKey) {
                    System.err.println("WatchKey not recognized!!!");
                    continue;
                }
                // Any event in the directory triggers a fresh existence check; the events
                // themselves are not inspected.
                updateFileExists();
                // reset re-arms the key; an invalid key (e.g. directory gone or key cancelled)
                // stops all watching and ends the thread.
                boolean valid = key.reset();
                if (!valid) {
                    stopWatching();
                    return;
                }
            }
        } finally {
            // The field is cleared only if it still points to this thread, so a newer watcher
            // thread is not forgotten.
            if (this.watchThread == Thread.currentThread()) {
                this.watchThread = null;
            }
        }
    }

    private void updateFileExists() {
        File file = new File(this.value);
        // Directories with the same name do not count as an existing file.
        boolean value = file.exists() && file.isFile();
        if (value == this.fileExists) {
            return;
        }
        this.fileExists = value;
        // The ENABLED flag makes the next render rewrite the enabled attribute.
        this.markChanged(RepaintFlags.ENABLED);
    }

    public void destroy() {
        stopWatching();
    }

    @Override
    void setGroupInternal(ShapeGroup group) {
        super.setGroupInternal(group);
        // Removal from a group releases the thread, key and watch service.
        if (group == null) {
            stopWatching();
        }
    }

    @Override
    protected String getSvgTag() {
        return "ControlFileChooser";
    }

    @Override
    public void resetSVGState() {
        super.resetSVGState();
        stopWatching();
    }

    @Override
    public boolean updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean tooltip, SVGElement root, SVGElement parent) {
        // Read before the superclass call, so watching starts on the update that runs while the
        // control is not yet watching.
        boolean wasWatching = isWatching();
        boolean result = super.updateSVGProperties(commands, drawMode, tooltip, root, parent);
        if (type == TYPE_DOWNLOAD && !wasWatching) { // To update button state.
            startWatching();
        }
        return result;
    }

    @Override
    protected void writeSvgProperties(List<String> commands, List<String> args, boolean applyFlags) {
        super.writeSvgProperties(commands, args, applyFlags);
        if (isChanged(RepaintFlags.SETTINGS)) {
            RepaintFlags.addAttribute(commands, args, "upload", Boolean.valueOf(type == TYPE_UPLOAD));
            RepaintFlags.addAttribute(commands, args, "title", title);
            RepaintFlags.addAttribute(commands, args, "accept", accept);
        }
        if (isChanged(RepaintFlags.VALUE)) {
            RepaintFlags.addAttribute(commands, args, "value", value);
        }
    }

    @Override
    protected void writeSvgExtraProperties(List<String> commands, List<String> args) {
        // Uploads follow the enabled flag alone; downloads also need the file to exist.
        RepaintFlags.addAttribute(commands, args, "enabled", Boolean.valueOf(enabled && (type == TYPE_UPLOAD || fileExists)));
    }

    @MireMexInternalAPI
    @Override
    public void executeUserAction(String arg) {
        // Uploads store the argument as the value without the download name checks; downloads keep
        // their value and only run the action.
        switch (type) {
            case TYPE_UPLOAD: {
                this.value = arg;
                break;
            }
            default:
                break;
        }
        executeAction();
    }
}
