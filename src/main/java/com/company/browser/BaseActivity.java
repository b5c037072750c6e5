/*
 * Base activity that turns off the exit animation when an activity finishes and runs a
 * storage-permission flow for subclasses. A subclass assigns permissionListener and calls
 * requestPermission. If read and write storage are already granted, or the device runs below
 * Android M, onConfirm fires at once; otherwise the system prompt is shown with request code 1.
 * onRequestPermissionsResult confirms when both are granted. Otherwise it shows a PermissionDialog
 * that either opens the app's settings page or asks again, and cancelling that dialog forwards
 * onCancel to the listener.
 */
package com.company.browser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.company.browser.listener.ConfirmListener;
import com.company.browser.popup.PermissionDialog;
import com.company.browser.utils.PermissionUtils;

import mobilebrowser.explore.webs.R;

public class BaseActivity extends FragmentActivity {
	public ConfirmListener permissionListener;


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0, 0 suppresses the exit animation only when the activity is really closing, not
		// when it is just paused.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * Displays a reminder that permission has been denied.
	 */
	private void showPermissionDialog(boolean isGoSetting) {
		String submit = getString(R.string.permission_Sure);
		// The confirm button reads as the settings label when the dialog leads to the app's
		// settings page.
		if (isGoSetting) {
			submit = getString(R.string.permission_settings);
		}
		PermissionDialog dialog =
				new PermissionDialog(
						this,
						getString(R.string.delete_dialog_cancel),
						submit,
						getString(R.string.permission_msg),
						new ConfirmListener() {
							@Override
							public void onConfirm() {

								if (isGoSetting) {
									Log.e("Base", "  isGoSetting jumpSettingType = 1");
									Log.e("Base", "jumpSettingType 2 = ");
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
									// The "package" URI with this app's package name opens its
									// details page in system settings. Request code 4 separates
									// that return from permission request code 1.
									Uri uri = Uri.fromParts("package", getApplicationContext()
											.getPackageName(), null);
									intent.setData(uri);
									startActivityForResult(intent, 4);
								} else {
									Log.e("Base", "jumpSettingType 3 = ");
									requestPermission();
								}
							}

							@Override
							public void onCancel() {
								if (permissionListener != null) {
									permissionListener.onCancel();
								}
							}
						}
				);
		dialog.show();
	}


	public void requestPermission() {
		// Runtime permissions exist only from Android M; below that, install-time grants count as
		// given and the listener is confirmed directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionUtils.hasReadPermission(this)
					&& PermissionUtils.hasWritePermission(this)) {
				Log.e("requestPermission", " true");
				if (permissionListener != null) {
					permissionListener.onConfirm();
				}
			} else {
				Log.e("requestPermission", " false");
				String[] PERMISSIONS_STORAGE = {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
				};
				// Request code 1 and this two-entry order must match the check in
				// onRequestPermissionsResult.
				requestPermissions(PERMISSIONS_STORAGE, 1);
			}
		} else {
			Log.e("requestPermission", " true");
			if (permissionListener != null) {
				permissionListener.onConfirm();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.e("base", getPackageName() + "," + "RequestPermissionsResult 1 ");
		Log.e("base", getPackageName() + "," + "requestCode 1==== " + requestCode);
		Log.e("base", getPackageName() + ", " + "grantResults != null 1==== " + (grantResults != null));
		Log.e("base", getPackageName() + ", " + "grantResults length 1==== " + grantResults.length);
		// Exactly two results are required, matching the two permissions requested. An interrupted
		// request delivers empty arrays, so neither the listener nor a dialog is triggered.
		if (requestCode == 1 && grantResults != null && grantResults.length == 2) {
			Log.e("base", getPackageName() + ", " + "grantResults iii 1==== " + (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED));
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				Log.e("base", getPackageName() + "," + "listener 1==== " + (permissionListener != null));
				if (permissionListener != null) {
					permissionListener.onConfirm();
				}
			} else {
				// Both permissions permanently denied: offer to open the app settings
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

					Log.e("base", getPackageName() + "," + "RequestPermissionsResult 3 ");
					showPermissionDialog(true);
				} else {
					// When a rationale may still be shown, the dialog's confirm calls
					// requestPermission again and prompts the user once more.
					Log.e("base", getPackageName() + "," + "RequestPermissionsResult 2 ");
					showPermissionDialog(false);
				}
			}
		}
	}
}
