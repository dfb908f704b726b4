/*
 * Displays a PDF file in a horizontally swiping PDFView, with the title shown as an uppercase text
 * header. Title and path come either from newInstance or from the parameters Bundle given to
 * setParameters; initTitleAndFilePath fills only fields still null, so values set directly take
 * precedence. The file is loaded in onCreateView, so one of those routes must have set the path
 * before the view is created.
 */
package de.i42.notfallapp2.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.PDFView;

import de.i42.notfallapp2.R;

import java.io.File;

/**
 * Fragment to show content of pdf file
 */

public class PDFViewerFragment extends BaseFragment {

    /**
     * Bundle keys read by the parameter getters below.
     */
    public static final String EXTRA_FILE_PATH_KEY = "PDFViewerFragment.filePath";
    public static final String EXTRA_TITLE_KEY = "PDFViewerFragment.title";
    String title;
    String filePath;
    PDFView pdfView;

    public PDFViewerFragment() {}

    /**
     * Returns a new fragment and leaves the instance it is called on unchanged.
     */
    public PDFViewerFragment newInstance(String title, String filePath) {
        PDFViewerFragment fragment = new PDFViewerFragment();
        fragment.title = title;
        fragment.filePath = filePath;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs again here because the fields may still be null; any still null are then read from
        // parameters, which must have been set.
        initTitleAndFilePath();
        // Inflate the layout for this fragment
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_pdfviewer, container, false);

        pdfView = (PDFView) view.findViewById(R.id.pdf_view);
        pdfView.enableSwipe(true);
        // With vertical swiping off, pages change by swiping left and right.
        pdfView.setSwipeVertical(false);

        pdfView.fromFile(new File(filePath)).load();
        return view;
    }

    public void setTitle(String title){
        this.title = title;
    }

    @Override
    public String getTitle(Context context) {
        return title;
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The title is uppercased with the default locale by TextHeaderDecorator.
        return new TextHeaderDecorator(getTitle(context));
    }

    private void initTitleAndFilePath(){
        if(title == null) {
            this.title = getTitleFromParameters();
        }
        if(filePath == null) {
            this.filePath = getFilePathFromParameters();
        }
    }

    private String getFilePathFromParameters() {
        return this.parameters.getString(EXTRA_FILE_PATH_KEY);
    }

    private String getTitleFromParameters() {
        return this.parameters.getString(EXTRA_TITLE_KEY);
    }

    /**
     * @see BaseFragment#setParameters(Bundle)
     */
    @Override
    public void setParameters(Bundle parameters) {
        super.setParameters(parameters);
        // Reads title and path from the new bundle at once, but only for fields still null.
        initTitleAndFilePath();
    }
}
