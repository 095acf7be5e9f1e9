/*
 * Holds one file's name, path and size, each in a private field with a plain getter and setter
 * that do no checking.
 */
package com.dalnelio.me.model;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：BackupDetailsModel<br>
 * 类型：POJO（备份目录中的一个文件）<br>
 */
public class BackupDetailsModel {

	private String FileName;
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}

	private String FilePath;
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	/**
	 * The size is a long, so values beyond the int range fit, and the setter also accepts negative
	 * numbers.
	 */
	private long FileSize;
	public long getFileSize() {
		return FileSize;
	}
	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

}
