/*
 * Builds the entries of the "more" popup from a configured list of type keys, in the order those
 * keys appear. getItems creates a DefaultConfig and an AppConfiguration from the context and reads
 * the configured key list. It then matches each configured entry, ignoring case, against type keys
 * read from string resources. A match adds a MoreItem with an icon, a label and a click action
 * that forwards to one method of the supplied MorePopupListener. Entries that match no key add
 * nothing, and the logout entry is also dropped unless the stored registration type is Login.
 */
package de.i42.notfallapp2.more;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.app.AppConfiguration;
import de.i42.notfallapp2.core.model.RegistrationType;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.more.MoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state; each call to getItems rebuilds its configuration objects and a new item list
 * from scratch.
 */
public class MorePopupDataSource
{
    /**
     * The result follows the order of the configured list, not the order of the branches below.
     * For example, a configured list of settings then map yields the settings item first and the
     * location item second. A key listed twice yields two items, and an empty configured list
     * yields an empty list. Every click lambda captures clickListener, so clicks go to the object
     * passed at build time.
     */
    public List<MoreItem> getItems(final MorePopupListener clickListener, final Context context)
    {
        // config is used twice: AppConfiguration reads from it, and the logout branch later checks
        // its registration type.
        final Config config = new DefaultConfig(context);
        final AppConfiguration appConfiguration = new AppConfiguration(config);

        // These configured keys drive the loop below; their order becomes the popup order.
        List<String> morePageAppConfiguration = appConfiguration.getMoreItemList(context);

        List<MoreItem> items = new ArrayList<>();

        // The keys come from string resources, so the text that configured entries must match is
        // defined there and not in code; case does not matter because every comparison below uses
        // equalsIgnoreCase.
        String type_map = context.getResources().getString(R.string.app_configuration_type_map);
        String type_settings = context.getResources().getString(R.string.app_configuration_type_settings);
        String type_bluetooth = context.getResources().getString(R.string.app_configuration_type_bluetooth);
        String type_tracking = context.getResources().getString(R.string.app_configuration_type_tracking);
        String type_trackingSettings = context.getResources().getString(R.string.app_configuration_type_tracking_settings);
        String type_aboutApp = context.getResources().getString(R.string.app_configuration_type_about);
        String type_aboutAppOwner = context.getResources().getString(R.string.app_configuration_type_about_app_owner);
        String type_otherInsurances = context.getResources().getString(R.string.app_configuration_type_other_insurances);
        String type_imprint = context.getResources().getString(R.string.app_configuration_type_imprint);
        String type_logout = context.getResources().getString(R.string.app_configuration_type_logout);
        String type_hintsAndTips = context.getResources().getString(R.string.app_configuration_type_hints_and_tips);
        String type_legal = context.getResources().getString(R.string.app_configuration_type_legal);
        String type_termsOfUse = context.getResources().getString(R.string.app_configuration_type_terms_of_use);
        String type_ihealth = context.getResources().getString(R.string.app_configuration_type_ihealth);
        String type_insuranceCard = context.getResources().getString(R.string.app_configuration_type_insurance_card);
        String type_submitInvoice = context.getResources().getString(R.string.app_configuration_type_submit_invoice);
        String type_invoiceArchive = context.getResources().getString(R.string.app_configuration_type_invoice_archive);
        String type_sensitiveData = context.getResources().getString(R.string.app_configuration_type_sensitive_data);
        String type_emergency = context.getResources().getString(R.string.app_configuration_type_emergency);
        String type_consulting = context.getResources().getString(R.string.app_configuration_type_consulting);
        String type_documents = context.getResources().getString(R.string.app_configuration_type_documents);
        String type_countryInfo = context.getResources().getString(R.string.app_configuration_type_countryInfo);

        // Each entry is tested against the keys in a fixed if-else order and the first match wins,
        // so at most one item is added per entry. If two resource keys held the same text, only
        // the earlier branch could ever match.
        for (int index = 0; index < morePageAppConfiguration.size(); index++)
        {
            if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_map))
            {
                // Each MoreItem lambda ignores its item argument and only calls the matching
                // listener method.
                items.add(new MoreItem(R.drawable.ic_more_position, R.string.more_popup_location, item -> clickListener.onMyPositionClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_settings))
            {
                items.add(new MoreItem(R.drawable.ic_more_settings, R.string.more_popup_settings, item -> clickListener.onSettingsClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_bluetooth))
            {
                items.add(new MoreItem(R.drawable.ic_more_bluetooth, R.string.more_popup_flic_button, item -> clickListener.onFlicButtonClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_ihealth))
            {
                items.add(new MoreItem(R.drawable.ic_more_ihealth, R.string.more_popup_ihealth, item -> clickListener.onHealthClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_tracking))
            {
                items.add(new MoreItem(R.drawable.ic_more_tracking, R.string.more_popup_tracking, item -> clickListener.onTrackingClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_trackingSettings))
            {
                // This reuses the tracking icon but calls the time-interval handler, not
                // onTrackingClick.
                items.add(new MoreItem(R.drawable.ic_more_tracking, R.string.more_popup_tracking_settings, item -> clickListener.onTrackingTimeIntervalClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_aboutApp))
            {
                items.add(new MoreItem(R.drawable.ic_more_about_app, R.string.more_popup_about_app, item -> clickListener.onAboutAppClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_aboutAppOwner))
            {
                items.add(new MoreItem(R.drawable.ic_more_about_mdm, R.string.more_popup_about_mdm, item -> clickListener.onAboutAppOwnerClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_otherInsurances))
            {
                items.add(new MoreItem(R.drawable.ic_more_other_insurances, R.string.more_popup_other_insurances, item -> clickListener.onOtherInsurancesClick()));

            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_imprint))
            {
                items.add(new MoreItem(R.drawable.ic_more_imprint, R.string.more_popup_imprint, item -> clickListener.onImprintClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_logout))
            {
                // logout is only offered to users registered via login
                if (config.getRegistrationType().equalsIgnoreCase(RegistrationType.Login.name()))
                {
                    // The check compares against RegistrationType.Login.name() ignoring case, so a
                    // stored "login" or "LOGIN" also qualifies. Any other registration type leaves
                    // the logout key without an item, and no other entry takes its place.
                    items.add(new MoreItem(R.drawable.ic_more_logout, R.string.more_popup_logout, item -> clickListener.onLogoutClick()));
                }
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_hintsAndTips))
            {
                items.add(new MoreItem(R.drawable.ic_more_hints_and_tips, R.string.more_popup_hints_and_tips, item -> clickListener.onHintsAndTipsClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_legal))
            {
                items.add(new MoreItem(R.drawable.ic_more_legal, R.string.more_popup_legal, item -> clickListener.onLegalClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_termsOfUse))
            {
                items.add(new MoreItem(R.drawable.ic_more_terms_of_use, R.string.more_popup_terms_of_use, item -> clickListener.onTermsOfUseClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_insuranceCard))
            {
                items.add(new MoreItem(R.drawable.ic_insurant_card, R.string.more_popup_insurance_card, item -> clickListener.onInsuranceCardClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_submitInvoice))
            {
                items.add(new MoreItem(R.drawable.ic_more_cloudbill, R.string.more_popup_submit_invoice, item -> clickListener.onSubmitInvoiceClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_invoiceArchive))
            {
                // The invoice archive and documents entries share the document icon but call
                // different listener methods.
                items.add(new MoreItem(R.drawable.ic_more_document, R.string.more_popup_invoice_archive, item -> clickListener.onInvoiceArchiveClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_documents))
            {
                items.add(new MoreItem(R.drawable.ic_more_document, R.string.more_popup_documents, item -> clickListener.onDocumentsClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_sensitiveData))
            {
                // The sensitive-data entry reuses the terms-of-use icon.
                items.add(new MoreItem(R.drawable.ic_more_terms_of_use, R.string.more_popup_sensitive_data, item -> clickListener.onSensitiveDataClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_emergency))
            {
                items.add(new MoreItem(R.drawable.ic_more_emergency_call, R.string.more_popup_emergency, item -> clickListener.onEmergencyClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_consulting))
            {
                items.add(new MoreItem(R.drawable.ic_more_consultant, R.string.more_popup_consulting, item -> clickListener.onConsultantClick()));
            }
            else if (morePageAppConfiguration.get(index).equalsIgnoreCase(type_countryInfo))
            {
                items.add(new MoreItem(R.drawable.ic_more_country_info, R.string.more_popup_country_info, item -> clickListener.onCountryInfoClick()));
            }
        }
        // The list is a new ArrayList on each call, so callers may change it without affecting
        // later calls.
        return items;
    }
}
