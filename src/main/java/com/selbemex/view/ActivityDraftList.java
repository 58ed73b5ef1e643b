/*
 * Shows a draft screen that uses the same layout as ActivityDraftGuidesList but loads no data,
 * since initData is empty. Its adapter always reports ten rows inflated from the draft row layout
 * and binds nothing to them. The back button finishes the activity through onClick.
 */
package com.selbemex.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.DensityUtil;
import com.selbemex.view.base.BaseActivity;
import com.selbemex.view.ui.smartimage.SmartImageView;
import com.umeng.analytics.MobclickAgent;

/**
 * 草稿箱列表
 *
 * @ClassName: ActivityDraftList
 */
public class ActivityDraftList extends BaseActivity {
    private ImageButton iv_back;
    private ListView lv_draftGuides;

    @Override
    protected void onResume() {
        // Umeng analytics page timing, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("ActivityDraftList");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ActivityDraftList");
        super.onPause();
    }

    @Override
    protected void mySetContentView() {
        setContentView(R.layout.crafter_me_draft);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initTitleView() {
        iv_back = (ImageButton) findViewById(R.id.ib_me_draft_back);
    }

    @Override
    protected void initView() {
        lv_draftGuides = (ListView) findViewById(R.id.lv_me_draft);
        DraftGuidesAdapter mAdapter = new DraftGuidesAdapter();
        lv_draftGuides.setAdapter(mAdapter);
    }

    @Override
    protected void layout() {

    }

    @Override
    protected void setListener() {
        // The activity itself handles the click; onClick finishes the screen.
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_me_draft_back:
                finish();
                break;
        }
    }

    private class DraftGuidesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A fixed count; the position is never used to pick data.
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row height is fixed at 79 dp and converted to pixels for each call.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ActivityDraftList.this, 79));
            View view = null;
            // Any recycled view is reused as is, since every row comes from the same layout.
            if (convertView != null) {
                view = convertView;
            } else {
                view = View.inflate(ActivityDraftList.this, R.layout.crafter_me_draft_guides_item, null);
            }
            SmartImageView sivDraftGuide = (SmartImageView) view.findViewById(R.id.siv_me_draft_guide);
            TextView tvDraftGuideName = (TextView) view.findViewById(R.id.tv_me_draft_guide_name);
            TextView tvDraftCreateTime = (TextView) view.findViewById(R.id.tv_me_draft_create_time);
            view.setLayoutParams(params);

            return view;
        }
    }
}
