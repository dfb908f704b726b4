/*
 * Shows the documents picked for submission, collects the submission details for them, and hands
 * the finished data to a listener when the submit button is tapped. The caller must supply the
 * document ids through setDocumentIds and a listener through setSubmitDocumentListener. onCreate
 * gets the view model, and onCreateView inflates and wires the form. onActivityCreated then loads
 * the documents for the stored ids and refills the list adapter on every change. On submit,
 * createSubmitData reads the form, every document currently held by the adapter, the device id
 * from DefaultConfig and the User singleton into one SubmitData, and that object goes to the
 * listener.
 */
package de.i42.notfallapp2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.fragment.BaseFragment;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.ZipHelper;
import de.i42.notfallapp2.core.view.AppButton;
import de.i42.notfallapp2.core.view.AppEditText;
import de.i42.notfallapp2.documents.adapter.SubmitDocumentListAdapter;
import de.i42.notfallapp2.documents.model.DocumentWithCategoryAndPhotos;
import de.i42.notfallapp2.documents.model.Photo;
import de.i42.notfallapp2.documents.model.SubmitData;
import de.i42.notfallapp2.documents.view.DividerSpaceItemDecoration;
import de.i42.notfallapp2.documents.viewmodel.SubmitDocumentViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Must be given its document ids before onActivityCreated runs, because that is when they are
 * handed to the view model. Without a listener, submit taps are ignored.
 */
public class SubmitDocumentFragment extends BaseFragment {

    // UI
    private RecyclerView recyclerView;
    /**
     * Serves both as the displayed list and as the source createSubmitData iterates, so the
     * documents submitted are exactly those currently shown.
     */
    private SubmitDocumentListAdapter adapter;
    private AppButton submitButton;
    private Spinner spinner;
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup2;
    private AppButton showAccountDataButton;
    private Group bankDetailsGroup;
    private AppEditText accountOwnerEditText;
    private AppEditText ibanEditText;
    private AppEditText bicEditText;
    private AppEditText commentEditText;
    private ScrollView scrollView;

