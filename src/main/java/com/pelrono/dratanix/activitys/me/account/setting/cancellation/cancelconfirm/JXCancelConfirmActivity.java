/*
 * Builds an account-cancellation confirmation screen entirely in code and sends the cancellation
 * request through a CancelConfirmPresenter. onContentAttached stacks a warning icon, an account
 * row, a title, a description card and a confirm button in contentLayout, each constrained below
 * the view added before it. onViewsReady reads the area code, user name and verification code from
 * the intent extras, fills the account row and creates the presenter once. onAfterLayoutInit wires
 * the button, whose click validates the stored strings before calling requestCancellation;
 * onCancelSuccess and showMessage implement the presenter's view interface.
 */
package com.pelrono.dratanix.activitys.me.account.setting.cancellation.cancelconfirm;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.JXBaseToolbarActivity;
import com.pelrono.dratanix.activitys.main.JXMainActivity;

import toolbar.ToolbarConfig;

import views.ViewIdHelper;

import toast.ToastUtils;

public class JXCancelConfirmActivity extends JXBaseToolbarActivity implements View.OnClickListener, CancelConfirmPresenter.CancelConfirmView {
    /**
     * View fields are assigned by the add methods as they build the layout and stay null until
     * then, which is why onViewsReady and onAfterLayoutInit check them before use.
     */
    public TextView areaCodeView;
    public TextView userNameView;
    public ImageView warningIcon;
    public ConstraintLayout accountInfoLayout;
    public TextView cancellationTitleView;
    public CardView cardView;
    public Button confirmButton;
    /**
     * Filled from the intent extras in onViewsReady; a missing key yields an empty string rather
     * than null, because each read passes "" as its default.
     */
    public String areaCode;
    public String userName;
    public String verificationCode;
    /**
     * Created at most once in onViewsReady and attached to this activity as its view.
     */
    public CancelConfirmPresenter presenter;

    @Override
    public ToolbarConfig getThemeColors() {
        // Only the title is set, so every other ToolbarConfig field keeps its default.
        ToolbarConfig toolbarConfig=new ToolbarConfig();
        toolbarConfig.title=getString(R.string.account_setting_account_cancellation);
        return toolbarConfig;
    }

    @Override
    public void onContentAttached() {
        // The order is required: addAccountInfo reads warningIcon's id, addCancellationTitleView
        // reads accountInfoLayout, addDescriptionCard reads cancellationTitleView and
        // addConfirmButton reads cardView. Moving a call earlier makes it dereference a field that
        // is still null.
        addWarningIcon(contentLayout);
        addAccountInfo(contentLayout);
        addCancellationTitleView(contentLayout);
        addDescriptionCard(contentLayout);
        addConfirmButton(contentLayout);
    }

    @Override
    public void onViewsReady() {
        BaseBundle bundle=getIntent().getExtras();
        // The keys must match exactly what the starting activity put, including their mixed
        // spelling and case; a mismatch leaves the value as "".
        areaCode=bundle.getString("Area_code","");
        userName=bundle.getString("usrName","");
        verificationCode=bundle.getString("verificationCode","");
        if (areaCodeView!=null){
            // INVISIBLE keeps the area code view in the layout, so the user name's leftToRight
            // constraint still has a target; with empty text it takes almost no width.
            if(areaCode.isEmpty()){
                areaCodeView.setVisibility(View.INVISIBLE);
            }else{
                areaCodeView.setText(areaCode);
                areaCodeView.setVisibility(View.VISIBLE);
            }
        }
        if(userNameView!=null){
            userNameView.setText(userName);
        }
        // Guarding on null keeps a repeated onViewsReady call from creating and attaching a second
        // presenter.
        if(presenter==null){
            presenter=new CancelConfirmPresenter(this);
            presenter.attachView(this);
        }
    }

    @Override
    public void onAfterLayoutInit() {
        if(confirmButton!=null){
            // This activity is the listener, so clicks arrive in onClick below.
            confirmButton.setOnClickListener(this);
        }
    }

    @Override
    public void onCancelSuccess(String msg) {
        // 跳转至首页
        openActivityIfNotOnTop(JXMainActivity.class);

    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.show(this,msg);
    }

    @Override
    public void onClick(View v) {
        // The confirm button is the only view this activity registers as a click target.
        if(v.getId()==confirmButton.getId()){
            submitCancellation();
            return;
        }
    }

