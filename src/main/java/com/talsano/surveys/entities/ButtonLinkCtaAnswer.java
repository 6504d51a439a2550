/*
 * A CTA button that also carries a link to open.
 */
package com.talsano.surveys.entities;

public class ButtonLinkCtaAnswer extends CtaAnswer {
    public String link;
}
