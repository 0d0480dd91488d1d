/*
 * Implements BookingDao by preparing SQLite statements on connections that Room hands out. The
 * insert adapter is built once in init and maps the eight entity fields to the eight placeholders
 * of an INSERT OR REPLACE, in column order. getAllBookings returns a flow whose block reruns
 * whenever Room sees the bookings table change, while insert and deleteAll run once per call as
 * writes. Every prepared statement is closed in a finally block, so a failing bind or read still
 * releases it.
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
public class BookingDao_Impl(
  __db: RoomDatabase,
) : BookingDao {
  private val __db: RoomDatabase

  /**
   * Shared by every insert call; bind must keep the placeholder order of the INSERT text, e.g.
   * position 6 takes priceEur as a double and 7 takes timestamp as a long.
   */
  private val __insertAdapterOfBookingEntity: EntityInsertAdapter<BookingEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfBookingEntity = object : EntityInsertAdapter<BookingEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `bookings` (`bookingId`,`type`,`title`,`subtitle`,`details`,`priceEur`,`timestamp`,`status`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BookingEntity) {
        statement.bindText(1, entity.bookingId)
        statement.bindText(2, entity.type)
        statement.bindText(3, entity.title)
        statement.bindText(4, entity.subtitle)
        statement.bindText(5, entity.details)
        statement.bindDouble(6, entity.priceEur)
        statement.bindLong(7, entity.timestamp)
        statement.bindText(8, entity.status)
      }
    }
  }

  /**
   * The two flags mark a write run inside a transaction; a booking whose bookingId is already
   * stored replaces that row.
   */
  public override suspend fun insert(booking: BookingEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfBookingEntity.insert(_connection, booking)
  }

  public override fun getAllBookings(): Flow<List<BookingEntity>> {
    val _sql: String = "SELECT * FROM bookings ORDER BY timestamp DESC"
    // Listing bookings as the watched table makes each insert or deleteAll push a fresh list to
    // collectors.
    return createFlow(__db, false, arrayOf("bookings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run, and a missing column throws before
        // any row is read.
        val _columnIndexOfBookingId: Int = getColumnIndexOrThrow(_stmt, "bookingId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSubtitle: Int = getColumnIndexOrThrow(_stmt, "subtitle")
        val _columnIndexOfDetails: Int = getColumnIndexOrThrow(_stmt, "details")
        val _columnIndexOfPriceEur: Int = getColumnIndexOrThrow(_stmt, "priceEur")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<BookingEntity> = mutableListOf()
        // Each step moves to the next row and returns false after the last, so an empty table
        // yields an empty list.
        while (_stmt.step()) {
          val _item: BookingEntity = BookingEntity(
            _stmt.getText(_columnIndexOfBookingId),
            _stmt.getText(_columnIndexOfType),
            _stmt.getText(_columnIndexOfTitle),
            _stmt.getText(_columnIndexOfSubtitle),
            _stmt.getText(_columnIndexOfDetails),
            _stmt.getDouble(_columnIndexOfPriceEur),
            _stmt.getLong(_columnIndexOfTimestamp),
            _stmt.getText(_columnIndexOfStatus),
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
    val _sql: String = "DELETE FROM bookings"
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
