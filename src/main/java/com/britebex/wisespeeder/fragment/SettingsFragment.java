/*
 * Shows the settings screen and keeps four on/off switches and a battery-threshold slider in step
 * with the static values in GlobalInstance. initComponents looks up each preference by its
 * string-resource key, initConfigValues copies GlobalInstance into them, and initEvents routes
 * switch and slider changes back to this fragment. The fields set in initComponents are used by
 * both of the other two, so it has to run first. Each change handler finds its control by the key
 * string held in the view's tag, writes the new value to GlobalInstance, saves it through RTConfig
 * and re-runs initConfigValues. It then starts or stops the matching service, floating window or
 * notification.
 */
package com.britebex.wisespeeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;

import com.fensadex.devlib.base.inner.InnerPreferenceFragment;
import com.fensadex.tools.root.GlobalInstance;
import com.fensadex.utils.FloatUtils;
import com.britebex.wisespeeder.R;
import com.britebex.wisespeeder.activity.MainActivity;
import com.britebex.wisespeeder.common.RTConfig;
import com.britebex.wisespeeder.service.FloatWidgetService;
import com.britebex.wisespeeder.service.SaveBatteryService;
import com.britebex.wisespeeder.utils.WiseNotificationUtils;
import com.britebex.wisespeeder.view.WiseCheckBoxPreference;
import com.britebex.wisespeeder.view.WiseSeekBarPreference;
import com.britebex.wisespeeder.view.WiseSlipSwitch;

