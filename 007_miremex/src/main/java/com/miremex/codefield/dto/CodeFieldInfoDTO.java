/*
 * Public-field holder describing one code field: its kind, return type, argument arrays, handler
 * names and comment.
 */
package com.miremex.codefield.dto;

import com.miremex.objectmodel.metadata.annotation.CodeKind;

public class CodeFieldInfoDTO {
    public String field;
    public CodeKind kind;
    public String returnType;
    public String[][] args;
    public String[] customContextInfoHandlers;
    public String comment;
}
