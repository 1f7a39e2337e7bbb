/*
 * Data and sending layer behind the post editor. It keeps posts, drafts, tags and templates in
 * SQLite tables through the inherited mDataAcceser, mostly with hand-built SQL, and identifies a
 * post row by its sended timestamp. It sends a post by starting one service per enabled entry in
 * mRequests. That map is filled only by the Context-plus-Activity constructor, and the login,
 * auth-callback and Post methods all read it. It also posts notifications, expands template
 * placeholders, turns checkbox image markup into spans and back, and stores the stamp toolbar
 * layout as a preference string. Every post insert runs through insert(PostEntity), which trims
 * history for non-premium users.
 */
package net.calretor.scrappost.models;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.system.Manager;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.scrappost.R;
import net.calretor.scrappost.activities.PostActivity;
import net.calretor.scrappost.entities.FormsEntity;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.entities.TagEntity;
import net.calretor.scrappost.entities.TemplatesEntity;
import net.calretor.scrappost.exception.BridgeValidatorException;
import net.calretor.scrappost.fragments.StampItem;
import net.calretor.scrappost.models.request.EvernoteRequest;
import net.calretor.scrappost.models.request.IAuthOnActivityResult;
import net.calretor.scrappost.models.request.IAuthOnResume;
import net.calretor.scrappost.models.request.RequestBase;
import net.calretor.scrappost.models.request.ScrapBoxRequest;
import net.calretor.scrappost.util.PreferenceHelper;
import net.calretor.scrappost.util.network.NetworkUtil;

public class PostModel extends ModelBase {


	/**
	 * Replaced with a fresh PostEntity on every getEntity call, so it holds nothing between calls.
	 */
	PostEntity mEntity;
	/**
	 * Requests keyed by SNS_TYPE_* value. It stays null unless the Context-plus-Activity
	 * constructor ran, and createRequests registers only SNS_TYPE_SCRAP_BOX.
	 */
	HashMap<Integer,RequestBase> mRequests;

	/**
	 * Keys for mRequests and for the login and state methods below. Only SNS_TYPE_SCRAP_BOX ever
	 * gets a request here; getSnsType returns it for any input.
	 */
	public final static int SNS_TYPE_DEFAULT = -1;
	public final static int SNS_TYPE_FACEBOOK = 1;
	public final static int SNS_TYPE_EVERNOTE = 2;
	public final static int SNS_TYPE_TWITTER = 3;
	public final static int SNS_TYPE_INSTAGRAM = 4;
	public final static int SNS_TYPE_TUMBLR = 5;
	public final static int SNS_TYPE_MIXI = 6;
	public final static int SNS_TYPE_ONENOTE = 7;
	public final static int SNS_TYPE_SCRAP_BOX = 8;

	/**
	 * Stamp ids start at 1. loadStamp uses id - 1 as the index into STAMP_ICON_ID and STAMP_TITLE,
	 * so STAMP_UNDO = 1 maps to index 0.
	 */
	public final static int STAMP_UNDO = 1;
	public final static int STAMP_REDO = 2;
	public final static int STAMP_HASH = 3;
	public final static int STAMP_KADO_KAKKO = 4;
	public final static int STAMP_CODE = 5;
	public final static int STAMP_CODEBLOCK = 6;
	public final static int STAMP_INYOU = 7;
	public final static int STAMP_INDENT = 8;
	public final static int STAMP_OUTDENT = 9;
	public final static int STAMP_TIME = 10;
	public final static int STAMP_DATE = 11;
	public final static int STAMP_DATETIME = 12;
	public final static int STAMP_FONTSIZE = 13;
	public final static int STAMP_SAVE = 14;
	public final static int STAMP_POST = 15;
	public final static int STAMP_CLEAR = 16;
	public final static int STAMP_CAMERA = 17;
	public final static int STAMP_ALBUM = 18;


	/**
	 * Icon names in STAMP_* id order: index i belongs to stamp id i + 1. Adding a stamp means
	 * extending this array, STAMP_TITLE and the default list in loadStamp together.
	 */
	public final static String[] STAMP_ICON_ID = new String[] {
			"fa-undo"
			,"fa-repeat"
			,"fa-tags"
			,"fa-link"
			,"fa-quote-left"
			,"fa-terminal"
			,"fa-angle-right"
			,"fa-indent"
			,"fa-outdent"
			,"fa-clock-o"
			,"fa-calendar-o"
			,"fa-calendar"
			,"fa-text-height"
			,"fa-check-circle-o"
			,"fa-rocket"
			,"fa-file-o"
			,"fa-camera-retro"
			,"fa-picture-o"
	};

	/**
	 * String resources in the same id - 1 order as STAMP_ICON_ID; the two arrays must keep equal
	 * length.
	 */
	public final static int[] STAMP_TITLE = new int[] {
			R.string.stamp_name_undo
			,R.string.stamp_name_redo
			,R.string.stamp_name_hashtag
			,R.string.stamp_name_kadokakko
			,R.string.stamp_name_code
			,R.string.stamp_name_code_block
			,R.string.stamp_name_quote
			,R.string.stamp_name_indent
			,R.string.stamp_name_outdent
			,R.string.stamp_name_time
			,R.string.stamp_name_date
			,R.string.stamp_name_datetime
			,R.string.stamp_name_fontsize
			,R.string.stamp_name_save
			,R.string.stamp_name_post
			,R.string.stamp_name_clear
			,R.string.stamp_name_camera
			,R.string.stamp_name_album
	};

