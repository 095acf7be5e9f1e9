/*
 * Reports the client platform, device manufacturer, OS version, app type and app version name and
 * number as one serializable record.
 */
package com.dalnelio.me.model;

import java.io.Serializable;

/**
 * 个人礼记<br>
 * -----------------------<br>
 * 类名：ClientModel<br>
 * 类型：POJO<br>
 */
public class ClientModel implements Serializable {

	/** 版本号 */
	private static final long serialVersionUID = -6519931093648703393L;

	/**
	 * 平台类型
	 */
	private int PlatformType; 
	/**
	 * The platform and app type are bare ints with no validation or mapping here, so an unset one
	 * reads as 0.
	 */
	public int getPlatformType() {
		return PlatformType;
	}
	public void setPlatformType(int platformType) {
		PlatformType = platformType;
	}
 
	/**
	 * 厂商型号
	 */
	private String Manufacturer; 
	public String getManufacturer() {
		return Manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		Manufacturer = manufacturer;
	}

	/**
	 * 操作系统版本
	 */
	private String OSVersion; 
	public String getOSVersion() {
		return OSVersion;
	}
	public void setOSVersion(String osVersion) {
		OSVersion = osVersion;
	}

	/**
	 * 应用类型
	 */
	private int AppType; 
	public int getAppType() {
		return AppType;
	}
	public void setAppType(int appType) {
		AppType = appType;
	}

	/**
	 * 应用版本名称
	 */
	private String AppVersionName;  
	public String getAppVersionName() {
		return AppVersionName;
	}
	public void setAppVersionName(String appVersionName) {
		AppVersionName = appVersionName;
	}

	/**
	 * 应用版本号
	 */
	private String AppVersionNo; 
	/**
	 * The version number is text, so comparing two values as Strings does not order them
	 * numerically: "10" sorts before "9".
	 */
	public String getAppVersionNo() {
		return AppVersionNo;
	}
	public void setAppVersionNo(String appVersionNo) {
		AppVersionNo = appVersionNo;
	}
	
}
