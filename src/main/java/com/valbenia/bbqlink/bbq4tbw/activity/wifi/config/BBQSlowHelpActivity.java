/*
 * Shows the help screen for slow pairing, with four step texts in which an icon stands between two
 * string resources. Each step joins part 1, a space and part 2, then covers only that space with
 * an ImageSpan. goBack closes the screen with no result, while next closes it with RESULT_OK.
 */
package com.valbenia.bbqlink.bbq4tbw.activity.wifi.config;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.valbenia.bbqlink.R;
import com.valbenia.bbqlink.base.base.activity.BaseActivity;

public class BBQSlowHelpActivity extends BaseActivity {
    private TextView stepText2, stepText3, stepText4, stepText5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqslow_help);
        stepText2 = (TextView) findViewById(R.id.tv_fast_step2);
        stepText3 = (TextView) findViewById(R.id.tv_fast_step3);
        stepText4 = (TextView) findViewById(R.id.tv_fast_step4);
        stepText5 = (TextView) findViewById(R.id.tv_fast_step5);
        ImageSpan imgSpan2 = new ImageSpan(this, R.mipmap.icon_bbq_bw_wifi_btn);
        SpannableString spanString2 = new SpannableString(getString(R.string.device_bbq_config_step2_1) + " " + getString(R.string.device_bbq_config_step2_2));
        // The span runs from part 1's length to one past it, so only the joining space is drawn as
        // the icon; e.g. a 12-character part 1 gives the range [12, 13).
        spanString2.setSpan(imgSpan2, getString(R.string.device_bbq_config_step2_1).length(), getString(R.string.device_bbq_config_step2_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText2.setText(spanString2);

        // Steps 3 and 5 use the plain Wi-Fi icon, while steps 2 and 4 use the button icon.
        ImageSpan imgSpan3 = new ImageSpan(this, R.mipmap.icon_bbq_bw_wifi);
        SpannableString spanString3 = new SpannableString(getString(R.string.device_bbq_config_step3_1) + " " + getString(R.string.device_bbq_config_step3_2));
        spanString3.setSpan(imgSpan3, getString(R.string.device_bbq_config_step3_1).length(), getString(R.string.device_bbq_config_step3_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText3.setText(spanString3);

        ImageSpan imgSpan4 = new ImageSpan(this, R.mipmap.icon_bbq_bw_wifi_btn);
        SpannableString spanString4 = new SpannableString(getString(R.string.device_bbq_config_step4_1) + " " + getString(R.string.device_bbq_config_step4_2));
        spanString4.setSpan(imgSpan4, getString(R.string.device_bbq_config_step4_1).length(), getString(R.string.device_bbq_config_step4_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText4.setText(spanString4);

        ImageSpan imgSpan5 = new ImageSpan(this, R.mipmap.icon_bbq_bw_wifi);
        SpannableString spanString5 = new SpannableString(getString(R.string.device_bbq_config_step5_1) + " " + getString(R.string.device_bbq_config_step5_2));
        spanString5.setSpan(imgSpan5, getString(R.string.device_bbq_config_step5_1).length(), getString(R.string.device_bbq_config_step5_1).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stepText5.setText(spanString5);
    }

    /**
     * Both methods take a View, which is the signature a layout onClick attribute needs.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * RESULT_OK lets the caller proceed; goBack sets no result, so the caller gets
     * RESULT_CANCELED.
     */
    public void next(View view) {
        setResult(RESULT_OK);
        finish();
    }
}
