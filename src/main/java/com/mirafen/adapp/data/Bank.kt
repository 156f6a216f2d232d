/*
 * Holds the question bank, road signs, penalty tiers and fines parsed from JSON assets as
 * process-wide lists that start empty. The getters return empty data until load runs. load parses
 * the assets once under a lock and stores the results in volatile fields, which the getters read
 * without locking. Each asset is read as UTF-8 text, and a missing file or any parse error leaves
 * its list empty instead of throwing. Question getters pass through an eligibility filter, while
 * lookups by id search the unfiltered lists.
 */
package com.mirafen.adapp.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object Bank {
    /**
     * Volatile, so a list assigned inside load's lock is visible to threads that call the getters
     * without locking.
     */
    @Volatile private var clusters: List<Cluster> = emptyList()
    @Volatile private var questions: List<Question> = emptyList()
    @Volatile private var signs: List<Sign> = emptyList()
    @Volatile private var tiers: List<PenaltyTier> = emptyList()
    @Volatile private var fines: List<FineItem> = emptyList()

    fun clusters(): List<Cluster> = clusters
    /**
     * Filters on every call, so eligibility is checked each time and a new list is returned.
     */
    fun questions(): List<Question> = questions.filter { ContentEligibility.isEligible(it.id) }
    fun signs(): List<Sign> = signs
    fun penaltyTiers(): List<PenaltyTier> = tiers
    fun fines(): List<FineItem> = fines

    /**
     * Built on the filtered questions(), so ineligible questions never appear. For example, a
     * cluster with three loaded questions, one of them ineligible, yields two.
     */
    fun questionsOf(clusterId: String): List<Question> =
        questions().filter { it.clusterId == clusterId }

    /**
     * Searches the full loaded list, so it can return a question that questions() leaves out.
     */
    fun questionById(id: String): Question? = questions.firstOrNull { it.id == id }
    fun signById(id: String): Sign? = signs.firstOrNull { it.id == id }

    fun questionsOfSubject(subject: String): List<Question> = questions().filter { it.subject == subject }

    fun load(context: Context) {
        // Whether data is loaded is judged by questions alone. If questions.json is missing or
        // fails to parse, every later call reads and parses all the assets again.
        if (questions.isNotEmpty()) return // 已加载
        synchronized(this) {
            // The second check inside the lock stops two threads that both passed the first check
            // from parsing twice.
            if (questions.isNotEmpty()) return
            clusters = loadClusters(context)
            // Reads and parses questions.json again, separately from loadClusters.
            questions = loadQuestions(context)
            signs = loadSigns(context)
            // Assigns tiers and fines itself instead of returning a value.
            loadPenalties(context)
        }
    }

    private fun readAsset(context: Context, name: String): String {
        // Any exception, including a missing asset, yields an empty string, which callers treat as
        // no data.
        return try {
            context.assets.open(name).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            ""
        }
    }

    private fun loadClusters(context: Context): List<Cluster> {
        val text = readAsset(context, "data/questions.json")
        if (text.isEmpty()) return emptyList()
        return try {
            val arr = JSONObject(text).getJSONArray("clusters")
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(Cluster(id = o.getString("id"), name = o.getString("name")))
                }
            }
        } catch (e: Exception) {
            // One malformed entry discards the whole cluster list, not just that entry.
            emptyList()
        }
    }

    private fun loadQuestions(context: Context): List<Question> {
        val text = readAsset(context, "data/questions.json")
        if (text.isEmpty()) return emptyList()
        return try {
            val arr = JSONObject(text).getJSONArray("questions")
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    val opts = o.getJSONArray("opts")
                    val optList = (0 until opts.length()).map { opts.getString(it) }
                    val ans = o.getJSONArray("ans")
                    val ansList = (0 until ans.length()).map { ans.getInt(it) }
                    // signs is the only optional key. Any other missing key throws and empties the
                    // whole question list.
                    val signsArr = o.optJSONArray("signs")
                    val signList = if (signsArr != null) (0 until signsArr.length()).map { signsArr.getString(it) } else emptyList()
                    add(
                        Question(
                            id = o.getString("id"),
                            clusterId = o.getString("cid"),
                            subject = o.getString("sub"),
                            type = o.getInt("type"),
                            stem = o.getString("stem"),
                            options = optList,
                            answers = ansList,
                            analysis = o.getString("ana"),
                            signs = signList
                        )
                    )
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun loadSigns(context: Context): List<Sign> {
        val text = readAsset(context, "data/signs.json")
        if (text.isEmpty()) return emptyList()
        return try {
            val arr = JSONObject(text).getJSONArray("signs")
            buildList {
                for (i in 0 until arr.length()) {
                    val o = arr.getJSONObject(i)
                    add(
                        Sign(
                            id = o.getString("id"),
                            cat = o.getString("cat"),
                            name = o.getString("name"),
                            mean = o.getString("mean"),
                            sym = o.optString("sym", "excl")
                        )
                    )
                }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun loadPenalties(context: Context) {
        val text = readAsset(context, "data/penalties.json")
        if (text.isEmpty()) return
        try {
            val root = JSONObject(text)
            // tiers is assigned before fines are parsed. If fines then throws, the catch resets
            // both, so no half-loaded state is kept.
            tiers = buildList {
                val tArr = root.getJSONArray("tiers")
                for (i in 0 until tArr.length()) {
                    val o = tArr.getJSONObject(i)
                    val items = o.getJSONArray("items")
                    val itemList = (0 until items.length()).map {
                        val item = items.getJSONObject(it)
                        PenaltyItem(item.getString("act"), item.optString("note", ""))
                    }
                    add(PenaltyTier(o.getInt("points"), o.getString("title"), itemList))
                }
            }
            fines = buildList {
                // A missing fines key gives an empty list, while a missing tiers key throws and
                // clears both lists.
                val fArr = root.optJSONArray("fines") ?: JSONArray()
                for (i in 0 until fArr.length()) {
                    val o = fArr.getJSONObject(i)
                    // amount is kept as the string written in the asset, not parsed as a number.
                    add(FineItem(o.getString("act"), o.getString("amount"), o.optString("note", "")))
                }
            }
        } catch (e: Exception) {
            tiers = emptyList()
            fines = emptyList()
        }
    }
}
