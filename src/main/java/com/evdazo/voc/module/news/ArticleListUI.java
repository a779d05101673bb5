/*
 * Runs a module's article list screen: a horizontal strip of category buttons, a looping image
 * carousel as the list header, and a paged article list with a tap-to-load-more footer. onCreate
 * builds the views and, after a short delay, loads the categories from the local database and the
 * carousel from cache and then the network. Selecting a category reloads the first page from the
 * database and asks the server only when that page is empty. Server results go through mHandle,
 * which saves them with ArticleListManager before updating the adapter. Fields such as pageidex,
 * catagoryID, curCategoryId, hasMore and listArticle carry state between these steps, and
 * clickCatagory must run before loadMore because it creates newsListAdapter.
 */
package com.evdazo.voc.module.news;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.voc.Constants;
import com.evdazo.voc.R;
import com.evdazo.voc.framework.SlideBaseActivity;
import com.evdazo.voc.utils.DataBaseHelper;
import com.evdazo.voc.utils.LogManager;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;
import com.evdazo.voc.utils.async_http.JsonHttpResponseHandler;
import com.evdazo.voc.utils.net.ResponseJsonClient;
import com.evdazo.voc.utils.view.PullToRefreshListView;
import com.evdazo.voc.utils.view.TTListView;
import com.evdazo.voc.utils.view.viewflow.CircleFlowIndicator;
import com.evdazo.voc.utils.view.viewflow.ScrollCallBack;
import com.evdazo.voc.utils.view.viewflow.ViewFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleListUI extends SlideBaseActivity {
    /**
     * Used as the row count for database reads and server requests. setArticleList also uses it to
     * decide on the footer: a full page of 10 rows shows the load-more footer, and fewer rows hide
     * it.
     */
    private static final int NEWS_LIST_PAGE_SIZE = 10;
    private PullToRefreshListView nmPullToRefresh;
    private TTListView nmListView;
    private HorizontalScrollView scrollView;
    private View headerView;
    private FrameLayout newViewFlow;
    private View headerViewContent;
    private View footerLayout;
    /**
     * One-based server page number. clickCatagory resets it to 1, and loadMore advances it after
     * every local append and after every non-empty server batch.
     */
    int pageidex = 1;

    private ViewFlow viewFlow;
    CircleFlowIndicator indic;
    /**
     * Holds the selected category id as a string and is parsed with Integer.parseInt in several
     * places. A non-numeric id makes those steps throw, and their surrounding catch abandons the
     * step. It stays "0" until the first category is clicked.
     */
    private String catagoryID = "0";
    private ImageAdapter imageAdapter;
    private LinearLayout catagoryButtonLayout;
    private TextView lastButton;
    private ImageView categorySelectView;
    /**
     * startX and toX are x positions in pixels. changeTab uses them to slide categorySelectView
     * from the previous button to the new one.
     */
    private int startX;
    private int toX;
    private View loadProgressBar;
    /**
     * Cursor for loading more rows. It is sent as "sincenum" and passed to the database read. If
     * the list is empty it keeps its previous value.
     */
    private int currentMinMsgId;
    /**
     * Set only by parseJSONData from the server's "hasmore" flag. The handler reads it to decide
     * whether the footer stays visible after a server load.
     */
    private boolean hasMore;
    /**
     * Integer id of the highlighted tab. Button view ids are set to the category ids, so the click
     * listener compares against this value to ignore taps on the current tab.
     */
    private int curCategoryId;

    /**
     * The what-codes handled by mHandle. The values 2 and 3 are not used by this class.
     */
    private static final int MSG_HANDLER_NEWS_LIST_MESSAGE = 1;

    private static final int MSG_GET_MORE_NEWS_SUCCESS = 4;
    private static final int MSG_HIDE_LOADING = 5;
    private static final int MSG_REFRESH_TOP = 6;

    private ArticleListAdapter newsListAdapter;
    /**
     * The first page read from the database for the current category. updateReadInDB indexes into
     * it by list position.
     */
    List<ArticleListBean> listArticle = null;
    /**
     * Carousel items. When a later response has no items, this keeps the previous list, so the
     * carousel is rebuilt from the old items instead of being hidden.
     */
    List<ArticleListBean> listTopAd = null;
    List<ArticleListBean> newsListResult;
    List<ArticleCategoryBean> newsCatagoryButtonList;
    /**
     * Categories read from the database at start-up. The download callback compares their first
     * entry with the fresh list to decide whether to reselect.
     */
    List<ArticleCategoryBean> Listcategory = null;
    /**
     * Items parsed by a load-more server request. It is null when the response was null or could
     * not be parsed.
     */
    protected List<ArticleListBean> moreArticleList;

    private int moduleType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.module_articleb_list);
        // Read from the intent extra "module_type" with a default of 9. It selects this module's
        // article table and forms part of the key checked by hasUpdate.
        moduleType = this.getIntent().getIntExtra("module_type", 9);
        super.onCreate(savedInstanceState);
        DataBaseHelper db = new DataBaseHelper(getApplicationContext());
        // Creates this module's article table before any read or write in the methods below
        // touches it.
        ArticleDababase.createArticleTable(moduleType,db.getWritableDatabase());
        nmPullToRefresh = (PullToRefreshListView) findViewById(R.id.news_listV);
        // Pull-to-refresh is switched off, so new pages arrive only through the footer click that
        // calls loadMore.
        nmPullToRefresh.setPullToRefreshEnabled(false);
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        nmListView = nmPullToRefresh.getRefreshableView();
        nmListView.setVerticalScrollBarEnabled(false);
        nmListView.setDivider(null);
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.module_articleb_list_footer, null);
        // The footer is added as non-selectable. Taps are caught by its inner content view, whose
        // listener is this activity's onClick.
        nmListView.addFooterView(footerView, null, false);
        footerLayout = footerView.findViewById(R.id.list_footer_content);
        footerLayout.setOnClickListener(this);
        loadProgressBar = footerView.findViewById(R.id.list_loading);
        catagoryButtonLayout = (LinearLayout) findViewById(R.id.newsCatagoryButtonLayout);
        catagoryButtonLayout.setGravity(Gravity.CENTER);
        categorySelectView = (ImageView) findViewById(R.id.imageView_banner_bg);
        headerView = inflater.inflate(R.layout.module_articleb_ad_layout, null);
        // The header and footer are both added here, before initArticleListFromDB sets the adapter
        // on the list.
        nmListView.addHeaderView(headerView, null, false);

        newViewFlow = (FrameLayout) headerView.findViewById(R.id.newsviewflow);
        headerViewContent = headerView.findViewById(R.id.module_article_top);
        ViewGroup.LayoutParams params = newViewFlow.getLayoutParams();
        // Gives the carousel a 2:1 frame, for example a 720 px wide screen yields a 360 px tall
        // carousel.
        params.height = screenWidth / 2;
        newViewFlow.setLayoutParams(params);
        viewFlow = (ViewFlow) headerView.findViewById(R.id.viewflow);
        // Each carousel scroll tells the list view that the header is being scrolled.
        viewFlow.setScollCallBack(new ScrollCallBack() {

            @Override
            public void doScollCallBack() {
                nmListView.setHeaderScolling(true);
            }
        });
        viewFlow.setText((TextView) headerView.findViewById(R.id.viewflowtext));
        // Category and carousel loading run through mHandle 10 ms later, after onCreate has
        // finished, so preManager below is already assigned by then.
        mHandle.postDelayed(new Runnable() {

            @Override
            public void run() {
                initArticleCatagoryButton();
                setTopAd();
            }
        }, 10);
        preManager = new PreferencesManager(getApplicationContext());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Finishes the server calls: it saves the parsed lists, updates the adapter and sets footer
     * and spinner visibility. Any exception in a case is logged and the rest of that case is
     * skipped.
     */
    public Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {

                int result = 0;
                switch (msg.what) {
                    case MSG_HANDLER_NEWS_LIST_MESSAGE:
                        // The adapter's list is replaced only when the save reports more than zero
                        // rows. Otherwise the old rows stay, but the list is still redrawn and the
                        // footer still follows hasMore.
                        result = ArticleListManager.saveArticleListToDB(ArticleListUI.this, newsListResult, moduleType, false);

                        if (result > 0) {
                            newsListAdapter.setArticleList(newsListResult);
                        }
                        newsListAdapter.notifyDataSetChanged();

                        if (hasMore) {
                            footerLayout.setVisibility(View.VISIBLE);
                        } else {
                            footerLayout.setVisibility(View.GONE);
                        }
                        loadProgressBar.setVisibility(View.GONE);
                        break;

                    case MSG_GET_MORE_NEWS_SUCCESS:

                        // A batch is appended only when saving it returned non-zero, so the shown
                        // rows match what was stored. An empty or null batch hides the footer for
                        // good until the next category click.
                        if (moreArticleList != null && moreArticleList.size() > 0) {
                            result = ArticleListManager.saveArticleListToDB(ArticleListUI.this, moreArticleList, moduleType, true);

                            if (result != 0) {
                                newsListAdapter.getArticleList().addAll(moreArticleList);
                                newsListAdapter.notifyDataSetChanged();
                                if (hasMore) {
                                    footerLayout.setVisibility(View.VISIBLE);
                                } else {
                                    footerLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            footerLayout.setVisibility(View.GONE);
                        }
                        loadProgressBar.setVisibility(View.GONE);
                        break;
                    case MSG_HIDE_LOADING:
                        loadProgressBar.setVisibility(View.GONE);
                        break;
                    // msg.obj is the carousel response posted by the onSuccess callback in
                    // setTopAd.
                    case MSG_REFRESH_TOP:
                        setTopItem((JSONObject) msg.obj);
                        break;
                }
            } catch (Exception e) {
                LogManager.logEx(e);
            }
        }
    };


    /**
     * Shows cached carousel data first, then requests fresh data for category "0" and redraws
     * through MSG_REFRESH_TOP when it arrives. An empty cache calls setTopItem(null), which hides
     * the header unless listTopAd already holds items. A failed request only logs, so the cached
     * carousel stays.
     */
    private void setTopAd() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("categoryid", "0");
            String localData = ResponseJsonClient.getCache("http://api.newsapp.example/news/GetNewsCarousel", cv);
            LogManager.d("top local:" + localData);
            if (StringUtil.isNullOrEmpty(localData)) {
                setTopItem(null);
            } else {
                setTopItem(new JSONObject(localData));
            }
            ResponseJsonClient.post("http://api.newsapp.example/news/GetNewsCarousel", cv, true,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            LogManager.d("top online:" + response.toString());
                            Message msg = new Message();
                            msg.what = MSG_REFRESH_TOP;
                            msg.obj = response;
                            mHandle.sendMessage(msg);
                            super.onSuccess(response);
                        }

                        @Override
                        public void onFailure(Throwable e, JSONObject errorResponse) {
                            if (errorResponse != null) {
                                LogManager.d("top fail:" + errorResponse.toString());
                            }
                            super.onFailure(e, errorResponse);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
            LogManager.logEx(e);
        }
    }


    /**
     * Reads the "info" array, taking msgid, carouselurl, title and version from each entry, then
     * binds the items to the ViewFlow and its dot indicator. With no items, new or kept, the
     * header content is hidden.
     */
    private void setTopItem(JSONObject json) {
        try {

            JSONArray data = null;
            if (json != null && json.has("info"))
                data = json.getJSONArray("info");
            if (data != null && data.length() > 0) {
                listTopAd = new ArrayList<ArticleListBean>();
                for (int i = 0; i < data.length(); i++) {
                    ArticleListBean item = new ArticleListBean();
                    JSONObject jsonItem = data.getJSONObject(i);
                    item.setMsgID(jsonItem.optInt("msgid"));
                    item.setIconUrl(jsonItem.optString("carouselurl"));
                    item.setTitle(jsonItem.optString("title"));
                    item.setVersionId(jsonItem.optInt("version"));
                    listTopAd.add(item);
                }
            }
            boolean isDefaultFlag = false;

            if (listTopAd != null && listTopAd.size() > 0) {
                imageAdapter = new ImageAdapter(this);
                int listSize = listTopAd.size();

                // The header is made visible only when no categories are loaded or the first
                // category is the current one. For example, with categories "3","5" and
                // curCategoryId 5, visibility is left as it was. curCategoryId starts at 0.
                isDefaultFlag = (Listcategory == null || Listcategory.size() == 0)
                        || Listcategory
                        .get(0)
                        .getCategoryID()
                        .equalsIgnoreCase(curCategoryId + "");

                if (isDefaultFlag) {
                    headerViewContent.setVisibility(View.VISIBLE);
                }

                try {
                    imageAdapter.setList(listTopAd);
                    List<String> listTitle = new ArrayList<String>();
                    if (listTopAd != null && listTopAd.size() > 0)
                        for (int i = 0; i < listTopAd.size(); i++) {
                            listTitle.add(listTopAd.get(i).getTitle());
                        }
                    indic = (CircleFlowIndicator) headerView.findViewById(R.id.viewflowindic);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indic.getLayoutParams();
                    // Gives the indicator 20 dp per item, for example four items at density 2.0
                    // give 4 × 40 = 160 px.
                    lp.width = dip2px(20) * listSize;
                    indic.setLayoutParams(lp);
                    viewFlow.setFlowIndicator(indic);
                    viewFlow.setTopList(listTitle);
                    viewFlow.setAdapter(imageAdapter);
                    viewFlow.setmSideBuffer(listSize);
                    // start far into the looped carousel so it can be scrolled both ways
                    viewFlow.setSelection(listSize * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                headerViewContent.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh adapter on every call and then fills it through setArticleList, which needs
     * newsListAdapter to exist already. Setting a new adapter redraws the list from its first row.
     */
    private void initArticleListFromDB() {

        try {
            String title = "";
            // The title passed to the adapter is read from content_tv_title only when
            // isFirstLevel() returns false. Otherwise it stays empty.
            if (!isFirstLevel()) {
                TextView tvTitle = (TextView) findViewById(R.id.content_tv_title);
                if (tvTitle != null)
                    title = tvTitle.getText().toString();
            }
            newsListAdapter = new ArticleListAdapter(this,title);
            listArticle = setArticleList();
            newsListAdapter.setArticleList(listArticle);
            nmListView.setAdapter(newsListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasUpdate() {
        boolean result = false;

        // The key is the class name plus the module type, for example
        // "com.evdazo.voc.module.news.ArticleListUI_9". Categories are downloaded at most once per
        // module while Constants keeps this list.
        if (Constants.hasUpdateModleList.contains(this.getClass().getCanonicalName() + "_" + moduleType)) {
            result = true;
        }
        return result;
    }

    /**
     * The contains check keeps the key from being added twice. After this runs, hasUpdate returns
     * true for this module, and later calls skip the category download.
     */
    private void setUpdateStats() {

        if (!Constants.hasUpdateModleList.contains(this.getClass().getCanonicalName() + "_" + moduleType)) {
            Constants.hasUpdateModleList.add(this.getClass().getCanonicalName() + "_" + moduleType);
        }

    }

    /**
     * Shows the cached categories at once and selects the first after 200 ms, after its button has
     * been added to the layout. Unless the module key is already recorded, it then downloads
     * categories with an empty request and rebuilds the buttons from the database.
     */
    private void initArticleCatagoryButton() {
        try {

            Listcategory = ArticleCatagoryManager.getArticleCatagoryListFromDB(this, moduleType);
            addCatagoryButtonToLayout(Listcategory);

            if (Listcategory != null && Listcategory.size() > 0) {
                mHandle.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clickCatagory(Listcategory.get(0));
                    }
                }, 200);

            }

            if (hasUpdate()) {
                LogManager.d("has update");
                return;
            } else {
                LogManager.d("need update");
            }
            showLoading();

            JSONObject request = new JSONObject();
            try {

                new GetArticleCatagoryTask().execute(new CallBack() {
                    @Override
                    public void doCallBack(Object result) {
                        // The task reports only whether saving succeeded, so the categories are
                        // reloaded from the database.
                        boolean savaResult = (Boolean) result;
                        if (savaResult) {
                            newsCatagoryButtonList = ArticleCatagoryManager.getArticleCatagoryListFromDB(ArticleListUI.this, moduleType);
                            if (newsCatagoryButtonList.size() > 0) {
                                addCatagoryButtonToLayout(newsCatagoryButtonList);
                                // The current selection is kept only if the first category's id
                                // and version are unchanged and articles are already shown. In
                                // every other case the first new category is selected.
                                if ((Listcategory != null && Listcategory.size() > 0)
                                        && newsCatagoryButtonList
                                        .get(0)
                                        .getCategoryID()
                                        .equalsIgnoreCase(
                                                Listcategory.get(0)
                                                        .getCategoryID())
                                        && (newsCatagoryButtonList
                                        .get(0)
                                        .getVersion()
                                        .equalsIgnoreCase(Listcategory
                                                .get(0)
                                                .getVersion()))
                                        && (listArticle != null && listArticle
                                        .size() > 0)) {
                                    LogManager.d("版本无变化，不需要更新");
                                } else {
                                    LogManager.d("版本变化，更新");
                                    clickCatagory(newsCatagoryButtonList.get(0));

                                }

                                // The key is recorded only when the reload found categories, so an
                                // empty list or failed save leaves the download to be tried again.
                                setUpdateStats();

                            } else {
                                showMessage("更新失败");
                            }
                            hideLoading();
                        } else {
                            hideLoading();
                            showMessage("连接服务器失败，请检查网络");
                        }

                    }
                }, this, moduleType, request);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes all buttons and adds one TextView per category. The strip is hidden when there are
     * fewer than two categories or none.
     */
    private void addCatagoryButtonToLayout(List<ArticleCategoryBean> newsCatagoryButtonList) {
        try {

            catagoryButtonLayout.removeAllViews();
            List<TextView> buttonList = new ArrayList<TextView>();
            if (newsCatagoryButtonList != null && newsCatagoryButtonList.size() > 0) {

                if (newsCatagoryButtonList.size() < 2) {
                    scrollView.setVisibility(View.GONE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                }
                categorySelectView.setVisibility(View.VISIBLE);
                for (int i = 0; i < newsCatagoryButtonList.size(); i++) {

                    final ArticleCategoryBean bean = newsCatagoryButtonList.get(i);
                    TextView categoryItem = new TextView(this);

                    // Labels are cut to two characters, for example "Sports" shows "Sp".
                    if (bean.getCategoryName().length() > 2) {
                        categoryItem.setText(bean.getCategoryName().substring(0, 2));
                    } else {
                        categoryItem.setText(bean.getCategoryName());
                    }
                    if (i == 0) {
                        categoryItem.setTextColor(Color.WHITE);
                    } else {
                        categoryItem.setTextColor(Color.BLACK);
                    }

                    categoryItem.setTextSize(16);
                    categoryItem.setBackgroundDrawable(null);
                    // The view id is the category id itself, which changeTab and the click
                    // listener match against. A non-numeric id throws here, and the catch stops
                    // adding the remaining buttons.
                    categoryItem.setId(Integer.parseInt(bean.getCategoryID()));
                    categoryItem.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(70,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(2, 0, 2, 0);
                    categoryItem.setLayoutParams(lp);

                    categoryItem.setPadding(0, 5, 0, 5);
                    catagoryButtonLayout.addView(categoryItem);
                    categoryItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Before switching, it scrolls the strip to bring a clipped button
                            // into view. For example, with screenWidth 720, a button at x 680 that
                            // is 70 wide ends at 750, so it scrolls by −(720 − 750 − 10) = 40 px
                            // to the right. A button starting left of x 10 scrolls the strip left
                            // by its width.
                            if (v.getId() != curCategoryId) {
                                int[] location = new int[2];
                                v.getLocationOnScreen(location);
                                int button_x = location[0];
                                location = new int[2];
                                scrollView.getLocationOnScreen(location);
                                int scroll_y = location[1];
                                if (v.getWidth() + button_x > screenWidth - 10) {
                                    scrollView.scrollTo(
                                            scrollView.getScrollX()
                                                    - (screenWidth - (v.getWidth() + button_x) - 10),
                                            scroll_y);
                                } else if (button_x < 10) {
                                    scrollView.scrollTo(
                                            scrollView.getScrollX() - v.getWidth(), scroll_y);
                                }
                                clickCatagory(bean);
                            }
                        }
                    });

                }
            } else {
                scrollView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets paging, moves the highlight and rebuilds the list from the database. The server is
     * asked for a first page after 200 ms only when the database returned no rows.
     */
    private void clickCatagory(final ArticleCategoryBean bean) {

        try {

            pageidex = 1;
            footerLayout.setVisibility(View.GONE);
            loadProgressBar.setVisibility(View.GONE);
            // catagoryID belongs to this instance, so each screen keeps its own selected category.
            catagoryID = bean.getCategoryID();
            changeTab(Integer.parseInt(catagoryID));
            initArticleListFromDB();

            // If setArticleList threw before assigning listArticle, this reads whatever list it
            // held before.
            if (listArticle.size() == 0) {
                mHandle.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getArticleListFormServer();
                    }
                }, 200);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_footer_content:
                loadMore();
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * Appends the next page below the smallest shown orderNum. The rows come from the database
     * when it has any, otherwise from the server.
     */
    private void loadMore() {
        try {

            loadProgressBar.setVisibility(View.VISIBLE);
            List<ArticleListBean> currentList = newsListAdapter.getArticleList();
            if (currentList.size() > 0) {
                // The cursor starts at the last item's orderNum and drops to any smaller value
                // found from the second item on. For example, orderNums 50, 40, 45 start the
                // cursor at 45 and end it at 40.
                currentMinMsgId = currentList.get(currentList.size() - 1).getOrderNum();
                for (int i = 1; i < currentList.size(); i++) {
                    if (currentMinMsgId > currentList.get(i).getOrderNum()) {
                        currentMinMsgId = currentList.get(i).getOrderNum();
                    }
                }
                Log.i("ArticleListUI", "当前列表中最小的msgID" + currentMinMsgId);
            }

            List<ArticleListBean> beans = ArticleListManager.getArticleListFromDB(this, catagoryID,
                    NEWS_LIST_PAGE_SIZE, 0, currentMinMsgId, true, moduleType);
            // The server request asks for ascending order from the cursor and for page pageidex +
            // 1. pageidex itself advances only when the response holds items.
            if (beans.size() == 0) {
                JSONObject request = new JSONObject();
                try {
                    request.put("categoryid", catagoryID);
                    request.put("size", NEWS_LIST_PAGE_SIZE);
                    request.put("sincenum", currentMinMsgId);
                    request.put("ordertype", "asc");
                    request.put("pageindex", pageidex + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new GetArticleListTask().execute(new CallBack() {
                    @Override
                    public void doCallBack(Object result) {
                        moreArticleList = null;
                        // A null result leaves moreArticleList null without a toast. The handler
                        // then hides the footer either way.
                        if (result != null) {
                            JSONObject result2 = (JSONObject) result;
                            moreArticleList = parseJSONData(result2);
                            if (moreArticleList != null) {
                                if (moreArticleList.size() > 0) {
                                    pageidex++;
                                } else {
                                    showMessage("没有更多了");
                                }
                            } else {
                                showMessage("网络异常，请检查网络");
                            }
                        }
                        mHandle.sendEmptyMessage(MSG_GET_MORE_NEWS_SUCCESS);

                    }
                }, this, request, moduleType);
            } else {
                // Rows found locally are appended without saving them again. pageidex still
                // advances, so a later server request asks for the page after them.
                if (beans.size() > 0) {
                    newsListAdapter.getArticleList().addAll(beans);
                }

                pageidex++;
                newsListAdapter.notifyDataSetChanged();
                mHandle.sendEmptyMessage(MSG_HIDE_LOADING);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list from the "info" array and sets hasMore from "hasmore". It returns an empty
     * list when "info" is not an array, and then hasMore is not touched. It returns null when
     * jObject is null or a required key is missing, because get, getInt and getString throw. Only
     * "version" and "iconurl" are optional.
     */
    protected List<ArticleListBean> parseJSONData(JSONObject jObject) {
        try {

            if (jObject != null) {
                JSONArray jArray = null;
                List<ArticleListBean> list = new ArrayList<ArticleListBean>();
                if (jObject != null) {
                    Object object = jObject.get("info");
                    if (object instanceof JSONArray) {
                        jArray = jObject.getJSONArray("info");
                        hasMore = jObject.getBoolean("hasmore");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jItem = jArray.getJSONObject(i);
                            int msgID = jItem.getInt("msgid");
                            int versionId = jItem.optInt("version");
                            int categoryID = jItem.getInt("categoryid");
                            int msgType = jItem.getInt("msgtype");
                            String title = jItem.getString("title");
                            String summary = jItem.getString("summary");
                            String iconUrl = jItem.optString("iconurl");
                            int orderNum = jItem.getInt("ordernum");
                            String source = jItem.getString("source");
                            String addTime = jItem.getString("addtime");
                            list.add(new ArticleListBean(msgID, versionId, categoryID, msgType,
                                    title, summary, iconUrl, orderNum, source, addTime, false));
                        }
                        int size = list.size();
                    }
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests the first server page with cursor 0, descending order and the current pageidex,
     * which clickCatagory has just reset to 1. The category id is sent as a number here, while
     * loadMore sends the string.
     */
    private void getArticleListFormServer() {
        try {

            int msgID = 0;
            JSONObject request = new JSONObject();
            try {
                request.put("categoryid", Integer.parseInt(catagoryID));
                request.put("size", NEWS_LIST_PAGE_SIZE);
                request.put("sincenum", msgID);
                request.put("ordertype", "desc");
                request.put("pageindex", pageidex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogManager.d("FF", "请求列表数据：" + request.toString());
            new GetArticleListTask().execute(new CallBack() {
                @Override
                public void doCallBack(Object result) {

                    if (result != null) {
                        try {
                            JSONObject result2 = (JSONObject) result;
                            // Only a true "result" flag leads to parsing and posting. A missing
                            // flag throws inside the try and nothing is shown.
                            if (result2.getBoolean("result")) {

                                newsListResult = parseJSONData(result2);
                                mHandle.sendEmptyMessage(MSG_HANDLER_NEWS_LIST_MESSAGE);
                            } else {
                                showMessage("获取数据失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, this, request, moduleType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first page from the database with cursor 0. The adapter is updated here only when
     * rows came back, but initArticleListFromDB sets the returned list anyway, even when it is
     * empty. On an exception the previous listArticle is returned.
     */
    private List<ArticleListBean> setArticleList() {
        try {

            String msgID = "0";
            listArticle = ArticleListManager.getArticleListFromDB(this, catagoryID,
                    NEWS_LIST_PAGE_SIZE, 0, Integer.parseInt(msgID), false, moduleType);
            if (listArticle.size() > 0) {
                newsListAdapter.setArticleList(listArticle);
            }
            newsListAdapter.notifyDataSetChanged();
            if (listArticle.size() >= NEWS_LIST_PAGE_SIZE) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listArticle;
    }

    /**
     * Highlights the button whose id equals categoryID and slides categorySelectView to it. The
     * target is the button's screen x plus the strip's scroll offset, less 5, clamped at 0. For
     * example, with scroll 100 and button x 40, the target is 135. The first selection moves the
     * background to 0.
     */
    private void changeTab(int categoryID) {
        try {
            curCategoryId = categoryID;
            for (int i = 0; i < catagoryButtonLayout.getChildCount(); i++) {
                TextView button = ((TextView) catagoryButtonLayout.getChildAt(i));

                if (button.getId() == categoryID) {
                    int[] location = new int[2];
                    if (lastButton != null) {
                        button.getLocationOnScreen(location);
                        toX = location[0];
                        location = new int[2];
                        lastButton.getLocationInWindow(location);
                        startX = location[0];
                        toX = toX + scrollView.getScrollX() - 5;
                        if (toX < 0) {
                            toX = 0;
                        }
                        LogManager.d("startX:" + (startX + scrollView.getScrollX()) + "   toX:"
                                + toX);
                        MoveBg.moveBackBg(categorySelectView, startX + scrollView.getScrollX(),
                                toX, 0, 0);
                    } else {
                        button.getLocationOnScreen(location);
                        toX = location[0];
                        LogManager.d("startX:0   toX:0");
                        MoveBg.moveBackBg(categorySelectView, 0, 0, 0, 0);
                    }

                    lastButton = button;
                    scrollView.invalidate();
                    final TextView tv = button;
                    // The selected label turns white 200 ms later, while all other labels turn
                    // black at once.
                    mHandle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            tv.setTextColor(Color.WHITE);

                        }
                    }, 200);

                } else {
                    button.setTextColor(Color.BLACK);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the clear on a new thread. catagoryID is read when the thread runs, not when this
     * method is called.
     */
    public void clearMessage() {
        new Thread(new Runnable() {
            public void run() {
                ArticleListManager.clearMsg(ArticleListUI.this.getApplicationContext(),
                        catagoryID, 20, moduleType);
            };
        }).start();
    }

    /**
     * position must be a valid index into listArticle, otherwise get throws and nothing here
     * catches it.
     */
    public void updateReadInDB(int position) {
        int msgId = listArticle.get(position).getMsgID();
        ArticleListManager.updateMsgIsRead(msgId, this, moduleType);
    }

    private void showMessage(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }
}
