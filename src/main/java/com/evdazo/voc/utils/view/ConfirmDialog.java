/*
 * A confirm dialog with a title, a message, an alert line, an optional checkbox and positive,
 * negative and neutral buttons, all taken from one layout. The constructors store the title and
 * message before init inflates the layout, so every setter works only after construction. Until
 * they are replaced, the positive and negative buttons just dismiss. setNoAlertCheckbox saves a
 * boolean preference for each dialog ID, which the static isSetNoAlert reads back so callers can
 * skip the dialog. Builder collects texts and DialogInterface listeners and wires them in create.
 */
package com.evdazo.voc.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdazo.voc.R;
import com.evdazo.voc.utils.PreferencesManager;
import com.evdazo.voc.utils.StringUtil;

public class ConfirmDialog extends Dialog{
	
	private TextView tvTitle,tvMessage,tvAlert;
	private Button positiveBtn,negativeBtn,neutralBtn;
	private Context mContext;
	/**
	 * Empty defaults so the one-argument constructor still hands init non-null text.
	 */
	private String strTitle="",strMsg="";
	/**
	 * Created lazily by setNoAlertCheckbox and reused after that.
	 */
	private PreferencesManager preManager=null;
	CheckBox chb;
	
	public ConfirmDialog(Context context){
		super(context, R.style.dialog);
		init(context);
	}
	public ConfirmDialog(Context context,String title,String msg){
		super(context, R.style.dialog);
		strMsg=msg;
		strTitle=title;
		init(context);
	}
	
	public Button getPositiveButton(){
		return positiveBtn;
	}
	
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	public void setMessage(String msg){
		tvMessage.setText(msg);
	}

	/**
	 * Left empty: all view setup happens in init, which the constructors call.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
	
	/**
	 * Fills every view field that the other instance methods dereference, so it has to run before
	 * any setter.
	 */
	protected void init(Context context) {
		mContext=context;
		this.setContentView(R.layout.framework_confirm_dialog);
		positiveBtn=(Button) findViewById(R.id.confirm_positive_btn);
		negativeBtn=(Button) findViewById(R.id.confirm_negative_btn);
		neutralBtn=(Button) findViewById(R.id.confirm_neutral_btn);
		tvTitle=(TextView) findViewById(R.id.confirm_txt_title);
		tvMessage=(TextView) findViewById(R.id.confirm_txt_message);
		tvAlert=(TextView) findViewById(R.id.confirm_txt_alert);
		
		tvTitle.setText(strTitle);
		tvMessage.setText(strMsg);
		
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.this.dismiss();
			}
		});
		positiveBtn.setSelected(true);
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog.this.dismiss();
			}
		});
		this.setCancelable(true);
	} 
	
	/**
	 * Uses the layout's only checkbox and shows it; a null or empty label keeps the layout's own
	 * text.
	 */
	public void setCheckbox(String strCheckbox,CompoundButton.OnCheckedChangeListener l){
		chb=(CheckBox) findViewById(R.id.confirm_chk);
		if(!StringUtil.isNullOrEmpty(strCheckbox)){
			chb.setText(strCheckbox);
		}
		chb.setVisibility(View.VISIBLE);
		chb.setOnCheckedChangeListener(l);
	}
	
	/**
	 * Shares the checkbox with setCheckbox, so whichever call comes later owns its listener. For
	 * dialogID "exit", the state is saved under preference_noalert_exit each time the box is
	 * checked or unchecked.
	 */
	public void setNoAlertCheckbox(final String dialogID){
		if(preManager==null)
			preManager=new PreferencesManager(mContext);
		
		chb=(CheckBox) findViewById(R.id.confirm_chk);
		chb.setVisibility(View.VISIBLE);
		chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	preManager.savePreference("preference_noalert_"+dialogID, isChecked);
			}
		});

	}
	/**
	 * Reads the key that setNoAlertCheckbox writes for the same dialogID; returns false if it was
	 * never saved.
	 */
	public static boolean isSetNoAlert(Context context,String dialogID){
		PreferencesManager preManager=new PreferencesManager(context);
		return preManager.getBoolean("preference_noalert_"+dialogID,false);
	}
	
	/**
	 * Replaces init's dismiss listener, so the dialog stays open unless l dismisses it.
	 */
	public void setPositiveBtn(String btnText,View.OnClickListener l) {
		positiveBtn.setText(btnText);
		positiveBtn.setOnClickListener(l);
	}
	public void setNegativeBtn(String btnText,View.OnClickListener l) {
		negativeBtn.setText(btnText);
		negativeBtn.setOnClickListener(l);
	}
	/**
	 * Unlike the other button setters, this one also makes its button visible.
	 */
	public void setNeutralBtn(String btnText,View.OnClickListener l) {
		neutralBtn.setText(btnText);
		neutralBtn.setVisibility(View.VISIBLE);
		neutralBtn.setOnClickListener(l);
	}
	public void hideCanclBtn(){
		negativeBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Shows msg in the alert view and disables the positive button so it can't be clicked during
	 * the animation. setFillAfter holds the animation's last frame until onAnimationEnd hides the
	 * alert and dismisses the dialog. Exceptions thrown there are printed instead of propagating.
	 */
	public void showMessageAndExit(String msg) {
		tvAlert.setText(msg);
		tvAlert.setVisibility(View.VISIBLE);
		positiveBtn.setEnabled(false);
		Animation animation=AnimationUtils.loadAnimation(mContext, R.anim.message_in);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				try{
					tvAlert.setVisibility(View.INVISIBLE);
					ConfirmDialog.this.dismiss();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tvAlert.startAnimation(animation);
	}
	
	/**
	 * Holds texts and listeners until create. A button is changed only when its text was set, so
	 * an unset positive or negative button keeps init's plain dismiss.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		private View contentView;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		DialogInterface.OnClickListener neutralButtonClickListener;
		/**
		 * Assigned in create so the click wrappers can pass the built dialog to listeners and
		 * dismiss it.
		 */
		ConfirmDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}
		
		public Builder setNeutralButton(String negativeButtonText,DialogInterface.OnClickListener listener) {
			this.neutralButtonText = negativeButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}
		
		/**
		 * Each wrapper calls the matching DialogInterface listener with its BUTTON_ constant, then
		 * closes the dialog.
		 */
		public ConfirmDialog create() {
			dialog = new ConfirmDialog(context, title, message);
			if (positiveButtonText != null)
				dialog.setPositiveBtn(positiveButtonText,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
						// The listener may already have dismissed the dialog, so dismiss only if
						// it is still showing.
						if (dialog != null&&dialog.isShowing())
							dialog.dismiss();
					}
				});
			if (negativeButtonText != null)
				dialog.setNegativeBtn(negativeButtonText,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						if (dialog != null&&dialog.isShowing())
							dialog.dismiss();
					}
				});
			if (neutralButtonText != null)
				dialog.setNeutralBtn(neutralButtonText,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						neutralButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEUTRAL);
						if (dialog != null&&dialog.isShowing())
							dialog.dismiss();
					}
				});
			return dialog;
		}
	}
}
