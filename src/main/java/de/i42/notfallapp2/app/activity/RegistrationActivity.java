/*
 * Collects registration data in a validated form, writes it to the User instance and stores the
 * pin code in preferences, then runs DefaultAuthenticator with this activity as listener. On
 * success it pushes the user config and user data to the server and finishes with result 6000; on
 * failure it shows an alert chosen by the error code. The info button opens PopupImageActivity
 * with RegistrationInfoFragment, and a boolean extra can raise an invalid-key alert at start.
 */
package de.i42.notfallapp2.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiError;
import de.i42.notfallapp2.core.api.RegistrationErrorMessage;
import de.i42.notfallapp2.core.authenticator.DefaultAuthenticator;
import de.i42.notfallapp2.core.authenticator.DefaultAuthenticatorConfiguration;
import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorListener;
import de.i42.notfallapp2.core.model.User;
import de.i42.notfallapp2.core.sync.DefaultPinger;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DateHelper;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.DialogHelper;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.core.utils.form.EMailFormItem;
import de.i42.notfallapp2.core.utils.form.Form;
import de.i42.notfallapp2.core.utils.form.FormItem;
import de.i42.notfallapp2.core.utils.form.PhoneNumberFormItem;
import de.i42.notfallapp2.core.view.AppEditText;
import de.i42.notfallapp2.core.view.AppTextView;
import de.i42.notfallapp2.fragment.DatePickerFragment;
import de.i42.notfallapp2.fragment.RegistrationInfoFragment;

