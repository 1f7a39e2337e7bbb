package net.calretor.scrappost;

import android.widget.EditText;

import net.calretor.scrappost.activities.PostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: launches PostActivity under Robolectric and prints what its fields hold.
 * Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		PostActivity activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		System.out.println("PostActivity started: " + activity.getTitle());
		for (int id : new int[] {R.id.edit_project, R.id.edit_title, R.id.edit_message}) {
			EditText field = activity.findViewById(id);
			System.out.println(activity.getResources().getResourceEntryName(id) + ": \"" + field.getText() + "\"");
		}
	}
}
