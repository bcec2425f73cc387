/*
 * Element holding a 3D element that also exposes its Presentable and accepts a context reference.
 */
package com.miremex.engine.internal.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;

@MireMexInternalAPI
public interface PresentableElement extends Element3DHolder{
  
  Presentable getPresentable();
  
  @MireMexInternalAPI
  void setContextReference_xjal( Presentable context );
  
}
