/*
 * Maps a Java class or a type name to a SupportedTypes constant. For ENUM and OM_OBJECT the class
 * name is kept as additionalValue, and an empty string is used otherwise; input that no constant
 * accepts yields NONE.
 */
package com.miremex.python;

public record FieldTypeDescriptor(SupportedTypes type, String additionalValue) {

    public static FieldTypeDescriptor create(SupportedTypes type) {
        return new FieldTypeDescriptor(type, "");
    }

    public static FieldTypeDescriptor create(Class classInstance) {
        // The first constant in declaration order whose predicate accepts the class wins, so the
        // constant order decides overlapping matches.
        for (SupportedTypes type : SupportedTypes.values()) {
            if (type.checkClass.test(classInstance)) {
                return type == SupportedTypes.ENUM || type == SupportedTypes.OM_OBJECT ?
                        new FieldTypeDescriptor(type, InternalPythonAPIUtils.getClassName(classInstance)) :
                        create(type);
            }
        }
        return create(SupportedTypes.NONE);
    }

    public static FieldTypeDescriptor create(String typeName) {
        for (SupportedTypes itType : SupportedTypes.values()) {
            if (itType.checkTypeName.test(typeName)) {
                return create(itType);
            }
        }
        return create(SupportedTypes.NONE);
    }
}
