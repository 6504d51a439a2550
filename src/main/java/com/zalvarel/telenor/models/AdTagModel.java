/*
 * Holds a tag string and its source string, set once in the constructor and read through getters.
 */
package com.zalvarel.telenor.models;

public class AdTagModel {

    String tag;
    String source;

    public AdTagModel(String tag, String source){
        this.tag=tag;
        this.source=source;
    }

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }

}
