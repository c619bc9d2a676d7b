/*
 * Shows the reader screen. On a fresh start it creates a ReaderFragment, copies every intent extra
 * into the fragment's arguments and displays it.
 */
package ru.fensazo.android.activity;

import android.os.Bundle;

import ru.fensazo.android.R;
import ru.fensazo.android.fragment.reader.ReaderFragment;
import ru.fensazo.android.util.AndroidUtils;

/**
 * Hosts ReaderFragment; the "issue" (Gson JSON) and "articleId" extras become its arguments.
 */
public class ReaderActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // After recreation the fragment manager restores the fragment, so a second copy is not
        // added.
        if (savedInstanceState == null) {
            final ReaderFragment fragment = new ReaderFragment();
            if (getIntent().getExtras() != null)
                fragment.getArguments().putAll(getIntent().getExtras());
            AndroidUtils.showFragment(this, fragment);
        }
    }
}
