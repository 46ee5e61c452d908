/*
 * Hosts the dial-face screen: a ViewPager holding an online gallery page and, for dials that are
 * not 8-bit, a custom page, with two tab labels that track the selected page. init settles the
 * dial parameters first. It takes them from UpdateImage when that reports a nonzero size, saving
 * them to SPUtils, and otherwise restores the saved values into UpdateImage. It then builds a
 * DialAssest from them and hands each child page its item lists before the pager shows it. A
 * receiver registered between onResume and onPause records the device's reported flash size and
 * dimensions.
 */
package com.obneno.ring.UpdateImage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obneno.ring.R;
import com.obneno.ring.UpdateImage.model.DialAssest;
import com.obneno.ring.app.MyApplication;
import com.obneno.ring.fragment.BaseFragment;
import com.obneno.ring.utils.SPUtils;

import java.util.ArrayList;

public class UpdateClockFragment extends BaseFragment {

    ViewPager pager;

    TextView online;

    TextView custom;

    FragmentStatePagerAdapter adapter;
    DialAssest dialManager;
    ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * SPUtils keys for the last known dial parameters; OnlineImageFragment reads the same keys
     * when it starts without item lists.
     */
    public static final String DIAL_WIDTH="dial_width";
    public static final String DIAL_HEIGHT="dial_height";
    public static final String DIAL_COLOR="dial_color";
    public static final String DIAL_FLASH_SIZE="dial_flash_size";
    public static final String DIAL_PLATFORM="dial_platform";
    private int device_width;
    private int device_height;
    private int device_flash;

    @Override
    protected void init() {
        int width;
        int height;
        int size;
        int color;
        int platform;

        // Both dimensions must be nonzero to count as device data; a zero in either falls back to
        // the saved values, which default to 0 when never stored.
        if(UpdateImage.getInstance().getWidth()!=0 && UpdateImage.getInstance().getHeight()!=0) {

            width = UpdateImage.getInstance().getWidth();
            height = UpdateImage.getInstance().getHeight();
            size = UpdateImage.getInstance().getFlashSize();
            color = UpdateImage.getInstance().getDialColor();
            platform = UpdateImage.getInstance().getPlatform();
            SPUtils.put(MyApplication.getContext(),DIAL_HEIGHT,height);
            SPUtils.put(MyApplication.getContext(),DIAL_WIDTH,width);
            SPUtils.put(MyApplication.getContext(),DIAL_FLASH_SIZE,size);
            SPUtils.put(MyApplication.getContext(),DIAL_COLOR,color);
            SPUtils.put(MyApplication.getContext(),DIAL_PLATFORM,platform);
        }else{
            width = (int) SPUtils.get(MyApplication.getContext(),DIAL_WIDTH,0);
            height = (int) SPUtils.get(MyApplication.getContext(),DIAL_HEIGHT,0);
            color = (int) SPUtils.get(MyApplication.getContext(),DIAL_COLOR,0);
            size=  (int) SPUtils.get(MyApplication.getContext(),DIAL_FLASH_SIZE,0);
            platform  =  (int) SPUtils.get(MyApplication.getContext(),DIAL_PLATFORM,0);
            UpdateImage.getInstance().setFWInfo(width,height,size,color,platform);
        }
        // Either side over 255 selects custom item type 2, otherwise 0: a 240x240 dial gives 0, a
        // 360x360 dial gives 2.
        int type = 0;
        if(width>255 || height>255){
            type = 2;
        }
        dialManager = new DialAssest(getContext(),width,height, UpdateImage.getInstance().getFlashSize(), UpdateImage.getInstance().getDialColor(),UpdateImage.getInstance().getPlatform());
        dialManager.setPlatform(UpdateImage.getInstance().getPlatform());

        OnlineImageFragment onlineFragment = new OnlineImageFragment();
        CustomDetailFragment customFragment = new CustomDetailFragment();

        // Items are set here, before the pages attach, so OnlineImageFragment.init finds assetPath
        // set and skips rebuilding its lists.
        onlineFragment.setItems(dialManager.onlineEffect(), dialManager.onlineBin(), dialManager.getAssetPath());
        customFragment.setItems(dialManager.customItems(type), dialManager.customBackground(), dialManager.getAssetPath());

        fragments.add(onlineFragment);
        // With an 8-bit dial only the online page exists, and the custom tab is hidden.
        if(UpdateImage.getInstance().getDialColor() == DialAssest.DIAL_8_BIT) {
            custom.setVisibility(View.GONE);
        }else {
            fragments.add(customFragment);
        }
        custom.setTextColor(getResources().getColor(R.color.gray));

        // Pages come straight from the fragments list, so its order fixes the positions: 0 is
        // online, 1 is custom.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

        };
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the online page; any other position highlights the custom tab.
                if(position == 0){
                    custom.setTextColor(getResources().getColor(R.color.gray));
                    online.setTextColor(getResources().getColor(R.color.white));
                }else{
                    online.setTextColor(getResources().getColor(R.color.gray));
                    custom.setTextColor(getResources().getColor(R.color.white));

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each field falls back to 0 when the broadcast lacks that extra.
            device_flash = intent.getIntExtra("device_flash",0);
            device_width = intent.getIntExtra("device_width",0);
            device_height = intent.getIntExtra("device_height",0);
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filters = new IntentFilter("com.obneno.ring.ACTION_DEVICE_INFO");

        // Registered here and removed in onPause so the two calls stay paired.
        getContext().registerReceiver(receiver,filters);
    }

    @Override
    public void onPause() {
        super.onPause();
        getContext().unregisterReceiver(receiver);
    }

    public void OnClick(View v){

        // Clicks are ignored while the main activity's getIsBack reports true.
        if (mainActivity.getIsBack()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_back:
                popFragment();
                break;
            case R.id.tv_user_define:
                online.setTextColor(getResources().getColor(R.color.gray));
                custom.setTextColor(getResources().getColor(R.color.white));
                // Page 1 exists only when the custom page was added, which does not happen for
                // 8-bit dials.
                pager.setCurrentItem(1);
                break;
            case R.id.tv_online:
                custom.setTextColor(getResources().getColor(R.color.gray));
                online.setTextColor(getResources().getColor(R.color.white));
                pager.setCurrentItem(0);
                break;
            default:

        }
    }

    @Override
    protected int getResourceId() {
        return R.layout.clock_fragment;
    }
}
