package net.calretor.scrappost.fragments;

import android.content.Context;

/**
 * One stamp of the stamp list: its id and whether it is shown. Nothing here reads its icon or
 * title, so they are not kept.
 */
public class StampItem {

	private final int mItemId;
	private final boolean mShow;

	public StampItem(Context context, int itemId, String icon, int titleRid, boolean show) {
		mItemId = itemId;
		mShow = show;
	}

	public int getItemId() {
		return mItemId;
	}

	public boolean getShow() {
		return mShow;
	}
}
