package com.norveto.pengyun.update;

/**
 * Reply of getBoxNewVersion: whether a newer version exists, whether it is a forced update, and
 * the new version's name, description and APK URL.
 */
public class VersionUpdateBean {

	private boolean newVersion;
	private boolean whetherUpgrade;
	private String versionName;
	private String description;
	private String downloadUrl;

	/** 是否有新版本可更新 */
	public boolean getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	/** 是否强制更新 */
	public boolean getWhetherUpgrade() {
		return whetherUpgrade;
	}

	public void setWhetherUpgrade(boolean whetherUpgrade) {
		this.whetherUpgrade = whetherUpgrade;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
