/*
 * Base screen for a match board. It inflates the shared layout, looks up the lives counters,
 * profile pictures, loading cover and end-game overlay, and creates the board controller with the
 * card listener a subclass supplies. Subclasses feed server updates into the package-private
 * update methods, which redraw the board, lives, turn highlight and opponent status. Both lives
 * updates also copy the values into end_game_live_you and end_game_live_opponent. The end screen
 * fades in an overlay that finishes the activity when tapped, and background music runs between
 * onStart and onStop.
 */
package com.nortavel.game.revealgame.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.Board;
import com.nortavel.game.revealgame.view.music.MusicManager;
import com.nortavel.game.revealgame.view.opengl.GLSurf;
import com.nortavel.game.revealgame.view.widget.BonesViewController;

public abstract class GameBoardSuperActivity extends AppCompatActivity {
    /**
     * The subclass sets this when a result arrives and clears it when a rematch starts.
     */
    boolean gameEnded=false;
    BonesViewController bonesViewController;
    GLSurf renderBoard;
    TextView livesPlayer1;
    TextView livesPlayer2;
    ImageView profilePicture1;
    ImageView profilePicture2;
    ImageView oppnentActiveState;
    ProgressBar boardLoading;
    View whiteCover;
    ImageButton backButton;

    /**
     * Latest lives for each side, written by both updateLives and updateLivesLastCard.
     */
    int end_game_live_you;
    int end_game_live_opponent;
    View end_mask;
    TextView end_game_text;
    TextView end_game_text_reason;
    TextView end_game_text_points;
    ImageView endScreenBackground;

