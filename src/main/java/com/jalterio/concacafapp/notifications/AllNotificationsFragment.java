/*
 * Shows a list of notification types, each with a check box, under a header row that has Cancel
 * and Save buttons, and records the user's choices on the GigyaUser held by the application.
 * onStart reloads the user's preferences and fills the shared notifications list with two fixed
 * entries, and onStop empties that list, so it is rebuilt each time the screen starts. Tapping a
 * row flips its check box and at once adds or removes that notification id on the user. Save
 * persists the preferences and turns on syncing; both buttons then navigate according to the
 * caller string passed to newInstance.
 */
package com.jalterio.concacafapp.notifications;

import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalterio.concacafapp.ConcacafApplication;
import com.jalterio.concacafapp.DividerItemDecoration;
import com.jalterio.concacafapp.GigyaUser;
import com.jalterio.concacafapp.HomeActivity;
import com.jalterio.concacafapp.R;
import com.jalterio.concacafapp.SettingsFragment2;
import com.jalterio.concacafapp.competitions.SimpleHomeActivity;

import java.util.ArrayList;
import java.util.List;

public class AllNotificationsFragment extends Fragment {
    private RecyclerView.Adapter mAdapter;
    /**
     * This value and the next are the only caller strings returnBackToCaller acts on.
     */
    private static final String CONFIG_WIZARD_FRAGMENT_CALLER = "config_wizard_fragment_caller";
    private static final String SETTINGS_FRAGMENT_CALLER = "settings_fragment_caller";
    /**
     * Bundle key under which newInstance stores the caller and onCreate reads it back.
     */
    private static final String CALLER_FRAGMENT = "caller_fragment";
    /**
     * The adapter holds this same list object, so adding to it or clearing it here changes what
     * the adapter shows once it is notified.
     */
    private List<Notification> notifications;
    private ConcacafApplication app;
    private GigyaUser gUser;
    private String caller;

    /**
     * The caller is kept in the arguments bundle, so it is still there if the fragment is
     * recreated; a string other than the two caller constants makes Cancel and Save do no
     * navigation.
     */
    public static AllNotificationsFragment newInstance(String caller) {
        AllNotificationsFragment fragment = new AllNotificationsFragment();
        Bundle args = new Bundle();
        args.putString(CALLER_FRAGMENT, caller);
        fragment.setArguments(args);
        return fragment;
    }

