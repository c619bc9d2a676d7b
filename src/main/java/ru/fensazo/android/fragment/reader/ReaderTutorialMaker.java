/*
 * Builds the tutorial overlay each time it runs. A TutorialView with a translucent black
 * background, white hairlines and white labels gets a label for each of three targets (toolbar,
 * article mode, text-to-speech mode), a heading, and a centred label over the bottom panel. The
 * overlay is then added full-size to root, which must be a ViewGroup. The target views are passed
 * in and must already be in the layout for the labels to attach to them.
 */
package ru.fensazo.android.fragment.reader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import ru.fensazo.android.R;
import ru.fensazo.android.view.TutorialView;

/**
 * Lays the first-run reader tutorial over the reader: a heading and labels joined to the toolbar,
 * the mode buttons and the previews panel. A tap removes it and runs onDone.
 */
public final class ReaderTutorialMaker implements Runnable {
    public final Context context;
    public final View root;
    public final View toolbar, articleMode, ttsMode, bottomPanel;
    public final Runnable onDone;

    public ReaderTutorialMaker(Context context, View root, View toolbar, View articleMode,
                               View ttsMode, View bottomPanel, Runnable onDone) {
        this.context = context;
        this.root = root;
        this.toolbar = toolbar;
        this.articleMode = articleMode;
        this.ttsMode = ttsMode;
        this.bottomPanel = bottomPanel;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        final TutorialView tutorial = new TutorialView(context);
        // 0xCC000000 is black at alpha 204 of 255, about 80% opaque, so the reader stays faintly
        // visible.
        tutorial.setBackgroundColor(0xCC000000);
        tutorial.setHairlineColor(Color.WHITE);
        // Every label comes from this factory, so all of them share the white text colour.
        tutorial.setLabelFactory(ctx -> {
            TextView label = new AppCompatTextView(ctx);
            label.setTextColor(Color.WHITE);
            return label;
        });
        tutorial.addLabelRes(R.string.reader_tutorial_menu, toolbar);
        tutorial.addLabelRes(R.string.reader_tutorial_article_mode, articleMode);
        tutorial.addLabelRes(R.string.reader_tutorial_tts, ttsMode);
        tutorial.addHeading(R.string.reader_tutorial_title);
        tutorial.addCenteredLabel(R.string.reader_tutorial_previews, bottomPanel);
        // The overlay removes itself before onDone runs, so onDone sees the reader without it.
        // Each run call adds a new overlay.
        tutorial.setOnClickListener(v -> {
            ((ViewGroup) root).removeView(tutorial);
            onDone.run();
        });
        ((ViewGroup) root).addView(tutorial, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
