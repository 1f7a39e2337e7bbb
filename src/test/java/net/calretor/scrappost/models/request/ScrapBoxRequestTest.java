/*
 * Drives a Scrapbox post end to end. The model starts the ScrapBoxRequest intent service, the test
 * runs that service on the intent, and then checks the page URL the service opens and the result
 * broadcast it sends. Image uploads go to a local GyazoStub server, which is started with its
 * upload address saved in key_image_upload_url before each test and stopped after it. Other tests
 * cover the auto title used for an empty title and the post state kept by a request made for an
 * activity.
 */
package net.calretor.scrappost.models.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;

import net.calretor.scrappost.R;
import net.calretor.scrappost.activities.SettingActivity;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.entities.ScrapboxPostEntity;
import net.calretor.scrappost.models.ModelTestBase;
import net.calretor.scrappost.models.PostModel;
import net.calretor.scrappost.util.date.DateUtil;
import net.calretor.scrappost.util.network.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import stubs.GyazoStub;

public class ScrapBoxRequestTest extends ModelTestBase {

	GyazoStub gyazo;

	@Before
	public void startStub() throws Exception {
		gyazo = new GyazoStub();
		prefs().putString("key_image_upload_url", gyazo.uploadUrl()).commit();
	}

	@After
	public void stopStub() {
		gyazo.stop();
	}

	/** Posts through the model and runs the started service on a parcelled copy of its intent. */
	private String post(PostEntity entity) throws Exception {
		assertEquals(1, model.Post(entity, activity));
		Intent started = shadowOf(app).getNextStartedService();
		// Round-tripping the intent through a Parcel means only extras that survive parcelling
		// reach the service.
		Parcel parcel = Parcel.obtain();
		started.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent delivered = Intent.CREATOR.createFromParcel(parcel);
		ScrapBoxRequest service = Robolectric.buildIntentService(ScrapBoxRequest.class, delivered).create().get();
		// onHandleIntent is called directly, because building and creating the service does not
		// run it.
		service.onHandleIntent(delivered);
		Intent view = shadowOf(app).getNextStartedActivity();
		// Gives the URL of the activity the service started, or null when it started none, as on a
		// network error.
		return view == null ? null : view.getDataString();
	}

