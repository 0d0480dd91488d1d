/*
 * Declares the Room database over four entity tables and hands out one shared instance per process
 * through a lazily built, double-checked singleton. Callers reach each table through its DAO
 * getter.
 */
package com.beltador.data.local.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [
        RecentSearchEntity::class,
        SearchCacheEntity::class,
        FavoriteEntity::class,
        BookingEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class BeltaDorDatabase : RoomDatabase() {
    abstract fun recentSearchDao(): RecentSearchDao
    abstract fun searchCacheDao(): SearchCacheDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun bookingDao(): BookingDao

    companion object {
        @Volatile
        private var INSTANCE: BeltaDorDatabase? = null

        fun getDatabase(context: Context): BeltaDorDatabase {
            return INSTANCE ?: synchronized(this) {
                // This second check runs inside the lock, so a thread that waited here returns the
                // instance the first thread built instead of building another.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    BeltaDorDatabase::class.java,
                    "travel_search_db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
