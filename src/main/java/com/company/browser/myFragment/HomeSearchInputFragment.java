/*
 * Shows the search-entry screen: a text box, four hot-word shortcuts and a tappable flow of past
 * searches that BrowserDataStore keeps under the key "edtword". Each time the screen is created,
 * shown or resumed, it clears the box, reloads the history and rereads backFragment and isRefresh
 * from MainActivity's args, which say where to return. The search button's label also acts as
 * state: the TextWatcher switches it between the search and cancel strings, and doSearch checks
 * that label to decide whether to search or go back. A search adds the keyword to the front of the
 * stored history and then hands it to MainActivity.switchToSearch.
 */
package com.company.browser.myFragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.browser.MainActivity;
import com.company.browser.listener.KeyEventListener;
import com.company.browser.storage.BrowserDataStore;
import com.company.browser.bean.InputHistoryItemBean;
import com.company.browser.bean.InputHistoryListBean;
import com.company.browser.utils.ThemeHelper;
import com.company.browser.view.KeyBackEditText;
import com.company.browser.view.MyFlowLayout;
import com.company.browser.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.webs.R;

public class HomeSearchInputFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private KeyBackEditText searchInput;
    private Button searchButton;
    private ImageView clearInputButton;
    private TextView hotWord1, hotWord2, hotWord3, hotWord4;
    private MyFlowLayout flowLayout;
    private ImageView clearHistoryButton;
    private RelativeLayout searchLayout;
    private LinearLayout historyLayout, deleteTextLayout;
    private RelativeLayout deleteLayout;
    /**
     * In-memory copy of the stored history, rebuilt by loadHistory; the history chips' click
     * listeners index into this list when tapped.
     */
    private List<InputHistoryItemBean> historyItems = new ArrayList<>();
    private ListView historyList;
    /**
     * Return target and refresh flag for switchFragmentRefresh; they keep these defaults until
     * MainActivity's args supply the keys.
     */
    private int backFragment = 0;
    private boolean isRefresh = true;
    /**
     * Fetched once in onCreateView and used only by hideKeyboard; the path that shows the keyboard
     * fetches its own instance.
     */
    InputMethodManager inputMethodManager;//输入法管理类

    /**
     * Mirrors the last onHiddenChanged value so the back-key listener can tell whether this screen
     * is currently visible.
     */
    private boolean hidden = false;

    /**
     * Must run after rootView is inflated; it ends with bindListeners so that listeners are
     * attached only once every view field is set.
     */
    private void findViews() {
        historyList = rootView.findViewById(R.id.searchHistory_listView);
        searchInput = rootView.findViewById(R.id.searchContent_edt);
        searchButton = rootView.findViewById(R.id.goSearch_btn);
        clearInputButton = rootView.findViewById(R.id.edtClear_img);

        hotWord1 = rootView.findViewById(R.id.normal1_tv);
        hotWord2 = rootView.findViewById(R.id.normal2_tv);
        hotWord3 = rootView.findViewById(R.id.normal3_tv);
        hotWord4 = rootView.findViewById(R.id.normal4_tv);
        flowLayout = rootView.findViewById(R.id.flowLayout);

        clearHistoryButton = rootView.findViewById(R.id.clearSearchHistory_img);
        searchLayout = rootView.findViewById(R.id.search_layout);
        historyLayout = rootView.findViewById(R.id.searchHistory_layout);

        deleteTextLayout = rootView.findViewById(R.id.deleteText_btn);
        deleteLayout = rootView.findViewById(R.id.layout_delete);
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_searchinput_fragment, container, false);
        // Set before findViews and setInputFocus, because hideKeyboard dereferences this field.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        findViews();
        // On first creation, focuses the box and raises the keyboard.
        setInputFocus(true);
        // The args come from the activity, not getArguments, so the same instance can be reused
        // with new return targets; a missing key keeps the current value.
        Bundle args = ((MainActivity) getActivity()).getArgs();
        if (args != null) {
            if (args.containsKey("backFragment")) {
                backFragment = args.getInt("backFragment", 0);
            }
            if (args.containsKey("isRefresh")) {
                isRefresh = args.getBoolean("isRefresh", true);
            }
        }
        ThemeHelper.init(getContext());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Cleared on both hide and show; clearing fires the TextWatcher, which resets the button
        // label to cancel.
        searchInput.setText("");
        if (!hidden) {
            loadHistory();
            setInputFocus(true);
            // Reread here because onCreateView does not run again when the fragment is only hidden
            // and shown.
            Bundle args = ((MainActivity) getActivity()).getArgs();
            if (args != null) {
                if (args.containsKey("backFragment")) {
                    backFragment = args.getInt("backFragment", 0);
                }
                if (args.containsKey("isRefresh")) {
                    isRefresh = args.getBoolean("isRefresh", true);
                }
            }
        } else {
            // Hiding the screen also hides the keyboard so it does not stay over the next
            // fragment.
            setInputFocus(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same reset as in onHiddenChanged, so returning from another activity shows an empty box
        // and fresh history.
        searchInput.setText("");
        loadHistory();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goSearch_btn:
                // Passing false means that an empty box, where the label reads cancel, goes back
                // to backFragment instead of showing a toast.
                doSearch(false);
                break;
            case R.id.edtClear_img:
                searchInput.setText("");
                break;
            case R.id.normal1_tv:
            case R.id.normal2_tv:
            case R.id.normal3_tv:
            case R.id.normal4_tv:
                appendText((TextView) v);
                break;
            case R.id.layout_delete://清除搜索历史记录
            case R.id.clearSearchHistory_img://清除搜索历史记录
                // Deletion takes two taps. The first hides the icon and slides in the delete text;
                // a later tap, with the icon now GONE, takes the else branch and wipes the
                // history.
                if(clearHistoryButton.getVisibility()==View.VISIBLE){
                    clearHistoryButton.setVisibility(View.GONE);
                    deleteTextLayout.setVisibility(View.VISIBLE);
                    // TranslateAnimation deltas are pixel offsets from the view's layout position,
                    // so the view starts 300 px to the right and overshoots back to 20 px.
                    slideDeleteButton(300f, 20f);//参数为控件将要开始滑动的X坐标，和将要滑动到X坐标
                } else {
                    // Wiping waits for onAnimationEnd so the chips stay visible while slide_out
                    // plays over them.
                    Animation clearAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out);
                    clearAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Saving null under "edtword" clears the stored history; the section
                            // is then hidden and the chips removed to match.
                            BrowserDataStore.saveInputHistory(getContext(), "edtword", null);
                            historyLayout.setVisibility(View.GONE);
                            clearHistoryButton.setVisibility(View.GONE);
                            deleteTextLayout.setVisibility(View.GONE);
                            flowLayout.removeAllViews();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    flowLayout.startAnimation(clearAnimation);
                }


                break;
            case R.id.search_layout:
                // The keyboard is hidden before the switch so it does not remain over the fragment
                // being returned to.
                setInputFocus(false);

                ((MainActivity) getActivity()).switchFragmentRefresh(backFragment, isRefresh);

                break;
            default:
                break;
        }
    }

    /**
     * Appends rather than replaces; for example "new" plus a hot word "s" gives "news".
     */
    private void appendText(TextView tv) {
        String inputString = searchInput.getText().toString();
        inputString += tv.getText().toString();
        searchInput.setText(inputString);
        // Moves the cursor to the end of the combined text.
        searchInput.setSelection(searchInput.getText().toString().length());
    }

    private void setInputFocus(boolean focus) {
        if (focus) {
            //监听输入框
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the current keyboard state instead of forcing it open,
                // using the HIDE_NOT_ALWAYS flag.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else {
            hideKeyboard();
        }

    }

    /**
     * Clears first so that repeated calls from onResume and onHiddenChanged never duplicate
     * entries.
     */
    private void loadHistory() {
        historyItems.clear();
        InputHistoryListBean inputHistory = BrowserDataStore.getInputHistory(getContext(), "edtword");
        if (inputHistory != null && inputHistory.getList() != null) {
            historyItems.addAll(inputHistory.getList());
        }
        if (historyItems.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.VISIBLE);
            // Reloading always returns the delete control to its first stage, with the icon shown
            // and the delete text hidden.
            deleteTextLayout.setVisibility(View.GONE);
            refreshHistoryViews();
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据输入框的值搜索，如果没有值，则为返回上一页面
     */
    private void doSearch(boolean empty) {
        // The TextWatcher keeps this label in step with the box: cancel when it is empty, the
        // search string otherwise.
        String current = searchButton.getText().toString();
        if (getString(R.string.cancel).equals(current)) {
            // The empty flag marks the keyboard's search action (true), which only shows a toast,
            // as opposed to the button (false), which navigates back.
            if (!empty) {
                ((MainActivity) getActivity()).switchFragmentRefresh(backFragment, isRefresh);


            } else {
                showToast(getString(R.string.search_edt_empty));
            }
        } else {
            String keyWord = "";
            if (searchInput.getText() != null) {
                keyWord = searchInput.getText().toString();
                //保存历史记录
                InputHistoryListBean inputHistory = BrowserDataStore.getInputHistory(getContext(), "edtword");
                List<InputHistoryItemBean> words;
                if (inputHistory != null && inputHistory.getList() != null) {
                    words = inputHistory.getList();
                    InputHistoryItemBean item = new InputHistoryItemBean();
                    item.setName(keyWord);
                    // Duplicates are found by exact name match; an existing keyword is left where
                    // it is, not moved to the front.
                    boolean isNew = true;
                    for (int i = 0; i < words.size(); i++) {
                        if (words.get(i).getName().equals(keyWord)) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // New keywords go at index 0, so the list stays newest first.
                        words.add(0, item);
                    }
                } else {
                    // With no stored list, a fresh bean holding this one keyword is created.
                    inputHistory = new InputHistoryListBean();
                    InputHistoryItemBean item = new InputHistoryItemBean();
                    item.setName(keyWord);
                    words = new ArrayList<>();
                    words.add(item);
                }
                // Only one entry is dropped per save, from the oldest end; for example, 11 stored
                // plus 1 new gives 12, trimmed back to 11.
                if (words.size() > 11) {
                    words.remove(words.size() - 1);
                }
                inputHistory.setList(words);
                // History is persisted before switchToSearch runs.
                BrowserDataStore.saveInputHistory(getContext(), "edtword", inputHistory);
            }
            ((MainActivity) getActivity()).switchToSearch(1, keyWord);
        }

    }

    /**
     * Rebuilds every chip from historyItems, removing any old chips first so stale chips do not
     * remain.
     */
    private void refreshHistoryViews() {
        if (flowLayout.getChildCount() > 0) {
            flowLayout.removeAllViews();
        }
        //设置布局参数
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        //设置间距
        layoutParams.rightMargin = 12;
        // One params instance is shared by all chips; the margins are raw pixel values, 12 to the
        // right and 24 below.
        layoutParams.bottomMargin = 24;
        for (int i = 0; i < historyItems.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.flow_item_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(historyItems.get(i).getName());
            textView.setTextColor(Color.WHITE);
            // The listener captures the position and reads historyItems at click time.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setText runs first so the TextWatcher switches the label to search;
                    // doSearch(false) then takes the search branch instead of the cancel branch.
                    searchInput.setText(historyItems.get(index).getName());
                    doSearch(false);
                }
            });
            flowLayout.addView(view, layoutParams);
        }
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        clearInputButton.setOnClickListener(this);
        hotWord1.setOnClickListener(this);
        hotWord2.setOnClickListener(this);
        hotWord3.setOnClickListener(this);
        hotWord4.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        //输入框内容改变
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drives both the label that doSearch tests and the visibility of the clear icon.
                if (s.length() > 0) {
                    searchButton.setText(getString(R.string.search_btn));
                    clearInputButton.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setText(getString(R.string.cancel));
                    clearInputButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs doSearch(true); returning true consumes the
                // action so no default editor handling follows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//修改回车键功能
                    doSearch(true);

                    return true;
                }
                return false;
            }
        });
        // Back presses caught by KeyBackEditText are forwarded to the activity's onKeyDown while
        // this screen is visible, with the exit toast suppressed; when hidden, only the toast flag
        // is set back to true.
        searchInput.setListener(new KeyEventListener() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                if (!hidden) {
                    getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
                    ((MainActivity) getActivity()).setShowExitToast(false);
                } else {
                    ((MainActivity) getActivity()).setShowExitToast(true);
                }
            }
        });
    }

    /**
     * Moves focus to the root view first, then hides the keyboard using the focused window's
     * token; returns whether the box held the active input.
     */
    private boolean hideKeyboard() {
        //隐藏键盘
        if (inputMethodManager.isActive(searchInput)) {
            getView().requestFocus();
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    /**
     * 控件移动的方法
     * 第一个参数控件将要开始滑动的X坐标，第二个参数是将要滑动到X坐标
     */
    public void slideDeleteButton(float fromXValues, float toXValues) {
        // Plays over 500 ms with an overshoot, so the view slides slightly past toXValues and
        // settles back.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(fromXValues,
                toXValues, 0, 0);
        mTranslateAnimation.setInterpolator(new OvershootInterpolator());
        mTranslateAnimation.setDuration(500);
        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        deleteTextLayout.startAnimation(mTranslateAnimation);
    }

    /**
     * Every toast from this screen goes through CustomToast.
     */
    public void showToast(String text) {
        CustomToast.showToast(getContext(), text);
    }

}
