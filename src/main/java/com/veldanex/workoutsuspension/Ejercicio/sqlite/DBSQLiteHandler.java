/*
 * Keeps favourite exercises in one SQLite table, one row per Word, with the name resource id as a
 * unique column. addWord inserts and silently skips a name already stored, removeWord deletes by
 * that name id, and getWords returns all rows in insertion order. The table is created on first
 * open and dropped and rebuilt when DATABASE_VERSION rises, so an upgrade empties the favourites.
 */
package com.veldanex.workoutsuspension.Ejercicio.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldanex.workoutsuspension.Ejercicio.model.Word;

import java.util.ArrayList;

/**
 * Store of the exercises kept as favourites from the catalogues. An exercise is known by its name
 * (getWord()), so it is kept only once.
 */
public class DBSQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which discards every stored favourite.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ejercicios_favoritos.db";
    private static final String TABLE_WORDS = "words";

    /**
     * AUTOINCREMENT id; getWords sorts by it to give insertion order.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_WORD = "word";
    private static final String KEY_POS = "pos";
    private static final String KEY_GIF = "gif";
    private static final String KEY_TEXTO = "texto";

    public DBSQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_WORDS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_VIDEO + " TEXT, "
                + KEY_WORD + " INTEGER UNIQUE, "
                + KEY_POS + " INTEGER, "
                + KEY_GIF + " TEXT, "
                + KEY_TEXTO + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS);
        onCreate(db);
    }

    //Añade el ejercicio a favoritos; si ya estaba, no hace nada
    public void addWord(Word word) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO, word.getVideo());
        values.put(KEY_WORD, word.getWord());
        values.put(KEY_POS, word.getPartOfSpeech());
        values.put(KEY_GIF, word.getGif());
        values.put(KEY_TEXTO, word.getTexto());

        SQLiteDatabase db = getWritableDatabase();
        // With CONFLICT_IGNORE a name already stored makes the insert skip; the existing row keeps
        // its old video, gif and texto.
        db.insertWithOnConflict(TABLE_WORDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeWord(Word word) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches on the name id only; if it isn't stored, nothing is deleted.
        db.delete(TABLE_WORDS, KEY_WORD + " = ?", new String[]{String.valueOf(word.getWord())});
    }

    //Ejercicios favoritos en el orden en que se añadieron
    public ArrayList<Word> getWords() {
        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by id means an exercise removed and then added again moves to the end.
        Cursor cursor = db.query(TABLE_WORDS,
                new String[]{KEY_VIDEO, KEY_WORD, KEY_POS, KEY_GIF, KEY_TEXTO},
                null, null, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order above: video, word, pos, gif, texto.
                words.add(new Word(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4)));
            }
        } finally {
            // Closed in finally so a failure while reading still releases the cursor.
            cursor.close();
        }
        return words;
    }
}
