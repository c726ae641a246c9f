/*
 * Shows each picklist option as a tile with text and an image, while ImagePicklistQtn keeps which
 * options are selected. A tap goes from the view holder to its callback, which is this adapter,
 * then to onOptionSelected, after which every tile is rebound and reads its selection from the
 * question again. Animated images are set as a background when bound and started when the tile is
 * attached to the window.
 */
package rux.bom.qtn.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rux.app.R;
import rux.bom.EmbeddedImages;
import rux.bom.OptData;
import rux.bom.qtn.ImagePicklistQtn;
import rux.misc.Global;

public class ImagePicklistRecyclerViewAdapter extends RecyclerView.Adapter<ImagePicklistRecyclerViewAdapter.PicklistViewHolder>
        implements OnOptionSelectListener {

    /**
     * The list passed in is kept as is, so the item count follows its current size.
     */
    private List<OptData> mOptions;
    private int mLayout;
    private ImagePicklistQtn mImagePicklistQtn;

    public ImagePicklistRecyclerViewAdapter(ImagePicklistQtn imagePicklistQtn, List<OptData> options, int layout) {
        mOptions = options;
        mLayout = layout;
        mImagePicklistQtn = imagePicklistQtn;
    }

    @Override
    public PicklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the caller's tile layout without attaching it; RecyclerView adds the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayout, parent, false);
        return new PicklistViewHolder(view).callbackTo(this);
    }

    @Override
    public void onBindViewHolder(PicklistViewHolder holder, int position) {
        holder.bind(mOptions.get(position));
        // Set either way, so a recycled holder drops a highlight from its earlier option.
        holder.mSelected = mImagePicklistQtn.isSelected(mOptions.get(position));
        holder.highlightView();
    }

    @Override
    public void onViewAttachedToWindow(PicklistViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Frame animations start here, once the tile is on screen; bind only sets them up.
        holder.startAnimation();
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    @Override
    public void onSelectOption(OptData optData) {
        mImagePicklistQtn.onOptionSelected(optData);
        // Redraws the other tiles, so a single selection drops the highlight of the one before.
        notifyDataSetChanged();
    }

    class PicklistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Drives highlightView; bind sets it from the question, and a click sets it before the
         * list is redrawn.
         */
        boolean mSelected = false;
        @BindView(R.id.picklist_image_view)
        AppCompatImageView mImageView;
        @BindView(R.id.picklist_text_view)
        TextView mTextView;
        private final View mView;
        private OnOptionSelectListener mCallback;
        private OptData mOptData;

        PicklistViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            mView = view;
            view.setOnClickListener(this);
        }

        void setVisibility(int visibility) {
            mView.setVisibility(visibility);
        }

        void bind(OptData optData) {
            mOptData = optData;
            mTextView.setText(mOptData.getText());
            // A recycled holder drops the animation of its earlier option.
            mImageView.setBackground(null);
            // Custom options show their own bitmap or no image; embedded types show a bundled
            // resource; any other type shows no image.
            if (isCustomType()) {
                mImageView.setImageBitmap(hasEmbeddedImage() ? mOptData.getImageData() : null);
            } else if (EmbeddedImages.isEmbeddedImageType(mOptData.getType())) {
                // The drawable is loaded only to test whether it is an animation.
                Drawable img = mImageView.getResources().getDrawable(EmbeddedImages.getImageResourceByType(mOptData.getType()));
                if (img instanceof AnimationDrawable) {
                    mImageView.setImageDrawable(null);
                    // An animation goes in as the background because startAnimation looks for it
                    // there.
                    mImageView.setBackgroundResource(EmbeddedImages.getImageResourceByType(mOptData.getType()));
                } else {
                    mImageView.setImageResource(EmbeddedImages.getImageResourceByType(mOptData.getType()));
                }

            } else {
                mImageView.setImageBitmap(null);
            }
        }

        void startAnimation() {
            if (mImageView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable frameAnimation = (AnimationDrawable) mImageView.getBackground();
                frameAnimation.start();
            }
        }

        PicklistViewHolder callbackTo(OnOptionSelectListener callback) {
            mCallback = callback;
            return this;
        }

        @Override
        public void onClick(View view) {
            // In multi mode, tapping an option that is already selected turns it off; any other
            // tap turns it on.
            if (mImagePicklistQtn.multi && mImagePicklistQtn.isSelected(mOptData)) {
                mSelected = false;
            } else {
                mSelected = true;
            }
            mCallback.onSelectOption(mOptData);
            // Highlights this tile at once, before the rebind from notifyDataSetChanged sets it
            // again.
            highlightView();
        }

        void highlightView() {
            if (mSelected) {
                mView.setBackground(mView.getResources().getDrawable(R.drawable.qtn_button_selected));
            } else {
                mView.setBackground(mView.getResources().getDrawable(R.drawable.qtn_button));
            }
        }

        boolean hasEmbeddedImage() {
            return mOptData.getImageData() != null;
        }

        boolean isCustomType() {
            // An option is custom when its type equals Global.CUSTOM_SYM.
            return Global.CUSTOM_SYM.equals(mOptData.getType());
        }
    }
}
