/*
 * Checks template storage in the model: adding, updating, listing and deleting templates, keeping
 * at most one default, and filling placeholders when a post is built from a template, plus finding
 * a form by id. Templates come from the added() helper, which stores one and pauses before
 * returning.
 */
package net.calretor.scrappost.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Build;

import net.calretor.framework.system.Manager;
import net.calretor.framework.util.DateUtil;
import net.calretor.scrappost.entities.FormsEntity;
import net.calretor.scrappost.entities.PostEntity;
import net.calretor.scrappost.entities.TemplatesEntity;

import org.junit.Test;

import java.util.ArrayList;

public class TemplateTest extends ModelTestBase {

	private TemplatesEntity added(String name) throws Exception {
		TemplatesEntity template = new TemplatesEntity();
		template.setName(name);
		template.setProject("p");
		template.setTitle("t");
		template.setMessage("m");
		model.addTemplate(template);
		// The 2 ms pause keeps successive additions apart in time before the list is expected
		// newest first.
		Thread.sleep(2);
		return template;
	}

	@Test
	public void templatesAreAddedUpdatedListedAndDeleted() throws Exception {
		assertEquals(0, model.selectTemplateCnt());
		TemplatesEntity first = added("first");
		added("second");
		// selectTemplate lists the newest template first.
		assertEquals("second", ((TemplatesEntity) model.selectTemplate().get(0)).getName());

		first.setMessage("changed");
		model.updateTemplate(first);
		// getTemplateById reads the row back, so this checks what was stored, not just the object.
		assertEquals("changed", model.getTemplateById(first.getId()).getMessage());

		model.deleteTemplate(first);
		assertEquals(1, model.selectTemplateCnt());
		// After deletion the id finds nothing and gives null.
		assertNull(model.getTemplateById(first.getId()));
	}

	@Test
	public void atMostOneTemplateIsTheDefault() throws Exception {
		TemplatesEntity first = added("first");
		TemplatesEntity second = added("second");
		assertNull(model.getDefaultTemplate());
		// switchDefaultTemplate makes the given template the only default, taking the default off
		// any other.
		model.switchDefaultTemplate(first);
		assertEquals("first", model.getDefaultTemplate().getName());
		model.switchDefaultTemplate(second);
		assertEquals("second", model.getDefaultTemplate().getName());
		// Passing the current default, as read back from storage, switches the default off, so
		// none is left.
		model.switchDefaultTemplate(model.getTemplateById(second.getId()));
		assertNull(model.getDefaultTemplate());
		model.switchDefaultTemplate(first);
		model.clearDefaultTemplate();
		assertNull(model.getDefaultTemplate());
	}

	@Test
	public void aPostIsBuiltWithThePlaceholdersFilled() {
		// Both formats are quoted literals, so $dt expands to D, $ts to T, and $dts to "D T".
		prefs().putString("key_common_date_format", "'D'").putString("key_common_time_format", "'T'").commit();
		TemplatesEntity template = new TemplatesEntity();
		// $focus is dropped from the project and the title but left as written in the message.
		// $df[pattern] formats the current date with that pattern.
		template.setProject("$focusdiary");
		template.setTitle("$df[yyyy]-$df[MM] $dt$focus");
		template.setMessage("$dts|$ts|$week|$model $os $brand|$fmemory|$totalspace $totalsdspace $fspace $fsdspace|$focus");
		PostEntity post = model.buildTemplate(template);
		assertEquals("diary", post.getProject());
		assertEquals(DateUtil.getDateFromPtn("yyyy-MM") + " D", post.getTitle());
		// $totalspace, $totalsdspace, $fspace and $fsdspace take entries 0, 2, 1 and 3 of
		// getFreeSize, and $fmemory gets an M suffix.
		ArrayList<String> sizes = Manager.getFreeSize();
		assertEquals("D T|T|" + DateUtil.getDateFromPtn("EEE") + "|" + Build.MODEL + " " + Build.VERSION.RELEASE
				+ " " + Build.BRAND + "|" + Manager.getFreeMemoryDouble(app) + "M|" + sizes.get(0) + " "
				+ sizes.get(2) + " " + sizes.get(1) + " " + sizes.get(3) + "|$focus", post.getMessage());
	}

	@Test
	public void aFormIsFoundByItsId() throws Exception {
		// In an empty table the first inserted form is found by id 1, and id 2 is still absent.
		assertNull(model.getFormById(1));
		FormsEntity form = new FormsEntity();
		model.insert(form);
		assertEquals(form.getValue(FormsEntity.COL_ID), model.getFormById(1).getValue(FormsEntity.COL_ID));
		assertNull(model.getFormById(2));
	}
}
