/*
 * Declares the instancing form of a USD representation. It covers cache control, an instanceable
 * flag, and the container path and asset paths shared by the instances, plus the two-argument
 * attribute and variant updater registration.
 */
package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.util.List;
import java.util.function.Function;

@MireMexInternalCodegenAPI
public interface InstancingUsdRepresentation<T> extends UsdRepresentation<T> {

  @MireMexInternalAPI
  void disableCache();

  @MireMexInternalAPI
  void setCacheSize(int cacheSize);

  @MireMexInternalAPI
  int getCacheSize();

  void setInstanceable(boolean isInstanceable);

  boolean isInstanceable();

  @MireMexInternalAPI
  String getContainerPath();

  @MireMexInternalAPI
  List<String> getAssetPaths();

  @Override
  void addAttrUpdater(String fieldPath, Function<T, Object> fieldValueProvider);

  @Override
  void addVariantUpdater(String fieldPath, Function<T, Object> fieldValueProvider);
}
