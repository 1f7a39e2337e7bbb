/*
 * Watches an EditText to provide auto-indent, snapshot-based undo and redo, and detection of text
 * the IME is still composing. For each edit, the framework calls beforeTextChanged, onTextChanged
 * and afterTextChanged in that order. onTextChanged may insert or remove an indent prefix, and
 * afterTextChanged records a snapshot of the text in mHistory after historyIndex. Flags guard the
 * edits this class makes itself: mIsManualIndent makes the nested onTextChanged skip its own
 * change, and mAddHistory is cleared around setText in undo, redo and renderHistory so restored
 * text is not recorded again. undo and redo move historyIndex, restore a snapshot and then
 * re-render it through PostModel.buildHtmlMessage.
 */
package net.calretor.scrappost.util.text;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.framework.util.StringUtil;
import net.calretor.scrappost.models.PostModel;
import net.calretor.scrappost.util.PreferenceHelper;

/**
 * EditTextの入力を監視し、自動インデントとundo/redo履歴を扱います。
 */
public class EditTextWacher implements TextWatcher {
	
	EditText mEditText;
	EditTextWacherListener mTextChangedListener;
	private boolean mIsAutoIndent = false;
	private boolean mIsAutoSave = false;
	int currentLength = 0;
	private boolean mIsChanged = false;
	/**
	 * Set in afterTextChanged, only when auto-save is on, if any span carries SPAN_COMPOSING,
	 * meaning the IME still holds unconfirmed text; isImeFixed reports its inverse.
	 */
	boolean imeUnfixed = false;
	ArrayList<String> mHistory = null;
	/**
	 * Index of the snapshot that matches the current text, or -1 when there is none yet.
	 */
	int historyIndex = -1;
	/**
	 * Cleared while this class calls setText itself, so afterTextChanged does not record that
	 * text.
	 */
	private boolean mAddHistory = true;
	int mIndentLastLine = 0;
	
	/**
	 * Regex alternation for one leading spacer: a full-width space or any whitespace character.
	 */
	String INDENT_HEAD_SPACER = "　|\\s";
	private String mIndentTrigger = PreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULT;
	/**
	 * Cached trigger alternation; an empty value makes getIndentTriggerPattern rebuild it.
	 */
	private  String mIndentTriggerPtn = "";
	/**
	 * True right after addIndent inserted a prefix; the next user edit decides whether that prefix
	 * is removed again.
	 */
	boolean mIsNewIndent = false;
	/**
	 * Set just before this class edits the text, so the onTextChanged caused by that edit returns
	 * early.
	 */
	boolean mIsManualIndent = false;
	
	/**
	 * 
	 * インスタンスを生成します。
	 * 
	 * @param editText 対象のEditText
	 * 
	 */
	public EditTextWacher(EditText editText) {
		mEditText = editText;
		mHistory = new ArrayList<String>();
	}
	
	public EditText getEditText() {
		return mEditText;
	}
	
	public void setOnTextChanged(EditTextWacherListener listener) {
		mTextChangedListener = listener;
	}

	
	public boolean isChanged() {
		return mIsChanged;
	}

	public boolean isEntry() {
		return !mEditText.getText().toString().equals("");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		currentLength = s.toString().length();

	}

	@Override
	public void onTextChanged(CharSequence s, int start, 
			int before, int count) {
		if (mIsAutoIndent) {
			if (mIsManualIndent) {
				//インデント保存時の場合は処理しない
				mIsManualIndent = false;
				// Returning here also skips the listener's textChanged for this change.
				return;
			} else {
				// The count characters that replaced before old ones at start.
				CharSequence insertChar =  s.subSequence(start, start + count);
				if (mIsNewIndent) {
					// Right after an auto indent, deleting one character clears the prefix on the
					// cursor's line, while typing another line break at once clears the prefix on
					// the line above together with that break.
					if (before ==1) {
						//cursor mode
						clearIndent(0);
					} else if (before == 0 && 
							insertChar.toString().indexOf(System.getProperty("line.separator")) == 0) {
						//改行された場合のみ処理を行う。（なぜか先頭にある場合の改行のみ）
						clearIndent(-1);
					}
					// Cleared whatever the edit was, so only the first edit after an auto indent
					// can remove it.
					mIsNewIndent = false;
				} else {
					// A change whose inserted text begins with a line break copies the previous
					// line's indent prefix onto the new line.
					if (before == 0 && insertChar.toString().indexOf(System.getProperty("line.separator")) == 0) {
						//改行された場合のみ処理を行う。（なぜか先頭にある場合の改行のみ）

						addIndent();
					}
				}
			}
		}
		// The listener receives the full text length after the change, not the length of the edit.
		int length = mEditText.getText().length();
		if(mTextChangedListener != null)
			mTextChangedListener.textChanged(mEditText,start,before,count,length);
	}
	
