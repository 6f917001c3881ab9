/*
 * Shows a dialog without a title bar that displays a newly added friend's name and round photo,
 * closed by its OK button. newInstance stores the friend both in the arguments and in the field,
 * onCreate reloads the field from the arguments, and onViewCreated fills the views from it.
 */
package com.nortavel.game.revealgame.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavel.game.revealgame.GlideApp;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.User;

public class AddedFriendDialog extends DialogFragment {

    private User newFriend;
    private ImageView friendImage;
    private TextView friendName;

    private Button ok;

    public static AddedFriendDialog newInstance(User newFriend) {
        AddedFriendDialog addedFriendDialog = new AddedFriendDialog();
        // The friend is kept in the fragment's arguments too, so a fragment the system recreates
        // gets it back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putSerializable("newFriend", newFriend);
        addedFriendDialog.setArguments(arguments);
        // onCreate overwrites this field from the arguments anyway, so the argument bundle is what
        // the views end up using.
        addedFriendDialog.setNewFriend(newFriend);
        return addedFriendDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; a fragment created
        // any other way has none and fails here.
        setNewFriend((User) getArguments().getSerializable("newFriend"));
    }

    public void setNewFriend(User newFriend) {
        this.newFriend = newFriend;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog gets content, which is why it is
        // done here on the fresh dialog from super.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_friend_added, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.friendImage = view.findViewById(R.id.board_picture);
        this.friendName = view.findViewById(R.id.item_player_name);
        this.ok = view.findViewById(R.id.btn_ok);

        ok.setOnClickListener(v -> dismiss());

        // newFriend is set by onCreate at this point, which runs before the view is created.
        friendName.setText(newFriend.getName());
        // Glide shows the anonymous profile drawable while the photo loads and crops the result to
        // a circle.
        GlideApp.with(getContext()).load(newFriend.getPhoto_url()).circleCrop().placeholder(R.drawable.profile_anon).into(friendImage);

    }
}
