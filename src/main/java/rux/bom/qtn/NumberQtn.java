package rux.bom.qtn;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import rux.app.R;
import rux.bom.QtnData;

/**
 * Numeric question whose allowed sign and decimals come from the format code: "sf" signed float,
 * "sw" signed whole, "uf" unsigned float, anything else unsigned whole.
 */
public class NumberQtn extends QtnGui {
  EditText edit;

  public NumberQtn(QtnData data) {
    super(data);
  }

  @Override
  protected void addAnswerGui(LinearLayout ll) {

    if (!created) {
      edit = new EditText(ll.getContext());

      edit.setBackgroundResource(R.drawable.textfield_default);

      // Limits input to 12 characters, which keeps whole-number values well within the long range.
      edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
      edit.setKeyListener(new DigitsKeyListener(allowSigned(), allowDecimal()));

      edit.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
          int len = edit.getText().length();
          setAnswered(len > 0);
          // An empty field clears the stored answer right away instead of waiting for save.
          if (len == 0)
            data.setAnswer("real", null);
          onChange();
        }
      });

      created = true;
    } else removeParentViews(edit);

    ll.addView(edit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  @Override
  public boolean canOk() {
    // trim() so that input made only of spaces counts as empty
    return !edit.getText().toString().trim().isEmpty();
  }

  protected boolean allowSigned() {
    String format = getData().getFormat();
    return "sf".equals(format) || "sw".equals(format);
  }

  protected boolean allowDecimal() {
    String format = getData().getFormat();
    return "sf".equals(format) || "uf".equals(format);
  }


  @Override
  public void bind() {
    String val = data.getAnswer().getStringVal();
    // a whole-number format re-formats the stored value as a whole number, dropping any fractional part
    if (!allowDecimal() && val.length() > 0) {
      val = Long.toString((long) Double.parseDouble(val));
    }
    edit.setText(val);
    setAnswered(!val.isEmpty());
  }

  @Override
  public boolean save() {
    if (modified) {
      if (edit.getText().length() > 0) {
        int len = edit.getText().length();
        setAnswered(len > 0);
        String s = edit.getText().toString();
        // A whole-number format parses as a long and is widened to Double, so "42" is saved as
        // 42.0. Text that is no number, such as a lone "-" or ".", is saved as no answer.
        Double v;
        try {
          v = len > 0 ? allowDecimal() ? Double.parseDouble(s) : Long.parseLong(s) : null;
        } catch (NumberFormatException e) {
          v = null;
        }
        data.setAnswer("real", v);
        modified = false;
        return true;
      }
    }
    return false;
  }
}
