/*
 * Entry page for sending an invoice, titled with the submit invoice tile text. Its button starts
 * OptionPickerActivity and passes 0 as EXTRA_IS_IT_STARTED_FOR_RESULT and true as
 * EXTRA_IS_IT_SUBMIT_INVOICE. Nothing comes back to this fragment, so everything after the tap
 * happens in the started activity.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.documents.activity.OptionPickerActivity;

/**
 * Start of an invoice submission: the button picks a photo and runs the document wizard in
 * submit-invoice mode (invoices category, submit form right after).
 */
public class SubmitInvoiceFragment extends BaseFragment {

    public static SubmitInvoiceFragment create() {
        return new SubmitInvoiceFragment();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.home_tile_submit_invoice);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        // The header shows the same text that getTitle returns.
        return new TextHeaderDecorator(getTitle(context));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submit_invoice, container, false);
        AppButton button = view.findViewById(R.id.submit_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OptionPickerActivity.class);
                // The extra is put as an int, so the picker has to read it with getIntExtra;
                // reading it as a boolean would return that call's default value.
                intent.putExtra(OptionPickerActivity.EXTRA_IS_IT_STARTED_FOR_RESULT, 0);
                intent.putExtra(OptionPickerActivity.EXTRA_IS_IT_SUBMIT_INVOICE, true);
                // startActivity, not startActivityForResult, so no result is delivered back here.
                startActivity(intent);
            }
        });
        return view;
    }
}
