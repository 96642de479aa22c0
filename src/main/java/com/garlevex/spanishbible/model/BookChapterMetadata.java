/*
 * Holds the id, title and sort position of one book and one chapter, plus a storage path and an
 * integer error code, all filled in one call by create. create returns the same instance, so a
 * caller can chain it straight after the constructor.
 */
package com.garlevex.spanishbible.model;

import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.Chapter;

public class BookChapterMetadata {

    private String idBook;
    private String title;
    private int sort;
    private String idChapter;
    private String titleChapter;
    private int sortChapter;
    private String urlInternalStorage;
    private int errorCode;

    /**
     * errorCode starts at 0, so an instance that never passes through create reports code 0.
     */
    public BookChapterMetadata(){
        errorCode = 0;
    }

    /**
     * The storage path and error code are always overwritten, even with null. Book and chapter
     * fields are copied only when their argument is non-null. A null chapter therefore keeps
     * whatever chapter fields the instance already held, which are null and 0 on a fresh object.
     * The method returns this rather than a new object.
     */
    public BookChapterMetadata create(Book book, Chapter chapter, String internalStoragePath, int errorCode) {
        this.setUrlInternalStorage(internalStoragePath);
        this.setErrorCode(errorCode);

        if (book != null) {
            this.setIdBook(book.getId());
            this.setTitle(book.getTitle());
            this.setSort(book.getSort());
        }
        if(chapter != null) {
            this.setIdChapter(chapter.getId());
            this.setTitleChapter(chapter.getTitle());
            this.setSortChapter(chapter.getSort());
        }
        return this;
    }

    public String getIdBook() {
        return idBook;
    }

    public void setIdBook(String idBook) {
        this.idBook = idBook;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getIdChapter() {
        return idChapter;
    }

    public void setIdChapter(String idChapter) {
        this.idChapter = idChapter;
    }

    public String getTitleChapter() {
        return titleChapter;
    }

    public void setTitleChapter(String titleChapter) {
        this.titleChapter = titleChapter;
    }

    public int getSortChapter() {
        return sortChapter;
    }

    public void setSortChapter(int sortChapter) {
        this.sortChapter = sortChapter;
    }

    public String getUrlInternalStorage() {
        return urlInternalStorage;
    }

    public void setUrlInternalStorage(String urlInternalStorage) {
        this.urlInternalStorage = urlInternalStorage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
