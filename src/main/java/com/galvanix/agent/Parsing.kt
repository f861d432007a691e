package com.galvanix.agent

import org.json.JSONArray

/** Parsage pur, sans aucune dépendance Android → testable en JVM pur. */
object Parsing {
    /** Parse "HH:MM" → minutes depuis minuit, ou null si invalide. */
    fun hhmmToMin(s: String?): Int? {
        // "07:30" gives 450. Extra parts are ignored ("7:30:00" gives 450) and the range is not
        // checked ("25:99" gives 1599).
        if (s.isNullOrEmpty() || !s.contains(":")) return null
        return try {
            val p = s.split(":")
            p[0].toInt() * 60 + p[1].toInt()
        } catch (e: Exception) {
            null
        }
    }

    /** Tableau d'indices de jours (0..6) → bitmask. Absent, vide ou sans
     *  jour valide → tous les jours. */
    fun daysMask(arr: JSONArray?): Int {
        // Day d sets bit d, so [0, 2] gives 0b101 = 5. 0b1111111 (127) means every day.
        if (arr == null || arr.length() == 0) return 0b1111111
        var mask = 0
        for (i in 0 until arr.length()) {
            val d = arr.optInt(i, -1)
            if (d in 0..6) mask = mask or (1 shl d)
        }
        return if (mask == 0) 0b1111111 else mask
    }

    /**
     * Parse "debut:fin[:delay:cooldown:days]" séparés par ',' en tableaux
     * [debut, fin, delay, cooldown, days]. Sans les champs optionnels :
     * delay = cooldown = -1, days = tous les jours.
     * Format invalide ou debut/fin ≤ 0 → intervalle ignoré.
     */
    fun intervals(csv: String): List<IntArray> {
        if (csv.isBlank()) return emptyList()
        val out = mutableListOf<IntArray>()
        for (part in csv.split(",")) {
            val p = part.split(":")
            // Deux formats : "debut:fin" (2 parties) ou "debut:fin:delay:cooldown:days" (5).
            val fields: IntArray? = when (p.size) {
                2, 5 -> try {
                    val s = p[0].toInt()
                    val e = p[1].toInt()
                    // A start or end of 0 counts as invalid here, unlike profileRanges(). The days
                    // field in the 5-part form is stored without range checks.
                    if (s > 0 && e > 0) {
                        if (p.size == 2) intArrayOf(s, e, -1, -1, 0b1111111)
                        else intArrayOf(s, e, p[2].toInt(), p[3].toInt(), p[4].toInt())
                    } else null
                } catch (e: Exception) {
                    null
                }
                else -> null
            }
            if (fields != null) out.add(fields)
        }
        return out
    }

    /**
     * Parse "debut:fin[:mask]" séparés par ',' en tableaux [debut, fin, mask].
     * Le 3e champ optionnel est un bitmask des jours ; absent = tous les jours.
     * Format invalide → intervalle ignoré.
     */
    fun timeRanges(csv: String): List<IntArray> {
        if (csv.isBlank()) return emptyList()
        val out = mutableListOf<IntArray>()
        for (part in csv.split(",")) {
            val p = part.split(":")
            val range = try {
                when (p.size) {
                    // 127 is the same all-days mask as 0b1111111. No field is range-checked here.
                    2 -> intArrayOf(p[0].toInt(), p[1].toInt(), 127)
                    3 -> intArrayOf(p[0].toInt(), p[1].toInt(), p[2].toInt())
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
            if (range != null) out.add(range)
        }
        return out
    }

    /** « debut:fin:days:key », entrées séparées par ',', où debut/fin sont en
     *  minutes (0..1439), days = bitmask des jours et key = id de profil.
     *  Entrée invalide → ignorée. */
    fun profileRanges(csv: String?): List<Pair<IntArray, String>> {
        if (csv.isNullOrBlank()) return emptyList()
        val out = mutableListOf<Pair<IntArray, String>>()
        for (part in csv.split(",")) {
            // limit = 4 keeps any ':' inside the key, so "60:120:31:a:b" yields the key "a:b".
            val p = part.split(":", limit = 4)
            val r = if (p.size == 4 && p[3].isNotEmpty()) {
                val s = p[0].toIntOrNull(); val e = p[1].toIntOrNull(); val d = p[2].toIntOrNull()
                // Minute 0 is accepted here. The day mask is not range-checked.
                if (s != null && e != null && d != null && s in 0..1439 && e in 0..1439)
                    intArrayOf(s, e, d) to p[3]
                else null
            } else null
            if (r != null) out.add(r)
        }
        return out
    }
}
