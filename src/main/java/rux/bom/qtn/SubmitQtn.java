/*
 * Question type that adds no answer views and whose canOk always returns false.
 */
package rux.bom.qtn;

import android.widget.EditText;
import android.widget.LinearLayout;

import rux.bom.QtnData;

public class SubmitQtn extends QtnGui {

	EditText edit;

	@Override
	public boolean canOk(){
		return false;
	}
	public SubmitQtn(QtnData data){
		super(data);
	}
	
	@Override
	protected void addAnswerGui(LinearLayout layout) {	
		
	}
}
