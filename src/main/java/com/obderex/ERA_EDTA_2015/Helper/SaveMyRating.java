/*
 * Records one rating submission in private fields: getTheRating copies the talk id, comment and
 * attendance flag, and joins two scores into a single text value.
 */
package com.obderex.ERA_EDTA_2015.Helper;

public class SaveMyRating
{
    private int         talkId;
    private String      Rating;
    private String      Comment;
    private boolean     DidNotAttend;

    public void getTheRating(int id, float _rate1, float _rate2, String comment, boolean _didNotAttend)
    {
        this.talkId = id;
        // Each score is cast to int, which drops the fraction toward zero, so scores of 4.8f and
        // 3.2f are stored as "4|3".
        this.Rating = String.valueOf((int) _rate1) + "|" + String.valueOf((int) _rate2);
        this.Comment = comment;
        this.DidNotAttend = _didNotAttend;
    }
}
