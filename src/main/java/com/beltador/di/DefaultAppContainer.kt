/*
 * Builds every dependency declared by AppContainer from one Android context, each behind a lazy
 * delegate that creates it on first read and returns that same instance afterward. Local storage
 * comes from one database, one settings data store and one token storage. Two OkHttp clients start
 * from one shared base builder: a plain one for AuthApi, and one that adds an auth interceptor and
 * a token authenticator for UserApi. Both clients are turned into Retrofit services against the
 * same base URL.
 */
package com.beltador.di

import android.content.Context

import com.example.BuildConfig
import com.squareup.moshi.Moshi
import com.beltador.data.local.auth.TokenStorage
import com.beltador.data.local.datastore.SettingsDataStore
import com.beltador.data.local.db.BeltaDorDatabase
import com.beltador.data.remote.AuthApi
import com.beltador.data.remote.AuthInterceptor
import com.beltador.data.remote.TokenAuthenticator
import com.beltador.data.remote.UserApi
import com.beltador.data.repository.AuthRepositoryImpl
import com.beltador.data.repository.BookingRepositoryImpl
import com.beltador.data.repository.CarRepositoryImpl
import com.beltador.data.repository.FavoritesRepositoryImpl
import com.beltador.data.repository.FlightRepositoryImpl
import com.beltador.data.repository.HotelRepositoryImpl
import com.beltador.data.repository.RecentSearchesRepositoryImpl
import com.beltador.data.repository.SettingsRepositoryImpl
import com.beltador.data.repository.SyncedUserRepository
import com.beltador.data.repository.UserRepositoryImpl
import com.beltador.domain.repository.AuthRepository
import com.beltador.domain.repository.BookingRepository
import com.beltador.domain.repository.CarRepository
import com.beltador.domain.repository.FavoritesRepository
import com.beltador.domain.repository.FlightRepository
import com.beltador.domain.repository.HotelRepository
import com.beltador.domain.repository.RecentSearchesRepository
import com.beltador.domain.repository.SettingsRepository
import com.beltador.domain.repository.UserRepository
import com.beltador.domain.usecase.FilterAndSortCarsUseCase
import com.beltador.domain.usecase.FilterAndSortFlightsUseCase
import com.beltador.domain.usecase.FilterAndSortHotelsUseCase
import com.beltador.domain.usecase.ValidateCarSearchUseCase
import com.beltador.domain.usecase.ValidateFlightSearchUseCase
import com.beltador.domain.usecase.ValidateHotelSearchUseCase

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Keeps the context for its whole life, since the database, the settings data store and the token
 * storage each take it when first built.
 */
class DefaultAppContainer(private val context: Context) : AppContainer {

    /**
     * The default lazy mode is synchronized, so several threads reading this at the same time
     * still produce only one instance.
     */
    private val database: BeltaDorDatabase by lazy {
        BeltaDorDatabase.getDatabase(context)
    }

    private val settingsDataStore: SettingsDataStore by lazy {
        SettingsDataStore(context)
    }

    private val moshi: Moshi by lazy {
        Moshi.Builder().build()
    }

    /**
     * This single TokenStorage instance is handed to the interceptor, the authenticator, the auth
     * repository and the synced user repository.
     */
    private val tokenStorage: TokenStorage by lazy {
        TokenStorage(context)
    }

    // Client without auth interceptor, used for AuthApi
    private val authHttpClient: OkHttpClient by lazy {
        baseHttpClient().build()
    }

    /**
     * The token authenticator in apiHttpClient needs this service, so building it on apiHttpClient
     * would make the two lazy values depend on each other.
     */
    private val authApi: AuthApi by lazy {
        retrofit(authHttpClient).create(AuthApi::class.java)
    }

    // Client with auth interceptor and token authenticator, used for UserApi
    private val apiHttpClient: OkHttpClient by lazy {
        baseHttpClient()
            .addInterceptor(AuthInterceptor(tokenStorage))
            .authenticator(TokenAuthenticator(tokenStorage, authApi))
            .build()
    }

    private val userApi: UserApi by lazy {
        retrofit(apiHttpClient).create(UserApi::class.java)
    }

    /**
     * This settings-backed repository goes straight to authRepository and is also wrapped by the
     * public userRepository, so both work on the same local instance.
     */
    private val localUserRepository: UserRepository by lazy {
        UserRepositoryImpl(settingsDataStore)
    }

    override val authRepository: AuthRepository by lazy {
        AuthRepositoryImpl(authApi, userApi, tokenStorage, localUserRepository, moshi)
    }

    /**
     * The flight, hotel and car repositories each call searchCacheDao() on the same lazily opened
     * database.
     */
    override val flightRepository: FlightRepository by lazy {
        FlightRepositoryImpl(null, database.searchCacheDao())
    }

    override val hotelRepository: HotelRepository by lazy {
        HotelRepositoryImpl(database.searchCacheDao())
    }

    override val carRepository: CarRepository by lazy {
        CarRepositoryImpl(database.searchCacheDao())
    }

    override val favoritesRepository: FavoritesRepository by lazy {
        FavoritesRepositoryImpl(database.favoriteDao())
    }

    override val recentSearchesRepository: RecentSearchesRepository by lazy {
        RecentSearchesRepositoryImpl(database.recentSearchDao())
    }

    override val settingsRepository: SettingsRepository by lazy {
        SettingsRepositoryImpl(settingsDataStore)
    }

    /**
     * Combines the local repository with the user API, the auth repository and the token storage.
     * Reading this property first also builds authRepository, both APIs and their clients.
     */
    override val userRepository: UserRepository by lazy {
        SyncedUserRepository(localUserRepository, userApi, authRepository, tokenStorage)
    }

    override val bookingRepository: BookingRepository by lazy {
        BookingRepositoryImpl(database.bookingDao())
    }

    /**
     * The use cases take no arguments, and each is built once on first read and then reused.
     */
    override val validateFlightSearchUseCase: ValidateFlightSearchUseCase by lazy {
        ValidateFlightSearchUseCase()
    }

    override val validateHotelSearchUseCase: ValidateHotelSearchUseCase by lazy {
        ValidateHotelSearchUseCase()
    }

    override val validateCarSearchUseCase: ValidateCarSearchUseCase by lazy {
        ValidateCarSearchUseCase()
    }

    override val filterAndSortFlightsUseCase: FilterAndSortFlightsUseCase by lazy {
        FilterAndSortFlightsUseCase()
    }

    override val filterAndSortHotelsUseCase: FilterAndSortHotelsUseCase by lazy {
        FilterAndSortHotelsUseCase()
    }

    override val filterAndSortCarsUseCase: FilterAndSortCarsUseCase by lazy {
        FilterAndSortCarsUseCase()
    }

    /**
     * Returns a new builder on each call, so the interceptors added for apiHttpClient do not leak
     * into authHttpClient. Timeouts are 15 seconds to connect and 30 seconds to read or write.
     */
    private fun baseHttpClient(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .apply {
                // Debug builds log only request and response lines at BASIC level, and release
                // builds add no logging interceptor.
                if (BuildConfig.DEBUG) {
                    addInterceptor(HttpLoggingInterceptor().apply {
                        level = HttpLoggingInterceptor.Level.BASIC
                    })
                }
            }
    }

    /**
     * Builds a new Retrofit for each client. All of them use the same base URL and the shared
     * Moshi instance for JSON conversion.
     */
    private fun retrofit(client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BuildConfig.AUTH_BASE_URL)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
    }
}
