package com.miremex.serialization.converter;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.ui.ConversionMessage;

import java.util.function.Consumer;

/**
 * One step of upgrading a model saved by an older version.
 */
public interface IOldModelConverter {
	/**
	 * Converts the given model in place.
	 *
	 * @param bus receives the warnings of the conversion
	 */
	void process(OMModel model, Consumer<ConversionMessage> bus);

	/**
	 * The identity of this converter, which a model records once it has been applied.
	 */
	String getUuidStr();
}
