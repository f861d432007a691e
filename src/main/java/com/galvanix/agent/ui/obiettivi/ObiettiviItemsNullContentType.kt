package com.galvanix.agent.ui.obiettivi

/** Tipo di contenuto predefinito degli item: sempre null. */
class ObiettiviItemsNullContentType: (
    Any?,
) -> Nothing? {

    override operator fun invoke(
        item: Any?,
    ): Nothing? {
        // Every item, of any kind, gets the same null content type.
        return null
    }
}
