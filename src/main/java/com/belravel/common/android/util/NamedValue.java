package com.belravel.common.android.util;

/**
 * A name and a value.
 */
public class NamedValue {
    public String name;
    public String value;
}
