/*
 * Runs a tabbed task screen: tab 0 shows a paged grid of tasks, tabs 1 and 2 hand off to the
 * TooMeeManager and TJSDK screens, and tab 3 shows the user's own tasks under four status pills
 * (indexes 4 to 7). setChecked is the single switch for every tab and pill; it resets paging state
 * and starts a request. getTaskList and getMyTaskList post form requests with OkHttp, and their
 * callbacks forward either the body or a failure to the handler as message codes 0 to 3, so
 * parsing and view updates run on the handler's thread. parseTaskList and parseMyTaskList fill
 * list_task and list_myTask, which the two adapters display and which childClickListener reads to
 * open detail activities. The paging fields are shared by the load-more listeners and the parsers,
 * and they decide whether a response appends rows, replaces them or rolls the page back.
 */
package com.dranonex.xiaolongmoney.fragment.makemoney;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.R;
import com.dranonex.xiaolongmoney.TooMess.TooMeeImageLoaderImpl;
import com.dranonex.xiaolongmoney.activity.task.HighPriceTaskDetailActivity;
import com.dranonex.xiaolongmoney.activity.task.QuickTaskDetailActivity;
import com.dranonex.xiaolongmoney.adapter.makemoney.MyTaskListAdapter;
import com.dranonex.xiaolongmoney.adapter.makemoney.QuickTaskListAdapter;
import com.dranonex.xiaolongmoney.base.BaseFragment;
import com.dranonex.xiaolongmoney.bean.makemoney.MyTaskListItemBean;
import com.dranonex.xiaolongmoney.bean.makemoney.MyTaskListItemEntity;
import com.dranonex.xiaolongmoney.bean.makemoney.QuickTaskListItemBean;
import com.dranonex.xiaolongmoney.bean.makemoney.QuickTaskListItemEntity;
import com.dranonex.xiaolongmoney.customer.GridDivider;
import com.dranonex.xiaolongmoney.customer.MyGridLayoutManager;
import com.dranonex.xiaolongmoney.customer.MyLinearLayoutManager;
import com.dranonex.xiaolongmoney.event.TaskSubmitSucceedEvent;
import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fc.tjcpl.sdk.TJSDK;
import com.gyf.barlibrary.ImmersionBar;
import com.mdad.sdk.mduisdk.AdManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.toomee.mengplus.manager.TooMeeManager;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers called here without a qualifier, such as initRefresh, initLoading, showToast, go2Login,
 * dateErr and sLog, come from BaseFragment or its supertypes. Views register the fragment itself
 * as their click listener, and onClick extends the inherited handler.
 */
public class Fg_Task extends BaseFragment {

    /**
     * Set in onAttach from the hosting Activity. Because of that, the (Activity) casts in the SDK
     * launch methods hold. It is also the context used for preferences, toasts, intents and
     * adapters.
     */
    private Context context;
    private LinearLayout ll_indicate_quick, ll_indicate_highPrice, ll_indicate_game, ll_indicate_mine;
    private TextView tv_indicate_quick, tv_indicate_highPrice, tv_indicate_game, tv_indicate_mine;
    private RelativeLayout rl_indicate_quick, rl_indicate_highPrice, rl_indicate_game, rl_indicate_mine;

    /**
     * refresh_task wraps the task grid and refresh_myTaskList wraps the my-task list. Each gets
     * its listeners from initRefresh, and the isTask flag picks which list those listeners drive.
     */
    private SmartRefreshLayout refresh_task, refresh_myTaskList;
    private ZLoadingDialog zLoadingDialog;
    /**
     * One client is shared by both list requests. A stalled server can keep the loading dialog up
     * for up to 100 seconds of reading before message 0 or 2 arrives.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(100, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();
    private MyGridLayoutManager layoutManager_task;
    private QuickTaskListAdapter adapter_task;
    /**
     * Backing list for adapter_task. Only the handler path changes it, and childClickListener
     * indexes it by adapter position.
     */
    private List<QuickTaskListItemEntity> list_task = new ArrayList<>();
    private RecyclerView rv_task, rv_myTaskList;

