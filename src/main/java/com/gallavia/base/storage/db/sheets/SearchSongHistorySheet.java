package com.gallavia.base.storage.db.sheets;

/**
 * One search text and when it was made; the text is the row key.
 */
public class SearchSongHistorySheet {
    /**
     * The row key, so it identifies the entry; the same text names the same row.
     */
    private String query;
    /**
     * Boxed, so it is null until set; the no-argument constructor leaves both fields null.
     */
    private Long createAt;

    public SearchSongHistorySheet() {
    }

    public SearchSongHistorySheet(String query, Long createAt) {
        this.query = query;
        this.createAt = createAt;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }
}
