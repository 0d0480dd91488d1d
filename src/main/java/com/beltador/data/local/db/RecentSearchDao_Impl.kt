/*
 * Implements RecentSearchDao with prepared SQLite statements. Inserts leave id assignment to the
 * database. getRecentSearches returns a flow that rereads the newest rows, capped by the bound
 * limit, whenever Room sees recent_searches change. deleteAll clears the table in one write
 * transaction. Statements are closed in finally blocks whether or not stepping succeeds.
 */
package com.beltador.data.local.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class RecentSearchDao_Impl(
  __db: RoomDatabase,
) : RecentSearchDao {
  private val __db: RoomDatabase

  /**
   * Uses INSERT OR ABORT, so a nonzero id that already exists fails the insert with a constraint
   * error instead of replacing the row.
   */
  private val __insertAdapterOfRecentSearchEntity: EntityInsertAdapter<RecentSearchEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRecentSearchEntity = object : EntityInsertAdapter<RecentSearchEntity>() {
      // nullif turns the default id 0 into NULL, so SQLite assigns the next AUTOINCREMENT id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `recent_searches` (`id`,`type`,`title`,`subtitle`,`rawParams`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecentSearchEntity) {
        // A nonzero id is stored as given; the query swaps only 0 for a generated id.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.subtitle)
        statement.bindText(5, entity.rawParams)
        statement.bindLong(6, entity.timestamp)
      }
    }
  }

  public override suspend fun insert(search: RecentSearchEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfRecentSearchEntity.insert(_connection, search)
  }

  public override fun getRecentSearches(limit: Int): Flow<List<RecentSearchEntity>> {
    // The id tiebreak orders searches with equal timestamps: the later insert has the larger
    // AUTOINCREMENT id and comes first.
    val _sql: String = "SELECT * FROM recent_searches ORDER BY timestamp DESC, id DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("recent_searches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The limit is bound as a long; with limit 5 and eight stored rows the flow emits the
        // newest five, and SQLite treats a negative limit as no cap.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Columns are resolved after binding, once per rerun, and a missing column throws before
        // any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfRawParams: Int = getColumnIndexOrThrow(_stmt, "rawParams")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<RecentSearchEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecentSearchEntity = RecentSearchEntity(
            _stmt.getLong(_columnIndexOfId),
            _stmt.getText(_columnIndexOfType),
            _stmt.getText(_columnIndexOfTitle),
            _stmt.getText(_columnIndexOfSubtitle),
            _stmt.getText(_columnIndexOfRawParams),
            _stmt.getLong(_columnIndexOfTimestamp),
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM recent_searches"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
