/*
 * Lets Html.fromHtml mark text wrapped in a custom mxgsa tag. The opening callback records the
 * current output length as the start, and the closing callback records the end and attaches a
 * clickable span over that range.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class MxgsaTagHandler implements Html.TagHandler {
    /**
     * Held between the opening and closing callbacks of a tag, so the opening call must come
     * first.
     */
    private int sIndex = 0;
    private int eIndex = 0;
	
    public MxgsaTagHandler(Context context) {
        super();
    }
    
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The lower-casing makes the match case-insensitive, so MXGSA and mxgsa are handled alike.
        if (tag.toLowerCase().equals("mxgsa") && opening) {
            sIndex = output.length();
        }
        if (tag.toLowerCase().equals("mxgsa") && !opening) {
            eIndex = output.length();
            MxgsaSpan ms = new MxgsaSpan();
            output.setSpan(ms, sIndex, eIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}
	
	private class MxgsaSpan extends ClickableSpan implements View.OnClickListener {
		public MxgsaSpan() {
            super();
        }
		
		@Override
		public void onClick(View v) {
		}
	}

}
