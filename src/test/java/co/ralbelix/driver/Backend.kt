/*
 * A JUnit rule whose before() must run ahead of any use of url or requests, because standIn is
 * only assigned there. The folder is created first since BackendStandIn is given its root, and
 * after() stops it before deleting the files it answers from.
 */
package co.ralbelix.driver

import android.os.Looper
import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.stubs.backend.BackendStandIn
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs the backend stand-in for a test and points the app at it. answer() keeps the file the
 * stand-in answers a method and path with.
 */
class Backend : ExternalResource() {
    private val folder = TemporaryFolder()
    private lateinit var standIn: BackendStandIn

    /**
     * Copies the list while holding its monitor, so callers get a fixed snapshot and not the live
     * list.
     */
    val requests: List<BackendStandIn.Request> get() = synchronized(standIn.requests) { standIn.requests.toList() }

    val url: String get() = standIn.url

    override fun before() {
        folder.create()
        standIn = BackendStandIn(folder.root).start()
        SharedPrefsRepository.getInstance().writeToPreferences(RestClient.BASE_URL_KEY, standIn.url)
    }

    override fun after() {
        standIn.stop()
        folder.delete()
    }

    fun answer(method: String, path: String, body: String, status: Int = 200) {
        // For example, GET /driver/account with status 200 becomes GET/driver/account.json, and
        // with 500 it becomes GET/driver/account.500.json. /avatars/me.png keeps its name because
        // its last segment has a dot.
        val name = path.trimStart('/') + if (status == 200) (if (path.substringAfterLast('/').contains('.')) "" else ".json") else ".$status.json"
        File(File(folder.root, method), name).apply { parentFile.mkdirs() }.writeText(body)
    }

    /**
     * Keeps a file such as a picture, answered with the type its extension names.
     */
    fun answer(method: String, path: String, body: ByteArray) =
        File(File(folder.root, method), path.trimStart('/')).apply { parentFile.mkdirs() }.writeBytes(body)

    /**
     * Matches the path exactly, since query parameters are kept apart in each request's query map.
     */
    fun requests(method: String, path: String) = requests.filter { it.method == method && it.path == path }

    /**
     * Lets the main thread run until the condition holds, as answers come back from the stand-in.
     */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Running the main looper delivers callbacks the app posted from its network work, and
            // the sleep below gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The condition is tried after every idle before the deadline is checked. Past the
            // deadline, check throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
        }
    }
}
