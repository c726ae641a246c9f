/*
 * Collects a free-text answer in one EditText that is built once and re-attached on later calls.
 * Its input filter rejects any insertion containing a listed character. When the survey's current
 * question name ends in "_ph", the field switches to digits only. A text watcher writes each edit
 * into the answer, with emoji replaced by "*". save writes it once more, normalising names ending
 * in "_rc".
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import rux.app.R;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.misc.Global;

public class TextQtn extends QtnGui {
	EditText edit;
	/**
	 * Any insertion containing one of these characters is rejected as a whole, e.g. pasting "a<b"
	 * inserts nothing.
	 */
	static String NOT_ALLOWED_CHAR = "&<>";
	Context context;

	public TextQtn(QtnData data){
		super(data);
	}
	
	@Override
	protected void addAnswerGui(LinearLayout layout) {
		// Kept for hideKeyboard, so save must not run before addAnswerGui.
		context = layout.getContext();
		Log.d("created", String.valueOf(created));
		if(!created){
			layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			edit = new EditText(layout.getContext());

			edit.setTag("textAnswer");

	    	UserFactory.setClientSettings(null, edit);

				InputFilter filter = new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart,int destEnd) {
						for (int i = start; i < end; i++) {
							// Returning "" replaces the whole inserted range, while null keeps the
							// source unchanged.
							if (NOT_ALLOWED_CHAR.indexOf(source.charAt(i)) != -1) {
								return ""; 
							}
						}
						return null; 
					}
				};
				edit.setFilters(new InputFilter[] { filter });

			try {
				// Checks the name of the pending survey's current question, not this object's
				// data; any exception leaves the default key listener, and
				// DigitsKeyListener(false, false) accepts digits only, with no sign or decimal
				// point.
				if (Global.pendingSurvey.getCurrQtnGui().getData().getName().endsWith("_ph"))
					edit.setKeyListener(new DigitsKeyListener(false, false));
			} catch (Exception ignored) {
			}

			// The answer is written on every edit, so the data holds the latest text even before
			// save; empty text stores null and clears answered.
			edit.addTextChangedListener(new TextWatcher() { 
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (edit.getText().length() > 0) {
						setAnswered(edit.getText().length() > 0 ? true : false);
						data.setAnswer("string", removeEmoji(edit.getText().toString()));
					} else {
						setAnswered(false);
						data.setAnswer("string", null);
					} 
							
					onChange();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after){}
				
				@Override
				public void afterTextChanged(Editable s){}
			});
			
			created = true;
		} else {
			removeParentViews(edit);
		}

		if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)){
			edit.setBackgroundResource(R.drawable.survey_button);
			edit.setPadding(20,  edit.getPaddingTop(),
					20,  edit.getPaddingBottom());


			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params.rightMargin = 5;
			params.leftMargin = 5;
			layout.addView(edit, params);

			edit.setMinHeight(80);
		} else if(Global.useNewUserInterface()){

			// Size comes from the display, e.g. 1080 by 1920 pixels gives a field 864 wide and 384
			// high.
			WindowManager mWinMgr = (WindowManager)layout.getContext().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics mMetrics = new DisplayMetrics();
			mWinMgr.getDefaultDisplay().getMetrics(mMetrics);

			// set the width and height, and put the text to TOP
			edit.setWidth((int)(mMetrics.widthPixels * 0.8));
			edit.setHeight((int)(mMetrics.heightPixels * 0.2));
			edit.setPadding(5, 5, 5, 5);

			GradientDrawable shape =  new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setCornerRadius(25);
			shape.setColor(Color.WHITE);
			edit.setBackground(shape);
			edit.setGravity(Gravity.TOP);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			layout.addView(edit, params);
		}
		else{
			edit.setBackgroundResource(R.drawable.textfield_default);
			layout.addView(edit);
		}
	}
	
	@Override
	public void bind() {
		// Setting the text fires the watcher, which writes the value back into the answer.
		edit.setText(data.getAnswer().getStringVal());
	}

	public String removeEmoji(String source){
		// Each run of characters from these two Unicode blocks becomes a single "*", so two
		// emoticons in a row give one "*".
		return source.replaceAll("[\\p{InMiscellaneousSymbolsAndPictographs}\\p{InEmoticons}]+", "*");//emoji replaced by *
	}

	@Override
	public boolean canOk() {
		// Whitespace-only text does not allow OK.
		return !edit.getText().toString().trim().isEmpty();
	}

	@Override
	public boolean save() {
		if(modified){
			hideKeyboard();
			String val = removeEmoji(edit.getText().toString());//emoji replaced by *

			// For example, " ab10 " becomes "ABIO": it is trimmed, 0 becomes O, 1 becomes I, then
			// the text is upper-cased.
			if (data.getName().endsWith("_rc")) {
				val = val.trim().replace("0", "O").replace("1", "I").toUpperCase();
			}

			data.setAnswer("string", val);
			modified = false;			
			return true;
		} else return false;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

}
