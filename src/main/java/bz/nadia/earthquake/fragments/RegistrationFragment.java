/*
 * Subscription sign-up screen. It shows the stored price, a terms/privacy text with tappable
 * links, and a guide popup. The agree button starts the billing flow through IAPHelper, but only
 * after IAPHelper has returned SKU details. IAPHelper callbacks store the price and membership
 * flag in PreferenceUtils and move a member to MainContentsActivity, clearing the task. The
 * billing connection is ended in onDestroyView.
 */
package bz.nadia.earthquake.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.activities.MainContentsActivity;
import bz.nadia.earthquake.activities.PolicyActivity;
import bz.nadia.earthquake.activities.TermsActivity;
import bz.nadia.earthquake.utils.IAPHelper;
import bz.nadia.earthquake.utils.PreferenceUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RegistrationFragment extends BaseFragment implements IAPHelper.IAPHelperListener {

    public static final int RC_REQUEST = 10001;
    private IAPHelper iapHelper;
    /**
     * The only product requested. purchaseSubscription looks up the same literal ID in skuDetails,
     * so the two must match.
     */
    private List<String> skuList = Collections.singletonList("jp.jesea.mega.earthquake.prediction.items.subscription2");
    /**
     * Empty until onSkuListResponse gets a non-empty result; while empty, the agree button does
     * nothing.
     */
    HashMap<String, SkuDetails> skuDetails = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // This fragment receives the IAPHelper callbacks implemented below.
        iapHelper = new IAPHelper(getActivity(), this, skuList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        customTextView((TextView) view.findViewById(R.id.user_policy));

        // The stored price is shown here; setPriceView replaces it later only if the stored value
        // is 0.
        int price = PreferenceUtils.getPrice(getActivity());
        TextView priceView = view.findViewById(R.id.price);
        // The two-argument Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form.
        priceView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(getString(R.string.registration_price, price), Html.FROM_HTML_MODE_COMPACT) :
                Html.fromHtml(getString(R.string.registration_price, price)));
        LinearLayout buttonAgree = view.findViewById(R.id.button_agree);
        buttonAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseSubscription();
            }
        });

        Button buttonCancel = view.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.no_move, R.anim.slide_out_down);
            }
        });
        TextView popupGuide = view.findViewById(R.id.popup_guide);
        popupGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new full-screen popup is built on each tap. It is not focusable and ignores
                // outside touches, so its close button dismisses it.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View popupView = inflater.inflate(R.layout.layout_popup_guide, null);
                final PopupWindow popupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setAnimationStyle(R.style.popup_window_animation);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(false);
                popupWindow.setOutsideTouchable(false);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow.showAsDropDown(popupView, 0, 0);
                Button buttonClose = popupView.findViewById(R.id.btn_close);
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    private void customTextView(final TextView textView){
        // Each span range is computed from the builder's length right after the matching append.
        // For example, after "利用規約" (4 chars) the clickable span covers [0, 4).
        SpannableStringBuilder spanTxt = new SpannableStringBuilder("");
        ClickableSpan ct = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.header_background));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                showTerms();
            }
        };
        spanTxt.append("利用規約");
        spanTxt.setSpan(ct, spanTxt.length() - "利用規約".length(), spanTxt.length(), 0);

        spanTxt.append("と ");
        // The appended text is 2 chars, so [len-2, len-1) colors its first char and leaves the
        // trailing space unstyled.
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), spanTxt.length()-2, spanTxt.length()-1, 0);

        spanTxt.append("プライバシーポリシー");
        ct = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.header_background));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                showPolicy();
            }
        };
        spanTxt.setSpan(ct, spanTxt.length() - "プライバシーポリシー".length(), spanTxt.length(), 0);

        spanTxt.append("をご確認後、ご同意のうえでお進みください。");
        // 21 is the length of the sentence just appended, so the black span covers all of it.
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), spanTxt.length()-21, spanTxt.length(), 0);

        String newlineStr = System.getProperty("line.separator");
        PreferenceUtils.getPrice(getActivity());
        spanTxt.append(newlineStr+ newlineStr);
        // The notice block starts after two line separators; the red span runs from here to the
        // end of the text.
        int spansStartPoint = spanTxt.length();
        spanTxt.append("・1ヶ月無料お試し期間終了後は、月額380円(税込)のサブスクリプションに自動で移行します。" + newlineStr +
                "・サブスクリプションの解約はGoogle Play Storeにていつでも可能です。" + newlineStr +
                "・1ヶ月無料お試し期間は、初めてご登録された方が対象となります。過去に1ヶ月の無料期間を体験された方は対象外となります。");
        spanTxt.setSpan(new ForegroundColorSpan(Color.rgb(160, 0, 0)), spansStartPoint, spanTxt.length(), 0);
        // Without LinkMovementMethod the ClickableSpan onClick handlers would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private void purchaseSubscription() {
        if (!skuDetails.isEmpty()) {
            iapHelper.launchBillingFLow(skuDetails.get("jp.jesea.mega.earthquake.prediction.items.subscription2"));
        }
    }

    /**
     * Sets the member flag. NEW_TASK | CLEAR_TASK removes this screen from the back stack, so Back
     * cannot return to registration.
     */
    private void moveToMainContents() {
        PreferenceUtils.setMember(getActivity(), true);
        Intent intent = new Intent(getActivity(), MainContentsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showPolicy() {
        Intent intent = new Intent(getActivity(), PolicyActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    private void showTerms() {
        Intent intent = new Intent(getActivity(), TermsActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.no_move);
    }

    /**
     * Writes the price only while the stored value is 0, so the first known price sticks. Example:
     * stored 0 and 380 passed saves 380 and updates the text; stored 380 leaves everything
     * unchanged.
     */
    private void setPriceView(int price) {
        int currentPrice = PreferenceUtils.getPrice(getActivity());
        if (currentPrice == 0) {
            PreferenceUtils.setPrice(getActivity(), price);
            // The view is looked up through the activity, so this needs the fragment's view to be
            // attached.
            TextView priceView = getActivity().findViewById(R.id.price);
            priceView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(getString(R.string.registration_price, price), Html.FROM_HTML_MODE_COMPACT) :
                    Html.fromHtml(getString(R.string.registration_price, price)));
        }
    }

    @Override
    public void onSkuListResponse(HashMap<String, SkuDetails> result) {
        // A null or empty result keeps the previous details. A usable one enables purchasing and
        // stores the fixed price 380, not a value read from SkuDetails.
        if (result != null && result.size() > 0) {
            skuDetails = result;
            setPriceView(380);
        }
    }

    @Override
    public void onPurchasehistoryResponse(List<Purchase> purchases) {
        // Membership is recomputed from scratch: cleared first, then set if any purchase is
        // PURCHASED. An empty list leaves it false.
        PreferenceUtils.setMember(getActivity(), false);
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                PreferenceUtils.setMember(getActivity(), true);

            }
        }
        if (PreferenceUtils.isMember(getActivity())) {
            moveToMainContents();
        }
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        // Null and not-yet-purchased states, such as pending ones, are ignored and the screen
        // stays.
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        PreferenceUtils.setMember(getActivity(), true);
        moveToMainContents();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (iapHelper != null) {
            // Releases the billing connection when the view is torn down; the helper is created in
            // onCreate and not rebuilt here.
            iapHelper.endConnection();
        }
    }
}
