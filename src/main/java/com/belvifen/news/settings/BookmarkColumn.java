/*
 * Holds one bookmark's title, URL and creation-date text, plus whether it is checked in selection
 * mode.
 */
package com.belvifen.news.settings;

public class BookmarkColumn
{
	public boolean isChecked = false;	// 체크 상태
	public String sTitle = "";			// 제목
	public String sUrl = "";			// URL
	public String sCreateDate = "";
	
	public BookmarkColumn(String sTitle, String sUrl, String sCreateDate, boolean isChecked)
	{
		this.sTitle = sTitle;
		this.sUrl = sUrl;
		this.sCreateDate = sCreateDate;
		this.isChecked = isChecked;
	}
}
