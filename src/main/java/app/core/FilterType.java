package app.core;

/**
 * Filter types for apps selection.
 */
public enum FilterType {
    All,     /* All apps */
    User,    /* User apps */
    System;  /* System apps */

}
