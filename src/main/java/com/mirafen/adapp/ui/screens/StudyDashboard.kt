/*
 * A local study planner screen that switches among home, task form, slot detail, timeline and
 * notebook views by a saveable string key instead of a navigation graph. StudyData is read once
 * from StudyStorage in the app files directory, and every change goes through saveStudy, which
 * replaces the in-memory state before writing to disk. Form fields are saveable strings that
 * editSlot prefills before showing the task form, while openSlot clears the completion form before
 * showing a slot. Storage failures appear in a banner whose retry button either reads again or
 * saves again, depending on whether the first read has succeeded.
 */
package com.mirafen.adapp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.StudyData
import com.mirafen.adapp.data.StudyPlanRules
import com.mirafen.adapp.data.StudySlot
import com.mirafen.adapp.data.StudyStorage
import com.mirafen.adapp.ui.navigation.Routes
import com.mirafen.adapp.ui.theme.accent
import java.time.LocalDate
import java.util.UUID

/** 学习手帐主界面：计划、时段、笔记与足迹，数据保存在本机文件中。 */
@Composable
fun StudyDashboard(onNavigate: (String) -> Unit) {
    // The application context is used so the remembered storage holds no Activity reference.
    val context = LocalContext.current.applicationContext
    val storage = remember { StudyStorage(context.filesDir) }
    // data, ready and error use plain remember rather than rememberSaveable, so after the activity
    // is recreated they start empty and the LaunchedEffect below reads the file again.
    val data = remember { mutableStateOf(StudyData()) }
    val ready = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keys in use are "home", "task", "slot", "history" and "notebook"; any other value matches no
    // branch of the when below and shows an empty body.
    val screen = rememberSaveable { mutableStateOf("home") }
    // An empty string means no slot is selected; the same convention holds for noteSlotId and
    // editingId.
    val selectedSlotId = rememberSaveable { mutableStateOf("") }
    val noteSlotId = rememberSaveable { mutableStateOf("") }
    val editingId = rememberSaveable { mutableStateOf("") }
    val editDate = rememberSaveable { mutableStateOf(LocalDate.now().toString()) }
    val editCluster = rememberSaveable { mutableStateOf("") }
    // Minutes stay as text so the field can hold any input; they are parsed only when the form is
    // saved.
    val editMinutes = rememberSaveable { mutableStateOf("15") }
    val editActual = rememberSaveable { mutableStateOf("") }
    val editFeedback = rememberSaveable { mutableStateOf("") }
    val formError = rememberSaveable { mutableStateOf<String?>(null) }
    // Opens a slot with its completion form cleared, from the home list, the timeline or the notebook.
    val openSlot = { id: String -> selectedSlotId.value = id; editActual.value = ""; editFeedback.value = ""; formError.value = null; screen.value = "slot" }

    // The Unit key runs the read once each time this composable enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { loadStudy(storage, data, ready, error) }
    // Only the three chip targets count as top screens; "task" and "slot" are sub-screens.
    val topScreen = screen.value in listOf("home", "notebook", "history")
    // Back is intercepted only on sub-screens and returns to home; on top screens it falls through
    // to the outer handlers.
    BackHandler(!topScreen) { screen.value = "home" }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), Arrangement.SpaceBetween, Alignment.Top) {
            TextButton({ screen.value = "home" }) {
                Text(if (screen.value == "home") "明途学驾考" else "返回学习手帐", color = accent, fontWeight = FontWeight.SemiBold)
            }
            TextButton({ onNavigate("settings") }) { Text("设置") }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp), Arrangement.spacedBy(8.dp), Alignment.Top) {
            listOf("home" to "计划", "notebook" to "笔记", "history" to "足迹").forEach { (key, label) ->
                FilterChip(
                    selected = screen.value == key,
                    onClick = {
                        screen.value = key
                        if (key == "notebook") {
                            // Opening the notebook from the chip clears the slot link and topic
                            // left by a previous "写笔记" press; editCluster is shared with the task
                            // form, which editSlot always resets.
                            noteSlotId.value = ""
                            editCluster.value = ""
                        }
                    },
                    label = { Text(label) },
                )
            }
        }
        error.value?.let {
            Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            // data.value already holds the unsaved edits, because saveStudy assigns it before
            // writing, so retrying a save simply writes it again; before the first successful read
            // the button reads instead.
            TextButton({ if (ready.value) saveStudy(storage, data, error, data.value) else loadStudy(storage, data, ready, error) }) { Text(if (ready.value) "重试保存" else "重试读取") }
        }
        // weight(1f) gives the scrolling body whatever height the two header rows leave.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Until the first read succeeds nothing from data is shown, so no save can run against
            // the empty default StudyData.
            if (!ready.value) Text("正在读取本机手帐") else when (screen.value) {
                "home" -> {
                    Text("把学习，\n放进自己的日程。", style = MaterialTheme.typography.headlineLarge)
                    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            Text(LocalDate.now().toString(), style = MaterialTheme.typography.titleLarge)
                            Text("计划与实际分开记录，\n每次留下真实收获。")
                        }
                        Box(Modifier.width(128.dp), contentAlignment = Alignment.TopStart) { StudyArtwork() }
                    }
                    Button({ editSlot(editingId, editDate, editCluster, editMinutes, formError, screen, null) }, Modifier.fillMaxWidth()) { Text("新建安排") }
                    val slots = data.value.slots
                    // Only slots with no completedAt count as pending; completed ones appear in
                    // the timeline.
                    if (slots.none { it.completedAt == null }) Text("还没有待办安排。选择日期、主题和可用时间，建立自己的计划。")
                    // Slots are sorted by their date string, with id breaking ties so the order of
                    // same-day slots is stable.
                    slots.filter { it.completedAt == null }.sortedWith(compareBy({ it.date }, { it.id })).forEach { slot ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(slot.date, style = MaterialTheme.typography.titleMedium)
                                // If a slot's clusterId matches no topic in Bank, the raw id is
                                // shown instead.
                                val topic = Bank.clusters().find { it.id == slot.clusterId }?.name ?: "原主题 ${slot.clusterId}"
                                Text(topic, style = MaterialTheme.typography.titleLarge)
                                Text("计划 ${slot.plannedMinutes} 分钟 · ${if (slot.startedAt == null) "待开始" else "学习中"}")
                                Row(verticalAlignment = Alignment.Top) {
                                    Button({ openSlot(slot.id) }) { Text("打开") }
                                    TextButton({ editSlot(editingId, editDate, editCluster, editMinutes, formError, screen, slot) }) { Text("调整") }
                                }
                            }
                        }
                    }
                    ContentEligibilityNotice()
                    Row(verticalAlignment = Alignment.Top) {
                        TextButton({ onNavigate(Routes.agreement("privacy")) }) { Text("隐私政策") }
                        TextButton({ onNavigate(Routes.agreement("user")) }) { Text("用户协议") }
                    }
                }
                "task" -> {
                    Text(if (editingId.value.isEmpty()) "安排一个学习时段" else "调整后续安排", style = MaterialTheme.typography.headlineMedium)
                    OutlinedTextField(editDate.value, { editDate.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("日期 YYYY-MM-DD") })
                    OutlinedTextField(editMinutes.value, { editMinutes.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("计划分钟") })
                    Text("主题")
                    Bank.clusters().forEach { cluster ->
                        FilterChip(selected = editCluster.value == cluster.id, onClick = { editCluster.value = cluster.id }, label = { Text(cluster.name) }, modifier = Modifier.fillMaxWidth())
                    }
                    formError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    Button({
                        try {
                            // Non-integer input such as "12a" throws here, and the message is
                            // shown in formError through the catch below.
                            val minutes = editMinutes.value.toIntOrNull() ?: throw IllegalArgumentException("请输入整数分钟")
                            StudyPlanRules.validate(editDate.value, editCluster.value, minutes)
                            // When editingId is empty, or names a slot that is no longer present,
                            // find returns null and a new slot with a random UUID is appended
                            // instead of revising one.
                            val old = data.value.slots.find { it.id == editingId.value }
                            if (old == null) data.value.let { current -> saveStudy(storage, data, error, current.copy(slots = current.slots + StudySlot(UUID.randomUUID().toString(), editDate.value, editCluster.value, minutes))) }
                            else reviseSlot(data, storage, error, StudyPlanRules.revise(old, editDate.value, editCluster.value, minutes))
                            // This runs even if the disk write failed, because saveStudy catches
                            // its own errors and reports them in the banner.
                            screen.value = "home"; formError.value = null
                        } catch (exception: Exception) { formError.value = exception.message ?: "请检查日期、主题和分钟" }
                    }, Modifier.fillMaxWidth()) { Text("保存安排") }
                }
                "slot" -> {
                    // The stored id may match no slot, for example after the file is read again,
                    // so a missing slot is reported instead of shown.
                    val slot = data.value.slots.find { it.id == selectedSlotId.value }
                    if (slot == null) Text("此安排不存在，原记录未删除。")
                    else {
                        Text(slot.date, style = MaterialTheme.typography.titleLarge)
                        Text(Bank.clusters().find { it.id == slot.clusterId }?.name ?: "原主题 ${slot.clusterId}", style = MaterialTheme.typography.headlineMedium)
                        Text("计划 ${slot.plannedMinutes} 分钟")
                        // Starting records the current time through StudyPlanRules.start and saves
                        // at once; quiz and notes stay disabled until then.
                        if (slot.startedAt == null) Button({ reviseSlot(data, storage, error, StudyPlanRules.start(slot, System.currentTimeMillis())) }) { Text("开始学习") } else Text("已开始 · 学习内容与个人记录都可从此处继续")
                        OutlinedButton({ onNavigate(Routes.quiz(slot.clusterId)) }, enabled = slot.startedAt != null) { Text("本主题快测") }
                        OutlinedButton({
                            noteSlotId.value = slot.id
                            editCluster.value = slot.clusterId
                            screen.value = "notebook"
                        }, enabled = slot.startedAt != null) { Text("写笔记") }
                        // A completed slot shows its recorded values, a started one shows the
                        // completion form, and one not yet started shows neither.
                        if (slot.completedAt != null) {
                            Text("实际 ${slot.actualMinutes} 分钟（本人填写）")
                            Text(slot.feedback)
                            Text("已完成，原计划与反馈保留。")
                        } else if (slot.startedAt != null) {
                            OutlinedTextField(editActual.value, { editActual.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("实际投入分钟") })
                            // Edits that would exceed 500 characters are rejected whole, so a
                            // paste that crosses the limit is dropped, not truncated.
                            OutlinedTextField(editFeedback.value, { if (it.length <= 500) editFeedback.value = it }, Modifier.fillMaxWidth(), minLines = 3, label = { Text("个人反馈") })
                            Text("按自己的实际投入填写，不是自动计时或官方课时。")
                            formError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                            Button({
                                try {
                                    // Non-numeric actual minutes become 0 before
                                    // StudyPlanRules.complete sees them, so "abc" is passed on as
                                    // 0 and complete decides whether that is accepted.
                                    reviseSlot(data, storage, error, StudyPlanRules.complete(slot, editActual.value.toIntOrNull() ?: 0, editFeedback.value, System.currentTimeMillis())); screen.value = "history"; formError.value = null
                                } catch (exception: Exception) { formError.value = exception.message }
                            }, Modifier.fillMaxWidth()) { Text("完成并记录") }
                        }
                    }
                }
                "history" -> StudyTimeline(data.value, openSlot) { editSlot(editingId, editDate, editCluster, editMinutes, formError, screen, it) }
                "notebook" -> StudyNotebook(data.value, noteSlotId.value, editCluster.value, { note -> data.value.let { current -> saveStudy(storage, data, error, current.copy(notes = current.notes.filterNot { it.id == note.id } + note)); noteSlotId.value = "" } }) { slotId ->
                    openSlot(slotId)
                }
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * If the read fails, data and ready are left unchanged, so the loading text stays and the banner
 * offers to read again.
 */
