package com.welmerex.gaea.client.html.view;

import java.io.File;

/**
 * A file ordered by its last change, newest first, then by name.
 */
public class SortableFile implements Comparable<SortableFile> {

	private final File file;
	private final long modified;

	public SortableFile(File file) {
		this.file = file;
		this.modified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(SortableFile other) {
		if (modified != other.modified) {
			return modified > other.modified ? -1 : 1;
		}
		return file.getName().compareTo(other.file.getName());
	}
}
