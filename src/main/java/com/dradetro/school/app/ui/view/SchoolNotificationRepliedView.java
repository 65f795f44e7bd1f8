/*
 * Shows two text links for a circular, one to download it and one to view its reply. Each tap is
 * forwarded to the listener as clickEvent with -1 in the first and third arguments and a
 * NOTICE_INNER constant in the second.
 */
package com.dradetro.school.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.xml.model.CircularModel;

public class SchoolNotificationRepliedView extends LinearLayout {
	private OnClickItemInterface clickListener;
	private TextView txt_download_circular;
	private TextView txt_viewRepliedCircular;
	private CircularModel circularModel;
	
	
	public SchoolNotificationRepliedView(Context context) {
		super(context);
		initView(context);
	}
	
	public SchoolNotificationRepliedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_schoolnoticereplied, this, true);
		txt_download_circular = (TextView)findViewById(R.id.txt_download_circular);
		txt_viewRepliedCircular = (TextView)findViewById(R.id.txt_viewRepliedCircular);
		
		// Both handlers dereference clickListener without a check, so setOnClickItemInterface must
		// be called before either link can be tapped.
		txt_download_circular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_ALREADY_REPLIES_NOTICE_DETAIL, -1);
			}
		});
		
		txt_viewRepliedCircular.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.clickEvent(-1, Constants.NOTICE_INNER_NOTICE_DETAIL_RESPOSE, -1);
			}
		});
		
	}
	/**
	 * getStatus() must be non-null because equals is called on it. INVISIBLE keeps the reply
	 * link's space in the layout, unlike GONE.
	 */
	public void setCircularModel(CircularModel circularModel){
		this.circularModel=circularModel;
		// status "0": the circular has no reply to view
		if (circularModel.getStatus().equals("0")) {
			txt_viewRepliedCircular.setVisibility(View.INVISIBLE);
		}else{
			txt_viewRepliedCircular.setVisibility(View.VISIBLE);
			
		}
		
	}
	public CircularModel getCircularModel(){
		return circularModel;
	}
	
	public void setOnClickItemInterface(OnClickItemInterface listener) {
		this.clickListener = listener;
	}
	
}
