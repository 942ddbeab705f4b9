/*
 * Shows forum comments as list rows with a digg icon and, for the viewer's own signed comments, a
 * delete icon. Each action opens a dialog. On confirmation it sends a PhpJson request through
 * PhpJsonTask. On success it calls the hosting MedForumCommentsForm's startLongTask to reload, so
 * the adapter's context must be that activity. The field digg carries the dialog choice from the
 * list click to the Ok button.
 */
package com.galretia.topmedfree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galretia.phpjson.Comment;
import com.galretia.phpjson.PhpJsonDeleteComment;
import com.galretia.phpjson.PhpJsonDoDigg;

import java.util.List;

public class MedForumCommentsArrayAdapter extends AlternateColorArrayAdapter<Comment> {
	private List<Comment> items;
	TextView username;
	TextView postdate;
	TextView comment;
	/**
	 * Last choice in the digg dialog: 1 for Up, -1 for Down.
	 */
	int digg;
	/**
	 * The viewing user's id; it decides delete visibility and is sent with both requests.
	 */
	int userId;
	Context ctx;

	public MedForumCommentsArrayAdapter(Context context, int textViewResourceId, List<Comment> items, int userId) {
		super(context, textViewResourceId, items);
		this.items = items;
		ctx = context;
		this.userId = userId;
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text, listeners and visibility, so both display methods
		// rebind every view on each call.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.latest_comment_item, parent, false);
		}
		displayTextItem(v, position);
		displayImageItem(v, position);
		return v;
	}

	void displayTextItem(View v, int position) {
		TextView username = (TextView) v.findViewById(R.id.username);
		TextView postdate = (TextView) v.findViewById(R.id.postdate);
		TextView comment = (TextView) v.findViewById(R.id.comment);
		TextView diggUp = (TextView) v.findViewById(R.id.diggUp);
		TextView diggDown = (TextView) v.findViewById(R.id.diggDown);
		TextView drugname = (TextView) v.findViewById(R.id.drugname);
		Comment c = items.get(position);

		// An asAnonymous value of 1 hides the author's name.
		if (c.getAsAnonymous() == 1) {
			username.setText("[Anonymous]");
		} else {
			username.setText(c.getUserName());
		}
		Product drug = SearchParams.getProductByDrugId(ctx, c.getDrugId());
		if (drug != null) {
			drugname.setText(drug.drugname);
		} else {
			// With no product found, the recycled row's previous drug name is cleared.
			drugname.setText("");
		}

		postdate.setText(c.getPostDate());

		comment.setText(c.getComment());
		diggUp.setText(String.valueOf(c.getDiggsUp()));
		diggDown.setText(String.valueOf(c.getDiggsDown()));
	}

	void displayImageItem(View v, int position) {
		Comment c = items.get(position);
		final int commentId = c.getCommentId();
		final int drugId = c.getDrugId();
		ImageView digg = (ImageView) v.findViewById(R.id.digg);
		// The ids are captured as finals, so a recycled row's listener targets the comment now
		// bound to it.
		digg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				launchDiggDialog(commentId, drugId);
			}
		});

		ImageView delete = (ImageView) v.findViewById(R.id.delete);
		// A zero user id is excluded, so a viewer whose id is 0 never matches comments without an
		// owner.
		if ((userId == c.getUserId()) && (c.getAsAnonymous() == 0) && (c.getUserId() !=0)) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					deleteCommentDialog(commentId, drugId);
				}
			});
		} else {
			// INVISIBLE keeps the icon's space, so row layout is the same with or without delete.
			delete.setVisibility(View.INVISIBLE);
		}
	}

	void launchDiggDialog(int commentId, int drugId) {
		Item[] items = new Item[] { new Item("Up", R.drawable.fb_like1), new Item("Down", R.drawable.fb_dislike1) };

		ListAdapter adapter = new ArrayAdapter<Item>(getContext(), android.R.layout.select_dialog_singlechoice,
				android.R.id.text1, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
				// This converts 5dp to pixels, rounded; at density 1.5 it gives (int)(7.5 + 0.5) =
				// 8.
				int dp5 = (int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);
				return v;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Review a comment");
		// A -1 means no row starts checked. Row 0 (Up) maps to 1 and any other row to -1.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				digg = item == 0 ? 1 : -1;
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				diggComment(digg, commentId, drugId);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// Buttons exist only after show, so Ok is disabled here and stays so until a choice sets
		// digg.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	}

	void deleteCommentDialog(final int commentId, final int drugId) {
		AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(commentId, drugId);
			}
		});

		alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setMessage("Detele the comment");
		alertDialog.show();
	}

	void diggComment(int digg, int commentId, int drugId) {
		// Argument order here is comment id, user id, drug id, vote.
		PhpJsonDoDigg phpJson = new PhpJsonDoDigg(ctx, commentId, userId, drugId, digg);
		// execute runs in the background; the toast and refresh follow on the UI thread.
		new PhpJsonTask(phpJson) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getContext(), "Review succeeded.", Toast.LENGTH_LONG).show();
					refreshView();
				} else {
					Toast.makeText(getContext(), "Review failed.", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	void deleteComment(int commentId, int drugId) {
		// Unlike the digg request, this constructor takes the drug id before the user id and the
		// comment id.
		PhpJsonDeleteComment phpJson = new PhpJsonDeleteComment(ctx, drugId, userId, commentId);
		new PhpJsonTask(phpJson) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getContext(), "Delete succeeded.", Toast.LENGTH_LONG).show();
					refreshView();
				} else {
					Toast.makeText(getContext(), "Delete failed.", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	void refreshView() {
		// The cast throws ClassCastException if the adapter was built with any other Context.
		MedForumCommentsForm view = (MedForumCommentsForm) getContext();
		view.startLongTask();
	}

}
