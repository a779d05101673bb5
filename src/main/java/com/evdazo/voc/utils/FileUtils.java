/*
 * File helpers for creating and deleting directories, reading and writing whole files as text, and
 * listing a directory. The String-path variants swallow or log failures, while the read, write and
 * File-list variants throw IOException.
 */
package com.evdazo.voc.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {

	/**
	 * 创建目录（含上级目录）
	 * @param isDir path 本身是目录；为 false 时 path 是文件，创建它所在的目录
	 */
	public static void createDirs(String path, boolean isDir) {
		// For a bare file name getParentFile is null, so nothing is created.
		File dir = isDir ? new File(path) : new File(path).getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}

	public static void createDir(String path, boolean isDir) {
		createDirs(path, isDir);
	}

	public static void deleteDir(String path) {
		deleteDir(new File(path));
	}

	/**
	 * 删除目录及其下全部内容
	 */
	public static void deleteDir(File dir) {
		// listFiles is null for a plain file, so recursion ends there and the file is just
		// deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		// A directory can only be deleted after its contents, so this runs after the loop.
		dir.delete();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * 清空文件内容
	 */
	public static void emptyFile(String path) {
		try {
			// Opening a FileOutputStream without append truncates the file to zero length,
			// creating it if absent.
			new FileOutputStream(path).close();
		} catch (IOException e) {
			LogManager.logEx(e);
		}
	}

	public static String readFile(String path, String charset) throws IOException {
		FileInputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			// Bytes are collected first and decoded once, so multi-byte characters split across
			// buffer reads stay intact.
			return out.toString(charset);
		} finally {
			in.close();
		}
	}

	/**
	 * 写入（覆盖）文件，所在目录不存在时先创建
	 */
	public static void writeFile(String content, String path, String charset) throws IOException {
		createDirs(path, false);
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(content.getBytes(charset));
		} finally {
			out.close();
		}
	}

	/**
	 * 目录下的文件：文件名 -> 路径
	 */
	public static HashMap<String, String> getFiles(String dir) {
		HashMap<String, String> map = new HashMap<String, String>();
		// listFiles is null when dir is missing or not a directory, giving an empty map; names are
		// unique within one directory.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				map.put(f.getName(), f.getPath());
			}
		}
		return map;
	}

	public static List<FileInfo> getFiles(File dir) throws IOException {
		File[] files = dir.listFiles();
		// Unlike the String overload, a missing or non-directory path is an error here.
		if (files == null) {
			throw new IOException("not a directory: " + dir.getPath());
		}
		List<FileInfo> list = new ArrayList<FileInfo>();
		for (File f : files) {
			list.add(new FileInfo(f.getName(), f.getPath()));
		}
		return list;
	}
}
