/*
 * Shows the posts of one menu entry as a paged, pull-to-refresh list, and opens an entry's
 * details, contact card, link or form when it is tapped. The menu arrives through SessionManager:
 * newInstance stores it and loadData reads it back. Pages are requested from RequestLauncher and
 * come back as EventCategoryLoaded on the main thread, where they replace or extend category
 * before being pushed into the adapter. Read state is kept both in the PostItem enabled flag and
 * in the menu's new-id list, and a sticky badge reset is posted once no new ids remain. Events
 * reach the fragment only between onStart and onStop.
 */
package app.ui2;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.evterel.br.R;
import at.evterel.br.events.EventCategoryLoaded;
import at.evterel.br.events.EventMenuContentLoaded;
import at.evterel.br.events.EventMenuContentRead;
import at.evterel.br.events.EventMenuReloaded;
import at.evterel.br.events.EventReloadCategory;
import at.evterel.br.events.EventUpdateTabBadge;
import at.evterel.br.views.company.details.ContactDetailsActivity;
import at.evterel.br.views.company.details.DetailsActivity;
import at.evterel.br.views.company.details.WebViewActivity;

import app.feed.FeedResponse;
import app.feed.NavItem;
import app.feed.PostItem;
import app.feed.adapter.FeedAdapter;
import app.session.RequestLauncher;
import app.session.SessionManager;
import app.ui.VcfExportTask;
import app.util.EventBusHelper;
import app.util.Logger2;
import callback.spec.OnItemClickListener;
import callback.spec.ResultListener;
import ui.base.BaseFragment;
import app.repository.MenuRepository;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/*
Show menu Category in a list and loads the details when clicked.
 */

