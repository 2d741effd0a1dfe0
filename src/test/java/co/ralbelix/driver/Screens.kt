/*
 * Builds and sets up activities with Robolectric for one test and destroys them after it, newest
 * first.
 */
package co.ralbelix.driver

import android.app.Activity
import android.content.Intent
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Opens screens for a test and destroys them after it, so that their presenters leave the buses.
 */
class Screens : ExternalResource() {
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * The controller is recorded before setup, so a screen whose setup throws is still destroyed
     * after the test.
     */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /**
     * Goes in reverse opening order and skips screens the test already destroyed.
     */
    override fun after() = opened.reversed().forEach { if (!it.get().isDestroyed) it.destroy() }
}
