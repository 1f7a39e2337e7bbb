/*
 * Keeps one row of the "Posts" table together with the images attached to it. The constructor
 * registers each column and its type with the Entity base, and the typed getters and setters read
 * and write those columns by name. Image URIs are held in memory, joined into the paths column by
 * setPaths(Context) and split back out by loadPaths, while addImageInfo separately records a file
 * path and MIME type for each image. getDivideMessage hands out the message in MAX_LENGTH slices
 * over successive calls, with mDivideIndex as the cursor it shares with getFileData. Preferences
 * read through PreferenceHelper decide tag removal, dividing and image scaling.
 */
package net.calretor.scrappost.entities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.util.StringUtil;
import net.calretor.scrappost.models.PostModel;
import net.calretor.scrappost.util.PreferenceHelper;
import net.calretor.scrappost.util.image.ImageUtil;

public class PostEntity extends Entity implements Serializable {

    public static final String TABLE_NAME = "Posts";
    public static final String COL_ID = "auto_no";
    public static final String COL_PROJECT = "project";
    public static final String COL_TITLE = "title";
    public static final String COL_MESSAGE = "message";
    public static final String COL_IMAGE_URL = "col_image_url";
    public static final String COL_PATHS = "paths";
    public static final String COL_OPTIONS = "options";
    public static final String COL_ORDER = "sort_order";
    public static final String COL_ERROR = "error";
    public static final String COL_ERROR_SYS = "errorsys";
    public static final String COL_SENDED = "sended";
    public static final String COL_STATUS = "status";
    public static final String COL_RESERVED = "reserved";
    public static final String COL_PARENT_ID = "parentId";
    public static final String COL_RELATION_ID = "relationId";
    public static final String COL_CREATED = "created";
    public static final String COL_MODIFIED = "modified";

    /**
     * Separator between URI strings in the paths column; setPaths joins with it and loadPaths
     * splits on it, so both must use the same value.
     */
    static final String IMG_PATH_SEPARATOR = ",";
    /**
     * Character length of one message chunk in getDivideMessage and getDivideSize. A value of 0
     * turns dividing off.
     */
    public int MAX_LENGTH = 150;
    /**
     * Zero-based number of the next slice getDivideMessage will return; it goes back to 0 once the
     * last slice has been handed out. getFileData returns null while it is above 0.
     */
    public int mDivideIndex = 0;
    public int mDivideSize = 0;
    public Context mContext;

    /**
     * Per-target send switches, each true until its setter changes it.
     */
    boolean isPostFaceBook = true;
    boolean isPostTwitter = true;
    boolean isPostEvernote = true;
    boolean isPostInstagram = true;
    boolean isPostTumblr = true;
    boolean isPostOnenote = true;
    boolean isPostMixi = true;

    /**
     * Marked transient, so Java serialization skips it and it comes back null; hasImage,
     * getImageCnt, addImageUri and loadPaths check it for null for that reason.
     * mImageUriStringList holds the same URIs as serializable strings.
     */
    transient List<Uri> mImageUriList = null;
    /**
     * Starts null; addImageUri and loadPaths create it on first use, so getImageUriStringList can
     * return null before either runs.
     */
    List<String> mImageUriStringList = null;
    /**
     * Filled by addImageInfo, not by addImageUri or loadPaths, so its size can differ from
     * mImageUriList; getFileData and convImageToPath check their index against this list.
     */
    List<String> mImageFilePath = null;
    /**
     * MIME type for the path at the same index of mImageFilePath; an entry is null when no type
     * could be found.
     */
    List<String> mImageMimetype = null;
    /**
     * Last scaled image produced by getCropImage; deleteCropImage deletes this file.
     */
    File mCropImage;

    protected String mimeType;


