package com.veldanex.workoutsuspension.MiRutina.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldanex.workoutsuspension.MiRutina.model.Word;

import java.util.ArrayList;

/**
 * Store of the exercises added to day 1 of the weekly routine. Each day has its own database file
 * (DBSQLiteHandler2 to 7 for the other days). An exercise is known by its name (getWord()), so it is
 * kept only once per day.
 */
public class DBSQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which drops the table. Every stored exercise is then lost, in
     * all seven day files, since they all share this version.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_WORDS = "words";

    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_WORD = "word";
    private static final String KEY_POS = "pos";
    private static final String KEY_GIF = "gif";
    private static final String KEY_TEXTO = "texto";
    private static final String KEY_EDIT_TEXT = "editText";

    public DBSQLiteHandler(Context context) {
        this(context, "mirutina_dia1.db");
    }

    /**
     * Each subclass passes its own file name, so each day keeps a separate table with the same
     * layout.
     */
    protected DBSQLiteHandler(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE word column is what keeps an exercise only once per day; addWord relies on
        // it.
        db.execSQL("CREATE TABLE " + TABLE_WORDS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_VIDEO + " TEXT, "
                + KEY_WORD + " INTEGER UNIQUE, "
                + KEY_POS + " INTEGER, "
                + KEY_GIF + " TEXT, "
                + KEY_TEXTO + " INTEGER, "
                + KEY_EDIT_TEXT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORDS);
        onCreate(db);
    }

    //Añade el ejercicio a la rutina del día; si ya estaba, no hace nada
    public void addWord(Word word) {
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO, word.getVideo());
        values.put(KEY_WORD, word.getWord());
        values.put(KEY_POS, word.getPartOfSpeech());
        values.put(KEY_GIF, word.getGif());
        values.put(KEY_TEXTO, word.getTexto());
        values.put(KEY_EDIT_TEXT, word.getEditText());

        SQLiteDatabase db = getWritableDatabase();
        // With CONFLICT_IGNORE, a duplicate name leaves the existing row as it is and returns -1
        // instead of throwing.
        db.insertWithOnConflict(TABLE_WORDS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeWord(Word word) {
        SQLiteDatabase db = getWritableDatabase();
        // This matches on the name alone; the other fields of word play no part.
        db.delete(TABLE_WORDS, KEY_WORD + " = ?", new String[]{String.valueOf(word.getWord())});
    }

    //Ejercicios del día en el orden en que se añadieron
    public ArrayList<Word> getWords() {
        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the autoincrement id keeps insertion order, so an exercise removed and added
        // again moves to the end.
        Cursor cursor = db.query(TABLE_WORDS,
                new String[]{KEY_VIDEO, KEY_WORD, KEY_POS, KEY_GIF, KEY_TEXTO, KEY_EDIT_TEXT},
                null, null, null, null, KEY_ID);
        try {
            while (cursor.moveToNext()) {
                // The indices follow the projection above; reordering one means changing the
                // other.
                words.add(new Word(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return words;
    }
}
