// Stand-in for the layer manager library's list sorter (com.alibaba.layermanager.utils): sorts a
// list by the value a named getter returns, with LMListSortComparator.
package com.alibaba.layermanager.utils;

import java.util.Collections;
import java.util.List;

public class LMListSort {

    /** sort "desc" orders descending, anything else ascending. */
    @SuppressWarnings("unchecked")
    public void sort(List list, String method, String sort) {
        Collections.sort(list, new LMListSortComparator(this, method, sort));
    }
}
