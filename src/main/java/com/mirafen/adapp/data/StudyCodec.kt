/*
 * Encodes StudyData to a binary stream and decodes it back, rejecting malformed input. encode
 * writes a magic int, version 1, a counted slot list, then a counted note list, and decode reads
 * the same fields in the same order. While decoding, each slot is checked with StudyPlanRules and
 * each note with StudyNotes, and duplicate ids or trailing bytes are refused. Nullable slot
 * numbers are stored as -1.
 */
package com.mirafen.adapp.data

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream

object StudyCodec {
    private const val Magic = 0x53545544 // "STUD"
    /**
     * Caps each list count so a corrupt header cannot request a huge list.
     */
    private const val MaxCount = 100_000

    fun encode(data: StudyData, stream: OutputStream) {
        // Only version 1 can be written, matching the literal version that decode requires.
        require(data.version == 1)
        val output = DataOutputStream(stream)
        output.writeInt(Magic)
        output.writeInt(1)
        output.writeInt(data.slots.size)
        data.slots.forEach {
            output.writeUTF(it.id)
            output.writeUTF(it.date)
            output.writeUTF(it.clusterId)
            output.writeInt(it.plannedMinutes)
            // A null timestamp is written as -1. decode maps any negative value back to null.
            output.writeLong(it.startedAt ?: -1L)
            output.writeLong(it.completedAt ?: -1L)
            output.writeInt(it.actualMinutes ?: -1)
            output.writeUTF(it.feedback)
        }
        // The notes section must follow the slots so decode reads them in order.
        output.writeInt(data.notes.size)
        data.notes.forEach {
            output.writeUTF(it.id)
            output.writeUTF(it.title)
            output.writeUTF(it.body)
            output.writeUTF(it.clusterId)
            output.writeUTF(it.questionId)
            output.writeUTF(it.slotId)
            output.writeLong(it.updatedAt)
        }
        output.flush()
    }

    /**
     * Rejects negative counts and anything above MaxCount.
     */
    private fun DataInputStream.count(): Int {
        val value = readInt()
        require(value in 0..MaxCount)
        return value
    }

    fun decode(stream: InputStream): StudyData {
        val input = DataInputStream(stream)
        require(input.readInt() == Magic)
        require(input.readInt() == 1) { "Unsupported version" }
        val slots = List(input.count()) {
            val id = input.readUTF()
            val date = input.readUTF()
            val cluster = input.readUTF()
            val minutes = input.readInt()
            // Any negative value, such as the -1 sentinel, becomes null.
            val started = input.readLong().takeIf { it >= 0 }
            val completed = input.readLong().takeIf { it >= 0 }
            val actual = input.readInt().takeIf { it >= 0 }
            val feedback = input.readUTF()
            StudyPlanRules.validate(date, cluster, minutes)
            require(feedback.length <= 500)
            // A completed slot must also have a start time, actual minutes of 1 to 480 and
            // non-blank feedback, the same state that StudyPlanRules.complete produces.
            require(completed == null || (started != null && actual in 1..480 && feedback.isNotBlank()))
            StudySlot(id, date, cluster, minutes, started, completed, actual, feedback)
        }
        val notes = List(input.count()) {
            // Kotlin evaluates these arguments left to right, so the reads follow the field order
            // that encode wrote.
            val note = StudyNote(input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF(), input.readUTF(), input.readLong())
            StudyNotes.validate(note.title, note.body)
            note
        }
        require(slots.map { it.id }.distinct().size == slots.size)
        require(notes.map { it.id }.distinct().size == notes.size)
        // Any bytes left after the last note make the whole stream invalid.
        require(input.read() == -1)
        return StudyData(slots = slots, notes = notes)
    }
}
