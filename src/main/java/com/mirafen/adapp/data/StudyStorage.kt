/*
 * Saves and loads the whole StudyData as one binary file through StudyCodec. Writes encode into
 * memory first, so an encoding failure leaves the stored file untouched.
 */
package com.mirafen.adapp.data

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * The default replace atomically overwrites the target; any replace must move tmp away, or the
 * finally block deletes it.
 */
class StudyStorage(private val directory: File, private val replace: (File, File) -> Unit = { tmp: File, target: File -> Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING) }) {
    private val file get() = File(directory, "study_notebook_v1.bin")
    // A missing file yields empty StudyData; read is unsynchronized but sees a whole old or new
    // file.
    fun read(): StudyData = if (!file.exists()) StudyData() else FileInputStream(file).buffered().use { StudyCodec.decode(it) }
    // Writes and syncs a temp file, then swaps it in place of the notebook file.
    @Synchronized fun write(data: StudyData) { val out = ByteArrayOutputStream(); StudyCodec.encode(data, out); val bytes = out.toByteArray(); val tmp = File.createTempFile("study-", ".tmp", directory); try { FileOutputStream(tmp).use { it.write(bytes); it.fd.sync() }; replace(tmp, file) } finally { if (tmp.exists()) tmp.delete() } }
}
