/*
 * Hosts the home screen. On creation it asks NoteRegistry for a startup state; any nonzero value
 * shows a blank view and leaves onResume to start the FiiNote editor and finish. Otherwise it
 * inflates the home layout, stores the screen size in AppSettings and has the CategoryPanel build
 * its list. Back presses, context menus and activity results are passed to menuController,
 * pageRoot or the panel's sectionHelper. Those callbacks therefore depend on onCreate having set
 * up pageRoot and the panel views.
 */
package com.selrara.fiinote.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.LayoutSpec;
import com.selrara.fiinote.commonviews.LockController;
import com.selrara.fiinote.commonviews.SimpleScrollFrameLayout;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class HomeActivity extends Activity {
    public SimpleScrollFrameLayout pageRoot;
    /**
     * Built with the activity before onCreate runs. Its views are only created in onCreate, and
     * only while categoryMask is still null.
     */
    public CategoryPanel categoryManager = new CategoryPanel(this);
    public final LockController menuController = new LockController(this);
    /**
     * Result of NoteRegistry.checkStartup. Any nonzero value makes onCreate skip the home layout
     * and makes onResume redirect to the editor.
     */
    int startupState;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        categoryManager.sectionHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the first open layer, in this order: the lock overlay, then the scroll
        // frame's menu, then a jump back to the first pager page. Only when none of these applies
        // does navigation leave the screen.
        if (menuController.isVisible()) {
            menuController.onBack();
        } else if (pageRoot.isMenuOpen()) {
            pageRoot.closeMenu(false);
        } else {
            if (categoryManager.pager.getCurrentItem() != 0 &&
                    AppSettings.getInstance((Context) null).homepage == 4) {
                categoryManager.pager.setCurrentItem(0, true);
            } else {
                NavigationHelper.navigateBack(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dpMetrics = getResources().getDisplayMetrics();
        // Only the current size is refreshed here; the initial sizes recorded in onCreate stay
        // unchanged.
        AppSettings.screenWidth = dpMetrics.widthPixels;
        AppSettings.screenHeight = dpMetrics.heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        PathUtils.prepare(this);

        startupState = NoteRegistry.checkStartup(this, false);
        if (startupState != 0) {
            // onResume redirects to the editor in this case
            View replaceView = new View(this);
            setContentView(replaceView);
            return;
        }

        setContentView(ViewInflater.inflate(this, R.layout.home));
        pageRoot = (SimpleScrollFrameLayout) findViewById(R.id.basePageRoot);

        BgView.applyState(this, new LayoutSpec(-2565928, -2565928, -2565928, false));

        DisplayMetrics dpMetrics = getResources().getDisplayMetrics();
        AppSettings.screenWidth = AppSettings.initialScreenWidth = dpMetrics.widthPixels;
        AppSettings.screenHeight = AppSettings.initialScreenHeight = dpMetrics.heightPixels;

        if (categoryManager.categoryMask == null) {
            categoryManager.initViews();
        }
        // Suspension is lifted only for the duration of rebuildList, and the panel is then
        // suspended again.
        categoryManager.setSuspended(false);
        categoryManager.rebuildList();
        categoryManager.setSuspended(true);

        // When launched with the NOTEBOOK extra, the help-notebook flag is cleared. The page
        // switch is posted to the pager so it runs on a later pass of the main thread's queue
        // rather than inside onCreate.
        if (getIntent().getBooleanExtra("NOTEBOOK", false)) {
            AppSettings.setHelpNotebook(false);
            categoryManager.pager.post(new HomePageSwitchRunnable(this));
        }
        pageRoot.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        categoryManager.sectionHelper.buildMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (categoryManager.sectionHelper.handleAction(item.getItemId())) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                    int[] grantResults) {
        CommonUtils.onPermissionsResult(this, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (startupState != 0) {
            // In the redirect state the editor is started with a RUN_SELF extra and this activity
            // finishes, so the blank view never stays on screen.
            Intent intent = new Intent(this, FiiNote.class);
            intent.putExtra("RUN_SELF", true);
            startActivity(intent);
            finish();
        }
    }
}
