package com.veldanex.workoutsuspension.ClasesB.Clases;

/** The ClasesB screens' name for the shared whistle. */
public class SoundPool extends com.veldanex.workoutsuspension.Clases.Clases.SoundPool {
}
