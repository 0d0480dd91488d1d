/*
 * Converts recent-search rows between the database entity and the domain RecentSearchItem. Reads
 * are exposed as a Flow that re-maps each emitted list. Writes and clears switch to the injected
 * dispatcher, which is IO unless the caller passes another one, such as a test dispatcher.
 */
package com.beltador.data.repository

import com.beltador.data.local.db.RecentSearchDao
import com.beltador.data.local.db.RecentSearchEntity
import com.beltador.domain.model.ItemType
import com.beltador.domain.model.RecentSearchItem
import com.beltador.domain.repository.RecentSearchesRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RecentSearchesRepositoryImpl(
    private val recentSearchDao: RecentSearchDao,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : RecentSearchesRepository {
    
    override fun getRecentSearches(limit: Int): Flow<List<RecentSearchItem>> {
        // Each list the DAO emits for the limit is converted item by item, so the order and length
        // come from the DAO query. This mapping runs in the collector's context, not on the
        // dispatcher.
        return recentSearchDao.getRecentSearches(limit).map { entities ->
            entities.map { entity ->
                RecentSearchItem(
                    id = entity.id,
                    // Unknown stored type names fall back to FLIGHT
                    type = try { ItemType.valueOf(entity.type) } catch(e: Exception) { ItemType.FLIGHT },
                    title = entity.title,
                    subtitle = entity.subtitle,
                    rawParams = entity.rawParams,
                    timestamp = entity.timestamp
                )
            }
        }
    }
    
    override suspend fun addRecentSearch(search: RecentSearchItem) {
        withContext(dispatcher) {
            // The item's id is not copied, so the entity keeps its own default id. The type is
            // stored as its enum name, which valueOf reads back when the list is built.
            recentSearchDao.insert(
                RecentSearchEntity(
                    type = search.type.name,
                    title = search.title,
                    subtitle = search.subtitle,
                    rawParams = search.rawParams,
                    timestamp = search.timestamp
                )
            )
        }
    }
    
    override suspend fun clearHistory() {
        withContext(dispatcher) {
            recentSearchDao.deleteAll()
        }
    }
}
