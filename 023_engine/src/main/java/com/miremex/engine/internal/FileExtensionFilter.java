package com.miremex.engine.internal;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * Matches filenames by the extension only.
 * By default, the matching filter is case insensitive on all platforms.
 * @see #accept
 */
public class FileExtensionFilter extends FileFilter
{

    public FileExtensionFilter(String description, String extensions)
    {
        // The list is comma-separated, with whitespace around commas ignored. "TXT , csv" stores
        // {"txt", "csv"} and describes them as "(*.txt, *.csv)". split always yields at least one
        // element, and an empty list yields "", which accepts names without a dot.
        String[] exts = extensions.trim().split("\\s*\\,\\s*");
        this.extensions = new HashSet<>(exts.length);
        StringBuilder builder = new StringBuilder(description);
        if (exts.length > 0) {
            builder.append(" (");
            for(int i = 0; i < exts.length; ++i) {
                // Locale.ENGLISH keeps case folding the same under every default locale.
                String ext = exts[i].toLowerCase(Locale.ENGLISH);
                this.extensions.add(ext);
                builder.append("*.").append(ext);
                if (i + 1 < exts.length) {
                    builder.append(", ");
                }
            }
            builder.append(')');
        }
        this.description = builder.toString();
    }

    /**
     * Returns <code>true</code> if the filename matches the required extensions.
     *
     * @param f file to be tested
     * @return <code>true</code> if the filename matches
     */
    public boolean accept(File f)
    {
        // Directories are always accepted so a file chooser can still navigate into them.
        if (f.isDirectory()) return true;
        String fn = f.getName();
        // Only text after the last dot counts: "a.tar.gz" gives "gz". A name ending in a dot
        // yields "".
        int idx = fn.lastIndexOf('.');
        if (idx >= 0) {
            String fext = fn.substring(idx + 1).toLowerCase(Locale.ENGLISH);
            return extensions.contains(fext);
        }
        else {
            return extensions.contains("");
        }
    }

    /**
     * Returns the set description of this filter.
     * @return the description of this filter
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Appends the only accepted extension to the selected file if it does not have this extension and does not exist.
     *
     * @param file reference to append the extension to
     * @return file with the extension appended if necessary
     */
    public File withExtension(File file) {
        // Only changes a file that does not exist, and only when exactly one non-empty extension
        // is set. The check ignores case, so "Report.TXT" is kept. extPos is negative when the
        // name is shorter than ".ext".
        if (extensions.size() == 1 && !file.exists()) {
            String ext = extensions.iterator().next();
            if (ext.length() > 0) {
                String filename = file.getName();
                int extPos = filename.length() - (ext.length() + 1);
                if (extPos < 0 || !(filename.substring(extPos).equalsIgnoreCase('.' + ext))) {
                    file = new File(file.getPath() + '.' + ext);
                }
            }
        }
        return file;
    }

    private final String description;
    private final Set<String> extensions;
}
