/*
 * Defines the on-disk SQLite schema for four tables (favorites, recent_searches, search_cache and
 * bookings) and hands out one lazily built DAO per table. When Room opens the database it calls
 * the delegate from createOpenDelegate: createAllTables builds a fresh schema, onValidateSchema
 * compares every live table with the expected column layout, and onOpen starts change tracking.
 * The invalidation tracker, clearAllTables and dropAllTables each name the same four tables, so a
 * table added to one of them must be added to all of them. The DAOs receive this database instance
 * and share its connections.
 */
package com.beltador.data.local.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Concrete database class whose DAO fields and schema strings must stay in step with the entity
 * classes named in the validation messages below.
 */
@Suppress("ktlint:standard:max-line-length")
class BeltaDorDatabase_Impl : BeltaDorDatabase() {
    /**
     * Each DAO is built on first access by its accessor at the end of the class. The default lazy
     * mode is synchronized, so concurrent first calls still create only one instance per database
     * object.
     */
    private val _favoriteDao: Lazy<FavoriteDao> =
        lazy {
            FavoriteDao_Impl(this)
        }

    private val _recentSearchDao: Lazy<RecentSearchDao> =
        lazy {
            RecentSearchDao_Impl(this)
        }

    private val _searchCacheDao: Lazy<SearchCacheDao> =
        lazy {
            SearchCacheDao_Impl(this)
        }

    private val _bookingDao: Lazy<BookingDao> =
        lazy {
            BookingDao_Impl(this)
        }

