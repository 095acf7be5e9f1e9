// Stand-in for the jzxiang pickerview library (not served by any registry), written from the app's callers.
package com.jzxiang.pickerview.data;

public enum Type {
    HOURS_MINS
}
