/*
 * Extracts a downloaded zip archive into the folder that holds it and reports which files were
 * written. Each entry path must resolve inside that folder before anything is created. A failed
 * check or any I/O error ends the loop and marks the result as failed, and then every file already
 * written is deleted, though created directories stay. The archive itself is deleted in every
 * case.
 */
package mobile9.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mobile9.core.Error;
import mobile9.core.Result;

public class Unzip {

	private static final String separator = File.separator;

	/** @see Result#isSuccess() to check success/failure */
	public static Result<List<String>> extract(mobile9.backend.model.File file) {

		ZipInputStream zis = null;

		File zipFile = FileManager.getLocalFile(file);
		String directory = zipFile.getParent();
		List<String> entries = new ArrayList<>();
		boolean success = true;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {

				// Entry names are joined to the archive's folder as they stand, so a name with ..
				// segments can point elsewhere until the canonical check below.
				String entryName = directory + separator + entry.getName();
				if (!isInsideDirectory(directory, entryName)) {
					throw new IOException("Entry is outside of the target directory: " + entry.getName());
				}

				if (entry.isDirectory()) {
					File dir = new File(entryName);
					if (!dir.isDirectory()) {
						dir.mkdirs();
					}
				} else {
					writeEntry(entryName, zis);
					entries.add(entryName);
				}
			}
		} catch (IOException e) {
			success = false;
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException ignored) {
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}

		if (!success) {
			for (String name : entries) {
				File unzippedFile = new File(name);
				unzippedFile.delete();
			}
		}
		zipFile.delete();
		// On success the error is null. On failure it is Error.CUSTOM, and the list still names
		// files that have already been deleted.
		return new Result<>(success ? null : Error.CUSTOM, entries);
	}

	/**
	 * Canonical paths resolve .. segments and symlinks before the prefix test. Adding the
	 * separator stops a sibling such as /a/bc from matching the base /a/b.
	 */
	private static boolean isInsideDirectory(String directory, String path) throws IOException {
		String base = new File(directory).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(separator) ? base : base + separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private static void writeEntry(String path, ZipInputStream zis) throws IOException {
		// Parent directories are created because a file entry may come before its directory entry,
		// or have none.
		new File(path).getParentFile().mkdirs();
		int bufSize = 2048;
		byte[] buff = new byte[bufSize];
		FileOutputStream fos = new FileOutputStream(path);
		BufferedOutputStream bos = new BufferedOutputStream(fos, bufSize);
		int length;
		try {
			while ((length = zis.read(buff, 0, buff.length)) != -1) {
				bos.write(buff, 0, length);
			}
			bos.flush();
		} finally {
			bos.close();
		}
	}

}
