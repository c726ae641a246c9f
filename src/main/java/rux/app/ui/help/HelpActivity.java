/*
 * Shows the user guide as a series of swipeable slides, one HelpFragment per guide, each built
 * from that guide's content. onCreate gets the guides with a direct WSHelper call, passing "1" and
 * the device locale id, adds the slides, then sets the bar colour and hides the skip and progress
 * buttons. onSuccessfullyRetrieveGuides does the same for guides delivered through the
 * retrieval-task callback, but uses fixed colours. Back closes the screen.
 */
package rux.app.ui.help;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;

import java.util.ArrayList;
import java.util.List;

import rux.app.R;
import rux.bom.Common;
import rux.bom.UserGuide;
import rux.ws.WSHelper;
import rux.ws.task.RetrieveUserGuideTask;

public class HelpActivity extends AppIntro implements RetrieveUserGuideTask.OnFinishRetrievGuidesListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //retrieve user guide using ws
        ArrayList<UserGuide> userGuides = WSHelper.getUserGuide("1", Common.getLocaleLcid());
        for (int i = 0; i < userGuides.size(); i++) {
            // Slides appear in list order, so the first guide returned is the first page shown.
            addSlide(HelpFragment.newInstance(userGuides.get(i).getContent()));
        }

        setBarColor(getResources().getColor(R.color.accent_color));
        showSkipButton(false);
        setProgressButtonEnabled(false);
        setVibrate(true);
        // Vibration feedback is turned on and its intensity is set to 30.
        setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }

    @Override
    public void onSuccessfullyRetrieveGuides(List<UserGuide> userGuides) {
        // addSlide appends, so if this callback runs after onCreate has already added slides,
        // these slides are added after them rather than replacing them.
        for (int i = 0; i < userGuides.size(); i++) {
            addSlide(HelpFragment.newInstance(userGuides.get(i).getContent()));
        }

        setBarColor(Color.parseColor("#3F51B5"));
        setSeparatorColor(Color.parseColor("#2196F3"));
        showSkipButton(false);
        setProgressButtonEnabled(false);
        setVibrate(true);
        setVibrateIntensity(30);
    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls finish after the superclass handling, so back always leaves this screen.
        finish();
    }

}
