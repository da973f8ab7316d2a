package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.AppHelper;
import app.core.CommonUtils;

/**
 * A horizontal scrolling tab strip that can be attached to a view pager. Clicking
 * a tab selects its page, long clicks are passed to an optional listener, and an
 * indicator is drawn along the top or bottom edge of the strip.
 */
public class lib3c_pager_tab_strip extends HorizontalScrollView implements
                                                                ViewTreeObserver.OnGlobalLayoutListener,
                                                                ViewPager.OnPageChangeListener,
                                                                View.OnLongClickListener,
                                                                android.view.View.OnClickListener {

    public final LinearLayout.LayoutParams tabLayoutParams;
    public final LinearLayout     tabContainer;
    public final Paint            indicatorPaint;
    public lib3c_view_pager viewPager;

    public ViewPager.OnPageChangeListener pageChangeListener;
    public View.OnLongClickListener       longClickListener;
    public int       indicatorHeight  = 3;
    public int       tabPaddingHorizontal     = 5;
    public int       currentPosition   = 0;
    public float               positionOffset   = 0;
    public int                 pageCount;
    public int       indicatorColor;
    public float               textSize = 12;

    /**
     * Whether the indicator is drawn along the top edge instead of the bottom edge.
     */
    public boolean             bottomStrip      = false;

    public boolean pendingWidthReset;

    public lib3c_pager_tab_strip(Context context) {
        this(context, null);
    }

    /**
     * Sets whether the indicator is drawn along the top edge instead of the bottom edge.
     */
    public void setBottomStrip(boolean value) {
        if (bottomStrip != value) {
            bottomStrip = value;
            invalidate();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener newListener) {
        pageChangeListener = newListener;
    }

    public lib3c_pager_tab_strip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);

        // get density
        float density = getResources().getDisplayMetrics().density;

        indicatorHeight = (int) (3f * density);
        tabPaddingHorizontal = (int) (5f * density);

        // setup the indicator color and the tab text size
        if (!isInEditMode()) {
            indicatorColor = AppHelper.getUsageColor();
            String prefs_color = AppHelper.getPreferences().getString(context.getString(ccc71.nm.R.string.PREFSKEY_TAB_FONT_SIZE), context.getString(ccc71.nm.R.string.prefs_font_size_default),false);
            int size = Integer.parseInt(prefs_color);
            switch (size) {
                case 0:
                    textSize = 9f;
                    break;
                case 1:
                    textSize = 11.7f;
                    break;
                default:
                    textSize = 14.4f;
                    break;
                case 3:
                    textSize = 18f;
                    break;
                case 4:
                    textSize = 22.5f;
                    break;
            }
        }

        // setup the indicator paint
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);

        int p = context.getResources().getDimensionPixelSize(ccc71.nm.R.dimen.screen_margin);
        // setup the tab layout params
        tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        tabLayoutParams.setMargins(p, p, p, p);
    }

    /**
     * Sets the associated view pager and builds the tabs from its adapter.
     */
    public void setViewPager(lib3c_view_pager view_pager) {
        // set the view pager
        viewPager = view_pager;

        // set the on page change listener
        view_pager.setOnPageChangeListener(this);

        // set up the tabs
        populateTabs();
    }

    @Override
    public int indexOfChild(View child) {
        return tabContainer.indexOfChild(child);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    // ViewPager.OnPageChangeListener

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int newSelected = viewPager.getCurrentItem();
            if (currentPosition != newSelected) {
                boolean isLight = AppHelper.isLightTheme();
                ((TextView) tabContainer.getChildAt(currentPosition))
                        .setTextColor(
                                CommonUtils.getColorCompat(getContext(), isLight ? R.color.abc_secondary_text_material_light : R.color.abc_secondary_text_material_dark));
                ((TextView) tabContainer.getChildAt(newSelected))
                        .setTextColor(
                                CommonUtils.getColorCompat(getContext(), isLight ? R.color.abc_primary_text_material_light : R.color.abc_primary_text_material_dark));
            }
            currentPosition = newSelected;
            positionOffset = 0;

            scrollToChild();
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (currentPosition != position && tabContainer != null) {
            boolean isLight = AppHelper.isLightTheme();
            ((TextView) tabContainer.getChildAt(currentPosition))
                    .setTextColor(
                            CommonUtils.getColorCompat(getContext(), isLight ? R.color.abc_secondary_text_material_light : R.color.abc_secondary_text_material_dark));
            ((TextView) tabContainer.getChildAt(position))
                    .setTextColor(
                            CommonUtils.getColorCompat(getContext(), isLight ? R.color.abc_primary_text_material_light : R.color.abc_primary_text_material_dark));
        }
        currentPosition = position;
        this.positionOffset = positionOffset;
        scrollToChild();
        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    // View.OnLongClickListener
    
    @Override
    public boolean onLongClick(View v) {
    	if (longClickListener != null)
    		return longClickListener.onLongClick(v);
        return false;
    }

    /**
     * Selects the page of the clicked tab
     */
    @Override
    public void onClick(View v) {
        try {
            viewPager.setCurrentItem(tabContainer.indexOfChild(v));
        } catch (Exception e) {
            // ignore views that do not map to a page
        }
    }

    /**
     * Instantiates the tab views and adds them into the container.
     * <p/>
     * This method assumes that the content of the view pager has been set prior to this method being called.
     */
    public void populateTabs() {
        // clear the tab container
        LinearLayout tabContainer = this.tabContainer;
        tabContainer.removeAllViews();

        // get the pager adapter
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {

            // get the page count
            pageCount = adapter.getCount();

            for (int i = 0; i < pageCount; i++) {
                // get the page title
                CharSequence title = adapter.getPageTitle(i);

                // if title is valid
                if (title != null) {
                    // get the title
                    String titles = title.toString();

                    // instantiate the tab text view
                    lib3c_focusable_text_view new_tab = new lib3c_focusable_text_view(getContext());
                    new_tab.setGravity(Gravity.CENTER);
                    new_tab.setSingleLine();
                    new_tab.setTextSizeInternal(textSize);
                    new_tab.setText(titles);
                    new_tab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                    new_tab.setFocusable(true);
                    new_tab.setOnClickListener(this);
                    new_tab.setOnLongClickListener(this);

                    // set the padding
                    new_tab.setPadding(tabPaddingHorizontal, indicatorHeight, tabPaddingHorizontal, indicatorHeight);

                    // add tab text view
                    tabContainer.addView(new_tab, i, new LinearLayout.LayoutParams(tabLayoutParams));

                    // color the tab depending on whether it is selected
                    int position = tabContainer.indexOfChild(new_tab);
                    boolean isLight = AppHelper.isLightTheme();
                    if (position == currentPosition)
                        new_tab.setTextColor(CommonUtils.getColorCompat(getContext(), isLight ? R.color.abc_primary_text_material_light : R.color.abc_primary_text_material_dark));
                    else
                        new_tab.setTextColor(
                                CommonUtils.getColorCompat(getContext(),
                                        isLight ? R.color.abc_secondary_text_material_light : R.color.abc_secondary_text_material_dark));
                }
            }
        }

        // post global layout view
        pendingWidthReset = true;
        tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

        if (viewPager == null)
            return;

        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (pendingWidthReset) {

            // look for items that are visible that have non-zero size
            int count = tabContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View item = tabContainer.getChildAt(i);
                if (item.isShown() && item.getWidth() > 0) {
                    ViewGroup.LayoutParams params = item.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    item.setLayoutParams(params);
                }
            }

            // request layout
            tabContainer.requestLayout();
            pendingWidthReset = false;
            tabContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        else {

            // if we are not wide enough
            int tabsWidth = tabContainer.getWidth();
            int _width = getWidth();
            if (_width > tabsWidth) {

                // compute ratio for the tabs
                float ratio_increase = (float) _width / (float) tabsWidth;

                // increase size of tabs
                int count = tabContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View item = tabContainer.getChildAt(i);
                    if (item.isShown() && item.getWidth() > 0) {
                        ViewGroup.LayoutParams params = item.getLayoutParams();
                        params.width = (int) (((float) item.getWidth() * ratio_increase) + 1f);
                        item.setLayoutParams(params);
                    }
                }

                // request layout
                tabContainer.requestLayout();
            }
            else {
                // get the right side of item
                View item = tabContainer.getChildAt(viewPager.getCurrentItem());
                int offset = 0;
                if (item != null) {
                    offset = item.getRight() - getWidth();
                }

                // scroll by specified offset
                if (offset > 0) {
                    scrollBy(offset, 0);
                }
            }

            currentPosition = viewPager.getCurrentItem();
            positionOffset = 0;

            scrollToChild();
            invalidate();
        }
    }

    /**
     * Retrieves the current position of the indicator
     *
     * @return the left and right offsets of the indicator
     */
    private PointF getIndicatorPosition() {

        // default to left and right of current position tab
        ViewGroup tabContainer = this.tabContainer;

        if (tabContainer == null) {
            return new PointF(0, 0);
        }

        // get location of child tab view
        View item = tabContainer.getChildAt(currentPosition);
        float left = item.getLeft();
        float right = item.getRight();

        // get the offset if we are not on the last item
        float currentPositionOffset = positionOffset;
        if (currentPositionOffset > 0 && currentPosition < pageCount - 1) {

            // get the next item
            item = tabContainer.getChildAt(currentPosition + 1);

            // interpolate between
            float nextTabLeft = item.getLeft();
            float nextTabRight = item.getRight();

            left = ((1f - currentPositionOffset) * left) + (currentPositionOffset * nextTabLeft);
            right = ((1f - currentPositionOffset) * right) + (currentPositionOffset * nextTabRight);
        }

        return new PointF(left, right);
    }

    public void scrollToChild() {

        // don't attempt to scroll if there are no pages
        if (pageCount == 0) {
            return;
        }

        // get indicator position
        PointF indicatorPosition = getIndicatorPosition();
        float left = indicatorPosition.x;
        float right = indicatorPosition.y;

        if (left > getScrollX() && right < getScrollX() + getWidth()) {
            // we don't need to scroll
        }

        // scroll to left aligned with left of screen
        else if (left < getScrollX()) {

            // scroll to the left
            scrollTo((int) left, 0);
        }

        // scroll to right aligned with right of screen
        else if (right > getScrollX() + getWidth()) {

            // scroll to the right
            scrollTo((int) (right - getWidth()), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // don't attempt to draw if we are in edit mode or there are no pages
        if (isInEditMode() || pageCount == 0) {
            return;
        }

        // get the height
        int height = getHeight();

        // get the indicator space
        PointF indicatorPosition = getIndicatorPosition();
        float left = indicatorPosition.x;
        float right = indicatorPosition.y;

        // draw indicator based on position
        if (bottomStrip) {
            canvas.drawRect(left, 0, right, indicatorHeight, indicatorPaint);
        }
        else {
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }
    }
}
