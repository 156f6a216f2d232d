/*
 * Keeps the user's progress as one in-memory Progress value, exposed as observable Compose state
 * and mirrored to a JSON file. init must run first to set the file path and load it; before that,
 * changes only alter memory. Every change goes through mutate, which swaps the state under the
 * object lock and queues a full snapshot on a single IO thread, so snapshots reach the file in the
 * order the changes were made. reload and clearAll first wait for queued writes through drain
 * before touching the file.
 */
package com.mirafen.adapp.data

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

// 进度存储：轻量 JSON 文件（filesDir/data/progress.json）
// - 状态在内存：Compose 可观察，写后即刷新
// - 写入：状态立即更新 → 单线程 IO 线程异步写文件
object ProgressStore {
  private var file: File? = null
  /**
   * A single thread runs the write tasks one at a time in submission order, so a later snapshot
   * always lands after an earlier one.
   */
  private val io = Executors.newSingleThreadExecutor { r -> Thread(r, "progress-io") }

  var state: Progress by mutableStateOf(Progress())
    private set

  fun init(context: Context) {
    val dir = File(context.filesDir, "data")
    if (!dir.exists()) dir.mkdirs()
    file = File(dir, "progress.json")
    load()
  }

  private fun load() {
    val f = file ?: return
    // If parse throws on a missing required field, such as a mock's id, the whole file goes to the
    // backup branch, not just that entry.
    val loaded = synchronized(this) {
      if (!f.exists()) Progress() else try {
        parse(f.readText(Charsets.UTF_8))
      } catch (_: Exception) {
        // 解析失败：先备份原文件，再重置为空进度
        try { f.copyTo(File(f.parentFile, "progress.json.bad"), overwrite = true) } catch (_: Exception) {}
        Progress()
      }
    }
    state = loaded
  }

  // 先等待已提交的写盘完成，再从磁盘重载
  fun reload() {
    drain()
    load()
  }

  // 等待已提交的写任务完成（最多 2 秒）
  private fun drain() {
    // The empty task queues behind all earlier writes, so its completion means they have finished;
    // a timeout or failure is swallowed and the caller goes on anyway.
    try { io.submit {}.get(2, TimeUnit.SECONDS) } catch (_: Exception) {}
  }

  // 异步写盘，失败静默忽略
  private fun persist(p: Progress) {
    val f = file ?: return
    // p is captured here, so the file gets this snapshot even if state changes again before the
    // task runs.
    io.execute { try { f.writeText(serialize(p), Charsets.UTF_8) } catch (_: Exception) {} }
  }

  // 原子变更：在锁内更新状态并提交写盘
  @Synchronized private fun mutate(f: (Progress) -> Progress) {
    state = f(state)
    persist(state)
  }

  // ── 变更（即时生效 + 异步落盘）──
  fun addMileage(n: Int) { if (n <= 0) return; mutate { it.copy(mileage = it.mileage + n) } }

  /**
   * Example: with 3 stars stored, a new result of 2 keeps 3, while a new result of 4 stores 4.
   */
  fun recordStars(clusterId: String, stars: Int) = mutate { p ->
    p.copy(stars = p.stars + (clusterId to maxOf(p.stars[clusterId] ?: 0, stars)))  // 最佳成绩：重测不回退
  }

  // 记录最近抽过的题 id（每个板块只保留最后 12 个）
  fun recordDraw(clusterId: String, ids: List<String>) = mutate { p ->
    val next = ((p.recentDraws[clusterId] ?: emptyList()) + ids).takeLast(12)
    // Example: 10 stored ids plus 5 new ones gives 15, and takeLast keeps the newest 12, dropping
    // the 3 oldest; repeated ids are not removed.
    p.copy(recentDraws = p.recentDraws + (clusterId to next))
  }
  fun recentDrawIds(clusterId: String): List<String> = state.recentDraws[clusterId] ?: emptyList()

  fun upsertDaily(dateKey: String, answered: Int, score: Int, stamped: Boolean) = mutate { p ->
    p.copy(daily = p.daily + (dateKey to DailyRecord(answered, score, stamped)))
  }

  fun addMock(rec: MockRecord) = mutate { it.copy(mocks = it.mocks + rec) }

  // 取最近一套模拟卷，无则 null
  fun lastMock(): MockRecord? = state.mocks.lastOrNull()

  // 累计判题数与答对数
  fun addJudged(correct: Boolean, n: Int = 1) = mutate {
    // Example: correct false with n 3 adds 3 to quizTotal and 0 to quizRight.
    it.copy(quizTotal = it.quizTotal + n, quizRight = it.quizRight + if (correct) n else 0)
  }

