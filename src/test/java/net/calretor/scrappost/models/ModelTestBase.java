package net.calretor.scrappost.models;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.calretor.scrappost.activities.PostActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Launches the app and takes the PostModel that PostActivity made. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModelTestBase {

	protected PostActivity activity;
	protected PostModel model;
	protected Application app;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		model = activity.mModel;
		app = activity.getApplication();
	}

	protected SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app).edit();
	}
}
