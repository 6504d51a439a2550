package com.talsano.surveys.entities;

import java.io.Serializable;
import java.util.List;

public class Survey implements Serializable {
    public String id;
    /** Chance, 0 to 100, that a survey whose conditions pass is shown. */
    public int percentage;
    public List<SurveyCondition> conditions;
    /** Shown in this order, unless an answer names the next point. */
    public List<SurveyPoint> points;
    public ThemeColorScheme theme;

    @Override
    public String toString() {
        // Throws NullPointerException when points is null, e.g. for JSON without points.
        return "Survey{id=" + id + ", percentage=" + percentage + ", points=" + points.size() + "}";
    }
}
