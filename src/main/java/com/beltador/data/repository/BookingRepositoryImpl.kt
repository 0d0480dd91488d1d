package com.beltador.data.repository

import com.beltador.data.local.db.BookingDao
import com.beltador.data.local.db.BookingEntity
import com.beltador.domain.model.BookingItem
import com.beltador.domain.model.ItemType
import com.beltador.domain.repository.BookingRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [BookingDao] üzerinden veri okuyan ve yazan [BookingRepository] implementasyonu.
 *
 * - DAO yazma çağrıları [kotlinx.coroutines.withContext] `(dispatcher)` ile sarılır
 * - Dispatcher constructor ile verilir; varsayılanı [Dispatchers.IO]
 * - Domain → Data ve Data → Domain dönüşüm mantığı burada yaşar (DAO'ya sızmaz)
 */
class BookingRepositoryImpl(
    private val bookingDao: BookingDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BookingRepository {

    /**
     * Tüm kaydedilmiş rezervasyonları soyut [BookingItem] domain modeli olarak emit eder.
     *
     * DAO, [BookingEntity.type] alanını [ItemType.name] string'i olarak saklar;
     * bilinmeyen değerler [ItemType.FLIGHT]'a fallback yapılır.
     */
    override val bookings: Flow<List<BookingItem>> =
        bookingDao.getAllBookings().map { entities ->
            entities.map { e ->
                BookingItem(
                    id          = e.bookingId,
                    type        = try { ItemType.valueOf(e.type) } catch (ex: Exception) { ItemType.FLIGHT },
                    title       = e.title,
                    subtitle    = e.subtitle,
                    details     = e.details,
                    priceEur    = e.priceEur,
                    timestamp   = e.timestamp,
                    status      = e.status,
                )
            }
        }

    /**
     * Yeni bir rezervasyon kaydını yerel veritabanına ekler.
     *
     * [dispatcher] üzerinde [withContext] bloğu içinde çağrılır.
     */
    override suspend fun createBooking(booking: BookingItem) {
        // Moves the write onto the injected dispatcher, Dispatchers.IO unless another is passed,
        // so callers need not choose a thread themselves.
        withContext(dispatcher) {
            // The type is stored as the enum name, so renaming an ItemType constant makes existing
            // rows read back as FLIGHT in bookings.
            bookingDao.insert(
                BookingEntity(
                    bookingId  = booking.id,
                    type       = booking.type.name,
                    title      = booking.title,
                    subtitle   = booking.subtitle,
                    details    = booking.details,
                    priceEur   = booking.priceEur,
                    timestamp  = booking.timestamp,
                    status     = booking.status,
                )
            )
        }
    }

    /**
     * Tüm rezervasyonları yerel veritabanından temizler.
     *
     * [dispatcher] üzerinde [withContext] bloğu içinde çağrılır.
     */
    override suspend fun clearBookings() {
        // Runs on the same injected dispatcher as createBooking, so the delete never executes in
        // the caller's coroutine context.
        withContext(dispatcher) { bookingDao.deleteAll() }
    }
}
