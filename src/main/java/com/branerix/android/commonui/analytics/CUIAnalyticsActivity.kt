/*
 * Shows an analytics opt-in screen that a caller starts through show(), which packs a logo, the
 * switch's initial state, whether it may be changed, texts and a theme into the launch Intent.
 * onCreate applies the theme before inflating the layout and then fills the views from those
 * extras, hiding the logo or keeping the layout's own text when an extra is missing. It also adds
 * a tappable privacy-policy link. One result Intent is passed to setResult at creation with the
 * initial switch state. The switch listener then rewrites the extra on that same Intent, so the
 * caller gets the latest state under a fixed result code.
 */
package com.branerix.android.commonui.analytics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity

class CUIAnalyticsActivity : AppCompatActivity() {
    companion object {
        internal const val ANALYTICS_REQUEST_LOGO_DRAWABLE = "Logo drawable"

        internal const val ANALYTICS_REQUEST_ENABLED = "Analytics enabled"

        internal const val ANALYTICS_REQUEST_EDITABLE = "Analytics editable"

        internal const val ANALYTICS_REQUEST_TITLE = "Analytics title"

        internal const val ANALYTICS_DESCRIPTION = "Analytics description"

        internal const val ANALYTICS_THEME = "Analytics theme"

        /**
         * Set in every case, so callers read the choice from ANALYTICS_RESULT_CHECKED_EXTRA rather
         * than from the result code.
         */
        internal const val ANALYTICS_RESULT_CODE = 5

        internal const val ANALYTICS_RESULT_CHECKED_EXTRA = "Analytics checked"

        /**
         * requestCode comes back to the caller's onActivityResult; a null or 0 theme keeps the
         * activity's default theme.
         */
        fun show(
            activity: Activity, @DrawableRes logo: Int?,
            analyticsEnabled: Boolean, analyticsEditable: Boolean,
            title: String?, description: String?, @StyleRes theme: Int?,
            requestCode: Int
        ) {
            val intent = Intent(activity, CUIAnalyticsActivity::class.java)

            intent.putExtra(ANALYTICS_REQUEST_LOGO_DRAWABLE, logo)
            intent.putExtra(ANALYTICS_REQUEST_ENABLED, analyticsEnabled)
            intent.putExtra(ANALYTICS_REQUEST_EDITABLE, analyticsEditable)
            intent.putExtra(ANALYTICS_REQUEST_TITLE, title)
            intent.putExtra(ANALYTICS_DESCRIPTION, description)
            intent.putExtra(ANALYTICS_THEME, theme)

            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Shared by onCreate and the switch listener; because this exact object goes to setResult,
     * later putExtra calls change what the caller receives.
     */
    private val mResult: Intent = Intent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Has to run before setContentView so the inflated views use the theme; a missing or null
        // extra reads as 0 and is skipped.
        val theme: Int = intent.getIntExtra(ANALYTICS_THEME, 0)
        if (theme != 0) {
            setTheme(theme)
        }

        setContentView(R.layout.cui_activity_analytics)

        val iconImageView: ImageView = findViewById(R.id.analytics_icon)
        val logoDrawable: Int? =
            when {
                // A missing extra gives null here, so both a missing and a zero logo hide the icon
                // below.
                intent.hasExtra(ANALYTICS_REQUEST_LOGO_DRAWABLE) -> intent.getIntExtra(
                    ANALYTICS_REQUEST_LOGO_DRAWABLE,
                    0
                )
                else -> null
            }
        // A null logo passed to show() still leaves the extra present, read back as 0
        if (logoDrawable != null && logoDrawable != 0) {
            iconImageView.setImageDrawable(getDrawable(logoDrawable))
        } else {
            iconImageView.visibility = View.GONE
        }

        // A null title or description leaves the layout's default text untouched.
        val title: String? = intent.getStringExtra(ANALYTICS_REQUEST_TITLE)
        if (title != null) {
            findViewById<TextView>(R.id.analytics_header).text = title
        }

        val analyticsDescription: String? = intent.getStringExtra(ANALYTICS_DESCRIPTION)
        if (analyticsDescription != null) {
            findViewById<TextView>(R.id.analytics_description).text = analyticsDescription
        }

        val analyticsPrivacyPolicyTextView: TextView = findViewById(R.id.analytics_privacy_policy)
        val privacyPolicyHtmlString = "<a href=\"http://www.vendor.example/company/privacy/\">" +
                getString(R.string.cui_analytics_privacy_policy) + "</a>"
        analyticsPrivacyPolicyTextView.text = Html.fromHtml(privacyPolicyHtmlString, 63)
        // Without this movement method the anchor is drawn as a link but tapping it does nothing.
        analyticsPrivacyPolicyTextView.movementMethod = LinkMovementMethod.getInstance()


        val analyticsSwitch: Switch = findViewById(R.id.analytics_switch)
        // Both flags default to true, so an Intent without them shows a switch that is on and can
        // be changed.
        val analyticsEnabled: Boolean = intent.getBooleanExtra(ANALYTICS_REQUEST_ENABLED, true)
        val analyticsEditable: Boolean = intent.getBooleanExtra(ANALYTICS_REQUEST_EDITABLE, true)
        analyticsSwitch.isChecked = analyticsEnabled
        analyticsSwitch.isEnabled = analyticsEditable
        // Set before any interaction so leaving without touching the switch still reports the
        // initial state.
        mResult.putExtra(ANALYTICS_RESULT_CHECKED_EXTRA, analyticsEnabled)
        setResult(ANALYTICS_RESULT_CODE, mResult)
        analyticsSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // No new setResult call is needed because this Intent is the one already
                // registered.
                mResult.putExtra(ANALYTICS_RESULT_CHECKED_EXTRA, isChecked)
            }
        })

        val continueButton: Button = findViewById(R.id.analytics_continue_button)
        continueButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Finishing delivers the result last set, carrying the switch's current state.
                finish()
            }
        })
    }
}
