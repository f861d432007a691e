/*
 * Adds each line to the shared set after trimming and lowercasing it, and skips blank lines and
 * lines starting with #.
 */
package com.galvanix.agent

class BlocklistDomainCollector(private val set: HashSet<String>) : (String) -> Unit {

    override fun invoke(l: String) {
        val d = l.trim().lowercase()
        if (d.isNotEmpty() && !d.startsWith("#")) set.add(d)
    }
}
