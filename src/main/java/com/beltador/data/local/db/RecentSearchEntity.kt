/*
 * One row of recent_searches; id defaults to 0, so callers can omit it and SQLite assigns a new
 * one on insert.
 */
package com.beltador.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recent_searches")
data class RecentSearchEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val type: String,
    val title: String,
    val subtitle: String,
    val rawParams: String,
    val timestamp: Long
)
