/*
 * Wraps a newly created aviatrix3d AmbientLight in a LightNode holder.
 */
package com.miremex.engine.internal.presentation.al3d.impl;

import org.j3d.aviatrix3d.AmbientLight;

class AmbientLightHolder extends LightNode<AmbientLight> {

  AmbientLightHolder() {
    super(new AmbientLight());
  }
}
