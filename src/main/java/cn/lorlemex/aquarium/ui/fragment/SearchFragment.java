/*
 * Shows a search screen for either fish or issues: an input box, a block of recommended terms
 * fetched from the server, and a list of up to five recent searches kept in shared preferences.
 * The type is read from the arguments in onCreate, and it sets the hint, the layout and request of
 * the recommendation block, and which adapter gets a click listener. onViewCreated must build the
 * views in initView before calling setListeners, because setListeners casts the recommendation
 * adapter that requestDataAndRefreshRCV installs. The search button and recommendation taps save
 * the word to history and then open ResultFragment with the type and the word. History taps open
 * ResultFragment without changing the history.
 */
package cn.lorlemex.aquarium.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorlemex.aquarium.R;
import cn.lorlemex.aquarium.UserManager;
import cn.lorlemex.aquarium.helper.PreferenceManager;
import cn.lorlemex.aquarium.listener.OnRecyclerViewItemClickListener;
import cn.lorlemex.aquarium.ui.BaseFragment;
import cn.lorlemex.aquarium.ui.adapter.CommendByFishAdapter;
import cn.lorlemex.aquarium.ui.adapter.CommendByIssueAdapter;
import cn.lorlemex.aquarium.ui.adapter.SearchHistoryAdapter;
import cn.lorlemex.aquarium.ui.widget.RecyclerViewWithHeadAndFoot;
import cn.lorlemex.aquarium.utils.DensityUtil;
import cn.lorlemex.aquarium.utils.PosterUtil;
import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseApi;
import cn.lorlemex.netapi.ParamBuild;
import cn.lorlemex.netapi.listener.ApiListener;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.superrecyclerview.LinearLayoutManager;
import cn.lorlemex.superrecyclerview.SuperRecyclerView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

    /** 设置带过来的搜索类型的KEY */
    public static final String KEY_SEARCH_TYPE = "searchTypeKey";
    /** 设置搜索词的KEY */
    public static final String KEY_SEARCH_WORD = "searchWordKey";
    /** 搜索类型：鱼 */
    public static final int TYPE_SEARCH_FISH = 5;
    /** 搜索类型：问题 */
    public static final int TYPE_SEARCH_ISSUE = 10;

    private ImageView mIVBack;
    private EditText mETInput;
    private ImageView mIVClear;
    private TextView mTVSearch;
    /**搜索推荐*/
    private RecyclerViewWithHeadAndFoot mRCVSearchCommend;
    /** 搜索记录 */
    private RecyclerView mRCVHistory;

    /** 当前的搜索类型：鱼，问题 */
    private int searchType;

    /** 搜索记录的key */
    private final String SP_KEY_SEARCH_HISTORY = "searchHistoryKey";

    /** 歷史記錄分割符 */
    private final String HISTORY_SPLIT_BETWEEN_WORD = "--";

    /** 历史记录区域最多显示 */
    private final int HISTORY_NUM = 5;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 when the arguments lack the key, so a Bundle without it overrides this
        // default with a value that matches neither type constant.
        searchType = TYPE_SEARCH_FISH;// 默认搜索鱼

        if (getArguments() != null) {
            searchType = getArguments().getInt(KEY_SEARCH_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout attributes from the XML are not applied, and the
        // fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_search, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIVBack = (ImageView) view.findViewById(R.id.iv_back);
        mETInput = (EditText) view.findViewById(R.id.et_search);
        mIVClear = (ImageView) view.findViewById(R.id.iv_search_clear);
        mTVSearch = (TextView) view.findViewById(R.id.tv_search);
        mRCVSearchCommend = (RecyclerViewWithHeadAndFoot) view.findViewById(R.id.rcv_commend_items);
        mRCVHistory = (RecyclerView) view.findViewById(R.id.rcv_history_search);

        // Any type other than fish, including 0, gets the knowledge hint.
        mETInput.setHint(searchType == TYPE_SEARCH_FISH ? R.string.hint_search_fish : R.string.hint_search_knowledge);

        mETInput.clearFocus();

        // initView must run before setListeners, because it installs the recommendation adapter
        // that setListeners casts and gives a click listener.
        initView();

        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // History is reloaded here as well as in initView, so words saved by a search appear when
        // the user comes back from the result page. The adapter itself is created only once.
        initSearchHistoryView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            case R.id.iv_search_clear:
                // Setting empty text triggers afterTextChanged, which hides the clear icon again.
                mETInput.setText("");

                break;
            case R.id.tv_search:
                // The text is passed as typed, without trimming, and an empty box makes search do
                // nothing.
                String searchWord = mETInput.getText().toString();
                search(searchWord);
                break;
        }
    }

    /**
     * 搜索
     */
    private void search(String searchWord) {
        if (!TextUtils.isEmpty(searchWord)) {

            // Writing the word back into the box matters for recommendation taps, so the box shows
            // what was searched. The caret is then moved to the end of the word.
            mETInput.setText(searchWord);
            mETInput.setSelection(searchWord.length());
            // 加入历史记录
            restoreHistory(searchWord);
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_SEARCH_TYPE, searchType);
            bundle.putString(KEY_SEARCH_WORD, searchWord);
            startFragment(ResultFragment.class, bundle);
        }
    }

    /**
     * Used for history taps. It navigates the same way as search(String) but skips restoreHistory,
     * so the tapped entry keeps its place in the stored order. The parameter shadows the field,
     * and the caller here passes the field.
     */
    private void search(int searchType, String searchWord) {
        if (!TextUtils.isEmpty(searchWord)) {
            mETInput.setText(searchWord);
            mETInput.setSelection(searchWord.length());// 设置光标在最末尾
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_SEARCH_TYPE, searchType);
            bundle.putString(KEY_SEARCH_WORD, searchWord);
            startFragment(ResultFragment.class, bundle);
        }
    }

    /**
     * 初始化页面
     */
    private void initView() {
        initCommendView();

        initSearchHistoryView();
    }

    /**
     * 初始化推荐区域
     */
    private void initCommendView() {

        final boolean isSearchFish = searchType == TYPE_SEARCH_FISH;
        SuperRecyclerView recyclerView = mRCVSearchCommend.getRecyclerView();
        // Every request carries the current user id, and the command and item limit are added per
        // type below.
        ParamBuild paramBuild = PosterUtil.getParamBuild()
                .add("ownerUserId", UserManager.getUserId());

        if (isSearchFish) {
            mRCVSearchCommend.setTitle(R.mipmap.tag, R.string.search_by_tag);

            // Fish terms are shown as a horizontal grid two rows high with at most 8 items, while
            // issues use a vertical list of at most 4.
            recyclerView.setLayoutManager(
                    new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));

            paramBuild.add("cmd", "Fish.getHotList")
                    .add("limit", 8);

        } else {

            mRCVSearchCommend.setTitle(R.mipmap.hot, R.string.search_by_issue);

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            paramBuild.add("cmd", "Archive.getHotList")
                    .add("limit", 4);
        }

        requestDataAndRefreshRCV(mRCVSearchCommend.getRecyclerView(), paramBuild, isSearchFish);
    }

    /**
     * 初始化搜索历史记录
     */
    private void initSearchHistoryView() {
        // The adapter is created and wired only on the first call. Later calls, such as the one
        // from onResume, only reload the stored words.
        RecyclerView.Adapter historyAdapter =  mRCVHistory.getAdapter();
        if (historyAdapter == null) {
            mRCVHistory.setLayoutManager(new LinearLayoutManager(getContext()));
            historyAdapter = new SearchHistoryAdapter(null);
            mRCVHistory.setAdapter(historyAdapter);

            ((SearchHistoryAdapter) historyAdapter).setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(Object object) {
                    String savedHistoryWord = (String) object;
                    if (!TextUtils.isEmpty(savedHistoryWord)) {
                        search(searchType, savedHistoryWord);
                    }
                }
            });
        }

        // History is one string of words joined by the separator, newest first. An empty value
        // leaves the adapter's current data as it is, which on the first call is null.
        String searchHistory = PreferenceManager.getInstance().getSharedString(SP_KEY_SEARCH_HISTORY, "");
        if (!TextUtils.isEmpty(searchHistory)) {
            ((SearchHistoryAdapter) historyAdapter).setData(
                    Arrays.asList(searchHistory.split(HISTORY_SPLIT_BETWEEN_WORD)));

            historyAdapter.notifyDataSetChanged();
        }
    }

    private void requestDataAndRefreshRCV(final SuperRecyclerView superRecyclerView, ParamBuild paramBuild,
                                          final boolean isSearchFish) {
        // A new empty adapter of the type's class is set before the request. This lets
        // setListeners cast it and attach a listener right away, and lets the callbacks below cast
        // it when data arrives.
        superRecyclerView.setAdapter(isSearchFish ? new CommendByFishAdapter(null) : new CommendByIssueAdapter(null));
        BaseApi.requestApi(paramBuild, new ApiListener<ResList<String>>() {
            @Override
            public Type getApiResponseType() {
                return new TypeToken<ApiResponse<ResList<String>>>() {}.getType();
            }

            @Override
            public void onResponseSuccess(ApiRequest<ResList<String>> request, ApiResponse<ResList<String>> data) {

                List<String> stringList = data.getRes().getDatas();

                if (isSearchFish) {
                    ((CommendByFishAdapter) superRecyclerView.getAdapter()).setData(stringList);

                    // The height is 60dp for each started group of four terms: 8 terms give
                    // ceil(8/4)=2, so 120dp; 5 terms give ceil(1.25)=2, so 120dp; 3 terms give
                    // 60dp.
                    superRecyclerView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    DensityUtil.dip2px(getContext(),
                                            (float) (60 * Math.ceil(stringList.size() / 4f)))));
                } else {

                    ((CommendByIssueAdapter) superRecyclerView.getAdapter()).setData(stringList);

                    // Each issue row gets 53dp, so the four requested items take 212dp.
                    superRecyclerView.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    DensityUtil.dip2px(getContext(), stringList.size() * 53)));
                }

                superRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onResponseError(ApiRequest<ResList<String>> request, ApiResponse<ResList<String>> data) {
                // On a failed response the adapter keeps its empty data and is only refreshed, and
                // onError below does the same.
                superRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(ApiRequest<ResList<String>> request, String errMsg) {

                superRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * 将搜索记录存入记忆
     * @param searchWord 搜索词
     */
    private void restoreHistory(String searchWord) {
        // The empty default means the first search starts from an empty history.
        String searchHistory = PreferenceManager.getInstance().getSharedString(SP_KEY_SEARCH_HISTORY, "");
        // 去掉重复的搜索词
        if (searchHistory.contains(searchWord)) {
            // Only an entry equal to the word is removed; longer entries that contain it stay.
            List<String> words = new ArrayList<>(Arrays.asList(searchHistory.split(HISTORY_SPLIT_BETWEEN_WORD)));
            // List.remove(Object) drops the first entry equal to the word, and the remaining words
            // are joined back with the same separator.
            words.remove(searchWord);
            searchHistory = TextUtils.join(HISTORY_SPLIT_BETWEEN_WORD, words);
        }
        // 拼接搜索词，插入到首位
        searchHistory = searchWord + HISTORY_SPLIT_BETWEEN_WORD + searchHistory;

        // 存入前，只取前最近的5条记录
        String latestHistory = "";
        // split drops trailing empty strings. For example, history "a--" and word "b" ->
        // "b--a--" -> ["b", "a"] -> stored "b--a--".
        String[] history = searchHistory.split(HISTORY_SPLIT_BETWEEN_WORD);
        // At most HISTORY_NUM entries are kept, empty ones are skipped, and the fifth gets no
        // trailing separator. For example, stored "a--b--c--d--e" plus the word "f" gives
        // "f--a--b--c--d--e", which splits into six entries and is stored as "f--a--b--c--d". With
        // fewer than five entries, the stored string ends with the separator.
        for (int i = 0; i < Math.min(history.length, HISTORY_NUM); i++) {
            if (!TextUtils.isEmpty(history[i])) {
                if (i == HISTORY_NUM - 1) {
                    latestHistory += history[i];
                } else {
                    latestHistory += history[i] + HISTORY_SPLIT_BETWEEN_WORD;
                }

            }
        }

        PreferenceManager.getInstance().putSharedString(SP_KEY_SEARCH_HISTORY, latestHistory);
    }

    private void setListeners() {
        mETInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box has text. INVISIBLE keeps the icon's
                // space, so the input does not shift when it appears.
                if (TextUtils.isEmpty(s)) {
                    mIVClear.setVisibility(View.INVISIBLE);
                } else {
                    mIVClear.setVisibility(View.VISIBLE);
                }
            }
        });

        mIVClear.setOnClickListener(this);
        mIVBack.setOnClickListener(this);
        mTVSearch.setOnClickListener(this);

        // Recommendation taps call search(String), which records history. Each cast matches the
        // adapter class that requestDataAndRefreshRCV created for the same type.
        if (searchType == TYPE_SEARCH_FISH) {
           ((CommendByFishAdapter) mRCVSearchCommend.getRecyclerView().getAdapter()).setOnItemClickListener(
                   new OnRecyclerViewItemClickListener() {
                       @Override
                       public void onItemClick(Object object) {
                           search((String) object);
                       }
                   });
        } else if (searchType == TYPE_SEARCH_ISSUE) {
            ((CommendByIssueAdapter) mRCVSearchCommend.getRecyclerView().getAdapter()).setOnItemClickListener(
                    new OnRecyclerViewItemClickListener() {
                        @Override
                        public void onItemClick(Object object) {
                            search((String) object);
                        }
                    });
        }
    }
}
