/*
 * The static start methods pack a page type and its arguments into an Intent for this activity.
 * onCreate reads that intent back through createFragment, which turns the type into one fragment
 * and places it in android.R.id.content. A bean travels as the bundle from CommonBean.toBundle and
 * is rebuilt with fromBundle. The PARAM_ keys carry the other values, and their meaning depends on
 * the type: PARAM_INT is an index, a search method or a fans count. Several public methods only
 * forward to another start method. An unknown type gives no fragment, and the activity then
 * finishes at once.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.AudioBookListFrg;
import com.melnodex.child.story.ui.frg.BindPhoneCodeFrg;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.DuoWebViewFrg;
import com.melnodex.child.story.ui.frg.rv.PictureBookListFrgN;
import com.melnodex.child.story.ui.frg.StoryHomeFrg;
import com.melnodex.child.story.ui.frg.StudyListFrg;
import com.melnodex.child.story.ui.frg.search.AudioSearchMoreFrg;
import com.melnodex.child.story.ui.frg.search.BookSearchMoreFrg;
import com.melnodex.child.story.ui.frg.search.VideoSearchMoreFrg;
import com.melnodex.child.story.ui.frg.user.UserRelationHomeFrg;
import com.melnodex.child.story.ui.frg.video.VideoCollFrgN;

/**
 * 封装的activity，只作为单个Fragment的容器，按类型加载对应的Fragment。
 * Used where a page opens outside the main screen's fragment stack (search, history, collections,
 * ads).
 */
public class ContainerActivity extends DdFragmentActivity {
    /**
     * The start methods and createFragment share these extra keys; a key renamed on one side only
     * reads back as its default (0, false or null).
     */
    private static final String PARAM_TYPE = "PARAM_TYPE";
    private static final String PARAM_BEAN = "PARAM_BEAN";
    private static final String PARAM_INT = "PARAM_INT";
    private static final String PARAM_INT2 = "PARAM_INT2";
    private static final String PARAM_LONG = "PARAM_LONG";
    private static final String PARAM_FLAG = "PARAM_FLAG";
    private static final String PARAM_TEXT = "PARAM_TEXT";
    private static final String PARAM_TEXT2 = "PARAM_TEXT2";

    /**
     * The page types are stored under PARAM_TYPE, and each needs a case in createFragment. The
     * default 0, used when the extra is missing, matches none of them, so the screen closes.
     */
    private static final int TYPE_BEAN = 1;
    private static final int TYPE_AUDIO_LIST = 2;
    private static final int TYPE_CARTOON = 3;
    private static final int TYPE_CATEGORY_ITEM = 4;
    private static final int TYPE_SONG_RANK = 5;
    private static final int TYPE_BIND_PHONE = 6;
    private static final int TYPE_SEARCH_MORE = 7;
    private static final int TYPE_USER_RELATION = 8;
    private static final int TYPE_PIC_LIST = 9;
    private static final int TYPE_STUDY = 10;
    private static final int TYPE_WEB = 11;

    /**
     * Every start path goes through here, so each intent carries a type. The bean is added only
     * when it is not null, so bind phone, search, relation and web intents carry no PARAM_BEAN.
     */
    private static Intent intentFor(Context context, int type, CommonBean bean) {
        Intent itt = new Intent(context, ContainerActivity.class);
        itt.putExtra(PARAM_TYPE, type);
        if (bean != null) {
            itt.putExtra(PARAM_BEAN, bean.toBundle());
        }
        return itt;
    }

    /** Opens the page FeedItemActions gives for the bean's resource type. */
    public static void start(Activity act, CommonBean bean) {
        act.startActivity(intentFor(act, TYPE_BEAN, bean));
    }

    public static void open(Activity act, CommonBean bean) {
        start(act, bean);
    }

    /** A category item: a collection when it has children, else its cartoon list. */
    public static void start(Activity act, CommonBean bean, boolean showBack) {
        Intent itt = intentFor(act, TYPE_CATEGORY_ITEM, bean);
        // Here PARAM_FLAG means showBack; for other types the same key carries autoPlay, isChange
        // or showFans.
        itt.putExtra(PARAM_FLAG, showBack);
        act.startActivity(itt);
    }

    /** The cartoon list of the album with the given id. */
    public static void start(Activity act, int resourceId, String framePath, int rootId) {
        // Builds a bare bean that holds only the album id, frame path and root id; its bundle is
        // all the cartoon list receives.
        CommonBean bean = new CommonBean();
        bean.resourceId = resourceId;
        bean.framePath = framePath;
        bean.rootId = rootId;
        startCartoon(act, bean);
    }

    public static void startAudioBookList(Activity act, CommonBean bean, int index) {
        Intent itt = intentFor(act, TYPE_AUDIO_LIST, bean);
        itt.putExtra(PARAM_INT, index);
        act.startActivity(itt);
    }

    public static void startAudioAlbum(Activity act, CommonBean bean, int index) {
        startAudioBookList(act, bean, index);
    }

    public static void startCartoon(Activity act, CommonBean bean) {
        startCartoonWithAuto(act, bean, false);
    }

    public static void startVideoAlbum(Activity act, CommonBean bean) {
        startCartoon(act, bean);
    }

    /** autoPlay: the list starts playing its first item when loaded. */
    public static void startCartoonWithAuto(Activity act, CommonBean bean, boolean autoPlay) {
        Intent itt = intentFor(act, TYPE_CARTOON, bean);
        // Read back by the TYPE_CARTOON case and passed on as the "starAuto" argument.
        itt.putExtra(PARAM_FLAG, autoPlay);
        act.startActivity(itt);
    }

    public static void startSongRank(Activity act, CommonBean bean) {
        act.startActivity(intentFor(act, TYPE_SONG_RANK, bean));
    }

