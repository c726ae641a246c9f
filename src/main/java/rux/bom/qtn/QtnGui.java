/*
 * Base class for one question's answer widgets. factory picks the concrete subclass from the
 * question's header flag, type and subtype. setupAnswerGui stores the activity, lets the subclass
 * add its views, and may call bind with change handling muted. Subclasses call onChange when the
 * user edits; it sets modified and asks the activity to refresh, and save and canOk read that
 * flag.
 */
package rux.bom.qtn;

import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import rux.app.QnrActivity;
import rux.app.utils.Logger;
import rux.bom.QtnData;
import rux.ws.Symbol;

public abstract class QtnGui {
    QtnData data;
    boolean answered;
    boolean validAnswer;
    boolean modified;
    boolean ignoreChange;
    QnrActivity qnrAct;
    /**
     * Set by subclasses once their views exist, so that a second setup reuses those views instead
     * of building them again.
     */
    boolean created;

    public QtnGui(QtnData data) {
        this.data = data;
    }

    public QtnData getData() {
        return data;
    }

    public boolean getAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean getValidAnswer() {
        return validAnswer;
    }

    public void setValidAnswer(boolean validAnswer) {
        this.validAnswer = validAnswer;
    }

    public boolean getModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * A header question becomes a group whatever its type. Types are compared by reference against
     * the Symbol constants, calc questions throw, and any type not listed falls through to
     * SubmitQtn.
     */
    public static QtnGui factory(QtnData data) throws Exception {
        Logger.d("======+ " + data.getType());

        Symbol type = data.getType();

        if (Boolean.valueOf(data.getHeaderQtn()))
            return new GroupQtn(data);
        else if (type == QtnData.INFO_QTN)
            return new InfoQtn(data);
        else if (type == QtnData.TEXT_QTN)
            return new TextQtn(data);
        else if (type == QtnData.DATE_QTN)
            return new DateQtn(data);
        else if (type == QtnData.TIME_QTN)
            return new TimeQtn(data, false);
        else if (type == QtnData.HOUR_QTN)
            return new HourQtn(data);
        else if (type == QtnData.DURATION_QTN)
            return new TimeQtn(data, true);
        else if (type == QtnData.CURRENCY_QTN)
            return new CurrencyQtn(data);
        else if (type == QtnData.NUMBER_QTN)
            return new NumberQtn(data);
        else if (type == QtnData.YN_QTN)
            return new YNAQtn(data, false);
        else if (type == QtnData.YNA_QTN)
            return new YNAQtn(data, true);
        else if (type == QtnData.SPICK_QTN) {
            // The subtype only chooses between the image and plain picklist widgets; the second
            // argument tells ImagePicklistQtn whether several picks are allowed.
            if (data.getSubType() == QtnData.IMAGE_PICK_QTN)
                return new ImagePicklistQtn(data, false);
            else
                return new SPickQtn(data);
        } else if (type == QtnData.MPICK_QTN) {
            if (data.getSubType() == QtnData.IMAGE_PICK_QTN)
                return new ImagePicklistQtn(data, true);
            else
                return new MPickQtn(data);
        } else if (type == QtnData.IMAGE_QTN)
            return new ImageQtn(data);
        else if (type == QtnData.AUDIO_QTN)
            return new AudioQtn(data);
        else if (type == QtnData.VIDEO_QTN)
            return new VideoQtn(data);
        else if (type == QtnData.QR_SCAN_QTN)
            return new QrScanQtn(data);
        else if (type == QtnData.SSLIDE_QTN){
            if(data.getSubType() == QtnData.EMOJI_QTN)
                return new EmojiQtn(data);
            else
                return new SeekbarQtn(data);}
        else if (type == QtnData.RATING_QTN)
            return new RatingQtn(data);
        else if (type == QtnData.CALC_QTN)
            throw new Exception("can't create GUI for a calc question");
        else
            return new SubmitQtn(data);
    }

    /**
     * Must run before bind or onChange, since both rely on qnrAct. ignoreChange is raised around
     * bind so that listeners fired while loading the stored answer do not mark the question
     * modified.
     */
    public void setupAnswerGui(QnrActivity qnrAct, boolean bindNow) {
        this.qnrAct = qnrAct;
        addAnswerGui(qnrAct.getAnswerLayout());
        if (bindNow) {
            ignoreChange = true;
            bind();
            ignoreChange = false;
        }
    }

    protected abstract void addAnswerGui(LinearLayout layout);

    /**
     * Removes every child of the parent, not only this view, and does nothing unless the parent is
     * a LinearLayout.
     */
    protected void removeParentViews(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof android.widget.LinearLayout)
            ((android.widget.LinearLayout) parent).removeAllViews();
    }

    public void bind() {}

    public void validateAnswer() {}

    public boolean save() {
        return false;
    }

    /**
     * By default OK is allowed only once something has changed.
     */
    public boolean canOk() {
        return modified;
    }

    /**
     * Returns whether the change was recorded; a change arriving while ignoreChange is set is
     * dropped.
     */
    protected boolean onChange() {
        if (! ignoreChange) {
            setModified(true);
            qnrAct.maintain(data);
            return true;
        } else
            return false;
    }

    public void nextQtn() {
        qnrAct.gotoQtn(true);
    }

}
