/*
 * A static helper that wipes the whole SharedPreferences file named by key. It does what
 * RequestBase.clearSession does, but without writing is_post back afterwards.
 */
package net.calretor.scrappost.models.request;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";

    /**
     * 認証情報の削除
     */
    public static void clear(String key, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(key,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
}
