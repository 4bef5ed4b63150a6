/*
 * Binds each Team to a row showing its icon and name. It keeps the owner's list rather than a
 * copy, so the row count follows whatever the owner puts there, and the owner must call a notify
 * method after each change. Icons load through Glide from the team's URL, or show a placeholder
 * when the URL is empty.
 */
package com.jalterio.concacafapp.teams;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalterio.concacafapp.R;

import java.util.List;

public class TeamsFragment2Adapter extends RecyclerView.Adapter<TeamsFragment2Adapter.ViewHolder> {
  private List<Team> teams;
  private Context context;

  /**
   * Stores the given list reference; later changes to it show only after a notify call.
   */
  public TeamsFragment2Adapter(Context context, List<Team> teams) {
    this.context = context;
    this.teams = teams;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Create new View
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teams2_team_entry, parent, false);

    return new ViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Team currentTeam = teams.get(position);
    String teamImageUrl = currentTeam.getTeamImageUrl();

    if (!teamImageUrl.equals("")) {
      // fitCenter scales the image to fit inside the view keeping its aspect ratio, and crossFade
      // fades it in once loaded.
      Glide.with(context).load(teamImageUrl).fitCenter().crossFade().into(holder.teamIconImageView);

    } else {
      // Cancelling the row's pending load and setting the placeholder explicitly keeps a recycled
      // row from showing the previous team's icon.
      Glide.clear(holder.teamIconImageView);
      holder.teamIconImageView.setImageResource(R.mipmap.no_team_place_holder);
    }

    holder.teamNameTextView.setText(currentTeam.getTeamName());
  }

  @Override
  public int getItemCount() {
    return teams.size();
  }

  /**
   * Looks up both views once per inflated row, so rebinding a recycled row skips the findViewById
   * calls.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    ImageView teamIconImageView;
    TextView teamNameTextView;

    public ViewHolder(View itemView) {
      super(itemView);

      teamIconImageView = (ImageView)itemView.findViewById(R.id.team_icon);
      teamNameTextView = (TextView)itemView.findViewById(R.id.team_name);
    }
  }
}
