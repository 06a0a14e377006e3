/*
 * Serializable category that holds only a name, with no setter or constructor.
 */
package com.belravel.concessions.core.data.model;

import java.io.Serializable;

public class Category implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
