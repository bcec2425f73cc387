/*
 * Implements a file-chooser control shape that holds a file name in value and renders it as an SVG
 * element tagged "ControlFileChooser". For download choosers, setValue accepts only a plain file
 * name. Once the shape has an SVG id, a background thread watches the file's parent directory
 * through a WatchService, and each event rechecks whether the file exists, so the download control
 * is enabled only while the file is there. Watching is started from setValue or from the first
 * updateSVGProperties, and stopped by destroy, removal from a group, an SVG state reset or an
 * invalid watch key. Upload choosers instead take their value from executeUserAction.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ObjectDescriptions;
import com.miremex.engine.internal.presentation.GeometryUtil;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class ShapeFileChooser extends ShapeInputControl {
	private static final long serialVersionUID = -308716378090717778L;

	/**
	 * Download choosers get file name validation and file watching; upload choosers accept values
	 * from user actions and are enabled regardless of any file.
	 */
	public enum Type {
		TYPE_UPLOAD,
		TYPE_DOWNLOAD;
	}

	public static final Type TYPE_UPLOAD = Type.TYPE_UPLOAD;
	public static final Type TYPE_DOWNLOAD = Type.TYPE_DOWNLOAD;

	private String title;
	private final Type type;
	private final String accept;

	/**
	 * Volatile because the watcher thread reads it in refreshFileState while setters run on other
	 * threads.
	 */
	@MireMexInternalAPI
	public volatile String value;

	/**
	 * Last observed existence of the file, written by refreshFileState from either thread and read
	 * by addEnabledAttribute; being transient, it starts as false after deserialization.
	 */
	private transient volatile boolean fileExists;

	/**
	 * Watch resources are transient and recreated by startWatching; stopWatching clears all of
	 * them.
	 */
	private transient WatchService watchService;
	private transient volatile WatchKey watchKey;
	private transient volatile Path watchedDirectory;
	private transient volatile Thread watchThread;

	public ShapeFileChooser(Presentable presentable, boolean isPublic, double x, double y, double width,
						double height, Color backgroundColor, Color textColor, boolean enabled, Font font, String title,
						Type type, String accept, String value) {
		super(presentable, isPublic, x, y, width, height, backgroundColor, textColor, font, enabled);
		this.title = title;
		this.type = type;
		this.accept = accept;
		setValue(value);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// An equal title does not mark the configuration as changed, so no attribute update is
		// emitted.
		if (Objects.equals(title, this.title)) {
			return;
		}
		this.title = title;
		markChanged(GeometryUtil.CONFIGURATION);
	}

	public void setValue(String value) {
		setValue(value, false);
	}

	/**
	 * Steps run in order: validate, store, (re)start watching, optionally execute the action, then
	 * mark the value changed. For a download chooser, "data.csv" is accepted, while
	 * "out/data.csv", a blank string or null throws; on a platform whose separator is a backslash,
	 * "out\data.csv" is rejected too.
	 */
	public void setValue(String value, boolean execute) {
		// should be the name of file in the current model directory, files in subfolders are not supported
		if (type == TYPE_DOWNLOAD) {
			if (value == null || value.trim().isEmpty() || value.contains("/") || value.contains(File.separator)) {
				throw ObjectDescriptions.createFormattedError(presentableOwner,
						"File name is incorrect (should be the name of file in the current model directory, files in subfolders are not supported): %s",
						value);
			}
		}
		this.value = value;
		// Before the shape has an SVG id nothing is watched yet; updateSVGProperties starts
		// watching when the shape is first imported.
		if (type == TYPE_DOWNLOAD && hasSvgId()) {
			startWatching();
		}
		if (execute) {
			executeAction();
		}
		markChanged(GeometryUtil.VALUE);
	}

	private boolean hasSvgId() {
		return svgId != 0;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Resolves value against the current working directory, so "data.csv" run from /m watches /m.
	 * The directory is re-registered only when it differs from the one already watched; the old
	 * key is cancelled so that watchLoop no longer matches it. The final refreshFileState captures
	 * the current state, because watch events only report later changes.
	 */
	private void startWatching() {
		try {
			if (watchService == null) {
				watchService = FileSystems.getDefault().newWatchService();
			}
			Path absolutePath = Paths.get(value).toAbsolutePath().normalize();
			Path parent = absolutePath.getParent();
			if (parent == null || !Files.exists(parent)) {
				throw ObjectDescriptions.createFormattedError(presentableOwner, "File's parent directory should exist: %s", parent);
			}
			// isSameFile compares actual directories, so two path spellings of the same folder
			// keep the existing registration.
			if (watchedDirectory == null || !Files.isSameFile(parent, watchedDirectory)) {
				if (watchKey != null) {
					watchKey.cancel();
				}
				watchKey = parent.register(watchService,
							StandardWatchEventKinds.ENTRY_CREATE,
							StandardWatchEventKinds.ENTRY_DELETE,
							StandardWatchEventKinds.ENTRY_MODIFY);
				watchedDirectory = parent;
			}
			// At most one watcher thread is started here. stopWatching or watchLoop clears the
			// field, so the next call can start a new one.
			if (watchThread == null) {
				watchThread = new Thread(this::watchLoop);
				watchThread.start();
			}
			refreshFileState();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Interrupting the thread or closing the service each make take() in watchLoop throw, which
	 * ends the loop. Every field is cleared so that the next startWatching builds fresh resources.
	 */
	private void stopWatching() {
		Thread th = this.watchThread;
		if (th != null) {
			th.interrupt();
			this.watchThread = null;
		}
		WatchKey wk = this.watchKey;
		if (wk != null) {
			wk.cancel();
			this.watchKey = null;
		}
		// the directory has to be registered again with the next watch service
		this.watchedDirectory = null;
		WatchService w = this.watchService;
		if (w != null) {
			try {
				w.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			this.watchService = null;
		}
	}

	/**
	 * Runs on the watcher thread. Any event in the directory, not only one for this file, triggers
	 * refreshFileState, which marks a change only on a real transition. Keys other than the
	 * current watchKey are skipped.
	 */
	void watchLoop() {
		try {
			while (true) {
				WatchKey key;
				try {
					// wait for a key to be available
					key = watchService.take();
				} catch (ClosedWatchServiceException | InterruptedException e) {
					break;
				}

				if (key != watchKey) {
					System.err.println("WatchKey not recognized!!!");
					continue;
				}

				refreshFileState();

				// A key must be reset to deliver further events; reset returns false once the key
				// is cancelled or the directory is no longer accessible.
				boolean valid = key.reset();
				if (!valid) {
					stopWatching();
					break;
				}
			}
		} finally {
			// The field is cleared only if it still names this thread, so a newer watcher
			// installed after stopWatching and startWatching is kept.
			if (watchThread == Thread.currentThread()) {
				watchThread = null;
			}
		}
	}

	/**
	 * A directory with the watched name counts as missing. ENABLED is marked only when existence
	 * flips, for example when a file that was absent is created.
	 */
	private void refreshFileState() {
		File file = new File(value);
		boolean actual = file.exists() && file.isFile();
		if (actual == fileExists) {
			return;
		}
		fileExists = actual;
		markChanged(GeometryUtil.ENABLED);
	}

	public void destroy() {
		stopWatching();
	}

	@Override
	void setGroup(ShapeGroup group) {
		super.setGroup(group);
		if (group == null) {
			stopWatching();
		}
	}

	@Override
	protected String getSvgTag() {
		return "ControlFileChooser";
	}

	/**
	 * Watching stops here and starts again from updateSVGProperties if the shape has no SVG id at
	 * that point.
	 */
	@Override
	public void resetSVGState(SVGElement container, boolean visible, Consumer<SVGCommand> registerId) {
		super.resetSVGState(container, visible, registerId);
		stopWatching();
	}

	@Override
	public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode targetDrawMode, boolean targetPublicOnly,
			SVGElement formerContainer, SVGElement formerSibling, boolean additional) {
		// Read before the superclass call, so watching starts only on the call where the shape had
		// no SVG id beforehand.
		boolean importNew = !hasSvgId();
		SVGElement newSibling = super.updateSVGProperties(commands, targetDrawMode, targetPublicOnly,
				formerContainer, formerSibling, additional);
		if (type == TYPE_DOWNLOAD && importNew) {
			startWatching();
		}
		return newSibling;
	}

	@Override
	protected void addSVGAttributes(List<String> attributeNames, List<String> attributeValues, boolean includeAbsoluteBounds) {
		super.addSVGAttributes(attributeNames, attributeValues, includeAbsoluteBounds);
		if (isChanged(GeometryUtil.CONFIGURATION)) {
			GeometryUtil.addAttribute(attributeNames, attributeValues,"upload", type == TYPE_UPLOAD);
			GeometryUtil.addAttribute(attributeNames, attributeValues,"title", title);
			GeometryUtil.addAttribute(attributeNames, attributeValues,"accept", accept);
		}
		if (isChanged(GeometryUtil.VALUE)) {
			GeometryUtil.addAttribute(attributeNames, attributeValues, "value", value);
		}
	}

	@Override
	protected void addEnabledAttribute(List<String> attributeNames, List<String> attributeValues) {
		// Download choosers also need the file to exist: with enabled true and the file missing,
		// "false" is emitted.
		GeometryUtil.addAttribute(attributeNames, attributeValues, "enabled", enabled && (type == TYPE_UPLOAD || fileExists));
	}

	@Override
	@MireMexInternalAPI
	public void executeUserAction(String value) {
		// Only upload choosers store the user-supplied value; download choosers keep their own
		// value and just run the action.
		switch (type) { //NOSONAR
			case TYPE_UPLOAD:
				this.value = value;
				break;
		}
		executeAction();
	}
}
