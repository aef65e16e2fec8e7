/*
 * Builds an ordered walkthrough of highlight overlays and shows it at most once per id. A "done"
 * flag for the id is kept through MyPreferences. Callers build steps with createTutorial, pass
 * them to add, then call show. show starts the tutorial activity and sets the flag, so later calls
 * do nothing until resetSingleShot clears it.
 */
package Service;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bradeto.payamneshan.R;
import com.bradeto.tutorialview.object.Tutorial;
import com.bradeto.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;
import java.util.Collections;

public class AppTutorialSequence {
    Activity mActivity;
    ArrayList<Tutorial> mTutorials;
    String mUniqueId;
    public AppTutorialSequence(String UniqueId, Activity activity){
        mActivity = activity;
        // The flag key is the given id with a prefix, so id "home" reads and writes
        // "tutorial_home".
        mUniqueId = "tutorial_" + UniqueId;
        mTutorials = new ArrayList<>();
    }
    public static AppTutorialSequence newInstance(String UniqueId, Activity activity){
        return new AppTutorialSequence(UniqueId,activity);
    }
    public AppTutorialSequence add(Tutorial... tutorial){
        // Steps are appended in argument order, and later add calls go after earlier ones; this
        // list order is the order in which the walkthrough shows them.
        Collections.addAll(mTutorials,tutorial);
        return this;
    }
    /**
     * Only builds and styles a step around the given view; it is not queued until passed to add.
     */
    public Tutorial createTutorial(View v, String Title,String body,String btn,String skip,int iGotItPosition,int iTextPosition){
        Tutorial tut = new Tutorial();
        tut.setViewToSurround(v);
        tut.setTitle(Title);
        tut.setTutorialText(body);
        tut.setTutorialTextColor(Color.WHITE);
        tut.setTutorialBackgroundColor(Color.parseColor("#ee1565C0"));
        tut.setTutorialTextTypeFace(fontFace.instance.getFontPath());
        tut.setTutorialTextSize(17);
        tut.setAnimationDuration(300);
        tut.setTutorialInfoTextPosition(iTextPosition);
        tut.setTutorialGotItText(btn);
        tut.setTutorialSkipText(skip);
        tut.setTutorialGotItPosition(iGotItPosition);
        tut.setTutorialInfoColor(Color.parseColor("#bbbbbb"));
        return tut;
    }
    public void show(){
        // MyPreferences.get returns "" for a missing key, so the first call shows the walkthrough
        // and any later call sees "1" and skips.
        if (!MyPreferences.get(mUniqueId).equals("1")) {
            TutorialIntentBuilder b = new TutorialIntentBuilder(mActivity);
            b.skipTutorialOnBackPressed(true);
            b.setWalkThroughList(mTutorials);
            mActivity.startActivity(b.getIntent());
            mActivity.overridePendingTransition(R.anim.dummy, R.anim.dummy);
            // The flag is written as soon as the activity is launched, so a walkthrough left early
            // with Back still counts as shown.
            MyPreferences.set(mUniqueId, "1");
        }
    }
    public void resetSingleShot(){
        MyPreferences.set(mUniqueId, "");
    }
}