    /**
     * Each column is registered with the Entity base along with its storage type; COL_ID alone
     * passes the extra true argument.
     */
    public PostEntity() {
        super(TABLE_NAME);
        super.add(COL_ID, TYPE_TEXT, true);
        super.add(COL_PROJECT, TYPE_TEXT);
        super.add(COL_TITLE, TYPE_TEXT);
        super.add(COL_MESSAGE, TYPE_TEXT);
        super.add(COL_PATHS, TYPE_TEXT);
        super.add(COL_OPTIONS, TYPE_TEXT);
        super.add(COL_ORDER, TYPE_TEXT);
        super.add(COL_ERROR, TYPE_TEXT);
        super.add(COL_ERROR_SYS, TYPE_TEXT);
        super.add(COL_SENDED, TYPE_INTEGER);
        super.add(COL_STATUS, TYPE_INTEGER);
        super.add(COL_RESERVED, TYPE_INTEGER);
        super.add(COL_PARENT_ID, TYPE_INTEGER);
        super.add(COL_RELATION_ID, TYPE_INTEGER);
        super.add(COL_CREATED, TYPE_INTEGER);
        super.add(COL_MODIFIED, TYPE_INTEGER);

        // Starting with empty lists lets addImageInfo add to the path and MIME lists without a
        // null check; mImageUriStringList is left null here.
        mImageUriList = new ArrayList<Uri>();
        mImageFilePath = new ArrayList<String>();
        mImageMimetype = new ArrayList<String>();

    }

    /**
     * The image lists and crop file are shared by reference, so adding an image through either
     * entity changes both. The isPost* flags, mImageUriStringList, mDivideIndex and mContext are
     * not carried over and keep this instance's values.
     */
    protected void copyEntity(PostEntity entity) {
        _columnCollection = entity.getEntity();
        mImageUriList = entity.mImageUriList;
        mImageFilePath = entity.mImageFilePath;
        mImageMimetype = entity.mImageMimetype;
        mCropImage = entity.mCropImage;
    }


    public boolean isPostInstagram() {
        return isPostInstagram;
    }
    public boolean isPostOnenote() {
        return isPostOnenote;
    }

    public void setPostInstagram(boolean isPostInstagram) {
        this.isPostInstagram = isPostInstagram;
    }

    public boolean isPostTumblr() {
        return isPostTumblr;
    }
    public void setPostTumblr(boolean isPostTumblr) {
        this.isPostTumblr = isPostTumblr;
    }
    public boolean isPostMixi() {
        return isPostMixi;
    }

    public void setPostMixi(boolean isPostMixi) {
        this.isPostMixi = isPostMixi;
    }

    public boolean isPostFaceBook() {
        return isPostFaceBook;
    }

    public void setPostFaceBook(boolean isFaceBook) {
        isPostFaceBook = isFaceBook;
    }

    public boolean isPostTwitter() {
        return isPostTwitter;
    }

    public void setPostTwitter(boolean isTwitter) {
        isPostTwitter = isTwitter;
    }

    public boolean isPostEvernote() {
        return isPostEvernote;
    }

    public void setPostEvernote(boolean isEvernote) {
        isPostEvernote = isEvernote;
    }

    public void setPostOnenote(boolean isOnenote) {
        isPostOnenote = isOnenote;
    }

    public String getId() {
        return getValue(COL_ID);

    }


    /**
     * Returns a new, empty entity with the same columns the constructor registers.
     */
    @Override
    public Entity getInstance() {
        return new PostEntity();
    }

    public String getProject() {
        return getValue(COL_PROJECT);
    }

    public String getTitle() {
        return getValue(COL_TITLE);
    }

    public String getError() {

        return getValue(COL_ERROR);
    }


    public int getStatus() {

        return getIntValue(COL_STATUS);
    }

    public void setStatus(int value) {
        setValue(COL_STATUS, value);
    }

    public String getPaths() {

        return getValue(COL_PATHS);
    }


    public void setTitle(String value) {
        setValue(COL_TITLE, value);
    }

    public void setProject(String value) {

        setValue(COL_PROJECT, value);
    }


    public void setError(String value) {

        setValue(COL_ERROR, value);
    }

    public void setPaths(String value) {
        setValue(COL_PATHS, value);
    }

