/*
 * Binds each Game in a caller-supplied list to an item_game row, picking the user's side by
 * comparing userId with player2's id. Clicks pass the game id to the listener, and removeItemById
 * deletes a game from the same list and animates its removal.
 */
package com.nortavel.game.revealgame.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.Game;

import java.util.List;

/**
 * Rows of the dashboard games list. Each row shows the opponent (the player who is not userId),
 * both players' lives, whose turn it is and the time left; a tap reports the game's id.
 */
public class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> {

    private Context context;
    private List<Game> games;
    private GameListItemClickedInterface listener;
    private String userId;

    public GamesAdapter(Context context, List<Game> games, GameListItemClickedInterface listener, String userId) {
        this.context = context;
        // The list is kept by reference, so removals here change the caller's list, and the
        // caller's own changes show after a notify.
        this.games = games;
        this.listener = listener;
        this.userId = userId;
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_game, parent, false);
        return new GameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        Game game = games.get(position);

        // userId is null when games arrive before the user; then player1 is taken as the user.
        boolean userIsPlayer2 = userId != null && userId.equals(game.getPlayer2_id());
        // Example: with userId "u2" equal to player2_id, the row shows player1's name, player2's
        // lives as the user's and player1's lives as the opponent's.
        String opponentName = userIsPlayer2 ? game.getPlayer1_name() : game.getPlayer2_name();
        int userLives = userIsPlayer2 ? game.getPlayer2_lives() : game.getPlayer1_lives();
        int opponentLives = userIsPlayer2 ? game.getPlayer1_lives() : game.getPlayer2_lives();

        holder.opponentName.setText(opponentName);
        holder.userLives.setText(String.valueOf(userLives));
        holder.opponentLives.setText(String.valueOf(opponentLives));

        // turn holds the id of the player to move.
        boolean userTurn = userId != null && userId.equals(game.getTurn());
        // Also false when userId is null, so the row then shows the opponent's turn.
        holder.turn.setText(userTurn ? R.string.game_item_your_turn : R.string.game_item_opponent_turn);

        // Negative time shows as 0. Example: 5,430,000 ms gives 90 minutes, shown as 1 hour and 30
        // minutes; leftover seconds are dropped.
        long minutesLeft = Math.max(0L, game.getTime_left_millis()) / 60000L;
        holder.timeLeft.setText(context.getString(R.string.game_item_time_left, minutesLeft / 60, minutesLeft % 60));

        // The lambda holds this game, so the id sent is that of the game bound last to this row.
        holder.itemView.setOnClickListener(v -> listener.onGameItemClick(game.getId()));
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return games == null ? 0 : games.size();
    }

    public Game getGame(int position) {
        return games.get(position);
    }

    /**
     * A null id, or one not in the list, removes nothing.
     */
    public void removeItemById(String id) {
        // Stops at the first matching id, so duplicate ids need one call each;
        // notifyItemRemoved(i) runs after the removal so the view animates the right row.
        for (int i = 0; i < games.size(); i++) {
            if (games.get(i).getId() != null && games.get(i).getId().equals(id)) {
                games.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public interface GameListItemClickedInterface {
        void onGameItemClick(String gameId);
    }

    /**
     * Looks the five views up once per holder, so binding only sets text.
     */
    static class GameViewHolder extends RecyclerView.ViewHolder {
        TextView opponentName;
        TextView userLives;
        TextView opponentLives;
        TextView turn;
        TextView timeLeft;

        GameViewHolder(View itemView) {
            super(itemView);
            opponentName = itemView.findViewById(R.id.item_game_opponent_name);
            userLives = itemView.findViewById(R.id.item_game_user_lives);
            opponentLives = itemView.findViewById(R.id.item_game_opponent_lives);
            turn = itemView.findViewById(R.id.item_game_turn);
            timeLeft = itemView.findViewById(R.id.item_game_time_left);
        }
    }
}
