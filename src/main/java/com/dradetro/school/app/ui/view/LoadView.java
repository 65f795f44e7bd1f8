/*
 * Shows a translucent loading dialog with no title bar. The constructor sets the window alpha and
 * dim, onCreate inflates the layout, and a touch on the hint view dismisses the dialog.
 */
package com.dradetro.school.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dradetro.school.app.R;

public class LoadView  extends Dialog {

 
    public LoadView(Context context) {
        super(context, R.style.dialog_bake);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();// 獲取對話框當前的參數值
        layoutParams.alpha=0.9f;
        layoutParams.dimAmount=1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_loading);

        initParam();
    }
    private void initParam( ) {
    	View hintView = findViewById(R.id.hint_dialog);
    	// Alpha runs from 0 to 255, so 120 leaves the hint background a little under half opaque.
    	hintView.getBackground().setAlpha(120);
    	hintView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				dismiss();
				// Returning false leaves the touch unconsumed after the dialog is dismissed.
				return false;
			}
		});
    }
}
