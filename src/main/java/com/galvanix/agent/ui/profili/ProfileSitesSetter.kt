/*
 * Returns a callback that writes each new text into the sites state.
 */
package com.galvanix.agent.ui.profili

import androidx.compose.runtime.MutableState

private fun ProfileSitesSetter(
    sites: MutableState<String>,
): (String) -> Unit = { value: String ->
        sites.value = value
}
