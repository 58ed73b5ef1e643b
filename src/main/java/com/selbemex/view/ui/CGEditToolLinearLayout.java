/*
 * Keeps editable name and count rows, each inflated from one item layout, and mirrors them into a
 * caller-supplied map from trimmed name to count. addView adds one blank row and addViewMap adds
 * one pre-filled row per existing entry, each bound to the map it was given. On every keystroke,
 * two text watchers rewrite the row's map entry, and the name field's right icon slides the row
 * out before removing it and its entry. Each constructor runs init first, because every row shares
 * params and ta.
 */
package com.selbemex.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.util.DelayTask;
import com.selbemex.util.DensityUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 创建攻略之製作攻略中材料和工具的增加删除。
 * 
 */
@SuppressLint("NewApi")
public class CGEditToolLinearLayout extends LinearLayout {

	/**
	 * Every row gets this same instance: full width and 91 dp tall, converted to pixels for the
	 * current screen.
	 */
	private LayoutParams params;
	private TranslateAnimation ta;
	private View child;


	/**
	 * 数据初始化
	 */
	private void init() {
		//布局参数和删除动画
		params = new LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 91));
		// Slides a row right by its own width (x from 0 to 1.0 of itself, y unchanged); one shared
		// object serves every delete.
		ta = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		// Matches the 300L passed to DelayTask below, so the row is removed just as the slide
		// ends.
		ta.setDuration(300);

	}

	public CGEditToolLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CGEditToolLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CGEditToolLinearLayout(Context context) {
		super(context);
		init();
	}

	/**
	 *  向LinearLayout里添加子View
	 */
	public void addView(final int whatEditor, final HashMap<String, String> mapInfo) {
		// child is a field that each new row overwrites, so the listeners below keep their own row
		// in a final field instead of reading child when clicked.
		child = View.inflate(getContext(), R.layout.crafter_cguide_tools_material_item, null);

		final SmartEditText et_Name = (SmartEditText)child.findViewById(R.id.et_create_guide_tools_material_name);
		final EditText et_Count = (EditText)child.findViewById(R.id.et_create_guide_tools_material_count);
		// whatEditor 0 sets the material hint and 1 the tool hint; any other value keeps the hint
		// from the item layout.
		if(whatEditor == 0){
			et_Name.setHint("材料名称");
		}
		if(whatEditor == 1){
			et_Name.setHint("工具名称");
		}

		et_Name.addTextChangedListener(new TextWatcher() {
			// Starts empty, so the first edit removes the key "" before storing the new name.
			private String nameContent = "";
			private final EditText my_Count = et_Count;
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Drop the key under the previous text so a rename moves the entry instead of
				// leaving the old one. Rows with the same name share one key, and the latest write
				// wins. The key is the trimmed name, as the count watcher and the delete use.
				mapInfo.remove(nameContent);
				nameContent = s.toString().trim();
				String Count = my_Count.getText().toString().trim();
				mapInfo.put(nameContent, Count);
			}
		});

		et_Count.addTextChangedListener(new TextWatcher() {
			private final EditText my_Material = et_Name;
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count is stored untrimmed here, while the name watcher stores it trimmed.
				String countContent = s.toString();
				String material = my_Material.getText().toString().trim();
				// Example: with name "Wood", typing 3 leaves the entry Wood → "3".
				mapInfo.remove(material);
				mapInfo.put(material, countContent);
			}
		});

		child.setLayoutParams(params);
		super.addView(child);
		et_Name.setRightIconlistener(new SmartEditText.OnIconClickListener() {
			private final View view  = child;
			@Override
			public void onRightIconClick() {
				view.startAnimation(ta);
				new DelayTask(){
					@Override
					protected void runOnUiThread() {
						CGEditToolLinearLayout.this.removeView(view);
						EditText name = (EditText)view.findViewById(R.id.et_create_guide_tools_material_name);
						// The key is read from the row's name field at removal time, so it matches
						// the latest trimmed name the watchers wrote.
						mapInfo.remove(name.getText().toString().trim());
					}
				}.execute(300L);
				
			}
		});
	}
	/**
	 * 向布局里添加已有的内容
	 */
	public void addViewMap(final HashMap<String, String> map){

		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();  
		while (iter.hasNext()) {  
			Map.Entry<String, String> entry = iter.next();  
			final String name = entry.getKey();  
			final String count = entry.getValue();  
			child = View.inflate(getContext(), R.layout.crafter_cguide_tools_material_item, null);

			final SmartEditText et_Name = (SmartEditText)child.findViewById(R.id.et_create_guide_tools_material_name);
			final EditText et_Count = (EditText)child.findViewById(R.id.et_create_guide_tools_material_count);
			// Text is set before the watchers are attached, so filling the fields does not remove
			// or put keys in the map while it is being iterated.
			et_Name.setText(name);
			et_Count.setText(count);
			et_Name.addTextChangedListener(new TextWatcher() {
				// Starts at the entry's key, so the first rename removes that original entry
				// rather than leaving it behind.
				private String nameContent = name;
				private final EditText my_Count = et_Count;
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					map.remove(nameContent);
					nameContent = s.toString().trim();
					String Count = my_Count.getText().toString().trim();
					map.put(nameContent, Count);
				}
			});

			et_Count.addTextChangedListener(new TextWatcher() {
				private final EditText my_Material = et_Name;
				public void afterTextChanged(Editable arg0) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					String countContent = s.toString();
					String material = my_Material.getText().toString().trim();
					map.remove(material);
					map.put(material, countContent);
				}
			});

			child.setLayoutParams(params);
			super.addView(child);
			et_Name.setRightIconlistener(new SmartEditText.OnIconClickListener() {
				private final View view  = child;
				@Override
				public void onRightIconClick() {
					// Same delete flow as addView: the shared animation runs, and then the row and
					// its entry are removed.
					view.startAnimation(ta);
					new DelayTask(){
						@Override
						protected void runOnUiThread() {
							CGEditToolLinearLayout.this.removeView(view);
							EditText name = (EditText)view.findViewById(R.id.et_create_guide_tools_material_name);
							map.remove(name.getText().toString().trim());
						}
					}.execute(300L);
				}
			});

		}  
	}
	
}
