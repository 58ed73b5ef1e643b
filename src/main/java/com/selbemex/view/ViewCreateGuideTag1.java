/*
 * Lets the user pick tags for a guide under five fixed first-level categories, each with four
 * preset second-level tags. Each row of lv_tagItem1 shows a category, a summary of its chosen
 * tags, a grid of preset tags, a list of chosen tags ending in a complete button, and a field for
 * typing a custom tag. All selections live in tagInfos, keyed by category name and ordered newest
 * first; the grid, list and Enter-key listeners edit those lists and refresh the matching adapters
 * in gvAdapters and lvAdapters, indexed by row position. The summary text is rebuilt when a row is
 * drawn and when complete is pressed.
 */
package com.selbemex.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.DensityUtil;
import com.selbemex.util.Utils;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.ui.InertiaListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Descp:创建教程标签选择
 */
public class ViewCreateGuideTag1 extends BaseView {
    /**
     * Category names; row i of cGuideTagItem2s holds the preset tags of category i, so both arrays
     * must keep the same length and order.
     */
    private String[] cGuideTagItem1s;
    private String[][] cGuideTagItem2s;
    /**
     * Category name to its chosen tags, newest first; a category has no entry until its first tag
     * is chosen.
     */
    private HashMap<String, ArrayList<String>> tagInfos;

    private TagSelectorAdapter madapter;
    /**
     * One adapter per category row, indexed like cGuideTagItem1s; each slot is set, and replaced,
     * whenever TagSelectorAdapter draws that row, and the listeners look adapters up here by row
     * position.
     */
    private TagItem2GVAdapter[] gvAdapters;
    private TagItem2SelectedAdapter[] lvAdapters;
    private static String currentItem1Tag;

    private InertiaListView lv_tagItem1;
    /**
     * Window size taken from app when the view is constructed; winWidth sizes the grid tiles.
     */
    private int winWidth = app.winWidth;
    private int winHeight = app.winHeight;

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public ViewCreateGuideTag1(Context context, LayoutInflater inflater,
                               Bundle bundle) {
        super(context, inflater, bundle);
    }

    @Override
    protected void Layout() {
    }

    @Override
    public Integer getId() {
        return ConstantValue.MODULE_CREATE_GUIDE_TAG;
    }

    @Override
    protected void init() {
        // Selections start empty on every init; nothing is read back from earlier visits.
        tagInfos = new HashMap<String, ArrayList<String>>();
        cGuideTagItem1s = new String[]{"生活div", "布艺", "纸艺", "饰品", "刺绣"};
        cGuideTagItem2s = new String[][]{{"div1", "div2", "div3", "div4"},
                {"布艺1", "布艺2", "布艺3", "布艺4"},
                {"纸艺1", "纸艺2", "纸艺3", "纸艺4"},
                {"饰品1", "饰品2", "饰品3", "饰品4"},
                {"刺绣1", "刺绣2", "刺绣3", "刺绣4"}};

        showView = (ViewGroup) inflater.inflate(
                R.layout.crafter_cguide_edit_tag, null);

        lv_tagItem1 = (InertiaListView) findViewById(R.id.slv_cguide_itme1s);


        madapter = new TagSelectorAdapter();
        lv_tagItem1.setAdapter(madapter);

        // Sized to the category count, five; the slots stay null until their row is drawn.
        gvAdapters = new TagItem2GVAdapter[cGuideTagItem1s.length];
        lvAdapters = new TagItem2SelectedAdapter[cGuideTagItem1s.length];
    }

    @Override
    protected void setListener() {
    }

    @Override
    public EditText getEditTexter() {
        return null;
    }

    /**
     * Builds one row per category; it ignores convertView and inflates a fresh row on each call,
     * so the row's views, adapters and listeners are all new each time.
     */
    private class TagSelectorAdapter extends BaseAdapter {

        /**
         * Grid row count of the row drawn last; only used inside getView.
         */
        private int Item2GVItemNum;

