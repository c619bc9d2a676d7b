/*
 * Starts and hosts the audiobook player. open writes the issue as Gson JSON into an intent extra
 * and starts this activity. On a fresh start only, onCreate copies all extras into a new
 * AudioBookFragment's arguments and shows it.
 */
package ru.fensazo.android.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

import ru.fensazo.android.R;
import ru.fensazo.android.activity.BaseActivity;
import ru.fensazo.android.api.object.IssueObject;
import ru.fensazo.android.util.AndroidUtils;

/**
 * Hosts AudioBookFragment, which puts the player into this activity's R.id.container; the "issue"
 * extra (Gson JSON) becomes the fragment's argument.
 */
public class AudioBookActivity extends BaseActivity {

    public static void open(Context context, IssueObject issue) {
        Intent intent = new Intent(context, AudioBookActivity.class);
        intent.putExtra("issue", new Gson().toJson(issue));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiobook);
        if (savedInstanceState == null) {
            final AudioBookFragment fragment = new AudioBookFragment();
            // open always adds the "issue" extra, which AudioBookController later parses. After
            // recreation the restored fragment is used instead.
            fragment.getArguments().putAll(getIntent().getExtras());
            AndroidUtils.showFragment(this, fragment);
        }
    }
}
