package com.galvanix.agent.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Changing an entity needs a version bump. The builder registers no migrations, so a database
 * stored under an older version is dropped and built anew, and the next pull fills it again.
 */
@Database(
    entities = [
        AppEntity::class,
        InstalledAppEntity::class,
        SiteEntity::class,
        GuardianEntity::class,
        BehaviourEntity::class,
        ContactEntity::class,
        UsageStatEntity::class,
        ConditionEntity::class,
        ConfigEntity::class,
        DeviceEntity::class,
        OutboxOp::class,
    ],
    version = 15,
    exportSchema = false,
)
abstract class BlockerDb : RoomDatabase() {
    abstract fun apps(): AppDao
    abstract fun installedApps(): InstalledAppDao
    abstract fun sites(): SiteDao
    abstract fun guardian(): GuardianDao
    abstract fun behaviours(): BehaviourDao
    abstract fun contacts(): ContactDao
    abstract fun usage(): UsageDao
    abstract fun conditions(): ConditionDao
    abstract fun config(): ConfigDao
    abstract fun devices(): DeviceDao
    abstract fun outbox(): OutboxDao

    companion object {
        @Volatile private var INSTANCE: BlockerDb? = null

        /**
         * The second null check inside the lock means only one instance is built when threads race
         * past the first.
         */
        fun get(ctx: Context): BlockerDb = INSTANCE ?: synchronized(this) {
            // The application context keeps the singleton from holding an Activity.
            INSTANCE ?: Room.databaseBuilder(
                ctx.applicationContext, BlockerDb::class.java, "blocker-local.db",
            ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
        }
    }
}