	public boolean isImeFixed() {
		return !imeUnfixed;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Composing state is refreshed only with auto-save on; otherwise imeUnfixed keeps its last
		// value.
		if (mIsAutoSave) {
			imeUnfixed = false;

			Object[] spans = editable.getSpans(0, editable.length(), Object.class);
			if (spans != null) {
				for (Object obj : spans) {
					int flags = editable.getSpanFlags(obj);
					if((flags & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
						 imeUnfixed = true;
					}
				}
			}

		}
		
		if(mTextChangedListener != null)
			mTextChangedListener.afterTextChanged(mEditText.getText());
		// Snapshots are taken for every change, including the indent edits this class makes,
		// except while mAddHistory is cleared. Empty text is never recorded.
		if (mAddHistory) {
			boolean outBoundException = false;
			String currentS = editable.toString();
			if (!StringUtil.isEmpty(currentS)) {
				String prev = "";
				// The current snapshot is compared whenever there is one. At -1, prev stays "", so
				// any non-empty text is added.
				if (historyIndex >= 0) {
					try {
						prev = mHistory.get(historyIndex);
					} catch (IndexOutOfBoundsException ex) {
						ex.printStackTrace();
						outBoundException = true;
					}
				}
				if (!outBoundException && !prev.equals(currentS)) {
					// The snapshot is inserted after historyIndex, shifting later ones along: with
					// [A,B,C] at index 0, new text D gives [A,D,B,C] at index 1.
					historyIndex++;
					mHistory.add(historyIndex,currentS);
				}
			}
		}
	}

	
	public void undo(Context context) {

		int currentCursorPos = -1;
		try {
			historyIndex--;
			// Stepping below the first snapshot empties the field; the return still runs the
			// finally block, so renderHistory re-renders the empty text.
			if (historyIndex < 0) {
				historyIndex = -1;
				mEditText.setText("");
				return;
			}
			if (mHistory.size() >= (historyIndex +1)) {
				if (mHistory.size() <= historyIndex) {
					historyIndex = mHistory.size() - 1;
				} 
				String text = mHistory.get(historyIndex);
				currentCursorPos = mEditText.getSelectionStart();
				int befSize = mEditText.getText().length();
				// With mAddHistory off, the restored snapshot is not recorded as a new one.
				mAddHistory = false;
				mEditText.setText(text);
				mAddHistory = true;
				int afterSize = mEditText.getText().length();
				// The cursor moves by the change in length: at cursor 10, a text going from 15 to
				// 12 characters puts it at 7. A result of 0 or below is not restored by
				// renderHistory.
				if (afterSize > befSize) {
					currentCursorPos = currentCursorPos + (afterSize - befSize);
				} else if (afterSize < befSize) {
					currentCursorPos = currentCursorPos - (befSize - afterSize);
				}
			}

			
		} catch (Exception e){
		} finally {
			renderHistory(context, currentCursorPos);
		}
	}
	
	/**
	 * redo
	 */
	public void redo(Context context) {
		int currentCursorPos = -1;
		try {
			// At or past the end nothing is restored, though the finally block still re-renders.
			if (historyIndex >= mHistory.size()) {
				return;
			}
			historyIndex++;
			// Clamped, so a redo at the newest snapshot re-applies that snapshot.
			if (mHistory.size() <= historyIndex) {
				historyIndex = mHistory.size() - 1;
			} 
			String text = mHistory.get(historyIndex);
			currentCursorPos = mEditText.getSelectionStart();
			int befSize = mEditText.getText().length();
			mAddHistory = false;
			mEditText.setText(text);
			mAddHistory = true;
			int afterSize = mEditText.getText().length();
			if (afterSize > befSize) {
				currentCursorPos = currentCursorPos + (afterSize - befSize);
			} else if (afterSize < befSize) {
				currentCursorPos = currentCursorPos - (befSize - afterSize);
			}
		} catch (Exception e){
		} finally {
			renderHistory(context, currentCursorPos);
		}
	}

	/**
	 * Re-renders the text through buildHtmlMessage after undo or redo. The cursor is restored only
	 * when above 0, clamped to the text length.
	 */
	private void renderHistory(Context context, int currentCursorPos) {
		Spanned htmlMsg = PostModel.buildHtmlMessage(context, mEditText.getText().toString(), mEditText.getTextSize());
		// The re-render also bypasses history, so one undo or redo step leaves mHistory unchanged.
		mAddHistory = false;
		mEditText.setText(htmlMsg);
		mAddHistory = true;
		if (currentCursorPos > 0) {
			if (mEditText.getText().length() < currentCursorPos) {
				currentCursorPos = mEditText.getText().length();
			}
			mEditText.setSelection(currentCursorPos);
		}
	}
	
	/**
	 * Resetting the index to -1 makes the next non-empty text the first snapshot.
	 */
	public void clearHistory() {
		if (mHistory != null) {
			mHistory.clear();
			historyIndex = -1;
		}
	}
	
	/**
	 * Returns a 1-based count of lines, up to the first line whose end plus its line break reaches
	 * the cursor, or -1 without a layout or selection. For "- a" followed by a just-typed break,
	 * with the cursor at 4, the first line gives len 4 ≥ 4 and 1 is returned.
	 */
	private int getCurrentCursorLine() {

		/*
		* 現在カーソルがある行を返します。
		*/	
		int selectionStart = Selection.getSelectionStart(mEditText.getText());
		Layout layout = mEditText.getLayout();
		if(layout == null) return -1;
		
		if(selectionStart != -1) {
			String[] strs = getAllLine();
			int len = 0;
			int line = 1;
			for (String str:strs) {
				int strLength = str.length();
				len += (strLength + 1);
				if(len >= selectionStart) {
					
					return line;
				}
				line++;
			}
			
		}
		return -1;		
	}
	
	/**
	 * A limit of -1 keeps trailing empty lines, so the line lengths plus one separator each add up
	 * to character offsets.
	 */
	private String[] getAllLine() {
		String text = mEditText.getText().toString();
		 			
		return text.split(System.getProperty("line.separator"),-1);
	}
	
	/**
	 * Adds the offset to getCurrentCursorLine's 1-based value and uses the sum as a 0-based index;
	 * in that example, getLine(-1) gives "- a" and getLine(0) the new empty line. An index past
	 * the end gives "".
	 */
	private String getLine(int idxOfCurrentLine) {
		String[] strs = getAllLine();
		int line = getCurrentCursorLine();
		line +=idxOfCurrentLine;
		
		if(strs.length  < line + 1){
			return "";
		} else {
			return strs[line];
		}
	}


	/**
	 * Deletes as many characters directly before the cursor as the matched prefix is long, plus
	 * one more when the offset is negative so the line break goes too. An empty line or a line
	 * without a matching prefix is left unchanged.
	 */
	public void clearIndent(int idxOfCurrentLine) {
		String line = getLine(idxOfCurrentLine);
		if (line.length() > 0) {
			Pattern pattern = getIndentPattern();
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				String matchstr = m.group();
				
				Editable et = mEditText.getText();
				
				int end = mEditText.getSelectionStart();
				int start = end - matchstr.length();
				
				if (idxOfCurrentLine < 0) {
					start--;
				}
				// Makes the onTextChanged caused by this deletion return at once instead of
				// re-running the indent logic.
				mIsManualIndent = true;
				et.replace(start,end,"");
			}
		}
	}
	
	
	/**
	 * Matches at the start of a line any run of spacers followed by one or more trigger symbols or
	 * checkbox image tags; with trigger "-", the line "  - item" matches "  -".
	 */
	private Pattern getIndentPattern() {
		String triggerPtn = getIndentTriggerPattern();
		return Pattern.compile("^(" + INDENT_HEAD_SPACER + ")*(" + triggerPtn + "|<img src=\"btn_checkbox_off\"  />|<img src=\"btn_checkbox_on\"  />)+");
	}
	/**
	 * インデントをスタートする記号を定義します。指定しない場合はPreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULTが設定されます。
	 * 
	 * @param value 記号（改行区切り）
	 */
	public void setIndentTrigger(String value) {
		mIndentTrigger = value;
		// Clearing the cache forces the next getIndentTriggerPattern call to rebuild from the new
		// value.
		mIndentTriggerPtn = "";
	}
	
