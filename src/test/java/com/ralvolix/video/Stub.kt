package com.ralvolix.video

import android.os.Looper
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Runs the stubs/ server on a copy of its data for the tests, and points the app at it (ApiConfig's
 * "ralvolix.api" setting). One server serves every test; [restart] brings back the original data and state.
 */
object Stub {
    val data = File("target/stub-data.json")
    /** What the server printed (OTPs, push tokens). */
    val output = CopyOnWriteArrayList<String>()
    private var port = 0
    private var process: Process? = null

    val url: String by lazy { start(); "http://127.0.0.1:$port" }

    fun restart() {
        url
        stop()
        start()
    }

    fun stop() {
        process?.apply { destroy(); waitFor() }
    }

    private fun start() {
        File("stubs/data.json").copyTo(data, overwrite = true)
        val p = ProcessBuilder("python3", "stubs/server.py", "--port", "$port", "--data", data.path)
            .redirectErrorStream(true).start()
        process = p
        val out = p.inputStream.bufferedReader()
        port = out.readLine().substringAfterLast(':').toInt()
        thread(isDaemon = true) { out.forEachLine { output += it } }
        System.setProperty("ralvolix.api", "http://127.0.0.1:$port")
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
    }

    /** Edits the server's data; it reads the file again on every request. */
    fun editData(edit: (String) -> String) = data.writeText(edit(data.readText()))
}

/** Runs the main looper until [done] holds, while the app's background work goes on. */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
