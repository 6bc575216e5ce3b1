package com.lorsaza.gphone.uninstaller.frg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaza.gphone.uninstaller.bg.noty.NotyListenerSrvc;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;

import unnamed.BaseFragment;
import unnamed.NotyCountEvent;
import unnamed.AppEventBus;
import unnamed.CommonUtils;

public final class NotyCountMsgFrg extends BaseFragment {
	public TextView mCountView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCountView = (TextView) inflater.inflate(2131493074, container, false);
		if (CommonUtils.isNotificationListenerSupported()) {
			mCountView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.openNotificationListenerSettings(
							NotyCountMsgFrg.this, 100);
				}
			});
		}
		return mCountView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100:
			refreshCount();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEventBus.register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshCount();
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(NotyCountEvent evt) {
		refreshCount();
	}

	@SuppressLint("NewApi")
	public final void refreshCount() {
		Context ctx = getContext();
		if (null == mCountView || null == ctx) {
			return;
		}

		if (!PrefWnd.isNotyCountMsgEnabled(ctx)
				|| !CommonUtils.isNotificationListenerSupported()
				|| !CommonUtils.isNotificationAccessGranted(ctx)
				|| NotyListenerSrvc.isListenerConnected()) {
			mCountView.setVisibility(View.GONE);
		} else {
			mCountView.setText(getString(2131821307));
			mCountView.setVisibility(View.VISIBLE);
		}
	}
}
