/*
 * Hosts a four-tab bottom bar and swaps the matching fragment into R.id.content. Each tab is a
 * LinearLayout with an image and a text whose selected state is toggled by clearFouce and
 * geteFouce. setChioceItem hides every known fragment and shows or creates the chosen one in one
 * transaction, tagged "0" to "3" so a recreated activity can look them up. Clicks go through
 * OnBottomItemClick, which records the open tab in lastClick, counted from 1. The back key needs
 * two presses within 2000 ms to finish the activity, and push messaging is initialised in
 * onCreate.
 */
package com.QuabeRo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.QuabeRo.R;
import com.QuabeRo.QuabeRoApplication;
import com.QuabeRo.fragment.BaseFragment;
import com.QuabeRo.fragment.Find_Fragment;
import com.QuabeRo.fragment.Main_Fragment;
import com.QuabeRo.fragment.Mine_Fragment;
import com.QuabeRo.fragment.Shop_Fragment;

public class MainActivity extends FragmentActivity {
    LinearLayout home_btn, shop_btn, find_btn, mine_btn;
    ImageView home_img, shop_img, find_img, mine_img;
    TextView home_txt, shop_txt, find_txt, mine_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // fManager must be set before initLayout runs, because initLayout calls setChioceItem,
        // which opens its transaction on it.
        fManager = getSupportFragmentManager();
        // A recreated activity gets its tabs' fragments back from fManager, under their tab index as tag.
        if (savedInstanceState != null) {
            main_fragment = (BaseFragment) fManager.findFragmentByTag("0");
            shop_fragment = (BaseFragment) fManager.findFragmentByTag("1");
            find_fragment = (BaseFragment) fManager.findFragmentByTag("2");
            mine_fragment = (BaseFragment) fManager.findFragmentByTag("3");
        }
        // initLayout always opens tab 0, after recreation too: the fragments found above are
        // hidden and only main_fragment is shown again or added.
        initLayout();
        init();
    }
    public void initLayout(){
        home_btn = (LinearLayout)findViewById(R.id.home_btn);
        shop_btn = (LinearLayout)findViewById(R.id.shop_btn);
        find_btn = (LinearLayout)findViewById(R.id.find_btn);
        mine_btn = (LinearLayout)findViewById(R.id.mine_btn);
        home_img = (ImageView)findViewById(R.id.home_img);
        shop_img = (ImageView)findViewById(R.id.shop_img);
        find_img = (ImageView)findViewById(R.id.find_img);
        mine_img = (ImageView)findViewById(R.id.mine_img);
        home_txt = (TextView)findViewById(R.id.home_txt);
        shop_txt = (TextView)findViewById(R.id.shop_txt);
        find_txt = (TextView)findViewById(R.id.find_txt);
        mine_txt = (TextView)findViewById(R.id.mine_txt);

        // Each button gets its own listener instance, but they behave alike because onClick
        // dispatches on the clicked view's id.
        home_btn.setOnClickListener(new OnBottomItemClick());
        shop_btn.setOnClickListener(new OnBottomItemClick());
        find_btn.setOnClickListener(new OnBottomItemClick());
        mine_btn.setOnClickListener(new OnBottomItemClick());
        // lastClick 1 stands for tab 0, matching the geteFouce(0) and setChioceItem(0) below, so
        // the first click on another tab clears tab 0's selection.
        lastClick = 1;
        geteFouce(0);
        setChioceItem(0);
    }
    /**
     * True for the 2000 ms after a first back press; it is only touched on the main thread, since
     * the Handler created in onKeyDown posts back to that thread's looper.
     */
    private boolean isExit;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses return true, so the event is consumed whether it arms the exit or finishes;
        // other keys keep the default handling.
        boolean flag = true;

        // Presses at 0 ms and 1500 ms finish the activity; presses at 0 ms and 2500 ms only show
        // the toast twice, because the flag was reset in between.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true; /* make sure user want to exit */
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                /* reset exit flag */
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else
                finish(); /* exit */
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
    /* hide all the fragment instances */
    private void hideFragments(FragmentTransaction transaction) {
        // Only non-null fields are hidden, since a tab that was never opened has no fragment yet.
        if (main_fragment != null)
            transaction.hide(main_fragment);
        if (shop_fragment != null)
            transaction.hide(shop_fragment);
        if (find_fragment != null)
            transaction.hide(find_fragment);
        if (mine_fragment != null)
            transaction.hide(mine_fragment);

    }
    /**
     * Turns off the selected state of the button, image and text of tab index 0 to 3; any other
     * index is ignored.
     */
    public void clearFouce(int index) {
        switch (index) {
            case 0:
                home_btn.setSelected(false);
                home_img.setSelected(false);
                home_txt.setSelected(false);
                break;
            case 1:
                shop_btn.setSelected(false);
                shop_img.setSelected(false);
                shop_txt.setSelected(false);
                break;

            case 2:
                find_btn.setSelected(false);
                find_img.setSelected(false);
                find_txt.setSelected(false);
                break;
            case 3:
                mine_btn.setSelected(false);
                mine_img.setSelected(false);
                mine_txt.setSelected(false);
                break;

            default:
                break;
        }
    }
    /**
     * Counterpart of clearFouce that marks all three views of the tab as selected; callers clear
     * the old tab first, or two tabs would show as selected.
     */
    public void geteFouce(int index){
        switch (index){
            case 0:
                home_btn.setSelected(true);
                home_img.setSelected(true);
                home_txt.setSelected(true);

                break;
            case 1:
                shop_btn.setSelected(true);
                shop_img.setSelected(true);
                shop_txt.setSelected(true);
                break;
            case 2:
                find_btn.setSelected(true);
                find_img.setSelected(true);
                find_txt.setSelected(true);
                break;
            case 3:
                mine_btn.setSelected(true);
                mine_img.setSelected(true);
                mine_txt.setSelected(true);
                break;
            default:
                break;
        }
    }
    /**
     * Builds one transaction that first hides every existing tab fragment and then shows the
     * chosen one, or adds it under its index as tag when it doesn't exist yet, so only the chosen
     * tab's fragment stays visible after commit. An index outside 0 to 3 just hides them all.
     */
    public void setChioceItem(int index){
        FragmentTransaction transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (index){
            case 0:
                if(main_fragment == null){
                    main_fragment = new Main_Fragment();
                    // The tag must equal the index so that onCreate's findFragmentByTag lookups
                    // find the fragment after recreation.
                    transaction.add(R.id.content,main_fragment, "0");
                }else{
                    transaction.show(main_fragment);
                }
                break;
            case 1:
                // The flag is consumed here and forces a new Shop_Fragment to be added. Any
                // earlier instance is removed, so only the new one stays.
                if(QuabeRoApplication.isBusinessMustPost){
                    QuabeRoApplication.isBusinessMustPost = false;
                    if (shop_fragment != null) transaction.remove(shop_fragment);
                    shop_fragment = new Shop_Fragment();
                    transaction.add(R.id.content,shop_fragment, "1");
                }else {
                    if (shop_fragment == null) {
                        shop_fragment = new Shop_Fragment();
                        transaction.add(R.id.content, shop_fragment, "1");
                    } else {
                        transaction.show(shop_fragment);
                    }
                }
                break;
            case 2:
                if(find_fragment == null){
                    find_fragment = new Find_Fragment();
                    transaction.add(R.id.content, find_fragment, "2");
                }else{
                    transaction.show(find_fragment);
                }
                break;
            case 3:
                if(mine_fragment == null){
                    mine_fragment = new Mine_Fragment();
                    transaction.add(R.id.content, mine_fragment, "3");
                }else{
                    transaction.show(mine_fragment);
                }

                break;
            default:
                break;
        }
        // commit schedules the transaction, so the fragment changes take effect when the manager
        // runs it, not when this method returns.
        transaction.commit();
    }

    /**
     * Clears the tab recorded in lastClick, selects the clicked one, swaps the fragment and stores
     * the new index plus one. For example, from the shop tab (lastClick 2) a click on find_btn
     * clears index 1, selects index 2 and leaves lastClick at 3. Clicking the open tab reruns the
     * same steps, and for the shop tab this rebuilds its fragment when isBusinessMustPost is set.
     */
    private class OnBottomItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.home_btn:
                    // lastClick is 0 only before initLayout has run, and then there is no tab to
                    // clear.
                    if (lastClick != 0) {
                        clearFouce(lastClick - 1);
                    }
                    geteFouce(0);
                    setChioceItem(0);
                    lastClick = 1;
                    break;
                case R.id.shop_btn:
                    if (lastClick != 0) {
                        clearFouce(lastClick - 1);
                    }
                    geteFouce(1);
                    setChioceItem(1);
                    lastClick = 2;
                    break;
                case R.id.find_btn:
                    if (lastClick != 0) {
                        clearFouce(lastClick - 1);
                    }
                    geteFouce(2);
                    setChioceItem(2);
                    lastClick = 3;
                    break;

                case R.id.mine_btn:
                    if (lastClick != 0) {
                        clearFouce(lastClick - 1);
                    }
                    geteFouce(3);
                    setChioceItem(3);
                    lastClick = 4;
                    break;
            }
        }
    }

    /* Index for last Fouce, counted from 1 */
    int lastClick;

    /**
     * The support fragment manager that every tab transaction goes through; it is set in onCreate.
     */
    FragmentManager fManager;
    public BaseFragment currentFragment;
    /**
     * One field per tab, null until its fragment is first created or found by tag; hideFragments
     * and setChioceItem read and replace them.
     */
    public BaseFragment main_fragment;
    public BaseFragment shop_fragment;
    public BaseFragment find_fragment;
    public BaseFragment mine_fragment;
    ///////////////////极光初始化开始///////////////////
    private void init() {
        // 初始化 JPush
        JPushInterface.init(getApplicationContext());
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    ///////////////////极光初始化结束///////////////////
}
