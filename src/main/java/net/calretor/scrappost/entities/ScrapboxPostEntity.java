/*
 * Turns a stored post into the text that gets sent: it shares another PostEntity's columns and
 * image lists, fills in a title when the stored one is empty, and returns the message encoded with
 * NetworkUtil.encode. getMessageWithImage uploads each image with a multipart POST to the URL held
 * in the "key_image_upload_url" preference and puts the returned link into the encoded message.
 * Because getMessage is overridden, the inherited getDivideMessage and getDivideSize work on the
 * encoded text. Uploads run as blocking HttpURLConnection calls on the caller's thread.
 */
package net.calretor.scrappost.entities;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.StringUtil;
import net.calretor.scrappost.activities.SettingActivity;
import net.calretor.scrappost.util.PreferenceHelper;
import net.calretor.scrappost.util.date.DateUtil;
import net.calretor.scrappost.util.network.HttpMultipartSender;
import net.calretor.scrappost.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrapboxPostEntity extends PostEntity  {

    /**
     * PostEntity() runs first and registers the columns and fresh lists; copyEntity then replaces
     * them with those of entity.
     */
    public ScrapboxPostEntity(PostEntity entity) {
        copyEntity(entity);
    }

    /**
     * Used only when the stored title is "". Mode 0 gives a date, 1 a date and time, 2 a time.
     * Mode 3 gives the first 40 chars of the message without tags and line separators. Mode 4
     * gives its first line. Any other mode gives the local date. mContext is set first because
     * getMessageWithoutTags reads it.
     */
    public String getAutoTitle(Context context) {
        String title;
        mContext = context;
        if (getTitle().equals("")) {
            String typeKey = PreferenceHelper.getString(context, "key_common_empty_title", "0");
            if (typeKey.equals("0")) {
                title = SettingActivity.getDatefromDateFormat(context);
            } else if (typeKey.equals("1")) {
                title = SettingActivity.getDatefromDateTimeFormat(context);
            } else if (typeKey.equals("2")) {
                title = SettingActivity.getDatefromTimeFormat(context);
            } else if (typeKey.equals("3")) {
                title = super.getMessageWithoutTags();
                if (StringUtil.isEmpty(title)) {
                    title = SettingActivity.getDatefromDateTimeFormat(context);
                } else {
                    title = title.replace("<img src=\"btn_checkbox_off\"  />", "");
                    title = title.replace("<img src=\"btn_checkbox_on\"  />", "");
                    // Line separators are removed rather than replaced by spaces, so the lines run
                    // together before the 40-character cut.
                    title = title.replace(System.getProperty("line.separator"), "").trim();

                    if (StringUtil.isEmpty(title)) {
                        title = SettingActivity.getDatefromDateTimeFormat(context);
                    } else {
                        // Example: a 100-character message keeps characters 0–39; a 12-character
                        // one is kept whole.
                        int substrInx = 40;
                        if (substrInx > title.length()) substrInx = title.length();
                        title = title.substring(0, substrInx);
                    }


                }
            } else if (typeKey.equals("4")) {
                title = super.getMessageWithoutTags();
                if (StringUtil.isEmpty(title)) {
                    title = SettingActivity.getDatefromDateTimeFormat(context);
                } else {
                    // With no line separator, the whole message is used.
                    int sepaStart = title.indexOf(System.getProperty("line.separator"));
                    if (sepaStart != -1) {
                        title = title.substring(0, sepaStart);
                    }
                    title = title.replace("<img src=\"btn_checkbox_off\"  />", "");
                    title = title.replace("<img src=\"btn_checkbox_on\"  />", "");
                    title = title.trim();
                    if (StringUtil.isEmpty(title)) {
                        title = SettingActivity.getDatefromDateTimeFormat(context);
                    }
                }
            }  else {
                title = DateUtil.getLocalDate(context);
            }
        } else {
            title = getTitle();

        }
        return title;
    }

    /**
     * 本文
     */
    @Override
    public String getMessage() {
        // A null or empty message becomes "" without encoding, so callers such as
        // getMessageWithImage can search and append to the result.
        String raw = super.getMessage();
        if (StringUtil.isEmpty(raw)) {
            raw = "";
        } else {
            raw = NetworkUtil.encode(raw);
        }
        return raw;

    }

    /**
     * Each uploaded image replaces its "[image_N]" marker, with N counted from 1. The marker and
     * the image link are encoded because the message is encoded. Images with no marker are added
     * after the message, each on a line of its own. A failed upload gives "", is skipped, and
     * leaves its marker in place.
     */
    public String getMessageWithImage(Context context) {
        String msg = getMessage();
        int imgCnt = getImageCnt();
        String imgMsg = "";
        for (int i = 0; i < imgCnt; i++) {
            String imgUrl = convImageToPath(context, i);
            if (imgUrl.length() == 0) continue;
            imgUrl = NetworkUtil.encode(imgUrl);
            // Example: the second image (i = 1) looks for "[image_2]".
            String imgMark = "[image_n]".replace("_n", "_" + (i + 1));
            imgMark = NetworkUtil.encode(imgMark);
            int imgMarkIndex = msg.indexOf(imgMark);
            if (imgMarkIndex > -1) {
                // String.replace swaps every occurrence, so a marker repeated in the message gets
                // the link each time.
                msg = msg.replace(imgMark, imgUrl);
            } else {
                imgMsg += NetworkUtil.encode(System.getProperty("line.separator"));
                imgMsg += imgUrl;
            }


        }
        msg += imgMsg;
        return msg;

    }
    /**
     * Uploads the image at position and returns its link in square brackets, such as "[u]" for a
     * response url of "u". It returns "" when there is no path at that position, the path is
     * empty, the server answers with anything but HTTP 200, the response cannot be parsed, or an
     * IOException occurs.
     */
    private String convImageToPath (Context context,final int position) {
        String ret = "";
        if (mImageFilePath == null || mImageFilePath.size() <= position) {
            return ret;
        }
        String path = mImageFilePath.get(position);
        if (StringUtil.isEmpty(path)) {
            return ret;
        }
        try {

            File imgFile = new File(path);
            // The scaled copy is uploaded instead of the original when getCropImage has one.
            File scaleImg = getCropImage(context, imgFile);
            if (scaleImg != null) {
                imgFile = scaleImg;
            }

            String urlString = PreferenceHelper.getString(context, "key_image_upload_url", "https://upload.gyazo.com/api/upload");
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            HashMap<String, String> httpParams = new HashMap<String, String>();
            httpParams.put("access_token", "YOUR_GYAZO_ACCESS_TOKEN");
            // The file goes out in the "imagedata" form field, with the access_token entry sent as
            // an extra field.
            HttpMultipartSender.sendMultipart(connection, "imagedata", imgFile, httpParams);
            int status = connection.getResponseCode();

            List<String> rawList = new ArrayList<String>();
            if (status == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while (null != (line = br.readLine())) {
                    rawList.add(line);
                }
                br.close();
                connection.disconnect();

                // Only the first response line is parsed as JSON and only its "url" string is
                // read; an empty url stays "", which getMessageWithImage skips.
                String raw = rawList.get(0);
                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    ret = jsonObject.getString("url");
                    if (ret.length() > 0) {
                        ret = "[" + ret + "]";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Thrown so the catch below logs the status and the method returns "".
                throw new IOException("Send Fail: " + status);
            }

        } catch (IOException e) {
            LogWriter.error(e);
        }
        return ret;
    }



}
