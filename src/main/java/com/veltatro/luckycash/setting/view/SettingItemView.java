/*
 * A settings row that reads its XML attributes into fields when constructed and applies them in
 * onFinishInflate. That method inflates the row layout into this view, looks up the title,
 * subtitle, icon, red point, content text, divider and switch, and sets their text and visibility
 * from those fields. The switch reports changes to this view, which passes them on to an optional
 * OnItemCheckedListener with the row as the source. The setters and red point methods use the
 * child views found in onFinishInflate, so that method must have run before they are called. A
 * view built with the one-argument constructor never calls readAttributes, so its fields keep
 * their Java defaults.
 */
package com.veltatro.luckycash.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatro.goodbuy.R;
import com.veltatro.luckycash.component.view.RippleView;
import com.veltatro.luckycash.component.view.Switch;

public class SettingItemView extends RippleView implements Switch.OnCheckedChangeListener {
    private ImageView icon;
    private View redPoint;
    /**
     * Left margin in pixels for the separator line, from settingIndent and defaulting to 0; it is
     * truncated to an int when applied.
     */
    private float indent;
    /**
     * Drawable resource id for the leading icon; 0 means no icon, and then the ImageView is set to
     * GONE.
     */
    private int iconRes;

    private TextView contentView;

    private String title;
    private String subtitle;
    private boolean showSwitch;

    private Switch switchView;

    /**
     * Left padding in pixels for the row, from settingPaddingLeft, or the a1b dimension when the
     * attribute is absent.
     */
    private int paddingLeft;

    private OnItemCheckedListener checkedListener;

    private int[] values;

    private int value;

    public SettingItemView(Context context) {
        super(context);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Copies the styleable values into fields, because the child views they configure do not exist
     * until onFinishInflate. The TypedArray is recycled at the end, so all values must be read
     * before that call.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);

        title = typedArray.getString(R.styleable.SettingItemView_settingTitle);
        subtitle = typedArray.getString(R.styleable.SettingItemView_settingSubtitle);
        // The fallback is the field's own current value, which is still false here, so a row
        // without the attribute shows no switch.
        showSwitch = typedArray.getBoolean(R.styleable.SettingItemView_settingShowSwitch, showSwitch);
        paddingLeft = typedArray.getDimensionPixelSize(R.styleable.SettingItemView_settingPaddingLeft,
                getResources().getDimensionPixelSize(R.dimen.a1b));
        iconRes = typedArray.getResourceId(R.styleable.SettingItemView_settingIcon, 0);
        int defaultMargin = 0;
        indent = typedArray.getDimension(R.styleable.SettingItemView_settingIndent, defaultMargin);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Passing this view as the parent attaches the inflated children to it and returns this
        // view, so the padding is set on the row itself. Top and bottom padding are forced to 0,
        // and the right padding is kept.
        ViewGroup root = (ViewGroup) inflate(getContext(), R.layout.el, this);
        root.setPadding(paddingLeft, 0, root.getPaddingRight(), 0);

        TextView titleView = (TextView) findViewById(R.id.x5);
        TextView subtitleView = (TextView) findViewById(R.id.x6);
        icon = (ImageView) findViewById(R.id.x2);
        redPoint = findViewById(R.id.x3);
        contentView = (TextView) findViewById(R.id.x7);
        switchView = (Switch) findViewById(R.id.x8);
        // This registration is what sends switch changes to onCheckedChanged and from there to the
        // item listener.
        switchView.setOnCheckedChangeListener(this);
        View separateLine = findViewById(R.id.x4);
        // The indent is applied only when the layout has a divider and it is not GONE. For
        // example, an indent of 16.0 gives a leftMargin of 16.
        if(separateLine != null && separateLine.getVisibility() != View.GONE){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)separateLine.getLayoutParams();
            layoutParams.leftMargin = (int)indent;
            separateLine.setLayoutParams(layoutParams);
        }

        // A null title keeps whatever text the layout sets. A null subtitle hides the subtitle
        // view completely.
        if (title != null) {
            titleView.setText(title);
        }
        if (subtitle != null) {
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(GONE);
        }
        // The switch and the content text never show together: with showSwitch on, the content
        // text is hidden and the switch gets its four colors, and otherwise the switch is hidden.
        if (showSwitch) {
            contentView.setVisibility(GONE);

            switchView.setColors(getResources().getColor(R.color.fn),
                        getResources().getColor(R.color.fm),
                        getResources().getColor(R.color.fh),
                        getResources().getColor(R.color.fg));
        } else {
            switchView.setVisibility(GONE);
        }
        if(iconRes != 0){
            icon.setVisibility(VISIBLE);
            icon.setImageResource(iconRes);
        }else {
            icon.setVisibility(GONE);
        }
    }

    /**
     * The text is visible only on rows without a switch, because the content view is GONE when
     * showSwitch is set.
     */
    public void setContent(String text) {
        contentView.setText(text);
    }

    public void toggle() {
        switchView.toggle();
    }

    public void setOnCheckedChangeListener(OnItemCheckedListener listener) {
        checkedListener = listener;
    }

    public void setChecked(boolean checked) {
        switchView.setCheckedImmediately(checked);
    }

    /**
     * Passes this row rather than the Switch to the listener, so one listener can serve several
     * rows and tell them apart. If no listener is set, the change is dropped.
     */
    @Override
    public void onCheckedChanged(Switch view, boolean isChecked) {
        if (checkedListener != null) {
            checkedListener.onItemChecked(this, isChecked);
        }
    }

    //显示/隐藏小红点
    public void setRedPointStatus(boolean show) {
        // Hiding uses GONE, so isRedPointShown reports false both after this call and for an
        // INVISIBLE dot.
        redPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isRedPointShown() {
        return redPoint.getVisibility() == VISIBLE;
    }

    private int getValueIndex() {
        return indexOfValue(value);
    }

    public interface OnItemCheckedListener {
        void onItemChecked(SettingItemView view, boolean isChecked);
    }

    /**
     * Scans from the end, so when a value appears more than once the last index wins. For example,
     * values {1, 2, 2} and value 2 give 2. A null array or a missing value gives -1.
     */
    private int indexOfValue(int value) {
        if (values == null) return -1;

        for (int i = values.length - 1; i >= 0; --i) {
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }
}
