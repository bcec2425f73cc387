/*
 * Scene node that creates its AppearanceWrapper lazily, on the first FILL change that carries a
 * value. It then rebuilds its mesh and passes fills and visibility to that wrapper. Changes of any
 * other kind are ignored.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import com.miremex.engine.internal.y.ChangeEvent;

abstract class DynamicGeometryNode extends TransformedNode {
	
	AppearanceWrapper shapeNode;

	void applyChange(ChangeEvent changes, TextureResolver resolver, ShaderFactory shaderFactory) {
		if(changes.kind!=ChangeEvent.Kind.FILL) {
			return;
		}
		// Within this method, rebuildMesh runs only here, right after the wrapper is created.
		if(shapeNode==null && changes.hasValue()) {
			shapeNode = new AppearanceWrapper();
			shapeNode.setVisible(visible);
			rebuildMesh();
		}
		if(shapeNode!=null) {
			shapeNode.applyFill(changes, resolver, shaderFactory);
		}
	}
	
	abstract void rebuildMesh();
	
	@Override
	void refresh() {
		if(shapeNode!=null) {
			shapeNode.setVisible(visible);
		}
	}
	
}
