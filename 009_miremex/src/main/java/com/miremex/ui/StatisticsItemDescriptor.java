package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;

public class StatisticsItemDescriptor implements StubProvider<OMStatisticsItem> {
  @Override
  public CodeWriter<OMStatisticsItem> createGenerator() {
    // Abstract method stub with no parameters. Its return type comes from
    // ModelCodegenUtils.getStatisticsType.
    return new MethodStubBuilder<OMStatisticsItem>(ModelCodegenUtils::getStatisticsType, CodeGenUtils.publicAccessGetter, CodeGenUtils.noChildrenGetter)
        .makeAbstract();
  }
}
