package com.veldanex.workoutsuspension.ClasesB.Clases.helper;

/** The ClasesB screens' name for the shared speech manager. */
public class TTSManager extends com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager {
}
