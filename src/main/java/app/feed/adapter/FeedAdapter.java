/*
 * Shows a mixed feed in a RecyclerView using nine ViewHolder classes, each paired with one integer
 * view type and one bind method. setData passes the response to rebuildItems, which wraps sticky
 * posts and then regular posts in FeedItem objects and refreshes the whole list. For each row,
 * getItemViewType reads the type from its FeedItem; onCreateViewHolder then picks the layout and
 * holder, and onBindViewHolder casts the holder back and calls the matching bind method. All
 * holders share the adapter's state: the theme colours, read when each holder is created; the two
 * listeners, read at click time; the survey answer map; and a weak activity reference used when a
 * link inside an HTML description opens another screen or app.
 */
package app.feed.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import at.evterel.br.R;
import at.evterel.br.views.company.details.DetailsActivity;

import app.feed.FeedResponse;
import app.feed.PostItem;
import app.feed.ThemeConfig;
import app.formdata.FeedItem;
import app.session.SessionManager;
import app.ui.HtmlImageGetter;
import app.ui.UiUtils;
import app.util.GeneralUtils;
import app.util.ImageLoader;
import callback.spec.OnItemClickListener;
import callback.spec.ResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Typed on the base ViewHolder so one adapter can hold every holder class below. onBindViewHolder
 * casts back using the same integer codes that onCreateViewHolder used, so the two switches must
 * stay in step or the casts will fail.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Holder for view type 0, inflated from list_item_header_view. bindHeader fills it from the
     * item's header post rather than its regular post.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View bottomBar;

        /**
         * Configured fully in the constructor, but bindHeader sets it GONE in every branch, so the
         * visible header description is the TextView.
         */
        private WebView descriptionWeb;

        private ImageView headerImage;
        private TextView badge;
        private TextView copyrightMark;
        private TextView title;
        private TextView description;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            headerImage = itemView.findViewById(R.id.header_image);
            copyrightMark = itemView.findViewById(R.id.header_image_copyright_mark);
            title = itemView.findViewById(R.id.header_title);
            description = itemView.findViewById(R.id.header_description_text);
            descriptionWeb = itemView.findViewById(R.id.header_description_web);
            // Theme colours are applied once when the holder is built, not on each bind. Recycled
            // holders keep them, and only holders created later pick up later theme values.
            description.setLinkTextColor(theme.getContentHighlightColor());

            bottomBar = itemView.findViewById(R.id.header_description_bottom);

            badge = itemView.findViewById(R.id.badge);
            // The badge is a circle in the theme badge colour, with text in the content background
            // colour. The bind methods only switch its visibility.
            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            // A transparent background lets the row's own background show behind the HTML.
            descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
            // No wide viewport, so the page lays out at the view's width. JavaScript is on, mixed
            // HTTP and HTTPS content is allowed, and caching is off, so each load comes from the
            // network.
            descriptionWeb.getSettings().setUseWideViewPort(false);
            descriptionWeb.getSettings().setJavaScriptEnabled(true);
            descriptionWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // onPageFinished here and both WebChromeClient callbacks below only call super. The
            // behaviour that matters is the URL routing in shouldOverrideUrlLoading.
            descriptionWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation started inside the description is intercepted, and
                    // returning true stops the WebView from loading it itself. URLs containing the
                    // quoted fragment open in DetailsActivity, and any other URL goes to openLink.
                    if (url.contains("news.example/wp-json")) {
                        // The menu id sent is String.valueOf(Integer.MAX_VALUE), which is
                        // "2147483647". The title is empty, the nav type is "single", and the
                        // tapped URL becomes the API link.
                        openDetails("", String.valueOf(Integer.MAX_VALUE),
                                "single", url);
                    } else {
                        openLink(url);
                    }
                    return true;
                }
            });
            descriptionWeb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            // Touches go to onWebTouch, so lifting a finger on the description counts as a tap on
            // the whole row.
            descriptionWeb.setOnTouchListener((View v, MotionEvent event) -> {
                    return onWebTouch(v, event);
            });
            // Single-column layout with both scrollbars off keeps the HTML within the row width.
            // setClickable(false) leaves taps to the touch listener set above.
            descriptionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWeb.setVerticalScrollBarEnabled(false);
            descriptionWeb.setHorizontalScrollBarEnabled(false);
            descriptionWeb.setClickable(false);

            // Row taps go through onHeaderClick, which applies the rapid-click check before
            // reporting the position.
            itemView.setOnClickListener((View v) -> {
                    onHeaderClick(v);
            });

        }

        // A tap released on the description web view counts as a click on the item.
        private boolean onWebTouch(View v, MotionEvent event) {
            // Only ACTION_UP on this exact view counts. Down and move events return false, so the
            // WebView still receives them. This path reports the click without the
            // GeneralUtils.isRapidClick check that onHeaderClick applies.
            if (v.getId() == R.id.header_description_web && event.getAction() == MotionEvent.ACTION_UP) {
                    // The position is read when the event happens, not stored at bind time, so it
                    // follows inserts and moves. While the holder is not bound to this adapter it
                    // is RecyclerView.NO_POSITION (-1).
                    int position = getBindingAdapterPosition();
                    clickListener.onItemClick(position);
                return true;
            } else return false;
        }

        private void onHeaderClick(View view) {
            // Taps that GeneralUtils.isRapidClick reports as rapid are dropped before the position
            // is read.
            if (GeneralUtils.isRapidClick()) {
                return;
            }
            int position = getBindingAdapterPosition();
            clickListener.onItemClick(position);
        }
    }


    /**
     * Holder for view type 2, a contact card. Its four buttons report to actionListener, not
     * clickListener, passing the row, its post and an action code. The row itself sets no click
     * listener here.
     */
    class TeamMemberViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private TextView callButton;
        private TextView emailButton;
        private TextView shareButton;
        private TextView moreButton;

        private TextView badge;

        /**
         * Inside the button handlers below, a local int named position hides this TextView field.
         */
        private TextView position;
        private TextView name;
        private TextView function;
        private TextView phone;
        private TextView email;

        TeamMemberViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.team_member_image);
            position = itemView.findViewById(R.id.team_member_position);
            name = itemView.findViewById(R.id.team_member_name);
            function = itemView.findViewById(R.id.team_member_function);
            phone = itemView.findViewById(R.id.team_member_phone);
            email = itemView.findViewById(R.id.team_member_email);
            callButton = itemView.findViewById(R.id.team_member_call_btn);
            emailButton = itemView.findViewById(R.id.team_member_email_btn);
            shareButton = itemView.findViewById(R.id.team_member_share_btn);
            moreButton = itemView.findViewById(R.id.team_member_more_btn);

            badge = itemView.findViewById(R.id.badge);
            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            // Phone and e-mail text can carry links, so they use the highlight colour, the same as
            // the other description views.
            phone.setLinkTextColor(theme.getContentHighlightColor());
            email.setLinkTextColor(theme.getContentHighlightColor());

            // Action codes: 1 = call, 2 = e-mail, 3 = add contact, 0 = more
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // actionListener is checked at click time, so setActionListener may be called
                    // before or after holders exist. The position is read only once the
                    // rapid-click check has passed.
                    if (!GeneralUtils.isRapidClick() && actionListener != null) {
                        int position = getBindingAdapterPosition();
                        // The post is read from the adapter's current items list at click time, so
                        // it matches what the row is showing after any setData.
                        actionListener.onResult(position, items.get(position).getPost(), 1);
                    }
                }
            });

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the call button; only the action code differs.
                    if (!GeneralUtils.isRapidClick() && actionListener != null) {
                        int position = getBindingAdapterPosition();
                        actionListener.onResult(position, items.get(position).getPost(), 2);
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the call button. In bindTeamMember only this button's look
                    // changes when both phone and e-mail are empty; the handler still reports the
                    // code.
                    if (!GeneralUtils.isRapidClick() && actionListener != null) {
                        int position = getBindingAdapterPosition();
                        actionListener.onResult(position, items.get(position).getPost(), 3);
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the call button. This button's look is never changed by
                    // bindTeamMember.
                    if (!GeneralUtils.isRapidClick() && actionListener != null) {
                        int position = getBindingAdapterPosition();
                        actionListener.onResult(position, items.get(position).getPost(), 0);
                    }
                }
            });
        }
    }


    /**
     * Holder for view type 1, inflated from list_item_event_view. Only the day number is tinted
     * with the highlight colour; the month keeps the layout's colour.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        private TextView dayText;
        private TextView monthText;
        private TextView title;
        private TextView badge;
        private TextView address;
        private TextView date;

        EventViewHolder(@NonNull View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.event_date_day);
            monthText = itemView.findViewById(R.id.event_date_month);
            title = itemView.findViewById(R.id.event_title);
            address = itemView.findViewById(R.id.event_address);
            date = itemView.findViewById(R.id.event_date);
            badge = itemView.findViewById(R.id.badge);
            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());
            dayText.setTextColor(theme.getContentHighlightColor());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row click is dropped when no click listener is set or the tap is rapid.
                    if (!GeneralUtils.isRapidClick() && clickListener != null) {
                        // Uses getAdapterPosition where the header and post holders use
                        // getBindingAdapterPosition. When this adapter is used on its own, both
                        // give the index into items.
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

        }
    }


    /**
     * Holder for view type 6, inflated from list_item_price_advantage_view. It shows a logo, a
     * title and an HTML description.
     */
    class PriceAdvantageViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;

        private TextView badge;

        private ImageView logo;
        private TextView title;
        private TextView description;

        PriceAdvantageViewHolder(@NonNull View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.list_item_view);

            logo = itemView.findViewById(R.id.list_item_logo_image);
            title = itemView.findViewById(R.id.list_item_title_text);

            description = itemView.findViewById(R.id.list_item_description_text);
            // The description can hold links from HTML, so it gets the highlight link colour once
            // here.
            description.setLinkTextColor(theme.getContentHighlightColor());
            badge = itemView.findViewById(R.id.badge);
            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GeneralUtils.isRapidClick() && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
    /**
     * Holder for view type 4. It shares list_item_post_view with types 3, 5 and 8 but is set up as
     * a title-and-badge row.
     */
    class ImagelessPostViewHolder extends RecyclerView.ViewHolder {

        private View bottomBar;

        private ImageView image;

        private WebView descriptionWeb;

        private TextView badge;
        private TextView date;
        private TextView title;
        private TextView description;

        ImagelessPostViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.post_image);

            date = itemView.findViewById(R.id.post_date);
            title = itemView.findViewById(R.id.post_title);

            description = itemView.findViewById(R.id.post_description);
            descriptionWeb = itemView.findViewById(R.id.post_description_web);

            bottomBar = itemView.findViewById(R.id.post_description_bottom);
            // The bottom bar is shown once here. bindImagelessPost never changes it, so it stays
            // visible through reuse.
            bottomBar.setVisibility(View.VISIBLE);

            badge = itemView.findViewById(R.id.badge);

            // Same WebView setup as the header holder: transparent, no wide viewport, JavaScript
            // and mixed content on, no cache.
            descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
            descriptionWeb.getSettings().setUseWideViewPort(false);
            descriptionWeb.getSettings().setJavaScriptEnabled(true);
            descriptionWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            descriptionWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The same routing as the header: the quoted fragment opens DetailsActivity,
                    // and anything else goes to openLink.
                    if (url.contains("news.example/wp-json")) {
                        openDetails("", String.valueOf(Integer.MAX_VALUE),
                                "single", url);
                    } else {
                        openLink(url);
                    }
                    return true;
                }
            });
            descriptionWeb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            descriptionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWeb.setVerticalScrollBarEnabled(false);
            descriptionWeb.setHorizontalScrollBarEnabled(false);
            descriptionWeb.setClickable(false);
            // Lifting a finger on the web description reports a row click through onWebTouch.
            descriptionWeb.setOnTouchListener((View v, MotionEvent event) -> {
                    return onWebTouch(v, event);
            });

            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            // Hidden once at creation. Holders are created per view type and bindImagelessPost
            // never shows these views, so they stay hidden when the holder is recycled.
            image.setVisibility(View.GONE);
            date.setVisibility(View.GONE);
            description.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GeneralUtils.isRapidClick() && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Only ACTION_UP on the post description WebView counts as a click. Other events return
         * false so the WebView keeps handling them, and no rapid-click check applies here.
         */
        private boolean onWebTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.post_description_web && event.getAction() == MotionEvent.ACTION_UP) {
                int position = getBindingAdapterPosition();
                clickListener.onItemClick(position);
                return true;
            } else return false;
        }
    }
    /**
     * Holder for view type 8. It uses the same post layout and WebView setup as PostViewHolder,
     * and bindWebPost fills it.
     */
    class WebPostViewHolder extends RecyclerView.ViewHolder {

        private View bottomBar;

        private WebView descriptionWeb;

        private ImageView image;
        private TextView badge;
        private TextView copyrightMark;
        private TextView date;
        private TextView title;
        private TextView description;

        WebPostViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.post_image);
            copyrightMark = itemView.findViewById(R.id.post_image_copyright_mark);
            date = itemView.findViewById(R.id.post_date);
            title = itemView.findViewById(R.id.post_title);
            description = itemView.findViewById(R.id.post_description);
            // Link colour for any anchors in the HTML-parsed preview.
            description.setLinkTextColor(theme.getContentHighlightColor());
            descriptionWeb = itemView.findViewById(R.id.post_description_web);

            bottomBar = itemView.findViewById(R.id.post_description_bottom);

            badge = itemView.findViewById(R.id.badge);

            descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
            descriptionWeb.getSettings().setUseWideViewPort(false);
            descriptionWeb.getSettings().setJavaScriptEnabled(true);
            descriptionWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            descriptionWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The same routing as the other holders: the quoted fragment opens
                    // DetailsActivity, and other links go to openLink.
                    if (url.contains("news.example/wp-json")) {
                        openDetails("", String.valueOf(Integer.MAX_VALUE),
                                "single", url);
                    } else {
                        openLink(url);
                    }
                    return true;
                }
            });
            descriptionWeb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            descriptionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWeb.setVerticalScrollBarEnabled(false);
            descriptionWeb.setHorizontalScrollBarEnabled(false);
            descriptionWeb.setClickable(false);
            // Touch handling for the web description is set after the scroll and click settings
            // here; the result is the same as in PostViewHolder.
            descriptionWeb.setOnTouchListener((View v, MotionEvent event) -> {
                    return onWebTouch(v, event);
            });

            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GeneralUtils.isRapidClick() && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Same rule as the other post holders: ACTION_UP on this WebView reports the row, and
         * other actions pass through.
         */
        private boolean onWebTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.post_description_web && event.getAction() == MotionEvent.ACTION_UP) {
                int position = getBindingAdapterPosition();
                clickListener.onItemClick(position);
                return true;
            } else return false;
        }
    }

    /**
     * Holder for view type 3, inflated from list_item_post_view and filled by bindPost.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private View bottomBar;

        private WebView descriptionWeb;

        private TextView badge;
        private TextView copyrightMark;
        private TextView date;
        private TextView title;
        private TextView description;

        PostViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.post_image);
            copyrightMark = itemView.findViewById(R.id.post_image_copyright_mark);

            date = itemView.findViewById(R.id.post_date);
            title = itemView.findViewById(R.id.post_title);

            description = itemView.findViewById(R.id.post_description);
            description.setLinkTextColor(theme.getContentHighlightColor());
            descriptionWeb = itemView.findViewById(R.id.post_description_web);

            bottomBar = itemView.findViewById(R.id.post_description_bottom);
            badge = itemView.findViewById(R.id.badge);

            descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
            descriptionWeb.getSettings().setUseWideViewPort(false);
            descriptionWeb.getSettings().setJavaScriptEnabled(true);
            descriptionWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            descriptionWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("news.example/wp-json")) {
                        openDetails("", String.valueOf(Integer.MAX_VALUE),
                                "single", url);
                    } else {
                        openLink(url);
                    }
                    return true;
                }
            });
            descriptionWeb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            // The touch listener is registered before the layout and scroll settings; those calls
            // do not depend on each other.
            descriptionWeb.setOnTouchListener((View v, MotionEvent event) -> {
                    return onWebTouch(v, event);
            });
            descriptionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWeb.setVerticalScrollBarEnabled(false);
            descriptionWeb.setHorizontalScrollBarEnabled(false);
            descriptionWeb.setClickable(false);

            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            // Row taps go through onItemClick, which applies the rapid-click check and the null
            // check.
            itemView.setOnClickListener((View v) -> {
                    onItemClick(v);
            });
        }

        /**
         * The same ACTION_UP rule as the other post holders.
         */
        private boolean onWebTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.post_description_web && event.getAction() == MotionEvent.ACTION_UP) {
                int position = getBindingAdapterPosition();
                clickListener.onItemClick(position);
                return true;
            } else return false;
        }

        /**
         * Reports getBindingAdapterPosition, unlike the anonymous handlers in the event and price
         * holders, which call getAdapterPosition.
         */
        private void onItemClick(View view) {
            if (!GeneralUtils.isRapidClick() && clickListener != null) {
                clickListener.onItemClick(getBindingAdapterPosition());
            }
        }
    }

    /**
     * Holder created for view type 5 and for any code onCreateViewHolder does not list.
     * onBindViewHolder's default branch fills it with bindFallbackPost.
     */
    class FallbackPostViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        private View bottomBar;

        private WebView descriptionWeb;

        private TextView badge;
        private TextView copyrightMark;
        private TextView date;
        private TextView title;
        private TextView description;

        FallbackPostViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.post_image);
            copyrightMark = itemView.findViewById(R.id.post_image_copyright_mark);

            date = itemView.findViewById(R.id.post_date);
            title = itemView.findViewById(R.id.post_title);

            description = itemView.findViewById(R.id.post_description);
            description.setLinkTextColor(theme.getContentHighlightColor());
            descriptionWeb = itemView.findViewById(R.id.post_description_web);

            bottomBar = itemView.findViewById(R.id.post_description_bottom);
            badge = itemView.findViewById(R.id.badge);

            descriptionWeb.setBackgroundColor(Color.TRANSPARENT);
            descriptionWeb.getSettings().setUseWideViewPort(false);
            descriptionWeb.getSettings().setJavaScriptEnabled(true);
            descriptionWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            descriptionWeb.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            descriptionWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The same routing as the other holders: the quoted fragment opens
                    // DetailsActivity, and other links go to openLink.
                    if (url.contains("news.example/wp-json")) {
                        openDetails("", String.valueOf(Integer.MAX_VALUE),
                                "single", url);
                    } else {
                        openLink(url);
                    }
                    return true;
                }
            });
            descriptionWeb.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            descriptionWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            descriptionWeb.setVerticalScrollBarEnabled(false);
            descriptionWeb.setHorizontalScrollBarEnabled(false);
            descriptionWeb.setClickable(false);
            descriptionWeb.setOnTouchListener((View v, MotionEvent event) -> {
                    return onWebTouch(v, event);
            });

            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GeneralUtils.isRapidClick() && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * The same ACTION_UP rule as the other post holders.
         */
        private boolean onWebTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.post_description_web && event.getAction() == MotionEvent.ACTION_UP) {
                int position = getBindingAdapterPosition();
                clickListener.onItemClick(position);
                return true;
            } else return false;
        }
    }

    /**
     * Holder for view type 7: a title with yes and no buttons whose selected state comes from
     * surveyAnswers.
     */
    class SurveyViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private TextView yesButton;
        private TextView noButton;

        private TextView badge;

        SurveyViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.survey_title);

            yesButton = itemView.findViewById(R.id.survey_yes_btn);
            noButton = itemView.findViewById(R.id.survey_no_btn);

            // The title is HTML-parsed in bindSurvey, so its links get the highlight colour.
            title.setLinkTextColor(theme.getContentHighlightColor());

            badge = itemView.findViewById(R.id.badge);
            badge.setBackground(UiUtils.createCircleDrawable(theme.getContentBadgeColor()));
            badge.setTextColor(theme.getContentBgColor());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row outside the two buttons reports a normal item click.
                    if (!GeneralUtils.isRapidClick() && clickListener != null) {
                        clickListener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // Answers are stored per post id: "1" = yes, "0" = no
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Answering skips the rapid-click check and the click listener. It only writes
                    // the answer and redraws the row.
                    int position = getAdapterPosition();
                    // A second tap replaces the earlier answer for the same object id, so only the
                    // latest choice is kept.
                    surveyAnswers.put(items.get(position).getPost().getObjectId(), "1");
                    // notifyItemChanged makes RecyclerView bind this row again, and bindSurvey
                    // then reads the map to set which button is selected.
                    notifyItemChanged(position);
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the yes button and stores "0" for the same key.
                    int position = getAdapterPosition();
                    surveyAnswers.put(items.get(position).getPost().getObjectId(), "0");
                    notifyItemChanged(position);
                }
            });
        }
    }


    /**
     * Both start null and are set through the public setters. Holders read them when an event
     * arrives, not when they are built.
     */
    private OnItemClickListener clickListener = null;
    private ResultListener actionListener = null;

    /**
     * Replaced with a new list on each rebuildItems. Every position a holder reports indexes into
     * whichever list is current.
     */
    private ArrayList<FeedItem> items = new ArrayList<>();

    /**
     * Keyed by post object id, held only in memory and never cleared by setData. An answer comes
     * back after a refresh whenever the same object id is in the new data.
     */
    private HashMap<String, String> surveyAnswers = new HashMap<>();

    /**
     * Set once in the constructor and read by every holder constructor. Because inner holders are
     * built from this adapter, the theme is always assigned first.
     */
    private ThemeConfig theme = null;

    /**
     * Weak, so the adapter does not keep a closed activity in memory. openLink and openDetails
     * return without doing anything once it is cleared.
     */
    private WeakReference<Activity> activityRef = null;

    public FeedAdapter(Activity activity){
        activityRef = new WeakReference<>(activity);
        // Settings come from the SessionManager singleton when the adapter is built, not each time
        // a row is bound.
        theme = SessionManager.getInstance().getSettings();
    }

    // Sticky items come first, followed by the regular items.
    private void rebuildItems(FeedResponse results) {
        // A new list rather than clear(), so a list fetched earlier through getItems keeps its old
        // contents and is no longer shown.
        items = new ArrayList<>();

        for (PostItem post : results.getStickyItems()) {
            // Only sticky posts choose a wrapper: type "veranstaltung" uses ofItem and every other
            // type uses ofPost. For example, sticky A of that type and sticky B of another type
            // become ofItem(A), ofPost(B), and then each regular post follows.
            if (post.getPostType().equals("veranstaltung"))
                items.add(new FeedItem().ofItem(post));
            else
                items.add(new FeedItem().ofPost(post));
        }

        // Regular posts are always wrapped with ofItem, whatever their post type.
        for (PostItem p : results.getItems()) {
            items.add(new FeedItem().ofItem(p));
        }

        // A full refresh, because the whole list was replaced; each visible row is bound again.
        notifyDataSetChanged();
    }

    private void bindFallbackPost(@NonNull FallbackPostViewHolder holder, int position) {
        // An empty or null URL hides the image instead of loading it. A recycled holder's old
        // image therefore stays hidden rather than showing on the wrong post.
        if (TextUtils.isEmpty(items.get(position).getPost().getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImageWithDefault(holder.itemView.getContext(),
                    items.get(position).getPost().getImageUrl(),
                    holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }

        // The badge is shown only when the post's isEnabled returns false.
        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

        // The date row shows the post's end date, and is hidden when that is empty.
        if (TextUtils.isEmpty(items.get(position).getPost().getEndDate())) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(items.get(position).getPost().getEndDate());
        }
        holder.title.setText(Html.fromHtml(items.get(position).getPost().getTitle()));

        // The web description is always hidden here, and the preview goes to the TextView. The
        // bottom bar is shown even when there is no preview.
        holder.descriptionWeb.setVisibility(View.GONE);
        holder.bottomBar.setVisibility(View.VISIBLE);
        // For example, a preview of "<b>Hi</b>" shows as bold "Hi", while an empty preview hides
        // the description but keeps the bottom bar.
        if (TextUtils.isEmpty(items.get(position).getPost().getPreview())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(Html.fromHtml(items.get(position).getPost().getPreview()));
            holder.description.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets all five texts on every bind and toggles no visibility, so recycled rows always get
     * their values replaced.
     */
    private void bindEvent(@NonNull EventViewHolder holder, int position) {
        holder.title.setText(Html.fromHtml(items.get(position).getPost().getTitle()));
        holder.address.setText(items.get(position).getPost().getEventInfo());
        holder.dayText.setText(items.get(position).getPost().getDay());
        holder.monthText.setText(items.get(position).getPost().getMonth());
        holder.date.setText(items.get(position).getPost().getDateTimeRange());

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads everything from getHeaderPost, the FeedItem's header post, not getPost.
     */
    private void bindHeader(@NonNull HeaderViewHolder holder, int position) {
        if (TextUtils.isEmpty(items.get(position).getHeaderPost().getImageUrl())) {
            holder.headerImage.setVisibility(View.GONE);
        } else {
            holder.headerImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithDefault(holder.itemView.getContext(),
                    items.get(position).getHeaderPost().getImageUrl(), holder.headerImage);
        }

        if (items.get(position).getHeaderPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }
        // An empty title hides the view, so a header can show just an image.
        if (TextUtils.isEmpty(items.get(position).getHeaderPost().getTitle())) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(Html.fromHtml(items.get(position).getHeaderPost().getTitle()));
        }

        // The web description is hidden whatever the data. Content affects only whether the bottom
        // bar and description area appear.
        holder.descriptionWeb.setVisibility(View.GONE);
        // Both fields empty hides the whole description area. With content but no preview, the
        // bottom bar shows and the text view is hidden.
        if (TextUtils.isEmpty(items.get(position).getHeaderPost().getContent())
                && TextUtils.isEmpty(items.get(position).getHeaderPost().getPreview())) {
            holder.descriptionWeb.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.GONE);
        } else {
            holder.descriptionWeb.setVisibility(View.GONE);
            holder.bottomBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(items.get(position).getHeaderPost().getPreview())) {
                holder.description.setVisibility(View.VISIBLE);

                Context context = holder.itemView.getContext();
                // The image getter receives the target TextView so it can supply drawables for
                // <img> tags in the preview.
                HtmlImageGetter imageGetter = new HtmlImageGetter(context, holder.description);
                Spannable html;
                // From API 24 the mode-flag overload is used with FROM_HTML_MODE_LEGACY; older
                // versions use the form without flags. Both pass the same image getter and no tag
                // handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    html = (Spannable) Html.fromHtml(items.get(position).getHeaderPost().getPreview(),
                            Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
                } else {
                    html = (Spannable) Html.fromHtml(items.get(position).getHeaderPost().getPreview(),
                            imageGetter, null);
                }

                holder.description.setText(html);
            } else {
                holder.description.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The title is set as plain text here, while the other bind methods parse titles with
     * Html.fromHtml. Image, date and description stay as the constructor left them.
     */
    private void bindImagelessPost(@NonNull ImagelessPostViewHolder holder, int position) {
        holder.title.setText(items.get(position).getPost().getTitle());

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

    }

    private void bindWebPost(@NonNull WebPostViewHolder holder, int position) {
        // The same image rule as bindPost: load and show when a URL exists, hide otherwise.
        if (TextUtils.isEmpty(items.get(position).getPost().getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImageWithDefault(holder.itemView.getContext(),
                    items.get(position).getPost().getImageUrl(),
                    holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

        // The end date is shown when present, as in the other post binds.
        if (TextUtils.isEmpty(items.get(position).getPost().getEndDate())) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(items.get(position).getPost().getEndDate());
        }
        holder.title.setText(Html.fromHtml(items.get(position).getPost().getTitle()));

        // The bottom bar is shown on every bind, whether or not a preview exists.
        holder.bottomBar.setVisibility(View.VISIBLE);

        // When the preview is non-empty, the web description is set GONE and the text view is
        // shown with the parsed HTML.
        if (TextUtils.isEmpty(items.get(position).getPost().getPreview())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(Html.fromHtml(items.get(position).getPost().getPreview()));
            holder.descriptionWeb.setVisibility(View.GONE);
            holder.description.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills type 3 rows. Its steps match bindFallbackPost, which fills types 5 and higher.
     */
    private void bindPost(@NonNull PostViewHolder holder, int position) {

        if (TextUtils.isEmpty(items.get(position).getPost().getImageUrl())) {
            holder.image.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImageWithDefault(holder.itemView.getContext(),
                    items.get(position).getPost().getImageUrl(),
                    holder.image);
            holder.image.setVisibility(View.VISIBLE);
        }

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(items.get(position).getPost().getEndDate())) {
            holder.date.setVisibility(View.GONE);
        } else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(items.get(position).getPost().getEndDate());
        }
        holder.title.setText(Html.fromHtml(items.get(position).getPost().getTitle()));

        // The web description is always hidden; the preview shows as HTML-parsed text, and the
        // bottom bar always shows.
        holder.descriptionWeb.setVisibility(View.GONE);
        holder.bottomBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(items.get(position).getPost().getPreview())) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setText(Html.fromHtml(items.get(position).getPost().getPreview()));
            holder.description.setVisibility(View.VISIBLE);
        }
    }

    private void bindPriceAdvantage(@NonNull PriceAdvantageViewHolder holder, int position) {
        // The logo is loaded on every bind with no empty-URL check, unlike the post binds.
        ImageLoader.loadImageWithDefault(holder.itemView.getContext(),
                items.get(position).getPost().getImageUrl(),
                holder.logo);
        holder.title.setText(Html.fromHtml(items.get(position).getPost().getTitle()));

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

        // An empty preview falls back to the post content. For example, preview "" with content
        // "<p>10%</p>" shows "10%".
        if (TextUtils.isEmpty(items.get(position).getPost().getPreview())) {
            holder.description.setText(Html.fromHtml(items.get(position).getPost().getContent()));
        } else {
            holder.description.setText(Html.fromHtml(items.get(position).getPost().getPreview()));
        }
    }

    /**
     * Fills type 7 rows. The button state is derived only from surveyAnswers, so an answer given
     * before a rebind or refresh is shown again.
     */
    private void bindSurvey(@NonNull SurveyViewHolder holder, int position) {
        holder.title.setText(Html.fromHtml(items.get(position).getPost().getTitle()));

        // Three cases: no stored answer leaves both buttons unselected, "1" selects yes, and any
        // other stored value selects no. For example, {"42": "0"} for post 42 selects no.
        if (surveyAnswers.containsKey(items.get(position).getPost().getObjectId())) {
            if (!"1".equals(surveyAnswers.get(items.get(position).getPost().getObjectId()))) {
                holder.yesButton.setSelected(false);
                holder.noButton.setSelected(true);
            } else {
                holder.yesButton.setSelected(true);
                holder.noButton.setSelected(false);
            }
        } else {
            // Both are cleared explicitly, so a recycled holder does not keep another survey's
            // selection.
            holder.yesButton.setSelected(false);
            holder.noButton.setSelected(false);
        }

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

    }

    private void bindTeamMember(@NonNull TeamMemberViewHolder holder, int position) {
        // Loads the person's image with the avatar mipmap as the default image.
        ImageLoader.loadImage(holder.itemView.getContext(), items.get(position).getPost().getImageUrl(),
                R.mipmap.icon_avatar, holder.image);
        holder.name.setText(items.get(position).getPost().getFullName());
        holder.position.setText(items.get(position).getPost().getPosition());
        holder.function.setText(items.get(position).getPost().getPersonFunction());

        if (items.get(position).getPost().isEnabled()) {
            holder.badge.setVisibility(View.GONE);
        } else {
            holder.badge.setVisibility(View.VISIBLE);
        }

        // An empty phone hides the number and greys the call button's text and icon. Its click
        // handler is unchanged, so it still reports code 1.
        if (TextUtils.isEmpty(items.get(position).getPost().getPhone1Text())) {
            holder.phone.setVisibility(View.GONE);
            holder.callButton.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    R.color.inactive_color));
            holder.callButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_call_grey,
                    0, 0);
        } else {
            holder.phone.setText(items.get(position).getPost().getPhone1Text());
            holder.phone.setVisibility(View.VISIBLE);
            holder.callButton.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    R.color.DARK_GRAY_DEEP));
            holder.callButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_call,
                    0, 0);
        }

        // The e-mail is handled like the phone, with the grey e-mail icon and inactive colour.
        if (TextUtils.isEmpty(items.get(position).getPost().getEmail1Text())) {
            holder.email.setVisibility(View.GONE);
            holder.emailButton.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    R.color.inactive_color));
            holder.emailButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_email_grey,
                    0, 0);
        } else {
            holder.email.setText(items.get(position).getPost().getEmail1Text());
            holder.email.setVisibility(View.VISIBLE);
            holder.emailButton.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    R.color.DARK_GRAY_DEEP));
            holder.emailButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_email,
                    0, 0);
        }

        // Add-contact is greyed only when both phone and e-mail are empty. For example, a phone
        // with no e-mail keeps it active.
        if (TextUtils.isEmpty(items.get(position).getPost().getEmail1Text())
                && TextUtils.isEmpty(items.get(position).getPost().getPhone1Text())) {
            holder.shareButton.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    R.color.inactive_color));
            holder.shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_add_contact_grey,
                    0, 0);
        } else {
            holder.shareButton.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    R.color.DARK_GRAY_DEEP));
            holder.shareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_add_contact,
                    0, 0);
        }

    }

    /**
     * Hands a URL to another app. If ".pdf" appears anywhere in the URL, for example
     * "…/a.pdf?x=1", it builds an application/pdf view intent wrapped in a chooser; otherwise it
     * uses a plain ACTION_VIEW intent.
     */
    private void openLink(String url) {
        if (activityRef == null || activityRef.get() == null)
            return;
        Intent intent;
        if (url.contains(".pdf")) {
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.parse(url),"application/pdf");
            intent = Intent.createChooser(target, activityRef.get().getString(R.string.str_open_with));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }
        // For PDFs the flag goes on the chooser intent, not on the inner target.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activityRef.get().startActivity(intent);
            // The slide animation is applied only when startActivity did not throw.
            activityRef.get().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, ActivityNotFoundException is caught and a short
            // toast is shown instead.
            Toast.makeText(activityRef.get(),"No application available to view this link",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens DetailsActivity with four string extras. Unlike openLink, it catches no exception from
     * startActivity.
     */
    private void openDetails(String title, String menuId, String navType, String apiLink) {

        if (activityRef == null || activityRef.get() == null)
            return;
        // The intent's component is built from the application context, but it is started from the
        // activity so the transition below applies.
        Intent intent = new Intent(activityRef.get().getApplicationContext(), DetailsActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("menuID", menuId);
        intent.putExtra("navType", navType);
        intent.putExtra("apiLink", apiLink);

        activityRef.get().startActivity(intent);
        activityRef.get().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public int getItemCount() {
        // Counts sticky and regular items together, in the order rebuildItems added them.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from each FeedItem and must be one of the codes handled in
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).getViewType();
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it show only after a notify
     * call, and a later setData replaces it.
     */
    public ArrayList<FeedItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // There is no case 5 here: type 5 and any unlisted code go to the default branch. For
        // example, type 9 creates a FallbackPostViewHolder and bindFallbackPost fills it, so the
        // cast holds.
        switch (getItemViewType(position)) {
            case 0:
                bindHeader((HeaderViewHolder) holder, position);
                break;
            case 1:
                bindEvent((EventViewHolder) holder, position);
                break;
            case 2:
                bindTeamMember((TeamMemberViewHolder) holder, position);
                break;
            case 3:
                bindPost((PostViewHolder) holder, position);
                break;
            case 4:
                bindImagelessPost((ImagelessPostViewHolder) holder, position);
                break;
            case 6:
                bindPriceAdvantage((PriceAdvantageViewHolder) holder, position);
                break;
            case 7:
                bindSurvey((SurveyViewHolder) holder, position);
                break;
            case 8:
                bindWebPost((WebPostViewHolder) holder, position);
                break;
            default:
                bindFallbackPost((FallbackPostViewHolder) holder, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Types 3, 4, 5, 8 and the default all inflate list_item_post_view; only the holder class
        // and its bind method differ. Inflating with attachToRoot false leaves adding the view to
        // RecyclerView.
        switch (viewType) {
            case 0:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header_view, parent, false));
            case 1:
                return new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_event_view, parent, false));
            case 2:
                return new TeamMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_team_member_view, parent, false));
            case 3:
                return new PostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_post_view, parent, false));
            case 4:
                return new ImagelessPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_post_view, parent, false));
            case 5:
                return new FallbackPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_post_view, parent, false));
            case 6:
                return new PriceAdvantageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_price_advantage_view, parent, false));
            case 7:
                return new SurveyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey_view, parent, false));
            case 8:
                return new WebPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_post_view, parent, false));
            default:
                return new FallbackPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_post_view, parent, false));

        }
    }

    public void setActionListener(ResultListener actionListener) {
        // Can be replaced at any time; the team member buttons use whichever listener is current
        // when tapped.
        this.actionListener = actionListener;
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        // Used by every row and web-description click; the current value is read at each tap.
        this.clickListener = itemClickListener;
    }

    /**
     * Rebuilds the whole list and notifies a full change. Like any adapter notification, call it
     * on the main thread.
     */
    public void setData(FeedResponse feedResponse) {
        rebuildItems(feedResponse);
    }

}
