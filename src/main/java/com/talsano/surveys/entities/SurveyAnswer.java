package com.talsano.surveys.entities;

/**
 * One answer sent for a survey point; the fields a point type does not use stay null.
 */
public class SurveyAnswer {
    public String content;
    public Long questionAnswerId;
    public String answerType;
    /**
     * Boolean, not boolean, so it can stay null for points without a call to action.
     */
    public Boolean ctaSuccess;
}
