/*
 * Shows one section of a topic as HTML in a WebView. The title, topic id and section id travel in
 * the fragment arguments and are read back in onCreate. After the activity is created, the view
 * model supplies the section name, which becomes an h1, and only then the subsection list, whose
 * names and brick texts are appended as h2 headings and paragraphs. Each delivered page is wrapped
 * by loadData in a fixed document with fonts and styles and loaded into the WebView.
 */
package de.i42.notfallapp2.countryinfo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.countryinfo.viewmodel.InfoDetailViewModel;

import java.util.List;

public class InfoDetailFragment extends BaseFragment {
    private WebView webView;
    private String title;
    private int topicId;
    /**
     * Kept as Integer so that a null section id survives the round trip through putSerializable
     * and the cast in onCreate.
     */
    private Integer sectionId;
    private InfoDetailViewModel viewModel;

    public InfoDetailFragment() {
    }

    /**
     * Use newInstance. The values are also kept in the arguments, so a fragment that the system
     * recreates through the public no-argument constructor gets them back in onCreate.
     */
    private InfoDetailFragment(String topicName, int topicId, Integer sectionId) {
        this.title = topicName;
        this.topicId = topicId;
        this.sectionId = sectionId;
        Bundle arguments = new Bundle();
        arguments.putString("title", topicName);
        arguments.putInt("topicId", topicId);
        arguments.putSerializable("sectionId", sectionId);
        setArguments(arguments);
    }

    public static InfoDetailFragment newInstance(String topicName, int topicId, Integer sectionId) {
        return new InfoDetailFragment(topicName, topicId, sectionId);
    }

    @Override
    public String getTitle(Context context) {
        // Returns the field that onCreate fills from the arguments, so a recreated fragment has no
        // title before onCreate has run.
        return title;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was created through newInstance, or recreated from one, so
        // the arguments hold all three keys.
        title = getArguments().getString("title");
        topicId = getArguments().getInt("topicId");
        sectionId = (Integer) getArguments().getSerializable("sectionId");
        // The view model is scoped to this fragment, so it is kept across configuration changes
        // but not shared with other fragments.
        viewModel = ViewModelProviders.of(this).get(InfoDetailViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_info_detail, container, false);
        webView = view.findViewById(R.id.web_view);
        // JavaScript stays off; the pages built here consist only of markup and CSS.
        webView.getSettings().setJavaScriptEnabled(false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The heading goes into a shared builder that each subsection delivery starts from. This is
        // why the subsection observer is attached only inside the section callback: the h1 must
        // already be appended.
        // For example, section "Health" with subsection "Vaccines" and two bricks gives
        // "<h1>Health</h1>\n<h2>Vaccines</h2>\n<p>…</p>\n<p>…</p>\n".
        final StringBuilder html = new StringBuilder();

        final Observer<List<InfoDetailViewModel.SubsectionData>> subsectionObserver = new Observer<List<InfoDetailViewModel.SubsectionData>>() {
            @Override
            public void onChanged(List<InfoDetailViewModel.SubsectionData> subsectionData) {
                // Each delivery starts from the heading, so data delivered again is not appended
                // twice.
                StringBuilder page = new StringBuilder(html);
                for (InfoDetailViewModel.SubsectionData sd : subsectionData) {
                    // Names and brick texts are inserted without escaping, so any HTML they
                    // contain is rendered as markup.
                    page.append(String.format("<h2>%s</h2>\n", sd.name));
                    for (InfoDetailViewModel.BrickData bd : sd.bricks) {
                        page.append(String.format("<p>%s</p>\n", bd.text));
                    }
                }

                // Each change reloads the whole page.
                loadData(webView, page.toString());
            }
        };

        final Observer<String> sectionObserver = new Observer<String>() {
            @Override
            public void onChanged(String sectionName) {
                html.append(String.format("<h1>%s</h1>\n", sectionName));

                viewModel.getSubsectionData(topicId, sectionId)
                        .observe(getViewLifecycleOwner(), subsectionObserver);
            }
        };

        // Starting point of the chain: nothing is shown until the section name arrives.
        viewModel.getSectionName(sectionId).observe(getViewLifecycleOwner(), sectionObserver);
    }

    private void loadData(WebView webView, String data) {
        // The literal "null" is treated like no content, so the WebView is hidden instead of
        // showing the word. Pages from the subsection observer always contain at least the h1, so
        // they never take this branch.
        if (data == null || data.isEmpty() || data.equals("null")) {
            webView.setVisibility(View.GONE);
        } else {
            // Wraps the content in a fixed head. The OpenSans fonts load from the app's assets
            // through file URLs, and headings are 24px bold. Everything else is 12px dark grey
            // with no top, left or right margin and no text selection, and links take their color
            // from a string resource.
            String base = "<!DOCTYPE html>\n" +
                    "<html lang=\"en\">\n" +
                    "    <head>\n" +
                    "        <meta charset=\"utf-8\" />\n" +
                    "        <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\" />\n" +
                    "<style>\n" +
                    "@font-face {\n" +
                    "   font-family: OpenSans;\n" +
                    "    src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');\n" +
                    "}\n" +
                    "@font-face {\n" +
                    "    font-family: 'OpenSansBold';\n" +
                    "    src: url('file:///android_asset/fonts/OpenSans-Bold.ttf');\n" +
                    "}\n" +
                    "\n" +
                    "h1 {\n" +
                    "    font-weight: bold;\n" +
                    "    font-size: 24px;\n" +
                    "}\n" +
                    "\n" +
                    "* {\n" +
                    "    background-color: transparent;\n" +
                    "    font-family: OpenSans;\n" +
                    "    font-size: 12px;\n" +
                    "    color: rgb(40,40,40);\n" +
                    "    margin-top: 0px;\n" +
                    "    margin-left: 0px;\n" +
                    "    margin-right: 0px\n" +
                    ";    -webkit-user-select: none;}\n" +
                    "a {\n" +
                    "    color: " + getString(R.string.country_info_detail_html_link_color) + ";\n" +
                    "}\n" +
                    "</style></head>\n" +
                    "    <body>\n" +
                    data +
                    "    </body>\n" +
                    "</html>\n";

            // Set up the string to get set as the web view content.
            String html;
            String mimeType = "text/html";
            String encoding = "UTF-8";

            html = base;

            // Loaded as UTF-8 text/html, matching the charset meta tag in the head; the base and
            // history URLs are left null.
            webView.loadDataWithBaseURL(null, html, mimeType, encoding, null);


            // Shown again here because an earlier empty delivery may have set the view to GONE.
            webView.setVisibility(View.VISIBLE);
        }
    }
}
