package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.serialization.SerializationException;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.serialization.imports.mdl.MDLLoader;
import com.miremex.serialization.imports.mdl.ViewsArrangement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports a Vensim model: parseVensimModel reads the MDL file into a ModelSketch with MdlParser,
 * createMireMexModel turns it into a model with LegacyModelConverter. Both steps log to one list,
 * which getLastLog returns.
 */
public class VensimMdlLoader extends MDLLoader {
	private final LegacyModelConverter converter = new LegacyModelConverter();
	private final ImportLogList log = new ImportLogList();
	private final List<ImportLogEntry> lastLog = new ArrayList<>();
	private ModelSketch sketch;

	@Override
	public void parseVensimModel(String filepath, IProgressMonitor monitor) {
		monitor.beginTask(new File(filepath).getName(), IProgressMonitor.UNKNOWN);
		log.clear();
		lastLog.clear();
		sketch = null;
		try {
			sketch = new MdlParser(log).read(new File(filepath).toPath());
		} catch (IOException e) {
			throw new SerializationException("Can't read " + filepath + ": " + e.getMessage(), e);
		}
		lastLog.addAll(log.getEntries());
	}

	/**
	 * The model is named after the file name of aimFile without its extension.
	 */
	@Override
	public OMModel createMireMexModel(String aimFile, String anjFile, IProgressMonitor monitor) {
		if (sketch == null) {
			throw new IllegalStateException("No Vensim model has been parsed");
		}
		String name = new File(aimFile).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		monitor.beginTask(name, IProgressMonitor.UNKNOWN);
		OMModel model = converter.convert(sketch, name, log);
		// entries logged before the model existed are attached to it
		lastLog.clear();
		for (ImportLogEntry entry : log.getEntries()) {
			lastLog.add(entry.getModel() == null ? new ImportLogEntry(model, entry) : entry);
		}
		return model;
	}

	@Override
	public List<ImportLogEntry> getLastLog() {
		return lastLog;
	}

	@Override
	protected LegacyModelConverter getConverter() {
		return converter;
	}

	@Override
	public boolean isActualAddViewNavigationButtons() {
		return sketch != null && sketch.getViews().size() > 1;
	}

	@Override
	public boolean isActualCapitalizeFirstLetterOfSubscript() {
		if (sketch != null) {
			for (SpacerElement spacer : sketch.getSpacers()) {
				if (spacer instanceof ElementLink && ((ElementLink) spacer).getSource() instanceof DimensionDefinition) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A square grid differs from a row or a column only from three views on.
	 */
	@Override
	public boolean isActualViewsArrangement(ViewsArrangement viewsArrangement) {
		int views = sketch != null ? sketch.getViews().size() : 0;
		return viewsArrangement == ViewsArrangement.SQUARE_GRID ? views > 2 : views > 1;
	}

	@Override
	public boolean isActualResetDefaultArrowColors() {
		if (sketch != null) {
			for (ViewSpec view : sketch.getViews()) {
				for (PositionedElement element : view.getElements()) {
					if (element instanceof LinkComponent && ((LinkComponent) element).getColor() != null) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
