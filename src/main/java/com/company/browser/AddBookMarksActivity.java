/*
 * Shows a form with a label and an address and, on OK, stores the entry in one of two places in
 * BrowserDataStore. When the caller passed a non-empty "backType" extra, the entry goes to the
 * "Home" navigation list and the caller gets result code 1007. Otherwise it goes to the
 * "BookMarks" group, keyed by address. Validation counters decide whether a missing label only
 * produces a warning or is accepted. TextColorWatcher recolours each field's caption and underline
 * as text appears or is cleared.
 */
package com.company.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.browser.bean.BookHistoryBean;
import com.company.browser.bean.HistoryBrowseGroupBean;
import com.company.browser.bean.HomeBean;
import com.company.browser.bean.HomeListBean;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.utils.ActivityUtils;
import com.company.browser.view.CustomToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobilebrowser.explore.webs.R;

public class AddBookMarksActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout rootLayout;
	private TextView labelView, addressView;
	private EditText labelEdit, addressEdit;
	private Button okButton, cancelButton;
	private ImageView addressLine, labelLine;
	private LinearLayout backLayout;
	private String backType = "";
	InputMethodManager inputMethodManager;

	/**
	 * Each counter tracks repeated OK presses that fail the same way. Every branch resets the
	 * other two counters, so only consecutive presses with the same fault accumulate.
	 */
	private int bothEmptyCount = 0;
	private int addressEmptyCount = 0;
	private int labelEmptyCount = 0;

	private void showKeyboard(boolean show){
		if(show){
			// Focus the label field and show the keyboard
			labelEdit.requestFocus();
			if(labelEdit.getText() != null){
				// Moves the cursor to the end of any existing label text.
				labelEdit.setSelection(labelEdit.getText().toString().length());
			}
			InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				// toggleSoftInput flips the current keyboard state rather than forcing it open;
				// this runs on every onResume.
				inputMethodManager
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}else {
			hideKeyboard();
		}
	}


	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.addbookmarks_layout);

		labelView = (TextView) findViewById(R.id.label_tv);
		addressView = (TextView) findViewById(R.id.address_tv);

		labelEdit = (EditText) findViewById(R.id.label_edt);
		addressEdit = (EditText) findViewById(R.id.address_edt);

		okButton = (Button) findViewById(R.id.ok_btn);
		cancelButton = (Button) findViewById(R.id.cancel_btn);

		addressLine = (ImageView) findViewById(R.id.line_address);
		labelLine = (ImageView) findViewById(R.id.line_label);
		backLayout = (LinearLayout) findViewById(R.id.back);

		if (getIntent().hasExtra("backType")) {
			backType = getIntent().getStringExtra("backType");
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * Uses the root layout's window token to hide the keyboard and always returns false.
	 */
	private boolean hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager
					.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
		}
		return false;
	}

	private void bindListeners() {
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);

		labelEdit.addTextChangedListener(
				new TextColorWatcher(labelEdit,labelLine, labelView)
		);

		addressEdit.addTextChangedListener(
				new TextColorWatcher(addressEdit,addressLine, addressView)
		);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbookmarks);
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showKeyboard(true);
	}

	public void showToast(String msg) {
		CustomToast.showToast(this, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				hideKeyboard();
				finish();
				break;
			}
			case R.id.ok_btn: {
				String address = addressEdit.getText().toString();
				String label = labelEdit.getText().toString();
				if (TextUtils.isEmpty(address) && TextUtils.isEmpty(label)) {
					bothEmptyCount++;
					addressEmptyCount = 0;
					labelEmptyCount = 0;
					showToast(getString(R.string.toast_bookmark_incomplete));
					break;
				} else if (TextUtils.isEmpty(address) && !TextUtils.isEmpty(label)) {
					addressEmptyCount++;
					bothEmptyCount = 0;
					labelEmptyCount = 0;
					showToast(getString(R.string.toast_address_incomplete));
					break;
				} else if (TextUtils.isEmpty(label) && !TextUtils.isEmpty(address)) {
					// With an address but no label, the first OK press only warns. A second
					// consecutive press gets labelEmptyCount == 2 and continues to the save with
					// an empty title.
					labelEmptyCount++;
					bothEmptyCount = 0;
					addressEmptyCount = 0;
					// The first attempt without a label only warns; the second saves with an empty label
					if (labelEmptyCount == 1) {
						showToast(getString(R.string.toast_label_incomplete));
						break;
					} else {
						label ="";
					}
				}
				hideKeyboard();
				// A non-empty backType selects the home navigation list; an empty or null one
				// selects bookmarks.
				if (!TextUtils.isEmpty(backType)) {
					HomeListBean homeListBean = BrowserDataStore.getHomeList(AddBookMarksActivity.this, "Home");
					List<HomeBean> data;
					if (homeListBean != null && homeListBean.getList() != null) {
						data = homeListBean.getList();
					} else {
						homeListBean = new HomeListBean();
						data = new ArrayList<>();
					}
					HomeBean homeBean = new HomeBean();
					homeBean.setTitle(label);
					homeBean.setHomeUrl(address);
					String hostUrlIconNew = "";
					if (ActivityUtils.isUrl(address)) {
						if (!ActivityUtils.hasHttpPrefix(address)) {
							hostUrlIconNew = ActivityUtils.getHostIcon("http://" + address);
						} else {
							hostUrlIconNew = ActivityUtils.getHostIcon(address);
						}
					} else {
						hostUrlIconNew = ActivityUtils.getHostIcon(address);
					}
					homeBean.setHostUrlIcon(hostUrlIconNew);
					boolean isNew = true;
					// The home list is written only while it holds fewer than 42 entries. At 42 or
					// more, nothing is saved, no toast is shown and the activity stays open. An
					// entry with the same URL is replaced in place and keeps its position; any
					// other entry is appended.
					if (data.size() < 42) {
						for (int i = 0; i < data.size(); i++) {
							if (data.get(i).getHomeUrl().equals(address)) {
								data.set(i, homeBean);
								isNew = false;
								break;
							}
						}
						if (isNew) {
							data.add(homeBean);
						}

						homeListBean.setList(data);
						BrowserDataStore.save(AddBookMarksActivity.this, "Home", homeListBean);

						showToast(getString(R.string.toast_added_navigation));
						Intent intent = new Intent(AddBookMarksActivity.this, MainActivity.class);
						// The caller sees result code 1007 after the home list has been updated.
						setResult(1007, intent);
						finish();
					}
				} else {
					HistoryBrowseGroupBean listGroupBean = BrowserDataStore.getGroup(AddBookMarksActivity.this, "BookMarks");
					LinkedHashMap<String, BookHistoryBean> listData;
					if (listGroupBean == null) {
						listGroupBean = new HistoryBrowseGroupBean();
						listData = new LinkedHashMap<>();
					} else {
						listData = listGroupBean.getListLinkedmap();
					}
					// The LinkedHashMap keeps insertion order, keyed by address. If the address
					// already exists, the old entry, including its title, is kept unchanged, but
					// the group is still saved and the "added" toast still shows.
					if (!listData.containsKey(address)) {
						BookHistoryBean bookMarkBean = new BookHistoryBean();
						bookMarkBean.setUrl(address);
						bookMarkBean.setTitle(label);
						String hostUrlIconNew = "";
						if (ActivityUtils.isUrl(address)) {
							if (!ActivityUtils.hasHttpPrefix(address)) {
								hostUrlIconNew = ActivityUtils.getHostIcon("http://" + address);
							} else {
								hostUrlIconNew = ActivityUtils.getHostIcon(address);
							}
						} else {
							hostUrlIconNew = ActivityUtils.getHostIcon(address);
						}
						bookMarkBean.setHostUrlIcon(hostUrlIconNew);
						bookMarkBean.setBookMarks(true);
						// The timestamp is stored as a string of epoch milliseconds.
						bookMarkBean.setDataTime(System.currentTimeMillis() + "");
						listData.put(address, bookMarkBean);
					}
					listGroupBean.setListLinkedmap(listData);
					BrowserDataStore.save(AddBookMarksActivity.this, "BookMarks", listGroupBean);
					showToast(getString(R.string.toast_bookmark_added));
					finish();
				}
				break;
			}
			case R.id.cancel_btn: {
				hideKeyboard();
				finish();
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Holds the field's underline and caption views. The highlight colour applies while the field
	 * has at least one character, and the neutral stroke and menu text colours apply when it is
	 * empty.
	 */
	private class TextColorWatcher implements TextWatcher {
		private ImageView indicatorView;
		private TextView titleView;

		private EditText editText;

		public TextColorWatcher(EditText editText, ImageView indicatorView, TextView titleView) {
			this.indicatorView = indicatorView;
			this.titleView = titleView;
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				indicatorView.setBackgroundResource(R.color.bookmark_edtColor);
				titleView.setTextColor(AddBookMarksActivity.this.getResources().getColor(R.color.bookmark_edtColor));
			} else {
				indicatorView
						.setBackgroundResource(R.color.edit_strokeColor);
				titleView.setTextColor(AddBookMarksActivity.this.getResources().getColor(R.color.color_popMenu_text));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
