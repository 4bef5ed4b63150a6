/*
 * Shows both teams' lineups for one match as numbered circles with last names over a
 * football-field image. The Score arrives as a parcelable argument; onCreate opens a Firebase
 * reference at the application's editions URL, and onCreateView puts a MyView inside a ScrollView.
 * On each start, loadContent issues one single-value read per team under the score's edition key
 * and lineup id. Each read refills localTeamPlayers or visitorTeamPlayers and invalidates MyView,
 * whose onDraw paints both lists. onStop empties both lists.
 */
package com.jalterio.concacafapp.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.jalterio.concacafapp.AspectRatioImageView;
import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.scores.Score;

import java.util.ArrayList;
import java.util.List;

public class MatchFormationFragment extends Fragment {

	private Score mScore;
	private View myAwesomeCustomView;
	private List<FormationItem> localTeamPlayers;
	private List<FormationItem> visitorTeamPlayers;
	private Firebase myFirebase;
	private static final String SCORE_OBJ = "score_obj";

	public static MatchFormationFragment newInstance(Score score) {

		MatchFormationFragment fragment = new MatchFormationFragment();

		Bundle args = new Bundle();
		args.putParcelable(SCORE_OBJ, score);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mScore = getArguments().getParcelable(SCORE_OBJ);
		}

		localTeamPlayers = new ArrayList<>();
		visitorTeamPlayers = new ArrayList<>();

