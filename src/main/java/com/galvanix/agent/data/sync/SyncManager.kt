package com.galvanix.agent.data.sync

import android.content.Context
import com.galvanix.agent.Config
import com.galvanix.agent.data.BlockerDb
import com.galvanix.agent.data.LocalEnforcement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thin composition root: build the backend client against [Config], then run one-shot
 * sync cycles on the IO dispatcher. The heavy lifting lives in [PullMerge]/[SyncEngine].
 */
object SyncManager {
    /**
     * Passed as lambdas rather than values, so the client can read the current Config base URL and
     * session token each time it calls them.
     */
    private fun api(): BackendApi = HttpBackendApi(
        baseUrlProvider = { Config.httpBase },
        sessionProvider = { Config.SESSION },
    )

    /** Pulls remote changes, pushes the local outbox, then refreshes local enforcement. */
    suspend fun syncNow(ctx: Context) = withContext(Dispatchers.IO) {
        val db = BlockerDb.get(ctx)
        // One client serves both the pull and the push of this cycle.
        val api = api()
        PullMerge(db, api).pull()
        SyncEngine(db, api).pushOutbox()
        // Runs last, so enforcement reflects the database after both merge and push.
        LocalEnforcement.refresh(ctx, db)
    }

    /** Immediate push of the local outbox, without a pull; returns the push report. */
    suspend fun pushNow(ctx: Context) = withContext(Dispatchers.IO) {
        SyncEngine(BlockerDb.get(ctx), api()).pushOutbox()
    }

    /**
     * Sync after a local mutation: the outbox is pushed before pulling, so the pull
     * sees the just-saved change, then local enforcement is refreshed.
     */
    suspend fun afterChange(ctx: Context) = withContext(Dispatchers.IO) {
        val db = BlockerDb.get(ctx)
        val api = api()
        SyncEngine(db, api).pushOutbox()
        PullMerge(db, api).pull()
        LocalEnforcement.refresh(ctx, db)
    }
}
