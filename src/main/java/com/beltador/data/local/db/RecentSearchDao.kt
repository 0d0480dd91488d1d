/*
 * Room queries for recent_searches: the latest limit rows, newest timestamp first with the higher
 * id breaking ties, a plain insert that aborts on conflict, and a full wipe.
 */
package com.beltador.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentSearchDao {
    @Query("SELECT * FROM recent_searches ORDER BY timestamp DESC, id DESC LIMIT :limit")
    fun getRecentSearches(limit: Int): Flow<List<RecentSearchEntity>>

    @Insert
    suspend fun insert(search: RecentSearchEntity)

    @Query("DELETE FROM recent_searches")
    suspend fun deleteAll()
}