    public String getMessage() {

        return getValue(COL_MESSAGE);
    }

    public void setMessage(String value) {

        setValue(COL_MESSAGE, value);
    }

    public String getOrder() {

        return getValue(COL_ORDER);
    }
    public void setOrder(String value) {
        setValue(COL_ORDER, value);
    }

    public Long getSended() {
        return getLongValue(COL_SENDED);
    }

    public void setSended(Long value) {
        setValue(COL_SENDED, value);
    }

    public Long getReserved() {
        return getLongValue(COL_RESERVED);
    }

    public void setReserved(Long value) {
        setValue(COL_RESERVED, value);
    }

    public Long getParentID() {
        return getLongValue(COL_PARENT_ID);
    }
    public void setParentID(Long value) {
        setValue(COL_PARENT_ID, value);
    }

    public Long getRelationID() {
        return getLongValue(COL_RELATION_ID);
    }

    public void setRelationID(Long value) {
        setValue(COL_RELATION_ID, value);
    }

    public Long getCreated() {
        return getLongValue(COL_CREATED);
    }

    public void setCreated(Long value) {
        setValue(COL_CREATED, value);
    }

    public Long getModified() {
        return getLongValue(COL_MODIFIED);
    }

    public void setModified(Long value) {
        setValue(COL_MODIFIED, value);
    }

    /**
     * Reads mImageUriList directly with no bounds check, so index must be below getImageCnt().
     */
    public Uri getImageUrl(int index) {
        return mImageUriList.get(index);
    }

    /**
     * mImageFilePath is filled in step with mImageMimetype by addImageInfo. Returns
     * null for an index past its end or while a divided message is mid-sequence. Otherwise it
     * prefers the scaled copy over the original.
     */
    public File getFileData(Context context, int index) throws IOException {
        File ret = null;
        if (mImageFilePath != null && mImageFilePath.size() > index) {
            if (mDivideIndex <= 0) {
                String fileName = mImageFilePath.get(index);
                File file = new File(fileName);
                File croppedFile = getCropImage(context, file);
                if (croppedFile != null) {
                    ret = croppedFile;
                } else {
                    ret = file;
                }
            }
        }

        return ret;
    }

    /**
     * When the "key_common_crop_image_size" preference is on, scales the file with
     * ImageUtil.scaleImage, passing the "key_common_image_size" preference (720 by default) as the
     * limit, and keeps the result in mCropImage. The method returns mCropImage in either case,
     * which is null until a scale has run.
     */
    protected File getCropImage(Context context, File file) throws IOException {

        if (PreferenceHelper.getBoolean(context, "key_common_crop_image_size", false)) {
            int limit = PreferenceHelper.getInt(context, "key_common_image_size", 720);
            mCropImage = ImageUtil.scaleImage(context, file.getPath(), limit);
        }
        return mCropImage;
    }

    public boolean hasImage() {
        if (mImageUriList != null && mImageUriList.size() > 0) {
            return true;
        }
        return false;
    }

    private String getTitleEscape() {
        String title = getTitle();
        if (StringUtil.isEmpty(title)) {
            title = "";
        } else {
            title = StringUtil.fromHtml(title);
        }
        return title;
    }

    /**
     * Returns null rather than an empty list when the message is null or empty; otherwise
     * PostModel.pickTag extracts the tags.
     */
    public List<String> getTags() {
        String postMessage = getValue(COL_MESSAGE);
        List<String> matchStrs = null;
        if (!StringUtil.isEmpty(postMessage)) {
            matchStrs = new PostModel().pickTag(postMessage, false);
        }
        return matchStrs;

    }

    /**
     * Reads mContext, which must be set before calling. ScrapboxPostEntity.getAutoTitle sets it.
     * Tags are removed only while the hashtag preference is "0".
     */
    public String getMessageWithoutTags() {
        String postMessage = getValue(COL_MESSAGE);
        if (StringUtil.isEmpty(postMessage)) {
            // An empty message gives null here, whereas getDivideMessage gives "".
            return null;
        }

        String conv_type = PreferenceHelper.getString(mContext, "key_ever_hashtag_conver", "0");
        if (conv_type.equals("0")) {
            PostModel postModel = new PostModel();
            postMessage = postModel.removeTags(postMessage);
        }
        return postMessage;

    }

