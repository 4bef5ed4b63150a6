/*
 * Shows one team as a header with its icon and back image, followed by three menu rows, and opens
 * a schedule, roster or biography screen when a row is tapped. The team arrives as a parcelable
 * argument, and the adapter gets the static items array together with the team. Adapter positions
 * are offset by one for the header, and the tap handler's switch maps positions 1 to 3 to the
 * entries of items in order, so the array and the switch must change together.
 */
package com.jalterio.concacafapp.teams;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.DividerItemDecoration;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.players.RosterFragment;
import com.jalterio.concacafapp.scores.ScoresFragment;

public class TeamsDetailFragment extends Fragment {

    private static final String TEAM_OBJ = "team_obj";
    private Team mTeam;

    public static TeamsDetailFragment newInstance(Team team) {
        TeamsDetailFragment fragment = new TeamsDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(TEAM_OBJ, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // mTeam is set only from arguments; the header binding and the tap handler both need
            // it, so create the fragment through newInstance.
            mTeam = getArguments().getParcelable(TEAM_OBJ);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_teams_detail,
                container, false);

        RecyclerView mRecyclerView = (RecyclerView) view.
                findViewById(R.id.teams_detail_fragment_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // The adapter shows items as menu rows after the header and uses mTeam for the header
        // images.
        RecyclerView.Adapter mAdapter = new TeamsDetailFragmentAdapter(items, mTeam);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        Drawable divider = getResources().getDrawable(R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only a completed single tap makes onTouchEvent report true, so scrolling the list opens
        // nothing.
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }
                });

        // Each tap on a row replaces this screen in the container with the screen for that row.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent
                    motionEvent) {

                boolean result = false;
                View child = recyclerView.findChildViewUnder(motionEvent.getX(),
                        motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment fragment;

                    // Position 0 is the header; rows follow the order of items
                    switch (recyclerView.getChildAdapterPosition(child)) {
                        // Case numbers are adapter positions: 1 is items[0], 2 is items[1], 3 is
                        // items[2].
                        case 1:
                            fragment = ScoresFragment
                                    .newInstance(mTeam.getCompetition(), mTeam.getTeamId());
                            break;
                        case 2:
                            fragment = RosterFragment.newInstance(mTeam, "");
                            break;
                        case 3:
                            fragment = TeamBiographyFragment.newInstance(mTeam);
                            break;
                        // The header and any position past the menu rows return false, leaving the
                        // touch to the RecyclerView.
                        default:
                            return result;
                    }

                    // Adding to the back stack lets Back return to this team screen.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment).addToBackStack(null)
                            .commit();

                    // True claims the gesture once navigation is committed.
                    result = true;

                }

                return result;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean requestDisallowIntercept) {

            }
        });

        return view;
    }

    /**
     * Row labels in display order; each index plus one must match its case in the tap handler's
     * switch.
     */
    private static final String[] items = {
            "Schedule",
            "Roster",
            "Biography"
    };

    /**
     * Puts one header before the menu rows, so getItemCount, getItemViewType and onBindViewHolder
     * all use an offset of one.
     */
    private class TeamsDetailFragmentAdapter
            extends RecyclerView.Adapter<TeamsDetailFragmentAdapter.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        private String[] mItems;
        private Team mTeam;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView teamIcon;
            /**
             * Only header holders fill teamIcon and team_back; item holders fill only textView.
             */
            ImageView team_back;

            int holderId;

            public ViewHolder(View itemView, int ViewType) {
                super(itemView);
                if (ViewType == TYPE_ITEM) {
                    textView = (TextView) itemView.findViewById(R.id.row_text);
                    holderId = TYPE_ITEM;
                } else {
                    teamIcon = (ImageView) itemView.findViewById(R.id.team_icon);
                    team_back = (ImageView) itemView.findViewById(R.id.team_back);
                    holderId = TYPE_HEADER;
                }
            }
        }

        public TeamsDetailFragmentAdapter(String[] data, Team team) {
            this.mItems = data;
            this.mTeam = team;
        }

        @Override
        public TeamsDetailFragmentAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            // Stays null only for a view type other than the two that getItemViewType returns.
            ViewHolder holder = null;

            if (viewType == TYPE_ITEM) {
                // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_teams_detail_item_row, parent, false);

                holder = new ViewHolder(v, viewType);
            } else if (viewType == TYPE_HEADER) {
                //inflate your layout and pass it to view holder
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_teams_detail_header, parent, false);

                holder = new ViewHolder(v, viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(TeamsDetailFragmentAdapter.ViewHolder holder, int position) {

            if (holder.holderId == TYPE_ITEM) {
                // Position 1 shows mItems[0]; the header takes position 0.
                holder.textView.setText(mItems[position - 1]);
            } else {
                final String teamImageUrl = mTeam.getTeamImageUrl();
                String teamBackUrl;

                // The placeholder shows while the icon loads and also when the URL is empty.
                if (!teamImageUrl.equals("")) {
                    Glide.with(getActivity())
                            .load(teamImageUrl)
                            .placeholder(R.mipmap.no_team_place_holder).fitCenter()
                            .into(holder.teamIcon);
                } else {
                    holder.teamIcon.setImageResource(R.mipmap.no_team_place_holder);
                }

                teamBackUrl = mTeam.getTeamBackImageUrl();
                if (!teamBackUrl.equals("")) {
                    Glide.with(getActivity())
                            .load(teamBackUrl)
                            .into(holder.team_back);
                } else {
                    // With no back image URL, a placeholder drawable fills the header background.
                    holder.team_back.setImageResource(R.drawable.no_content_place_holder);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Three items plus the header give four rows.
            return (mItems.length + 1); //headers + items = data
        }

        @Override
        public int getItemViewType(int position) {
            if (isPositionHeader(position))
                return TYPE_HEADER;

            return TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

    }
}
