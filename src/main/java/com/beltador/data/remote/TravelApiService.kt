package com.beltador.data.remote

/** Remote travel search API; the app currently serves results from [MockTravelDataSource]. */
interface TravelApiService
