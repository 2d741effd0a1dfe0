package co.ralbelix.driver

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.driver.data.repository.OAuth.OAuthRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.interactors.Account.AuthorizationLoginUseCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginSettingsTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun theSettingsALoginAnswerEmbedsWriteTheFlagsTheScreensRead() {
        backend.answer("POST", "/oauth/token", """{"access_token":"tok","settings":{"addresses":{"geocoding":{}},
            "views":{"upload_avatar":{"gallery_enabled":true}},"communication_way":"voip",
            "auto_block_after_soat_update_enabled":true}}""")
        val prefs = SharedPrefsUseCase(SharedPrefsRepository.getInstance())

        AuthorizationLoginUseCase(OAuthRepository).loginUserWithLoggedInToken("settings,resource/heatmap_zones", emptyMap())
        backend.waitUntil { prefs.getStringPref("Token") == "tok" }

        assertEquals("settings,resource/heatmap_zones", backend.requests("POST", "/oauth/token").single().query["embed"])
        assertTrue(prefs.getBooleanPref("auto_block_after_soat_update_enabled"))
    }
}
