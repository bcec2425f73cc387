/*
 * Adapts a Library to IToolTipInput: the library's description wrapped in the shared HTML
 * template, a help link built from its LibraryEnum, and no demo.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.StringUtilities;

public class LibraryTooltipInput implements IToolTipInput {

    private Library library;

    public LibraryTooltipInput(Library library) {
        this.library = library;
    }

    @Override
    public String getHTML() {
        // Descriptions that StringUtilities.isEmpty reports as empty are returned unchanged;
        // others fill the %s of DESCRIPTION_HTML.
        String html = library.getDescription();
        if (StringUtilities.isEmpty(html)) {
            return html;
        }
        else {
            html = String.format(ToolTipUtils.DESCRIPTION_HTML, html);
        }
        return html;
    }

    @Override
    public String getHelpURL() {

        // For example, PED gives "/com.miremex.help/html/pedestrian/reference/pl.html". Libraries
        // with no matching constant get null.
        LibraryEnum libraryEnum = ToolTipUtils.getLibraryEnum(library);
        if(libraryEnum != null) {
            return String.format("/com.miremex.help/html/%s/%s%s",
                    libraryEnum.getRootPath(),
                    libraryEnum.getHtmlPrefix(),
                    libraryEnum.getHtmlAbout());
        }

        return null;
    }

    @Override
    public String getDemoAlp() {
        // Libraries never provide a demo.
        return null;
    }

}
