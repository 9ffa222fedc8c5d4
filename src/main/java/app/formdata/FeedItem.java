package app.formdata;

import app.feed.PostItem;

/**
 * One row of the feed list. A sticky post (ofPost) is a header row that carries no primary post;
 * an item (ofItem) gets its view type from its post type: 0 header, 1 event, 2 team member,
 * 3 post, 4 faq (title only), 6 price advantage (vorteil), 7 survey (umfrage), 8 web post (a post
 * with a "form" flag, which opens its permalink).
 */
public class FeedItem {
    private PostItem post = null;
    private PostItem headerPost = null;
    private int viewType = 3;

    public FeedItem ofItem(PostItem post) {
        this.post = post;
        switch (post.getPostType()) {
            case "veranstaltung":
                viewType = 1;
                break;
            case "teammitglied":
                viewType = 2;
                break;
            case "faq":
                viewType = 4;
                break;
            case "vorteil":
                viewType = 6;
                break;
            case "umfrage":
                viewType = 7;
                break;
            case "post":
                viewType = post.hasForm() ? 8 : 3;
                break;
            default:
                viewType = 3;
                break;
        }
        return this;
    }

    public FeedItem ofPost(PostItem post) {
        this.headerPost = post;
        viewType = 0;
        return this;
    }

    public PostItem getPost() {
        return post;
    }

    public PostItem getHeaderPost() {
        return headerPost;
    }

    public PostItem getSecondaryPost() {
        return headerPost;
    }

    public int getViewType() {
        return viewType;
    }
}
