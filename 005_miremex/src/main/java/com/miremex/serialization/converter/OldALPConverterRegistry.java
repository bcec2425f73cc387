package com.miremex.serialization.converter;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.serialization.ALPVersion;
import com.miremex.ui.ConversionMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The converters that upgrade a model saved by an older version, in the order they run. A model
 * file records the converters its model has had (see {@link IOldModelConverter#getUuidStr()}); a
 * model read gets the others.
 */
public class OldALPConverterRegistry {

	/**
	 * Gives the resources whose path is absolute but inside the model folder the path relative to
	 * the folder, as resources are kept.
	 */
	public static final Supplier<IOldModelConverter> STRANGE_RESOURCE_CONVERTER = () -> new IOldModelConverter() {
		@Override
		public void process(OMModel model, Consumer<ConversionMessage> bus) {
			String folder = model.getModelFolder() != null ? model.getModelFolder()
					: model.getFileName() != null ? new File(model.getFileName()).getAbsoluteFile().getParent() : null;
			if (folder == null) {
				return;
			}
			String prefix = new File(folder).getAbsolutePath() + File.separator;
			for (OMResource resource : model.getResources()) {
				String path = resource.getPath();
				if (path != null && new File(path).isAbsolute() && path.startsWith(prefix)) {
					resource.setPath(path.substring(prefix.length()));
				}
			}
		}

		@Override
		public String getUuidStr() {
			return "5b0f4f1e-61c8-4d0c-9a7e-0c1e2b6f3a90";
		}
	};

	/**
	 * Returns first ALP version where this registry is convertible
	 *
	 * @return Minimum convertible version
	 */
	public ALPVersion getMinConvertibleVersion() {
		return ALPVersion.ALP_VERSION_804;
	}

	public List<Supplier<IOldModelConverter>> getAllConverters() {
		return List.of(STRANGE_RESOURCE_CONVERTER);
	}

	/**
	 * @return the identities of all converters: what a model saved now records
	 */
	public List<String> getAllUuids() {
		List<String> uuids = new ArrayList<>();
		for (Supplier<IOldModelConverter> converter : getAllConverters()) {
			uuids.add(converter.get().getUuidStr());
		}
		return uuids;
	}

	/**
	 * @param applied the identities of the converters the model has had
	 * @return the converters the model hasn't had, in the order they run
	 */
	public List<IOldModelConverter> getPendingConverters(Collection<String> applied) {
		List<IOldModelConverter> pending = new ArrayList<>();
		for (Supplier<IOldModelConverter> supplier : getAllConverters()) {
			IOldModelConverter converter = supplier.get();
			if (!applied.contains(converter.getUuidStr())) {
				pending.add(converter);
			}
		}
		return pending;
	}
}
