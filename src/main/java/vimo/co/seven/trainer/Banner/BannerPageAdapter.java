/*
 * Serves one PageFragment per BannerItem to a pager, building each page from the list entry at its
 * position.
 */
package vimo.co.seven.trainer.Banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class BannerPageAdapter extends FragmentStatePagerAdapter {


    private List<BannerItem> mBanners;

    public BannerPageAdapter(List<BannerItem> banners, FragmentManager fm) {
        super(fm);
        mBanners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(mBanners.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing.
        return (mBanners == null) ? 0 : mBanners.size();
    }


}
