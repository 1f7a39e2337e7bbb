/*
 * An abstract background service that turns an incoming intent into a PostEntity with its image
 * URIs and passes it through request. request checks the network and authentication before handing
 * the entity to the subclass's requestItem. Each outcome is reported as a broadcast tagged with
 * the session key, and each completion or error decrements the shared App.mSendCnt counter.
 * Per-class state sits in a private SharedPreferences file named after the session key. Subclasses
 * supply the context setup, login, sending and session hooks, and getInstance builds the concrete
 * request.
 */
package net.calretor.scrappost.models.request;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import net.calretor.framework.io.LogWriter;
import net.calretor.scrappost.App;
import net.calretor.scrappost.R;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.exception.BridgeValidatorException;
import net.calretor.scrappost.util.PreferenceHelper;
import net.calretor.scrappost.util.network.NetworkUtil;

public abstract class RequestBase extends IntentService {
    /**
     * Preference key for the posting flag, read by loadPostState and written by savePostState and
     * clearSession.
     */
    protected static final String SESSION_COL_POST = "is_post";

    protected static final String SESSION_COL_USER_ID = "user_id";
    protected static final String SESSION_COL_ITEM_URL = "item_url";
    protected static final String SESSION_COL_WEB_API_URL = "web_api_url";

    protected static final String SESSION_COL_TOKEN = "access_token";
    protected static final String SESSION_COL_TOKEN_SECRET = "access_token_secret";
    protected static final String SESSION_COL_EXPIRES = "expires_in";
    protected static final String SESSION_COL_REFRESH_TOKEN = "refresh_token";
    /**
     * In-memory login flag only, never persisted; login, logout and clearSession set it.
     */
    protected boolean enable = false;
    /**
     * Needed for preferences, broadcasts and network checks. It stays null until setContext, the
     * Context constructor, clearSession(Context) or initIntent assigns it.
     */
    protected Context mContext;
    protected Activity mActivity;
    protected Handler mHandler = null;
    protected String mSessionKey;

    public String getSessionKey() {
        return mSessionKey;
    }

    public boolean isLogin() {
        return enable;
    }

    public void setLogin(boolean enable) {
        this.enable = enable;
    }

