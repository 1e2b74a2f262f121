/*
 * Persists favourite diets in one SQLite table of 110 columns: five fixed ones, then 49 meal ints,
 * seven day strings and 49 meal-key strings. The three column-name arrays are built once in a
 * static block and drive table creation, insertion and reading alike. So the schema, the values
 * addWord writes and the cursor indices getWords reads all depend on the arrays keeping
 * day-by-day, meal-by-meal order. Identity rests on the first-day column, which addWord and
 * removeWord both use.
 */
package com.veldanex.workoutsuspension.Dietas.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldanex.workoutsuspension.Dietas.model.Word;

import java.util.ArrayList;

/**
 * Store of the diets kept as favourites. A diet is kept whole (all the fields of its Word, the
 * same ones the lists copy into "spWords"), so the favourites can open it without the full list.
 * A diet is known by its first day's key (getDia1(), "Dieta1Dia1" for the first), so it is kept
 * only once.
 */
public class DBSQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade run on existing installs, which drops and recreates the table.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dietas_favoritas.db";
    private static final String TABLE_DIETAS = "dietas";

    private static final String KEY_ID = "id";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_TITULO = "titulo";
    private static final String KEY_TIEMPO = "tiempo";
    private static final String KEY_CALORIAS = "calorias";

    //Columnas de las comidas ("dia1_1" a "dia7_7"), de los días ("dia1" a "dia7") y de las claves de
    //cada comida ("Cdia1_1" a "Cdia7_7"), día a día como en Word
    private static final String[] COMIDAS = new String[49];
    /**
     * COMIDAS and CLAVES share their indexing, so entry n of one belongs with entry n of the
     * other.
     */
    private static final String[] DIAS = new String[7];
    private static final String[] CLAVES = new String[49];

    static {
        for (int d = 1; d <= 7; d++) {
            DIAS[d - 1] = "dia" + d;
            for (int k = 1; k <= 7; k++) {
                // Index is (d - 1) * 7 + k - 1, so day 2 meal 3 lands at 7 + 2 = 9, giving
                // "dia2_3" and "Cdia2_3"; day 7 meal 7 reaches 48, the last of the 49 slots.
                COMIDAS[(d - 1) * 7 + k - 1] = "dia" + d + "_" + k;
                CLAVES[(d - 1) * 7 + k - 1] = "Cdia" + d + "_" + k;
            }
        }
    }

    public DBSQLiteHandler(Context context) {
        // The file is opened or created only on the first getReadableDatabase or
        // getWritableDatabase call, which is when onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // image and titulo are INTEGER columns and are read back with getInt in getWords, while
        // tiempo and calorias are read back as strings.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_DIETAS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_IMAGE + " INTEGER, "
                + KEY_TITULO + " INTEGER, "
                + KEY_TIEMPO + " TEXT, "
                + KEY_CALORIAS + " TEXT");
        for (String columna : COMIDAS) {
            sql.append(", ").append(columna).append(" INTEGER");
        }
        for (String columna : DIAS) {
            // Only dia1 gets UNIQUE, the key that addWord's conflict handling and removeWord's
            // delete rely on; SQLite lets several NULLs share a UNIQUE column, so rows with no
            // first-day key do not count as duplicates.
            sql.append(", ").append(columna).append(columna.equals("dia1") ? " TEXT UNIQUE" : " TEXT");
        }
        for (String columna : CLAVES) {
            sql.append(", ").append(columna).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every saved favourite is discarded on a version change; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DIETAS);
        onCreate(db);
    }

    //Guarda la dieta en favoritas; si ya estaba, no hace nada
    public void addWord(Word word) {
        // The three arrays must list the getters in the same day-then-meal order as COMIDAS, DIAS
        // and CLAVES, since the loops below pair them by index alone; a misplaced getter would
        // store its value under another meal's column without any error.
        int[] comidas = {
                word.getDia1_1(), word.getDia1_2(), word.getDia1_3(), word.getDia1_4(),
                word.getDia1_5(), word.getDia1_6(), word.getDia1_7(), word.getDia2_1(),
                word.getDia2_2(), word.getDia2_3(), word.getDia2_4(), word.getDia2_5(),
                word.getDia2_6(), word.getDia2_7(), word.getDia3_1(), word.getDia3_2(),
                word.getDia3_3(), word.getDia3_4(), word.getDia3_5(), word.getDia3_6(),
                word.getDia3_7(), word.getDia4_1(), word.getDia4_2(), word.getDia4_3(),
                word.getDia4_4(), word.getDia4_5(), word.getDia4_6(), word.getDia4_7(),
                word.getDia5_1(), word.getDia5_2(), word.getDia5_3(), word.getDia5_4(),
                word.getDia5_5(), word.getDia5_6(), word.getDia5_7(), word.getDia6_1(),
                word.getDia6_2(), word.getDia6_3(), word.getDia6_4(), word.getDia6_5(),
                word.getDia6_6(), word.getDia6_7(), word.getDia7_1(), word.getDia7_2(),
                word.getDia7_3(), word.getDia7_4(), word.getDia7_5(), word.getDia7_6(),
                word.getDia7_7()};
        String[] dias = {
                word.getDia1(), word.getDia2(), word.getDia3(), word.getDia4(),
                word.getDia5(), word.getDia6(), word.getDia7()};
        String[] claves = {
                word.getCDia1_1(), word.getCDia1_2(), word.getCDia1_3(), word.getCDia1_4(),
                word.getCDia1_5(), word.getCDia1_6(), word.getCDia1_7(), word.getCDia2_1(),
                word.getCDia2_2(), word.getCDia2_3(), word.getCDia2_4(), word.getCDia2_5(),
                word.getCDia2_6(), word.getCDia2_7(), word.getCDia3_1(), word.getCDia3_2(),
                word.getCDia3_3(), word.getCDia3_4(), word.getCDia3_5(), word.getCDia3_6(),
                word.getCDia3_7(), word.getCDia4_1(), word.getCDia4_2(), word.getCDia4_3(),
                word.getCDia4_4(), word.getCDia4_5(), word.getCDia4_6(), word.getCDia4_7(),
                word.getCDia5_1(), word.getCDia5_2(), word.getCDia5_3(), word.getCDia5_4(),
                word.getCDia5_5(), word.getCDia5_6(), word.getCDia5_7(), word.getCDia6_1(),
                word.getCDia6_2(), word.getCDia6_3(), word.getCDia6_4(), word.getCDia6_5(),
                word.getCDia6_6(), word.getCDia6_7(), word.getCDia7_1(), word.getCDia7_2(),
                word.getCDia7_3(), word.getCDia7_4(), word.getCDia7_5(), word.getCDia7_6(),
                word.getCDia7_7()};

        ContentValues values = new ContentValues();
        values.put(KEY_IMAGE, word.getImage());
        values.put(KEY_TITULO, word.getTitulo());
        values.put(KEY_TIEMPO, word.getTiempo());
        values.put(KEY_CALORIAS, word.getCalorias());
        // One loop covers both 49-entry arrays because they share length and indexing; the seven
        // day strings need their own loop.
        for (int n = 0; n < COMIDAS.length; n++) {
            values.put(COMIDAS[n], comidas[n]);
            values.put(CLAVES[n], claves[n]);
        }
        for (int n = 0; n < DIAS.length; n++) {
            values.put(DIAS[n], dias[n]);
        }

        SQLiteDatabase db = getWritableDatabase();
        // With CONFLICT_IGNORE, an insert whose dia1 already exists is skipped instead of raising,
        // which keeps each diet stored only once; the returned row id, -1 in that case, is not
        // used.
        db.insertWithOnConflict(TABLE_DIETAS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeWord(Word word) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes by first-day key, so it removes the stored copy even if other fields of the
        // passed Word differ from those saved.
        db.delete(TABLE_DIETAS, DIAS[0] + " = ?", new String[]{word.getDia1()});
    }

    //Dietas favoritas en el orden en que se guardaron
    public ArrayList<Word> getWords() {
        // The column list is rebuilt in schema order so each cursor index matches its position: 0
        // id, 1 image, 2 titulo, 3 tiempo, 4 calorias, 5 to 53 meals, 54 to 60 days, 61 to 109
        // keys.
        String[] columnas = new String[5 + COMIDAS.length + DIAS.length + CLAVES.length];
        columnas[0] = KEY_ID;
        columnas[1] = KEY_IMAGE;
        columnas[2] = KEY_TITULO;
        columnas[3] = KEY_TIEMPO;
        columnas[4] = KEY_CALORIAS;
        System.arraycopy(COMIDAS, 0, columnas, 5, COMIDAS.length);
        System.arraycopy(DIAS, 0, columnas, 5 + COMIDAS.length, DIAS.length);
        System.arraycopy(CLAVES, 0, columnas, 5 + COMIDAS.length + DIAS.length, CLAVES.length);

        ArrayList<Word> words = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by the AUTOINCREMENT id returns rows oldest first; because such ids are never
        // reused, a diet removed and saved again moves to the end.
        Cursor c = db.query(TABLE_DIETAS, columnas, null, null, null, null, KEY_ID);
        try {
            while (c.moveToNext()) {
                // The index ranges above decide getInt versus getString, and the arguments follow
                // the same order, starting with the row id, so any change to the column arrays
                // must be matched here.
                words.add(new Word(
                        c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3),
                        c.getString(4), c.getInt(5), c.getInt(6), c.getInt(7),
                        c.getInt(8), c.getInt(9), c.getInt(10), c.getInt(11),
                        c.getInt(12), c.getInt(13), c.getInt(14), c.getInt(15),
                        c.getInt(16), c.getInt(17), c.getInt(18), c.getInt(19),
                        c.getInt(20), c.getInt(21), c.getInt(22), c.getInt(23),
                        c.getInt(24), c.getInt(25), c.getInt(26), c.getInt(27),
                        c.getInt(28), c.getInt(29), c.getInt(30), c.getInt(31),
                        c.getInt(32), c.getInt(33), c.getInt(34), c.getInt(35),
                        c.getInt(36), c.getInt(37), c.getInt(38), c.getInt(39),
                        c.getInt(40), c.getInt(41), c.getInt(42), c.getInt(43),
                        c.getInt(44), c.getInt(45), c.getInt(46), c.getInt(47),
                        c.getInt(48), c.getInt(49), c.getInt(50), c.getInt(51),
                        c.getInt(52), c.getInt(53), c.getString(54), c.getString(55),
                        c.getString(56), c.getString(57), c.getString(58), c.getString(59),
                        c.getString(60), c.getString(61), c.getString(62), c.getString(63),
                        c.getString(64), c.getString(65), c.getString(66), c.getString(67),
                        c.getString(68), c.getString(69), c.getString(70), c.getString(71),
                        c.getString(72), c.getString(73), c.getString(74), c.getString(75),
                        c.getString(76), c.getString(77), c.getString(78), c.getString(79),
                        c.getString(80), c.getString(81), c.getString(82), c.getString(83),
                        c.getString(84), c.getString(85), c.getString(86), c.getString(87),
                        c.getString(88), c.getString(89), c.getString(90), c.getString(91),
                        c.getString(92), c.getString(93), c.getString(94), c.getString(95),
                        c.getString(96), c.getString(97), c.getString(98), c.getString(99),
                        c.getString(100), c.getString(101), c.getString(102), c.getString(103),
                        c.getString(104), c.getString(105), c.getString(106), c.getString(107),
                        c.getString(108), c.getString(109)));
            }
        } finally {
            // Closing in finally releases the cursor even if building a Word throws part way.
            c.close();
        }
        return words;
    }
}
