package app.ui2;

import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.br.R;
import at.evterel.br.events.EventPushMessageAllRead;
import at.evterel.br.events.EventPushMessagesLoaded;
import at.evterel.br.views.company.details.PushMessageDetailsActivity;

import app.feed.PostItem;
import app.feed.adapter.PushMessageAdapter;
import app.repository.MenuRepository;
import app.session.RequestLauncher;
import app.session.SessionManager;
import app.ui.AdapterUpdateCallback;
import app.ui.ContactDiffCallback;
import app.util.EventBusHelper;
import app.util.ToastHelper;
import push.PushLogStore;
import ui.base.BaseFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The push center: lists the push messages of MenuRepository, reloads them on every start and on
 * swipe, and opens one in PushMessageDetailsActivity by its index. An "apiLink" argument (a push
 * the user chose to read) opens that message once.
 */
public class PushCenterFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView = null;
    private PushMessageAdapter adapter = null;

    private void openDetails(Intent intent) {
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The list is diffed against the repository's messages, so only changed rows are redrawn, and
     * the list scrolls to the first new message.
     */
    private void showMessages() {
        ArrayList<PostItem> messages = new ArrayList<>(MenuRepository.getInstance().getPushMessages());
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new ContactDiffCallback(adapter.getItems(), messages));
        adapter.setItems(messages);
        AdapterUpdateCallback updateCallback = new AdapterUpdateCallback();
        updateCallback.setAdapter(adapter);
        diff.dispatchUpdatesTo(updateCallback);
        if (updateCallback.getFirstInsertedPosition() >= 0) {
            recyclerView.scrollToPosition(updateCallback.getFirstInsertedPosition());
        }
    }

    @Override
    protected void setupViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_view;
    }

    @Override
    protected void loadData() {
        // the center lies over the menu fragments, which stay visible below it
        rootView.setBackgroundColor(SessionManager.getInstance().getSettings().getContentBgColor());
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppContext()));
        if (adapter == null) {
            adapter = new PushMessageAdapter();
            adapter.setClickListener(position -> openDetails(new Intent(getAppContext(), PushMessageDetailsActivity.class).putExtra("index", position)));
        }
        recyclerView.setAdapter(adapter);
        showMessages();
        refreshLayout.setOnRefreshListener(() -> RequestLauncher.getInstance().loadPushMessages(0, false));

        String apiLink = getArguments() == null ? null : getArguments().getString("apiLink");
        if (!TextUtils.isEmpty(apiLink)) {
            getArguments().remove("apiLink");
            openDetails(new Intent(getAppContext(), PushMessageDetailsActivity.class).putExtra("apiLink", apiLink));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPushMessagesLoaded event) {
        refreshLayout.setRefreshing(false);
        if ("success".equals(event.code)) {
            showMessages();
        } else {
            ToastHelper.showErrorToast(getAppContext(), event.message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventPushMessageAllRead event) {
        for (PostItem message : MenuRepository.getInstance().getPushMessages()) {
            PushLogStore.markAsRead(message.getObjectId());
            message.setEnabled(true);
        }
        adapter.setItems(new ArrayList<>(MenuRepository.getInstance().getPushMessages()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.registerIfAbsent(this);
        refreshLayout.setRefreshing(true);
        RequestLauncher.getInstance().loadPushMessages(0, false);
    }

    @Override
    public void onStop() {
        EventBusHelper.unregisterIfRegistered(this);
        super.onStop();
    }
}
