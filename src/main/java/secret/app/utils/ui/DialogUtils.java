/*
 * Builds the app's AlertDialogs: a confirm/cancel prompt, a list whose rows map onto a listener
 * array, and a single-choice gender picker. Each wraps the caller's listener in a DialogInterface
 * listener and passes a view of the dialog (a button or the ListView) as the clicked view.
 */
package secret.app.utils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import secret.app.R;

public class DialogUtils {

	/**
	 * The codes showGenderSelection reports, in line with those GenderSelectionListener documents.
	 */
	private static final int GENDER_MALE = 100;
	private static final int GENDER_FEMALE = 101;
	private static final int GENDER_ALL = 102;

	/**
	 * A confirm/cancel dialog; each button runs its listener and closes the dialog.
	 */
	public static void showAlertDialog(Context context, String message,
			final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getButton(which) gives okListener the positive button as its view. Both
						// listeners must be non-null, since each is called without a check.
						okListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelListener.onClick(((AlertDialog) dialog).getButton(which));
					}
				}).show();
	}

	public static void showAlertDialog(Context context, int messageId,
			View.OnClickListener okListener, View.OnClickListener cancelListener) {
		showAlertDialog(context, context.getString(messageId), okListener, cancelListener);
	}

	/**
	 * A list of rows, listeners[i] for items[i]; a tap runs it and closes the dialog.
	 */
	public static void showDialog(Context context, String[] items, View.OnClickListener[] listeners) {
		showDialog(context, false, items, listeners);
	}

	/**
	 * With hasTitle, items[0] is the dialog's title (its listener is not run) and the rows are
	 * items[1..].
	 */
	public static void showDialog(Context context, boolean hasTitle, String[] items,
			final View.OnClickListener[] listeners) {
		// first shifts every index by one when items[0] is the title. E.g. five items give four
		// rows, and a tap on row 2 runs listeners[3]. listeners needs at least as many entries as
		// items, and hasTitle needs a non-empty items, or the row array size goes negative.
		final int first = hasTitle ? 1 : 0;
		String[] rows = new String[items.length - first];
		System.arraycopy(items, first, rows, 0, rows.length);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (hasTitle) {
			builder.setTitle(items[0]);
		}
		builder.setItems(rows, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The view passed on is the dialog's ListView, not the tapped row.
				listeners[first + which].onClick(((AlertDialog) dialog).getListView());
			}
		}).show();
	}

	/**
	 * Lets the user pick everyone, male or female, starting at current; a pick closes the dialog.
	 */
	public static void showGenderSelection(Context context, int current,
			final GenderSelectionListener listener) {
		final int[] genders = { GENDER_ALL, GENDER_MALE, GENDER_FEMALE };
		String[] names = { "全部", context.getString(R.string.male), context.getString(R.string.female) };
		// A current that matches no code leaves row 0 (everyone) checked; e.g. current 101 checks
		// row 2.
		int checked = 0;
		for (int i = 0; i < genders.length; i++) {
			if (genders[i] == current) {
				checked = i;
			}
		}
		new AlertDialog.Builder(context).setTitle(R.string.please_select)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// dismiss rather than cancel, so a pick never also reaches
						// listener.onCancel.
						dialog.dismiss();
						listener.onSelect(genders[which]);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() fires the OnCancelListener below, so the cancel button and a
						// back press both end in listener.onCancel.
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}
}
