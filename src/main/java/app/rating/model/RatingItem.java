/*
 * A plain data holder for one rating point. It keeps a rating index, a primary index and two
 * weights, four float scores, a selection flag, and links to a previous and a next ChartPoint.
 * Each value is read or written only through its getter and setter.
 */
package app.rating.model;

import java.util.ArrayList;

public class RatingItem {

    /**
     * The indices and both weights start at -1, so reading one before its setter has run returns
     * -1 rather than 0.
     */
    private int ratingIndex = -1;

    private int primaryIndex = -1;
    private double primaryWeight = -1;
    private double secondaryWeight = -1;

    /**
     * These links start as null and stay null until their setters are called, so callers that walk
     * from one point to the next must check for null.
     */
    private ChartPoint prevAdapter;
    private ChartPoint nextAdapter;

    /**
     * The selection flag is false by default and changes only through setSelected.
     */
    private boolean selected = false;

    private float primaryScore;
    private float secondaryScore;
    private float tertiaryScore;
    private float fourthScore;

    public void setOffset(double offset) {

   }



    public void setOwner(ChartPoint owner) {

    }

    public RatingItem() {

        ArrayList<RatingItem> products = new ArrayList<RatingItem>();
    }

    public ChartPoint getNextAdapter() {
        return nextAdapter;
    }


    public ChartPoint getPrevAdapter() {
        return prevAdapter;
    }

    public int getRatingIndex() {
        return ratingIndex;
    }

    public float getSecondaryScore() {
        return secondaryScore;
    }

    public int getPrimaryIndex(){return primaryIndex;}

    public float getPrimaryScore() {
        return primaryScore;
    }

    public double getSecondaryWeight() { return secondaryWeight;  }

    public float getTertiaryScore() {
        return tertiaryScore;
    }

    public double getPrimaryWeight() {return primaryWeight;}

    public float getFourthScore() {
        return fourthScore;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setNextAdapter(ChartPoint nextAdapter) {
        this.nextAdapter = nextAdapter;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPrevAdapter(ChartPoint prevAdapter) {
        this.prevAdapter = prevAdapter;
    }

    public void setRatingIndex(int ratingIndex) {
        this.ratingIndex = ratingIndex;
    }

    public void setSecondaryScore(float secondaryScore) {
        this.secondaryScore = secondaryScore;
    }

    public void setPrimaryIndex(int index) {
        this.primaryIndex = index;
    }

    public void setPrimaryScore(float primaryScore) {
        this.primaryScore = primaryScore;
    }

    public void setSecondaryWeight(double secondaryWeight) {this.secondaryWeight = secondaryWeight; }

    public void setTertiaryScore(float tertiaryScore) {
        this.tertiaryScore = tertiaryScore;
    }

    public void setPrimaryWeight(double primaryWeight) {this.primaryWeight = primaryWeight; }

    public void setFourthScore(float fourthScore) {
        this.fourthScore = fourthScore;
    }

}
