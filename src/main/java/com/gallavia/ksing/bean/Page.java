package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * Paging state of a list loaded from the server.
 */
public class Page implements Serializable {
    public int current = 0;
    public int total = 0;

    public boolean hasMore() {
        // Both start at 0, so a fresh page reports no more items.
        return current < total;
    }
}
