/*
 * Checks note title and body lengths, and finds notes whose title or body contains a
 * case-insensitive query, newest first.
 */
package com.mirafen.adapp.data

object StudyNotes {
    fun validate(title: String, body: String) {
        require(title.isNotBlank() && title.length <= 80) { "标题须为1至80字" }
        require(body.isNotBlank() && body.length <= 3_000) { "正文须为1至3000字" }
    }

    fun search(notes: List<StudyNote>, query: String): List<StudyNote> {
        // An empty or whitespace-only query keeps every note, which are then only sorted by
        // updatedAt descending.
        val needle = query.trim()
        return notes
            .filter { note ->
                needle.isEmpty() || note.title.contains(needle, ignoreCase = true) ||
                    note.body.contains(needle, ignoreCase = true)
            }
            .sortedByDescending { it.updatedAt }
    }
}