    // Data & co.
    private List<Long> documentIds;
    /**
     * Scoped to this fragment in onCreate, so it outlives view recreation but not the fragment
     * itself.
     */
    private SubmitDocumentViewModel viewModel;
    /**
     * Optional receiver of the built SubmitData; while it is null the submit button does nothing.
     */
    private SubmitDocumentListener listener;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.documents_action_submit);
    }

    @Override
    public HeaderDecorator getHeader(Context context) {
        return new BaseFragment.TextHeaderDecorator(getTitle(context));
    }

    public void setSubmitDocumentListener(SubmitDocumentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders.of(this) binds the view model to this fragment rather than to its
        // activity, so it is not shared with sibling fragments.
        viewModel = ViewModelProviders.of(this).get(SubmitDocumentViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the layout's root view to be a ScrollView; the root is kept as a field
        // and returned at the end.
        scrollView = (ScrollView) inflater.inflate(R.layout.fragment_documents_submit, container, false);
        recyclerView = scrollView.findViewById(R.id.recycler_view);
        spinner = scrollView.findViewById(R.id.spinner);
        radioGroup1 = scrollView.findViewById(R.id.radio_group_1);
        radioGroup2 = scrollView.findViewById(R.id.radio_group_2);
        showAccountDataButton = scrollView.findViewById(R.id.show_account_data);
        bankDetailsGroup = scrollView.findViewById(R.id.bank_account_details);
        accountOwnerEditText = scrollView.findViewById(R.id.account_owner);
        ibanEditText = scrollView.findViewById(R.id.iban);
        bicEditText = scrollView.findViewById(R.id.bic);
        commentEditText = scrollView.findViewById(R.id.comment_edit_text);
        submitButton = scrollView.findViewById(R.id.submit_button);
        // Has to run after the spinner field is looked up above, since initializeSpinner sets the
        // adapter on it.
        initializeSpinner();
        // The adapter starts with an empty list and is only filled by the observer registered in
        // onActivityCreated.
        adapter = new SubmitDocumentListAdapter(getContext(), new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // getDimension returns pixels as a float; the cast truncates, so for example 7.9 pixels
        // becomes 7.
        int offset = (int) getResources().getDimension(R.dimen.documents_submit_divider_height);
        recyclerView.addItemDecoration(new DividerSpaceItemDecoration(offset));
        recyclerView.setAdapter(adapter);

        // bank details are only shown for the second option
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the checked button id. Any other id hides the bank fields, including the
                // value used when the selection is cleared.
                if (i == R.id.radio_group_2_option_2) {
                    bankDetailsGroup.setVisibility(View.VISIBLE);
                } else {
                    bankDetailsGroup.setVisibility(View.GONE);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The payload is built at tap time, so it reflects the field values and
                    // adapter contents at that moment.
                    SubmitData data = createSubmitData();
                    listener.onSubmitDocumentClick(data);
                }
            }
        });

        return scrollView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // observe data changes
        viewModel.getDocumentById(documentIds).observe(getViewLifecycleOwner(), new Observer<List<DocumentWithCategoryAndPhotos>>() {
            @Override
            public void onChanged(List<DocumentWithCategoryAndPhotos> documentWithCategoryAndPhotos) {
                // Each emission replaces the whole list rather than merging, so documents missing
                // from the new result disappear from the list and from the next submission.
                adapter.clear();
                adapter.addAll(documentWithCategoryAndPhotos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the submission from the current state of the form, the adapter and the user.
     * isWorkRelatedAccident ends up null, true or false depending on which button of the first
     * group, if any, is checked; for example, no selection leaves it null.
     */
    private SubmitData createSubmitData() {

        // ready the data set
        SubmitData data = new SubmitData();

        // device id
        data.deviceId = DefaultConfig.getInstance(getContext()).getDeviceId();

        // selected confirmation channel
        data.confirmationBy = spinner.getSelectedItem().toString();

        // work-related accident selection
        data.isWorkRelatedAccident = null;
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches neither branch
        // and keeps the null set above.
        if (radioGroup1.getCheckedRadioButtonId() == R.id.radio_group_1_option_1) {
            data.isWorkRelatedAccident = true;
        } else if (radioGroup1.getCheckedRadioButtonId() == R.id.radio_group_1_option_2) {
            data.isWorkRelatedAccident = false;
        }

        // bank account information
        data.useSubmittedAccountInformation = null;
        // Only option 1 sends empty bank strings. Option 2 sends whatever is in the bank fields.
        // With no selection the answer and the bank fields stay null.
        if (radioGroup2.getCheckedRadioButtonId() == R.id.radio_group_2_option_1) {
            data.useSubmittedAccountInformation = true;
            data.accountOwner = "";
            data.iban = "";
            data.bic = "";
        } else if (radioGroup2.getCheckedRadioButtonId() == R.id.radio_group_2_option_2) {
            data.useSubmittedAccountInformation = false;
            data.accountOwner = accountOwnerEditText.getText().toString();
            data.iban = ibanEditText.getText().toString();
            data.bic = bicEditText.getText().toString();
        }

        // comment
        data.comment = commentEditText.getText().toString();

        // iterate over documents
        List<SubmitData.Document> documents = new ArrayList<>();
        // Documents are added in adapter order, so the payload lists them as they appear on
        // screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            DocumentWithCategoryAndPhotos document = adapter.getItem(i);
            SubmitData.Document doc = new SubmitData.Document();
            doc.documentId = document.getUUID();
            doc.name = document.getName();
            // The category name is resolved with the fragment's context, so it comes out in the
            // app's current language.
            doc.categoryName = document.getCategory().getName(getContext());
            // The name of the zip file for this document comes from ZipHelper, so it follows
            // whatever naming that helper uses.
            doc.fileName = ZipHelper.getZipFileName(document);

            // all photos
            List<String> photos = new ArrayList<>();
            // Only each photo's uuid is sent, kept in the order getPhotos returns.
            for (Photo photo : document.getPhotos()) {
                photos.add(photo.uuid);
            }
            doc.photos = photos;

            // add
            documents.add(doc);
        }
        data.documents = documents;

        SubmitData.User dataUser = new SubmitData.User();
        // The user fields are read from the User singleton when submit is tapped, not when the
        // fragment is created.
        User currentUser = User.getInstance(getContext());
        dataUser.firstname = currentUser.getFirstname();
        dataUser.lastname = currentUser.getLastname();
        dataUser.birthday = currentUser.getBirthday();
        dataUser.phone = currentUser.getPhone();
        dataUser.email = currentUser.getEMail();
        dataUser.insuranceNumber = currentUser.getEKVNr();
        dataUser.insuranceGroup = currentUser.getInsuranceGroup();
        data.user = dataUser;

        return data;
    }

    private void initializeSpinner() {
        List<String> confirmationBy = new ArrayList<>();
        confirmationBy.add("E-MAIL");
        // The list holds a single entry, so the selected item read in createSubmitData is that
        // string.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, confirmationBy);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Stores the list reference as given; it is read once, in onActivityCreated.
     */
    public void setDocumentIds(List<Long> allIds) {
        this.documentIds = allIds;
    }

    /**
     * Callback through which the host receives the finished SubmitData; it is invoked only from
     * the submit button handler.
     */
    public interface SubmitDocumentListener {
        void onSubmitDocumentClick(SubmitData data);
    }
}
