/*
 * Room queries for favorites, keyed by itemId: live lists with the newest createdAt first, either
 * all of them or one type, membership as a one-shot or live count, an insert that overwrites the
 * same item, and delete by item id.
 */
package com.beltador.data.local.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY createdAt DESC")
    fun getAllFavorites(): Flow<List<FavoriteEntity>>

    @Query("SELECT * FROM favorites WHERE type = :type ORDER BY createdAt DESC")
    fun getFavoritesByType(type: String): Flow<List<FavoriteEntity>>

    /**
     * Because itemId is the primary key, both counts are 0 or 1.
     */
    @Query("SELECT COUNT(*) FROM favorites WHERE itemId = :itemId")
    suspend fun isFavoriteCount(itemId: String): Int

    @Query("SELECT COUNT(*) FROM favorites WHERE itemId = :itemId")
    fun isFavorite(itemId: String): Flow<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE itemId = :itemId")
    suspend fun deleteByItemId(itemId: String)
}
