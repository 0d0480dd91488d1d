/*
 * Holds the sign-in form in one state flow and runs the sign-in call. Edits replace a field and
 * clear errors; login validates, marks loading, calls the repository in the view model's scope and
 * writes back the outcome before invoking the caller's callback.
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
data class LoginUiState(
    val email: String = "",
    val password: String = "",
    val emailError: String? = null,
    val passwordError: String? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)

class LoginViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(LoginUiState())
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun updateEmail(email: String) {
        _uiState.update { it.copy(email = email, emailError = null, errorMessage = null) }
    }

    fun updatePassword(password: String) {
        _uiState.update { it.copy(password = password, passwordError = null, errorMessage = null) }
    }

    /** Validates, then signs in; onSuccess runs once the tokens and profile are stored. */
    fun login(onSuccess: () -> Unit) {
        val state = _uiState.value
        // A second call while a request runs is ignored.
        if (state.isLoading) return
        val emailError = AuthValidators.email(state.email)
        val passwordError = AuthValidators.password(state.password)
        if (emailError != null || passwordError != null) {
            // Only the field errors change here; isLoading stays false and no request is made.
            _uiState.update { it.copy(emailError = emailError, passwordError = passwordError) }
            return
        }
        _uiState.update { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            // Uses the snapshot read at the start, so edits made while the request runs are not
            // sent.
            val result = authRepository.login(state.email, state.password)
            // A success clears errorMessage and a failure sets it through authErrorMessage;
            // loading ends either way before onSuccess runs.
            _uiState.update {
                it.copy(isLoading = false, errorMessage = result.exceptionOrNull()?.let(::authErrorMessage))
            }
            if (result.isSuccess) onSuccess()
        }
    }

    companion object {
        /**
         * Factory for ViewModelProvider; it ignores modelClass and always builds a LoginViewModel
         * with the given repository.
         */
        fun provideFactory(
            authRepository: AuthRepository
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return LoginViewModel(authRepository) as T
            }
        }
    }
}