	/**
	 * A single space. It separates tags in stored tag lines and splits messages into tokens when
	 * looking for hashtags.
	 */
	public static final String TAG_SPLIT_CHAR = " ";
	/**
	 * Notification ids passed to NotificationManager.notify. Posting again with the same id
	 * replaces the shown notice, and hideNotice cancels by id.
	 */
	public static final int NOTICE_ID = 12;
	public static final int NOTICE_ID_ERROR = 13;

	EvernoteRequest mRequestEvernote;

	/**
	 * Leaves mRequests null, so the request-based methods other than authOnResume need the
	 * Activity constructor instead.
	 */
	public PostModel(Context context){
		super(context);
	}

	public PostModel(){
	}

	/**
	 * Only this constructor builds mRequests, because a request needs the Activity.
	 */
	public PostModel(Context context, Activity activity) {
		super(context);
		init(activity);
	}

	private void init(Activity activity){
		// リクエスト作成
		createRequests(activity);
	}

	/**
	 * Replaces any earlier map, so calling it again drops previously built requests.
	 */
	private void createRequests(Activity activity){

		mRequests = new HashMap<Integer,RequestBase>();

		//scrapbox
		int snsType = SNS_TYPE_SCRAP_BOX;
		// createRequest returns a ScrapBoxRequest whatever type it is given.
		RequestBase request = createRequest(snsType,activity);
		mRequests.put(snsType, request);

	}

	/**
	 * The key must be registered in mRequests; getRequest returns null for any other key and the
	 * call would then fail. Every caller here passes null as auth.
	 */
	public void login(int sessionKey,PostEntity auth) throws BridgeValidatorException{
		RequestBase request = getRequest(sessionKey);
		request.login(auth);
	}

	/**
	 * Flips the stored post state and returns the new state. If loadPostState is false (including
	 * a disabled or missing request), it logs in and returns true. Otherwise it saves false, logs
	 * out and returns false.
	 */
	public boolean loginSwitch(int sessionKey) throws BridgeValidatorException{
		boolean isLogin = loadPostState(sessionKey);

		if(isLogin == false){
			isLogin = true;
		}else{
			isLogin = false;
		}
		loginSwitch(sessionKey,isLogin);
		return isLogin;
	}

	/**
	 * Turning on only calls login; no post state is saved on this branch. Turning off saves false
	 * before logout runs.
	 */
	public void loginSwitch(int sessionKey, boolean isLogin) throws BridgeValidatorException{
		if(isLogin){
			login(sessionKey,null);
		}else{
			savePostState(sessionKey,isLogin);
			logout(sessionKey);
		}
	}

	/**
	 * Checks the network only when switching on. Switching off saves the state but, unlike
	 * loginSwitch, does not log out.
	 */
	public void sendSwitch(int sessionKey, boolean isLogin) throws BridgeValidatorException{
		if(isLogin){
			if(NetworkUtil.isConnectNetwork(mContext) == false){
				throw new BridgeValidatorException(mContext.getString(R.string.err_connect_network));
			}
		}
		if(isLogin){
			login(sessionKey,null);
		}else{
			savePostState(sessionKey,isLogin);
		}
	}


	public void logout(int sessionKey) throws BridgeValidatorException{
		RequestBase request = getRequest(sessionKey);
		request.logout();
	}

	public RequestBase getRequest(int sessionKey){
		if(mRequests.containsKey(sessionKey)==false){
			return null;
		}else{
			return mRequests.get(sessionKey);
		}
	}

	/**
	 * Forwards an Activity result to each request that reports being logged in and implements
	 * IAuthOnActivityResult. It reads mRequests without a null check, so it needs the Activity
	 * constructor.
	 */
	public void authActivityResult(final int requestCode, final int resultCode, final Intent data){
		Iterator<RequestBase> it = mRequests.values().iterator();
		while(it.hasNext()){
			RequestBase request = it.next();
			if(request.isLogin() && request instanceof IAuthOnActivityResult){
				IAuthOnActivityResult iauthResult = (IAuthOnActivityResult)request;
				iauthResult.authActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The null check lets this run on a model built without an Activity.
	 */
	public void authOnResume(){
		if(mRequests!=null){
			Iterator<RequestBase> it = mRequests.values().iterator();
			while(it.hasNext()){
				RequestBase request = it.next();
				if(request.isLogin() && request instanceof IAuthOnResume){
					IAuthOnResume iauthResume = (IAuthOnResume)request;
					iauthResume.authOnResume();
				}
			}
		}
	}

	/**
	 * An updated value of 0 means a new post: it gets sended = now and a fresh row. Any other
	 * value is the sended key of an existing row; updatePost matches that row and then moves its
	 * sended to the current time.
	 */
	public void save(PostEntity entity,long updated) throws Exception{
		entity.setPaths(mContext);
		if(updated == 0){
			entity.setSended(Calendar.getInstance().getTimeInMillis());
			insert(entity);
		}else{
			entity.setSended(updated);
			updatePost(entity);
		}
	}

	/**
	 * Sets created before the row is written, because deleteHistoryLimitFree ranks rows by
	 * created.
	 */
	protected void insert(PostEntity entity) throws Exception{
		entity.setCreated(Calendar.getInstance().getTimeInMillis());
		super.insert(entity);
		deleteHistoryLimitFree();
	}

	/**
	 * For non-premium users it keeps only the 5 newest Posts rows by created. In SQLite, LIMIT -1
	 * OFFSET 5 selects every row after the first five, so with 8 rows the 3 oldest are deleted.
	 * Drafts count toward the five as well.
	 */
	private void deleteHistoryLimitFree() throws Exception{

		if(PreferenceHelper.isPremiumUser()==false){
			StringBuilder sql = new StringBuilder();
			sql.append(" DELETE FROM ");
			sql.append("Posts");
			sql.append(" WHERE ");
			sql.append("auto_no");
			sql.append(" IN ");
			sql.append(" ( ");
			sql.append(" SELECT  ");
			sql.append("auto_no");
			sql.append(" FROM ");
			sql.append("Posts");
			sql.append(" ORDER BY ");
			sql.append("created");
			sql.append(" DESC ");
			sql.append(" LIMIT -1 ");
			sql.append(" OFFSET 5 ");
			sql.append(" ) ");
			sql.append(";");
			mDataAcceser.delete(sql);
		}
	}

	/**
	 * Status 2 marks a draft, and selectDraft looks only at status 2. If a draft with the same
	 * sended exists it is overwritten; otherwise insert adds a row and may trim history.
	 */
	public void saveDraft(PostEntity entity)throws Exception{
		entity.setStatus(2);
		entity.setPaths(mContext);
		// Drafts are matched by the entity's sended value, so the caller must keep it stable
		// across saves of one draft.
		PostEntity updateEntity = selectDraft(entity.getSended());
		if(updateEntity !=null){
			updateDraft(entity);
		}else{
			insert(entity);
		}
	}

	/**
	 * Rewrites the content columns but leaves status and sended alone, so the row stays a draft
	 * under the same key.
	 */
	private void updateDraft(PostEntity entity) throws Exception{
		entity.setModified(Calendar.getInstance().getTimeInMillis());
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Posts");
		sql.append(" SET ");

		sql.append("project");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getProject()));
		sql.append(" , ");

		sql.append("title");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getTitle()));
		sql.append(" , ");

