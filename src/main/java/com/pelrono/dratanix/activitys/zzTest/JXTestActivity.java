/*
 * A test screen. onCreate inflates activity_ata, sets up a socket client that reports connection
 * events back to this activity, and places a zoom control near the bottom of the root layout.
 * addAllViews builds a separate arrangement: a full-size image view under five buttons stacked in
 * a vertical chain. Button 1 connects the client, button 2 closes it, and buttons 3 to 5 call
 * their own handlers. showBitmap fills that image view once it exists, and the connect and
 * disconnect callbacks write debug log entries.
 */
package com.pelrono.dratanix.activitys.zzTest;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.components.cameraAbout.littleAbout.zoomView.JXZoomView;

import handler.ProtocolHandler;

import app.buffer.LogUtils;

import device.protocol.CameraMessage;

import vft.VftSocketClient;

import ui.style.FloatPair;
import ui.style.ViewStyle;

import thread.NamedThread;

import views.ViewHelper;

import java.util.ArrayList;

public class JXTestActivity extends BaseActivity implements View.OnClickListener, VftSocketClient.ClientCallback {
    public static final int ITEM_GAP = 4;
    public static final int DEFAULT_MARGIN = 16;
    public static final int TIMEOUT_SECONDS = 60;

    /**
     * Created in initNetwork with this activity as its callback; connectServer and
     * disconnectServer drive it.
     */
    public VftSocketClient client;
    public NamedThread worker;
    public Button button1, button2, button3, button4, button5;
    /**
     * Each id is captured as its button is built. The next button and linkAndAddButtons use these
     * ids to link the buttons into a chain.
     */
    public int button1Id, button2Id, button3Id, button4Id, button5Id;

