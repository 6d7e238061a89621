/*
 * Base activity that adds a landscape check, layout and container id accessors, and a one-time tip
 * overlay. addGuideImage keys the overlay on a boolean config flag under the given name. It skips
 * the overlay once that flag is true. Otherwise it adds a full-size tip view to a FrameLayout
 * ancestor. The tip's confirm button removes the tip and sets the flag, so later calls with the
 * same name show nothing.
 */
package com.fensadex.devlib.base;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fensadex.devlib.R;
import com.fensadex.devlib.base.inner.InnerActivity;
import com.fensadex.utils.ConfigUtils;

/**
 * @see BaseFragment
 */
public abstract class BaseActivity extends InnerActivity {

    /**
     * True only in landscape orientation; portrait and other values give false.
     */
    public boolean getCondition() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getBaseLayout() {
        return R.layout.layout_replacement;
    }

    public int getReplaceId() {
        return R.id.fReplacement;
    }

    public void addGuideImage(final String mActivityName, View view) {

        this.getClass().getName();

        // With no view given, it falls back to layoutReplacement in the decor view; if that is
        // also absent, nothing is shown.
        if (view == null) {
            view = getWindow().getDecorView().findViewById(R.id.layoutReplacement);
        }
        if (view != null) {
            // The confirm button below stores true under this key, so a tip already dismissed for
            // this name returns here.
            if (ConfigUtils.getBooleanConfig(this, mActivityName, false)) {
                return;
            }
            try {
                ViewParent vpar = view.getParent();
                // For keys ending in "_click" the overlay goes on the view's fourth ancestor
                // instead of its direct parent; a missing ancestor throws and lands in the catch
                // below.
                if (view != null && mActivityName != null && mActivityName.endsWith("_click")) {
                    vpar = vpar.getParent().getParent().getParent();

                }
                // Only a FrameLayout parent can stack the overlay over its children; any other
                // parent type shows no tip.
                if (vpar instanceof FrameLayout) {
                    final FrameLayout frameParent = (FrameLayout) vpar;
                    final View tipView = getLayoutInflater().inflate(R.layout.layout_root_tip, null);
                    Button btnSure = (Button) tipView.findViewById(R.id.root_tip_sure_btn);
                    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    btnSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frameParent.removeView(tipView);
                            ConfigUtils.setBooleanConfig(BaseActivity.this, mActivityName, true);
                        }
                    });

                    // Returning true consumes every touch, so views under the match-parent tip get
                    // none until it is dismissed.
                    tipView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    frameParent.addView(tipView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
