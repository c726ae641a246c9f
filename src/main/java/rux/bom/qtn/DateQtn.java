/*
 * Date answer for a question: a read-only, rounded text field opens a spinner DatePickerDialog
 * when touched. The OK button checks site open hours when the question uses them, then hands the
 * date to the date-set listener. That listener stores year, month and day, writes the "date"
 * answer, reports the change and shows the formatted date. addAnswerGui must run before bind,
 * because it creates todayDate, the dialog and the field that bind uses. bind loads the stored
 * answer, or today, and caps the selectable range at the end of today. save rebuilds the answer
 * from the stored fields when modified is set.
 */
package rux.bom.qtn;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.QtnData;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.Util;

public class DateQtn extends QtnGui {

	DatePickerDialog datePicker;
	RelativeLayout rLayout;
	/** current time, taken when the answer view is built */
	Date todayDate;
	EditText edit;
	int year;
	int month;
	int day;

	boolean allowDismiss = false;

	public DateQtn(QtnData data) {
		super(data);
	}

	@Override
	protected void addAnswerGui(final LinearLayout parent) {

		// Refreshed on every build, so the range limits and bind's defaults follow the current
		// day.
		todayDate = Util.getCurrentTime();

		// The widgets are built only once; later builds reuse rLayout under the new parent.
		if (!created) {
			final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				/** called when a date is confirmed */
				@Override
				public void onDateSet(final DatePicker view, int y, int mo, int d) {
					// mo is zero-based, as DatePicker and Calendar use it, so it passes straight
					// into GregorianCalendar.
					GregorianCalendar answerDate = new GregorianCalendar(y, mo, d);

					// API 21 does not enforce the picker's min/max dates
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
						// minDate can fall partway through its day while answerDate is midnight,
						// so one day is subtracted to keep the minimum day itself valid.
						if (answerDate.getTime().before(new Date(view.getMinDate() - DateUtils.DAY_IN_MILLIS)) || answerDate.getTime().after(new Date(view.getMaxDate()))) {
							Toast.makeText(view.getContext(), MLHelper.get("errorNoSelectionBody"), Toast.LENGTH_SHORT).show();
							Calendar cal = new GregorianCalendar();
							// Goes back to the earlier selection only when year, month and day are
							// all non-zero; otherwise it goes back to today.
							if (year != 0 && month != 0 && day != 0) {
								cal = new GregorianCalendar(year, month, day);
							}
							else {
								cal.setTime(todayDate);
							}
							// reset date to previous set date or todays date
							view.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
							return;
						}
					}
					// These fields feed save() and the reset above.
					year = y;
					month = mo;
					day = d;
					setAnswered(true);
					data.setAnswer("date", answerDate.getTime());
					onChange();
					edit.setText(Util.DATE_HUMAN_FORMAT.format(answerDate.getTime()));
				}
			};

