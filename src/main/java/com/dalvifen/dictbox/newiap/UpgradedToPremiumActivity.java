/*
 * Shows the premium upgrade screen and sends each purchase button to BillingManager with a fixed
 * product id or the id BillingManager gives for the trial. onCreate wires the buttons, reads
 * cached SkuDetails through updatePrices to fill the price labels, and hides the price sections
 * when any product is missing. The other-plans button runs loadProducts, which refills missing
 * products and opens a bottom sheet of three plans. A positive LAST_ACTION extra from the
 * launching intent is returned in the result when the screen closes. Between onStart and onStop
 * the screen listens on EventBus and closes itself on a REMOVE_ADS result.
 */
package com.dalvifen.dictbox.newiap;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.model.TranslationResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.dict.AppUtils;
import app.dict.BannerAdActivity;

import org.greenrobot.eventbus.ThreadMode;

import billing.BillingManager;

import voice.translate.speak.translation.R;

public class UpgradedToPremiumActivity extends BannerAdActivity {

    Button yearlyButton;
    TextView monthlyPriceText, oneTimePriceText, trialPriceText;
    /**
     * Cached billing details; each getPrice() text is shown as a price label. They stay null until the
     * product cache has returned them.
     */
    SkuDetails yearlyProduct, monthlyProduct, oneTimeProduct, trialProduct;
    BillingManager billingManager;
    Button otherPlansButton;
    /**
     * -1 means no action; only a positive value from the launching intent replaces it, and only a
     * positive value is put back in the result.
     */
    int lastAction = -1;
    BottomSheetDialog otherPlansSheet;

