package com.beltador.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local storage for searches (Offline Caching)
 */
@Entity(tableName = "search_cache")
data class SearchCacheEntity(
    @PrimaryKey val cacheKey: String,
    val responseJson: String,
    val cachedAt: Long = System.currentTimeMillis()
)
