/*
 * Holds invoice screen state shared between views: the insurant list, the invoice claim list, the
 * selected status and the search word, each as LiveData created on first access. Setters use
 * postValue, so new values reach observers and getters only after the main thread runs the posted
 * task. Reading right after setting may therefore still return the old value.
 */
package de.i42.notfallapp2.invoiceclaim;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import de.i42.notfallapp2.insurancecard.Insurant;

import java.util.ArrayList;
import java.util.List;

public class InvoiceClaimViewModel extends AndroidViewModel {

    /**
     * Initial value of selectedStatus when its LiveData is first created.
     */
    public static final Integer SELECTED_STATUS_DEFAULT = -1;
    private final String SEARCH_WORD_DEFAULT = "";


    private MutableLiveData<List<Insurant>> insurantList;
    private MutableLiveData<List<InvoiceClaim>> invoiceClaimList;
    private MutableLiveData<Integer> selectedStatus;
    private MutableLiveData<String> searchWord;



    public InvoiceClaimViewModel(Application application) {
        super(application);
    }

    /**
     * Merges instead of replacing, so insurants that remain keep their existing object and its
     * search flag. Example: current [A, B] and new [B, C] give [B, C], holding B's original
     * object. Matching uses contains, that is, equals on Insurant. The current list is edited in
     * place before posting.
     */
    public void setInsurantLists(List<Insurant> newInsurantList) {

        if (insurantList == null) { insurantList = new MutableLiveData<>(new ArrayList<Insurant>()); }

        List<Insurant> mergedInsurantList = getInsurantList();


        // iterate backwards so removals don't skip the following element
        for (int i = mergedInsurantList.size() - 1; i >= 0; i--) {
            Insurant tempInsurant = mergedInsurantList.get(i);
            if (!newInsurantList.contains(tempInsurant))
                mergedInsurantList.remove(tempInsurant);
        }


        for (int i = 0; newInsurantList.size() > i; i++) {
            Insurant tempInsurant = newInsurantList.get(i);
            if (!mergedInsurantList.contains(tempInsurant))
                mergedInsurantList.add(tempInsurant);
        }


        // Posts the same list object that was already edited, so readers of getInsurantList see
        // the changes even before the post is delivered.
        insurantList.postValue(mergedInsurantList);
    }

    public List<Insurant> getInsurantList() {
        if (insurantList == null) { insurantList = new MutableLiveData<>(new ArrayList<Insurant>()); }
        return insurantList.getValue();
    }


    /**
     * Returns a new list with only the insurants whose search flag is set; editing it leaves the
     * stored list unchanged.
     */
    public List<Insurant> getInsurantListForSearch() {
        List<Insurant> insurantList = getInsurantList();
        List<Insurant> insurantListForSearch = new ArrayList<>();

        for(Insurant insurant : insurantList) {
            if (insurant.getIsShowingInInvoiceSearch()) {
                insurantListForSearch.add(insurant);
            }
        }

        return insurantListForSearch;
    }

    /**
     * Uses the same lazy creation as getInsurantList, so observers can subscribe before any list
     * has been set.
     */
    public MutableLiveData<List<Insurant>> getInsurantListLiveData() {
        if (insurantList == null) { insurantList = new MutableLiveData<>(new ArrayList<Insurant>()); }
        return insurantList;
    }


    public MutableLiveData<Integer> getSelectedStatusLiveData() {
        if (selectedStatus == null) { selectedStatus = new MutableLiveData<>(SELECTED_STATUS_DEFAULT); }
        return selectedStatus;
    }

    public Integer getSelectedStatus() {
        if (selectedStatus == null) { selectedStatus = new MutableLiveData<>(SELECTED_STATUS_DEFAULT); }
        return selectedStatus.getValue();
    }

    public void setSelectedStatus(Integer selectedStatus) {
        if (this.selectedStatus == null) { this.selectedStatus = new MutableLiveData<>(SELECTED_STATUS_DEFAULT); }
        this.selectedStatus.postValue(selectedStatus);
    }


    public MutableLiveData<String> getSearchWordLiveData() {
        if (searchWord == null) { searchWord = new MutableLiveData<>(SEARCH_WORD_DEFAULT); }
        return searchWord;
    }

    public String getSearchWord() {
        if (searchWord == null) { searchWord = new MutableLiveData<>(SEARCH_WORD_DEFAULT); }
        return searchWord.getValue();
    }

    public void setSearchWord(String searchWord) {
        if (this.searchWord == null) { this.searchWord = new MutableLiveData<>(SEARCH_WORD_DEFAULT); }
        this.searchWord.postValue(searchWord);
    }

    /**
     * Replaces the whole list; unlike setInsurantLists, nothing is merged.
     */
    public void setInvoiceClaimList(List<InvoiceClaim> invoiceClaimList) {
        if (this.invoiceClaimList == null) { this.invoiceClaimList = new MutableLiveData<>(new ArrayList<InvoiceClaim>()); }
        this.invoiceClaimList.postValue(invoiceClaimList);

        Log.d("VIEWMODELCHECKING", "new list set. size: " + invoiceClaimList.size());
    }

    public MutableLiveData<List<InvoiceClaim>> getInvoiceClaimLiveDataList() {
        if (invoiceClaimList == null) { invoiceClaimList = new MutableLiveData<>(new ArrayList<InvoiceClaim>()); }
        return invoiceClaimList;
    }

    /**
     * If the LiveData holds null, a new empty list is returned but is not stored in the LiveData.
     */
    public List<InvoiceClaim> getInvoiceClaimList() {
        if (invoiceClaimList == null) { invoiceClaimList = new MutableLiveData<>(new ArrayList<InvoiceClaim>()); }
        List<InvoiceClaim> invoiceClaimList = this.invoiceClaimList.getValue();

        if (invoiceClaimList == null) {
            invoiceClaimList = new ArrayList<>();
        }

        return invoiceClaimList;
    }

}
