/*
 * Robolectric tests of PostModel beyond storage. They cover the error notification and the intent
 * it opens, and the checkbox toggle with its img tags. They also cover drawing those tags as
 * images and reading them back, and loading and saving the stamp list from preferences.
 */
package net.calretor.scrappost.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import net.calretor.scrappost.R;
import net.calretor.scrappost.fragments.StampItem;
import net.calretor.scrappost.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

public class PostModelTest extends ModelTestBase {

	/**
	 * The img tags that message text stores for an unchecked and a checked box; the double space
	 * before the slash is part of the expected text.
	 */
	static final String OFF = "<img src=\"btn_checkbox_off\"  />";
	static final String ON = "<img src=\"btn_checkbox_on\"  />";

	@Test
	public void theErrorNoticeOpensTheHistoryEntryAndHides() {
		ShadowNotificationManager notices = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// An error notice for sent time 777 must create one channel, show the third argument as
		// its text, and carry an intent that reopens that history entry with the message as an
		// extra.
		model.showErrorNotice("Scrapbox", 777L, "timeout");
		Notification notice = notices.getNotification(PostModel.NOTICE_ID_ERROR);
		assertEquals("timeout", shadowOf(notice).getContentText());
		assertEquals("scrappost-channel-01", notice.getChannelId());
		assertEquals(1, notices.getNotificationChannels().size());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals("intent_action_load_history", open.getAction());
		assertEquals(777L, open.getLongExtra("intent_key_send_request_date", 0));
		assertEquals("timeout", open.getStringExtra("intent_key_send_request_msg"));

		model.hideNotice(PostModel.NOTICE_ID_ERROR);
		// hideNotice cancels by the same id, after which the shadow manager holds no notification
		// under it.
		assertNull(notices.getNotification(PostModel.NOTICE_ID_ERROR));
	}

	@Test
	public void theCheckboxStatusToggles() {
		// The box starts off; each toggle flips it and returns the drawable for the new state, and
		// the tag follows that state.
		assertEquals("btn_checkbox_off", model.getEverCheckBoxStatus());
		assertEquals(R.drawable.btn_checkbox_on, model.toggleEverCheckBoxStatus());
		assertEquals(ON, model.getEverCheckBoxStatusTag());
		assertEquals(R.drawable.btn_checkbox_off, model.toggleEverCheckBoxStatus());
		assertEquals(OFF, model.getEverCheckBoxStatusTag());
	}

	@Test
	public void checkboxTagsAreDrawnAsImagesAndKeptAsTags() {
		String msg = ON + "done\n" + OFF + "todo " + OFF;
		Spanned html = PostModel.buildHtmlMessage(app, msg, 20f);
		ImageSpan[] spans = html.getSpans(0, html.length(), ImageSpan.class);
		assertEquals(3, spans.length);
		// The on tag starts at 0; "done\n" is 5 characters, so the first off tag starts at
		// ON.length() + 5; the last off tag ends the message.
		int[][] expected = {{0, ON.length()}, {ON.length() + 5, ON.length() + 5 + OFF.length()},
				{msg.length() - OFF.length(), msg.length()}};
		String[] sources = {"btn_checkbox_on", "btn_checkbox_off", "btn_checkbox_off"};
		int[] drawables = {R.drawable.btn_checkbox_on, R.drawable.btn_checkbox_off, R.drawable.btn_checkbox_off};
		for (int i = 0; i < 3; i++) {
			ImageSpan span = spans[i];
			assertEquals(expected[i][0], html.getSpanStart(span));
			assertEquals(expected[i][1], html.getSpanEnd(span));
			assertEquals(sources[i], span.getSource());
			assertEquals(drawables[i], shadowOf(span.getDrawable()).getCreatedFromResId());
			// Text size 20f must give a drawable whose right bound is 22, so changing how
			// buildHtmlMessage sizes images changes this number.
			assertEquals(22, span.getDrawable().getBounds().right);
		}
		EditText field = new EditText(activity);
		field.setText(html);
		// Reading the field back gives the original tags, since the spans change only what is
		// drawn, not the text.
		assertEquals(msg, model.formMsgToEntity(field));
		// For plain text, on tags become ■ (U+25A0) and off tags □ (U+25A1); null gives an empty
		// string.
		assertEquals("\u25a0done\n\u25a1todo \u25a1", PostModel.removeHtmlMessage(msg));
		assertEquals("", PostModel.removeHtmlMessage(null));
	}

	private String shown(ArrayList<StampItem> stamps) {
		StringBuilder sb = new StringBuilder();
		for (StampItem stamp : stamps) {
			// Collects the ids of shown stamps only, separated by spaces.
			sb.append(stamp.getShow() ? stamp.getItemId() + " " : "");
		}
		return sb.toString().trim();
	}

	@Test
	public void stampsLoadByDefaultAndFromTheStoredList() {
		ArrayList<StampItem> stamps = model.loadStamp();
		// With no stored list there are 18 stamps, with ids 1 to 16 shown and the other two
		// hidden.
		assertEquals(18, stamps.size());
		assertEquals("1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16", shown(stamps));

		// The stored list is id:shown pairs joined by commas, and their order is kept, so 18 and
		// then 1 are shown while 3 is hidden.
		PreferenceHelper.saveString(app, PreferenceHelper.KEY_STAMP_LIST, "18:true,3:false,1:true");
		stamps = model.loadStamp();
		assertEquals("18 1", shown(stamps));
		// Writing the loaded list back must give exactly the stored string, and an empty list
		// gives an empty string.
		assertEquals("18:true,3:false,1:true", model.parseStampPreference(stamps));
		assertEquals("", model.parseStampPreference(new ArrayList<StampItem>()));
	}
}
