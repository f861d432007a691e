package com.galvanix.agent.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** App installata sul dispositivo, con i metadati arricchiti dal backend. [kind]: "neutro" o "distrazione". */
@Entity(tableName = "installed_apps")
data class InstalledAppEntity(
    @PrimaryKey val packageId: String,
    val label: String,
    val icon: String = "",
    val category: String = "",
    val categoryLabel: String = "",
    val kind: String = "neutro",
)
