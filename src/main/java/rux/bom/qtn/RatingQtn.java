/*
 * Shows a five-step rating bar whose steps map in reverse onto the question's picklist options:
 * option 0 is rating 5 and option 4 is rating 1. The bar's icons come either from an embedded pair
 * of full and greyscale drawables chosen by subtype, or from the question's own image drawn twice,
 * the second copy faint. When the user picks a rating, the option text is shown and the question
 * is marked answered and changed. Input is then blocked while a short background pause runs, after
 * which the app moves to the next question. bind and save translate between the stored option name
 * and the bar's rating.
 */
package rux.bom.qtn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rux.app.QnrActivity;
import rux.app.R;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.misc.CustomRatingBar;
import rux.misc.Global;
import rux.ws.Symbol;

public class RatingQtn extends QtnGui {

    /**
     * Filled by ButterKnife.bind from the inflated layout in addAnswerGui.
     */
    @BindView(R.id.ratingBar)                    CustomRatingBar mRatingBar;
    @BindView(R.id.selectedValue)                TextView mSelectedValue;
    @BindView(R.id.bestValue)                    TextView mBestValue;
    @BindView(R.id.leastValue)                   TextView mLeastValue;
    /**
     * Built at construction. Each map links a subtype symbol to a drawable id; the coloured
     * variants use the same drawable in both maps.
     */
    final HashMap<Symbol, Integer> embeddedImages = getEmbeddedImages();
    final HashMap<Symbol, Integer> embeddedGreyScaleImages = getEmbeddedGreyScaleImages();
    Bitmap bitmapSecondary;
    Bitmap bitmap;

    public RatingQtn(QtnData data) {
        super(data);
    }

