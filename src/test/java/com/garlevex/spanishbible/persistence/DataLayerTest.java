/*
 * Tests that the bundled bible database becomes Room's Book, Chapter and Verse tables, and that
 * product and legacy user data reach Room. Each test starts the launch path (launch or
 * DataBaseInstructions.startDataBaseInstructions), then polls Room through repositories.
 * Repository calls go through background, off the main thread, and waitFor repeats them because
 * copying and workers finish asynchronously. bookVersion reads the database file's own version,
 * showing how far migration got: 1 for the bundled copy, 4 once Room has migrated it.
 */
package com.garlevex.spanishbible.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garlevex.spanishbible.AppHost;
import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.endlesstab.EndLessTabHome;
import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.persistence.db.AppDatabase;
import com.garlevex.spanishbible.persistence.model.Book;
import com.garlevex.spanishbible.persistence.model.BookAndChaptersReference;
import com.garlevex.spanishbible.persistence.model.ChapterAndVersesReferences;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.model.HighlightReferences;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.TMKProduct;
import com.garlevex.spanishbible.persistence.model.VerseOfTheDay;
import com.garlevex.spanishbible.persistence.repository.BookRepository;
import com.garlevex.spanishbible.persistence.repository.FavoriteRepository;
import com.garlevex.spanishbible.persistence.repository.HighlightTextRepository;
import com.garlevex.spanishbible.persistence.repository.PurchaseRepository;
import com.garlevex.spanishbible.persistence.repository.TMkProductRepository;
import com.garlevex.spanishbible.persistence.repository.VerseRepository;
import com.garlevex.spanishbible.util.Utils;
import com.garlevex.spanishbible.workmanagertask.DataBaseInstructions;

import org.junit.Test;

import java.util.List;

public class DataLayerTest extends AppHost {

    private int bookVersion() {
        // Opened read-only and closed at once, so only the file's stored version is read, without
        // going through Room.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath(AppDatabase.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int version = db.getVersion();
        db.close();
        return version;
    }

    // The launch copies the bundled bible and opens the reader; Room migrates it 1 -> 4 into Book/Chapter/Verse.
    @Test
    public void firstLaunchTurnsTheBundledBibleIntoRoomTables() throws Exception {
        assertEquals(EndLessTabHome.class.getName(), launch().getComponent().getClassName());
        // The file is in place but Room has not queried it yet, so it still carries the bundled
        // version 1.
        assertEquals(1, bookVersion());

        // The first Room query opens the database and runs the migrations; it runs through
        // background because Room refuses queries on the main thread by default.
        List<BookAndChaptersReference> books = background(() -> new BookRepository(ctx).getAllBooksAndChaptersList());
        assertEquals(66, books.size());
        int chapters = 0;
        for (BookAndChaptersReference book : books) {
            // A book's stored chapter count must equal its joined chapter rows, which checks the
            // Book-to-Chapter relation built by the migration.
            assertEquals(book.getBook().getChapterCount().intValue(), book.getChapters().size());
            chapters += book.getChapters().size();
        }
        // 1189 chapters over 66 books, the same count as the reader's pages.
        assertEquals(1189, chapters);
        assertEquals("Génesis", books.get(0).getBook().getTitle());
        assertEquals("Apocalipsis", books.get(65).getBook().getTitle());

        ChapterAndVersesReferences genesis1 = background(() -> new VerseRepository(ctx).getVersesByChapterSyn(ctx.getString(R.string.genesis_chapter_one)));
        assertEquals(31, genesis1.getVerseList().size());
        assertEquals("EN el principio crió Dios los cielos y la tierra.", genesis1.getVerseList().get(0).getText());
        // After the queries the file reports 4, so the migration to version 4 completed.
        assertEquals(4, bookVersion());
    }

    // The worker MIGRATION_3_4 enqueues stores the production audio/epub catalogue under the SKUs the app sells.
    @Test
    public void firstLaunchStoresTheProductCatalogue() throws Exception {
        new DataBaseInstructions(ctx).startDataBaseInstructions();
        TMkProductRepository products = new TMkProductRepository(ctx);
        // Three products: the audio book and two e-books.
        waitFor(() -> background(products::countTmkProducts) == 3);

        List<TMKProduct> stored = background(products::getAllTmkProducts);
        // Row order is the audio product first, then the e-books in books_array order; the third
        // row's description URL is swncdn_assets plus "book_ruth.html".
        assertEquals(ctx.getString(R.string.digital_product_audio_book_iap), stored.get(0).getProductIdentifierFixed());
        assertEquals("audio", stored.get(0).getType());
        String[] books = ctx.getResources().getStringArray(R.array.books_array);
        assertEquals(books[0], stored.get(1).getProductIdentifierFixed());
        assertEquals(books[1], stored.get(2).getProductIdentifierFixed());
        assertEquals(ctx.getString(R.string.swncdn_assets) + "book_ruth.html", stored.get(2).getAmazonDescriptionURL());
    }

