/*
 * STAND-IN for the FolioReader e-book reader library (com.folioreader, not served here): it opens
 * nothing on screen, it records which book is open.
 */
package com.folioreader;

public class FolioReader {
    private static final FolioReader INSTANCE = new FolioReader();
    private String openBook;

    public static FolioReader get() {
        return INSTANCE;
    }

    public FolioReader openBook(String assetOrSdcardPath) {
        openBook = assetOrSdcardPath;
        return this;
    }

    public void close() {
        openBook = null;
    }

    /** The path of the open book, null when none is open. */
    public String getOpenBook() {
        return openBook;
    }
}
