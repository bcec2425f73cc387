package com.miremex.actions.model;

import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.core.runtime.IPath;

/**
 * The Java editors a debug session shows its stops in (see {@link IDebugSupport#getJavaEditorRegistry()}).
 */
public interface IJavaEditorRegistry {

	/** The editor shows the file of the workspace path. */
	void registerJavaEditor(JavaEditor editor, IPath path);

	void unregisterJavaEditor(JavaEditor editor);
}
