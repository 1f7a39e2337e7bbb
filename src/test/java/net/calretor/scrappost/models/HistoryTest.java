/*
 * Tests PostModel's history table on the app's own database: saving and rewriting, drafts, the
 * five-post limit for non-premium users, grouped lists, deletion, error marking and stored image
 * paths. Posts are saved with a short pause so that each gets its own sent time, which is the key
 * selectHistory(long) uses to find rows. Lists are expected newest first.
 */
package net.calretor.scrappost.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.util.PreferenceHelper;

import org.junit.Test;

import java.util.Arrays;

public class HistoryTest extends ModelTestBase {

	private PostEntity saved(String project, String title, String message) throws Exception {
		PostEntity entity = newPost(project, title, message);
		model.save(entity, 0);
		// Waits so the next save gets a later sent time; the ordering and the lookups by time in
		// these tests rely on distinct times.
		Thread.sleep(2);
		return entity;
	}

	private String messages(EntityCollection rows) {
		StringBuilder sb = new StringBuilder();
		// A null collection, which select returns for no rows, gives an empty string.
		for (int i = 0; rows != null && i < rows.count(); i++) {
			sb.append(((PostEntity) rows.get(i)).getMessage()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void saveStoresANewPostAndRewritesIt() throws Exception {
		PostEntity entity = saved("p", "t", "first");
		PostEntity stored = model.selectHistory(entity.getSended());
		assertEquals("first", stored.getMessage());
		assertEquals("p", stored.getProject());

		stored.setTitle("t2");
		stored.setMessage("second");
		// Saving with the post's own sent time rewrites that row instead of adding one, so history
		// then holds only "second", with status 0.
		model.save(stored, stored.getSended());
		assertEquals("second", messages(model.selectHistory()));
		assertEquals("t2", model.selectLastHistory().getTitle());
		assertEquals(0, model.selectLastHistory().getStatus());
	}

	@Test
	public void freeUsersKeepTheFiveNewest() throws Exception {
		assertFalse(PreferenceHelper.isPremiumUser());
		for (int i = 1; i <= 7; i++) {
			saved("p", "t", "m" + i);
		}
		// Of the seven posts m1 to m7, only the five newest remain, listed newest first.
		assertEquals("m7 m6 m5 m4 m3", messages(model.selectHistory()));
	}

	@Test
	public void aDraftIsInsertedOnceThenUpdatedInPlace() throws Exception {
		PostEntity draft = newPost("p", "t", "v1");
		// The fixed sent time 500 identifies the draft: the second saveDraft updates the same row,
		// status 2 is expected, and time 501 finds nothing.
		draft.setSended(500L);
		model.saveDraft(draft);
		draft.setMessage("v2");
		model.saveDraft(draft);
		assertEquals("v2", messages(model.selectHistory()));
		assertEquals(2, model.selectDraft(500L).getStatus());
		assertNull(model.selectDraft(501L));
	}

	@Test
	public void listsGroupByTitleAndProject() throws Exception {
		assertNull(model.selectHistory());
		assertNull(model.selectLastHistory());
		saved("a", "x", "1");
		saved("a", "y", "2");
		saved("b", "y", "3");
		assertEquals("3 2 1", messages(model.selectHistory()));
		// Titles x and y give two title groups, and projects a and b give two project groups.
		assertEquals(2, model.selectHistoryGroupTitle().count());
		assertEquals(2, model.selectHistoryGroupProject().count());
		assertEquals("3", model.selectLastHistory().getMessage());
		assertNull(model.selectHistory(42L));
	}

	@Test
	public void deleteNeedsTheSameMessageAndDeleteAllEmpties() throws Exception {
		PostEntity one = saved("p", "t", "one");
		saved("p", "t", "two");
		PostEntity edited = newPost("p", "t", "edited");
		edited.setSended(one.getSended());
		// The copy has one's sent time but a different message, so nothing is deleted; only a
		// match on both time and message removes the row.
		model.deleteHistory(edited);
		assertEquals("two one", messages(model.selectHistory()));
		model.deleteHistory(one);
		assertEquals("two", messages(model.selectHistory()));
		model.deleteHistoryAll();
		assertNull(model.selectHistory());
	}

	@Test
	public void aFailedSendIsMarked() throws Exception {
		PostEntity entity = saved("p", "t", "m");
		// Expected to set status -1, store the first argument as the error and the third in
		// COL_ERROR_SYS.
		model.updateHistoryError("Scrapbox", entity.getSended(), "timeout");
		PostEntity stored = model.selectHistory(entity.getSended());
		assertEquals(-1, stored.getStatus());
		assertEquals("Scrapbox", stored.getError());
		assertEquals("timeout", stored.getValue(PostEntity.COL_ERROR_SYS));
	}

	@Test
	public void imagePathsAreStoredAndLoaded() throws Exception {
		PostEntity entity = newPost("p", "t", "m");
		entity.addImageUri(Uri.parse("content://media/external/images/1"));
		entity.addImageUri(Uri.parse("file:///sdcard/b.jpg"));
		model.save(entity, 0);
		PostEntity stored = model.selectHistory(entity.getSended());
		// Paths are read into the list only by loadPaths; both URIs come back as strings in the
		// order they were added.
		stored.loadPaths();
		assertEquals(Arrays.asList("content://media/external/images/1", "file:///sdcard/b.jpg"),
				stored.getImageUriStringList());
		assertEquals(2, stored.getImageCnt());
	}
}