		// The hosting activity's Application must be a ConcacafApplication, or this cast fails.
		ConcacafApplication app = (ConcacafApplication) this.getActivity().getApplication();
		this.myFirebase = new Firebase(app.getEditionsUrl());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Wrap the custom formation view in a scroll view
		ScrollView scrollView = new ScrollView(this.getActivity());
		// loadContent's callbacks invalidate this view; the fragment lifecycle has already created
		// it by the time onStart runs.
		myAwesomeCustomView = new MyView(getActivity(), container);
		scrollView.addView(myAwesomeCustomView);
		return scrollView;
	}

	private void loadContent() {
		Query query = this.myFirebase.child(mScore.getEditionKey() + "/lineups/" + mScore.getLineUpId() + "/localTeam/players").orderByKey();
		query.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				// A read that returns after a restart replaces this team's players, not adds to them.
				MatchFormationFragment.this.localTeamPlayers.clear();
				for (DataSnapshot player : snapshot.getChildren()) {

					// Only players with render set to true are drawn. A missing flag counts as
					// false.
					Boolean render = player.hasChild("render") ? player.child("render").getValue(Boolean.class) : false;

					if (render) {
						// Missing fields fall back to number 0, coordinates -1 and an empty name.
						// X and Y are fractions of the view's width and height, so -1 places the
						// player outside the left or top edge.
						int number = player.hasChild("number") ? player.child("number").getValue(Integer.class) : 0;
						float X = player.hasChild("X") ? player.child("X").getValue(Float.class) : -1;
						float Y = player.hasChild("Y") ? player.child("Y").getValue(Float.class) : -1;
						String lastName = player.hasChild("lastname") ? player.child("lastname").getValue(String.class) : "";

						MatchFormationFragment.this.localTeamPlayers.add(new FormationItem(X, Y, number, lastName));
					}

				}

				// The read completes asynchronously, possibly after the view was already drawn
				// with an empty list, so a redraw is requested here.
				MatchFormationFragment.this.myAwesomeCustomView.invalidate();
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {

			}
		});

		query = this.myFirebase.child(mScore.getEditionKey() + "/lineups/" + mScore.getLineUpId() + "/visitorTeam/players").orderByKey();
		query.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				MatchFormationFragment.this.visitorTeamPlayers.clear();
				for (DataSnapshot player : snapshot.getChildren()) {

					Boolean render = player.hasChild("render") ? player.child("render").getValue(Boolean.class) : false;

					if (render) {
						int number = player.hasChild("number") ? player.child("number").getValue(Integer.class) : 0;
						float X = player.hasChild("X") ? player.child("X").getValue(Float.class) : -1;
						float Y = player.hasChild("Y") ? player.child("Y").getValue(Float.class) : -1;
						String lastName = player.hasChild("lastname") ? player.child("lastname").getValue(String.class) : "";

						MatchFormationFragment.this.visitorTeamPlayers.add(new FormationItem(X, Y, number, lastName));
					}

				}

				MatchFormationFragment.this.myAwesomeCustomView.invalidate();
			}

			@Override
			public void onCancelled(FirebaseError firebaseError) {

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading runs on every start and onStop clears both lists.
		loadContent();
	}

	@Override
	public void onStop() {
		this.localTeamPlayers.clear();
		this.visitorTeamPlayers.clear();
		super.onStop();
	}

	public class MyView extends View {

		Paint paint = new Paint();
		Rect bounds;
		Paint paint_bg;
		AspectRatioImageView myImage;

		public MyView(Context context, ViewGroup container) {
			super(context);

			// The STROKE style also applies to text, so names and numbers are drawn as outlines in
			// the team color. A width of 0 draws hairlines.
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(30);
			paint.setStrokeWidth(0);
			paint.setAntiAlias(true);

			paint_bg = new Paint();
			paint_bg.setStyle(Paint.Style.FILL);
			paint_bg.setColor(Color.parseColor("#f1f1f1"));

			bounds = new Rect();


			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int dv_width = size.x;

			Drawable blankDrawable = context.getResources().getDrawable(R.drawable.soccer_field22);
			Bitmap bg_img = ((BitmapDrawable) blankDrawable).getBitmap();
			// The field image is scaled to the screen width, keeping its aspect ratio, plus one
			// pixel of height. For example, an 800 x 1200 image on a 1080-pixel-wide screen gets
			// height 1200 * 1080 / 800 = 1620, so the bitmap is 1080 x 1621. The resource must
			// decode as a BitmapDrawable, or the cast fails.
			int scale_height = bg_img.getHeight() * dv_width / bg_img.getWidth();
			Bitmap bg_scale = Bitmap.createScaledBitmap(bg_img, dv_width, scale_height + 1, true);

			Drawable dw = new BitmapDrawable(getResources(), bg_scale);
			// A View without an onMeasure override takes the background's height as its minimum
			// height. That height is what lets the view scroll inside the ScrollView.
			this.setBackground(dw);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);

			// Local players are drawn 100 pixels lower than their stored coordinates and visitors
			// 100 pixels higher, each team in its own color.
			paint.setColor(Color.parseColor("#153d70"));
			paintTeam(canvas, getWidth(), getHeight(), 100, localTeamPlayers);
			paint.setColor(Color.parseColor("#CD5C5C"));
			paintTeam(canvas, getWidth(), getHeight(), -100, visitorTeamPlayers);

		}

		protected void paintTeam(Canvas canvas, int dv_width, int dv_height, int paddingY, List<FormationItem> team) {

			// The radius is 3.5% of the view width and the text size about 3%, using integer
			// arithmetic. For a width of 1080, the radius is 540 * 7 / 100 = 37 and the text size
			// is 32 - 1 = 31.
			int radius = (((dv_width / 2) * 7) / 100);

			int size_paint = ((dv_width * 3) / 100);
			paint.setTextSize(size_paint - 1);

			for (FormationItem item : team) {

				float coordX = (dv_width * item.getX());
				float coordY = (dv_height * item.getY()) + paddingY;

				String text_name = String.valueOf(item.getName());
				paint.getTextBounds(text_name, 0, text_name.length(), bounds);
				int nameX = (int) (coordX - (bounds.width() / 2));
				// The name is centered horizontally under the player. Its baseline sits 50 pixels
				// below the circle center plus half its text height.
				int nameY = (int) ((bounds.height() / 2) + coordY) + 50;

				Paint.FontMetrics fm = new Paint.FontMetrics();
				paint.getFontMetrics(fm);

				canvas.drawText(text_name, nameX, nameY, paint);

				// The circle is drawn as a fill, then an outline. The thicker stroke is used only
				// for the circle and the number; it is reset to 0 afterwards so the next player's
				// name is drawn thin.
				canvas.drawCircle(coordX, coordY, radius, paint_bg);
				paint.setStrokeWidth(2.3f);
				canvas.drawCircle(coordX, coordY, radius, paint);

				String number = String.valueOf(item.getNumber());

				// compute xPos offset
				paint.getTextBounds(number, 0, number.length(), bounds);
				// The number is centered horizontally on the circle, and adding half its bounds
				// height lowers the baseline so the number sits roughly at the center.
				canvas.drawText(number, coordX - bounds.width() / 2, (bounds.height() / 2) + coordY, paint);
				paint.setStrokeWidth(0);
			}
		}
	}

}
