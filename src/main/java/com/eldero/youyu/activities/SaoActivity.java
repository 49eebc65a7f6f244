package com.eldero.youyu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.youyu.R;
import com.eldero.youyu.application.BaseActivity;
import com.eldero.youyu.utils.CsUtil;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Scans a QR code with the camera. The first code read is answered with result_type 1 and its
 * text as result_string; a camera that cannot be used is answered with result_type 2.
 */
public class SaoActivity extends BaseActivity {
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILED = 2;

	@ViewInject(R.id.main_statuTop)
	View main_statuTop;
	@ViewInject(R.id.titlebar_left)
	LinearLayout titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.sao_scanner)
	DecoratedBarcodeView sao_scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sao);
		ViewUtils.inject(this);
		setStatuTop(main_statuTop);
		titlebar_text.setText(CsUtil.getString(R.string.sao_title));
		titlebar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sao_scanner.setStatusText(CsUtil.getString(R.string.sao_hint));
		sao_scanner.decodeSingle(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {
				answer(RESULT_SUCCESS, result.getText());
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {
			}
		});
		sao_scanner.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
			@Override
			public void previewSized() {
			}

			@Override
			public void previewStarted() {
			}

			@Override
			public void previewStopped() {
			}

			@Override
			public void cameraError(Exception error) {
				answer(RESULT_FAILED, null);
			}

			@Override
			public void cameraClosed() {
			}
		});
	}

	/** Hands the scan's outcome back to the caller and closes. */
	void answer(int type, String text) {
		Bundle bundle = new Bundle();
		bundle.putInt("result_type", type);
		bundle.putString("result_string", text);
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sao_scanner.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sao_scanner.pause();
	}
}
