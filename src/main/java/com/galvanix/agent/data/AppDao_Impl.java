/*
 * Stores and reads app rows in the SQLite table apps through Room, turning each row into an
 * AppEntity and each AppEntity back into bound statement arguments. The writes hardDelete,
 * clearSynced and upsert are suspend calls that each run inside one transaction through
 * CoroutinesRoom.execute. observe, observeForList, observeList and countByList return Flows that
 * re-run their query whenever the apps table is written. get, all and byPackage are one-shot
 * suspend reads. Every path shares the one RoomDatabase held in __db, and the column order in the
 * INSERT and UPDATE strings, the bind indices and the cursor column names must agree, so a schema
 * change touches all of them.
 */
package com.galvanix.agent.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements AppDao against a single RoomDatabase. Rows carry a deleted flag that acts as a soft
 * delete: observe, observeList and countByList skip flagged rows, observeForList keeps flagged
 * rows that are not yet 'synced', and get, all and byPackage return them unfiltered. Only
 * hardDelete and clearSynced remove rows for good.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_Impl implements AppDao {
  // The database that every statement, transaction and query in this class runs against; writes
  // made through it also invalidate the apps table, which is what makes the Flows below emit
  // again.
  private final RoomDatabase __db;

  // Pairs an INSERT with an UPDATE keyed on id, so upsert needs only one call whether or not the
  // row already exists.
  private final EntityUpsertionAdapter<AppEntity> __upsertionAdapterOfAppEntity;

  // A compiled statement reused across hardDelete calls; each use must acquire it, bind the id,
  // and release it afterwards so the next call can take it.
  private final SharedSQLiteStatement __preparedStmtOfHardDelete;

  // The reusable delete-by-syncState statement behind clearSynced, with the same acquire, bind and
  // release cycle as the hard-delete statement.
  private final SharedSQLiteStatement __preparedStmtOfClearSynced;

  // Only sets up the statement holders and adapters; no SQL is run here, and each statement's SQL
  // text is compiled when it is first acquired.
  public AppDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfHardDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Its single placeholder is bound to the id passed to hardDelete, so at most the rows with
        // that exact id are removed.
        final String _query = "DELETE FROM apps WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholder takes the caller's syncState value; every row whose syncState equals it
        // is deleted, soft-deleted or not.
        final String _query = "DELETE FROM apps WHERE syncState = ?";
        return _query;
      }
    };
    // The first adapter writes new rows; the second rewrites an existing row by id. The upsertion
    // adapter tries the INSERT and falls back to the UPDATE when the insert fails on a unique-key
    // conflict.
    this.__upsertionAdapterOfAppEntity = new EntityUpsertionAdapter<AppEntity>(new EntityInsertionAdapter<AppEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Seventeen columns and seventeen placeholders; bind below fills placeholder 1 with id
        // through placeholder 17 with scope, so adding a column means changing this list, both
        // bind methods and every cursor reader together.
        return "INSERT INTO `apps` (`id`,`name`,`packageId`,`platform`,`listType`,`dailyLimitMinutes`,`dailyLaunchLimit`,`attrito`,`attritoSecondi`,`silenceNotifications`,`blockFrom`,`blockTo`,`blockDays`,`syncState`,`updatedAt`,`deleted`,`scope`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one entity into the INSERT placeholders in column-list order. Placeholders 1 to 5,
      // 14 and 17 get bindString with no null branch, unlike the nullable ones, so those entity
      // fields are expected to be non-null here.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPackageId());
        statement.bindString(4, entity.getPlatform());
        statement.bindString(5, entity.getListType());
        // A null daily minute limit is stored as SQL NULL rather than 0, so readers can tell an
        // unset limit from a limit of zero.
        if (entity.getDailyLimitMinutes() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getDailyLimitMinutes());
        }
        // The launch limit has the same null handling as the minute limit: null becomes SQL NULL
        // and any number, including 0, is stored as that number.
        if (entity.getDailyLaunchLimit() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDailyLaunchLimit());
        }
        // Booleans are stored as integers, so attrito true becomes 1 and false becomes 0; the
        // readers turn any non-zero value back into true.
        final int _tmp = entity.getAttrito() ? 1 : 0;
        statement.bindLong(8, _tmp);
        // attritoSecondi is a plain int with no null case, widened to long for the bind.
        statement.bindLong(9, entity.getAttritoSecondi());
        final int _tmp_1 = entity.getSilenceNotifications() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        // blockFrom, blockTo and blockDays are nullable text; each is bound as NULL when absent so
        // the column stays NULL rather than an empty string.
        if (entity.getBlockFrom() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getBlockFrom());
        }
        if (entity.getBlockTo() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBlockTo());
        }
        if (entity.getBlockDays() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getBlockDays());
        }
        statement.bindString(14, entity.getSyncState());
        // updatedAt is a long bound unchanged; nothing here sets or checks it, so the caller
        // supplies the timestamp value.
        statement.bindLong(15, entity.getUpdatedAt());
        // The deleted flag goes in as 1 or 0, and the queries compare against exactly 0, so only a
        // false flag keeps a row visible to observe, observeList and countByList.
        final int _tmp_2 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        statement.bindString(17, entity.getScope());
      }
    }, new EntityDeletionOrUpdateAdapter<AppEntity>(__db) {
      // The UPDATE half of the upsert, used only when the INSERT hits an existing key.
      @Override
      @NonNull
      protected String createQuery() {
        // Seventeen SET placeholders in the same order as the INSERT columns, plus an eighteenth
        // in the WHERE clause that picks the row by id.
        return "UPDATE `apps` SET `id` = ?,`name` = ?,`packageId` = ?,`platform` = ?,`listType` = ?,`dailyLimitMinutes` = ?,`dailyLaunchLimit` = ?,`attrito` = ?,`attritoSecondi` = ?,`silenceNotifications` = ?,`blockFrom` = ?,`blockTo` = ?,`blockDays` = ?,`syncState` = ?,`updatedAt` = ?,`deleted` = ?,`scope` = ? WHERE `id` = ?";
      }

      // Binds placeholders 1 to 17 exactly as the INSERT bind does, then binds the id once more
      // for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AppEntity entity) {
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getPackageId());
        statement.bindString(4, entity.getPlatform());
        statement.bindString(5, entity.getListType());
        if (entity.getDailyLimitMinutes() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.getDailyLimitMinutes());
        }
        if (entity.getDailyLaunchLimit() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getDailyLaunchLimit());
        }
        final int _tmp = entity.getAttrito() ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.getAttritoSecondi());
        final int _tmp_1 = entity.getSilenceNotifications() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        if (entity.getBlockFrom() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getBlockFrom());
        }
        if (entity.getBlockTo() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getBlockTo());
        }
        if (entity.getBlockDays() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getBlockDays());
        }
        statement.bindString(14, entity.getSyncState());
        statement.bindLong(15, entity.getUpdatedAt());
        final int _tmp_2 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        statement.bindString(17, entity.getScope());
        // Placeholder 18 is the WHERE id and takes the same value as placeholder 1, so an update
        // rewrites every column but never changes the key; for an entity with id "a1" this runs
        // SET id = 'a1' ... WHERE id = 'a1'.
        statement.bindString(18, entity.getId());
      }
    });
  }

  // Removes the row for good, unlike setting the deleted flag; the result is Unit whether or not
  // any row matched.
  @Override
  public Object hardDelete(final String id, final Continuation<? super Unit> $completion) {
    // The true argument runs the callable in a transaction context, so it does not overlap other
    // write transactions on this database.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is taken before binding; its previous binding is overwritten, so
        // the one bind below fully prepares it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfHardDelete.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The affected row count is discarded, so an id that matches no row deletes nothing
            // and still completes normally.
            _stmt.executeUpdateDelete();
            // Marked successful before the inner finally runs; if executeUpdateDelete throws, this
            // line is skipped and endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // The release sits in the outer finally so the statement goes back for reuse even when
          // the transaction or the delete throws.
          __preparedStmtOfHardDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every row whose syncState equals the given value, e.g. passing "synced" removes each
  // row already marked synced, including ones with deleted set.
  @Override
  public Object clearSynced(final String synced, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearSynced.acquire();
        int _argIndex = 1;
        // The caller's value fills the only placeholder in DELETE FROM apps WHERE syncState = ?;
        // the match is exact.
        _stmt.bindString(_argIndex, synced);
        try {
          __db.beginTransaction();
          try {
            // Any number of rows may match here, and all are deleted in the same transaction, so
            // either all go or, if it throws, none do.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Released in the outer finally for the same reason as in hardDelete: failures must not
          // keep the shared statement from being reused.
          __preparedStmtOfClearSynced.release(_stmt);
        }
      }
    }, $completion);
  }

  // Inserts the entity, or updates the row with the same id if one exists, as one suspend call
  // that completes with Unit.
  @Override
  public Object upsert(final AppEntity app, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction wraps both the INSERT attempt and any fallback UPDATE, so a failure in
        // either leaves the table as it was.
        __db.beginTransaction();
        try {
          // Tries the INSERT first; on a unique-key conflict it runs the UPDATE ... WHERE id = ?.
          // Calling upsert twice with id "a1" therefore leaves one row holding the second entity's
          // values.
          __upsertionAdapterOfAppEntity.upsert(app);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Emits the list of rows whose deleted flag is 0, sorted by name, and emits a fresh list after
  // each write to apps.
  @Override
  public Flow<List<AppEntity>> observe() {
    // COLLATE NOCASE folds only ASCII letters, so "apple" sorts before "Banana" here, whereas a
    // plain binary sort would put "Banana" first; accented letters are still compared by their
    // code points.
    final String _sql = "SELECT * FROM apps WHERE deleted = 0 ORDER BY name COLLATE NOCASE";
    // The query has no arguments, so it is acquired with zero bind slots and used as is for every
    // re-run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument keeps reads outside a transaction, and the table list names only apps, so
    // every write to apps re-runs the callable, even a write that leaves the visible rows
    // unchanged.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"apps"}, new Callable<List<AppEntity>>() {
      @Override
      @NonNull
      public List<AppEntity> call() throws Exception {
        // Each run opens a new cursor on the same query object; no cancellation signal is passed
        // to this query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run; getColumnIndexOrThrow throws if a
          // column is missing, so renaming a column without updating these names fails on the
          // first query.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "listType");
          final int _cursorIndexOfDailyLimitMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLimitMinutes");
          final int _cursorIndexOfDailyLaunchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLaunchLimit");
          final int _cursorIndexOfAttrito = CursorUtil.getColumnIndexOrThrow(_cursor, "attrito");
          final int _cursorIndexOfAttritoSecondi = CursorUtil.getColumnIndexOrThrow(_cursor, "attritoSecondi");
          final int _cursorIndexOfSilenceNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "silenceNotifications");
          final int _cursorIndexOfBlockFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "blockFrom");
          final int _cursorIndexOfBlockTo = CursorUtil.getColumnIndexOrThrow(_cursor, "blockTo");
          final int _cursorIndexOfBlockDays = CursorUtil.getColumnIndexOrThrow(_cursor, "blockDays");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          // The list is sized from the row count so it does not grow while filling; an empty
          // result gives an empty list, never null.
          final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
          // Each pass builds one AppEntity from the current row, keeping the ORDER BY order of the
          // query.
          while (_cursor.moveToNext()) {
            final AppEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpListType;
            _tmpListType = _cursor.getString(_cursorIndexOfListType);
            final Integer _tmpDailyLimitMinutes;
            // isNull is checked before getInt so a NULL limit comes back as null rather than a
            // number.
            if (_cursor.isNull(_cursorIndexOfDailyLimitMinutes)) {
              _tmpDailyLimitMinutes = null;
            } else {
              _tmpDailyLimitMinutes = _cursor.getInt(_cursorIndexOfDailyLimitMinutes);
            }
            final Integer _tmpDailyLaunchLimit;
            if (_cursor.isNull(_cursorIndexOfDailyLaunchLimit)) {
              _tmpDailyLaunchLimit = null;
            } else {
              _tmpDailyLaunchLimit = _cursor.getInt(_cursorIndexOfDailyLaunchLimit);
            }
            final boolean _tmpAttrito;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttrito);
            // Any non-zero stored value reads as true, e.g. 1 or 2 gives true and only 0 gives
            // false.
            _tmpAttrito = _tmp != 0;
            final int _tmpAttritoSecondi;
            _tmpAttritoSecondi = _cursor.getInt(_cursorIndexOfAttritoSecondi);
            final boolean _tmpSilenceNotifications;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSilenceNotifications);
            _tmpSilenceNotifications = _tmp_1 != 0;
            final String _tmpBlockFrom;
            if (_cursor.isNull(_cursorIndexOfBlockFrom)) {
              _tmpBlockFrom = null;
            } else {
              _tmpBlockFrom = _cursor.getString(_cursorIndexOfBlockFrom);
            }
            final String _tmpBlockTo;
            if (_cursor.isNull(_cursorIndexOfBlockTo)) {
              _tmpBlockTo = null;
            } else {
              _tmpBlockTo = _cursor.getString(_cursorIndexOfBlockTo);
            }
            final String _tmpBlockDays;
            if (_cursor.isNull(_cursorIndexOfBlockDays)) {
              _tmpBlockDays = null;
            } else {
              _tmpBlockDays = _cursor.getString(_cursorIndexOfBlockDays);
            }
            final String _tmpSyncState;
            _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_2 != 0;
            final String _tmpScope;
            _tmpScope = _cursor.getString(_cursorIndexOfScope);
            // The arguments follow the same field order as the bind methods; swapping two values
            // of the same type, such as the two nullable limits, would still compile but mix up
            // the data.
            _item = new AppEntity(_tmpId,_tmpName,_tmpPackageId,_tmpPlatform,_tmpListType,_tmpDailyLimitMinutes,_tmpDailyLaunchLimit,_tmpAttrito,_tmpAttritoSecondi,_tmpSilenceNotifications,_tmpBlockFrom,_tmpBlockTo,_tmpBlockDays,_tmpSyncState,_tmpUpdatedAt,_tmpDeleted,_tmpScope);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, including one that throws while mapping, while
          // the query object stays for the next re-run.
          _cursor.close();
        }
      }

      // The query object must outlive each emission because the Flow re-runs it, so it is released
      // back to Room's pool only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits rows that are either not soft-deleted or still waiting to sync, sorted by name, and
  // re-emits after each write to apps.
  @Override
  public Flow<List<AppEntity>> observeForList() {
    // A row with deleted 1 and syncState 'synced' is left out; a row with deleted 1 and any other
    // syncState is kept; every row with deleted 0 is kept whatever its syncState.
    final String _sql = "SELECT * FROM apps WHERE deleted = 0 OR syncState != 'synced' ORDER BY name COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"apps"}, new Callable<List<AppEntity>>() {
      @Override
      @NonNull
      public List<AppEntity> call() throws Exception {
        // Runs the shared query again on each invalidation and maps the cursor the same way
        // observe does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "listType");
          final int _cursorIndexOfDailyLimitMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLimitMinutes");
          final int _cursorIndexOfDailyLaunchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLaunchLimit");
          final int _cursorIndexOfAttrito = CursorUtil.getColumnIndexOrThrow(_cursor, "attrito");
          final int _cursorIndexOfAttritoSecondi = CursorUtil.getColumnIndexOrThrow(_cursor, "attritoSecondi");
          final int _cursorIndexOfSilenceNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "silenceNotifications");
          final int _cursorIndexOfBlockFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "blockFrom");
          final int _cursorIndexOfBlockTo = CursorUtil.getColumnIndexOrThrow(_cursor, "blockTo");
          final int _cursorIndexOfBlockDays = CursorUtil.getColumnIndexOrThrow(_cursor, "blockDays");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
          // The deleted flag is read back like the other fields, so callers can tell which listed
          // rows are soft-deleted but not yet synced.
          while (_cursor.moveToNext()) {
            final AppEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpListType;
            _tmpListType = _cursor.getString(_cursorIndexOfListType);
            final Integer _tmpDailyLimitMinutes;
            if (_cursor.isNull(_cursorIndexOfDailyLimitMinutes)) {
              _tmpDailyLimitMinutes = null;
            } else {
              _tmpDailyLimitMinutes = _cursor.getInt(_cursorIndexOfDailyLimitMinutes);
            }
            final Integer _tmpDailyLaunchLimit;
            if (_cursor.isNull(_cursorIndexOfDailyLaunchLimit)) {
              _tmpDailyLaunchLimit = null;
            } else {
              _tmpDailyLaunchLimit = _cursor.getInt(_cursorIndexOfDailyLaunchLimit);
            }
            final boolean _tmpAttrito;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttrito);
            _tmpAttrito = _tmp != 0;
            final int _tmpAttritoSecondi;
            _tmpAttritoSecondi = _cursor.getInt(_cursorIndexOfAttritoSecondi);
            final boolean _tmpSilenceNotifications;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSilenceNotifications);
            _tmpSilenceNotifications = _tmp_1 != 0;
            final String _tmpBlockFrom;
            if (_cursor.isNull(_cursorIndexOfBlockFrom)) {
              _tmpBlockFrom = null;
            } else {
              _tmpBlockFrom = _cursor.getString(_cursorIndexOfBlockFrom);
            }
            final String _tmpBlockTo;
            if (_cursor.isNull(_cursorIndexOfBlockTo)) {
              _tmpBlockTo = null;
            } else {
              _tmpBlockTo = _cursor.getString(_cursorIndexOfBlockTo);
            }
            final String _tmpBlockDays;
            if (_cursor.isNull(_cursorIndexOfBlockDays)) {
              _tmpBlockDays = null;
            } else {
              _tmpBlockDays = _cursor.getString(_cursorIndexOfBlockDays);
            }
            final String _tmpSyncState;
            _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_2 != 0;
            final String _tmpScope;
            _tmpScope = _cursor.getString(_cursorIndexOfScope);
            _item = new AppEntity(_tmpId,_tmpName,_tmpPackageId,_tmpPlatform,_tmpListType,_tmpDailyLimitMinutes,_tmpDailyLaunchLimit,_tmpAttrito,_tmpAttritoSecondi,_tmpSilenceNotifications,_tmpBlockFrom,_tmpBlockTo,_tmpBlockDays,_tmpSyncState,_tmpUpdatedAt,_tmpDeleted,_tmpScope);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in observe, release waits for finalization because the same query object serves every
      // re-run of this Flow.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the non-deleted rows whose listType equals the argument, sorted by name; a listType that
  // matches nothing gives an empty list, not null.
  @Override
  public Flow<List<AppEntity>> observeList(final String listType) {
    final String _sql = "SELECT * FROM apps WHERE listType = ? AND deleted = 0 ORDER BY name COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once when the Flow is built, so every later re-run filters by that
    // same listType; a different list needs a new call.
    _statement.bindString(_argIndex, listType);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"apps"}, new Callable<List<AppEntity>>() {
      @Override
      @NonNull
      public List<AppEntity> call() throws Exception {
        // Reads the bound query again on each emission; the binding set above stays in place
        // between runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "listType");
          final int _cursorIndexOfDailyLimitMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLimitMinutes");
          final int _cursorIndexOfDailyLaunchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLaunchLimit");
          final int _cursorIndexOfAttrito = CursorUtil.getColumnIndexOrThrow(_cursor, "attrito");
          final int _cursorIndexOfAttritoSecondi = CursorUtil.getColumnIndexOrThrow(_cursor, "attritoSecondi");
          final int _cursorIndexOfSilenceNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "silenceNotifications");
          final int _cursorIndexOfBlockFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "blockFrom");
          final int _cursorIndexOfBlockTo = CursorUtil.getColumnIndexOrThrow(_cursor, "blockTo");
          final int _cursorIndexOfBlockDays = CursorUtil.getColumnIndexOrThrow(_cursor, "blockDays");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpListType;
            _tmpListType = _cursor.getString(_cursorIndexOfListType);
            final Integer _tmpDailyLimitMinutes;
            if (_cursor.isNull(_cursorIndexOfDailyLimitMinutes)) {
              _tmpDailyLimitMinutes = null;
            } else {
              _tmpDailyLimitMinutes = _cursor.getInt(_cursorIndexOfDailyLimitMinutes);
            }
            final Integer _tmpDailyLaunchLimit;
            if (_cursor.isNull(_cursorIndexOfDailyLaunchLimit)) {
              _tmpDailyLaunchLimit = null;
            } else {
              _tmpDailyLaunchLimit = _cursor.getInt(_cursorIndexOfDailyLaunchLimit);
            }
            final boolean _tmpAttrito;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttrito);
            _tmpAttrito = _tmp != 0;
            final int _tmpAttritoSecondi;
            _tmpAttritoSecondi = _cursor.getInt(_cursorIndexOfAttritoSecondi);
            final boolean _tmpSilenceNotifications;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSilenceNotifications);
            _tmpSilenceNotifications = _tmp_1 != 0;
            final String _tmpBlockFrom;
            if (_cursor.isNull(_cursorIndexOfBlockFrom)) {
              _tmpBlockFrom = null;
            } else {
              _tmpBlockFrom = _cursor.getString(_cursorIndexOfBlockFrom);
            }
            final String _tmpBlockTo;
            if (_cursor.isNull(_cursorIndexOfBlockTo)) {
              _tmpBlockTo = null;
            } else {
              _tmpBlockTo = _cursor.getString(_cursorIndexOfBlockTo);
            }
            final String _tmpBlockDays;
            if (_cursor.isNull(_cursorIndexOfBlockDays)) {
              _tmpBlockDays = null;
            } else {
              _tmpBlockDays = _cursor.getString(_cursorIndexOfBlockDays);
            }
            final String _tmpSyncState;
            _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_2 != 0;
            final String _tmpScope;
            _tmpScope = _cursor.getString(_cursorIndexOfScope);
            _item = new AppEntity(_tmpId,_tmpName,_tmpPackageId,_tmpPlatform,_tmpListType,_tmpDailyLimitMinutes,_tmpDailyLaunchLimit,_tmpAttrito,_tmpAttritoSecondi,_tmpSilenceNotifications,_tmpBlockFrom,_tmpBlockTo,_tmpBlockDays,_tmpSyncState,_tmpUpdatedAt,_tmpDeleted,_tmpScope);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits how many non-deleted rows have the given listType and updates the count after each write
  // to apps.
  @Override
  public Flow<Integer> countByList(final String listType) {
    final String _sql = "SELECT COUNT(*) FROM apps WHERE listType = ? AND deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once when the Flow is created, the same as in observeList.
    _statement.bindString(_argIndex, listType);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"apps"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always returns exactly one row, even for an empty table, so the else branch
          // that yields 0 is a fallback that normal queries do not reach.
          if (_cursor.moveToFirst()) {
            final int _tmp;
            // The count is read from column 0 because the result has only the one unnamed COUNT
            // column.
            _tmp = _cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the row with the given id, whether or not its deleted flag is set, or null when none
  // exists.
  @Override
  public Object get(final String id, final Continuation<? super AppEntity> $completion) {
    final String _sql = "SELECT * FROM apps WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    // The signal is handed to CoroutinesRoom.execute, which can cancel it if the calling coroutine
    // is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false argument runs the read outside a transaction, since only one SELECT is executed.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppEntity>() {
      @Override
      @Nullable
      public AppEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "listType");
          final int _cursorIndexOfDailyLimitMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLimitMinutes");
          final int _cursorIndexOfDailyLaunchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLaunchLimit");
          final int _cursorIndexOfAttrito = CursorUtil.getColumnIndexOrThrow(_cursor, "attrito");
          final int _cursorIndexOfAttritoSecondi = CursorUtil.getColumnIndexOrThrow(_cursor, "attritoSecondi");
          final int _cursorIndexOfSilenceNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "silenceNotifications");
          final int _cursorIndexOfBlockFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "blockFrom");
          final int _cursorIndexOfBlockTo = CursorUtil.getColumnIndexOrThrow(_cursor, "blockTo");
          final int _cursorIndexOfBlockDays = CursorUtil.getColumnIndexOrThrow(_cursor, "blockDays");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final AppEntity _result;
          // Only the first matching row is mapped; with no match the result is null rather than an
          // exception.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpListType;
            _tmpListType = _cursor.getString(_cursorIndexOfListType);
            final Integer _tmpDailyLimitMinutes;
            if (_cursor.isNull(_cursorIndexOfDailyLimitMinutes)) {
              _tmpDailyLimitMinutes = null;
            } else {
              _tmpDailyLimitMinutes = _cursor.getInt(_cursorIndexOfDailyLimitMinutes);
            }
            final Integer _tmpDailyLaunchLimit;
            if (_cursor.isNull(_cursorIndexOfDailyLaunchLimit)) {
              _tmpDailyLaunchLimit = null;
            } else {
              _tmpDailyLaunchLimit = _cursor.getInt(_cursorIndexOfDailyLaunchLimit);
            }
            final boolean _tmpAttrito;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttrito);
            _tmpAttrito = _tmp != 0;
            final int _tmpAttritoSecondi;
            _tmpAttritoSecondi = _cursor.getInt(_cursorIndexOfAttritoSecondi);
            final boolean _tmpSilenceNotifications;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSilenceNotifications);
            _tmpSilenceNotifications = _tmp_1 != 0;
            final String _tmpBlockFrom;
            if (_cursor.isNull(_cursorIndexOfBlockFrom)) {
              _tmpBlockFrom = null;
            } else {
              _tmpBlockFrom = _cursor.getString(_cursorIndexOfBlockFrom);
            }
            final String _tmpBlockTo;
            if (_cursor.isNull(_cursorIndexOfBlockTo)) {
              _tmpBlockTo = null;
            } else {
              _tmpBlockTo = _cursor.getString(_cursorIndexOfBlockTo);
            }
            final String _tmpBlockDays;
            if (_cursor.isNull(_cursorIndexOfBlockDays)) {
              _tmpBlockDays = null;
            } else {
              _tmpBlockDays = _cursor.getString(_cursorIndexOfBlockDays);
            }
            final String _tmpSyncState;
            _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_2 != 0;
            final String _tmpScope;
            _tmpScope = _cursor.getString(_cursorIndexOfScope);
            _result = new AppEntity(_tmpId,_tmpName,_tmpPackageId,_tmpPlatform,_tmpListType,_tmpDailyLimitMinutes,_tmpDailyLaunchLimit,_tmpAttrito,_tmpAttritoSecondi,_tmpSilenceNotifications,_tmpBlockFrom,_tmpBlockTo,_tmpBlockDays,_tmpSyncState,_tmpUpdatedAt,_tmpDeleted,_tmpScope);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike in the Flows, the query object runs only once here, so it is returned to the
          // pool as soon as the cursor is closed.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row, soft-deleted ones included; the SQL has no ORDER BY, so callers should not
  // count on any particular order.
  @Override
  public Object all(final Continuation<? super List<AppEntity>> $completion) {
    final String _sql = "SELECT * FROM apps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Runs once outside a transaction; a table with no rows yields an empty list.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AppEntity>>() {
      @Override
      @NonNull
      public List<AppEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "listType");
          final int _cursorIndexOfDailyLimitMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLimitMinutes");
          final int _cursorIndexOfDailyLaunchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLaunchLimit");
          final int _cursorIndexOfAttrito = CursorUtil.getColumnIndexOrThrow(_cursor, "attrito");
          final int _cursorIndexOfAttritoSecondi = CursorUtil.getColumnIndexOrThrow(_cursor, "attritoSecondi");
          final int _cursorIndexOfSilenceNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "silenceNotifications");
          final int _cursorIndexOfBlockFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "blockFrom");
          final int _cursorIndexOfBlockTo = CursorUtil.getColumnIndexOrThrow(_cursor, "blockTo");
          final int _cursorIndexOfBlockDays = CursorUtil.getColumnIndexOrThrow(_cursor, "blockDays");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final List<AppEntity> _result = new ArrayList<AppEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AppEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpListType;
            _tmpListType = _cursor.getString(_cursorIndexOfListType);
            final Integer _tmpDailyLimitMinutes;
            if (_cursor.isNull(_cursorIndexOfDailyLimitMinutes)) {
              _tmpDailyLimitMinutes = null;
            } else {
              _tmpDailyLimitMinutes = _cursor.getInt(_cursorIndexOfDailyLimitMinutes);
            }
            final Integer _tmpDailyLaunchLimit;
            if (_cursor.isNull(_cursorIndexOfDailyLaunchLimit)) {
              _tmpDailyLaunchLimit = null;
            } else {
              _tmpDailyLaunchLimit = _cursor.getInt(_cursorIndexOfDailyLaunchLimit);
            }
            final boolean _tmpAttrito;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttrito);
            _tmpAttrito = _tmp != 0;
            final int _tmpAttritoSecondi;
            _tmpAttritoSecondi = _cursor.getInt(_cursorIndexOfAttritoSecondi);
            final boolean _tmpSilenceNotifications;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSilenceNotifications);
            _tmpSilenceNotifications = _tmp_1 != 0;
            final String _tmpBlockFrom;
            if (_cursor.isNull(_cursorIndexOfBlockFrom)) {
              _tmpBlockFrom = null;
            } else {
              _tmpBlockFrom = _cursor.getString(_cursorIndexOfBlockFrom);
            }
            final String _tmpBlockTo;
            if (_cursor.isNull(_cursorIndexOfBlockTo)) {
              _tmpBlockTo = null;
            } else {
              _tmpBlockTo = _cursor.getString(_cursorIndexOfBlockTo);
            }
            final String _tmpBlockDays;
            if (_cursor.isNull(_cursorIndexOfBlockDays)) {
              _tmpBlockDays = null;
            } else {
              _tmpBlockDays = _cursor.getString(_cursorIndexOfBlockDays);
            }
            final String _tmpSyncState;
            _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_2 != 0;
            final String _tmpScope;
            _tmpScope = _cursor.getString(_cursorIndexOfScope);
            _item = new AppEntity(_tmpId,_tmpName,_tmpPackageId,_tmpPlatform,_tmpListType,_tmpDailyLimitMinutes,_tmpDailyLaunchLimit,_tmpAttrito,_tmpAttritoSecondi,_tmpSilenceNotifications,_tmpBlockFrom,_tmpBlockTo,_tmpBlockDays,_tmpSyncState,_tmpUpdatedAt,_tmpDeleted,_tmpScope);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released straight after the single run, as in get.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns one row whose packageId equals pkg, or null, and does not skip soft-deleted rows.
  @Override
  public Object byPackage(final String pkg, final Continuation<? super AppEntity> $completion) {
    // With no ORDER BY, if several rows share a packageId the one returned under LIMIT 1 is not
    // specified by the SQL.
    final String _sql = "SELECT * FROM apps WHERE packageId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, pkg);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppEntity>() {
      @Override
      @Nullable
      public AppEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "packageId");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
          final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "listType");
          final int _cursorIndexOfDailyLimitMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLimitMinutes");
          final int _cursorIndexOfDailyLaunchLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "dailyLaunchLimit");
          final int _cursorIndexOfAttrito = CursorUtil.getColumnIndexOrThrow(_cursor, "attrito");
          final int _cursorIndexOfAttritoSecondi = CursorUtil.getColumnIndexOrThrow(_cursor, "attritoSecondi");
          final int _cursorIndexOfSilenceNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "silenceNotifications");
          final int _cursorIndexOfBlockFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "blockFrom");
          final int _cursorIndexOfBlockTo = CursorUtil.getColumnIndexOrThrow(_cursor, "blockTo");
          final int _cursorIndexOfBlockDays = CursorUtil.getColumnIndexOrThrow(_cursor, "blockDays");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfScope = CursorUtil.getColumnIndexOrThrow(_cursor, "scope");
          final AppEntity _result;
          // moveToFirst is enough because LIMIT 1 caps the result at one row.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpPackageId;
            _tmpPackageId = _cursor.getString(_cursorIndexOfPackageId);
            final String _tmpPlatform;
            _tmpPlatform = _cursor.getString(_cursorIndexOfPlatform);
            final String _tmpListType;
            _tmpListType = _cursor.getString(_cursorIndexOfListType);
            final Integer _tmpDailyLimitMinutes;
            if (_cursor.isNull(_cursorIndexOfDailyLimitMinutes)) {
              _tmpDailyLimitMinutes = null;
            } else {
              _tmpDailyLimitMinutes = _cursor.getInt(_cursorIndexOfDailyLimitMinutes);
            }
            final Integer _tmpDailyLaunchLimit;
            if (_cursor.isNull(_cursorIndexOfDailyLaunchLimit)) {
              _tmpDailyLaunchLimit = null;
            } else {
              _tmpDailyLaunchLimit = _cursor.getInt(_cursorIndexOfDailyLaunchLimit);
            }
            final boolean _tmpAttrito;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAttrito);
            _tmpAttrito = _tmp != 0;
            final int _tmpAttritoSecondi;
            _tmpAttritoSecondi = _cursor.getInt(_cursorIndexOfAttritoSecondi);
            final boolean _tmpSilenceNotifications;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSilenceNotifications);
            _tmpSilenceNotifications = _tmp_1 != 0;
            final String _tmpBlockFrom;
            if (_cursor.isNull(_cursorIndexOfBlockFrom)) {
              _tmpBlockFrom = null;
            } else {
              _tmpBlockFrom = _cursor.getString(_cursorIndexOfBlockFrom);
            }
            final String _tmpBlockTo;
            if (_cursor.isNull(_cursorIndexOfBlockTo)) {
              _tmpBlockTo = null;
            } else {
              _tmpBlockTo = _cursor.getString(_cursorIndexOfBlockTo);
            }
            final String _tmpBlockDays;
            if (_cursor.isNull(_cursorIndexOfBlockDays)) {
              _tmpBlockDays = null;
            } else {
              _tmpBlockDays = _cursor.getString(_cursorIndexOfBlockDays);
            }
            final String _tmpSyncState;
            _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_2 != 0;
            final String _tmpScope;
            _tmpScope = _cursor.getString(_cursorIndexOfScope);
            _result = new AppEntity(_tmpId,_tmpName,_tmpPackageId,_tmpPlatform,_tmpListType,_tmpDailyLimitMinutes,_tmpDailyLaunchLimit,_tmpAttrito,_tmpAttritoSecondi,_tmpSilenceNotifications,_tmpBlockFrom,_tmpBlockTo,_tmpBlockDays,_tmpSyncState,_tmpUpdatedAt,_tmpDeleted,_tmpScope);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The one-shot query object is released here, just as in get and all.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a String, int, long or boolean directly in
  // the code above, with no type converters involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
