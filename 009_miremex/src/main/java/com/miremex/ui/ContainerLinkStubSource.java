/*
 * Builds the completion stub for a container link as a public final field whose type is the full
 * name of the element returned by getAocReference.
 */
package com.miremex.ui;

import static com.miremex.ui.CodeGenUtils.alwaysTrue;
import static com.miremex.ui.CodeGenUtils.publicAccessGetter;

import com.miremex.objectmodel.elements.graphical.OMContainerLink;

/**
 * Template for generating container link stub source.
 */
public class ContainerLinkStubSource implements StubProvider<OMContainerLink> {
	@Override
	public CodeWriter<OMContainerLink> createGenerator() {
		return new FieldTemplate<OMContainerLink>(containerLink->containerLink.getAocReference().getFullName(), publicAccessGetter).setFinalTest(alwaysTrue).build();
	}
}
