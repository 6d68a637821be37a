/*
 * A plain mutable record for one cache entry; it only stores values, and nothing here reads the
 * database or the file.
 */
package com.miritor.wirelesscity.cache;

/**
 * One cached picture: its database row id, source url, use count and the file it is saved in.
 */
public class CacheInfo {
	private long id;
	private String url;
	/**
	 * Starts at 0 for a new object and changes only through setUsetimes.
	 */
	private int usetimes;
	private String fileName;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUsetimes() {
		return usetimes;
	}

	public void setUsetimes(int usetimes) {
		this.usetimes = usetimes;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
