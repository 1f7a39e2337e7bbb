package net.calretor.scrappost.fragments;

import android.content.Context;

/**
 * One stamp of the stamp list: its id, icon name, title and whether it is shown.
 */
public class StampItem {

	private final int mItemId;
	private final String mIcon;
	private final String mTitle;
	private final boolean mShow;

	public StampItem(Context context, int itemId, String icon, int titleRid, boolean show) {
		mItemId = itemId;
		mIcon = icon;
		mTitle = context.getString(titleRid);
		mShow = show;
	}

	public int getItemId() {
		return mItemId;
	}

	public boolean getShow() {
		return mShow;
	}
}
