package com.veldanex.workoutsuspension.MiRutina.sqlite;

import android.content.Context;

/**
 * Store of the exercises added to day 2 of the weekly routine: DBSQLiteHandler's table in a file of
 * its own.
 */
public class DBSQLiteHandler2 extends DBSQLiteHandler {

    public DBSQLiteHandler2(Context context) {
        // Each day needs its own file name; sharing one would merge two days.
        super(context, "mirutina_dia2.db");
    }
}