        @Override
        public int getCount() {
            return cGuideTagItem1s != null ? cGuideTagItem1s.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            LinearLayout ll_tagItem1 = (LinearLayout) inflater.inflate(
                    R.layout.crafter_cguide_tag_item1, null);

            TextView tv_tagItem1 = (TextView) ll_tagItem1
                    .findViewById(R.id.tv_cguide_tag_item1);
            final TextView tv_item1Result = (TextView) ll_tagItem1
                    .findViewById(R.id.tv_cguide_tag_item1_result);
            final String currentItem1Tag = cGuideTagItem1s[position];
            tv_tagItem1.setText(currentItem1Tag);

            // Summary joins the chosen tags with a trailing space each, e.g. a and b give "a b ";
            // a category with no entry keeps the layout's text.
            if (tagInfos.get(currentItem1Tag) != null) {
                String item1Result = "";
                for (String selectedTag : tagInfos.get(currentItem1Tag)) {
                    item1Result = new StringBuilder().append(item1Result)
                            .append(selectedTag).append(" ").toString();
                }
                tv_item1Result.setText(item1Result);
            }

            ViewGroup ll_item2sContainer = (ViewGroup) ll_tagItem1
                    .findViewById(R.id.expandable);

            // The tag editor is inflated separately and added to the expandable container at the
            // end of getView.
            LinearLayout ll_item2 = (LinearLayout) inflater.inflate(
                    R.layout.crafter_cguide_tag_item2, null);

            RelativeLayout.LayoutParams ll_item2layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ll_item2.setLayoutParams(ll_item2layoutParams);

            final RelativeLayout rl_gvParent = (RelativeLayout) ll_item2
                    .findViewById(R.id.rl_cguide_tag_item_tags);
            final GridView gv_item2s = (GridView) ll_item2
                    .findViewById(R.id.gv_cguide_tag_item_tags);
            final ListView lv_item2Selected = (ListView) ll_item2
                    .findViewById(R.id.lv_cguide_tag_selected);
            EditText et_inputTag = (EditText) ll_item2
                    .findViewById(R.id.et_cguide_tag_edittag);

            // Tile width in px: two thirds of the window minus 30 dp, halved for two columns,
            // minus 5. Example: winWidth 720 and dip2px(30) of 45 give (480 - 45) / 2 - 5 = 212,
            // and the height 212 / 2.5 truncates to 84.
            int item2GVItemWidth = (winWidth / 3 * 2 - DensityUtil.dip2px(
                    context, 30)) / 2
                    - 5;
            int item2GVItemHeight = (int) (item2GVItemWidth / 2.5);

            // The grid adapter reads chosen state from tagInfos by category name; the chosen-list
            // adapter also gets the summary view so its complete button can rewrite it.
            TagItem2GVAdapter item2gvAdapter = new TagItem2GVAdapter(
                    cGuideTagItem2s[position], currentItem1Tag, item2GVItemWidth);
            TagItem2SelectedAdapter item2SelectedAdapter = new TagItem2SelectedAdapter(
                    currentItem1Tag, tv_item1Result);
            // Stored by position so this row's listeners can refresh them later.
            gvAdapters[position] = item2gvAdapter;
            lvAdapters[position] = item2SelectedAdapter;

            // Rows of the two-column grid: half the tag count rounded up, so 4 tags give 2 rows
            // and 5 give 3.
            Item2GVItemNum = cGuideTagItem2s[position].length % 2 == 0 ? cGuideTagItem2s[position].length / 2
                    : cGuideTagItem2s[position].length / 2 + 1;

            // The width is 0 with weight 2, so the weight decides the width. The height is the
            // rows' item heights (already pixels) plus, in dp, a 12 gap between rows and 22 and
            // 40. Example: 2 rows of 82px give 164px plus dip2px(24 - 12 + 62 = 74).
            LinearLayout.LayoutParams Item2GVParentParams = new LinearLayout.LayoutParams(0,
                    Item2GVItemNum * item2GVItemHeight + DensityUtil.dip2px(context, Item2GVItemNum
                            * 12 - 12 + 22 + 40), 2);
            rl_gvParent.setLayoutParams(Item2GVParentParams);

            gv_item2s.setAdapter(gvAdapters[position]);

            lv_item2Selected.setAdapter(lvAdapters[position]);

            // Picking a preset tag only adds it; tapping a chosen tile again leaves the list
            // unchanged.
            gv_item2s.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                private final int item1Position = position;
                private ArrayList<String> mCurrentTagSelecteds;

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int item2Position, long id) {

                    TextView tv_tag = (TextView) view;
                    // The tile is recolored at once to the chosen style that TagItem2GVAdapter
                    // also uses for chosen tags.
                    tv_tag.setTextColor(0xFF585858);
                    tv_tag.setBackgroundResource(R.drawable.create_guide_tag_item_bg2);
                    String tagContent = tv_tag.getText().toString().trim();
                    // The list is looked up on the first click and cached; if the category has
                    // none yet, a new list is made and put into tagInfos when the tag is added.
                    if (mCurrentTagSelecteds == null) {
                        mCurrentTagSelecteds = tagInfos
                                .get(cGuideTagItem1s[item1Position]);
                    }

                    if (mCurrentTagSelecteds == null) {
                        mCurrentTagSelecteds = new ArrayList<String>();
                    }
                    if (!mCurrentTagSelecteds.contains(tagContent)) {
                        // New tags go to index 0, so the chosen list shows the newest first;
                        // duplicates are ignored without a message.
                        mCurrentTagSelecteds.add(0, tagContent);
                        tagInfos.put(cGuideTagItem1s[item1Position],
                                mCurrentTagSelecteds);
                        lvAdapters[item1Position].notifyDataSetChanged();

                    }

                }
            });

            // Tapping a chosen tag removes it by its text; both adapters are refreshed so the list
            // shrinks and the grid tile returns to the unchosen style.
            lv_item2Selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                private final String item1TagContent = currentItem1Tag;
                // The row position is copied here because onItemClick's own position parameter
                // hides it.
                private final int item1Position = position;
                private final TextView tv_Result = tv_item1Result;

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    ArrayList<String> selectedTagInfo = tagInfos
                            .get(item1TagContent);
                    TextView tv_selectedTag = (TextView) view;
                    String selectedTagContent = tv_selectedTag.getText()
                            .toString().trim();
                    selectedTagInfo.remove(selectedTagContent);
                    lvAdapters[item1Position].notifyDataSetChanged();
                    gvAdapters[item1Position].notifyDataSetChanged();
                }
            });

            et_inputTag.setOnKeyListener(new View.OnKeyListener() {

                private final int item1Position = position;
                private ArrayList<String> selectedTagInfo;
                private final String item1TagContent = currentItem1Tag;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Only Enter is handled and consumed, both its down and up; the tag is taken on
                    // key down only. Blank input adds nothing but still hides the keyboard.
                    if (KeyEvent.KEYCODE_ENTER == keyCode) {
                        EditText editText = (EditText) v;
                        String tagContent = editText.getText().toString()
                                .trim();
                        if (event.getAction() == KeyEvent.ACTION_DOWN && tagContent.length() != 0) {
                            // Looked up by name and stored by index; both name the same category,
                            // so a new list lands under the same key.
                            selectedTagInfo = tagInfos.get(item1TagContent);
                            if (selectedTagInfo == null) {
                                selectedTagInfo = new ArrayList<String>();
                                tagInfos.put(cGuideTagItem1s[item1Position],
                                        selectedTagInfo);
                            }
                            if (!selectedTagInfo.contains(tagContent)) {
                                selectedTagInfo.add(0, tagContent);
                                lvAdapters[item1Position].notifyDataSetChanged();
                                // The field is cleared only when the tag was added; a duplicate
                                // keeps the text and shows a toast.
                                editText.setText("");
                            } else {
                                Utils.showToast(context,
                                        "标签已有此内容", Toast.LENGTH_SHORT);
                            }
                        }

                        // The keyboard is hidden on each Enter event handled here, whether or not
                        // a tag was added.
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(
                                    v.getApplicationWindowToken(), 0);
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
            // Adds the tag editor under this row's header before the row is returned.
            ll_item2sContainer.addView(ll_item2);
            return ll_tagItem1;
        }

    }

    /**
     * Draws each preset tag of one category as a tile sized viewWidth by viewWidth / 2.5, styled
     * as chosen when its text is in that category's list in tagInfos; a new TextView is built on
     * each call.
     */
    private class TagItem2GVAdapter extends BaseAdapter {

        private String[] item2Info;
        private ArrayList<String> item2TagSelectedInfo;
        private int viewWidth;
        private String item1TagContent;


        /**
         * With this constructor item2Info stays null and getCount returns 0.
         */
        public TagItem2GVAdapter() {
        }

        public TagItem2GVAdapter(String[] info, String item1TagContent, int viewWidth) {
            this.item1TagContent = item1TagContent;
            this.item2Info = info;
            this.viewWidth = viewWidth;
        }

        @Override
        public int getCount() {
            return item2Info != null ? item2Info.length : 0;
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
            AbsListView.LayoutParams item2TagViewParams = new AbsListView.LayoutParams(
                    viewWidth, (int) (viewWidth / 2.5));
            TextView tv_item2Tag = new TextView(context);
            // 13 dp is converted to px and set with COMPLEX_UNIT_PX, so the converted value is
            // used as is.
            tv_item2Tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, 13));
            String item2TagContent = item2Info[position];
            // Read on each call, so notifyDataSetChanged after a removal redraws the tile with the
            // unchosen colors.
            item2TagSelectedInfo = tagInfos.get(item1TagContent);
            if (item2TagSelectedInfo != null
                    && item2TagSelectedInfo.contains(item2TagContent)) {
                tv_item2Tag
                        .setBackgroundResource(R.drawable.create_guide_tag_item_bg2);
                tv_item2Tag.setTextColor(0xFF585858);
            } else {
                tv_item2Tag
                        .setBackgroundResource(R.drawable.create_guide_tag_item_bg1);
                tv_item2Tag.setTextColor(0xFFC7C7C7);
            }
            tv_item2Tag.setText(item2TagContent);
            tv_item2Tag.setGravity(Gravity.CENTER);
            tv_item2Tag.setLayoutParams(item2TagViewParams);

            return tv_item2Tag;
        }
    }

    /**
     * Lists the chosen tags of one category and adds one extra last item, the complete button.
     */
    private class TagItem2SelectedAdapter extends BaseAdapter {
        private String currentItem1Tag;
        private TextView tv_item1Result;

        public TagItem2SelectedAdapter() {
        }

        public TagItem2SelectedAdapter(String Item1Tag, TextView tv_item1Result) {
            this.currentItem1Tag = Item1Tag;
            this.tv_item1Result = tv_item1Result;
        }

        @Override
        public int getCount() {
            // One more than the number of chosen tags: no entry or an empty list gives 1, only the
            // button; 3 tags give 4, tags at 0 to 2 and the button at 3.
            return tagInfos.get(currentItem1Tag) != null ? tagInfos.get(
                    currentItem1Tag).size() + 1 : 1;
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

            AbsListView.LayoutParams item2SelectedViewParams = new AbsListView.LayoutParams(
                    DensityUtil.dip2px(context, 90),
                    DensityUtil.dip2px(context, 30));
            View v = null;
            // The last position is always the button; other positions index into the category's
            // list, newest first.
            if (position == getCount() - 1) {
                Button bt_complete = new Button(context);
                bt_complete
                        .setBackgroundResource(R.drawable.create_guide_tag_complete_bt);
                bt_complete.setEnabled(true);
                bt_complete.setOnClickListener(new View.OnClickListener() {

                    // The list is captured when the button is built; with no entry yet it is null
                    // and a click does nothing, but adding a tag refreshes the adapter, which
                    // builds a new button holding the list.
                    ArrayList<String> selectedTagInfo = tagInfos
                            .get(currentItem1Tag);

                    @Override
                    public void onClick(View v) {
                        if (selectedTagInfo != null) {
                            // Rewrites the row summary with the same trailing-space join used when
                            // rows are drawn; an emptied list gives an empty summary.
                            String item1Result = "";
                            for (String selectedTag : selectedTagInfo) {
                                item1Result = new StringBuilder()
                                        .append(item1Result).append(selectedTag)
                                        .append(" ").toString();
                            }
                            tv_item1Result.setText(item1Result);
                            Utils.showToast(context,
                                    "修改完成", Toast.LENGTH_SHORT);
                        }
                    }
                });
                v = bt_complete;
            } else {
                TextView tv_selectedTag = new TextView(context);
                tv_selectedTag
                        .setBackgroundResource(R.drawable.create_guide_tag_item_bg3);
                tv_selectedTag.setLayoutParams(item2SelectedViewParams);

                tv_selectedTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, 13));
                tv_selectedTag.setTextColor(0xFFFF6499);
                // Reached only when the category's list exists, since getCount returns 1 without
                // it.
                tv_selectedTag
                        .setText(tagInfos.get(currentItem1Tag).get(position));
                tv_selectedTag.setGravity(Gravity.CENTER);
                v = tv_selectedTag;
            }
            // The 90 by 30 dp size is set on both kinds of item, the button included.
            v.setLayoutParams(item2SelectedViewParams);
            return v;
        }
    }
}
