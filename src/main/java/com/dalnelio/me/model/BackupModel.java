/*
 * Serializable holder for a backup's name, time and path, each with a plain getter and setter that
 * do no validation.
 */
package com.dalnelio.me.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：BackupModel<br>
 * 类型：POJO（一次备份 = 一个备份目录）<br>
 */
public class BackupModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = 1L;

	private String BackupName;
	public String getBackupName() {
		return BackupName;
	}
	public void setBackupName(String backupName) {
		BackupName = backupName;
	}

	/**
	 * The Date is stored and returned by reference, so a caller that later changes the Date object
	 * it passed also changes this model's time.
	 */
	private Date BackupTime;
	public Date getBackupTime() {
		return BackupTime;
	}
	public void setBackupTime(Date backupTime) {
		BackupTime = backupTime;
	}

	private String BackupPath;
	public String getBackupPath() {
		return BackupPath;
	}
	public void setBackupPath(String backupPath) {
		BackupPath = backupPath;
	}

}
