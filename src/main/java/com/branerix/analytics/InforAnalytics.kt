/*
 * Holds at most one open analytics session in shared state, and every public method and lifecycle
 * callback locks the same object monitor before touching it. initWith must run first: it completes
 * the config from the package data and, the first time only, starts counting the seconds the
 * process spends in the background. startSession builds a session with exactly one stream, and
 * trackEvent and trackPage append events and page views to that stream. endSession closes every
 * state still open, turns the session into JSON on the caller's thread and queues the HTTP POST on
 * the single sender thread.
 */
package com.branerix.analytics

import android.app.Application
import android.content.pm.PackageManager
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.branerix.analytics.models.ApplicationEvent
import com.branerix.analytics.models.ClientConfig
import com.branerix.analytics.models.End
import com.branerix.analytics.models.KeyValue
import com.branerix.analytics.models.Session
import com.branerix.analytics.models.SessionInfo
import com.branerix.analytics.models.SessionSettings
import com.branerix.analytics.models.Start
import com.branerix.analytics.models.State
import com.branerix.analytics.models.Stream
import com.branerix.analytics.models.Streams
import com.branerix.analytics.models.UserSession
import com.branerix.analytics.models.View
import com.branerix.analytics.utils.ValidationHelper
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import com.branerix.analytics.models.Application as ApplicationModel

/**
 * Records one session at a time: from startSession to endSession every tracked page becomes a
 * View and every event an ApplicationEvent of the session's single stream. endSession sends the
 * session as JSON to the configured base URL on a background thread; nothing is recorded outside
 * a session, and a failed send is only logged.
 */
object InforAnalytics {
    /**
     * Used both as the log tag and as the name of the sender thread.
     */
    private const val TAG = "InforAnalytics"
    /**
     * Bounds passed to ValidationHelper for event and page names; a name that fails the check is
     * logged and dropped, not shortened.
     */
    private const val NAME_MIN_LENGTH = 1
    private const val NAME_MAX_LENGTH = 255

    // A daemon thread, so a pending send never keeps a JVM host from exiting.
    private val sender = Executors.newSingleThreadExecutor { Thread(it, TAG).apply { isDaemon = true } }
    /**
     * Stays null until initWith, and startSession refuses to start a session while it is null.
     */
    private var clientConfig: ClientConfig? = null
    /**
     * Null between sessions; trackEvent and trackPage then return without recording anything.
     */
    private var userSession: UserSession? = null

    // Whole seconds the app has spent in the background since initWith, and when it last went there.
    private var backgroundSeconds = 0
    /**
     * Wall-clock millis of the last onStop, and null while the process is in the foreground.
     */
    private var backgroundSince: Long? = null
    /**
     * The value of backgroundSeconds when the current session began; endSession subtracts it, so a
     * session started at 40 and ended at 55 gets 15.
     */
    private var sessionBackgroundStart = 0
    /**
     * Makes a second initWith call replace only the config, without adding a second process
     * observer that would count each background stretch twice.
     */
    private var watchingProcess = false

