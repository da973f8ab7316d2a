package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

public abstract class AppDialog extends AppCompatDialog {
    private View contentView;
	protected Activity activity;
	private boolean notheming;

	public static View getContentView(AppDialog dialog)
	{
		return dialog.contentView;
	}

	public AppDialog(Activity activity)
	{
		super(activity, UiHelper.getDialogThemeId());
		this.activity = activity;
	}

	/**
	 * Icons to theme; each entry starts with the id of the view to set.
	 * @return the array, or null if none
	 */
	public int[][] getAndroidIcons()
	{
		return null;
	}
	
	public void requestLayout()
	{
		requestLayout(100);
	}
	
	public void requestLayout(int delay)
	{
		Handler handler = new Handler(); 
		handler.postDelayed(new TaskRunnable2(this, 8), delay); 
	}
	
	@Override
	public void show()
	{
		super.show();
  }

	@Override
	public void setContentView(@NonNull final View view) {
		setContentView(view, null);
	}

	@Override
	public void setContentView(final int layoutResID) {
		final Context context = getContext();
		context.setTheme(UiHelper.getDialogThemeId());
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View contentView = inflater.inflate(layoutResID, null, false);

		setContentView(contentView, null);
		
		final Window window = getWindow();
		if (window != null) {
			UiHelper.requestLayoutRecursive((ViewGroup) window.getDecorView());
		}
	}

	/**
	 * Sets the content view and, unless theming is off, scales and themes it and sets its icons.
	 *
	 * @param view
	 *            The view to set as the content of the dialog.
	 * @param params
	 *            Layout parameters for the view, or null.
	 */
	@Override
	@SuppressLint("InlinedApi")
	public void setContentView(@NonNull final View view, final ViewGroup.LayoutParams params) {
		getContext().setTheme(UiHelper.getDialogThemeId());
		this.contentView = view;
		if (params == null) {
			super.setContentView(view);
		} else {
			super.setContentView(view, params);
		}
		view.setPadding(4, 4, 4, 4);
		if (!notheming) {
			// scale according to screen size
			try {
				if (view instanceof ViewGroup)
					UiHelper.scaleViewGroup(activity, (ViewGroup) view);

				// fix title background colours
				UiHelper.styleDialogTitle(activity, this);
			} catch (Exception e) {
			}
			// icons
			if (AppHelper.usesIconThemeSetOne()) {
				final int[][] filter = getAndroidIcons();
				if (filter != null) {
					final int modus;
					if (AppHelper.isLightTheme()) {
						modus = 2;
					} else {
						modus = 1;
					}

					for (final int[] icon : filter) {
						UiHelper.setViewIcon(getContext(), findViewById(icon[0]), icon, modus);
					}
				}
			}
		}
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(getContext().getString(titleId));
	}

	@Override
	public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
		return false;
	}
}
