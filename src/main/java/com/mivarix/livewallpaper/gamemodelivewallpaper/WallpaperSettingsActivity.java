/*
 * Shows the wallpaper's preference screen from a resource, where the "about" entry opens managed
 * dialog 1. onCreateDialog builds that about box from a layout, showing a version label followed
 * by the package versionName, or a fixed version string if the lookup throws. Any other dialog id
 * yields null.
 */
package com.mivarix.livewallpaper.gamemodelivewallpaper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Basic settings menu for the live wallpaper.
 * 
 */
public class WallpaperSettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        getActionBar().setDisplayShowHomeEnabled(false);
        addPreferencesFromResource(R.xml.gamemode_settings);

        final Preference aboutPref = findPreference("about");
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Must match the case in onCreateDialog; the activity creates a managed dialog
                // once and reuses it.
                showDialog(1);
                return true;
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            final View aboutView = View.inflate(this, R.layout.about, null);
            final StringBuilder sb = new StringBuilder(getString(R.string.version)).append(" ");
            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                sb.append(pi.versionName);
            } catch (Exception e) {
                // Fallback shown when package info cannot be read.
                sb.append("1.0.1");
            }

            final TextView versionTextView = aboutView.findViewById(R.id.version);
            versionTextView.setText(sb.toString());

            // Padding from dimension resources is applied to all four sides of the inflated view.
            int hPadding = getResources().getDimensionPixelSize(R.dimen.about_content_padding_h);
            int vPadding = getResources().getDimensionPixelSize(R.dimen.about_content_padding_v);
            aboutView.setPadding(hPadding, vPadding, hPadding, vPadding);

            dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(aboutView)
                    .setPositiveButton(android.R.string.yes, null).create();
            break;
        }

        return dialog;
    }
}