		sql.append("message");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getMessage()));
		sql.append(" , ");

		sql.append("modified");
		sql.append(" = ");
		// modified is written as a quoted string of the millisecond value, not as a bare number.
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getModified())));
		sql.append(" , ");

		sql.append("paths");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getPaths()));

		sql.append(" WHERE ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(entity.getSended());
		sql.append(";");
		mDataAcceser.update(sql);
	}

	/**
	 * Unlike updateDraft this leaves project unchanged. It sets status 0 and replaces sended with
	 * the current time, so the row's key changes. Callers that kept the old sended can no longer
	 * find it.
	 */
	private void updatePost(PostEntity entity) throws Exception{
		entity.setModified(Calendar.getInstance().getTimeInMillis());
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Posts");
		sql.append(" SET ");

		sql.append("title");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getTitle()));
		sql.append(" , ");

		sql.append("message");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getMessage()));
		sql.append(" , ");

		sql.append("modified");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(entity.getModified())));
		sql.append(" , ");

		sql.append("paths");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getPaths()));

		sql.append(" , ");
		sql.append("status");
		sql.append(" = ");
		// Status 0 takes the row out of the status-2 set that selectDraft reads.
		sql.append(0);

		sql.append(" , ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(Calendar.getInstance().getTimeInMillis())));


		sql.append(" WHERE ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(entity.getSended());
		sql.append(";");
		mDataAcceser.update(sql);

	}

	/**
	 * Returns the first matching draft, or null when the accessor returns no collection.
	 */
	public PostEntity selectDraft(long id){
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" WHERE  ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(id);
		sql.append(" and ");
		sql.append("status");
		sql.append(" = ");
		sql.append(2);
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result==null ? null : (PostEntity)result.get(0);
	}


	/**
	 * Starts one service per enabled request and returns how many were started, 0 if none is
	 * enabled. The service class is the request's own class. The entity goes under its simple
	 * class name, and images go under numbered keys. With 2 images the intent carries
	 * intent_key_image_cnt = 2, intent_key_image0 and intent_key_image1.
	 */
	public int Post(PostEntity entity,Activity activity) throws Exception{
		int sendCnt = 0;
		StringBuilder images = new StringBuilder();
		Iterator<RequestBase> it = mRequests.values().iterator();
		while(it.hasNext()){
			RequestBase request = it.next();
			if(isPost(entity, request, mContext)){
				// Sets the post to status 0 before it is copied into the intent, so each service
				// receives it with that status.
				entity.setStatus(0);
				Intent intent = new Intent(mContext, request.getClass());
				intent.putExtra(PostEntity.class.getSimpleName(), entity);

				int imgSize = entity.getImageCnt();
				intent.putExtra("intent_key_image_cnt", imgSize);
				for(int imgIndex=0; imgIndex < imgSize;imgIndex++){
					String key = "intent_key_image" + imgIndex;
					intent.putExtra(key,entity.getImageUrl(imgIndex));
				}

				mContext.startService(intent);
				sendCnt ++;
			}
		}
		return sendCnt;
	}

	/**
	 * Decides only by whether the request is enabled; the entity and context do not affect the
	 * result.
	 */
	private boolean isPost(PostEntity entity,RequestBase request,Context context){
		return (request.isEnable());
	}
	private RequestBase createRequest(int requestType,Activity activity){
		return new ScrapBoxRequest(mContext,activity);
	}

	public PostEntity getEntity(){
		mEntity = new PostEntity();
		return mEntity;
	}

	/**
	 * True only when the request is logged in and also reports isAuth. It reads the map directly,
	 * so the key must be registered.
	 */
	public boolean isLogin(int sessionKeyType){
		return (mRequests.get(sessionKeyType).isLogin()) ?
				mRequests.get(sessionKeyType).isAuth() : false;
	}

	/**
	 * Counts as authenticated when the request exists, is enabled and has a nonzero last-login
	 * time.
	 */
	public boolean isAuth(int snsType){
		RequestBase requestBase = getRequest(snsType);
		return (requestBase != null && requestBase.isEnable() && requestBase.getLastLogin() != 0);
	}

	/**
	 * False for a missing or disabled request. The stored state is read only when the request is
	 * enabled.
	 */
	public boolean loadPostState(int snsType){
		RequestBase requestBase = getRequest(snsType);
		return (requestBase != null && requestBase.isEnable() ? requestBase.loadPostState():false);
	}

	public boolean getEnableState(int snsType){
		RequestBase requestBase = getRequest(snsType);
		return (requestBase != null && requestBase.isEnable());
	}

	/**
	 * Does nothing for an unregistered key.
	 */
	public void savePostState(int snsType,boolean isPost){
		RequestBase requestBase = getRequest(snsType);
		if(requestBase != null ){
			requestBase.savePostState(isPost);
		}
	}


	public EntityCollection getTagDatas() throws Exception{
		return selectAll(new TagEntity());
	}

	/**
	 * Normalizes the input with formatTag and stores each tag not yet in Tags. The stored name and
	 * value have the leading '#' removed, and every tag added in one call shares one created time.
	 * Example: "foo #bar" becomes "#foo #bar ", which stores foo and bar.
	 */
	public void addTag(String tagchars) throws Exception{
		if(tagchars == null || tagchars.length()==0){
			return;
		}
		String[] tags = formatTag(tagchars).split(TAG_SPLIT_CHAR);
		Calendar cal = Calendar.getInstance();
		for(String tag:tags){
			if(StringUtil.isEmpty(tag)==false){
				// containTag strips the '#' the same way, so the check and the stored name compare
				// like with like.
				if(containTag(tag)==false){
					tag = removeTag(tag);
					TagEntity entity = new TagEntity();
					entity.setName(tag);
					entity.setValue(tag);
					entity.setCreated(cal.getTimeInMillis());
					insert(entity);
				}
			}
		}
	}

    /**
     * True when '#' appears anywhere, not only at the start.
     */
    public boolean hasHash(String tag){
        int index = tag.indexOf("#");
        return (index >=0);
    }


    /**
     * Trims, then drops the first character when the text contains '#'. Tags produced by formatTag
     * start with '#', so "#foo" becomes "foo". Null or empty input is returned unchanged.
     */
    public String removeTag(String tag){
		if(StringUtil.isEmpty(tag)==false){
			tag = tag.trim();
			if(hasHash(tag)){
				tag = tag.substring(1);
			}
		}
		return tag;
	}
	/**
	 * True when at least one Tags row has this name after removeTag. Callers therefore get the
	 * same answer for "foo" and "#foo".
	 */
	public boolean containTag(String tag){
		String s = removeTag(tag);
		StringBuilder sqlSelect = new StringBuilder();
		sqlSelect.append("SELECT COUNT(*) FROM ");
		sqlSelect.append("Tags");
		sqlSelect.append(" WHERE ");
		sqlSelect.append("name");
		sqlSelect.append("=");
		sqlSelect.append(DatabaseUtils.sqlEscapeString( s ));
		int count = mDataAcceser.selectCount(sqlSelect);
		return count != 0;
	}

	public String formatTag(String tags){
		if(StringUtil.isEmpty(tags)){
			return "";
		}
		String s = tags.replace("\u3000", TAG_SPLIT_CHAR).replace("##", "#");
		StringBuffer buffer = new StringBuffer();
		String[] tagChars  = s.split(TAG_SPLIT_CHAR);
		for(String tagChar:tagChars){
			if(StringUtil.isEmpty(tagChar)==false){
				if(this.hasHash(tagChar)==false){
					tagChar = "#" + tagChar;
				}
				tagChar += TAG_SPLIT_CHAR;
				buffer.insert(buffer.length(), tagChar);
			}
		}
		return buffer.toString();
	}


    /**
     * Splits on spaces only, so a token like "x" + newline + "#y" stays whole and pickTagItem cuts
     * it to "#y". Example: "hi #a #b" gives [#a, #b], or [a, b] when hasHash is false. Tokens that
     * are blank after the cut are skipped.
     */
    public ArrayList<String> pickTag(String msg,boolean hasHash){
		String[] tagChars  = msg.split(TAG_SPLIT_CHAR );
        ArrayList<String> tags = new ArrayList<>();
        for(String tag:tagChars){
            if(hasHash(tag)){
                tag = pickTagItem(tag);
                if(!hasHash) tag = tag.replace("#","");
                if(tag.trim().length()>=1) tags.add(tag);
            }
        }
        return tags;
    }

    public ArrayList<String> pickTag(String msg){
        return pickTag(msg,true);
    }

    /**
     * Returns the text from the first '#' up to the next space, with StringUtil.LINE_SEPARATOR
     * removed. Tokens from pickTag never contain a space, so the end is the token's length.
     */
    private String pickTagItem(String tag){
        int startindex = tag.indexOf("#");
        if(startindex<0){
            return "";
        }

        int lastindex = tag.indexOf(TAG_SPLIT_CHAR, startindex);
        if(lastindex < 0){
            lastindex = tag.length();
        }

        return tag.substring(startindex,lastindex).replace(StringUtil.LINE_SEPARATOR,"");
    }

	/**
	 * Joins the tags with a space after each, so the result ends in a space; a null list gives "".
	 */
	public String convertTagLine(ArrayList<String> mSelectTag) {
		if(mSelectTag == null){
			return "";
		}

		StringBuffer tags = new StringBuffer();
		for(String tag:mSelectTag){
			tags.append(tag);
			tags.append(TAG_SPLIT_CHAR);
		}
		return tags.toString();
	}

	/**
	 * Deletes by the value column, which addTag fills with the same text as name.
	 */
	public void deleteTag(TagEntity entity) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(entity.getTableName());
		sql.append(" WHERE ");
		sql.append("value");
		sql.append("=");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getValue()));
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	/**
	 * Makes msg's hashtags match tagchars. Tags from tagchars not found in msg are queued for
	 * appending, and hashtags in msg missing from tagchars are removed. Example: msg "hi #a",
	 * tagchars "#b". addTags is "#b ", then "#a" is removed to leave "hi", a space is added, and
	 * the result is "hi #b ". An empty msg returns tagchars as is.
	 */
	public String appendTag(String msg, String tagchars,int insert) {
		if(StringUtil.isEmpty(msg)) return tagchars;

		//insertTagCheck
		String[] tags = tagchars.split(TAG_SPLIT_CHAR);
		String addTags = "";
		for(String tag:tags){
			// A plain substring test, so a tag already present inside a longer word counts as
			// present and is not appended.
			if(msg.indexOf(tag) <=-1){
				addTags += tag + TAG_SPLIT_CHAR;
			}
		}

		// removeTagCheck
		ArrayList<String> msgTags = pickTag(msg);
		for(String msgTag:msgTags){
			if(Arrays.asList(tags).contains(msgTag) == false){
				// Removes the tag together with one neighbouring space, trying the trailing space
				// first, so the remaining words do not end up separated by a double space.
				msg = msg.replace(msgTag+ TAG_SPLIT_CHAR, "");
				msg = msg.replace( TAG_SPLIT_CHAR + msgTag, "");
			}
		}

		if (!StringUtil.isEmpty(addTags)) {
			// Searching from length - 1 finds only a space or line separator in the last position.
			// The extra space is added only when neither ends the message, so appended tags never
			// join the last word.
			int indexSpace = msg.indexOf( TAG_SPLIT_CHAR , msg.length() - 1);
			int indexLine = msg.indexOf(System.getProperty("line.separator"), msg.length() - 1);
			if (indexSpace < 0 && indexLine < 0) msg += TAG_SPLIT_CHAR;

		}

		// tags are always appended at the end of the message
		StringBuffer sbMsg = new StringBuffer(msg);
		sbMsg.insert(msg.length(), addTags);
		return sbMsg.toString();
	}

	/**
	 * Strips every hashtag pickTag finds, along with a neighbouring space where there is one. Any
	 * tag not next to a space is removed bare.
	 */
	public String removeTags(String msg) {
	    ArrayList<String> msgTags = pickTag(msg);
        for(String msgTag:msgTags){
            msg = msg.replace(msgTag+ TAG_SPLIT_CHAR, "");
            msg = msg.replace( TAG_SPLIT_CHAR + msgTag, "").replace(msgTag, "");
        }
		return msg;
	}

	public int getSnsType(String sessionKey) {
		return SNS_TYPE_SCRAP_BOX;
	}

	/**
	 * Falls back to the login hint when lastLogin is 0. getLoginActionName relies on that exact
	 * hint string to choose the login label. An unregistered snsType makes getRequest return null,
	 * and this method would then fail.
	 */
	public String getLastLoginDateString(int snsType) {
		RequestBase request = getRequest(snsType);
		long lastLogin = request.getLastLogin();

		String lastLoginText;
		if(lastLogin == 0){
			lastLoginText = mContext.getString(R.string.action_login_hint);
		}else{
			String loginDate = DateUtil.ConvertLongToDateString(lastLogin);
			String title = mContext.getString(R.string.logined_date);
			lastLoginText = String.format(title,loginDate);
		}
		return lastLoginText;
	}

	/**
	 * Shows the logout label unless the text is empty or equals the login hint produced by
	 * getLastLoginDateString.
	 */
	public String getLoginActionName(String lastLoginDateString) {
		String loginAction = mContext.getString(R.string.action_logout);
		if(StringUtil.isEmpty(lastLoginDateString) || lastLoginDateString.equals(mContext.getString(R.string.action_login_hint))){
			loginAction = mContext.getString(R.string.action_login);
		}
		return loginAction;
	}

	public EntityCollection selectHistory() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");
		return mDataAcceser.select(sql, new PostEntity());
	}

	/**
	 * Returns one row per distinct title. The groups are ordered by sended, newest first, and
	 * SQLite takes the other columns from a row of each group.
	 */
	public EntityCollection selectHistoryGroupTitle() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");

		sql.append(" GROUP BY  ");
		sql.append("title");

		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");
		return mDataAcceser.select(sql, new PostEntity());
	}

	public EntityCollection selectHistoryGroupProject() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");

		sql.append(" GROUP BY  ");
		sql.append("project");

		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");
		return mDataAcceser.select(sql, new PostEntity());
	}

	/**
	 * Matches on both sended and message, so a row whose message changed since it was loaded is
	 * not deleted.
	 */
	public void deleteHistory(PostEntity entity) throws Exception {

		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(entity.getTableName());
		sql.append(" WHERE ");

		sql.append("sended");
		sql.append("=");
		sql.append(entity.getSended());
		sql.append(" and ");

		sql.append("message");
		sql.append("=");
		sql.append(DatabaseUtils.sqlEscapeString(entity.getMessage()));

		sql.append(";");
		mDataAcceser.delete(sql);
	}
	public void deleteHistoryAll() throws Exception {

		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append("Posts");
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	/**
	 * Status -1 marks a failed send. error keeps the SNS name and errorsys the raw message, and
	 * the row is found by its sended key.
	 */
	public void updateHistoryError(String snsName,long sended, String msg) throws Exception{
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Posts");
		sql.append(" SET ");

		sql.append("status");
		sql.append(" = ");
		sql.append(-1);
		sql.append(" , ");

		sql.append("error");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(snsName));
		sql.append(" , ");

		sql.append("errorsys");
		sql.append(" = ");
		sql.append(DatabaseUtils.sqlEscapeString(msg));

		sql.append(" WHERE ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(sended);
		sql.append(";");
		mDataAcceser.update(sql);
	}


	/**
	 * Host-connection and SSL-peer exceptions switch the title to the network error. A message
	 * containing Notebook.guid switches both title and ticker to the notebook text. Line
	 * separators in snsName become commas before it fills the title format. Both the body and the
	 * intent extra end up as the unchanged errMsg.
	 */
	public void showErrorNotice(String snsName, Long sended, String errMsg) {

		// Notiece
		String title = mContext.getString(R.string.error_notice_title);
		String msg = errMsg;
		if( errMsg.indexOf("HttpHostConnectException") >=0 || errMsg.indexOf("SSLPeerUnverifiedException") >=0){
			title = mContext.getString(R.string.err_connect_network);
			msg = mContext.getString(R.string.err_connect_network);
		}
		String ticker;
		if(errMsg.indexOf("Notebook.guid") >=0 ){
			title = mContext.getString(R.string.valid_ever_findnot_notebook);
			ticker = mContext.getString(R.string.valid_ever_findnot_notebook);
		}else{
			ticker = mContext.getString(R.string.error_notice_ticker);
		}

		title = String.format(title,snsName.replace(StringUtil.LINE_SEPARATOR,","));
		msg = errMsg;
		// Tapping opens PostActivity with the history-load action, carrying the failed post's
		// sended value so it can find that row.
		Intent intent = new Intent(mContext, PostActivity.class);
		intent.setAction("intent_action_load_history");
		intent.putExtra("intent_key_send_request_date",sended);
		intent.putExtra("intent_key_send_request_msg", msg);

		int flags = Notification.FLAG_AUTO_CANCEL;
		showNotice(NOTICE_ID_ERROR,ticker ,title , msg , intent , flags);
	}

	public void hideNotice(int noticeId) {
		NotificationManager mNotificationManager =
				(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(noticeId);
	}

	/**
	 * The notice is ongoing and not auto-cancelled, so it stays until hideNotice cancels the same
	 * id. The PendingIntent uses request code 0.
	 */
	public void showNotice(int noticeId,String ticker,String title,String msg, Intent intent, int flags) {

		// 通知のを作る
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.app)
				.setContentText(msg)
				.setOngoing(true)
				.setAutoCancel(false);

		// バイブレーションを追加.
		notificationBuilder.setVibrate(new long[]{-1});

		// Must run before build() so the channel id is on the notification on API 26 and above.
		createChannel(notificationBuilder, title);

		// インテントを作成
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);

		// 通知を登録
		notificationBuilder.setContentIntent(contentIntent);
		NotificationManager mNotificationManager =(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(noticeId, notificationBuilder.build());

	}

	/**
	 * On API 26 and above it registers a low-importance channel with vibration and lights off, and
	 * points the builder at it. Re-creating an existing channel with the same values has no
	 * effect. Exceptions are printed and swallowed, so the notice is still posted.
	 */
	private void createChannel(NotificationCompat.Builder notificationBuilder, String title) {
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				NotificationChannel channel = new NotificationChannel("scrappost-channel-01", mContext.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW);
				channel.enableVibration(false);
			    channel.enableLights(false);
			    manager.createNotificationChannel(channel);
			    notificationBuilder.setChannelId("scrappost-channel-01");
		    }

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Looks a post up by its sended key whatever its status. It returns the first match, or null
	 * when the accessor returns no collection.
	 */
	public PostEntity selectHistory(long id) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" WHERE  ");
		sql.append("sended");
		sql.append(" = ");
		sql.append(id);
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result==null ? null : (PostEntity)result.get(0);
	}
	public void addTemplate(TemplatesEntity entity) throws Exception {
		entity.setCreated(Calendar.getInstance().getTimeInMillis());
		super.insert(entity);
	}

	public void updateTemplate(TemplatesEntity entity) throws Exception {
		entity.setModified(Calendar.getInstance().getTimeInMillis());
        super.update(entity);
	}

	public void deleteTemplate(TemplatesEntity entity) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append(" DELETE FROM ");
		sql.append(entity.getTableName());
		sql.append(" WHERE ");
		sql.append("auto_no");
		sql.append("=");
		sql.append(entity.getId());
		sql.append(";");
		mDataAcceser.delete(sql);
	}

	public EntityCollection selectTemplate(){
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Templates");
		sql.append(" ORDER BY  ");
		sql.append("created");
		sql.append(" DESC ");
		sql.append(";");
		return mDataAcceser.select(sql, new TemplatesEntity());
	}

	/**
	 * Expands placeholders in all three fields. $focus is removed from project and title only, so
	 * the message keeps any $focus marker for its caller.
	 */
	public PostEntity buildTemplate(TemplatesEntity template){
		PostEntity entity = new PostEntity();

		String project = parseTemplate(template.getProject());
		project = project.replace("$focus","");
		entity.setProject(project);

		String title = parseTemplate(template.getTitle());
		title = title.replace("$focus","");
		entity.setTitle(title);

		entity.setMessage(parseTemplate(template.getMessage()));

		return entity;
	}

	/**
	 * $df[pattern] blocks go first. Each find on the original text fills the leftmost remaining
	 * $df[...] in the working copy with the date for that pattern. "$df[yyyy]/$df[MM]" becomes
	 * year then month. The fixed tokens then come from preferences, Build fields and Manager.
	 */
	public String parseTemplate(String templateMsg) {

		String regex = "\\$df\\[(.+?)\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(templateMsg);
		while (matcher.find()){
			String dtf = matcher.group(1);
			if(StringUtil.isEmpty(dtf)==false){
				String dateText = DateUtil.getDateFromPtn(dtf);
				Pattern p = Pattern.compile("\\$df\\[.+?\\]");
				Matcher m = p.matcher(templateMsg);
				templateMsg=m.replaceFirst(dateText);
			}
		}

		// $dts must be replaced before $dt. Otherwise "$dt" would match the start of "$dts" and
		// leave a stray "s".
		String ptn = PreferenceHelper.getDateFormat(mContext);
		String dateText = DateUtil.getDateFromPtn(ptn);
		String timeText = DateUtil.getDateFromPtn(PreferenceHelper.getTimeFormat(mContext));
		String replaceText = dateText + " " + timeText;
		templateMsg = StringUtil.replaceAll(templateMsg,"$dts",replaceText);




		replaceText = DateUtil.getDateFromPtn(PreferenceHelper.getDateFormat(mContext));
		templateMsg = StringUtil.replaceAll(templateMsg,"$dt",replaceText);

		replaceText = DateUtil.getDateFromPtn(PreferenceHelper.getTimeFormat(mContext));
		templateMsg = StringUtil.replaceAll(templateMsg,"$ts",replaceText);

		replaceText = DateUtil.getDateFromPtn("EEE");
		templateMsg = StringUtil.replaceAll(templateMsg,"$week",replaceText);

		replaceText = Build.MODEL;
		templateMsg = StringUtil.replaceAll(templateMsg,"$model",replaceText);

		replaceText = Build.VERSION.RELEASE;
		templateMsg = StringUtil.replaceAll(templateMsg,"$os",replaceText);

		replaceText = Build.BRAND;
		templateMsg = StringUtil.replaceAll(templateMsg,"$brand",replaceText);

		replaceText = Manager.getFreeMemoryDouble(mContext) + "M";
		templateMsg = StringUtil.replaceAll(templateMsg,"$fmemory",replaceText);

		// Reads the first four entries by position, so getFreeSize must return at least four.
		ArrayList<String> sizeInfo = Manager.getFreeSize();
		String totalIn = sizeInfo.get(0);
		String freeIn = sizeInfo.get(1);
		String totalSd = sizeInfo.get(2);
		String freeSd = sizeInfo.get(3);
		templateMsg = StringUtil.replaceAll(templateMsg,"$totalspace",totalIn);
		templateMsg = StringUtil.replaceAll(templateMsg,"$totalsdspace",totalSd);
		templateMsg = StringUtil.replaceAll(templateMsg,"$fspace",freeIn);
		templateMsg = StringUtil.replaceAll(templateMsg,"$fsdspace",freeSd);


		return templateMsg;
	}

	/**
	 * Clears every default first, so at most one template is default afterwards. The chosen one is
	 * set to 1 when its current value is not 1. A template that was default (1) ends with 0, which
	 * leaves no default.
	 */
	public void switchDefaultTemplate(TemplatesEntity entity) throws Exception {
		clearDefaultTemplate();
		int defaultTemplate = (entity.getDefault()==1) ? 0:1;
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Templates");
		sql.append(" SET ");
		sql.append("default_template");
		sql.append(" = ");
		sql.append(defaultTemplate);
		sql.append(" WHERE ");
		sql.append("auto_no");
		sql.append(" = ");
		sql.append(entity.getId());
		sql.append(";");
		mDataAcceser.update(sql);
	}

	public void clearDefaultTemplate() throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ");
		sql.append("Templates");
		sql.append(" SET ");
		sql.append("default_template");
		sql.append(" = ");
		sql.append(" 0 ");
		sql.append(";");
		mDataAcceser.update(sql);
	}

	/**
	 * Returns the first template with default_template = 1, or null when the accessor returns no
	 * collection.
	 */
	public TemplatesEntity getDefaultTemplate() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Templates");
		sql.append(" WHERE  ");
		sql.append("default_template");
		sql.append(" = ");
		sql.append(" 1 ");
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, new TemplatesEntity());
		return result==null ? null : (TemplatesEntity)result.get(0);

	}

	/**
	 * The id text goes into the SQL without quoting, so it must be a bare number.
	 */
	public TemplatesEntity getTemplateById(String id) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Templates");
		sql.append(" WHERE  ");
		sql.append("auto_no");
		sql.append(" = ");
		sql.append( id);
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, new TemplatesEntity());
		return result==null ? null : (TemplatesEntity)result.get(0);
	}

	public FormsEntity getFormById(int id) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("forms");
		sql.append(" WHERE  ");
		sql.append("id");
		sql.append(" = ");
		sql.append( id);
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, new FormsEntity());
		return result==null ? null : (FormsEntity)result.get(0);
	}

	public PostEntity selectLastHistory() {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ");
		sql.append("Posts");
		sql.append(" ORDER BY  ");
		sql.append("sended");
		sql.append(" DESC ");
		sql.append(" LIMIT 1  ");
		sql.append(";");
		EntityCollection result = mDataAcceser.select(sql, new PostEntity());
		return result==null ? null : (PostEntity)result.get(0);

	}

	/**
	 * 0 when selectTemplate returns null, otherwise the collection's count.
	 */
	public int selectTemplateCnt() {
		EntityCollection templates = this.selectTemplate();
		return templates == null ? 0 : templates.count();
	}


	/**
	 * Gives the resource name that matches the current drawable; it is used to build the img tag
	 * text.
	 */
	public String getEverCheckBoxStatus() {
		return getEverCheckBoxStatusRid() == R.drawable.btn_checkbox_off ?
				"btn_checkbox_off" : "btn_checkbox_on";
	}

	/**
	 * Preference value "0" or no value means off; any other stored value means on.
	 */
	public int getEverCheckBoxStatusRid() {
		return PreferenceHelper.getString(mContext, "key_ever_checkbox_status", "0").equals("0") ?
				R.drawable.btn_checkbox_off : R.drawable.btn_checkbox_on;
	}

	/**
	 * Writes the opposite value and returns the drawable for the new state.
	 */
	public int toggleEverCheckBoxStatus() {
		if(this.getEverCheckBoxStatusRid() ==  R.drawable.btn_checkbox_off){
			PreferenceHelper.saveString(mContext,"key_ever_checkbox_status","1");
		}else{
			PreferenceHelper.saveString(mContext,"key_ever_checkbox_status","0");
		}
		return this.getEverCheckBoxStatusRid();
	}
	/**
	 * The font size is truncated to int, so 14.7 becomes 14. The on and off tags are each replaced
	 * by images of that size. The text itself is not changed, only covered by spans.
	 */
	public static Spanned buildHtmlMessage(Context context,String msg,float fontSize){
		int textSize = ((int)fontSize);
		SpannableString spannable = new SpannableString(msg);

		replaceSpan(context, spannable, textSize, R.drawable.btn_checkbox_on, "btn_checkbox_on");
		replaceSpan(context, spannable, textSize, R.drawable.btn_checkbox_off, "btn_checkbox_off");

		return spannable;
	}

	/**
	 * Finds each occurrence of the tag text and covers exactly its characters with an ImageSpan,
	 * using a new Drawable for each one. With textSize 14 the bounds are (2, 2, 16, 16). The
	 * search restarts at findIndex + 1 and ends when indexOf returns -1.
	 */
	private static void replaceSpan(Context context, SpannableString spannable, int textSize, int imgRid, String imgTag) {
		// replace every occurrence of the image tag with an image span
		boolean isFind=true;
		int st=0;

		String search = getEverCheckBoxStatusTag(imgTag);
		int len = search.length() ;
		String msg = spannable.toString();

		while(isFind){
			int findIndex =	msg.indexOf(search,st);
			if(findIndex < 0)	break;

			Drawable d = context.getResources().getDrawable(imgRid);
			d.setBounds(2, 2, textSize + 2, textSize + 2);
			ImageSpan is = new ImageSpan(d,imgTag);
			spannable.setSpan(is, findIndex, findIndex+len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 次の検索位置へ移動
			st=findIndex+1;
		}

	}

	/**
	 * toString drops the spans, so the characters under each ImageSpan come back as the literal
	 * img tag text.
	 */
	public String formMsgToEntity(EditText metMsg) {
		String msg = metMsg.getText().toString();
		msg = msg.replaceAll(getEverCheckBoxStatusTag("btn_checkbox_on"), "<img src=\"btn_checkbox_on\"  />");
		msg = msg.replaceAll(getEverCheckBoxStatusTag("btn_checkbox_off"), "<img src=\"btn_checkbox_off\"  />");

		return msg;
	}

	/**
	 * Turns the off tag into U+25A1 and the on tag into U+25A0, one character each. Null or empty
	 * input gives "".
	 */
	public static String removeHtmlMessage(String message) {
		if(StringUtil.isEmpty(message)){
			return "";
		}
		return message.replace("<img src=\"btn_checkbox_off\"  />","\u25a1")
				.replace("<img src=\"btn_checkbox_on\"  />","\u25a0");
	}

	public String getEverCheckBoxStatusTag() {
		String imgResourceName = getEverCheckBoxStatus();
		return getEverCheckBoxStatusTag(imgResourceName);
	}

	/**
	 * The two spaces before the slash must match the literal tags in removeHtmlMessage. Otherwise
	 * the tags written here would not be converted back.
	 */
	private static String getEverCheckBoxStatusTag(String imgResourceName) {
		return "<img src=\"" +imgResourceName +"\"  />";
	}

	public void insertTag(TagEntity entity) throws Exception{
		insert(entity);
	}


	/**
	 * Encodes the list as comma-separated "itemId:show" pairs, for example "1:true,2:false". Null
	 * or empty gives "". loadStamp reads this format back.
	 */
	public String parseStampPreference(ArrayList<StampItem> list){
		StringBuilder result = new StringBuilder();
		if(list==null || list.size() == 0){
			return result.toString();
		}

		for(StampItem stampItem:list){
			if(result.length()>0){
				result.append(",");
			}
			result.append(stampItem.getItemId());
			result.append(":");
			result.append(stampItem.getShow());
		}
		return result.toString();
	}

	/**
	 * Reads the "id:show" list, falling back to the default where stamps 1 to 16 are shown and 17
	 * and 18 hidden. Each id must be between 1 and 18 because it indexes STAMP_ICON_ID and
	 * STAMP_TITLE at id - 1. Boolean.valueOf gives false for anything but "true" in any case. List
	 * order follows the stored string, not the ids.
	 */
	public ArrayList<StampItem> loadStamp(){
		//itemId,isShow
		ArrayList<StampItem> list = new ArrayList<StampItem>();
		String value = PreferenceHelper.getString(mContext,PreferenceHelper.KEY_STAMP_LIST,"");
		if(StringUtil.isEmpty(value)){
			value = "1:true,2:true,3:true,4:true,5:true,6:true,7:true,8:true,9:true,10:true,11:true,12:true,13:true,14:true,15:true,16:true,17:false,18:false";

		}
		String[] stamps = value.split(",");
		for(int i=0;i < stamps.length;i++){
			String[] stamp = stamps[i].split(":");
			int stampId = Integer.valueOf(stamp[0]);
			boolean show = Boolean.valueOf(stamp[1]);
			int index = stampId -1;
			String icon = STAMP_ICON_ID[index];
			int titleRid = STAMP_TITLE[index];
			list.add(new StampItem(mContext, stampId, icon,titleRid,show));
		}

		return list;
	}

}
