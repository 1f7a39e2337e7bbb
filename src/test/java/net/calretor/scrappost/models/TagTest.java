/*
 * Checks the model's hashtag handling: adding tags from free text, storing each once, deleting and
 * inserting tags, picking tags out of a message, and adding or removing tags in a message line.
 * The tags() helper joins the stored tags in the order getTagDatas returns them, so the asserts
 * also fix that order.
 */
package net.calretor.scrappost.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.entities.TagEntity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TagTest extends ModelTestBase {

	private String tags() throws Exception {
		EntityCollection rows = model.getTagDatas();
		StringBuilder sb = new StringBuilder();
		// getTagDatas gives null when nothing is stored, hence the null check. The result is
		// trimmed so the join has no trailing space.
		for (int i = 0; rows != null && i < rows.count(); i++) {
			sb.append(((TagEntity) rows.get(i)).getTag()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void addedTagsAreFormattedAndStoredOnce() throws Exception {
		// Input splits on spaces, the ideographic space included, and each piece gets exactly one
		// leading # however many it had. The repeated a from the second call is stored only once.
		model.addTag("a ##b\u3000c");
		model.addTag("#a d");
		assertEquals("#a #b #c #d", tags());
		assertTrue(model.containTag("#b"));

		// Deletion is matched on the value, given without the #.
		TagEntity b = new TagEntity();
		b.setValue("b");
		model.deleteTag(b);
		assertFalse(model.containTag("b"));
		assertEquals("#a #c #d", tags());

		// An inserted entity is listed with a # in front of its value.
		TagEntity e = new TagEntity();
		e.setName("e");
		e.setValue("e");
		model.insertTag(e);
		assertEquals("#a #c #d #e", tags());
	}

	@Test
	public void emptyInputAddsNoTag() throws Exception {
		model.addTag("");
		model.addTag(null);
		// Empty and null input add nothing, so the list stays null. An entity with no value gives
		// an empty tag, not a bare #.
		assertNull(model.getTagDatas());
		assertEquals("", new TagEntity().getTag());
	}

	@Test
	public void tagsArePickedFromAMessage() {
		// formatTag leaves a space after each tag. pickTag also takes a # in the middle of a word,
		// as in x#b. With false it drops the # and ignores a lone #.
		assertEquals("#a #b #c ", model.formatTag("a ##b\u3000c"));
		assertEquals(Arrays.asList("#a", "#b"), model.pickTag("hi #a x#b"));
		assertEquals(Arrays.asList("a", "b"), model.pickTag("hi #a x#b #", false));
		assertEquals("#a #b ", model.convertTagLine(new ArrayList<>(Arrays.asList("#a", "#b"))));
		assertEquals("", model.convertTagLine(null));
	}

	@Test
	public void appendTagAddsTheNewAndDropsTheUnselected() {
		// appendTag removes message tags that are not in the selected list, keeps those that are,
		// and adds new ones, each followed by a space. On an empty message the tag comes back as
		// given, without that space.
		assertEquals("note #new ", model.appendTag("note #old", "#new", 0));
		assertEquals("note #keep #new ", model.appendTag("note #keep", "#keep #new", 0));
		assertEquals("#x", model.appendTag("", "#x", 0));
		// removeTags also drops tags holding symbols such as #c++, and closes the gap to one
		// space.
		assertEquals("x y", model.removeTags("x #a y #b"));
		assertEquals("x y", model.removeTags("x #c++ y"));
		assertEquals("note #new ", model.appendTag("note #c++", "#new", 0));
	}

	@Test
	public void anEntityGivesItsTagsAndItsMessageWithout() {
		// getTags is null until a message is set, then lists the names without #.
		PostEntity entity = new PostEntity();
		assertNull(entity.getTags());
		entity.setMessage("hi #a #b");
		assertEquals(Arrays.asList("a", "b"), entity.getTags());
		entity.mContext = app;
		assertEquals("hi", entity.getMessageWithoutTags());
		// With key_ever_hashtag_conver set to "1", the message keeps its tags.
		prefs().putString("key_ever_hashtag_conver", "1").commit();
		assertEquals("hi #a #b", entity.getMessageWithoutTags());
	}
}
