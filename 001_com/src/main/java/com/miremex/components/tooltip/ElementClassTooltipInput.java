/*
 * Supplies tooltip HTML for a model element class by looking up its simple name in SpaceMarkup.xml
 * through ContextParser, and caches the result on the first request.
 */
package com.miremex.components.tooltip;

public class ElementClassTooltipInput implements IToolTipInput {

    private String html;
    private String helpUrl;
    private String demoAlp;
    private Class<?> elementClass;

    public ElementClassTooltipInput(Class<?> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public String getHTML() {
        // Computed once; a failed parse caches an empty string, so the lookup is not retried.
        if (html==null) {
            String typeName = elementClass.getSimpleName();
            ContextParser parser = new ContextParser();
            if (!parser.parse("SpaceMarkup.xml", typeName)) {
                html = "";
            } else {
                if (parser.getLocalizedName() == null)
                    parser.setLocalizedName(typeName);
                parser.setCSS("../html-library.css");
                parser.setImageStyle("");
                html = parser.generateHTML();
                demoAlp = parser.getDemoAlp();
                helpUrl = parser.getHelpUrl() == null  ? null : "/com.miremex.help/html/"+parser.getHelpUrl();
            }
        }
        return html;
    }

    /**
     * The help URL and the demo stay null until getHTML has run with a successful parse, so
     * callers need getHTML first.
     */
    @Override
    public String getHelpURL() {
        return helpUrl;
    }

    @Override
    public String getDemoAlp() {
        return demoAlp;
    }

}