    // Favourites, highlights and owned books of the old bibleFunction.db are copied into Room.
    @Test
    public void firstLaunchCopiesLegacyUserDataIntoRoom() throws Exception {
        // The rows go into the legacy database before the instructions run, so the copy has data
        // to move.
        DatabaseHelper legacy = new DatabaseHelper(ctx);
        legacy.open();
        Favorite favorite = new Favorite();
        favorite.setTitle("Amor");
        favorite.setNote("de tal manera");
        favorite.setVersesMetaData("Juan 3:16");
        favorite.setIdVerse("43.3.16");
        favorite.setIdChapter("43.3");
        favorite.setIdBook("43");
        legacy.insertFavorite(favorite);
        HighlightText highlight = new HighlightText();
        highlight.setId("1.1.1");
        highlight.setIdChapter("1.1");
        highlight.setColor(0xFFFFEB3B);
        legacy.insertHighlightText(highlight);
        PurchaseInfo owned = new PurchaseInfo();
        owned.setBookTitle("Rut");
        owned.setType("epub");
        owned.setDescription("La historia de Rut.");
        owned.setAssetIdentifier("book_ruth");
        owned.setProductIdentifier("book_ruth");
        owned.setUUID("book_ruth");
        legacy.insertMyBook(owned);
        legacy.close();

        new DataBaseInstructions(ctx).startDataBaseInstructions();
        // The three counts are polled together because each copy finishes on its own.
        waitFor(() -> background(new FavoriteRepository(ctx)::countFavorites) == 1
                && background(new HighlightTextRepository(ctx)::countHighlights) == 1
                && background(new PurchaseRepository(ctx)::countPurchases) == 1);

        Favorite copied = background(() -> new FavoriteRepository(ctx).getAllFavoritesList()).get(0);
        assertEquals("Amor", copied.getTitle());
        assertEquals("43.3.16", copied.getIdVerse());
        HighlightReferences marked = background(() -> new HighlightTextRepository(ctx).getAllHighLights()).get(0);
        assertEquals(0xFFFFEB3B, marked.getHighlightText().getColor().intValue());
        // The legacy highlight was stored without a date, so the copy carries 0.
        assertEquals(0, marked.getHighlightText().getDate());
        // The highlight id "1.1.1" joins to the first verse of Genesis 1.
        assertEquals("EN el principio crió Dios los cielos y la tierra.", marked.getVerse().get(0).getText());
        ctx.deleteDatabase(DatabaseHelper.DATABASE_NAME); // the legacy file outlives the test; later launches would copy it
    }

    // A later launch neither recopies nor migrates again: Room's file and the user's rows stay.
    @Test
    public void laterLaunchKeepsTheRoomDatabase() throws Exception {
        // The first run builds and migrates the Room database; the highlight is stored in it.
        new DataBaseInstructions(ctx).startDataBaseInstructions();
        HighlightText highlight = new HighlightText();
        highlight.setId("19.23.1");
        highlight.setIdChapter("19.23");
        highlight.setColor(1);
        background(() -> {
            new HighlightTextRepository(ctx).storeHighlightText(highlight);
            return null;
        });
        // After resetRoom the second run must find the file already at version 4, with the
        // highlight and all 66 books intact.
        resetRoom();

        new DataBaseInstructions(ctx).startDataBaseInstructions();
        assertEquals(4, bookVersion());
        assertEquals(1, (int) background(new HighlightTextRepository(ctx)::countHighlights));
        List<Book> books = background(() -> new BookRepository(ctx).getAllBooksSimple());
        assertEquals(66, books.size());
    }

    // Every verse of the day in raw/verses names a book title and a verse range of the bundled bible.
    @Test
    public void everyVerseOfTheDayResolvesInTheBible() throws Exception {
        new DataBaseInstructions(ctx).startDataBaseInstructions();
        // At least 366 entries, enough for every day of a leap year.
        VerseOfTheDay[] verses = Utils.loadVerseOfDays(ctx);
        assertTrue(verses.length >= 366);
        VerseRepository repository = new VerseRepository(ctx);
        for (VerseOfTheDay verse : verses) {
            int start = Integer.parseInt(verse.getStartVerse());
            // An end of "nil" marks a single verse; e.g. start 16 with end "nil" expects 1 row,
            // start 1 with end 3 expects 3.
            int end = "nil".equals(verse.getEndVerse()) ? start : Integer.parseInt(verse.getEndVerse());
            int found = background(() -> repository.getVersesOfTheDaySimple(verse.getChapter(), start, end, verse.getBook()).size());
            // On failure the message names the reference, as book, chapter and start verse.
            assertEquals(verse.getBook() + " " + verse.getChapter() + ":" + start, end - start + 1, found);
        }
    }
}
