/*
 * Thrown by a list parent that leaves item selection to its list fragment; GTListFragment catches
 * it and handles the selection itself.
 */
package com.zalvavik.whitelabel.ui.exception;

/**
 * The parent does not handle the event.
 */
public class NegligentParentException extends UIException {
    public NegligentParentException() {
    }
}
