/*
 * Holds one talk's rating state: the talk id, separate speaker and content ratings, a comment and
 * a did-not-attend marker, all except the id kept as text. Constructors and accessors only copy
 * references in and out; nothing is parsed or validated.
 */
package com.obderex.ERA_EDTA_2015.Model;

public class CurrentRating
{
    private int     talkId;
    /**
     * Speaker and content ratings are two separate strings here, whereas SaveMyRating joins its
     * two scores into one pipe-separated value.
     */
    private String  RatingSpeaker;
    private String  RatingContent;
    private String  Comment;
    /**
     * DidNotAttend is a String here, unlike the boolean that SaveMyRating takes.
     */
    private String  DidNotAttend;

    public CurrentRating() {
    }

    public CurrentRating(int talkId, String ratingSpeaker, String ratingContent, String comment, String didNotAttend)
    {
        this.talkId = talkId;
        RatingSpeaker = ratingSpeaker;
        RatingContent = ratingContent;
        Comment = comment;
        DidNotAttend = didNotAttend;
    }

    public int getTalkId() {
        return talkId;
    }

    public void setTalkId(int talkId) {
        this.talkId = talkId;
    }

    public String getRatingSpeaker() {
        return RatingSpeaker;
    }

    public void setRatingSpeaker(String ratingSpeaker) {
        RatingSpeaker = ratingSpeaker;
    }

    public String getRatingContent() {
        return RatingContent;
    }

    public void setRatingContent(String ratingContent) {
        RatingContent = ratingContent;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    /**
     * This value is read through didNotAttend(), not through a get-prefixed getter.
     */
    public String didNotAttend() {
        return DidNotAttend;
    }

    public void setDidNotAttend(String didNotAttend) {
        DidNotAttend = didNotAttend;
    }
}
