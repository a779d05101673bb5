/*
 * An EditText that keeps image and face tags as plain text and draws each one as an inline
 * picture. insertIcon and insertPictrure build a tag from a resource name or a file path, and
 * insertTag splices it in at the cursor. handlerTextContent then rescans the whole text, puts an
 * ImageSpan over each tag and sets the text again. initContent and the delete-key handler run the
 * same rescan, so existing tags render and the spans still match the text after a deletion.
 */
package com.evdazo.voc.utils.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.evdazo.voc.utils.ImageUtils;
import com.evdazo.voc.utils.LogManager;

public class CustomEditText extends EditText implements View.OnKeyListener {

	public CustomEditText(Context context) {
		super(context);
		this.setOnKeyListener(this);
	}
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnKeyListener(this);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	@Override   
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * The tag value is the part of the resource name after '/': "pkg:drawable/f003" becomes
	 * [/fac=f003], which FaceIcon.iconMap resolves when the text is drawn.
	 */
	public void insertIcon(int facId) {
		if (facId > -1) {
			String facName = this.getResources().getResourceName(facId);
			if (facName.indexOf("/") > 0) {
				facName = facName.substring(facName.indexOf("/") + 1, facName.length());
			}
			String facTag = "[/fac="+facName+"]";
			this.insertTag(facTag);
		}
	}
	
	public void insertPictrure(String picPath) {
		if (picPath != null && !"".equals(picPath)) {
			String picTag = "[/img="+picPath+"]";
			this.insertTag(picTag);
		}
	}
	
	/**
	 * Inserts at selection start without removing selected text, then puts the cursor right after
	 * the tag: sIndex 2 with an 11-char tag moves it to 13.
	 */
	private void insertTag(String tagText) {
		int sIndex = this.getSelectionStart();
		String content = this.getText().toString();
		content = new StringBuilder(content.substring(0, sIndex))
							.append(tagText)
							.append(content.substring(sIndex))
							.toString();
		
		SpannableString spanStr = new SpannableString(content);
		this.handlerTextContent(spanStr);
		this.setSelection(tagText.length()+sIndex);
	}
	
	//解析标签并替换为图片
	private void handlerTextContent(SpannableString spanStr) {
		String content = spanStr.toString();
		try{
			Drawable drawable = null;
			// Splitting on "[/" puts each later tag at the start of its piece; piece 0 is the text
			// before the first tag.
			String[] tempList = content.split("\\[\\/");
			String tagText = null;
			String ret = "", tagValue;
			for (int i=0; i<tempList.length; i++) {
				if (i > 0 && tempList[i].indexOf("]") >= 0) {
					tagText = tempList[i].substring(0,tempList[i].indexOf("]"));
					// Drops the 4-char "img=" or "fac=" prefix.
					tagValue = tagText.substring(4,tagText.length());
					String afterTagContent = tempList[i].substring(tempList[i].indexOf("]")+1);
					if (tagText.indexOf("img=") > -1) {
						Bitmap bm = ImageUtils.zoomImage(tagValue,100,100);
						BitmapDrawable  bitmapDrawable  = new BitmapDrawable(bm);
						drawable = bitmapDrawable;
					} else if (tagText.indexOf("fac=") > -1) {
						drawable = this.getResources().getDrawable(FaceIcon.iconMap.get(tagValue));
					}
					if(drawable != null){
						setDrawableSpan(spanStr, tagValue, drawable,ret);
						// ret rebuilds the text scanned so far, so its length is the offset where
						// the next tag starts.
						ret = new StringBuilder(ret).append("[/").append(tagText).append("]").append(afterTagContent).toString();
					}
				} else {
					ret = new StringBuilder(ret).append(tempList[i]).toString();
				}
			}
		}catch(Exception e){
			LogManager.logEx(e);
		}
		this.setText(spanStr);
	}
	
	/**
	 * The span covers the whole tag; 7 counts "[/", the 4-char prefix and "]". For [/fac=f003]
	 * that is 4+7 = 11 chars starting at ret.length().
	 */
	private void setDrawableSpan(SpannableString spanStr,String tagValue, Drawable drawable,String ret) {
		drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
		ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);  
		spanStr.setSpan(span,ret.length(),ret.length()+tagValue.length()+7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);  
	}
	
	public void initContent() {
		SpannableString spanStr = new SpannableString(this.getText().toString());
		this.handlerTextContent(spanStr);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		//监听退格键
		if(event.getAction() == KeyEvent.ACTION_UP) {
			// Runs on key-up, after the character has been removed: it rebuilds the spans and
			// restores the cursor. Returning false leaves the key to default handling.
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				int sIndex = this.getSelectionStart();
				SpannableString spanStr = new SpannableString(this.getText().toString());
				this.handlerTextContent(spanStr);
				this.setSelection(sIndex);
			}
		}
		
		return false;
	}
}
