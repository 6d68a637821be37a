/*
 * A read-only answer to WebService.update, filled by Gson, holding version text, a download url
 * and content.
 */
package com.miritor.wirelesscity.entity;

public class Version {

	private String version;

	private String url;

	private String content;

	public String getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
