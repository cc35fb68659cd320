/*
 * Exercises the profile area end to end under Robolectric. Each test starts signed in with the
 * profile opened from the menu, then checks a screen against the driver's backend and stored
 * preferences: about, language, adult password or e-mail confirmation. View-based screens are
 * driven through the driver. The e-mail screen is Compose and is reached through an empty compose
 * rule.
 */
package br.cdn.tv.br.stbnative

import android.os.Build
import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import br.cdn.tv.br.stbnative.presentation.auth.renew.AuthRenewResponseDTO
import br.cdn.tv.br.stbnative.presentation.profile.ProfileActivity
import br.cdn.tv.br.stbnative.presentation.profile.ProfileFragment
import br.cdn.tv.br.stbnative.utils.PrefUtil
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stub.BackendStub

/** The profile and its screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProfileTest {
    /**
     * An empty compose rule launches no activity; it finds the Compose content of whatever
     * activity the driver started.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This runs before every test, since JUnit builds a new instance per test. The settles give
     * the menu and then the profile time to open.
     */
    private val driver = AppDriver().launch().apply {
        signIn("maria", "tv1234")
        // The menu's first opening sets up the profile button.
        key(android.view.KeyEvent.KEYCODE_ENTER)
        settle(1.0)
        click("profileButton")
        settle(1.0)
    }

    @After
    fun close() = driver.close()

    /**
     * True when the text of the given resource is on screen.
     */
    private fun shows(id: Int) = driver.texts().contains(driver.activity.getString(id))

    @Test
    fun profileOpensWithInjectedPreferences() {
        assertEquals(ProfileActivity::class.java, driver.activity.javaClass)
        assertTrue(driver.fragments().any { it is ProfileFragment })
        // The profile shows the signed-in user's name, read through the injected preferences.
        assertTrue(driver.texts().contains("Maria Silva"))
    }

    @Test
    fun aboutShowsVersionRamAndAndroid() {
        driver.click("aboutButton")
        driver.settle(0.5)
        val texts = driver.texts()
        // The version line starts with the version name followed by RAM; the rest depends on the
        // machine.
        assertTrue(texts.toString(), texts.any { it.startsWith("1.6.1 RAM: ") })
        // The simulated device's Android release and SDK level.
        assertTrue(texts.contains("${Build.VERSION.RELEASE} (API LEVEL: ${Build.VERSION.SDK_INT})"))
    }

    @Test
    fun languageAppliesOnceThenSaysItIsInUse() {
        driver.click("languageButton")
        driver.settle(0.5)
        // The message is shown before the new locale applies.
        val applied = driver.activity.getString(R.string.apply_adio)
        driver.click("languageEn")
        // The loading view and the message show immediately, before any settle.
        assertEquals(View.VISIBLE, driver.view("loadingView").visibility)
        assertTrue(driver.texts().contains(applied))
        // The choice is stored along with a changed flag, and the default locale switches
        // synchronously.
        assertEquals("en", driver.prefs.getString("SELECTED_LANGUAGE", null))
        assertTrue(driver.prefs.getBoolean("languageChanged", false))
        assertEquals("en", Locale.getDefault().language)
        driver.settle(3.0)
        // Choosing the language already in use shows the same-language message instead.
        driver.click("languageEn")
        driver.settle(0.5)
        assertTrue(shows(R.string.same_audio))
        // The profile shown after the choice is in English.
        driver.key(android.view.KeyEvent.KEYCODE_BACK)
        assertTrue(driver.screen(), driver.texts().contains("About"))
    }

    /**
     * Fills all three fields and accepts; one second of settle covers the backend round trip.
     */
    private fun changePassword(current: String, new: String, repeat: String) {
        driver.text("edtCurrentPassword", current)
        driver.text("edtNewPassword", new)
        driver.text("edtRepeatPassword", repeat)
        driver.click("btnAccept")
        driver.settle(1.0)
    }

    @Test
    fun adultPasswordRules() {
        driver.click("adultPasswordButton")
        driver.settle(0.5)
        // The remote's DOWN goes from field to field, then to the button.
        val newPassword = driver.view("edtCurrentPassword").focusSearch(View.FOCUS_DOWN)
        assertEquals(R.id.edtNewPassword, newPassword.id)
        val repeat = newPassword.focusSearch(View.FOCUS_DOWN)
        assertEquals(R.id.edtRepeatPassword, repeat.id)
        assertEquals(R.id.btnAccept, repeat.focusSearch(View.FOCUS_DOWN).id)
        // A wrong current PIN is refused.
        changePassword("9999", "5555", "5555")
        assertTrue(shows(R.string.adult_password_wrong_not_found))
        // The current PIN is right but the repeat does not match, so this change is refused too.
        changePassword("1234", "5555", "5556")
        assertTrue(shows(R.string.adult_password_not_identical))
        // A failing endpoint produces the generation error.
        driver.backend.failing += "account/parpass"
        changePassword("1234", "5555", "5555")
        assertTrue(shows(R.string.adult_password_generation_error))
        driver.backend.failing.clear()
        driver.settle(3.0)
        // With the endpoint back, the change succeeds, and userData's parpass becomes SHA-1 of the
        // new PIN, the hash ViewClickListener compares.
        changePassword("1234", "5555", "5555")
        assertTrue(shows(R.string.adult_password_success))
        val stored = PrefUtil.getObjectFromSharedPreferences(driver.prefs, "userData", AuthRenewResponseDTO::class.java)!!
        assertEquals(BackendStub.sha1("5555"), stored.parpass)
        assertTrue(driver.backend.requests.any { it.first == "account/parpass" })
    }

    @Test
    fun emailConfirmationCountsDownBeforeResending() {
        driver.click("confirmEmailButton")
        driver.settle(0.5)
        val hint = driver.activity.getString(R.string.input_email_hint)
        val send = driver.activity.getString(R.string.send)
        compose.onNodeWithText(hint).assertExists()
        // An incomplete address is refused, and the input stays on screen.
        compose.onNode(hasSetTextAction()).performTextInput("maria@")
        compose.onNodeWithText(send).performClick()
        compose.onNodeWithText(hint).assertExists()
        // The typed text appends to what is already there, so the backend records the joined full
        // address.
        compose.onNode(hasSetTextAction()).performTextInput("example.com")
        compose.onNodeWithText(send).performClick()
        driver.settle(1.0)
        assertEquals(listOf("maria@example.com"), driver.backend.confirmations)
        // Sending starts the resend countdown, shown by its label.
        compose.onNodeWithText(driver.activity.getString(R.string.resend_in_label), substring = true).assertExists()
        // 121 one-second steps outlast the countdown. The label is then gone and send works again,
        // making two confirmations.
        driver.settle(121.0, step = 1.0)
        compose.onNodeWithText(driver.activity.getString(R.string.resend_in_label), substring = true).assertDoesNotExist()
        compose.onNodeWithText(send).performClick()
        driver.settle(1.0)
        assertEquals(2, driver.backend.confirmations.size)
    }
}
