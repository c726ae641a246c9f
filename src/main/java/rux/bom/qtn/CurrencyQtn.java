/*
 * Currency question that takes all its behaviour from NumberQtn and only adds an EditText field.
 */
package rux.bom.qtn;

import android.widget.EditText;

import rux.bom.QtnData;

public class CurrencyQtn extends NumberQtn {

	EditText edit;

	public CurrencyQtn(QtnData data) {
		super(data);
	}

}
