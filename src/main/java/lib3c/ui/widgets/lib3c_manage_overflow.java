package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.core.AppActionsDialog;

/**
 * Overflow button of an app row: opens the app actions dialog for the app it was given.
 */
public class lib3c_manage_overflow extends AppCompatImageView implements View.OnClickListener {
    public Fragment fragment;
    public String appData;

    public lib3c_manage_overflow(Context context) {
        this(context, null);
    }

    public lib3c_manage_overflow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setAppData(Fragment fragment, String appData) {
        this.fragment = fragment;
        this.appData = appData;
    }

    @Override
    public void onClick(View v) {
        if (fragment != null && fragment.getActivity() != null && appData != null) {
            new AppActionsDialog(fragment.getActivity(), appData).show();
        }
    }
}