import java.util.List;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener, AuthenticatorListener {

    //region class members

    Config config;
    /**
     * Assigned only in onEnterButtonClick after a valid form; onAuthenticationSuccess reads it, so
     * authentication has to start from that method.
     */
    User user;

    Button infoButton;
    AppEditText pinCodeEditText;
    AppEditText firstnameEditText;
    AppEditText lastnameEditText;
    AppEditText birthdayEditText;
    AppEditText phoneEditText;
    AppEditText emailEditText;
    AppEditText ekvnrEditText;
    AppTextView validationErrorTextView;

    Form form;

    /**
     * When the launching intent sets this to true, onCreate opens the invalid-key alert right
     * away.
     */
    public static String EXTRAS_REGISTRATION_PIN_CODE_IS_INVALIDATED = "EXTRAS_REGISTRATION_PIN_CODE_IS_INVALIDATED";

    //endregion

    //region activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        config = DefaultConfig.getInstance(this);

        validationErrorTextView = findViewById(R.id.registration_form_validation_error);

        //info button
        infoButton = findViewById(R.id.info_button);
        infoButton.setOnClickListener(this);

        //pinCode
        pinCodeEditText = findViewById(R.id.registration_form_pin_code);

        //name
        firstnameEditText = findViewById(R.id.registration_form_firstname);
        lastnameEditText = findViewById(R.id.registration_form_lastname);

        // birthday
        birthdayEditText = findViewById(R.id.registration_form_birthday);
        // Focus only fires when focus changes, so the first tap opens the picker here and the
        // click listener below covers taps on a field that already has focus.
        birthdayEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePickerDialog(birthdayEditText);
                }
            }
        });
        birthdayEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(birthdayEditText);
            }
        });
        //phone
        phoneEditText = findViewById(R.id.registration_form_phone);

        //email
        emailEditText = findViewById(R.id.registration_form_email);

        //ekvnr
        ekvnrEditText = findViewById(R.id.registration_form_ekvnr);

        // Phone and e-mail use their own item types; the pin code is the only item built with true
        // as second argument.
        form = new Form();
        form.addFormItem(new FormItem(pinCodeEditText, true));
        form.addFormItem(new FormItem(firstnameEditText, false));
        form.addFormItem(new FormItem(lastnameEditText, false));
        form.addFormItem(new FormItem(birthdayEditText, false));
        form.addFormItem(new PhoneNumberFormItem(phoneEditText, false));
        form.addFormItem(new EMailFormItem(emailEditText, false));
        form.addFormItem(new FormItem(ekvnrEditText, false));
        form.setValidationErrorView(findViewById(R.id.registration_form_validation_error));

        Intent intent = getIntent();
        // Same alert as for error code 21 in onAuthenticationFail.
        if (intent != null && intent.getBooleanExtra(EXTRAS_REGISTRATION_PIN_CODE_IS_INVALIDATED, false)){
            DialogHelper.alert(
                    getResources().getString(R.string.registration_invalid_key_title ),
                    getResources().getString(R.string.registration_invalid_key_text ),
                    this);
        }
    }
    //endregion

    //region helper

    private void showDatePickerDialog(AppEditText editText){
        DatePickerFragment newFragment = new DatePickerFragment(editText);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    //endregion

    //region - listener

    public void onEnterButtonClick(View view) {
        if (form.validateForm()) {
            // save the user
            user = User.getInstance(getApplicationContext());

            user.setFirstname(firstnameEditText.getText().toString().trim());
            user.setLastname(lastnameEditText.getText().toString().trim());

            String birthday = birthdayEditText.getText().toString().trim();
            // The date is converted from the on-screen format to the API format, both taken from
            // string resources; an empty field stores an empty birthday.
            if(birthday != null && !birthday.isEmpty()){
                user.setBirthday(DateHelper.convertDate(
                        birthday,
                        getString(R.string.date_birthday_screen_format),
                        getString(R.string.date_birthday_api_format)));
            }else {
                user.setBirthday("");
            }

            user.setPhone(phoneEditText.getText().toString().trim());
            user.setEMail(emailEditText.getText().toString().trim());
            user.setEKVNr(ekvnrEditText.getText().toString().trim());

            // The pin code goes to preferences under the config's pin key before authenticate()
            // runs.
            savePinCode(pinCodeEditText.getText().toString().trim());

            authenticate();
        } else {
            List<Integer> errorMessageResourceIds = form.getErrorMessageResourceIds();
            if (errorMessageResourceIds.size() > 0) {
                // The error view is only set on failure and is not cleared here when a later
                // submit passes.
                String msg = getString(errorMessageResourceIds.get(0)); // show only the first error
                validationErrorTextView.setText(msg);
            }
        }
    }

    private void savePinCode(String pinCode) {
        Preferences.set(config.getPrefPinCodeKey(), pinCode, this);
    }

    private void authenticate() {
        // The local config shadows the field, so this.config is needed to pass the app Config; the
        // method comes from a static in the customization Config class.
        DefaultAuthenticatorConfiguration config = new DefaultAuthenticatorConfiguration(this, this.config, de.i42.notfallapp2.customization.Config.authenticatorMethod);
        // The activity serves both as context and as the AuthenticatorListener that gets the
        // success or fail callback.
        DefaultAuthenticator imp = new DefaultAuthenticator(config, this, this);
        imp.authenticate();
    }

    @Override
    public void onClick(View view) {
        // In the shown code only infoButton is registered with this listener.
        Intent intent = new Intent(this, PopupImageActivity.class);
        intent.putExtra(PopupImageActivity.EXTRA_FRAGMENT_NAME, RegistrationInfoFragment.class.getName());
        startActivity(intent);
    }

    private void sendUserData(String birthdayTimestamp, String firstName, String lastName, String phone, String email, String eKV) {
        Api api = new Api();
        api.sendUserData(getApplicationContext(), eKV, phone, firstName, lastName, email, birthdayTimestamp);
    }

    //endregion

    //region AuthenticatorListener

    @Override
    public void onAuthenticationSuccess() {
        DefaultPinger ping = new DefaultPinger(getApplicationContext());
        ping.sendUserConfig();

        // The birthday is held in the API format and turned into a timestamp with "-" passed as
        // separator; an empty birthday is passed through the same conversion.
        sendUserData(DateHelper.convertDateToTimeStamp(user.getBirthday(), "-"), user.getFirstname(), user.getLastname(), user.getPhone(), user.getEMail(), user.getEKVNr());

        // Result code 6000 matches the one TermsOfUseActivity sets on accept.
        setResult(6000);
        finish();
    }

    @Override
    public void onAuthenticationFail(final Exception exception) {
        // update UI on main UI thread
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int errorCode = -1;

                try {
                    // A non-ApiError makes the cast throw; the catch keeps -1 as the code.
                    errorCode = ((ApiError)exception).getCode();
                }catch (Exception e){
                    // not an ApiError, keep the default code
                }

                // 21: invalid registration key
                if (errorCode == 21){
                    DialogHelper.alert(
                            getResources().getString(R.string.registration_invalid_key_title ),
                            getResources().getString(R.string.registration_invalid_key_text ),
                            RegistrationActivity.this);
                }else{
                    // When no title is mapped for the code, both strings are replaced, e.g. code
                    // -1 gives "<alert_error_title>: -1" with the exception's message as text.
                    String title = RegistrationErrorMessage.getErrorTitle(getApplicationContext(), errorCode);
                    String message = RegistrationErrorMessage.getErrorMessage(getApplicationContext(), errorCode);

                    if (title == null) {
                        title = String.format("%s: %s", getResources().getString(R.string.alert_error_title), errorCode);
                        message = exception.getMessage();
                    }

                    DialogHelper.alert(title, message, RegistrationActivity.this);
                }
            }
        });
    }
    //endregion
}
