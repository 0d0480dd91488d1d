package com.beltador.presentation.navigation

import com.beltador.di.AppContainer
import com.beltador.presentation.profile.ProfileViewModel

/**
 * Collects the login flow and resets the profile to guest when the user logs out.
 */
internal suspend fun observeLoginState(
    container: AppContainer,
    profileViewModel: ProfileViewModel
) {
    // Starts false so that a first emission of logged out, such as at launch, never resets a guest
    // profile.
    var wasLoggedIn = false
    container.authRepository.isLoggedIn.collect { isLoggedIn ->
        // Only a transition from logged in to logged out triggers the reset.
        if (wasLoggedIn && !isLoggedIn) {
            profileViewModel.resetToGuest()
        }
        wasLoggedIn = isLoggedIn
    }
}
