/*
 * Groups one rule's settings into a single object with read-only properties and no behavior.
 */
package com.galvanix.agent.ui.editor

/**
 * A plain class rather than a data class, so two instances compare by reference.
 */
class RuleValues(
    val block: String,
    val minutes: Int?,
    val attrito: Boolean,
    val attritoSec: Int,
    val launchLimit: Int?,
    val from: String,
    val to: String,
    val days: List<Int>,
    val silence: Boolean,
)
