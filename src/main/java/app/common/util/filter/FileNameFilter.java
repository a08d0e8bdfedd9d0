package app.common.util.filter;

import java.io.FilenameFilter;

/** Chooses, by name, the entries of a folder that Preconditions.listFilesInto keeps. */
public interface FileNameFilter extends FilenameFilter {
}
