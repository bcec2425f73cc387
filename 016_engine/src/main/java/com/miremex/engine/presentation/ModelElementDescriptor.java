/*
 * An immutable description of one model element, giving its type, the name used to read its value
 * from an agent, label and visibility flags, a static data string and an index. sendUpdate asks
 * the element type to format a value and, unless the result is null, appends it under "update"
 * prefixed by the index. getValue and getValueClass read through ErrorLogger by name and turn any
 * exception into null.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorLogger;
import com.miremex.engine.internal.presentation.PresentationProperties;

import java.io.Serializable;
import java.util.List;
import java.util.function.BiConsumer;

@MireMexInternalAPI
public final class ModelElementDescriptor implements Serializable {	
	
	private static final long serialVersionUID = 7128887073576925196L;
	
	public final ModelElementType type;
	public final String name;
	public final boolean showLabel;
	public final String staticData;
	public final boolean isPublic;
	/**
	 * The index is the first token of every "update" value that this descriptor sends.
	 */
	public final int index;
	
	public ModelElementDescriptor(ModelElementType type, String name, boolean showLabel, String staticData, boolean isPublic, int index)
	{
		this.type = type;
		this.name = name;
		this.showLabel = showLabel;
		this.staticData = staticData;
		this.isPublic = isPublic;
		this.index = index;
	}
	
	final void sendUpdate(Presentable agent, Object value, List<String> parNames, List<String> parValues,
			BiConsumer<ModelElementDescriptor, Object> notifier, boolean isDataDarkTheme) {
		// A null result from formatUpdate means nothing is appended; otherwise index 3 and the
		// text "abc" give "3 abc".
		String formattedUpdate = type.formatUpdate(agent, this, value, notifier, isDataDarkTheme);
		if (formattedUpdate != null) {
			PresentationProperties.addUpdate(parNames, parValues, "update", index + " " + formattedUpdate);
		}
	}

	// staticData has the form "key:value|key:value|..."
	String findStaticValue(String name) {
		String[] splitArr = staticData.split("\\|");
		for (String str : splitArr) {
			// The first part whose key matches wins. Anything after a second colon is dropped, so
			// "k:a:b" returns "a". A matching part with no value after its colon leaves a
			// one-element array, and reading index 1 then throws.
			String[] splitArrNext = str.split(":");
			if (splitArrNext[0].equals(name))
				return splitArrNext[1];
		}
		return null;
	}

	Object getValue(Presentable agent) {
		try {
			// Any exception is turned into null, so a null result can come from a failed read or
			// from a value that really is null.
			return ErrorLogger.readValue((Object) agent, name);
		} catch (Exception e) {
			return null;
		}
	}
	
	Class<?> getValueClass(Presentable agent) {
		try {
			// As in getValue, a failure returns null rather than throwing.
			return ErrorLogger.readValueClass((Object) agent, name);
		} catch (Exception e) {
			return null;
		}
	}

}
