/*
 * Shows a picklist question as a slider whose positions 0 to n-1 are option indexes. Above the
 * slider a large number shows the position plus a base value parsed from the first option's text.
 * End labels come from the texts of the first and last options, and a guide line is shown below.
 * The views are built once and later re-attached in the same order. A change listener keeps
 * selectedValue, the number and the answered state in step. bind moves the slider to the stored
 * option, and save writes the name of the option at selectedValue.
 */
package rux.bom.qtn;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.misc.Global;

public class SeekbarQtn extends QtnGui {

	SeekBar seekbar;
	TextView value;
	LinearLayout labels;
	LinearLayout.LayoutParams paramsV;
	TextView left;
	TextView right;
	/**
	 * Numeric base read from the first option's text and added to the slider position for display.
	 */
	int minValue;
	/**
	 * Slider position, which is also the index of the chosen option.
	 */
	int selectedValue = 0;
	TextView grannyGuide;
	
	LinearLayout.LayoutParams grannyParams;
	public SeekbarQtn(QtnData data) {
		super(data);
	}
	
	@Override
	protected void addAnswerGui(LinearLayout layout) {
		if(!created){
			value = new TextView(layout.getContext());
			grannyGuide = new TextView(layout.getContext());

			value.setTag("seekbar");
			
			left = new TextView(layout.getContext(), null, R.style.QnR_Text);
			left.setTextAppearance(layout.getContext(), R.style.QnR_Text);
			// Depending on the active client, the end labels get a fixed colour, and for one
			// client also a bold face.
			if(Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){
				left.setTextColor(Color.parseColor("#2F4F4F"));
			} else if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)){
				left.setTextColor(Color.parseColor("#B20E10"));
				left.setTypeface(left.getTypeface(), Typeface.BOLD);
			}
			
			
			right = new TextView(layout.getContext(), null, R.style.QnR_Text);
			right.setTextAppearance(layout.getContext(), R.style.QnR_Text);
			if(Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){
				right.setTextColor(Color.parseColor("#2F4F4F"));
			} else if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)){
				right.setTextColor(Color.parseColor("#B20E10"));
				right.setTypeface(right.getTypeface(), Typeface.BOLD);
			}

			List<OptData> opts = data.getPicklist().getOptions();
			
			// Requires at least one option; an empty list makes get(-1) throw.
			int maxIdx = opts.size() - 1;
			OptData maxLabel = opts.get(maxIdx);
			OptData minLabel = opts.get(0);
			String maxOpt = "";
			
			
			// Reads the text before the first space as an integer, e.g. "0 - Poor" gives 0; a
			// non-numeric first word throws NumberFormatException.
			minValue = Integer.parseInt(minLabel.getText().split(" ")[0]);
			
			
			// Collects the leading digits of the last option's text, e.g. "10 - Great" gives "10",
			// which decides how many characters the right label skips.
			for(int i=0; i < maxLabel.getText().length(); i++){
				if(Character.isDigit(maxLabel.getText().charAt(i)))
					maxOpt += String.valueOf(maxLabel.getText().charAt(i));
				else 
					break;
			}
		

			
			seekbar =  new SeekBar(layout.getContext());
			// this sets the max value
			// min value is always 0
			seekbar.setMax(maxIdx);
			
			
			
			if(Global.useNewUserInterface())
				seekbar.setThumb(layout.getContext().getResources().getDrawable(R.drawable.ic_slider_knob));
			else
				seekbar.setThumb(layout.getContext().getResources().getDrawable(R.drawable.slider_knob));
			// Starts at the midpoint using integer division, e.g. max 4 gives 2 and max 3 gives 1;
			// getSingleAnswer compares against this same value.
			seekbar.setProgress(seekbar.getMax() / 2);
			
			seekbar.setVisibility(View.VISIBLE);
			
			// Colour 0 is fully transparent ARGB, which removes the slider's default background.
			seekbar.setBackgroundColor(0);
			
			
			seekbar.setProgressDrawable(layout.getContext().getResources().getDrawable(R.drawable.survey_seekbar));


			if(Global.useNewUserInterface()){
				int padding_h = layout.getResources().getDimensionPixelSize(R.dimen.seekbar_horizontal_padding);
				int padding_v = layout.getResources().getDimensionPixelSize(R.dimen.seekbar_vertical_padding);
				
				seekbar.setPadding(padding_h, padding_v, padding_h, padding_v);
			}
			else{
				// Fixed pixel padding for the old interface, unlike the dimension resources used
				// for the new one.
				seekbar.setPadding(40, 35, 40, 35);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
	        if(Global.useNewUserInterface()){
	            int margin = layout.getResources().getDimensionPixelSize(R.dimen.seekbar_margin);
	            params.setMargins(margin, margin, margin, margin);
	        }
			seekbar.setLayoutParams(params);
			// Attached after the initial setProgress, so the starting midpoint does not mark the
			// question answered. fromUser is not checked, so a programmatic change from bind also
			// marks the question answered and calls onChange.
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					selectedValue = progress;
					// For example, progress 3 with minValue 1 shows "4".
					value.setText(String.valueOf(progress + minValue));
					setAnswered(true);
					onChange();
				}

			});

	    	value.setTypeface(Typeface.SANS_SERIF);
	    	value.setTextColor(qnrAct.getResources().getColor(R.color.seekbar_value));
	    	value.setGravity(Gravity.CENTER);
	    	value.setTextSize(50f);
			// With no stored answer the "?" placeholder is shown, and getSingleAnswer reads it as
			// untouched; otherwise the current (midpoint) progress is shown until bind moves the
			// slider.
			if (data.getAnswer().isNull()) {
				selectedValue = seekbar.getProgress();
				value.setText("?");
			} else {
				selectedValue = seekbar.getProgress();
				value.setText(String.valueOf(seekbar.getProgress()));
				setAnswered(true);
			}

			if (Global.CLIENT == Global.MCD_NZ)
				value.setBackgroundDrawable(layout.getContext().getResources().getDrawable(R.drawable.slider_rating));
			// Weight 1 lets the number take the spare space in the parent.
			LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1);
			paramsValue.gravity = Gravity.CENTER;
			paramsValue.setMargins(0, 0, 0, 0);
			value.setLayoutParams(paramsValue);
			value.setMinHeight(250);
			value.setMinWidth(250);

			// Two weighted halves, with the low-end label aligned to the start and the high-end
			// label to the end.
			labels = new LinearLayout(layout.getContext());
			labels.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout message = new LinearLayout(layout.getContext());
			
			message.setGravity(Gravity.START);
			

			LinearLayout message2 = new LinearLayout(layout.getContext());
			message2.setGravity(Gravity.END);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
			
			// Assumes labels shaped like "<number> - <text>": "10 - Great" skips 5 characters and
			// "5 - Great" skips 4, both leaving "Great".
			right.setText(maxLabel.getText().substring(maxOpt.length() > 1 ? 5 : 4));
			right.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1);


			left.setText(minLabel.getText().substring(4));
			left.setGravity(Gravity.CENTER);


			int margin = layout.getResources().getDimensionPixelSize(R.dimen.seekbar_margin);
			// The outer side of each label gets double margin.
			params3.setMargins(margin * 2, margin, margin, margin);
			params2.setMargins(margin, margin, margin * 2, margin);
			
			message.addView(left);

			message2.addView(right);
			labels.addView(message, params3);
			labels.addView(message2, params2);
			grannyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// Text is looked up with the key "useSlider".
			grannyGuide.setText(MLHelper.get("useSlider"));
			grannyParams.setMargins(margin, 50, margin, 0);
			grannyGuide.setShadowLayer(1f,1f,1f,Color.BLACK);
			grannyGuide.setTextSize(13);
			if(Global.ACTIVE_CLIENT.equals(Global.MCD_MY))
				grannyGuide.setTextColor(Color.parseColor("#000000"));
			else
				grannyGuide.setTextColor(ContextCompat.getColor(layout.getContext(), R.color.qnr_text));

			grannyGuide.setGravity(Gravity.CENTER);
			paramsV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsV.gravity = Gravity.CENTER;

			
			// The order is number, slider, labels, then guide; the re-attach branch repeats it
			// with the same stored params.
			layout.addView(value);
			layout.addView(seekbar);
			layout.addView(labels, paramsV);
			layout.addView(grannyGuide,grannyParams);

			
		
			created = true;
		} else {
			// Reuses the existing views, passing each to removeParentViews before adding it to the
			// new layout.
			removeParentViews(value);	
			removeParentViews(seekbar);
			removeParentViews(labels);
			removeParentViews(grannyGuide);

			layout.addView(value);
			layout.addView(seekbar);
			layout.addView(labels, paramsV);
			layout.addView(grannyGuide,grannyParams);

		}
		// Applied on every call, for both the first build and a re-attach.
		UserFactory.setClientSettings(null, value);

	}

	@Override
	public void bind() {
		// A stored value matching no option name leaves the slider where it is.
		setSingleAnswer(data.getAnswer().getStringVal());
	}

	@Override
	public boolean save() {
		// Unlike the other question types, this writes regardless of modified and always reports a
		// save.
		data.setAnswer("string", getSingleAnswer());
		modified = false;
		return true;
	}
	
	protected void setSingleAnswer(String val){
		List<OptData> opts = data.getPicklist().getOptions();
		for(int i=0; i < opts.size(); i++)
			if(opts.get(i).getName().equals(val)){
				// Changing progress fires the listener, which updates selectedValue and the shown
				// number.
				seekbar.setProgress(i);
				break;
			}
	}
	
	protected String getSingleAnswer(){
		// untouched slider still at its midpoint counts as no answer
		if(value.getText().toString().equals("?") && selectedValue == seekbar.getMax() / 2) {

			return null;
		}

		// selectedValue is an option index, e.g. progress 2 picks the third option's name.
		return data.getPicklist().getOptions().get(selectedValue).getName();
	}
	protected void maintainTextViews(){
		// Versions "21", "26" and "27" use white text, "24" gets the same result through the blue
		// variant, and all others use black.
		if(Global.custVersion == "21" || Global.custVersion == "26"|| Global.custVersion == "27")
			setRedBackgroundTextColor();
		else if (Global.custVersion == "24")
			setBlueBackgroundTextColor();
		else
			setDefaultTextColor();
	}
	protected void setDefaultTextColor(){
		grannyGuide.setTextColor(Color.BLACK);
		value.setTextColor(Color.BLACK);
		right.setTextColor(Color.BLACK);
		left.setTextColor(Color.BLACK);
	}
	protected void setRedBackgroundTextColor(){
		value.setTextColor(Color.WHITE);
		value.setTextColor(Color.WHITE);
		right.setTextColor(Color.WHITE);
		left.setTextColor(Color.WHITE);
	}
	/**
	 * Gives exactly the same colours as the red variant.
	 */
	protected void setBlueBackgroundTextColor(){
		setRedBackgroundTextColor();
	}
}
