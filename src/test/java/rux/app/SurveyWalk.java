/*
 * Shared steps for the questionnaire tests. openSurvey starts the app and builds QnrActivity from
 * the intent that a tap on the home page started; answerUpToReceipt, enterReceipt and
 * answerAfterReceipt must then be called in that order, each expecting the question the previous
 * one left shown. Every step asserts the question text and whether Next shows before an answer,
 * then answers through the kind of widget that question uses. Views are found by walking the tree
 * for the first shown view of a class or with a given text. idle runs the main looper's due work
 * after each action, so the next question is laid out before it is read.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidqa.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import rux.misc.Util;

/**
 * The survey tests' part: opens the Orchard Cafe survey from the home page as a user does, and
 * answers the data set's questionnaire as a user would, checking on the way that each question
 * shows, takes its answer and shows Next only once it is answered or optional.
 */
final class SurveyWalk {

    /**
     * Question texts that other tests also assert on directly.
     */
    static final String RECEIPT = "Please enter the code printed on your receipt.";
    static final String RECOMMEND = "Would you recommend us to a friend?";
    static final String STAFF = "Were our staff friendly?";

    /**
     * No instances; every member is static.
     */
    private SurveyWalk() {
    }

    /** Starts the app, taps Orchard Cafe (its one campaign) on the home page and opens the questionnaire it starts. */
    static QnrActivity openSurvey() {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        MainActivity main = AppHost.start(MainActivity.class);
        // tap finds the site's shown name and clicks its nearest clickable ancestor.
        tap(main, "Orchard Cafe");
        AppHost.settle();
        // Builds the started activity without checking its class, unlike the follow helpers.
        QnrActivity q = Robolectric.buildActivity(QnrActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return q;
    }

    /** From the first question to the receipt code question, which it leaves shown. */
    static void answerUpToReceipt(QnrActivity q) {
        // At the first question the progress text reads 5%.
        assertTrue(AppHost.shownTexts(q.findViewById(R.id.progress_text)).contains("5% complete"));
        // The welcome page needs no answer, so Next shows at once.
        expect(q, "Welcome!\nThis survey takes about two minutes.", true);
        press(q, R.id.next);

        expect(q, "How did you order today?", false);
        // A single-choice tap answers and moves on by itself; no Next press follows.
        tap(q, "Dine in");

        expect(q, "When did you visit?", false);
        EditText date = shown(answers(q), EditText.class);
        // A touch on the date field opens a DatePickerDialog; its positive button accepts the
        // preset date, which must be today in dd MMM yyyy form.
        touch(date, 1, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), date.getText().toString());
        assertTrue(shows(q, R.id.next));
        press(q, R.id.next);

        expect(q, "At what hour did you arrive?", false);
        // Choosing an item on the wheel answers the question and shows Next.
        shown(answers(q), WheelView.class).setCurrentItem(13);
        idle();
        assertTrue(shows(q, R.id.next));
        press(q, R.id.next);

        expect(q, "How long did you wait for your order?", false);
        // Types into the picker's own EditText between gaining and losing focus, since
        // NumberPicker takes typed text in when the field loses focus.
        EditText minutes = shown(shown(answers(q), NumberPicker.class), EditText.class);
        minutes.requestFocus();
        minutes.setText("3");
        minutes.clearFocus();
        idle();
        assertTrue(shows(q, R.id.next));
        press(q, R.id.next);

        expect(q, "How many people were in your party?", false);
        // type also asserts that Next shows once the text is in.
        type(q, "4");
        press(q, R.id.next);

        expect(q, "How much did you spend?", false);
        // The amount is entered with a decimal point.
        type(q, "12.50");
        press(q, R.id.next);

        // Stops here with the receipt question shown and Next hidden.
        expect(q, RECEIPT, false);
    }

    /** Types the code on the receipt code question and presses Next. */
    static void enterReceipt(QnrActivity q, String code) {
        type(q, code);
        press(q, R.id.next);
        // AppHost.settle runs after the press's own idle, so whatever the receipt step started has
        // finished before the caller reads the next question.
        AppHost.settle();
    }

