package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link AboutAppOwnerFragment#create(AboutAppOwnerInternalLinkListener)} factory method to
 * create an instance of this fragment.
 */
public class AboutAppOwnerFragment extends BaseFragment {

    private AboutAppOwnerFragment.AboutAppOwnerInternalLinkListener listener;

    public static AboutAppOwnerFragment create(AboutAppOwnerInternalLinkListener listener) {
        AboutAppOwnerFragment fragment = new AboutAppOwnerFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.about_app_owner_title);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new TextHeaderDecorator(getTitle(context));
    }

    /**
     * Displays a textView with a link to the owner of the app.
     *
     * @param inflater - The LayoutInflater object that can be used to inflate
     *                 any views in the fragment,
     * @param container - If non-null, this is the parent view that the fragment's
     *        UI should be attached to.  The fragment should not add the view itself,
     *        but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState - If non-null, this fragment is being re-constructed
     *        from a previous saved state as given here.
     * @return the inflated view of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_about_app_owner, container, false);

        TextView ownerTextView = view.findViewById(R.id.about_owner_textview);
        // The link text is inserted into the format string, then searched for again so the span
        // covers exactly those characters.
        String url = getString(R.string.about_app_owner_external_link);
        String urlText = getString(R.string.about_app_owner_external_link_text);
        String text = getString(R.string.about_app_owner, urlText);
        SpannableString ss = new SpannableString(text);
        // indexOf takes the first occurrence, so if the surrounding text contains the link text
        // earlier, the span lands there. If it is not found, start is -1 and setSpan throws.
        int start = text.indexOf(urlText);
        // Example: link text of 8 characters found at index 20 gives a span from 20 to 28, with
        // the end exclusive.
        int end = start + urlText.length();
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
        ss.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Context.getColor(int) requires API level 23 or higher.
        ss.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ownerTextView.setText(ss);
        // Needed so the URLSpan reacts to taps. Without it, the link is only styled.
        ownerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    /**
     * Sets the listener for the about owner internal link event.
     *
     * @param listener - The AboutAppOwnerInternalLinkListener object that will perform the action.
     */
    public void setListener(AboutAppOwnerInternalLinkListener listener) {
        this.listener = listener;
    }

    /**
     * Interface of the about app owner view fragment internal link event.
     */
    public interface AboutAppOwnerInternalLinkListener {

        /**
         * If clicked, this event will be triggered.
         */
        public void onOtherInsurancesInternalLinkClick();
    }

}
