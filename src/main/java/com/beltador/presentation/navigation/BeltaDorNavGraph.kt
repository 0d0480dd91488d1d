/*
 * Builds the app's whole Compose UI: a themed Scaffold whose bottom bar switches between top-level
 * tabs, over a NavHost that maps each route to its screen. Settings are collected first, so the
 * theme, the currency passed to screens and the flight form defaults all follow them. The flight,
 * hotel, car, favorites and profile view models are created once, above the NavHost, and each
 * instance is handed to every screen of its category, so search, results and details screens share
 * one form and one result state. Screens receive callbacks that drive the NavController, and
 * booking and registration callbacks go to the profile view model.
 */
package com.beltador.presentation.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.beltador.BeltaDorApplication
import com.beltador.domain.model.CabinClass
import com.beltador.domain.model.ItemType
import com.beltador.presentation.auth.CheckEmailScreen
import com.beltador.presentation.auth.LoginScreen
import com.beltador.presentation.auth.LoginViewModel
import com.beltador.presentation.auth.RegisterScreen
import com.beltador.presentation.auth.RegisterViewModel
import com.beltador.presentation.cars.CarDetailsScreen
import com.beltador.presentation.cars.CarResultsScreen
import com.beltador.presentation.cars.CarSearchScreen
import com.beltador.presentation.cars.CarViewModel
import com.beltador.presentation.favorites.FavoritesScreen
import com.beltador.presentation.favorites.FavoritesViewModel
import com.beltador.presentation.flights.FlightDetailsScreen
import com.beltador.presentation.flights.FlightResultsScreen
import com.beltador.presentation.flights.FlightSearchScreen
import com.beltador.presentation.flights.FlightViewModel
import com.beltador.presentation.home.HomeScreen
import com.beltador.presentation.hotels.HotelDetailsScreen
import com.beltador.presentation.hotels.HotelResultsScreen
import com.beltador.presentation.hotels.HotelSearchScreen
import com.beltador.presentation.hotels.HotelViewModel
import com.beltador.presentation.profile.ProfileScreen
import com.beltador.presentation.profile.ProfileViewModel
import com.beltador.presentation.settings.SettingsScreen
import com.beltador.presentation.settings.SettingsViewModel
import com.beltador.presentation.theme.BeltaDorTheme

/**
 * Root composable with no parameters; it pulls its dependencies from the application container and
 * keeps its own state only in the remembered NavController and the saveable flight defaults.
 */
