package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.JavaTypeEnum;
import com.miremex.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scans Java source text for the first token that starts a type definition,
 * skipping string literals and comments.
 */
public class JavaClassTypeScanner {

    // regex alternates: quoted-string, line-comment, block-comment and the captured type keyword.
    // In the first three it's possible that the end of input is reached before
    // the skipped text ends
    private static final
    Pattern TYPE_SCANNER_PATTERN = Pattern.compile(
            "\\\".*?(?:(?<!\\\\)\\\"|$)"
            + "|\\/\\/.*?$" +
                "|\\/\\*.*?(?:\\*\\/|\\z)"
            + "|(\\bclass|\\@interface|\\binterface|\\benum)\\b",

            Pattern.DOTALL | Pattern.MULTILINE);


    /**
     * Searches for tokens that can specify the start of a new type definition.
     * i.e. class, interface, enum, @interface tokens
     * @param s - source text
     * @return the type of the first such token outside double quotes and comments, or null if there is none
     */
    public static JavaTypeEnum getType(String s) {
        Matcher matcher = TYPE_SCANNER_PATTERN.matcher(s);
        // Strings and comments match the first three alternatives and leave group 1 null. They are
        // consumed and skipped, so a keyword inside them is never reported.
        while (matcher.find()) {
            String found = matcher.group(1);   // key word

            if (found != null) {
                switch (found) {
                    case "class":
                        return JavaTypeEnum.JAVA_CLASS;

                    case "interface":
                        return JavaTypeEnum.JAVA_INTERFACE;

                    case "enum":
                        return JavaTypeEnum.JAVA_ENUM;

                    case "@interface":
                        return JavaTypeEnum.JAVA_ANNOTATION;

                    default:
                        // Group 1 can only capture these four words, so this branch is not
                        // expected to run. If it does, scanning continues.
                        Logger.error("JavaClassTypeScanner: Pattern error: %s", found);
                }
            }
        }

        // This is also the result for an empty input.
        return null;
    }
}
