/*
 * Holds a file's name and path as listed from a directory.
 */
package com.evdazo.voc.utils;

/**
 * 目录中的一个文件
 */
public class FileInfo {
	private String fileName;
	private String filePath;

	public FileInfo(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}
}