@Composable
fun BeltaDorApp() {
    val context = LocalContext.current
    // Throws ClassCastException if the application class is not BeltaDorApplication. Every
    // repository and use case below comes from this container.
    val app = context.applicationContext as BeltaDorApplication
    val container = app.container
    
    // Global state observables
    val settingsViewModel: SettingsViewModel = viewModel(factory = SettingsViewModel.provideFactory(container.settingsRepository))
    val settingsState by settingsViewModel.settings.collectAsState()
    
    // Theme wrapper
    BeltaDorTheme(themeMode = settingsState.themeMode) {
        // Remembered inside the theme block; every navigate and popBackStack call below goes
        // through this one controller.
        val navController = rememberNavController()
        
        // View model factories
        val flightViewModel: FlightViewModel = viewModel(factory = FlightViewModel.provideFactory(
            container.flightRepository, container.favoritesRepository, container.recentSearchesRepository, container.validateFlightSearchUseCase, container.filterAndSortFlightsUseCase
        ))
        // The flight form takes the stored search defaults when they arrive and whenever one changes;
        // children and infants stay as the form holds them. The defaults last handed on are saved, so a
        // recreation of the activity doesn't overwrite what was picked on the form.
        var handedDefaults by rememberSaveable { mutableStateOf<Pair<CabinClass, Int>?>(null) }
        val defaults = settingsState.defaultCabinClass to settingsState.defaultPassengers
        LaunchedEffect(defaults) {
            // Pair equality is structural. Take a saved handedDefaults of (cabin class C, 2) and
            // settings that still hold (C, 2) after a recreation: the effect restarts, the
            // comparison matches, and the form is left untouched.
            if (defaults == handedDefaults) return@LaunchedEffect
            handedDefaults = defaults
            flightViewModel.updateCabinClass(settingsState.defaultCabinClass)
            // Read after updateCabinClass and just before updatePassengers, so the form's current
            // children and infants counts are passed back unchanged and only the first count takes
            // the stored default.
            val form = flightViewModel.formState.value
            flightViewModel.updatePassengers(settingsState.defaultPassengers, form.children, form.infants)
        }
        // These view models are created at this level rather than inside a composable destination,
        // so they belong to the enclosing owner and not to a back stack entry. They survive
        // navigation between their screens, and Home, search, results and details all see the same
        // form and results.
        val hotelViewModel: HotelViewModel = viewModel(factory = HotelViewModel.provideFactory(
            container.hotelRepository, container.favoritesRepository, container.recentSearchesRepository, container.validateHotelSearchUseCase, container.filterAndSortHotelsUseCase
        ))
        val carViewModel: CarViewModel = viewModel(factory = CarViewModel.provideFactory(
            container.carRepository, container.favoritesRepository, container.recentSearchesRepository, container.validateCarSearchUseCase, container.filterAndSortCarsUseCase
        ))
        val favoritesViewModel: FavoritesViewModel = viewModel(factory = FavoritesViewModel.provideFactory(container.favoritesRepository))
        val profileViewModel: ProfileViewModel = viewModel(factory = ProfileViewModel.provideFactory(
            container.userRepository, container.bookingRepository, container.recentSearchesRepository
        ))
        // Collected once here and passed as a parameter to Home and to the three details screens.
        val userProfileState by profileViewModel.userProfile.collectAsState()

        // One-time startup work: watch the session, so a login that ends resets the profile to guest
        LaunchedEffect(Unit) {
            // Keyed on Unit, so it starts once when BeltaDorApp enters the composition and is
            // cancelled when it leaves; a recreated activity starts it again.
            observeLoginState(container, profileViewModel)
        }

        // Scaffold with Bottom Navigation Bar
        val navBackStackEntry by navController.currentBackStackEntryAsState()
        // This is the route pattern of the top entry, or null before the graph has an entry; null
        // matches no tab, so the bar stays hidden.
        val currentDestination = navBackStackEntry?.destination?.route
        
        // Only exact matches against these five routes show the bar. Results, details, auth and
        // settings routes hide it through the slide animation below.
        val isMainTabsVisible = listOf(
            Screen.Home.route,
            Screen.FlightSearch.route,
            Screen.HotelSearch.route,
            Screen.Favorites.route,
            Screen.Profile.route
        ).contains(currentDestination)

        // innerPadding carries the bar's space and is applied to the NavHost, so screen content is
        // laid out clear of it.
        Scaffold(
            bottomBar = {
                AnimatedVisibility(
                    visible = isMainTabsVisible,
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { it })
                ) {
                    // The test tags on the bar and on each item are stable handles for UI tests.
                    NavigationBar(
                        modifier = Modifier.testTag("travel_search_bottom_bar"),
                        tonalElevation = 8.dp
                    ) {
                        // An item is highlighted only when its route equals the top route, so a
                        // visible route with no matching item highlights none.
                        BottomNavItem.items.forEach { navItem ->
                            val selected = currentDestination == navItem.route
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    if (currentDestination != navItem.route) {
                                        // The guard skips navigation when the tapped tab is
                                        // already on top, so a repeat tap neither rebuilds the
                                        // screen nor touches the saved stack.
                                        navController.navigate(navItem.route) {
                                            // Pops back to the graph's start destination, Home,
                                            // before pushing the tab, saving the popped entries.
                                            // Trace: with the stack Home, Favorites, a tap on
                                            // Profile saves Favorites and leaves Home, Profile. A
                                            // later tap on Favorites saves Profile and brings
                                            // Favorites back with its state.
                                            popUpTo(navController.graph.findStartDestination().id) {
                                                saveState = true
                                            }
                                            // launchSingleTop keeps a second copy of the same tab
                                            // off the top of the stack, and restoreState reapplies
                                            // whatever the popUpTo above saved for that tab.
                                            launchSingleTop = true
                                            restoreState = true
                                        }
                                    }
                                },
                                icon = {
                                    Icon(
                                        imageVector = if (selected) navItem.selectedIcon else navItem.unselectedIcon,
                                        contentDescription = navItem.title
                                    )
                                },
                                label = { Text(navItem.title) },
                                modifier = Modifier.testTag("bottom_nav_${navItem.route}")
                            )
                        }
                    }
                }
            }
        ) { innerPadding ->
            val recentSearches by profileViewModel.recentSearches.collectAsState()
            // Home is both the start destination and the target of the tab pops above, and
            // Favorites' back button pops to it.
            NavHost(
                navController = navController,
                startDestination = Screen.Home.route,
                modifier = Modifier.padding(innerPadding)
            ) {
                // Home's search callbacks go straight to the results routes, not to the search
                // routes. Home holds the same category view models, so the form filled on Home
                // feeds those results.
                composable(Screen.Home.route) {
                    HomeScreen(
                        flightViewModel = flightViewModel,
                        hotelViewModel = hotelViewModel,
                        carViewModel = carViewModel,
                        recentSearches = recentSearches,
                        currency = settingsState.currency,
                        userProfile = userProfileState,
                        onNavigateToFlightSearch = { navController.navigate(Screen.FlightResults.route) },
                        onNavigateToHotelSearch = { navController.navigate(Screen.HotelResults.route) },
                        onNavigateToCarSearch = { navController.navigate(Screen.CarResults.route) },
                        onNavigateToProfile = { navController.navigate(Screen.Profile.route) },
                        onNavigateToSettings = { navController.navigate(Screen.Settings.route) },
                        onSelectRecentSearch = { search ->
                            when (search.type) {
                                // The title is split on the arrow. "Paris → Rome" gives "Paris "
                                // and " Rome", which are trimmed into origin and destination.
                                ItemType.FLIGHT -> {
                                    val parts = search.title.split("→")
                                    if (parts.size == 2) {
                                        flightViewModel.updateOrigin(parts[0].trim())
                                        flightViewModel.updateDestination(parts[1].trim())
                                    }
                                    // This runs even when the split did not give exactly two
                                    // parts; the search then uses whatever origin and destination
                                    // the form already held. Navigation is handed to performSearch
                                    // as a callback, so when it fires is decided by the view
                                    // model.
                                    flightViewModel.performSearch { navController.navigate(Screen.FlightResults.route) }
                                }
                                ItemType.HOTEL -> {
                                    // For hotels and cars the whole title is used as the
                                    // destination or pickup location, with no parsing.
                                    hotelViewModel.updateDestination(search.title)
                                    hotelViewModel.performSearch { navController.navigate(Screen.HotelResults.route) }
                                }
                                ItemType.CAR -> {
                                    carViewModel.updatePickupLocation(search.title)
                                    carViewModel.performSearch { navController.navigate(Screen.CarResults.route) }
                                }
                            }
                        }
                    )
                }

                // This screen shares flightViewModel with Home, so edits made on either show up on
                // both.
                composable(Screen.FlightSearch.route) {
                    FlightSearchScreen(
                        viewModel = flightViewModel,
                        currency = settingsState.currency,
                        onNavigateToResults = { navController.navigate(Screen.FlightResults.route) }
                    )
                }

                // Back pops a single entry, returning to whichever screen started the search,
                // either Home or FlightSearch.
                composable(Screen.FlightResults.route) {
                    FlightResultsScreen(
                        viewModel = flightViewModel,
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack() },
                        onFlightClick = { flightId ->
                            navController.navigate(Screen.FlightDetails.createRoute(flightId))
                        }
                    )
                }

                // The id travels in the route as a string argument; createRoute builds the
                // concrete path for one id, and a missing argument reaches the screen as an empty
                // string.
                composable(
                    route = Screen.FlightDetails.route,
                    arguments = listOf(navArgument("flightId") { type = NavType.StringType })
                ) { backStackEntry ->
                    val flightId = backStackEntry.arguments?.getString("flightId") ?: ""
                    // Registration and booking are handed to the profile view model, with the
                    // callback passed through as is. The second recordBooking argument is a fixed
                    // number per category: 150 here, 200 for hotels and 100 for cars.
                    FlightDetailsScreen(
                        flightId = flightId,
                        viewModel = flightViewModel,
                        userProfile = userProfileState,
                        onRegisterUser = { fName, lName, email, phone, cb ->
                            profileViewModel.registerUser(fName, lName, email, phone, cb)
                        },
                        onConfirmBooking = { booking ->
                            profileViewModel.recordBooking(booking, 150)
                        },
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack() }
                    )
                }

                // The hotel routes mirror the flight routes and all share hotelViewModel.
                composable(Screen.HotelSearch.route) {
                    HotelSearchScreen(
                        viewModel = hotelViewModel,
                        currency = settingsState.currency,
                        onNavigateToResults = { navController.navigate(Screen.HotelResults.route) }
                    )
                }

                composable(Screen.HotelResults.route) {
                    HotelResultsScreen(
                        viewModel = hotelViewModel,
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack() },
                        onHotelClick = { hotelId ->
                            navController.navigate(Screen.HotelDetails.createRoute(hotelId))
                        }
                    )
                }

                // The argument name here must match the placeholder in Screen.HotelDetails.route,
                // or the id arrives empty.
                composable(
                    route = Screen.HotelDetails.route,
                    arguments = listOf(navArgument("hotelId") { type = NavType.StringType })
                ) { backStackEntry ->
                    val hotelId = backStackEntry.arguments?.getString("hotelId") ?: ""
                    HotelDetailsScreen(
                        hotelId = hotelId,
                        viewModel = hotelViewModel,
                        userProfile = userProfileState,
                        onRegisterUser = { fName, lName, email, phone, cb ->
                            profileViewModel.registerUser(fName, lName, email, phone, cb)
                        },
                        onConfirmBooking = { booking ->
                            profileViewModel.recordBooking(booking, 200)
                        },
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack() }
                    )
                }

                // The car routes mirror the flight routes and all share carViewModel.
                composable(Screen.CarSearch.route) {
                    CarSearchScreen(
                        viewModel = carViewModel,
                        currency = settingsState.currency,
                        onNavigateToResults = { navController.navigate(Screen.CarResults.route) }
                    )
                }

                composable(Screen.CarResults.route) {
                    CarResultsScreen(
                        viewModel = carViewModel,
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack() },
                        onCarClick = { carId ->
                            navController.navigate(Screen.CarDetails.createRoute(carId))
                        }
                    )
                }

                // The argument name here must match the placeholder in Screen.CarDetails.route, or
                // the id arrives empty.
                composable(
                    route = Screen.CarDetails.route,
                    arguments = listOf(navArgument("carId") { type = NavType.StringType })
                ) { backStackEntry ->
                    val carId = backStackEntry.arguments?.getString("carId") ?: ""
                    CarDetailsScreen(
                        carId = carId,
                        viewModel = carViewModel,
                        userProfile = userProfileState,
                        onRegisterUser = { fName, lName, email, phone, cb ->
                            profileViewModel.registerUser(fName, lName, email, phone, cb)
                        },
                        onConfirmBooking = { booking ->
                            profileViewModel.recordBooking(booking, 100)
                        },
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack() }
                    )
                }

                // Back pops every entry above Home rather than one, because Favorites can be
                // opened as a tab or from Profile. Trace: the stack Home, Profile, Favorites
                // becomes Home. If Home is not on the stack, popBackStack returns false and
                // nothing is popped.
                composable(Screen.Favorites.route) {
                    FavoritesScreen(
                        viewModel = favoritesViewModel,
                        currency = settingsState.currency,
                        onBackClick = { navController.popBackStack(Screen.Home.route, inclusive = false) },
                        onItemClick = { item ->
                            when (item.type) {
                                // A favorite opens the details route for its type using the stored
                                // itemId, and that details screen reads the shared category view
                                // model.
                                ItemType.FLIGHT -> {
                                    navController.navigate(Screen.FlightDetails.createRoute(item.itemId))
                                }
                                ItemType.HOTEL -> {
                                    navController.navigate(Screen.HotelDetails.createRoute(item.itemId))
                                }
                                ItemType.CAR -> {
                                    navController.navigate(Screen.CarDetails.createRoute(item.itemId))
                                }
                            }
                        }
                    )
                }

                // The recent-search handler here repeats Home's handler line for line, so a change
                // to either must be copied to the other.
                composable(Screen.Profile.route) {
                    ProfileScreen(
                        viewModel = profileViewModel,
                        currency = settingsState.currency,
                        onNavigateToSettings = { navController.navigate(Screen.Settings.route) },
                        onNavigateToFavorites = { navController.navigate(Screen.Favorites.route) },
                        onNavigateToLogin = { navController.navigate(Screen.Login.route) },
                        onSelectRecentSearch = { search ->
                            when (search.type) {
                                ItemType.FLIGHT -> {
                                    val parts = search.title.split("→")
                                    if (parts.size == 2) {
                                        flightViewModel.updateOrigin(parts[0].trim())
                                        flightViewModel.updateDestination(parts[1].trim())
                                    }
                                    flightViewModel.performSearch { navController.navigate(Screen.FlightResults.route) }
                                }
                                ItemType.HOTEL -> {
                                    hotelViewModel.updateDestination(search.title)
                                    hotelViewModel.performSearch { navController.navigate(Screen.HotelResults.route) }
                                }
                                ItemType.CAR -> {
                                    carViewModel.updatePickupLocation(search.title)
                                    carViewModel.performSearch { navController.navigate(Screen.CarResults.route) }
                                }
                            }
                        }
                    )
                }

                composable(Screen.Login.route) {
                    // Created inside the destination, so the view model is scoped to this back
                    // stack entry. Each time Login is pushed it starts fresh, and popping Login
                    // clears it.
                    val loginViewModel: LoginViewModel = viewModel(factory = LoginViewModel.provideFactory(container.authRepository))
                    // A successful login pops one entry and returns to the screen that opened
                    // Login; nothing in this callback updates the profile view model.
                    LoginScreen(
                        viewModel = loginViewModel,
                        onLoginSuccess = { navController.popBackStack() },
                        onNavigateToRegister = { navController.navigate(Screen.Register.route) },
                        onBackClick = { navController.popBackStack() }
                    )
                }

                composable(Screen.Register.route) {
                    val registerViewModel: RegisterViewModel = viewModel(factory = RegisterViewModel.provideFactory(container.authRepository))
                    // On success Register is popped inclusively before CheckEmail is pushed, so
                    // back from CheckEmail skips the filled form. The login link pops up to and
                    // including any existing Login entry before pushing a new one. Trace: Home,
                    // Profile, Login, Register becomes Home, Profile, Login, which keeps a single
                    // Login on the stack.
                    RegisterScreen(
                        viewModel = registerViewModel,
                        onRegisterSuccess = { navController.navigate(Screen.CheckEmail.route) { popUpTo(Screen.Register.route) { inclusive = true } } },
                        onNavigateToLogin = { navController.navigate(Screen.Login.route) { popUpTo(Screen.Login.route) { inclusive = true } } },
                        onBackClick = { navController.popBackStack() }
                    )
                }

                // CheckEmail uses the same Login navigation. After registration the stack Home,
                // Profile, Login, CheckEmail becomes Home, Profile, Login.
                composable(Screen.CheckEmail.route) {
                    CheckEmailScreen(
                        onNavigateToLogin = { navController.navigate(Screen.Login.route) { popUpTo(Screen.Login.route) { inclusive = true } } }
                    )
                }

                // Settings gets the instance created above the theme, so its edits reach the
                // theme, the flight defaults effect and every currency argument.
                composable(Screen.Settings.route) {
                    SettingsScreen(
                        viewModel = settingsViewModel,
                        onBackClick = { navController.popBackStack() }
                    )
                }
            }
        }
    }
}