    public AllNotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; otherwise caller
        // is left unset.
        if (getArguments() != null) {
            caller = getArguments().getString(CALLER_FRAGMENT);
        }
        // Created empty here and filled in onStart, which runs after onCreateView has given this
        // list to the adapter.
        notifications = new ArrayList<>();
        app = (ConcacafApplication) getActivity().getApplication();
        // This is the same user object that the adapter reads when binding rows and that the tap
        // handler changes.
        gUser = app.getGigyaUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root view is the RecyclerView itself, which is why the inflated view can be
        // cast and returned directly.
        RecyclerView notificationsRecyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_all_notifications
                , container, false);
        notificationsRecyclerView.setHasFixedSize(true);
        //adapter
        mAdapter = new AllNotificationsFragmentAdapter(notifications, gUser);
        notificationsRecyclerView.setAdapter(mAdapter);
        notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Divider
        Drawable divider = getResources().getDrawable(R.drawable.divider);
        notificationsRecyclerView.addItemDecoration(new DividerItemDecoration(divider));

        //default animator
        notificationsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //On Item click listener
        final GestureDetector mGestureDetector = new GestureDetector(getActivity(),
                                                                     new GestureDetector.SimpleOnGestureListener() {
                                                                         @Override public boolean onSingleTapUp(MotionEvent e) {
                                                                             return true;
                                                                         }
                                                                     });
        // The gesture detector returns true only for a single tap, so scrolls and flings pass
        // through to the list and only a tap on a row changes a setting.
        notificationsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    // Position 0 is the header, so adapter position p maps to notifications index
                    // p - 1; for example, tapping position 2 picks "favoriteTeamsNotifications". A
                    // child with no adapter position (-1) also fails this test.
                    if (position > 0) {
                        Notification currentNotification = notifications.get(position - 1);
                        CheckBox currentCheckBox = (CheckBox) child.findViewById(R.id.check_box);
                        // The box is toggled first and then read, so the user is updated to match
                        // the box's new state.
                        currentCheckBox.toggle();

                        //if checkbox status equal true than add notification to list
                        //if checkbox status equal false than remove notification from list
                        if (currentCheckBox.isChecked()) {
                            gUser.addNotification(currentNotification.getNotificationId());
                        } else {
                            gUser.removeNotification(currentNotification.getNotificationId());
                        }
                        // Returning true consumes the tap, so the RecyclerView does not handle it
                        // as well.
                        return true;
                    }
                }
                return false;
            }

            @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        return notificationsRecyclerView;
    }

    /**
     * Adds the two fixed notification types in display order; the first string is the id stored on
     * the user and the second is the label shown. Because onStop empties the list, each onStart
     * adds these two again instead of doubling them.
     */
    private void loadContent() {
        notifications.add(new Notification("generalNotifications", "General Notifications"));
        notifications.add(new Notification("favoriteTeamsNotifications", "Favorite teams"));

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs before loadContent, whose notifyDataSetChanged makes every row read
        // isNotificationEnabled again.
        app.loadGigyaUserPreferences();
        loadContent();
    }

    @Override public void onStop() {
        // Emptied so that the next onStart's loadContent starts from an empty list.
        notifications.clear();
        super.onStop();
    }

    /**
     * Row 0 is the header, followed by one row per notification, so two notifications give three
     * items.
     */
    private class AllNotificationsFragmentAdapter
            extends RecyclerView.Adapter<AllNotificationsFragmentAdapter.ViewHolder> {
        /**
         * The same list object as the fragment's field, not a copy.
         */
        private List<Notification> notifications;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private GigyaUser gUser;

        public AllNotificationsFragmentAdapter(List<Notification> notifications,
                                               GigyaUser gUser) {
            this.gUser = gUser;
            this.notifications = notifications;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v;
            // getItemViewType only returns the two types checked below, so one branch always runs
            // and holder is set.
            ViewHolder holder = null;
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.fragment_all_notifications_entry, viewGroup, false);
                holder = new ViewHolder(v, viewType);

            } else if (viewType == TYPE_HEADER) {
                v = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.fragment_all_notifications_header, viewGroup, false);
                holder = new ViewHolder(v, viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            // holderId, set in the ViewHolder constructor, decides the row kind; the header binds
            // nothing because its buttons get their listeners once, when the holder is created.
            if (viewHolder.holderId == TYPE_ITEM) {
                // The index is shifted by one to skip the header row.
                Notification currentNotification = notifications.get(i - 1);
                viewHolder.notificationNameTextView.setText(currentNotification.getNotificationName());
                // The box is set in both directions because holders are reused; otherwise a check
                // left over from another row could show.
                if (gUser.isNotificationEnabled(currentNotification.getNotificationId())) {
                    viewHolder.notificationCheckBox.setChecked(true);
                } else {
                    viewHolder.notificationCheckBox.setChecked(false);
                }

            }
        }


        @Override
        public int getItemCount() {
            // The extra item is the header.
            return notifications.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        /**
         * One holder class serves both row kinds, and only the fields for its own kind are filled;
         * the other fields stay null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            int holderId;

            //Row
            TextView notificationNameTextView;
            CheckBox notificationCheckBox;

            //Header
            TextView cancelButtonTextView;
            TextView saveButtonTextView;

            public ViewHolder(View itemView, int ViewType) {
                super(itemView);

                if (ViewType == TYPE_ITEM) {
                    notificationNameTextView = (TextView) itemView.findViewById(R.id.notification_name);
                    notificationCheckBox = (CheckBox) itemView.findViewById(R.id.check_box);
                    holderId = TYPE_ITEM;
                } else {
                    cancelButtonTextView = (TextView) itemView.findViewById(R.id.cancel_button);
                    saveButtonTextView = (TextView) itemView.findViewById(R.id.save_button);
                    // Cancel only navigates. Toggles have already been applied to gUser when they
                    // were tapped; Cancel skips only the save and sync calls.
                    cancelButtonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            returnBackToCaller();
                        }
                    });

                    // Save persists the preferences, turns on syncing, and then navigates in the
                    // same way as Cancel.
                    saveButtonTextView.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            app.saveGigyaUserPreferences();
                            app.setKeepGigyaUserPreferencesSynced();
                            returnBackToCaller();
                        }
                    });
                    holderId = TYPE_HEADER;
                }
            }

            /**
             * The settings caller always goes back to settings. The wizard caller goes to settings
             * when the host is HomeActivity and otherwise starts a home activity. Any other caller
             * does nothing.
             */
            private void returnBackToCaller() {
                if (caller.equals(SETTINGS_FRAGMENT_CALLER)) {
                    navigateToSettings();
                } else if (caller.equals(CONFIG_WIZARD_FRAGMENT_CALLER)) {
                    if (getActivity() instanceof HomeActivity) {
                        navigateToSettings();
                    } else {
                        navigateToHomeActivity();
                    }
                }

            }


            /**
             * Replaces the host activity's container with a new settings fragment and adds the
             * change to the back stack, so Back returns here.
             */
            private void navigateToSettings() {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = SettingsFragment2.newInstance();
                fragmentManager.beginTransaction()
                               .replace(R.id.container, fragment)
                               .addToBackStack(null)
                               .commit();
            }

            /**
             * Makes the app's start competition the active one, opens HomeActivity when it is
             * "all-topics" and SimpleHomeActivity for any other value, and then finishes the
             * current activity.
             */
            private void navigateToHomeActivity() {
                //go to active competition
                Intent intent;
                ConcacafApplication app = (ConcacafApplication) getActivity().getApplication();
                String startCompetition = app.getStartCompetition();
                app.setActiveCompetition(startCompetition);
                if (startCompetition.equals("all-topics")) {
                    intent = new Intent(getActivity(), HomeActivity.class);
                } else {
                    intent = new Intent(getActivity(), SimpleHomeActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                startActivity(intent);
                // Finishing removes the wizard's activity, so Back does not return to it.
                getActivity().finish();
            }

        }


    }


}
