/*
 * File chooser filter for one or more file extensions (given without the dot, matched without
 * regard to case). Directories are always accepted. getDescription appends the extensions in
 * brackets, e.g. "Tour files (.tur)" or "HTML (.htm, .html)"; ExportTours cuts the text between
 * the brackets out of it and appends it to a file name that has no extension yet.
 */
package dalvatec.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class PgmFileFilter extends FileFilter {
    private final List<String> extensions = new ArrayList<String>();
    private String description = "";

    public void addExtension(String ext) {
        extensions.add(ext.toLowerCase());
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext))
                return true;
        }
        return false;
    }

    public String getDescription() {
        return description + " (." + String.join(", .", extensions) + ")";
    }
}
