/* Written by hand: the build has no Android Gradle plugin to generate it. */
package com.veldanex.workoutsuspension;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.veldanex.workoutsuspension";
}