  fun wrong(): List<WrongItem> = state.wrong
  // 入队：已在册的题仅在连续答对次数更高时被覆盖；结果按 qid 排序
  fun enqueueWrong(items: List<WrongItem>) {
    if (items.isEmpty()) return
    mutate { p ->
      val merged = p.wrong.associateBy { it.qid }.toMutableMap()
      // On a tie in consecCorrect the existing entry stays.
      items.forEach { w -> val old = merged[w.qid]; if (old == null || w.consecCorrect > old.consecCorrect) merged[w.qid] = w }
      p.copy(wrong = merged.values.sortedBy { it.qid })
    }
  }
  fun replaceWrong(items: List<WrongItem>) = mutate { it.copy(wrong = items.sortedBy { w -> w.qid }) }

  // 清空：重置状态，等已提交的写盘完成后删除存档文件
  @Synchronized fun clearAll() {
    // No snapshot of the empty state is queued; the file is removed instead, and a later load with
    // no file starts from an empty Progress.
    state = Progress(); drain(); try { file?.delete() } catch (_: Exception) {}
  }

  // ── JSON 编解码 ──
  private fun serialize(p: Progress): String {
    // The JSON keys here are short names such as sub, iv, cc, total and right, and parse must read
    // them back with the same spelling.
    val o = JSONObject()
    o.put("mileage", p.mileage)
    o.put("stars", JSONObject().apply { p.stars.forEach { (k, v) -> put(k, v) } })
    o.put("recent", JSONObject().apply { p.recentDraws.forEach { (k, v) -> put(k, JSONArray(v)) } })
    o.put("daily", JSONObject().apply {
      p.daily.forEach { (k, v) -> put(k, JSONObject().put("answered", v.answered).put("score", v.score).put("stamped", v.stamped)) }
    })
    o.put("mocks", JSONArray().apply {
      p.mocks.forEach { m -> put(JSONObject().put("id", m.id).put("sub", m.subject).put("score", m.score).put("wrong", JSONArray(m.wrongIds)).put("at", m.atMillis)) }
    })
    o.put("wrong", JSONArray().apply {
      p.wrong.forEach { w -> put(JSONObject().put("q", w.qid).put("due", w.due).put("iv", w.intervalIdx).put("cc", w.consecCorrect).put("from", w.from)) }
    })
    o.put("total", p.quizTotal)
    o.put("right", p.quizRight)
    return o.toString()
  }

  private fun parse(text: String): Progress {
    val o = JSONObject(text)
    val stars = mutableMapOf<String, Int>()
    o.optJSONObject("stars")?.let { s -> s.keys().forEach { k -> stars[k] = s.getInt(k) } }
    val recent = mutableMapOf<String, List<String>>()
    o.optJSONObject("recent")?.let { s -> s.keys().forEach { k -> val a = s.getJSONArray(k); recent[k] = (0 until a.length()).map { a.getString(it) } } }
    val daily = mutableMapOf<String, DailyRecord>()
    o.optJSONObject("daily")?.let { d ->
      d.keys().forEach { k ->
        val v = d.getJSONObject(k)
        // optInt and optBoolean give 0 or false for missing fields, while getString and getInt
        // elsewhere throw and fail the whole parse.
        daily[k] = DailyRecord(v.optInt("answered"), v.optInt("score"), v.optBoolean("stamped"))
      }
    }
    val mocks = mutableListOf<MockRecord>()
    val ma = o.optJSONArray("mocks") ?: JSONArray()
    for (i in 0 until ma.length()) {
      val m = ma.getJSONObject(i)
      val wr = m.optJSONArray("wrong") ?: JSONArray()
      mocks.add(MockRecord(m.getString("id"), m.getString("sub"), m.getInt("score"),
        (0 until wr.length()).map { wr.getString(it) }, m.optLong("at")))
    }
    val wrong = mutableListOf<WrongItem>()
    val wa = o.optJSONArray("wrong") ?: JSONArray()
    for (i in 0 until wa.length()) {
      val w = wa.getJSONObject(i)
      wrong.add(WrongItem(w.getString("q"), w.getString("due"), w.optInt("iv"), w.optInt("cc"),
        // 无 from 字段时缺省为 "quiz"
        w.optString("from", "quiz")))
    }
    return Progress(o.optInt("mileage"), stars, recent, daily, mocks, wrong, o.optInt("total"), o.optInt("right"))
  }
}
