package com.miremex.actions.model;

/**
 * The Java editors a debug session shows its stops in (see {@link IDebugSupport#getJavaEditorRegistry()}).
 */
public interface IJavaEditorRegistry {
}
