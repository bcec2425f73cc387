package com.miremex.serialization.converter;

import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.converter.registry.LargeDxfRenderWarningConverter898;
import com.miremex.serialization.converter.registry.RoadEndType83Converter;
import com.miremex.serialization.converter.registry.ViewAreaFrameAndZoomConverter802;
import com.miremex.serialization.converter.registry.X3dColladaAndSwing83Converter;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Converter registry for models from ALP_VERSION_804 on; its list extends the inherited one.
 */
public class OldALPConverterRegistry8 extends OldALPConverterRegistry {

  /**
   * Returns first ALP version where this registry is convertible
   *
   * @return Minimum convertible version
   */
  @Override
  public ALPVersion getMinConvertibleVersion() {
    return ALPVersion.ALP_VERSION_804;
  }

  /**
   * Puts this registry's converters first, followed by the inherited ones
   * without the strange resource converter, which is already in the first part.
   */
  @Override
  public List<Supplier<IOldModelConverter>> getAllConverters() {
    // The inherited list drops STRANGE_RESOURCE_CONVERTER by reference comparison, so it appears
    // exactly once, between the road end and 3D converters. The returned list is unmodifiable.
    return Stream.concat(
        Stream.of(
            ViewAreaFrameAndZoomConverter802::new,
            RoadEndType83Converter::new,
            STRANGE_RESOURCE_CONVERTER,
            X3dColladaAndSwing83Converter::new,
            LargeDxfRenderWarningConverter898::new
        ),
        super.getAllConverters().stream()
            .filter(registryEntry -> registryEntry != STRANGE_RESOURCE_CONVERTER)
    ).collect(Collectors.toUnmodifiableList());
  }

}
