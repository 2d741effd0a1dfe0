/*
 * Gives presenters access to stored preferences by passing each read and save straight to a
 * SharedPrefsRepository, with no logic of its own.
 */
package co.ralbelix.common.domain.interactors

import co.ralbelix.common.data.repository.SharedPreferences.SharedPrefsRepository

/**
 * JvmOverloads also gives Java callers a no-argument constructor that creates a fresh repository;
 * any other repository, such as a test double, can be passed instead.
 */
class SharedPrefsUseCase @JvmOverloads constructor(
    private val repository: SharedPrefsRepository = SharedPrefsRepository()
) {
    fun getBooleanPref(key: String): Boolean = repository.readBoolean(key)

    fun getStringPref(key: String): String? = repository.readString(key)

    fun getIntPref(key: String, default: Int): Int = repository.readInt(key, default)

    fun savePref(key: String, value: Boolean) = repository.writeToPreferences(key, value)

    fun savePref(key: String, value: String?) = repository.writeToPreferences(key, value)

    fun savePref(key: String, value: Int) = repository.writeToPreferences(key, value)

    fun savePref(key: String, value: Float) = repository.writeToPreferences(key, value)

    fun savePref(key: String, value: Double) = repository.writeToPreferences(key, value)

    fun clearAll() = repository.clearAll()
}
