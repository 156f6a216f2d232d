/*
 * Checks the binary codec for study data by encoding a StudyData into a byte array, decoding it
 * back and comparing the two. The rejection cases patch one big-endian Int inside a good encoding,
 * or append a byte, and expect decode to throw IllegalArgumentException. Each rule-breaking value
 * goes through encode and decode inside the same assertThrows, so the exception may come from
 * either step.
 */
package com.mirafen.adapp.data

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class StudyCodecTest {
    /**
     * Completed slot with the start time, completion time, actual minutes and feedback all set.
     */
    private val done = StudySlot("s1", "2026-12-01", "c01", 20, 100L, 200L, 25, "学完了")
    /**
     * Pending slot built from the four leading arguments only, so its times stay null; the round
     * trip must keep those nulls.
     */
    private val pending = StudySlot("s2", "2026-12-03", "c02", 15)
    private val note = StudyNote("n1", "标题", "正文", "c01", "q0001", "s1", 300L)

    private fun bytes(data: StudyData) = ByteArrayOutputStream().also { StudyCodec.encode(data, it) }.toByteArray()
    private fun decode(bytes: ByteArray) = StudyCodec.decode(ByteArrayInputStream(bytes))
    /**
     * ByteBuffer is big-endian by default, so putInt overwrites four bytes at the offset as one
     * Int, and only a copy is changed, so the good encoding stays intact.
     */
    private fun withInt(bytes: ByteArray, at: Int, value: Int) = bytes.copyOf().also { ByteBuffer.wrap(it).putInt(at, value) }

    @Test
    fun roundTripKeepsSlotsNotesAndNullTimes() {
        val data = StudyData(slots = listOf(done, pending), notes = listOf(note))
        assertEquals(data, decode(bytes(data)))
    }

    @Test
    fun rejectsBadMagicVersionCountsAndTrailingBytes() {
        val good = bytes(StudyData(slots = listOf(pending)))
        // The offsets assume a header with the magic value at 0, the version at 4 and a count at
        // 8; only the version failure has its message checked.
        assertThrows(IllegalArgumentException::class.java) { decode(withInt(good, 0, 0x12345678)) }
        val version = assertThrows(IllegalArgumentException::class.java) { decode(withInt(good, 4, 2)) }
        assertEquals("Unsupported version", version.message)
        assertThrows(IllegalArgumentException::class.java) { decode(withInt(good, 8, -1)) }
        // A count of 100_001 would also leave too few bytes to read, so this case alone does not
        // show where an upper limit lies.
        assertThrows(IllegalArgumentException::class.java) { decode(withInt(good, 8, 100_001)) }
        // One extra zero byte after a valid encoding must fail, so decode requires the input to
        // end exactly where the data ends.
        assertThrows(IllegalArgumentException::class.java) { decode(good + byteArrayOf(0)) }
    }

    @Test
    fun rejectsSlotsAndNotesThatBreakTheRules() {
        // The blank texts are a single space, so emptiness is judged after trimming, and each
        // duplicate repeats the same id.
        listOf(
            StudyData(slots = listOf(pending.copy(plannedMinutes = 0))),
            StudyData(slots = listOf(done.copy(startedAt = null))),
            StudyData(slots = listOf(done.copy(feedback = " "))),
            StudyData(slots = listOf(pending, pending)),
            StudyData(notes = listOf(note.copy(title = " "))),
            StudyData(notes = listOf(note, note)),
        ).forEach { bad -> assertThrows(IllegalArgumentException::class.java) { decode(bytes(bad)) } }
    }
}
