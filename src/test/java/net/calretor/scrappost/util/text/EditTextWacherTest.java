/*
 * Checks the editing helpers of the post screen's message field on a real PostActivity. Text is
 * committed through the field's InputConnection, the way a keyboard sends it. Tests cover carrying
 * a line prefix onto the next line, custom indent triggers, undo and redo, and indenting selected
 * or following lines.
 */
package net.calretor.scrappost.util.text;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import net.calretor.scrappost.R;
import net.calretor.scrappost.activities.PostActivity;
import net.calretor.scrappost.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextWacherTest {

	PostActivity activity;
	EditText message;
	InputConnection input;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(PostActivity.class).setup().get();
		message = activity.findViewById(R.id.edit_message);
		message.requestFocus();
		input = message.onCreateInputConnection(new EditorInfo());
	}

	private void type(String... texts) {
		for (String text : texts) {
			// Each commit is a separate edit and leaves the cursor after its text, so each string
			// is one undo step.
			input.commitText(text, 1);
		}
	}

	private void assertState(String text, int cursor) {
		assertEquals(text, message.getText().toString());
		assertEquals(cursor, message.getSelectionStart());
	}

	@Test
	public void enterCopiesThePrefixAndEnterOnABarePrefixRemovesIt() {
		// Enter after "- item" puts "-" on the new line. Enter on a line holding only that copied
		// prefix removes it, leaving the cursor at 7.
		type("- item", "\n");
		assertState("- item\n-", 8);
		type("\n");
		assertState("- item\n", 7);
	}

	@Test
	public void leadingSpacesAndCheckboxTagsAreCopied() {
		// Leading spaces are copied along with the trigger. The checkbox img tag is copied whole,
		// so the cursor lands after the second tag.
		type("  * a", "\n");
		assertState("  * a\n  *", 9);
		message.setText("");
		String box = "<img src=\"btn_checkbox_off\"  />";
		type(box + "task", "\n");
		assertState(box + "task\n" + box, 2 * box.length() + 5);
	}

	@Test
	public void plainLinesAndOneCharLinesGetNoIndent() {
		// Enter after a plain line, or after a typed one-character line "-", adds only the
		// newline.
		type("plain", "\n", "-", "\n");
		assertState("plain\n-\n", 8);
	}

	@Test
	public void customTriggerReplacesTheDefault() {
		activity.mWatcher.setIndentTrigger("=\nTODO:");
		type("- a", "\n", "= b", "\n");
		assertState("- a\n= b\n=", 9);
		message.setText("");
		type("TODO: x", "\n");
		assertState("TODO: x\nTODO:", 13);
	}

	@Test
	public void defaultTriggerGivesAQuotedAlternative() {
		// Each default trigger is quoted with \Q and \E and joined by |, so symbols in a trigger
		// match literally.
		assertEquals("\\Q" + PreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULT.replace("\n", "\\E|\\Q") + "\\E",
				activity.mWatcher.getIndentTriggerPattern());
	}

	@Test
	public void undoAndRedoWalkTheTypedText() {
		// Undo past the start stays at empty text, and redo steps forward one commit at a time.
		type("a", "b", "c");
		activity.mWatcher.undo(activity);
		assertState("ab", 2);
		activity.mWatcher.undo(activity);
		assertState("a", 1);
		activity.mWatcher.undo(activity);
		assertState("", 0);
		activity.mWatcher.undo(activity);
		assertState("", 0);
		activity.mWatcher.redo(activity);
		activity.mWatcher.redo(activity);
		assertState("ab", 2);
		activity.mWatcher.redo(activity);
		activity.mWatcher.redo(activity);
		assertState("abc", 3);
	}

	@Test
	public void indentAndOutdentTheSelectedLines() {
		message.setText("a\nb\nc");
		// Selection 2 to 5 covers lines b and c. Indenting adds one space to each and moves the
		// end from 5 to 7; outdenting takes both spaces off again.
		message.setSelection(2, 5);
		activity.mWatcher.insertIndent(false);
		assertEquals("a\n b\n c", message.getText().toString());
		assertEquals(2, message.getSelectionStart());
		assertEquals(7, message.getSelectionEnd());
		activity.mWatcher.insertIndent(true);
		assertEquals("a\nb\nc", message.getText().toString());
		assertEquals(5, message.getSelectionEnd());
	}

	@Test
	public void indentAndOutdentMoveABareCursor() {
		message.setText("ab\ncd");
		// With no selection only the cursor's line moves, and the cursor shifts with it by one.
		message.setSelection(4);
		activity.mWatcher.insertIndent(false);
		assertState("ab\n cd", 5);
		activity.mWatcher.insertIndent(true);
		assertState("ab\ncd", 4);
	}

	@Test
	public void lineIndentChangesTheLinesFromTheCursor() {
		// insertLineIndent changes the cursor's line and every line after it. Outdenting from
		// position 0 still strips the leading spaces and leaves the cursor at 0.
		message.setText("ab\ncd\nef");
		message.setSelection(4);
		activity.mWatcher.insertLineIndent(false);
		assertState("ab\n cd\n ef", 5);
		activity.mWatcher.insertLineIndent(true);
		assertState("ab\ncd\nef", 4);
		message.setText(" ab\n cd");
		message.setSelection(0);
		activity.mWatcher.insertLineIndent(true);
		assertState("ab\ncd", 0);
	}
}
