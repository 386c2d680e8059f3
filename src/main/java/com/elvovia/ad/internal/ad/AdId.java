/*
 * Wraps an ad's id string with value equality, so ids parsed separately match as map keys, as in
 * the not-before map.
 */
package com.elvovia.ad.internal.ad;

public class AdId {
    public final String value;

    public AdId(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdId && ((AdId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
