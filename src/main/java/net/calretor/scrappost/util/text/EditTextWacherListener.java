/*
 * A callback pair that EditTextWacher calls from onTextChanged, with the edit range and the new
 * total length, and from afterTextChanged.
 */
package net.calretor.scrappost.util.text;

import android.text.Editable;
import android.widget.EditText;

import java.util.EventListener;

public abstract class EditTextWacherListener implements EventListener{
	public abstract void textChanged(EditText et,int start,int before,int count,int length);

	
	public abstract void afterTextChanged(Editable e); 
	
}
