package app.common.util.model;

/** One entry of a folder listing: name, kind, path and date. Lists of entries sort by name. */
public class FileEntry implements Comparable<FileEntry> {
	private String name;
	private boolean directory;
	private String path;
	private long lastModified;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	@Override
	public int compareTo(FileEntry other) {
		return name.compareToIgnoreCase(other.name);
	}
}
