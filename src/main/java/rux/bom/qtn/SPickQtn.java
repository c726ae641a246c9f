/*
 * Shows a picklist question as one toggle button per option and maps which buttons are checked to
 * and from the stored answer. Instances of MPickQtn get checkboxes, and every other instance gets
 * radio buttons. addAnswerGui builds the buttons once, and bind pushes the stored answer into
 * them. Each click goes through onPress, which counts checked buttons, enforces a single choice
 * and may advance to the next question. save writes the checked option names back. Button i always
 * stands for option i of the picklist.
 */
package rux.bom.qtn;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rux.app.R;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.misc.Global;
import rux.widget.PickListButton;
import rux.ws.Tuple;

public class SPickQtn extends QtnGui {

	/**
	 * Set from the runtime type, so a subclass instance chooses multi-select behaviour without any
	 * flag being passed in.
	 */
	final boolean multi = this instanceof MPickQtn;
	CompoundButton[] buttons;
	PickListButton[] butn;
	/**
	 * Checked count as last computed in onPress; save relies on this value rather than recounting,
	 * and bind does not update it.
	 */
	int pressed;

	public SPickQtn(QtnData data){
		super(data);
	}
	
	@Override
	public boolean canOk(){
		return super.canOk();
	}

	@Override
	protected void addAnswerGui(LinearLayout layout) {

		if(!created){
			
			List<OptData> opt = data.getPicklist().getOptions();
			
			// Both arrays are sized to the option list so every later loop can index options and
			// buttons with the same i.
			buttons = new CompoundButton[opt.size()]; 
			butn = new PickListButton[opt.size()]; 
			int compoundPadding = layout.getContext().getResources().getDimensionPixelSize(R.dimen.compound_padding);
			for(int i = 0; i < buttons.length; i++){
				// If building one option fails, the failure is logged and the loop moves on to the
				// next option.
				try{
					buttons[i] = multi ? 
									new CheckBox(layout.getContext()) : 
									new RadioButton(layout.getContext()); 			
					
					buttons[i].setText(opt.get(i).getText());
					buttons[i].setPadding(compoundPadding, compoundPadding, compoundPadding, compoundPadding);
					buttons[i].setButtonDrawable(R.drawable.icon_tick_off);
					buttons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.compound_button, 0);
					buttons[i].setTextColor(layout.getResources().getColor(R.color.qnr_answer_text));
					buttons[i].setGravity(Gravity.CENTER); 

	
					buttons[i].setBackgroundResource(R.drawable.survey_button);

					// A final copy is needed so each listener reports its own position, not the
					// loop's last value.
					final int idx = i;
					buttons[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onPress(idx);
						}
					});

					// Non-applicable options keep their slot but are hidden; setSingleAnswer and
					// setMultiAnswer also never check them.
					if(opt.get(i).getApplicable()){
						buttons[i].setVisibility(View.VISIBLE);
					} else {
						buttons[i].setVisibility(View.GONE);
					}
				}catch(Exception e){
					Log.d("addAnswerGui", "addAnswerGui "+e.getMessage());
				}
			}
			created = true;
		} else {	
			// On later calls the existing buttons are reused, and the first one is passed to
			// removeParentViews before all are added to the new layout.
			if(buttons.length > 0){
				removeParentViews(buttons[0]);	
			}
		}
			
		int marginSize = layout.getContext().getResources().getDimensionPixelSize(R.dimen.compound_margin);
			
		for(int i=0; i < buttons.length; i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// One client setting gets margins on all sides and a minimum height of 80; every other
			// client gets only top and bottom margins.
			if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)){
				params.setMargins(marginSize, marginSize, marginSize, marginSize);
				buttons[i].setMinHeight(80);
			} else 
				params.setMargins(0, marginSize, 0, marginSize);

			layout.addView(buttons[i], params);
		}
		
	
	}
	
	@Override
	public void bind() {
		if(multi){
			Object val = data.getAnswer().getValue();
			// Any stored value that is not a List is treated as null, which leaves every box
			// unchecked.
			setMultiAnswer(val instanceof List ? (List<Tuple>)val : null);
		} else 
			setSingleAnswer(data.getAnswer().getStringVal());		
		// Answered is derived from what actually got checked, so stored names that no longer match
		// an applicable option do not count.
		setAnswered(countPressed() > 0);
	}
	
	@Override
	public boolean save() {
		// Writes only when modified is set and returns whether it wrote; with nothing checked the
		// answer is cleared with a null type and value.
		if(modified){
			setAnswered(pressed > 0);
			if(pressed == 0)
				data.setAnswer(null, null);
			else if (multi) 
				data.setAnswer("vector", getMultiAnswer(pressed));
			else 
				data.setAnswer("string", getSingleAnswer());
			modified = false;
			return true;			
		}
		return false;
	}
	
	protected void onPress(int idx){		
		// CompoundButton toggles before its click listener runs, so the count already includes the
		// new state of the tapped button.
		pressed = countPressed();
		
		// Radio buttons here are not grouped, so exclusivity is done by hand: if option 0 is
		// checked and option 2 is tapped, the count is 2, option 0 is unchecked and pressed
		// becomes 1.
		if(multi == false && pressed > 1){ // single choice
			resetExcept(idx);
			pressed = 1;
		}
				
		setAnswered(pressed > 0);
		onChange();
		// Single choice auto-advances when the sub text is a null value or an empty string, when
		// the name ends in "_qt", or when the activity's checkbox value is true; multi-select
		// never advances here.
		if(!multi){
			boolean isLast = false;
			if(data.getSubText().isNullValue()){
				isLast = true;
			} else if (data.getSubText().isEmptyString()){
				isLast = true;
			}
			else if (data.getName().endsWith("_qt")){
				isLast = true;
			} else if (qnrAct.getCheckBoxValue() == true){
				isLast = true;
			}
				if (isLast == true)
					nextQtn();
		}
	}

	protected int countPressed(){
		int cnt = 0;
		for(int i=0; i < buttons.length; i++)
			if(buttons[i].isChecked())
				cnt++;
		return cnt;
	}
	
	protected void resetExcept(int idx){
		for(int i=0; i < buttons.length; i++) 
			if(i != idx && buttons[i].isChecked())
				buttons[i].setChecked(false);
	}
	
	/**
	 * Returns the name of the first checked option, or null when none is checked.
	 */
	protected String getSingleAnswer() {

		for(int i = 0; i < buttons.length; i++)
			if(buttons[i].isChecked())
				return data.getPicklist().getOptions().get(i).getName();
		return null;
	}
	
	/**
	 * A null or unmatched val leaves every button unchecked, because equals returns false.
	 */
	protected void setSingleAnswer(String val){
		for(int i = 0; i < buttons.length; i++)
			buttons[i].setChecked(data.getPicklist().getOptions().get(i).getName().equals(val) && data.getPicklist().getOptions().get(i).getApplicable());
	}

	/**
	 * Adds one string tuple per checked button in option order; the size argument does not affect
	 * the result.
	 */
	protected List<Tuple> getMultiAnswer(int size){
		List<Tuple> vec = new ArrayList<Tuple>();
		for(int i=0; i < buttons.length; i++)
			if(buttons[i].isChecked())				
				vec.add(new Tuple(null, "string", data.getPicklist().getOptions().get(i).getName()));
		return vec;
	}

	protected void setMultiAnswer(List<Tuple> vec){
		// Tuple values become TreeMap keys, so they must be comparable with the String option
		// names used for lookup; null values are skipped because TreeMap rejects null keys.
		Map<Object, Boolean> vs = new TreeMap<Object, Boolean>();
		
		int sz = vec == null ? 0 : vec.size();
		
		for(int i=0; i < sz; i++){
			Object val = vec.get(i).getValue();
			if(val != null)
				vs.put(val, true);
		}
		
		for(int i=0; i < buttons.length; i++)
			buttons[i].setChecked(
				vs.get(data.getPicklist().getOptions().get(i).getName()) != null && data.getPicklist().getOptions().get(i).getApplicable()
			);
		
		
	}

}
