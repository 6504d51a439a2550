package com.talsano.surveys.entities;

import java.io.Serializable;

/**
 * Serializable because the form point holding these is serialised whole.
 */
public class SurveyFormField implements Serializable {
    /** first_name, last_name, email, phone, website, confirmation, security_info or other text. */
    public String fieldType;
    public String label;
    public boolean required;

    public String getFieldType() {
        return fieldType;
    }
}
