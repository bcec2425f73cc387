package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.util.CodeParsingUtils;

import java.util.Collection;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;

/**
 * String helpers of the object model and the code generators.
 */
public class StringUtilities {

    /** The line separator of this platform. */
    public static final String NL = System.lineSeparator();

    /** Any line separator: CR LF, CR or LF. */
    public static final Pattern NL_PATTERN = Pattern.compile("\\r\\n|\\r|\\n");

    /**
     * A Java string constant: one literal, or literals joined with +, e.g. <code>"a\n" + "b"</code>;
     * blanks may surround it.
     */
    public static final Pattern STRING_CONSTANT_PATTERN = Pattern.compile("\\s*\"(?:[^\"\\\\]|\\\\.)*\"(?:\\s*\\+\\s*\"(?:[^\"\\\\]|\\\\.)*\")*\\s*"); //$NON-NLS-1$

    /**
     * A Java name, simple or qualified (<code>a</code>, <code>a.b.c</code>; blanks may surround the
     * dots), that doesn't start inside another word.
     */
    public static final Pattern QUALIFIED_NAME_PATTERN = Pattern.compile("(?<!\\p{javaJavaIdentifierPart})\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*(?:\\s*\\.\\s*\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)*"); //$NON-NLS-1$

    /**
     * The prefixes of Java bean accessors.
     */
    public enum JavaBeanPrefix {
        GET, SET, IS
    }

    /**
     * @return the name of the accessor of the field, e.g. getValue for value and GET
     */
    public static String fieldName2JavaBeanAccessorConvention(String fieldName, JavaBeanPrefix prefix) {
        return prefix.name().toLowerCase(Locale.ROOT) + toUpperCaseFirstLetter(fieldName);
    }

