/*
 * Shows the materials-and-tools page of guide creation and keeps the material and tool entries in
 * the draft map that every BaseView shares. onResume loads both string maps from that draft,
 * creating and storing empty ones on the first visit or rebuilding the rows from the saved ones.
 * Tapping an add button appends an editable row to the matching container. onPause puts both maps
 * back under the same keys.
 */
package com.selbemex.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbemex.ConstantValue;
import com.selbemex.christmas.crafter4Android.R;
import com.selbemex.view.base.BaseView;
import com.selbemex.view.mainmodule.FragmentsController;
import com.selbemex.view.manager.CreateGuideUiManger;
import com.selbemex.view.ui.CGEditToolLinearLayout;
import com.selbemex.view.ui.SmartEditText;

import java.util.HashMap;

/**
 * @Description:教程发布第三步：材料与工具
 * 
 */
public class ViewCreateGuideTools extends BaseView {

	/**
	 * These fields are assigned in init(), which the BaseView constructor runs before this class's
	 * field initializers, so giving any of them an initializer such as "= null" would erase the
	 * views found there.
	 */
	private RelativeLayout rl_add_materials,rl_add_tools;
	private CGEditToolLinearLayout materialsContainer,toolsContainer;
	private SmartEditText et_Name;
	private EditText et_Count;
	private TranslateAnimation ta;
	
	private HashMap<String,String> materialInfo,toolsInfo;

	private LinearLayout.LayoutParams params;

	private View  viewEditer;
	
	private FragmentsController activity;
	public ViewCreateGuideTools(Context context, LayoutInflater inflater,
			Bundle bundle) {
		super(context, inflater, bundle);
	}

	@Override
	protected void init() {

		// Inflated with no parent, so showView has no layout params until getView() supplies
		// MATCH_PARENT ones.
		showView = (ViewGroup) View.inflate(context, R.layout.crafter_cguide_tools3, null);
		materialsContainer = (CGEditToolLinearLayout) findViewById(R.id.rl_materials_container);
		toolsContainer = (CGEditToolLinearLayout) findViewById(R.id.rl_tools_container);
		rl_add_materials = (RelativeLayout) findViewById(R.id.rl_add_materials);
		rl_add_tools = (RelativeLayout) findViewById(R.id.rl_add_tools);
		ta = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		ta.setDuration(300);
	}

	@Override
	protected void Layout() {

	}

	@Override
	protected void setListener() {

		rl_add_materials.setOnClickListener(this);
		rl_add_tools.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The host activity is looked up lazily on the first click through the CreateGuideUiManger
		// singleton's fragment and cached; the cast requires that activity to be a
		// FragmentsController.
		if(activity==null)
			activity = (FragmentsController) CreateGuideUiManger.getInstance().getFragment().getActivity();
		// Set on every click, so the window resizes rather than pans when the keyboard opens for
		// the new row.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		switch (v.getId()) {
		case R.id.rl_add_materials:
			// The first argument picks the row kind (0 for materials, 1 for tools), and the map
			// passed in is the one assigned in onResume, so a click before onResume would pass
			// null.
			materialsContainer.addView(0,materialInfo);
			break;
		case R.id.rl_add_tools:
			toolsContainer.addView(1, toolsInfo);
			break;

		default:
			break;
		}

		// BaseView.onClick is an empty default, so this call only keeps the chain intact.
		super.onClick(v);
	}


	@Override
	public void onResume() {
		
		toolsInfo = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO);
		materialInfo = tempCreateGuide.get(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO);
	
		// On the first visit the draft has no entry, so an empty map is stored at once; later
		// pages and onPause then see this same instance.
		if (toolsInfo==null) {
			toolsInfo = new HashMap<String, String>();
			tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO, toolsInfo);
		}else{
			// On a return visit the saved entries are turned back into rows in the container.
			toolsContainer.addViewMap(toolsInfo);
		}
		if (materialInfo==null) {
			materialInfo = new HashMap<String, String>();
			tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO, materialInfo);
		}else{
			materialsContainer.addViewMap(materialInfo);
		}
		
	}

	@Override
	public void onPause() {
		// Stores the same references obtained in onResume, so the draft keeps its entries even if
		// it was replaced meanwhile.
		tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_TOOLSINFO, toolsInfo);
		tempCreateGuide.put(ConstantValue.CREATE_GUIDE_INFOINDEX_MATERIAINFO, materialInfo);
	}

	@Override
	public Integer getId() {
		return null;
	}

	/**
	 * Returning null makes BaseView.openSoftInput do nothing for this page.
	 */
	@Override
	public EditText getEditTexter() {
		
		return null;
	}

}