public class CategoryFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout = null;
    private RecyclerView recyclerView = null;
    private FeedAdapter adapter = null;
    /**
     * The menu entry this list belongs to. Every event handler compares its nav item id with the
     * event's, so results for other lists are ignored.
     */
    private NavItem menu = null;
    /**
     * All posts loaded so far. It stays null until the first page arrives, and loadCategory uses
     * that to decide whether to fetch.
     */
    private FeedResponse category = null;
    private LinearLayoutManager layoutManager = null;

    // This handles read state notifications for the category view
    private void markItemRead(int pos) {
        // Adapter positions put sticky items first, so the post index is shifted by their count.
        // With 2 sticky items, a tap at position 5 reads items index 3, and any position below 2
        // is a sticky item and changes nothing.
        int readItemPos = pos - category.getStickyItems().size();
        Logger2.e("readItemPos: " + readItemPos);

        if (readItemPos >= 0) {
            final PostItem content = category.getItems().get(readItemPos);
            Logger2.e("content.isRead(): " + content.isEnabled());
            if (!content.isEnabled()) {
                content.setEnabled(true);
                menu.removeNewId(content.getObjectId());
                // The whole category is pushed again so the row redraws as read.
                adapter.setData(category);
                Logger2.e("menu.getUnreadIds(): " + menu.getNewCount());
                // getNewIds holds the remaining unread ids, and its size becomes the stored
                // count.
                int count = menu.getNewIds().size();
                Logger2.e("count: " + count);
                menu.setNewCount(count);

                // The badge reset is posted sticky, so a subscriber that registers later still
                // receives the zero count.
                if (count <= 0) {
                    EventBusHelper.postSticky(new EventUpdateTabBadge(menu, 0));
                }
            }
        }
    }

    // This handles read state notifications for details activity view
    private void markContentRead(String id) {
        // Only regular items are searched, not sticky ones, and the loop stops at the first
        // matching id.
        for (PostItem content : category.getItems()) {
            // Content item found in the category
            if (content.getObjectId().equals(id)) {
                Logger2.e("content.isRead(): " + content.isEnabled());
                // If it wasn't read before
                if (!content.isEnabled()) {
                    content.setEnabled(true);
                    adapter.setData(category);
                }
                break;
            }
        }

        // The id leaves the menu's new-id list even when no loaded item carries it, so content
        // from a page not yet loaded still lowers the count.
        menu.removeNewId(id);

        Logger2.e("menu.getUnreadIds(): " + menu.getNewCount());
        int count = menu.getNewIds().size();
        Logger2.e("count: " + count);
        menu.setNewCount(count);

        if (count <= 0) {
            EventBusHelper.postSticky(new EventUpdateTabBadge(menu, 0));
        }
    }

    private void openLink(String url) {
        Intent intent;
        // Any URL containing ".pdf" anywhere is sent with the PDF MIME type through a chooser, and
        // every other URL becomes a plain VIEW intent. The new-task flag is set on the final
        // intent, which for PDFs is the chooser.
        if (url.contains(".pdf")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "application/pdf");
            intent = Intent.createChooser(intent, getString(R.string.str_open_with));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startOrShowNoApp(intent);
    }

    // Open the contact details view
    private void openContact(PostItem content) {
        // The menu and post are handed to the activity through SessionManager, not as intent
        // extras.
        SessionManager.getInstance().setPendingMenuWithContent(menu, content);
        Intent intent = new Intent(getAppContext(), ContactDetailsActivity.class);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Open details ui for this menu item
    private void openDetails(PostItem content) {
        SessionManager.getInstance().setPendingMenuWithContent(menu, content);
        Logger2.e("start details: " + menu.getTitle());
        Intent intent = new Intent(getAppContext(), DetailsActivity.class);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Open form view
    private void openWebView(String formUrl, boolean isForm) {
        Intent intent = new Intent(getAppContext(), WebViewActivity.class);
        // WebViewActivity gets the link and the form flag only as these two extras.
        intent.putExtra("webLink", formUrl);
        intent.putExtra("isForm", isForm);
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setupAdapter() {
        // The adapter and its listeners are built once per fragment instance. Later calls only
        // reattach that same adapter to a recreated RecyclerView.
        if (adapter == null) {
            adapter = new FeedAdapter(getActivity());

            adapter.setClickListener(new OnItemClickListener() {

                private void openItem(int index) {
                    PostItem content = adapter.getItems().get(index).getPost();
                    if (content != null) {
                        // A post with a form opens the form in-app only while the form is enabled,
                        // and otherwise opens its link externally. Every other post goes to
                        // DetailsActivity.
                        if (content.getPostType().equals("post") && content.hasForm()) {
                            if (content.isFormEnabled()) {
                                openWebView(content.getLinkUrl(), content.hasForm());
                            } else {
                                openLink(content.getLinkUrl());
                            }
                        } else {
                            openDetails(content);
                        }
                    } else {
                        // Rows without a primary post open their secondary post's details instead.
                        openDetails(adapter.getItems().get(index).getSecondaryPost());
                    }
                }

                @Override
                public void onItemClick(final int position) {
                    // The row is marked read first. Opening is then posted to the RecyclerView's
                    // queue, so it runs after the current click handling returns.
                    markItemRead(position);
                    recyclerView.post(() -> openItem(position));
                }
            });

            // Handles the contact, phone, mail and vCard buttons of a list item
            adapter.setActionListener(new ResultListener() {
                @Override
                public void onResult(int pos, PostItem feed, int action) {
                    // Adapter action codes are 0 contact card, 1 dial phone1, 2 mail to email1 and
                    // 3 export and view a vCard. Only code 0 marks the row as read, and an unknown
                    // code does nothing.
                    switch (action) {
                        case 0:
                            markItemRead(pos);
                            openContact(feed);
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(feed.getPhone1())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + feed.getPhone1()));
                                startOrShowNoApp(intent);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(feed.getEmail1())) {
                                String recipient = feed.getEmail1();
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startOrShowNoApp(intent);
                            }
                            break;
                        case 3:
                            // The export runs when the entry has an email or a phone number, as the
                            // adapter greys the button only when both are empty.
                            if (!TextUtils.isEmpty(feed.getEmail1()) || !TextUtils.isEmpty(feed.getPhone1())) {
                                VcfExportTask exportTask = new VcfExportTask(getAppContext(), new VcfExportTask.VcfExportCallback() {
                                    @Override
                                    public void onExported(File file) {
                                        // The FileProvider authority is the package name, which
                                        // has to match the provider the app declares. The read
                                        // grant lets the chosen viewer open the exported file.
                                        Uri vCardUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName(), file);
                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                        sendIntent.setDataAndType(vCardUri, "text/x-vcard");
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivity(sendIntent);
                                    }
                                });
                                exportTask.execute(feed);
                            }
                            break;
                    }
                }
            });
        }

        // The adapter is attached only once views exist and the list has none yet, so calling
        // setupAdapter again does not attach it twice.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    // Load content items for category
    private void loadCategory() {
        Logger2.e("start loadCategory");
        // Only a fragment without loaded data fetches, so later onStart calls keep the current
        // list. Because category is null inside this block, pos is always 0 here. The
        // EventCategoryLoaded handler hides the progress indicator again.
        if (category == null) {
            if (menu != null && !TextUtils.isEmpty(menu.getSelfLink())) {
                setProgressVisible(true);
                int pos = category == null ? 0 : category.getItems().size();
                RequestLauncher.getInstance().loadCategoryPage(menu, menu.getSelfLink(), pos);
            }
        }
    }

    /**
     * The menu item is passed through SessionManager, and loadData reads it back with
     * getNextMenu.
     */
    public static CategoryFragment newInstance(NavItem menuItem) {
        // The fragment picks up whichever menu is in the shared session when its loadData runs.
        SessionManager.getInstance().setNextMenu(menuItem);
        return new CategoryFragment();
    }


    private void loadMoreCategory() {
        // The next page starts at the count of regular items already loaded. With 20 of 45 loaded,
        // the request uses offset 20, and the result is added after those 20.
        setProgressVisible(true);
        int pos = category == null ? 0 : category.getItems().size();
        RequestLauncher.getInstance().loadCategoryPage(menu, menu.getSelfLink(), pos);
    }

    // Reload the list from its first item
    private void reloadCategory() {
        Logger2.e("reloadCategory: " + menu.getSelfLink());
        if (menu != null && !TextUtils.isEmpty(menu.getSelfLink())) {
            // Offset 0 makes the EventCategoryLoaded handler replace the list instead of extending
            // it.
            RequestLauncher.getInstance().loadCategoryPage(menu, menu.getSelfLink(), 0);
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

    // first loaded
    @Override
    protected void loadData() {
        // The refresh listener reads menu at refresh time, so it sees the value assigned below. It
        // does nothing while menu is still null.
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if (menu == null) return;

                // Menus whose subsite is "tab" are refreshed through reloadMenu. All
                // others reload from offset 0, which replaces the list.
                if (menu.getSubsite().equals("tab")) {
                    RequestLauncher.getInstance().reloadMenu(menu);
                } else {
                    RequestLauncher.getInstance().loadCategoryPage(menu, menu.getSelfLink(), 0);
                }
            }
        });

        // The menu stored by newInstance is read here, and every later use of menu in this
        // fragment depends on this assignment.
        menu = SessionManager.getInstance().getNextMenu();
        layoutManager = new LinearLayoutManager(getAppContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrollingDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Paging fires only when scrolling settles with the very last row fully
                    // visible and the last scroll moving down; with 20 rows, position 19 must be
                    // fully shown. More is requested only while fewer items are loaded than the
                    // server's total.
                    int lastVisibleItemPos = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    if (lastVisibleItemPos == totalItemCount - 1 && scrollingDown) {
                        if (category.getItems().size() < category.getTotal()) {
                            loadMoreCategory();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest scroll delta counts, so a final upward nudge blocks paging until
                // the next downward scroll.
                scrollingDown = (dy > 0);
            }
        });
        setupAdapter();

        // After the view is recreated, an already loaded category is shown again without a new
        // request.
        if (category != null) {
            adapter.setData(category);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCategoryLoaded event) {
        // The progress indicators are cleared before the menu check, so a result for any menu
        // stops this list's spinners.
        setProgressVisible(false);

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (menu == null || !menu.getNavItemId().equals(event.menu.getNavItemId())) return;
        FeedResponse jsonCategory = event.jsonCategory;
        // With no prior data or an offset of 0 or below, the list is replaced. A later page gets
        // the existing items put in front of its own, so 20 loaded plus a 20-item page gives 40 in
        // their original order.
        if (category == null || event.offset <= 0) {
            category = jsonCategory;
        } else {
            jsonCategory.prependItems(category.getItems());
            category = jsonCategory;
        }

        menu.setParent(category); // to find new-badge

        // Open a single item directly unless it is a faq, event or team member item.
        if ((category.getStickyItems().size() == 0) &&
            (category.getItems().size() == 1) &&
            !"faq".equals(category.getItems().get(0).getPostType()) &&
            !"veranstaltung".equals(category.getItems().get(0).getPostType()) &&
            !"teammitglied".equals(category.getItems().get(0).getPostType())
        ) {
            String targetLink = "";
            boolean isListItem = false;

            // A link URL wins over a self link. A self link is requested as menu content instead
            // of being shown in a web page.
            if (category.getItems().size() == 1) {
                if (!TextUtils.isEmpty(category.getItems().get(0).getLinkUrl())) {
                    targetLink = category.getItems().get(0).getLinkUrl();
                } else if (!TextUtils.isEmpty(category.getItems().get(0).getSelfLink())) {
                    targetLink = category.getItems().get(0).getSelfLink();
                    isListItem = true;
                }
            } else if (category.getStickyItems().size() == 1) {
                if (!TextUtils.isEmpty(category.getStickyItems().get(0).getLinkUrl())) {
                    targetLink = category.getStickyItems().get(0).getLinkUrl();
                } else if (!TextUtils.isEmpty(category.getStickyItems().get(0).getSelfLink())) {
                    targetLink = category.getStickyItems().get(0).getSelfLink();
                    isListItem = true;
                }
            }

            if (!TextUtils.isEmpty(targetLink)) {
                if (isListItem) {
                    // The answer arrives as EventMenuContentLoaded. The handler below swaps this
                    // fragment for DetailsFragment when that event is a replace for this menu.
                    RequestLauncher.getInstance().loadMenuContent(menu, targetLink, false, true, true);
                } else {
                    FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
                    if (!TextUtils.isEmpty(targetLink) && targetLink.contains(".pdf")) {
                        // For a PDF, this fragment is removed and the file opens externally. Any
                        // other link replaces this fragment with WebFragment, tagged
                        // with the menu key.
                        ft.remove(this).commit();
                        openLink(targetLink);
                    } else {
                        ft.replace(R.id.fragment_container, WebFragment.newInstance(menu.getTitle(), targetLink, false), menu.getNavItemId()).commit();
                    }
                }
            }
            // The adapter is left untouched in this branch, so the list stays empty if the single
            // item has neither link.
            return;
        }

        adapter.setData(category);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuContentLoaded event) {
        // Only replace events for this menu are taken. The content is stored in the session for
        // DetailsFragment's loadData to read, and the new fragment takes this one's container and
        // tag.
        if (menu != null && event.isReplace && menu.getNavItemId().equals(event.menu.getNavItemId())) {
            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
            SessionManager.getInstance().setNextMenuWithContent(menu, event.jsonContent);
            Fragment pagerFragment = DetailsFragment.newInstance();
            fragmentTransaction.replace(R.id.fragment_container, pagerFragment, menu.getNavItemId()).commit();
        }
    }

    // Handles read state notifications for content of this menu
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuContentRead event) {
        if (menu != null && event.menu.getNavItemId().equals(menu.getNavItemId())) {
            // The sticky event is removed once consumed, so it is not applied again on the next
            // registration. Read events for other menus stay sticky for their own list.
            EventBusHelper.removeSticky(EventMenuContentRead.class);
            markContentRead(event.contentId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMenuReloaded event) {
        Logger2.e("menu reloaded!!!!!!!!!!!!!!!!");
        if (menu == null || !event.menu.getNavItemId().equals(menu.getNavItemId())) {
            return;
        }

        // Offset 0 makes the result replace the whole list.
        RequestLauncher.getInstance().loadCategoryPage(menu, menu.getSelfLink(), 0);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventReloadCategory event) {
        // Take over the unread ids of the matching menu item and reload
        Logger2.e("start reloadCategory - menu == null: " + (menu == null));
        if (menu == null) {
            return;
        }

        // Only the first repository entry with the same nav item id is used. If none matches,
        // nothing is copied and no reload happens.
        ArrayList<NavItem> all = MenuRepository.getInstance().getMenuItems();
        for (NavItem nItem : all) {
            if (menu.getNavItemId().equals(nItem.getNavItemId())) {
                Logger2.e("need reload content - menu id: " + menu.getNavItemId() + " - " + nItem.getNavItemId() + "; unread ids: " + menu.getNewIds().size() + " - " + nItem.getNewIds().size());
                menu.setNewIds(nItem.getNewIds());
                reloadCategory();
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration comes before the load, so pending sticky read and reload events are
        // delivered first.
        EventBusHelper.registerIfAbsent(this);
        loadCategory();
    }

    @Override
    public void onStop() {
        // Results that arrive while stopped are not handled. Sticky ones are delivered again on
        // the next registration.
        EventBusHelper.unregisterIfRegistered(this);
        super.onStop();
    }

}
