/*
 * Collects billing address and card details for a subscription Order that must arrive in the
 * launching Intent, checks them on the device, submits them through SubscribeService and, once a
 * confirmed order comes back, opens ConfirmOrderActivity. onCreate sets up the links, the pickers
 * and three broadcast receivers, and onDestroy unregisters the same receivers. The Continue button
 * runs one validation pass on a worker thread. Each check clears shouldSend and adds a label to
 * addressErrors or paymentErrors, then posts its highlighting to the UI thread. TextWatchers from
 * getErrorListener undo that highlighting and fade the error banners out as soon as the user edits
 * a flagged field.
 */
package com.solnoza.android.ui.subscription;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnoza.android.R;
import com.solnoza.android.Settings;
import com.solnoza.android.model.CountryCode;
import com.solnoza.android.model.subscription.ConfirmedOrder;
import com.solnoza.android.model.subscription.Order;
import com.solnoza.android.model.user.User;
import com.solnoza.android.service.ErrorResponse;
import com.solnoza.android.service.FlurryTracker;
import com.solnoza.android.service.geo.GeoService;
import com.solnoza.android.service.subscribe.BillingInformationResponse;
import com.solnoza.android.service.subscribe.SubscribeService;
import com.solnoza.android.store.CountriesStore;
import com.solnoza.android.store.UserStore;
import com.solnoza.android.utilities.BrowserUtility;
import com.solnoza.android.utilities.RecieverFilterPair;
import com.solnoza.android.widgets.SolnozaContentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.obtebex.mobile.util.text.Text;

public class BillingInformationActivity extends SolnozaContentActivity {

    /**
     * Labels of address fields that failed the current validation pass, for example "city" or
     * "postal code". They are joined into the address banner text and then cleared on the UI
     * thread, so each press of Continue starts from an empty list.
     */
    private ArrayList<String> addressErrors = new ArrayList<String>();
    /**
     * Labels of payment fields that failed the current pass, such as "number", "security code" or
     * "type". They are joined and cleared in the same way as addressErrors.
     */
    private ArrayList<String> paymentErrors = new ArrayList<String>();
    /**
     * Cleared by any failed check during a pass and reset to true at the start of the next pass;
     * only when it is still true is the order sent to the server.
     */
    private boolean shouldSend = true;    
    /**
     * False while the error banners are shown. The first edit to a flagged field fades both
     * banners out and sets it back to true, so later edits don't run the fade again.
     */
    private boolean errorsCleared = true;
    /**
     * The order passed in by the Intent. Validation writes the user's entries into it before it is
     * submitted and forwarded to ConfirmOrderActivity.
     */
    private Order order;    
    /**
     * Default hint colour, read from the first-name field and used to restore hints that were
     * turned orange by a failed check.
     */
    private int defaultGray;
    /**
     * Countries offered by the country picker, taken from CountriesStore or filled by the worker
     * thread after a fetch from GeoService.
     */
    private Vector<CountryCode> countryCodes;
    /**
     * Card type chosen through the radio buttons, such as "VISA". It stays null until a button is
     * checked, and a null value fails the "type" check.
     */
    private String cardSelection;
    /**
     * Receivers and filters paired up so that the same instances can be registered in onCreate and
     * unregistered in onDestroy.
     */
    private Vector<RecieverFilterPair> receivers = new Vector<RecieverFilterPair>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters each receiver that onCreate registered. The pairs come from the same list,
        // so every registration has a matching unregister.
        for (RecieverFilterPair pair : getReceivers()) {
            BillingInformationActivity.this.unregisterReceiver(pair.getBroadcastReceiver());
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billinginfo_activity);
        
        // The receivers are only collected here and registered further down, after the views are
        // ready. This one finishes the activity when a SUBSCRIPTION_COMPLETE broadcast arrives.
        getReceivers().add(new RecieverFilterPair(new CompleteOrderListener(),new IntentFilter(Settings.SUBSCRIPTION_COMPLETE)));
        getReceivers().add(new RecieverFilterPair(new AddressFocusListener(),new IntentFilter(Settings.SUBSCRIPTION_FOCUS_ADDRESS)));
        getReceivers().add(new RecieverFilterPair(new PaymentFocusListener(),new IntentFilter(Settings.SUBSCRIPTION_FOCUS_PAYMENT)));
        
        // Without a serialized Order extra there is nothing to bill, so the activity finishes
        // instead of building its views.
        Order orderPassed = (Order)getIntent().getSerializableExtra(Settings.SUBSCRIPTION_ORDER);
        if (orderPassed != null) {
            setOrder(orderPassed);
            intializeViews();
        } else {
            finish();
        }
        
        // The hint colour is captured before any check can recolour the hint, so later resets go
        // back to the layout's own colour.
        defaultGray = ((EditText)findViewById(R.id.billing_firstName)).getHintTextColors().getDefaultColor();
        
