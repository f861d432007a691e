/*
 * Removes the last entry of a snapshot string list, and leaves an empty list unchanged.
 */
package com.galvanix.agent.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class BlockerAppPopStack(private val stack: SnapshotStateList<String>) : () -> Unit { override fun invoke() { if (stack.isNotEmpty()) stack.removeAt(stack.lastIndex) } }
