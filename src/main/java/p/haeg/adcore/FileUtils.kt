/*
 * Writes a config to a file by directory and name, and reads it back whole.
 */
package p.haeg.adcore

import java.io.File

/** The SDK's files: a fetched config is written as text and read back whole. */
internal object FileUtils {
    @JvmStatic
    fun readFile(dir: String, name: String): String = File(dir, name).readText()

    /** Writes the text to dir/name; false when it cannot be written. */
    @JvmStatic
    fun downloadFile(dir: String, text: String, name: String): Boolean = try {
        // Missing directories are created first; mkdirs' result is ignored, so a failure surfaces
        // as the write's exception.
        File(dir).mkdirs()
        File(dir, name).writeText(text)
        true
    } catch (e: Exception) {
        Logger2.logException(e)
        false
    }
}