    /**
     * Needs a network, otherwise it toasts and returns without a sheet; with a network the sheet
     * is always shown, even when the cache reads below still return null.
     */
    private void loadProducts() {
        if (!AppUtils.isNetworkAvailable()) {
            Toast.makeText(UpgradedToPremiumActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        } else if (oneTimeProduct == null || monthlyProduct == null || yearlyProduct == null) {
            otherPlansButton.setEnabled(false);
            ProgressDialog dialog = ProgressDialog.show(UpgradedToPremiumActivity.this, "Price Loading", "Please wait a moment");

            // The cache is read on this thread, so the progress dialog is dismissed as soon as
            // these three calls return.
            oneTimeProduct = billingManager.getProductCache().getInAppDetails("onenoads");
            monthlyProduct = billingManager.getProductCache().getSubscriptionDetails("sub.monthly");
            yearlyProduct = billingManager.getProductCache().getSubscriptionDetails("sub.yearly");
            // If dismiss throws, the stack trace is printed and the other-plans button stays
            // disabled.
            if (dialog != null)
                try {
                    dialog.dismiss();
                    otherPlansButton.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        showOtherPlansSheet();
    }

    /**
     * A new dialog replaces otherPlansSheet on each call, and each click handler dismisses
     * whichever dialog the field holds when it is tapped.
     */
    private void showOtherPlansSheet() {
        // Track analytics
        DictBoxApp.logEvent("button_upgrade_other_plans", 1.0);

        // Inflate the sheet content
        View sheetContent = getLayoutInflater().inflate(R.layout.other_subs_plan_sheet, null);
        otherPlansSheet = new BottomSheetDialog(this);
        otherPlansSheet.setContentView(sheetContent);

        // Setup One-Time Payment button
        Button oneTimeButton = sheetContent.findViewById(R.id.btnOneTime);
        // With no price the button keeps its layout text but still starts the purchase.
        if (oneTimeProduct != null && oneTimeProduct.getPrice() != null) {
            oneTimeButton.setText("One-time Payment - " + oneTimeProduct.getPrice());
        }
        oneTimeButton.setOnClickListener(v -> {
            billingManager.purchase(UpgradedToPremiumActivity.this, "onenoads");
            DictBoxApp.logEvent("button_upgrade_onetime", 1.0);
            otherPlansSheet.dismiss();
        });

        // Setup Monthly button
        Button monthlyButton = sheetContent.findViewById(R.id.btnMonthly);
        if (monthlyProduct != null && monthlyProduct.getPrice() != null) {
            monthlyButton.setText("Monthly - " + monthlyProduct.getPrice());
        }
        monthlyButton.setOnClickListener(v -> {
            billingManager.subscribe(UpgradedToPremiumActivity.this, "sub.monthly");
            DictBoxApp.logEvent("button_upgrade_monthly", 1.0);
            otherPlansSheet.dismiss();
        });

        // Setup Yearly button
        Button yearlyButton = sheetContent.findViewById(R.id.btnYearly);
        if (yearlyProduct != null && yearlyProduct.getPrice() != null) {
            yearlyButton.setText("Yearly - " + yearlyProduct.getPrice());
        }
        yearlyButton.setOnClickListener(v -> {
            billingManager.subscribe(UpgradedToPremiumActivity.this, "sub.yearly");
            DictBoxApp.logEvent("button_upgrade_yearly", 1.0);
            otherPlansSheet.dismiss();
        });

        otherPlansSheet.show();
    }

    /**
     * Labels are filled only when all four products are present; when any is missing, both price
     * layouts are hidden and a toast tells whether the network is down. The yearly price is never
     * written to a label here.
     */
    public void updatePrices() {
        oneTimeProduct = billingManager.getProductCache().getInAppDetails("onenoads");
        monthlyProduct = billingManager.getProductCache().getSubscriptionDetails("sub.monthly");
        yearlyProduct = billingManager.getProductCache().getSubscriptionDetails("sub.yearly");
        trialProduct = billingManager.getProductCache().getSubscriptionDetails(billingManager.getTrialSubscriptionId());
        // With all four products present, a null trial price leaves all three labels blank, while
        // a null monthly or one-time price blanks only that label.
        if (trialProduct != null && oneTimeProduct != null && monthlyProduct != null && yearlyProduct != null) {
            if (trialProduct != null && trialProduct.getPrice() != null) {
                // If getPrice() gives "$4.99" and the period is "year", this reads "Then $4.99 per year".
                String formatFreePrice = String.format("Then %s per %s", trialProduct.getPrice(), billingManager.getTrialPeriod());
                trialPriceText.setText(formatFreePrice);
                if (monthlyProduct != null && monthlyProduct.getPrice() != null) {
                    monthlyPriceText.setText(monthlyProduct.getPrice());
                }
                if (oneTimeProduct != null && oneTimeProduct.getPrice() != null) {
                    oneTimePriceText.setText(oneTimeProduct.getPrice());
                }
            }
        } else {
            ViewGroup priceLayout = findViewById(R.id.layout_purchase_info);
            ViewGroup trialLayout = findViewById(R.id.layout_trial_info);
            priceLayout.setVisibility(View.GONE);
            trialLayout.setVisibility(View.GONE);
            if (!AppUtils.isNetworkAvailable()) {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "In app purchase is not ready. Please try later !", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the same result as the close button; finish runs before super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (lastAction > 0) {
            intent.putExtra("LAST_ACTION", lastAction);
        }
        this.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upgraded_to_premium);

        // Non-positive or absent values leave lastAction at -1.
        if (getIntent() != null && getIntent().getExtras() != null) {
            int check = getIntent().getExtras().getInt("LAST_ACTION", -1);
            if (check > 0) {
                lastAction = check;
            }
        }

        FrameLayout btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                if (lastAction > 0) {
                    intent.putExtra("LAST_ACTION", lastAction);
                }
                UpgradedToPremiumActivity.this.setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });


        // Labels start blank and stay blank unless updatePrices finds all four products.
        trialPriceText = findViewById(R.id.tvTrialPrice);
        trialPriceText.setText("");
        monthlyPriceText = findViewById(R.id.tvMonthlyPrice);
        monthlyPriceText.setText("");
        oneTimePriceText = findViewById(R.id.tvOneTimePrice);
        oneTimePriceText.setText("");


        otherPlansButton = findViewById(R.id.btn_other_plan);
        otherPlansButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadProducts();
            }
        });


        // The main button starts the trial subscription, and its text is the start-free-trial
        // string, not a price.
        yearlyButton = findViewById(R.id.btn_yearlySub);
        String startFree = UpgradedToPremiumActivity.this.getString(R.string.start_free_trial);
        yearlyButton.setText(startFree);

        yearlyButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.subscribe(UpgradedToPremiumActivity.this, billingManager.getTrialSubscriptionId());

            }
        });

        ViewGroup monthlyBtn = findViewById(R.id.btn_monthSub);
        monthlyBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.subscribe(UpgradedToPremiumActivity.this, "sub.monthly");
            }
        });

        ViewGroup oneTimeBtn = findViewById(R.id.btn_OneTimePurchase);
        oneTimeBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.purchase(UpgradedToPremiumActivity.this, "onenoads");
            }
        });
        // The click handlers set above read billingManager only when tapped, which happens after
        // onCreate has set this field.
        billingManager = DictBoxApp.getInstance().getBillingManager();
        // When billing is unsupported, updatePrices is skipped and the price labels stay empty.
        if (billingManager.isBillingSupported()) {
            updatePrices();

        } else {
            Toast.makeText(UpgradedToPremiumActivity.this, "IAP isn't supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the main thread; the isFinishing check stops a second finish when the screen is
     * already closing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TranslationResult translationResult) {
        if (translationResult.key.equals("REMOVE_ADS")) {
            if (!isFinishing()) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits events to the time the screen is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
