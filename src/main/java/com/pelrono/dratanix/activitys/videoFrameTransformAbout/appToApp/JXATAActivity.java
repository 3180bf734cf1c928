/*
 * Receives a camera stream from another device over a socket and shows it. With a "ServiceIp"
 * extra it connects 500 ms after the first start; without one it shows an explain view, from which
 * the user scans a QR code or types an address that handleScannedCode checks before connectTo.
 * State and params messages are handled on the UI thread, where the first state creates the
 * session. Frames go through inputQueue to a lazily built decoder, become bitmaps on outputQueue
 * and reach the session on the UI thread. onDisconnected releases all of this; connectTo rebuilds
 * the queues.
 */
package com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.buffer.BitmapUtils;
import app.buffer.LogUtils;
import app.dialog3.TextStyle;
import app.frame.ImageFrame;
import app.frame3.FrameHeader;
import app.network.IpAddressHelper;
import app.preview.PreviewFitter;
import app.util.LogUtil;

import androidx.annotation.Nullable;

import app.common.BitmapFrameUtils;
import app.common.ValidatorUtils;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.aBase.BaseActivity;
import com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.JXQRCodeScanActivity;
import com.pelrono.dratanix.activitys.otherAbout.qrCodeScan.configure.JXQRCodeScanConfigure;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.addressInputView.JXATAInputView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.cameraView.JXATACameraView;
import com.pelrono.dratanix.activitys.videoFrameTransformAbout.appToApp.view.explainView.JXATAExplainView;
import com.pelrono.dratanix.components.base.dialogView.JXBaseDialogView;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.network.model.JXNetworkIpModel;

import device.protocol.CameraMessage;
import device.protocol.CameraState;

import threads.NamedThread;
import app.util.ThreadUtils;

import ffmpeg.codec.FfmpegDecoder;

import java.util.Map;

import me.AppToAppCameraPresenter;

import config.ClientConfig;

import toast.ToastUtils;

import vft.VftSocketClient;

import notify.ToastHelper;

