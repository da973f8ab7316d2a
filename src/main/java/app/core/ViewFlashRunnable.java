package app.core;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public final class ViewFlashRunnable implements Runnable
{
    // Final variable to store the AbsListView this task is associated with
    public final AbsListView listView;
    // Final variable to store the position of the view that needs to be highlighted
    public final int position;
    // Final variable to store the color used for highlighting the view
    public final int highlightColor;
    // Final variable to store the handler responsible for scheduling the highlighting task
    public final Handler handler;

    // Variable to store the view that is being highlighted
    public View highlightView;
    // Variable to store the original background of the view before it is highlighted
    public Drawable originalBackground;
    // Flag to keep track of the current state of the highlighting
    public boolean highlighted;
    // Variable to store the remaining number of times the view will be highlighted
    public int blinkCount;
    // Variable to store the number of retries left to find the view to be highlighted
    public int retryCount;

    // Constructor to initialize the task with the necessary information
    public ViewFlashRunnable(final ListView listView, final int position, final Handler handler)
    {
        // Set the final variables to their respective values
        this.listView = listView;
        this.position = position;
        this.handler = handler;

        // Set default values for other instance variables
        this.highlighted = false;
        this.blinkCount = 3;
        this.retryCount = 10;

        // Set the highlight color based on the color value from another part of the app
        this.highlightColor = (AppHelper.getUsageColor() & 0x80FFFFFF);
    }

    @Override
    public final void run()
    {
        // Try to determine the view to be highlighted
        if (this.highlightView == null)
        {
            // Get the first visible item position
            int first = this.listView.getFirstVisiblePosition();
            // Position just past the last visible child in the AbsListView
            int last = first + this.listView.getChildCount();

            // Check if the position to be highlighted is within the visible range
            if (this.position >= first && this.position <= last)
            {
                // Get the view to be highlighted
                this.highlightView = this.listView.getChildAt(this.position - first);

                // Save the original background of the view before highlighting
                if (this.originalBackground == null && this.highlightView != null)
                {
                    this.originalBackground = this.highlightView.getBackground();
                }
            }
        }

        // Check if the view to be highlighted is found
        if (this.highlightView != null)
        {
            // Change the state of the highlighted flag
            this.highlighted = !this.highlighted;

            // Highlight the view
            this.highlightView.setBackgroundTintMode(PorterDuff.Mode.ADD);
            this.highlightView.setBackgroundTintList(ColorStateList.valueOf(this.highlighted ? this.highlightColor : 0));

            // Check if there are remaining blinks
            if (this.blinkCount-- > 0)
            {
                // Schedule the next blink
                this.handler.postDelayed(this, 100L);
            }
            else
            {
                // If there are no remaining blinks, remove the highlight
                if (this.highlightView != null)
                {
                    this.highlightView.setBackgroundTintList(null);
                }
            }
        }
        else
        {
            // If the view to be highlighted is not found, decrement the retry count
            if (this.retryCount-- > 0)
            {
                // Schedule the next attempt to find the view
                this.handler.postDelayed(this, 100L);
            }
            else
            {
                // If there are no more retries, remove the highlight
                if (this.highlightView != null)
                {
                    this.highlightView.setBackgroundTintList(null);
                }
            }
        }
    }
}
