/*
 * Shows a layout with a link and two buttons; either button reports the answer through
 * LegacyAdsConsent and closes the screen, while the link opens a dialog with a WebView on the
 * privacy policy URL from the resources. The companion builds the Intent that starts this activity
 * and lets any activity open the same policy dialog.
 */
package com.garlano.coreprovider.ads.legacy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.garlano.coreprovider.ads.R
import com.garlano.coreprovider.ads.databinding.ActivityLegacyConsentBinding
import com.garlano.coreprovider.ads.databinding.WebviewConsentLayoutBinding
import com.garlano.coreprovider.consent.LegacyAdsConsent

/**
 * The legacy consent screen: the user allows personalized ads or not, and may read the privacy
 * policy first.
 */
class LegacyConsentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLegacyConsentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tvMessageLink.setOnClickListener { showPrivacyPolicy(this) }
        binding.btnConsentYes.setOnClickListener { answer(true) }
        binding.btnConsentNo.setOnClickListener { answer(false) }
    }

    private fun answer(allowsPersonalizedAds: Boolean) {
        LegacyAdsConsent.instance.legacyConsentChanged(allowsPersonalizedAds)
        // The answer is reported before finish, so the screen closes only after it was passed on;
        // leaving with the back button reports no answer at all.
        finish()
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, LegacyConsentActivity::class.java)

        fun showPrivacyPolicy(activity: Activity) {
            val binding = WebviewConsentLayoutBinding.inflate(activity.layoutInflater)
            // The client only hides the progress bar when a page finishes; until then the bar
            // stays as the layout shows it.
            binding.webview.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.progressBar.visibility = View.GONE
                }
            }
            binding.webview.loadUrl(activity.getString(R.string.core_privacy_policy_url))
            // The dialog belongs to the given activity, which must still be alive to show it;
            // nothing here dismisses it.
            Dialog(activity).apply {
                setContentView(binding.root)
                show()
            }
        }
    }
}