	private Intent lastBroadcast() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked; any earlier ones are ignored.
		return broadcasts.get(broadcasts.size() - 1);
	}

	@Test
	public void postOpensTheScrapboxPageAndBroadcastsCompletion() throws Exception {
		PostEntity entity = newPost("my notes", "Hello world", "line 1\nline 2 #tag");
		entity.setSended(1234L);
		String url = post(entity);
		// Project and title go into the path and the message into the body parameter, all
		// percent-encoded: a space as %20, the newline as %0A and # as %23.
		assertEquals("https://scrapbox.io/my%20notes/Hello%20world?body=line%201%0Aline%202%20%23tag", url);
		Intent result = lastBroadcast();
		assertEquals("intent_action_send_result_complete", result.getAction());
		assertEquals("ScrapBoxRequest", result.getStringExtra("intent_key_send_request"));
		// The broadcast names the request and echoes the entity's sended time, 1234.
		assertEquals(1234L, result.getLongExtra("intent_key_send_request_date", 0));
	}

	@Test
	public void noNetworkBroadcastsTheError() throws Exception {
		offline();
		// Offline, no page is opened, and the error broadcast carries the network error text.
		assertNull(post(newPost("p", "t", "m")));
		Intent result = lastBroadcast();
		assertEquals("intent_action_send_result_error", result.getAction());
		assertEquals(app.getString(R.string.err_connect_network), result.getStringExtra("intent_key_send_request_msg"));
	}

	@Test
	public void emptyTitleFollowsTheAutoTitleMode() {
		// Quoted formats make the date give DAY and the time give TIME.
		prefs().putString("key_common_date_format", "'DAY'").putString("key_common_time_format", "'TIME'").commit();
		String box = "<img src=\"btn_checkbox_on\"  />";
		ScrapboxPostEntity entity = new ScrapboxPostEntity(
				newPost("p", "", box + "first #tag line\nsecond line that makes the text longer than forty chars"));
		// Modes 0 to 4 give the date, the date and time, the time, the first 40 characters of the
		// message with the checkbox tag, the hashtag and the line break removed, and the first
		// line. Mode 9 gives the device's local date.
		String[] expected = {"DAY", "DAY TIME", "TIME", "first linesecond line that makes the tex", "first line",
				DateUtil.getLocalDate(app)};
		String[] modes = {"0", "1", "2", "3", "4", "9"};
		for (int i = 0; i < modes.length; i++) {
			prefs().putString("key_common_empty_title", modes[i]).commit();
			assertEquals(expected[i], entity.getAutoTitle(app));
		}
		prefs().putString("key_common_empty_title", "4").commit();
		// Mode 4 on a single line gives that line. A message that is only a tag leaves no text, so
		// the title falls back to the date-time format.
		entity.setMessage(box + "only line");
		assertEquals("only line", entity.getAutoTitle(app));
		entity.setMessage("#tag");
		assertEquals(SettingActivity.getDatefromDateTimeFormat(app), entity.getAutoTitle(app));
	}

	private Uri image(String name, int width, int height) throws Exception {
		// Writes a blank bitmap of the given size as a JPEG in the cache dir and returns its file
		// URI.
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(file);
	}

	private PostEntity withImages(String message, Uri... images) {
		PostEntity entity = newPost("p", "t", message);
		for (Uri image : images) {
			entity.addImageUri(image);
			entity.addImageInfo(app.getContentResolver(), image);
		}
		return entity;
	}

	@Test
	public void imagesAreUploadedScaledAndPutInTheirMarkers() throws Exception {
		// With cropping on and a size of 100, the 300x150 image comes back as 100x50, keeping its
		// ratio. Image 2 fills [image_2], and image 1, which has no marker, follows on a new line.
		prefs().putBoolean("key_common_crop_image_size", true).putInt("key_common_image_size", 100).commit();
		String url = post(withImages("see [image_2] here", image("a.jpg", 300, 150), image("b.jpg", 40, 80)));
		assertTrue(url, url.endsWith("?body=see%20" + link(2) + "%20here%0A" + link(1)));
		InputStream in = new URL(gyazo.base() + "/images/1.jpg").openStream();
		Bitmap scaled = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());
	}

	@Test
	public void imagesWithoutMarkersFollowTheMessageOneALine() throws Exception {
		String url = post(withImages("text", image("a.jpg", 30, 20), image("b.jpg", 20, 30)));
		// Images without markers follow the message in order, each on its own line.
		assertTrue(url, url.endsWith("?body=text%0A" + link(1) + "%0A" + link(2)));
	}

	/** The uploaded image's link in brackets, percent-encoded as the body is. */
	private String link(int n) {
		// Only the scheme, host and colon need rewriting, because the port is all digits and needs
		// no encoding.
		return gyazo.base().replace("http://127.0.0.1:", "%5Bhttp%3A%2F%2F127.0.0.1%3A") + "%2Fimages%2F" + n + ".jpg%5D";
	}

	@Test
	public void aFailedUploadLeavesTheMarker() throws Exception {
		// No context serves /nothing, so the upload gets a 404 and the [image_1] marker stays,
		// encoded, in the body.
		prefs().putString("key_image_upload_url", gyazo.base() + "/nothing").commit();
		String url = post(withImages("see [image_1]", image("a.jpg", 30, 20)));
		assertTrue(url, url.endsWith("?body=see%20" + NetworkUtil.encode("[image_1]")));
	}

	@Test
	public void requestForAnActivityKeepsItsSession() {
		// A request got for the activity shares the stored post state, so what it saves the model
		// reads back.
		RequestBase request = RequestBase.getInstance("ScrapBoxRequest", activity);
		request.savePostState(true);
		assertTrue(model.loadPostState(PostModel.SNS_TYPE_SCRAP_BOX));
	}
}
