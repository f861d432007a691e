/*
 * Function that maps a profile to its id, typed as Any?.
 */
package com.galvanix.agent.ui.profili

private val ProfileIdSelector: (ProfileUi) -> Any? = { profile: ProfileUi -> profile.id }