			datePicker = new DatePickerDialog(parent.getContext(), listener, year, month, day) {
				@Override
				public void dismiss() {
					// Every dismiss path, including back, is ignored until the OK handler sets
					// allowDismiss. An invalid open-hours choice sets it to false, so the dialog
					// stays open.
					if (allowDismiss) {
						super.dismiss();
					}
				}

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					super.onDateChanged(view, year, monthOfYear, dayOfMonth);

					GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
					if (data.getUseOpenHour())
					{
						// Title depends only on whether the question uses open hours, not on the
						// chosen date.
						setTitle(MLHelper.get("openHourMsg"));
					} else
					{
						setTitle("");
					}
				};
			};

			datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, MLHelper.get("ok"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					DatePicker dp = datePicker.getDatePicker();
					// Reads the picker directly, because the positive button is replaced here and
					// the dialog's own date callback is not used.
					int year = datePicker.getDatePicker().getYear();
					int month = datePicker.getDatePicker().getMonth();
					int day = datePicker.getDatePicker().getDayOfMonth();

					// added this for openHour question
					GregorianCalendar calendar = new GregorianCalendar(year, month, day);
					if (data.getUseOpenHour()) {
						if (checkValidDate(calendar)) {
							listener.onDateSet(dp, year, month, day);
							allowDismiss = true;
						} else {
							Toast.makeText(parent.getContext(), MLHelper.get("openHourInvalid"), Toast.LENGTH_SHORT).show();
							allowDismiss = false;
						}
					} else {
						listener.onDateSet(dp, year, month, day);
						allowDismiss = true;
					}

				}

			});

			// An empty label leaves no visible cancel button.
			datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, "", datePicker);

			// Spinner-only picker. Blocking descendant focus stops its fields from being typed
			// into.
			datePicker.getDatePicker().setCalendarViewShown(false);
			datePicker.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

			rLayout = new RelativeLayout(parent.getContext());
			edit = new EditText(parent.getContext());
			edit.setTag("textAnswer");
			edit.setGravity(Gravity.CENTER);
			// Not focusable, so touching it opens no keyboard; the touch listener below opens the
			// picker instead.
			edit.setFocusable(false);
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);

			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			// Sized from the screen, e.g. 1080×1920 gives a 756×288 field, and the layout below
			// gets a minimum height of 576.
			edit.setWidth((int) (width * 0.7));
			edit.setHeight((int) (height * 0.15));

			String text = "<i>" + MLHelper.get("selectadate") + "</i>";
			@SuppressWarnings("deprecation") Spanned string = Html.fromHtml(text);
			edit.setHint(string);

			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.RECTANGLE);
			shape.setCornerRadius(25);
			shape.setColor(Color.WHITE);

			// client-specific border colour
			if (Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) {
				shape.setStroke(2, Color.parseColor("#B20E10"));
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				edit.setBackgroundDrawable(shape);
			} else {
				edit.setBackground(shape);
			}
			edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.calendar_small, 0);
			edit.setPadding(0, 0, 10, 0);

			String dateRange = data.getDateRange();
			// dateRange is a number of days back from now: "7" sets the minimum to now − 7 ×
			// 86,400,000 ms. "0" sets it to one second before now, leaving only today, since bind
			// caps the maximum at the end of today. A negative value sets no minimum, and text
			// that is not a number is logged and ignored.
			if (dateRange != null && !dateRange.isEmpty()) {
				try {
					long dayDiff = Long.parseLong(dateRange);
					if (dayDiff > 0) {
						this.datePicker.getDatePicker().setMinDate(todayDate.getTime() - (dayDiff * DateUtils.DAY_IN_MILLIS));
					} else if (dayDiff == 0) {
						this.datePicker.getDatePicker().setMinDate(todayDate.getTime() - DateUtils.SECOND_IN_MILLIS);
					}
				} catch (NumberFormatException nfe) {
					Log.d("DateQtn", "ERROR in parsing QtnDef's Date Range value. " + nfe.getMessage());
				}
			}

			edit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consumes the touch event so only the dialog responds.
					datePicker.show();
					return true;

				}

			});

			rLayout.addView(edit);
			rLayout.setMinimumHeight((int) (height * 0.3));
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			rp.addRule(RelativeLayout.CENTER_IN_PARENT);
			edit.setLayoutParams(rp);

			created = true;
		} else {
			// The already built layout is reused and is first passed to removeParentViews before
			// being added to the new parent.
			removeParentViews(rLayout);
		}
		parent.setGravity(Gravity.CENTER);
		parent.addView(rLayout);
	}

	@Override
	public void bind() {

		Calendar cal = Calendar.getInstance();
		// Defaults to today; if the stored answer cannot be parsed, the exception is logged and
		// today is kept.
		cal.setTime(todayDate);

		Date date = null;
		try {
			date = Util.DATE_DATABASE_FORMAT_ENGLISH.parse(data.getAnswer().getStringVal());
		} catch (Exception e) {
			Log.d("Exception date", e.getMessage());
		}
		if (date != null) {
			cal.setTimeInMillis(date.getTime());
		}

		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		datePicker.updateDate(year, month, day);

		GregorianCalendar todayCal = new GregorianCalendar();
		todayCal.setTimeInMillis(todayDate.getTime());
		GregorianCalendar maxDate = new GregorianCalendar();
		// The maximum is today at 23:59:59, so future days cannot be chosen.
		maxDate.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DATE), 23, 59, 59);
		datePicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

		// Text is filled only for a stored answer; otherwise the hint shows even though the picker
		// sits on today.
		if (!data.getAnswer().isNull()) {
			setAnswered(true);
			edit.setText(Util.DATE_HUMAN_FORMAT.format(cal.getTime()));
		}
	}

	@Override
	public boolean save() {
		if (modified) {
			setAnswered(true);
			// Rebuilds the answer at local midnight from the stored fields, and returns true only
			// when something was written.
			GregorianCalendar gCal = new GregorianCalendar(year, month, day);
			data.setAnswer("date", gCal.getTime());
			modified = false;
			return true;
		} else {
			return false;
		}
	}

	public boolean checkValidDate(Calendar c) {

		if (this.data.getUseOpenHour()) {
			// A Locale.US short day name such as "Mon" is lowercased to "mon", matching the keys
			// built for open hours.
			SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.US);
			String dotw = sdf.format(new Date(c.getTimeInMillis()));

			OpenHours oh = SiteObject.getOpenHours(Global.siteObject);
			// Returns true when open hours are off, the site has none, or the weekday has an empty
			// entry; otherwise SiteObject.checkOpen decides.
			if (oh != null) {
				String openHour = oh.getOpenHour(dotw.toLowerCase());
				if (openHour != null && !openHour.isEmpty()) {
					return SiteObject.checkOpen(openHour);
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	public String displayDateMessage(Calendar c) {
		// The weekday name uses the default locale. The dd-MM-yyyy strings compare calendar days
		// only, ignoring time.
		SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		SimpleDateFormat longDateFormat = (SimpleDateFormat) DateFormat.getLongDateFormat(qnrAct.getApplicationContext());

		Calendar todayCal = new GregorianCalendar();
		todayCal.setTime(todayDate);
		String dotw = sdf2.format(c.getTime());

		// Today or yesterday replaces the weekday name with a bold label, e.g. "<b>Today</b>, "
		// followed by the long date.
		if (sdf.format(c.getTime()).equals(sdf.format(todayCal.getTime()))) {
			dotw = "<b>" + MLHelper.get("today") + "</b>";
		} else {
			todayCal.add(GregorianCalendar.DAY_OF_MONTH, -1);
			if (sdf.format(c.getTime()).equals(sdf.format(todayCal.getTime()))) {
				dotw = "<b>" + MLHelper.get("yesterday") + "</b>";
			}
		}

		dotw += ", " + longDateFormat.format(c.getTime());
		return dotw;
	}
}
