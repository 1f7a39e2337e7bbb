package net.calretor.scrappost;

import android.app.Application;

public class App extends Application {

	/**
	 * Sends still pending, lowered by each request's result.
	 */
	public static int mSendCnt = 0;
}
