/*
 * Packs a directory tree into a zip file. compress owns the output stream, and addDir recurses
 * through subdirectories with entry names relative to the root.
 */
package com.evdazo.voc.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具类
 */
public class ZipUtil {

	/**
	 * 把目录 srcDir 下的全部文件（含子目录）压缩到 zipPath
	 */
	public static void compress(String srcDir, String zipPath) throws IOException {
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			// An empty prefix makes entry names relative to srcDir, e.g. "sub/a.txt".
			addDir(zos, new File(srcDir), "");
		} finally {
			zos.close();
		}
	}

	private static void addDir(ZipOutputStream zos, File dir, String base) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			// Unreadable or missing directories are skipped without error.
			return;
		}
		byte[] buf = new byte[4096];
		for (File f : files) {
			if (f.isDirectory()) {
				// Directories get no entry of their own, so empty ones do not appear in the
				// archive.
				addDir(zos, f, base + f.getName() + "/");
				continue;
			}
			zos.putNextEntry(new ZipEntry(base + f.getName()));
			FileInputStream in = new FileInputStream(f);
			try {
				int len;
				while ((len = in.read(buf)) > 0) {
					zos.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			// Each file's entry is closed before the next one is started.
			zos.closeEntry();
		}
	}
}
