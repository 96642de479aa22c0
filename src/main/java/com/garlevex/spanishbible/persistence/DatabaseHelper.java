/*
 * Owns the app's own writable SQLite file of user data: highlighted verses, favorites, purchased
 * books and a full-text table of favorite titles. onCreate builds the three regular tables from
 * parallel name and type arrays via createTable, then adds the FTS3 table. The same array indexes
 * are reused as ContentValues keys and cursor positions in the insert and read methods. open()
 * must run before any insert, query or delete, because all of them use the sqLiteDatabase field it
 * assigns. If opening fails, the exception is only printed and that field is left unassigned.
 */
package com.garlevex.spanishbible.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlevex.spanishbible.model.PurchaseInfo;
import com.garlevex.spanishbible.persistence.model.Favorite;
import com.garlevex.spanishbible.persistence.model.HighlightText;
import com.garlevex.spanishbible.persistence.model.Purchase;

import java.util.ArrayList;

/**
 * Clase que se encarga del manejo de la base de datos interna de la aplicacion
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Nombre interno de de la base de datos de la aplicacion
     */
    public static final String DATABASE_NAME = "bibleFunction.db";
    /**
     * Passed to SQLiteOpenHelper. A stored database with a lower version triggers onUpgrade the
     * next time it is opened.
     */
    public static final int DATABASE_VERSION = 2;
    /**
     * Nombre para la tabla que almacenara las referencias a versiculos fovitos
     */
    protected static final String TABLE_FAVORITE = "favorite";
    protected static final String TABLE_MY_BOOK = "my_book";
    protected static final String TABLE_HIGHLIGHTTEXT = "highlight";
    /**
     * Name of the FTS3 table. It holds the title, book id and chapter id written by
     * insertVirtualFavorite and searched by searchByInputText.
     */
    private static final String FTS3_VIRTUAL_TABLE_FAVORITE = "verse";
    public static final String TYPE_INT = "INT";
    /**
     * Makes each regular table's first column an alias of the rowid. Inserts can therefore leave
     * id out and SQLite assigns it.
     */
    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String TYPE_TEXT = "TEXT";

    /**
     * Index i pairs with TYPES_HIGHLIGHTTEXT[i] in createTable. The readers address columns by
     * these same indexes: 1 is the verse id, 2 the chapter id and 4 the color.
     */
    public static final String[] COLUMNS_HIGHLIGHTTEXT = {
            "id",
            "idVerse",
            "idChapter",
            "idBook",
            "color"
    };

    /**
     * Columnas de la tabla favoritos dentro de Database Interna
     */
    public static final String[] COLUMNS_FAVORITE = {
            "id",
            "title",
            "note",
            "label",
            "verse_metadata",
            "idfirstverse",
            "idchapter",
            "idbook"
    };

    /**
     * Index 5, the product identifier, is read back by getAllMyBooks but skipped by getMyBook.
     */
    public static final String[] COLUMNS_MY_BOOK = {
            "id",
            "name",
            "type",
            "description",
            "asset_identifier",
            "product_Identifier",
            "uuid"
    };

    /**
     * Must have the same length as COLUMNS_HIGHLIGHTTEXT, or createTable throws. Color, at index
     * 4, is the only integer column.
     */
    public static final String[] TYPES_HIGHLIGHTTEXT = {
            TYPE_PRIMARY_KEY,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_INT
    };

    /**
     * One type per favorite column. Only the id is typed as a key; every other column is TEXT.
     */
    public static final String[] TYPES_FAVORITE = {
            TYPE_PRIMARY_KEY,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT
    };

    /**
     * Seven entries to match the seven COLUMNS_MY_BOOK names.
     */
    public static final String[] TYPES_MY_BOOK = {
            TYPE_PRIMARY_KEY,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT,
            TYPE_TEXT
    };

    /**
     * Assigned by open() and shared by every insert, query and delete below.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Only records the name and version. The file is created or upgraded when getWritableDatabase
     * is first called, which happens in open().
     */
    public DatabaseHelper(Context contexto) {
        super(contexto, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Asks for a writable database, which runs onCreate or onUpgrade first when needed. Failures
     * are printed, not thrown.
     */
    public void open(){

        try{

            sqLiteDatabase = getWritableDatabase();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Runs only when the database file does not exist yet. It creates highlight, favorite and
     * my_book, then the FTS3 table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(createTable(TABLE_HIGHLIGHTTEXT, COLUMNS_HIGHLIGHTTEXT, TYPES_HIGHLIGHTTEXT));
        db.execSQL(createTable(TABLE_FAVORITE, COLUMNS_FAVORITE, TYPES_FAVORITE));
        db.execSQL(createTable(TABLE_MY_BOOK, COLUMNS_MY_BOOK, TYPES_MY_BOOK));

        db.execSQL(CREATE_VIRTUAL_TABLE);
    }

    /**
     * Column names of the FTS3 table. The text column is the one searched with MATCH.
     */
    public static final String COLUMN_ID_CHAPTER_VIRTUAK = "idChapter";
    public static final String COLUMN_ID_BOOK_VIRTUAK = "idBook";
    public static final String COLUMN_NAME_VIRTUAK = "text";

    /**
     * FTS3 keeps its own docid for each row, which searchByInputText exposes as _id.
     */
    private static final String CREATE_VIRTUAL_TABLE = "CREATE VIRTUAL TABLE " +
        FTS3_VIRTUAL_TABLE_FAVORITE + " USING fts3(" +
        COLUMN_NAME_VIRTUAK + " , " + COLUMN_ID_BOOK_VIRTUAK + " , " +
        COLUMN_ID_CHAPTER_VIRTUAK + " UNIQUE (" + COLUMN_NAME_VIRTUAK + "));";

    /**
     * Builds a CREATE TABLE statement from parallel arrays. For example, ("highlight", {"id",
     * "color"}, {"INTEGER PRIMARY KEY AUTOINCREMENT", "INT"}) gives CREATE TABLE highlight (id
     * INTEGER PRIMARY KEY AUTOINCREMENT, color INT);. A null argument, empty arrays or arrays of
     * different length throw IllegalArgumentException before any SQL is built.
     */
    private String createTable(final String tableName, final String[] columns, final String[] types) {

        if(  (tableName == null) || (columns == null) || (types == null)
                || (types.length != columns.length) || (types.length == 0) ) {

            throw new IllegalArgumentException("Invalid parameters for creating table " + tableName);
        } else {

            final StringBuilder stringBuilder = new StringBuilder("CREATE TABLE ");

            stringBuilder.append(tableName);

            stringBuilder.append(" (");

            final int columnCount = columns.length;
            for (int i = 0; i < columnCount; i ++) {

                // Puts a comma before every column except the first, so no trailing separator is
                // left.
                if (i > 0) {
                    stringBuilder.append(", ");
                }

                stringBuilder.append(columns[i]);
                stringBuilder.append(' ');
                stringBuilder.append(types[i]);
            }

            stringBuilder.append(");");

            return stringBuilder.toString();
        }
    }

    /**
     * The check looks only at newVersion, so an upgrade from any lower version to 2 creates
     * my_book from its own literal column list. The other tables are left as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(DATABASE_VERSION == 2 && newVersion == 2){

            db.execSQL("CREATE TABLE my_book (\n" +
                " id integer PRIMARY KEY,\n" +
                " name text NOT NULL,\n" +
                " type text NOT NULL,\n" +
                " description text NOT NULL,\n" +
                " asset_identifier text NOT NULL,\n" +
                " uuid text NOT NULL\n" +
                ");");
        }
    }

    /**
     * Inserta un registro dentro de la tabla de versiculos subrayados;
     *
     * @param highlightText Objeto de texto subrayado
     * @return long Indica id de registro;
     */
    public long insertHighlightText(HighlightText highlightText){

        // idBook is the verse id's first part ("43" of "43.3.16"). Returns the new row id, or -1
        // when the insert fails.
        ContentValues values = new ContentValues();

        values.put("idVerse", highlightText.getId());
        values.put("idChapter", highlightText.getIdChapter());
        values.put("idBook", highlightText.getId().split("\\.")[0]);
        values.put("color", highlightText.getColor());

        return sqLiteDatabase.insert(TABLE_HIGHLIGHTTEXT, null, values);
    }

    /**
     * Inserta registro dentro de la tabla de versiculos marcados como favoritos
     *
     * @param favorite Objeto de referencia a versiculo
     * @return long id de registro dentro de la tbala
     */
    public long insertFavorite(Favorite favorite){

        ContentValues values = new ContentValues();

        // label is stored as an empty string. getAllFavorites reads idfirstverse back as the verse id.
        values.put(COLUMNS_FAVORITE[1], favorite.getTitle());
        values.put(COLUMNS_FAVORITE[2], favorite.getNote());
        values.put(COLUMNS_FAVORITE[3], "");
        values.put(COLUMNS_FAVORITE[4], favorite.getVersesMetaData());
        values.put(COLUMNS_FAVORITE[5], favorite.getIdVerse());
        values.put(COLUMNS_FAVORITE[6], favorite.getIdChapter());
        values.put(COLUMNS_FAVORITE[7], favorite.getIdBook());

        return sqLiteDatabase.insert(TABLE_FAVORITE, null, values);
    }

    /**
     * Stores one purchase under the COLUMNS_MY_BOOK names. It returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long insertMyBook(PurchaseInfo purchase){

        ContentValues values = new ContentValues();

        values.put(COLUMNS_MY_BOOK[1], purchase.getBookTitle());
        values.put(COLUMNS_MY_BOOK[2], purchase.getType());
        values.put(COLUMNS_MY_BOOK[3], purchase.getDescription());
        values.put(COLUMNS_MY_BOOK[4], purchase.getAssetIdentifier());
        values.put(COLUMNS_MY_BOOK[5], purchase.getProductIdentifier());
        values.put(COLUMNS_MY_BOOK[6], purchase.getUUID());

        return sqLiteDatabase.insert(TABLE_MY_BOOK, null, values);
    }

    /**
     * Never returns null. With no matching asset_identifier it returns a new PurchaseInfo with
     * nothing set, and with several matches each pass overwrites the fields, so the last row wins.
     * Column 5, the product identifier, is not copied.
     */
    public PurchaseInfo getMyBook(String asset_identifier){

        Cursor cursor =  sqLiteDatabase.query(
                TABLE_MY_BOOK,
                COLUMNS_MY_BOOK,
                "asset_identifier=? ",
                new String[]{asset_identifier},
                null,
                null,
                null)
            ;

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        if (cursor.moveToFirst()) {
            do {
                purchaseInfo.setBookTitle(cursor.getString(1));
                purchaseInfo.setType(cursor.getString(2));
                purchaseInfo.setDescription(cursor.getString(3));
                purchaseInfo.setAssetIdentifier(cursor.getString(4));
                purchaseInfo.setUUID(cursor.getString(6));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return purchaseInfo;
    }

    /**
     * Consulta la base de datos interna para verificar si para los ids de libro
     * y capitulo se encuentran versiculos almacenados
     *
     * @param idBook       id del libro a consultar
     * @param idChapter    id del capitulo dentro del libro
     * @return ArrayList&lt;HighlightText&gt; colección de versiculos
     */
    public ArrayList<HighlightText> getHighlightList(String idBook, String idChapter) {

        // Lists the same five columns in the same order as COLUMNS_HIGHLIGHTTEXT, so indexes 1, 2
        // and 4 line up with the reads below.
        String[] colums = new String[] {COLUMNS_HIGHLIGHTTEXT[0], COLUMNS_HIGHLIGHTTEXT[1],
                    COLUMNS_HIGHLIGHTTEXT[2], COLUMNS_HIGHLIGHTTEXT[3], COLUMNS_HIGHLIGHTTEXT[4]};

        Cursor cursor =  sqLiteDatabase.query(
            TABLE_HIGHLIGHTTEXT,
            colums,
            "idBook=? AND idChapter=?",
            new String[]{idBook, idChapter},
            null,
            null,
            null)
            ;

        ArrayList<HighlightText> highLights = new ArrayList<>();
        HighlightText highlightText;

        if (cursor.moveToFirst()) {
            do {
                highlightText = new HighlightText();
                highlightText.setId(cursor.getString(1));
                highlightText.setIdChapter(cursor.getString(2));
                // Color is read as text and parsed, so a NULL or non-numeric value throws
                // NumberFormatException here; getAllHighlights reads the same column with getInt.
                highlightText.setColor(Integer.parseInt(cursor.getString(4)));
                highLights.add(highlightText);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return highLights;
    }

    /**
     * Consulta de datos internos que almacenan verisculos subrayados en la aplicacion
     */
    public ArrayList<HighlightText> getAllHighlights() {

        // Reads every highlight with no filter and no ORDER BY.
        Cursor cursor =  sqLiteDatabase.query(
                TABLE_HIGHLIGHTTEXT,
                COLUMNS_HIGHLIGHTTEXT,
                null,
                null,
                null,
                null,
                null)
        ;
        HighlightText highlightText;

        ArrayList<HighlightText> highLights = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                highlightText = new HighlightText();
                highlightText.setId(cursor.getString(1));
                highlightText.setIdChapter(cursor.getString(2));
                highlightText.setColor(cursor.getInt(4));
                highLights.add(highlightText);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return highLights;
    }

    /**
     * Returns every favorite. Label, at index 3, is not read back, and id is parsed from column 0,
     * which the autoincrement key always fills.
     */
    public ArrayList<Favorite> getAllFavorites() {

        Cursor cursor =  sqLiteDatabase.query(
                TABLE_FAVORITE,
                COLUMNS_FAVORITE,
                null,
                null,
                null,
                null,
                null)
        ;
        Favorite favorite;

        ArrayList<Favorite> favorites = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                favorite = new Favorite();
                favorite.setId(Integer.parseInt(cursor.getString(0)));
                favorite.setTitle(cursor.getString(1));
                favorite.setNote(cursor.getString(2));
                favorite.setVersesMetaData(cursor.getString(4));
                favorite.setIdVerse(cursor.getString(5));
                favorite.setIdChapter(cursor.getString(6));
                favorite.setIdBook(cursor.getString(7));
                favorites.add(favorite);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return favorites;
    }

    /**
     * Unlike the other readers, this one returns null rather than an empty list when the query
     * throws, because purchases is assigned only after the query returns. Callers must therefore
     * check for null.
     */
    public ArrayList<Purchase> getAllMyBooks() {

        ArrayList<Purchase> purchases = null;
        try{
            Cursor cursor =  sqLiteDatabase.query(
                TABLE_MY_BOOK,
                COLUMNS_MY_BOOK,
                null,
                null,
                null,
                null,
                null)
                ;
        Purchase purchase;

            purchases = new ArrayList<>();

            if (cursor.moveToFirst()) {
                do {
                    purchase = new Purchase();
                    purchase.setName(cursor.getString(1));
                    purchase.setType(cursor.getString(2));
                    purchase.setDescription(cursor.getString(3));
                    purchase.setAsset_identifier(cursor.getString(4));
                    purchase.setProduct_Identifier(cursor.getString(5));
                    purchase.setUuid(cursor.getString(6));

                    purchases.add(purchase);
                } while (cursor.moveToNext());
            }

            cursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }


        return purchases;
    }

    /**
     * A row is removed only when book, chapter and verse ids all match. The method returns the
     * number of rows deleted, 0 when none matched.
     */
    public int deleteHighlightText(String idBook, String idChapter, String idVerse) {

        return sqLiteDatabase.delete(
                TABLE_HIGHLIGHTTEXT,
                "idBook=? AND idChapter=? AND idVerse=?",
                new String[]{idBook, idChapter, idVerse});
    }

    /**
     * Indexes a favorite's title in the FTS3 table so searchByInputText can find it later. It
     * returns the new row's docid, or -1 on failure.
     */
    public long insertVirtualFavorite(Favorite favorite) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME_VIRTUAK, favorite.getTitle());
        values.put(COLUMN_ID_BOOK_VIRTUAK, favorite.getIdBook());
        values.put(COLUMN_ID_CHAPTER_VIRTUAK, favorite.getIdChapter());

        return sqLiteDatabase.insert(FTS3_VIRTUAL_TABLE_FAVORITE, null, values);
    }

    /**
     * Runs an FTS3 MATCH on the text column, so inputText follows full-text query syntax rather
     * than plain equality; for example, amor matches any stored title containing that word. The
     * cursor is returned already moved to its first row and stays open, so the caller must close
     * it. Aliasing docid as _id gives the cursor the _id column that Android's CursorAdapter
     * expects.
     */
    public Cursor searchByInputText(String inputText) throws SQLException {

        String query = "SELECT docid as _id , " + COLUMN_NAME_VIRTUAK + " , " +
            COLUMN_ID_BOOK_VIRTUAK + " , " + COLUMN_ID_CHAPTER_VIRTUAK +
            " FROM " + FTS3_VIRTUAL_TABLE_FAVORITE + " WHERE " + COLUMN_NAME_VIRTUAK
            + " MATCH ?;";

        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(inputText)});
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }
}