    /**
     * Checks run in order: an empty or null user name returns with no feedback, an empty
     * verification code shows a toast and stops, and only then is the request sent. The area code
     * is optional: for example userName "alice", code "1234", areaCode null leads to
     * requestCancellation("alice", "1234", "").
     */
    public final void submitCancellation(){
        if(userName==null||userName.isEmpty()){
            return;
        }

        if(verificationCode==null||verificationCode.isEmpty()){
            ToastUtils.show(this,getResources().getString(R.string.verification_code_is_empty));
            return;
        }

        // A null or empty area code is normalised to "" so the presenter always receives a
        // non-null string.
        if(areaCode==null||areaCode.isEmpty()){
            if(presenter!=null){
                presenter.requestCancellation(userName,verificationCode,"");
            }
            return;
        }

        if(presenter!=null){
            presenter.requestCancellation(userName,verificationCode,areaCode);
        }

    }

    public final void addConfirmButton(ConstraintLayout parent){
        // Full width with 20dp side margins, placed 40dp below the description card; density
        // converts dp to pixels, e.g. at density 3.0 the 40dp margin becomes 120px.
        int parentId=parent.getId();
        Button button=new Button(this);
        ViewIdHelper.assignId(button);
        button.setText(R.string.account_setting_cancellation_btn_text);
        button.setTextColor(Color.WHITE);
        button.setBackground(getDrawable(R.drawable.button_select_sel));
        this.confirmButton=button;
        ConstraintLayout.LayoutParams lp=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin=(int)(40*density);
        lp.leftMargin=(int)(20*density);
        lp.rightMargin=(int)(20*density);
        lp.leftToLeft=parentId;
        lp.rightToRight=parentId;
        lp.topToBottom=cardView.getId();
        parent.addView(button,lp);
    }

    //添加警告图标
    public final void addWarningIcon(ConstraintLayout parent){
        // A 60dp square icon, 30dp below the top of the parent and centred by constraining both
        // its left and right edges to the parent. The 0,0 size passed to the constructor is
        // replaced at once by the explicit width and height.
        int parentId=parent.getId();
        ImageView imageView=new ImageView(this);
        ViewIdHelper.assignId(imageView);
        imageView.setImageResource(R.drawable.attention);
        this.warningIcon=imageView;
        ConstraintLayout.LayoutParams lp=new ConstraintLayout.LayoutParams(0,0);
        lp.width=(int)(60*density);
        lp.height=(int)(60*density);
        lp.topMargin=(int)(30*density);
        lp.topToTop=parentId;
        lp.leftToLeft=parentId;
        lp.rightToRight=parentId;
        parent.addView(imageView,lp);
    }

    //添加标题视图
    public final void addCancellationTitleView(ConstraintLayout parent){
        // Bold 18sp text centred directly under the account row; no text is set here, so it shows
        // only what other code assigns to cancellationTitleView.
        int parentId=parent.getId();
        TextView textView=new TextView(this);
        ViewIdHelper.assignId(textView);
        textView.setTextSize(18f);
        textView.setTypeface(null, Typeface.BOLD);
        this.cancellationTitleView=textView;
        ConstraintLayout.LayoutParams lp=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topToBottom=accountInfoLayout.getId();
        lp.leftToLeft=parentId;
        lp.rightToRight=parentId;
        parent.addView(textView,lp);
    }

