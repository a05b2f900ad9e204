/*
 * Stateless class: no fields, and its constructor does nothing.
 */
package com.fentelin.organ.model;

public class PlainMarker {

    public PlainMarker() {
    }
}
