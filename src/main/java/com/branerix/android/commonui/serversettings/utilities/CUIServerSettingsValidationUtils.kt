package com.branerix.android.commonui.serversettings.utilities

import android.content.Context
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIServerData
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

/**
 * This class is responsible for validating the server name and the server URL.
 */
object CUIServerSettingsValidationUtils {

    /**
     * Validates a server's name and URL.
     * Both are always validated so that each field gets its own error message.
     */
    fun validateServer(
        serverData: CUIServerData,
        context: Context,
        configuration: CUIServerSettingsConfiguration,
        serverNameErrorData: MutableLiveData<String?>,
        serverURLErrorData: MutableLiveData<String?>
    ): Boolean {
        // The name is validated first and its result kept so that the URL check still runs and
        // sets its own error even when the name fails.
        val nameValid =
            validate(serverData.name, context, configuration, ::validateServerName, serverNameErrorData)
        // The URL check sits on the left of && so it is never skipped; swapping the operands would
        // leave a stale URL error after a bad name.
        return validate(serverData.url, context, configuration, ::validateServerURL, serverURLErrorData) &&
                nameValid
    }

    /**
     * Take an object of type [T], validate it and store any error in [errorData].
     * In that way, for every different type [T] that we want to validate, we can create a custom-made [validator] function
     * and call this [validate] method to run it.
     */
    fun <T> validate(
        what: T,
        context: Context,
        configuration: CUIServerSettingsConfiguration,
        validator: (T, Context, CUIServerSettingsConfiguration) -> String?,
        errorData: MutableLiveData<String?>
    ): Boolean {
        // Errors are returned as messages rather than flags, so null is the only value meaning
        // success.
        val result = validator(what, context, configuration)
        // The error is always written, including null, which clears any message from an earlier
        // failed attempt.
        errorData.value = result
        return result == null
    }

    /**
     * Check if a server's name is valid.
     * If it blank, it returns the error message. If not, it returns null to indicate that validation succeeded.
     */
    fun validateServerName(
        serverName: CharSequence?,
        context: Context,
        configuration: CUIServerSettingsConfiguration
    ): String? {
        // Null, empty and whitespace-only names all fail with the same message.
        return if (serverName.isNullOrBlank()) {
            context.getString(R.string.cui_servers_error_field_cannot_be_empty)
        } else null
    }

    /**
     * Validates if the server url has correct syntax by trying to create a [URL] object from it.
     * If the URL isn't correct, then [MalformedURLException] will be thrown.
     *
     * Also, it uses a [URI] constructor in order to check some extra syntax rules for the URL
     * This constructor will check more rules and throw a [URISyntaxException] if it doesn't pass them.
     */
    @Throws(MalformedURLException::class, URISyntaxException::class)
    private fun validateServerURLSyntaxWithExceptions(serverURL: CharSequence): URL {
        // URL only checks the protocol and general shape; a string with an unknown protocol throws
        // MalformedURLException here.
        val url = URL(serverURL.toString())
        // The multi-argument URI constructor quotes illegal characters in the parts and throws
        // URISyntaxException on rules URL does not enforce; the URI itself is discarded.
        URI(
            url.protocol, url.userInfo,
            url.host, url.port, url.path, url.query, url.ref
        )
        return url
    }

    /**
     * Validate a server's URL.
     * @param requireHttps - if true, then the https protocol will be enforced
     */
    fun validateServerURL(serverURL: CharSequence?, requireHttps: Boolean) =
        !serverURL.isNullOrBlank() && try {
            val url = validateServerURLSyntaxWithExceptions(serverURL)
            // With requireHttps false any protocol URL accepts passes this check; the comparison
            // is case-sensitive, so it relies on the protocol being lower case.
            !(requireHttps && (url.protocol != "https")) &&
                    URLUtil.isValidUrl(serverURL.toString())
        } catch (e: MalformedURLException) {
            false
        } catch (e: URISyntaxException) {
            false
        }

    /**
     * Validate a server's URL.
     * If it is blank, not valid or not of HTTPS protocol when that is required, it returns an error message.
     * If everything is ok, it returns null to indicate that validation succeeded.
     *
     * @see [validateServerURLSyntaxWithExceptions]
     */
    fun validateServerURL(
        serverURL: CharSequence?,
        context: Context,
        configuration: CUIServerSettingsConfiguration
    ): String? {
        // These checks run in the same order as the Boolean overload, but each failure gets its
        // own message.
        return if (serverURL.isNullOrBlank()) {
            context.getString(R.string.cui_servers_error_field_cannot_be_empty)
        } else {
            try {
                val url = validateServerURLSyntaxWithExceptions(serverURL)
                // The protocol rule is checked before URLUtil so that a non-HTTPS URL reports the
                // protocol error rather than a generic invalid URL.
                if (configuration.requireHttps &&
                    (url.protocol != "https")
                ) {
                    context.getString(R.string.cui_servers_security_protocol_not_allowed)
                } else if (!URLUtil.isValidUrl(serverURL.toString())) {
                    context.getString(R.string.cui_servers_url_not_valid)
                } else {
                    null
                }
            } catch (e: MalformedURLException) {
                // The exception's message is shown as the field error, so its wording comes from
                // the platform rather than app resources and may be null.
                e.localizedMessage
            } catch (e: URISyntaxException) {
                e.localizedMessage
            }
        }
    }
}
