/*
 * Shows one online dictionary's page for a word in a WebView with JavaScript on, built from the
 * fragment's "url" and "word" arguments.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One online dictionary's page for a word: the "url" argument with its __WORD__ replaced by the
 * encoded "word" argument.
 */
public class OnlineDictFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        try {
            // The word is form-encoded first, so "ice cream" goes into the URL as "ice+cream"; a
            // missing "word" argument gives an empty word.
            String word = URLEncoder.encode(getArguments().getString("word", ""), "UTF-8");
            // The "url" argument must be set; every __WORD__ in it is replaced, not just the
            // first.
            webView.loadUrl(getArguments().getString("url").replace("__WORD__", word));
        } catch (UnsupportedEncodingException e) {
            // On failure nothing is loaded and the blank WebView is still returned.
            e.printStackTrace();
        }
        return webView;
    }
}
