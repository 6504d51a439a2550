package com.talsano.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One screen of a survey. Points travel in fragment arguments; the parcel carries the whole point
 * serialised, so every subclass and what it holds is Serializable.
 */
public abstract class SurveyPoint implements Parcelable, Serializable {
    public long id;
    /** Header text above the point; CTA points show their own. */
    public String title;
    public String introduction;

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the runtime subclass, so createFromParcel returns e.g. a SurveyNpsSurveyPoint,
        // not a bare SurveyPoint.
        dest.writeSerializable(this);
    }

    /**
     * Android finds the creator by this field name; one creator serves every subclass because the
     * parcel holds the whole object.
     */
    public static final Creator<SurveyPoint> CREATOR = new Creator<SurveyPoint>() {
        @Override
        public SurveyPoint createFromParcel(Parcel source) {
            return (SurveyPoint) source.readSerializable();
        }

        @Override
        public SurveyPoint[] newArray(int size) {
            return new SurveyPoint[size];
        }
    };
}
