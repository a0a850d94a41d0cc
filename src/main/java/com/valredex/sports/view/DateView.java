/*
 * Shows a row of seven date cells inflated from XML and keeps at most one of them selected. After
 * inflation, each cell is looked up by id and sends its clicks to this view. A click stores the
 * clicked cell's view id in currentID, repaints the cell backgrounds so that only that cell uses
 * the selected drawable, and then calls the registered listener. currentID is the only shared
 * state, and -1 means that no cell is selected yet.
 */
package com.valredex.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredex.sports.R;

public class DateView extends LinearLayout implements View.OnClickListener {
    TextView date_1_week;
    TextView date_1_date;
    Relative date_1;
    TextView date_2_week;
    TextView date_2_date;
    Relative date_2;
    TextView date_3_week;
    TextView date_3_date;
    Relative date_3;
    TextView date_4_week;
    TextView date_4_date;
    Relative date_4;
    TextView date_5_week;
    TextView date_5_date;
    Relative date_5;
    TextView date_6_week;
    TextView date_6_date;
    Relative date_6;
    TextView date_7_week;
    TextView date_7_date;
    Relative date_7;

    /**
     * View id of the selected cell, compared against R.id.date_1 to R.id.date_7. It stays -1 until
     * the first click or setCurrentId call, and while it is -1 chageState leaves every background
     * untouched.
     */
    private int currentID = -1;

    /**
     * Optional callback. Null is allowed, and onClick checks for it before calling.
     */
    OnDateClickListener mOnDateClickListener;

    Context mContext;

