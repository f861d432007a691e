package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState

private class ProfileSitesSetter(
    private val sites: MutableState<String>,
) : (String) -> Unit {
    /**
     * Keeps the raw text unparsed; no splitting or trimming happens here.
     */
    override fun invoke(value: String) {
        sites.value = value
    }
}
