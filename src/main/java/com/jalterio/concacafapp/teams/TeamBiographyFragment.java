/*
 * Shows one team's back image, name and biography, receiving the team as a parcelable argument
 * through newInstance. The name and bio are rendered as HTML with Html.fromHtml.
 */
package com.jalterio.concacafapp.teams;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.R;

public class TeamBiographyFragment extends Fragment {

    private static final String TEAM_OBJ = "team_obj";
    private Team mTeam;

    public static TeamBiographyFragment newInstance(Team team) {
        TeamBiographyFragment fragment = new TeamBiographyFragment();
        Bundle args = new Bundle();
        args.putParcelable(TEAM_OBJ, team);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // mTeam is set only from arguments, and onCreateView needs it, so the fragment must be
            // created through newInstance.
            mTeam = getArguments().getParcelable(TEAM_OBJ);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_team_biography,
                container, false);

        String teamBackUrl;

        ImageView teamImage = (ImageView) view.findViewById(R.id.team_image);
        teamBackUrl = mTeam.getTeamBackImageUrl();
        // An empty URL skips loading, leaving the image view as the layout defines it.
        if (!teamBackUrl.equals("")) {
            Glide.with(getActivity())
                    .load(teamBackUrl)
                    .into(teamImage);
        }

        TextView teamName = (TextView) view.findViewById(R.id.team_name);
        teamName.setText(Html.fromHtml(mTeam.getTeamName()));

        TextView content = (TextView) view.findViewById(R.id.content);
        // The bio is parsed as HTML, so markup in it shows as formatting instead of raw tags.
        content.setText(Html.fromHtml(mTeam.getBio()));

        return view;
    }


}