    public ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up the root by id and casts it to
        // ConstraintLayout.
        setContentView(R.layout.activity_ata);
        initNetwork();
        initViews();
    }

    public final void initNetwork() {
        // The client gets a ProtocolHandler, then this activity as its callback;
        // onServerConnected, onMessage and the other callbacks arrive here.
        client = new VftSocketClient(new ProtocolHandler());
        client.setCallback(this);
        worker = new NamedThread("AAAAA.thread", true);
    }

    public final void initViews() {
        final ConstraintLayout root = (ConstraintLayout) findViewById(R.id.ata_root);
        this.addZoomView(root);
    }

    public final void addZoomView(ConstraintLayout root) {
        int parentId = root.getId();
        final ViewStyle style = new ViewStyle();
        final ArrayList<FloatPair> stops = new ArrayList<>();
        final int height = 35;
        final int horizontalPadding = 30;
        final int verticalPadding = 180;
        // Example with scale 2 on a 1080x1920 screen: left 60, top 1920 - 360 = 1560, right 1080 -
        // 60 = 1020, bottom 70 + 1560 = 1630. That gives a 960 by 70 rect.
        final Rect rect = new Rect((int) (horizontalPadding * scale), (int) (screenHeight - verticalPadding * scale), screenWidth - (int) (horizontalPadding * scale), (int) (height * scale + (int) (screenHeight - verticalPadding * scale)));
        final JXZoomView zoomView = new JXZoomView(this, null, rect, style);
        zoomView.setStops(stops);
        zoomView.setZoomValue(0.5f);
        // Only the rect's width and height reach the layout. Constraining all four sides to root
        // centers the view, whatever the rect's left and top are.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(rect.width(), rect.height());
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        zoomView.setLayoutParams(params);
        root.addView(zoomView);
    }

    public final void addAllViews(ConstraintLayout root) {
        // The image view is added first, so it sits below the buttons in child order.
        addImageView(root);
        // Buttons 1 to 5 must be built in this order because each one reads the previous button's
        // id. None of them joins root until linkAndAddButtons runs.
        addButton1(root);
        addButton2(root);
        addButton3(root);
        addButton4(root);
        addButton5(root);
        linkAndAddButtons(root);
    }

    public final void addImageView(ConstraintLayout root) {
        final int parentId = root.getId();
        final ImageView iv = new ImageView(this);
        ViewHelper.applyStyle(iv);
        this.imageView = iv;
        // MATCH_PARENT with all four sides constrained makes the image view fill the whole root.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        params.bottomToBottom = parentId;
        iv.setLayoutParams(params);
        root.addView(iv);
    }

    public final void addButton1(ConstraintLayout root) {
        final int parentId = root.getId();
        final Button btn = new Button(this);
        ViewHelper.applyStyle(btn);
        // Read after applyStyle; addButton2 constrains its top to this id.
        this.button1Id = btn.getId();
        btn.setText("1");
        btn.setTextSize(16);
        btn.setBackgroundColor(getResources().getColor(R.color.gray));
        btn.setOnClickListener(this);
        this.button1 = btn;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        params.topToTop = parentId;
        // Not added to root here; linkAndAddButtons adds it once the whole chain is linked.
        btn.setLayoutParams(params);
    }

    public final void addButton2(ConstraintLayout root) {
        final int parentId = root.getId();
        final Button btn = new Button(this);
        ViewHelper.applyStyle(btn);
        this.button2Id = btn.getId();
        btn.setText("2");
        btn.setTextSize(16);
        btn.setBackgroundColor(getResources().getColor(R.color.olive));
        btn.setOnClickListener(this);
        this.button2 = btn;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Top is linked to button 1. The matching bottom link from button 1 is set later in
        // linkAndAddButtons.
        params.topToBottom = button1Id;
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        btn.setLayoutParams(params);
    }

    public final void addButton3(ConstraintLayout root) {
        final int parentId = root.getId();
        final Button btn = new Button(this);
        ViewHelper.applyStyle(btn);
        this.button3Id = btn.getId();
        btn.setText("3");
        btn.setTextSize(16);
        btn.setBackgroundColor(getResources().getColor(R.color.lightslategray));
        btn.setOnClickListener(this);
        this.button3 = btn;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToBottom = button2Id;
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        btn.setLayoutParams(params);
    }

    public final void addButton4(ConstraintLayout root) {
        final int parentId = root.getId();
        final Button btn = new Button(this);
        ViewHelper.applyStyle(btn);
        this.button4Id = btn.getId();
        btn.setText("4");
        btn.setTextSize(16);
        btn.setBackgroundColor(getResources().getColor(R.color.cornflowerblue));
        btn.setOnClickListener(this);
        this.button4 = btn;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToBottom = button3Id;
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        btn.setLayoutParams(params);
    }

    public final void addButton5(ConstraintLayout root) {
        final int parentId = root.getId();
        final Button btn = new Button(this);
        ViewHelper.applyStyle(btn);
        this.button5Id = btn.getId();
        btn.setText("5");
        btn.setTextSize(16);
        btn.setBackgroundColor(getResources().getColor(R.color.royalblue));
        btn.setOnClickListener(this);
        this.button5 = btn;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.topToBottom = button4Id;
        params.leftToLeft = parentId;
        params.rightToRight = parentId;
        // Only the last button is tied to the parent's bottom, which closes the chain that starts
        // at button 1's top.
        params.bottomToBottom = parentId;
        btn.setLayoutParams(params);
    }

    /**
     * Sets each button's bottom to the next button's top. Together with the top links set earlier,
     * every neighbouring pair is linked both ways, so the five form a vertical chain between
     * root's top and bottom, centered horizontally. These params are the same objects given to
     * setLayoutParams, so editing them changes the buttons' layout.
     */
    public final void linkAndAddButtons(ConstraintLayout root) {
        ConstraintLayout.LayoutParams param1 = (ConstraintLayout.LayoutParams) button1.getLayoutParams();
        ConstraintLayout.LayoutParams param2 = (ConstraintLayout.LayoutParams) button2.getLayoutParams();
        ConstraintLayout.LayoutParams param3 = (ConstraintLayout.LayoutParams) button3.getLayoutParams();
        ConstraintLayout.LayoutParams param4 = (ConstraintLayout.LayoutParams) button4.getLayoutParams();
        param1.bottomToTop = button2Id;
        param2.bottomToTop = button3Id;
        param3.bottomToTop = button4Id;
        param4.bottomToTop = button5Id;
        // The buttons are added only after every link is set, so the first layout pass sees the
        // complete chain.
        root.addView(button1);
        root.addView(button2);
        root.addView(button3);
        root.addView(button4);
        root.addView(button5);
    }

    /**
     * Does nothing if addImageView has not run or no bitmap is given. Like any view update, it has
     * to be called on the main thread.
     */
    public final void showBitmap(Bitmap bitmap) {
        if (imageView == null) return;
        if (bitmap == null) return;
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onServerConnected() {
        // Writes a debug log entry when the client reports that the connection succeeded.
        LogUtils.debug("AAAAAAAA", "连接服务器完成");
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onMessage(CameraMessage message) {

    }

    @Override
    public void onServerDisconnected() {
        // Writes a debug log entry when the client reports that the connection ended.
        LogUtils.debug("AAAAAAAA", "和服务器连接断开");
    }

    public final void connectServer() {
        // Connects the client to a fixed host given in the code.
        client.connect("192.168.10.79");
    }

    public final void disconnectServer() {
        client.close(false);
    }

    public final void onButton3Click() {
    }

    public final void onButton4Click() {
    }

    public final void onButton5Click() {
    }

    @Override
    public void onClick(View v) {
        // In this class only the five buttons register this listener, and all five fields are set
        // before any of them joins the layout, so these reads find them.
        if (v.getId() == button1.getId()) {
            connectServer();
        } else if (v.getId() == button2.getId()) {
            disconnectServer();
        } else if (v.getId() == button3.getId()) {
            onButton3Click();
        } else if (v.getId() == button4.getId()) {
            onButton4Click();
        } else if (v.getId() == button5.getId()) {
            onButton5Click();
        }
    }
}
