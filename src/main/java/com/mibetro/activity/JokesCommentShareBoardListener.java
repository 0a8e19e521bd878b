/*
 * Builds and starts a share for the platform picked on the share board. The joke title is the
 * text, results go to the activity's shareListener, and picture jokes also carry their image.
 */
package com.mibetro.activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

/**
 * Share board choice: shares the joke title, with the picture for picture jokes.
 */
class JokesCommentShareBoardListener implements ShareBoardlistener {

    final JokesCommentActivity activity;

    JokesCommentShareBoardListener(JokesCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(share_media)
                .setCallback(activity.shareListener)
                .withText(activity.joke.getTitle());
        // type_id 2 is the only type that attaches media; every other type shares the title alone.
        if (activity.joke.getType_id() == 2) {
            String image = activity.joke.getImage();
            // Relative image paths are prefixed with the site host, the same way the full-size
            // picture viewer builds its URL.
            shareAction.withMedia(new UMImage(activity, image.startsWith("http") ? image : "http://www.jokesite.example" + image));
        }
        shareAction.share();
    }
}
