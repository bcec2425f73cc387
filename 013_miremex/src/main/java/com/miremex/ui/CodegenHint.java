/*
 * Marks a local variable or parameter with a required reason string; kept only in source, not in
 * class files.
 */
package com.miremex.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ ElementType.LOCAL_VARIABLE, ElementType.PARAMETER })
public @interface CodegenHint {
    String reason();
}
