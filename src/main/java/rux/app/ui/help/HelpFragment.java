package rux.app.ui.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import rux.app.R;

/**
 * One slide of the help screen: the HTML content of one user guide.
 */
public class HelpFragment extends Fragment {

    private static final String CONTENT = "content";

    public static HelpFragment newInstance(String content) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        ((WebView) view.findViewById(R.id.webView)).loadDataWithBaseURL(null,
                getArguments().getString(CONTENT), "text/html", "utf-8", null);
        return view;
    }
}
