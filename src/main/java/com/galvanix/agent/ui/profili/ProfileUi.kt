package com.galvanix.agent.ui.profili

/**
 * [ProfileUi]
 * Oggetto profilo mostrato nella UI
 */
data class ProfileUi(
    val id: String,
    val name: String,
    val apps: List<String>,
    val sites: List<String>,
    val keywords: List<String>
)
