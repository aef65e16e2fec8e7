/*
 * Plays a list of steps over the screen. Each step darkens the layout, except for a rounded hole
 * around a view, and shows a title, a body text, a got-it button and a skip button. The steps and
 * the skip-on-back flag come in through the intent extras named by TutorialIntentBuilder. Got-it
 * fades the current step out and then shows the next step or closes. Back either closes or steps
 * back one, depending on the flag. The index and a changing flag are shared by the tap, back and
 * delayed callbacks so that a step cannot advance twice.
 */
package com.bradeto.tutorialview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradeto.tutorialview.object.Debug;
import com.bradeto.tutorialview.object.Tutorial;
import com.bradeto.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;

/**
 * Shows the steps of a TutorialIntentBuilder intent one after another over the calling screen.
 */
public class TutorialActivity extends Activity implements WalkThroughInterface {
    private static final String TAG = "TutorialActivity";

    /**
     * Never null once setWalkThroughData has run.
     */
    private ArrayList<Tutorial> mWalkThroughData;
    /**
     * Index of the step on screen. It is raised only in the delayed got-it callback and lowered
     * only by back.
     */
    private int mIndex;
    private boolean mSkipOnBack;
    /**
     * True from a got-it tap until the next step is shown. While it is set, further got-it taps
     * and back are ignored.
     */
    private boolean mChanging;

