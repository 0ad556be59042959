package com.dalnevio.spyrec;

import static org.junit.Assert.assertEquals;

import com.dalnevio.spyrec.file.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class FileInfoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	String size(int bytes) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), new byte[bytes]);
		return new FileInfo(file).formatSize();
	}

	@Test
	public void sizeUnitsStartAboveTheirThresholds() throws Exception {
		assertEquals("1024 B", size(1024));
		assertEquals("1.5 KB", size(1536));
		assertEquals("1024.0 KB", size(1024 * 1024));
		assertEquals("1.5 MB", size(1536 * 1024));
	}
}
