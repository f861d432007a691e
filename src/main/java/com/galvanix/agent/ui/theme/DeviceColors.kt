package com.galvanix.agent.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Ordem compartilhada dos aparelhos, que define o índice de cor de cada hash em [deviceColorOf].
 * Aparelhos windows ficam ao fim da lista. Por ser State, quem a lê recompõe quando ela muda.
 */
object DeviceColors {
    /** Hashes dos aparelhos, na ordem que define o índice de cor. */
    var order by mutableStateOf<List<String>>(emptyList())

    /** Aplica o roster ([hash, platform]): ignora hashes em branco, windows por último, depois por hash. */
    fun register(devs: List<Pair<String, String>>) {
        // false sorts before true, so non-windows devices come first and ties order by hash
        // string. Duplicate hashes are kept, and indexOf gives them all the first one's color.
        val ordered = devs
            .filter { it.first.isNotBlank() }
            .sortedWith(compareBy({ it.second == "windows" }, { it.first }))
            .map { it.first }
        if (ordered != order) order = ordered  // só atualiza se mudou, para não disparar recomposição à toa
    }
}