    private FrameLayout mLayout;
    private HoleView mHoleView;
    private View mInfoView, mGotItView;
    private TextView mTitleText, mInfoText, mGotItText, mSkipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_layout);
        mLayout = (FrameLayout) findViewById(R.id.tutorial_layout);
        // The hole view goes in at index 0, so the texts and buttons added next are drawn over it.
        mHoleView = new HoleView(this);
        mLayout.addView(mHoleView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mInfoView = getLayoutInflater().inflate(R.layout.tutorial_text, mLayout, false);
        mGotItView = getLayoutInflater().inflate(R.layout.got_it_button_view, mLayout, false);
        mSkipView = (TextView) getLayoutInflater().inflate(R.layout.skip_button_view, mLayout, false);
        mLayout.addView(mInfoView);
        mLayout.addView(mGotItView);
        mLayout.addView(mSkipView);
        mTitleText = (TextView) mInfoView.findViewById(R.id.tutorial_info_text_title);
        mInfoText = (TextView) mInfoView.findViewById(R.id.tutorial_info_text);
        mGotItText = (TextView) mGotItView.findViewById(R.id.got_it_button_view_text);

        mGotItView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotIt();
            }
        });
        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });

        // The extras need Tutorial's class loader before its Parcelables can be read.
        getIntent().setExtrasClassLoader(Tutorial.class.getClassLoader());
        mSkipOnBack = getIntent().getBooleanExtra(TutorialIntentBuilder.EXTRA_SKIP_ON_BACK, false);
        // A missing list becomes empty, and startWalkThrough then closes the screen at once.
        setWalkThroughData(getIntent().<Tutorial>getParcelableArrayListExtra(TutorialIntentBuilder.EXTRA_WALK_THROUGH_LIST));
        startWalkThrough();
    }

    @Override
    public void setWalkThroughData(ArrayList<Tutorial> walkThroughData) {
        mWalkThroughData = walkThroughData != null ? walkThroughData : new ArrayList<Tutorial>();
    }

    @Override
    public void startWalkThrough() {
        mIndex = 0;
        // An empty list finishes without showing anything.
        if (mWalkThroughData.isEmpty()) {
            close();
        } else {
            nextTutorial(mWalkThroughData.get(0));
        }
    }

    @Override
    public void nextTutorial(final Tutorial tutorial) {
        if (Debug.TutorialActivity) {
            Log.d(TAG, "step " + mIndex + ": " + tutorial.getTitle());
        }
        Typeface typeface = loadTypeface(tutorial.getTutorialTextTypeFace());
        Typeface bold = Typeface.create(typeface, Typeface.BOLD);
        // A size of 0 or below falls back to 17sp.
        int size = tutorial.getTutorialTextSize() > 0 ? tutorial.getTutorialTextSize() : 17;
        String gotIt = tutorial.getTutorialGotItText();
        String skip = tutorial.getTutorialSkipText();
        mHoleView.mColor = tutorial.getTutorialBackgroundColor();
        mHoleView.invalidate();
        show(mTitleText, tutorial.getTitle(), tutorial.getTutorialTextColor(), bold, size);
        show(mInfoText, tutorial.getTutorialText(), tutorial.getTutorialInfoColor(), typeface, size);
        // Got-it text falls back to the default when it is null or empty. Skip text falls back
        // only when it is null, so an empty skip text hides the skip button through show.
        show(mGotItText, TextUtils.isEmpty(gotIt) ? getString(R.string.got_it_button_text) : gotIt,
                tutorial.getTutorialTextColor(), bold, size);
        // Skip text is 2sp smaller, for example 15sp with the default 17sp.
        show(mSkipView, skip == null ? getString(R.string.skip_button_text) : skip,
                tutorial.getTutorialInfoColor(), typeface, size - 2);

        // Posted so that the layout's screen position and height are known before the hole and
        // margins are worked out.
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                place(tutorial);
            }
        });
        fade(R.anim.tutorial_info_view_fade_in, tutorial);
        // Cleared only after the new step is set up, so back and got-it work again from here.
        mChanging = false;
    }

    private void show(TextView view, String text, int color, Typeface typeface, int size) {
        view.setText(text);
        view.setTextColor(color);
        view.setTypeface(typeface);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // An empty or null text hides its view instead of leaving an empty gap.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns the step's screen rectangle into layout coordinates by subtracting the layout's screen
     * origin, then widens it by 6dp on each side. For example, a 200x50 view at (100,300), with
     * origin (0,75) and density 2, gives padding 12 and the hole (88,213,312,287).
     */
    private void place(Tutorial tutorial) {
        int[] origin = new int[2];
        mLayout.getLocationOnScreen(origin);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        Rect hole = new Rect(tutorial.getViewLeft() - origin[0] - padding,
                tutorial.getViewTop() - origin[1] - padding,
                tutorial.getViewLeft() - origin[0] + tutorial.getViewWidth() + padding,
                tutorial.getViewTop() - origin[1] + tutorial.getViewHeight() + padding);
        mHoleView.mHole.set(hole);
        mHoleView.invalidate();
        place(mInfoView, tutorial.getTutorialInfoTextPosition(), hole);
        // The skip view is never placed here, so it stays where its layout puts it.
        place(mGotItView, tutorial.getTutorialGotItPosition(), hole);
    }

    private void place(View view, int position, Rect hole) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Both margins are reset because the same views are reused for every step.
        params.topMargin = 0;
        params.bottomMargin = 0;
        switch (position) {
            case Tutorial.POSITION_TOP:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case Tutorial.POSITION_ABOVE_VIEW:
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // The bottom margin lifts the view's bottom edge to the top of the hole. For
                // example, a height of 1800 and a hole top of 213 give 1587. A hole below the
                // layout clamps to 0.
                params.bottomMargin = Math.max(0, mLayout.getHeight() - hole.top);
                break;
            case Tutorial.POSITION_BELOW_VIEW:
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // The view starts at the hole's bottom edge. A negative value clamps to 0.
                params.topMargin = Math.max(0, hole.bottom);
                break;
            default:
                // POSITION_BOTTOM, and any unknown value, put the view at the bottom of the
                // layout.
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
        }
        view.setLayoutParams(params);
    }

    /**
     * Each view gets its own Animation instance. A duration above 0 overrides the one in the
     * animation resource.
     */
    private void fade(int animation, Tutorial tutorial) {
        View[] views = {mInfoView, mGotItView, mSkipView};
        for (View view : views) {
            Animation fade = AnimationUtils.loadAnimation(this, animation);
            if (tutorial.getAnimationDuration() > 0) {
                fade.setDuration(tutorial.getAnimationDuration());
            }
            view.startAnimation(fade);
        }
    }

    private void gotIt() {
        if (mChanging) {
            return;
        }
        mChanging = true;
        // This step is read before the delay, so the fade-out uses its own duration.
        Tutorial current = mWalkThroughData.get(mIndex);
        fade(R.anim.tutorial_info_view_fade_out, current);
        mLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIndex++;
                if (mIndex < mWalkThroughData.size()) {
                    nextTutorial(mWalkThroughData.get(mIndex));
                } else {
                    close();
                }
            }
        }, Math.max(0, current.getAnimationDuration()));
    }

    @Override
    public void skip() {
        close();
    }

    @Override
    public void onBackPressed() {
        // With the flag set, back closes the walk-through. Otherwise it goes back one step. On the
        // first step, or while a step is changing, it does nothing and the screen stays.
        if (mSkipOnBack) {
            skip();
        } else if (mIndex > 0 && !mChanging) {
            mIndex--;
            nextTutorial(mWalkThroughData.get(mIndex));
        }
    }

    private void close() {
        finish();
        // The same dummy animation is used for both enter and exit when finishing.
        overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    private Typeface loadTypeface(String assetPath) {
        try {
            return Typeface.createFromAsset(getAssets(), assetPath);
        } catch (Exception e) {
            if (Debug.TutorialActivity) {
                Log.d(TAG, "no typeface " + assetPath, e);
            }
            return Typeface.DEFAULT;
        }
    }

    /**
     * Fills itself with the step's colour except for the hole around the surrounded view.
     */
    static class HoleView extends View {
        /**
         * Kept in layout coordinates and set by place. mColor is set for each step by
         * nextTutorial.
         */
        final Rect mHole = new Rect();
        int mColor;
        private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mArea = new RectF();

        HoleView(Context context) {
            super(context);
            // CLEAR erases whatever is under the shape, which is how the hole is cut.
            mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Being clickable lets the dark layer take in taps, so only the got-it and skip views
            // react.
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An off-screen layer confines the erase to this view's own colour. The cleared shape
            // stays transparent when the layer is drawn back.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(mColor);
            mArea.set(mHole);
            // The corner radius is 8dp, for example 16px at density 2.
            float radius = getResources().getDisplayMetrics().density * 8;
            canvas.drawRoundRect(mArea, radius, radius, mClear);
            canvas.restoreToCount(layer);
        }
    }
}
