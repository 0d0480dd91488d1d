/*
 * Room queries for search_cache: insert overwrites a conflicting row, getCache returns the row for
 * a key or null, and deleteExpired removes rows whose cachedAt is strictly below the given time.
 */
package com.beltador.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SearchCacheDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cache: SearchCacheEntity)

    @Query("SELECT * FROM search_cache WHERE cacheKey = :key LIMIT 1")
    suspend fun getCache(key: String): SearchCacheEntity?

    @Query("DELETE FROM search_cache WHERE cachedAt < :expiryTime")
    suspend fun deleteExpired(expiryTime: Long)
}
