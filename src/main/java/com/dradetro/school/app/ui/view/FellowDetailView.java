/*
 * Shows the title and body of one parent message, picked by position from the application-wide
 * message list, and tells the server the message has been read when its read flag is "N". The
 * constructor inflates and binds the two text views once; loadHttpData(pos) then reads the list
 * that the message list screen stored in GlobalApplication after parsing. The server reply is only
 * logged, and the local model's read flag is not changed here.
 */
package com.dradetro.school.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetro.school.app.R;
import com.dradetro.school.app.cache.Constants;
import com.dradetro.school.app.api.GlobalApplication;
import com.dradetro.school.app.interfaces.OnClickItemInterface;
import com.dradetro.school.app.util.SLog;
import com.dradetro.school.app.xml.model.MessageToParentListModel;
import com.dradetro.school.app.xml.model.MessageToParentModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class FellowDetailView extends LinearLayout{

	private Context mContext;
	private TextView txtTitle,txtDetail;
	private OnClickItemInterface clickListener;
	

	public FellowDetailView(Context context) {
		super(context);
		this.mContext = context;
		initView(context);
	}
	
	public FellowDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView(context);
	}
	
	private void initView(Context context){
		// Inflating with attachToRoot true makes this layout the view's own children, so the
		// findViewById calls below search it directly.
		LayoutInflater.from(context).inflate(R.layout.view_constractdetail, this, true);
		
		txtTitle = (TextView)findViewById(R.id.title);
		txtDetail = (TextView)findViewById(R.id.detail);
		

		
	}

	/**
	 * pos is the row position that FellowListView reports on a tap; its rows are built in the same
	 * order as this array, so the index selects the same message. Nothing happens when the global
	 * model or its array is null.
	 */
	public void loadHttpData(int pos){
		
		MessageToParentListModel messageToParentListModel = GlobalApplication.getInstance().getMessageToParentListModel();
		
		if (messageToParentListModel != null) {
			List<MessageToParentModel> messageToParentArray = messageToParentListModel.getMessageToParentArray();
			if (messageToParentArray != null && messageToParentArray.get(pos) != null) {
				
				final MessageToParentModel model = messageToParentArray.get(pos);
				txtTitle.setText(model.getTitle());
				txtDetail.setText(model.getDetail());
				

				// The test ignores case and surrounding spaces, so " n " counts as unread. "Y" or
				// any other value skips the request.
				if (model.getRead().trim().toUpperCase().equals("N")) {
					//set read Y
					
					AsyncHttpClient readClient = new AsyncHttpClient();
					RequestParams readParams = new RequestParams();
					readParams.put("Id", model.getID().trim());
					// This is a fire-and-forget POST with the trimmed ID as the "Id" form field.
					// The view shows the text before and regardless of the reply.
					readClient.post(Constants.BASE_URL + "/Message/ReadMessage", readParams,new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {
							super.onSuccess(response);
							SLog.d("AsyncHttpClient-----------------------response----------");
						}

						@Override
						@SuppressLint("NewApi")
						public void onStart() {
							super.onStart();
							SLog.d("AsyncHttpClient-----------------------onStart");
						}

						@Override
						@SuppressLint("NewApi")
						public void onFinish() {
							super.onFinish();
							SLog.d("AsyncHttpClient-----------------------onFinish");
						}

						@Override
						@SuppressLint("NewApi")
						public void onFailure(Throwable e, String response) {
							// A failure is only logged, so the server may still hold the message
							// as unread while the text is already on screen.
							SLog.e("AsyncHttpClient-----------------------onFailure--------------"+ e);
						}

					});
					
				}
			}
		}
	}
	
	
	public void setOnClickItemInterface(OnClickItemInterface listener){
		this.clickListener = listener;
	}
		
	
	
}
