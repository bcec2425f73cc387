package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;

public class StatisticsItemDescriptor implements StubProvider<OMStatisticsItem> {
  @Override
  public CodeWriter<OMStatisticsItem> createGenerator() {
    // Abstract method stub with no parameters. Its return type comes from
    // ElementNames.getReturnType.
    return new MethodStubBuilder<OMStatisticsItem>(ElementNames::getReturnType, CodeGenUtils.publicAccessGetter, CodeGenUtils.noChildrenGetter)
        .makeAbstract();
  }
}