    /**
     * @return the text with each line separator replaced by the separator of this platform
     */
    /**
     * Parses the text of a Java compilation unit; what doesn't parse becomes recovered nodes.
     */
    public static ASTNode parseJavaCompilationUnit(String text) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(text.toCharArray());
        return parser.createAST(null);
    }

    public static String fixLineSeparators(String text) {
        return NL_PATTERN.matcher(text).replaceAll(Matcher.quoteReplacement(NL));
    }

    /** @return the text with each line separator (\r\n, \r or \n) replaced by the given text */
    public static String replaceLineSeparators(String text, String replacement) {
        return NL_PATTERN.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    /**
     * @return the index of the first occurrence of {@code part} in {@code s}, case aside; -1 if
     *         there is none
     */
    public static int indexOfIgnoreCase(String s, String part) {
        for (int i = 0; i + part.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the indent of the given depth: one tab per level
     */
    public static String getIndent(int depth) {
        return "\t".repeat(Math.max(0, depth));
    }

    /**
     * @return true if the string is null or has no characters
     */
    /**
     * @return the byte count in the largest unit (of 1024) it reaches, e.g. "1.5 MB"; counts under
     * 1024 as bytes, e.g. "512 B"
     */
    public static String getHumanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B"; //$NON-NLS-1$
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.ROOT, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1)); //$NON-NLS-1$
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * @param classNameRegex the class name (a regular expression)
     * @return the pattern matching the class file names of the class and of its nested and
     *         anonymous classes, e.g. "A.class" and "A$1.class"
     */
    public static Pattern getClassFilePattern(String classNameRegex) {
        return Pattern.compile("(?:" + classNameRegex + ")(?:\\$.*)?\\.class"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s != null && suffix != null && s.length() >= suffix.length()
                && s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * @return the string without the prefix if it starts with it, else the string
     */
    /**
     * Replaces the Unicode escapes of a text (a backslash, 'u' and four hexadecimal digits) with the characters
     * they stand for.
     */
    public static String replaceUnicode(String text) {
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text); //$NON-NLS-1$
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        return matcher.appendTail(result).toString();
    }

    public static String tryRemovePrefix(String s, String prefix, boolean ignoreCase) {
        boolean starts = ignoreCase ? startsWithIgnoreCase(s, prefix) : s.startsWith(prefix);
        return starts ? s.substring(prefix.length()) : s;
    }

    /**
     * @return the string without the suffix if it ends with it, else the string
     */
    public static String tryRemoveSuffix(String s, String suffix, boolean ignoreCase) {
        boolean ends = ignoreCase ? endsWithIgnoreCase(s, suffix) : s.endsWith(suffix);
        return ends ? s.substring(0, s.length() - suffix.length()) : s;
    }

    /**
     * Replaces the target until the string no longer holds it (so "a  a" patterns that a single
     * pass leaves behind are replaced too).
     */
    public static String replaceAllRecursively(String s, String target, String replacement) {
        if (target.isEmpty() || replacement.contains(target)) {
            return s.replace(target, replacement);
        }
        String result = s;
        while (result.contains(target)) {
            result = result.replace(target, replacement);
        }
        return result;
    }

    public static String toUpperCaseFirstLetter(String s) {
        return isEmpty(s) ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    public static String toLowerCaseFirstLetter(String s) {
        return isEmpty(s) ? s : s.substring(0, 1).toLowerCase(Locale.ROOT) + s.substring(1);
    }

    /**
     * @return true if the value holds code other than white space
     */
    public static boolean containsCode(ICodeValue value) {
        return value != null && value.getCode() != null && !value.getCode().trim().isEmpty();
    }

    /**
     * @return the code of the value if it {@link #containsCode contains code}, else null
     */
    public static String getIfContainsCode(ICodeValue value) {
        return containsCode(value) ? value.getCode() : null;
    }

    public static String getIfContainsCode(String code) {
        return containsCode(code) ? code : null;
    }

    /**
     * @return the code of the value, or "" if it has none
     */
    public static String getCodeOrEmptyString(ICodeValue value) {
        return value == null || value.getCode() == null ? "" : value.getCode();
    }

    public static <T> String join(Collection<? extends T> items, Function<? super T, String> toText, String separator) {
        return items.stream().map(toText).collect(Collectors.joining(separator));
    }

    public static String join(Collection<?> items, String separator) {
        return items.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    /**
     * @return the name of the model kept in the given file: the file's name without its extension
     */
    public static String createModelName(String path) {
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * @return the name turned into a Java package name: lower case, each character that can't be
     *         in an identifier replaced by '_', and '_' put first if it starts with a digit
     */
    public static String createPackageName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toLowerCase(Locale.ROOT).toCharArray()) {
            sb.append(Character.isJavaIdentifierPart(c) && c < 128 ? c : '_');
        }
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /**
     * @return the name turned into a Java identifier: each character that can't be in one replaced
     *         by '_', and '_' put first if it starts with a digit
     */
    /**
     * @return the name turned into a Java identifier, and whether it had to be changed (see
     *         {@link com.miremex.util.StringUtilitiesEx#getJavaIdentifier(String, boolean, boolean)})
     */
    public static com.miremex.util.Pair<String, Boolean> getJavaIdentifier(String name, boolean camelCase, boolean strict) {
        org.javatuples.Pair<String, Boolean> identifier = com.miremex.util.StringUtilitiesEx.getJavaIdentifier(name, camelCase, strict);
        return com.miremex.util.Pair.of(identifier.getValue0(), identifier.getValue1());
    }

    public static String getJavaIdentifier(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /** Runs of white space, as removed from type names typed by the user. */
    public static final Pattern WHITESPACES_PATTERN = Pattern.compile("\\s+");

    /**
     * @return true if the text holds code other than white space
     */
    public static boolean containsCode(String code) {
        return code != null && !code.trim().isEmpty();
    }

    /**
     * @return true if the value is the given default code, ignoring surrounding white space
     */
    public static boolean isCodeValueDefault(ICodeValue value, String defaultCode) {
        return value != null && value.getCode() != null && value.getCode().trim().equals(defaultCode);
    }

    /**
     * @return the type typed by the user, or Object when none is given
     */
    public static String formatTypeOrObject(String type) {
        return type == null || type.trim().isEmpty() ? "Object" : type.trim();
    }

    /** A parser for the Java level the code is checked against (see CodeParsingUtils). */
    public static ASTParser createASTParser() {
        return CodeParsingUtils.createASTParser();
    }

    public static ASTNode parseASTForJava(ASTParser parser, int kind, String javaCode) {
        return CodeParsingUtils.parseASTForJava(parser, kind, javaCode);
    }
}
