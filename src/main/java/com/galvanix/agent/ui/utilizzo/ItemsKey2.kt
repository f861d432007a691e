package com.galvanix.agent.ui.utilizzo

// Chiave per indice: applica la funzione chiave all'elemento in quella posizione.
class ItemsKey2(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * index must lie within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
