/*
 * Builds AlertDialogs without showing them: a message dialog with optional positive and negative
 * buttons, and a single-choice list dialog. Each public builder returns the created Dialog and
 * leaves show() to the caller. Buttons are added only when their listener is given, so a dialog
 * built with no listeners has no buttons.
 */
package com.britebex.wisespeeder.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	 public static Dialog buildAlertDialog(Context context,
	            String title, String message, 
	            String positiveTitle,
	            final android.content.DialogInterface.OnClickListener positiveOnClickListener) {
	        // Short form of the builder below, with no negative button.
	        return buildAlertDialog(context, title, message, positiveTitle, positiveOnClickListener, null, null);
	    }
	 
	 public static Dialog buildAlertDialog(Context context,
	            String title, String message, 
	            String positiveTitle,
	            DialogInterface.OnClickListener positiveOnClickListener,
	            String negativeTitle, 
	            final DialogInterface.OnClickListener negativeOnClickListener) {
	        AlertDialog.Builder b = new AlertDialog.Builder(context);
	        
	        if (title != null) {
	            b.setTitle(title);
	        }
	        if (message != null) {
	            b.setMessage(message);
	        }
	        // A blank positive title becomes 确定 (OK), but the button still appears only when a
	        // listener is passed.
	        if (StringUtil.isBlank(positiveTitle)) {
	            positiveTitle = "确定";
	        }
	        if (positiveOnClickListener!=null) {
	            b.setPositiveButton(positiveTitle, positiveOnClickListener);
	        }
	        // The negative button needs both a title and a listener, and it has no default title.
	        if (negativeTitle != null && negativeOnClickListener != null) {
	            b.setNegativeButton(negativeTitle, negativeOnClickListener);
	        }

	        AlertDialog dialog = b.create();
	        return dialog;
	    }

	    public interface OnPositiveClickListener {
	        void click();
	    }
	    
	    public static Dialog buildSingleChoiceAlertDialog(final Context context,
	            String title,
	            final String[] choices,
	            final int checkedValue, 
	            final DialogInterface.OnClickListener itemOnClickListener,
	            String positiveTitle,
	            final DialogInterface.OnClickListener positiveOnClickListener) {
	        AlertDialog.Builder b = buildSingleChoiceAlertDialog(context,
	        		title, positiveTitle, positiveOnClickListener);
	        // checkedValue is the index shown as selected, with -1 for none. itemOnClickListener
	        // receives the tapped index.
	        b.setSingleChoiceItems(choices, checkedValue, itemOnClickListener);
	        AlertDialog dialog = b.create();
	        return dialog;
	    }
	    
	    
	    /**
	     * Shared builder for the list dialog. Unlike buildAlertDialog it supplies no default
	     * positive title, so a blank title drops the button even when a listener is given.
	     */
	    private static AlertDialog.Builder buildSingleChoiceAlertDialog(Context context,
	            String title,
	            String positiveTitle,
	            final DialogInterface.OnClickListener positiveOnClickListener) {
	        AlertDialog.Builder b = new AlertDialog.Builder(context);

	        if (StringUtil.isNotBlank(title)) {
	            b.setTitle(title);
	        }
	        if (StringUtil.isNotBlank(positiveTitle) && positiveOnClickListener != null) {
	            b.setPositiveButton(positiveTitle, positiveOnClickListener);
	        }
	        return b;
	    }
}
