/*
 * Builds an hour answer from one or two scrolling wheels and keeps it in step with the stored
 * answer. addAnswerGui fills hourArray once, and for the 12-hour form also amArray, pmArray and
 * ampmArray. With a dependency it can narrow the hours to the open hours of the weekday answered
 * in the question named by getDepend, and to hours not after now when that day is today. The
 * listeners refresh the answered state, and a hour-wheel change rebuilds the am/pm wheel to the
 * halves open at that hour. addAnswerGui must run before bind, canOk and save, which read its
 * wheels and lists.
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidqa.ArrayWheelAdapter;
import com.androidqa.OnWheelChangedListener;
import com.androidqa.OnWheelScrollListener;
import com.androidqa.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class HourQtn extends QtnGui {
    static String NOT_ALLOWED_CHAR = "&<>";
    /**
     * Always created; the ampm wheel exists only in the 12-hour form (subtype AMPM_QTN, or no
     * subtype outside site ids 69 and 71) and stays null otherwise, and every use of it sits
     * behind that same test.
     */
    WheelView hour;
    WheelView ampm;
    private Context context;
    /**
     * Set by onScrollStarts and cleared by onScrollEnds; while it is true onChanged skips its
     * work, and onScrollEnds does the refresh once instead.
     */
    private boolean wheelScrolled = false;
    LinearLayout lLayout;
    String siteId;
    /**
     * Labels shown on the hour wheel; index 0 is always the placeholder "--" or "--:--", which
     * canOk treats as no answer and getPos falls back to.
     */
    ArrayList<String> hourArray = new ArrayList<String>();
    /**
     * Labels (12, 1..11) of the morning hours that passed the filters, with pmArray holding the
     * afternoon ones (12, 1..11); filled only when the question has a dependency, and read by
     * onChanged to decide which halves the am/pm wheel offers.
     */
    ArrayList<String> amArray = new ArrayList<String>();
    ArrayList<String> pmArray = new ArrayList<String>();
    /**
     * Items of the am/pm wheel as first built: "--" then the "am" and/or "pm" text; in the
     * dependent form each half appears only if it has at least one hour.
     */
    ArrayList<String> ampmArray = new ArrayList<String>();
    /**
     * One character per hour of the day, hour i open when charAt(i) is '1'. Stays "" when the
     * dependent question does not use open hours and becomes null when the site has none; both
     * mean no filtering.
     */
    String openHour = "";
    /**
     * True when the dependent date is the same day as Util.getCurrentTime(); together with
     * getPreventFutureTime it cuts the hour lists after the current hour.
     */
    boolean isToday = false;

    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        // Marks a scroll in progress so onChanged ignores changes until onScrollEnds.
        public void onScrollStarts(WheelView wheel) {
            wheelScrolled = true;
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }

        // Does the answered-state update and change notification that onChanged skipped during the
        // scroll; the am/pm list is not rebuilt here.
        public void onScrollEnds(WheelView wheel) {
            wheelScrolled = false;
            setAnswered(canOk());
            onChange();
        }
    };

    final private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (!wheelScrolled) {
                // Only a change of the hour wheel on a question with a dependency rebuilds the
                // am/pm wheel; the second half of this test holds only when the first does, so
                // openHour does not affect the outcome.
                if (((!data.getDepend().equals("") && data.getDepend() != null) || (!data.getDepend().equals("") && data.getDepend() != null && !openHour.equals("") && openHour != null)) && wheel == hour) {
                    if (data.getSubType() == QtnData.AMPM_QTN || data.getSubType() == null && !siteId.equals("69") && !siteId.equals("71")) {

                        // New am/pm list: "--" plus "am" if the chosen label is in amArray and
                        // "pm" if it is in pmArray. Example: for today limited to hours up to 14,
                        // pmArray is 12, 1, 2, so choosing 5 gives "--", "am" and choosing 1 gives
                        // "--", "am", "pm".
                        ArrayList<String> ampmList = new ArrayList<String>();
                        ArrayWheelAdapter<Object> adapter = null;
                        ampmList.add("--");
                        for (String hour : amArray) {
                            // hour() is used because the loop variable named hour hides the field.
                            if (hourArray.get(hour().getCurrentItem()).equals(hour)) {
                                ampmList.add(MLHelper.get("am"));
                                break;
                            }
                        }

                        for (String hour : pmArray) {
                            if (hourArray.get(hour().getCurrentItem()).equals(hour)) {
                                ampmList.add(MLHelper.get("pm"));
                                break;
                            }
                        }


                        // A list of just "--" means the chosen label is the placeholder or in
                        // neither list; the wheel then keeps its previous items.
                        if (ampmList.size() > 1) {
                            adapter = new ArrayWheelAdapter<Object>(context, ampmList.toArray());
                            if (Global.useNewUserInterface())
                                adapter.setTextColor(context.getResources().getColor(R.color.accent_color));
                            else
                                adapter.setTextColor(context.getResources().getColor(R.color.qnr_text));
                            ampm().setViewAdapter(adapter);
                            // If the old selection is past the end of the new list it moves to the
                            // last item, e.g. index 2 ("pm") in a two-item list becomes index 1.
                            if (ampmList.toArray().length <= ampm().getCurrentItem())
                                ampm().setCurrentItem(ampmList.toArray().length - 1);
                        }
                    }
                }
                // Any change of either wheel outside a scroll refreshes the answered flag and
                // notifies the form.
                setAnswered(canOk());
                onChange();
            }
        }
    };

    public HourQtn(QtnData data) {
        super(data);
    }

    @Override
    protected void addAnswerGui(LinearLayout view) {
        context = view.getContext();
        // With a dependency, find the earlier question it names and use its date answer to pick
        // the weekday's open hours and to decide whether that day is today.
        if (!data.getDepend().equals("") && data.getDepend() != null) {
            int cntr = 0;
            boolean found = false;
            ArrayList<QnrDataPos> fullAnswersList = WSHelper.answersList;
            // Stays as the device's current date when the dependent answer cannot be parsed.
            Date currDate = new Date();


            // cntr ends at the index of the first position whose question name matches; when none
            // does, found stays false and openHour and isToday keep their defaults.
            for (QnrDataPos qnrPos : fullAnswersList) {
                if (data.getDepend().equals(qnrPos.getCurrQtn().getName())) {
                    found = true;
                    break;
                }
                cntr++;
            }
            if (found) {
                QnrDataPos currItem = fullAnswersList.get(cntr);
                SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.US);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                try {
                    // The dependent answer must follow the dd-MMM-yyyy pattern with English month
                    // names; otherwise currDate keeps its default.
                    currDate = simpleDateFormat.parse(currItem.getCurrQtn().getAnswer().getStringVal());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Days are compared as formatted strings, so the time of day does not matter.
                if (simpleDateFormat.format(currDate).equals(simpleDateFormat.format(Util.getCurrentTime())))
                    isToday = true;
                // US-locale abbreviated weekday, lower-cased below (e.g. "mon"), is the key passed
                // to getOpenHour.
                String strCurrDay = sdf.format(currDate);
                // Open-hour filtering applies only when the dependent question asks for it.
                if (currItem.getCurrQtn().getUseOpenHour()) {
                    OpenHours openHours = SiteObject.getOpenHours(Global.siteObject);
                    if (openHours != null)
                        openHour = openHours.getOpenHour(strCurrDay.toLowerCase());
                    else
                        openHour = null;
                }

            }

        }
        SimpleDateFormat simpleHour = new SimpleDateFormat("HH", Locale.US);
        siteId = String.valueOf(SiteObject.getOrgId(Global.siteObject));
        // Current hour 0..23, the cut-off used with preventFutureTime.
        int currHour = Integer.parseInt(simpleHour.format(Util.getCurrentTime()));
        // Lists and wheels are built only on the first call; later calls re-attach the same
        // lLayout.
        if (!created) {
            // 12-hour form: any subtype other than HR24_QTN, or no subtype outside sites 69 and
            // 71.
            if (data.getSubType() != QtnData.HR24_QTN && (data.getSubType() != null || !siteId.equals("69") && !siteId.equals("71"))) {
                if (!data.getDepend().equals("") && data.getDepend() != null) {
                    ampmArray.add("--");
                    hourArray.add("--");
                    // Hour i maps to label 12 for 0 and 12, to i for 1..11 and to i-12 for 13..23,
                    // going to amArray below 12 and to pmArray from 12. For today with
                    // preventFutureTime the loop stops after the current hour, and a character
                    // other than '1' at openHour position i leaves that hour out.
                    for (int i = 0; i < 24; i++) {
                        if (isToday && data.getPreventFutureTime()) {
                            if (currHour < i)
                                break;

                            if (i < 12) {
                                if (openHour != null && !openHour.equals("")) {

                                    if (openHour.charAt(i) == '1') {
                                        amArray.add(String.valueOf(i % 12 == 0 ? 12 : i));
                                    }
                                } else
                                    amArray.add(String.valueOf(i % 12 == 0 ? 12 : i));

                            } else {
                                if (openHour != null && !openHour.equals("")) {
                                    if (openHour.charAt(i) == '1') {
                                        pmArray.add(String.valueOf(i % 12 == 0 ? 12 : i % 12));
                                    }
                                } else
                                    pmArray.add(String.valueOf(i % 12 == 0 ? 12 : i % 12));


                            }
                        } else {
                            if (i < 12) {
                                if (openHour != null && !openHour.equals("")) {
                                    if (openHour.charAt(i) == '1') {
                                        amArray.add(String.valueOf(i % 12 == 0 ? 12 : i));
                                    }
                                } else
                                    amArray.add(String.valueOf(i % 12 == 0 ? 12 : i));
                            } else {
                                if (openHour != null && !openHour.equals("")) {
                                    if (openHour.charAt(i) == '1') {
                                        pmArray.add(String.valueOf(i % 12 == 0 ? 12 : i % 12));
                                    }
                                } else
                                    pmArray.add(String.valueOf(i % 12 == 0 ? 12 : i % 12));

                            }
                        }
                    }
                    // A half with no hours gets no am/pm entry, so the am/pm wheel can end up
                    // holding "--" alone.
                    if (amArray.size() > 0) {
                        ampmArray.add(MLHelper.get("am"));
                        hourArray.addAll(amArray);
                    }
                    if (pmArray.size() > 0) {
                        hourArray.addAll(pmArray);
                        // Morning and afternoon labels overlap (both can hold 12, 1, ...), so the
                        // set drops duplicates; its string order is then replaced by the numeric
                        // sort below.
                        Set<String> set = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
                        set.addAll(hourArray);

                        hourArray = new ArrayList<String>(set);
                        ampmArray.add(MLHelper.get("pm"));
                    }
                    // Numeric order by the digits of each label, with "--" counting as 0, so the
                    // wheel reads --, 1, 2, ..., 12 instead of the string order 1, 10, 11, 12, 2.
                    Collections.sort(hourArray, new Comparator<String>() {
                                @Override
                                public int compare(String o1, String o2) {
                                    return extractInt(o1) - extractInt(o2);
                                }

                                int extractInt(String s) {
                                    String num = s.replaceAll("\\D", "");
                                    // return 0 if no digits found
                                    return num.isEmpty() ? 0 : Integer.parseInt(num);
                                }
                            }
                    );
                } else {
                    // Without a dependency all twelve labels and both halves are offered.
                    hourArray.add("--");
                    ampmArray.add("--");
                    ampmArray.add(MLHelper.get("am"));
                    ampmArray.add(MLHelper.get("pm"));
                    for (int i = 1; i <= 12; i++) {
                        hourArray.add(String.format("%s", i));
                    }
                }

            } else {
                if (!data.getDepend().equals("") && data.getDepend() != null) {
                    for (int i = 0; i < 24; i++) {
                        if (isToday && data.getPreventFutureTime()) {
                            if (currHour < i)
                                break;
                            if (openHour != null && !openHour.equals(""))
                                if (openHour.charAt(i) == '1') {
                                }
                        } else if (openHour != null && !openHour.equals(""))
                            if (openHour.charAt(i) == '1') {
                            }
                    }
                    // 24-hour form with a dependency: "--:--" then "HH:00" for each hour allowed
                    // by the same today and open-hour filters as the 12-hour form.
                    hourArray.add("--:--");
                    for (int i = 0; i < 24; i++) {
                        if (isToday && data.getPreventFutureTime()) {
                            if (currHour < i)
                                break;
                            if (openHour != null && !openHour.equals("")) {
                                if (openHour.charAt(i) == '1') {
                                    // At site 69 midnight is labelled 24:00 instead of 00:00; the
                                    // list stays in hour-of-day order, so 24:00 comes first after
                                    // the placeholder.
                                    hourArray.add(String.format("%02d:00",
                                            i == 0 && siteId.equals("69") ? 24 : i));
                                }
                            } else
                                hourArray.add(String.format("%02d:00",
                                        i == 0 && siteId.equals("69") ? 24 : i));
                        } else {
                            if (openHour != null && !openHour.equals("")) {
                                if (openHour.charAt(i) == '1') {
                                    hourArray.add(String.format("%02d:00",
                                            i == 0 && siteId.equals("69") ? 24 : i));
                                }
                            } else
                                hourArray.add(String.format("%02d:00",
                                        i == 0 && siteId.equals("69") ? 24 : i));
                        }
                    }
                } else {
                    // No dependency: all 24 hours, 25 items with the placeholder.
                    hourArray.add("--:--");
                    for (int i = 0; i < 24; i++) {
                        hourArray.add(String.format("%02d:00", i == 0 && siteId.equals("69") ? 24 : i));
                    }
                }
            }
            view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            lLayout = new LinearLayout(context);
            lLayout.setOrientation(LinearLayout.HORIZONTAL);
            lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            hour = new WheelView(view.getContext());
            ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(context,
                    hourArray.toArray());

            // Client 73 uses a fixed dark text colour on the wheel values
            if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY))
                adapter.setTextColor(Color.parseColor("#2F4F4F"));
            else {
                if (Global.useNewUserInterface())
                    adapter.setTextColor(context.getResources().getColor(R.color.accent_color));
                else
                    adapter.setTextColor(context.getResources().getColor(R.color.qnr_text));
            }

            hour.setViewAdapter(adapter);
            // Starting at index 0 puts the wheel on its placeholder, so a new question starts
            // unanswered.
            hour.setVisibleItems(2);
            hour.setCurrentItem(0);

            // Fixed 250 by 500 size; ViewGroup.LayoutParams takes pixels, so the size does not
            // scale with screen density.
            ViewGroup.LayoutParams pickerParams = new ViewGroup.LayoutParams(
                    250,
                    500);
            hour.setLayoutParams(pickerParams);

            // Both listeners go on both wheels; onChanged rebuilds the am/pm list only when the
            // hour wheel is the source.
            hour.addChangingListener(changedListener);
            hour.addScrollingListener(scrolledListener);
            lLayout.addView(hour);
            if (data.getSubType() == QtnData.AMPM_QTN || data.getSubType() == null && !siteId.equals("69") && !siteId.equals("71")) {
                ampm = new WheelView(view.getContext());
                ArrayWheelAdapter<Object> adapter1 = new ArrayWheelAdapter<Object>(context,
                        ampmArray.toArray());
                if (Global.useNewUserInterface())
                    adapter1.setTextColor(context.getResources().getColor(R.color.accent_color));
                else
                    adapter1.setTextColor(context.getResources().getColor(R.color.qnr_text));
                ampm.setViewAdapter(adapter1);
                ampm.setVisibleItems(2);
                ampm.setCurrentItem(0);
                ViewGroup.LayoutParams pickerParams1 = new ViewGroup.LayoutParams(250,
                        500);
                ampm.setLayoutParams(pickerParams1);
                ampm.addChangingListener(changedListener);
                ampm.addScrollingListener(scrolledListener);

                lLayout.addView(ampm);
            }
            created = true;

        } else
            removeParentViews(this.lLayout);
        // On a repeated call lLayout has just gone through removeParentViews, since Android allows
        // a view only one parent.
        view.addView(lLayout);
    }

    @Override
    public void bind() {
        // Stored form is "hour am/pm" for 12-hour questions, e.g. "5 pm", and "HH:00" for 24-hour
        // ones; splitting on the space tells them apart. An empty answer gives one empty part,
        // which getPos maps to the placeholder.
        String qtnAns = data.getAnswer().getStringVal();
        String[] time = qtnAns.split(" ");

        if (time.length == 2) {
            hour().setCurrentItem(getPos(hourArray, time[0]));
            if (data.getSubType() == QtnData.AMPM_QTN || data.getSubType() == null && !siteId.equals("69") && !siteId.equals("71")) {
                // Looked up in the wheel's own list, which the hour change above may have cut to
                // the halves open at that hour.
                ArrayWheelAdapter ampmAdapter = (ArrayWheelAdapter) ampm().getViewAdapter();
                for (int i = 0; i < ampmAdapter.getItemsCount(); i++) {
                    if (ampmAdapter.getItemText(i).toString().equals(time[1]))
                        ampm.setCurrentItem(i);
                }
            }
        } else
            hour().setCurrentItem(getPos(hourArray, qtnAns));
        setAnswered(canOk());
    }

    /**
     * Index of the first label equal to time, or 0, the placeholder, when none matches, so an
     * unknown stored value shows as unanswered.
     */
    private int getPos(ArrayList<String> hourList, String time) {
        int cntr = 0;
        for (String item : hourList) {
            if (item.equals(time))
                return cntr;
            cntr++;
        }
        return 0;
    }

    private WheelView hour() {
        return hour;
    }

    private WheelView ampm() {
        return ampm;
    }

    @Override
    public boolean canOk() {
        // ampmArray is the list as first built; a rebuilt am/pm list shares its index 0 "--" and
        // is never longer, so testing that index against ampmArray still tells whether a half is
        // picked.
        if (data.getSubType() == QtnData.AMPM_QTN || data.getSubType() == null && !siteId.equals("69") && !siteId.equals("71")) {
            return !hourArray.get(hour().getCurrentItem()).equals("--") && !ampmArray.get(ampm().getCurrentItem()).equals("--");
        } else {
            return !hourArray.get(hour().getCurrentItem()).equals("--:--");
        }
    }

    @Override
    public boolean save() {
        // Writes only when something changed and both parts are chosen; the am/pm part is the
        // wheel adapter's current text, the same text bind looks up.
        if (modified && canOk()) {
            if (data.getSubType() == QtnData.AMPM_QTN || data.getSubType() == null && !siteId.equals("69") && !siteId.equals("71"))
                data.setAnswer("string", hourArray.get(hour().getCurrentItem()) + " " + ((ArrayWheelAdapter) ampm().getViewAdapter()).getItemText(ampm().getCurrentItem()));
            else
                data.setAnswer("string", hourArray.get(hour().getCurrentItem()));

            // Clearing modified makes a repeat save return false until the next change; true tells
            // the caller the answer was written.
            modified = false;
            return true;
        }
        return false;
    }

}