    public DateView(Context context) {
        super(context);
        mContext = context;
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * The child views exist only once inflation is done, so the lookups happen here and not in the
     * constructors. A DateView built without children carrying these ids would get null from
     * findViewById, and the first setOnClickListener call would throw.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Binds the seven cell containers and their date and week text views by resource id. It makes
     * this view the click listener for every container, so onClick receives each container as v.
     */
    private void initViews() {
        date_1 = (Relative) findViewById(R.id.date_1);
        date_2 = (Relative) findViewById(R.id.date_2);
        date_3 = (Relative) findViewById(R.id.date_3);
        date_4 = (Relative) findViewById(R.id.date_4);
        date_5 = (Relative) findViewById(R.id.date_5);
        date_6 = (Relative) findViewById(R.id.date_6);
        date_7 = (Relative) findViewById(R.id.date_7);
        date_1.setOnClickListener(this);
        date_2.setOnClickListener(this);
        date_3.setOnClickListener(this);
        date_4.setOnClickListener(this);
        date_5.setOnClickListener(this);
        date_6.setOnClickListener(this);
        date_7.setOnClickListener(this);

        date_1_date = (TextView) findViewById(R.id.date_1_date);
        date_2_date = (TextView) findViewById(R.id.date_2_date);
        date_3_date = (TextView) findViewById(R.id.date_3_date);
        date_4_date = (TextView) findViewById(R.id.date_4_date);
        date_5_date = (TextView) findViewById(R.id.date_5_date);
        date_6_date = (TextView) findViewById(R.id.date_6_date);
        date_7_date = (TextView) findViewById(R.id.date_7_date);

        date_1_week = (TextView) findViewById(R.id.date_1_week);
        date_2_week = (TextView) findViewById(R.id.date_2_week);
        date_3_week = (TextView) findViewById(R.id.date_3_week);
        date_4_week = (TextView) findViewById(R.id.date_4_week);
        date_5_week = (TextView) findViewById(R.id.date_5_week);
        date_6_week = (TextView) findViewById(R.id.date_6_week);
        date_7_week = (TextView) findViewById(R.id.date_7_week);


    }

    public int getCurrentId() {
        return currentID;
    }

    /**
     * Only stores the id; no background is repainted here, because chageState runs only from
     * onClick. An id other than the seven cell ids matches no cell.
     */
    public void setCurrentId(int id) {
        currentID = id;
    }


    /**
     * A click on a cell other than the selected one records that cell's view id. Clicking the
     * already selected cell keeps the selection. The backgrounds are then repainted and any
     * listener is notified.
     */
    @Override
    public void onClick(View v) {
        // Each case is one cell container. Inside a case, v.getId() equals that case's id, so
        // storing v.getId() for cell 7 is the same as storing R.id.date_7. For example, clicking
        // cell 3 while cell 5 is selected sets currentID to R.id.date_3.
        switch (v.getId()) {
            case R.id.date_1:
                if (currentID != R.id.date_1)
                    setCurrentId(R.id.date_1);
                break;
            case R.id.date_2:
                if (currentID != R.id.date_2)
                    setCurrentId(R.id.date_2);
                break;
            case R.id.date_3:
                if (currentID != R.id.date_3)
                    setCurrentId(R.id.date_3);
                break;
            case R.id.date_4:
                if (currentID != R.id.date_4)
                    setCurrentId(R.id.date_4);
                break;
            case R.id.date_5:
                if (currentID != R.id.date_5)
                    setCurrentId(R.id.date_5);
                break;
            case R.id.date_6:
                if (currentID != R.id.date_6)
                    setCurrentId(R.id.date_6);
                break;
            case R.id.date_7:
                if (currentID != R.id.date_7)
                    setCurrentId(v.getId());
                break;
            // Ids outside the seven cells return early, which skips both the repaint and the
            // listener call.
            default:
                return;
        }
        // This also runs on a repeat click on the already selected cell, so the listener is
        // notified on every cell click and not only when the selection changes.
        chageState();
        if (mOnDateClickListener != null)
            mOnDateClickListener.selectDate();
    }

    /**
     * Repaints the cell backgrounds from currentID. The matching cell gets date_bg_select and the
     * other six get date_black_bg; for example, currentID R.id.date_4 gives cell 4 the selected
     * drawable and cells 1–3 and 5–7 the black one.
     */
    private void chageState() {
        if (currentID != -1) {
            switch (currentID) {
                case R.id.date_1:
                    date_1.setBackgroundResource(R.drawable.date_bg_select);
                    date_2.setBackgroundResource(R.drawable.date_black_bg);
                    date_3.setBackgroundResource(R.drawable.date_black_bg);
                    date_4.setBackgroundResource(R.drawable.date_black_bg);
                    date_5.setBackgroundResource(R.drawable.date_black_bg);
                    date_6.setBackgroundResource(R.drawable.date_black_bg);
                    date_7.setBackgroundResource(R.drawable.date_black_bg);
                    break;
                case R.id.date_2:
                    date_1.setBackgroundResource(R.drawable.date_black_bg);
                    date_2.setBackgroundResource(R.drawable.date_bg_select);
                    date_3.setBackgroundResource(R.drawable.date_black_bg);
                    date_4.setBackgroundResource(R.drawable.date_black_bg);
                    date_5.setBackgroundResource(R.drawable.date_black_bg);
                    date_6.setBackgroundResource(R.drawable.date_black_bg);
                    date_7.setBackgroundResource(R.drawable.date_black_bg);
                    break;
                case R.id.date_3:
                    date_1.setBackgroundResource(R.drawable.date_black_bg);
                    date_2.setBackgroundResource(R.drawable.date_black_bg);
                    date_3.setBackgroundResource(R.drawable.date_bg_select);
                    date_4.setBackgroundResource(R.drawable.date_black_bg);
                    date_5.setBackgroundResource(R.drawable.date_black_bg);
                    date_6.setBackgroundResource(R.drawable.date_black_bg);
                    date_7.setBackgroundResource(R.drawable.date_black_bg);
                    break;
                case R.id.date_4:
                    date_1.setBackgroundResource(R.drawable.date_black_bg);
                    date_2.setBackgroundResource(R.drawable.date_black_bg);
                    date_3.setBackgroundResource(R.drawable.date_black_bg);
                    date_4.setBackgroundResource(R.drawable.date_bg_select);
                    date_5.setBackgroundResource(R.drawable.date_black_bg);
                    date_6.setBackgroundResource(R.drawable.date_black_bg);
                    date_7.setBackgroundResource(R.drawable.date_black_bg);
                    break;
                case R.id.date_5:
                    date_1.setBackgroundResource(R.drawable.date_black_bg);
                    date_2.setBackgroundResource(R.drawable.date_black_bg);
                    date_3.setBackgroundResource(R.drawable.date_black_bg);
                    date_4.setBackgroundResource(R.drawable.date_black_bg);
                    date_5.setBackgroundResource(R.drawable.date_bg_select);
                    date_6.setBackgroundResource(R.drawable.date_black_bg);
                    date_7.setBackgroundResource(R.drawable.date_black_bg);
                    break;
                case R.id.date_6:
                    date_1.setBackgroundResource(R.drawable.date_black_bg);
                    date_2.setBackgroundResource(R.drawable.date_black_bg);
                    date_3.setBackgroundResource(R.drawable.date_black_bg);
                    date_4.setBackgroundResource(R.drawable.date_black_bg);
                    date_5.setBackgroundResource(R.drawable.date_black_bg);
                    date_6.setBackgroundResource(R.drawable.date_bg_select);
                    date_7.setBackgroundResource(R.drawable.date_black_bg);
                    break;
                case R.id.date_7:
                    date_1.setBackgroundResource(R.drawable.date_black_bg);
                    date_2.setBackgroundResource(R.drawable.date_black_bg);
                    date_3.setBackgroundResource(R.drawable.date_black_bg);
                    date_4.setBackgroundResource(R.drawable.date_black_bg);
                    date_5.setBackgroundResource(R.drawable.date_black_bg);
                    date_6.setBackgroundResource(R.drawable.date_black_bg);
                    date_7.setBackgroundResource(R.drawable.date_bg_select);
                    break;
                default:
                    break;
            }
            // Cells 1 to 4 are set again by comparing currentID with each cell's own id. Each cell
            // was found by that same R.id value, so this gives the same drawables as the switch
            // for those four cells. For an id that matches no cell, it sets those four to
            // date_black_bg, while cells 5 to 7 keep whatever background they had before.
            date_1.setBackgroundResource(currentID == date_1.getId() ? R.drawable.date_bg_select : R.drawable.date_black_bg);
            date_2.setBackgroundResource(currentID == date_2.getId() ? R.drawable.date_bg_select : R.drawable.date_black_bg);
            date_3.setBackgroundResource(currentID == date_3.getId() ? R.drawable.date_bg_select : R.drawable.date_black_bg);
            date_4.setBackgroundResource(currentID == date_4.getId() ? R.drawable.date_bg_select : R.drawable.date_black_bg);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
        this.mOnDateClickListener = onDateClickListener;
    }

    /**
     * Called after a cell click has updated currentID and the backgrounds. It receives no
     * arguments, so the receiver has to read the selection through getCurrentId.
     */
    private interface OnDateClickListener {
        void selectDate();
    }
}
