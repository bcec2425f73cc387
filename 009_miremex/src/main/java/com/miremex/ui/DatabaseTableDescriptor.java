/*
 * Emits two members per database table: a static query class named Q plus the table name, which
 * extends querydsl's RelationalPathBase over itself and has the columns as members, followed by a
 * public static final field of that class. The field's javadoc names the table and points to
 * selectFrom.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;

public class DatabaseTableDescriptor implements StubProvider<OMAbstractDatabaseTable<?>> {
  @Override
  public CodeWriter<OMAbstractDatabaseTable<?>> createGenerator() {
    return new CompositeTemplate<>(
        new ClassTemplate<OMAbstractDatabaseTable<?>>() //query class with the table columns as members
            .setNameGetter(this::getQueryClassName)
            .setSuperclassGetter(this::getRelationalPathType)
            .setStaticTest(CodeGenUtils.alwaysTrue)
            .setInnerElementsGetter(table->table.getColumns().stream())
            ,
        new FieldTemplate<OMAbstractDatabaseTable<?>>(this::getQueryClassName, CodeGenUtils.publicAccessGetter) //static final table descriptor field
            .setStaticTest(CodeGenUtils.alwaysTrue)
            .setFinalTest(CodeGenUtils.alwaysTrue)
            .setText(table -> String.format("Descriptor for database table '%s'.%sTo be used in functions like {@linkplain Utilities#selectFrom(com.querydsl.core.types.Expression) selectFrom()}.", table.getName(), CodegenHelpers.NEWLINE))
    );
  }

  /**
   * Table "Orders" gives "QOrders"; the class template and the field template both use this, so
   * their names match.
   */
  private String getQueryClassName(OMAbstractDatabaseTable<?> table) {
    return "Q" + table.getName();
  }

  /**
   * For "Orders" this yields "com.querydsl.sql.RelationalPathBase<QOrders>", the self-referencing
   * superclass.
   */
  private String getRelationalPathType(OMAbstractDatabaseTable<?> table) {
    return "com.querydsl.sql.RelationalPathBase<" + getQueryClassName(table) + ">";
  }
}