    /**
     * currentPage_task starts at 0 and is set to 1 before the first request. pageCount_task comes
     * from the server's "pagecount". For example, with pagecount 3 the load-more listener fetches
     * pages 2 and 3, then stops. A full page of 24 fills 8 rows of the 3-column grid.
     */
    private int currentPage_task = 0, pageSize_task = 24, pageCount_task = 1;
    private List<MyTaskListItemEntity> list_myTask = new ArrayList<>();
    /**
     * Paging for my tasks, under the same rules as the task grid. Its counter starts at 1, and
     * every pill switch sets it back to 1.
     */
    private int currentPage_myTask = 1, pageSize_myTask = 24, pageCount_myTask = 1;
    private LinearLayout ll_myTaskList, ll_taskList;
    private MyLinearLayoutManager layoutManager_myTask;
    private MyTaskListAdapter adapter_myTask;
    private TextView title_doing, title_checking, title_finish, title_faild;
    /**
     * checkedColor_1 is the text color of the selected top tab, and checkedColor is the text color
     * of the selected status pill. uncheckedColor is used for every item that is not selected.
     */
    private String checkedColor_1 = "#333333", checkedColor = "#FFFFFF", uncheckedColor = "#666666";
    /**
     * Holds the selected status pill, 4 to 7, and starts at 4. Switching back to tab 3 re-selects
     * it. Pull-to-refresh, load-more and the my-task click routing all read it.
     */
    private int status_2 = 4;
    /**
     * Picks which placeholder entity the task grid shows after a failure. Tab 0 and doRefreshTask
     * set it to 1 before each first-page request.
     */
    private int cid = 1;
    /**
     * Read from preferences in initView, replaced by doRefresh and cleared by doLogout. Each
     * request sends whatever value it holds at call time.
     */
    private String access_token = "";
    /**
     * Tab or pill index, 0 to 7. initView applies it by calling setChecked.
     */
    private int checked = 0;


    public Fg_Task() {

    }

    /**
     * The platform recreates fragments through the no-argument constructor. After a recreation,
     * checked therefore falls back to 0 and the quick task tab opens.
     */
    @SuppressLint("ValidFragment")
    public Fg_Task(int checked) {
        this.checked = checked;
    }

    /**
     * setChecked touches views and starts requests, so this must only run after initView. Before
     * the view exists, pass the index through the constructor instead.
     */
    public void setChecked_changePage(int index) {
        checked = index;
        setChecked(checked);
    }

    /**
     * Runs before onCreateView, so context is already set when initView reads the token from
     * preferences through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_task, container, false);
        initView(view);
        return view;
    }

    /**
     * The order matters here. The token is read first so the first request carries it. Adapters
     * are attached before setChecked, because that call may start a request whose handler message
     * updates them. The loading dialog is built before setChecked, because cases 4 to 7 show it
     * without a null check.
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        access_token = (String) SpUtils.get(context, "access_token", "");
        ll_indicate_quick = view.findViewById(R.id.ll_indicate_quick);
        tv_indicate_quick = view.findViewById(R.id.tv_indicate_quick);
        rl_indicate_quick = view.findViewById(R.id.rl_indicate_quick);
        ll_indicate_highPrice = view.findViewById(R.id.ll_indicate_highPrice);
        tv_indicate_highPrice = view.findViewById(R.id.tv_indicate_highPrice);
        rl_indicate_highPrice = view.findViewById(R.id.rl_indicate_highPrice);
        ll_indicate_game = view.findViewById(R.id.ll_indicate_game);
        tv_indicate_game = view.findViewById(R.id.tv_indicate_game);
        rl_indicate_game = view.findViewById(R.id.rl_indicate_game);
        ll_indicate_mine = view.findViewById(R.id.ll_indicate_mine);
        tv_indicate_mine = view.findViewById(R.id.tv_indicate_mine);
        rl_indicate_mine = view.findViewById(R.id.rl_indicate_mine);

        ll_taskList = view.findViewById(R.id.ll_taskList);
        refresh_task = view.findViewById(R.id.refresh_task);
        // true routes this layout's refresh and load-more to the task grid. The false below routes
        // them to my tasks.
        initRefresh(refresh_task, context, true);
        rv_task = view.findViewById(R.id.rv_task);
        ll_myTaskList = view.findViewById(R.id.ll_myTaskList);
        title_doing = view.findViewById(R.id.title_doing);
        title_checking = view.findViewById(R.id.title_checking);
        title_finish = view.findViewById(R.id.title_finish);
        title_faild = view.findViewById(R.id.title_faild);
        refresh_myTaskList = view.findViewById(R.id.refresh_myTaskList);
        initRefresh(refresh_myTaskList, context, false);
        rv_myTaskList = view.findViewById(R.id.rv_myTaskList);


        layoutManager_task = new MyGridLayoutManager(context, 3);
        rv_task.setLayoutManager(layoutManager_task);
        adapter_task = new QuickTaskListAdapter(list_task, context);
        rv_task.setAdapter(adapter_task);
        // Gives the grid spacing between cells.
        GridDivider divider = new GridDivider(0, 20);
        rv_task.addItemDecoration(divider);

        layoutManager_myTask = new MyLinearLayoutManager(context, MyLinearLayoutManager.VERTICAL, false);
        rv_myTaskList.setLayoutManager(layoutManager_myTask);
        adapter_myTask = new MyTaskListAdapter(list_myTask, context);
        rv_myTaskList.setAdapter(adapter_myTask);
        // Draws the custom_divider_1px drawable between rows of the my-task list.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_1px);
        dividerItemDecoration.setDrawable(drawable);
        rv_myTaskList.addItemDecoration(dividerItemDecoration);

        // One listener serves both adapters. The clicked child's view id tells which list the
        // position belongs to.
        adapter_task.setOnItemChildClickListener(childClickListener);
        adapter_myTask.setOnItemChildClickListener(childClickListener);

        ll_indicate_quick.setOnClickListener(this);
        ll_indicate_highPrice.setOnClickListener(this);
        ll_indicate_game.setOnClickListener(this);
        ll_indicate_mine.setOnClickListener(this);
        title_doing.setOnClickListener(this);
        title_checking.setOnClickListener(this);
        title_finish.setOnClickListener(this);
        title_faild.setOnClickListener(this);

        zLoadingDialog = initLoading(context, "loading...", Z_TYPE.ROTATE_CIRCLE);

        // Done last, so every view, adapter and the dialog it may use already exist.
        setChecked(checked);
    }

    @Override
    public void initImmersionBar() {
        // Colors the status bar with yello_end and sets the font and icon options. The settings
        // take effect when init() runs.
        ImmersionBar.with(this)
                .statusBarColor(R.color.yello_end)
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(false)
                .flymeOSStatusBarFontColor(R.color.white)
                .init();
    }

    /**
     * Later requests send an empty token. Rows already shown are not cleared here.
     */
    @Override
    public void doLogout() {
        super.doLogout();
        access_token = "";
    }

