/*
 * Holds the registration form in one state flow and sends the sign-up request. Each update method
 * replaces one field and clears that field's error plus the request error; register validates
 * every field at once, then marks loading, calls the repository in the view model's scope and
 * writes back the result before running the caller's callback.
 */
package com.beltador.presentation.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.beltador.domain.repository.AuthRepository
import com.beltador.domain.usecase.AuthValidators
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Field errors are null when valid; errorMessage is the last failed request's message. */
data class RegisterUiState(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val password: String = "",
    val firstNameError: String? = null,
    val lastNameError: String? = null,
    val emailError: String? = null,
    val phoneError: String? = null,
    val passwordError: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)

class RegisterViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(RegisterUiState())
    val uiState: StateFlow<RegisterUiState> = _uiState.asStateFlow()

    fun updateFirstName(value: String) {
        _uiState.update { it.copy(firstName = value, firstNameError = null, errorMessage = null) }
    }

    fun updateLastName(value: String) {
        _uiState.update { it.copy(lastName = value, lastNameError = null, errorMessage = null) }
    }

    fun updateEmail(value: String) {
        _uiState.update { it.copy(email = value, emailError = null, errorMessage = null) }
    }

    fun updatePhone(value: String) {
        _uiState.update { it.copy(phone = value, phoneError = null, errorMessage = null) }
    }

    fun updatePassword(value: String) {
        _uiState.update { it.copy(password = value, passwordError = null, errorMessage = null) }
    }

    /** Validates, then creates the (unverified) account; onSuccess runs once the server accepts it. */
    fun register(onSuccess: () -> Unit) {
        val s = _uiState.value
        // Ignores a tap while a request is still running.
        if (s.isLoading) return
        // All five validators run before any decision, so every bad field shows its error in the
        // same pass rather than one at a time.
        val errors = s.copy(
            firstNameError = AuthValidators.name(s.firstName, "First name"),
            lastNameError = AuthValidators.name(s.lastName, "Last name"),
            emailError = AuthValidators.email(s.email),
            phoneError = AuthValidators.phone(s.phone),
            passwordError = AuthValidators.password(s.password)
        )
        // Any one non-null error blocks the request.
        if (listOf(errors.firstNameError, errors.lastNameError, errors.emailError, errors.phoneError, errors.passwordError).any { it != null }) {
            // The whole state is replaced with the snapshot plus its errors; valid fields get
            // null, which clears stale errors from an earlier attempt.
            _uiState.value = errors
            return
        }
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Sends the values read at the start, so edits during the request do not change what
            // is submitted.
            val result = authRepository.register(s.email, s.password, s.firstName, s.lastName, s.phone)
            // Loading ends and the request error is set or cleared before onSuccess, so the form
            // is consistent if the caller navigates away.
            _uiState.update {
                it.copy(isLoading = false, errorMessage = result.exceptionOrNull()?.let(::authErrorMessage))
            }
            if (result.isSuccess) onSuccess()
        }
    }

    companion object {
        /**
         * Factory that ignores modelClass and always returns a RegisterViewModel with the given
         * repository.
         */
        fun provideFactory(
            authRepository: AuthRepository
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return RegisterViewModel(authRepository) as T
            }
        }
    }
}
