/*
 * Provides a back/next bar whose two sides run listeners that the host supplies through
 * InitButton. onCreateView reads those listeners, so InitButton must be called before the view is
 * created, and a side with a null listener is made invisible. Tapping a label calls the same
 * listener as its icon. Labels come from the BackText and NextText arguments, or are set later
 * through UpdateBackText and UpdateNextText.
 */
package com.evnetec.cn.smarthomeclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class frg_navigator_back_next extends clsMyFragment {

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    View.OnClickListener BackListener;
    View.OnClickListener NextListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View Parent = clsGlobal.Inflate(R.layout.frg_navigator_back_next, container, false);
        btnBack=(ImageView)Parent.findViewById(R.id.navigator_back_next_imgb_back);
        btnNext=(ImageView)Parent.findViewById(R.id.navigator_back_next_imgb_next);
        tvBack=(TextView)Parent.findViewById(R.id.navigator_back_next_txt_back);
        tvNext=(TextView)Parent.findViewById(R.id.navigator_back_next_txt_next);

        LinearLayout llBack=(LinearLayout)btnBack.getParent();
        LinearLayout llNext=(LinearLayout)btnNext.getParent();

        tvBack.setOnClickListener(onClick);
        tvNext.setOnClickListener(onClick);
        // The icons use the host listeners directly, while the labels go through onClick to
        // OnViewClick.
        btnBack.setOnClickListener(BackListener);
        btnNext.setOnClickListener(NextListener);

        // INVISIBLE keeps the hidden side's space in the layout, so the other side does not shift.
        if(BackListener==null)
            llBack.setVisibility(View.INVISIBLE);
        if(NextListener==null)
            llNext.setVisibility(View.INVISIBLE);

        if(bunArgs.containsKey("BackText"))
            tvBack.setText(bunArgs.getString("BackText"));
        if(bunArgs.containsKey("NextText"))
            tvNext.setText(bunArgs.getString("NextText"));

        return Parent;
    }

    ImageView btnBack, btnNext;
    TextView tvBack,tvNext;

    @Override
    public void OnViewClick(View v) {
        switch (v.getId()) {
            case R.id.navigator_back_next_txt_back:
            {
                // Passing the icon means the listener receives the same view whether the label or
                // the icon was tapped.
                BackListener.onClick(btnBack);
                break;
            }
            case R.id.navigator_back_next_txt_next:
            {
                NextListener.onClick(btnNext);
                break;
            }
        }
    }

    public void InitButton(View.OnClickListener pBackListener,View.OnClickListener pNextListener)
    {
        BackListener=pBackListener;
        NextListener=pNextListener;
    }

    /**
     * Works only after onCreateView has set tvBack; the same holds for tvNext below.
     */
    public void UpdateBackText(String Text)
    {
        tvBack.setText(Text);
    }

    public void UpdateNextText(String Text)
    {
        tvNext.setText(Text);
    }
}