    /**
     * Slices the text from getMessage(), so a subclass override such as ScrapboxPostEntity's
     * encoded message is what gets divided. Each call returns one slice and advances mDivideIndex;
     * a message of MAX_LENGTH characters or fewer comes back whole and leaves the index alone.
     */
    public String getDivideMessage(Context context, int snsType) {
        String ret = getMessage();
        if (StringUtil.isEmpty(ret)) {
            ret = "";
        } else {
            // Only PostModel.SNS_TYPE_MIXI selects the second pair of preference keys; every other
            // type uses the first pair.
            String divideEnabledKey = "key_twitter_divide_post";
            if (snsType == PostModel.SNS_TYPE_MIXI) {
                divideEnabledKey = "key_mixi_divide_post";
            }
            String isEnabledDivideMsg = PreferenceHelper.getString(context, divideEnabledKey, "0");
            String divideMsgOrderKey = "key_twitter_divide_msg_order";
            if (snsType == PostModel.SNS_TYPE_MIXI) {
                divideMsgOrderKey = "key_mixi_divide_msg_order";
            }
            String divideMsgOrder = PreferenceHelper.getString(context, divideMsgOrderKey, "0");
            if (MAX_LENGTH != 0 && ret.length() > MAX_LENGTH) {
                // With the divide preference at "1", each call restarts at slice 0 in forward
                // order, so it returns the first MAX_LENGTH characters every time.
                if (isEnabledDivideMsg.equals("1")) {
                    mDivideIndex = 0;
                    divideMsgOrder = "0";
                }
                // Example with MAX_LENGTH 150 and a 400-character message: successive calls give
                // ranges 0–150, 150–300, then 300–450 clamped to 300–400.
                int start = mDivideIndex * MAX_LENGTH;
                int end = start + MAX_LENGTH;
                if (end > ret.length()) {
                    end = ret.length();
                }
                mDivideIndex++;
                // After the slice that reaches the end, the index is back at 0, so the next call
                // starts over with the first slice.
                if (end >= ret.length()) {
                    mDivideIndex = 0;
                }
                if (divideMsgOrder.equals("0")) {
                    ret = ret.substring(start, end);
                } else {
                    int dif = end - start;
                    start = ret.length() - end;
                    end = start + dif;
                    ret = ret.substring(start, end);
                }
            }

        }
        return ret;
    }
    /**
     * Runs the two-argument version first in every case, so mDivideIndex advances even when a
     * non-zero index makes this return "".
     */
    public String getDivideMessage(Context context, int index, int snsType) {
        String retMsg = getDivideMessage(context, snsType);
        if (index != 0) {
            retMsg = "";
        }
        return retMsg;
    }
    /**
     * Gives the slice count for getDivideMessage, taking the preference key directly rather than
     * deriving it from a type. Example: a 400-character message with MAX_LENGTH 150 and the
     * preference at "0" gives ceil(400 / 150) = 3; an empty or short message, or any other
     * preference value, gives 1.
     */
    public int getDivideSize(Context context, String divideEnabledKey) {
        int ret = 1;
        String msg = getMessage();
        if (!StringUtil.isEmpty(msg)) {
            if (MAX_LENGTH != 0 && msg.length() > MAX_LENGTH) {
                String isEnabledDivideMsg = PreferenceHelper.getString(context, divideEnabledKey, "0");
                if (isEnabledDivideMsg.equals("0")) {
                    ret = (int)Math.ceil((double) msg.length() / MAX_LENGTH);
                }
            }
        }
        return ret;
    }

