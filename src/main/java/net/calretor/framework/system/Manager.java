/*
 * Reports device memory and storage in megabytes through static methods. Free memory comes from
 * ActivityManager, rounded to one decimal. getFreeSize uses StatFs to read total and then
 * available bytes, first of the data directory and then of external storage, giving four strings
 * in that order.
 */
package net.calretor.framework.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;

/**
 * 端末のメモリと記憶領域の情報です。
 */
public class Manager {

	private static final double MEGA = 1024 * 1024;

	/**
	 * 空きメモリ(MB)を返します。
	 */
	public static double getFreeMemoryDouble(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Example: 1600000000 bytes is 1525.878… MB; times 10 it rounds to 15259, so the result is
		// 1525.9.
		return Math.round(info.availMem / MEGA * 10) / 10.0;
	}

	/**
	 * [内部の全容量, 内部の空き容量, 外部の全容量, 外部の空き容量]をMBの文字列で返します。
	 */
	public static ArrayList<String> getFreeSize() {
		ArrayList<String> sizes = new ArrayList<String>();
		addSize(sizes, new StatFs(Environment.getDataDirectory().getPath()));
		addSize(sizes, new StatFs(Environment.getExternalStorageDirectory().getPath()));
		return sizes;
	}

	private static void addSize(ArrayList<String> sizes, StatFs stat) {
		sizes.add(Math.round(stat.getTotalBytes() / MEGA) + "M");
		sizes.add(Math.round(stat.getAvailableBytes() / MEGA) + "M");
	}
}