private fun loadStudy(storage: StudyStorage, data: MutableState<StudyData>, ready: MutableState<Boolean>, error: MutableState<String?>) {
    try { data.value = storage.read(); ready.value = true; error.value = null }
    catch (_: Exception) { error.value = "记录读取失败，原文件已保留。请重试，不要清除应用数据。" }
}

/**
 * State is updated before the write, so the UI shows the change even when the write throws and the
 * banner asks for a retry.
 */
private fun saveStudy(storage: StudyStorage, data: MutableState<StudyData>, error: MutableState<String?>, newData: StudyData) {
    data.value = newData
    try { storage.write(newData); error.value = null }
    catch (_: Exception) { error.value = "尚未保存，输入暂留内存。请重试保存后再离开应用。" }
}

/**
 * The slot is matched by id; if no slot matches, the list is unchanged but is still written.
 */
private fun reviseSlot(data: MutableState<StudyData>, storage: StudyStorage, error: MutableState<String?>, slot: StudySlot) {
    data.value.let { current -> saveStudy(storage, data, error, current.copy(slots = current.slots.map { if (it.id == slot.id) slot else it })) }
}

/**
 * Passing null prepares a blank new-slot form; passing a slot prefills the form to revise it.
 */
private fun editSlot(
    editingId: MutableState<String>,
    editDate: MutableState<String>,
    editCluster: MutableState<String>,
    editMinutes: MutableState<String>,
    formError: MutableState<String?>,
    screen: MutableState<String>,
    slot: StudySlot?,
) {
    // An empty editingId is what the save button treats as creating a new slot.
    editingId.value = slot?.id.orEmpty()
    editDate.value = slot?.date ?: LocalDate.now().toString()
    editCluster.value = slot?.clusterId.orEmpty()
    // A new slot starts at 15 planned minutes, the same value editMinutes starts with.
    editMinutes.value = (slot?.plannedMinutes ?: 15).toString()
    formError.value = null
    screen.value = "task"
}
