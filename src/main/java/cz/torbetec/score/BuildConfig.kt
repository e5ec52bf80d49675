/*
 * Stands in for the BuildConfig class that the Android build generates from the manifest's
 * versionName; the Maven build has no such step, so the values are kept here and
 * must follow src/main/AndroidManifest.xml.
 */
package cz.torbetec.score

object BuildConfig {
    /** Název verze, jak ho ukazuje aplikace (manifest: versionName). */
    const val VERSION_NAME = "0.99.10"
}
