/*
 * Writes the stub for a route provider as a public final field whose type is always
 * IGISRouteProvider, whatever the element holds.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;

import com.miremex.objectmodel.elements.graphical.OMRouteProvider;

public class RouteProviderStubSource implements StubProvider<OMRouteProvider> {
	@Override
	public CodeWriter<OMRouteProvider> createGenerator() {
		return new FieldTemplate<OMRouteProvider>(el->"IGISRouteProvider", publicAccessGetter).setFinalTest(alwaysTrue).build(); //$NON-NLS-1$
	}
}
