/*
 * Holds the four strings of one share; each setter stores its value as given, null included.
 */
package com.norvifen.mseelive.module.login.entity;

/**
 * What a share carries: title, text, link and picture.
 */
public class ShareEntity {

	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String shareImageUrl;

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
}
