/*
 * Gives each model test a fresh PostActivity from Robolectric and shares its PostModel and
 * Application, so tests use the same database and preferences as the screen. Helpers return a
 * preference editor that the caller must commit or apply, simulate having no active network, and
 * build an unsaved PostEntity from a project, title and message.
 */
package net.calretor.scrappost.models;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import net.calretor.scrappost.activities.PostActivity;
import net.calretor.scrappost.entities.PostEntity;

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

	protected void offline() {
		// With the active network info set to null, connectivity checks see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected PostEntity newPost(String project, String title, String message) {
		PostEntity entity = new PostEntity();
		entity.setProject(project);
		entity.setTitle(title);
		entity.setMessage(message);
		return entity;
	}
}
