/*
 * Writes the stub for a GIS multi region as a protected field whose type is always the fixed name
 * GISMultiRegion, whatever the element holds.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.protectedAccessGetter;

import com.miremex.objectmodel.elements.OMGISMultiRegion;

/**
 * Template for generating GIS multi region stub source.
 */
public class GISMultiRegionStubSource implements StubProvider<OMGISMultiRegion> {
	@Override
	public CodeWriter<OMGISMultiRegion> createGenerator() {
		return new FieldTemplate<>(el -> "GISMultiRegion", protectedAccessGetter).build();
	}
}
