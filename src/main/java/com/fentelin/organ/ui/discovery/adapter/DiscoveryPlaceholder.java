/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.fentelin.organ.ui.discovery.adapter;

public class DiscoveryPlaceholder {
}
