/*
 * Preference row with a custom layout of title, summary and seek bar, inflated once in
 * onCreateView and then reused. Progress, summary and listener are kept in fields so they can be
 * set before the views exist. onBindView and the setters push these values into the views when
 * present, hiding the summary when it is null or empty.
 */
package com.britebex.wisespeeder.view;

import android.content.Context;
import android.preference.SeekBarPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britebex.wisespeeder.R;

public class WiseSeekBarPreference extends SeekBarPreference {

    TextView pref_title, pref_summary;
    SeekBar pref_seekbar;
    View innerView;
    RelativeLayout layPref;

    private String summaryStr;
    private int mProgress;
    SeekBar.OnSeekBarChangeListener changeListener;

    public WiseSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WiseSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WiseSeekBarPreference(Context context) {
        super(context);
    }

    @Override
    public void setProgress(int progress) {
        // Stored even before the view exists; onBindView applies it later.
        mProgress = progress;
        if (pref_seekbar != null)
            pref_seekbar.setProgress(mProgress);
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onBindView(View view) {
        try {
            // Any exception from the superclass binding is swallowed so that the custom widgets
            // below are still filled.
            super.onBindView(view);
        } catch (Exception e) {
        }
        pref_title.setText(getTitle());
        pref_summary.setText(summaryStr);
        if (summaryStr == null || summaryStr.equals(""))
            pref_summary.setVisibility(View.GONE);
        else
            pref_summary.setVisibility(View.VISIBLE);

        pref_seekbar.setProgress(mProgress);
        pref_seekbar.setOnSeekBarChangeListener(changeListener);

    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view is cached, so every bind reuses the same inflated view and widget references.
        if (innerView == null) {
            innerView = LayoutInflater.from(getContext()).inflate(R.layout.prefrence_seekbar_item, parent, false);
            layPref = (RelativeLayout) innerView.findViewById(R.id.layPref);
            pref_title = (TextView) innerView.findViewById(R.id.pref_title);
            pref_summary = (TextView) innerView.findViewById(R.id.pref_summary);
            pref_seekbar = (SeekBar) innerView.findViewById(R.id.pref_seekbar);

            // The preference key becomes the bar's tag, which a listener can read through
            // getTag().
            pref_seekbar.setTag(getKey());

            pref_title.setTextColor(getContext().getResources().getColor(R.color.dimgray));

        }
        return innerView;
    }

    @Override
    public void setTitle(int titleResId) {
        super.setTitle(titleResId);
        if (pref_title != null)
            pref_title.setText(titleResId);
    }

    /**
     * Overload taking a String: only String arguments reach it, so a CharSequence call goes to the
     * inherited setSummary and leaves summaryStr unchanged.
     */
    public void setSummary(String summaryStr) {
        super.setSummary(summaryStr);
        this.summaryStr = summaryStr;
        if (pref_summary != null) {
            pref_summary.setText(summaryStr);
            if (summaryStr == null || summaryStr.equals(""))
                pref_summary.setVisibility(View.GONE);
            else
                pref_summary.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The listener is kept so that onBindView can reattach it; it is also set now if the bar
     * already exists.
     */
    public void setOnSeekbarClickListener(SeekBar.OnSeekBarChangeListener l) {
        changeListener = l;
        if (pref_seekbar != null)
            pref_seekbar.setOnSeekBarChangeListener(l);

    }

}
