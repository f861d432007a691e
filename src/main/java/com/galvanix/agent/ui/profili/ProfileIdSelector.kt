package com.galvanix.agent.ui.profili

/**
 * Returns the profile's id as an untyped key, so any id type fits.
 */
private object ProfileIdSelector : (ProfileUi) -> Any? {
    override fun invoke(profile: ProfileUi): Any? = profile.id
}
