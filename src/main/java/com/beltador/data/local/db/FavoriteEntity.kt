package com.beltador.data.local.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val itemId: String,
    val type: String,
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val basePriceEur: Double,
    val metadataJson: String,
    val createdAt: Long
)
