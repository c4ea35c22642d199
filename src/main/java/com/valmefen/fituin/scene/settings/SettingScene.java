/*
 * The settings screen. It builds a fixed list of rows and adds a logout group only when the store
 * holds a member number. The rows are shown in a list view fed by SettingAdapter, and every row
 * tap arrives in onClick, keyed by the row's layer, which is its item id. Resume and pause report
 * the page to an event tracker, but only in the China region build.
 */
package com.valmefen.fituin.scene.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.analytics.tracking.EventTracker;
import com.facebook.Session;
import com.valmefen.fituin.AppConfig;
import com.valmefen.fituin.R;
import com.valmefen.fituin.scene.tutorial.Tutorial;
import com.valmefen.fituin.sns.qq.QQAuthActivity;
import com.valmefen.fituin.sns.weibo.WeiboTokenKeeper;
import com.valmefen.fituin.ui.activity.FituinActivity;
import com.valmefen.fituin.ui.activity.WebViewActivity;
import com.valmefen.fituin.util.AppUtils;
import com.valmefen.fituin.util.Prefs;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.animation.AnimationBuilder;
import com.valmefen.mcgraphics.view.CgListView;
import com.valmefen.mcgraphics.view.FittingMenuView;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;
import com.valmefen.mcgraphics.view.SpriteClickListener;
import com.valmefen.mcgraphics.view.SpriteNode;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class SettingScene extends Scene implements SpriteClickListener {
    /**
     * The preference store, shared with SettingAdapter, which reads switch states from it on bind.
     */
    Prefs store;
    private CgListView listView;
    private FittingMenuView toolbar;
    /**
     * Rows in display order. The field is package-visible so SettingAdapter can read it by
     * position for count, id, type and item.
     */
    ArrayList<SettingItem> items;
    private AnimationBuilder slideOutAnimation;
    private AnimationBuilder slideInAnimation;

    // item types: 0 header, 1 text, 2 switch
    private static final SettingItem[] MENU_ITEMS = new SettingItem[] {
            // settings
            new SettingItem(0, 0, R.string.menu_settings_introduce),
            new SettingItem(1, 20, R.string.menu_settings_homepage),
            new SettingItem(1, 21, R.string.menu_settings_user_agreement),
            new SettingItem(1, 22, R.string.menu_settings_privacy_policy),
            new SettingItem(1, 23, R.string.menu_settings_customer_service),
            new SettingItem(0, 0, R.string.menu_settings),
            new SettingItem(2, 13, R.string.alert_intro_skip, 0, 0, "settings_skip_intro"),
            new SettingItem(1, 12, R.string.menu_settings_show_tutorial), };

    /**
     * A blank header, used as a spacer, followed by the logout row with id 2. These are appended
     * after the menu only when a member number is stored.
     */
    private static final SettingItem[] LOGOUT_ITEMS = new SettingItem[] {
            // user
            new SettingItem(0, 0, 0), new SettingItem(1, 2, R.string.menu_settings_logout), };

    public SettingScene(RenderContext renderContext, SceneArgs args) {
        super(renderContext, args);

        this.slideOutAnimation = new AnimationBuilder(renderContext);
        // Hidden, the scene slides out to the right edge over 250 ms; shown, it slides back in over
        // 300 ms after a 200 ms delay.
        this.slideOutAnimation.move(0.0F, getWidth(), 0.0F, 0.0F).alpha(1.0F, 0.5F).setDuration(250L);
        setHideAnimation(this.slideOutAnimation);

        this.slideInAnimation = new AnimationBuilder(renderContext);
        // The scene enters from one full width to the right and fades from half to full alpha;
        // leaving is the reverse, fading from 1 to 0.5.
        this.slideInAnimation.move(getWidth(), 0.0F, 0.0F, 0.0F).alpha(0.5F, 1.0F).setDuration(300L).setDelay(200L);
        setShowAnimation(this.slideInAnimation);

        this.store = Prefs.getInstance(getContext());

        this.items = new ArrayList<SettingItem>();

        // The static items are shared by every scene instance; rows only read them, so this is a
        // plain copy of references.
        for (SettingItem item : MENU_ITEMS) {
            items.add(item);
        }

        // Without a stored member number there is no logout row, so id 2 never reaches onClick.
        if (store.hasMemNo()) {
            for (SettingItem item : LOGOUT_ITEMS) {
                this.items.add(item);
            }
        }

        // The same name is used as the page name in the resume and pause tracking calls.
        setName("Setting");
    }

    @Override
    public final void onInit() {
        super.onInit();

        // The popup layer comes from the render context, and mode 12 is set on it each time the
        // scene initialises.
        this.toolbar = getRenderContext().getPopupLayer();
        this.toolbar.setMode(12);

        // The list starts 100 units down and fills the rest of the height. The insets add 50 units
        // of space above the first row and 40 below the last.
        this.listView = new CgListView(getRenderContext(), 0, 0.0F, 100.0F, getWidth(), getHeight() - 100.0F);
        this.listView.setAdapter(new SettingAdapter(this));
        this.listView.setTopInset(50.0F);
        this.listView.setBottomInset(40.0F);
        this.addChild(this.listView, true);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Start and end calls use the same flag in onResume and onPause, so each page start is
        // matched by a page end.
        if (AppConfig.isChinaRegion) {
            EventTracker.onPageStart("Setting");
            EventTracker.onResume(this.getContext());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // This mirrors onResume under the same region flag, ending the page view that onResume
        // started.
        if (AppConfig.isChinaRegion) {
            EventTracker.onPageEnd("Setting");
            EventTracker.onPause(this.getContext());
        }
    }

    @Override
    public final void onBackPressed() {
        onHide();
    }

    @Override
    public final void onClick(SpriteNode spriteNode) {
        // Ids 12 (tutorial), 2 (logout), 20 to 23 (web pages) and 13 (skip-intro switch) are
        // handled; headers carry id 0 and are not clickable.
        switch (spriteNode.getLayer()) {
            case 12: {
                // The tutorial state is reset first. The description is then shown as a toast,
                // posted through runOnUiThread because Android toasts must be shown from the UI
                // thread.
                Tutorial.reset(getRenderContext());

                // The text is read before posting, so the runnable captures a ready string.
                final String desc = getContext().getString(R.string.menu_settings_show_tutorial_desc);

                getRenderContext().runOnUiThread(new Runnable() {
                    public void run() {
                        AppUtils.showToast(getContext(), desc);
                    }
                });
            }
                break;

            case 2: {
                // Logout clears every preference, then signs out of the region's social login:
                // Weibo and Tencent QQ in China, the active Facebook session elsewhere. Finally it
                // finishes the current activity and starts FituinActivity fresh.
                this.store.clear();

                if (AppConfig.isChinaRegion) {
                    WeiboTokenKeeper.clear(getContext());
                    Tencent tencent = Tencent.createInstance(QQAuthActivity.appId, getContext());
                    tencent.logout(getContext());
                } else {
                    Session session = Session.getActiveSession();
                    // Facebook's getActiveSession returns null when no session has been opened, so
                    // the close is skipped then.
                    if (session != null) {
                        session.closeAndClearTokenInformation();
                    }
                }

                ((Activity) (this.getContext())).finish();
                ((Activity) (this.getContext())).startActivity(new Intent(this.getContext(), FituinActivity.class));
            }
                break;

            // The homepage opens through ACTION_VIEW in whichever app handles the link. Ids 21 to
            // 23 instead open the terms, privacy and help pages in the in-app WebViewActivity
            // under the "URL" extra.
            case 20: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfig.siteUrl));
                this.getContext().startActivity(intent);
            }
                break;
            case 21: {
                Intent intent = new Intent(this.getContext(), WebViewActivity.class);
                intent.putExtra("URL", AppConfig.termsUrl);
                this.getContext().startActivity(intent);
            }
                break;
            case 22: {
                Intent intent = new Intent(this.getContext(), WebViewActivity.class);
                intent.putExtra("URL", AppConfig.privacyUrl);
                this.getContext().startActivity(intent);
                break;

            }
            case 23: {
                Intent intent = new Intent(this.getContext(), WebViewActivity.class);
                intent.putExtra("URL", AppConfig.helpUrl);
                this.getContext().startActivity(intent);
                break;
            }
            case 13:
                // The new state is written under the same key the adapter reads on bind. The cast
                // holds because id 13 comes only from the six-argument item constructor, which
                // fixes type 2, the switch row type.
                store.putBoolean("settings_skip_intro", ((SettingSwitchItemView) spriteNode).isChecked());
                break;
            // Headers (id 0) and any other id do nothing.
            default:
                break;
        }
    }

}
