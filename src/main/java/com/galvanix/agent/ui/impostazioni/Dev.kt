/*
 * Immutable device record; only id, name, platform and active are required, others default.
 */
package com.galvanix.agent.ui.impostazioni

data class Dev(val id: String, val name: String, val platform: String, val active: Boolean,
               val inRimozione: Boolean = false, val online: Boolean = false,
               val versione: String = "", val hash: String = "")
