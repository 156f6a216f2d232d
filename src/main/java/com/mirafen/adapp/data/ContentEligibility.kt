/*
 * Treats a question id as unusable when it appears in a fixed set, and as eligible otherwise.
 */
package com.mirafen.adapp.data

/**
 * 待复核题目清单：清单中的题目 id 判定为不可用。
 */
object ContentEligibility {
    /**
     * Exact, case-sensitive membership test: "q0040" gives false, while "Q0040" or any id missing
     * from the set gives true.
     */
    fun isEligible(id: String): Boolean = id !in pendingIds

    /**
     * The set is built once, when the object is first used, and is read-only, so the list cannot
     * change at runtime.
     */
    val pendingIds: Set<String> = setOf(
        "q0040", "q0088", "q0109", "q0137", "q0176", "q0187", "q0194", "q0204", "q0221", "q0233",
        "q0282", "q0324", "q0345", "q0365", "q0430", "q0435", "q0464", "q0527", "q0541", "q0553",
        "q0559", "q0638", "q0695", "q0781", "q0859", "q0895", "q0909", "q1149", "q1157", "q1224",
        "q1253", "q1294", "q1323", "q1396", "q1418", "q1424", "q1501", "q1551", "q1555", "q1594",
        "q1669", "q1728", "q1731", "q1746", "q1752", "q1762", "q1778", "q1791", "q1801", "q1872",
        "q1906", "q1908", "q1926", "q1959", "q1992", "q2028", "q2091", "q2106", "q2129", "q2132",
        "q2147", "q2151", "q2161", "q2162", "q2222", "q2266", "q2271", "q2324", "q2360", "q2417",
        "q2427", "q2463", "q2466", "q2483", "q2527", "q2556", "q2652", "q2704", "q2717", "q2718",
        "q2723", "q2769", "q2778", "q2853", "q2879", "q2899", "q2909",
    )
}
