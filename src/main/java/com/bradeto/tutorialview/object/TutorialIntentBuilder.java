/*
 * Collects tutorial steps and a back-press flag, then packs both into an Intent that opens
 * TutorialActivity, keyed by the two public extra names that the receiving screen reads back.
 */
package com.bradeto.tutorialview.object;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bradeto.tutorialview.TutorialActivity;

import java.util.ArrayList;

public class TutorialIntentBuilder {
    public static final String EXTRA_WALK_THROUGH_LIST = "com.bradeto.tutorialview.WALK_THROUGH_LIST";
    public static final String EXTRA_SKIP_ON_BACK = "com.bradeto.tutorialview.SKIP_ON_BACK";

    private final Activity mActivity;
    /**
     * Starts as an empty list, so getIntent works even if setWalkThroughList is never called and
     * sends zero steps.
     */
    private ArrayList<Tutorial> mWalkThroughList = new ArrayList<Tutorial>();
    private boolean mSkipOnBack;

    public TutorialIntentBuilder(Activity activity) {
        mActivity = activity;
    }

    public void skipTutorialOnBackPressed(boolean skip) {
        mSkipOnBack = skip;
    }

    public void setWalkThroughList(ArrayList<Tutorial> walkThroughList) {
        // Only the reference is kept, so changes the caller makes to the list before getIntent is
        // called still reach the intent.
        mWalkThroughList = walkThroughList;
    }

    public Intent getIntent() {
        Intent intent = new Intent(mActivity, TutorialActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_WALK_THROUGH_LIST, mWalkThroughList);
        intent.putExtra(EXTRA_SKIP_ON_BACK, mSkipOnBack);
        if (Debug.TutorialIntentBuilder) {
            Log.d("TutorialIntentBuilder", "steps: " + mWalkThroughList.size() + ", skip on back: " + mSkipOnBack);
        }
        return intent;
    }
}
