package com.miremex.engine.presentation;

import com.miremex.engine.internal.UiMessages;
import com.miremex.engine.internal.EngineUtils;
import com.miremex.engine.internal.EngineVMethods;

/**
 * A listener for snapshot load and save events.
 */
public class SnapshotEventListener {
	/**
	 * Stays null until attach, and auto-removal is skipped while it is null. It is volatile so the
	 * fire methods see the value set by attach.
	 */
	private volatile Presentation presentation = null;
	private final boolean autoRemove;

	public SnapshotEventListener() {
		this(false);
	}

	/**
	 * Creates a snapshot event listener.
	 * 
	 * @param autoRemove should the listener be automatically removed after any callback method is called. 
	 */
	public SnapshotEventListener(boolean autoRemove) {
		this.autoRemove = autoRemove;
	}

	/** 
	 * This method is called when a snapshot is loaded
	 * 
	 * @param snapshotName name of the snapshot being loaded.
	 */
	public void snapshotLoaded(String snapshotName) {}

	/** 
	 * This method is called when a snapshot is saved
	 * 
	 * @param snapshotName name of the snapshot being saved.
	 */
	public void snapshotSaved(String snapshotName) {}

	/** 
	 * This method is called when a snapshot loading or saving error occurs.
	 * 
	 * @param snapshotName name of the snapshot being loaded or saved.
	 */
	public void errorOccured(String snapshotName, Throwable t) {}

	/**
	 * Removal happens before the callback, so the callback still runs once. Its exceptions are
	 * printed rather than propagated, except ThreadDeath.
	 */
	final void fireSnapshotLoaded(String snapshotName) {
		if (autoRemove && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		try {
			snapshotLoaded(snapshotName);
		} catch (Throwable t) {
			EngineUtils.rethrowIfThreadDeath(t);
			t.printStackTrace();
		}
	}

	final void fireSnapshotSaved(String snapshotName) {
		if (autoRemove && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		try {
			snapshotSaved(snapshotName);
		} catch (Throwable t) {
			EngineUtils.rethrowIfThreadDeath(t);
			t.printStackTrace();
		}
	}

	final void fireErrorOccurred(String snapshotName, Throwable err) {
		if (autoRemove && presentation != null) {
			presentation.removeSnapshotEventListener(this);
		}
		try {
			errorOccured(snapshotName, err);
		} catch (Throwable t) {
			EngineUtils.rethrowIfThreadDeath(t);
			t.printStackTrace();
		}
	}

	final void attach(Presentation presentation) {
		// Attaching is refused when the engine mode is 0.
		if (((EngineVMethods) presentation.getExperiment().getEngine().getVMethods()).getMode() == 0) {
			RuntimeException t = new RuntimeException(UiMessages.bcb);
			StackTraceElement[] stackTrace = t.getStackTrace();
			// Only the last (outermost) stack frame is kept in the thrown exception. An empty
			// trace is left as it is.
			t.setStackTrace(stackTrace.length > 0 ? new StackTraceElement[]{stackTrace[stackTrace.length - 1]} : stackTrace);
			throw t;
		}
		this.presentation = presentation;
	}
}
