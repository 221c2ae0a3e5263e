/*
 * Holds strings from an array or an Android string-array resource, plus a cursor that cycles
 * through them. getNext returns the entry at the cursor, then advances it, wrapping at the end;
 * getPrev steps back first, wrapping below zero. Every read through get returns a cleaned key
 * name, not the raw entry, and resetPosition restores the position given at construction.
 */
package com.zalvavik.whitelabel.component.model;

import com.zalvavik.whitelabel.component.App;

import java.util.ArrayList;
import java.util.Arrays;

public class ProjectionList extends ArrayList<String> {


    private int position;
    private int defaultPosition;


    public ProjectionList(int resId) {
        this(resId, 0);
    }

    public ProjectionList(int resId, int defaultPosition) {
        // Resolving the resource needs the App context to be available before construction.
        this(App.getContext().getResources().getStringArray(resId), defaultPosition);
    }

    public ProjectionList(String[] arrStr) {
        this(arrStr, 0);
    }

    public ProjectionList(String[] arrStr, int defaultPosition) {
        super(Arrays.asList(arrStr));
        this.defaultPosition = defaultPosition;
        setPosition(defaultPosition);
    }


    public void resetPosition() {
        setPosition(defaultPosition);
    }

    public int postIncrementPosition() {
        int res = position;
        // With size 3 and position 2, this returns 2 and sets the position to 0.
        this.position = ++position % size();
        return res;
    }

    public int preDecrementPosition() {
        // With size 3 and position 0, res becomes -1 and then 2.
        int res = --position;
        if (res < 0) {
            res = res + size();
        }
        return (this.position = res);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public String getNext() {
        return get(postIncrementPosition());
    }

    public String getPrev() {
        return get(preDecrementPosition());
    }

    @Override
    public String get(int i) {
        String str = super.get(i);
        str = cleanKeyName(str);
        return str;
    }

    // A leading '@' or '#' marks the name itself; otherwise anything from the first '@' or '#'
    // is dropped and the last ':'-separated part is kept.
    private String cleanKeyName(String str) {
        if (str.length() > 0) {
            final String strFirst = str.substring(0, 1);
            if (strFirst.equals("@") || strFirst.equals("#")) {
                // "@name" gives "name".
                return str.split(strFirst)[1];
            }
            int idx = getLowerStringIdx(str.indexOf("@"), str.indexOf("#"));
            if (idx >= 0) {
                // Everything from the earliest '@' or '#' is dropped.
                str = str.substring(0, idx);
            }
            String[] strs = str.split(":");
            // "a:b:c@x" becomes "a:b:c", then "c".
            return strs[strs.length - 1];
        }
        return "";
    }

    private int getLowerStringIdx(int idxStr1, int idxStr2) {
        // indexOf returns -1 when a character is absent.
        boolean missing1 = (idxStr1 == -1), missing2 = (idxStr2 == -1);
        if (missing1 && missing2) {
            return -1;
        } else if (missing1) {
            return idxStr2;
        } else if (missing2) {
            return idxStr1;
        }
        return Math.min(idxStr1, idxStr2);
    }


}
