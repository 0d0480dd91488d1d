/*
 * Implements FavoriteDao with prepared SQLite statements. The two list queries share readFavorites
 * and the two count queries share readCount, so each row mapping lives in one place. The list and
 * count flows rerun whenever Room sees the favorites table change. Writes go through
 * performSuspending as transactions, while isFavoriteCount runs once as a read. Each statement is
 * bound before it is stepped and is closed in finally, even when reading fails.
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
public class FavoriteDao_Impl(
  __db: RoomDatabase,
) : FavoriteDao {
  private val __db: RoomDatabase

  /**
   * Built once in init; bind fills the eight placeholders in column order.
   */
  private val __insertAdapterOfFavoriteEntity: EntityInsertAdapter<FavoriteEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteEntity = object : EntityInsertAdapter<FavoriteEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `favorites` (`itemId`,`type`,`title`,`subtitle`,`imageUrl`,`basePriceEur`,`metadataJson`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteEntity) {
        statement.bindText(1, entity.itemId)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.subtitle)
        // imageUrl is the only nullable field, so it alone is bound through a null check; SQL NULL
        // is read back as null by readFavorites.
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpImageUrl)
        }
        statement.bindDouble(6, entity.basePriceEur)
        statement.bindText(7, entity.metadataJson)
        statement.bindLong(8, entity.createdAt)
      }
    }
  }

  /**
   * Runs as a write transaction; an existing itemId is overwritten, so re-adding a favourite
   * refreshes its fields and createdAt rather than adding a second row.
   */
  public override suspend fun insert(favorite: FavoriteEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfFavoriteEntity.insert(_connection, favorite)
  }

  public override fun getAllFavorites(): Flow<List<FavoriteEntity>> {
    val _sql: String = "SELECT * FROM favorites ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readFavorites(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The type is bound to the single placeholder before stepping; a type with no matches yields an
   * empty list.
   */
  public override fun getFavoritesByType(type: String): Flow<List<FavoriteEntity>> {
    val _sql: String = "SELECT * FROM favorites WHERE type = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        readFavorites(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isFavoriteCount(itemId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM favorites WHERE itemId = ?"
    // These flags mark a read-only call outside a transaction, unlike the writes, which pass false
    // and true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, itemId)
        readCount(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Gives the same count as isFavoriteCount, but emits it again whenever favorites changes, so
   * observers see an item being added or removed.
   */
  public override fun isFavorite(itemId: String): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM favorites WHERE itemId = ?"
    return createFlow(__db, false, arrayOf("favorites")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, itemId)
        readCount(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deleting an itemId that is not stored changes no row and raises no error.
   */
  public override suspend fun deleteByItemId(itemId: String): Unit {
    val _sql: String = "DELETE FROM favorites WHERE itemId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, itemId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) yields one row, read as a long and narrowed to Int; if step finds no row, the else
   * branch returns 0.
   */
  private fun readCount(_stmt: SQLiteStatement): Int {
    val _result: Int
    if (_stmt.step()) {
      _result = _stmt.getLong(0).toInt()
    } else {
      _result = 0
    }
    return _result
  }

  /**
   * Shared by both list queries; the caller binds any arguments first and closes the statement
   * afterwards, so this only steps through the rows and maps them in descending createdAt order.
   */
  private fun readFavorites(_stmt: SQLiteStatement): List<FavoriteEntity> {
    val _columnIndexOfItemId: Int = getColumnIndexOrThrow(_stmt, "itemId")
    val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
    val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
    val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
    val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
    val _columnIndexOfBasePriceEur: Int = getColumnIndexOrThrow(_stmt, "basePriceEur")
    val _columnIndexOfMetadataJson: Int = getColumnIndexOrThrow(_stmt, "metadataJson")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _result: MutableList<FavoriteEntity> = mutableListOf()
    while (_stmt.step()) {
      // isNull is checked before reading, since imageUrl is the only column that may hold NULL.
      val _tmpImageUrl: String?
      if (_stmt.isNull(_columnIndexOfImageUrl)) {
        _tmpImageUrl = null
      } else {
        _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
      }
      val _item: FavoriteEntity = FavoriteEntity(
        _stmt.getText(_columnIndexOfItemId),
        _stmt.getText(_columnIndexOfType),
        _stmt.getText(_columnIndexOfTitle),
        _stmt.getText(_columnIndexOfSubtitle),
        _tmpImageUrl,
        _stmt.getDouble(_columnIndexOfBasePriceEur),
        _stmt.getText(_columnIndexOfMetadataJson),
        _stmt.getLong(_columnIndexOfCreatedAt),
      )
      _result.add(_item)
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
