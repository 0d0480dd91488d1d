/*
 * Stores and reads search cache rows with Room. Inserts go through a prepared insert-or-replace
 * adapter, lookups read one row by key, and a cutoff removes rows older than a given time. Each
 * method runs inside performSuspending, which is told whether the work is read-only and whether it
 * needs a transaction. Each statement is closed in a finally block.
 */
package com.beltador.data.local.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class SearchCacheDao_Impl(
  __db: RoomDatabase,
) : SearchCacheDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSearchCacheEntity: EntityInsertAdapter<SearchCacheEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSearchCacheEntity = object : EntityInsertAdapter<SearchCacheEntity>() {
      // With INSERT OR REPLACE, inserting an existing cacheKey overwrites that row's response and
      // timestamp instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `search_cache` (`cacheKey`,`responseJson`,`cachedAt`) VALUES (?,?,?)"

      // Bind indices are 1-based and follow the column order of the insert query.
      protected override fun bind(statement: SQLiteStatement, entity: SearchCacheEntity) {
        statement.bindText(1, entity.cacheKey)
        statement.bindText(2, entity.responseJson)
        statement.bindLong(3, entity.cachedAt)
      }
    }
  }

  public override suspend fun insert(cache: SearchCacheEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfSearchCacheEntity.insert(_connection, cache)
  }

  public override suspend fun getCache(key: String): SearchCacheEntity? {
    val _sql: String = "SELECT * FROM search_cache WHERE cacheKey = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cacheKey")
        val _columnIndexOfResponseJson: Int = getColumnIndexOrThrow(_stmt, "responseJson")
        val _columnIndexOfCachedAt: Int = getColumnIndexOrThrow(_stmt, "cachedAt")
        val _result: SearchCacheEntity?
        if (_stmt.step()) {
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpResponseJson: String
          _tmpResponseJson = _stmt.getText(_columnIndexOfResponseJson)
          val _tmpCachedAt: Long
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
          _result = SearchCacheEntity(_tmpCacheKey,_tmpResponseJson,_tmpCachedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteExpired(expiryTime: Long): Unit {
    // The comparison is strict: with expiryTime 1000, a row cached at 999 is deleted and one
    // cached at exactly 1000 is kept.
    val _sql: String = "DELETE FROM search_cache WHERE cachedAt < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, expiryTime)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed because every column is a String or a Long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
