/*
 * Subclass of Book adding one int, chapterCountMax, which starts at 0 and is only reached through
 * its accessors.
 */
package com.garlevex.spanishbible.persistence.model;

public class BookMigrationTest extends Book {

    private int chapterCountMax = 0;

    public BookMigrationTest() {
        super();
    }

    public int getChapterCountMax() {
        return chapterCountMax;
    }

    public void setChapterCountMax(int chapterCountMax) {
        this.chapterCountMax = chapterCountMax;
    }
}
