/*
 * One score range of an NPS scale, with end labels and an optional next point.
 */
package com.talsano.surveys.entities;

import java.io.Serializable;

public class NpsSurveyAnswer implements Serializable {
    public String leftText;
    public String rightText;
    public int scoreFrom;
    public int scoreTo;
    public Long nextQuestionId;
}
