package com.talsano.surveys.presentation.base;

/**
 * How SurveyActivity lays out a point.
 */
public class DisplayConfiguration {
    /** The point is set in the middle of the screen (a call to action). */
    public final boolean centered;
    /** The point has a content area above its submit area. */
    public final boolean hasContent;
    /** The point's title and introduction are shown above it. */
    public final boolean hasHeader;
    /** The submit area is a button below the content, not the answer itself. */
    public final boolean hasSubmitButton;

    /**
     * Immutable. A displayer's getDisplayConfiguration returns one, and DisplayEngine hands it
     * with the point to SurveyActivity.showHeader.
     */
    public DisplayConfiguration(boolean centered, boolean hasContent, boolean hasHeader, boolean hasSubmitButton) {
        this.centered = centered;
        this.hasContent = hasContent;
        this.hasHeader = hasHeader;
        this.hasSubmitButton = hasSubmitButton;
    }
}