//AppToApp接收端画面运行界面
public class JXATAActivity extends BaseActivity implements VftSocketClient.ClientCallback,
		JXATAExplainView.OnExplainListener, JXATAInputView.OnInputListener,
		AppToAppCameraPresenter.Callback, FfmpegDecoder.Callback
{
	//控件
	public ConstraintLayout rootLayout;
	/**
	 * Cleared by hideExplainView, which only drops this reference; the view itself stays in
	 * rootLayout.
	 */
	public JXATAExplainView explainView;
	public JXATAInputView inputView;
	/**
	 * Null when no address came with the Intent; it also decides whether confirming the disconnect
	 * dialog finishes the activity.
	 */
	@Nullable
	public String serviceIp;
	//Socket数据发送接收管理类
	public VftSocketClient controller;
	//图像处理队列
	public NamedThread inputQueue;
	/**
	 * inputQueue parses images and encoded frames, and outputQueue converts decoded frames to
	 * bitmaps. Both are quit and nulled on disconnect and recreated by connectTo.
	 */
	public NamedThread outputQueue;
	public boolean busy;
	/**
	 * Written on the inputQueue thread by handleImage.
	 */
	public Bitmap lastFrame;
	//解码器
	public FfmpegDecoder decoder;

	//标识
	public static final String logPrefix = "AppToApp 画面传输操作页面 - ";
	public static final String TAG = JXATAActivity.class.getSimpleName();
	//会话级对象
	public AppToAppCameraPresenter session;
	/**
	 * onStart runs every time the activity comes back to the foreground; this flag lets only the
	 * first run start a connection.
	 */
	public boolean pendingStart;

	@Override
	public BaseActivity getBaseActivity()
	{
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//参数赋值
		serviceIp = null;
		// Any earlier address is discarded, so only this Intent's extra counts.
		pendingStart = true;
		//获取参数
		Intent intent = getIntent();
		String sIp = intent.getStringExtra("ServiceIp");
		if (sIp != null)
		{
			serviceIp = sIp;
		}
		//系统UI相关
		applyStatusBarStyle();
		setFullscreenFlag();
		hideSystemBars();
		//界面元素相关
		setContentView(R.layout.activity_ata);
		//连接相关
		controller = new VftSocketClient(new ClientConfig());
		controller.setCallback(this);
		//数据处理相关
		inputQueue = new NamedThread("yg.vft.client.image.input.queue", true);
		outputQueue = new NamedThread("yg.vft.client.image.output.queue", true);
		//状态相关
		busy = false;
		//控件相关
		rootLayout = findViewById(R.id.ata_root);

		// With an address the explain view is skipped, because onStart connects on its own.
		if (serviceIp == null)
		{
			//显示说明界面
			showExplainView(rootLayout);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Nothing to do without an address, or once the first delayed connect has been scheduled.
		if (serviceIp == null || !pendingStart)
		{
			return;
		}
		pendingStart = false;
		// connectToService runs after 500 ms with the address read in onCreate.
		ThreadUtils.runDelayed(500, JXATAActivity.this::connectToService);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Returning true consumes the back key, so it never reaches the default handling that
			// would leave the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// 1026 is the request code onStartScanClick uses to open the scanner.
		if (requestCode == 1026 && resultCode == Activity.RESULT_OK)
		{
			if (data == null)
			{
				return;
			}

			String result = data.getStringExtra("qrCode");
			LogUtils.debug(TAG, logPrefix + "返回的二维码：" + result);
			// manual = false selects the scan-specific error text if the code is not a valid
			// address.
			handleScannedCode(result, false);
		}
	}

	@Override
	public void onCameraViewDetached(JXATACameraView cameraView)
	{
		// The view is removed only when rootLayout is its direct parent.
		if (cameraView.getParent() == rootLayout)
		{
			rootLayout.removeView(cameraView);
		}
	}

	@Override
	public void onOutsideTouched()
	{
		hideInputView();
	}

	/** 显示输入地址对话框 */
	public final void showInputView()
	{
		ConstraintLayout root = rootLayout;
		int rootId = root.getId();
		// Each call builds a new full-screen input view and replaces the inputView reference.
		JXATAInputView dialog = new JXATAInputView(this);
		dialog.setListener(this);
		inputView = dialog;
		//添加约束属性
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftToLeft = rootId;
		params.rightToRight = rootId;
		params.topToTop = rootId;
		params.bottomToBottom = rootId;
		root.addView(dialog, params);
		dialog.showWithAnimation();
	}

	//隐藏输入地址对话框
	public final void hideInputView()
	{
		if (inputView != null)
		{
			// Dismisses the view and clears the reference, so a second call does nothing.
			inputView.dismissWithAnimation();
			inputView = null;
		}
	}

	/** 说明对话框的展示 */
	public final void showExplainView(ConstraintLayout root)
	{
		int rootId = root.getId();
		JXATAExplainView dialog = new JXATAExplainView(this);
		dialog.setListener(this);
		explainView = dialog;
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftToLeft = rootId;
		params.rightToRight = rootId;
		params.topToTop = rootId;
		params.bottomToBottom = rootId;
		dialog.setLayoutParams(params);
		root.addView(dialog);
	}

	/** 说明对话框的退出 */
	public final void hideExplainView()
	{
		if (explainView != null)
		{
			explainView = null;
		}
	}

	/** 连接请求操作*/
	private void connectToService()
	{
		connectTo(serviceIp);
	}

	/** 通讯建立*/
	public final void connectTo(String addr)
	{
		// onDisconnected quits and nulls both queues, so they are rebuilt here before a new
		// connection sends data to them.
		if (inputQueue == null)
		{
			inputQueue = new NamedThread("yg.vft.client.image.input.queue", true);
		}
		if (outputQueue == null)
		{
			outputQueue = new NamedThread("yg.vft.client.image.output.queue", true);
		}
		controller.connect(addr);
	}

	/** 图片接收处理 */
	private void handleImage(CameraMessage message)
	{
		// Runs on inputQueue; messages whose parsed bitmap is null are dropped.
		message.parseState();
		Bitmap bitmap = message.bitmap;
		if (bitmap == null)
		{
			return;
		}
		//保存最后一帧
		lastFrame = bitmap;
		ThreadUtils.runOnUiThread(() -> {});
	}

	/** 视频帧数据处理 */
	private void handleFrameData(CameraMessage state)
	{
		state.parseState();
		final FrameHeader frameHeader = state.frameHeader;
		if (frameHeader != null)
		{
			// Frames with no parsed header are skipped. The decoder is built lazily from the first
			// frame's size and type, and the key-frame flag is used only when a decoder is
			// created.
			final boolean pending = !frameHeader.keyFrame;
			final int width = frameHeader.width;
			final int height = frameHeader.height;
			final int type = frameHeader.type;
			byte[] data = frameHeader.payload;
			FfmpegDecoder d = decoder;
			if (d == null)
			{
				d = new FfmpegDecoder(this, width, height, type, pending);
				decoder = d;
			}
			else if (!d.matchesParams(width, height, type))
			{
				d.release();
				d = new FfmpegDecoder(this, width, height, type, pending);
				decoder = d;
			}
			d.queueFrame(data);
		}
	}

	/** 取景框渲染 */
	private void renderFrame(Bitmap bitmap)
	{
		// Frames decoded before a session exists are dropped.
		if (session != null)
		{
			session.onBitmapCaptured(bitmap);
		}
	}

	@Override
	public void onFrameDecoded(byte[] bytes, int width, int height, int format)
	{
		// The field is read once into a local, so a disconnect that nulls it between the check and
		// the post cannot cause a null dereference.
		NamedThread output = outputQueue;
		if(output == null)
		{
			return;
		}
		ThreadUtils.runOnThread(output, () -> decodeAndShow(bytes, width, height));
	}

	/** 解码显示 */
	private void decodeAndShow(byte[] data, int width, int height)
	{
		// Decoded frames are I420; they are converted to ARGB and then to a Bitmap, and a null
		// result is dropped.
		ImageFrame frame = ImageFrame.fromI420(data, width, height).toArgbFromI420();
		Bitmap bitmap = BitmapUtils.rgbBytesToBitmap(frame.data, frame.width, frame.height);
		if (bitmap != null)
		{
			ThreadUtils.runOnUiThread(() -> renderFrame(bitmap));
		}
	}

	@Override
	public void onReset()
	{
		busy = false;
	}

	/** 地址输入 */
	@Override
	public void onAddressSubmitted(String address)
	{
		handleScannedCode(address, true);
	}

	/** 处理扫码 */
	public final void handleScannedCode(String input, boolean manual)
	{
		// parseAddress returns null for input it cannot read as an address; a toast then explains
		// the error, worded by whether the input was typed or scanned.
		String addr = ValidatorUtils.parseAddress(input);
		if (addr == null)
		{
			if (manual)
			{
				String msg = getString(R.string.app_to_app_input_view_error);
				ToastHelper.show(msg);
			}
			else
			{
				String msg = getString(R.string.app_to_app_scan_correct_tips);
				ToastHelper.show(msg);
			}
			return;
		}
		if (manual)
		{
			//隐藏输入地址对话框
			hideInputView();
		}
		String prefix = input.substring(0, 3);
		boolean connected = false;
		for (JXNetworkIpModel local : IpAddressHelper.getLocalIpModels())
		{
			if (local.ipAddress.startsWith(prefix))
			{
				connected = true;
				break;
			}
		}
		// If no local address shares the prefix, a dialog asks the user to join the same network
		// and no connection is tried.
		if (!connected)
		{
			String msg = getString(R.string.app_to_app_ensure_same_network);
			JXCustomMessageDialog network = new JXCustomMessageDialog(this, rootLayout, new TextStyle(), msg);
			network.show();
			return;
		}
		connectTo(addr);
	}

	//==-================================ClientCallback================================-==//
	@Override
	public void onDisconnected()
	{
		busy = false;
		// The device type is read before the session is released, so the disconnect dialog can
		// still be styled for it.
		int deviceType = 0;
		if (session != null)
		{
			deviceType = session.getDeviceType();
			session.release();
			session = null;
		}
		if (inputQueue != null)
		{
			// Each field is nulled before its thread is quit or the decoder released, so callbacks
			// that read the field see null and stop posting work.
			NamedThread q = inputQueue;
			inputQueue = null;
			q.quit();
		}
		if (outputQueue != null)
		{
			NamedThread q = outputQueue;
			outputQueue = null;
			q.quit();
		}
		if (decoder != null)
		{
			FfmpegDecoder d = decoder;
			decoder = null;
			d.release();
		}
		// No dialog is shown once the activity is finishing or destroyed.
		if (isFinishing() || isDestroyed())
		{
			return;
		}
		String msg = getString(R.string.app_to_app_ata_disconnect);
		TextStyle textStyle = TextStyle.createDefault();
		textStyle.deviceType = deviceType;
		JXBaseDialogView dialog = new JXCustomMessageDialog(this, rootLayout, textStyle, msg);
		dialog.dialogListener = new JXCustomMessageDialog.CustomDialogListener()
		{
			@Override
			public void onDialogSure(JXCustomMessageDialog dialog)
			{
				// Only an activity opened with an address closes on confirm; otherwise it stays
				// open so the user can connect again.
				if (serviceIp != null)
				{
					finish();
				}
			}
		};
		dialog.show();
	}

	@Override
	public void onDataReceived(CameraMessage data)
	{
		// State and params are parsed on the calling thread, then handled on the UI thread. Images
		// and frames go to inputQueue and are dropped once disconnect has nulled it.
		if (data.hasState() || data.hasParams())
		{
			data.parseState();
			ThreadUtils.runOnUiThread(() -> handleConnectMessage(data));
		}
		else if (data.hasImage())
		{
			NamedThread queue = inputQueue;
			if(queue == null)
			{
				return;
			}
			ThreadUtils.runOnThread(queue, () -> handleImage(data));
		}
		else if (data.hasFrame())
		{
			NamedThread queue = inputQueue;
			if(queue == null)
			{
				return;
			}
			ThreadUtils.runOnThread(queue, () -> handleFrameData(data));
		}
		else
		{
			LogUtil.appendAndLog(new StringBuilder("未知数据类型，等待处理 - 类型："), data.type, TAG);
		}
	}

	/** 处理Socket连接消息 */
	private void handleConnectMessage(CameraMessage state)
	{
		// A state message wins over params and returns early; the first state creates the session
		// and shows a success toast.
		if (state.hasState() && state.state != null)
		{
			CameraState cameraState = state.state;
			if (session == null)
			{
				session = new AppToAppCameraPresenter(this);
				String msg = getString(R.string.app_to_app_connect_success_tips);
				ToastUtils.show(this, msg);
			}
			session.applyDeviceStatus(cameraState);
			return;
		}

		// Params are ignored until a state message has created the session.
		if (state.hasParams() && state.params != null && session != null)
		{
			session.handleStateMessage(state.params);
		}
	}

	/** 发送消息 */
	@Override
	public void sendCommand(Map<String, Object> payload)
	{
		// Commands are dropped without notice while the socket is not connected.
		if (controller.isConnected())
		{
			controller.sendMessage(payload);
		}
	}

	/** 说明对话框入口 */
	@Override
	public void onStartScanClick()
	{
		JXQRCodeScanConfigure p = new JXQRCodeScanConfigure();
		String title = getString(R.string.app_to_app_scan_view_title);
		p.title = title;
		Intent intent = new Intent(this, JXQRCodeScanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("configure", p);
		intent.putExtras(bundle);
		// p.vertical keeps its default of true, so the animated start branch is the one taken.
		if (p.vertical)
		{
			startActivityForResultWithAnim(intent, 1026);
		}
		else
		{
			startActivityForResult(intent, 1026);
		}
	}

	@Override
	public void onQrcodeInputClick()
	{
		showInputView();
	}

	/** 停止视频流 */
	@Override
	public void onStopStreaming()
	{
		controller.close(false);
	}

	@Override
	public JXATACameraView createCameraView(AppToAppCameraPresenter presenter)
	{
		// The preview fitter is sized to the full screen, and the camera view fills rootLayout
		// before the presenter receives it.
		Point screenSize = BitmapFrameUtils.getScreenSize(this);
		PreviewFitter fitter = new PreviewFitter(screenSize.x, screenSize.y);
		//动态生成视图对象
		ConstraintLayout root = rootLayout;
		int rootId = root.getId();
		JXATACameraView cameraView = new JXATACameraView(this, fitter, presenter);
		ConstraintLayout.LayoutParams cameraParam = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		cameraParam.leftToLeft = rootId;
		cameraParam.rightToRight = rootId;
		cameraParam.topToTop = rootId;
		cameraParam.bottomToBottom = rootId;
		cameraView.setLayoutParams(cameraParam);
		root.addView(cameraView);
		return cameraView;
	}

	@Override
	public void onDisconnectConfirmed()
	{
		controller.close(false);
	}

	/** 关闭地址输入框*/
	@Override
	public void onCloseClicked()
	{
		hideInputView();
	}
}