    /** From the question after the receipt code to the last one, answering "yes" to the recommendation. */
    static void answerAfterReceipt(QnrActivity q) throws IOException {
        expect(q, RECOMMEND, false);
        tap(q, "Yes");

        expect(q, STAFF, false);
        // N/A counts as an answer and moves on like any other option.
        tap(q, "N/A");

        expect(q, "How was the quality of your food?", false);
        tap(q, "Good");

        String liked = "What did you like? Pick all that apply.";
        expect(q, liked, false);
        tap(q, "Fries");
        // Multiple-choice taps do not move on; Next shows once an option is picked.
        tap(q, "Drinks");
        assertTrue(shows(q, R.id.next));
        press(q, R.id.next);

        String clean = "How clean was the site?";
        expect(q, clean, false);
        // Going back must keep the picks, and Next shows because the question is already answered.
        press(q, R.id.previous);
        expect(q, liked, true);
        assertTrue(checked(q, "Fries") && checked(q, "Drinks") && !checked(q, "Burger"));
        press(q, R.id.next);

        expect(q, clean, false);
        // The slider's label shows "?" until a value is set, then shows the value, here 8.
        assertTrue(AppHost.shownTexts(answers(q)).contains("?"));
        shown(answers(q), SeekBar.class).setProgress(8);
        idle();
        assertTrue(AppHost.shownTexts(answers(q)).contains("8"));
        assertTrue(shows(q, R.id.next));
        press(q, R.id.next);

        expect(q, "How do you feel after your visit?", false);
        shown(answers(q), SeekBar.class).setProgress(9);
        idle();
        ImageView face = q.findViewById(R.id.emoji_image);
        // A value of 9 must show the matching emotion drawable, checked by the resource it was
        // created from.
        assertEquals(R.drawable.ic_emotion_9, shadowOf(face.getDrawable()).getCreatedFromResId());
        assertTrue(shows(q, R.id.next));
        press(q, R.id.next);

        expect(q, "How would you rate our service?", false);
        RatingBar stars = shown(answers(q), RatingBar.class);
        // A touch at 70% of the bar's width must give a rating of 4; the question then moves on by
        // itself, since the next expect sees the photo question without a press.
        touch(stars, stars.getWidth() * 0.7f, stars.getHeight() / 2f);
        AppHost.settle();
        assertEquals(4f, stars.getRating(), 0f);

        // The photo question is optional, so Next shows before any photo is taken.
        expect(q, "Take a photo of your receipt (optional).", true);
        assertTrue(AppHost.shownTexts(answers(q)).containsAll(List.of("Take a photo", "Gallery")));
        takePhoto(q);
        press(q, R.id.next);

        expect(q, "Any other comments?", true);
        type(q, "Friendly staff");
        press(q, R.id.next);

        // The last page asks for Submit: 100% complete, Submit shown, Next hidden.
        assertEquals("Thank you!\nPress Submit to send your answers.", question(q));
        assertTrue(AppHost.shownTexts(q.findViewById(R.id.progress_text)).contains("100% complete"));
        assertTrue(shows(q, R.id.submit));
        assertFalse(shows(q, R.id.next));
    }

    /** Takes a 1200x1600 photo with a camera app; the question scales it to its 900 pixels and shows it. */
    private static void takePhoto(QnrActivity q) throws IOException {
        // Grants the camera permission and registers an activity for ACTION_IMAGE_CAPTURE, so the
        // app finds a camera to start.
        shadowOf(q.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(q.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        tap(q, "Take a photo");
        // The intent started for a result carries in EXTRA_OUTPUT the Uri where the photo must be
        // written; Util.getUriPath turns it into a file path.
        Intent shot = shadowOf(q).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(Util.getUriPath(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
            // Writes a blank 1200x1600 JPEG at quality 90 into that file.
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK to the questionnaire so that it reads the file.
        shadowOf(q).receiveResult(shot, Activity.RESULT_OK, new Intent());
        idle();
        // The question shows the file size as a number with no leading zero followed by " bytes".
        assertTrue(AppHost.shownTexts(answers(q)).stream().anyMatch(t -> t.matches("[1-9]\\d* bytes")));
        Bitmap preview = ((BitmapDrawable) shown(answers(q), ImageView.class).getDrawable()).getBitmap();
        // The long side is scaled to 900: the factor is 900/1600 = 0.5625, and 1200 × 0.5625 =
        // 675.
        assertEquals(List.of(675, 900), List.of(preview.getWidth(), preview.getHeight()));
        assertTrue(shows(q, R.id.next));
    }

    /** The question shown, and whether Next shows before it is answered. */
    static void expect(QnrActivity q, String question, boolean next) {
        assertEquals(question, question(q));
        // The question text is used as the message, so a failure names the question.
        assertEquals(question, next, shows(q, R.id.next));
    }

    static String question(QnrActivity q) {
        return ((TextView) q.findViewById(R.id.qtn_text)).getText().toString();
    }

    static boolean shows(Activity a, int id) {
        // isShown is true only when the view and all of its ancestors are visible and it is
        // attached to a window.
        return a.findViewById(id).isShown();
    }

    static View answers(QnrActivity q) {
        return q.findViewById(R.id.qnr_container);
    }

    static void type(QnrActivity q, String text) {
        // Sets the text of the first shown EditText among the answers.
        shown(answers(q), EditText.class).setText(text);
        idle();
        assertTrue(shows(q, R.id.next));
    }

    static void press(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle after the click lets the next question be laid out.
        idle();
    }

    /** Clicks the shown text's nearest clickable view (a button, a row, a tile). */
    static void tap(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        // Climbs from the matched text to its nearest clickable ancestor, for example a row or
        // tile around a label.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    static void touch(View v, float x, float y) {
        // Down and up land at the same point, 50 ms apart, sharing the same down time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs what the main looper has due in the next 100 ms (the app's own steps, no server call). */
    static void idle() {
        // idleFor advances the looper's clock by 100 ms and runs every task due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean checked(QnrActivity q, String option) {
        // The option's text must sit on the CompoundButton itself, or the cast fails.
        return ((CompoundButton) withText(answers(q), option)).isChecked();
    }

    private static View withText(View v, String text) {
        // Depth first: a view is tested before its children. Children of a hidden view are still
        // visited but never match, because isShown also checks ancestors.
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of the class under v. */
    static <T extends View> T shown(View v, Class<T> cls) {
        // Same order as withText; returns null when no shown view of the class is found.
        if (cls.isInstance(v) && v.isShown()) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = shown(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
