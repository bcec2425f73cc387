package com.miremex.ui;

import org.eclipse.ui.IPartListener2;

/**
 * A part listener that ignores every event; subclasses override the events they follow (the
 * interface's methods already do nothing by default).
 */
public abstract class PartAdapter2 implements IPartListener2 {
}
