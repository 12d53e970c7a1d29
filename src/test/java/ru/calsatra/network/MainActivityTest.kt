package ru.calsatra.network

import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer
import testsupport.forgetApplication

/** The first start registers the device with the account service and shows the home screen. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // The stand-in forgets earlier tests' accounts before the activity (and its view model) starts.
    @get:Rule val rules: RuleChain = RuleChain
        .outerRule(object : ExternalResource() { override fun before() { StubServer.ensureStarted(); StubServer.reset(); forgetApplication() } })
        .around(compose)

    @Test
    fun firstStartRegistersTheDeviceAndShowsTheHomeScreen() {
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Free").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("ПОДКЛЮЧИТЬ").assertIsDisplayed()
        compose.onNodeWithText("Текущий тариф").assertIsDisplayed()
        compose.onNodeWithText("Free").assertIsDisplayed()
        // One account with this device, and the session stored under the token the stand-in issued.
        val accounts = JSONObject(StubServer.state()).getJSONArray("accounts")
        assertEquals(1, accounts.length())
        val device = accounts.getJSONObject(0).getJSONArray("devices").getJSONObject(0)
        val stored = compose.activity.viewModel.state.value.session!!
        assertEquals(device.getString("token"), stored.deviceToken)
        assertEquals(accounts.getJSONObject(0).getString("id"), stored.accountId)
    }
}
