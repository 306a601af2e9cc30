/*
 * Inflates a WebView with a progress bar. It loads the preference's URL and hides the bar when the
 * page finishes, or at once when there is no URL. Closing the dialog stores nothing.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.databinding.WebviewpreferenceLayoutBinding;

/**
 * Shows a WebViewPreference's page, with a progress bar until it has loaded.
 */
public class WebViewPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {

    public static WebViewPreferenceDialogFragmentCompat newInstance(String key) {
        WebViewPreferenceDialogFragmentCompat fragment = new WebViewPreferenceDialogFragmentCompat();
        Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        return WebviewpreferenceLayoutBinding.inflate(LayoutInflater.from(context)).getRoot();
    }

    @Override
    protected void onBindDialogView(@NonNull View view) {
        super.onBindDialogView(view);
        WebviewpreferenceLayoutBinding binding = WebviewpreferenceLayoutBinding.bind(view);
        // Set before loadUrl so the first onPageFinished is not missed. With a client set, links
        // also open inside this WebView.
        binding.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                binding.progressBar.setVisibility(View.GONE);
            }
        });
        String url = ((WebViewPreference) getPreference()).getUrl();
        // Without a URL nothing loads, so onPageFinished would never fire; the bar is hidden here
        // instead.
        if (url != null) {
            binding.webview.loadUrl(url);
        } else {
            binding.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        /* The page changes nothing. */
    }
}