    public RequestBase() {
        // The string is the IntentService worker thread name.
        super("RequestBase");
        // The session key is the runtime subclass's simple name, e.g. "ScrapBoxRequest". It names
        // the preferences file and tags every broadcast.
        mSessionKey = getClass().getSimpleName();
        try {
            // Handler() binds to the constructing thread's Looper and throws where there is none,
            // leaving mHandler null.
            mHandler = new Handler();
        } catch (Exception e) {
            // thread without a Looper: no handler
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The entity is stored under the PostEntity simple class name, and image URIs under
        // numbered keys. For example, a count of 2 reads intent_key_image0 and intent_key_image1,
        // and a missing count reads none.
        final PostEntity entity = (PostEntity) intent
                .getSerializableExtra(PostEntity.class.getSimpleName());

        int imgCnt = intent.getIntExtra("intent_key_image_cnt", 0);

        for (int i = 0; i < imgCnt; i++) {
            String key = "intent_key_image" + i;
            Uri uri = intent.getParcelableExtra(key);
            entity.addImageUri(uri);
        }

        try {
            request(entity);
            LogWriter.debug("送信成功:" + getClass().getSimpleName());

        } catch (BridgeValidatorException e) {

            // Validation failures are only logged here, because request has already broadcast the
            // error.
            LogWriter.error(Thread.currentThread(),
                    "送信エラー発生:" + getClass().getSimpleName() + "," + e.getMessage());
        }
    }

    /* request */
    public void request(PostEntity entity) throws BridgeValidatorException {
        // mContext must be set first, since the network check and error strings use it. Validation
        // failures broadcast an error and are rethrown; any other exception broadcasts an error
        // and is rethrown wrapped.
        try {
            // When started as a service, no context has been set, so the subclass's initIntent
            // must supply one before the checks below.
            if (mContext == null) {
                initIntent();
            }

            if (!NetworkUtil.isConnectNetwork(mContext)) {
                throw new BridgeValidatorException(mContext.getString(R.string.err_connect_network));
            }

            if (!isAuth()) {
                throw new BridgeValidatorException("認証エラー:" + getClass().getSimpleName());
            }

            // On success, requestItem itself must call sendComplete; request sends no completion
            // broadcast.
            requestItem(entity);

        } catch (BridgeValidatorException be) {
            sendError(entity, be);
            // Rethrown after broadcasting, so each failure produces exactly one error broadcast
            // and reaches onHandleIntent's log.
            throw be;

        } catch (Exception ex) {
            ex.printStackTrace();
            sendError(entity, ex);
            throw new BridgeValidatorException(ex);
        }
    }

    /**
     * Decrements the shared pending-send counter and broadcasts the result with the entity's
     * sended value.
     */
    protected void sendComplete(PostEntity entity) {
        --App.mSendCnt;

        Intent intent = new Intent();
        intent.putExtra("intent_key_send_request", mSessionKey);
        intent.putExtra("intent_key_send_request_date", entity.getSended());
        intent.setAction("intent_action_send_result_complete");
        mContext.sendBroadcast(intent);
        // Once no sends remain, a negative counter is clamped to zero, e.g. -2 becomes 0. A
        // posting is then made through mHandler from a new thread.
        if (App.mSendCnt < 1) {
            if (App.mSendCnt <= -1) {
                App.mSendCnt = 0;
            }
            new Thread(new Runnable() {
                public void run() {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Sent by login when the service is already authenticated.
     */
    protected void sendAuthCompleteIntent() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_send_request", mSessionKey);
        intent.setAction("intent_action_send_auth_complete");
        mContext.sendBroadcast(intent);
    }

    protected void sendAuthErrorIntent(String msg) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_send_request", mSessionKey);
        intent.putExtra("intent_key_send_request_msg", msg);
        intent.setAction("intent_action_send_auth_error");
        mContext.sendBroadcast(intent);
    }

    /**
     * Both exception overloads pass ex.getMessage(), which may be null, to the String version.
     */
    protected void sendError(PostEntity entity, Exception ex) {
        sendError(mSessionKey, entity, ex.getMessage());
    }

    protected void sendError(String mSessionKey, PostEntity entity, Exception ex) {
        sendError(mSessionKey, entity, ex.getMessage());
    }

    /**
     * Decrements the counter exactly as sendComplete does. The broadcast is tagged with the
     * instance field mSessionKey, not the parameter of the same name.
     */
    protected void sendError(String mSessionKey, PostEntity entity, String msg) {
        --App.mSendCnt;

        Intent intent = new Intent();
        intent.putExtra("intent_key_send_request", this.mSessionKey);
        intent.putExtra("intent_key_send_request_date", entity.getSended());
        intent.putExtra("intent_key_send_request_msg", msg);
        intent.setAction("intent_action_send_result_error");
        mContext.sendBroadcast(intent);
    }

    private void errNotice(Exception ex) {

        String msg = "送信処理に失敗しました。";

        String title = "送信失敗";
        notice(title, msg);
    }

    private void endNotice() {
        String msg = "送信完了しました";
        String title = "送信End";
        notice(title, msg);
    }

    private void startNotice() {

        String msg = "送信開始します";
        String title = "送信Start";

        notice(title, msg);
    }

    /**
     * Both strings are prefixed with the class name, e.g. "ScrapBoxRequest|" plus the message, but
     * the notification shows only msg under the fixed title "Bridge".
     */
    private void notice(String title, String msg) {

        String sns_title = this.getClass().getSimpleName();

        msg = sns_title + "|" + msg;

        title = sns_title + "|" + title;

        Notification.Builder builder = new Notification.Builder(mContext);
        // ステータスバーに表示されるアイコンを指定
        builder.setSmallIcon(R.drawable.app);
        // 通知エリアに表示される一番上の行のデータを指定
        builder.setContentTitle("Bridge");
        // 通知エリアに表示される二番目の行のデータを指定
        builder.setContentText(msg);
        builder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification fires an activity intent aimed at this service's own class.
        PendingIntent contentIntent = PendingIntent.getActivity(RequestBase.this, 0,
                new Intent(RequestBase.this, this.getClass()), 0);
        builder.setContentIntent(contentIntent);
        // The fixed id 2 makes each new notice replace the previous one.
        mNotificationManager.notify(2, builder.build());
    }

    /**
     * The context is stored first because the no-argument clearSession reads mContext.
     */
    public void clearSession(Context context) {
        mContext = context;
        clearSession();
    }

    /**
     * clear the session store.
     */
    public void clearSession() {
        // The whole file is wiped, then is_post is written back as false.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        setLogin(false);
        savePostState(false);
    }

    /**
     * returns the last auth date, 0 if none.
     */
    public long getLastLogin() {
        SharedPreferences savedSession = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);
        // Returns 0 when no auth date is stored.
        long date = savedSession.getLong(PreferenceHelper.KEY_COMMON_AUTH_DATE, 0);
        if (date == 0) {
            return 0;
        }

        return date;
    }

    public abstract void restoreAuth(Context context);

    public RequestBase(Context context) {
        // Chaining to the no-argument constructor sets the session key and handler before the
        // context.
        this();
        mContext = context;
    }

    public void setContext(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /**
     * performs login.
     */
    public void login(PostEntity entity) throws BridgeValidatorException {

        try {
            // Any failure here, including a missing network, is caught below, triggers restoreAuth
            // and is rethrown wrapped.
            if (!NetworkUtil.isConnectNetwork(mContext)) {
                throw new BridgeValidatorException(mContext.getString(R.string.err_connect_network));
            }

            // loginItem runs only when not authenticated; otherwise the auth-complete broadcast
            // goes out directly. Both paths then set the login flag.
            if (!isAuth()) {
                loginItem(entity);
            } else {
                sendAuthCompleteIntent();
            }

            setLogin(true);
            LogWriter.debug("認証OK:" + getClass().getSimpleName());

        } catch (Exception ex) {
            restoreAuth(mContext);

            throw new BridgeValidatorException(ex);
        }
    }

    /**
     * performs logout.
     */
    public void logout() throws BridgeValidatorException {

        // Clears the in-memory flag and leaves credential reset to the subclass's restoreAuth.
        setLogin(false);
        restoreAuth(mContext);
    }

    public boolean loadPostState() {
        SharedPreferences savedSession = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE);

        // Defaults to false when the flag has never been saved.
        return savedSession.getBoolean(SESSION_COL_POST, false);
    }

    public void savePostState(boolean isPost) {

        SharedPreferences.Editor editor = mContext.getSharedPreferences(mSessionKey, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SESSION_COL_POST, isPost);
        editor.commit();
    }

    public static RequestBase getInstance(String clsName) {

        // Returns a new ScrapBoxRequest whatever clsName is. No context is set here; the
        // two-argument overload binds one.
        return new ScrapBoxRequest();
    }

    public static RequestBase getInstance(String clsName, Activity activity) {

        RequestBase request = getInstance(clsName);
        request.setContext(activity, activity);

        return request;
    }

    public static String getSnsName(Context context, String clsName) {
        return context.getString(R.string.sns_name_twitter);
    }


    /**
     * Must set mContext; request calls it only when mContext is null.
     */
    protected abstract void initIntent();

    protected abstract void loginItem(PostEntity entity) throws BridgeValidatorException;

    /**
     * Performs the send; implementations report success through sendComplete.
     */
    protected abstract void requestItem(PostEntity entity) throws BridgeValidatorException;

    public abstract boolean isAuth();

    public abstract boolean isEnable();

    public abstract boolean saveSession();

    public abstract boolean loadSession();

    public abstract int getSnsType();

    public boolean enableSns(String key) {
        // True when the stored value for key is "0", or when the key is absent, since the default
        // is "0".
        return PreferenceHelper.getString(mContext, key, "0").equals("0");
    }
}
