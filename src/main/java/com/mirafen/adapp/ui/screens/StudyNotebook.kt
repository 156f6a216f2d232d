/*
 * Shows a searchable list of the user's own study notes, with an inline form for writing a new
 * note or editing an existing one. The form's fields are saveable state keyed on slotId, so they
 * reset whenever a different slot is passed in. The "write" button and each card's edit button
 * fill that same state, and the form shows whenever editing is true. Saving checks the input with
 * StudyNotes.validate, builds a StudyNote and passes it to onSave. The list is rebuilt from
 * data.notes and the query on each recomposition.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.StudyData
import com.mirafen.adapp.data.StudyNote
import com.mirafen.adapp.data.StudyNotes
import java.util.UUID

@Composable
fun StudyNotebook(
    data: StudyData,
    slotId: String,
    initialCluster: String,
    onSave: (StudyNote) -> Unit,
    onOpenSlot: (String) -> Unit
) {
    var query by rememberSaveable { mutableStateOf("") }
    // The form opens by itself when the screen is reached with a non-empty slotId.
    var editing by rememberSaveable(slotId) { mutableStateOf(slotId.isNotEmpty()) }
    var editId by rememberSaveable(slotId) { mutableStateOf("") }
    var title by rememberSaveable(slotId) { mutableStateOf("") }
    var body by rememberSaveable(slotId) { mutableStateOf("") }
    var clusterId by rememberSaveable(slotId) { mutableStateOf(initialCluster) }
    var questionId by rememberSaveable(slotId) { mutableStateOf("") }
    var slotRef by rememberSaveable(slotId) { mutableStateOf(slotId) }
    // Not keyed on slotId, so an error message stays across a slot change until a write, edit or
    // successful save clears it.
    var error by rememberSaveable { mutableStateOf<String?>(null) }
    Text("自己的主题笔记", style = MaterialTheme.typography.headlineMedium)
    Text("个人理解与待解决问题，不作为专业答案。")
    OutlinedTextField(
        query, { query = it }, Modifier.fillMaxWidth(),
        singleLine = true, label = { Text("搜索标题或正文") }
    )
    // Clears every field except clusterId, so the topic from initialCluster or the last edit stays
    // selected. slotRef is cleared, so a note started here is not linked to a slot.
    if (!editing) Button(onClick = {
        editing = true; editId = ""; title = ""; body = ""; questionId = ""; slotRef = ""; error = null
    }) { Text("写一条笔记") }
    if (editing) {
        // Any input that would make the text longer than 80 characters is dropped whole, including
        // a paste, so the previous text stays. The body has a 3000-character cap that works the
        // same way.
        OutlinedTextField(title, { if (it.length <= 80) title = it }, Modifier.fillMaxWidth(), label = {
            Text("标题")
        })
        OutlinedTextField(body, { if (it.length <= 3000) body = it }, Modifier.fillMaxWidth(), minLines = 4, label = {
            Text("正文")
        })
        Text("关联主题（可选）")
        Bank.clusters().forEach { cluster ->
            FilterChip(clusterId == cluster.id, {
                // Tapping the selected chip sets clusterId to "" (no topic). Tapping another chip
                // replaces it, so at most one topic is linked.
                clusterId = if (clusterId == cluster.id) "" else cluster.id
            }, { Text(cluster.name) }, Modifier.fillMaxWidth())
        }
        OutlinedTextField(
            questionId, { questionId = it.trim() }, Modifier.fillMaxWidth(),
            singleLine = true, label = { Text("关联题号（可选，不伪造题目）") }
        )
        // An id that is not found is still kept and saved, and only this hint is shown.
        if (questionId.isNotBlank() && Bank.questionById(questionId) == null)
            Text("未找到该题号；会保留你的引用，不编造题目。")
        if (slotRef.isNotBlank()) Text("已关联学习时段")
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(onClick = {
            try {
                StudyNotes.validate(title, body)
                onSave(
                    StudyNote(
                        editId.ifBlank { UUID.randomUUID().toString() }, title.trim(),
                        body.trim(), clusterId, questionId, slotRef,
                        System.currentTimeMillis()
                    )
                )
                editing = false; error = null
            } catch (e: Exception) { error = e.message }
        }, Modifier.fillMaxWidth()) { Text("保存到本机笔记本") }
        // Cancel only hides the form and keeps the typed values and any error.
        TextButton(onClick = { editing = false }) { Text("取消") }
    }
    val rows = StudyNotes.search(data.notes, query)
    if (rows.isEmpty()) Text(
        if (query.isBlank()) "还没有笔记。可从学习时段写下收获。"
        else "没有匹配笔记，请换个关键词。"
    )
    rows.forEach { note ->
        Card(Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(note.title, style = MaterialTheme.typography.titleLarge)
                Text(note.body)
                if (note.clusterId.isNotBlank()) Text(
                    "主题：" + (Bank.clusters().firstOrNull { it.id == note.clusterId }?.name
                        ?: note.clusterId)
                )
                if (note.questionId.isNotBlank()) {
                    val question = Bank.questionById(note.questionId)
                    Text(
                        if (question == null) "关联题 ${note.questionId} 暂不可用，引用保留。" else {
                            "关联题 ${question.id}：${question.stem}"
                        }
                    )
                }
                Row {
                    // Loads this note into the shared form state, which opens the form above the
                    // list.
                    TextButton(onClick = {
                        editing = true; editId = note.id; title = note.title
                        body = note.body; clusterId = note.clusterId
                        questionId = note.questionId; slotRef = note.slotId; error = null
                    }) { Text("编辑") }
                    if (note.slotId.isNotBlank()) TextButton(onClick = {
                        onOpenSlot(note.slotId)
                    }) { Text("打开关联时段") }
                }
            }
        }
    }
}
