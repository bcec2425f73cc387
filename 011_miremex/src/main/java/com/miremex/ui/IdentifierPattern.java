/*
 * Builds a regular expression that finds standalone occurrences of a set of plain names and
 * reference full names in text. It is compiled once on first use and then cached.
 */
package com.miremex.ui;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class IdentifierPattern  {
   private final String name;
   private final List<String> plainNames;
   private final List<ElementReference> references;
   private Pattern pattern = null;

   public IdentifierPattern(String name, List<String> plainNames, List<ElementReference> references) {
      this.name = name;
      this.plainNames = plainNames;
      this.references = references;
    }

   public String getName() { return this.name; }
   
   public List<String> getPlainNames() { return this.plainNames; }
   
   public List<ElementReference> getReferences() { return this.references; }
   
   public int getPlainNameCount() { return plainNames.size(); }
   
   public Pattern getPattern() {
     if (this.pattern == null) {
       
       // The lookbehind rejects a match right after a word character, or after a dot followed by
       // up to ten whitespace characters, so member accesses such as "obj. x" are skipped; Java
       // lookbehind needs that bounded repeat.
       StringBuilder builder = new StringBuilder("(?<!\\w|\\.\\s{0,10})");
       
       builder.append("(?:");
       // Names are quoted so that regex characters in them match literally, and the alternatives
       // are tried in list order, plain names first.
       for (Iterator iterator = this.plainNames.iterator(); iterator.hasNext();) { String item1 = (String)iterator.next(); builder.append(Pattern.quote(item1)).append('|'); }
       for (Iterator iterator = this.references.iterator(); iterator.hasNext();) { ElementReference item1 = (ElementReference)iterator.next(); builder.append(Pattern.quote(item1.getFullName())).append('|');
       }
       
       // drop the trailing '|' left after the last alternative
       if ((!this.plainNames.isEmpty()) || (!this.references.isEmpty())) {
         builder.setLength(builder.length() - 1);
       }
       
       // The lookahead rejects a match that is followed by a word character, or by an opening
       // parenthesis or bracket after optional whitespace, so calls and indexing are not matched.
       builder.append(')').append("(?!\\w|\\s*\\(|\\s*\\[)");
       
       this.pattern = Pattern.compile(builder.toString());
     }
     
     return this.pattern;
   }
}
