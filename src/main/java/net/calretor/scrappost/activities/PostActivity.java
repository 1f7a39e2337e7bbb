/*
 * Builds the post screen from activity_post, makes a PostModel bound to this activity and attaches
 * an auto-indenting text watcher to the message field. When started with the load-history action,
 * it looks up the saved post by the long extra and fills the three fields. The message is drawn as
 * HTML at the field's text size.
 */
package net.calretor.scrappost.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import net.calretor.scrappost.R;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.models.PostModel;
import net.calretor.scrappost.util.text.EditTextWacher;

/**
 * The post screen: project, title and message. Opened from the error notice, it shows that post.
 */
public class PostActivity extends Activity {

	public PostModel mModel;
	public EditTextWacher mWatcher;
	EditText mProject;
	EditText mTitle;
	EditText mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post);
		mProject = findViewById(R.id.edit_project);
		mTitle = findViewById(R.id.edit_title);
		mMessage = findViewById(R.id.edit_message);

		mModel = new PostModel(this, this);
		mWatcher = new EditTextWacher(mMessage);
		mWatcher.setAutoIndent(true);
		mMessage.addTextChangedListener(mWatcher);

		Intent intent = getIntent();
		if ("intent_action_load_history".equals(intent.getAction())) {
			// A missing extra reads as 0, and a null lookup leaves all three fields empty.
			PostEntity entity = mModel.selectHistory(intent.getLongExtra("intent_key_send_request_date", 0));
			if (entity != null) {
				mProject.setText(entity.getProject());
				mTitle.setText(entity.getTitle());
				mMessage.setText(PostModel.buildHtmlMessage(this, entity.getMessage(), mMessage.getTextSize()));
			}
		}
	}
}
