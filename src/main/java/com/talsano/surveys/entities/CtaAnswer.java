package com.talsano.surveys.entities;

import java.io.Serializable;

/**
 * The button of a call to action; ButtonLinkCtaAnswer also opens a link.
 */
public class CtaAnswer implements Serializable {
    public String buttonText;

    public CharSequence getButtonText() {
        // Returns the raw field; null when the JSON has no buttonText.
        return buttonText;
    }
}
