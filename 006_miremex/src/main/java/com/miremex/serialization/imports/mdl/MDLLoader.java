/*
 * Abstract entry point for importing a Vensim model file: parseVensimModel reads the file,
 * createMireMexModel builds an OMModel, and getLastLog returns the messages collected as
 * ImportLogEntry items. The final setters keep no state of their own; each forwards one option to
 * the LegacyModelConverter returned by getConverter, so getConverter must not return null by the
 * time a setter runs. The isActual queries are answered by each subclass.
 */
package com.miremex.serialization.imports.mdl;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.LegacyModelConverter;
import com.miremex.ui.VensimMdlLoader;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class MDLLoader {

	/**
	 * Each call returns a new VensimMdlLoader, so callers of this factory never share a loader.
	 */
	public static MDLLoader newInstance() {
		return new VensimMdlLoader();
	}

	/**
	 * Loads Vensim model
	 *
	 * @param filepath path of the model file
	 * @param monitor progress monitor
	 */
	public abstract void parseVensimModel(String filepath, IProgressMonitor monitor);


	/**
	 * Creates miremex model
	 */
	public abstract OMModel createMireMexModel(String aimFile, String anjFile, IProgressMonitor monitor);

	public abstract List<ImportLogEntry> getLastLog();

	protected abstract LegacyModelConverter getConverter();

	public final void setAddViewNavigationButtons(boolean addViewNavigationButtons) {
		getConverter().setAddNavigationButtons(addViewNavigationButtons);
	}

	public abstract boolean isActualAddViewNavigationButtons();

	public abstract boolean isActualCapitalizeFirstLetterOfSubscript();

	public abstract boolean isActualViewsArrangement(ViewsArrangement viewsArrangement);

	public abstract boolean isActualResetDefaultArrowColors();

	/**
	 * No range check happens here; zero or negative sizes reach the converter as given.
	 */
	public final void setAlignToGrid(int gridSize) {
		getConverter().setGridSize(gridSize);
	}

	public final void setCamelCaseSpaces(boolean autoFixedDeprecated) {
		getConverter().setKeepUserNames(autoFixedDeprecated);
	}

	/**
	 * Whether the first letter of subscript values should be capitalized or not
	 */
	public final void setCapitalizeFirstLetterOfSubscript(boolean capitalizeFirstLetterOfSubscript) {
		getConverter().setCapitalizeDimensionNames(capitalizeFirstLetterOfSubscript);
	}

	/**
	 * @param viewsArrangement value from {@link ViewsArrangement}
	 */
	public final void setViewsArrangement(ViewsArrangement viewsArrangement) {
		getConverter().setViewsArrangement(viewsArrangement);
	}

	public final void setMaxLineLength(int maxLineLength) {
		getConverter().setViewsPerLine(maxLineLength);
	}

	public final void setResetDefaultArrowColors(boolean set2everyDimension) {
		getConverter().setIgnoreLightColors(set2everyDimension);
	}

}
