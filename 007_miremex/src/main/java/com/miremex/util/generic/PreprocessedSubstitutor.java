/*
 * Replaces whole-word occurrences of the mapping keys in a string with their values in one pass. A
 * single alternation pattern is compiled from the keys on first use.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.util.StringUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Substitutor that replaces whole words of a string using a mapping table.
 */
public class PreprocessedSubstitutor {
    public Pattern searchPattern;

    public Map<String, String> mapping = new HashMap<>();

    public String process(String type) {
        if(mapping.isEmpty()) {
            return type;
        }
        // The pattern is built once from the keys present at the first non-empty call, so keys
        // added later are not matched. Keys are joined unquoted, so they act as regex text.
        if(searchPattern == null) {
            searchPattern = Pattern.compile("\\b(?:" + StringUtilities.join(mapping.keySet(), "|") + ")\\b");
        }
        Matcher m = searchPattern.matcher(type);
        if(!m.find()) {
            return type;
        }
        StringBuffer sb = new StringBuffer(type.length());
        do {
            String key = m.group();
            String v = mapping.get(key);
            // appendReplacement treats $ and \ in the value as group references and escapes.
            m.appendReplacement(sb, v!= null ? v : key);
        } while(m.find());
        m.appendTail(sb);
        return sb.toString();
    }
}
