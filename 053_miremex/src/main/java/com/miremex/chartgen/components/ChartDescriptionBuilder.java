/*
 * Builds an optional HTML description: an h3 header, then each content string in its own
 * paragraph, with every %s replaced by the filler.
 */
package com.miremex.chartgen.components;

import java.util.Optional;
import java.util.regex.Matcher;

record ChartDescriptionBuilder(boolean autoFill, String header, String... content) {
    
public Optional<String> build(String filler) {
    // When autoFill is true the result is always empty. quoteReplacement makes a $ or backslash in
    // the filler come out literally.
    return autoFill ? Optional.<String>empty() :
                      Optional.of("<h3>" + header.replaceAll("%s", Matcher.quoteReplacement(filler))+ "</h3>" + "\n"
                                + "<p>" + String.join("</p>\n<p>", content)
                                    .replaceAll("%s", Matcher.quoteReplacement(filler))
                                    + "</p>");
}
    
}