    @Override
    protected void addAnswerGui(LinearLayout layout) {
        if (!created) {
            // Inflating with a non-null parent attaches qtn_rating to the answer layout and
            // returns that parent, so the bindings are looked up inside the whole answer layout.
            RatingLayout mRatingLayout = new RatingLayout(qnrAct);
            View customView = mRatingLayout.getLayout(layout);
            ButterKnife.setDebug(true);
            ButterKnife.bind(this, customView);
            BitmapDrawable drawable;
            BitmapDrawable drawableSecondary;
            // Embedded icons: the full drawable is used as is, while the greyscale one is padded
            // and faded as the secondary.
            if (isEmbeddedType()) {
                drawable = getEmbeddedImages(customView).get(0);
                BitmapDrawable secondaryDrawable = getEmbeddedImages(customView).get(1);
                bitmapSecondary = resizeImage(secondaryDrawable.getBitmap(), secondaryDrawable.getBitmap().getWidth(), secondaryDrawable.getBitmap().getHeight(), true);
                drawableSecondary = new BitmapDrawable(customView.getResources(), bitmapSecondary);
            } else {
                // The question's image is padded to a square and scaled to the star icon's size,
                // with a 30 px margin for the full copy and a faded 70 px margin for the
                // background copy.
                BitmapDrawable defDrawable = (BitmapDrawable) customView.getResources().getDrawable(R.drawable.ic_kodo_star);
                bitmap = resizeImage(data.getImageData(), defDrawable.getBitmap().getWidth(), defDrawable.getBitmap().getHeight(), false);
                drawable = new BitmapDrawable(customView.getResources(), bitmap);
                bitmapSecondary = resizeImage(data.getImageData(), defDrawable.getBitmap().getWidth(), defDrawable.getBitmap().getHeight(), true);
                drawableSecondary = new BitmapDrawable(customView.getResources(), bitmapSecondary);
            }
            // Both progress layers share a left-clipped, horizontally repeating tile of the full
            // icon, drawn over a repeating faint tile, so the fill level reveals full icons over
            // faint ones.
            LayerDrawable stars = (LayerDrawable) mRatingBar.getProgressDrawable();
            drawableSecondary.setTileModeX(Shader.TileMode.REPEAT);
            drawable.setTileModeX(Shader.TileMode.REPEAT);
            ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            stars.setDrawableByLayerId(android.R.id.progress, clipDrawable);
            stars.setDrawableByLayerId(android.R.id.secondaryProgress, clipDrawable);
            stars.setDrawableByLayerId(android.R.id.background, drawableSecondary);
            // With the indicator on, the end labels show options 4 (lowest) and 0 (best), and the
            // per-selection text is hidden; the picklist needs at least five options.
            if(data.getDisplayPLIndicator()) {
                mSelectedValue.setVisibility(View.GONE);
                mLeastValue.setText(data.getPicklist().getOptions().get(4).getText());
                mBestValue.setText(data.getPicklist().getOptions().get(0).getText());
            }
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float fRating, boolean fromUser) {
                    Log.d("rating", String.valueOf(fRating));
                    // Rounds to a whole step and lifts anything below 1 up to 1, including 0. For
                    // example, 2.6 rounds to 3 and shows option 2, while 0.3 becomes 1 and shows
                    // option 4.
                    int rating = Math.round(fRating<1?1:fRating);
                    ratingBar.setRating(rating);
                    mSelectedValue.setText(data.getPicklist().getOptions().get(5 - rating).getText());
                    setAnswered(true);
                    onChange();
                    // fromUser is true only for user touches, so restoring a rating in bind() does
                    // not advance automatically.
                    if(fromUser){
                        qnrAct.disableUserInteraction();
                        new AutoNext().execute(qnrAct);
                    }
                }
            });
            // A stored answer counts as answered even before bind restores it.
            if(!data.getAnswer().isNull())
                setAnswered(true);
            created = true;
        }
    }
    @Override
    public void bind() {
        // A stored name that matches no option leaves the bar as it is.
        setSingleAnswer(data.getAnswer().getStringVal());
    }
    @Override
    public boolean save() {
        // Always writes, whether modified or not, and may store null; see getSingleAnswer.
        data.setAnswer("string", getSingleAnswer());
        modified = false;
        return true;
    }
    private void setSingleAnswer(String answer) {
        List<OptData> options = data.getPicklist().getOptions();
        for(int i=0; i<options.size(); i++)
        {
            // Matches on option name; a null answer never matches.
            if(options.get(i).getName().equals(answer))
            {
                // Index i becomes rating 5 - i, so option 1 shows four icons.
                mRatingBar.setRating(5-i);
                mSelectedValue.setText(data.getPicklist().getOptions().get(i).getText());
                break;
            }
        }
    }
    private String getSingleAnswer() {
        // Returns null when the question was never answered and not touched, or when the bar
        // shows no rating (a stored name that matches no option); otherwise the bar's rating is
        // mapped back to an option name.
        if ((!data.getAnswer().isNull() || modified) && mRatingBar.getRating() >= 1)
            return data.getPicklist().getOptions().get(5-(int)mRatingBar.getRating()).getName();
        else {
            return null;
        }
    }
    HashMap<Symbol, Integer> getEmbeddedImages() {
        HashMap<Symbol, Integer> images = new HashMap<>();
        images.put(Global.HEART_SYM, R.drawable.ic_kodo_heart);
        images.put(Global.STAR_SYM, R.drawable.ic_kodo_star);
        images.put(Global.EMOJI_SYM, R.drawable.ic_kodo_smile);
        images.put(Global.COLORED_HEART_SYM, R.drawable.ic_kodo_colored_heart);
        images.put(Global.COLORED_STAR_SYM, R.drawable.ic_kodo_colored_star);
        images.put(Global.COLORED_EMOJI_SYM, R.drawable.ic_kodo_colored_smile);
        return images;
    }
    HashMap<Symbol, Integer> getEmbeddedGreyScaleImages() {
        HashMap<Symbol, Integer> images = new HashMap<>();
        images.put(Global.HEART_SYM, R.drawable.ic_kodo_heart_grey);
        images.put(Global.STAR_SYM, R.drawable.ic_kodo_star_grey);
        images.put(Global.EMOJI_SYM, R.drawable.ic_kodo_smile_grey);
        images.put(Global.COLORED_HEART_SYM, R.drawable.ic_kodo_colored_heart);
        images.put(Global.COLORED_STAR_SYM, R.drawable.ic_kodo_colored_star);
        images.put(Global.COLORED_EMOJI_SYM, R.drawable.ic_kodo_colored_smile);
        return images;
    }
    int getImageResourceByType(){
        // Any subtype not in the map falls back to the star drawable, and the greyscale lookup
        // below falls back to the grey star.
        return (embeddedImages.get(data.getSubType()) != null ? embeddedImages.get(data.getSubType()) : R.drawable.ic_kodo_star);
    }
    int getGreyScaleImageResourceByType(){
        return (embeddedGreyScaleImages.get(data.getSubType()) != null ? embeddedGreyScaleImages.get(data.getSubType()) : R.drawable.ic_kodo_star_grey);
    }
    ArrayList<BitmapDrawable> getEmbeddedImages(View mView){
        ArrayList<BitmapDrawable> bitmapDrawables = new ArrayList<>();
        bitmapDrawables.add((BitmapDrawable) mView.getResources().getDrawable(getImageResourceByType()));
        bitmapDrawables.add((BitmapDrawable) mView.getResources().getDrawable(getGreyScaleImageResourceByType()));
        return bitmapDrawables;
    }
    boolean isEmbeddedType(){
        return Global.HEART_SYM.equals(data.getSubType()) || Global.STAR_SYM.equals(data.getSubType()) || Global.EMOJI_SYM.equals(data.getSubType()) || Global.COLORED_HEART_SYM.equals(data.getSubType()) || Global.COLORED_STAR_SYM.equals(data.getSubType()) || Global.COLORED_EMOJI_SYM.equals(data.getSubType());
    }
    Bitmap resizeImage(Bitmap source, int maxWidth, int maxHeight, boolean isSecondary) {
        // Pads the shorter side so the canvas is square, then adds the margin to both sides. For
        // example, a 100x60 source with the 30 margin gets shadowX 30 and shadowY 30 + 40 = 70,
        // giving a 130x130 canvas with the image drawn at (15, 35).
        int shadowOffset = isSecondary?70:30;
        int shadowX=0,shadowY=0;
        int originalWidth = source.getWidth();
        int originalHeight = source.getHeight();
            // pad the shorter side so the canvas becomes square, plus a margin on both sides
            if (originalWidth > originalHeight) {
                shadowX = shadowOffset;
                shadowY = shadowOffset;
                shadowY += originalWidth - originalHeight;
            } else if (originalHeight > originalWidth) {
                shadowX = shadowOffset;
                shadowX += originalHeight - originalWidth;
                shadowY = shadowOffset;
            } else if (originalHeight == originalWidth) {
                shadowX = shadowOffset;
                shadowY = shadowOffset;
            }
        Bitmap b = Bitmap.createBitmap(source.getWidth()+shadowX, source.getHeight()+shadowY , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Alpha 60 out of 255 makes the background copy faint.
        if(isSecondary) paint.setAlpha(60);
        canvas.drawBitmap(source, shadowX/2, shadowY/2, paint);
        // The square canvas is stretched to exactly maxWidth by maxHeight, so the icon keeps its
        // shape only when those two are equal.
        return Bitmap.createScaledBitmap(b,maxWidth,maxHeight, false);
    }

    /**
     * Used only to inflate the rating layout; if no inflater is available, view stays null.
     */
    class RatingLayout extends LinearLayout{
        Context act;
        View view;
        public RatingLayout(Context context) {
            super(context);
            this.act = context;
        }
        public void inflateLayout(LinearLayout mLayout) {
            LayoutInflater inflater =
                    (LayoutInflater) act.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
            if (null != inflater) {
                view = inflater.inflate(R.layout.qtn_rating, mLayout);
            }
        }
        public View getLayout(LinearLayout parent){
            inflateLayout(parent);
            return view;
        }
    }
    /**
     * Sleeps 250 ms off the UI thread. onPostExecute then runs on the UI thread, advances to the
     * next question and re-enables the input that was blocked before execute.
     */
    class AutoNext extends AsyncTask<Activity, Void, Void>{
        QnrActivity activity;
        @Override
        protected Void doInBackground(Activity ... params) {
            activity = (QnrActivity) params[0];
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            activity.gotoQtn(true);
            activity.enableUserInteraction();
        }
    }
}