    MusicManager musicManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_board);
        final ConstraintLayout container = findViewById(R.id.game_board_activity_container);
        // The listener returns false, so touches on the container are never consumed here.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        backButton=findViewById(R.id.btn_back);
        backButton.setOnClickListener(v -> onBackPressed());

        profilePicture1=findViewById(R.id.profile_picture_1);
        profilePicture2=findViewById(R.id.profile_picture_2);

        livesPlayer1=findViewById(R.id.live_player1);
        livesPlayer2=findViewById(R.id.live_player2);
        oppnentActiveState=findViewById(R.id.player_active_status_diod);
        renderBoard=findViewById(R.id.GridLayout1);
        boardLoading=findViewById(R.id.board_loading_progress);
        whiteCover=findViewById(R.id.white_cover);

        end_mask=findViewById(R.id.end_game_screen);
        end_game_text=findViewById(R.id.end_game_text);
        end_game_text_reason=findViewById(R.id.end_game_text_reason);
        end_game_text_points=findViewById(R.id.end_game_text_points);
        endScreenBackground=findViewById(R.id.end_screen_background);

        // createCardActionListener is abstract and is called here, inside the superclass onCreate,
        // before any subclass onCreate code after super runs.
        bonesViewController=new BonesViewController(renderBoard,createCardActionListener(),this);

        musicManager=new MusicManager(this,"game");
    }

    @Override
    protected void onStart() {
        super.onStart();
        musicManager.startMusic();
    }

    @Override
    protected void onStop() {
        super.onStop();
        musicManager.endMusic();
    }

    abstract CardsActionListener createCardActionListener();


    void updateBoard(Board b) {
        // Only the first board hides the spinner and white cover; later boards skip this because
        // the spinner is no longer visible.
        hideLoadingProgress();
        bonesViewController.updateBoard(b);
    }

    private void hideLoadingProgress() {
        if(boardLoading.getVisibility()==View.VISIBLE){
            boardLoading.setVisibility(View.INVISIBLE);
            whiteCover.setVisibility(View.INVISIBLE);
        }
    }

    void updateInfo(final String info) {
        // Posted to the UI thread so it can be called from any thread. The info is shown as a long
        // snackbar anchored on the board view.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Snackbar snack = Snackbar.make(renderBoard, info, Snackbar.LENGTH_LONG);
                snack.getView().setBackgroundColor(getResources().getColor(R.color.snackbarColorBackground));
                snack.show();
            }
        });
    }

    /**
     * Sets both counters directly with no animation, unlike updateLivesLastCard.
     */
    void updateLives(final int you, final int opponent) {
        livesPlayer1.setText(String.valueOf(you));
        livesPlayer2.setText(String.valueOf(opponent));
        end_game_live_you=you;
        end_game_live_opponent=opponent;
    }

    void updateLivesLastCard(int you, int opponent) {
        animTextLivesIfDiff(livesPlayer1,you);
        animTextLivesIfDiff(livesPlayer2,opponent);
        end_game_live_you=you;
        end_game_live_opponent=opponent;
    }

    void animTextLivesIfDiff(TextView text, int lives){
        // The counter's text must be a decimal integer or valueOf throws NumberFormatException.
        // For example, with text "3" and lives 3 nothing animates, while lives 2 starts the
        // animation.
        int current_lives=Integer.valueOf(text.getText().toString());
        if (current_lives!=lives){
            livesTextAnimation(text,lives);
        }
    }

    /**
     * Two steps: the text fades from white to dark red in 300 ms. When that ends, the new number
     * is written and a second 300 ms fade goes from red to the theme dark blue, so the number
     * swaps while it is red.
     */
    void livesTextAnimation(TextView text, int lives){
        ValueAnimator colorAnim = getAnimText(text,Color.WHITE,Color.rgb(161,0,0));

        colorAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                text.setText(String.valueOf(lives));
                ValueAnimator colorAnim = getAnimText(text,Color.rgb(161,0,0),GameBoardSuperActivity.this.getResources().getColor(R.color.theme_dark_blue));
                colorAnim.start();
            }
        });

        // Only the start is posted to the UI thread; the animator and its listener are built on
        // the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                colorAnim.start();
            }
        });
    }

    /**
     * Interpolates hue, saturation and value linearly by the animated fraction instead of RGB. For
     * white to rgb(161,0,0), the hue stays 0, saturation goes 0 to 1 and value goes 1 to about
     * 0.63, so at fraction 0.5 the color is saturation 0.5 and value about 0.82.
     */
    ValueAnimator getAnimText(TextView text,int from, int to){
        final float[] from_hsv = new float[3];
        final float[] to_hsv = new float[3];

        Color.colorToHSV(from, from_hsv);
        Color.colorToHSV(to, to_hsv);

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(300);

        // One buffer is reused for every frame, and all three components are overwritten on each
        // update.
        final float[] hsv = new float[3];
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                hsv[0] = from_hsv[0] + (to_hsv[0] - from_hsv[0]) * animation.getAnimatedFraction();
                hsv[1] = from_hsv[1] + (to_hsv[1] - from_hsv[1]) * animation.getAnimatedFraction();
                hsv[2] = from_hsv[2] + (to_hsv[2] - from_hsv[2]) * animation.getAnimatedFraction();
                text.setTextColor(Color.HSVToColor(hsv));
            }

        });

        return anim;
    }



    /**
     * Posted to the UI thread. Exactly one picture is highlighted: if you is true, picture 1 gets
     * full color and the green circle while picture 2 is grayed; otherwise it is the reverse. The
     * opponent flag is not read.
     */
    public synchronized void updateTurn(final boolean you, final boolean opponent) {

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(you){
                    normalColor(profilePicture1);
                    backgroundActive(profilePicture1);

                    grayOut(profilePicture2);
                    backgroundInactive(profilePicture2);
                } else {
                    grayOut(profilePicture1);
                    backgroundInactive(profilePicture1);

                    normalColor(profilePicture2);
                    backgroundActive(profilePicture2);
                }
            }
        });
    }

    private void grayOut(ImageView imgView){
        //gray out
        imgView.setColorFilter(Color.argb(150,200,200,200));
    }

    private void normalColor(ImageView imgView){
        imgView.setColorFilter(null);
    }

    private void backgroundActive(ImageView imgView){
        imgView.setBackground(getResources().getDrawable(R.drawable.circle_green));
    }
    private void backgroundInactive(ImageView imgView){
        imgView.setBackground(getResources().getDrawable(R.drawable.circle));
    }

    Animation getFadeInAnimation(){
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.endscreenshortfadein);
        // The fade waits 1000 ms before starting. The overlay is made visible only in
        // onAnimationStart, so it stays hidden during that delay.
        fadeInAnimation.setStartOffset(1000);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                end_mask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        return fadeInAnimation;
    }

    /**
     * Text-only version: sets the headline, fades in the overlay, and finishes the activity on a
     * tap anywhere on it.
     */
    void prepareEndGameScreen(String end_text){
        end_game_text.setText(end_text);
        end_mask.startAnimation(getFadeInAnimation());
        end_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void prepareEndGameScreen(String end_text, Boolean win, Integer points){
        // Each argument is skipped when null. "expire_game" shows expired and "cancel_game" shows
        // canceled, while any other text clears the reason line.
        if (null!=end_text){
            if (end_text.equals("end_game")){
                end_game_text_reason.setText("");
            } else if (end_text.equals("expire_game")){
                end_game_text_reason.setText("expired");
            } else if (end_text.equals("cancel_game")) {
                end_game_text_reason.setText("canceled");
            } else {
                end_game_text_reason.setText("");
            }
        }

        // win sets the headline, illustration and background color together; for example, false
        // gives "You lose" with the loser illustration on theme_pink.
        if (null!=win){
            String endTextBig;
            if(win)
                endTextBig="You win";
            else
                endTextBig="You lose";
            end_game_text.setText(endTextBig);

            int endScreenBackgroundId;
            if(win)
                endScreenBackgroundId=R.drawable.winner_illustration;
            else
                endScreenBackgroundId=R.drawable.losser_illustration;

            int backgroundColorId;
            if(win)
                backgroundColorId=R.color.theme_green;
            else
                backgroundColorId=R.color.theme_pink;

            endScreenBackground.setImageDrawable(getResources().getDrawable(endScreenBackgroundId));
            endScreenBackground.setBackgroundColor(getResources().getColor(backgroundColorId));
        }

        if (null!=points){
            // For example, points 5 gives "5 points".
            end_game_text_points.setText(points+" points");
        }
        end_mask.startAnimation(getFadeInAnimation());

        end_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void updateOpponentActiveState(boolean active){
        int colorId;
        if (active){
            colorId=R.color.green_active;
        } else {
            colorId=R.color.green_inactive;
        }
        // Tints the opponent status indicator with green_active or green_inactive.
        oppnentActiveState.setColorFilter(this.getResources().getColor(colorId));
    }
}