    /**
     * Wires pull-to-refresh and load-more for one list. Load-more compares the current page with
     * pageCount. With page 2 of 3 it fetches page 3. At 3 of 3 it ends the indicator and sets
     * no-more-data, which stays set until doRefreshTask, doRefreshMyTask or setChecked clears it.
     */
    public void initRefresh(final SmartRefreshLayout refreshLayout, final Context context, final boolean isTask) {
        super.initRefresh(refreshLayout, context);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (isTask) {
                    doRefreshTask();
                } else {
                    // Reloads whichever pill is selected, so a refresh never switches status.
                    doRefreshMyTask(status_2);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (isTask) {
                    if (currentPage_task < pageCount_task) {
                        doLoadMoreTask("" + cid);
                    } else {
                        refreshLayout.finishLoadMore();
                        refreshLayout.setNoMoreData(true);
                    }
                } else {
                    if (currentPage_myTask < pageCount_myTask) {
                        doLoadMoreMyTask(status_2);
                    } else {
                        refreshLayout.finishLoadMore();
                        refreshLayout.setNoMoreData(true);
                    }
                }
            }
        });
    }

    /**
     * Starts again at page 1 and clears no-more-data. parseTaskList then replaces the rows instead
     * of appending to them.
     */
    public void doRefreshTask() {
        currentPage_task = 1;
        refresh_task.setNoMoreData(false);
        cid = 1;
        getTaskList(access_token, "" + cid, currentPage_task, pageSize_task);
    }

    /**
     * Only stores the new token after the base handling. No list is reloaded here.
     */
    @Override
    public void doRefresh(String access_token) {
        super.doRefresh(access_token);
        this.access_token = access_token;
    }

    /**
     * The page is incremented before the request. Handler message 0 and an error code from the
     * server move it back, so a failed page is asked for again.
     */
    public void doLoadMoreTask(String cid) {
        currentPage_task++;
        getTaskList(access_token, cid, currentPage_task, pageSize_task);
    }

    /**
     * Maps pills 4 to 7 to request cids "0" to "3". Any other index sends nothing and ends the
     * refresh indicator as failed.
     */
    public void doRefreshMyTask(int index) {
        currentPage_myTask = 1;
        refresh_myTaskList.setNoMoreData(false);
        if (index == 4) {
            getMyTaskList(access_token, "0", currentPage_myTask, pageSize_myTask);
        } else if (index == 5) {
            getMyTaskList(access_token, "1", currentPage_myTask, pageSize_myTask);
        } else if (index == 6) {
            getMyTaskList(access_token, "2", currentPage_myTask, pageSize_myTask);
        } else if (index == 7) {
            getMyTaskList(access_token, "3", currentPage_myTask, pageSize_myTask);
        } else {
            refresh_myTaskList.finishRefresh(false);
        }
    }

    /**
     * Uses the same pill-to-cid mapping as doRefreshMyTask. The page is incremented first, and
     * message 2 or an error code from the server rolls it back.
     */
    public void doLoadMoreMyTask(int index) {
        currentPage_myTask++;
        if (index == 4) {
            getMyTaskList(access_token, "0", currentPage_myTask, pageSize_myTask);
        } else if (index == 5) {
            getMyTaskList(access_token, "1", currentPage_myTask, pageSize_myTask);
        } else if (index == 6) {
            getMyTaskList(access_token, "2", currentPage_myTask, pageSize_myTask);
        } else if (index == 7) {
            getMyTaskList(access_token, "3", currentPage_myTask, pageSize_myTask);
        } else {
            refresh_myTaskList.finishRefresh(false);
        }
    }

    /**
     * When a TaskSubmitSucceedEvent is delivered, the task grid reloads from page 1.
     */
    @Subscribe
    public void submitTaskSucceed(TaskSubmitSucceedEvent event) {
        doRefreshTask();
    }

    /**
     * Maps the four top tabs to indexes 0 to 3 and the four status pills to 4 to 7. The base
     * handler runs first, and any other view id does nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_indicate_quick:
                setChecked(0);
                break;
            case R.id.ll_indicate_highPrice:
                setChecked(1);
                break;
            case R.id.ll_indicate_game:
                setChecked(2);
                break;
            case R.id.ll_indicate_mine:
                setChecked(3);
                break;
            case R.id.title_doing:
                setChecked(4);
                break;
            case R.id.title_checking:
                setChecked(5);
                break;
            case R.id.title_finish:
                setChecked(6);
                break;
            case R.id.title_faild:
                setChecked(7);
                break;
        }
    }

    /**
     * Greys all four pills, so only the one the caller highlights next stays selected.
     */
    private void cleanStatus_MyTask() {
        title_doing.setTextColor(Color.parseColor(uncheckedColor));
        title_doing.setBackgroundResource(R.drawable.bg_round_gray);
        title_checking.setTextColor(Color.parseColor(uncheckedColor));
        title_checking.setBackgroundResource(R.drawable.bg_round_gray);
        title_finish.setTextColor(Color.parseColor(uncheckedColor));
        title_finish.setBackgroundResource(R.drawable.bg_round_gray);
        title_faild.setTextColor(Color.parseColor(uncheckedColor));
        title_faild.setBackgroundResource(R.drawable.bg_round_gray);
    }

    /**
     * Also hides both list containers. Only cases 0 and 3 call it and then show their own
     * container. Cases 1 and 2 leave the current tab on screen while the SDK screen opens.
     */
    private void cleanStatus_Task() {
        tv_indicate_quick.setTextColor(Color.parseColor(uncheckedColor));
        rl_indicate_quick.setVisibility(View.GONE);
        tv_indicate_highPrice.setTextColor(Color.parseColor(uncheckedColor));
        rl_indicate_highPrice.setVisibility(View.GONE);
        tv_indicate_game.setTextColor(Color.parseColor(uncheckedColor));
        rl_indicate_game.setVisibility(View.GONE);
        tv_indicate_mine.setTextColor(Color.parseColor(uncheckedColor));
        rl_indicate_mine.setVisibility(View.GONE);
        ll_taskList.setVisibility(View.GONE);
        ll_myTaskList.setVisibility(View.GONE);
    }

    /**
     * The single entry point for switching tabs and pills. The list cases reset their page to 1
     * and request right away, while cases 1 and 2 only launch an SDK screen.
     */
    private void setChecked(final int index) {
        switch (index) {
            case 0:
                if (zLoadingDialog != null) {
                    zLoadingDialog.show();
                }
                cleanStatus_Task();
                tv_indicate_quick.setTextColor(Color.parseColor(checkedColor_1));
                rl_indicate_quick.setVisibility(View.VISIBLE);
                ll_taskList.setVisibility(View.VISIBLE);
                cid = 1;
                currentPage_task = 1;
                // Cleared here so that load-more works again after an earlier end of the list.
                refresh_task.setNoMoreData(false);
                getTaskList(access_token, "" + cid, currentPage_task, pageSize_task);
                break;
            case 1:
                go2TooMee();
                break;
            case 2:
                go2GameTask();
                break;
            case 3:
                cleanStatus_Task();
                tv_indicate_mine.setTextColor(Color.parseColor(checkedColor_1));
                rl_indicate_mine.setVisibility(View.VISIBLE);
                ll_myTaskList.setVisibility(View.VISIBLE);
                // Re-enters setChecked with the remembered pill. On first use status_2 is 4, so
                // the "doing" pill is selected and page 1 with cid "0" is requested.
                setChecked(status_2);
                break;
            case 4:
                cleanStatus_MyTask();
                title_doing.setTextColor(Color.parseColor(checkedColor));
                title_doing.setBackgroundResource(R.drawable.bg_round_yellow2);
                status_2 = 4;
                currentPage_myTask = 1;
                refresh_myTaskList.setNoMoreData(false);
                zLoadingDialog.show();
                // The request cid here is status_2 minus 4, so 4 sends "0" and 7 sends "3".
                // doRefreshMyTask and doLoadMoreMyTask use the same mapping. Each status starts
                // again at page 1, so its first page replaces the rows of the one shown before.
                getMyTaskList(access_token, "0", currentPage_myTask, pageSize_myTask);
                break;
            case 5:
                cleanStatus_MyTask();
                status_2 = 5;
                currentPage_myTask = 1;
                title_checking.setTextColor(Color.parseColor(checkedColor));
                title_checking.setBackgroundResource(R.drawable.bg_round_yellow2);
                refresh_myTaskList.setNoMoreData(false);
                zLoadingDialog.show();
                getMyTaskList(access_token, "1", currentPage_myTask, pageSize_myTask);
                break;
            case 6:
                cleanStatus_MyTask();
                status_2 = 6;
                currentPage_myTask = 1;
                title_finish.setTextColor(Color.parseColor(checkedColor));
                title_finish.setBackgroundResource(R.drawable.bg_round_yellow2);
                refresh_myTaskList.setNoMoreData(false);
                zLoadingDialog.show();
                getMyTaskList(access_token, "2", currentPage_myTask, pageSize_myTask);
                break;
            case 7:
                cleanStatus_MyTask();
                status_2 = 7;
                currentPage_myTask = 1;
                title_faild.setTextColor(Color.parseColor(checkedColor));
                title_faild.setBackgroundResource(R.drawable.bg_round_yellow2);
                refresh_myTaskList.setNoMoreData(false);
                zLoadingDialog.show();
                getMyTaskList(access_token, "3", currentPage_myTask, pageSize_myTask);
                break;
        }
    }

    /**
     * Without READ_PHONE_STATE, this only asks for the permission with the
     * requestCode_Phone_TooMee code and opens nothing. TooMeeManager is initialised and started
     * only when the permission is already granted.
     */
    private void go2TooMee() {
        int readPHONESTATE = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (readPHONESTATE != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, StringUtil.requestCode_Phone_TooMee);
        } else {
            // Falls back to "" when no userID was ever stored.
            String userID = (String) SpUtils.get(context, "userID", "");
            Log.i("go2TooMee", "userId:" + userID);
            TooMeeManager.init(context, "YOUR_TOOMEE_APP_ID", userID, "YOUR_TOOMEE_APP_SECRET", new TooMeeImageLoaderImpl(context));
            TooMeeManager.start(context);
        }
    }

    /**
     * Initialises TJSDK with the stored user id on every call, then shows its screen over the
     * hosting Activity.
     */
    private void go2GameTask() {
        TJSDK.init("YOUR_TJSDK_APP_ID", "YOUR_TJSDK_APP_KEY", (String) SpUtils.get(context, "userID", ""));
        TJSDK.show((Activity) context);
    }

    /**
     * Reached only from a click on item_xcx_list_grade. It initialises AdManager with the user id,
     * sets the background color and opens its task list.
     */
    private void go2MiAdTask() {
        String userID = (String) SpUtils.get(context, "userID", "");
        AdManager.getInstance(context).init((Activity) context, "YOUR_MDAD_APP_ID", userID, "YOUR_MDAD_APP_KEY");
        AdManager.getInstance(context).setBackGroundColor("#FF9000");
        AdManager.getInstance(context).openWeChatTaskSetList((Activity) context);
    }

    private void initData_task() {
        adapter_task.notifyDataSetChanged();
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment, and all view and list updates below run there. Codes 0 and 1 are
     * task-grid failure and success; 2 and 3 are the same for my tasks.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                    }
                    // Both indicators are ended because the message does not say whether a refresh
                    // or a load-more started the request.
                    refresh_task.finishRefresh(false);
                    refresh_task.finishLoadMore(false);
                    showToast(context, "获取任务列表失败");
                    // When a first page fails, the list is replaced by a single entity: type 4 for
                    // cid 1, type 3 otherwise. When a later page fails, the existing rows stay, the
                    // indicators end as failed and the page goes back, so the next pull asks again.
                    if (currentPage_task == 1) {
                        list_task.clear();
                        if (cid == 1) {
                            list_task.add(new QuickTaskListItemEntity(4, null));
                        } else {
                            list_task.add(new QuickTaskListItemEntity(3, null));
                        }
                        adapter_task.notifyDataSetChanged();
                    } else {
                        currentPage_task--;
                    }
                    break;
                case 1:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                    }
                    // Ends both indicators as successful before parsing. parseTaskList alone
                    // decides the rows, even when the body carries an error code.
                    refresh_task.finishRefresh(true);
                    refresh_task.finishLoadMore(true);
                    // The body string that onResponse attached to the message.
                    String response = (String) msg.obj;
                    parseTaskList(response);
                    break;
                case 2:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                    }
                    // Unlike code 0, a failure here does not depend on cid.
                    showToast(context, "获取我的任务失败");
                    refresh_myTaskList.finishLoadMore(false);
                    refresh_myTaskList.finishRefresh(false);
                    // When the first page of my tasks fails, the list becomes a single type-2
                    // entity. A failed later page keeps the rows already shown and is asked again.
                    if (currentPage_myTask == 1) {
                        list_myTask.clear();
                        list_myTask.add(new MyTaskListItemEntity(2, null));
                        adapter_myTask.notifyDataSetChanged();
                    } else {
                        currentPage_myTask--;
                    }
                    break;
                case 3:
                    if (zLoadingDialog != null) {
                        zLoadingDialog.dismiss();
                    }
                    // Ends the indicators as successful, then parseMyTaskList decides the rows.
                    refresh_myTaskList.finishLoadMore(true);
                    refresh_myTaskList.finishRefresh(true);
                    String response2 = (String) msg.obj;
                    parseMyTaskList(response2);
                    break;
            }
        }
    };

    /**
     * The arguments are captured as finals, so later changes to the paging fields do not alter a
     * request in flight. The form carries access_token, page and pagesize. enqueue runs the
     * callbacks on OkHttp's threads, which is why results go through handler.
     */
    private void getTaskList(final String access_token, final String cid, final int currentPage, final int pageSize) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("page", currentPage + "")
                        .add("pagesize", pageSize + "")
                        .build();

                Request request = new Request.Builder()
                        .post(body)
                        .url(StringUtil.baseUrl + StringUtil.taskList)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 0 makes the handler undo or replace the failed page.
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls onResponse for every HTTP status, not only 2xx. An error
                        // page is therefore passed on too, and a non-JSON body ends in
                        // parseTaskList's JSONException branch. A body cut off midway fails the
                        // call like a network error.
                        String responseString;
                        try {
                            responseString = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        // obtainMessage takes a pooled Message that is already targeted at
                        // handler. The code is 1 and obj holds the raw body.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = responseString;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the handler's thread. Code 0 appends rows, or replaces them on page 1. Code 130
     * sends the user to login. Any other code, or malformed JSON, either shows a placeholder or
     * rolls the page back.
     */
    private void parseTaskList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                // Page 1 first clears the list and puts a type-4 entity at index 0. A first page
                // of 24 tasks therefore gives 25 entries.
                if (currentPage_task == 1) {
                    list_task.clear();
                    list_task.add(new QuickTaskListItemEntity(4, null));
                }
                JSONObject data = jsonObject.getJSONObject("data");
                // Stored before the rows are read, so the load-more guard uses the latest count.
                pageCount_task = data.getInt("pagecount");
                JSONArray jsonArray = data.getJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getString throws JSONException for a missing key, which ends the loop in
                        // the catch block. Rows appended before the bad item stay in the list.
                        JSONObject itemObject = (JSONObject) jsonArray.get(i);
                        String id = itemObject.getString("id");
                        String title = itemObject.getString("title");
                        String stock = itemObject.getString("stock");
                        String image = itemObject.getString("image");
                        String tags = itemObject.getString("tags");
                        // This local cid hides the field only inside the loop. The error branches
                        // below read the field.
                        String cid = itemObject.getString("cid");
                        String price = itemObject.getString("price");
                        String post_status = itemObject.getString("post_status");
                        String weigh = itemObject.getString("weigh");
                        String is_recommend = itemObject.getString("is_recommend");
                        QuickTaskListItemBean bean = new QuickTaskListItemBean(id, title,
                                stock, image, tags, cid, price, post_status, weigh, is_recommend);
                        // Type 0 marks a real task row that carries its bean.
                        QuickTaskListItemEntity itemEntity = new QuickTaskListItemEntity(0, bean);
                        list_task.add(itemEntity);
                    }
                    Log.i("testtest", "jsonArray:" + jsonArray.length());
                    adapter_task.notifyDataSetChanged();
                    // Returns early because the adapter was just notified, which skips the final
                    // notify.
                    return;
                } else {
                    // An empty list goes through dateErr and then the final notify. On page 1 only
                    // the type-4 entry remains. On a later page nothing is added and the page
                    // counter is kept.
                    dateErr();
                }
            } else {
                // Code 130 shows the server message and opens login. The rows and the page counter
                // stay as they were.
                if (code == 130) {
                    showToast(context, "" + msg);
                    go2Login(context);
                } else {
                    showToast(context, "" + msg);
                    if (currentPage_task == 1) {
                        list_task.clear();
                        if (cid == 1) {
                            list_task.add(new QuickTaskListItemEntity(4, null));
                        } else {
                            list_task.add(new QuickTaskListItemEntity(2, null));
                        }
                    } else {
                        currentPage_task--;
                    }
                }
            }
        } catch (JSONException e) {
            // A first page is replaced by a single placeholder. A later page keeps its rows and
            // keeps the incremented page counter.
            e.printStackTrace();
            dateErr(e);
            if (currentPage_task == 1) {
                list_task.clear();
                if (cid == 1) {
                    list_task.add(new QuickTaskListItemEntity(4, null));
                } else {
                    list_task.add(new QuickTaskListItemEntity(2, null));
                }
            }
        }
        // Notifies for every branch that did not return early.
        adapter_task.notifyDataSetChanged();
    }

    /**
     * Shared by both adapters. Each case reads the list that belongs to its view id, at the
     * adapter's position.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.item_quick_list_grade: {
                    QuickTaskListItemBean bean = list_task.get(position).getData();
                    String taskID = bean.getId();
                    String taskPrice = bean.getPrice();
                    String taskTitle = bean.getTitle();
                    String taskImage = bean.getImage();
                    // cid "1" opens the quick detail. cid "2" opens the high-price detail with an
                    // empty id. Any other cid opens nothing.
                    if (bean.getCid().equals("1")) {
                        go2QuickTaskDetail(access_token, taskID, taskPrice, taskTitle, taskImage);
                    } else if (bean.getCid().equals("2")) {
                        go2HighPriceTaskDetail(access_token, taskID, taskPrice, taskTitle, taskImage, "");
                    }
                    break;
                }
                // This grade always opens the high-price detail, whatever the bean's cid.
                case R.id.item_highprice_list_grade: {
                    QuickTaskListItemBean bean = list_task.get(position).getData();
                    String taskID = bean.getId();
                    String taskPrice = bean.getPrice();
                    String taskTitle = bean.getTitle();
                    String taskImage = bean.getImage();
                    go2HighPriceTaskDetail(access_token, taskID, taskPrice, taskTitle, taskImage, "");
                    break;
                }
                // Routes by the selected pill. Pills 4 and 7 pass the record id to the high-price
                // detail. Pill 5 passes "" instead. Pill 6 opens nothing. cid "1" opens the quick
                // detail in every routed case.
                case R.id.item_myTasakList:
                    MyTaskListItemBean bean = list_myTask.get(position).getData();
                    String cid = bean.getCid();
                    String task_id = bean.getTask_id();
                    String price = bean.getPrice();
                    String title = bean.getTitle();
                    String image = bean.getImage();
                    String id = bean.getId();
                    if (status_2 == 4 || status_2 == 7) {
                        if (cid.equals("1")) {
                            go2QuickTaskDetail(access_token, task_id, price, title, image);
                        } else {
                            go2HighPriceTaskDetail(access_token, task_id, price, title, image, id);
                        }
                    } else if (status_2 == 5) {
                        if (cid.equals("1")) {
                            go2QuickTaskDetail(access_token, task_id, price, title, image);
                        } else {
                            go2HighPriceTaskDetail(access_token, task_id, price, title, image, "");
                        }
                    }

                    break;
                case R.id.item_xcx_list_grade:
                    go2MiAdTask();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The detail screen receives the token and task fields as string extras under these keys.
     */
    private void go2QuickTaskDetail(String access_token, String taskID, String taskPrice, String taskTitle, String taskImage) {
        Intent intent = new Intent(context, QuickTaskDetailActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("taskID", taskID);
        intent.putExtra("taskPrice", taskPrice);
        intent.putExtra("taskTitle", taskTitle);
        intent.putExtra("taskImage", taskImage);
        startActivity(intent);
    }

    /**
     * Like go2QuickTaskDetail, but with an extra "id". Callers pass "" when they have no record
     * id, and parseMyTaskList fills it only for post_status "3".
     */
    private void go2HighPriceTaskDetail(String access_token, String taskID, String taskPrice, String taskTitle, String taskImage, String id) {
        Intent intent = new Intent(context, HighPriceTaskDetailActivity.class);
        intent.putExtra("access_token", access_token);
        intent.putExtra("taskID", taskID);
        intent.putExtra("taskPrice", taskPrice);
        intent.putExtra("taskTitle", taskTitle);
        intent.putExtra("taskImage", taskImage);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * The parameters hide the paging fields of the same names, so the page sent is the value at
     * call time. The form adds cid, which carries the pill mapping "0" to "3".
     */
    private void getMyTaskList(final String access_token, final String cid, final int currentPage_myTask, final int pageSize_myTask) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                RequestBody body = new FormBody.Builder()
                        .add("access_token", access_token)
                        .add("cid", cid)
                        .add("page", currentPage_myTask + "")
                        .add("pagesize", pageSize_myTask + "")
                        .build();
                Request request = new Request.Builder()
                        .url(StringUtil.baseUrl + StringUtil.getMyTask)
                        .post(body)
                        .build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Message 2 makes the handler replace page 1 with a placeholder or roll a
                        // later page back.
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A body that fails to read is routed to onFailure, which sends message 2.
                        // A readable body is sent as message 3 with the raw string in obj.
                        String responseString;
                        try {
                            responseString = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = responseString;
                        handler.sendMessage(message);
                    }
                });
            }
        }.start();
    }

    /**
     * Runs on the handler's thread and mirrors parseTaskList. The differences: page 1 starts with
     * no header entry, and every failure or empty first page becomes a single type-1 entity.
     */
    private void parseMyTaskList(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                pageCount_myTask = data.getInt("pagecount");
                JSONArray jsonArray = data.getJSONArray("list");
                // Cleared before any row is added, so page 1 replaces whatever the previous pill
                // showed.
                if (currentPage_myTask == 1) {
                    list_myTask.clear();
                }
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = (JSONObject) jsonArray.get(i);
                        String uid = json.getString("uid");
                        String post_status = json.getString("post_status");
                        String task_id = json.getString("task_id");
                        sLog("task_id==============" + task_id);
                        String title = json.getString("title");
                        String image = json.getString("image");
                        String price = json.getString("price");
                        String cid = json.getString("cid");
                        String id = "";
                        // Only rows with post_status "3" carry an "id". For the others the bean
                        // gets "".
                        if (post_status.equals("3")) {
                            id = json.getString("id");
                        }

                        MyTaskListItemBean bean = new MyTaskListItemBean(uid, post_status, task_id, title, image, price, cid, id);
                        list_myTask.add(new MyTaskListItemEntity(0, bean));
                    }
                } else {
                    // An empty first page shows a type-1 entity. An empty later page adds nothing
                    // and keeps the page counter.
                    if (currentPage_myTask == 1) {
                        list_myTask.clear();
                        list_myTask.add(new MyTaskListItemEntity(1, null));
                    }
                }

            } else {
                // Code 130 shows the message and opens login. The list and the page counter are
                // left as they were.
                if (code == 130) {
                    showToast(context, "" + msg);
                    go2Login(context);
                } else {
                    showToast(context, "" + msg);
                    if (currentPage_myTask == 1) {
                        list_myTask.clear();
                        list_myTask.add(new MyTaskListItemEntity(1, null));
                    } else {
                        currentPage_myTask--;
                    }
                }
            }
        } catch (JSONException e) {
            // Rows appended before the bad item stay on a later page. A first page is replaced by
            // the type-1 entity.
            e.printStackTrace();
            dateErr();
            if (currentPage_myTask == 1) {
                list_myTask.clear();
                list_myTask.add(new MyTaskListItemEntity(1, null));
                adapter_myTask.notifyDataSetChanged();
            }
        }
        adapter_myTask.notifyDataSetChanged();
    }

    private void initData_myTask() {
        adapter_myTask.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, whether or not go2MiAdTask ever initialised AdManager.
        AdManager.getInstance(context).onAppExit();
    }
}
