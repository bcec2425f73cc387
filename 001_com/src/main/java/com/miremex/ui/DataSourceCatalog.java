package com.miremex.ui;

import com.miremex.actions.convert.NewElement;

import java.util.List;
import java.util.stream.Stream;

/**
 * The kinds of markup that a conversion makes of shapes of a kind.
 */
public final class DataSourceCatalog {

	private DataSourceCatalog() {
	}

	/** The kinds of markup that shapes of the kind can become: for lines, those with a line markup. */
	public static List<DataSourceInfo> getDataSources(ElementType type) {
		return switch (type) {
			case LINE -> Stream.of(DataSourceInfo.values()).filter(kind -> new NewElement(kind).getLineClass() != null).toList();
		};
	}
}
