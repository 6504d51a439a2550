/*
 * A name and value pair compared by both fields, with hashCode built from the same two, so equal
 * traits collapse into one entry in hash sets and maps.
 */
package com.talsano.surveys.traits;

import com.talsano.surveys.ObjectsUtils;

public class UserTrait {
    public final String name;
    public final String value;

    public UserTrait(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain UserTrait.
        if (o == null || getClass() != o.getClass()) return false;
        UserTrait that = (UserTrait) o;
        return ObjectsUtils.equals(name, that.name) && ObjectsUtils.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return ObjectsUtils.hash(name, value);
    }
}
