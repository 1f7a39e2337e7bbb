/*
 * Robolectric tests of the post screen. The first test launches it plainly, checks that the
 * message field starts empty, and checks that typing "- item" and then a newline carries the list
 * marker to the next line. The second test saves a post through one activity's model and then
 * opens a second activity with the load-history intent, keyed by the post's sent time. It checks
 * that the project, title and message come back, with the message's checkbox tag drawn as one
 * image.
 */
package net.calretor.scrappost.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import net.calretor.scrappost.R;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.models.PostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

	@Test
	public void launchesWithEmptyFieldsAndAutoIndent() {
		PostActivity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		EditText message = activity.findViewById(R.id.edit_message);
		assertEquals("", message.getText().toString());
		// Text is committed through an InputConnection, the way a keyboard sends it, so the
		// watcher sees typed input.
		message.requestFocus();
		InputConnection input = message.onCreateInputConnection(new EditorInfo());
		input.commitText("- item", 1);
		input.commitText("\n", 1);
		assertEquals("- item\n-", message.getText().toString());
	}

	@Test
	public void opensTheSavedPostFromTheErrorNotice() throws Exception {
		PostActivity first = Robolectric.buildActivity(PostActivity.class).setup().get();
		PostEntity entity = new PostEntity();
		entity.setProject("notes");
		entity.setTitle("Monday");
		entity.setMessage("<img src=\"btn_checkbox_on\"  />done");
		first.mModel.save(entity, 0);
		Intent intent = new Intent(first, PostActivity.class).setAction("intent_action_load_history")
				.putExtra("intent_key_send_request_date", entity.getSended());

		PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
		assertEquals("notes", ((EditText) activity.findViewById(R.id.edit_project)).getText().toString());
		assertEquals("Monday", ((EditText) activity.findViewById(R.id.edit_title)).getText().toString());
		EditText message = activity.findViewById(R.id.edit_message);
		assertEquals(entity.getMessage(), message.getText().toString());
		// The range 0 to 1 covers the first character of the img tag, so exactly one ImageSpan
		// there means the tag is drawn while the text stays the tag itself.
		assertTrue(message.getText().getSpans(0, 1, android.text.style.ImageSpan.class).length == 1);
	}
}
