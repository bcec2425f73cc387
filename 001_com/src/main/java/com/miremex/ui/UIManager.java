package com.miremex.ui;

import com.miremex.objectmodel.support.AbstractWorkspaceManager;

/**
 * The workspace's UI manager, registered by the UI plug-in for {@code WorkspaceManagerType.UI}; it
 * keeps no state of its own beyond the base's.
 */
public class UIManager extends AbstractWorkspaceManager {
}
