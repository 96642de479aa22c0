/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.garlevex.spanishbible.mediaPlayer;

public class FileThreadDownload {
}