    /**
     * Room uses this delegate for every open. The first constructor argument is schema version 2,
     * and the first hash is the one stored in room_master_table by createAllTables.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate =
            object : RoomOpenDelegate(2, "ced1f56d9248672efc9732fed37d447f", "3063e5d9fd67a1134990a7c19a1dcadd") {
                // Runs only on a brand-new database. IF NOT EXISTS keeps a repeated run from
                // failing on tables that already exist.
                override fun createAllTables(connection: SQLiteConnection) {
                    // favorites is keyed by the text itemId, so there is at most one row per item.
                    // imageUrl is its only column that may hold NULL.
                    connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `favorites` (`itemId` TEXT NOT NULL, `type` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `imageUrl` TEXT, `basePriceEur` REAL NOT NULL, " +
                            "`metadataJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`itemId`))",
                    )
                    // AUTOINCREMENT makes SQLite never reuse an id, even after the row with the
                    // highest id is deleted. New searches therefore always get larger ids than
                    // earlier ones.
                    connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `recent_searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT " +
                            "NULL, `type` TEXT NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `rawParams` " +
                            "TEXT NOT NULL, `timestamp` INTEGER NOT NULL)",
                    )
                    // One row per cacheKey. cachedAt is stored as an INTEGER next to the raw
                    // response text.
                    connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `search_cache` (`cacheKey` TEXT NOT NULL, `responseJson` TEXT NOT " +
                            "NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`cacheKey`))",
                    )
                    // Every bookings column is NOT NULL, including status and the REAL priceEur.
                    connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS `bookings` (`bookingId` TEXT NOT NULL, `type` TEXT NOT NULL, " +
                            "`title` TEXT NOT NULL, `subtitle` TEXT NOT NULL, `details` TEXT NOT NULL, `priceEur` REAL " +
                            "NOT NULL, `timestamp` INTEGER NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`bookingId`))",
                    )
                    connection.execSQL(
                        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                    )
                    // INSERT OR REPLACE overwrites the single bookkeeping row instead of adding a
                    // second one, so a rerun leaves exactly one stored hash.
                    connection.execSQL(
                        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, " +
                            "'ced1f56d9248672efc9732fed37d447f')",
                    )
                }

                // Removes only the four entity tables. room_master_table stays, and its row is
                // rewritten by the next createAllTables.
                override fun dropAllTables(connection: SQLiteConnection) {
                    connection.execSQL("DROP TABLE IF EXISTS `favorites`")
                    connection.execSQL("DROP TABLE IF EXISTS `recent_searches`")
                    connection.execSQL("DROP TABLE IF EXISTS `search_cache`")
                    connection.execSQL("DROP TABLE IF EXISTS `bookings`")
                }

                // Intentionally empty: no seed rows or extra setup follow table creation.
                override fun onCreate(connection: SQLiteConnection) {
                }

                // Must run on every open, not only on creation, so that observers of the four
                // tables are notified of writes made through this connection.
                override fun onOpen(connection: SQLiteConnection) {
                    internalInitInvalidationTracker(connection)
                }

                // Clears full-text-search sync triggers before migrations run. The tracker below
                // registers no shadow tables, so normally there is nothing to drop.
                override fun onPreMigrate(connection: SQLiteConnection) {
                    dropFtsSyncTriggers(connection)
                }

                // Intentionally empty: no work is needed after a migration.
                override fun onPostMigrate(connection: SQLiteConnection) {
                }

                // For each table, builds the expected column set, reads the live definition and
                // compares the two. It returns on the first mismatch, checking tables in the order
                // favorites, recent_searches, search_cache, bookings. Only when all four match
                // does it report success.
                override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                    val _columnsFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    // Column arguments are name, SQL type, not-null, primary-key position, default
                    // and origin. Position 1 marks the first (here the only) key column, and 0
                    // means the column is not part of the key.
                    _columnsFavorites.put("itemId", TableInfo.Column("itemId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsFavorites.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsFavorites.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsFavorites.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // Not-null false must match the nullable imageUrl in the CREATE statement; a
                    // NOT NULL live column would fail validation.
                    _columnsFavorites.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsFavorites.put("basePriceEur", TableInfo.Column("basePriceEur", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsFavorites.put("metadataJson", TableInfo.Column("metadataJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsFavorites.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // Empty foreign-key and index sets are part of the expectation, so a live
                    // table carrying an extra index or foreign key would not match.
                    val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites, _foreignKeysFavorites, _indicesFavorites)
                    val _existingFavorites: TableInfo = read(connection, "favorites")
                    // The message names the mapped entity class and prints both table
                    // descriptions, which shows exactly which column differs.
                    if (!_infoFavorites.equals(_existingFavorites)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            "favorites(com.beltador.data.local.db.FavoriteEntity).\n" +
                                " Expected:\n" + _infoFavorites + "\n" +
                                " Found:\n" + _existingFavorites,
                        )
                    }
                    val _columnsRecentSearches: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    // Although id is AUTOINCREMENT, it is still described as a plain INTEGER key
                    // at position 1.
                    _columnsRecentSearches.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsRecentSearches.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsRecentSearches.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsRecentSearches.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsRecentSearches.put("rawParams", TableInfo.Column("rawParams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsRecentSearches.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysRecentSearches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesRecentSearches: MutableSet<TableInfo.Index> = mutableSetOf()
                    // Same pattern as favorites, using the six recent_searches columns.
                    val _infoRecentSearches: TableInfo =
                        TableInfo("recent_searches", _columnsRecentSearches, _foreignKeysRecentSearches, _indicesRecentSearches)
                    val _existingRecentSearches: TableInfo = read(connection, "recent_searches")
                    if (!_infoRecentSearches.equals(_existingRecentSearches)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            "recent_searches(com.beltador.data.local.db.RecentSearchEntity).\n" +
                                " Expected:\n" + _infoRecentSearches + "\n" +
                                " Found:\n" + _existingRecentSearches,
                        )
                    }
                    val _columnsSearchCache: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    // search_cache has the fewest columns: a text key, the response text and a
                    // timestamp.
                    _columnsSearchCache.put("cacheKey", TableInfo.Column("cacheKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSearchCache.put("responseJson", TableInfo.Column("responseJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSearchCache.put("cachedAt", TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysSearchCache: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesSearchCache: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoSearchCache: TableInfo =
                        TableInfo("search_cache", _columnsSearchCache, _foreignKeysSearchCache, _indicesSearchCache)
                    val _existingSearchCache: TableInfo = read(connection, "search_cache")
                    if (!_infoSearchCache.equals(_existingSearchCache)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            "search_cache(com.beltador.data.local.db.SearchCacheEntity).\n" +
                                " Expected:\n" + _infoSearchCache + "\n" +
                                " Found:\n" + _existingSearchCache,
                        )
                    }
                    // bookings mirrors favorites in shape but is keyed by bookingId and adds
                    // status and details.
                    val _columnsBookings: MutableMap<String, TableInfo.Column> = mutableMapOf()
                    _columnsBookings.put("bookingId", TableInfo.Column("bookingId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("subtitle", TableInfo.Column("subtitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("details", TableInfo.Column("details", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("priceEur", TableInfo.Column("priceEur", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsBookings.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysBookings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                    val _indicesBookings: MutableSet<TableInfo.Index> = mutableSetOf()
                    val _infoBookings: TableInfo = TableInfo("bookings", _columnsBookings, _foreignKeysBookings, _indicesBookings)
                    val _existingBookings: TableInfo = read(connection, "bookings")
                    if (!_infoBookings.equals(_existingBookings)) {
                        return RoomOpenDelegate.ValidationResult(
                            false,
                            "bookings(com.beltador.data.local.db.BookingEntity).\n" +
                                " Expected:\n" + _infoBookings + "\n" +
                                " Found:\n" + _existingBookings,
                        )
                    }
                    // Reached only after all four tables matched. No message is needed on success.
                    return RoomOpenDelegate.ValidationResult(true, null)
                }
            }
        return _openDelegate
    }

    /**
     * Both maps are empty because no FTS shadow tables or views exist. The four names are the
     * tables whose writes are observed and must match the CREATE statements exactly.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = mutableMapOf<String, String>()
        val _viewTables = mutableMapOf<String, MutableSet<String>>()
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorites", "recent_searches", "search_cache", "bookings")
    }

    /**
     * False tells performClear that no foreign keys are declared, which holds because every
     * foreign-key set above is empty. Only rows are removed; the tables themselves remain.
     */
    override fun clearAllTables() {
        super.performClear(false, "favorites", "recent_searches", "search_cache", "bookings")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation asks for, so Room can
     * check that the builder supplies every one of them.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(RecentSearchDao::class, RecentSearchDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(SearchCacheDao::class, SearchCacheDao_Impl.getRequiredConverters())
        _typeConvertersMap.put(BookingDao::class, BookingDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * Returns an empty set: this class declares no automatic-migration specs.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so moving a version-2 database to another schema relies on migrations
     * given to the builder rather than any created here.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * Each accessor returns the same DAO instance for the life of this database object,
     * constructing it on the first call.
     */
    override fun favoriteDao(): FavoriteDao = _favoriteDao.value

    override fun recentSearchDao(): RecentSearchDao = _recentSearchDao.value

    override fun searchCacheDao(): SearchCacheDao = _searchCacheDao.value

    override fun bookingDao(): BookingDao = _bookingDao.value
}
