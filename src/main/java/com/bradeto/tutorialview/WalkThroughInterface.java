/*
 * Contract for driving a walk-through: supply a list of Tutorial steps, start it, move to a given
 * step, or skip it.
 */
package com.bradeto.tutorialview;

import com.bradeto.tutorialview.object.Tutorial;

import java.util.ArrayList;

public interface WalkThroughInterface {
    public void startWalkThrough();
    public void nextTutorial(Tutorial tutorial);
    public void setWalkThroughData(ArrayList<Tutorial> walkThroughData);
    public void skip();
}
