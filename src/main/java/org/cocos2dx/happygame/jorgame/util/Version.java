/*
 * Plain serializable holder for one downloadable version. It stores a name, a download URL and a
 * numeric code, plus an optional URL prefix, file list, package version name and size, all filled
 * by setters.
 */
package org.cocos2dx.happygame.jorgame.util;

import java.io.Serializable;

/**
 * 版本号管理
 * 
 */
public class Version implements Serializable {

	/**
	 * The package version a library entry belongs to; Util sets it only for the lib entry.
	 */
	private String apk_version_name;

	private String URLprefix;
	private String files;

	/**
	 * @return the apk_version_name
	 */
	public String getApk_version_name() {
		return apk_version_name;
	}

	/**
	 * @param apk_version_name
	 *            the apk_version_name to set
	 */
	public void setApk_version_name(String apk_version_name) {
		this.apk_version_name = apk_version_name;
	}

	public String getURLprefix() {
		return URLprefix;
	}

	public void setURLprefix(String uRLprefix) {
		URLprefix = uRLprefix;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	/**
	 * 版本号
	 */
	private int verCode;
	/**
	 * 版本名称
	 */
	private String verName;
	/**
	 * URL地址
	 */
	private String URL;

	/**
	 * 获得 需要下载 资源的大小
	 */
	private long size;

	public Version() {

	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	/**
	 * Sets only the code, name and URL. Until their setters run, the other fields stay null and
	 * size stays 0.
	 */
	public Version(int verCode, String verName, String URL) {
		super();
		this.verCode = verCode;
		this.verName = verName;
		this.URL = URL;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		URL = uRL;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
