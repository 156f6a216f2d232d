/*
 * Renders a study history screen: topic filter chips, then a summary and one card per completed
 * slot, then buttons for slots not yet completed. One saved state value, selectedTopic, drives all
 * three sections, and an empty string means no topic filter. Counts and minute totals come from
 * StudyTimelineRules, while the pending list is filtered here. Clicks go out through onOpen with
 * the slot id and through onAdjust with the whole slot.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.StudyData
import com.mirafen.adapp.data.StudySlot
import com.mirafen.adapp.data.StudyTimelineRules
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun StudyTimeline(data: StudyData, onOpen: (String) -> Unit, onAdjust: (StudySlot) -> Unit) {
    // rememberSaveable keeps the chosen cluster id when the screen is recreated, for example on
    // rotation; the first chip resets it to the empty all-topics value.
    var selectedTopic by rememberSaveable { mutableStateOf("") }
    Text("我的完成足迹", style = MaterialTheme.typography.headlineMedium)
    Text("只记录亲自完成的时段，分钟来自本人填写。")
    FilterChip(selected = selectedTopic.isEmpty(), onClick = { selectedTopic = "" }, label = { Text("全部") })
    // A cluster gets a chip only if at least one slot, completed or not, belongs to it, and chips
    // keep the order Bank.clusters returns.
    Bank.clusters().filter { cluster -> data.slots.any { it.clusterId == cluster.id } }.forEach { cluster ->
        FilterChip(selected = selectedTopic == cluster.id, onClick = { selectedTopic = cluster.id }, label = { Text(cluster.name) })
    }
    val completed = StudyTimelineRules.completed(data, selectedTopic)
    if (completed.isEmpty()) Text("这个主题还没有已完成记录。不估算正确率或学习效果。")
    else Text("完成 ${completed.size} 次 · 自记 ${StudyTimelineRules.minutes(data, selectedTopic)} 分钟", style = MaterialTheme.typography.titleLarge)
    completed.forEach { slot ->
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Reads completedAt as epoch milliseconds; it must be non-null for every slot that
                // completed returns, or the !! throws.
                Text(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(slot.completedAt!!)), style = MaterialTheme.typography.titleMedium)
                // Shows the raw cluster id when Bank has no cluster with that id.
                Text(Bank.clusters().firstOrNull { it.id == slot.clusterId }?.name ?: slot.clusterId)
                Text("原计划 ${slot.date} / ${slot.plannedMinutes} 分钟；实际自记 ${slot.actualMinutes} 分钟")
                Text(slot.feedback)
                // Each note appears only under the card of the slot its slotId matches.
                data.notes.filter { it.slotId == slot.id }.forEach { note -> Text("笔记：${note.title}\n${note.body}") }
                TextButton(onClick = { onOpen(slot.id) }) { Text("打开上下文") }
            }
        }
    }
    Text("调整下一步", style = MaterialTheme.typography.titleLarge)
    // A pending slot has no completedAt and matches the selected topic if one is set; the list is
    // sorted by date in ascending order.
    val pending = data.slots.filter { it.completedAt == null && (selectedTopic.isEmpty() || it.clusterId == selectedTopic) }.sortedBy { it.date }
    if (pending.isEmpty()) Text("没有待调整安排，可回计划页新建。")
    pending.forEach { slot -> OutlinedButton(onClick = { onAdjust(slot) }, Modifier.fillMaxWidth()) { Text("调整 ${slot.date} · ${slot.plannedMinutes} 分钟") } }
}
