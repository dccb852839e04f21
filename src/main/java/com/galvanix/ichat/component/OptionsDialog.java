/*
 * A dialog with copy and delete options that reports the tapped option to one listener and
 * vibrates briefly each time it is shown.
 */
package com.galvanix.ichat.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.galvanix.ichat.R;

public class OptionsDialog extends Dialog implements View.OnClickListener{

	public OptionsDialog(Context context) {
		super(context,R.style.custom_dialog);
		setContentView(R.layout.custom_options_dialog);
		findViewById(R.id.copy).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		this.context=context;
		
		setCanceledOnTouchOutside(true);
	}
	
	Context context;
	OnOperationListener operationListener;
	
	public void setOperationListener(OnOperationListener operationListener){
		this.operationListener=operationListener;
	}
	public interface OnOperationListener{
		void onItemClick(View v);
	}

	public void hide(int id){
		findViewById(id).setVisibility(View.GONE);
	}
	@Override
	public void setTitle(CharSequence title) {
		TextView text=((TextView) findViewById(R.id.title));
		text.setText(title);
	}
	/**
	 * The tag is kept on the title view, the same view that setTitle writes to.
	 */
	public void setTag(Object tag){
		TextView text=((TextView) findViewById(R.id.title));
		text.setTag(tag);
	}
	public Object getTag(){
		TextView text=((TextView) findViewById(R.id.title));
		return text.getTag();
	}
	
	@Override
	public void show() {
		// Vibrates for 15 ms before showing, which needs the vibrate permission.
		Vibrator vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(15);
		super.show();
	}
	@Override
	public void onClick(View v) {
		// The listener must be set before an option is tapped. It receives the tapped view and
		// tells the options apart by id.
		operationListener.onItemClick(v);
	}

}