    /**
     * The process lifecycle callbacks below lock the same object, so counter updates never
     * interleave with a session change.
     */
    @Synchronized
    fun initWith(application: Application, clientConfig: ClientConfig) {
        // Overwrites the identifier in the caller's config object with the package name.
        clientConfig.appIdentifier = application.packageName
        // Both a null versionName and a missing package fall back to "_", the same placeholder
        // that startSession uses.
        clientConfig.version = try {
            application.packageManager.getPackageInfo(application.packageName, 0).versionName ?: "_"
        } catch (e: PackageManager.NameNotFoundException) {
            "_"
        }
        // endSession reads this field when it sends, so a config replaced during a session decides
        // the base URL and the debug logging for that session.
        this.clientConfig = clientConfig
        if (!watchingProcess) {
            watchingProcess = true
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStop(owner: LifecycleOwner) {
                    // The whole process has left the foreground; the time is noted and counted
                    // when it returns.
                    synchronized(this@InforAnalytics) { backgroundSince = System.currentTimeMillis() }
                }

                override fun onStart(owner: LifecycleOwner) {
                    synchronized(this@InforAnalytics) {
                        // Integer division drops the part of each stretch below one second, e.g.
                        // 2500 ms adds 2.
                        backgroundSince?.let { backgroundSeconds += ((System.currentTimeMillis() - it) / 1000).toInt() }
                        backgroundSince = null
                    }
                }
            })
        }
    }

    /**
     * Starts a new session for the user and tenant; a session still open is ended and sent first.
     */
    @Synchronized
    fun startSession(sessionInfo: SessionInfo) {
        // A local copy, so the null check also holds for the uses below.
        val config = clientConfig
        if (config == null) {
            Log.w(TAG, "startSession before initWith: no session started")
            return
        }
        // Ending the old session sends it before userSession is replaced, so its records are not
        // lost.
        if (userSession != null) {
            endSession()
        }
        // These are written into the shared config, so they stay there after the session ends.
        config.userGUID = sessionInfo.userGuid
        config.tenantID = sessionInfo.tenantId
        // The ArrayList constructor copies the list, so later changes to the caller's list do not
        // reach the session.
        val session = Session(sessionInfo.tenantId).apply { attributes = ArrayList(sessionInfo.attributes) }
        val application = ApplicationModel(config.appName, config.appIdentifier ?: "_", config.version ?: "_", State(Start()))
        // Each session gets a fresh random GUID and exactly one stream, which is the only stream
        // trackEvent and trackPage read.
        userSession = UserSession(sessionInfo.userGuid, UUID.randomUUID().toString(), session, Streams(arrayListOf(Stream(application))))
        sessionBackgroundStart = backgroundSeconds
    }

    /**
     * Records the event with its parameters, from the page open last (or the application).
     */
    @Synchronized
    fun trackEvent(eventName: String, parameters: HashMap<String, String>) {
        // Returns silently when no session is open.
        val stream = userSession?.streams?.streams?.firstOrNull() ?: return
        if (!ValidationHelper.isStringLimitMatches(NAME_MIN_LENGTH, NAME_MAX_LENGTH, eventName)) {
            Log.w(TAG, "Event name must have $NAME_MIN_LENGTH to $NAME_MAX_LENGTH characters: '$eventName' dropped")
            return
        }
        // Picks the most recently added page that has no end state yet; with views A (ended), B
        // (open) and C (ended) the source is B, and with none open it is the application name.
        val source = stream.views.lastOrNull { it.state.end == null }?.name ?: stream.application.name
        stream.applicationEvents.add(ApplicationEvent(eventName, source).apply { attributes = parameters.toKeyValues() })
    }

    /**
     * Records the page as a View that ends when the given lifecycle stops.
     */
    @Synchronized
    fun trackPage(pageName: String, lifecycle: Lifecycle, parameters: HashMap<String, String>) {
        val stream = userSession?.streams?.streams?.firstOrNull() ?: return
        if (!ValidationHelper.isStringLimitMatches(NAME_MIN_LENGTH, NAME_MAX_LENGTH, pageName)) {
            Log.w(TAG, "Page name must have $NAME_MIN_LENGTH to $NAME_MAX_LENGTH characters: '$pageName' dropped")
            return
        }
        // The parameters go on the page's Start state, not on the View itself.
        val view = View(pageName, state = State(Start().apply { attributes = parameters.toKeyValues() }))
        stream.views.add(view)
        // Snapshot for this page; a page opened at 10 and stopped at 25 passes 15 to addEndState.
        val backgroundAtStart = backgroundSeconds
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                // Removing the observer makes it act on the first stop only.
                owner.lifecycle.removeObserver(this)
                // This callback runs outside the public methods, so it takes the object lock
                // itself.
                synchronized(this@InforAnalytics) {
                    // endSession may already have ended this page, and a second end state must not
                    // replace that one.
                    if (view.state.end == null) {
                        view.addEndState(backgroundSeconds - backgroundAtStart)
                    }
                }
            }
        })
    }

    /**
     * Ends the pages still open and the application state, and sends the session.
     */
    @Synchronized
    fun endSession() {
        val session = userSession ?: return
        // Cleared before the config check, so even without a config the session is discarded and
        // not sent again.
        userSession = null
        val config = clientConfig ?: return
        for (stream in session.streams.streams) {
            // Pages still open are on screen now, so none of their time was spent in the background.
            stream.views.filter { it.state.end == null }.forEach { it.addEndState(0) }
            // The application state gets the background seconds counted since startSession.
            stream.application.addEndState(backgroundSeconds - sessionBackgroundStart)
        }
        // Serialised on the caller's thread while the lock is held, so the sender only receives an
        // immutable string.
        val json = session.toJson().toString()
        if (config.debug) {
            Log.d(TAG, json)
        }
        // The single-thread executor runs queued sends one at a time, in the order the sessions
        // ended.
        sender.execute { send(config.baseUrl, json) }
    }

    /**
     * Runs on the sender thread; any failure is logged and the session is not retried.
     */
    private fun send(url: String, json: String) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                // Reading the status code completes the request and waits for the server's reply.
                val status = connection.responseCode
                // Any status outside 2xx is logged with the server's message.
                if (status !in 200..299) {
                    Log.e(TAG, "Session not accepted: $status ${connection.responseMessage}")
                }
            } finally {
                // Runs whether or not writing or reading threw an exception.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // Also covers a malformed base URL, which the URL constructor rejects.
            Log.e(TAG, "Session not sent", e)
        }
    }

    /**
     * orEmpty turns a null value, possible in a map filled from Java, into an empty string.
     */
    private fun HashMap<String, String>.toKeyValues(): ArrayList<KeyValue> =
        entries.mapTo(ArrayList()) { KeyValue(it.key, it.value.orEmpty()) }

    private fun List<KeyValue>.toJson() = JSONArray(map { JSONObject().put("key", it.key).put("value", it.value) })

    /**
     * Each model type has its own toJson below, nesting JSON objects the way the models nest.
     */
    private fun UserSession.toJson(): JSONObject = JSONObject()
        .put("userGuid", userGuid)
        .put("sessionGuid", sessionGuid)
        .put("session", session.toJson())
        .put("streams", streams.toJson())

    private fun Session.toJson(): JSONObject = JSONObject()
        .put("tenantId", tenantId)
        .put("client", client)
        .put("settings", settings.toJson())
        .put("timestamp", timestamp)
        .put("attributes", attributes.toJson())

    /**
     * Each locale and language entry is cast to a Map and written as a JSON object of its entries.
     */
    private fun SessionSettings.toJson(): JSONObject = JSONObject()
        .put("yggdrasilLibrary", yggdrasilLibrary)
        .put("yggdrasilVersion", yggdrasilVersion)
        .put("locales", JSONArray(locales.map { JSONObject(it as Map<*, *>) }))
        .put("languages", JSONArray(languages.map { JSONObject(it as Map<*, *>) }))

    private fun Streams.toJson(): JSONObject = JSONObject()
        .put("segmentationStrategy", segmentationStrategy)
        .put("streams", JSONArray(streams.map { it.toJson() }))

    private fun Stream.toJson(): JSONObject = JSONObject()
        .put("application", application.toJson())
        .put("applicationEvents", JSONArray(applicationEvents.map { it.toJson() }))
        .put("views", JSONArray(views.map { it.toJson() }))

    private fun ApplicationModel.toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("identifier", identifier)
        .put("version", version)
        .put("hostname", hostname)
        .put("tags", JSONArray(tags))
        .put("state", state.toJson())

    /**
     * JSONObject.put with a null value removes the key, so a state that is still open has no "end"
     * key at all.
     */
    private fun State.toJson(): JSONObject = JSONObject()
        .put("start", start.toJson())
        .put("end", end?.toJson())

    /**
     * A null attributes list leaves the "attributes" key out in the same way.
     */
    private fun Start.toJson(): JSONObject = JSONObject()
        .put("commit", commit)
        .put("timestamp", timestamp)
        .put("attributes", attributes?.toJson())

    private fun End.toJson(): JSONObject = JSONObject()
        .put("focusDuration", focusDuration)
        .put("timestamp", timestamp)
        .put("attributes", attributes?.toJson())

    private fun ApplicationEvent.toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("source", source)
        .put("timestamp", timestamp)
        .put("tags", JSONArray(tags))
        .put("attributes", attributes?.toJson())

    /**
     * Items and events of a page are never recorded here, so they are left out.
     */
    private fun View.toJson(): JSONObject = JSONObject()
        .put("name", name)
        .put("url", url)
        .put("pageGuid", pageGuid)
        .put("tags", JSONArray(tags))
        .put("state", state.toJson())
}
