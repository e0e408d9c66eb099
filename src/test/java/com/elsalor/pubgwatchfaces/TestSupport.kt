/*
 * Shared helpers for the Robolectric tests. They provide a local HTTP server with fixed routes
 * that records request paths, setters for the device's ANDROID_ID, Bluetooth and network state, a
 * reader for custom toast texts, a polling wait that pumps the main looper, and small PNG
 * fixtures. faceServer() combines these into the two-face answer the main-screen tests use.
 */
package com.elsalor.pubgwatchfaces

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The tests' own API server on the configured port (api.port), answering each path with the bytes given. */
class TestServer(private val routes: Map<String, ByteArray>) : Closeable {
    /**
     * Paths are added on the server's handler thread while tests read them on the main thread,
     * which is why a copy-on-write list is used.
     */
    val requests = CopyOnWriteArrayList<String>()
    /**
     * A backlog of 0 means the system default. Creating a server fails while another TestServer
     * still holds the port.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", Integer.getInteger("api.port", 8089)), 0)

    init {
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            val body = routes[exchange.requestURI.path]
            // A length of -1 sends the headers with no body.
            if (body == null) exchange.sendResponseHeaders(404, -1)
            else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            exchange.close()
        }
        server.start()
    }

    /**
     * stop(0) does not wait for exchanges still in progress.
     */
    override fun close() = server.stop(0)
}

/** The device's own state, which the host gives: an ANDROID_ID and Bluetooth on or off. */
fun device(bluetoothOn: Boolean = true) {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn)
}

fun online(connected: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Connected keeps any existing active network or creates a connected Wi-Fi one. Disconnected
    // sets no active network, which reads as offline.
    shadowOf(cm).setActiveNetworkInfo(if (connected) cm.activeNetworkInfo ?: ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
}

/** The texts of the CustomToasts shown. */
fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map {
    // Plain toasts have no tvToast and give an empty string here, so callers check with contains.
    it.view?.findViewById<TextView>(R.id.tvToast)?.text?.toString() ?: ""
}

/** Runs the main looper until the condition holds, while background work goes on; fails after 10 s. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        // Idling runs only the main-looper tasks that are due, and the sleep gives background
        // threads time to post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun png(rgb: Int): ByteArray {
    // An 8x8 image filled with one RGB color. WatchTest recognises the served image by this width
    // of 8.
    val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, rgb)
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}

/** A server with two faces whose images lie under /dir/: Glide caches across tests, so each test takes its own dir. */
fun faceServer(dir: String) = TestServer(mapOf(
    "/api/avatar-data" to """{"status":true,"message":"ok","data":[
{"avatar_id":1,"avatar_name":"Red","avatar_img_round":"$dir/red_round.png","avatar_img_square":"$dir/red_square.png"},
{"avatar_id":2,"avatar_name":"Blue","avatar_img_round":"$dir/blue_round.png","avatar_img_square":"$dir/blue_square.png"}]}""".toByteArray(),
    "/$dir/red_round.png" to png(0xFF0000), "/$dir/red_square.png" to png(0x880000),
    "/$dir/blue_round.png" to png(0x0000FF), "/$dir/blue_square.png" to png(0x000088)))