        // NY disclaimer
        TextView nyView = (TextView)findViewById(R.id.billing_ny_Textview);
        String nyString = "Special Disclosure to New York Residents";
        // Searching a string for itself gives index 0, so the clickable span below covers the
        // whole disclaimer text.
        int nyIndex = nyString.indexOf(nyString);
        Spannable nySpannable = Spannable.Factory.getInstance().newSpannable(nyString);
        // Tapping the disclaimer opens HTML held in a string resource, through BrowserUtility.
        nySpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserUtility.launchBrowserWithHTML(getResources().getString(R.string.billing_ny_html), true, 
                        BillingInformationActivity.this);
            }
        }, nyIndex, nyIndex + nyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nyView.setText(nySpannable);
        nyView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod makes the ClickableSpan react to taps, and the link colour sets it
        // apart from the rest of the text.
        nyView.setLinkTextColor(getResources().getColor(R.color.lavender));
        
        // Cancellation notice
        TextView noticeView = (TextView)findViewById(R.id.billing_notice_Textview);
        String noticeString = "NOTICE OF CANCELLATION FORM";
        String noticeText = getResources().getString(R.string.billing_notice);
        // The notice resource text must contain this phrase; only that phrase becomes clickable,
        // and it opens the cancellation form HTML.
        int termsIndex = noticeText.indexOf(noticeString);
        Spannable noticeSpannable = Spannable.Factory.getInstance().newSpannable(noticeText);
        noticeSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                BrowserUtility.launchBrowserWithHTML(getResources().getString(R.string.billing_notice_html), BillingInformationActivity.this);
            }
        }, termsIndex, termsIndex + noticeString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeView.setText(noticeSpannable);
        noticeView.setMovementMethod(LinkMovementMethod.getInstance());
        noticeView.setLinkTextColor(getResources().getColor(R.color.lavender));
        
        // Registered only after the views exist, because the focus receivers look up views when a
        // broadcast arrives.
        for (RecieverFilterPair pair : getReceivers()) {
            registerReceiver(pair.getBroadcastReceiver(), pair.getIntentFilter());
        }
        
        EditText lastnameField = (EditText)findViewById(R.id.billing_lastName);
        EditText addressField = (EditText)findViewById(R.id.billing_address);
        // Sets an explicit focus chain between last name and address, in both directions, instead
        // of relying on the layout order.
        lastnameField.setNextFocusDownId(R.id.billing_address);
        addressField.setNextFocusUpId(R.id.billing_lastName);
        View truste = findViewById(R.id.billing_truste_logo);
        // The seal logo opens the URL supplied by BrowserUtility.getTrusteURL in a browser.
        truste.setOnClickListener(new View.OnClickListener() {
      	  @Override
      	  public void onClick(View v) {
      		BrowserUtility.launchBrowser(BrowserUtility.getTrusteURL(),
      				BillingInformationActivity.this);
      	  }
        }
        		
        );
        
        View verisign = findViewById(R.id.billing_verisign_logo);
        // The second logo opens the URL from BrowserUtility.getVerisignURL in the same way.
        verisign.setOnClickListener(new View.OnClickListener() {
        	 @Override
        	 public void onClick(View v) {
		     BrowserUtility.launchBrowser(BrowserUtility.getVerisignURL(),
		                     			 BillingInformationActivity.this);
        	 }
           }
         );
         
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Reports a "sub"/"billinginfo" event to Flurry each time the screen becomes visible.
        FlurryTracker.track("sub", "billinginfo");
    }
    
    /**
     * Wires up the card buttons, the month, year and country pickers, the Continue button, the
     * security-code help image and the phone filter, and fills presets. It runs only when an Order
     * was supplied.
     */
    private void intializeViews() {
        // Card choice
        RadioButton visaButton = (RadioButton)findViewById(R.id.billing_visa_option);
        RadioButton mcButton = (RadioButton)findViewById(R.id.billing_mastercard_option);
        RadioButton amexButton = (RadioButton)findViewById(R.id.billing_amex_option);
        RadioButton discoverButton = (RadioButton)findViewById(R.id.billing_discover_option);
        
        // Each radio button carries the card-type string that is later stored as the order's
        // credit card type. The same string decides the expected security-code length.
        visaButton.setOnCheckedChangeListener(new OnCardChecked("VISA"));
        mcButton.setOnCheckedChangeListener(new OnCardChecked("MASTER_CARD"));
        amexButton.setOnCheckedChangeListener(new OnCardChecked("AMERICAN_EXPRESS"));
        discoverButton.setOnCheckedChangeListener(new OnCardChecked("DISCOVER"));
        
        final EditText expirationMonth = (EditText)findViewById(R.id.billing_expirationMonth);
        // A touch-down on the month field opens a picker instead of the keyboard. Returning false
        // lets the field still handle the touch the usual way.
        expirationMonth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The picker offers the months as two-digit strings, so "01" later parses to 1
                    // in the expiration check.
                    final CharSequence[] items = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(BillingInformationActivity.this);
                    builder.setTitle("Select expiration month");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            expirationMonth.setText(items[item]);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return false;
            }
        });
        
        // Retrieve country codes
        Vector<CountryCode> tempCountryCodes = CountriesStore.instance().loadCountries(getApplicationContext());
        // With no stored countries, the list is fetched on a worker thread behind a modal,
        // non-cancellable progress dialog.
        if (tempCountryCodes == null || tempCountryCodes.isEmpty()) {
            final ProgressDialog dialog = ProgressDialog.show(this, "", 
                    "Retrieving country list...", true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Fetch country codes, then reload them from the store
                        GeoService.getCountryList(BillingInformationActivity.this);
                        countryCodes = CountriesStore.instance().loadCountries(BillingInformationActivity.this.getApplicationContext());
                        
                        // Retrieve user's country and set it on screen
                        String country = UserStore.instance().loadSessionUser(getApplicationContext()).getCountry();
                        if (!Text.isNull(country)) {
                            for (CountryCode currentCode : countryCodes) {
                                if (currentCode.getCode().equals(country)) {
                                    setUserCountry(currentCode);
                                }
                            }
                        }
                    } finally {
                        // The dismiss sits in finally, so the progress dialog closes even when the
                        // fetch or the lookup throws.
                        dialog.dismiss();
                    }
                }
            }).start();
        } else {
            // Stored countries are used directly, and the same country preselection runs on the UI
            // thread.
            countryCodes = tempCountryCodes;
            String country = UserStore.instance().loadSessionUser(getApplicationContext()).getCountry();
            if (!Text.isNull(country)) {
                for (CountryCode currentCode : countryCodes) {
                    if (currentCode.getCode().equals(country)) {
                        setUserCountry(currentCode);
                    }
                }
            }
        }
        
        final EditText expirationYear = (EditText)findViewById(R.id.billing_expirationYear);
        expirationYear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Offers ten consecutive years starting with the current one; if the current
                    // year is Y, the picker lists Y through Y+9 as strings.
                    final CharSequence[] items = new CharSequence[10];
                    int year = Calendar.getInstance().get(Calendar.YEAR);
                    for (int k = 0; k < 10; k++) {
                        items[k] = Integer.toString(year++);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(BillingInformationActivity.this);
                    builder.setTitle("Select expiration year");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            expirationYear.setText(items[item]);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return false;
            }
        });
        
        final EditText countryField = (EditText)findViewById(R.id.billing_country);
        countryField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The picker's items are built from countryCodes each time it is touched, so a
                    // list filled later by the fetch thread is picked up.
                    final CharSequence[] items = new CharSequence[countryCodes.size()];
                    for (int k = 0; k < countryCodes.size(); k++) {
                        CountryCode currentCode = countryCodes.get(k);
                        items[k] = currentCode.getName();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(BillingInformationActivity.this);
                    builder.setTitle("Select country");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The shown name is mapped back to a country code through
                            // CountriesStore. The field shows the name, while the order keeps the
                            // code.
                            String selectionString = items[item].toString();
                            String countryCode = CountriesStore.instance().getCountry(
                                    selectionString, getApplicationContext()).getCode();
                            countryField.setText(selectionString);
                            order.setCountry(countryCode);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                return false;
            }
        });
        
        // Set continue button. Either perform validation or next billing activity
        Button continueButton = (Button)findViewById(R.id.billing_continue_Button);
        // Validation and submission run on a worker thread. Every view change is posted back with
        // runOnUiThread, and the progress dialog is dismissed when the pass ends.
        continueButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                final ProgressDialog billingDialog = new ProgressDialog(BillingInformationActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        billingDialog.setMessage("Validating billing information");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                billingDialog.show();
                            }
                        });
                        
                        final EditText firstnameField = (EditText)findViewById(R.id.billing_firstName);
                        final EditText lastnameField = (EditText)findViewById(R.id.billing_lastName);
                        final EditText addressField = (EditText)findViewById(R.id.billing_address);
                        final EditText cityField = (EditText)findViewById(R.id.billing_city);
                        final EditText zipField = (EditText)findViewById(R.id.billing_zip);
                        final EditText countryField = (EditText)findViewById(R.id.billing_country);
                        final EditText cardNumberField = (EditText)findViewById(R.id.billing_cardNumber);
                        final EditText cardCodeField = (EditText)findViewById(R.id.billing_securityCode);
                        final EditText expirationMonthField = (EditText)findViewById(R.id.billing_expirationMonth);
                        final EditText expirationYearField = (EditText)findViewById(R.id.billing_expirationYear);
                        final EditText emailField = (EditText)findViewById(R.id.billing_email);
                        
                        // Reset for this pass; every failing check below sets it to false, and the
                        // submit branch needs it to stay true.
                        shouldSend = true;
                        
                        Order order = getOrder();
                        
                        // checkAddressInfo returns false for blank or whitespace-only text, after
                        // recording the error and scheduling highlighting, so a failed field is
                        // stored as "" in the order.
                        String fname = checkAddressInfo(firstnameField, "first name", false, 
                                R.drawable.rounded_top_textview_background_error, R.drawable.rounded_top_textview_background) ? 
                                firstnameField.getText().toString() : "";
                        
                        String lname = checkAddressInfo(lastnameField, "last name", false,
                                R.drawable.rounded_bottom_textview_background_error, R.drawable.rounded_bottom_textview_background) ? 
                                lastnameField.getText().toString() : "";
                        String address = checkAddressInfo(addressField, "address", false, 
                                R.drawable.rounded_top_textview_background_error, R.drawable.rounded_top_textview_background) ?
                                addressField.getText().toString() : "";
                        String city = checkAddressInfo(cityField, "city", false, 0, 0) ?
                                cityField.getText().toString() : "";
                        // For the country, the order's stored code is kept rather than the field's
                        // text, which holds the display name. A blank field stores "".
                        String country = checkAddressInfo(countryField, "country", false, 0, 0) ? 
                                order.getCountry() : "";
                        // Passing -1 as both background IDs keeps the email field's background
                        // unchanged on error and on reset; only the hint colour changes.
                        String email = checkAddressInfo(emailField, "email", false, -1, -1) ?
                                emailField.getText().toString() : "";
                                
                        order.setFirstName(fname);
                        order.setLastName(lname);
                        order.setAddress1(address);
                        order.setCity(city);
                        order.setCountry(country);
                        order.setEmail(email);        
                        
                        String creditCardNumber = cardNumberField.getText().toString();
                        // The display name is saved next to the code, presumably for the
                        // confirmation screen.
                        order.setDisplayCountry(countryField.getText().toString());
                        // The number must be present and pass the Luhn checksum. On failure it is
                        // recorded under "number" and the field gets an error background. Its
                        // watcher restores the rounded top background.
                        if (!Text.isNull(creditCardNumber) && validateCardNumber(creditCardNumber)) {
                            order.setCreditCardNumber(creditCardNumber);
                        } else {
                            shouldSend = false;
                            paymentErrors.add("number");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cardNumberField.setHintTextColor(getResources().getColor(R.color.error_orange));
                                    cardNumberField.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_top_textview_background_error));
                                    cardNumberField.addTextChangedListener(getErrorListener(cardNumberField, 
                                            R.drawable.rounded_top_textview_background, ""));
                                }
                            });
                        }
                                                
                        String cardCodeString = cardCodeField.getText().toString();
                        // The security code must be exactly as long as correctCVNSize: 4 after
                        // American Express is checked, otherwise 3. Its highlighting is on the
                        // surrounding CVN layout.
                        if (!Text.isNull(cardCodeString) && cardCodeString.length() == getCorrectCVNSize()) {
                            order.setCvn(cardCodeString);
                        } else {
                            shouldSend = false;
                            paymentErrors.add("security code");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cardCodeField.setHintTextColor(getResources().getColor(R.color.error_orange));
                                    findViewById(R.id.billing_CVNLayout).setBackgroundResource(R.color.billing_error_yellow);
                                    cardCodeField.addTextChangedListener(getErrorListener(cardCodeField, 0, "security code"));
                                }
                            });
                        }
                                                
                        // Expiration month and year count as payment errors. A blank field is
                        // stored as 0; a value is parsed as an integer, for example "01" becomes
                        // 1.
                        order.setCreditCardExpirationMonth(checkAddressInfo(expirationMonthField, "expiration month", true, 0, 0) ?
                                Integer.parseInt(expirationMonthField.getText().toString()) : 0);
                        order.setCreditCardExpirationYear(checkAddressInfo(expirationYearField, "expiration year", true, 0, 0) ?
                                Integer.parseInt(expirationYearField.getText().toString()) : 0);
                        order.setCreditCardType(getCardSelection());
                        // Unless a card radio button has been checked, the card type is null, and
                        // that counts as the "type" payment error. No field is highlighted for it.
                        if (Text.isNull(getCardSelection())) {
                            shouldSend = false;
                            paymentErrors.add("type");
                        }
                                                
                        String answer = zipField.getText().toString();
                        // The postal code must be exactly five characters long; for example
                        // "90025" passes, and "9002" or an empty field fails.
                        if (!Text.isNull(answer) && answer.length() == 5) {
                            order.setPostalCode(answer);
                        } else {
                            shouldSend = false;
                            addressErrors.add("postal code");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zipField.setHintTextColor(getResources().getColor(R.color.error_orange));
                                    zipField.setBackgroundResource(R.color.billing_error_yellow);
                                    zipField.addTextChangedListener(getErrorListener(zipField, 0, ""));
                                }
                            });
                        }
                        
                        // The phone number is stored without any check; the input filter set in
                        // intializeViews limits which characters it can contain.
                        String phoneNumber = ((EditText)findViewById(R.id.billing_phone)).getText().toString();
                        order.setPhoneNumber(phoneNumber);
                                                
                        // If everything has been filled out then send off, otherwise show what is wrong
                        if (shouldSend) {
                            // The call runs on this worker thread and returns a response carrying
                            // either errors or a confirmed order. The third argument is null.
                            BillingInformationResponse addBillingResponse = SubscribeService.instance().addBillingInformation(BillingInformationActivity.this, order, null);
                            List<ErrorResponse> errors = addBillingResponse.getErrors();
                            // A null or empty error list means success. The confirmed order is
                            // attached to the activity's order, which is passed on to
                            // ConfirmOrderActivity.
                            if (errors == null || errors.isEmpty()) {
                                ConfirmedOrder confirmedOrder = addBillingResponse.getConfirmedOrder();
                                // If the server returns neither errors nor a confirmed order,
                                // nothing moves on; the dialog is just dismissed.
                                if (confirmedOrder != null) {
                                    getOrder().setConfirmedOrder(confirmedOrder);
                                    Intent intent = new Intent(BillingInformationActivity.this, ConfirmOrderActivity.class);
                                    intent.putExtra(Settings.SUBSCRIPTION_ORDER, getOrder());
                                    startActivity(intent);
                                }
                            } else {
                                // Only the first error response is shown. A "payment.rejected"
                                // code, compared without case, gets a fixed message; any other
                                // code lists the error strings from its array.
                                ErrorResponse errorResponse = errors.get(0);
                                String toShow = "- ";
                                JSONArray errorsArray = errorResponse.getErrorsArray();
                                if (errorResponse.getCode().equalsIgnoreCase("payment.rejected")) {
                                    toShow = "Payment was rejected. Please check information or try a different card.";
                                } else {
                                    // Adds a newline after every entry and a new "- " after every
                                    // odd index. For entries a, b, c, d the message becomes "-
                                    // a\nb\n- c\nd\n- ".
                                    for (int k = 0; k < errorsArray.length(); k++) {
                                        try {
                                            String thisOne = errorsArray.getString(k);
                                            toShow += thisOne + "\n";
                                            if (k % 2 != 0) {
                                                toShow += "- ";
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                
                                // The builder is made on this worker thread, but the dialog is
                                // created and shown from the UI thread.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(BillingInformationActivity.this);
                                builder.setIcon(R.drawable.dialog_error_icon).setTitle("Validation Error")
                                        .setMessage(toShow)
                                       .setCancelable(false).setPositiveButton("OK",
                                               new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog, int id) {
                                               dialog.dismiss();
                                           }
                                       });
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                });
                            }
                        } else {
                            // Failure on the device: the collected labels are turned into
                            // sentences for the address and card banners.
                            final TextView addressError_view = (TextView)findViewById(R.id.addressError_textview);
                            final TextView creditcardError_view = (TextView)findViewById(R.id.creditError_textview);
                            
                            final LinearLayout paymentLayout = (LinearLayout)findViewById(R.id.creditError_layout);
                            final LinearLayout addressErrorLayout = (LinearLayout)findViewById(R.id.addressError_layout);
                            // Marks the banners as shown, so the next edit to a flagged field
                            // fades them out again.
                            errorsCleared = false;
                            
                            // Joins the labels with commas and puts ", and " before the last one.
                            // For example, first name, city and postal code become "first name,
                            // city, and postal code", and two labels give "a, and b".
                            String toShowAdress = "";
                            int addressArraySize = addressErrors.size();
                            int k = 0; 
                            for (; k < addressErrors.size(); k++) {
                                if (k != 0) {
                                    if (k == addressArraySize - 1) {
                                        toShowAdress += ", and ";
                                    } else {
                                        toShowAdress += ", ";
                                    }
                                }
                                toShowAdress += addressErrors.get(k);
                            }
                            
                            // The card labels are joined by the same rule; for example, number and
                            // type give "number, and type".
                            String toShowCard = "";
                            int paymentArraySize = paymentErrors.size();
                            for (k = 0; k < paymentArraySize; k++) {
                                if (k != 0) {
                                    if (k == paymentArraySize - 1) {
                                        toShowCard += ", and ";
                                    } else {
                                        toShowCard += ", ";
                                    }
                                }
                                toShowCard += paymentErrors.get(k);
                            }
                            
                            final String finalToShowAddress = toShowAdress;
                            final String finalToShowCard = toShowCard;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The address banner takes focus when it is shown. The card
                                    // banner takes focus only when there are no address errors, so
                                    // the earlier section on screen wins.
                                    if (!addressErrors.isEmpty()) {
                                        addressError_view.setText("Please enter your " + finalToShowAddress);
                                        addressError_view.requestFocus();
                                        fadeView(addressErrorLayout, true);
                                    }
                                    if (!paymentErrors.isEmpty()) {
                                        creditcardError_view.setText("Please enter card " + finalToShowCard);
                                        fadeView(paymentLayout, true);
                                        if (addressErrors.isEmpty()) {
                                            creditcardError_view.requestFocus();
                                        }
                                    }
                                    
                                    // The lists are cleared only after both messages were shown,
                                    // so the next pass starts with no leftover labels.
                                    addressErrors.clear();
                                    paymentErrors.clear();
                                }
                            });
                            
                            
                        }
                        // Posted at the end of every branch, so the validation dialog closes after
                        // success, a server error or a local failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                billingDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }
        });
        
        // CVN ImageView
        ImageView cvnImageView = (ImageView)findViewById(R.id.billing_cvn_imageview);
        // Opens the security-code help screen. For American Express it adds SUBSCRIPTION_CVN_FLAG
        // as false; for any other or no selection the extra is left out.
        cvnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BillingInformationActivity.this, CVNActivity.class);
                if (getCardSelection() != null) {
                    if (getCardSelection().equalsIgnoreCase("AMERICAN_EXPRESS")) {
                        intent.putExtra(Settings.SUBSCRIPTION_CVN_FLAG, false);
                    }
                }
                BillingInformationActivity.this.startActivity(intent);
            }
        });
        
        // Runs after the pickers are wired, filling fields from the session user and hiding the
        // New York texts where they don't apply.
        setPresets();
        
        EditText phoneField = (EditText)findViewById(R.id.billing_phone);
        // Rejects a whole inserted chunk if any character in it is not a digit, "(", ")", "." or
        // "-", by returning "". Returning null accepts it unchanged. Pasting "555-1234" is
        // accepted, while "555 1234" is dropped whole because of the space.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
              for (int i = start; i < end; i++) {
                  char currentChar = source.charAt(i);
                  if(!Character.isDigit(currentChar) && '(' != currentChar && ')' != currentChar && '.' != currentChar && '-' != currentChar) {
                      return "";
                  }
              }
              return null;
            }
        };
        phoneField.setFilters(new InputFilter[]{filter});
    }
    
    /**
     * Copies first name, city, postal code and email from the session user, if one is loaded, into
     * the form.
     */
    private void setPresets() {
        EditText firstnameField = (EditText)findViewById(R.id.billing_firstName);
        EditText cityField = (EditText)findViewById(R.id.billing_city);
        EditText zipField = (EditText)findViewById(R.id.billing_zip);
        EditText emailField = (EditText)findViewById(R.id.billing_email);
        
        User sessionUser = UserStore.instance().loadSessionUser(this.getApplicationContext());
        if (sessionUser != null) {
            firstnameField.setText(sessionUser.getFirstName());
            cityField.setText(sessionUser.getCity());
            zipField.setText(sessionUser.getPostalCode());
            emailField.setText(sessionUser.getEmail());
            
            // Both New York texts stay visible only when the user's state, compared without case,
            // is "NY"; for any other state they are removed from the layout.
            if (!sessionUser.getStateProvince().equalsIgnoreCase("NY")) {
                findViewById(R.id.billing_ny_Textview).setVisibility(View.GONE);
                findViewById(R.id.billing_notice_Textview).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades a view in or out over 1500 ms. The final visibility is set at once, and the attached
     * animation plays when the view next draws.
     */
    private void fadeView(View toFade, boolean isFadeIn) {
        int fadeDirection;
        int visibility;
        if (isFadeIn) {
            fadeDirection = android.R.anim.fade_in;
            visibility = View.VISIBLE;
        } else {
            fadeDirection = android.R.anim.fade_out;
            visibility = View.GONE;
        }
        
        Animation fadeAnimation = AnimationUtils.loadAnimation(this, fadeDirection);
        fadeAnimation.setDuration(1500);
        toFade.setAnimation(fadeAnimation);
        toFade.setVisibility(visibility);
    }
    
    /**
     * Shows the country name in the field and stores its code in the order. It posts to the UI
     * thread because the country-fetch worker thread calls it too.
     */
    private void setUserCountry(final CountryCode codeToSet) {
        runOnUiThread(new Runnable() {
            public void run() {
                EditText countryField = (EditText)findViewById(R.id.billing_country);
                countryField.setText(codeToSet.getName());
                order.setCountry(codeToSet.getCode());
            }
        });
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared before the superclass prepares it, so items from earlier
        // preparations don't pile up.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Item ID 77 fills every form field with fixed sample values and sets the order's card
        // type to "VISA", without going through the radio buttons.
        if (item.getItemId() == 77) {
            final EditText firstnameField = (EditText)findViewById(R.id.billing_firstName);
            final EditText lastnameField = (EditText)findViewById(R.id.billing_lastName);
            final EditText addressField = (EditText)findViewById(R.id.billing_address);
            final EditText cityField = (EditText)findViewById(R.id.billing_city);
            final EditText zipField = (EditText)findViewById(R.id.billing_zip);
            final EditText countryField = (EditText)findViewById(R.id.billing_country);
            final EditText cardNumberField = (EditText)findViewById(R.id.billing_cardNumber);
            final EditText cardCodeField = (EditText)findViewById(R.id.billing_securityCode);
            final EditText expirationMonthField = (EditText)findViewById(R.id.billing_expirationMonth);
            final EditText expirationYearField = (EditText)findViewById(R.id.billing_expirationYear);
            final EditText emailField = (EditText)findViewById(R.id.billing_email);
            
            firstnameField.setText("John");
            lastnameField.setText("Smith");
            addressField.setText("123 Main St.");
            cityField.setText("Santa Monica");
            zipField.setText("90025");
            countryField.setText("US");
            cardNumberField.setText("4111111111111111");
            cardCodeField.setText("123");
            expirationMonthField.setText("12");
            expirationYearField.setText("2012");
            emailField.setText("john_smith@example.com");
            order.setCreditCardType("VISA");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    /**
     * Returns true if the field holds non-blank text. Otherwise it clears shouldSend, adds the
     * label to the payment or address list and schedules highlighting on the UI thread, together
     * with a watcher that removes it again.
     */
    private boolean checkAddressInfo(final EditText editField, final String errorToAdd, boolean isPaymentField, 
            final int backgroundIDError, final int resetBackground) {
        boolean valid = false;
        String answer = editField.getText().toString();
        if(!Text.isNullOrWhiteSpace(answer)) {
            valid = true;
        } else {
            shouldSend = false;
            if (isPaymentField) {
                paymentErrors.add(errorToAdd);
            } else {
                addressErrors.add(errorToAdd);
            }
            
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editField.setHintTextColor(getResources().getColor(R.color.error_orange));
                    View backgroundChange = editField;
                    int defaultResource = R.color.billing_error_yellow;
                    // The expiration fields are highlighted through their shared layout and its
                    // rounded bottom error background, instead of on the field itself.
                    if (errorToAdd.equalsIgnoreCase("expiration month") || errorToAdd.equalsIgnoreCase("expiration year")) {
                        backgroundChange = findViewById(R.id.billing_expirationLayout);
                        defaultResource = R.drawable.rounded_bottom_textview_background_error;
                    }

                    // A background ID of 0 uses the default error resource, a positive ID is used
                    // as given, and a negative ID such as -1 leaves the background alone.
                    if (backgroundIDError == 0) {
                        backgroundChange.setBackgroundResource(defaultResource);
                    } else if (backgroundIDError > 0) {
                        backgroundChange.setBackgroundResource(backgroundIDError);
                    }
                    
                    // The label goes to the watcher too, so the reset picks the same target view
                    // (field or expiration layout) as the highlighting did.
                    editField.addTextChangedListener(getErrorListener(editField,
                            resetBackground, errorToAdd));
                    
                }
            });
        }
        return valid;
    }    
    
    /**
     * Restores the default hint colour on each of the eleven form fields; backgrounds are left as
     * they are.
     */
    private void clearAll() {
        int[] idsToClear = {R.id.billing_firstName, R.id.billing_lastName, R.id.billing_address,
                R.id.billing_city, R.id.billing_zip, R.id.billing_country, R.id.billing_cardNumber,
                            R.id.billing_securityCode, R.id.billing_expirationMonth, R.id.billing_expirationYear,
                        R.id.billing_email};
        for (int k = 0; k < idsToClear.length; k++) {
            EditText editText = (EditText)findViewById(idsToClear[k]);
            editText.setHintTextColor(defaultGray);
        }
    }
    
    // Luhn checksum
    public boolean validateCardNumber(String cardNumber) {
          int sum = 0;
          boolean alternate = false;
          for (int i = cardNumber.length() - 1; i >= 0; i--)
          {
            // Each character is parsed as a digit; a character that isn't one makes parseInt throw
            // NumberFormatException.
            int n = Integer.parseInt(cardNumber.substring(i, i + 1));
            if (alternate)
            {
              n *= 2;
              if (n > 9)
              {
                n = (n % 10) + 1;
              }
            }
            sum += n;
            alternate = !alternate;
          }
          return ( sum % 10 == 0 );
        }
    
    private LinearLayout getDivider() {
        LinearLayout line = new LinearLayout(this);
        line.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 1));
        line.setBackgroundColor(R.color.divider_grey);
        return line;
    }
    
    /**
     * Builds a watcher that undoes one field's error highlighting after any edit. The reset is
     * posted to the UI thread and fades out both banners on the first edit after they were shown.
     */
    private TextWatcher getErrorListener(final EditText editText, final int backgroundID, final String fieldClearing) {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                final LinearLayout paymentLayout = (LinearLayout)findViewById(R.id.creditError_layout);
                final LinearLayout addressLayout = (LinearLayout)findViewById(R.id.addressError_layout);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editText.setHintTextColor(defaultGray);
                        
                        View backgroundChange = editText;
                        // A background ID of 0 resets to white, or to the rounded bottom
                        // background for expiration fields. A positive ID is used as given, and a
                        // negative ID leaves the background alone.
                        int defaultReset = R.color.white;
                        // "security code" resets the CVN layout, because that is where its
                        // highlighting was placed; expiration labels reset their shared layout.
                        if (fieldClearing.equalsIgnoreCase("security code")) {
                            backgroundChange = findViewById(R.id.billing_CVNLayout);
                        } else if (fieldClearing.equalsIgnoreCase("expiration month") || fieldClearing.equalsIgnoreCase("expiration year")) {
                            backgroundChange = findViewById(R.id.billing_expirationLayout);
                            defaultReset = R.drawable.rounded_bottom_textview_background;
                        }
                        
                        if (backgroundID == 0) {
                            backgroundChange.setBackgroundResource(defaultReset);
                        } else if (backgroundID > 0) {
                            backgroundChange.setBackgroundResource(backgroundID);
                        }
                        
                        // errorsCleared makes sure only the first edit after a failed pass fades
                        // the banners, and later edits only reset their own field.
                        if(!errorsCleared) {
                            errorsCleared = true;
                            fadeView(paymentLayout, false);
                            fadeView(addressLayout, false);
                        }
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }
            
        };
    }
    
    private void setOrder(Order order) {
        this.order = order;
    }
    
    private Order getOrder() {
        return order;
    }
    
    private void setCardSelection(String cardSelection) {
        this.cardSelection = cardSelection;
    }
    
    private String getCardSelection() {
        return cardSelection;
    }
    
    private void setReceivers(Vector<RecieverFilterPair> receivers) {
        this.receivers = receivers;
    }
    
    private Vector<RecieverFilterPair> getReceivers() {
        return receivers;
    }
    
    /**
     * Expected security-code length. It starts at 3 before any card is chosen, and OnCardChecked
     * switches it between 3 and 4.
     */
    private int correctCVNSize = 3;
    
    private void setCorrectCVNSize(int correctCVNSize) {
        this.correctCVNSize = correctCVNSize;
    }
    
    private int getCorrectCVNSize() {
        return correctCVNSize;
    }
    
    /**
     * Listener for one card radio button. It stores the card type and the expected security-code
     * length when checked, and recolours the button on both check and uncheck.
     */
    private class OnCardChecked implements CompoundButton.OnCheckedChangeListener {
        String cardValue;
        public OnCardChecked(String card) {
            cardValue = card;
        }
        
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean checked) {
            // Only checking a button changes the selection. An uncheck still runs the background
            // update below, so the button that was selected before goes back to its plain look.
            if (checked) {
                if (cardValue.equalsIgnoreCase("AMERICAN_EXPRESS")) {
                    correctCVNSize = 4;
                } else {
                    correctCVNSize = 3;
                }
                setCardSelection(cardValue);
            }
            final boolean finalChecked = checked;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    compoundButton.setBackgroundResource(setCardBackground(finalChecked));
                }
            });
        }
        
        /**
         * Picks a background by the button's place in the group: VISA has rounded top corners,
         * DISCOVER rounded bottom corners, and MASTER_CARD and AMERICAN_EXPRESS in between use
         * plain colours. Any other value gives white.
         */
        private int setCardBackground(boolean checked) {
            int backgroundID = R.color.white;
            if (cardValue.equalsIgnoreCase("AMERICAN_EXPRESS") || cardValue.equalsIgnoreCase("MASTER_CARD")) {
                if (checked) {
                    backgroundID = R.color.billing_card_selection_yellow;
                } else {
                    backgroundID = R.color.white;
                }
            } else if (cardValue.equalsIgnoreCase("VISA")) {
                if (checked) {
                    backgroundID = R.drawable.rounded_radiobutton_selected_top;
                } else {
                    backgroundID = R.drawable.rounded_top_textview_background;
                }
            } else if (cardValue.equalsIgnoreCase("DISCOVER")) {
                if (checked) {
                    backgroundID = R.drawable.rounded_radiobutton_selected_bottom;
                } else {
                    backgroundID = R.drawable.rounded_bottom_textview_background;
                }
            }
            return backgroundID;
        }
    }
    
    /**
     * Finishes this screen when a SUBSCRIPTION_COMPLETE broadcast arrives, so it does not stay in
     * the back stack after the order is done.
     */
    private class CompleteOrderListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillingInformationActivity.this.finish();
        }
        
    }
    
    /**
     * On a SUBSCRIPTION_FOCUS_ADDRESS broadcast, moves focus to the billing header text so that
     * section comes into view.
     */
    private class AddressFocusListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillingInformationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView enterPayment = (TextView)findViewById(R.id.enterBilling_textview);
                    enterPayment.requestFocus();
                }
            });
        }
        
    }
    
    /**
     * On a SUBSCRIPTION_FOCUS_PAYMENT broadcast, moves focus to the credit section header, posted
     * to the UI thread like the address version.
     */
    private class PaymentFocusListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BillingInformationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView enterCredit = (TextView)findViewById(R.id.enterCredit_textview);
                    enterCredit.requestFocus();
                }
            });
        }
    }
    
}
