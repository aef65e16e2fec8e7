/*
 * Holds one step's view rectangle, texts, colours, font asset, size, positions and animation
 * duration. Plain setters fill it, and TutorialActivity reads it through the getters. As a
 * Parcelable it writes and reads the same fields in one fixed order, so it can travel in an Intent
 * extra list. Zero-valued fields fall back to defaults in the activity: size 17sp and the
 * animation resource's own duration.
 */
package com.bradeto.tutorialview.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * One walk-through step. The surrounded view is kept as its rectangle on screen, so the step can
 * travel in an Intent. The title and the got-it text take the text colour, the body and the skip
 * text the info colour.
 */
public class Tutorial implements Parcelable {
    /** Where the text and the got-it button go: screen top or bottom, or next to the surrounded view. */
    public static final int POSITION_TOP = 0;
    /**
     * Any value other than these four is placed like POSITION_BOTTOM by the activity.
     */
    public static final int POSITION_BOTTOM = 1;
    public static final int POSITION_ABOVE_VIEW = 2;
    public static final int POSITION_BELOW_VIEW = 3;

    /**
     * Screen coordinates taken when setViewToSurround is called. They do not follow the view if it
     * moves later.
     */
    private int mViewLeft, mViewTop, mViewWidth, mViewHeight;
    private String mTitle, mText, mTypeFace, mGotItText, mSkipText;
    /**
     * A size of 0 or below makes the activity use 17sp.
     */
    private int mTextColor, mInfoColor, mBackgroundColor, mTextSize;
    /**
     * The defaults put the text just below the surrounded view and the got-it button at the bottom
     * of the screen.
     */
    private int mInfoTextPosition = POSITION_BELOW_VIEW, mGotItPosition = POSITION_BOTTOM;
    /**
     * A duration of 0 keeps the fade animation's own duration and advances to the next step with
     * no delay.
     */
    private long mAnimationDuration;

    public Tutorial() {
    }

    /**
     * Call this after the view has been laid out, because before that its width and height read 0.
     */
    public void setViewToSurround(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mViewLeft = location[0];
        mViewTop = location[1];
        mViewWidth = view.getWidth();
        mViewHeight = view.getHeight();
    }

    public int getViewLeft() { return mViewLeft; }
    public int getViewTop() { return mViewTop; }
    public int getViewWidth() { return mViewWidth; }
    public int getViewHeight() { return mViewHeight; }

    public void setTitle(String title) { mTitle = title; }
    public String getTitle() { return mTitle; }

    public void setTutorialText(String text) { mText = text; }
    public String getTutorialText() { return mText; }

    public void setTutorialTextColor(int color) { mTextColor = color; }
    public int getTutorialTextColor() { return mTextColor; }

    public void setTutorialInfoColor(int color) { mInfoColor = color; }
    public int getTutorialInfoColor() { return mInfoColor; }

    public void setTutorialBackgroundColor(int color) { mBackgroundColor = color; }
    public int getTutorialBackgroundColor() { return mBackgroundColor; }

    /** An asset path, e.g. "font/iransans.ttf". */
    public void setTutorialTextTypeFace(String assetPath) { mTypeFace = assetPath; }
    public String getTutorialTextTypeFace() { return mTypeFace; }

    public void setTutorialTextSize(int size) { mTextSize = size; }
    public int getTutorialTextSize() { return mTextSize; }

    public void setAnimationDuration(long duration) { mAnimationDuration = duration; }
    public long getAnimationDuration() { return mAnimationDuration; }

    public void setTutorialInfoTextPosition(int position) { mInfoTextPosition = position; }
    public int getTutorialInfoTextPosition() { return mInfoTextPosition; }

    public void setTutorialGotItPosition(int position) { mGotItPosition = position; }
    public int getTutorialGotItPosition() { return mGotItPosition; }

    /** Null or empty shows the default got-it text. */
    public void setTutorialGotItText(String text) { mGotItText = text; }
    public String getTutorialGotItText() { return mGotItText; }

    /** Null shows the default skip text; an empty text hides the skip button. */
    public void setTutorialSkipText(String text) { mSkipText = text; }
    public String getTutorialSkipText() { return mSkipText; }

    /**
     * Fields are read in exactly the order writeToParcel writes them, so a field added to one
     * method must be added at the same place in the other. readString keeps null, so a null skip
     * text stays null after the trip.
     */
    protected Tutorial(Parcel in) {
        mViewLeft = in.readInt();
        mViewTop = in.readInt();
        mViewWidth = in.readInt();
        mViewHeight = in.readInt();
        mTitle = in.readString();
        mText = in.readString();
        mTypeFace = in.readString();
        mGotItText = in.readString();
        mSkipText = in.readString();
        mTextColor = in.readInt();
        mInfoColor = in.readInt();
        mBackgroundColor = in.readInt();
        mTextSize = in.readInt();
        mInfoTextPosition = in.readInt();
        mGotItPosition = in.readInt();
        mAnimationDuration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mViewLeft);
        dest.writeInt(mViewTop);
        dest.writeInt(mViewWidth);
        dest.writeInt(mViewHeight);
        dest.writeString(mTitle);
        dest.writeString(mText);
        dest.writeString(mTypeFace);
        dest.writeString(mGotItText);
        dest.writeString(mSkipText);
        dest.writeInt(mTextColor);
        dest.writeInt(mInfoColor);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mTextSize);
        dest.writeInt(mInfoTextPosition);
        dest.writeInt(mGotItPosition);
        dest.writeLong(mAnimationDuration);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses this to rebuild steps from the intent's ParcelableArrayList and to size arrays
     * of them.
     */
    public static final Creator<Tutorial> CREATOR = new Creator<Tutorial>() {
        @Override
        public Tutorial createFromParcel(Parcel in) {
            return new Tutorial(in);
        }

        @Override
        public Tutorial[] newArray(int size) {
            return new Tutorial[size];
        }
    };
}