    /**
     * Adds to both URI lists but not to the path and MIME lists, which addImageInfo fills. uri
     * must be non-null because toString is called on it.
     */
    public void addImageUri(Uri uri) {
        if (mImageUriList == null) {
            mImageUriList = new ArrayList<Uri>();
        }
        mImageUriList.add(uri);
        if (mImageUriStringList == null) {
            mImageUriStringList = new ArrayList<String>();
        }
        mImageUriStringList.add(uri.toString());

    }
    /**
     * Returns the live list, and null until a URI has been added or loaded.
     */
    public List<String> getImageUriStringList()
    {
        return mImageUriStringList;
    }

    /**
     * Looks the URI up through the ContentResolver and records the file path and MIME type from
     * the first row of the result. When the query returns no cursor, the URI's own path is used
     * and the type comes from its extension: "/x/photo.JPG" gives "jpg", which MimeTypeMap maps to
     * "image/jpeg"; a path without a dot gets a null type.
     */
    public void addImageInfo(ContentResolver cr, Uri uri) {
        String[] columns = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = cr.query(uri, columns, null, null, null);
        String filePath;
        String mimeType;
        if (cursor != null) {
            cursor.moveToFirst();

            filePath = cursor.getString(cursor.getColumnIndex(columns[0]));
            mimeType = cursor.getString(cursor.getColumnIndex(columns[1]));

            mImageFilePath.add(filePath);
            mImageMimetype.add(mimeType);
            cursor.close();
        } else {
            filePath = uri.getPath();
            int index = filePath.lastIndexOf('.');
            String ext = null;
            if (index >= 0) {
                ext = filePath.substring(index + 1);
            }
            MimeTypeMap mtm = MimeTypeMap.getSingleton();
            mimeType = ext == null ? null : mtm.getMimeTypeFromExtension(ext.toLowerCase());

            mImageFilePath.add(filePath);
            mImageMimetype.add(mimeType);
        }

    }

    public int getImageCnt() {
        return mImageUriList == null ? 0 : mImageUriList.size();
    }

    /**
     * One send per image, with a floor of one for a post without images: 0 images give 1, 3 images
     * give 3.
     */
    public int getSendCnt() {
        int ret = 1;
        int imgCnt = getImageCnt();
        if (imgCnt != 0) {
            ret = imgCnt;
        }
        return ret;

    }

    /**
     * Returns true when no scaled file exists, otherwise the result of File.delete.
     */
    public boolean deleteCropImage(Context context) {
        return mCropImage == null ? true : mCropImage.delete();
    }

    /**
     * Example: URIs u1 and u2 are stored as "u1,u2"; a post without images stores "".
     */
    public void setPaths(Context context) {
        if (!hasImage()) {
            setValue(COL_PATHS, "");
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (Uri imageUri : mImageUriList) {

            String uri = imageUri.toString();
            if (sb.length() > 0) {
                sb.append(IMG_PATH_SEPARATOR);
            }
            sb.append(uri);
        }
        setValue(COL_PATHS, sb.toString());

    }


    public void loadPaths() {
        String paths = getValue(COL_PATHS);
        loadPaths(paths);
    }

    /**
     * Replaces the contents of both URI lists with the URIs in paths, so "u1,u2" gives two
     * entries. A null or empty string returns at once and leaves the current lists as they are;
     * mImageFilePath and mImageMimetype are not changed either way.
     */
    public void loadPaths(String paths) {
        if (StringUtil.isEmpty(paths)) {
            return;
        }
        if (mImageUriList == null) {
            mImageUriList = new ArrayList<Uri>();
        }
        mImageUriList.clear();
        if (mImageUriStringList == null) {
            mImageUriStringList = new ArrayList<String>();
        }
        mImageUriStringList.clear();
        String[] path_chars = paths.split(IMG_PATH_SEPARATOR);
        if (path_chars == null || path_chars.length == 0) {
            return;
        }
        for(String path_string : path_chars) {
            Uri uri = Uri.parse(path_string);
            mImageUriList.add(uri);
            mImageUriStringList.add(uri.toString());
        }
    }
}
