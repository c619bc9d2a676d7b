/*
 * Acts as the launch screen. It starts Crashlytics through Fabric, shows PreloadFragment in the
 * activity_base layout, and copies push extras into that fragment's arguments under the keys
 * MainActivity reads ("fromPush", "pushId", "pushIssueId", "pushArticleId", "url", "title",
 * "body").
 */
package ru.fensazo.android.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import ru.fensazo.android.R;
import ru.fensazo.android.fragment.PreloadFragment;
import ru.fensazo.android.util.AndroidUtils;

public class PreloadActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_base);
        final Fragment fragment = new PreloadFragment();
        // Without intent extras, the fragment gets no arguments.
        if(getIntent().getExtras() !=null) {
            Bundle bundle = new Bundle();
            bundle.putString("fromPush", getIntent().getExtras().getString("fromPush"));
            bundle.putString("pushId", getIntent().getExtras().getString("pushId"));

            if (getIntent().getExtras().getString("type") != null) {

                // When "type" is present, its value replaces "fromPush", and MainActivity matches
                // it with contains, so "kzissue" routes as an issue.
                bundle.putString("fromPush", getIntent().getExtras().getString("type"));
                bundle.putString("title", getIntent().getExtras().getString("title"));
                bundle.putString("body", getIntent().getExtras().getString("body"));

                // "kzissue" sends "id" as the issue id; "kzarticle" sends "issue_id" and "id" as
                // the issue and article ids; "kzurl" sends "url". Any other type carries only its
                // title and body.
                if (getIntent().getExtras().getString("type").equals("kzissue")) {

                    bundle.putString("pushIssueId", getIntent().getExtras().getString("id"));

                } else if (getIntent().getExtras().getString("type").equals("kzarticle")) {

                    bundle.putString("pushIssueId", getIntent().getExtras().getString("issue_id"));
                    bundle.putString("pushArticleId", getIntent().getExtras().getString("id"));

                } else if (getIntent().getExtras().getString("type").equals("kzurl")) {
                    bundle.putString("url", getIntent().getExtras().getString("url"));
                }
            }

            fragment.setArguments(bundle);
        }
        AndroidUtils.showFragment(this, fragment);
    }
}