public class SettingsFragment extends InnerPreferenceFragment implements
        WiseSlipSwitch.OnSwitchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Filled in by initComponents; the four checkbox preferences all report to onSwitched.
     */
    WiseCheckBoxPreference prefSaveBattery;
    WiseCheckBoxPreference preUpdate;

    /**
     * Slider for the battery threshold; it is attached to the screen only while battery saving is
     * on.
     */
    WiseSeekBarPreference saveBatterySeekBar;

    WiseCheckBoxPreference prefNotify;
    WiseCheckBoxPreference prefFloatWindow;

    /**
     * Parent screen that the slider is added to or removed from in initConfigValues.
     */
    PreferenceScreen baseScreen;

    @Override
    public int getBarTitle() {
        return R.string.cat_settings;
    }

    @Override
    public int getBarTitleWithPath() {
        return R.string.settings_with_path;
    }

    @Override
    public void initComponents() {
        // The same resource strings are compared with view tags in onSwitched and the seek bar
        // callbacks, so each key must match the tag set on its control.
        baseScreen = (PreferenceScreen) findPreference(getString(R.string.id_setting_base));
        preUpdate = (WiseCheckBoxPreference) findPreference(getString(R.string.id_auto_update));
        prefSaveBattery = (WiseCheckBoxPreference) findPreference(getString(R.string.id_save_battery));
        prefNotify = (WiseCheckBoxPreference) findPreference(getString(R.string.id_preference_notify));
        prefFloatWindow = (WiseCheckBoxPreference) findPreference(getString(R.string.id_show_float_window));
        saveBatterySeekBar = (WiseSeekBarPreference) findPreference(getString(R.string.id_seekbar_preference));
    }

    @Override
    public void initMenu(Menu menu) {

    }

    @Override
    public void initLogic() {
        initConfigValues();
    }

    /**
     * Runs at start-up and again after every change, so the screen always mirrors the values just
     * stored in GlobalInstance.
     */
    private void initConfigValues() {
        prefSaveBattery.setStateChecked(GlobalInstance.saveBattery);
        preUpdate.setStateChecked(GlobalInstance.autoUpdate);
        prefNotify.setStateChecked(GlobalInstance.showNotify);
        prefFloatWindow.setStateChecked(GlobalInstance.showFloatWindow);
        // the battery threshold slider is only shown while battery saving is on
        if (!GlobalInstance.saveBattery) {
            baseScreen.removePreference(saveBatterySeekBar);
        } else {
            baseScreen.addPreference(saveBatterySeekBar);
        }
        // The summary shows the stored progress with a percent sign, so 30 is shown as "30%".
        saveBatterySeekBar.setSummary(GlobalInstance.battaryProgress + "%");
        saveBatterySeekBar.setProgress(GlobalInstance.battaryProgress);
    }

    @Override
    public void initEvents() {
        preUpdate.setOnSwitchListener(this);
        prefSaveBattery.setOnSwitchListener(this);
        prefNotify.setOnSwitchListener(this);
        prefFloatWindow.setOnSwitchListener(this);

        // Slider events arrive in onProgressChanged, onStartTrackingTouch and onStopTrackingTouch
        // below.
        saveBatterySeekBar.setOnSeekbarClickListener(this);

    }

    @Override
    public String getMainActivityName() {
        return MainActivity.class.getName();
    }

    @Override
    public String getCustomTitle() {
        return null;
    }

    @Override
    public int getFragmentLayoutResId() {
        return R.xml.settings;
    }

    @Override
    public void onGetNewArguments(Bundle bn) {

    }

    @Override
    public Bundle getFragmentState() {
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        String key = (String) seekBar.getTag();
        // Only user drags are saved. The setProgress call in initConfigValues reports fromUser as
        // false, so it does not loop back into saving.
        if (fromUser) {
            if (key.equals(getString(R.string.id_seekbar_preference))) {
                // The value is read from the bar itself. For example, dragging to 45 stores 45,
                // saves it, and the refresh then shows "45%".
                GlobalInstance.battaryProgress = seekBar.getProgress();
                RTConfig.setBattaryProgress(getActivity(),
                        GlobalInstance.battaryProgress);
                initConfigValues();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and stop only log for the slider key; they do not store anything.
        String key = (String) seekBar.getTag();
        if (key.equals(getString(R.string.id_seekbar_preference))) {
            Log.e("onStartTrackingTouch",
                    getString(R.string.id_seekbar_preference));
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        String key = (String) seekBar.getTag();
        if (key.equals(getString(R.string.id_seekbar_preference))) {
            Log.e("onStopTrackingTouch",
                    getString(R.string.id_seekbar_preference));
        }
    }

    @Override
    public void onSwitched(View v, boolean isSwitchOn) {
        String key = (String) v.getTag();
        // The stored value comes from the switch's own state rather than from the isSwitchOn
        // argument.
        WiseSlipSwitch chk = (WiseSlipSwitch) v;
        if (key.equals(getString(R.string.id_show_float_window))) {
            GlobalInstance.showFloatWindow = chk.getSwitchState();
            RTConfig.setShowFloatWindow(getActivity(), GlobalInstance.showFloatWindow);
            initConfigValues();

            if (GlobalInstance.showFloatWindow) {
                // While battery saving is on, turning this on saves the flag but does not open the
                // window here.
                if (!GlobalInstance.saveBattery) {
                    FloatUtils.showFloatWindow(getActivity(), FloatWidgetService.class);
                }
            } else {
                // The static flag on the service class is set before the hide request is sent.
                FloatWidgetService.isClosedBySelf = true;
                FloatUtils.hideFloatWindow(getActivity(), FloatWidgetService.class);
            }
        } else if (key.equals(getString(R.string.id_save_battery))) {
            GlobalInstance.saveBattery = chk.getSwitchState();
            RTConfig.setSaveBattery(getActivity(), GlobalInstance.saveBattery);
            // Re-running here adds or removes the threshold slider to match the new battery-saving
            // flag.
            initConfigValues();
            if (GlobalInstance.saveBattery) {

                // SaveBatteryService runs exactly while the saved flag is on.
                getActivity().startService(
                        new Intent(getActivity(), SaveBatteryService.class));
            } else {
                getActivity().stopService(
                        new Intent(getActivity(), SaveBatteryService.class));
            }
        } else if (key.equals(getString(R.string.id_preference_notify))) {
            GlobalInstance.showNotify = chk.getSwitchState();
            RTConfig.setShowNotify(getActivity(), GlobalInstance.showNotify);
            initConfigValues();
            if (GlobalInstance.showNotify) {
                WiseNotificationUtils.showMainNotification(getActivity());
            } else {
                WiseNotificationUtils.cancelMainNotification(getActivity());
            }
        } else if (key.equals(getString(R.string.id_auto_update))) {
            // Auto-update is only stored and saved; no service or window is changed here.
            GlobalInstance.autoUpdate = chk.getSwitchState();
            Log.e("TAG", GlobalInstance.autoUpdate + "");
            RTConfig.setSaveAutoUpdate(getActivity(),GlobalInstance.autoUpdate);
            initConfigValues();
        }
    }
}
