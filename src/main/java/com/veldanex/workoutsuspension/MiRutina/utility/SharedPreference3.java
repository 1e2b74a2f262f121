package com.veldanex.workoutsuspension.MiRutina.utility;

/**
 * Named by the adapters of day 3 (their mSharedPreference field), which never use it: the day's
 * routine is kept in the day's DBSQLiteHandler and the chosen exercise is handed over in the
 * "spWords" preferences.
 */
public class SharedPreference3 {
}
