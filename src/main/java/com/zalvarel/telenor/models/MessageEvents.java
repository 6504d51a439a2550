/*
 * Wraps one message string, fixed at construction, to be passed around as an event.
 */
package com.zalvarel.telenor.models;

public class MessageEvents {
    private String mMessage;
    public MessageEvents(String message){
        mMessage=message;
    }
    public String getMessage(){
        return mMessage;
    }
}
