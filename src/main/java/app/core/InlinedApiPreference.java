package app.core;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint({"InlinedApi"})
public class InlinedApiPreference extends TabContent {
    public InlinedApiPreference() {
        new ArrayList<>();
    }

    @Override
    public void initTab() {
        super.initTab();
    }

    @Override
    public void refreshTab() {
        super.refreshTab();
    }
}
