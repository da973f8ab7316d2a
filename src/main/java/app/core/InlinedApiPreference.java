package app.core;

import android.annotation.SuppressLint;

import java.util.ArrayList;

@SuppressLint({"InlinedApi"})
public class InlinedApiPreference extends TabContent {
    // whether this page is the one shown; its child tabs refresh on resume only then
    public boolean active = true;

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
