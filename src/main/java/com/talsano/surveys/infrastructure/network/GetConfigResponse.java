package com.talsano.surveys.infrastructure.network;

import com.talsano.surveys.entities.Survey;

import java.util.List;

public class GetConfigResponse {
    /**
     * Null when the JSON has no surveys key.
     */
    public List<Survey> surveys;
    /** Set while the server still waits for this workspace's installed event. */
    public boolean installing;
}
