/*
 * Getter and setter pair for the Element3D_xjal attached to the implementing object.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.presentation.Element3D_xjal;

@MireMexInternalAPI
public interface Element3DHolder {
  
  @MireMexInternalAPI
  Element3D_xjal get3DElement_xjal();
  
  @MireMexInternalAPI
  void set3DElement_xjal( Element3D_xjal element3d );
  
}
