/*
 * Tests how PostEntity splits a 320-character message into chunks per service type, using divide
 * settings from shared preferences. Successive calls return successive chunks and then start over.
 * With reverse order set, chunks are cut from the end. With dividing off, each call returns the
 * first chunk.
 */
package net.calretor.scrappost.entities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PostEntityTest {

	Application app;
	PostEntity entity;
	String msg;

	@Before
	public void message() {
		app = RuntimeEnvironment.getApplication();
		StringBuilder sb = new StringBuilder();
		// i % 26 cycles through a to z, so each expected chunk is a distinct substring that can be
		// checked by position.
		for (int i = 0; i < 320; i++) {
			sb.append((char) ('a' + i % 26));
		}
		msg = sb.toString();
		entity = new PostEntity();
		entity.setMessage(msg);
	}

	private void assertChunks(int snsType, int... bounds) {
		for (int i = 0; i < bounds.length; i += 2) {
			// Each call returns the next chunk, so bounds holds start and end pairs for successive
			// calls; for example, 0,150,150,300 expects msg[0,150) and then msg[150,300).
			assertEquals(msg.substring(bounds[i], bounds[i + 1]), entity.getDivideMessage(app, snsType));
		}
	}

	@Test
	public void aLongMessageIsDividedInOrderAndStartsOver() {
		assertEquals(3, entity.getDivideSize(app, "key_twitter_divide_post"));
		assertChunks(3, 0, 150, 150, 300, 300, 320, 0, 150);
		assertEquals("", entity.getDivideMessage(app, 1, 3));
	}

	@Test
	public void reverseOrderCutsFromTheEnd() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_mixi_divide_msg_order", "1").commit();
		assertChunks(6, 170, 320, 20, 170, 0, 20);
		assertChunks(3, 0, 150);
	}

	@Test
	public void dividingOffGivesTheFirstChunkAlways() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_twitter_divide_post", "1").commit();
		assertEquals(1, entity.getDivideSize(app, "key_twitter_divide_post"));
		assertChunks(3, 0, 150, 0, 150);
		entity.setMessage("short");
		assertEquals("short", entity.getDivideMessage(app, 3));
		assertEquals(1, entity.getDivideSize(app, "key_mixi_divide_post"));
	}
}
