/*
 * Bridges the favorites DAO to the domain layer by mapping stored rows to FavoriteItem values and
 * back. Observable reads wrap the DAO's Flows and map each emitted list or count. One-shot calls
 * switch to the injected dispatcher. Favorites are keyed by itemId for lookups, toggling and
 * removal.
 */
package com.beltador.data.repository

import com.beltador.data.local.db.FavoriteDao
import com.beltador.data.local.db.FavoriteEntity
import com.beltador.domain.model.FavoriteItem
import com.beltador.domain.model.ItemType
import com.beltador.domain.repository.FavoritesRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Implémentation de [FavoritesRepository] adossée à [FavoriteDao].
 *
 * Les lectures observables passent par des Flow ; les opérations ponctuelles
 * s'exécutent sur le [CoroutineDispatcher] fourni (Dispatchers.IO par défaut).
 */
class FavoritesRepositoryImpl(
    private val favoriteDao: FavoriteDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : FavoritesRepository {

    override fun getAllFavorites(): Flow<List<FavoriteItem>> {
        return favoriteDao.getAllFavorites().map { entities ->
            entities.map { it.toDomain() }
        }
    }

    override fun getFavoritesByType(type: ItemType): Flow<List<FavoriteItem>> {
        // The enum's name string is the stored type key, matching what toEntity writes.
        return favoriteDao.getFavoritesByType(type.name).map { entities ->
            entities.map { it.toDomain() }
        }
    }

    override suspend fun isFavorite(itemId: String): Boolean {
        return withContext(dispatcher) {
            // Membership is a row count for the id, and any count above zero means favorited.
            favoriteDao.isFavoriteCount(itemId) > 0
        }
    }

    override fun isFavoriteFlow(itemId: String): Flow<Boolean> {
        // Applies the same count-to-boolean rule as isFavorite, re-evaluated on every DAO
        // emission.
        return favoriteDao.isFavorite(itemId).map { count -> count > 0 }
    }

    /**
     * Returns the state after the call: true when the item was just added, false when it was
     * removed. The check and the write both run inside one withContext block.
     */
    override suspend fun toggleFavorite(item: FavoriteItem): Boolean {
        return withContext(dispatcher) {
            val isCurrentlyFavorite = favoriteDao.isFavoriteCount(item.itemId) > 0
            if (isCurrentlyFavorite) {
                favoriteDao.deleteByItemId(item.itemId)
                false
            } else {
                favoriteDao.insert(item.toEntity())
                true
            }
        }
    }

    override suspend fun removeFavorite(itemId: String) {
        withContext(dispatcher) {
            favoriteDao.deleteByItemId(itemId)
        }
    }

    // Un type inconnu en base retombe sur FLIGHT
    private fun FavoriteEntity.toDomain() = FavoriteItem(
        id = itemId,
        itemId = itemId,
        type = try { ItemType.valueOf(type) } catch (_: Exception) { ItemType.FLIGHT },
        title = title,
        subtitle = subtitle,
        imageUrl = imageUrl,
        basePriceEur = basePriceEur,
        metadataJson = metadataJson,
        createdAt = createdAt
    )

    private fun FavoriteItem.toEntity() = FavoriteEntity(
        itemId = itemId,
        type = type.name,
        title = title,
        subtitle = subtitle,
        imageUrl = imageUrl,
        basePriceEur = basePriceEur,
        metadataJson = metadataJson,
        createdAt = createdAt
    )
}
