/*
 * Builds the list rows for a drug's comments: author (or "[Anonymous]"), date, text and up/down
 * counts. Each row also gets a vote button, plus a delete button when the comment belongs to the
 * current user. Votes and deletions are sent through PhpJson requests. On success the owning
 * SectionCommentsView reloads its list, and a toast reports success or failure either way.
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

public class SectionCommentsArrayAdapter extends
		AlternateColorArrayAdapter<Comment> {
	private List<Comment> items;
	Context ctx;
	/**
	 * Holds the vote picked in the open dialog: 1 for Up, -1 for Down. The Ok handler reads it.
	 */
	int digg;
	int userId;
	int drugId;
	TextView postdate;
	TextView comment;
	TextView username;

	public SectionCommentsArrayAdapter(final Context context,
			final int textViewResourceId, final List<Comment> _items,
			int userId, int drugId) {
		super(context, textViewResourceId, _items);
		this.items = _items;
		this.ctx = context;
		this.userId = userId;
		this.drugId = drugId;
	}

	@Override
	public View newView(final int position, View convertView,
			final ViewGroup parent) {
		// Rows are rebound on every call, reused or not, so a recycled row never keeps the
		// previous comment's text or click handlers.
		View v = convertView;
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.drug_section_comment_item, parent, false);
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

		final Comment com = items.get(position);
		String name = com.getAsAnonymous() == 1 ? "[Anonymous]"
				: com.getUserName();
		username.setText(name);
		postdate.setText(com.getPostDate());
		comment.setText(com.getComment());
		// The counts are turned into strings because setText(int) would treat them as resource
		// ids.
		diggUp.setText(String.valueOf(com.getDiggsUp()));
		diggDown.setText(String.valueOf(com.getDiggsDown()));
	}

	void displayImageItem(View v, int position) {
		final Comment com = items.get(position);
		final int commentId = com.getCommentId();
		ImageView digg = (ImageView) v.findViewById(R.id.digg);
		digg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchDiggDialog(commentId);
			}
		});
		ImageView delete = (ImageView) v.findViewById(R.id.delete);
		// Delete is offered only when the signed-in user wrote the comment and did not post it
		// anonymously. INVISIBLE keeps the button's space, so rows stay aligned.
		if (userId == com.getUserId() && com.getAsAnonymous() == 0) {
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					deleteCommentDialog(commentId);
				}
			});
		} else {
			delete.setVisibility(View.INVISIBLE);
		}
	}

	void launchDiggDialog(final int commentId) {
		// These two entries map to dialog positions 0 and 1, which the choice listener turns into
		// a vote of 1 or -1.
		Item[] items = { new Item("Up", R.drawable.fb_like1),
				new Item("Down", R.drawable.fb_dislike1), };

		ListAdapter adapter = new ArrayAdapter<Item>(getContext(),
				android.R.layout.select_dialog_singlechoice,
				android.R.id.text1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				tv.setCompoundDrawablesWithIntrinsicBounds(
						items[position].icon, 0, 0, 0);

				// Add margin between image and text (support various screen
				// densities)
				int dp5 = (int) (5 * getContext().getResources()
						.getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Review a comment");
		// No row starts checked (-1). Picking one records the vote and enables Ok.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						digg = item == 0 ? 1 : -1;
						((AlertDialog) dialog).getButton(
								AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
				});
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						diggComment(digg, commentId);
					}

				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// getButton returns the button only after show(), so Ok is disabled here, and stays
		// disabled until a vote is picked.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

	}

	void deleteCommentDialog(final int commentId) {
		AlertDialog alertDialog = new AlertDialog.Builder(getContext())
				.create();
		// setButton and setButton2 fill the positive and negative slots. Cancel's empty handler
		// just lets the dialog dismiss.
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(commentId);
			}
		});
		alertDialog.setButton2("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setMessage("Detele the comment");
		alertDialog.show();

	}

	void diggComment(int digg, int commentId) {
		PhpJsonDoDigg phpJson = new PhpJsonDoDigg(ctx, commentId, userId,
				drugId, digg);
		// execute runs in the background. The returned flag picks the toast, and the list is
		// reloaded only on success, both on the UI thread.
		new PhpJsonTask(phpJson) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getContext(), "Review succeeded.",
							Toast.LENGTH_LONG).show();
					refreshView();
				} else {
					Toast.makeText(getContext(), "Review failed.", Toast.LENGTH_LONG)
							.show();
				}
			}
		}.execute();
	}

	void deleteComment(int commentId) {
		PhpJsonDeleteComment phpJson = new PhpJsonDeleteComment(ctx, drugId,
				userId, commentId);
		// Same flow as diggComment: a toast either way, and a list reload only on success.
		new PhpJsonTask(phpJson) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getContext(), "Delete succeeded.", Toast.LENGTH_LONG)
							.show();
					refreshView();
				} else {
					Toast.makeText(getContext(), "Delete failed.", Toast.LENGTH_LONG)
							.show();
				}
			}
		}.execute();
	}

	void refreshView() {
		// Requires that the adapter was built with a SectionCommentsView as its context, which
		// that activity's getAdapter does.
		SectionCommentsView scv = (SectionCommentsView) getContext();
		scv.updateList();
	}

}
