package com.miremex.views.database.editor.configuration;

import org.eclipse.nebula.widgets.nattable.selection.config.DefaultSelectionLayerConfiguration;

/**
 * Selection configuration of the table editor's body: NatTable's selection styles and bindings.
 */
public class ALSelectionLayerConfiguration extends DefaultSelectionLayerConfiguration {
}