	/**
	 * Cached until setIndentTrigger. Each non-empty line becomes one quoted literal
	 * alternative, e.g. "-" and "*" give "\Q-\E|\Q*\E".
	 */
	public String getIndentTriggerPattern() {

		if (this.mIndentTriggerPtn.length() > 0) {
			return mIndentTriggerPtn;
		}
		// Empty entries kept by the -1 limit are skipped below; if none are left, the result is ""
		// and, since the cache only holds a non-empty value, it is rebuilt on every call.
		String[] indentList = mIndentTrigger.split(System.getProperty("line.separator"),-1);
		StringBuilder sb = new StringBuilder();
		for (String indent:indentList) {
			if (indent.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("|");
			}
			sb.append(Pattern.quote(indent));		
		}		
		this.mIndentTriggerPtn = sb.toString();
		return mIndentTriggerPtn;
	}
	
	/**
	 * Needs a found cursor line and a previous line longer than one character whose start matches
	 * getIndentPattern; the matched prefix is then inserted at the cursor.
	 */
	private void addIndent() {
		int cursorLine = getCurrentCursorLine();
		if (cursorLine >= 1) {
			String line = getLine(-1);
			if (line.length() > 1) {
				Pattern pattern = getIndentPattern();
				Matcher m = pattern.matcher(line);
				if (m.find()) {
					String matchstr = m.group();

					// mIsNewIndent lets the next edit remove this indent, and mIsManualIndent
					// makes the nested onTextChanged from insertMsg return early.
					mIsNewIndent = true;
					mIndentLastLine = cursorLine;
					mIsManualIndent = true;
					// The prefix goes through buildHtmlMessage, as renderHistory does, so it is
					// inserted as a Spanned.
					Spanned result = PostModel.buildHtmlMessage(mEditText.getContext(),matchstr,mEditText.getTextSize());
					insertMsg(result);
				}
			}
		}
		
	}
	
