/*
 * Builds each friends-list row from a User: it inflates item_friend when no recycled view is
 * given, fills name and score, loads the photo with Glide, and wires the play button to
 * PlayListener.play with the friend's id.
 */
package com.nortavel.game.revealgame.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.User;

import java.util.List;

/**
 * Rows of the friends list: name, score, photo and a play button that hands the friend's id to
 * the listener.
 */
public class FriendsAdapter extends ArrayAdapter<User> {

    private PlayListener playListener;

    public FriendsAdapter(@NonNull Context context, @NonNull List<User> objects, PlayListener playListener) {
        // Resource 0 because getView inflates item_friend itself instead of using ArrayAdapter's
        // default view.
        super(context, 0, objects);
        this.playListener = playListener;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        User user = getItem(position);

        // A recycled row keeps its old views, so every field below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_friend, parent, false);
        }

        TextView name = convertView.findViewById(R.id.item_friend_name);
        TextView score = convertView.findViewById(R.id.item_friend_score);
        ImageView profilePicture = convertView.findViewById(R.id.item_friend_picture);
        ImageButton play = convertView.findViewById(R.id.item_friend_play);

        name.setText(user.getName());
        score.setText(user.getScore());
        // Glide is bound to the application's context, not the row's activity; the anon picture
        // shows until the photo loads, and a new load into a recycled ImageView replaces its old
        // request.
        GlideApp.with(MyApplication.getInstance().getBaseContext()).load(user.getPhoto_url()).circleCrop().placeholder(R.drawable.profile_anon).into(profilePicture);
        // The id is read when clicked, so a recycled row plays with the friend it shows now.
        play.setOnClickListener(v -> playListener.play(user.getId()));

        return convertView;
    }

    public interface PlayListener {
        void play(String friendId);
    }
}