    public final void addDescriptionCard(ConstraintLayout parent){
        // Builds a gray, flat card with 10dp padding and 10dp corner radius, centred 10dp under
        // the title. Its content is an inner ConstraintLayout holding two bold headings followed
        // by three 14sp statements.
        int parentId=parent.getId();
        CardView cardView=new CardView(this);
        ViewIdHelper.assignId(cardView);
        cardView.setCardBackgroundColor(Color.GRAY);
        cardView.setElevation(0);
        cardView.setContentPadding((int)(10*density),(int)(10*density),(int)(10*density),(int)(10*density));
        cardView.setRadius(10*density);
        this.cardView=cardView;
        ConstraintLayout.LayoutParams lp=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin=(int)(10*density);
        lp.leftToLeft=parentId;
        lp.rightToRight=parentId;
        lp.topToBottom=cancellationTitleView.getId();
        parent.addView(cardView,lp);
        /*TextView试图设置*/
        ConstraintLayout parent2=new ConstraintLayout(this);
        // The inner layout matches the card's size so its children have a fixed frame to centre
        // in.
        ViewIdHelper.assignId(parent2);
        ConstraintLayout.LayoutParams lp_temp1=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        lp_temp1.leftToLeft=cardView.getId();
        lp_temp1.rightToRight=cardView.getId();
        lp_temp1.topToTop=cardView.getId();
        lp_temp1.bottomToBottom=cardView.getId();
        cardView.addView(parent2,lp_temp1);
        TextView titleView=new TextView(this);
        ViewIdHelper.assignId(titleView);
        titleView.setTextSize(18f);
        titleView.setTypeface(null,Typeface.BOLD);
        titleView.setText(R.string.account_setting_cancellation_sub_title);
        ConstraintLayout.LayoutParams lp_temp3=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The first heading is pinned to the top of the inner layout; every later text chains from
        // it.
        lp_temp3.topToTop=parent2.getId();
        lp_temp3.leftToLeft=parent2.getId();
        lp_temp3.rightToRight=parent2.getId();
        parent2.addView(titleView,lp_temp3);

        TextView titleView2=new TextView(this);
        ViewIdHelper.assignId(titleView2);
        titleView2.setTextSize(18f);
        titleView2.setTypeface(null,Typeface.BOLD);
        titleView2.setText(R.string.account_setting_cancellation_sub_title_2);
        ConstraintLayout.LayoutParams lp_temp4=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Each following text is constrained topToBottom of the view before it, so the chain
        // breaks if one is removed without re-linking the next to its predecessor.
        lp_temp4.topToBottom=titleView.getId();
        lp_temp4.leftToLeft=cardView.getId();
        lp_temp4.rightToRight=cardView.getId();
        parent2.addView(titleView2,lp_temp4);
        //第二标题

        TextView point1=new TextView(this);
        ViewIdHelper.assignId(point1);
        point1.setTextSize(14f);
        point1.setText(R.string.account_setting_cancellation_first_point);
        ConstraintLayout.LayoutParams lp_temp_per1=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Reads titleView2's id, so this view must be created after the second heading.
        lp_temp_per1.topToBottom=titleView2.getId();
        lp_temp_per1.leftToLeft=cardView.getId();
        lp_temp_per1.rightToRight=cardView.getId();
        parent2.addView(point1,lp_temp_per1);
        //第一条声明

        TextView point2=new TextView(this);
        ViewIdHelper.assignId(point2);
        point2.setTextSize(14f);
        point2.setText(R.string.account_setting_cancellation_second_point);
        ConstraintLayout.LayoutParams lp_temp_per2=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Stacks the second statement directly under the first.
        lp_temp_per2.topToBottom=point1.getId();
        lp_temp_per2.leftToLeft=cardView.getId();
        lp_temp_per2.rightToRight=cardView.getId();
        parent2.addView(point2,lp_temp_per2);
        //第二条声明

        TextView point3=new TextView(this);
        ViewIdHelper.assignId(point3);
        point3.setTextSize(14f);
        point3.setText(R.string.account_setting_cancellation_three_point);
        ConstraintLayout.LayoutParams lp_temp_per3=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The last link in the chain, under the second statement; nothing below it inside the card
        // refers to it.
        lp_temp_per3.topToBottom=point2.getId();
        lp_temp_per3.leftToLeft=cardView.getId();
        lp_temp_per3.rightToRight=cardView.getId();
        parent2.addView(point3,lp_temp_per3);
        //第三条声明
    }

    //添加显示账户名等
    public final void addAccountInfo(ConstraintLayout parent){
        // Builds a wrap-content row 30dp below the warning icon, centred horizontally, with the
        // area code on the left and the user name to its right, both centred vertically in the
        // row.
        int parentId=parent.getId();
        ConstraintLayout layout=new ConstraintLayout(this);
        ViewIdHelper.assignId(layout);
        int layoutId=layout.getId();
        this.accountInfoLayout=layout;
        ConstraintLayout.LayoutParams lp=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin=(int)(30*density);
        lp.topToBottom=warningIcon.getId();
        lp.leftToLeft=parentId;
        lp.rightToRight=parentId;
        parent.addView(layout,lp);
        // The local names areaCode and userName hide the String fields of the same names, so the
        // views are stored through explicit this. assignments.
        TextView areaCode=new TextView(this);
        ViewIdHelper.assignId(areaCode);
        // Captured before the user name view is built because that view's leftToRight constraint
        // needs this id.
        int areaCodeId=areaCode.getId();
        this.areaCodeView=areaCode;
        ConstraintLayout.LayoutParams lp_area_code=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        lp_area_code.leftToLeft=layoutId;
        lp_area_code.topToTop=layoutId;
        lp_area_code.bottomToBottom=layoutId;
        layout.addView(areaCode,lp_area_code);

        TextView userName=new TextView(this);
        ViewIdHelper.assignId(userName);
        userName.setTextSize(18f);
        userName.setTypeface(null,Typeface.BOLD);
        this.userNameView=userName;
        ConstraintLayout.LayoutParams lp_userName=new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Constraining the left edge to the area code and the right edge to the row keeps the user
        // name just after the area code.
        lp_userName.leftToRight=areaCodeId;
        lp_userName.rightToRight=layoutId;
        lp_userName.topToTop=layoutId;
        lp_userName.bottomToBottom=layoutId;
        layout.addView(userName,lp_userName);
    }

}
