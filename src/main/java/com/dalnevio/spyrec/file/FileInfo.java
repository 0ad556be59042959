/*
 * Captures a file's absolute path, name and length when it is constructed, and formats that size
 * for display.
 */
package com.dalnevio.spyrec.file;

import java.io.File;

public class FileInfo {
	
	public String path;
	public String name;
	public long size;
	
	public FileInfo(File file) {
		this.path = file.getAbsolutePath();
		this.name = file.getName();
		this.size = file.length();
	}
	
	/**
	 * The limits are strict, so exactly 1024 bytes shows "1024 B" and 1536 bytes shows "1.5 KB".
	 */
	public String formatSize() {
		if(size > 1024 * 1024)
			return String.format("%1$.1f MB", (float)size / 1024 / 1024);
		if(size > 1024)
			return String.format("%1$.1f KB", (float)size / 1024);
		return String.format("%d B", size);
	}
}