    public static void startPicList(Activity act, CommonBean bean) {
        act.startActivity(intentFor(act, TYPE_PIC_LIST, bean));
    }

    public static void startStudyAlbum(Activity act, CommonBean bean) {
        act.startActivity(intentFor(act, TYPE_STUDY, bean));
    }

    public static void startBindPhone(Activity act, boolean isChange) {
        Intent itt = intentFor(act, TYPE_BIND_PHONE, null);
        itt.putExtra(PARAM_FLAG, isChange);
        act.startActivity(itt);
    }

    /** method: the result group (15/16 videos, 10000 picture books, others audio). */
    public static void startSearchMore(Activity act, int method, String keyword, int searchSource) {
        Intent itt = intentFor(act, TYPE_SEARCH_MORE, null);
        // PARAM_INT holds the method and PARAM_INT2 the search source; createFragment picks the
        // fragment class from the method.
        itt.putExtra(PARAM_INT, method);
        itt.putExtra(PARAM_TEXT, keyword);
        itt.putExtra(PARAM_INT2, searchSource);
        act.startActivity(itt);
    }

    public static void startUserRelation(Activity act, long uid, int fansCount, int followCount, boolean showFans) {
        Intent itt = intentFor(act, TYPE_USER_RELATION, null);
        itt.putExtra(PARAM_LONG, uid);
        // Here PARAM_INT is the fans count and PARAM_INT2 the follow count.
        itt.putExtra(PARAM_INT, fansCount);
        itt.putExtra(PARAM_INT2, followCount);
        itt.putExtra(PARAM_FLAG, showFans);
        act.startActivity(itt);
    }

    public static void startWebView(Context context, String url, String title) {
        Intent itt = intentFor(context, TYPE_WEB, null);
        // The url goes under PARAM_TEXT and the title under PARAM_TEXT2.
        itt.putExtra(PARAM_TEXT, url);
        itt.putExtra(PARAM_TEXT2, title);
        context.startActivity(itt);
    }

    public static void openWebPage(Activity act, String url, String title) {
        startWebView(act, url, title);
    }

    private Fragment createFragment(Intent itt) {
        // Extras are read once for all cases. For types started without a bean, getBundleExtra
        // returns null, and that null is what fromBundle receives.
        CommonBean bean = CommonBean.fromBundle(itt.getBundleExtra(PARAM_BEAN));
        boolean flag = itt.getBooleanExtra(PARAM_FLAG, false);
        int value = itt.getIntExtra(PARAM_INT, 0);
        Fragment frg = null;
        switch (itt.getIntExtra(PARAM_TYPE, 0)) {
            case TYPE_BEAN:
                // The fragment is chosen from the bean by FeedItemActions, using the bean's own
                // frame path and root id.
                return FeedItemActions.createFragment(bean, bean.framePath, bean.rootId);
            case TYPE_AUDIO_LIST:
                return AudioBookListFrg.newInstanceAt(true, bean, value);
            case TYPE_CARTOON: {
                frg = new CartoonlistFrgN();
                // The arguments are the bean's bundle plus one boolean, so the list reads both
                // from a single Bundle.
                Bundle args = bean.toBundle();
                args.putBoolean("starAuto", flag);
                frg.setArguments(args);
                return frg;
            }
            case TYPE_CATEGORY_ITEM: {
                // A collectionCount above 0 opens a collection: 3 gives VideoCollFrgN and 0 gives
                // CartoonlistFrgN. Both receive showBack.
                frg = bean.collectionCount > 0 ? new VideoCollFrgN() : new CartoonlistFrgN();
                Bundle args = bean.toBundle();
                args.putBoolean("showBack", flag);
                frg.setArguments(args);
                return frg;
            }
            case TYPE_SONG_RANK:
                // The song rank reuses the story home fragment with all three flags set.
                return StoryHomeFrg.newInstanceWithFlags(bean, true, true, true);
            case TYPE_PIC_LIST:
                return PictureBookListFrgN.newInstance(bean);
            case TYPE_STUDY:
                frg = new StudyListFrg();
                frg.setArguments(bean.toBundle());
                return frg;
            case TYPE_BIND_PHONE:
                return BindPhoneCodeFrg.newInstance(flag);
            case TYPE_SEARCH_MORE: {
                String keyword = itt.getStringExtra(PARAM_TEXT);
                int source = itt.getIntExtra(PARAM_INT2, 0);
                // Method 16 opens VideoSearchMoreFrg and 10000 opens BookSearchMoreFrg; any other
                // value, 0 included, opens AudioSearchMoreFrg.
                if (value == 15 || value == 16) {
                    return VideoSearchMoreFrg.newInstance(value, keyword, source);
                } else if (value == 10000) {
                    return BookSearchMoreFrg.newInstance(value, keyword, source);
                }
                return AudioSearchMoreFrg.newInstance(value, keyword, source);
            }
            case TYPE_USER_RELATION:
                // The request code is taken from this activity when the fragment is created.
                return UserRelationHomeFrg.newInstance(itt.getLongExtra(PARAM_LONG, 0), value,
                        itt.getIntExtra(PARAM_INT2, 0), flag, getRequestCode());
            case TYPE_WEB:
                // The arguments go title first, then url.
                return DuoWebViewFrg.newInstance(itt.getStringExtra(PARAM_TEXT2), itt.getStringExtra(PARAM_TEXT));
            // An unknown type yields null, and onCreate then finishes.
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment frg = createFragment(getIntent());
        // With no fragment there is nothing to show, so the activity closes rather than stay
        // blank.
        if (frg == null) {
            finish();
            return;
        }
        // The fragment fills the activity's content view, so this activity sets no layout of its
        // own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, frg).commit();
    }
}
