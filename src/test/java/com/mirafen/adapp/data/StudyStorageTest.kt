/*
 * Exercises StudyStorage on a real temporary folder: a missing file reads as empty data, and a
 * write is visible to a fresh instance over the same folder. The second constructor argument is a
 * replace step taking two arguments. Making that step throw shows that a failed write keeps the
 * earlier data readable and leaves only the data file in the folder.
 */
package com.mirafen.adapp.data

import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StudyStorageTest {
    /**
     * The rule gives each test its own empty folder and deletes it afterwards.
     */
    @get:Rule val dir = TemporaryFolder()

    @Test
    fun missingFileReadsEmptyAndWrittenDataReadsBack() {
        val storage = StudyStorage(dir.root)
        assertEquals(StudyData(), storage.read())
        val data = StudyData(slots = listOf(StudySlot("s1", "2026-12-01", "c01", 20)))
        storage.write(data)
        assertEquals(data, StudyStorage(dir.root).read())
    }

    @Test
    fun failedReplaceKeepsTheOldFileAndLeavesNoTempFile() {
        val old = StudyData(slots = listOf(StudySlot("s1", "2026-12-01", "c01", 20)))
        StudyStorage(dir.root).write(old)
        val failing = StudyStorage(dir.root) { _, _ -> throw IOException("disk full") }
        assertThrows(IOException::class.java) { failing.write(StudyData()) }
        assertEquals(old, failing.read())
        assertEquals(listOf("study_notebook_v1.bin"), dir.root.list()!!.toList())
    }
}
