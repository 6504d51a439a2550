/*
 * A call-to-action survey point with a description, content text and its button.
 */
package com.talsano.surveys.entities;

public class SurveyCtaSurveyPoint extends SurveyPoint {
    public String description;
    public String content;
    public CtaAnswer ctaParams;
}
