package com.talsano.surveys.entities;

import java.io.Serializable;
import java.util.List;

public class SurveyCondition implements Serializable {
    /** One of ConditionType. */
    public String type;
    /** Trait name, for user_attributes. */
    public String name;
    public List<String> values;
    /** Seconds, for screen. */
    public Integer delay;

    public String getConditionType() {
        return type;
    }

    public int getDelay() {
        // A missing delay counts as zero seconds, so there is no wait.
        return delay == null ? 0 : delay;
    }
}
