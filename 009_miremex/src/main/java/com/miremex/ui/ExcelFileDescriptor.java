/*
 * Describes an Excel file as a public field typed by its engine class simple name, documented by
 * its description.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;

public class ExcelFileDescriptor implements StubProvider<OMExcelFile> {
  @Override
  public CodeWriter<OMExcelFile> createGenerator() {
    return CodegenHelpers.engineClassDescriptor();
  }
}
