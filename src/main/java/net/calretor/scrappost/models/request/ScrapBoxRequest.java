/*
 * Posts to Scrapbox by opening a browser URL for a new page in the entity's project, with the
 * title and body carried in the URL. requestItem wraps the entity, opens the URL, then reports
 * completion through sendComplete. Any failure becomes a BridgeValidatorException, which
 * RequestBase.request broadcasts as an error. No authentication is involved: isAuth and isEnable
 * return true, and the login and restore hooks do nothing.
 */
package net.calretor.scrappost.models.request;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.entities.ScrapboxPostEntity;
import net.calretor.scrappost.exception.BridgeValidatorException;
import net.calretor.scrappost.models.PostModel;
import net.calretor.scrappost.util.network.NetworkUtil;

public class ScrapBoxRequest extends RequestBase {

    /**
     * The implicit no-argument super constructor still sets the session key and handler.
     */
    public ScrapBoxRequest(Context context, Activity activity) {
        setContext(context, activity);
    }

    public ScrapBoxRequest(Context context) {
        super(context);
    }

    public ScrapBoxRequest() {
    }

    @Override
    protected void requestItem(PostEntity entity) throws BridgeValidatorException {

        ScrapboxPostEntity entityScrapBox = new ScrapboxPostEntity(entity);
        try {

            postBrowser(entityScrapBox);

            // Completion is broadcast once the browser intent has been started; the page's actual
            // creation is not observed.
            sendComplete(entity);
        } catch (Exception e) {
            throw new BridgeValidatorException(e);
        }
    }

    private void postBrowser(ScrapboxPostEntity entityScrapBox) {

        String url = "";
        try {
            // Title and project are encoded with NetworkUtil.encode, while the body is appended
            // exactly as getMessageWithImage returns it.
            String title = NetworkUtil.encode(entityScrapBox.getAutoTitle(mContext));
            String body = entityScrapBox.getMessageWithImage(mContext);
            String projectName = NetworkUtil.encode(entityScrapBox.getProject());

            url = "https://scrapbox.io/" + projectName + "/" + title + "?body=" + body;

            Uri uri = Uri.parse(url);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);

        } catch (ActivityNotFoundException anfe) {
            // retry through the stored context in a new task
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is required to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void initIntent() {
        // The application context outlives this service's intent handling.
        mContext = this.getApplicationContext();
    }

    @Override
    protected void loginItem(PostEntity entity) throws BridgeValidatorException {
    }

    @Override
    public boolean isAuth() {
        return true;
    }

    @Override
    public void restoreAuth(Context context) {
    }

    @Override
    public boolean saveSession() {
        return false;
    }

    @Override
    public boolean loadSession() {
        return false;
    }

    @Override
    public int getSnsType() {
        return PostModel.SNS_TYPE_SCRAP_BOX;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

}
