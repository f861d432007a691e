package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState

private class ProfileKeywordsSetter(
    private val keywords: MutableState<String>,
) : (String) -> Unit {
    /**
     * Keeps the raw text unparsed; no splitting or trimming happens here.
     */
    override fun invoke(value: String) {
        keywords.value = value
    }
}