	/**
	 * Replaces the selection with the text; min and max order the two ends when the selection runs
	 * backward, and an empty selection makes this a plain insertion at the cursor.
	 */
	private void insertMsg(Spanned replaceText) {
		
		EditText ed = getEditText();
		int start = ed.getSelectionStart();
		int end = ed.getSelectionEnd();
		Editable editable = ed.getText();
		editable.replace(Math.min(start, end), Math.max(start, end), replaceText);
		

	}
	
	/**
	 * 
	 * 自動インデント機能を使用するかどうかをセットします。
	 * 
	 * @param enabled true:自動インデントをする false:自動インデントを行わない。
	 */
	public void setAutoIndent(boolean enabled) {
		mIsAutoIndent = enabled;
	}


	
	/**
	 * 
	 * 自動保存機能を使用するかどうかをセットします。
	 * 
	 * @param enabled true:自動保存をする false:自動保存を行わない。
	 */
	public void setAutoSave(boolean enabled) {
		mIsAutoSave = enabled;
	}

	
	/**
	 * Adds or removes one leading space on every line the selection touches, rebuilds the text and
	 * restores the selection. For lines "ab", "cd", "ef" with selection 1..4, the start and end
	 * lines are 0 and 1, the text becomes " ab\n cd\nef", updLen is 2 and the selection becomes
	 * 1..6.
	 */
	public void insertIndent(boolean isOutdent) {
		
		//インデント機能
		Layout layout = mEditText.getLayout();
		if(layout == null) return;
		int selectionStart = Selection.getSelectionStart(mEditText.getText());
		int selectionEnd = Selection.getSelectionEnd(mEditText.getText());
		if(selectionStart == -1) return;
				
		String[] strs = getAllLine();
		int len = 0;
		int line = 0;
		int startline = 0;
		int endline = 0;
		boolean isStart = false;
		boolean isEnd = false;
		for (String str:strs) {
			// Each line counts its length plus one for the break; the first line whose running end
			// passes a position holds that position.
			len = len + str.length() + 1;
			if (!isStart) {
				if (len > selectionStart) {
					startline = line;
					isStart = true;
				}
			}
			if (!isEnd) {
				if (len > selectionEnd) {
					endline = line;
					isEnd = true;
				}
			}
			if (isStart && isEnd) {
				break;
			}
			line++;

		}
		
		//テクスト作成部分
		String allTextString = "";
		for (int i=0;i<strs.length;i++) {
			String str = strs[i];
			if (startline <=i && i <= endline) {
				String insertText = " ";
				// An outdent removes only one leading half-width space, and lines without one stay
				// unchanged.
				if (isOutdent) {
					if (str.indexOf(insertText) == 0) {
						str = str.replaceFirst(insertText,"");
					}
				} else {
					str = insertText + str;
				}
			}
			allTextString += str;
			if (i+1<strs.length) {
				allTextString += System.getProperty("line.separator");
			}
		}
		
		// The net change in length: positive for an indent, zero or negative for an outdent.
		int updLen = allTextString.length() - mEditText.getText().length();
		
		int moveStart = 0;
		int moveEnd  = 0;
		// With a non-empty selection, the start is kept and the end moves by the net change.
		if (updLen > 0) {
			//文字数が増えた分のend変化幅
			moveEnd = selectionEnd + updLen;
			moveStart = selectionStart;
			
		} else {
			//文字数が減った分のend変化幅
			moveStart = selectionStart;
			moveEnd = selectionEnd - Math.abs(updLen);
			
		}
		// setText replaces the whole text and resets the selection, which is why the selection is
		// set again below.
		mEditText.setText(allTextString);
		//選択されていない場合は文字ひとつ分カーソルを移動する
		if (selectionStart == selectionEnd) {

			//選択Startを移動し、選択endも同じ位置にする
			if (isOutdent) {
				// Only a space removed before the cursor moves it.
				if (updLen < 0 && selectionStart > len - strs[startline].length() - 1) moveStart--;

			} else {
				// An indent always adds a space before the cursor on its own line, so the cursor
				// moves one to the right.
				moveStart++;
			}
			moveEnd = moveStart;
			
		} 

		// The adjusted ends are clamped to the range 0 to the new text length before setSelection.
		if (moveStart < 0) {
			moveStart = 0;

		}
		if (moveEnd < 0) {
			moveEnd = 0;
		
		}
		if (moveStart > mEditText.getText().length()) {
			moveStart = mEditText.getText().length();
		}

		if (moveEnd > mEditText.getText().length()) {
			moveEnd = mEditText.getText().length();
		}

		mEditText.setSelection(moveStart,moveEnd);
		
	}
	/**
	 * Rebuilds the text with one space added or removed from the cursor's line on. Only the
	 * cursor's own line moves the cursor, by one, and an outdent only when the removed space lies
	 * before it. The text is replaced only when a line was found.
	 */
	public void insertLineIndent(boolean isOutdent) {
		//インデント機能
		boolean isFind = false;
		String allTextString = "";
		// locate starts at the cursor and moves by at most one.
		int locate = mEditText.getSelectionStart();
		int selectionStart = Selection.getSelectionStart(mEditText.getText());
		Layout layout = mEditText.getLayout();
		if(layout == null) return;
		
		if(selectionStart != -1) {
			
			String[] strs = getAllLine();
			int len = 0;
			int line = 1;
			for (String str:strs) {
				int strLength = str.length();
				len += (strLength + 1);
				// len only grows, so this test stays true for every later line; isFind marks the
				// first such line, the only one that may move the cursor.
				if(len > selectionStart) {
					
					String insertText = " ";
					if (isOutdent) {
						if (str.indexOf(insertText) == 0) {
							str = str.replaceFirst(insertText,"");
							// len - strLength - 1 is this line's start offset. For "ab\n c" with
							// the cursor at 5, len is 6 and the start is 3, so locate drops to 4.
							if (!isFind && selectionStart > len - strLength - 1) locate--;
						}
					} else {
						str = insertText + str;
						if (!isFind) locate++;
					}
					isFind = true;
				}
				allTextString += str;
				// Separators go only between lines, so a trailing break, kept by the split as an
				// empty last line, survives the rebuild.
				if (line < strs.length) {
					allTextString += System.getProperty("line.separator");
				}
				line++;
			}
		}
		if (isFind) {
			mEditText.setText(allTextString);
			mEditText.setSelection(locate);
		}

	}
	
}
