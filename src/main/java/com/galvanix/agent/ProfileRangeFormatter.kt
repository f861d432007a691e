/*
 * Joins the first three ints and the string with colons, so [1,2,3] with x gives 1:2:3:x.
 */
package com.galvanix.agent

object ProfileRangeFormatter : (Pair<IntArray, String>) -> CharSequence {

    override fun invoke(it: Pair<IntArray, String>): CharSequence = "${it.first[0]}:${it.first[1]}:${it.first[2]}:${it.second}"
}
